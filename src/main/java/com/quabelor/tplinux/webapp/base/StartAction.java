package com.quabelor.tplinux.webapp.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.avalon.excalibur.datasource.DataSourceComponent;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.service.ServiceSelector;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.cocoon.acting.ConfigurableServiceableAction;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;

/**
 * The pass that every request of a sub-application goes through first: one TPConnection for the
 * whole request, the page class's redirect, validation of the posted fields by the sub-application's
 * ParameterValidator, redirectPostValid, then dispatch on the resulting page: main.html,
 * formular.html, a report or a form with errors are left to EngineGenerator (the act gives a map
 * and the sitemap renders); a ...Save.html, ...SaveAs.html or ...Delete.html page is the generic
 * save or delete; the act page whose class the sitemap names as src is called; with src "pass" the
 * sitemap's own Cocoon action follows (map entry render is empty); a page that a hook changed is
 * redirected to, and an unknown page is not found.
 * <p>
 * Sign-in is not part of this web application. As a plain stand-in for it, the first request of a
 * session fills the session attributes that the sign-in used to set (pool, locale, empnmbr,
 * empprofile, glaccess, activeStore) from the settings of this action in the root sitemap, then the
 * price multiplier and formats from the local currency (BASE.setSessionVarsFromMedia).
 */
public class StartAction extends ConfigurableServiceableAction implements ThreadSafe
{
	private static final Logger logger = Logger.getLogger( StartAction.class );

	static final String CREQUEST = "base.crequest";
	static final String CONNECTION = "base.connection";
	static final String[] SESSION_SETTINGS = { "pool", "locale", "empnmbr", "empprofile", "glaccess", "activeStore" };
	/** The store cell of a field that is a column of the form's record: &lt;table&gt;.&lt;column&gt;, :key for a key field. */
	static final Pattern COLUMN = Pattern.compile( "(\\w+)\\.(\\w+)(:key)?" );
	/** Parameters that are no form fields, besides the names ending in _store, _error or _orig. */
	static final Set<String> RESERVED = new HashSet<String>( Arrays.asList( "id", "lastId", "redirectClass", "callField", "callFieldValue",
		"flagtime", "locale", "ids", "formular_title", "title", "forwardURL", "backbutton", "closebutton", "direction", "deleteConfirmed",
		"fromRpt", "listReport", "newEntryHref", "rid", "button", "blocale", "pool", "storeSelection", "option" ) );

