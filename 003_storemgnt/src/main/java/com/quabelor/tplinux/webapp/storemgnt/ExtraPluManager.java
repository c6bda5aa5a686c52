/*
 * Builds the SQL insert text for a new pluext row from an ExtraPluBean whose fields setParams has
 * already filled. Values are appended in the column order the table expects, with text fields in
 * single quotes and numbers as Java writes them.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import org.apache.cocoon.environment.Request;

public class ExtraPluManager
{
    static String SVNid = "SVN$Id: ExtraPluManager.java 7661 2008-03-06 15:48:51Z jdoe $";


    public static void logIt(String log)
    {
	System.out.println("ExtraPluManager: + "+log+":");
    }


    public static StringBuffer getInsertQuery(Request request, ExtraPluBean epbean)
    {
	logIt("getInsertQuery Entered");
	StringBuffer sbIQuery           = new StringBuffer();
	boolean boolDebug 		= false;

	// escape the plu number the same way as the description before quoting it
	String sPlunmbr = epbean.sPlunmbr;
	if (sPlunmbr != null)
	{
	    // Same escaping as the description in ExtraPluBean.setParams: backslashes are doubled
	    // first, then single quotes, so 12'3 becomes 12''3.
	    sPlunmbr = sPlunmbr.replaceAll("\\\\","\\\\\\\\").replaceAll("'","''");
	}

	// The order is plu number, type, description, two prices, two longs, flag string, four shorts,
	// four chars; prices use Java's double text, for example 1.5 or 1.0E7.
	sbIQuery.append("insert into pluext values (")
	    .append("'").append(sPlunmbr).append("','")
	    .append(epbean.sPluexttype).append("','")
	    .append(epbean.sPluextdesc).append("',")
	    .append(epbean.dPrice1).append(",")
	    .append(epbean.dPrice2).append(",")
	    .append(epbean.lLong1).append(",")
	    .append(epbean.lLong2).append(",'")
	    .append(epbean.sbPluextflag).append("',")
	    .append(epbean.shShort1).append(",")
	    .append(epbean.shShort2).append(",")
	    .append(epbean.shShort3).append(",")
	    .append(epbean.shShort4).append(",")
	    .append(epbean.iChar1).append(",")
	    .append(epbean.iChar2).append(",")
	    .append(epbean.iChar3)
	    .append(",").append(epbean.iChar4).append(")");
	if (boolDebug)
	{
	    System.out.println("insertQuery for new Extra PLU is :"+sbIQuery+":");
	}
	logIt("getInsertQuery Entered");
	return sbIQuery;
    }
}
