/*
 * Supports previous/next browsing through a form page's records. setIdSpecificQuery maps a page id
 * prefix to an ordered one-column key query, the URL parameter names for the key, and the current
 * key from the request. getShow runs that query to tell whether the picl (first) or picr (last)
 * arrow of the current record is hidden. act runs it on a scrollable result set to step one row
 * back or forward and returns a forward URL for the record reached. All of this lives in static
 * fields shared by every instance and call, so setIdSpecificQuery must run before they are read.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * BrowseHelper act.class<BR>
 * @version $Revision: 9321 $
 */

public class BrowseHelper implements ThreadSafe {

	static String SVNid = "SVN$Id: BrowseHelper.java 9321 2008-09-19 16:10:35Z me $";
	public BrowseHelper() {
		// Every construction reloads the log4j configuration from PREFIXLOG + FILE.
		PropertyConfigurator.configure(PREFIXLOG + FILE);
	}

	private static final Logger logger = Logger.getLogger(BrowseHelper.class);

	static final String PREFIXLOG = "/home/tplinux/webapp/WEB-INF/";
	static final String FILE = "log4j.conf";

	/**
	 * These fields are written by setIdSpecificQuery, getShow and act and read back by the same
	 * calls; they keep their last values between requests.
	 */
	static String query = null; 			//The query to find the records
	static String direction = null;			//The direction to move
	static String id = "";					//Holds the id
	static String orderKey = "";			//Used for orders
	static String orderId = null;			//Holds the order id
	static String newId = null;				//Used to hold the new id to be returned and to find the others
	static String ret = null;				//Used to not display the / + / etc 
	static String firstID = null;			//The first part of the url to be returned
	static String secondID = null;			//An optional second id to be returned
	static String tabNo = null;				// An optional tab number to be returned

	static boolean inValidRange = false; //Indicates whether the move stayed within the records

	static ResultSet rs = null;
	
	/**
	 * The state of the browse arrows of the current record: "hidden" when the record is first
	 * (picl) or last (picr) or the page has no query, otherwise "".
	 */
	public static String getShow(String setting, CRequest cRequest,
			Connection conn) throws Exception{

		// ret starts empty, so a record that is not found, or a setting other than picl or picr,
		// yields "".
		ret = "";

		cRequest.printAlphabetic( true);
		id = cRequest.getParameter("id");

		logger.debug("id:" + id);
		
		// MBankBWmaintenance pages identify their record by bwlkey, all others by
		// ruleidentifierid.
		if (id.indexOf("MBankBWmaintenance") != -1) {
			orderId = cRequest.getParameter("bwlkey");
		} else {
			orderId = cRequest.getParameter("ruleidentifierid");
		}

		// For a recognised page this reads orderId again from that page's own key parameter, so
		// the value read above only remains when no query is found.
		setIdSpecificQuery(id, cRequest);

		//Without a valid query for the page there is no data
		if (query != null) {
			// Rows arrive in the query's ORDER BY order, which decides which record counts as
			// first and which as last.
			rs = conn.prepareStatement(query).executeQuery();

			//Loop through the records looking for the current id
			while (rs.next()) {
				logger.debug("orderId" + orderId);
				// orderId must be non-null once the query returns a row. Example: with keys 3, 5,
				// 9, orderId 3 with picl gives "hidden", orderId 5 gives "", and orderId 9 with
				// picr gives "hidden".
				if (orderId.equals(rs.getString(1))) {
					if (setting.equals("picl")) {
						if (rs.isFirst()) {
							ret = "hidden";
						} else
							ret = "";
					}

					if (setting.equals("picr")) {
						if (rs.isLast()) {
							ret = "hidden";
							return "hidden";
						} else
							ret = "";
					}
					// Returns as soon as the current record is found; if the loop ends without a
					// match, ret is still "".
					return ret;
				}
			}
			return ret;
		}
		// A page without a query has nothing to browse, so both arrows report hidden.
		ret = "hidden";
		return ret;

	}
	