	public Map act( Redirector redirector, SourceResolver resolver, Map objectModel, String src, Parameters parameters ) throws Exception
	{
		Request request = ObjectModelHelper.getRequest( objectModel );
		Session session = request.getSession( true );
		boolean signIn = session.getAttribute( "empnmbr" ) == null;
		if( signIn )
			for( String name : SESSION_SETTINGS )
				session.setAttribute( name, settings.get( name ) == null ? "" : settings.get( name ) );
		TPConnection conn = getConnection( session );
		CRequest creq = new CRequest( request );
		// a forward that names its form only in ids (the form's hidden ids, as ExtraPluRedirect.goOnDel copies it) is of that form
		if( creq.getParameter( "id" ) == null && creq.getParameter( "ids" ) != null ) creq.replaceParameter( "id", creq.getParameter( "ids" ) );
		String subApp = creq.getSubApp();
		String target = null;
		Map result = null;
		try
		{
			if( signIn ) BASE.setSessionVarsFromMedia( session, conn );
			String page = creq.getPageInSubApp();
			String redirectClass = creq.getParameter( "redirectClass" );
			Class<?> pageClass = Hooks.find( redirectClass != null ? redirectClass : "com.+.Redirector", subApp );
			// the form that a Save, Save As or Delete page stores (lastId) is the form its validator checks (id)
			if( creq.getPageInSubApp().matches( ".*(Save|SaveAs|Delete)\\.html" ) && creq.getParameter( "lastId" ) != null )
				creq.replaceParameter( "id", creq.getParameter( "lastId" ) );
			creq = rebind( request, Hooks.call( pageClass, null, "redirect", creq, conn ), creq );
			// a page handed to another page class for its list report (listReport): that class's redirect finds the report
			if( creq.getParameter( "listReport" ) != null && creq.getParameter( "redirectClass" ) != null && !creq.getParameter( "redirectClass" ).equals( redirectClass ) )
				creq = rebind( request, Hooks.call( Hooks.find( creq.getParameter( "redirectClass" ), subApp ), null, "redirect", creq, conn ), creq );
			// a report is validated too (the fields of the form that posts to it); main.html is not
			if( !creq.getPageInSubApp().equals( "main.html" ) )
			{
				if( creq.getParameter( "id" ) != null ) creq = validate( request, creq, conn );
				creq = rebind( request, Hooks.call( pageClass, null, "redirectPostValid", creq, conn ), creq );
			}
			String newPage = creq.getPageInSubApp();
			if( hasError( creq ) && creq.getParameter( "id" ) != null )
			{
				creq.setPage( "/" + subApp + "/formular.html" );
				result = Collections.singletonMap( "render", "yes" );
			}
			else if( isPresentation( creq, conn ) || newPage.equals( "formular.html" ) )
				result = Collections.singletonMap( "render", "yes" );
			else if( newPage.matches( ".*(Save|SaveAs|Delete)\\.html" ) )
			{
				creq = save( pageClass, creq, conn );
				if( creq.getPageInSubApp().equals( "formular.html" ) ) result = Collections.singletonMap( "render", "yes" );
				else target = creq.toString();
			}
			else if( newPage.equals( "menu.html" ) )
				target = (String)Hooks.call( Hooks.find( menuClass( subApp, creq.getParameter( "entry" ), conn ), subApp ), null, "getHref", creq.getParameter( "entry" ), conn );
			else if( newPage.equals( page ) && "pass".equals( src ) )
				result = Collections.singletonMap( "render", "" );
			else if( newPage.equals( page ) && src != null )
				target = keepClass( new CRequest( act( Hooks.find( src, subApp ), redirector, resolver, objectModel, src, parameters, request, creq, conn ) ), creq ).toString();
			else if( !creq.toString().equals( new CRequest( request ).toString() ) ) target = creq.toString();
		}
		catch( Exception e )
		{
			logger.error( "request " + creq + " failed", e );
			if( !conn.getAutoCommit() ) conn.rollback();
			creq = errorPage( subApp, e );
			result = Collections.singletonMap( "render", "yes" );
		}
		if( result == null || "".equals( result.get( "render" ) ) ) conn.close();
		else
		{
			request.setAttribute( CREQUEST, rebind( request, creq, null ) );
			request.setAttribute( CONNECTION, conn );
		}
		if( target != null ) redirector.redirect( false, target );
		return result;
	}

	/** main.html showing an exception as its title. */
	static CRequest errorPage( String subApp, Exception e )
	{
		CRequest page = new CRequest( "/" + subApp + "/main.html?" );
		page.addParameter( "title", e.toString() );
		page.addParameter( "backbutton", "i18n:go-back" );
		page.addParameter( "closebutton", "i18n:close-window" );
		return page;
	}

	/** A connection of the session's pool, wrapped as a TPConnection. */
	TPConnection getConnection( Session session ) throws Exception
	{
		ServiceSelector selector = (ServiceSelector)manager.lookup( DataSourceComponent.ROLE + "Selector" );
		try
		{
			return new TPConnection( ( (DataSourceComponent)selector.select( session.getAttribute( "pool" ) ) ).getConnection(), session );
		}
		finally
		{
			manager.release( selector );
		}
	}

	/**
	 * The request a hook gave back, bound to the HTTP request (its session and context) when it was
	 * built from a string; the old one when the hook gave none.
	 */
	static CRequest rebind( Request request, Object result, CRequest old )
	{
		CRequest r = (CRequest)result;
		if( r == null ) return old;
		if( r.getRequest() != null ) return r;
		CRequest c = new CRequest( request );
		c.setPage( r.getRequestURI() );
		c.deleteParameter( c.getParameterNamesLike( null ) );
		c.copyParameter( r, r.getParameterNamesLike( null ) );
		return old == null ? c : keepClass( c, old );
	}

