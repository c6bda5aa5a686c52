/*
 * Tests of the employee pages, driven over HTTP through a WebApp client. Each test first writes
 * its rows with WebApp.sql, then posts or gets form URLs. It checks the status, the Location
 * header or the page body, and then reads the database back with WebApp.value. Most tests delete
 * and re-insert their own 91xx employee numbers, so a rerun starts from the same rows; two tests
 * empty the whole employee table instead. The test that changes scf restores the old bits in a
 * finally block.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.WebApp;

/** The employee form MEemp_f1 (formular hooks, AuditHelper, the PIN generator and badge printer). */
class EmployeeTest
{
	/**
	 * Appended to every MEemp_f1 request: the form id plus the redirectClass, with %2B as the
	 * URL-encoded plus sign, so the server receives com.+.formular.
	 */
	private static final String FORM = "id=MEemp_f1&redirectClass=com.%2B.formular";

	@Test
	void savesTheNewPinEncryptedAndRotatesTheOldOne() throws Exception
	{
		// 9111 is the employee being saved; it has a previous PIN pin0 and two wrong tries so that
		// rotation and reset can be seen. 9112 is left alone and proves the save touches only the
		// posted number.
		WebApp.sql( "delete from employee where empnmbr in (9111, 9112)",
			"insert into employee (empnmbr, emppin, oldpin1, numwrongpin) values (9111, 'pinA', 'pin0', 2), (9112, 'pinB', null, 1)" );
		// emppin 4321 differs from emppin_store pinA, the value the form last showed, while
		// emploginpasswd equals its _store value.
		HttpResponse<String> r = new WebApp().post( "/storemgnt/MEemp_f1Save.html", FORM
			+ "&empnmbr=9111&emppin=4321&emppin_store=pinA&pinchangedate=&pinchangedate_store=&emploginname=&emploginpasswd=x&emploginpasswd_store=x" );
		// A successful save answers with a redirect rather than a page; the target is checked on
		// the next line.
		assertEquals( 302, r.statusCode() );
		assertTrue( r.headers().firstValue( "Location" ).get().contains( "/storemgnt/main.html?title=i18n%3Asave_ok" ), r.headers().toString() );
		// Expected trace for 9111: emppin now equals tpencrypt('4321'), the old pinA moved to
		// oldpin1, pin0 moved on to oldpin2, numwrongpin went from 2 to 0, and pinchangedate is
		// set, giving "true pinA pin0 0 true".
		assertEquals( "true pinA pin0 0 true", WebApp.value( "select (emppin=tpencrypt('4321'))||' '||oldpin1||' '||oldpin2||' '||numwrongpin||' '||(pinchangedate is not null) from employee where empnmbr=9111" ) );
		// 9112 keeps pinB and its count of 1, so nothing outside the posted row changed.
		assertEquals( "pinB 1", WebApp.value( "select emppin||' '||numwrongpin from employee where empnmbr=9112" ) );
	}

	@Test
	void generatesAPinAndPrintsTheBadge() throws Exception
	{
		// The badge is expected in this file; deleting it first means the later read can only see
		// what this request printed.
		Path badge = Path.of( "/home/tplinux/print/badge-9114.txt" );
		Files.deleteIfExists( badge );
		// Old printbarcodesave audit rows are removed so that the count asserted later is exactly
		// 1.
		WebApp.sql( "delete from employee where empnmbr=9114", "delete from audit where formid='MEemp_f1' and name='printbarcodesave'",
			"insert into employee (empnmbr, emppin) values (9114, 'pinC')" );
		// An empty emppin together with pingensave=1 makes the server produce the PIN, and
		// printbarcodesave=1 asks for the badge in the same save.
		HttpResponse<String> r = new WebApp().post( "/storemgnt/MEemp_f1Save.html", FORM
			+ "&empnmbr=9114&emppin=&emppin_store=pinC&pinchangedate=&pinchangedate_store=&emploginname=&emploginpasswd=&emploginpasswd_store=&pingensave=1&printbarcodesave=1" );
		assertEquals( 302, r.statusCode(), r.body() );
		// With printing requested, the redirect carries print_initiated instead of save_ok.
		assertTrue( r.headers().firstValue( "Location" ).get().contains( "title=i18n%3Aprint_initiated" ), r.headers().toString() );
		// pinC moving into oldpin1 shows that a new PIN replaced it, even though none was posted.
		assertEquals( "pinC", WebApp.value( "select oldpin1 from employee where empnmbr=9114" ) );
		assertEquals( "1", WebApp.value( "select count(*) from audit where formid='MEemp_f1' and name='printbarcodesave' and newvalue='1'" ) );
		// The badge file must name the employee number after BARCODE.
		assertTrue( Files.readString( badge ).contains( "BARCODE 9114" ) );
	}

