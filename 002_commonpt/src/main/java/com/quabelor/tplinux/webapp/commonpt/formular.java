/*
 * Answers form callbacks that receive a CRequest and a JDBC Connection: they supply values for
 * form fields and save submitted ones. A request whose id parameter is InvoiceParam goes to
 * InvoicesConfigHelper, for both reading and storing. A request with id DiscWiz drives a discount
 * wizard. For that wizard, getInputValue returns SQL text that looks up an article's description
 * or price by its number. storeValue, on a discprice_N field, calls createDiscount, which checks
 * the promotion and group and then, in one transaction, deletes any earlier wizard discount for
 * the same article, promotion and group and inserts a new rule, item qualifier and link, tying
 * each row's inputs together through the shared index N.
 */
package com.quabelor.tplinux.webapp.commonpt;

import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.commonpt.helpers.InvoicesConfigHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Every member is static, so the class keeps no per-request state, and each call works only on the
 * CRequest and Connection passed to it.
 */
public class formular {
	
	private static final Logger logger = Logger.getLogger(formular.class);
	static final String PREFIXLOG="/home/tplinux/webapp/WEB-INF/";
	static final String FILE="log4j.conf";
	static final String DISC_WIZ_PREFIX="WZRD_";
	
	/**
	 * When the id request parameter has this value, both getInputValue and storeValue hand the
	 * call to InvoicesConfigHelper before any other handling.
	 */
	private static final String INVOICE_CONFIG_ID="InvoiceParam";
	public static String getHref(String id,Connection conn) {
		// Returns the given id as it is; the connection is not consulted.
		return id;
	}