	/** A forward to a form that names no page class keeps the class of the request that led to it. */
	static CRequest keepClass( CRequest next, CRequest from )
	{
		if( next.getPageInSubApp().equals( "formular.html" ) && next.getParameter( "redirectClass" ) == null && from.getParameter( "redirectClass" ) != null )
			next.addParameter( "redirectClass", from.getParameter( "redirectClass" ) );
		return next;
	}

	/** main.html or a report page: shown as they are. */
	static boolean isPresentation( CRequest creq, Connection conn ) throws Exception
	{
		String page = creq.getPageInSubApp();
		return page.equals( "main.html" ) || page.endsWith( ".html" ) && ReportPage.isReport( creq.getSubApp(), page.substring( 0, page.length() - 5 ), conn );
	}

	static boolean hasError( CRequest creq )
	{
		for( String name : creq.getParameterNamesLike( "_error" ) )
			if( name.endsWith( "_error" ) && creq.getParameter( name ).length() > 0 ) return true;
		return false;
	}

	/** Each posted field through the sub-application's ParameterValidator.checkParameter. */
	static CRequest validate( Request request, CRequest creq, TPConnection conn ) throws Exception
	{
		String subApp = creq.getSubApp();
		Class<?> validator = Hooks.find( "com.+.ParameterValidator", subApp );
		String form = creq.getParameter( "lastId" ) != null ? creq.getParameter( "lastId" ) : creq.getParameter( "id" );
		Locale locale = (Locale)BASE.getLocales( conn, creq.getSession(), null )[0];
		for( String name : creq.getParameterNamesLike( null ) )
		{
			if( RESERVED.contains( name ) || name.matches( ".*_(store|error|orig)" ) || creq.getParameter( name ) == null ) continue;
			creq = rebind( request, Hooks.call( validator, null, "checkParameter", subApp, request, name.replaceAll( "_\\d+$", "" ), form, creq, name,
				creq.getParameter( name ), conn, locale ), creq );
		}
		// a field that the posted form declares and the request lacks is validated as empty (not when a form is only shown)
		if( !creq.getPageInSubApp().equals( "formular.html" ) )
			try( PreparedStatement ps = conn.prepareStatement( "select req_par from formular_" + subApp + " where id like ? and input_type not like 'submit%'" ) )
			{
				ps.setString( 1, "%:" + form + ":%" );
				ResultSet rs = ps.executeQuery();
				while( rs.next() )
					if( creq.getParameter( rs.getString( 1 ) ) == null )
						creq = rebind( request, Hooks.call( validator, null, "checkParameter", subApp, request, rs.getString( 1 ).replaceAll( "_\\d+$", "" ), form, creq,
							rs.getString( 1 ), "", conn, locale ), creq );
			}
		return creq;
	}

