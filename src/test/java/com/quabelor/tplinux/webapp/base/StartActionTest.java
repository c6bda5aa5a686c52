/*
 * Tests the save and delete start pages against the running application. The cases are a save
 * routed through a store hook that writes invoices_config and an audit row, a refused value that
 * brings the form back, and a confirmed delete that goes on to the record the hook names. The
 * location helper asserts a redirect and URL-decodes its target, so tests compare plain text.
 */
package com.quabelor.tplinux.webapp.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLDecoder;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StartActionTest
{
	String[] kept = {};

	@AfterEach
	void putBack() throws Exception
	{
		WebApp.sql( kept );
	}

	static String location( HttpResponse<String> r ) throws Exception
	{
		// Asserts the 302 first and prints the body otherwise, so a returned error page fails here
		// rather than at a missing Location header.
		assertEquals( 302, r.statusCode(), r.body() );
		return URLDecoder.decode( r.headers().firstValue( "Location" ).get(), "UTF-8" );
	}

	@Test
	void savePageStoresThroughTheStoreHookAndAuditsTheChange() throws Exception
	{
		kept = WebApp.keep( "invoices_config where true" );
		WebApp.sql( "delete from invoices_config", "delete from audit where formid='InvoiceParam'" );
		WebApp app = new WebApp();
		// The _store value 'old' is what the audit row must record as oldvalue.
		String location = location( app.post( "/commonpt/InvoiceParamSave.html", "id=InvoiceParam&headerline2=Loja+1&headerline2_store=old" ) );
		assertTrue( location.endsWith( "/commonpt/main.html?title=i18n:save_ok&forwardURL=formular.html?id=InvoiceParam" ), location );
		// The field headerline2 is stored as the invoices_config row with param invsrvln and seq
		// 2.
		assertEquals( "Loja 1", WebApp.value( "select description from invoices_config where param='invsrvln' and seq=2" ) );
		assertEquals( "i18n:update old Loja 1", WebApp.value( "select action||' '||oldvalue||' '||newvalue from audit where formid='InvoiceParam' and name='headerline2'" ) );
		// Following the redirect shows save_ok as the page heading.
		assertTrue( app.get( location.substring( location.indexOf( "/commonpt/" ) ) ).body().contains( "<h1>save_ok</h1>" ) );
	}

	@Test
	void refusedValueBringsTheFormBackWithTheErrorAndStoresNothing() throws Exception
	{
		kept = WebApp.keep( "invoices_config where true", "datatypes_commonpt where colnames=':logoWidth:'" );
		WebApp.sql( "delete from invoices_config", "delete from datatypes_commonpt where colnames=':logoWidth:'", "insert into datatypes_commonpt values (':logoWidth:', 'integer', 4)" );
		// The datatypes_commonpt row declares logoWidth an integer, so 'wide' is refused. The form
		// returns with the typed value and error_int, and no invoices_config row is written.
		HttpResponse<String> r = new WebApp().post( "/commonpt/InvoiceParamSave.html", "id=InvoiceParam&logoWidth=wide" );
		assertEquals( 200, r.statusCode() );
		assertTrue( r.body().contains( "name=\"logoWidth\" value=\"wide\"" ), r.body() );
		assertTrue( r.body().contains( "error_int" ), r.body() );
		assertNull( WebApp.value( "select description from invoices_config" ) );
	}

	@Test
	void deletePageGoesOnWhereTheHookSays() throws Exception
	{
		WebApp.sql( "delete from employee where empnmbr in (9321, 9322)", "insert into employee (empnmbr) values (9322)",
			"delete from formular_storemgnt where id=':DPtest:'" );
		// deleteConfirmed=1 skips the confirmation step. Employee 9321 does not exist, and the
		// forwardURL goes on to 9322.
		String location = location( new WebApp().get( "/storemgnt/MEemp_f9Delete.html?id=MEemp_f9&empnmbr=9321&redirectClass=com.%2B.formular&deleteConfirmed=1" ) );
		assertTrue( location.endsWith( "/storemgnt/main.html?title=i18n:delete_ok&forwardURL=formular.html?id=MEemp_f9&empnmbr=9322&redirectClass=com.%2B.formular" ), location );
	}
}
