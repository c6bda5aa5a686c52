package com.quabelor.tplinux.webapp.base;

import java.lang.reflect.Field;

import javax.servlet.Servlet;

import org.apache.cocoon.servlet.CocoonServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the web application in embedded Jetty at context path "/". Settings (system properties):
 * tplinux.port (8080; 0 takes a free port) and tplinux.webapp (the web application folder,
 * src/main/webapp).
 */
public class Launcher
{
	public static void main( String[] args ) throws Exception
	{
		Server server = start( Integer.getInteger( "tplinux.port", 8080 ) );
		System.out.println( "tplinux webapp started on http://localhost:" + port( server ) + "/storemgnt/main.html" );
		server.join();
	}

	/** Starts the server; throws when Cocoon failed to initialise. */
	public static Server start( int port ) throws Exception
	{
		Server server = new Server( port );
		WebAppContext context = new WebAppContext( System.getProperty( "tplinux.webapp", "src/main/webapp" ), "/" );
		context.setParentLoaderPriority( true );
		context.getSessionHandler().setSessionIdPathParameterName( "none" ); // session by cookie only
		server.setHandler( context );
		server.start();
		ServletHolder holder = context.getServletHandler().getServlet( "Cocoon" );
		Field exception = CocoonServlet.class.getDeclaredField( "exception" );
		exception.setAccessible( true );
		Servlet servlet = holder.isAvailable() ? holder.getServlet() : null;
		while( servlet instanceof ServletHolder.Wrapper ) servlet = ( (ServletHolder.Wrapper)servlet ).getWrapped();
		Exception failure = servlet == null ? new IllegalStateException( "Cocoon servlet unavailable" ) : (Exception)exception.get( servlet );
		if( failure != null )
		{
			server.stop();
			throw new IllegalStateException( "Cocoon failed to initialise", failure );
		}
		return server;
	}

	public static int port( Server server )
	{
		return ( (ServerConnector)server.getConnectors()[0] ).getLocalPort();
	}
}
