/*
 * Tests client activation and the basic client and POS configuration, partly through the pages and
 * partly by calling the helper and Cocoon actions directly. Before each test keep captures the
 * settings and the Demo rows the configuration writes, and after each test they are replayed. Most
 * tests also reset the activated client at their end. act builds an action's environment from
 * dynamic proxies: a component manager and selector whose every method leads to a data source with
 * one real connection, and a request that answers only getParameter and getContextPath.
 */
package com.quabelor.tplinux.webapp.commonpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.excalibur.datasource.DataSourceComponent;
import org.apache.avalon.framework.component.ComponentManager;
import org.apache.avalon.framework.component.ComponentSelector;
import org.apache.cocoon.acting.ConfigurableComposerAction;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Request;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.WebApp;
import com.quabelor.tplinux.webapp.commonpt.additionalconfig.ClientActivationHelper;
import com.quabelor.tplinux.webapp.commonpt.additionalconfig.UpdateBasicClientConfigurationAction;
import com.quabelor.tplinux.webapp.commonpt.additionalconfig.UpdateBasicPOSConfigurationAction;

/**
 * Client activation and the basic database and POS configuration: through the pages a wrong, empty or missing
 * authorization code is refused and nothing runs; the work behind the check is entered as the request pass
 * does once validation has passed.
 */
class ConfigurationTest
{
	/**
	 * Query for the activated client setting, compared after activation attempts.
	 */
	static final String ACTIVATED = "select configvalue from configtpl where subapp='commonpt_config' and configkey='config_activated_client'";
	/**
	 * Assigned by the BeforeEach hook before every test.
	 */
	String[] kept;

	/** The settings and the rows of the client Demo that the configuration writes, put back after each test. */
	@BeforeEach
	void keep() throws Exception
	{
		kept = WebApp.keep( "configtpl where subapp in ('commonpt', 'commonpt_config')", "invoices_config where param='invsrvln' and seq in (1, 2)",
			"disc_pro where promotion_id='DEMO'", "disc_gq where groupqualifier_id='DEMO'" );
	}

	@AfterEach
	void putBack() throws Exception
	{
		WebApp.sql( kept );
	}

	static void activated( String client ) throws Exception
	{
		// Sets the activated client directly in configtpl, without going through the activation
		// pages.
		WebApp.sql( "update configtpl set configvalue='" + client + "' where subapp='commonpt_config' and configkey='config_activated_client'" );
	}

	/** The Cocoon action's act, with the pool of the database and a request of these parameters. */
	static String act( ConfigurableComposerAction action, String... parameters ) throws Exception
	{
		Map<String, String> values = new HashMap<String, String>();
		// parameters alternate name and value, so an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for( int i = 0; i < parameters.length; i += 2 ) values.put( parameters[i], parameters[i + 1] );
		Connection c = WebApp.db();
		// The data source proxy returns the one connection for getConnection and null for any
		// other method.
		Object pool = Proxy.newProxyInstance( loaderOf( DataSourceComponent.class ), new Class[] { DataSourceComponent.class },
			( p, m, a ) -> m.getName().equals( "getConnection" ) ? c : null );
		// Every method of the selector returns the pool and every method of the manager returns
		// the selector, so whatever compose looks up resolves to the data source.
		Object selector = Proxy.newProxyInstance( loaderOf( ComponentSelector.class ), new Class[] { ComponentSelector.class }, ( p, m, a ) -> pool );
		action.compose( (ComponentManager)Proxy.newProxyInstance( loaderOf( ComponentManager.class ), new Class[] { ComponentManager.class }, ( p, m, a ) -> selector ) );
		// getContextPath answers empty, which the expected pages below reflect by starting at
		// '/commonpt'; other request methods return null.
		Object request = Proxy.newProxyInstance( loaderOf( Request.class ), new Class[] { Request.class },
			( p, m, a ) -> m.getName().equals( "getParameter" ) ? values.get( a[0] ) : m.getName().equals( "getContextPath" ) ? "" : null );
		Map<String, Object> model = new HashMap<String, Object>();
		model.put( ObjectModelHelper.REQUEST_OBJECT, request );
		// The remaining act arguments are null; the defaultpage entry of the returned map is the
		// page the action leads to.
		return (String)action.act( null, null, model, null, null ).get( "defaultpage" );
	}

	private static ClassLoader loaderOf( Class<?> c )
	{
		return c.getClassLoader();
	}

	@Test
	void activationRefusesAWrongOrMissingCode() throws Exception
	{
		activated( "" );
		WebApp app = new WebApp();
		// With no activated client, the activation form offers Demo as a choice.
		assertTrue( app.get( "/commonpt/formular.html?id=client_activation" ).body().contains( "<option value=\"Demo\">Demo</option>" ) );
		// A wrong code, an empty code and no code parameter at all are each refused.
		for( String code : new String[] { "&authorizationcode=00000", "&authorizationcode=", "" } )
		{
			HttpResponse<String> r = app.post( "/commonpt/client_activationSave.html", "id=client_activation&lastId=client_activation&client=Demo" + code );
			assertTrue( r.body().contains( "Authorization failed" ), r.body() );
		}
		// the form saved is the one checked, whatever id the request names
		HttpResponse<String> r = app.post( "/commonpt/client_activationSave.html", "id=InvoiceParam&lastId=client_activation&client=Demo&authorizationcode=00000" );
		assertTrue( r.body().contains( "Authorization failed" ), r.body() );
		// None of the four posts activated a client.
		assertEquals( "", WebApp.value( ACTIVATED ) );
	}

