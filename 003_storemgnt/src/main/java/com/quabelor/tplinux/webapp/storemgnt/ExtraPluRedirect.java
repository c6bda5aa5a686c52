/*
 * Picks the record to show after a record has been deleted from a form page. goOnDel reads the key
 * column, table, quote string, extra where-clause and follow-up page from getPageInfo for the form
 * id. It then queries for the smallest key above the deleted one, and falls back to the smallest
 * key that is not the deleted one. When a record is found, the returned request points to
 * formular.html with that key; when none is left, it points to the follow-up page instead.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ExtraPluRedirect extends SubAppSMRedirect
{

	static String SVNid = "SVN$Id: ExtraPluRedirect.java 7706 2008-03-11 08:53:36Z jdoe $";


	//------------------------------------------redirect logics----------------------------------

	public static CRequest goOnDel(CRequest crequest, Connection con)throws Exception{
		CRequest ret;

		String contPath=crequest.getRequest().getContextPath();
		String subApp=crequest.getSubApp();

		ret=new CRequest("formular.html?");
		String id=crequest.getParameter("id");

		StringBuffer sbQuery=new StringBuffer();
		boolean boolDebug=false;


		String parError="";

		String parNext="";
		String parTable="";
		String parReg="";
		String parQuot="";
		String parZusatz="";


		int iSRchReg=1;
		int iSRchLast=3;
		int iSRchGoOnDel=4;


		int iLParError=3;
		int iLParReg=5;
		int iLParTable=6;
		int iLParQuot=7;
		int iLParZusatz=8;
		int iLParNext=10;

		parError=getPageInfo(id,iLParError,iSRchReg,iSRchLast,con);
		parReg  =getPageInfo(id,iLParReg,iSRchReg,iSRchLast,con);
		parTable=getPageInfo(id,iLParTable,iSRchReg,iSRchLast,con);
		parQuot=getPageInfo(id,iLParQuot,iSRchReg,iSRchLast,con);
		parZusatz=getPageInfo(id,iLParZusatz,iSRchReg,iSRchLast,con);
		// This last lookup uses the upper bound iSRchGoOnDel instead of iSRchLast.
		parNext=getPageInfo(id,iLParNext,iSRchReg,iSRchGoOnDel,con);

		// The deleted key arrives as a request parameter named after the key column.
		String deleteRecord=crequest.getParameter(parReg);
		// the record value is put into the SQL text: a quoted value is escaped,
		// an unquoted value has to be a number
		if (deleteRecord != null)
		{
			if (parQuot == null || parQuot.length() == 0)
			{
				// Unquoted keys are normalized through BigDecimal, so " 0012 " becomes "12" and
				// "1e3" becomes "1000"; non-numeric text throws and ends the method with that
				// exception.
				deleteRecord=new BigDecimal(deleteRecord.trim()).toPlainString();
			}
			else
			{
				// Quoted keys have backslashes, then single quotes, doubled, as in ExtraPluBean.
				deleteRecord=deleteRecord.replaceAll("\\\\","\\\\\\\\").replaceAll("'","''");
			}
		}


			// copy request parameters
		ret.copyParameter(crequest,new String[]{"redirectClass"});
		// These parameters are carried over to the next form request.
		ret.copyParameter(crequest,new String[]{"lastid"});
		ret.copyParameter(crequest,new String[]{"ids"});
		ret.copyParameter(crequest,new String[]{"direction"});

			//build error case url
		StringBuffer sbError=new StringBuffer();
		sbError
		    .append(contPath).append("/").append(subApp)
		    .append("/formular.html").append("?id=").append(id);

		// For example, key plunmbr, table plu, quote ' and key 123 give SELECT plunmbr from plu
		// where plunmbr>'123' order by 1 limit 1, which is the next key after the deleted one in
		// sort order.
		sbQuery
		    .append("SELECT ").append(parReg).append(" from ").append(parTable)
		    .append(" where ")
		    .append(parReg).append(">").append(parQuot).append(deleteRecord).append(parQuot)
		    .append(parZusatz).append(" order by 1")
		    .append(" limit 1");

		if(boolDebug) System.out.println("SuAppSMRedirect: goOnDel: query = "+sbQuery);

		PreparedStatement psmnt=con.prepareStatement(sbQuery.toString());
		try
		{
		ResultSet rs=psmnt.executeQuery();
		if (rs.next())
		{

			// subAppNextPage is called only when a record is found, and before the key parameter
			// is set.
			subAppNextPage(crequest, con);

			if(boolDebug) System.out.println("SuAppSMRedirect: goOnDel:Found default record in goOnDel... ");
			ret.replaceParameter(parReg,rs.getString(1));
		}
		else
		{
			if(boolDebug) System.out.println("SuAppSMRedirect: goOnDel:Looking for another record");
				    
			// No larger key exists, so the buffer is reused for a query that takes the first key
			// other than the deleted one, wrapping around to the start.
			sbQuery.delete(0,sbQuery.length());
			sbQuery
			    .append("SELECT ").append(parReg).append(" from ").append(parTable)
			    .append(" where ")
			    .append(parReg).append("!=").append(parQuot).append(deleteRecord).append(parQuot)
			    .append(parZusatz).append(" order by\t1")
			    .append(" limit 1");

			if(boolDebug)System.out.println("SuAppSMRedirect: goOnDel: another query = "+sbQuery);
			// The first statement is closed before the variable is reassigned; the finally block
			// closes the second one.
			psmnt.close();
			psmnt=con.prepareStatement(sbQuery.toString());

			ResultSet rs2=psmnt.executeQuery();
			if (rs2.next())
			{
			    if(boolDebug) System.out.println("SuAppSMRedirect: goOnDel:Found another record");
				
			    subAppNextPage(crequest, con);

			    ret.replaceParameter(parReg,rs2.getString(1));
			}
			else
			{
			    if(boolDebug) System.out.println("SuAppSMRedirect: goOnDel:No Record found...");
			    // return to the list page
			    ret=new CRequest(contPath+"/"+subApp+"/"+parNext+"?newEntryHref=formular.html?id="+parError);
			    ret.deleteParameter(parReg);
			}

		}


		}
		finally
		{
			// Closing the statement also closes its result set.
			psmnt.close();
		}

		System.out.println("From goOnDel , ret = "+ret+":");					
		return ret;

    }
}