	@Test
	void deletesAnEmployeeButNotOneStillActiveOnAPos() throws Exception
	{
		// 9113 has activepos 7 and must survive; 9118 and 9119 have activepos 0, and 9119 is the
		// row the delete should forward to.
		WebApp.sql( "delete from employee where empnmbr in (9113, 9118, 9119)", "insert into employee (empnmbr, activepos) values (9113, 7), (9118, 0), (9119, 0)" );
		WebApp app = new WebApp();
		// The GET on the Delete URL for the active employee answers 200 with a page and no
		// redirect. That page must mention position 7 and offer a deleteConfirmed link, and the
		// row stays.
		HttpResponse<String> r = app.get( "/storemgnt/MEemp_f1Delete.html?" + FORM + "&empnmbr=9113&empnmbr_store=9113" );
		assertEquals( 200, r.statusCode() );
		assertTrue( r.body().contains( "7" ) && r.body().contains( "deleteConfirmed" ), r.body() );
		assertEquals( "1", WebApp.value( "select count(*) from employee where empnmbr=9113" ) );
		// 9118 is deleted without confirmation, and the redirect forwards with empnmbr=9119, the
		// next remaining number in this set.
		r = app.get( "/storemgnt/MEemp_f1Delete.html?" + FORM + "&empnmbr=9118&empnmbr_store=9118" );
		assertTrue( r.headers().firstValue( "Location" ).get().contains( "delete_ok" ) && r.headers().firstValue( "Location" ).get().contains( "empnmbr%3D9119" ), r.headers().toString() );
		// Of 9113, 9118 and 9119 only the refused 9113 and the untouched 9119 remain.
		assertEquals( "9113,9119", WebApp.value( "select string_agg(empnmbr::text, ',' order by empnmbr) from employee where empnmbr in (9113, 9118, 9119)" ) );
	}

	@Test
	void opensTheSmmdEmployeeListAndTheNewPageForAnUnknownNumber() throws Exception
	{
		WebApp.sql( "delete from employee where empnmbr in (9115, 9116)", "insert into employee (empnmbr, empname) values (9115, 'Lia'), (9116, 'Ivo')" );
		WebApp app = new WebApp();
		HttpResponse<String> list = app.get( "/storemgnt/formular.html?id=SMMDempBasic" );
		// Each list option shows the number followed by the name.
		assertTrue( list.body().contains( "<option value=\"9115\">9115 Lia</option>" ), list.body() );
		// 9117 does not exist, so this request through SubAppSMRedirect is expected to land on the
		// new-employee page.
		HttpResponse<String> unknown = app.get( "/storemgnt/formular.html?id=SMMDempBasic&redirectClass=com.%2B.SubAppSMRedirect&empnmbr=9117" );
		assertTrue( unknown.body().contains( "<h1>SMMDempBasicNew</h1>" ), unknown.body() );
		HttpResponse<String> newPage = app.get( "/storemgnt/formular.html?id=SMMDempBasicNew" );
		assertTrue( newPage.body().contains( "<h1>SMMDempBasicNew</h1>" ) && newPage.body().contains( "name=\"empname\"" ), newPage.body() );
	}

	@Test
	void theArrowsOfTheListStepToTheNextAndThePreviousEmployee() throws Exception
	{
		WebApp.sql( "delete from employee where empnmbr in (9171, 9172)", "insert into employee (empnmbr, empname) values (9171, 'Eva'), (9172, 'Tom')" );
		WebApp app = new WebApp();
		// The href is read from the menu table so that the test follows the same URL the menu
		// offers.
		String href = "/storemgnt/" + WebApp.value( "select href from menu_storemgnt where id='SMMDempBasic'" );
		// Read inside out: load the list page, submit it with empnmbr=9171 and no button, then
		// press picr on the page that comes back. Tom (9172) is the only possible next number
		// after 9171.
		String page = app.press( href, app.press( href, app.get( href ).body(), null, "empnmbr=9171" ).body(), "picr" ).body();
		assertTrue( page.contains( "name=\"empname\" value=\"Tom\"" ), page );
		// picl from Tom steps back to Eva.
		page = app.press( href, page, "picl" ).body();
		assertTrue( page.contains( "name=\"empname\" value=\"Eva\"" ), page );
	}

