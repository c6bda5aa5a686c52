package com.quabelor.tplinux.webapp.base;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;

/** The web application, started once for the whole test run on a free port, and the database of the setup. */
public class WebApp
{
	private static Server server;
	private final HttpClient client = HttpClient.newBuilder().cookieHandler( new CookieManager() ).followRedirects( HttpClient.Redirect.NEVER ).build();

	static synchronized String base() throws Exception
	{
		if( server == null ) server = Launcher.start( 0 );
		return "http://127.0.0.1:" + Launcher.port( server );
	}

	/** GET of a path such as "/storemgnt/main.html?title=x"; a new WebApp is a new browser session. */
	public HttpResponse<String> get( String path ) throws Exception
	{
		return client.send( HttpRequest.newBuilder( URI.create( base() + path ) ).build(), HttpResponse.BodyHandlers.ofString() );
	}

	/** POST of a form (name=value&amp;... as a browser encodes it) to a path. */
	public HttpResponse<String> post( String path, String form ) throws Exception
	{
		return client.send( HttpRequest.newBuilder( URI.create( base() + path ) ).header( "Content-Type", "application/x-www-form-urlencoded" )
			.POST( HttpRequest.BodyPublishers.ofString( form ) ).build(), HttpResponse.BodyHandlers.ofString() );
	}

	/**
	 * Posts the form of a page as a browser does: its enabled fields (a box only when checked, a
	 * select's selected options or its first), the values set ("name=value", "name=" unchecks a box,
	 * "name=a,b" selects options of a multiple select), and the pressed button alone to its
	 * formaction; with button null, the first value set is a callSelf field's change.
	 */
	public HttpResponse<String> press( String path, String page, String button, String... sets ) throws Exception
	{
		String form = page.substring( page.indexOf( "<form" ), page.indexOf( "</form>" ) ), action = attribute( form, "action" );
		Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
		Map<String, String> boxes = new HashMap<String, String>();
		List<String> selects = new ArrayList<String>();
		List<String> pressed = null;
		for( Matcher m = Pattern.compile( "<(input|select|textarea|button)([^>]*)>" ).matcher( form ); m.find(); )
		{
			String tag = m.group( 1 ), attributes = m.group( 2 ), name = attribute( attributes, "name" ), value = attribute( attributes, "value" );
			if( name == null || attributes.contains( " disabled" ) ) continue;
			List<String> values = new ArrayList<String>();
			if( tag.equals( "button" ) )
			{
				if( name.equals( button ) ) pressed = Arrays.asList( name, value );
				if( name.equals( button ) && attribute( attributes, "formaction" ) != null ) action = attribute( attributes, "formaction" );
				continue;
			}
			else if( tag.equals( "select" ) )
			{
				selects.add( name );
				String options = form.substring( m.end(), form.indexOf( "</select>", m.end() ) );
				String first = null;
				for( Matcher o = Pattern.compile( "<option value=\"([^\"]*)\"( selected)?" ).matcher( options ); o.find(); )
				{
					if( first == null ) first = text( o.group( 1 ) );
					if( o.group( 2 ) != null ) values.add( text( o.group( 1 ) ) );
				}
				if( values.isEmpty() && first != null && !attributes.contains( "multiple" ) ) values.add( first );
			}
			else if( tag.equals( "textarea" ) ) values.add( text( form.substring( m.end(), form.indexOf( "</textarea>", m.end() ) ) ) );
			else if( "checkbox".equals( attribute( attributes, "type" ) ) )
			{
				if( value == null ) value = "on"; // what a browser posts for a box without a value
				boxes.put( name, value );
				if( attributes.contains( " checked" ) ) values.add( value );
			}
			else values.add( value == null ? "" : value );
			fields.computeIfAbsent( name, n -> new ArrayList<String>() ).addAll( values );
		}
		for( String set : sets )
		{
			String name = set.substring( 0, set.indexOf( '=' ) ), value = set.substring( set.indexOf( '=' ) + 1 );
			if( !fields.containsKey( name ) ) throw new IllegalArgumentException( "no enabled field " + name + " on the page" );
			fields.put( name, boxes.containsKey( name ) ? value.isEmpty() ? new ArrayList<String>() : Arrays.asList( boxes.get( name ) )
				: Arrays.asList( selects.contains( name ) ? value.split( "," ) : new String[] { value } ) );
		}
		if( button == null )
		{
			fields.put( "callField", Arrays.asList( sets[0].substring( 0, sets[0].indexOf( '=' ) ) ) );
			fields.put( "callFieldValue", Arrays.asList( sets[0].substring( sets[0].indexOf( '=' ) + 1 ) ) );
		}
		else if( pressed == null ) throw new IllegalArgumentException( "no enabled button " + button + " on the page" );
		StringBuilder body = new StringBuilder();
		for( Map.Entry<String, List<String>> f : fields.entrySet() )
			for( String value : f.getValue() ) body.append( body.length() > 0 ? "&" : "" ).append( URLEncoder.encode( f.getKey(), "UTF-8" ) ).append( '=' ).append( URLEncoder.encode( value, "UTF-8" ) );
		if( pressed != null ) body.append( '&' ).append( URLEncoder.encode( pressed.get( 0 ), "UTF-8" ) ).append( '=' ).append( URLEncoder.encode( pressed.get( 1 ), "UTF-8" ) );
		return post( URI.create( path ).resolve( action ).toString(), body.toString() );
	}

	/** The value of an attribute in a tag's attributes, entities decoded; null without it. */
	private static String attribute( String attributes, String name )
	{
		Matcher m = Pattern.compile( "\\s" + name + "=\"([^\"]*)\"" ).matcher( attributes );
		return m.find() ? text( m.group( 1 ) ) : null;
	}

	private static String text( String html )
	{
		return html.replace( "&lt;", "<" ).replace( "&gt;", ">" ).replace( "&quot;", "\"" ).replace( "&#39;", "'" ).replace( "&amp;", "&" );
	}

	/** The decoded Location a response redirects to, or its body when it doesn't. */
	public static String location( HttpResponse<String> r )
	{
		return URLDecoder.decode( r.headers().firstValue( "Location" ).orElse( r.body() ), StandardCharsets.UTF_8 );
	}

	public static Connection db() throws SQLException
	{
		return DriverManager.getConnection( "jdbc:postgresql://localhost:5432/tplinux?stringtype=unspecified", "tplinux", "tplinux" );
	}

	public static void sql( String... statements ) throws SQLException
	{
		try( Connection c = db(); Statement s = c.createStatement() )
		{
			for( String statement : statements ) s.execute( statement );
		}
	}

	/**
	 * The statements that put back as they are now the rows of "table where condition" (each argument), for the
	 * shipped rows a test must change and the rows it adds to a shipped table: WebApp.sql( kept ) after the test.
	 */
	public static String[] keep( String... rows ) throws SQLException
	{
		List<String> back = new ArrayList<String>();
		for( String r : rows )
		{
			String table = r.substring( 0, r.indexOf( ' ' ) );
			back.add( "delete from " + r );
			back.add( "insert into " + table + " select * from json_populate_recordset(null::" + table + ", '"
				+ value( "select coalesce(json_agg(t), '[]') from " + table + " t" + r.substring( table.length() ) ).replace( "'", "''" ) + "')" );
		}
		return back.toArray( new String[0] );
	}

	/** The first column of the first row, or null. */
	public static String value( String query ) throws SQLException
	{
		try( Connection c = db(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery( query ) )
		{
			return rs.next() ? rs.getString( 1 ) : null;
		}
	}
}
