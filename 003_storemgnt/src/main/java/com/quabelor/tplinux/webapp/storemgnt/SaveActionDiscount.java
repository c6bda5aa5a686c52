/*
 * Writes a discount item or discount rule submitted from the store-management form into the
 * database and records what changed in an audit. act picks one of four branches from the prefix of
 * the request's id parameter. When the id ends in SaveAs, it realigns an id sequence with
 * setDBSequence, draws new keys with nextval and inserts a header row and a detail row. Otherwise
 * it compares each field with its _store copy and, only if something differs, updates both rows
 * and logs old and new values. Instance fields carry per-call state from the branch to the end:
 * updateCount decides whether the audit is saved, id_orig and append_id form the URL back to the
 * form, and the returned map holds the presentation under key "1".
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.Audit;
import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.TPConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Saves discount items and rules into the database and records the changes in the audit.
 */
public class SaveActionDiscount implements ThreadSafe
{
	private static final Logger                                 logger  = Logger.getLogger(SaveActionDiscount.class);

	static String                                               SVNid   = "SVN$Id: SaveActionDiscount.java 9436 2008-10-08 07:18:16Z me $";
	/**
	 * Directory and file name of the log4j configuration, which act reloads on every call.
	 */
	static final String                                         PREFIXLOG = "/home/tplinux/webapp/WEB-INF/";
	static final String                                         FILE    = "log4j.conf";

	/**
	 * These equal the two values act writes into resultText, which also become the "i18n:" message
	 * key of the return presentation.
	 */
	public static final String                                  noSave  = "no_save";
	public static final String                                  saveOk  = "save_ok";

	static final int                                            SELECT_FOR_UPDATE = 1;
	static final int                                            SELECT            = 2;
	static final int                                            UPDATE            = 3;
	static final int                                            INSERT            = 4;
	static final int                                            DELETE            = 5;

	static final int                                            SAVEAS_WARNING_OVERWRITE = -1;
	static final String                                         KEY     = "KEY:";
	static final String                                         INSERT_SAVE = "INSERT:";
	
	/**
	 * True when the request id ends with SaveAs. Each branch then inserts a copy under new keys
	 * instead of updating the edited record.
	 */
	boolean                                                     saveAs = false;
	
	Vector<Object>                                              no_store = new Vector<Object> ();
	
	/**
	 * Either "save_ok" or "no_save", chosen at the end of act from updateCount.
	 */
	String                                                      resultText = null;

	String[]                                                    values  = null;
	String[]                                                    parameterName = null;
	/**
	 * Sum of rows reported by the header statement and then the detail statement. act treats more
	 * than one as success, so a header change of 1 row with a detail change of 0 rows ends as
	 * "no_save". Reset to 0 at the start of each act call.
	 */
	int                                                         updateCount = 0;

	/**
	 * Form id for the forward URL. After SaveAs the "SaveAs" suffix is replaced by "1", so
	 * "SMDHandlingItemSaveAs" becomes "SMDHandlingItem1".
	 */
	String                                                      id_orig = null;
	/**
	 * Builds the key part of the query string for newly inserted records. act clears it at the
	 * start of each call because the buffer lives on the instance.
	 */
	StringBuffer                                                new_id  = new StringBuffer();
	/**
	 * Query string appended after the id in the forward URL, holding the keys of the record to
	 * show again.
	 */
	String append_id = null;
	
	/**
	 * Collects the action, keys and changed values during act. It is created once per instance and
	 * written only when the save succeeds.
	 */
	Audit                                                       audit = new Audit();

	/**
	 * This method return a sequence for a specified tablename and a columnname.
	 * 
	 * @param sequence
	 *        that holds the next biggest available number.
	 * @param dbTable
	 *        The tablename from which the biggest number is searched for.
	 * @param dbColumn
	 *        The columnname from which the biggest number is searched for.
	 * @param connection
	 *        The connection to the database.
	 * @return Actually set biggest number of primarykey.
	 */
	private String setDBSequence(String sequence, String dbTable, String dbColumn, Connection connection)
	throws Exception
	{
		// Stays null if setval returns no row. act ignores the returned value in every call.
		String checkEntry = null;
		int dbNext = 0;
		// Advancing the sequence first gives a baseline: dbNext is the value the sequence would
		// have handed out next, or 0 if no row comes back.
		PreparedStatement statementNext = connection.prepareStatement("select nextval('" + sequence + "')");
		ResultSet resultNext = statementNext.executeQuery();
		if (resultNext.next())
			dbNext = resultNext.getInt(1);
		close(statementNext);
		logger.debug("next bigger sequence: "+dbNext);
		// Reads every key in the table so the sequence can be raised above the highest one already
		// stored.
		PreparedStatement statementEntries = connection
		.prepareStatement("select " + dbColumn + " from " + dbTable);
		ResultSet resultDBEntries = statementEntries.executeQuery();
		ArrayList<Integer> allOwnDBEntries = new ArrayList<Integer>();

		// fill the list with the actual values
		while (resultDBEntries.next())
			try {
				// Any value for which getInt throws, for example a key carrying the "adm" prefix
				// that nextval can add, is skipped and takes no part in the maximum.
				allOwnDBEntries.add(new Integer(resultDBEntries.getInt(1)));
			}
			catch (Exception e) {}
		// Closing the statement also closes its ResultSet, as JDBC defines.
		close(statementEntries);
		// now find the biggest entry
		int dbVBiggest = dbNext;
		// Starts from dbNext, so the result is never lower than the value just drawn from the
		// sequence.
		for (int i = 0; i < allOwnDBEntries.size(); i++)
		{
			if (logger.isDebugEnabled()) logger.debug("comparing: " + allOwnDBEntries.get(i).intValue() + " with: " + dbVBiggest);
			if (dbVBiggest < allOwnDBEntries.get(i).intValue())
				dbVBiggest = allOwnDBEntries.get(i);
		}
		// Example: nextval gave 41 and the largest stored key is 57, so dbVBiggest becomes 58 and
		// setval(58) makes the next nextval return 59. If no key exceeds 41, setval(41) leaves the
		// sequence where nextval put it and the next call returns 42.
		if (dbVBiggest != dbNext) {
			dbVBiggest++;
			logger.debug("incrementing manually by 1 dbVBiggest:"+dbVBiggest);
		}
		
		// now set the new biggest sequence
		PreparedStatement statementSet = connection.prepareStatement("select setval('" + sequence + "',"+dbVBiggest+")");
		// setval returns the value it set. It is read as a string and returned.
		ResultSet result = statementSet.executeQuery();
		if (result.next())
			checkEntry = result.getString(1);
		close(statementSet);
		return checkEntry;
	}

	/**
	 * Closes a statement if one was created, so finally blocks can call it for statements that
	 * were never prepared.
	 */
	private static void close(PreparedStatement statement) throws Exception
	{
		if (statement != null)
			statement.close();
	}
	
	/**
	 * Returns the next value of the named sequence as text. For id_rule and id_item it adds the
	 * prefix "adm" whenever the session attribute activeStore is a non-empty string, so "42"
	 * becomes "adm42". Any other sequence name, such as sequence_item, comes back as the plain
	 * number. The session must hold activeStore as a String, and the query must yield a row,
	 * because result.next() is not checked.
	 */
	public static String nextval(TPConnection connection,String sequence) throws Exception
	{
		String prefix="";
		// Both parts of the condition are evaluated for the two id sequences, so activeStore has
		// to be present in the session whenever those names are passed.
		if (("id_rule".equals(sequence) || "id_item".equals(sequence)) && !((String)connection.getSession().getAttribute("activeStore")).equals(""))
			prefix = "adm";
		PreparedStatement statement = (connection.getOriginalConnection()).prepareStatement("select nextval('" + sequence + "')");
		ResultSet result = statement.executeQuery();
		result.next();
		String value = prefix+result.getString(1);
		close(statement);
		return value;
	}

