/*
 * Holds the values of one extra-PLU form submission. setParams reads them from the request: it
 * escapes the description for a quoted SQL literal, formats the two prices through SMUtil and
 * parses the numeric fields. ExtraPluManager.getInsertQuery then reads the fields directly to
 * build the insert statement, so setParams must be called first.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;

import org.apache.cocoon.environment.Request;

public class ExtraPluBean
{
    static String SVNid = "SVN$Id: ExtraPluBean.java 2442 2006-05-26 13:46:14Z asmith $";

    /**
     * The fields are package-private and are read directly by ExtraPluManager.
     */
    String sParameter=null;
    String sPlunmbr;
    String sPluextdesc;
    String sPluexttype=null;

    double dPrice1;
    double dPrice2;
    long   lLong1;
    long   lLong2;

    int    iChar1;
    int    iChar2;
    int    iChar3;
    int    iChar4;

    short  shShort1;
    short  shShort2;
    short  shShort3;
    short  shShort4;
  
    StringBuffer sbPluextflag;

    public ExtraPluBean()
    {
	this.sParameter="plunmbr";
	this.sPluextdesc=null;
	this.sPluexttype=null;
	// Flag buffer handed to SMUtil.getParamFlags together with the request's "pluextflag" values;
	// it is later inserted as a quoted string.
	this.sbPluextflag      	   = new StringBuffer("00000000000000000000000000000000");
    }

    public String getPlunmbr()
    {
	return this.sPlunmbr;
    }

    private static int getIntParameter(CRequest crequest, String keyName)
    {
	int iVal=0;
	// A missing or non-numeric parameter makes parseInt throw, and the method returns 0 instead;
	// for example, "12a" gives 0.
	try { iVal = Integer.parseInt(crequest.getParameter(keyName)); }
	catch(Exception e) { e.printStackTrace(); }
	System.out.println("iVal = "+iVal);
	return iVal;
    }

    public void setParams(Request request, CRequest crequest, Connection c) throws Exception
    {
	this.logIt("Set Paramter Entered");
	this.sPlunmbr         = request.getParameter("plunmbr");
	this.sPluextdesc      = request.getParameter("pluextdesc");
	if (this.sPluextdesc != null)
	{
	    // Backslashes are doubled before single quotes, so O'Neil\ becomes O''Neil\\ and the value
	    // can sit inside '...' in the insert text.
	    this.sPluextdesc  = this.sPluextdesc.replaceAll("\\\\","\\\\\\\\");
	    this.sPluextdesc  = this.sPluextdesc.replaceAll("'","''");
	}    
	// The type is always "p" for entries set here.
	this.sPluexttype      = "p";

	String sPrice1        = request.getParameter("price1");
	String sPrice2        = request.getParameter("price2");
	this.dPrice1          = SMUtil.formatPrice(crequest,c,sPrice1);
	this.dPrice2          = SMUtil.formatPrice(crequest,c,sPrice2);
	
	this.lLong1           = getIntParameter(crequest,"long1");
	this.lLong2           = getIntParameter(crequest,"long2");
	this.iChar1           = getIntParameter(crequest,"char1");
	this.iChar2           = getIntParameter(crequest,"char2");
	this.iChar3           = getIntParameter(crequest,"char3");
	this.iChar4           = getIntParameter(crequest,"char4");
	// The cast keeps only the low 16 bits of the parsed int.
	this.shShort1         = (short)getIntParameter(crequest,"short1");
	this.shShort2         = (short)getIntParameter(crequest,"short2");
	this.shShort3         = (short)getIntParameter(crequest,"short3");
	this.shShort4         = (short)getIntParameter(crequest,"short4");
	    
	String [] saTmp        = null;
	saTmp		       = null;	
	SMUtil.getParamFlags(request.getParameterValues("pluextflag"), sbPluextflag);
	this.logIt("Set Paramter Left");
    }

    public void logIt(String log)
    {
	System.out.println("ExtraPluBean: + "+log+":");
    }
}
