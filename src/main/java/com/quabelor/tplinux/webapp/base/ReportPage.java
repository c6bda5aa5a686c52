package com.quabelor.tplinux.webapp.base;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cocoon.environment.Session;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes a report page /&lt;subApp&gt;/R.html: the row id=R of table menu_&lt;subApp&gt; run
 * through the report hooks of its handlers.
 * <ul>
 * <li>query: the SQL. $locale$ and $name$ are filled as in formular cells. Every "#filter#" in it is
 * replaced by the conditions of the request parameters &lt;col&gt;_&lt;op&gt; (op eq, ge, le or like)
 * that are not empty, each BASE.getDataTypeCond(...) followed by "  and ", so write "where #filter# true".</li>
 * <li>common_format: one spec per result column, separated by ";", in column order (a missing spec
 * means 0). A spec is words separated by blanks: a number is the format code (args[1]: 1 an amount
 * in minor units, shown with the column's decimals that a hook set in args[17], else with the
 * session's price format; 3 a number with three decimals in thousandths; 7 seconds since 1970 as a
 * date and time of the session's locale; 4 renders the cell by the i18n rule, 16 preformatted, the
 * others and a value that is no whole number as the text is; a hook may change the codes of a row,
 * and each row starts from the declared ones), "group" makes the column
 * a group column (a subtotal row at each change of its value; the first group column is level 1,
 * the next level 2 ...), "sum" sums the column in the subtotal and total rows, "checkbox" renders
 * the cell as a check-box named by its value (args[32]), and any other word is the column's link
 * (args[3]: the cell links to its toString()). Example: "0 group;4;1 sum;0 formular.html?id=X".
 * A report with a group or a sum column ends with a total row.</li>
 * <li>the request parameter newEntryHref: a button to that page (the form of a new entry) above the rows.</li>
 * <li>handlers: "&lt;Class&gt;:&lt;prefix&gt;,..." (com.+. allowed); a new instance of each per
 * rendered report, whose &lt;prefix&gt;Handle{Menu,Query,Header,Rows,Subtotal,Total} are called
 * when present, in the handlers' order.</li>
 * </ul>
 * Subtotal and total rows carry the sums of the "sum" columns and a text in column args[21]: the
 * group column's label, a blank and its value ("i18n:total" in the total row); their cells are
 * rendered by the i18n rule. The reports a hook adds to args[22] follow the report.
 */
final class ReportPage
{
	private static final Pattern FILTER = Pattern.compile( "(.+)_(eq|ge|le|like)" );
	private static final Map<String, String> OPS = Map.of( "eq", "=", "ge", ">=", "le", "<=", "like", " like " );
	private static final int HIDE = 2, AGAIN = 1;

	private ReportPage()
	{
	}

	/** Whether name is a report of subApp: a row of menu_&lt;subApp&gt; with that id and a query. */
	static boolean isReport( String subApp, String name, Connection c ) throws SQLException
	{
		try( PreparedStatement ps = c.prepareStatement( "select 1 from menu_" + subApp + " where id = ? and query is not null" ) )
		{
			ps.setString( 1, name );
			return ps.executeQuery().next();
		}
	}

