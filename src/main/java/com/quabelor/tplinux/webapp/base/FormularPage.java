package com.quabelor.tplinux.webapp.base;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes the XML of formular.html?id=X: the fields of the rows of formular_&lt;subApp&gt; whose id
 * lists :X: (in seq order) and the hidden parameters that the next request needs. A cell
 * "class:&lt;Class&gt;" asks that class's hook of the column for the field (input_type getInputType,
 * input_value getInputValue, input_values getInputValues, show getShow, fjs getFJS). A report of
 * menu_&lt;subApp&gt; with the id X is shown inside the form, before the fields, so that its
 * check-boxes are posted with them.
 */
final class FormularPage
{
	private FormularPage()
	{
	}

	static void write( EngineGenerator g, CRequest r, TPConnection c ) throws Exception
	{
		String id = r.getParameter( "id" );
		String subApp = r.getSubApp();
		g.start( "form", "action", "formular.html", "id", id );
		g.start( "title" );
		g.i18nText( "i18n:" + id );
		g.end( "title" );
		if( ReportPage.isReport( subApp, id, c ) ) ReportPage.write( g, id, r, c ); // the report of the same id, inside the form
		try( PreparedStatement ps = c.prepareStatement( "select req_par, input_type, input_value, input_values, show, fjs, store from formular_" + subApp + " where id like ? order by seq" ) )
		{
			ps.setString( 1, "%:" + id + ":%" );
			List<String[]> rows = new ArrayList<String[]>();
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() ) rows.add( new String[] { rs.getString( 1 ), rs.getString( 2 ), rs.getString( 3 ), rs.getString( 4 ), rs.getString( 5 ), rs.getString( 6 ), rs.getString( 7 ) } );
			}
			// asked for another record (a key field's value is not the one it was shown with, or a list without a value of its
			// own picked one) and no error to show: the fields show that record's values
			boolean otherRecord = false;
			for( String[] row : rows )
				otherRecord |= ( row[6] != null && row[6].endsWith( ":key" ) && r.getParameter( row[0] ) != null && r.getParameter( row[0] + "_store" ) != null
					&& !r.getParameter( row[0] ).equals( r.getParameter( row[0] + "_store" ) ) || row[0].equals( r.getParameter( "callField" ) ) && none( row[2] ) )
					&& !StartAction.hasError( r );
			for( String[] row : rows ) field( g, r, c, id, subApp, row[0], row[1], row[2], row[3], row[4], row[5], otherRecord );
		}
		hidden( g, "id", id );
		hidden( g, "lastId", id );
		hidden( g, "redirectClass", r.getParameter( "redirectClass" ) );
		hidden( g, "callField", "" );
		hidden( g, "callFieldValue", "" );
		hidden( g, "flagtime", String.valueOf( System.currentTimeMillis() ) );
		hidden( g, "locale", (String)BASE.getLocales( c, r.getSession(), null )[1] );
		hidden( g, "ids", id );
		hidden( g, "formular_title", "i18n:" + id );
		g.end( "form" );
	}

	/** One field, its hooks called in the order getShow, getInputType, getInputValue, getInputValues, getFJS. */
	private static void field( EngineGenerator g, CRequest r, Connection c, String id, String subApp, String name, String typeCell, String valueCell, String valuesCell, String showCell, String fjsCell, boolean otherRecord ) throws Exception
	{
		String show = hook( showCell, "getShow", subApp, name, r, c );
		if( show == null ) show = cell( showCell );
		boolean hidden = show != null && ( show.equals( "hidden" ) || isSql( show ) && !shown( r, c, show ) );

		String type = cell( typeCell ) == null ? "text" : typeCell;
		String hookType = hook( typeCell, "getInputType", subApp, name, r, c );
		if( hookType != null ) type = hookType.startsWith( "+" ) || hookType.startsWith( ":" ) ? base( type ) + hookType.substring( hookType.startsWith( "+" ) ? 1 : 0 ) : hookType;
		String[] modifiers = type.split( ":" );
		String base = modifiers[0].length() == 0 ? "text" : modifiers[0].toLowerCase();
		hidden |= base.equals( "hidden" );

		String value = null;
		Class<?> valueClass = hookClass( valueCell, subApp );
		if( valueClass != null )
			value = Hooks.method( valueClass, "getInputValue", name, r, c ) != null ? (String)Hooks.call( valueClass, null, "getInputValue", name, r, c ) : (String)Hooks.call( valueClass, null, "getInputValue", id, name, r, c );
		// the posted value before the cell (on a form back with errors also before the hook), but not for a button (it keeps its
		// target) nor for another record (it shows its own values)
		String posted = base.equals( "submit" ) ? null : r.getParameter( name );
		boolean multiple = Arrays.asList( modifiers ).contains( "multiple" ), shownDisabled = Arrays.asList( modifiers ).contains( "disabled" ), back = StartAction.hasError( r );
		// a form back with errors shows a field shown disabled (not posted) as it was shown, unless its hook gives the value for what
		// is posted now; a shown, enabled box or multiple select of the posted page that the browser did not post is unticked or empty
		if( posted == null && shownDisabled && back && none( value ) ) posted = r.getParameter( name + "_store" );
		else if( posted == null && !shownDisabled && !hidden && back && ( base.equals( "checkbox" ) || multiple ) && r.getParameter( name + "_store" ) != null ) posted = "";
		if( none( value ) || posted != null && back ) value = otherRecord ? null : posted;
		else value = run( r, c, value );
		if( value == null ) value = run( r, c, cell( valueCell ) );
		if( value == null && cell( valueCell ) == null ) value = posted;
		if( value == null ) value = "";

		String values = hook( valuesCell, "getInputValues", subApp, name, r, c );
		if( values == null ) values = cell( valuesCell );
		String fjs = hook( fjsCell, "getFJS", subApp, name, r, c );
		if( fjs == null ) fjs = cell( fjsCell );
		// a multiple select's value is a string of flags, '1' at the position of each selected option (posted: the positions selected;
		// a hidden one posts its flags)
		if( multiple && !hidden && posted != null && value == posted ) value = StartAction.flags( r.getParameter( name + "_store" ), r.getParameterValues( name ) );
		List<String[]> options = isSql( values ) ? EngineGenerator.rows( c, values, r ) : null;
		while( multiple && options != null && value.length() < options.size() ) value += "0";

		if( base.equals( "submit" ) )
		{
			if( hidden ) return;
		}
		else hidden( g, name + "_store", back && r.getParameter( name + "_store" ) != null ? r.getParameter( name + "_store" ) : value ); // back with errors: as it was posted
		if( hidden )
		{
			hidden( g, name, value );
			return;
		}
		String disabled = null, callSelf = null, noParam = null, size = null;
		for( int i = 1; i < modifiers.length; i++ )
		{
			if( modifiers[i].equals( "disabled" ) ) disabled = "disabled";
			else if( modifiers[i].equals( "callSelf" ) ) callSelf = "1";
			else if( modifiers[i].equals( "noParam" ) ) noParam = "1";
			else if( modifiers[i].startsWith( "size=" ) ) size = modifiers[i].substring( 5 );
		}
		g.start( "field", "name", name, "type", base, "disabled", disabled, "callSelf", callSelf, "noParam", noParam, "size", size, "multiple", multiple ? "1" : null );
		g.start( "label" );
		g.i18nText( "i18n:" + name );
		g.end( "label" );
		g.start( value.startsWith( "<" ) ? "markup" : "value" );
		g.text( value );
		g.end( value.startsWith( "<" ) ? "markup" : "value" );
		if( options != null )
			for( String[] option : options )
			{
				boolean selected = multiple ? value.charAt( Integer.parseInt( option[0] ) ) == '1' : value.equals( option[0] );
				g.start( "option", "value", option[0], "selected", selected ? "selected" : null );
				g.i18nText( option.length > 1 ? option[1] : option[0] );
				g.end( "option" );
			}
		else if( values != null ) g.element( "link", "href", EngineGenerator.substitute( values, r, c ) );
		if( fjs != null )
		{
			g.start( "fjs" );
			g.text( fjs );
			g.end( "fjs" );
		}
		String error = r.getParameter( name + "_error" );
		if( error != null && error.length() > 0 )
		{
			g.start( "error" );
			g.i18nText( error );
			g.end( "error" );
		}
		g.end( "field" );
	}

	/** The result of the hook named by a "class:" cell; null for another cell or when the hook gives no value. */
	private static String hook( String cell, String method, String subApp, String field, CRequest r, Connection c ) throws Exception
	{
		Class<?> cls = hookClass( cell, subApp );
		String result = cls == null ? null : (String)Hooks.call( cls, null, method, field, r, c );
		return none( result ) ? null : result;
	}

	private static Class<?> hookClass( String cell, String subApp )
	{
		return cell != null && cell.startsWith( "class:" ) ? Hooks.find( cell.substring( 6 ).trim(), subApp ) : null;
	}

	/** A cell that is no hook reference and not empty, else null. */
	private static String cell( String cell )
	{
		return cell == null || cell.length() == 0 || cell.startsWith( "class:" ) ? null : cell;
	}

	/** null, "" and a bare "select " mean "no value". */
	private static boolean none( String s )
	{
		return s == null || s.length() == 0 || s.trim().equalsIgnoreCase( "select" );
	}

	static boolean isSql( String s )
	{
		return s != null && s.trim().regionMatches( true, 0, "select ", 0, 7 );
	}

	/** A literal as it is; SQL gives column 1 of its first row (null without a row). */
	private static String run( CRequest r, Connection c, String s ) throws Exception
	{
		if( !isSql( s ) ) return s;
		List<String[]> rows = EngineGenerator.rows( c, s, r );
		return rows.isEmpty() ? null : rows.get( 0 )[0];
	}

	/** The show rule for SQL: no row, null or false hides the field. */
	private static boolean shown( CRequest r, Connection c, String sql ) throws Exception
	{
		String v = run( r, c, sql );
		return v != null && !v.equalsIgnoreCase( "f" );
	}

	/** The base type of a type cell. */
	private static String base( String type )
	{
		return type.indexOf( ':' ) < 0 ? type : type.substring( 0, type.indexOf( ':' ) );
	}

	private static void hidden( EngineGenerator g, String name, String value ) throws Exception
	{
		if( value != null ) g.element( "hidden", "name", name, "value", value );
	}
}
