/*
 * Checks the SAF-T pages: saving the configuration kept under subapp commonpt_saft, the yearly
 * list reached from the menu, and generating a year's XML file from issued invoices. keep records
 * the commonpt_saft rows before each test and putBack replays them after, so settings one test
 * saves do not reach the next. The file test sets the standard rates first because the totals
 * written depend on them.
 */
package com.quabelor.tplinux.webapp.commonpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.time.Year;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.WebApp;

/** The SAF-T PT configuration, the list of the SAF-T files per year and the file of a year. */
class SaftTest
{
	/**
	 * Restore statements for the commonpt_saft rows, filled before each test and replayed after
	 * it.
	 */
	String[] kept;

	@BeforeEach
	void keep() throws Exception
	{
		kept = WebApp.keep( "configtpl where subapp='commonpt_saft'" );
	}

	@AfterEach
	void putBack() throws Exception
	{
		WebApp.sql( kept );
	}

	@Test
	void savesTheConfiguration() throws Exception
	{
		HttpResponse<String> r = new WebApp().post( "/commonpt/SaftConfig.html", "id=SaftConfig&saft_region_config=PT-AC&saft_tax_level_0=18&saft_tax_level_1=9"
			+ "&saft_tax_level_2=4&saft_tax_level_3=0&saft_tax_code_0=NOR&saft_tax_code_1=INT&saft_tax_code_2=RED&saft_tax_code_3=ISE" );
		assertEquals( "/commonpt/main.html?title=i18n:SAFT configuration correctly saved", InvoiceActionsTest.location( r ) );
		// Ordered by key, region comes first, then levels 0 to 3; the level posted as 0 reads back
		// as null, shown as '-'.
		assertEquals( "PT-AC 18 9 4 -", WebApp.value( "select string_agg(coalesce(configvalue, '-'), ' ' order by configkey) from configtpl where subapp='commonpt_saft'"
			+ " and configkey in ('saft_region_config', 'saft_tax_level_0', 'saft_tax_level_1', 'saft_tax_level_2', 'saft_tax_level_3')" ) );
		// An empty region is refused.
		r = new WebApp().post( "/commonpt/SaftConfig.html", "id=SaftConfig&saft_region_config=&saft_tax_level_0=23&saft_tax_level_1=13&saft_tax_level_2=6&saft_tax_level_3=0" );
		assertEquals( "/commonpt/main.html?title=i18n:SAFT configuration region is not defined", InvoiceActionsTest.location( r ) );
		// The refused save leaves the stored PT-AC in place.
		assertEquals( "PT-AC", WebApp.value( "select configvalue from configtpl where subapp='commonpt_saft' and configkey='saft_region_config'" ) );
		standardConfiguration();
	}

	@Test
	void savesTheConfigurationAsItsFormShowsIt() throws Exception
	{
		WebApp app = new WebApp();
		String form = app.get( "/commonpt/formular.html?id=SaftConfig" ).body();
		StringBuilder fields = new StringBuilder( "id=SaftConfig" );
		// Collects every saft_ text input with the value the form shows, to post them back
		// unchanged.
		for( Matcher m = Pattern.compile( "<input type=\"text\" name=\"(saft_\\w+)\" value=\"([^\"]*)\"" ).matcher( form ); m.find(); )
			fields.append( '&' ).append( m.group( 1 ) ).append( '=' ).append( m.group( 2 ) );
		// The form shows level 3 as 0.
		assertTrue( fields.toString().contains( "&saft_tax_level_3=0" ), form );
		assertEquals( "/commonpt/main.html?title=i18n:SAFT configuration correctly saved", InvoiceActionsTest.location( app.post( "/commonpt/SaftConfig.html", fields.toString() ) ) );
	}

	/**
	 * Sets region PT and levels 0 to 2 to 23, 13 and 6, leaving every other commonpt_saft key as
	 * it is.
	 */
	static void standardConfiguration() throws Exception
	{
		WebApp.sql( "update configtpl set configvalue = case configkey when 'saft_region_config' then 'PT' when 'saft_tax_level_0' then '23'"
			+ " when 'saft_tax_level_1' then '13' when 'saft_tax_level_2' then '6' else configvalue end where subapp='commonpt_saft'" );
	}