	/** The generic Save, Save As or Delete of a form: the store hooks, the audit, then the result page. */
	static CRequest save( Class<?> pageClass, CRequest creq, TPConnection conn ) throws Exception
	{
		String subApp = creq.getSubApp();
		boolean saveAs = creq.getPageInSubApp().endsWith( "SaveAs.html" ), delete = creq.getPageInSubApp().endsWith( "Delete.html" );
		String form = creq.getParameter( "lastId" ) != null ? creq.getParameter( "lastId" ) : creq.getParameter( "id" );
		if( saveAs && Hooks.call( Hooks.find( "com.+.CheckOverwrite", subApp ), null, "entryExists", creq, conn ) != null )
		{
			creq.setPageInSubApp( "formular.html" );
			creq.replaceParameter( "id", form );
			creq.replaceParameter( "saveas_error", "i18n:entryExists" );
			return creq;
		}
		int n = 0;
		boolean changed = false;
		CRequest next = null;
		Audit audit = new Audit();
		List<String[]> fields = new ArrayList<String[]>();
		try( PreparedStatement ps = conn.prepareStatement( "select req_par, store, input_type, concat( input_value, input_values, show ), input_values from formular_" + subApp + " where id like ? order by seq" ) )
		{
			ps.setString( 1, "%:" + form + ":%" );
			ResultSet rs = ps.executeQuery();
			while( rs.next() ) fields.add( new String[] { rs.getString( 1 ), rs.getString( 2 ), rs.getString( 3 ), rs.getString( 4 ), rs.getString( 5 ) } );
		}
		conn.setAutoCommit( false );
		try
		{
			audit.newEvent( creq );
			audit.setAction( saveAs ? "i18n:insert" : delete ? "i18n:delete" : "i18n:update" );
			n += storeRecord( fields, creq, conn, audit, saveAs, delete );
			if( delete ) next = (CRequest)Hooks.call( pageClass, null, "goOnDel", creq, conn );
			else
			{
				String translationsLocale = (String)BASE.getLocales( conn, creq.getSession(), null )[1];
				for( String[] f : fields )
				{
					String field = f[0], store = f[1];
					String value = creq.getParameter( field ) == null ? "" : creq.getParameter( field );
					if( multiple( f[2] ) ) value = flags( creq.getParameter( field + "_store" ), creq.getParameterValues( field ) );
					if( store != null && store.startsWith( "class:" ) )
					{
						Object rows = Hooks.call( Hooks.find( store.substring( 6 ), subApp ), null, "storeValue", field, value, translationsLocale, creq, conn );
						n += rows == null ? 0 : (Integer)rows;
					}
					String old = creq.getParameter( field + "_store" );
					// a box that stays ticked or unticked is unchanged; unticked now (not posted) it is its unchecked value
					String checked = box( f[2] ) && old != null ? checked( f[4], creq, conn ) : null;
					if( checked != null && ( old.matches( "1|on|t|true" ) || old.equals( checked ) ) == ( creq.getParameter( field ) != null ) ) value = old;
					else if( checked != null && creq.getParameter( field ) == null ) value = checked.replace( '1', '0' );
					// a field shown disabled or as its text (noParam) is not posted: it has not changed
					boolean posted = creq.getParameter( field ) != null || f[2] == null || !f[2].toLowerCase().matches( ".*(disabled|noparam).*" );
					// a hidden field that nothing stores (a flag of the page) is no change of the record
					if( old != null && posted && !old.equals( value ) && ( store == null ? !"hidden".equalsIgnoreCase( f[2] ) : !store.endsWith( ":key" ) ) )
					{
						audit.setValue( field, "i18n:" + field, "", saveAs ? "" : old, value );
						changed = true;
					}
				}
			}
			Integer method = Integer.valueOf( delete ? 1 : 0 );
			Object helper = Hooks.call( Hooks.find( "com.+.AuditHelper", subApp ), null, "handleAudit", audit, creq, conn, method );
			Object formular = Hooks.call( Hooks.find( "com.+.formular", subApp ), null, "handleAudit", audit, creq, conn );
			if( !Boolean.FALSE.equals( helper ) && !Boolean.FALSE.equals( formular )
				&& ( audit.keys.size() > 0 || changed || creq.getParameter( "auditsave" ) != null ) ) audit.save( conn );
			conn.commit();
		}
		catch( Exception e )
		{
			conn.rollback();
			throw e;
		}
		finally
		{
			conn.setAutoCommit( true );
		}
		String title = creq.getParameter( "resultText" ) != null ? creq.getParameter( "resultText" )
			: delete ? "i18n:delete_ok" : n > 0 || changed ? "i18n:save_ok" : "i18n:no_save";
		CRequest back = BASE.getReturnRequest( creq );
		// a Save or Save As goes back to the record it stored: the form's page class and the parameters its cells name ($name$)
		Set<String> keys = new LinkedHashSet<String>( Collections.singleton( "redirectClass" ) );
		for( String[] f : fields ) for( Matcher m = EngineGenerator.PLACE_HOLDER.matcher( f[3] ); m.find(); ) if( !m.group( 1 ).equals( "locale" ) ) keys.add( m.group( 1 ) );
		for( String key : delete ? Collections.<String>emptySet() : keys )
		{
			String value = creq.getParameter( key ) != null ? creq.getParameter( key ) : creq.getParameter( key + "_store" ); // a key shown disabled: the one it was shown with
			if( value != null ) back.replaceParameter( key, value );
		}
		CRequest presentation = BASE.getReturnPresentationSaveDelete( conn, "/" + subApp + "/main.html", title, back );
		if( next != null ) presentation.replaceParameter( "forwardURL", keepClass( next, creq ).toString() );
		return presentation;
	}