	@Test
	void opensThePinPageForOneEmployeeOrTheOperatorRangePageWhenScfSaysSo() throws Exception
	{
		// The current bits are kept so that the finally block can put them back.
		String before = WebApp.value( "select bits from scf where structmember='gstScfParam.uchYesNoSet' and index=10" );
		WebApp.sql( "delete from employee where empnmbr=9131", "insert into employee (empnmbr, empname) values (9131, 'Pia')" );
		try
		{
			// With a single empnmbr and hiddenonoff=0 the page shows the emppin column and no
			// beginempnmbr range field.
			HttpResponse<String> r = new WebApp().get( "/storemgnt/formular.html?id=SMMDpinMnt&redirectClass=com.%2B.SubAppSMRedirect&empnmbr=9131&hiddenonoff=0" );
			assertTrue( r.body().contains( "<td>emppin</td>" ) && !r.body().contains( "<td>beginempnmbr</td>" ), r.body() );
			// With this bit string in scf index 10, the same form id is expected to switch to the
			// range page SMMDpinMntMulti.
			WebApp.sql( "update scf set bits='00010000' where structmember='gstScfParam.uchYesNoSet' and index=10" );
			r = new WebApp().get( "/storemgnt/formular.html?id=SMMDpinMnt" );
			assertTrue( r.body().contains( "<h1>SMMDpinMntMulti</h1>" ) && r.body().contains( "<td>beginempnmbr</td>" ), r.body() );
		}
		finally
		{
			// Restoring even after a failed assertion matters: other tests, such as the menu PIN
			// page, expect the single-employee layout.
			WebApp.sql( "update scf set bits='" + before + "' where structmember='gstScfParam.uchYesNoSet' and index=10" );
		}
	}

	@Test
	void offersTheNewEmployeeFormOnTheSearchPageOfAnEmptyTable() throws Exception
	{
		// An empty table is what sends the list form to its search page.
		WebApp.sql( "delete from employee" );
		WebApp app = new WebApp();
		String page = app.get( "/storemgnt/formular.html?id=SMMDempBasic" ).body();
		// The button's URL appears with &amp; because it sits inside an HTML attribute.
		assertTrue( page.contains( "<h2>Cemployeesearch</h2>" ) && page.contains( "location.href='formular.html?id=SMMDempBasicNew&amp;redirectClass=com.%2B.SubAppSMRedirect'" ), page );
		String form = app.get( "/storemgnt/formular.html?id=SMMDempBasicNew&redirectClass=com.%2B.SubAppSMRedirect" ).body();
		// Saving with an empty number is refused with invalidEntry, and nothing is written.
		assertTrue( app.press( "/storemgnt/", form, "save", "empnmbr=", "empname=Gil" ).body().contains( "<td class=\"error\">invalidEntry</td>" ) );
		// A direct SaveAs post with a number creates 9161; the _store values are empty because the
		// row is new.
		HttpResponse<String> r = app.post( "/storemgnt/SMMDempBasicNewSaveAs.html", "id=SMMDempBasicNew&lastId=SMMDempBasicNew&empnmbr=9161&empnmbr_store=&empname=Gil&empname_store=" );
		assertTrue( r.headers().firstValue( "Location" ).get().contains( "save_ok" ), r.headers().toString() );
		// The new row then shows up both in the list options and in the search result.
		assertTrue( app.get( "/storemgnt/formular.html?id=SMMDempBasic" ).body().contains( "<option value=\"9161\">9161 Gil</option>" ) );
		assertTrue( app.get( "/storemgnt/Cemployeesearch.html?empnmbr_eq=9161" ).body().contains( "<td>Gil</td>" ) );
	}

