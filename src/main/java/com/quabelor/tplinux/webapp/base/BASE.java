package com.quabelor.tplinux.webapp.base;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.i18n.I18nUtils;
import org.apache.log4j.Logger;

/**
 * Static helpers shared by the sub-applications: store options, the session locale, amounts in
 * minor units, business-date tables, the pages shown after an action, and small SQL text helpers.
 */
public final class BASE
{
	private static final Logger logger = Logger.getLogger( BASE.class );

	private BASE()
	{
	}

	/** The configvalue of configkey in subapp from table configtpl, or null when there is none (errors are logged). */
	public static String getStoreOption( Connection conn, String configKey, String subApp )
	{
		try( PreparedStatement ps = conn.prepareStatement( "select configvalue from configtpl where configkey=? and subapp=?" ) )
		{
			ps.setString( 1, configKey );
			ps.setString( 2, subApp );
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString( 1 ) : null;
		}
		catch( SQLException e )
		{
			logger.error( "store option " + subApp + "/" + configKey, e );
			return null;
		}
	}

	/**
	 * [0] the Locale for amounts, [1] the locale string of table translations. Both come from the
	 * session attribute "locale" (e.g. "en_US"), else from the sitemap parameter "locale", else en_US.
	 */
	public static Object[] getLocales( Connection conn, Session session, Parameters params )
	{
		String locale = session == null ? null : (String)session.getAttribute( "locale" );
		if( ( locale == null || locale.length() == 0 ) && params != null ) locale = params.getParameter( "locale", null );
		if( locale == null || locale.length() == 0 ) locale = "en_US";
		return new Object[] { I18nUtils.parseLocale( locale ), locale };
	}

	/** The form to show again after an action: "formular.html?id=" plus the id of the request, in the page class of the request. */
	public static CRequest getReturnRequest( CRequest request )
	{
		CRequest ret = new CRequest( "formular.html?" );
		ret.addParameter( "id", request.getParameter( "id" ) );
		return StartAction.keepClass( ret, request );
	}

	/** As getReturnRequest(CRequest); conn is not needed. */
	public static CRequest getReturnRequest( CRequest request, Connection conn )
	{
		return getReturnRequest( request );
	}

	/** The result page url (a main.html) showing title, with forwardURL pointing to returnRequest. */
	public static CRequest getReturnPresentationSaveDelete( Connection conn, String url, String title, CRequest returnRequest )
	{
		CRequest presentation = new CRequest( url + "?" );
		presentation.addParameter( "title", title );
		presentation.addParameter( "forwardURL", returnRequest.toString() );
		return presentation;
	}

	/**
	 * Referential check before a delete. Runs each non-null queries[i] with binds[i]; any row counts
	 * as a reference. Unreferenced: request is returned. Referenced: the sub-app's main.html titled
	 * with labels[i] followed by the non-empty first-column values, with a back button and a button
	 * that sends the delete again with deleteConfirmed.
	 */
	public static CRequest getReturnPresentationDelete( String[] queries, String[][] binds, String[] labels, CRequest request, Connection conn ) throws SQLException
	{
		StringBuilder title = new StringBuilder();
		for( int i = 0; i < queries.length; i++ )
		{
			if( queries[i] == null ) continue;
			try( PreparedStatement ps = conn.prepareStatement( queries[i] ) )
			{
				for( int j = 0; j < binds[i].length; j++ ) ps.setString( j + 1, binds[i][j] );
				ResultSet rs = ps.executeQuery();
				if( !rs.next() ) continue;
				title.append( labels[i] );
				String separator = "";
				do
				{
					String value = rs.getString( 1 );
					if( value == null || value.length() == 0 ) continue;
					title.append( separator ).append( value );
					separator = ", ";
				}
				while( rs.next() );
			}
		}
		if( title.length() == 0 ) return request;
		CRequest confirm = new CRequest( request );
		confirm.setPage( request.getPageInSubApp() );
		confirm.replaceParameter( "deleteConfirmed", "1" );
		CRequest presentation = new CRequest( "/" + request.getSubApp() + "/main.html?" );
		presentation.addParameter( "title", title.toString() );
		presentation.addParameter( "backbutton", "i18n:go-back" );
		presentation.addParameter( "gobutton_1", "i18n:delete" );
		presentation.addParameter( "gobuttonURL_1", confirm.toString() );
		return presentation;
	}

