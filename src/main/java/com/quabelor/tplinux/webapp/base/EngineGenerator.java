package com.quabelor.tplinux.webapp.base;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.ProcessingException;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.cocoon.generation.ServiceableGenerator;
import org.apache.cocoon.xml.SaxBuffer;
import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Generates the XML of the generic pages of a sub-application for the page stylesheets, from the
 * request and the connection that StartAction left in the request attributes: main.html (title,
 * forward link, buttons and the sub-application's menu), formular.html (FormularPage) and the
 * reports of menu_&lt;subApp&gt; (ReportPage). The connection is closed once the page is written.
 */
public class EngineGenerator extends ServiceableGenerator
{
	private static final Logger logger = Logger.getLogger( EngineGenerator.class );
	static final String I18N = "http://apache.org/cocoon/i18n/2.1";

	CRequest crequest;
	TPConnection connection;

	@Override
	public void setup( SourceResolver resolver, Map objectModel, String src, Parameters par ) throws ProcessingException, SAXException, IOException
	{
		super.setup( resolver, objectModel, src, par );
		Request request = ObjectModelHelper.getRequest( objectModel );
		crequest = (CRequest)request.getAttribute( StartAction.CREQUEST );
		connection = (TPConnection)request.getAttribute( StartAction.CONNECTION );
	}

	public void generate() throws SAXException, ProcessingException
	{
		ContentHandler out = contentHandler;
		SaxBuffer buffer = new SaxBuffer();
		try
		{
			contentHandler = buffer;
			try
			{
				page( crequest );
			}
			catch( Exception e )
			{
				// a hook failed: the page becomes the error page
				logger.error( "page " + crequest + " failed", e );
				contentHandler = buffer = new SaxBuffer();
				page( StartAction.errorPage( crequest.getSubApp(), e ) );
			}
		}
		catch( SAXException e )
		{
			throw e;
		}
		catch( Exception e )
		{
			throw new ProcessingException( e );
		}
		finally
		{
			contentHandler = out;
			try
			{
				connection.close();
			}
			catch( SQLException e )
			{
			}
		}
		buffer.toSAX( out );
	}

	void page( CRequest r ) throws Exception
	{
		contentHandler.startDocument();
		contentHandler.startPrefixMapping( "i18n", I18N );
		String page = r.getPageInSubApp();
		start( "page", "subapp", r.getSubApp(), "page", page );
		if( page.equals( "formular.html" ) ) FormularPage.write( this, r, connection );
		else if( page.equals( "main.html" ) ) main( r );
		else ReportPage.write( this, page.substring( 0, page.lastIndexOf( '.' ) ), r, connection );
		end( "page" );
		contentHandler.endPrefixMapping( "i18n" );
		contentHandler.endDocument();
	}

	ContentHandler handler()
	{
		return contentHandler;
	}

	/** main.html: the title, the forward link, the buttons that the request asks for, and the menu. */
	void main( CRequest r ) throws Exception
	{
		start( "title" );
		i18nText( r.getParameter( "title" ) );
		end( "title" );
		element( "forward", "href", r.getParameter( "forwardURL" ) );
		for( String button : new String[] { "backbutton", "closebutton" } )
			if( r.getParameter( button ) != null )
			{
				start( "button", "kind", button );
				i18nText( r.getParameter( button ) );
				end( "button" );
			}
		for( String name : r.getParameterNamesLike( "gobutton_" ) )
		{
			start( "button", "kind", "go", "href", r.getParameter( "gobuttonURL_" + name.substring( 9 ) ) );
			i18nText( r.getParameter( name ) );
			end( "button" );
		}
		element( "include", "js", r.getParameter( "includeJs" ), "call", r.getParameter( "callJs" ) );
		start( "menu" );
		for( String[] entry : rows( connection, "select id, label, href from menu_" + r.getSubApp() + " where seq is not null order by seq", r ) )
		{
			start( "entry", "href", entry[2] != null && entry[2].startsWith( "class:" ) ? "menu.html?entry=" + entry[0] : entry[2] );
			i18nText( entry[1] );
			end( "entry" );
		}
		end( "menu" );
	}

	/** All rows of a query (its place-holders bound, see prepare), each as its column values. */
	static List<String[]> rows( Connection c, String query, CRequest r ) throws SQLException
	{
		List<String[]> rows = new ArrayList<String[]>();
		try( PreparedStatement ps = prepare( c, query, r ); ResultSet rs = ps.executeQuery() )
		{
			while( rs.next() )
			{
				String[] row = new String[rs.getMetaData().getColumnCount()];
				for( int i = 0; i < row.length; i++ ) row[i] = rs.getString( i + 1 );
				rows.add( row );
			}
		}
		return rows;
	}

	/**
	 * The statement of SQL text of a definition or a hook, its place-holders bound as parameters:
	 * $locale$ the translations locale, $name$ the request parameter name ("" when absent); a
	 * place-holder in quotes ('$name$') is one parameter as well.
	 */
	static PreparedStatement prepare( Connection c, String sql, CRequest r ) throws SQLException
	{
		List<String> values = new ArrayList<String>();
		StringBuffer text = new StringBuffer();
		Matcher m = Pattern.compile( "'\\$(\\w+)\\$'|\\$(\\w+)\\$" ).matcher( sql );
		while( m.find() )
		{
			values.add( value( m.group( 1 ) != null ? m.group( 1 ) : m.group( 2 ), r, c ) );
			m.appendReplacement( text, "?" );
		}
		PreparedStatement ps = c.prepareStatement( m.appendTail( text ).toString() );
		for( int i = 0; i < values.size(); i++ ) ps.setString( i + 1, values.get( i ) );
		return ps;
	}

	/** A place-holder $name$ of SQL text or a link URL. */
	static final Pattern PLACE_HOLDER = Pattern.compile( "\\$(\\w+)\\$" );

	/** A link URL with its place-holders ($locale$, $name$) filled in, URL-encoded. */
	static String substitute( String url, CRequest r, Connection c ) throws SQLException
	{
		StringBuffer result = new StringBuffer();
		Matcher m = PLACE_HOLDER.matcher( url );
		while( m.find() )
			m.appendReplacement( result, Matcher.quoteReplacement( URLEncoder.encode( value( m.group( 1 ), r, c ), StandardCharsets.UTF_8 ) ) );
		return m.appendTail( result ).toString();
	}

	private static String value( String name, CRequest r, Connection c )
	{
		String value = name.equals( "locale" ) ? (String)BASE.getLocales( c, r.getSession(), null )[1] : r.getParameter( name );
		return value == null ? "" : value;
	}

	/**
	 * Writes a text in which ":i18n:" marks keys: the parts between the marks alternate between
	 * literal text and a key, and a text that starts with "i18n:" starts with a key.
	 */
	void i18nText( String s ) throws SAXException
	{
		if( s == null ) return;
		if( s.startsWith( "i18n:" ) ) s = ":i18n:" + s.substring( 5 );
		String[] parts = s.split( ":i18n:", -1 );
		for( int i = 0; i < parts.length; i++ )
		{
			if( i % 2 == 0 ) text( parts[i] );
			else if( parts[i].length() > 0 )
			{
				contentHandler.startElement( I18N, "text", "i18n:text", new AttributesImpl() );
				text( parts[i] );
				contentHandler.endElement( I18N, "text", "i18n:text" );
			}
		}
	}

	void start( String name, String... attributes ) throws SAXException
	{
		AttributesImpl a = new AttributesImpl();
		for( int i = 0; i + 1 < attributes.length; i += 2 )
			if( attributes[i + 1] != null ) a.addAttribute( "", attributes[i], attributes[i], "CDATA", attributes[i + 1] );
		contentHandler.startElement( "", name, name, a );
	}

	void end( String name ) throws SAXException
	{
		contentHandler.endElement( "", name, name );
	}

	/** An element with attributes only; skipped when its first attribute has no value. */
	void element( String name, String... attributes ) throws SAXException
	{
		if( attributes.length > 1 && attributes[1] == null ) return;
		start( name, attributes );
		end( name );
	}

	void text( String s ) throws SAXException
	{
		if( s != null && s.length() > 0 ) contentHandler.characters( s.toCharArray(), 0, s.length() );
	}
}
