/*
 * Drives the terminal delete pages through WebApp requests and checks with SQL queries that a
 * deleted terminal is reset rather than removed from tcf. Each test passes its terminal rows to
 * WebApp.keep and stores the result in the kept field before changing them; putBack hands that
 * array to WebApp.sql after every test.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.WebApp;

/** Resetting records through storemgnt DeleteAction, from storemgnt and commonpt pages. */
class DeleteActionTest
{
	/**
	 * Starts empty, so putBack has an array to pass even when a test never calls keep; each test
	 * that calls keep replaces it before touching any rows.
	 */
	String[] kept = {};

	@AfterEach
	void putBack() throws Exception
	{
		WebApp.sql( kept );
	}

	@Test
	void resetsATerminalAndGoesToTheNextOne() throws Exception
	{
		kept = WebApp.keep( "tcf where termnmbr in (9181, 9182)" );
		// Earlier audit rows for this form and terminal are deleted, so the count checked below
		// comes only from this delete.
		WebApp.sql( "delete from tcf where termnmbr in (9181, 9182)", "delete from audit where formid='SMPSposTerminalMap1' and newvalue='9181'",
			"insert into tcf (termnmbr, termdesc, posgrpnmbr, used, yesno) values (9181, 'Till 1', 1, '1', '11111111'), (9182, 'Till 2', 1, '1', '11111111')" );
		HttpResponse<String> r = new WebApp().get( "/storemgnt/SMPSposTerminalMapdelete.html?id=SMPSposTerminalMap1&termnmbr=9181" );
		String location = r.headers().firstValue( "Location" ).get();
		// The delete answers with a redirect whose URL-encoded Location carries the delete_ok
		// title and points at the next terminal, 9182.
		assertTrue( location.contains( "title=i18n%3Adelete_ok" ) && location.contains( "termnmbr%3D9182" ), location );
		// Terminal 9181 stays in tcf but is reset to used 0, posgrpnmbr 0 and yesno 00000101,
		// while its neighbour 9182 keeps used 1.
		assertEquals( "0 0 00000101", WebApp.value( "select used||' '||posgrpnmbr||' '||yesno from tcf where termnmbr=9181" ) );
		assertEquals( "1", WebApp.value( "select used from tcf where termnmbr=9182" ) );
		assertEquals( "1", WebApp.value( "select count(*) from audit where formid='SMPSposTerminalMap1' and kind='key' and newvalue='9181'" ) );
	}

	@Test
	void servesTheCommonptTerminalMapDeletePageAndReportsABadNumber() throws Exception
	{
		kept = WebApp.keep( "tcf where termnmbr in (9183, 9184)" );
		WebApp.sql( "delete from tcf where termnmbr in (9183, 9184)",
			"insert into tcf (termnmbr, termdesc, posgrpnmbr) values (9183, 'Till 3', 2), (9184, 'Till 4', 2)" );
		WebApp app = new WebApp();
		HttpResponse<String> r = app.get( "/commonpt/SMPPpostermmapdelete.html?id=SMPPpostermmap&termnmbr=9183" );
		assertTrue( r.headers().firstValue( "Location" ).get().contains( "/storemgnt/main.html?title=i18n%3Adelete_ok" ), r.headers().toString() );
		// The leading space shows that 9183's description was emptied and its group set to 0,
		// while 9184 still reads 'Till 4 2'.
		assertEquals( " 0|Till 4 2", WebApp.value( "select string_agg(termdesc||' '||posgrpnmbr, '|' order by termnmbr) from tcf where termnmbr in (9183, 9184)" ) );
		// x9184 is no number, so the redirect names NumberFormatException and terminal 9184 is
		// left as it was.
		r = app.get( "/commonpt/SMPPpostermmapdelete.html?id=SMPPpostermmap&termnmbr=x9184" );
		assertTrue( r.headers().firstValue( "Location" ).get().contains( "NumberFormatException" ), r.headers().toString() );
		assertEquals( "Till 4", WebApp.value( "select termdesc from tcf where termnmbr=9184" ) );
	}
}