	@Test
	void listsTheYearsOfTheSaftDatabasesWithTheLinksToTheirFiles() throws Exception
	{
		WebApp app = new WebApp();
		HttpResponse<String> r = app.get( "/commonpt/menu.html?entry=saft" );
		// The menu entry redirects to the list and logs create as the current year's action.
		assertTrue( r.headers().firstValue( "Location" ).get().endsWith( "/commonpt/Csaftptv2.html" ) );
		assertEquals( "i18n:create", WebApp.value( "select action from saft_reports_log where year=" + Year.now() ) );
		String list = app.get( "/commonpt/Csaftptv2.html" ).body();
		assertTrue( list.contains( "<td>" + Year.now() + "</td>" ) );
		// the year's action, shown as its text, writes the year's file and gives it
		Matcher create = Pattern.compile( "<td>" + Year.now() + "</td><td>.*?</td><td><a href=\"([^\"]*)\">create</a></td>" ).matcher( list );
		assertTrue( create.find(), list );
		File file = new File( "/home/tplinux/webapp/commonpt/saft/SAFT_" + Year.now() + ".xml" );
		// The file is deleted first, so its existence after the request proves it was written.
		file.delete();
		// The href is HTML-escaped, so &amp; is turned back into & before requesting it.
		String created = app.get( "/commonpt/" + create.group( 1 ).replace( "&amp;", "&" ) ).body();
		assertTrue( file.exists() && created.contains( "<FiscalYear>" + Year.now() + "</FiscalYear>" ), created );
		// the list again: the file's name gives the file
		app.get( "/commonpt/menu.html?entry=saft" );
		list = app.get( "/commonpt/Csaftptv2.html" ).body();
		Matcher download = Pattern.compile( "<a href=\"([^\"]*)\">SAFT_" + Year.now() + ".xml</a>" ).matcher( list );
		assertTrue( download.find(), list );
		// Downloading through the file's name returns the same XML as creating it did.
		assertEquals( created, app.get( "/commonpt/" + download.group( 1 ).replace( "&amp;", "&" ) ).body() );
	}

	@Test
	void generatesTheFileOfAYearFromItsDocuments() throws Exception
	{
		// The totals checked below assume these rates.
		standardConfiguration();
		new InvoiceActionsTest().transactions();
		new WebApp().get( "/commonpt/NewInvoice.html?id=Invoice" + InvoiceActionsTest.TRANS + "7101" );
		String n = WebApp.value( "select invnmbr from invoices20261130 where transnmbr=7101" );
		String hash = WebApp.value( "select hash from transaction_hash20261130 where transnmbr=7101" );
		File file = new File( "/home/tplinux/webapp/commonpt/saft/SAFT_2026.xml" );
		file.delete();
		HttpResponse<String> r = new WebApp().get( "/commonpt/SaftFile.html?year=2026" );
		assertEquals( 200, r.statusCode() );
		assertTrue( file.exists() );
		String doc = r.body();
		// The invoice number is written as FAC, serie 000, a slash and the number.
		int at = doc.indexOf( "<InvoiceNo>FAC 000/" + n + "</InvoiceNo>" );
		assertTrue( at > 0, doc );
		String invoice = doc.substring( at, doc.indexOf( "</Invoice>", at ) );
		assertTrue( invoice.contains( "<Hash>" + hash + "</Hash>" ), invoice );
		assertTrue( invoice.contains( "<ProductCode>7002</ProductCode><ProductDescription>Vinho</ProductDescription><Quantity>1</Quantity>" ), invoice );
		// With itmz 0 at 23% and itmz 2 at 6%: 8.99 has net 7.31 and tax 1.68, 3.00 has net 2.83
		// and tax 0.17, giving tax 1.85, net 10.14 and gross 11.99.
		assertTrue( invoice.contains( "<DocumentTotals><TaxPayable>1.85</TaxPayable><NetTotal>10.14</NetTotal><GrossTotal>11.99</GrossTotal></DocumentTotals>" ), invoice );
		// A year that is no number redirects with Integer.parseInt's message as URL-encoded title.
		assertEquals( "/commonpt/main.html?title=For+input+string%3A+%22abc%22", InvoiceActionsTest.location( new WebApp().get( "/commonpt/SaftFile.html?year=abc" ) ) );
	}
}
