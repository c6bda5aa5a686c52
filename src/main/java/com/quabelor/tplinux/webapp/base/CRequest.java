package com.quabelor.tplinux.webapp.base;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.Session;
import org.apache.log4j.Logger;

/**
 * A request or URL of the web application as the hooks see it: a page path (without the context
 * path, e.g. "/storemgnt/formular.html") and an ordered list of parameters that may repeat.
 * Parameter values are kept decoded; toString() gives the URL again with encoded values, and a text
 * that had neither "?" nor parameters comes back unchanged.
 */
public class CRequest
{
	private static final Logger logger = Logger.getLogger( CRequest.class );

	private String path;
	private boolean hadQuery;
	private final Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();
	private Request request;

	/** Snapshot of a Cocoon request: its page path and all parameters with all values. */
	public CRequest( Request r )
	{
		request = r;
		path = r.getRequestURI().substring( r.getContextPath().length() );
		for( Enumeration e = r.getParameterNames(); e.hasMoreElements(); )
		{
			String name = (String)e.nextElement();
			String[] values = r.getParameterValues( name );
			for( int i = 0; values != null && i < values.length; i++ ) addParameter( name, values[i] );
		}
	}

	/** Parses "path[?query]"; values are URL-decoded. */
	public CRequest( String url )
	{
		int q = url.indexOf( '?' );
		hadQuery = q >= 0;
		path = hadQuery ? url.substring( 0, q ) : url;
		if( !hadQuery ) return;
		for( String pair : url.substring( q + 1 ).split( "&" ) )
		{
			if( pair.length() == 0 ) continue;
			int eq = pair.indexOf( '=' );
			addParameter( decode( eq < 0 ? pair : pair.substring( 0, eq ) ), eq < 0 ? "" : decode( pair.substring( eq + 1 ) ) );
		}
	}

	/** Independent copy: path, parameters and the originating request. */
	public CRequest( CRequest other )
	{
		path = other.path;
		hadQuery = other.hadQuery;
		request = other.request;
		for( Map.Entry<String, List<String>> e : other.parameters.entrySet() ) parameters.put( e.getKey(), new ArrayList<String>( e.getValue() ) );
	}

	public String getParameter( String name )
	{
		List<String> values = parameters.get( name );
		return values == null ? null : values.get( 0 );
	}

	public String[] getParameterValues( String name )
	{
		List<String> values = parameters.get( name );
		return values == null ? null : values.toArray( new String[values.size()] );
	}

	public Enumeration getParameterNames()
	{
		return Collections.enumeration( new ArrayList<String>( parameters.keySet() ) );
	}

	/** Names that contain part; null gives all names. */
	public String[] getParameterNamesLike( String part )
	{
		List<String> names = new ArrayList<String>();
		for( String name : parameters.keySet() )
			if( part == null || name.indexOf( part ) >= 0 ) names.add( name );
		return names.toArray( new String[names.size()] );
	}

	/** Appends a value; a name may repeat. */
	public void addParameter( String name, String value )
	{
		List<String> values = parameters.get( name );
		if( values == null ) parameters.put( name, values = new ArrayList<String>() );
		values.add( value == null ? "" : value );
	}

	/** Adds a parameter without a value (a flag). */
	public void addParameter( String name )
	{
		addParameter( name, "" );
	}

	/** Leaves exactly this one value; adds the parameter if it is absent. */
	public void replaceParameter( String name, String value )
	{
		List<String> values = parameters.get( name );
		if( values == null ) addParameter( name, value );
		else
		{
			values.clear();
			values.add( value == null ? "" : value );
		}
	}

	public void deleteParameter( String name )
	{
		parameters.remove( name );
	}

	/** Deletes each name; null and empty entries are skipped. */
	public void deleteParameter( String[] names )
	{
		for( int i = 0; names != null && i < names.length; i++ )
			if( names[i] != null && names[i].length() > 0 ) parameters.remove( names[i] );
	}

	/** Deletes the parameters whose values are all empty. */
	public void deleteEmptyParameter()
	{
		for( Iterator<List<String>> it = parameters.values().iterator(); it.hasNext(); )
			if( String.join( "", it.next() ).length() == 0 ) it.remove();
	}

	/** Copies the listed parameters with all their values from another request. */
	public void copyParameter( CRequest from, String[] names )
	{
		for( String name : names )
		{
			String[] values = from.getParameterValues( name );
			if( values == null ) continue;
			deleteParameter( name );
			for( String value : values ) addParameter( name, value );
		}
	}

	public String getRequestURI()
	{
		return path;
	}

	public String getQueryString()
	{
		StringBuilder query = new StringBuilder();
		for( Map.Entry<String, List<String>> e : parameters.entrySet() )
			for( String value : e.getValue() )
				query.append( query.length() == 0 ? "" : "&" ).append( encode( e.getKey() ) ).append( '=' ).append( encode( value ) );
		return query.toString();
	}

	public Session getSession()
	{
		return request == null ? null : request.getSession( false );
	}

	public Request getRequest()
	{
		return request;
	}

	/** The sub-application: the first segment of an absolute page path, else that of the originating request. */
	public String getSubApp()
	{
		String[] segments = path.split( "/" );
		if( path.startsWith( "/" ) && segments.length > 2 ) return segments[1];
		if( request == null ) return null;
		CRequest origin = new CRequest( request );
		return origin.path.equals( path ) ? null : origin.getSubApp();
	}

	/** The page: the last segment of the path. */
	public String getPageInSubApp()
	{
		return path.substring( path.lastIndexOf( '/' ) + 1 );
	}

	/** Replaces the last segment of the path. */
	public void setPageInSubApp( String page )
	{
		path = path.substring( 0, path.lastIndexOf( '/' ) + 1 ) + page;
	}

	/** Replaces the whole path. */
	public void setPage( String page )
	{
		path = page;
	}

	/** Logs the parameters sorted by name (with values when withValues is set), for debugging. */
	public void printAlphabetic( boolean withValues )
	{
		if( !logger.isDebugEnabled() ) return;
		StringBuilder text = new StringBuilder( path );
		for( String name : new TreeSet<String>( parameters.keySet() ) )
			text.append( "\n  " ).append( name ).append( withValues ? "=" + parameters.get( name ) : "" );
		logger.debug( text );
	}

	public void printAlphabetic()
	{
		printAlphabetic( false );
	}

	@Override
	public String toString()
	{
		String query = getQueryString();
		return hadQuery || query.length() > 0 ? path + "?" + query : path;
	}

	private static String encode( String text )
	{
		try
		{
			return URLEncoder.encode( text, "UTF-8" );
		}
		catch( UnsupportedEncodingException e )
		{
			throw new IllegalStateException( e );
		}
	}

	/** Decodes a URL-encoded text; a text that is not valid URL encoding is kept as it is. */
	private static String decode( String text )
	{
		try
		{
			return URLDecoder.decode( text, "UTF-8" );
		}
		catch( IllegalArgumentException | UnsupportedEncodingException e )
		{
			return text;
		}
	}
}