	/** The table of a business date: table + bdate, e.g. "payments20090625". */
	public static String getBdateTableName( String table, String bdate )
	{
		return table + bdate;
	}

	/** The table of the open business date (period is null); 0 when none is open. */
	public static String getBdateTableName( String table, Connection conn ) throws SQLException
	{
		try( PreparedStatement ps = conn.prepareStatement( "select bdate from businessdate where period is null" ) )
		{
			ResultSet rs = ps.executeQuery();
			return getBdateTableName( table, "" + ( rs.next() ? rs.getLong( 1 ) : 0 ) );
		}
	}

	/** Parses a locale-formatted amount with nf into an integer string in minor units (":numN" gives N decimals, rounded half up). */
	public static String parseNum( String numFormat, NumberFormat nf, String value ) throws ParseException
	{
		return new BigDecimal( nf.parse( value ).toString() ).movePointRight( decimals( numFormat ) ).setScale( 0, RoundingMode.HALF_UP ).toPlainString();
	}

	/** Formats an integer in minor units with N decimals (":numN") in the session locale. */
	public static String formatNum( String value, String numFormat, Session session )
	{
		int decimals = decimals( numFormat );
		NumberFormat nf = NumberFormat.getInstance( (Locale)getLocales( null, session, null )[0] );
		nf.setMinimumFractionDigits( decimals );
		nf.setMaximumFractionDigits( decimals );
		return nf.format( new BigDecimal( value ).movePointLeft( decimals ) );
	}

	/** N of a ":numN" format, 0 without one. */
	private static int decimals( String numFormat )
	{
		Matcher m = Pattern.compile( ":num(\\d+)" ).matcher( numFormat == null ? "" : numFormat );
		return m.find() ? Integer.parseInt( m.group( 1 ) ) : 0;
	}

	/**
	 * The SQL term column op 'value' (quotes doubled; null gives SQL null). PostgreSQL types the
	 * quoted literal as the column, so it serves numeric and character columns alike; a number for
	 * a column that datatypes_&lt;subApp&gt; lists as integer or numeric stays unquoted.
	 */
	public static String getDataTypeCond( String subApp, Connection conn, String column, String op, String value ) throws SQLException
	{
		if( value != null && value.trim().matches( "[+-]?\\d+(\\.\\d+)?" ) )
			try( PreparedStatement ps = conn.prepareStatement( "select 1 from datatypes_" + subApp + " where colnames like ? and datatype in ('integer','numeric')" ) )
			{
				ps.setString( 1, "%:" + column.substring( column.lastIndexOf( '.' ) + 1 ) + ":%" );
				if( ps.executeQuery().next() ) return column + op + value.trim();
			}
		return column + op + sqlLiteral( value );
	}

	/** value as an SQL string literal with its quotes doubled; SQL null when it is absent. */
	public static String sqlLiteral( String value )
	{
		return value == null ? "null" : "'" + value.replace( "'", "''" ) + "'";
	}

	/**
	 * Left-pads value with '0' to the width of column (the largest character_maximum_length of that
	 * column name in the current schema, from information_schema); unchanged when the column has no
	 * character width. "add" is the only mode the callers use.
	 */
	public static String getColumnLPadded( String mode, Connection conn, String column, String value ) throws SQLException
	{
		try( PreparedStatement ps = conn.prepareStatement( "select max(character_maximum_length) from information_schema.columns where table_schema = current_schema() and column_name = ?" ) )
		{
			ps.setString( 1, column );
			ResultSet rs = ps.executeQuery();
			StringBuilder padded = new StringBuilder( value );
			for( int width = rs.next() ? rs.getInt( 1 ) : 0; padded.length() < width; ) padded.insert( 0, '0' );
			return padded.toString();
		}
	}

