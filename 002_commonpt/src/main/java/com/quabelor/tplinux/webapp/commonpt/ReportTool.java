/*
 * ReportTool collects report hook methods that all share one signature, receive the report's
 * settings in the Object[] args array at the positions named by the *N constants, and are picked
 * out by their name prefix and suffix. Query hooks return a String[2], with the query to run in
 * [0] and either null or "select 0" in [1]. Row, header, total and subtotal hooks return one of
 * the RETURN_* codes, and menu hooks return a String[3]. The two business-date query rewriters
 * both get their list of dates from findAvailableBusinessDates, which falls back to "0" when the
 * businessdate table has no live row.
 */
package com.quabelor.tplinux.webapp.commonpt;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.commonpt.helpers.BDateTableUnionStrategyFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.AttributesImpl;

public class ReportTool
{
	/**
	 * Written to through the do_debug helpers, and directly when the scale export fails.
	 */
	private static final Logger logger = Logger.getLogger(ReportTool.class);
	private static final String SUBAPP = "commonpt";
	/**
	 * Store option whose value is split on commas into the table names that
	 * doTablesBusinessDatesResolution_HandleQuery rewrites.
	 */
	private static final String TABLES_WITH_BUSINESS_DATES_CONFIGURATION_KEY= "TablesWithBusinessDates";
	
	/**
	 * Joined with FILE in the constructor to give the log4j configuration path.
	 */
	static final String PREFIXLOG = "/home/tplinux/webapp/WEB-INF/";
	static final String FILE = "log4j.conf";
	
	/**
	 * Positions in the args array passed to every hook. No constant here has the value 16.
	 */
	static final int boldBoolN = 0;
     static final int dfN = 1;
     static final int replaceBoolN = 2;
     static final int linkArrayN = 3;
     static final int linkTBoolN = 4;
     static final int wrapBoolN = 5;
     static final int spanN = 6;
     static final int hiddenN = 7;
     static final int numberGroupRowsN = 8;
     static final int numColsInSUMN = 9;
     static final int queryN = 10;
     static final int httpRequestN = 11;
     static final int localeN = 12;
     static final int translationsLocaleN = 13;
     static final int currencyLocaleN = 14;
     static final int bdateN = 15;
     static final int fdN = 17;
     static final int colorN = 18;
     static final int commonFormatSN = 19;
     static final int levelN = 20;
     static final int columnTotalN   = 21;
     static final int nextReportsN   = 22;
     static final int requestN   = 23;
     static final int numberReportsN = 24;
     static final int alignGN        = 25;
     static final int alignN         = 26;
     static final int groupOnOldN         = 27;
     static final int unitBoolN   = 28;
     static final int appendColN   = 29;
	static final int onClickN     = 30;
	static final int countQueryN  = 31;
	static final int checkboxN    = 32;
	static final int resolverN    = 33;
	static final int nextPageN    = 34;
	static final int picturesN    = 35;
     
     
    
     /**
      * Format codes numbered 1 to 16, each value distinct.
      */
     static final int price = 1;
     static final int number = 2;
     static final int num3 = 3;
     static final int i18n = 4;
     static final int percent = 5;
     static final int bits = 6;
     static final int dateTime= 7;
     static final int onlyTime = 8;
     static final int diffTime = 9;
     static final int dateTimeM= 10;
     static final int onlyTimeM = 11;
     static final int onlyDate = 12;
     static final int onlyDateM= 13;
     static final int group1percent = 14;
     static final int avTime = 15;
     static final int pre = 16;
     
     // These values indicate in which part of the report the pointer is.
    static final int Header = 0;
     static final int Rows = 1;
     static final int Footer = 2;
     static final int Misc = 3;

    /**
     * Codes returned by the int hooks. invoiceLayoutHandleRows returns RETURN_HIDE_ROW to drop a
     * row, and the template hooks return RETURN_NEXT_ROW.
     */
    static final int RETURN_NEXT_ROW=0;
    static final int RETURN_NEXT_ROW_FROM_METHOD = 1;
    static final int RETURN_HIDE_ROW = 2;
	
	/**
	 * Constructs a new instance and configures logging.
	 */
	public ReportTool()
	{
		// Runs on every construction, so each new instance reloads the log4j configuration from
		// that file.
		PropertyConfigurator.configure(PREFIXLOG + FILE);
	}