	@Test
	void theNewButtonOfTheListOpensAFormThatRefusesANonNumericOrEmptyNumber() throws Exception
	{
		// 9166 is deleted so that the final save creates it, while 9165 shows that existing rows
		// are untouched.
		WebApp.sql( "delete from employee where empnmbr in (9165, 9166)", "insert into employee (empnmbr, empname) values (9165, 'Ada')" );
		WebApp app = new WebApp();
		String href = "/storemgnt/" + WebApp.value( "select href from menu_storemgnt where id='SMMDempBasic'" );
		// Pressing the list's new button opens SMMDempBasicNew.
		String form = app.press( href, app.get( href ).body(), "new" ).body();
		assertTrue( form.contains( "<h1>SMMDempBasicNew</h1>" ), form );
		// A non-numeric number is refused with error_int. Each later press resubmits the refused
		// page, which still carries the form.
		String refused = app.press( href, form, "save", "empnmbr=9x", "empname=Bo" ).body();
		assertTrue( refused.contains( "<td class=\"error\">error_int</td>" ), refused );
		// An empty number gets the different error invalidEntry.
		refused = app.press( href, refused, "save", "empnmbr=", "empname=Bo" ).body();
		assertTrue( refused.contains( "<td class=\"error\">invalidEntry</td>" ), refused );
		HttpResponse<String> r = app.press( href, refused, "save", "empnmbr=9166", "empname=Bo" );
		assertTrue( WebApp.location( r ).contains( "title=i18n:save_ok" ), WebApp.location( r ) );
		// Ada is kept and Bo is added after the two refusals.
		assertEquals( "Ada,Bo", WebApp.value( "select string_agg(empname, ',' order by empnmbr) from employee where empnmbr in (9165, 9166)" ) );
	}

	@Test
	void opensThePinPageFromTheMenu() throws Exception
	{
		WebApp.sql( "delete from employee where empnmbr=9162", "insert into employee (empnmbr, empname) values (9162, 'Hal')" );
		// The menu's SMMDpinMnt href, with at least one employee present, opens the PIN page
		// listing "9162 Hal".
		String page = new WebApp().get( "/storemgnt/" + WebApp.value( "select href from menu_storemgnt where id='SMMDpinMnt'" ) ).body();
		assertTrue( page.contains( "<td>emppin</td>" ) && page.contains( "9162 Hal" ), page );
	}

	@Test
	void showsThePinSearchPageFromTheMenuWhileNoEmployeeExists() throws Exception
	{
		// With no employee at all, the same menu entry is expected to show the CEmpPinMntSearch
		// page instead.
		WebApp.sql( "delete from employee" );
		String page = new WebApp().get( "/storemgnt/" + WebApp.value( "select href from menu_storemgnt where id='SMMDpinMnt'" ) ).body();
		assertTrue( page.contains( "<h2>CEmpPinMntSearch</h2>" ), page );
		WebApp.sql( "insert into employee (empnmbr, empname) values (9163, 'Ines')" );
		// Once a row exists, searching by number finds it.
		assertTrue( new WebApp().get( "/storemgnt/CEmpPinMntSearch.html?empnmbr_eq=9163" ).body().contains( "<td>Ines</td>" ) );
	}

	@Test
	void savesThePinOfTheEmployeeChosenOnThePinPageOrItsMainPage() throws Exception
	{
		WebApp.sql( "delete from employee where empnmbr=9164", "insert into employee (empnmbr, empname, emppin) values (9164, 'Ida', 'pinD')" );
		WebApp app = new WebApp();
		// The main PIN page posts to MEemp_f1Save through a formaction, which is the save used
		// next.
		String page = app.get( "/storemgnt/formular.html?id=SMMDpinMntmain&redirectClass=com.%2B.SubAppSMRedirect" ).body();
		assertTrue( page.contains( "<td>emppin</td>" ) && page.contains( "formaction=\"MEemp_f1Save.html\"" ), page );
		// The post names id SMMDpinMnt, not MEemp_f1, and has empty _store values, yet it must
		// still save through the employee hooks.
		HttpResponse<String> r = app.post( "/storemgnt/MEemp_f1Save.html",
			"id=SMMDpinMnt&lastId=SMMDpinMnt&hiddenonoff=0&empnmbr=9164&empnmbr_store=&emppin=5678&emppin_store=&pinchangedate=&pinchangedate_store=" );
		assertTrue( r.headers().firstValue( "Location" ).get().contains( "save_ok" ), r.headers().toString() );
		// The PIN is stored encrypted as tpencrypt('5678'), the old pinD moved to oldpin1, and the
		// change date is set.
		assertEquals( "true pinD true", WebApp.value( "select (emppin=tpencrypt('5678'))||' '||oldpin1||' '||(pinchangedate is not null) from employee where empnmbr=9164" ) );
		// After the save, SMMDpinMnt still opens the single-employee page and not the range page.
		String after = app.get( "/storemgnt/formular.html?id=SMMDpinMnt" ).body();
		assertTrue( after.contains( "<td>emppin</td>" ) && !after.contains( "<td>beginempnmbr</td>" ), after );
	}
}