	@Test
	void activationRunsTheClientsInstallScript() throws Exception
	{
		WebApp.sql( "update configtpl set configvalue='0' where subapp='commonpt' and configkey='save_invoices_to_file'" );
		try( Connection c = WebApp.db() )
		{
			// Enters storeValue as the request pass would after validation. It returns 1, sets the
			// activated client to Demo and, through the client's install script, switches
			// save_invoices_to_file to 1.
			assertEquals( 1, ClientActivationHelper.storeValue( "client", "Demo", "en", new CRequest( "/commonpt/client_activationSave.html?id=client_activation" ), c ) );
		}
		assertEquals( "Demo", WebApp.value( ACTIVATED ) );
		assertEquals( "1", WebApp.value( "select configvalue from configtpl where subapp='commonpt' and configkey='save_invoices_to_file'" ) );
		activated( "" );
	}

	@Test
	void basicConfigurationRefusesAWrongCodeAndTooManyPos() throws Exception
	{
		activated( "Demo" );
		WebApp.sql( "update configtpl set configvalue=null where subapp='commonpt_config' and configkey='config_number_of_pos'" );
		WebApp app = new WebApp();
		// A POS count of 300 and a wrong code produce both errors in one answer.
		String body = app.post( "/commonpt/UpdateBasicClientConfiguration.html", "id=basic_client_configuration&posnumber=300&authorizationcode=00000" ).body();
		assertTrue( body.contains( "Wrong number of POSs" ) && body.contains( "Authorization failed" ), body );
		// With the form id but no code, the post is refused.
		assertTrue( app.post( "/commonpt/UpdateBasicClientConfiguration.html", "id=basic_client_configuration&posnumber=3" ).body().contains( "Authorization failed" ) );
		// Without an id, the post redirects to main.html.
		assertTrue( app.post( "/commonpt/UpdateBasicClientConfiguration.html", "posnumber=3" ).headers().firstValue( "Location" ).get().endsWith( "/commonpt/main.html" ) );
		// None of the three posts stored a POS count.
		assertEquals( null, WebApp.value( "select configvalue from configtpl where subapp='commonpt_config' and configkey='config_number_of_pos'" ) );
		activated( "" );
	}

	@Test
	void basicConfigurationLoadsTheClientsTables() throws Exception
	{
		WebApp.sql( "delete from disc_pro where promotion_id='DEMO'", "delete from invoices_config where param='invsrvln' and seq in (1, 2)" );
		activated( "" );
		// With no activated client, the action stops at 'Client not activated' without loading the
		// tables checked below.
		assertEquals( "/commonpt/main.html?title=i18n:Client not activated", act( new UpdateBasicClientConfigurationAction(), "posnumber", "4", "update_discount_tables", "1" ) );
		activated( "Demo" );
		// With Demo active and both update flags set, the action stores the POS count 4 and loads
		// the Demo promotion and invoice header rows.
		assertEquals( "/commonpt/main.html?title=i18n:Basic configuration update successfully done",
			act( new UpdateBasicClientConfigurationAction(), "posnumber", "4", "update_discount_tables", "1", "update_basic_conf_tables", "1" ) );
		assertEquals( "4", WebApp.value( "select configvalue from configtpl where subapp='commonpt_config' and configkey='config_number_of_pos'" ) );
		assertEquals( "Demo", WebApp.value( "select description from disc_pro where promotion_id='DEMO'" ) );
		assertEquals( "Demo, Lda.", WebApp.value( "select description from invoices_config where param='invsrvln' and seq=1" ) );
		activated( "" );
	}

	@Test
	void posConfigurationRefusesAWrongCode() throws Exception
	{
		// The POS script writes its command line to this log, so its presence shows whether the
		// script ran; it is deleted first.
		File log = new File( "/home/tplinux/impexp/posconfig.log" );
		log.delete();
		activated( "Demo" );
		assertTrue( new WebApp().post( "/commonpt/UpdateBasicPOSConfiguration.html", "id=basic_pos_configuration&posnumber=0&update_pos_libs=1&authorizationcode=1" )
			.body().contains( "Authorization failed" ) );
		// A refused code leaves no log behind.
		assertTrue( !log.exists() );
		activated( "" );
	}

	@Test
	void posConfigurationRunsThePosScript() throws Exception
	{
		File log = new File( "/home/tplinux/impexp/posconfig.log" );
		log.delete();
		activated( "Demo" );
		assertEquals( "/commonpt/main.html?title=i18n:POS configuration update successfully done",
			act( new UpdateBasicPOSConfigurationAction(), "posnumber", "0", "update_pos_libs", "1", "update_pos_ept_conf", "1" ) );
		// The log's last line ends with the script arguments for the Demo client.
		assertTrue( new String( Files.readAllBytes( log.toPath() ) ).endsWith( " -pA -uLW -cDemo\n" ) );
		activated( "" );
	}
}
