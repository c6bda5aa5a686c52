/*
 * Tracks which numbered line of a discount record a page shows, and moves between lines on prev,
 * next and showseq requests. The record type is chosen by the prefix of the id parameter: item
 * qualifier, rule quantity, rule combination or print layout lines. getInputValue compares the
 * current request with the previous one to decide whether the line list must be reloaded. It then
 * calls handleParamID, which loads the ordered sequence numbers through handleIDSpecificActions,
 * moves the position and writes it into the request, where the next request reads it back. getShow
 * uses handleID to count the lines and find their lowest and highest sequence number, and answers
 * "hidden" for navigation fields that have no line to go to. All state lives in static fields, so
 * each call sees the values left by the previous call.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class DiscountSequenceHandler {

	static String SVNid = "SVN$Id: DiscountSequenceHandler.java 7661 2008-03-06 15:48:51Z jdoe $";
	/**
	 * One-based position of the shown line among the record's lines; it is set to 1 when
	 * navigation is reset.
	 */
	static int currentSequence = 0;
	/**
	 * Sequence number value (not position) of the shown line, taken from seqArr; handleID compares
	 * it with the lowest and highest value.
	 */
	static int actualSequence = 0;
	/**
	 * Row count of the current record's lines; it sizes seqArr and decides whether the navigation
	 * fields are hidden.
	 */
	static int totalNumberOfSequences = 0;
	static int maxValueOfSequence = 0;
	static int minValueOfSequence = 0;
	static String itemqualifierid = null;
	/**
	 * Zero-based index into seqArr of the shown line; it moves together with currentSequence.
	 */
	static int currentSequenceArr = 0;
	static String direction = null;

	static String id = "";
	static String ret = null;

	static String ruletypecodeid = null;
	static String ruleidentifierid = "";
	static String printlayoutid = "";
	static String lastId = "";
	static String lastRuleidentifierid = null;
	/**
	 * When true, handleParamID keeps the position from the request instead of reloading the lines
	 * and starting again.
	 */
	static boolean tabSwitched = false;
	/**
	 * Both hold the ordered sequence-number query result; its statement stays open until
	 * handleParamID has read it.
	 */
	static ResultSet rs = null;
	static ResultSet resIdSpecific = null;
	/**
	 * Sequence numbers of the current record's lines in ascending order, filled by handleParamID.
	 */
	static int[] seqArr = null;

	private static final Logger logger = Logger.getLogger(DiscountSequenceHandler.class);

	static final String PREFIXLOG = "/home/tplinux/webapp/WEB-INF/";
	static final String FILE = "log4j.conf";

	/**
	 * Logging configuration is loaded from the fixed file only when an instance is constructed;
	 * the static methods do not load it themselves.
	 */
	public DiscountSequenceHandler() {
		PropertyConfigurator.configure(PREFIXLOG + FILE);
	}

	/**
	 * Works out whether the request still belongs to the record shown before (tabSwitched), stores
	 * the direction, and passes the work to handleParamID, whose result it returns.
	 */
	public static String getInputValue(String field, CRequest request,
			Connection con) throws Exception {
		
		request.printAlphabetic(true);

		// The values from the previous call are saved before being overwritten, so the two
		// requests can be compared.
		lastId = id;
		lastRuleidentifierid = ruleidentifierid;
		id = request.getParameter("id");
		String editedField = "";
		// The id prefix picks the parameter that identifies the edited record: item qualifier,
		// print layout, or, for every other id, the rule identifier.
		if (request.getParameter("id").startsWith("SMDHandlingItem")) {
			editedField = "itemqualifierid";
		} else if (request.getParameter("id").startsWith("SMDHandlingPrint")) {
			editedField = "printlayoutid";
		} else {
			editedField = "ruleidentifierid";
		}

		// printlayoutid or ruleidentifierid or itemqualifierid
		if (lastRuleidentifierid == null) {
			// When the previous call saw no key value, the current one stands in for it, so the
			// record counts as unchanged.
			lastRuleidentifierid = request.getParameter(editedField);
		} 
		ruleidentifierid = request.getParameter(editedField);

		// switched from add/edit to add/edit in same object

		if (ruleidentifierid != null) {
			if (!lastId.equals("") && lastRuleidentifierid != null) {
				// Comparing interned strings by reference amounts to comparing their contents. A
				// different id with the same key value means another tab of the same record, e.g.
				// SMDHandlingRuleQuantity then SMDHandlingRuleCombi with the same
				// ruleidentifierid.
				if ((lastId.intern() != id.intern()) && (lastRuleidentifierid.intern() == ruleidentifierid.intern())) {
					tabSwitched = true;
				} else {
					// For the same id or another record, a callField keeps the position only after
					// a typecode or itemtypecode lookup, or when _error parameters show the page
					// again. Without a callField, the position is kept only when
					// noChangeOfSequence is sent.
					if (request.getParameter("callField") != null) {
						tabSwitched = false;
						
						if (request.getParameter("callField").startsWith("typecode") || 
							request.getParameter("callField").startsWith("itemtypecode")) {
							tabSwitched = true;
						} else if (request.getParameterNamesLike("_error").length > 0) {
							// keep the sequence when the page is shown again with errors
							tabSwitched = true;
						}
					} else {
						if (request.getParameter("noChangeOfSequence") != null) {
							tabSwitched = true;
						} else {
							tabSwitched = false;
						}
					}
				}

			}
		} else {
			// Without a key value nothing is kept, so the lines are reloaded.
			tabSwitched = false;
		}

		direction = request.getParameter("direction");

		ret = "";
		// ret starts empty, so fields other than sequencenumber and currentsequencenumber return
		// an empty string.
		ret = handleParamID(field, request, con, ret);
		return ret;

	}

	/**
	 * Answers whether a navigation field is shown: it reads id and ruleidentifierid from the
	 * request and returns handleID's "hidden" or an empty string.
	 */
	public static String getShow(String field, CRequest request,
			Connection con) throws Exception {
		id = request.getParameter("id");
		ruleidentifierid = request.getParameter("ruleidentifierid");
		ret = "";
		ret = handleID(field, request, con, ret);
		return ret;
	}

	private static String handleID(String field, CRequest request,
			Connection con, String ret) throws SQLException {
		PreparedStatement st = null;
		PreparedStatement st1 = null;
		PreparedStatement st2 = null;
		PreparedStatement st3 = null;
		PreparedStatement st4 = null;
		PreparedStatement st5 = null;
		PreparedStatement st6 = null;
		PreparedStatement st7 = null;
		PreparedStatement st8 = null;
		PreparedStatement st9 = null;
		PreparedStatement st10 = null;
		PreparedStatement st11 = null;
		String stmt = null;
		String stmt1 = null;
		String stmt2 = null;

		String stmtRuleQ = null;
		String stmtRuleQ1 = null;
		String stmtRuleQ2 = null;

		String stmtRuleC = null;
		String stmtRuleC1 = null;
		String stmtRuleC2 = null;
		
		String stmtPrint = null;
		String stmtPrint1 = null;
		String stmtPrint2 = null;
		
		// Each record type has three queries on its line table: the line count and the lowest and
		// highest sequence number.
		stmt = "select count(*) from disc_iqd where itemqualifier_id=?";
		stmt1 = "select min(sequencenumber) from disc_iqd where itemqualifier_id=?";
		stmt2 = "select max(sequencenumber) from disc_iqd where itemqualifier_id=?";

		stmtRuleQ = "select count(*) from disc_rulqd where ruletypecode_id=? and ruleidentifier_id=?";
		stmtRuleQ1 = "select min(sequencenumber) from disc_rulqd where ruletypecode_id=? and ruleidentifier_id=?";
		stmtRuleQ2 = "select max(sequencenumber) from disc_rulqd where ruletypecode_id=? and ruleidentifier_id=?";

		stmtRuleC = "select count(*) from disc_rulcd where ruletypecode_id=? and ruleidentifier_id=?";
		stmtRuleC1 = "select min(sequencenumber) from disc_rulcd where ruletypecode_id=? and ruleidentifier_id=?";
		stmtRuleC2 = "select max(sequencenumber) from disc_rulcd where ruletypecode_id=? and ruleidentifier_id=?";
		
		stmtPrint = "select count(*) from disc_pl where printlayout_id=?";
		stmtPrint1 = "select min(sequencenumber) from disc_pl where printlayout_id=?";
		stmtPrint2 = "select max(sequencenumber) from disc_pl where printlayout_id=?";

		ResultSet res;
		ResultSet res1;
		ResultSet res2;
		
		// Only the branch matching the id prefix runs; for other ids, including a rule id that is
		// neither Quantity nor Combi, the counters keep the values from an earlier call.
		if (id.startsWith("SMDHandlingItem")) {
			itemqualifierid = request.getParameter("itemqualifierid");
			st = con.prepareStatement(stmt);
			st1 = con.prepareStatement(stmt1);
			st2 = con.prepareStatement(stmt2);
			st.setString(1, itemqualifierid);
			st1.setString(1, itemqualifierid);
			st2.setString(1, itemqualifierid);
			res = st.executeQuery();
			res1 = st1.executeQuery();
			res2 = st2.executeQuery();

			// count(*) always returns one row, and min or max over no rows returns SQL NULL, which
			// getInt reads as 0; a record without lines therefore gives 0, 0, 0.
			if (res.next()) {
				totalNumberOfSequences = res.getInt(1);
			} else {
				totalNumberOfSequences = 0;
			}
			
			if (res1.next()) {
				minValueOfSequence = res1.getInt(1);
			} else {
				minValueOfSequence = 0;
			}
			
			if (res2.next()) {
				maxValueOfSequence = res2.getInt(1);
			} else {
				maxValueOfSequence = 0;
			}

			// The line count is written back as seqnumber for item and print layout records; the
			// rule branches leave seqnumber unchanged.
			request.replaceParameter("seqnumber", "" + totalNumberOfSequences);
		} else if (id.startsWith("SMDHandlingRule")) {
			ruletypecodeid = request.getParameter("ruletypecodeid");
			ruleidentifierid = request.getParameter("ruleidentifierid");

			if (id.startsWith("SMDHandlingRuleQuantity")) {
				st3 = con.prepareStatement(stmtRuleQ);
				st4 = con.prepareStatement(stmtRuleQ1);
				st5 = con.prepareStatement(stmtRuleQ2);

				st3.setString(1, ruletypecodeid);
				st3.setString(2, ruleidentifierid);
				st4.setString(1, ruletypecodeid);
				st4.setString(2, ruleidentifierid);
				st5.setString(1, ruletypecodeid);
				st5.setString(2, ruleidentifierid);

				res = st3.executeQuery();
				res1 = st4.executeQuery();
				res2 = st5.executeQuery();

				if (res.next()) {
					totalNumberOfSequences = res.getInt(1);
				} else {
					totalNumberOfSequences = 0;
				}
				
				if (res1.next()) {
					minValueOfSequence = res1.getInt(1);
				} else {
					minValueOfSequence = 0;
				}
				
				if (res2.next()) {
					maxValueOfSequence = res2.getInt(1);
				} else {
					maxValueOfSequence = 0;
				}
			} else if (id.startsWith("SMDHandlingRuleCombi")) {

				st6 = con.prepareStatement(stmtRuleC);
				st7 = con.prepareStatement(stmtRuleC1);
				st8 = con.prepareStatement(stmtRuleC2);

				st6.setString(1, ruletypecodeid);
				st6.setString(2, ruleidentifierid);
				st7.setString(1, ruletypecodeid);
				st7.setString(2, ruleidentifierid);
				st8.setString(1, ruletypecodeid);
				st8.setString(2, ruleidentifierid);

				res = st6.executeQuery();
				res1 = st7.executeQuery();
				res2 = st8.executeQuery();

				if (res.next()) {
					totalNumberOfSequences = res.getInt(1);
				} else {
					totalNumberOfSequences = 0;
				}
				
				if (res1.next()) {
					minValueOfSequence = res1.getInt(1);
				} else {
					minValueOfSequence = 0;
				}
				
				if (res2.next()) {
					maxValueOfSequence = res2.getInt(1);
				} else {
					maxValueOfSequence = 0;
				}
			}
		}  else if (id.startsWith("SMDHandlingPrint")) {
			printlayoutid = request.getParameter("printlayoutid");
			st9 = con.prepareStatement(stmtPrint);
			st10 = con.prepareStatement(stmtPrint1);
			st11 = con.prepareStatement(stmtPrint2);
			st9.setString(1, printlayoutid);
			st10.setString(1, printlayoutid);
			st11.setString(1, printlayoutid);
			res = st9.executeQuery();
			res1 = st10.executeQuery();
			res2 = st11.executeQuery();

			if (res.next()) {
				totalNumberOfSequences = res.getInt(1);
			} else {
				totalNumberOfSequences = 0;
			}
			
			if (res1.next()) {
				minValueOfSequence = res1.getInt(1);
			} else {
				minValueOfSequence = 0;
			}
			
			if (res2.next()) {
				maxValueOfSequence = res2.getInt(1);
			} else {
				maxValueOfSequence = 0;
			}

			request.replaceParameter("seqnumber", "" + totalNumberOfSequences);
		}
		
		// Statements left null by the branches not taken are skipped by closeStatements.
		closeStatements(st, st1, st2, st3, st4, st5, st6, st7, st8, st9, st10, st11);
		// Example: lines numbered 10, 20, 30 give count 3, min 10, max 30. With actualSequence 10,
		// picl is hidden and picr shown; with 30 it is the reverse. With zero or one line, every
		// field is hidden.
		if (totalNumberOfSequences == 1 || totalNumberOfSequences == 0) {
			ret = "hidden";
		} else if ( (field.equals("picl")) && (actualSequence <= minValueOfSequence) ) {
			ret = "hidden";
		} else if ( (field.equals("picr")) && (actualSequence == maxValueOfSequence) ) {
			ret = "hidden";
		} else {
			ret = "";
		}
		return ret;
	}

	/**
	 * Handles two fields. sequencenumber moves the position and returns the sequence number to
	 * show, or an empty string when the position is kept. currentsequencenumber returns the
	 * position left by the last sequencenumber call.
	 */
	private static String handleParamID(String field, CRequest request,
			Connection con, String ret) throws SQLException {
		if (field.equals("sequencenumber")) {
			id = request.getParameter("id");
			// The counters come back from the request as written by setNaviControlParams.
			// currentsequence also seeds the other two, which their own parameters then override
			// when present.
			if (request.getParameter("currentsequence") != null) {
				currentSequence = Integer.parseInt(request
						.getParameter("currentsequence"));
				currentSequenceArr = currentSequence;
				actualSequence = currentSequence;
			}
			if (request.getParameter("currentsequenceArr") != null) {
				currentSequenceArr = Integer.parseInt(request
						.getParameter("currentsequenceArr"));
			}
			if (request.getParameter("actualsequence") != null) {
				actualSequence = Integer.parseInt(request
						.getParameter("actualsequence"));
			}

			// a record opened without a chosen line loads its lines: it is no other tab of the record shown before
			String chosen = request.getParameter("sequencenumber");
			if (chosen == null || chosen.length() == 0) {
				tabSwitched = false;
			}
			// The lines are reloaded whenever the request is not another tab of the same record.
			if (!tabSwitched) {
				// delete keep variable: like _keysave37
				request.deleteParameter(request
						.getParameterNamesLike("_keysave"));

				if (request.getParameter("id").startsWith("SMDHandlingItem")) {
					if (request.getParameter("callField") != null) {
						request.replaceParameter("itemtypecode_store", request
								.getParameter("callFieldValue"));
						logger.debug("have to add itemtypecode_store manually");
					}
				}

				// Every _store parameter except metadescription ones is removed. myF has one slot
				// per matched name, and after each step the slot at count is set to an empty
				// string if still null, so skipped metadescription names leave such slots at its
				// end.
				String[] storevars_tmp = request.getParameterNamesLike("_store");
				
				String[] myF = new String[storevars_tmp.length];
				int count = 0;

				for (int i = 0; i < storevars_tmp.length; i++) {
					if (storevars_tmp[i].startsWith("metadescription")) {
						// metadescription values are kept
					} else {
						if (storevars_tmp[i] == null) {
							storevars_tmp[i] = "";
						}
						myF[count] = storevars_tmp[i];
						count++;
					}
					if (count < myF.length && myF[count] == null) {
						myF[count] = "";
					}
					logger.debug("array: storevars_tmp:" + storevars_tmp[i]);
					logger.debug("handling storevars_tmp http param:" + request.getParameter(storevars_tmp[i]));
				}

				if (myF != null) {
					request.deleteParameter(myF);
				}

				rs = handleIDSpecificActions(request, con);

				int pos = 0;
				seqArr = new int[totalNumberOfSequences];
				if (rs != null) {
					while (rs.next()) {
						seqArr[pos] = rs.getInt(1);

						pos++;
					}
					// Closing the list query's statement also closes rs. handleIDSpecificActions
					// leaves that statement open because closing it earlier would close the result
					// set before it is read.
					rs.getStatement().close();
					resIdSpecific = null;
				}
			}

			// prev and next move position and index by one and show the line at the new index.
			// With seqArr {10, 20, 30} at index 1, prev goes to index 0 and returns "10". The
			// direction parameter is then cleared so it is not applied again.
			if (direction != null && direction.startsWith("prev")) {

				currentSequence = currentSequence - 1;
				currentSequenceArr = currentSequenceArr - 1;
				actualSequence = seqArr[currentSequenceArr];

				ret = "" + seqArr[currentSequenceArr];
				request.replaceParameter("sequencenumber", ret);
				request.replaceParameter("direction", "");
			} else if (direction != null && direction.startsWith("next")) {
				currentSequence = currentSequence + 1;
				currentSequenceArr = currentSequenceArr + 1;
				actualSequence = seqArr[currentSequenceArr];

				ret = "" + seqArr[currentSequenceArr];

				request.replaceParameter("sequencenumber", ret);
				request.replaceParameter("direction", "");
			} else if (direction != null && direction.startsWith("showseq") && totalNumberOfSequences > 0) {
				// Jumps to the last entry: with 3 sequences currentSequence becomes 3 and the
				// index 2. With 0 sequences this branch is not taken.
				currentSequence = totalNumberOfSequences;
				currentSequenceArr = totalNumberOfSequences - 1;
				actualSequence = seqArr[currentSequenceArr];

				ret = "" + seqArr[currentSequenceArr];
				request.replaceParameter("sequencenumber", ret);
				request.replaceParameter("direction", "");
			} else if (tabSwitched || request.getPageInSubApp().endsWith("Delete.html")) {
				tabSwitched = false;
			} else {
				// reset sequence counters
				currentSequence = 1;
				currentSequenceArr = 0;
				actualSequence = 0;
				// no line chosen (the record opened by its key alone): the first line, which the line fields show
				if ((chosen == null || chosen.length() == 0) && seqArr.length > 0) {
					ret = "" + seqArr[0];
					request.replaceParameter("sequencenumber", ret);
				}
			}

			// The counters are written into the request on every sequencenumber call, so the next
			// request reads them back at the top of this method.
			setNaviControlParams(request);

		} else if (field.equals("currentsequencenumber")) {
			// The parameter is deleted and set again with the current one-based position.
			request.deleteParameter(field);
			request.replaceParameter(field, "" + currentSequence);
			ret = "" + currentSequence;
		}
		return ret;
	}

	/**
	 * Closes each given statement that is not null.
	 */
	private static void closeStatements(PreparedStatement... sts) throws SQLException {
		for (PreparedStatement s : sts) {
			if (s != null) {
				s.close();
			}
		}
	}

	/**
	 * Writes the three counters under the names that handleParamID reads back.
	 */
	private static void setNaviControlParams(CRequest request) {
		request.replaceParameter("currentsequence", "" + currentSequence);
		request.replaceParameter("currentsequenceArr", "" + currentSequenceArr);
		request.replaceParameter("actualsequence", "" + actualSequence);
	}

	/**
	 * Clears the line fields of the record type chosen by id from the request and stores the line
	 * count in totalNumberOfSequences. Returns the open result set of the record's sequence
	 * numbers in ascending order; for other ids it returns resIdSpecific as it stands.
	 */
	private static ResultSet handleIDSpecificActions(CRequest request,
			Connection con) throws SQLException {
		PreparedStatement st = null;
		PreparedStatement st1 = null;

		PreparedStatement st3 = null;
		PreparedStatement st4 = null;

		PreparedStatement st6 = null;
		PreparedStatement st7 = null;
		
		PreparedStatement st9 = null;
		PreparedStatement st10 = null;
		
		String stmt = null;
		String stmt1 = null;

		String stmtRuleQ = null;
		String stmtRuleQ1 = null;

		String stmtRuleC = null;
		String stmtRuleC1 = null;
		
		String stmtPrint = null;
		String stmtPrint1 = null;

		stmt = "select count(*) from disc_iqd where itemqualifier_id=?";
		stmt1 = "select sequencenumber from disc_iqd where itemqualifier_id=? order by sequencenumber";

		stmtRuleQ = "select count(*) from disc_rulqd where ruletypecode_id=? and ruleidentifier_id=?";
		stmtRuleQ1 = "select sequencenumber from disc_rulqd where ruletypecode_id=? and ruleidentifier_id=? order by sequencenumber";

		stmtRuleC = "select count(*) from disc_rulcd where ruletypecode_id=? and ruleidentifier_id=?";
		stmtRuleC1 = "select sequencenumber from disc_rulcd where ruletypecode_id=? and ruleidentifier_id=? order by sequencenumber";
		
		stmtPrint = "select count(*) from disc_pl where printlayout_id=?";
		stmtPrint1 = "select sequencenumber from disc_pl where printlayout_id=? order by sequencenumber";

		ResultSet res;

		// value1_orig is removed for every record type.
		request.deleteParameter("value1_orig");

		if (id.startsWith("SMDHandlingItem")) {
			request.deleteParameter("description");
			
			// For an item record reached through a lookup, itemtypecode is kept only when the
			// lookup was itemtypecode itself, and its value is then stored as itemtypecode_store.
			// Any other lookup drops itemtypecode.
			if (request.getParameter("callField") != null) {
				if (!request.getParameter("callField").equals("itemtypecode")) {
					logger.debug("deleting param itemtypecode");
					request.deleteParameter("itemtypecode");
				} else if (request.getParameter("callField").equals("itemtypecode")) {
					logger.debug("correcting manually itemtypecode_store");
					request.replaceParameter("itemtypecode_store", request.getParameter("callFieldValue"));
				}
			}
			
			request.deleteParameter("beginnumber");
			request.deleteParameter("endnumber");
			
			request.deleteParameter("userf1");
			request.deleteParameter("userf2");
			request.deleteParameter("userf3");
			request.deleteParameter("userf4");
			request.deleteParameter("userf5");
			request.deleteParameter("userf6");

			itemqualifierid = request.getParameter("itemqualifierid");

			ResultSet res1;
			if (st == null) {
				st = con.prepareStatement(stmt);
			}
			st.setString(1, itemqualifierid);
			res = st.executeQuery();
			// Only the count is read here; the caller reads the list result set row by row.
			if (res.next()) {
				totalNumberOfSequences = res.getInt(1);
			}

			if (st1 == null) {
				st1 = con.prepareStatement(stmt1);
			}
			st1.setString(1, itemqualifierid);
			res1 = st1.executeQuery();

			resIdSpecific = res1;

		} else if (id.startsWith("SMDHandlingRuleQuantity")) {
			ruletypecodeid = request.getParameter("ruletypecodeid");
			ruleidentifierid = request.getParameter("ruleidentifierid");

			request.deleteParameter("typecode");
			request.deleteParameter("qty");
			request.deleteParameter("value1");
			request.deleteParameter("posprintmessage");
			request.deleteParameter("posdisplaymessage");
			
			request.deleteParameter("userf1");
			request.deleteParameter("userf2");
			request.deleteParameter("userf3");
			request.deleteParameter("userf4");
			request.deleteParameter("userf5");
			request.deleteParameter("userf6");
			
			ResultSet res1;
			if (st3 == null) {
				st3 = con.prepareStatement(stmtRuleQ);
			}
			st3.setString(1, ruletypecodeid);
			st3.setString(2, ruleidentifierid);
			res = st3.executeQuery();
			if (res.next()) {
				totalNumberOfSequences = res.getInt(1);
			}
			if (st4 == null) {
				st4 = con.prepareStatement(stmtRuleQ1);
			}
			st4.setString(1, ruletypecodeid);
			st4.setString(2, ruleidentifierid);
			res1 = st4.executeQuery();

			resIdSpecific = res1;

		} else if (id.startsWith("SMDHandlingRuleCombi")) {
			ruletypecodeid = request.getParameter("ruletypecodeid");
			ruleidentifierid = request.getParameter("ruleidentifierid");

			request.deleteParameter("typecode");
			request.deleteParameter("qty");
			request.deleteParameter("value1");

			request.deleteParameter("qualifamount");
			request.deleteParameter("giftarticle");
			// For combination rules, the item qualifier and print layout identifiers are removed
			// along with the other combination line fields.
			request.deleteParameter("itemqualifierid");
			request.deleteParameter("poolarticle");
			request.deleteParameter("multi");
			request.deleteParameter("printlayoutid");
			request.deleteParameter("rewarditemid");
			request.deleteParameter("posprintmessage");
			request.deleteParameter("qtyofreward");
			request.deleteParameter("posdisplaymessage");
			request.deleteParameter("threshold");

			request.deleteParameter("userf1");
			request.deleteParameter("userf2");
			request.deleteParameter("userf3");
			request.deleteParameter("userf4");
			request.deleteParameter("userf5");
			request.deleteParameter("userf6");

			ResultSet res1;
			if (st6 == null) {
				st6 = con.prepareStatement(stmtRuleC);
			}
			st6.setString(1, ruletypecodeid);
			st6.setString(2, ruleidentifierid);
			res = st6.executeQuery();
			if (res.next()) {
				totalNumberOfSequences = res.getInt(1);
			}
			if (st7 == null) {
				st7 = con.prepareStatement(stmtRuleC1);
			}
			st7.setString(1, ruletypecodeid);
			st7.setString(2, ruleidentifierid);
			res1 = st7.executeQuery();

			resIdSpecific = res1;
			
		} else if (id.startsWith("SMDHandlingPrint")) {

			request.deleteParameter("text");
			request.deleteParameter("justified");
			request.deleteParameter("bold");
			request.deleteParameter("barcode");
			
			request.deleteParameter("userf1");
			request.deleteParameter("userf2");
			request.deleteParameter("userf3");
			request.deleteParameter("userf4");
			request.deleteParameter("userf5");
			request.deleteParameter("userf6");
			
			printlayoutid = request.getParameter("printlayoutid");

			ResultSet res1;
			if (st9 == null) {
				st9 = con.prepareStatement(stmtPrint);
			}
			st9.setString(1, printlayoutid);
			res = st9.executeQuery();
			if (res.next()) {
				totalNumberOfSequences = res.getInt(1);
			}

			if (st10 == null) {
				st10 = con.prepareStatement(stmtPrint1);
			}
			st10.setString(1, printlayoutid);
			res1 = st10.executeQuery();
			resIdSpecific = res1;

		}
		// Only the count statements are closed; the list statement behind the returned result set
		// stays open for the caller, which closes it after reading.
		closeStatements(st, st3, st6, st9);
		return resIdSpecific;
	}
}