	/** Whether a field of this input type is a multiple select. */
	static boolean multiple( String type )
	{
		return type != null && type.toLowerCase().matches( "select(:.*)?:multiple(:.*)?" );
	}

	/** Whether a field of this input type is a check-box that is not shown disabled. */
	static boolean box( String type )
	{
		return type != null && type.toLowerCase().matches( "checkbox(?!.*disabled).*" );
	}

	/** The value a box posts when checked: its input_values select, else 1 (unchecked it stores this value with each 1 a 0). */
	static String checked( String values, CRequest creq, Connection conn ) throws Exception
	{
		List<String[]> checked = FormularPage.isSql( values ) ? EngineGenerator.rows( conn, values, creq ) : null;
		return checked == null || checked.isEmpty() ? "1" : checked.get( 0 )[0];
	}

	/** The flags a multiple select posts: its shown flags (the _store value), '1' at each posted position and '0' elsewhere. */
	static String flags( String shown, String[] positions )
	{
		char[] flags = ( shown == null ? "" : shown ).replaceAll( ".", "0" ).toCharArray();
		for( String p : positions == null ? new String[0] : positions ) flags[Integer.parseInt( p )] = '1';
		return new String( flags );
	}

	/**
	 * Writes the form's record: each field whose store cell is &lt;table&gt;.&lt;column&gt; goes into that
	 * column, and the fields marked &lt;table&gt;.&lt;column&gt;:key find the row (by their _store value
	 * when one was posted; a table without a key field is not written). Save updates the row, or
	 * inserts it when none matches; Save As inserts it; Delete deletes it. Values are bound typed by
	 * the column, an empty field as null. The key fields become the audit entry's keys. Gives the
	 * number of rows written.
	 */
	static int storeRecord( List<String[]> fields, CRequest creq, Connection conn, Audit audit, boolean saveAs, boolean delete ) throws Exception
	{
		Map<String, List<String[]>> tables = new LinkedHashMap<String, List<String[]>>();
		for( String[] f : fields )
		{
			Matcher m = f[1] == null ? null : COLUMN.matcher( f[1] );
			// a field that is not posted (shown disabled) leaves its column as it is, a key field keeps its _store value; an unchecked box
			// stores its unchecked value: the value it posts when checked (its input_values select, else 1) with each 1 a 0; a multiple select its flags
			boolean box = box( f[2] ), posted = creq.getParameter( f[0] ) != null || box || multiple( f[2] );
			if( m == null || !m.matches() || !posted && m.group( 3 ) == null ) continue;
			String old = creq.getParameter( f[0] + "_store" );
			String value = multiple( f[2] ) ? flags( old, creq.getParameterValues( f[0] ) ) : creq.getParameter( f[0] ) != null ? creq.getParameter( f[0] ) : box ? checked( f[4], creq, conn ).replace( '1', '0' )
				: !posted && old != null ? old : "";
			String keyValue = old != null && old.length() > 0 && !saveAs ? old : value;
			if( !tables.containsKey( m.group( 1 ) ) ) tables.put( m.group( 1 ), new ArrayList<String[]>() );
			tables.get( m.group( 1 ) ).add( new String[] { m.group( 2 ), value, m.group( 3 ) == null ? null : keyValue } );
			if( m.group( 3 ) != null ) audit.setKey( f[0], "i18n:" + f[0], "", saveAs ? "" : keyValue, delete ? "" : value );
		}
		int n = 0;
		for( Map.Entry<String, List<String[]>> table : tables.entrySet() )
		{
			List<String[]> columns = table.getValue(), keys = new ArrayList<String[]>();
			StringBuilder names = new StringBuilder(), set = new StringBuilder(), where = new StringBuilder();
			for( String[] column : columns )
			{
				names.append( names.length() > 0 ? ", " : "" ).append( column[0] );
				set.append( set.length() > 0 ? ", " : "" ).append( column[0] ).append( "=?" );
				if( column[2] == null ) continue;
				where.append( where.length() > 0 ? " and " : " where " ).append( column[0] ).append( "=?" );
				keys.add( new String[] { column[0], column[2] } );
			}
			if( keys.isEmpty() ) continue;
			Map<String, Integer> types = new HashMap<String, Integer>();
			try( Statement st = conn.createStatement(); ResultSet rs = st.executeQuery( "select " + names + " from " + table.getKey() + " where false" ) )
			{
				for( int i = 1; i <= rs.getMetaData().getColumnCount(); i++ ) types.put( rs.getMetaData().getColumnName( i ), rs.getMetaData().getColumnType( i ) );
			}
			int rows = 0;
			if( delete ) rows = execute( conn, "delete from " + table.getKey() + where, types, keys );
			else if( !saveAs )
			{
				List<String[]> values = new ArrayList<String[]>( columns );
				values.addAll( keys );
				rows = execute( conn, "update " + table.getKey() + " set " + set + where, types, values );
			}
			if( saveAs || !delete && rows == 0 )
				rows = execute( conn, "insert into " + table.getKey() + " (" + names + ") values (" + set.toString().replaceAll( "\\w+=", "" ) + ")", types, columns );
			n += rows;
		}
		return n;
	}

