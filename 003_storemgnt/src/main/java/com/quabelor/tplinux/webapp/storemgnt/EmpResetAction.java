/*
 * Resets one column of an employee row to 0 as a Cocoon action and records the change in the audit
 * trail. act picks the data source named by the session's "pool" attribute and asks a shell script
 * for the server number. On any server other than "1" it first copies the row into
 * employee_cdbtemp, zeroes the column there and starts a background backfill. It then zeroes the
 * column in employee, with backfill switched off for that one statement, and saves an audit event
 * holding the old and new value. compose must run before act, because it sets the selector that
 * act uses to switch pools.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.Audit;
import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.TPConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.excalibur.datasource.DataSourceComponent;
import org.apache.avalon.framework.component.ComponentException;
import org.apache.avalon.framework.component.ComponentManager;
import org.apache.avalon.framework.component.ComponentSelector;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.cocoon.acting.ConfigurableComposerAction;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.environment.SourceResolver;

public class EmpResetAction extends ConfigurableComposerAction implements ThreadSafe
{
	static public String SVNid = "$Id: EmpResetAction.java 7706 2008-03-11 08:53:36Z jdoe $";
	/**
	 * The selector and data source are set in compose and shared by all requests, since a
	 * ThreadSafe action is a single instance; act reads and swaps them only inside
	 * synchronized(this).
	 */
	ComponentSelector selector = null;
	DataSourceComponent datasource = null;
	/**
	 * pool and lastPool start equal, so the data source selected in compose for "webapp" is reused
	 * until a session names another pool.
	 */
	String pool = "webapp";
	String lastPool = pool;

	public Map<String, String> act( Redirector redirector, SourceResolver resolver, Map objectModel, String src, Parameters parameters ) throws Exception
	{
		// Stays empty on success; on failure it gets key "1" (the page) and key "2" (the encoded
		// title), so both outcomes return a non-null map.
		Map l_hmResult = new HashMap();
		Request request = (Request)ObjectModelHelper.getRequest( objectModel );
		CRequest crequest = new CRequest( request );
		Session session = request.getSession( false );

	    	    /* 
	    	    *  Test if the pool has changed. Use connection pool definition from the 
	    	    *  session object (default: pool="webapp"). 
	    	    */
		String l_pool = ( session == null ) ? null : (String)session.getAttribute( "pool" );
		// A missing session or a missing attribute both fall back to the default pool "webapp".
		if( l_pool == null ) l_pool = "webapp";
		DataSourceComponent l_datasource;
		synchronized( this )
		{
		pool = l_pool;
		// The selector is called only when the pool differs from the last one selected; the local
		// copy lets the rest of the request use the chosen source after the lock is released.
		if( !pool.equals( lastPool ) )
		{
		    datasource = (DataSourceComponent)selector.select( pool );
		    lastPool = pool;
         	}
		l_datasource = datasource;
		}
    	    /* 
    	     *  Create a TPConnection wrapper around the pooled connection.
    	     * */
		Connection connection = null;
		try
		{

			connection = new TPConnection( l_datasource.getConnection(), session );
			String empnmbr = crequest.getParameter( "empnmbr" );
			String column = crequest.getParameter( "column" );
			String old_val = crequest.getParameter( "value" );
			// A missing value becomes "" so the audit record still has an old value.
			if( old_val == null ) old_val = "";
			// the column name is put into the SQL text, so only plain identifiers are allowed
			if( column == null || !column.matches( "[A-Za-z_][A-Za-z0-9_]*" ) ) throw new Exception( "invalid column: " + column );
			String server_num = "1";
			String str = "";
			Runtime runtime = Runtime.getRuntime();
	    /* 
	     *  1. Get the server number
	     */
			Process process = runtime.exec( "/home/tplinux/webapp/bin/getServerNum.sh" );
			// The script must exit before its output is read; only the first line is used as the
			// server number.
			process.waitFor();
			BufferedReader inputstream = new BufferedReader( new InputStreamReader( process.getInputStream() ) );
			server_num = inputstream.readLine();
			inputstream.close();
			// Releases the process pipes; errors while closing them are ignored.
			closeStreams( process );
			if( server_num == null ) throw new Exception( "getServerNum.sh returns nothing!" );
			if( server_num.equals( "1" ) == false )
			{


		     /* 
		      *  2. If this is not server 1, copy the original data to the employee_cdbtemp
		      *     table and set the column to 0 there.
		      */	
				PreparedStatement ps = connection.prepareStatement( "insert into employee_cdbtemp select 0, * from employee where empnmbr=?" );
				// empnmbr is parsed here, so a missing or non-numeric number throws
				// NumberFormatException, which the catch below turns into the error result.
				ps.setInt( 1, Integer.parseInt( empnmbr ) );
				ps.executeUpdate();
				ps.close();
				ps = connection.prepareStatement( "update employee_cdbtemp set " + column + "=0" + " where empnmbr=?" );
				ps.setInt( 1, Integer.parseInt( empnmbr ) );
				ps.executeUpdate();
				ps.close();

		      /*
				*  3. Start the backfill for the employee table.
				*/
				process = runtime.exec( "/home/tplinux/postgresql/bin/backfill.sh employee" );
				// The backfill script is not waited for here; a daemon thread waits for it and
				// closes its streams, so the request returns without blocking on it.
				closeWhenDone( process );
			}

		    /* 
		     *  4. Update the employee table by setting to 0 the requested column. Utilize
		     *     the prepared statement method to assign a value to the key value. Set the key
		     *     to no backfil
		     */
			PreparedStatement ps = connection.prepareStatement( "update employee set " + column + "=0" + " where empnmbr=?" );
			ps.setInt( 1, Integer.parseInt( empnmbr ) );
			// Backfill is disabled only around this update and re-enabled in finally even when the
			// update throws, so later statements on this connection run with backfill again.
			BASE.skipBackfill( connection ); //no backfill
			try
			{
				ps.executeUpdate();
			}
			finally
			{
				BASE.enableBackfill( connection ); // re-enable backfill
				ps.close();
			}
	
        	    /*
	             * 5.  Update audit trail
		     */
			Audit audit = new Audit();
			audit.newEvent( crequest );
			audit.setAction( "i18n:reset" ); 
			audit.setKey( "empnmbr", "i18n:empnmbr", "", null, "" + empnmbr );
			// The old value is whatever the client sent in "value"; the new value is always "0".
			audit.setValue( column, "i18n:" + column, "", old_val, "0" );
			audit.save( connection );
		}
		catch( Exception e )
		{
			e.printStackTrace();
			l_hmResult.put( "1", "main.html" );
			// For example, a NumberFormatException for "abc" gives
			// title=java.lang.NumberFormatException%3A+For+input+string%3A+%22abc%22.
			l_hmResult.put( "2", "title=" + URLEncoder.encode( e.toString(), "UTF-8" ) );

		}
		finally
		{
			if( connection != null )
			{
				try
				{
					// Close errors are swallowed so they cannot replace the result map built
					// above.
					connection.close();
				}
	  	    	catch( SQLException sqle )
				{
				}
			}
			connection = null;
		}
		return l_hmResult;
	}


	@Override
 	public void compose( ComponentManager manager ) throws ComponentException
	{
		super.compose( manager );
        	// Looks up the selector for data source roles and selects the default pool, so act has
        	// a data source before any session changes the pool.
        	this.selector = (ComponentSelector)manager.lookup( DataSourceComponent.ROLE + "Selector" );
        	this.datasource = (DataSourceComponent)selector.select( pool );
	}

	private static void closeStreams( Process p )
	{
		// Each stream is closed separately so that one failing close does not skip the others.
		try { p.getOutputStream().close(); } catch( IOException e ) {}
		try { p.getInputStream().close(); } catch( IOException e ) {}
		try { p.getErrorStream().close(); } catch( IOException e ) {}
	}

	private static void closeWhenDone( final Process p )
	{
		Thread t = new Thread()
		{
			public void run()
			{
				// An interrupt ends the wait early; the streams are closed either way.
				try { p.waitFor(); } catch( InterruptedException e ) {}
				closeStreams( p );
			}
		};
		// Runs as a daemon so that a long-running backfill does not keep the JVM alive.
		t.setDaemon( true );
		t.start();
	}
}
