package com.quabelor.tplinux.webapp.base;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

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

	/** The first column of the first row, or null. */
	public static String value( String query ) throws SQLException
	{
		try( Connection c = db(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery( query ) )
		{
			return rs.next() ? rs.getString( 1 ) : null;
		}
	}
}