	/**
	 * Entry point for one form submission. The connection is wrapped with the session in a
	 * TPConnection, which the helpers and nextval use to reach the session. The request must carry
	 * id, and the session must hold priceMult. Exceptions from parsing or SQL propagate out of
	 * act, and the finally blocks in each branch close the statements that were prepared.
	 */
	public Map<String, String> act(Redirector redirector, SourceResolver resolver, Map objectModel, String source, Parameters par, Connection connection) throws Exception
	{
		// Configure logger with contents of WEB-INF/log4j.conf
		PropertyConfigurator.configure(PREFIXLOG + FILE);

		// The single entry under key "1" becomes the serialized return presentation.
		Map result = new HashMap();

		Object object = null;
		Request request = ObjectModelHelper.getRequest(objectModel);
		CRequest req = new CRequest(request);
		// getSession(false) does not create a session. The code below reads locale and priceMult
		// from it, so a session must already exist.
		Session session = request.getSession(false);
		
		// Pairs the JDBC connection with the session, so nextval can read activeStore from it.
		TPConnection tpConnection = new TPConnection(connection,session);

		// get the localized strings
		Object[] localeObjects = BASE.getLocales(tpConnection, session, par);
	  final Locale locale = (Locale) localeObjects[0];
    final String controlConstants = (String) localeObjects[1];
    
    // pass the control constants to the stylesheet as a hidden parameter
    if (req.getParameter("locale") == null) req.addParameter("locale", controlConstants);
    	
    // The locale-aware format parses the numeric text the user typed. With a German locale "12,5"
    // parses to 12.5. With an English locale the same text parses only its leading "12".
    final NumberFormat format = NumberFormat.getInstance(locale);
		// Multiplier that turns a money amount into the stored integer. With priceMult 100, 1.99
		// is stored as 199.
		int priceMult = ((Integer)session.getAttribute("priceMult")).intValue();

		// Decides how value1 is scaled in the rule branches: thousandths for "%", "P" and "G",
		// otherwise priceMult.
		String typecode = req.getParameter("typecode");

		// id selects the branch below by its prefix, and it must be present for indexOf to work.
		String id = req.getParameter("id");
		int pos = id.indexOf("SaveAs");
		if (pos != -1)
		{
			// Example: "SMDHandlingItemSaveAs" gives the prefix "SMDHandlingItem". Its last
			// character is not a digit, so auditId "SMDHandlingItem1" is added before the request
			// is handed to audit.newEvent.
			String idPrefix = id.substring(0,pos);
			if (!Character.isDigit(idPrefix.charAt(idPrefix.length()-1)))
				req.addParameter("auditId", idPrefix+"1");//the prefix + index of this record
		}
		
		// Begins the audit record from the request as it stands here, including any auditId just
		// added.
		audit.newEvent(req);
		
		// menu page to load on the left
		String menuToLoad = request.getContextPath() + "/storemgnt/main.html";
		String URLback = menuToLoad + "?";
		CRequest cRequestBack = new CRequest(URLback);
		
		if (logger.isDebugEnabled()) 
		{
			logger.debug("Locale is " + session.getAttribute("locale"));
			logger.debug("Locale is after " + locale);
			req.printAlphabetic(true);
		}
		
		// Tested with endsWith, unlike the indexOf test above, so an id that contains SaveAs
		// elsewhere gets an auditId but is still saved as an update.
		saveAs = req.getParameter("id").endsWith("SaveAs");
		
		int    i      = 1;
		// Both fields live on the instance, so they are reset here to drop values left by an
		// earlier call.
		updateCount = 0;
		new_id.setLength(0);
		long valueLong1 = 0;
		long valueLong2 = 0;
		long valueLong3 = 0;
		PreparedStatement statement = null;
		PreparedStatement statement2 = null;
		PreparedStatement statement3 = null;
		NewSeqAction newSeq = null;
		// A missing seqnumber means the form has no sequences, and the audit then gets no
		// currentsequence key. "0" runs NewSeqAction first, and the item branch later reads its
		// sequencenumber field. Any other value leaves newSeq null.
		String sequenceNumber = req.getParameter("seqnumber");
		if (sequenceNumber == null) {
			if (logger.isDebugEnabled()) logger.debug("NO SEQUENCES");
		}
		else if (sequenceNumber.equals("0")) {// if sequence 0 is there
			newSeq = new NewSeqAction();
			newSeq.act(redirector,resolver,objectModel,source,par,tpConnection);
		}
		
		// The branches are tested by id prefix. An id matching none of them writes nothing, and
		// updateCount stays 0.
		if (id.startsWith("SMDHandlingItem")) //SAVE ITEMS
		{
			PreparedStatement statement0 = null;
			PreparedStatement statement1 = null;
			// Only the first two columns are given. Any further columns of the tables take their
			// defaults.
			String sql0 = "INSERT INTO disc_iq VALUES (?,?)";
			String sql1 = "INSERT INTO disc_iqd VALUES (?,?)";
			String sql_update0 = "update disc_iq set description=? where itemqualifier_id=?";
			// Column order here must match the setString and setInt calls below, ending with the
			// two key columns in the where clause.
			String sql_update1 = "update disc_iqd set typecode=?, description=?, beginnumber=?, endnumber=?, userf1=?, userf2=?, userf3=?, userf4=?, userf5=?, userf6=?, family=? where itemqualifier_id=? and sequencenumber=?";
			logger.debug("item handling");
			try {
			// Save-as inserts a fresh item with a new key instead of updating the one on the form.
			if (saveAs)
			{
				// set the new biggest for id_item to the sequence
				setDBSequence("id_item", "disc_iq", "itemqualifier_id", tpConnection);
				
				// setDBSequence runs first so the id drawn next lies above every plain numeric key
				// already in disc_iq.
				statement0 = tpConnection.prepareStatement(sql0);
				statement1 = tpConnection.prepareStatement(sql1);
				
				String newNumber0 = nextval(tpConnection,"id_item");
				statement0.setString(1,newNumber0);
				statement0.setString(2,req.getParameter("metadescription_new"));

				// The detail row gets its own sequence number from sequence_item and is linked to
				// the header by newNumber0.
				String newNumber1 = nextval(tpConnection,"sequence_item");

				statement1.setString(1,newNumber0);
				statement1.setString(2,newNumber1);

				// A successful insert of both rows gives 2, which is enough for "save_ok".
				updateCount = statement0.executeUpdate();
				updateCount += statement1.executeUpdate();

				new_id.append("itemqualifierid=").append(newNumber0);

				// Example: new item 42 with sequence number 7 gives
				// "itemqualifierid=42&sequencenumber=7".
				append_id = new_id.toString() + "&sequencenumber=" + newNumber1;
				id_orig = id.replaceFirst("SaveAs", "1");
				audit.setAction("i18n:insert");
				audit.setKey("itemqualifierid", "i18n:itemqualifid","",null,newNumber0);
				// The new record always starts at sequence "1" in the audit, and only when the
				// form uses sequences.
				if (sequenceNumber != null)//it has sequence
					audit.setKey("currentsequence", "i18n:sequence","","1","1");
				audit.setValue("metadescription", "i18n:itemqualifierdescription", "", null,req.getParameter("metadescription_new"));

			}
			else
			{
				// One character per family index 0 to 31. A '1' marks a selected family.
				StringBuffer newBitmap = new StringBuffer("00000000000000000000000000000000");
				StringBuffer oldBitmap = new StringBuffer("00000000000000000000000000000000");
				// Selected families of the edited form and the families the form was loaded with,
				// each as an array of index strings.
				String[] valuesNew = req.getParameterValues("family");
				String[] valuesOld = req.getParameterValues("family_store");

				// A missing selection is treated as 32 entries of "0". This marks only position 0,
				// the same bit an explicit index 0 sets.
				if (valuesNew == null) valuesNew = new String[]{"0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0"};
				if (valuesOld == null) valuesOld = new String[]{"0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0"};
				if (valuesNew != null && valuesOld != null) {
					// Example: family values {"3","7"} set characters 3 and 7, giving
					// "0001000100…" with 32 characters. Indexes must lie within 0 to 31 to keep
					// the bitmap at 32 characters. Empty entries are turned into "0" first.
					for (int i0 = 0; i0 < valuesNew.length; i0++)
					{
						if (valuesNew[i0] == null || valuesNew[i0].equals(""))
							valuesNew[i0]="0";
						logger.debug("family values["+i0+"]:"+valuesNew[i0]);
						// replace swaps exactly one character at the index for "1". Repeating an
						// index has no further effect.
						newBitmap.replace(Integer.parseInt(valuesNew[i0]), Integer.parseInt(valuesNew[i0])+1, "1");
						logger.debug("replacing value 1 of newBitmap at "+Integer.parseInt(valuesNew[i0]));
					}
					for (int i0 = 0; i0 < valuesOld.length; i0++)
					{
						if (valuesOld[i0] == null || valuesOld[i0].equals(""))
							valuesOld[i0]="0";
						logger.debug("family values["+i0+"]:"+valuesOld[i0]);
						oldBitmap.replace(Integer.parseInt(valuesOld[i0]), Integer.parseInt(valuesOld[i0])+1, "1");
						logger.debug("replacing value 1 of oldBitmap at"+Integer.parseInt(valuesOld[i0]));
					}
				}
				logger.debug("family newBitmap is "+newBitmap);
				logger.debug("family oldBitmap is "+oldBitmap);
				logger.debug("TESTING:"+oldBitmap.toString().equals(newBitmap.toString()));

				// Runs after the bitmaps are built so it overrides the selection. When the type
				// changes to anything but "fam", the family column is saved as all zeros.
				if (!req.getParameter("itemtypecode").equals(req.getParameter("itemtypecode_store")))//item changed
				{
					logger.debug("itemtypecode changed  from: "+req.getParameter("itemtypecode_store")+" to:"+req.getParameter("itemtypecode"));
					if (!req.getParameter("itemtypecode").equals("fam"))//but item is not family
					{
						logger.debug("new itemtypecode is not family ... resetting bitmap to zeros!");
						newBitmap.setLength(0);
						newBitmap.append("00000000000000000000000000000000");
					}
				}
				boolean same = false;
				// Every field and its _store copy must be present, since equals is called on each
				// value. The family bitmaps are compared as strings, so a change in selected
				// families alone also counts as a change.
				if (req.getParameter("metadescription").equals(req.getParameter("metadescription_store")) &&
						req.getParameter("itemtypecode").equals(req.getParameter("itemtypecode_store")) &&
						req.getParameter("description").equals(req.getParameter("description_store")) &&
						req.getParameter("beginnumber").equals(req.getParameter("beginnumber_store")) &&
						req.getParameter("endnumber").equals(req.getParameter("endnumber_store")) &&
						req.getParameter("userf1").equals(req.getParameter("userf1_store")) &&
						req.getParameter("userf2").equals(req.getParameter("userf2_store")) &&
						req.getParameter("userf3").equals(req.getParameter("userf3_store")) &&
						req.getParameter("userf4").equals(req.getParameter("userf4_store")) &&
						req.getParameter("userf5").equals(req.getParameter("userf5_store")) &&
						req.getParameter("userf6").equals(req.getParameter("userf6_store")) &&
						oldBitmap.toString().equals(newBitmap.toString())
				)
				{
					if (logger.isDebugEnabled())
						logger.debug("NO VALUE CHANGED");
					same = true;
				}
				else
				{
					if (logger.isDebugEnabled()) logger.debug("SOME VALUE CHANGED");
					
					// check changes for audit
					audit.setAction("i18n:update");
					String value = req.getParameter("itemqualifierid");
					audit.setKey("itemqualifierid", "i18n:itemqualifid","",value,value);
					if (sequenceNumber != null)//it has sequence
					{ 
						value = req.getParameter("currentsequence");
						audit.setKey("currentsequence", "i18n:sequence","",value,value);
					}
					// The three arrays run in parallel: field name, audit input kind ("SELECT" for
					// the type code) and message key. The family bitmap is not among them, so a
					// change limited to families updates the row but adds no audit value.
					String[] selectFields = new String[]{"metadescription","itemtypecode","description","beginnumber","endnumber","userf1","userf2","userf3","userf4","userf5","userf6"};
					String[] selectInternals = new String[]{"","SELECT","","","","","","","","",""};
					String[] selectResources = new String[]{"i18n:itemqualifierdescription","i18n:qualtypecode","i18n:seqdesc","i18n:beginnumber1","i18n:endnumber1","i18n:userexit1","i18n:userexit2","i18n:userexit3","i18n:userexit4","i18n:userexit5","i18n:userexit6"};
					
					for (int j=0;j<selectFields.length;j++)
					{
						String newValue = req.getParameter(selectFields[j]);
						String oldValue = req.getParameter(selectFields[j]+"_store");
						// Only fields whose value differs from the _store copy are recorded, each
						// with its old and new text.
						if (!oldValue.equals(newValue))
							audit.setValue(selectFields[j], selectResources[j], "", oldValue, newValue, selectInternals[j]);
					}
				}

				// When nothing changed, no statement is executed and updateCount stays 0, which
				// later yields "no_save".
				if (!same)
				{
					if (statement0 == null) statement0 = tpConnection.prepareStatement(sql_update0);
					if (statement1 == null) statement1 = tpConnection.prepareStatement(sql_update1);
					String description = req.getParameter("metadescription");
					if (description == null)
					{
						System.out.println("disc_iq: DESCRIPTION WAS EMPTY");
						req.printAlphabetic();
						description = "empty description";
					}
					statement0.setString(1, description);
					statement0.setString(2, req.getParameter("itemqualifierid"));
					updateCount = statement0.executeUpdate();

					statement1.setString(1, req.getParameter("itemtypecode"));
					statement1.setString(2, req.getParameter("description"));
					statement1.setString(3, req.getParameter("beginnumber"));
					statement1.setString(4, req.getParameter("endnumber"));
					// The six user fields must be integer text. Anything else throws
					// NumberFormatException out of act after the header update has run.
					statement1.setInt(5, Integer.parseInt(req.getParameter("userf1")));
					statement1.setInt(6, Integer.parseInt(req.getParameter("userf2")));
					statement1.setInt(7, Integer.parseInt(req.getParameter("userf3")));
					statement1.setInt(8, Integer.parseInt(req.getParameter("userf4")));
					statement1.setInt(9, Integer.parseInt(req.getParameter("userf5")));
					statement1.setInt(10, Integer.parseInt(req.getParameter("userf6")));
					statement1.setString(11, newBitmap.toString());
					statement1.setString(12, req.getParameter("itemqualifierid"));
					// With seqnumber "0" the detail row is addressed by the number NewSeqAction
					// created this call. Otherwise the form's sequencenumber is used.
					if ("0".equals(sequenceNumber))
						statement1.setInt(13, newSeq.sequencenumber);
					else
						statement1.setInt(13, Integer.parseInt(req.getParameter("sequencenumber")));
					updateCount += statement1.executeUpdate();
				}
				// Without SaveAs the form id is kept as it was.
				id_orig = id;
				// noChangeOfSequence=true is passed back so the reloaded form stays on the same
				// sequence.
				append_id = "itemqualifierid=" + req.getParameter("itemqualifierid") + "&sequencenumber=" + req.getParameter("sequencenumber") + "&noChangeOfSequence=true";
			}
			} finally {
				// Both statements are closed even when an insert, update or parse throws.
				close(statement0);
				close(statement1);
			}
		}
		else if (id.startsWith("SMDHandlingRuleQuantity"))//SAVE QUANTITY RULES
		{
			PreparedStatement statement0 = null;
			PreparedStatement statement1 = null;
			// Only rule id, rule type and description are given. The remaining header columns use
			// their defaults.
			String sql0 = "INSERT INTO  disc_rul VALUES (?,?,?,default,default,default,default,default,default,default,default,default)";
			// Here the first value is the detail's sequence number and the second the rule id,
			// unlike the item branch.
			String sql1 = "INSERT INTO  disc_rulqd VALUES (?,?,?,default,default,default,default,default,default,default,default,default,default,default,default,default,default)";
			String sql_update0 = "update disc_rul set description=? where ruletypecode_id=? and ruleidentifier_id=?";
			String sql_update1 = "update disc_rulqd set typecode=?, qty=?,discvalue=?, pos_print_message=?, pos_display_message=?, userf1=?, userf2=?, userf3=?, userf4=?, userf5=?, userf6=? where ruletypecode_id=? and ruleidentifier_id=? and sequencenumber=?";
			
			try {
			// Save-as inserts a new quantity rule, realigning id_rule against disc_rul first so
			// the new id is above the plain numeric ids already stored.
			if (saveAs)
			{
				//set the new biggest for id_rule to the sequence
				setDBSequence("id_rule","disc_rul","ruleidentifier_id",tpConnection);
				statement0 = tpConnection.prepareStatement(sql0);
				statement1 = tpConnection.prepareStatement(sql1);

				String newNumber0     = nextval(tpConnection,"id_rule");
				statement0.setString(1, newNumber0);
				statement0.setString(2, req.getParameter("ruletypecodeid"));
				statement0.setString(3, req.getParameter("metadescription_new"));

				// The detail's sequence number comes from sequence_quantity.
				String newNumber1     = nextval(tpConnection,"sequence_quantity");

				statement1.setString(1, newNumber1);
				statement1.setString(2, newNumber0);
				statement1.setString(3, req.getParameter("ruletypecodeid"));

				updateCount    = statement0.executeUpdate();
				updateCount += statement1.executeUpdate();
				
				new_id.append("ruleidentifierid=").append(newNumber0);
				new_id.append("&ruletypecodeid="+req.getParameter("ruletypecodeid"));
				
				// Example: rule 15 of type 3 gives "ruleidentifierid=15&ruletypecodeid=3". No
				// sequence number is added for a new rule.
				append_id = new_id.toString();
				
				id_orig = id.replaceFirst("SaveAs", "1");
				audit.setAction("i18n:insert");
				audit.setKey("ruleidentifierid", "i18n:ruleidentid","",null,newNumber0);
				if (sequenceNumber != null)//it has sequence
					audit.setKey("currentsequence", "i18n:sequence","","1","1");
				audit.setValue("metadescription", "i18n:description", "", null,req.getParameter("metadescription_new"));

			}
			else
			{
				// Every listed field and its _store copy must be in the request. In this branch
				// the comparison uses value1_store.
				boolean same = false; 
				if (req.getParameter("metadescription").equals(req.getParameter("metadescription_store")) &&
						req.getParameter("typecode").equals(req.getParameter("typecode_store")) &&
						req.getParameter("qty").equals(req.getParameter("qty_store")) &&
						req.getParameter("value1").equals(req.getParameter("value1_store")) &&
						req.getParameter("posprintmessage").equals(req.getParameter("posprintmessage_store")) &&
						req.getParameter("posdisplaymessage").equals(req.getParameter("posdisplaymessage_store")) &&
						req.getParameter("userf1").equals(req.getParameter("userf1_store")) &&
						req.getParameter("userf2").equals(req.getParameter("userf2_store")) &&
						req.getParameter("userf3").equals(req.getParameter("userf3_store")) &&
						req.getParameter("userf4").equals(req.getParameter("userf4_store")) &&
						req.getParameter("userf5").equals(req.getParameter("userf5_store")) &&
						req.getParameter("userf6").equals(req.getParameter("userf6_store")))
				{
					if (logger.isDebugEnabled())
						logger.debug("NO VALUE CHANGED");
					same = true;
				}
				else
				{
					if (logger.isDebugEnabled()) logger.debug("SOME VALUE CHANGED");
				}
				if (!same)
				{
					// The header update runs before the numbers are parsed, so a parse failure
					// below throws after the header row was already changed.
					statement0 = tpConnection.prepareStatement(sql_update0);
					statement1 = tpConnection.prepareStatement(sql_update1);
					statement0.setString(1, req.getParameter("metadescription"));
					statement0.setInt(2, Integer.parseInt(req.getParameter("ruletypecodeid")));
					statement0.setString(3, req.getParameter("ruleidentifierid"));

					updateCount = statement0.executeUpdate();
					
					// Both texts are read raw and trimmed before parsing.
					String qty = req.getParameter("qty");
					String value1= req.getParameter("value1");
					try {
						// Percent and the P and G types are stored in thousandths, while amounts
						// are scaled by the session's priceMult. Example: "12,5" in a German
						// locale with "%" gives 12500, and "1,99" with priceMult 100 gives 199. A blank
						// value1 stores 0, and one that cannot be parsed throws out of act.
						if (typecode.equals("%"))
							valueLong2 = Math.round((format.parse(value1.trim()).doubleValue()*1000));
						else if (typecode.equals("P") || typecode.equals("G"))
							valueLong2 = Math.round((format.parse(value1.trim()).doubleValue()*1000));
						else
							valueLong2 = Math.round((format.parse(value1.trim()).doubleValue()*priceMult));
					}
					catch (ParseException e) { if (value1.trim().length() > 0) throw e; }
					// Quantities are stored in thousandths, so "2" becomes 2000. Like value1, a
					// quantity that cannot be parsed throws out of act.
					valueLong1 = Math.round((format.parse(qty.trim()).doubleValue()*1000));

					// The typecode written here is the request value, the same one that chose the
					// scaling above.
					statement1.setString(1, req.getParameter("typecode"));
					statement1.setLong(2, valueLong1);
					statement1.setLong(3, valueLong2);
					statement1.setString(4, req.getParameter("posprintmessage"));
					statement1.setString(5, req.getParameter("posdisplaymessage"));
					statement1.setInt(6, Integer.parseInt(req.getParameter("userf1")));
					statement1.setInt(7, Integer.parseInt(req.getParameter("userf2")));
					statement1.setInt(8, Integer.parseInt(req.getParameter("userf3")));
					statement1.setInt(9, Integer.parseInt(req.getParameter("userf4")));
					statement1.setInt(10, Integer.parseInt(req.getParameter("userf5")));
					statement1.setInt(11, Integer.parseInt(req.getParameter("userf6")));
					statement1.setInt(12, Integer.parseInt(req.getParameter("ruletypecodeid")));
					statement1.setString(13, req.getParameter("ruleidentifierid"));
					// sequencenumber must be an integer in the request even when the form has no
					// sequences, because it is part of the where clause.
					statement1.setInt(14, Integer.parseInt(req.getParameter("sequencenumber")));
					updateCount += statement1.executeUpdate();
					
					// check changes for audit
					audit.setAction("i18n:update");
					String value = req.getParameter("ruleidentifierid");
					audit.setKey("ruleidentifierid", "i18n:ruleidentid","",value,value);
					if (sequenceNumber != null)//it has sequence
					{ 
						value = req.getParameter("currentsequence");
						audit.setKey("currentsequence", "i18n:sequence","",value,value);
					}
					// Parallel arrays of field name, audit input kind and message key. Their order
					// must stay aligned.
					String[] selectFields = new String[]{"metadescription","typecode","qty","value1","posprintmessage","posdisplaymessage","userf1","userf2","userf3","userf4","userf5","userf6"};
					String[] selectInternals = new String[]{"","SELECT","","","","","","","","","",""};
					String[] selectResources = new String[]{"i18n:desc","i18n:typecode","i18n:qty","i18n:value","i18n:posprint","i18n:posdisplay","i18n:userexit1","i18n:userexit2","i18n:userexit3","i18n:userexit4","i18n:userexit5","i18n:userexit6"};
					
					for (int j=0;j<selectFields.length;j++)
					{
						String newValue = req.getParameter(selectFields[j]);
						String resource = "_store";
						// For value1 the old value comes from value1_orig rather than
						// value1_store. The audit therefore shows the value as originally
						// displayed, while change detection used value1_store.
						if (selectFields[j].equals("value1"))
							resource="_orig";
						String oldValue = req.getParameter(selectFields[j]+resource);
						if (!oldValue.equals(newValue))
							audit.setValue(selectFields[j], selectResources[j], "", oldValue, newValue, selectInternals[j]);
					}
				}
				id_orig = id;
				append_id = "ruleidentifierid=" + req.getParameter("ruleidentifierid") + "&ruletypecodeid=" + req.getParameter("ruletypecodeid");
				// The sequence part is added only when the form uses sequences, so the reloaded
				// form stays on the same sequence.
				if (sequenceNumber != null)
				{
					append_id +="&sequencenumber="+req.getParameter("sequencenumber")+"&noChangeOfSequence=true";
				}
			}
			} finally {
				close(statement0);
				close(statement1);
			}
		}
		else if (id.startsWith("SMDHandlingRuleCombi"))//SAVE COMBI RULES
		{
			PreparedStatement statement0 = null;
			PreparedStatement statement1 = null;
			// Same header insert as for quantity rules.
			String sql0 = "INSERT INTO  disc_rul VALUES (?,?,?,default,default,default,default,default,default,default,default,default)";
			// The five placeholders fill the 1st, 2nd, 3rd, 5th and 11th columns: detail sequence
			// number, rule id, rule type, item qualifier and print layout. Every other column
			// takes its default.
			String sql1 = "INSERT INTO  disc_rulcd VALUES (?,?,?,default,?,default,default,default ," +
			"default,default,?,default,default,default,default,default,default,default,default,default,default,default,default,default)";
			String sql_update0 = "update disc_rul set description=? where ruletypecode_id=? and ruleidentifier_id=?";
			String sql_update1 = "update disc_rulcd set typecode=?, itemqualifier_id=?, qty=?, discvalue=?, giftarticle=?, poolarticle=?, multi=?, printlayout_id=?, qtyofreward=?, rewarditem_id=?, pos_print_message=?, pos_display_message=?, userf1=?, userf2=?, userf3=?, userf4=?, userf5=?, userf6=?, qualifamount=?, resf1=?, resf2=? where ruletypecode_id=? and ruleidentifier_id=? and sequencenumber=?";

			
			try {
			// Save-as inserts a new combination rule. The detail's sequence number comes from
			// sequence_combi.
			if (saveAs)
			{
				// set the new biggest for id_rule to the sequence
				setDBSequence("id_rule", "disc_rul", "ruleidentifier_id", tpConnection);

				statement0 = tpConnection.prepareStatement(sql0);
				statement1 = tpConnection.prepareStatement(sql1);
				
				
				String newNumber0 = nextval(tpConnection,"id_rule");

				statement0.setString(1, newNumber0);
				statement0.setString(2, req.getParameter("ruletypecodeid"));
				statement0.setString(3, req.getParameter("metadescription_new"));

				String discountQualifierID = nextval(tpConnection,"sequence_combi");

				int int1 = 1;

				statement1.setString(int1++, discountQualifierID);
				statement1.setString(int1++, newNumber0);
				statement1.setString(int1++, req.getParameter("ruletypecodeid"));
				
				// A missing item qualifier or print layout is stored as an empty string, so
				// setString never receives null.
				String itemqualifier = req.getParameter("itemqualifierid");
				if (itemqualifier == null) itemqualifier = "";
				statement1.setString(int1++, itemqualifier);
				
				String printlayout = req.getParameter("printlayoutid");
				if (printlayout == null) printlayout = "";
				
				statement1.setString(int1++, printlayout);

				updateCount = statement0.executeUpdate();
				
				updateCount += statement1.executeUpdate();
				
				new_id.append("ruleidentifierid=").append(newNumber0);
				new_id.append("&ruletypecodeid="+req.getParameter("ruletypecodeid"));

				
				append_id = new_id.toString();
				
				id_orig = id.replaceFirst("SaveAs", "1");
				
				audit.setAction("i18n:insert");
				audit.setKey("ruleidentifierid", "i18n:ruleidentid","",null,newNumber0);
				if (sequenceNumber != null)//it has sequence
					audit.setKey("currentsequence", "i18n:sequence","","1","1");
				audit.setValue("metadescription", "i18n:description", "", null, req.getParameter("metadescription_new"));
			}
			else
			{
				if (logger.isDebugEnabled())
					logger.debug("START COMPARE CombiDiscountsValues");

				// Missing parameters are given values, or _store copies, before the comparison so
				// that equals is not called on null, and so a field the form did not show does not
				// count as changed.
				if (req.getParameter("printlayoutid") == null)
				{
					req.replaceParameter("printlayoutid", "");
					req.addParameter("printlayoutid_store","");
				}

				if (req.getParameter("giftarticle_store") != null)
					BASE.getCheckboxValue(req.getParameter("giftarticle_store"), req.getParameter("giftarticle"));
				else
					req.replaceParameter("giftarticle_store", "");

				if (req.getParameter("poolarticle_store") != null)
					BASE.getCheckboxValue(req.getParameter("poolarticle_store"), req.getParameter("poolarticle"));
				else
					req.replaceParameter("poolarticle_store", "");

				if (req.getParameter("multi_store") != null)
					BASE.getCheckboxValue(req.getParameter("multi_store"), req.getParameter("multi"));
				else
					req.replaceParameter("multi_store", "");
				
				// A reward quantity that is missing, or "0" with no stored copy, becomes "0" on
				// both sides and so compares equal.
				if (req.getParameter("qtyofreward") == null || 
						(req.getParameter("qtyofreward").equals("0") && req.getParameter("qtyofreward_store") == null)){
					req.replaceParameter("qtyofreward", "0");
					req.addParameter("qtyofreward_store", "0");
				}
				
		    if (req.getParameter("rewarditemid") == null || 
		    			(req.getParameter("rewarditemid").equals("0") && req.getParameter("rewarditemid_store") == null)){
					req.replaceParameter("rewarditemid", "0");
					req.addParameter("rewarditemid_store", "0");
		    }
		    
				// The checkbox is mapped to 0 or 1. If absent it becomes "0"; if its submitted
				// value is "0" it becomes "1". Example: a ticked box sending "0" is saved as 1,
				// and an unticked box, which sends nothing, as 0.
				if (req.getParameter("poolarticle") == null)
					req.replaceParameter("poolarticle","0");
				else
					if(req.getParameter("poolarticle").equals("0"))
						req.replaceParameter("poolarticle","1");

				// Applies the same 0/1 mapping to the _store copy, written with addParameter
				// rather than replaceParameter.
				if (req.getParameter("poolarticle_store") == null)
					req.addParameter("poolarticle_store","0");
				else
					if(req.getParameter("poolarticle_store").equals("0"))
						req.addParameter("poolarticle_store","1");
					
				//normalize the multi checkbox
				if (req.getParameter("multi") == null)
					req.replaceParameter("multi","0");
				else
					if(req.getParameter("multi").equals("0"))
						req.replaceParameter("multi","1");

				// Same mapping for the stored multi value, again written with addParameter.
				if (req.getParameter("multi_store") == null)
					req.addParameter("multi_store","0");
				else
					if(req.getParameter("multi_store").equals("0"))
						req.addParameter("multi_store","1");
				
				
				// Both validity fields default to "0". They must be integer text, because they are
				// later parsed with Integer.parseInt.
				if (req.getParameter("validdaysfromtomorrow_store") == null) 
					req.addParameter("validdaysfromtomorrow_store", "0");
				if (req.getParameter("validdaysfromtomorrow") == null) 
					req.addParameter("validdaysfromtomorrow", "0");

				if (req.getParameter("beginvalid_store") == null) 
					req.addParameter("beginvalid_store", "0");
				if (req.getParameter("beginvalid") == null) 
					req.addParameter("beginvalid", "0");

				boolean same = false;
				// qualifamount is compared only when the form sends it, so a form without that
				// field can still count as unchanged.
				if (req.getParameter("metadescription").equals(req.getParameter("metadescription_store")) &&
						req.getParameter("typecode").equals(req.getParameter("typecode_store")) &&
						req.getParameter("itemqualifierid").equals(req.getParameter("itemqualifierid_store")) &&
						req.getParameter("qty").equals(req.getParameter("qty_store")) &&
						req.getParameter("value1").equals(req.getParameter("value1_store")) &&
						req.getParameter("poolarticle").equals(req.getParameter("poolarticle_store")) &&
						req.getParameter("multi").equals(req.getParameter("multi_store")) &&
						req.getParameter("printlayoutid").equals(req.getParameter("printlayoutid_store")) &&
						req.getParameter("qtyofreward").equals(req.getParameter("qtyofreward_store")) &&
						req.getParameter("rewarditemid").equals(req.getParameter("rewarditemid_store")) &&
						req.getParameter("posprintmessage").equals(req.getParameter("posprintmessage_store")) &&
						req.getParameter("posdisplaymessage").equals(req.getParameter("posdisplaymessage_store")) &&
						req.getParameter("userf1").equals(req.getParameter("userf1_store")) &&
						req.getParameter("userf2").equals(req.getParameter("userf2_store")) &&
						req.getParameter("userf3").equals(req.getParameter("userf3_store")) &&
						req.getParameter("userf4").equals(req.getParameter("userf4_store")) &&
						req.getParameter("userf5").equals(req.getParameter("userf5_store")) &&
						req.getParameter("userf6").equals(req.getParameter("userf6_store")) &&
						req.getParameter("validdaysfromtomorrow").equals(req.getParameter("validdaysfromtomorrow_store")) && 
						req.getParameter("beginvalid").equals(req.getParameter("beginvalid_store")) &&
							(req.getParameter("qualifamount") == null || req.getParameter("qualifamount").equals(req.getParameter("qualifamount_store")))
						)
				{
					if (logger.isDebugEnabled()) logger.debug("NO VALUE CHANGED");
					same = true;
				}
				else
					if (logger.isDebugEnabled()) logger.debug("SOME VALUE CHANGED");

				if (!same)
				{
					statement0 = tpConnection.prepareStatement(sql_update0);
					statement1 = tpConnection.prepareStatement(sql_update1);
					statement0.setString(1, req.getParameter("metadescription"));
					statement0.setInt(2, Integer.parseInt(req.getParameter("ruletypecodeid")));
					statement0.setString(3, req.getParameter("ruleidentifierid"));

					updateCount = statement0.executeUpdate();
					
					// A blank qty or value1 counts as 0 rather than failing to parse.
					String itemqualifierid = req.getParameter("itemqualifierid");
					String qty2 = req.getParameter("qty");
					String value2 = req.getParameter("value1");
					
					if (qty2 == null || qty2.equals(""))
							qty2 = "0";

					if (value2 == null || value2.equals(""))
						value2 = "0";
					
					// The scaled results cross over in name: valueLong2 holds the quantity,
					// valueLong3 the discount value and valueLong1 the reward quantity. Example:
					// qty "3" is stored as 3000.
					valueLong2 = Math.round(format.parse(qty2.trim()).doubleValue()*1000);

					// With typecode "%" and "12,5" in a German locale the value is 12500. With
					// another type, "2.50" and priceMult 100 it is 250.
					if (typecode.equals("P") || typecode.equals("G") || typecode.equals("%"))
						valueLong3 = Math.round(format.parse(value2.trim()).doubleValue()*1000);
					else
						valueLong3 = Math.round(format.parse(value2.trim()).doubleValue()*priceMult);
					int sequence = 0;
					// Unlike poolarticle and multi, giftarticle is true only when present and not
					// "0", so a ticked box that sends "0" is saved as false here.
					boolean giftarticle = req.getParameter("giftarticle") != null && !req.getParameter("giftarticle").equals("0");
					int printLayout = 0;
					String printlayoutid = req.getParameter("printlayoutid");
					String qtyofreward = req.getParameter("qtyofreward");

					if (qtyofreward == null || qtyofreward.equals(""))
						qtyofreward = "0";
					// Reward quantity in thousandths: "1" becomes 1000.
					valueLong1 = Math.round(format.parse(qtyofreward.trim()).doubleValue()*1000);

					String rewarditemid = req.getParameter("rewarditemid");

					String posprint = req.getParameter("posprintmessage");
					String posdisplay = req.getParameter("posdisplaymessage");
					
					// ###########################
					// FIXME: HACK, typecode may be missing
					if (typecode == null) typecode = "";					
					// ###########################
										
					if (itemqualifierid == null) 
						itemqualifierid = "";					
					if (qtyofreward == null) 
						qtyofreward = "";					
					if (rewarditemid == null) 
						rewarditemid = "";					
					if (posprint == null) 
						posprint = "";					
					if (posdisplay == null)
						posdisplay = "";
					

					// poolarticle and multi were already mapped to "0" or "1" above, so only "0"
					// gives false.
					boolean poolarticle = req.getParameter("poolarticle").equals("0") ? false : true;
					boolean multi = req.getParameter("multi").equals("0") ? false : true;
					
					// The running index must follow the column order of sql_update1. Twenty-one
					// values are followed by the three where-clause keys.
					int int1 = 1;

					statement1.setString(int1++, typecode);
					statement1.setString(int1++, itemqualifierid);
					statement1.setLong(int1++, valueLong2);
					statement1.setLong(int1++, valueLong3);
					statement1.setBoolean(int1++, giftarticle);
					statement1.setBoolean(int1++, poolarticle);
					statement1.setBoolean(int1++, multi);
					// printlayoutid was set to "" above when missing, so it is never null here.
					statement1.setString(int1++, printlayoutid);
					statement1.setLong(int1++, valueLong1);
					statement1.setString(int1++, rewarditemid);

					statement1.setString(int1++, posprint);
					statement1.setString(int1++, posdisplay);
					statement1.setInt(int1++, Integer.parseInt(req.getParameter("userf1")));
					statement1.setInt(int1++, Integer.parseInt(req.getParameter("userf2")));
					statement1.setInt(int1++, Integer.parseInt(req.getParameter("userf3")));
					statement1.setInt(int1++, Integer.parseInt(req.getParameter("userf4")));
					statement1.setInt(int1++, Integer.parseInt(req.getParameter("userf5")));
					statement1.setInt(int1++, Integer.parseInt(req.getParameter("userf6")));
					long tmpInt = 0;
					// qualifamount is scaled by priceMult. If it is missing or blank, 0 is
					// stored.
					try {tmpInt = Math.round(format.parse(req.getParameter("qualifamount")).doubleValue()*priceMult);}
					catch (ParseException e) { if (req.getParameter("qualifamount").trim().length() > 0) throw e; }
					catch (Exception e) {}
					// The scaled qualifamount goes into the qualifamount column.
					statement1.setLong(int1++, tmpInt);
					// validdaysfromtomorrow is written to resf1 and beginvalid to resf2, matching
					// the column order of the update.
					statement1.setInt(int1++, Integer.parseInt(req.getParameter("validdaysfromtomorrow")));
					statement1.setInt(int1++, Integer.parseInt(req.getParameter("beginvalid")));
					
					statement1.setInt(int1++, Integer.parseInt(req.getParameter("ruletypecodeid")));
					statement1.setString(int1++, req.getParameter("ruleidentifierid"));
					statement1.setInt(int1++, Integer.parseInt(req.getParameter("sequencenumber")));

					updateCount += statement1.executeUpdate();
					
					// check changes for audit
					audit.setAction("i18n:update");
					String value = req.getParameter("ruleidentifierid");
					audit.setKey("ruleidentifierid", "i18n:ruleidentid","",value,value);
					if (sequenceNumber != null)//it has sequence
					{ 
						value = req.getParameter("currentsequence");
						audit.setKey("currentsequence", "i18n:sequence","",value,value);
					}
					String[] selectFields = new String[]{"metadescription","typecode","value1","qualifamount","qty","itemqualifierid","poolarticle","multi","printlayoutid","qtyofreward","rewarditemid","posprintmessage","posdisplaymessage","userf1","userf2","userf3","userf4","userf5","userf6","validdaysfromtomorrow","beginvalid"};
					// Empty message keys (for qualifamount, poolarticle and multi) are recorded
					// with no label.
					String[] selectInternals = new String[]{"","SELECT","","","","SELECT","CHECKBOX","CHECKBOX","SELECT","","","","","","","","","","","",""};
					String[] selectResources = new String[]{"i18n:desc","i18n:typecode","i18n:value","","i18n:qty","i18n:itemqualifid","","","i18n:printlayoutid","i18n:qtyofreward","i18n:rewarditemid","i18n:posprint","i18n:posdisplay","i18n:userexit1","i18n:userexit2","i18n:userexit3","i18n:userexit4","i18n:userexit5","i18n:userexit6","i18n:validdaysfromtomorrow","i18n:validbegin"};
					
					// write the resources for combi relevant entries 
					boolean isCombiEntry = false;
					// Issue and redeem rules relabel qty and value1 in the audit as qualifying
					// quantity and coupon value.
					if (id.startsWith("SMDHandlingRuleCombiIssue") || id.startsWith("SMDHandlingRuleCombiRedeem")) isCombiEntry = true;
					
					// The print layout is left out of the audit for redeem rules, and for pool and
					// fixed mix-match rules except their reward variants.
					for (int j=0;j<selectFields.length;j++)
					{
						// redeem, pool and mix-match rules (except their reward rules) skip the print layout
						if ((id.startsWith("SMDHandlingRuleCombiRedeem") || 
								(id.startsWith("SMDHandlingRuleCombiPool") && !id.startsWith("SMDHandlingRuleCombiPoolReward")) ||
								(id.startsWith("SMDHandlingRuleCombiMMFix") && !id.startsWith("SMDHandlingRuleCombiMMFixReward"))) && 
								selectFields[j].equals("printlayoutid"))
							continue;
						
						// value1 again takes its old value from value1_orig.
						String newValue = req.getParameter(selectFields[j]);
						String resource = "_store";
						if (selectFields[j].equals("value1"))
							resource="_orig";
						String oldValue = req.getParameter(selectFields[j]+resource);
						// Fields that neither side carries are skipped instead of recorded.
						if (newValue == null && oldValue == null) continue;
						
						String savedResource = selectResources[j];
						if (isCombiEntry)
						{
							if (selectFields[j].equals("qty"))
							{
								savedResource="i18n:qualifqty";
							}
							else if (selectFields[j].equals("value1"))
							{
								savedResource="i18n:couponvalue";
							}
						}
						
						if (!oldValue.equals(newValue))
							audit.setValue(selectFields[j], savedResource, "", oldValue, newValue, selectInternals[j]);
					}
				}
				id_orig = id;
				// Unlike the quantity branch, the sequence part is always appended here.
				append_id = "ruleidentifierid=" + req.getParameter("ruleidentifierid") + "&ruletypecodeid=" + req.getParameter("ruletypecodeid") + "&sequencenumber=" + req.getParameter("sequencenumber")+"&noChangeOfSequence=true";
			}
			} finally {
				close(statement0);
				close(statement1);
			}
		}
		else if (id.startsWith("SMDHandlingRuleLine") || id.startsWith("SMDHandlingRuleTotal"))//SAVE LINE AND TOTAL RULES
		{
			PreparedStatement statement0 = null;
			PreparedStatement statement1 = null;
			String sql0 = "INSERT INTO  disc_rul VALUES (?,?,?,default,default,default,default,default,default,default,default,default)";
			String sql1;
			String sql_update0 = "update disc_rul set description=? where ruletypecode_id=? and ruleidentifier_id=?";
			String sql_update1;
			// Line rules use disc_rulld and total rules disc_rultd. Only the total update also
			// writes resf1 to resf3 and qualifamount.
			if (id.startsWith("SMDHandlingRuleLine")) {		
				// The four placeholders fill the first three columns and the 7th, the print
				// layout. Every other column takes its default.
				sql1 = "INSERT INTO  disc_rulld VALUES (?,?,?,default ,default,default,?,default,default,default,default,default,default,default,default,default,default,default,default,default)";
				sql_update1 = "update disc_rulld set typecode=?,discvalue=?, threshold=?, printlayout_id=?, qtyofreward=?, rewarditem_id=?, pos_print_message=?, pos_display_message=?, userf1=?, userf2=?, userf3=?, userf4=?, userf5=?, userf6=? where ruletypecode_id=? and ruleidentifier_id=? and sequencenumber=?";
			}
			else {
				sql1 = "INSERT INTO  disc_rultd VALUES (?,?,?,default ,default,default,?,default,default,default,default,default,default,default,default,default,default,default,default,default,default)";
				sql_update1 = "update disc_rultd set typecode=?,discvalue=?, threshold=?, printlayout_id=?, qtyofreward=?, rewarditem_id=?, pos_print_message=?, pos_display_message=?, userf1=?, userf2=?, userf3=?, userf4=?, userf5=?, userf6=?, resf1=?, resf2=?, resf3=?, qualifamount=? where ruletypecode_id=? and ruleidentifier_id=? and sequencenumber=?";
			}
			try {
			// Save-as inserts a new line or total rule. Its sequence number is drawn from
			// sequence_combi, as for combination rules.
			if (saveAs)
			{
				//set the new biggest for id_rule to the sequence
				setDBSequence("id_rule", "disc_rul", "ruleidentifier_id", tpConnection);

				statement0 = tpConnection.prepareStatement(sql0);
				statement1 = tpConnection.prepareStatement(sql1);
				
				String newNumber0 = nextval(tpConnection,"id_rule");

				statement0.setString(1, newNumber0);
				statement0.setString(2, req.getParameter("ruletypecodeid"));
				statement0.setString(3, req.getParameter("metadescription_new"));

				String discountQualifierID = nextval(tpConnection,"sequence_combi");

				int int1 = 1;

				statement1.setString(int1++, discountQualifierID);
				statement1.setString(int1++, newNumber0);
				statement1.setString(int1++, req.getParameter("ruletypecodeid"));
				String printlayout = req.getParameter("printlayoutid");
				if (printlayout == null) printlayout = "";
				// A missing print layout is stored as an empty string.
				statement1.setString(int1++, printlayout);

				updateCount = statement0.executeUpdate();

				updateCount += statement1.executeUpdate();

				new_id.append("ruleidentifierid=").append(newNumber0);
				new_id.append("&ruletypecodeid="+req.getParameter("ruletypecodeid"));

				append_id = new_id.toString();
				
				id_orig = id.replaceFirst("SaveAs", "1");
				audit.setAction("i18n:insert");
				audit.setKey("ruleidentifierid", "i18n:ruleidentid","",null,newNumber0);
				// Unlike the other branches, no currentsequence key is written for a new line or
				// total rule.
				audit.setValue("metadescription", "i18n:description", "", null, req.getParameter("metadescription_new"));
			}
			else
			{
				//fix the parameter 
				if ((req.getParameter("threshold") == null || req.getParameter("threshold").equals("0")) && 
				req.getParameter("threshold_store") == null){
					
					// A threshold that is missing, or "0" with no stored copy, becomes "0" on both
					// sides and so compares equal.
					req.replaceParameter("threshold", "0");
					req.addParameter("threshold_store", "0");
				}

				// Missing parameters are given values or _store copies before the comparison, so
				// equals is not called on null.
				if (req.getParameter("printlayoutid") == null) {
					req.replaceParameter("printlayoutid", "");
					req.addParameter("printlayoutid_store", "");
				}
				
				if (req.getParameter("qtyofreward") == null || 
						(req.getParameter("qtyofreward").equals("0") && req.getParameter("qtyofreward_store") == null)){
					req.replaceParameter("qtyofreward", "0");
					req.addParameter("qtyofreward_store", "0");
				}
				
		    if (req.getParameter("rewarditemid") == null || 
		    			(req.getParameter("rewarditemid").equals("0") && req.getParameter("rewarditemid_store") == null)){
					req.replaceParameter("rewarditemid", "0");
					req.addParameter("rewarditemid_store", "0");
		    }
		    // normalize the resf1 - 3 parameters
		    if (!(id.startsWith("SMDHandlingRuleTotalRedeem")))
		    {
		    		// Media total rules treat resf1 as a chosen value that defaults to "0". Other
		    		// non-redeem rules, including line rules, treat resf1 as a checkbox.
		    		if (id.startsWith("SMDHandlingRuleTotalMedia"))
		    		{
		    			if (req.getParameter("resf1") == null || (req.getParameter("resf1").equals("0") && req.getParameter("resf1_store") == null)) {
		    				req.replaceParameter("resf1", "0");
		    				req.addParameter("resf1_store", "0");
		    			}
		    		}
			    	else {
			    			// Checkbox mapping: absent becomes "0" and a submitted "0" becomes
			    			// "1"; any other value is kept.
			    			if (req.getParameter("resf1") == null)
			    				req.replaceParameter("resf1", "0");
			    			else
			    				if (req.getParameter("resf1").equals("0"))
			    					req.replaceParameter("resf1", "1");
			
			    			// The stored copy gets the same mapping through addParameter.
			    			if (req.getParameter("resf1_store") == null)
			    				req.addParameter("resf1_store", "0");
			    			else
			    				if(req.getParameter("resf1_store").equals("0"))
			    					req.addParameter("resf1_store", "1");
		    					
			    	}

	    		// resf2 and resf3 are always checkboxes here and get the same 0/1 mapping as
	    		// above.
	    		if (req.getParameter("resf2") == null)
	    			req.replaceParameter("resf2", "0");
	    		else
	    			if (req.getParameter("resf2").equals("0"))
	    				req.replaceParameter("resf2", "1");
		
	    		if (req.getParameter("resf2_store") == null)
	    			req.addParameter("resf2_store", "0");
	    		else
	    			if(req.getParameter("resf2_store").equals("0"))
	    				req.addParameter("resf2_store", "1");

	    		if (req.getParameter("resf3") == null)
	      			req.replaceParameter("resf3", "0");
           else
           	if (req.getParameter("resf3").equals("0"))
           		req.replaceParameter("resf3", "1");
	  	
	        	if (req.getParameter("resf3_store") == null)
	        		req.addParameter("resf3_store", "0");
	          else
	          	if(req.getParameter("resf3_store").equals("0"))
	          		req.addParameter("resf3_store", "1");
    		}
		    else //SMDHandlingRuleTotalRedeem
		    {
		    	// Redeem total rules only fill missing values with "0" and keep submitted values
		    	// unchanged.
		    	if (req.getParameter("resf1") == null)
		    		req.replaceParameter("resf1", "0");
		    	if (req.getParameter("resf1_store") == null)
		    		req.addParameter("resf1_store", "0");
		    	if (req.getParameter("resf2") == null)
		    		req.replaceParameter("resf2", "0");
		    	if (req.getParameter("resf2_store") == null)
		    		req.addParameter("resf2_store", "0");
		    	if (req.getParameter("resf3") == null)
		    		req.replaceParameter("resf3", "0");
		    	if (req.getParameter("resf3_store") == null)
		    		req.addParameter("resf3_store", "0");
		    }
		    
				// All three resf values and their copies exist at this point, so the comparison
				// below can call equals on them.
				boolean same = false;
				// qualifamount is compared only when the form sends it.
				if (req.getParameter("metadescription").equals(req.getParameter("metadescription_store")) &&
						req.getParameter("typecode").equals(req.getParameter("typecode_store")) &&
						req.getParameter("value1").equals(req.getParameter("value1_store")) &&
						req.getParameter("threshold").equals(req.getParameter("threshold_store")) &&
						req.getParameter("printlayoutid").equals(req.getParameter("printlayoutid_store")) &&
						req.getParameter("qtyofreward").equals(req.getParameter("qtyofreward_store")) &&
						req.getParameter("rewarditemid").equals(req.getParameter("rewarditemid_store")) &&
						req.getParameter("posprintmessage").equals(req.getParameter("posprintmessage_store")) &&
						req.getParameter("posdisplaymessage").equals(req.getParameter("posdisplaymessage_store")) &&
						req.getParameter("userf1").equals(req.getParameter("userf1_store")) &&
						req.getParameter("userf2").equals(req.getParameter("userf2_store")) &&
						req.getParameter("userf3").equals(req.getParameter("userf3_store")) &&
						req.getParameter("userf4").equals(req.getParameter("userf4_store")) &&
						req.getParameter("userf5").equals(req.getParameter("userf5_store")) &&
						req.getParameter("userf6").equals(req.getParameter("userf6_store")) &&
						req.getParameter("resf1").equals(req.getParameter("resf1_store")) &&
						req.getParameter("resf2").equals(req.getParameter("resf2_store")) &&
						req.getParameter("resf3").equals(req.getParameter("resf3_store")) &&
							(req.getParameter("qualifamount") == null || req.getParameter("qualifamount").equals(req.getParameter("qualifamount_store")))						)
				{
					if (logger.isDebugEnabled())
						logger.debug("NO VALUE CHANGED");
					same = true;
				}
				else
				{
					if (logger.isDebugEnabled()) {
						req.printAlphabetic(true);
						logger.debug("SOME VALUE CHANGED");
					}
				}

				if (!same)
				{
					statement0 = tpConnection.prepareStatement(sql_update0);
					statement1 = tpConnection.prepareStatement(sql_update1);
					statement0.setString(1, req.getParameter("metadescription"));
					statement0.setInt(2, Integer.parseInt(req.getParameter("ruletypecodeid")));
					statement0.setString(3, req.getParameter("ruleidentifierid"));

					updateCount = statement0.executeUpdate();
					
					// value1 is scaled like the other rule branches, and a blank counts as 0.
					// Example: "5" with typecode "P" becomes 5000.
					String value2 = req.getParameter("value1");
					
					if (value2 == null || value2.equals(""))
						value2 = "0";
					
					if (typecode.equals("P") || typecode.equals("G") || typecode.equals("%"))
						valueLong1 = Math.round(format.parse(value2.trim()).doubleValue()*1000);
					else
						valueLong1 = Math.round(format.parse(value2.trim()).doubleValue()*priceMult);
					
					// Threshold in thousandths: "10" becomes 10000.
					String threshold = req.getParameter("threshold");

					if (threshold == null || threshold.equals(""))
						threshold = "0";
					
					// Here valueLong1 is the discount value, valueLong2 the threshold and
					// valueLong3 the reward quantity.
					valueLong2 = Math.round(format.parse(threshold.trim()).doubleValue()*1000);
					String printLayout = req.getParameter("printlayoutid");

					String qtyofreward = req.getParameter("qtyofreward");

					if (qtyofreward == null || qtyofreward.equals(""))
						qtyofreward = "0";
					// Reward quantity in thousandths, defaulting to 0 when blank.
					valueLong3 = Math.round(format.parse(qtyofreward.trim()).doubleValue()*1000);
					
					String rewarditemid = req.getParameter("rewarditemid");

					String posprint = req.getParameter("posprintmessage");
					String posdisplay = req.getParameter("posdisplaymessage");
					
					// ###########################
					// FIXME: HACK, typecode may be missing
					if (typecode == null) typecode = "";					
					// ###########################
					
					if (qtyofreward == null) qtyofreward = "";					
					if (rewarditemid == null) rewarditemid = "";					
					if (posprint == null) posprint = "";					
					if (posdisplay == null) posdisplay = "";
					
					// The first fourteen values are shared by both update statements. The tail
					// depends on the table.
					int int1 = 1;

					statement1.setString(int1++, typecode);
					statement1.setLong(int1++, valueLong1);
					statement1.setLong(int1++, valueLong2);//threshold

					statement1.setString(int1++, printLayout);
					statement1.setLong(int1++, valueLong3);
					statement1.setString(int1++, rewarditemid);
					statement1.setString(int1++, posprint);
					statement1.setString(int1++, posdisplay);
					statement1.setInt(int1++, Integer.parseInt(req.getParameter("userf1")));
					statement1.setInt(int1++, Integer.parseInt(req.getParameter("userf2")));
					statement1.setInt(int1++, Integer.parseInt(req.getParameter("userf3")));
					statement1.setInt(int1++, Integer.parseInt(req.getParameter("userf4")));
					statement1.setInt(int1++, Integer.parseInt(req.getParameter("userf5")));
					statement1.setInt(int1++, Integer.parseInt(req.getParameter("userf6")));
					
					// Line rules go straight to the three where-clause keys, seventeen parameters
					// in all.
					if(id.startsWith("SMDHandlingRuleLine")){
						statement1.setInt(int1++, Integer.parseInt(req.getParameter("ruletypecodeid")));
						statement1.setString(int1++, req.getParameter("ruleidentifierid"));
						statement1.setInt(int1++, Integer.parseInt(req.getParameter("sequencenumber")));
					}
					else{
						// Total rules add resf1 to resf3 and the scaled qualifamount before the
						// keys, twenty-one parameters in all. The resf values must be integer
						// text.
						statement1.setInt(int1++, Integer.parseInt(req.getParameter("resf1")));
						statement1.setInt(int1++, Integer.parseInt(req.getParameter("resf2")));
						statement1.setInt(int1++, Integer.parseInt(req.getParameter("resf3")));
						// Scaled by priceMult. A qualifamount that is present but cannot be parsed
						// is rethrown.
						long tmpInt = 0;
						try {
							// Scaled by priceMult. A missing or blank qualifamount stores 0.
							tmpInt = Math.round(format.parse(req.getParameter("qualifamount")).doubleValue()*priceMult);
						} catch (ParseException e) { if (req.getParameter("qualifamount").trim().length() > 0) throw e; } catch (Exception e) {}
						statement1.setLong(int1++, tmpInt);
						
						statement1.setInt(int1++, Integer.parseInt(req.getParameter("ruletypecodeid")));
						statement1.setString(int1++, req.getParameter("ruleidentifierid"));
						statement1.setInt(int1++, Integer.parseInt(req.getParameter("sequencenumber")));
					}
					updateCount += statement1.executeUpdate();
					
					// check changes for audit
					audit.setAction("i18n:update");
					// resf1 is recorded as a select and resf2 and resf3 as checkboxes.
					// qualifamount has an empty message key.
					String[] selectFields = new String[]{"metadescription","typecode","value1","threshold","printlayoutid","qtyofreward","rewarditemid","posprintmessage","posdisplaymessage","userf1","userf2","userf3","userf4","userf5","userf6","resf1","resf2","resf3","qualifamount"};
					String[] selectInternals = new String[]{"","SELECT","","","SELECT","","","","","","","","","","","SELECT","CHECKBOX","CHECKBOX",""};
					String[] selectResources = new String[]{"i18n:desc","i18n:typecode","i18n:value","i18n:threshold","i18n:printlayoutid","i18n:qtyofreward","i18n:rewarditemid","i18n:posprint","i18n:posdisplay","i18n:userexit1","i18n:userexit2","i18n:userexit3","i18n:userexit4","i18n:userexit5","i18n:userexit6","i18n:disc_media_calc_type","i18n:ignore_confirmation","i18n:calc_disc_on_media",""};
					
					for (int j=0;j<selectFields.length;j++)
					{
						String newValue = req.getParameter(selectFields[j]);
						String resource = "_store";
						if (selectFields[j].equals("value1"))
							resource="_orig";
						String oldValue = req.getParameter(selectFields[j]+resource);
						if (newValue == null && oldValue == null) continue;
						// A field with no stored copy is recorded with an empty old value instead
						// of being skipped.
						if(oldValue == null)oldValue = "";
						if (!oldValue.equals(newValue))
							audit.setValue(selectFields[j], selectResources[j], "", oldValue, newValue, selectInternals[j]);
					}

					// In this branch the rule key is set after the changed values.
					String value = req.getParameter("ruleidentifierid");
					audit.setKey("ruleidentifierid", "i18n:ruleidentid","",value,value);
				}
				id_orig = id;
				// No sequence part is appended for line and total rules.
				append_id = "ruleidentifierid=" + req.getParameter("ruleidentifierid") + "&ruletypecodeid=" + req.getParameter("ruletypecodeid");
			}

			} finally {
				close(statement0);
				close(statement1);
			}
		}
		if (logger.isDebugEnabled())
			logger.debug("updateCount" + updateCount);

		// Success needs more than one affected row: both inserts, or both updates, hitting a row.
		// Example: an unchanged form leaves 0, gives "no_save" and discards the audit record.
		if (updateCount > 1)
		{
			resultText="save_ok";
			// The audit is written only after both statements succeeded.
			audit.save(tpConnection);
		}
		else
			resultText="no_save";
		// The result text becomes the message key shown to the user, for example "i18n:save_ok".
		CRequest returnPresentation = BASE.getReturnPresentationSaveDelete(tpConnection,menuToLoad,"i18n:"+resultText,req);

		// Sends the user back to the edited form. Example after saving an item as a copy:
		// "formular.html?id=SMDHandlingItem1&itemqualifierid=42&sequencenumber=7".
		returnPresentation.replaceParameter("forwardURL", "formular.html?id=" + id_orig + "&" + append_id);
		if (logger.isDebugEnabled())
			logger.debug("forwardURL: formular.html?id=" + id_orig + "&" + append_id);
		
		// Hands the serialized presentation back to the caller under the fixed key "1".
		result.put("1", returnPresentation.toString());
		return result;
	}

}