     /**
      * Template menu hook. Its result holds three null entries.
      */
     public String[] xxxHandleMenu(ContentHandler hd,AttributesImpl att,String type,ResultSetMetaData resmd,Connection con,String query,String[] attribName,double[] sums,double[][] sumspart,Object[] args) throws SQLException
     {
	/* TO HANDLE MENU MODIFICATIONS */
		
		if(logger.isDebugEnabled())
		{
			logger.debug("*********** TESTING LOG4J  **************");
		}

		boolean DEBUG = false;
		if ( DEBUG ) System.out.println("!!!! entering xxxHandleMenu");

          return new String[3];
     }


     /**
      * Template row hook. It leaves every row as it is.
      */
     public int xxxHandleRows(ContentHandler hd,AttributesImpl att,String type,ResultSetMetaData resmd,Connection con,String query,String[] attribName,double[] sums,double[][] sumspart,Object[] args) throws SQLException
     {
	/* TO HANDLE EVERY ROW PROCESSED IN THE REPORT HANDLERS */

		boolean DEBUG = false;
		if ( DEBUG ) System.out.println("!!!! entering xxxHandleRows");

          return RETURN_NEXT_ROW;
     }

     /**
      * Template header hook. It logs the same "entering" text as the row hook when DEBUG is on.
      */
     public int xxxHandleHeader(ContentHandler hd,AttributesImpl att,String type,ResultSetMetaData resmd,Connection con,String query,String[] attribName,double[] sums,double[][] sumspart,Object[] args) throws SQLException
     {
	/* TO HANDLE HEADER MODIFICATIONS */

          boolean DEBUG = false;
		if ( DEBUG ) System.out.println("!!!! entering xxxHandleRows");

          return RETURN_NEXT_ROW;
     }

     /**
      * Template query hook. It passes the query on unchanged.
      */
     public String[] xxxHandleQuery(ContentHandler hd,AttributesImpl att,String type,ResultSetMetaData resmd,Connection con,String query,String[] attribName,double[] sums,double[][] sumspart,Object[] args) throws SQLException
     {
	/* TO HANDLE QUERY MODIFICATIONS */

         boolean DEBUG = false;
		if ( DEBUG ) System.out.println("!!!! entering xxxHandleQuery");

          // The query parameter is replaced by the one held in args, and [1] stays null.
          query  = (String)args[queryN];
          String[] result = new String[2];
          result[0] = query;
          result[1] = null;

		return result;
     }

	/**
	 * TO RETRIEVE CURRENT QUERY AND EXECUTE BY EACH BUSINESSDATE
	 */
	public String[] reportsByDatesHandleQuery(ContentHandler hd, AttributesImpl att, String type, ResultSetMetaData resmd, Connection con, String query, String[] attribName, double[] sums, double[][] sumspart, Object[] args) throws SQLException
	{
		boolean DEBUG = false;
		if ( DEBUG ) System.out.println("!!!! entering reportsByDatesHandleQuery");

		// The query taken from args must have the shape "... from (inner) rest", with the inner
		// statement starting right after "from (". Example with dates 5 and 6: "select sum(x) from
		// (select a, x from t where bd=#allbd#) q group by a" becomes "select sum(x) from ( select
		// a, x, 5 as date from t where bd=5 union select a, x, 6 as date from t where bd=6 ) q
		// group by a".
		query = (String) args[queryN];
		String[] result = new String[2];

		try
		{
			//FIND THE 'FROM' STATEMENT IN THE FIRST SQL STATEMENT
			int indexOfFrom = query.indexOf("from ");

			//PREPARE FINAL QUERY ADDING A PARENTHESIS TO ENCAPSULATE THE FINAL STATEMENT BETWEEN BUSINESSDATES
			String resultQuery = query.substring(0, indexOfFrom + 4) + " ( ";
			int index = 0;
			int lastIndex = -1;

			//TO GET LAST PARENTHESIS IN THE ORIGINAL STATEMENT
			while(index!=-1)
			{
				// The loop ends with lastIndex on the last ")" of the whole query, which is taken
				// as the close of the inner statement.
				index = query.indexOf(")", lastIndex+1);
				if (index != -1)
				{
					lastIndex = index;
				}
			}

			String endQuery = query.substring(lastIndex + 1);
			// The +6 skips the five characters of "from " and the "(" after them.
			String internalQuery = query.substring(indexOfFrom + 6, lastIndex);

			//THEN GET BUSINESSDATES AND ADD AND UNION TO THE CURRENT QUERY FOR EACH BUSINESDATE
			Iterator dates = findAvailableBusinessDates(con).iterator();

			boolean first = true;

			// Each live business date (0 while there is none) adds one copy of the inner query,
			// joined by "union".
			while (dates.hasNext())
			{
				if(!first)
				{
					resultQuery += " union ";
				}
				else
				{
					first = false;
				}

				String subQuery = internalQuery;
				String bdate = (String) dates.next();

				// replaceAll treats its first argument as a regex and changes every " from " in
				// the inner statement, nested ones included, so each one gets the date column.
				subQuery = subQuery.replaceAll(" from ", ", " + bdate + " as date from ");
				subQuery = subQuery.replaceAll("#allbd#", bdate);
				resultQuery += subQuery;
			}

			resultQuery += " ) " + endQuery;

			result[0] = resultQuery;

			if(DEBUG)
			{
				System.out.println("reportsByDatesHandleQuery - DEBUG - ResultQuery: " + resultQuery);
			}
		}
		catch (Exception e)
		{
			if(DEBUG)
			{
				System.out.println("reportsByDatesHandleQuery - ERROR: " + e.getMessage());
			}

			// Any failure, such as a query with no ")", leaves an empty query in [0].
			result[0] = new String("");
		}

		// Set whether or not the rewrite succeeded.
		result[1] = "select 0";
		return result;
	}

