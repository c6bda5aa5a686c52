/*
 * Builds SQL text for the storemgnt forms and rewrites request ids. getFormID writes a normalized
 * form id back into the request. getInputValue returns a one-column select for a single input
 * field. getInputValues returns a union of literal (value, label) rows that list selectable dates.
 * The date rows come either from probing a shell script for each past day or from the businessdate
 * table, and the formats and day count are read from configtpl first. getEncoding on its own runs
 * a configtpl lookup for the Java charset name; the other get methods return their SQL for a
 * caller to run.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;


public class cformular
{
    public static String SVNid = "SVN$Id: cformular.java 5665 2007-07-04 09:04:31Z devone $";
	
	/**
	 * Joins the TPLINUX_ENCODING value in configtpl to pgencodings to get the matching Java
	 * charset name. Returns null when no row matches or when the query throws, since the
	 * SQLException is only printed.
	 */
	public static String getEncoding(Connection conn)
	{
		String encoding = null;		
		String sql = "select iconvjavaname from pgencodings, configtpl where encodingname=configvalue and configkey='TPLINUX_ENCODING'";
		PreparedStatement stmnt = null;
		try
		{
			stmnt = conn.prepareStatement(sql);
			ResultSet rs = stmnt.executeQuery();
			if ( rs.next() )
				encoding = rs.getString(1);			
		}
		catch(SQLException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Under JDBC, closing the statement also closes its open result set, so rs needs no
			// close of its own.
			if (stmnt != null) try { stmnt.close(); } catch (SQLException ex) {}
		}
		return encoding;
	}

	/**
	 * Closes the stdout, stdin and stderr pipes of a finished process, each in its own try, so one
	 * failing close does not skip the others. It runs after every script call in the day loop, so
	 * pipes do not pile up over up to dumpMinDay runs.
	 */
	private static void closeStreams(Process pr)
	{
		try { pr.getInputStream().close(); } catch (IOException e) {}
		try { pr.getOutputStream().close(); } catch (IOException e) {}
		try { pr.getErrorStream().close(); } catch (IOException e) {}
	}
	
	
    /**
     * Nothing is returned; the result goes into the request. Any id starting with yourID1 becomes
     * exactly yourID1, with anyParameter appended only when it is 1 or 2. For example, yourID1x
     * with anyParameter=2 gives yourID12, and with anyParameter=3 gives yourID1. yourID2 ids and
     * all other ids keep their value.
     */
    public static void getFormID(String requestId, CRequest request, Connection conn) throws Exception
    {
        String formID = requestId;

		if (requestId.startsWith("yourID1"))
		{
			formID = "yourID1";
			String anyParam = request.getParameter("anyParameter");
			if (anyParam != null && (anyParam.equals("1") || anyParam.equals("2")) )			
				formID += anyParam;				
		}
		else if (requestId.startsWith("yourID2"))
        {
		}
        
		// The id parameter is replaced only when normalization changed it, so an id that is
		// already normal leaves the request untouched.
		if ( !formID.equals(requestId) )
        {
			request.replaceParameter("id", formID);
        }
    }


    /**
     * requestParamId may carry a sequence number after an underscore. For example, col2_7 under a
     * yourID1 form gives select col2 from yourtable where locale='$locale$' and seq=7. col3 and
     * col4 both read col34, and number gives count(*). Any other name under yourID1 or yourID2
     * throws. For yourID3 and every other form, only the bare prefix "select " is returned.
     */
    public static String getInputValue(String requestForm, String requestParamId, CRequest request, Connection conn) throws Exception 
    {
	
		StringBuffer sql = new StringBuffer("select ");

        String paramId;
        String counter = null;

		if (requestParamId.indexOf("_") != -1)
		{
			// Only the first two underscore tokens are used. An input like col1_ yields just one
			// token, so the second nextToken throws NoSuchElementException.
			StringTokenizer st = new StringTokenizer(requestParamId, "_");
			
			paramId = st.nextToken();
			counter = st.nextToken();
		}
		else
			paramId = requestParamId;
		
        if ( requestForm.startsWith("yourID1") || requestForm.startsWith("yourID2") )
        {
            if (paramId.equals("number"))
                sql.append("count(*)");
            else if (paramId.equals("col1"))
                sql.append(paramId);
            else if (paramId.equals("col2"))
                sql.append(paramId);
            else if (paramId.equals("col3") ||paramId.equals("col4"))
                sql.append("col34");
            else
                throw new Exception(paramId+": unknown paramId in TEMPLATE.getInputValues!");

            // $locale$ is left in the SQL as literal text; nothing in this method substitutes it.
            sql.append(" from yourtable where locale='$locale$'");

            // Long.parseLong throws NumberFormatException on a non-numeric counter, so only a
            // parsed number is appended after seq=.
            if (counter != null)
            sql.append(" and seq=").append(Long.parseLong(counter));
        }
		else if ( requestForm.startsWith("yourID3") )
        {
		}

        return sql.toString();
    }
    /**
     * getInputValues checks this flag; while it is 0, the three configtpl lookups run on every
     * call.
     */
    public static int first =0;
	/**
	 * Starts from the defaults yy.MM.dd, HH.mm and 30 days. Request ids free and Cfree list today
	 * and earlier days. Field ids rdate_le and rdate_ge list business dates with their end-of-day
	 * or start-of-day time. If both a request branch and a field branch match, their SQL is
	 * concatenated into one buffer. If neither matches, the result is an empty string.
	 */
	public static String getInputValues(String current_id, CRequest req, Connection conn)
    {
        String requestId = req.getParameter("id");
   	    StringBuffer sqls = new StringBuffer();
        String tablename = "";
        String refcol=null,popcol=null;
        String dateFormat="yy.MM.dd",timeFormat="HH.mm";
        int dumpMinDay=30;
        // A missing configtpl row keeps that setting's default. An SQLException aborts the
        // remaining lookups, so the later settings also keep their defaults.
        if ( first ==0)
        {           

                    PreparedStatement st = null;
                    try {
                    st = conn.prepareStatement("SELECT configvalue from configtpl where configkey='datef' and subapp='reports'");
                    ResultSet rs =st.executeQuery();
                    if(rs.next())
                    {
                     dateFormat=rs.getString(1);
                    }
                    rs.close();
                    st.close();
                     st = conn.prepareStatement("SELECT configvalue from configtpl where configkey='timef' and subapp='reports'");
                     rs =st.executeQuery();
                    if(rs.next())
                    {
                     timeFormat=rs.getString(1);
                    }
                    rs.close();
                                             

                    st.close();
                    st = conn.prepareStatement("SELECT configvalue from configtpl where configkey='KEEP_DAYS_PERIOD_1' and subapp='postgresql'");
                     rs =st.executeQuery();
                    if(rs.next())
                    {
                     // getInt returns 0 for a SQL NULL, and with dumpMinDay at 0 the day loop
                     // below runs no iterations.
                     dumpMinDay=rs.getInt(1);
                    }
                    rs.close();
                    } catch (SQLException e) {
                    System.out.println(e);
                    } finally {
                    if (st != null) try { st.close(); } catch (SQLException e) {}
                    }
                 
        }
        
        if (requestId.equals("free") || requestId.equals("Cfree"))
        {
  
              SimpleDateFormat sdf=null;
              SimpleDateFormat sdf2 =null;
              sdf = new SimpleDateFormat(dateFormat);
              // The value column always uses the fixed six-digit yyMMdd form, while only the label
              // uses the configured dateFormat.
              sdf2 = new SimpleDateFormat("yyMMdd");
              GregorianCalendar gCal=new GregorianCalendar();
            
              sqls.append("select '"+sdf2.format(gCal.getTime())+"' , 'Today'");
              
              // offer each earlier day for which findej.sh exits with a non-zero code
              gCal.add(GregorianCalendar.DAY_OF_MONTH,-1);
              // i runs from 1 to dumpMinDay-1. With the default of 30, at most 29 earlier days are
              // probed with one script run each, and today is listed without a probe.
              for (int i=1;i<dumpMinDay;i++)
              {
                Process pr = null;
                try {
                    pr = Runtime.getRuntime().exec("/home/tplinux/webapp/reports/findej.sh "+sdf2.format(gCal.getTime()));
                    // waitFor blocks until the script ends, so exitValue can be read; calling
                    // exitValue on a running process throws.
                    pr.waitFor();
                    if (pr.exitValue() !=0) {
                    sqls.append(" union select '"+sdf2.format(gCal.getTime())+"' , '"+sdf.format(gCal.getTime())+"'");

                   }
                    } catch (Exception e) {
		    // A failed run or an interrupted wait is printed, and that day is left out; the loop
		    // goes on with the next day.
		    System.out.println(e);
                    } finally {
                    if (pr != null) closeStreams(pr);
                    }
                // The calendar steps back one day on every iteration, whether or not that day was
                // added.
                gCal.add(GregorianCalendar.DAY_OF_MONTH,-1);
                    
              }
              // Sorting the yyMMdd strings in descending order puts today first and older days
              // after it, as long as all the dates share a century.
              sqls.append(" order by 1 DESC");
                   
        }
        if (current_id.equals("rdate_le"))
        {
            long eodtime;
            String sqldate;
            PreparedStatement st = null;
              try {

                    // The cursor is scrollable because the loop peeks ahead with next() and steps
                    // back with previous() to decide whether to add a union.
                    st = conn.prepareStatement("SELECT datetime_eod, bdate from businessdate where deleted is null order by seq",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
                    ResultSet rs =st.executeQuery();
                    while(rs.next())
                    {

      
                        eodtime=rs.getLong(1);
                        sqldate=rs.getString(2);
                        // A zero datetime_eod is labelled NOW. Nonzero values are treated as
                        // seconds and multiplied by 1000 for java.util.Date.
                        if (eodtime !=0)
                        {
                        // The label pattern joins date and time with " || ", so the defaults give
                        // yy.MM.dd || HH.mm.
                        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat+" || "+timeFormat);
                        // lpad left-pads bdate with zeros to 10 characters, so every value in this
                        // column has the same width.
                        sqls.append("select lpad("+sqldate+"::varchar,10,'0'), '"+sdf.format(new Date(eodtime*1000)) +"'");
                        } else
                            sqls.append("select lpad("+sqldate+"::varchar,10,'0'), 'NOW'");

                        // look ahead: only join with union if another row follows
                        if(rs.next()) {
                            sqls.append(" union ");
                            rs.previous();
                        }
                    }
                    rs.close();
              }
              catch (SQLException e)
              {
                    System.out.println(e);
                    // On SQLException, the SQL built so far is returned at once, and the rdate_ge
                    // branch is skipped.
                    return sqls.toString();
              }
              finally
              {
                    if (st != null) try { st.close(); } catch (SQLException e) {}
              }
        }
        // Works like rdate_le, but uses datetime_sod and has no zero case, so every row gets a
        // formatted time label.
        if (current_id.equals("rdate_ge"))
        {
            long sodtime;
            String sqldate;
            PreparedStatement st = null;
              try {
                    st = conn.prepareStatement("SELECT datetime_sod, bdate from businessdate where deleted is null order by seq",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
                    ResultSet rs =st.executeQuery();
                    while(rs.next())
                    {
                        sodtime=rs.getLong(1);
                        sqldate=rs.getString(2);
                        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat+" || "+timeFormat);
                        sqls.append("select lpad("+sqldate+"::varchar,10,'0'), '"+sdf.format(new Date(sodtime*1000)) +"'");
                        if(rs.next()) 
						{
                            sqls.append(" union ");
                            rs.previous();
                        }
                    }
                    rs.close();
              }
              catch (SQLException e)
              {
                    System.out.println(e);
                    return sqls.toString();
              }
              finally
              {
                    if (st != null) try { st.close(); } catch (SQLException e) {}
              }
        }
		return sqls.toString();
    }


    
}