	static void write( EngineGenerator g, String report, CRequest r, TPConnection c ) throws Exception
	{
		String subApp = r.getSubApp();
		String query, format, handlers, label;
		try( PreparedStatement ps = c.prepareStatement( "select query, common_format, handlers, label from menu_" + subApp + " where id = ?" ) )
		{
			ps.setString( 1, report );
			ResultSet rs = ps.executeQuery();
			rs.next();
			query = rs.getString( 1 );
			format = rs.getString( 2 );
			handlers = rs.getString( 3 );
			label = rs.getString( 4 );
		}
		List<Object> instances = new ArrayList<Object>();
		List<String> prefixes = new ArrayList<String>();
		for( String handler : handlers == null ? new String[0] : handlers.split( "," ) )
		{
			Class<?> cls = Hooks.find( handler.substring( 0, handler.lastIndexOf( ':' ) ).trim(), subApp );
			instances.add( cls == null ? null : cls.getDeclaredConstructor().newInstance() );
			prefixes.add( handler.substring( handler.lastIndexOf( ':' ) + 1 ).trim() );
		}
		// the request of this report: its page is R.html also when it is shown inside another page
		CRequest req = r;
		if( !r.getPageInSubApp().equals( report + ".html" ) )
		{
			req = new CRequest( r );
			req.setPageInSubApp( report + ".html" );
		}
		Object[] args = new Object[36];
		Object[] locales = BASE.getLocales( c, req.getSession(), null );
		args[11] = req;
		args[12] = locales[0];
		args[13] = locales[1];
		args[20] = Integer.valueOf( 0 );
		args[22] = new Vector<String>();
		Handlers hooks = new Handlers( g, report, c, instances, prefixes, args );

		for( Object menu : hooks.call( "HandleMenu", null, query, new String[0], new double[0], new double[0][0] ) )
		{
			String[] m = (String[])menu;
			if( m != null && m[0] != null ) query = m[0];
			if( m != null && m[1] != null ) format = m[1];
		}
		StringBuilder filter = new StringBuilder();
		for( String name : req.getParameterNamesLike( null ) )
		{
			Matcher m = FILTER.matcher( name );
			if( m.matches() && req.getParameter( name ).length() > 0 ) filter.append( BASE.getDataTypeCond( subApp, c, m.group( 1 ), OPS.get( m.group( 2 ) ), req.getParameter( name ) ) ).append( "  and " );
		}
		args[10] = query.replace( "#filter#", filter );
		args[31] = "select count(*) from (" + args[10] + ") c";
		for( Object result : hooks.call( "HandleQuery", null, (String)args[10], new String[0], new double[0], new double[0][0] ) )
		{
			Object[] q = (Object[])result;
			if( q != null && q[0] != null ) args[10] = q[0];
			if( q != null && q.length > 1 && q[1] != null ) args[31] = q[1];
		}
		query = (String)args[10];

		g.start( "report", "id", report );
		g.start( "title" );
		g.i18nText( label );
		g.end( "title" );
		// newEntryHref (a search page of storemgnt): the link to the form of a new entry
		if( r.getParameter( "newEntryHref" ) != null )
		{
			g.start( "button", "kind", "go", "href", r.getParameter( "newEntryHref" ) );
			g.i18nText( "i18n:new" );
			g.end( "button" );
		}
		try( PreparedStatement st = EngineGenerator.prepare( c, query, req ); ResultSet rs = st.executeQuery() )
		{
			ResultSetMetaData md = rs.getMetaData();
			int n = md.getColumnCount();
			int[] df = new int[n];
			CRequest[] links = new CRequest[n];
			boolean[] checkbox = new boolean[n], sum = new boolean[n];
			List<Integer> groups = new ArrayList<Integer>();
			String[] specs = format == null ? new String[0] : format.split( ";", -1 );
			for( int i = 0; i < n && i < specs.length; i++ )
				for( String word : specs[i].trim().split( "\\s+" ) )
				{
					if( word.matches( "\\d+" ) ) df[i] = Integer.parseInt( word );
					else if( word.equals( "group" ) ) groups.add( i );
					else if( word.equals( "sum" ) ) sum[i] = true;
					else if( word.equals( "checkbox" ) ) checkbox[i] = true;
					else if( word.length() > 0 ) links[i] = new CRequest( word );
				}
			hooks.formats = df;
			args[3] = links;
			args[17] = new int[n];
			Arrays.fill( (int[])args[17], -1 );
			args[18] = new String[n];
			args[26] = new String[n];
			args[32] = checkbox;
			int levels = groups.size();
			double[] sumAll = new double[n];
			double[][] sumPart = new double[n][levels + 1]; // [column][group level - 1]: since its last break; the last one is never reset

			String[] header = new String[n];
			for( int i = 0; i < n; i++ ) header[i] = md.getColumnLabel( i + 1 );
			if( hooks.result( "HandleHeader", md, query, header, sumAll, sumPart ) != HIDE )
			{
				g.start( "header" );
				for( String cell : header )
				{
					g.start( "cell" );
					g.i18nText( "i18n:" + cell );
					g.end( "cell" );
				}
				g.end( "header" );
			}
			String[] previous = null;
			while( rs.next() )
			{
				String[] values = new String[n];
				for( int i = 0; i < n; i++ ) values[i] = rs.getString( i + 1 ) == null ? "" : rs.getString( i + 1 );
				for( int level = 1; previous != null && level <= levels; level++ )
					if( !previous[groups.get( level - 1 )].equals( values[groups.get( level - 1 )] ) )
					{
						subtotals( hooks, md, query, previous, groups, level, sum, sumAll, sumPart );
						break;
					}
				previous = values;
				int result;
				for( int i = 0; i < n; i++ )
					try
					{
						double value = Double.parseDouble( values[i] );
						sumAll[i] += value;
						for( int level = 0; level <= levels; level++ ) sumPart[i][level] += value;
					}
					catch( NumberFormatException e )
					{
					}
				do
				{
					String[] row = values.clone();
					args[20] = Integer.valueOf( levels );
					result = hooks.result( "HandleRows", md, query, row, sumAll, sumPart );
					if( result != HIDE ) row( g, null, row, args, false );
				}
				while( result == AGAIN );
			}
			if( previous != null ) subtotals( hooks, md, query, previous, groups, 1, sum, sumAll, sumPart );
			boolean total = levels > 0;
			for( boolean s : sum ) total |= s;
			if( total )
			{
				args[20] = Integer.valueOf( 0 );
				args[21] = Integer.valueOf( levels > 0 ? groups.get( 0 ) : 0 );
				String[] row = sums( sum, sumAll );
				if( !sum[(Integer)args[21]] ) row[(Integer)args[21]] = "i18n:total";
				if( hooks.result( "HandleTotal", md, query, row, sumAll, sumPart ) != HIDE ) row( g, "total", row, args, true );
			}
		}
		g.end( "report" );
		for( Object next : (Vector<?>)args[22] ) write( g, (String)next, r, c );
	}

