/*
 * Posts storemgnt forms and checks what ends up in the audit table and the data tables, and which
 * days the date pick lists offer. Each saved field comes with a _store companion holding the value
 * the form showed, and in the audit test only the differing pair is audited as a value. Refused
 * input comes back as the same form with status 200 and an error cell beside the field, and the
 * row keeps its old values. kept is replayed after every test; it starts empty, so tests that call
 * no keep replay nothing.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.WebApp;

/** Audit entries completed by AuditHelper, storemgnt validation, the day pick lists of cformular. */
class AuditAndValidationTest
{
	String[] kept = {};

	@AfterEach
	void putBack() throws Exception
	{
		WebApp.sql( kept );
	}

	@Test
	void auditsTheOldAndNewValueUnderTheGuessedKey() throws Exception
	{
		kept = WebApp.keep( "media where medcurrnmbr in (93, 94)" );
		// Two currencies exist, so the key must single out 93; earlier audit rows of this form are
		// cleared so the aggregate sees only this save.
		WebApp.sql( "delete from media where medcurrnmbr in (93, 94)", "delete from audit where formid='SMMMmediahandMedia1'",
			"insert into media (medcurrnmbr, medcurrflag, decpos, currsym, medcurrdesc, used) values (93, 2, 2, 'DDD', 'Old', '1'), (94, 2, 2, 'EEE', 'Other', '1')" );
		// Only medcurrdesc differs from its _store value, Old becoming New.
		HttpResponse<String> r = new WebApp().post( "/storemgnt/SMMMmediahandMediaSave.html", "id=SMMMmediahandMedia1&lastId=SMMMmediahandMedia1&medcurrnmbr=93"
			+ "&medcurrdesc=New&medcurrdesc_store=Old&medcurrflag=&medcurrflag_store=&decpos=2&decpos_store=2&currsym=DDD&currsym_store=DDD&smalldenom=0&smalldenom_store=0&dpexchg=0&dpexchg_store=0" );
		assertEquals( 302, r.statusCode(), r.body() );
		// One key entry with old and new 93 and one value entry Old to New; unchanged fields get
		// no entry.
		assertEquals( "key medcurrnmbr 93 93|value medcurrdesc Old New", WebApp.value( "select string_agg(kind||' '||name||' '||coalesce(oldvalue||' ', '')||newvalue, '|' order by id) from audit where formid='SMMMmediahandMedia1'" ) );
	}

	@Test
	void refusesAPluOfAnUnknownDepartment() throws Exception
	{
		WebApp.sql( "delete from plu where plunmbr like '9211%'", "delete from dept where deptnmbr=9211",
			"insert into dept (deptnmbr, level) values (9211, 0)", "insert into plu (plunmbr, pludesc, deptnmbr) values ('92111', 'Tea', 9211), ('92112', 'Jam', 9211)" );
		// deptnmbr changes from 9211 to 9299, which no dept row has.
		HttpResponse<String> r = new WebApp().post( "/storemgnt/MEpluSave.html", "id=MEplu_f1&lastId=MEplu_f1&redirectClass=com.%2B.formular"
			+ "&plunmbr=92111&skunmbr=&pludesc=Tea&pludesc_store=Tea&deptnmbr=9299&deptnmbr_store=9211&price1=0&price1_store=0&plulink=&plulink_store=" );
		assertEquals( 200, r.statusCode() );
		// The same form comes back with the not-existing error instead of a redirect.
		assertTrue( r.body().contains( "<h1>MEplu_f1</h1>" ) && r.body().contains( "error_not_existing" ), r.body() );
		// The PLU keeps its department.
		assertEquals( "9211", WebApp.value( "select deptnmbr from plu where plunmbr='92111'" ) );
	}

	@Test
	void aValueThatIsNoNumberComesBackAsTheFieldsErrorAndIsNotStored() throws Exception
	{
		WebApp.sql( "delete from employee where empnmbr=9185 or empname='Nine'", "delete from plu where plunmbr='9185'", "delete from dept where deptnmbr in (9185, 9186)",
			"insert into plu (plunmbr, pludesc, price1) values ('9185', 'Tea', 150)", "insert into dept (deptnmbr, level, deptlink) values (9185, 0, 9186), (9186, 1, 0)" );
		WebApp app = new WebApp();
		String path = "/storemgnt/formular.html?id=MEemp_f1&redirectClass=com.%2B.formular";
		// Fetches the form, then submits it with the save button and the given field values.
		HttpResponse<String> r = app.press( path, app.get( path ).body(), "save", "empnmbr=9a", "empname=Nine" );
		assertTrue( r.body().contains( "name=\"empnmbr\" value=\"9a\"></td><td class=\"error\">error_int</td>" ), r.body() );
		// No employee is stored under that name.
		assertEquals( "0", WebApp.value( "select count(*) from employee where empname='Nine'" ) );
		// a price in cents: "1,99" is no number of en_US
		path = "/storemgnt/formular.html?id=MEplu_f1&redirectClass=com.%2B.formular&plunmbr=9185";
		r = app.press( path, app.get( path ).body(), "save", "price1=1,99" );
		assertTrue( r.body().contains( "name=\"price1\" value=\"1,99\"></td><td class=\"error\">invalidEntry</td>" ), r.body() );
		// an empty link of a department names no group of the hierarchy
		path = "/storemgnt/formular.html?id=MEdept_f1&redirectClass=com.%2B.formular&level=0&deptnmbr=9185";
		r = app.press( path, app.get( path ).body(), "save", "deptlink=" );
		assertTrue( r.body().contains( "name=\"deptlink\" value=\"\"></td><td class=\"error\">deptlink error_not_existing</td>" ), r.body() );
		// Both refusals leave the price at 150 and the department link at 9186.
		assertEquals( "150 9186", WebApp.value( "select price1||' '||deptlink from plu, dept where plunmbr='9185' and dept.deptnmbr=9185" ) );
	}

	@Test
	void offersTheBusinessDatesAndTheJournalDays() throws Exception
	{
		// Yesterday as yyMMdd, taken as now minus 86400000 ms; the journal file is named after it.
		String yesterday = new SimpleDateFormat( "yyMMdd" ).format( new Date( System.currentTimeMillis() - 86400000L ) );
		Path journal = Path.of( "/home/tplinux/ej/ej" + yesterday + ".dat" );
		Files.createDirectories( journal.getParent() );
		Files.writeString( journal, "journal" );
		// 9411 has an end of day of 86400, while 9412 has 0, which the list shows as NOW.
		WebApp.sql( "delete from businessdate where bdate in (9411, 9412)",
			"insert into businessdate (bdate, period, seq, datetime_sod, datetime_eod) values (9411, 1, 9411, 0, 86400), (9412, 2, 9412, 86400, 0)" );
		try
		{
			WebApp app = new WebApp();
			HttpResponse<String> r = app.get( "/storemgnt/formular.html?id=Cbdate" );
			// Business dates are offered zero-padded to ten digits.
			assertTrue( r.body().contains( "<option value=\"0000009411\">" ) && r.body().contains( "<option value=\"0000009412\">NOW</option>" ), r.body() );
			r = app.get( "/storemgnt/formular.html?id=Cfree" );
			// Cfree offers the day of the journal file just written.
			assertTrue( r.body().contains( "<option value=\"" + yesterday + "\">" ), r.body() );
		}
		finally
		{
			Files.delete( journal );
			WebApp.sql( "delete from businessdate where bdate in (9411, 9412)" );
		}
	}
}