	/* for redirection to other pages */
	public static CRequest redirect( CRequest httpRequest, Connection conn ) throws Exception {
	    String page = httpRequest.getPageInSubApp();
	    // Pages ending in Delete.html are returned untouched, before the id parameter is even
	    // read.
	    if (page.endsWith("Delete.html")) return httpRequest;
	    String id= httpRequest.getParameter("id");
	    // An id starting with yourID1 gets its id parameter replaced by yourID2 on the same
	    // request object, which is then returned; any other id leaves the request as it came.
	    if (id.startsWith("yourID1")) {
	    	httpRequest.replaceParameter("id", "yourID2");
		    String commandNo = httpRequest.getParameter("anyParameter");
	    	if (commandNo != null && !commandNo.equals("1")) {
			    if (commandNo.equals("2")) {
			    }
	    	}
	    } else if (id.startsWith("yourID2")) {
	    }
		return httpRequest;
	}
	/* e.g.: for select options with dynamic SQL statement */
	/* e.g.: providing values for a default dialog fields */
	public static String getInputValue(String paramId, CRequest httpRequest ,Connection conn) throws Exception {
		// The id parameter must be present, since it is compared with equals before any null
		// check.
		String id= httpRequest.getParameter("id");
		StringBuffer ret = new StringBuffer();
		String number=null;
		String retme=null;
		logger.debug("incoming paramid:"+paramId);
		logger.debug("incoming id:"+id);
		if(id.equals(INVOICE_CONFIG_ID)){
			InvoicesConfigHelper invoicesConfigHelper=new InvoicesConfigHelper(conn);
			// Invoice configuration is answered by the helper using the raw paramId, before the
			// name_N split below.
			return invoicesConfigHelper.getValue(paramId);
		}
		
		// parameter ids of the form name_number
		if(paramId.indexOf("_") != -1){
			// For price_3 this gives paramId price and number 3; only the first two tokens are
			// read, so a_b_c yields a and b.
			StringTokenizer st=new StringTokenizer(paramId, "_");
			paramId=st.nextToken();
			number=st.nextToken();
		}
		
		// returns an SQL statement that yields the value
		if(id.equals("DiscWiz")){
			if(paramId.equals("pludesc")){
				logger.debug("Get input value for "+paramId+"_"+number);
				// The article number comes from the same row's xplunmbr_N field, where N is the
				// index split off above.
				String ean=httpRequest.getParameter("xplunmbr_"+number);
				
				if(ean != null && !ean.equals("")){
					// The union adds a fallback row tagged 2 after the real description tagged 1,
					// so ordering by the second column puts a found description first and leaves
					// only the message row when no plu matches; the number is quoted by
					// toStringLiteral before being spliced in.
					retme = "select pludesc from (select pludesc,1 from plu where plunmbr="+toStringLiteral(ean)+" union select 'i18n:Article does not exist',2 order by 2) as pludesc";
				}else{
					// An empty or missing article number yields a query that returns a single
					// empty string.
					retme = "select ''";
				}
			}
			if(paramId.equals("price")){
				logger.debug("Get input value for "+paramId+"_"+number);
				String ean=httpRequest.getParameter("xplunmbr_"+number);
				if(ean != null && !ean.equals("")){
					retme = "select price1 from plu where plunmbr="+toStringLiteral(ean);
				}else{
					retme = "select ''";
				}
			}
			// A DiscWiz paramId other than pludesc or price leaves retme null, which StringBuffer
			// appends as the text null.
			ret.append(retme);
		}
		logger.debug("returning:"+ret);
		return ret.toString();
	}
	/* builds an escape string literal that reads the same regardless of standard_conforming_strings */
	private static String toStringLiteral(String value) {
		// Backslashes and single quotes are doubled inside an E prefixed literal, so ab'c becomes
		// E'ab''c' and a\b becomes E'a\\b'; in a PostgreSQL escape string both read back as the
		// original characters.
		return "E'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}
	/* e.g.: available values for a select-object */
	public static String getInputValues(String paramId, CRequest httpRequest ,Connection conn) {
		// Returns null for every field.
		return null;
	}

	public static String getInputType( String paramId, CRequest httpRequest, Connection conn) throws Exception {
		return null;
	}

	/* stores values in DB */
	public static int storeValue(String paramId, String value, String translationslocale, CRequest httpRequest ,Connection conn) throws Exception {
		// The URI is only logged.
		String uri= httpRequest.getRequestURI();
		String number=null;
		String id=httpRequest.getParameter("id");
		String fullParamId=paramId;
		int ret=0;
		logger.debug("incoming uri:"+ uri);
			logger.debug("incoming paramId:"+ paramId+" value:"+value);
			if(id.equals(INVOICE_CONFIG_ID)){
				InvoicesConfigHelper invoicesConfigHelper=new InvoicesConfigHelper(conn);
				// Delegated with the full paramId, and the helper's int result becomes the return
				// value.
				return invoicesConfigHelper.execute(paramId, value);
			}
			
			if(paramId.indexOf("_") != -1 ){
				StringTokenizer st=new StringTokenizer(paramId, "_");
				paramId=st.nextToken();
				number=st.nextToken();
			}
		// Debug detail is switched on by the mere presence of a debug parameter, whatever its
		// value.
		boolean DEBUG = (httpRequest.getParameter("debug")!=null); 	
			if (fullParamId==null) fullParamId=""; 
	
			logger.debug("incoming id:"+id);
			logger.debug("fullParamId:"+fullParamId);
			/* get values and store it in DB */
			if (id.equals("DiscWiz") && fullParamId.startsWith("discprice_")) {
					StringTokenizer st =new StringTokenizer(fullParamId, "_");
					String index=st.nextToken();
					// The first token is discprice; the second, the row index N, replaces it.
					index=st.nextToken();
					String promoid=httpRequest.getParameter("promoid");
					String groupid=httpRequest.getParameter("groupid");
					String disctype=httpRequest.getParameter("disctype");
					// Article and price are read from the request under the row index N.
					String plunmbr=httpRequest.getParameter("xplunmbr_"+index);
					String discprice=httpRequest.getParameter("discprice_"+index);
					if(DEBUG) logger.debug("All for promotion index("+index+") id("+promoid+"), group("+groupid+") disctype=("+disctype+") plunmbr("+plunmbr+") discprice("+discprice+")");
					// A row is saved only when it has a non-empty article number and price and the
					// group and discount type are present; promoid is not checked here, but
					// createDiscount throws if no promotion matches it.
					if (plunmbr != null && plunmbr.length()>0 && plunmbr.equals("") == false && groupid != null && disctype != null && discprice != null && discprice.equals("") == false) {
						String disp=httpRequest.getParameter("displaymsg");
						String receipt=httpRequest.getParameter("receiptmsg");
						if(DEBUG){logger.debug("Create discount");}
						createDiscount(DEBUG,conn, discprice, plunmbr, promoid,groupid, disp, receipt, disctype);
						// ret stays 0 for skipped rows, while a failure inside createDiscount
						// propagates as an exception.
						ret=1;
					}
			}
			logger.debug("storeValue returned "+ret);
			return ret;
	}




	public static String getFJS(String paramId, CRequest httpRequest ,Connection conn) throws Exception {
		return null;
	}
	public static String getShow(String paramId, CRequest httpRequest ,Connection conn) throws Exception{
		return null;
	}

	public static CRequest goOnDel( CRequest httpRequest, Connection conn ) throws Exception {
		CRequest RequestResult=new CRequest("formular.html?");
		String id = httpRequest.getParameter("id");
		String subApp=httpRequest.getSubApp();
	// Returns null for every request.
	return null;
	}

	private static void createDiscount(boolean DEBUG, Connection conn,String discprice,String plunmbr,String promoid,String groupid, String disp,String receipt, String disctype) throws Exception{

		// Both lookups run before autocommit is changed, so a missing promotion or group throws
		// without touching the connection's state.
		if(!checkPromotionExists(conn,promoid)){
			throw new Exception("Selected promotion "+promoid+" does not exist");
		}
		if(!checkGroupExists(conn,groupid)){
			throw new Exception("Selected group "+groupid+" does not exist");
		}

		// validate discount 
		long lDiscprice=0;
		try{
			// Commas are turned into dots so "1,5" and "1.5" both parse, and the amount is scaled
			// to hundredths: "1,5" gives 150. It is rounded to the nearest hundredth, and any
			// parse failure is rethrown with the raw input.
			lDiscprice=Math.round(100*java.lang.Double.valueOf(discprice.replaceAll(",",".")).doubleValue());
		}catch(Exception ex){
			throw new Exception("Error parsing discount price "+discprice);
		}

		// set no autocommit
		boolean oldState=conn.getAutoCommit();
		// Autocommit is turned off so the removal and all the inserts below commit or roll back
		// together; oldState is restored on both paths.
		conn.setAutoCommit(false);
		// create discount
		String discRuleDesc="Wizard item "+plunmbr;
		String discIQDesc="Wizard item "+plunmbr;
		// The link description keeps the price as typed, for example 1,5, while the rule stores
		// the scaled 150.
		String discLinkDesc="Wizard item "+plunmbr+" price "+discprice;

		try{
				// remove old discount for promotion, group and plu number
				if(DEBUG) System.out.println("Remove old discounts");
				// Old discounts are removed first, so a repeated save for the same article,
				// promotion and group replaces the discount instead of adding a second one.
				removeOldDiscounts(DEBUG, conn,plunmbr,promoid,groupid,disctype);
		
				// create discount rules
				// insert into disc_rul
	 			if(DEBUG) System.out.println("Create disc rule");
				String RULE_ID=createDiscountRule(DEBUG, conn,discRuleDesc,lDiscprice,disp,receipt, disctype);
				if(DEBUG) System.out.println("Created disc rule "+RULE_ID);
		
				// create discount iq
				if(DEBUG) System.out.println("Create disc iq");
				String IQ_ID=createDiscountIQ(DEBUG, conn,discIQDesc,plunmbr, disctype);
				if(DEBUG) System.out.println("Created disc iq "+IQ_ID);
		
				// create discount link
				if(DEBUG) System.out.println("Create disclink");
				// The link joins the new rule and qualifier ids to the promotion and group, so it
				// needs both ids returned by the two calls above.
				String LINK_ID=createDiscountLink(DEBUG, conn,RULE_ID,IQ_ID,promoid,groupid,discLinkDesc, disctype);
				if(DEBUG) System.out.println("Created disc link "+LINK_ID);

			}catch(Exception ex){
				System.out.println("Caught exception "+ex.toString());
				// The rollback also undoes the removals, so a failed save leaves the previous
				// discount in place.
				conn.rollback();
				conn.setAutoCommit(oldState);
				throw ex;
			}
			conn.commit();
			if(DEBUG) System.out.println("Commited discounts");
			conn.setAutoCommit(oldState);
			return;
	}

	private static String createDiscountRule(boolean DEBUG,Connection conn,String description,long discprice,String display,String receipt,String disctype) throws Exception{
			// The id is built in the database by prefixing WZRD_ to the next value of sequence
			// id_rule, for example WZRD_42.
			String RULE_SEQ = "SELECT 'WZRD_'||nextval('id_rule')";
			// get next item from sequence
			PreparedStatement nextSequence = conn.prepareStatement(RULE_SEQ);
			ResultSet rs = nextSequence.executeQuery();
			if (!rs.next()){
				if(DEBUG) System.out.println("Could not get new rule sequence");
				nextSequence.close();
				return null;
			}
			RULE_SEQ = rs.getString(1); 
			nextSequence.close();
			if(DEBUG) System.out.println("Got rule seq " + RULE_SEQ);
			
			// insert record
			String stmtTmp= "INSERT INTO disc_rul (ruleidentifier_id,ruletypecode_id,description)  VALUES(?,12,?)";
			PreparedStatement ins = conn.prepareStatement(stmtTmp);
			ins.setString(1, RULE_SEQ);
			ins.setString(2, description);
			int rows=ins.executeUpdate();
			ins.close();

			// insert record
			stmtTmp ="INSERT INTO disc_rulqd (sequencenumber,ruleidentifier_id,ruletypecode_id,typecode,discvalue,qty,pos_print_message,pos_display_message) VALUES(0,?,12,'F',?,1000,?,?)";
			ins = conn.prepareStatement(stmtTmp);
			ins.setString(1, RULE_SEQ);
			// discprice is the amount in hundredths computed by createDiscount.
			ins.setLong(2, discprice);
			ins.setString(3, receipt);
			ins.setString(4, display);
			rows = ins.executeUpdate();
			ins.close();
			
			return RULE_SEQ;
	}


	private static String createDiscountIQ(boolean DEBUG,Connection conn,String description,String plunmbr, String disctype) throws Exception{
		// Built the same way as the rule id, but from sequence id_item.
		String IQ_SEQ = "SELECT 'WZRD_'||nextval('id_item')";
		// get next item from sequence
		PreparedStatement nextSequence = conn.prepareStatement(IQ_SEQ);
		ResultSet rs = nextSequence.executeQuery();
		if (!rs.next()){
			if(DEBUG) System.out.println("Could not get new item qualifier sequence");
			nextSequence.close();
			return null;
		}
		// get raw value from db
		IQ_SEQ = rs.getString(1); 
		nextSequence.close();
		if(DEBUG) System.out.println("Got rule seq " + IQ_SEQ);
		
		String stmtTmp = "INSERT INTO disc_iq (itemqualifier_id,description) VALUES(?,?)";
		PreparedStatement ins = conn.prepareStatement(stmtTmp);
		ins.setString(1, IQ_SEQ);
		ins.setString(2, description);
		int rows = ins.executeUpdate();
		ins.close();
		
		// The plu range begins and ends at the same number, so the qualifier covers exactly one
		// article; beginnumber is the column removeOldDiscounts matches the article on.
		stmtTmp = "INSERT INTO disc_iqd (itemqualifier_id,sequencenumber,typecode,description, beginnumber,endnumber) VALUES(?,0,'plu',?,?,?)";
		ins = conn.prepareStatement(stmtTmp);
		ins.setString(1, IQ_SEQ);
		ins.setString(2, "Wizard - Item " + plunmbr);
		ins.setString(3, plunmbr);
		ins.setString(4, plunmbr);
		rows = ins.executeUpdate();
		ins.close();
		
		return IQ_SEQ;
	}

	private static String createDiscountLink(boolean DEBUG,Connection conn,String RULE_SEQ, String IQ_SEQ, String promoid, String groupid, String description, String disctype) throws Exception{

		// Built the same way as the rule id, but from sequence id_link.
		String LINK_SEQ = "SELECT 'WZRD_'||nextval('id_link')";
		// get next item from sequence
		PreparedStatement nextSequence = conn.prepareStatement(LINK_SEQ);
		ResultSet rs = nextSequence.executeQuery();
		if (!rs.next()){
			if(DEBUG) System.out.println("Could not get new item qualifier sequence");
			nextSequence.close();
			return null;
		}
		// get raw value from db
		LINK_SEQ = rs.getString(1); 
		nextSequence.close();
		if(DEBUG) System.out.println("Got LINK seq " + LINK_SEQ);
		
		// Apart from the bound ids, promotion, group and description, every column takes a fixed
		// value, and ruletypecode 12 matches the rule inserted by createDiscountRule.
		String stmtTmp = "INSERT INTO disc_lin  (discountlink_id,retailstore_id,ruletypecode_id,ruleidentifier_id,  itemqualifier_id,promotion_id,groupqualifier_id,  linkdescription,  activated,tier_id,priority,  total,quantity,is_indirect,check_server,maxtimespan) VALUES(?,1,12,?,?,?,?,?, B'1',100,1, 0,0,B'0',B'1',32767)";
		PreparedStatement ins=conn.prepareStatement(stmtTmp);
		ins.setString(1,LINK_SEQ);
		ins.setString(2,RULE_SEQ);
		ins.setString(3,IQ_SEQ);
		ins.setString(4,promoid);
		ins.setString(5,groupid);
		ins.setString(6,description);
		ins.executeUpdate();
		ins.close();
		return LINK_SEQ;
	}

	private static void removeOldDiscounts(boolean DEBUG, Connection conn,String plunmbr,String promoid,String groupid, String disctype) throws Exception{
		// The joins keep only links whose rule detail has typecode F and whose qualifier detail
		// begins at this article, so other articles and other rule types in the same promotion and
		// group are left alone.
		String stmtTmp="SELECT l.itemqualifier_id,l.ruleidentifier_id,l.discountlink_id FROM disc_lin AS l " +
										"INNER JOIN disc_iqd AS i ON i.itemqualifier_id=l.itemqualifier_id " +
										"INNER JOIN disc_rulqd AS r ON r.ruleidentifier_id=l.ruleidentifier_id " +
									"WHERE l.ruletypecode_id=12 " +
									"AND r.typecode='F' " +
			 						"AND i.beginnumber=? AND l.promotion_id=? AND l.groupqualifier_id=?";
		PreparedStatement pst = conn.prepareStatement(stmtTmp);
		pst.setString(1, plunmbr);
		pst.setString(2, promoid);
		pst.setString(3, groupid);
		ResultSet rs = pst.executeQuery();
		int rows=0;
		// Each matching link has its qualifier, rule and link rows removed by id; the select's
		// result set stays open on the same connection while these deletes run, all inside
		// createDiscount's transaction.
		while (rs.next()) {
			String IQ_ID=rs.getString(1);
			String RULE_ID=rs.getString(2);
			String LINK_ID=rs.getString(3);
			if(DEBUG) System.out.println("Removing old discount from disc_iqd"+IQ_ID);
			// Detail rows are deleted before their header rows, and the link row is deleted last.
			stmtTmp = "DELETE FROM disc_iqd where itemqualifier_id=?";
			PreparedStatement del = conn.prepareStatement(stmtTmp);
			del.setString(1, IQ_ID);
			rows = del.executeUpdate();
			del.close();
			if(DEBUG) System.out.println("Removing old discount from disc_iq"+IQ_ID);
			stmtTmp = "DELETE FROM disc_iq where itemqualifier_id=?";
			del = conn.prepareStatement(stmtTmp);
			del.setString(1, IQ_ID);
			rows = del.executeUpdate();
			del.close();
			if(DEBUG) System.out.println("Removing old discount from disc_ruleqd"+RULE_ID);
			stmtTmp = "DELETE FROM disc_rulqd where ruleidentifier_id=?";
			del = conn.prepareStatement(stmtTmp);
			del.setString(1, RULE_ID);
			rows = del.executeUpdate();
			del.close();
			if(DEBUG) System.out.println("Removing old discount from disc_rule"+RULE_ID);
			stmtTmp = "DELETE FROM disc_rul where ruleidentifier_id=?";
			del = conn.prepareStatement(stmtTmp);
			del.setString(1, RULE_ID);
			rows = del.executeUpdate();
			del.close();
			if(DEBUG) System.out.println("Removing old discount from disc_lin"+LINK_ID);
			stmtTmp = "DELETE FROM disc_lin where discountlink_id=?";
			del = conn.prepareStatement(stmtTmp);
			del.setString(1, LINK_ID);
			rows = del.executeUpdate();
			del.close();
	   	}
		pst.close();
	}

	/**
	 * True when at least one row in disc_pro has this promotion id.
	 */
	private static boolean checkPromotionExists(Connection conn,String promoid) throws Exception{

		String query="SELECT * FROM disc_pro WHERE promotion_id=?";
		PreparedStatement pst=conn.prepareStatement(query);
		pst.setString(1,promoid);
		ResultSet rs=pst.executeQuery();
		if(rs.next()){
			pst.close();
			return true;
		}else{
			pst.close();
			return false;
		}
	}

	/**
	 * True when at least one row in disc_gq has this group id.
	 */
	private static boolean checkGroupExists(Connection conn,String groupid) throws Exception{
		String query="SELECT * FROM disc_gq WHERE groupqualifier_id=?";
		PreparedStatement pst=conn.prepareStatement(query);
		pst.setString(1,groupid);
		ResultSet rs=pst.executeQuery();
		if(rs.next()){
			pst.close();
			return true;
		}else{
			pst.close();
			return false;
		}
	}

}