	/** The subtotal rows from the innermost group level up to level from, each resetting its sums. */
	private static void subtotals( Handlers hooks, ResultSetMetaData md, String query, String[] previous, List<Integer> groups, int from, boolean[] sum, double[] sumAll,
		double[][] sumPart ) throws Exception
	{
		for( int level = groups.size(); level >= from; level-- )
		{
			int column = groups.get( level - 1 );
			double[] part = new double[sum.length];
			for( int i = 0; i < sum.length; i++ ) part[i] = sumPart[i][level - 1];
			String[] row = sums( sum, part );
			if( !sum[column] ) row[column] = md.getColumnLabel( column + 1 ) + " " + previous[column];
			hooks.args[20] = Integer.valueOf( level );
			hooks.args[21] = Integer.valueOf( column );
			if( hooks.result( "HandleSubtotal", md, query, row, sumAll, sumPart ) != HIDE ) row( hooks.g, "subtotal", row, hooks.args, true );
			for( int i = 0; i < sum.length; i++ ) sumPart[i][level - 1] = 0;
		}
	}

	/** A row of the sums of the sum columns, "" elsewhere. */
	private static String[] sums( boolean[] sum, double[] values )
	{
		String[] row = new String[sum.length];
		for( int i = 0; i < row.length; i++ ) row[i] = sum[i] ? BigDecimal.valueOf( values[i] ).stripTrailingZeros().toPlainString() : "";
		return row;
	}

	/** A row with the format, colour, alignment, link and check-box of each cell as the hooks left them. */
	private static void row( EngineGenerator g, String kind, String[] row, Object[] args, boolean i18n ) throws Exception
	{
		int[] df = (int[])args[1];
		CRequest[] links = (CRequest[])args[3];
		String[] color = (String[])args[18], align = (String[])args[26];
		boolean[] checkbox = (boolean[])args[32];
		g.start( "row", "kind", kind, "level", kind == null ? null : args[20].toString() );
		for( int i = 0; i < row.length; i++ )
		{
			g.start( "cell", "format", df[i] == 0 ? null : "" + df[i], "color", color[i], "align", align[i], "href", links[i] == null ? null : links[i].toString(),
				"checkbox", checkbox[i] ? row[i] : null );
			if( !checkbox[i] && ( i18n || df[i] == 4 ) ) g.i18nText( format( df[i], row[i], i, args ) );
			else if( !checkbox[i] ) g.text( format( df[i], row[i], i, args ) );
			g.end( "cell" );
		}
		g.end( "row" );
	}

	/** The text of a cell by its format code 1, 3 or 7 (see the class comment); other cells as they are. */
	private static String format( int code, String value, int column, Object[] args )
	{
		if( code != 1 && code != 3 && code != 7 || !value.matches( "-?\\d+" ) ) return value;
		if( code == 7 ) return DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT, (Locale)args[12] ).format( new Date( Long.parseLong( value ) * 1000 ) );
		Session session = ( (CRequest)args[11] ).getSession();
		int decimals = code == 3 ? 3 : ( (int[])args[17] )[column];
		if( decimals < 0 ) decimals = session.getAttribute( "priceMult" ).toString().length() - 1;
		return CXXXUtility.printForeignCurrency( value, decimals, (NumberFormat)session.getAttribute( "priceFormatNoUnit" ) );
	}

	/** The handlers of one report and the arguments their hooks share. */
	private static final class Handlers
	{
		final EngineGenerator g;
		final String report;
		final Connection c;
		final List<Object> instances;
		final List<String> prefixes;
		final Object[] args;
		/** The format codes of the report's declaration, args[1] of each row before its hooks. */
		int[] formats;

		Handlers( EngineGenerator g, String report, Connection c, List<Object> instances, List<String> prefixes, Object[] args )
		{
			this.g = g;
			this.report = report;
			this.c = c;
			this.instances = instances;
			this.prefixes = prefixes;
			this.args = args;
		}

		/** The results of &lt;prefix&gt;&lt;name&gt; of each handler; null where a handler has no such hook. */
		List<Object> call( String name, ResultSetMetaData md, String query, String[] row, double[] sumAll, double[][] sumPart ) throws Exception
		{
			List<Object> results = new ArrayList<Object>();
			for( int i = 0; i < instances.size(); i++ )
			{
				Object instance = instances.get( i );
				if( instance != null )
					results.add( Hooks.call( instance.getClass(), instance, prefixes.get( i ) + name, g.handler(), new AttributesImpl(), report, md, c, query, row, sumAll,
						sumPart, args ) );
			}
			return results;
		}

		/** The row result of the handlers: hide (2) if one hides, again (1) if one asks for it, else 0. */
		int result( String name, ResultSetMetaData md, String query, String[] row, double[] sumAll, double[][] sumPart ) throws Exception
		{
			int result = 0;
			if( formats != null ) args[1] = formats.clone();
			for( Object r : call( name, md, query, row, sumAll, sumPart ) )
				if( r != null && ( (Integer)r == HIDE || result != HIDE && (Integer)r == AGAIN ) ) result = (Integer)r;
			return result;
		}
	}
}