	/**
	 * WRITES THE RESULT OF THE CURRENT QUERY TO THE SCALE ITEMS FILE
	 */
	public String[] exportScaleMerchandiseHandleQuery(ContentHandler hd, AttributesImpl att, String type, ResultSetMetaData resmd, Connection con, String query, String[] attribName, double[] sums, double[][] sumspart, Object[] args) throws SQLException
	{
		boolean DEBUG = false;
		if ( DEBUG ) System.out.println("!!!! entering exportScaleMerchandiseHandleQuery");

		// The query is run once here to write the file, and the same text is returned in [0] so
		// the report can show those rows.
		query = (String) args[queryN];
		String[] result = new String[2];

		try
		{
			String fileName = "/home/tplinux/impexp/scaleitems.dat";
			File file = new File(fileName);
			if (file.exists())
			{
				file.delete();
			}

			// Each row becomes one "plunmbr|pludesc|price1" line. A SQL NULL comes out as the text
			// "null" through string concatenation.
			BufferedWriter bw = new BufferedWriter(new FileWriter(fileName));
			try
			{
				Statement statement = con.createStatement();
				try
				{
					ResultSet rs = statement.executeQuery(query);

					while (rs.next())
					{
						String linea = rs.getString("plunmbr") + "|" + rs.getString("pludesc") + "|" + rs.getString("price1");
						bw.write(linea);
						bw.newLine();
					}
				}
				finally
				{
					// Closing the statement also closes its ResultSet. The writer is closed
					// afterwards even when the query fails, which can leave a partly written file.
					statement.close();
				}
			}
			finally
			{
				bw.close();
			}
			result[0] = query;
		}
		catch (Exception e)
		{
			if(DEBUG)
			{
				System.out.println("exportScaleMerchandiseHandleQuery - ERROR: " + e.getMessage());
			}
			logger.error("exportScaleMerchandiseHandleQuery - ERROR: " + e.getMessage(), e);

			// On failure the error is logged with its stack trace and [0] is set to the empty
			// string.
			result[0] = new String("");
		}

		result[1] = "select 0";
		return result;
	}
	
	/**
	 * The queryCond parameter is only logged. The query that gets rewritten is a copy of
	 * args[queryN].
	 */
	public String[] doTablesBusinessDatesResolution_HandleQuery(ContentHandler hd, AttributesImpl att, String type, ResultSetMetaData resmd, Connection con, String queryCond, String[] attribName, double[] sums, double[][] sumspart, Object[] args) throws SQLException
    {
		do_debug_enter("doTablesBusinessDatesResolution_HandleQuery");
		
    	String[] result = new String[2];

    	String query = new String((String)args[queryN]);
    	
    	String[] tables2handle = BASE.getStoreOption(con, TABLES_WITH_BUSINESS_DATES_CONFIGURATION_KEY, SUBAPP).split(",");
    	do_debug("tables to be handled with available business dates are " + Arrays.toString(tables2handle));
    	do_debug("query condition is " + queryCond);
    	    	
    	List availableBusinessDates = findAvailableBusinessDates(con);
    	do_debug("available business dates found are " + availableBusinessDates.toString());
		
		String table = null;
		String searchedTerm = null;
		String replacementTerm = null;
		for (int i = 0; i < tables2handle.length; i++)
		{
			table = tables2handle[i];
			// The strategy is looked up for every listed table, even one that the query never
			// mentions.
			BDateTableUnionStrategyFactory strategy = BDateTableUnionStrategyFactory.getStrategy(table);
			
			do_debug("going to handle busssiness dated table " + table);
			
			searchedTerm = ( "from " + table );
			
			//We want to replace the table search term only if it exists in the query is being executed
			if (query.indexOf(searchedTerm) > -1 )
			{
				// Example: for table "sales", "select * from sales where x" becomes "select * from
				// (<sentence>)sales  where x". The original table name then serves as the alias of
				// the derived table.
				replacementTerm = ("from (" + strategy.getSentence(availableBusinessDates) + ")" + table + " ");
				do_debug("replacement term is " + replacementTerm);
				// The \b stops "from sales" from matching inside "from salesx", even though the
				// indexOf check above also passes for that text. Tables are replaced one after
				// another in the order of the store option.
				query = query.replaceAll(searchedTerm + "\\b", replacementTerm);
			}
		}
    		
    	result[0] = query;
  		result[1] = "select 0";
  		
  		do_debug_leave("doTablesBusinessDatesResolution_HandleQuery", query);
		return result;
    }

