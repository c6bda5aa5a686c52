/*
 * Controls navigation and validation for SMPSmodularFiscal forms backed by the poslitmf table.
 * redirect validates poslitsid against the range 1 to 480, picks the f or n form variant depending
 * on whether the row exists, and on next or prev swaps in the neighbouring poslitsid within
 * thislocale. getShow, getInputValue, getInputValues and goOnDel give fixed or mapped answers that
 * do not depend on the table. A Save page also copies the posted number into poslitsid_store.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.StringTokenizer;


public class poslitmf 
{
	static String subApp="storemgnt";
	static String SVNid = "SVN$Id: poslitmf.java 7706 2008-03-11 08:53:36Z devtwo $";
	
	/**
	 * Delete pages return at once, and ids not starting with SMPSmodularFiscal fall through to the
	 * final return unchanged. An invalid poslitsid sends the request to SMPSmodularFiscal0 with
	 * the message 1 - 480 only in poslitsid_error.
	 */
	public static CRequest redirect(CRequest request, Connection conn) throws Exception
	{
		if (request.getPageInSubApp().endsWith("Delete.html"))
			return request;
		
		String currentId=request.getParameter("id");
		String activeFormular=currentId;
		String idNr = (BASE.getIdNum(currentId))[1];
		
		String thislocale = request.getParameter("thislocale");
			
		if (currentId.startsWith("SMPSmodularFiscal"))
		{
			String modelnumber="SMMDaccountMnt1";
			String tableName = "poslitmf";
			
			String poslitsid = request.getParameter("poslitsid");
			if (poslitsid == null)
			{
				// Without a poslitsid, the id is written back with its own value, so the request
				// keeps its id and nothing else is checked.
				request.replaceParameter("id", currentId);
				return request;
			}

			if (poslitsid != null)
			{
				try
				{
					Integer z = new Integer(poslitsid);
				}
				catch (Exception e)
				{
					request.replaceParameter("id", "SMPSmodularFiscal0");
					request.addParameter("poslitsid_error", "1 - 480 only");
					return request;
				}
					
				// Rejects values outside 1 to 480: for example, 480 passes, while 481 and 0 both
				// go to the error form.
				if ( Integer.parseInt(poslitsid) < 1 || Integer.parseInt(poslitsid) > 480 )
				{
					request.replaceParameter("id", "SMPSmodularFiscal0");
					request.addParameter("poslitsid_error", "1 - 480 only");
					return request;
				}
			}


			// a Save stores the message of the number posted, not the one the form was shown with
			if (request.getPageInSubApp().endsWith("Save.html"))
				request.replaceParameter("poslitsid_store", poslitsid);

			// poslitsid is known here to be an int from 1 to 480, and it is compared as a quoted
			// literal.
			PreparedStatement stmnt = conn.prepareStatement("select * from "+tableName+" where poslitsid  ='"+poslitsid+"'");
			ResultSet rs = stmnt.executeQuery();
			if ( rs.next() )
			{
				activeFormular = modelnumber+"f";
			}			
			else
			{
				activeFormular = modelnumber+"n";
			}

			// idNr is appended only when non-empty, so SMPSmodularFiscal with no suffix gives
			// plain SMMDaccountMnt1f or SMMDaccountMnt1n.
			if (idNr.length() > 0) activeFormular += idNr;

			stmnt.close();


			stmnt=null;

			String dir = request.getParameter("direction");
			if (dir == null)
				dir = "";
			String sql = "select poslitsid from "+tableName;

			// A direction of next or prev adds the neighbour condition and a bound parameter for
			// thislocale; anything else, including a missing direction, leaves stmnt null.
			if ( dir.equals("next") )
				sql = sql+" where poslitsid >"+poslitsid+" and locale=? order by poslitsid limit 1";
			else if ( dir.equals("prev") )
				sql = sql+" where poslitsid <"+poslitsid+" and locale=? order by poslitsid desc limit 1";

			if ( dir.equals("next") || dir.equals("prev") )
			{
				stmnt = conn.prepareStatement(sql);
				stmnt.setString(1, thislocale);
			}

			if (stmnt != null)
			{				
				rs = stmnt.executeQuery();
				String rc = null;

				// Only a found neighbour rewrites the request, and then all parameters are dropped
				// except id, redirectClass, the new poslitsid and thislocale.
				if (rs.next() )
				{
					rc = request.getParameter("redirectClass");
					request.deleteParameter(request.getParameterNamesLike(null));
					request.addParameter("id", currentId);
					request.addParameter("redirectClass",rc);
					request.addParameter("poslitsid", rs.getString(1));
					request.addParameter("thislocale", thislocale);
				}		
				// Closing the statement also closes the navigation result set under JDBC.
				stmnt.close();
			}

        }	
    		return request;
        }

	
	public static String getShow(String paramId, CRequest request, Connection conn) throws Exception 
    {
		// Every field is reported as hidden.
		return "hidden";
	}

	/**
	 * The part after an underscore becomes a seq filter: col1_3 gives select col1 from yourtable
	 * where locale='$locale$' and seq=3 for yourID1 or yourID2 forms. Other forms get just "select
	 * ".
	 */
	public static String getInputValue(String paramId, CRequest request, Connection conn) throws Exception 
    {
	
		String requestId = request.getParameter("id");
		StringBuffer sql = new StringBuffer("select ");

        String paramName;
        String counter = null;

		if (paramId.indexOf("_") != -1)
		{
			StringTokenizer st = new StringTokenizer(paramId, "_");
			
			paramName = st.nextToken();
			counter = st.nextToken();
		}
		else
			paramName = paramId;
		
        if ( requestId.startsWith("yourID1") || requestId.startsWith("yourID2") )
        {
            if (paramName.equals("number"))
                sql.append("count(*)");
            else if (paramName.equals("col1"))
                sql.append(paramName);
            else if (paramName.equals("col2"))
                sql.append(paramName);
            else if (paramName.equals("col3") ||paramName.equals("col4"))
                sql.append("col34");
            else
                throw new Exception(paramName+": unknown paramId in hamburg.getInputValues!");

            sql.append(" from yourtable where locale='$locale$'");

            if (counter != null)
            sql.append(" and seq=").append(Long.parseLong(counter));
        }
		else if ( requestId.startsWith("yourID3") )
        {
		}

        return sql.toString();
    }
	
	/**
	 * After a delete, starts a new formular.html request with only redirectClass copied over. It
	 * moves to the first l0bbn past the posted one as supp_f1, or falls back to supp when none
	 * follows.
	 */
	public static CRequest goOnDel(CRequest request, Connection conn) throws Exception
	{
		CRequest newRequest = new CRequest("formular.html?");
		newRequest.copyParameter(request, new String[]{"redirectClass"});

		ResultSet rs;
		PreparedStatement stmnt = conn.prepareStatement
			("select l0bbn from l0"+" where "+ BASE.getDataTypeCond("hamburg", conn, "l0bbn", ">", request.getParameter("l0bbn")) +" order by l0bbn limit 1");
		rs = stmnt.executeQuery();
		if ( rs.next() )
		{
			newRequest.addParameter("id", "supp_f1");
			newRequest.addParameter("l0bbn",rs.getString(1));
			stmnt.close();
			return newRequest;
		}
		stmnt.close();
		
		newRequest.addParameter("id","supp");
		
		return newRequest;
	}

    public static String getInputValues(String requestId, CRequest request, Connection conn)
    {
		// Always returns the two-row select, whatever the arguments are.
		return "select 1 union select 2";
    }
	
}
