/*
 * Works out whether the left and right browse arrows are shown, and which record id to jump to
 * when browsing back or forward, for pages whose id starts with BankCOAdminReasoncodes.
 * setIdSpecificQuery stores the ordered id query and the URL fragments in static fields, and
 * getShow and act then read those fields, so it must run first in each call. Both entry points
 * hold the BrowseHelper class lock, which keeps another request from overwriting this shared state
 * midway.
 */
package com.quabelor.tplinux.webapp.banking;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class BrowseHelper implements ThreadSafe {
	
    static String SVNid = "SVN$Id: BrowseHelper.java 9321 2008-09-19 16:10:35Z jdoe $";

    /**
     * Request-specific working state shared by all instances and threads; it stays consistent only
     * while the class lock is held.
     */
    static String query = null;
    static String direction = null;
    static String id = "";
    static String orderKey = "";
    static String orderId = null;
    static String newId = null;
    static String ret = null;
    static String firstID = null;
    static String secondID = null;
    static String tabNo = null;
    static boolean inValidRange = false;
    static ResultSet  rs = null;

	/**
	 * Define a static logger variable
	 */
    private static final Logger logger = Logger.getLogger(BrowseHelper.class);
    static final String PREFIXLOG = "/home/tplinux/webapp/WEB-INF/";
    static final String FILE = "log4j.conf";
    

	public BrowseHelper() {
		PropertyConfigurator.configure(PREFIXLOG + FILE);
	}
	
	/**
	 * Returns "hidden" when the arrow named by which (picl for left, picr for right) should not be
	 * shown, and "" otherwise; an unknown which, or a current id not found in the query result,
	 * also yields "".
	 */
	public static synchronized String getShow(String which, CRequest request, Connection con) throws Exception {
		logger.debug(" ... helping");
        ret = "";
        
        id = request.getParameter("id");
        orderId = request.getParameter("reasoncodeid");
        		
        setIdSpecificQuery(id, request);
        
        if (query != null) {
            PreparedStatement stmt = con.prepareStatement(query); 
            try {
            rs = stmt.executeQuery();
            while (rs.next()) {
            	logger.debug("orderId"+orderId);
                // Rows before the current reasoncodeid are skipped, and the first match decides
                // the result. Example: ids A, B, C with orderId A gives hidden for picl and "" for
                // picr.
                if (!(orderId.equals(rs.getString(1)))) continue;
                if (which.equals("picl")) {
                    if (rs.isFirst()) {
                        ret = "hidden";
                        break;
                    }
                    ret = "";
                    break;
                }
                if (which.equals("picr")) {
                    if (rs.isLast()) {
                        ret = "hidden";
                        break;
                    }
                    ret = "";
                    break;
                }
                break;
            }
            } finally {
                stmt.close();
            }
        } else {
            // With no query for this page there is nothing to browse, so the arrow is hidden.
            ret = "hidden";
        }
        return ret;
	}	

	   public Map<String, String> act(Redirector redirector, SourceResolver resolver, Map objectModel, String source,
	            Parameters par, Connection con) throws  Exception {
	        synchronized (BrowseHelper.class) {
	        Map map = new HashMap();
	        Request request = ObjectModelHelper.getRequest(objectModel);
	        CRequest cReq = new CRequest(request);
	        String basicUrl = request.getContextPath() + "/" + "banking" + "/" + "main.html";
	        CRequest dbgParams = new CRequest(basicUrl + "?");
	        
	        id = cReq.getParameter("lastId");
	        
	        direction = cReq.getParameter("direction");

	        setIdSpecificQuery(id, cReq);	        

	        // By default the user stays on the current record; pages without a query get an empty
	        // id.
	        newId = query != null ? orderId : "";
	        if (query != null) {
	            // A scroll-insensitive result set is needed because prev moves the cursor back
	            // with rs.previous(), which a forward-only result set does not allow.
	            PreparedStatement stmt = con.prepareStatement(query,
	                    ResultSet.TYPE_SCROLL_INSENSITIVE,
	                    ResultSet.CONCUR_READ_ONLY);
	            try {
	            rs = stmt.executeQuery();

	            while (rs.next()) {
	                if (!(orderId.equals(rs.getString(1)))) continue;
	                if (direction.equals("prev")) {
	                    // Moving past either end returns false, so newId falls back to orderId and
	                    // the user stays on the first or last record. Example: ids A, B, C with
	                    // orderId C and direction next gives C.
	                    inValidRange = rs.previous();
	                } else if (direction.equals("next")) {
	                    inValidRange = rs.next();
	                }
	                if (inValidRange) {
	                    newId = rs.getString(1);
	                    break;
	                }if (inValidRange) continue;
	                newId = orderId;
	                break;
	            }
	            } finally {
	                stmt.close();
	            }
	        }
	        // For ids A, B, C with orderId A, direction next and id BankCOAdminReasoncodes, this
	        // builds formular.html?id=BankCOAdminReasoncodes&reasoncodeid=B; without a query it is
	        // formular.html?id= followed by the id alone.
	        CRequest req = new CRequest("formular.html?id=" + id + "" + firstID + newId + "" + secondID);
	        req.replaceParameter("direction", "");
	        map.put("1", req.toString());
	        return map;
	        }
	    };
	    
	    /**
	     * Only ids starting with BankCOAdminReasoncodes get a query, fragments and orderId; id
	     * must not be null, or startsWith throws.
	     */
	    static void setIdSpecificQuery(String id, CRequest cReq) {
	        	if (id.startsWith("BankCOAdminReasoncodes")) {
	                query = "select reasoncodeid from cshof_rcod order by reasoncodeid";
	                firstID = "&reasoncodeid=";
	                secondID = "";
	                orderId = cReq.getParameter("reasoncodeid");
	               
	            } else {
	                query = null;
	                firstID = "";
	                secondID = "";
	            }
	        logger.debug("query:" + query);
	    }	    
}