	/**
	 * Moves to the previous or next record and returns the forward URL for it
	 */
	public Map<String, String> act(org.apache.cocoon.environment.Redirector redirector, SourceResolver resolver, Map model, String arg3,
			Parameters param, Connection conn) throws Exception {

		Map<String, String> results = new HashMap<String, String>(); 
		Request req = ObjectModelHelper.getRequest(model);
		CRequest cr1 = new CRequest(req);
		CRequest cForward = null;
		String screenURL = req.getContextPath() + "/storemgnt/main.html";
		new CRequest( screenURL + "?" );

		// In act the page id comes from lastId rather than id, and orderId is set only by
		// setIdSpecificQuery.
		id = cr1.getParameter("lastId");
		// Unconditional
		cr1.printAlphabetic( true);

		direction = cr1.getParameter("direction");

		setIdSpecificQuery (id, cr1);

		if (query != null) {
			// A scroll-insensitive result set is needed because stepping back calls previous(),
			// which JDBC rejects on a forward-only result set.
			rs = conn.prepareStatement(query,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY).executeQuery();

			//Loop through the records looking for the current id
			while (rs.next()) {
				if (orderId.equals(rs.getString(1))) {
					// previous() and next() return false when the cursor moves before the first or
					// past the last row, and then the current key is kept. Example: with keys 4,
					// 7, 12 and orderId 7, prev gives 4 and next gives 12; orderId 12 with next
					// stays 12.
					if (direction.equals("prev")) {
						inValidRange = rs.previous();
					} else if (direction.equals("next")) {
						inValidRange = rs.next();
					}

					//In the case where the move is valid on the record set, we use the record moved to
					if (inValidRange) {
						newId = rs.getString(1);
					} else if (!inValidRange) {
						newId = orderId;
					}

					// Stops at the first matching key so that the loop's own next() does not move
					// the cursor again after the step.
					break;
				}
			}
		}
		// The URL keeps the page id and puts the key under the page's parameter name, e.g.
		// formular.html?id=SMDHandlingRuleQuantitySimpleEdit&ruleidentifierid=12&ruletypecodeid=12.
		cForward = new CRequest( "formular.html?id=" + id + firstID + newId + secondID );
		cForward.replaceParameter("direction","");
		// The map's single entry "1" carries the forward URL to the sitemap.
		results.put("1", cForward.toString());
		return results;
	}

