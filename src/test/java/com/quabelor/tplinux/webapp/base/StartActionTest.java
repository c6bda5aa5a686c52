package com.quabelor.tplinux.webapp.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLDecoder;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class StartActionTest
{
	static String location( HttpResponse<String> r ) throws Exception
	{
		assertEquals( 302, r.statusCode(), r.body() );
		return URLDecoder.decode( r.headers().firstValue( "Location" ).get(), "UTF-8" );
	}

	@Test
	void savePageStoresThroughTheStoreHookAndAuditsTheChange() throws Exception
	{
		WebApp.sql( "delete from formular_commonpt where id=':InvoiceParam:'", "delete from invoices_config", "delete from audit where formid='InvoiceParam'",
			"insert into formular_commonpt (id, seq, req_par, input_type, store) values (':InvoiceParam:', 1, 'headerline2', 'text', 'class:com.+.formular')" );
		WebApp app = new WebApp();
		String location = location( app.post( "/commonpt/InvoiceParamSave.html", "id=InvoiceParam&headerline2=Loja+1&headerline2_store=old" ) );
		assertTrue( location.endsWith( "/commonpt/main.html?title=i18n:save_ok&forwardURL=formular.html?id=InvoiceParam" ), location );
		assertEquals( "Loja 1", WebApp.value( "select description from invoices_config where param='invsrvln' and seq=2" ) );
		assertEquals( "i18n:update old Loja 1", WebApp.value( "select action||' '||oldvalue||' '||newvalue from audit where formid='InvoiceParam' and name='headerline2'" ) );
		assertTrue( app.get( location.substring( location.indexOf( "/commonpt/" ) ) ).body().contains( "<h1>save_ok</h1>" ) );
	}

	@Test
	void refusedValueBringsTheFormBackWithTheErrorAndStoresNothing() throws Exception
	{
		WebApp.sql( "delete from formular_commonpt where id=':InvoiceParam:'", "delete from invoices_config", "delete from datatypes_commonpt where colnames=':logoWidth:'",
			"insert into formular_commonpt (id, seq, req_par, input_type, store) values (':InvoiceParam:', 1, 'logoWidth', 'text', 'class:com.+.formular')",
			"insert into datatypes_commonpt values (':logoWidth:', 'integer', 4)" );
		HttpResponse<String> r = new WebApp().post( "/commonpt/InvoiceParamSave.html", "id=InvoiceParam&logoWidth=wide" );
		assertEquals( 200, r.statusCode() );
		assertTrue( r.body().contains( "name=\"logoWidth\" value=\"wide\"" ), r.body() );
		assertTrue( r.body().contains( "error_int" ), r.body() );
		assertNull( WebApp.value( "select description from invoices_config" ) );
	}

	@Test
	void deletePageGoesOnWhereTheHookSays() throws Exception
	{
		WebApp.sql( "delete from employee where empnmbr in (9301, 9302)", "insert into employee (empnmbr) values (9302)",
			"delete from formular_storemgnt where id=':DPtest:'" );
		String location = location( new WebApp().get( "/storemgnt/MEemp_f9Delete.html?id=MEemp_f9&empnmbr=9301&redirectClass=com.%2B.formular&deleteConfirmed=1" ) );
		assertTrue( location.endsWith( "/storemgnt/main.html?title=i18n:delete_ok&forwardURL=formular.html?id=MEemp_f9&empnmbr=9302&redirectClass=com.%2B.formular" ), location );
	}

	@Test
	void actPageRunsItsClassWithTheConnection() throws Exception
	{
		WebApp.sql( "delete from cshof_rcod", "insert into cshof_rcod values (5), (7)" );
		String location = location( new WebApp().get( "/banking/BrowseHelper.html?lastId=BankCOAdminReasoncodes1&direction=next&reasoncodeid=5" ) );
		assertTrue( location.endsWith( "/banking/formular.html?id=BankCOAdminReasoncodes1&reasoncodeid=7&direction=" ), location );
	}
}
