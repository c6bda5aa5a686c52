package com.quabelor.tplinux.webapp.base;

import java.io.IOException;
import java.util.Map;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.ProcessingException;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.cocoon.generation.ServiceableGenerator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Generates the XML of the generic pages of a sub-application for the page stylesheets:
 * main.html (title, forward link and buttons).
 */
public class EngineGenerator extends ServiceableGenerator
{
	static final String I18N = "http://apache.org/cocoon/i18n/2.1";

	CRequest crequest;

	@Override
	public void setup( SourceResolver resolver, Map objectModel, String src, Parameters par ) throws ProcessingException, SAXException, IOException
	{
		super.setup( resolver, objectModel, src, par );
		crequest = new CRequest( ObjectModelHelper.getRequest( objectModel ) );
	}

	public void generate() throws SAXException
	{
		contentHandler.startDocument();
		contentHandler.startPrefixMapping( "i18n", I18N );
		start( "page", "subapp", crequest.getSubApp() );
		main( crequest );
		end( "page" );
		contentHandler.endPrefixMapping( "i18n" );
		contentHandler.endDocument();
	}

	/** main.html: the title, the forward link and the buttons that the request asks for. */
	void main( CRequest r ) throws SAXException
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