	/**
	 * Maps a page id prefix to its browse query and key parameters; a page that matches no prefix
	 * gets a null query and leaves firstID, secondID and orderId untouched.
	 */
	static void setIdSpecificQuery(String id, CRequest cRequest) {
		if (id.startsWith("SMDHandlingRuleQuantitySimple")) 
				{
					// Each disc_rul branch filters on one rule type code and repeats that code in
					// secondID, so the forwarded form stays on the same rule type.
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '12' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=12";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingLink"))
				{
					query = "select discountlink_id from disc_lin order by discountlink_id";
					firstID = "&discountlinkid=";
					secondID = "";
					orderId = cRequest.getParameter("discountlinkid");
				}
				else if (id.startsWith("SMDHandlingItem"))
				{
					query = "select itemqualifier_id from disc_iq order by itemqualifier_id";
					firstID = "&itemqualifierid=";
					secondID = "";
					orderId = cRequest.getParameter("itemqualifierid");
				}
				else if (id.startsWith("SMDHandlingGroup"))
					{
					// Group qualifiers are ordered by typecode first, so browsing walks through
					// each type in turn and then by id within it.
					query = "select groupqualifier_id from disc_gq order by typecode, groupqualifier_id";
					firstID = "&groupqualifierid=";
					secondID = "";
					orderId = cRequest.getParameter("groupqualifierid");
				}
				else if (id.startsWith("SMDHandlingPromo"))
				{
					// Promotions are browsed in order of promodatetimefrom, with the id breaking
					// ties.
					query = "select promotion_id from disc_pro order by promodatetimefrom, promotion_id";
					firstID = "&promotionid=";
					secondID = "";
					orderId = cRequest.getParameter("promotionid");
				}
				else if (id.startsWith("SMDHandlingRuleQuantityLimited"))
				{
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '10' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=10";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingRuleQuantityLevel"))
				{
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '11' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=11";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingRuleQuantityPackage"))
				{
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '13' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=13";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingRuleQuantityStep"))
				{
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '14' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=14";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingRuleQuantityRange"))
				{
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '15' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=15";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingRuleLineSimple"))
				{
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '1' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=1";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingRuleLineReward"))
				{
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '2' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=2";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingRuleLineIssue"))
				{
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '3' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=3";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingRuleLineRedeem"))
				{
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '4' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=4";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingRuleTotalSimple"))
				{
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '5' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=5";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingRuleTotalReward"))
				{
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '6' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=6";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingRuleTotalMedia"))
				{
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '7' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=7";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingRuleTotalIssue"))
				{
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '8' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=8";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingRuleTotalRedeem"))
				{
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '9' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=9";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingRuleCombiMMFixReward"))
				{
					// CombiMMFixReward must be tested before CombiMMFix, because
					// startsWith("SMDHandlingRuleCombiMMFix") is also true for the Reward ids; the
					// same holds for CombiPoolReward before CombiPool.
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '18' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=18";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingRuleCombiMMFix"))
				{
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '16' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=16";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingRuleCombiPoolReward"))
				{
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '19' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=19";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingRuleCombiPool"))
				{
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '17' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=17";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingRuleCombiIssue"))
				{
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '20' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=20";
					orderId = cRequest.getParameter("ruleidentifierid");
				}

				else if (id.startsWith("SMDHandlingRuleCombiRedeem"))
				{
					query = "select ruleidentifier_id from disc_rul where ruletypecode_id = '21' order by ruleidentifier_id";
					firstID = "&ruleidentifierid=";
					secondID = "&ruletypecodeid=21";
					orderId = cRequest.getParameter("ruleidentifierid");
				}
				else if (id.startsWith("SMDHandlingPrintlayout"))
				{
					query = "select printlayout_id from disc_plm order by printlayout_id";
					firstID = "&printlayoutid=";
					secondID = "";
					orderId = cRequest.getParameter("printlayoutid");
				} 
				else if (id.startsWith("SMMMmediahandGroup"))
				{
					// This prefix also matches ids that start with SMMMmediahandGroups.
					query = "select mediagrpid from medgrp where grouptype != 0 and used = '1' order by mediagrpid";
					firstID = "&mediagrpid=";
					secondID = "";
					orderId = cRequest.getParameter("mediagrpid");
				}
				else if (id.startsWith("SMMMmediahandMedia"))
				{
					// distinct keeps each medcurrnmbr only once, so no key is visited twice while
					// browsing.
					query = "select distinct medcurrnmbr from media where medcurrflag != 0 and used = '1' order by medcurrnmbr";
					firstID = "&medcurrnmbr=";
					secondID = "";
					orderId = cRequest.getParameter("medcurrnmbr");
				}
				else if (id.startsWith("SMMMmediahandXchangerate"))
				{
					// Only media with medcurrflag 2 are browsed here; when the request has no
					// medcurrnmbr, browsing starts from key 2.
					query = "select distinct medcurrnmbr from media where medcurrflag = 2 and used = '1' order by medcurrnmbr";
					firstID = "&medcurrnmbr=";
					secondID = "";
					orderId = cRequest.getParameter("medcurrnmbr");
					if (orderId == null) {
						//Default to medcurrnmbr 2 if it is null
						orderId = "2";
					}
					logger.debug("orderId:" + orderId);
				}
				else if (id.startsWith("SMMMmediahandDenom1"))
				{
					query = "select distinct medcurrnmbr from media where medcurrflag != 0 and used = '1' order by medcurrnmbr";
					firstID = "&medcurrnmbr=";
					secondID = "";
					orderId = cRequest.getParameter("medcurrnmbr");
					// Same media list as the Media branch, but a missing medcurrnmbr defaults to
					// key 1.
					if (orderId == null) {
						//Default to medcurrnmbr 1 if it is null
						orderId = "1";
					}
					logger.debug("orderId:" + orderId);
				} 
				else if (id.startsWith("MBankBWmaintenance")) {
					// MBankBWmaintenance pages browse bwlist by bwlkey, the same parameter getShow
					// reads for these pages before this method runs.
					query = "select bwlkey from bwlist order by bwlkey";
					firstID = "&bwlkey=";
					secondID = "";
					orderId = cRequest.getParameter("bwlkey");
				} else {
					//We do not have a valid query for the page
					query = null;
				}
	}
}