	/** Neutralises the conditions "column op literal" (quoted or numeric) in query by replacing each with true. */
	public static String removeFromQuery( String query, String column )
	{
		return query.replaceAll( Pattern.quote( column ) + "\\s*[=<>!]+\\s*('(?:[^']|'')*'|-?[0-9.]+)", "true" );
	}

	/** Splits a form id into [0] its text and [1] its trailing number ("" when there is none). */
	public static String[] getIdNum( String id )
	{
		String text = id.replaceFirst( "[0-9]+$", "" );
		return new String[] { text, id.substring( text.length() ) };
	}

	/** "1" when the checkbox was posted (any value, an unchecked box is not posted), else "0". */
	public static String getCheckboxValue( String storedValue, String postedValue )
	{
		return postedValue != null ? "1" : "0";
	}

	/** [0] Boolean: whether the session's user may open uri in subApp; every signed-in user (with an empprofile) may. */
	public static Object[] mayAccessURI( Connection conn, CRequest uri, Session session, String subApp )
	{
		return new Object[] { Boolean.valueOf( session != null && session.getAttribute( "empprofile" ) != null ) };
	}

	/**
	 * Sets the session attributes priceMult (10^decpos) and priceFormatUnit, priceFormatNoUnit,
	 * priceFormatNoUnitNoGrouping from the local currency media (medcurrnmbr 0): its decpos (else 2)
	 * and its locale (else the session locale).
	 */
	public static void setSessionVarsFromMedia( Session session, Connection conn ) throws SQLException
	{
		Locale locale = (Locale)getLocales( conn, session, null )[0];
		int decpos = 2;
		try( PreparedStatement ps = conn.prepareStatement( "select locale, decpos from media where medcurrnmbr = 0 and medcurrflag = 0" ) )
		{
			ResultSet rs = ps.executeQuery();
			if( rs.next() )
			{
				if( rs.getString( 1 ) != null && rs.getString( 1 ).length() > 0 ) locale = I18nUtils.parseLocale( rs.getString( 1 ) );
				decpos = rs.getInt( 2 );
			}
		}
		DecimalFormat unit = (DecimalFormat)NumberFormat.getCurrencyInstance( locale );
		DecimalFormat noUnit = (DecimalFormat)NumberFormat.getInstance( locale );
		for( DecimalFormat format : new DecimalFormat[] { unit, noUnit } )
		{
			format.setMinimumFractionDigits( decpos );
			format.setMaximumFractionDigits( decpos );
		}
		DecimalFormat noGrouping = (DecimalFormat)noUnit.clone();
		noGrouping.setGroupingUsed( false );
		session.setAttribute( "priceMult", Integer.valueOf( BigDecimal.TEN.pow( decpos ).intValue() ) );
		session.setAttribute( "priceFormatUnit", unit );
		session.setAttribute( "priceFormatNoUnit", noUnit );
		session.setAttribute( "priceFormatNoUnitNoGrouping", noGrouping );
	}

	/** Turns the backfill of this connection's changes off (the session setting tplinux.backfill). */
	public static void skipBackfill( Connection conn ) throws SQLException
	{
		setBackfill( conn, "off" );
	}

	/** Turns the backfill of this connection's changes on again. */
	public static void enableBackfill( Connection conn ) throws SQLException
	{
		setBackfill( conn, "on" );
	}

	private static void setBackfill( Connection conn, String state ) throws SQLException
	{
		try( PreparedStatement ps = conn.prepareStatement( "select set_config('tplinux.backfill', ?, false)" ) )
		{
			ps.setString( 1, state );
			ps.execute();
		}
	}
}