	/** Runs one statement with values {column, value} bound in order, typed by their columns. */
	private static int execute( Connection conn, String sql, Map<String, Integer> types, List<String[]> values ) throws SQLException
	{
		try( PreparedStatement ps = conn.prepareStatement( sql ) )
		{
			for( int i = 0; i < values.size(); i++ )
			{
				int type = types.get( values.get( i )[0].toLowerCase() );
				if( type == Types.BIT ) type = Types.OTHER; // boolean or bit(n): the server casts the text ("1")
				if( values.get( i )[1].length() == 0 ) ps.setNull( i + 1, type );
				else ps.setObject( i + 1, values.get( i )[1], type );
			}
			return ps.executeUpdate();
		}
	}

	/** The class of a menu entry whose href is class:&lt;Class&gt;. */
	static String menuClass( String subApp, String entry, Connection conn ) throws Exception
	{
		try( PreparedStatement ps = conn.prepareStatement( "select href from menu_" + subApp + " where id=?" ) )
		{
			ps.setString( 1, entry );
			ResultSet rs = ps.executeQuery();
			return rs.next() && rs.getString( 1 ).startsWith( "class:" ) ? rs.getString( 1 ).substring( 6 ) : null;
		}
	}

	/**
	 * Calls act(..., connection) of a new instance of the act class, with a request that shows the
	 * parameters as the hooks left them; gives the page it returns as "1" (main.html without one).
	 */
	static String act( Class<?> actClass, Redirector redirector, SourceResolver resolver, Map objectModel, String src, Parameters parameters,
		final Request request, final CRequest creq, TPConnection conn ) throws Exception
	{
		Map model = new HashMap( objectModel );
		model.put( ObjectModelHelper.REQUEST_OBJECT, Proxy.newProxyInstance( Request.class.getClassLoader(), new Class[] { Request.class }, ( proxy, m, args ) -> {
			switch( m.getName() )
			{
				case "getParameter": return creq.getParameter( (String)args[0] );
				case "getParameterValues": return creq.getParameterValues( (String)args[0] );
				case "getParameterNames": return creq.getParameterNames();
				case "getQueryString": return creq.getQueryString();
				default:
					try
					{
						return m.invoke( request, args );
					}
					catch( InvocationTargetException e )
					{
						throw e.getCause();
					}
			}
		} ) );
		Map result = (Map)Hooks.call( actClass, actClass.getDeclaredConstructor().newInstance(), "act", redirector, resolver, model, src, parameters, conn );
		if( !conn.getAutoCommit() )
		{
			conn.commit();
			conn.setAutoCommit( true );
		}
		Object page = result == null ? null : result.get( "1" );
		return page == null ? "/" + creq.getSubApp() + "/main.html" : page.toString();
	}
}