	/**
	 * THE INVOICE LAYOUT TEXTS (REPORT InvoiceLayout) FOLLOW THE ROWS OF THE INVOICE DOCUMENT
	 */
	public String[] invoiceDocHandleMenu(ContentHandler hd, AttributesImpl att, String type, ResultSetMetaData resmd, Connection con, String query, String[] attribName, double[] sums, double[][] sumspart, Object[] args) throws SQLException
	{
		((Vector) args[nextReportsN]).add("InvoiceLayout");
		return new String[3];
	}

	/**
	 * THE LOGO (invsrvimg 1) IS PRINTED ONLY WHERE ITS FILE EXISTS
	 */
	public int invoiceLayoutHandleRows(ContentHandler hd, AttributesImpl att, String type, ResultSetMetaData resmd, Connection con, String query, String[] attribName, double[] sums, double[][] sumspart, Object[] args) throws SQLException
	{
		// The && chain reads attribName[1] only when [0] is "invsrvimg", and attribName[2] only
		// when [1] is also "1". attribName[2] is taken as a file path.
		if (attribName[0].equals("invsrvimg") && attribName[1].equals("1") && !new File(attribName[2]).isFile())
		{
			return RETURN_HIDE_ROW;
		}
		return RETURN_NEXT_ROW;
	}

	/**
	 * Returns the bdate values of the rows not marked deleted as strings, in the order the
	 * database returns them. It is protected, so a subclass can supply other dates.
	 */
	protected List findAvailableBusinessDates(Connection conn)
			throws SQLException {
		do_debug_enter("findAvailableBusinessDates");
		
		List result = new LinkedList();

		Statement statement = conn.createStatement();
		try
		{
			// There is no ORDER BY, so the order of the union branches is up to the database.
			ResultSet rs = statement.executeQuery("select bdate from businessdate where deleted is null");

			while (rs.next())
			{
				result.add(rs.getString(1));
			}
		}
		finally
		{
			statement.close();
		}
		// without a live business date the tables of bdate 0 (no business date) are read
		if (result.isEmpty())
		{
			result.add("0");
		}
		
		do_debug_leave("findAvailableBusinessDates", result);
		
		return result;	
	}

	/**
	 * Builds no extra text when debug logging is off. The callers still build their message
	 * strings before calling.
	 */
	private static void do_debug( String message )
	{
		if(logger.isDebugEnabled())
		{
			logger.debug( message );
		}
	}

	private static void do_debug_enter( String message )
	{
		do_debug("entering " + message);
	}

	private static void do_debug_leave( String method, Object result )
	{
		// A null result is written as the text "null" instead of calling toString on it.
		do_debug("leaving " + method + " with result:" + System.getProperty("line.separator") + (null != result ? result.toString(): "null"));
	}

     /**
      * Template total hook. It returns RETURN_NEXT_ROW without touching sums.
      */
     public int xxxHandleTotal(ContentHandler hd,AttributesImpl att,String type,ResultSetMetaData resmd,Connection con,String query,String[] attribName,double[] sums,double[][] sumspart,Object[] args) throws SQLException
    {
	  /* TO HANDLE TOTALS */

       boolean DEBUG = false;
		if ( DEBUG ) System.out.println("!!!! entering xxxHandleTotal");

       return RETURN_NEXT_ROW;
    }

     /**
      * Template subtotal hook. It behaves the same way as xxxHandleTotal.
      */
     public int xxxHandleSubtotal(ContentHandler hd,AttributesImpl att,String type,ResultSetMetaData resmd,Connection con,String query,String[] attribName,double[] sums,double[][] sumspart,Object[] args) throws SQLException
     {
	  /* TO HANDLE SUBTOTALS */

       boolean DEBUG = false;
		if ( DEBUG ) System.out.println("!!!! entering xxxHandleSubtotal");

       return RETURN_NEXT_ROW;
     }

}
