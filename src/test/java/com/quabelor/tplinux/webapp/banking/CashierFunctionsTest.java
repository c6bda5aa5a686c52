/*
 * Integration tests that drive the banking cashier pages of a running WebApp over HTTP and then
 * read the rows those pages leave in the database. Each test seeds one or more cashiers with
 * cashier() and opens a page with get(). It then submits a form through post() or app.press() and
 * checks the redirect location, the returned page or values read with WebApp.value(). Opening the
 * declaration or pickup page sets employee.activepos to 32767, and the tests expect a save or a
 * quit to set it back to 0. setUp clears every row of the five cashier keys and rewrites the
 * media, rights and configuration rows the pages read. It first saves those rows with WebApp.keep
 * so that putBack can replay them after each test.
 */
package com.quabelor.tplinux.webapp.banking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.WebApp;

/** The cashier functions of the banking sub-application, cashiers 9301-9304 and offline 10201, media 1 and 2. */
class CashierFunctionsTest
{
	/**
	 * Appended to every request so that the pages route through the bank flow-control class. The
	 * %2B decodes to a plus sign, and a redirect's forwardURL carries it encoded once more as
	 * %252b, as the tolerance test expects.
	 */
	static final String FLOW = "redirectClass=com.%2B.FlowControlBank";
	/**
	 * Each test method runs on a fresh instance under JUnit's default lifecycle, so every test
	 * gets its own client and its own flagtime.
	 */
	WebApp app = new WebApp();
	/**
	 * Incremented before each post so that every submitted form carries a new value; the quit test
	 * shows that posting the same value twice is refused as a back-button repeat.
	 */
	long flagtime = System.currentTimeMillis();
	/**
	 * Statements returned by WebApp.keep that put the media, profile-rights and configuration rows
	 * back as they were before setUp changed them.
	 */
	String[] kept;

	@BeforeEach
	void setUp() throws Exception
	{
		// One key list feeds every delete, so nothing from an earlier run of any of the five
		// cashiers survives into a test.
		String keys = "(9301, 9302, 9303, 9304, 10201)";
		// Must run before the updates below, or it would save the test values instead of the
		// previous ones.
		kept = WebApp.keep( "media where medcurrnmbr in (1, 2)", "profil_sec where prog_name='99999999' and menu_level='00000001'", "configtpl where subapp='banking'" );
		// Amounts are in minor units with two decimals. Media 1 gets a tolerance of 100 (1.00)
		// each way, and media 2 gets none, with an exchange rate of 2, matching cashier(), whose
		// media 2 basis is twice its amount. The rights string '0111100' is the baseline that some
		// tests overwrite, and replacefloatpickup starts at 0 so that a pickup adds to the
		// previous one.
		WebApp.sql( "delete from employee where empnmbr in " + keys, "delete from cashier where key in " + keys,
			"delete from cashier_remain where key in " + keys, "delete from cashbal where key in " + keys, "delete from cashbal_remain where key in " + keys,
			"delete from stat where key in " + keys, "delete from stat_remain where key in " + keys, "delete from cshof_jrnl where cshrnmbr in " + keys,
			"delete from media_denoms_store where key in " + keys, "delete from " + payments() + " where typenumber in " + keys,
			"delete from " + payments().replace( "payments", "paymentsdetail" ) + " where targetnmbr in " + keys,
			"insert into employee (empnmbr, empname) values (9301, 'Ann'), (9302, 'Bob'), (9303, 'Cid'), (9304, 'Dan'), (10201, 'offline')",
			"update media set used='1', medcurrdesc='Cash', diffposval=100, diffnegval=100, drateexchg=1, decpos=2, diffflg='1' where medcurrnmbr=1",
			"update media set used='1', medcurrdesc='Euro', diffposval=0, diffnegval=0, drateexchg=2, decpos=2, diffflg='1' where medcurrnmbr=2",
			"update profil_sec set cr_txt='0111100' where prog_name='99999999' and menu_level='00000001'",
			"update configtpl set configvalue='0' where subapp='banking' and configkey='replacefloatpickup'" );
	}

	@AfterEach
	void putBack() throws Exception
	{
		// Only the kept rows are restored; the cashier rows the tests insert stay until the next
		// setUp deletes them.
		WebApp.sql( kept );
	}

	static String payments() throws Exception
	{
		// The payments table name ends with the business date of the row whose period is null, or
		// with 0 when there is no such row, so each test reads the table for the current business
		// date.
		return "payments" + WebApp.value( "select coalesce((select bdate from businessdate where period is null), 0)" );
	}

	/** A cashier as SaveAction sets it up, with 50.00 of media 1 and 20.00 (basis 40.00) of media 2 to declare. */
	static void cashier( int key ) throws Exception
	{
		// Creates counters 0 to 31, the same 32 rows that a new-cashier save is expected to
		// create. Counter 0 holds media 1 at 5000 (50.00), and counter 1 holds media 2 at 2000
		// with a basis of 4000.
		WebApp.sql( "insert into cashier (key) values (" + key + ")", "insert into cashier_remain (key, counter) select " + key + ", g from generate_series(0, 31) g",
			"update cashier_remain set mediaamnt=5000, mediabasis=5000 where key=" + key + " and counter=0",
			"update cashier_remain set mediaamnt=2000, mediabasis=4000 where key=" + key + " and counter=1" );
	}

	String post( String page, String form ) throws Exception
	{
		HttpResponse<String> r = app.post( "/banking/" + page, form + "&" + FLOW + "&callField=&flagtime=" + ( ++flagtime ) );
		// A 302 yields its Location so that tests can check the redirect target; any other status
		// yields the body, which holds the page and its errors.
		return r.statusCode() == 302 ? r.headers().firstValue( "Location" ).get() : r.body();
	}

	String get( String query ) throws Exception
	{
		return app.get( "/banking/formular.html?" + FLOW + "&" + query ).body();
	}

	@Test
	void setsUpNewCashiers() throws Exception
	{
		// 9301 has no cashier row yet; saving with it in cashiers2lock creates its remain rows and
		// leaves it unlocked. A second save with no cashier selected returns the validation
		// message instead.
		String location = post( "BankCshrFuncNewCshrsave.html", "id=BankCshrFuncNewCshr1&lastId=BankCshrFuncNewCshr1&cashiers2lock=9301" );
		assertTrue( location.contains( "title=+%3Ai18n%3Acashier_init_ok4%3Ai18n%3A+9301" ), location );
		assertEquals( "32", WebApp.value( "select count(*) from cashier_remain where key=9301" ) );
		assertEquals( "0", WebApp.value( "select activepos from employee where empnmbr=9301" ) );
		assertTrue( post( "BankCshrFuncNewCshrsave.html", "id=BankCshrFuncNewCshr1&lastId=BankCshrFuncNewCshr1&button_save=x" ).contains( "Please select at least one cashier." ) );
	}

	@Test
	void opensTheDeclarationAndLocksTheCashier() throws Exception
	{
		cashier( 9301 );
		String body = get( "id=BankCshrFuncDeclr1&empnmbr=9301" );
		assertTrue( body.contains( "<h1>BankCshrFuncDeclr1</h1>" ), body );
		assertTrue( body.contains( "name=\"enteredmediaamnt_2\" value=\"\" size=\"14\"" ), body );
		assertTrue( body.contains( "<input type=\"hidden\" name=\"period\" value=\"1\">" ), body );
		// Only opening the page changes activepos: from 0 to 32767.
		assertEquals( "32767", WebApp.value( "select activepos from employee where empnmbr=9301" ) );
	}

	@Test
	void refusesALockedCashierAndTheSystemNotInProduction() throws Exception
	{
		cashier( 9302 );
		// A nonzero activepos other than the page's own lock value makes the page refuse, and the
		// heading names the cashier and the value 7.
		WebApp.sql( "update employee set activepos=7 where empnmbr=9302" );
		assertTrue( get( "id=BankCshrFuncFloat1&empnmbr=9302" ).contains( "<h1>cashier_no9302cashier_is_probably_locked7</h1>" ) );
		// A file holding "1" at this fixed path makes the page answer system_not_in_production;
		// activepos staying 0 shows that no lock was taken. The finally block deletes the file so
		// that later tests are unaffected.
		File setting = new File( "/home/tplinux/etc/uppd" );
		setting.getParentFile().mkdirs();
		Files.writeString( setting.toPath(), "1" );
		try
		{
			WebApp.sql( "update employee set activepos=0 where empnmbr=9302" );
			assertTrue( get( "id=BankCshrFuncFloat1&empnmbr=9302" ).contains( "<h1>system_not_in_production</h1>" ) );
			assertEquals( "0", WebApp.value( "select activepos from employee where empnmbr=9302" ) );
		}
		finally
		{
			setting.delete();
		}
	}

	@Test
	void quitUnlocksTheCashierAndTheBackButtonIsRefused() throws Exception
	{
		cashier( 9301 );
		get( "id=BankCshrFuncPickup1&empnmbr=9301" );
		assertEquals( "32767", WebApp.value( "select activepos from employee where empnmbr=9301" ) );
		// Built once, so both posts carry the same flagtime: the first unlocks the cashier, and
		// the identical second one is refused.
		String form = "id=BankCshrFuncPickup1&lastId=BankCshrFuncPickup1&empnmbr=9301&" + FLOW + "&callField=&flagtime=" + ( ++flagtime );
		assertTrue( app.post( "/banking/BankCshrFuncQuitsave.html", form ).body().contains( "<h1>quit_and_unlock_cashier9301 </h1>" ) );
		assertEquals( "0", WebApp.value( "select activepos from employee where empnmbr=9301" ) );
		assertTrue( app.post( "/banking/BankCshrFuncQuitsave.html", form ).body().contains( "<h1>goback_is_not_allowed</h1>" ) );
	}

	@Test
	void goesOnToTheDifferencesPageOrRefusesADifferenceOutsideTheTolerance() throws Exception
	{
		cashier( 9301 );
		get( "id=BankCshrFuncDeclr1&empnmbr=9301" );
		// The book amount for media 1 is 50.00 with a tolerance of 1.00. Entering 50.99 (a
		// difference of 0.99) passes and redirects on to the differences page. Entering 51.01
		// (1.01) stays on the differences page with the tolerance error and diff_1 showing 1.01.
		String form = "id=BankCshrFuncDeclr1&lastId=BankCshrFuncDeclr1&empnmbr=9301&empname=Ann&period=1&enteredmediaamnt_2=20.00&enteredmediaamnt_1=";
		String location = post( "BankCshrFuncDeclr1save.html", form + "50.99" );
		assertTrue( location.endsWith( "/banking/main.html?title=i18n%3Avalidation_ok&forwardURL=formular.html%3Fid%3DBankCshrFuncDeclrDiff1%26empnmbr%3D9301%26redirectClass%3Dcom.%252b.FlowControlBank" ), location );
		String body = post( "BankCshrFuncDeclr1save.html", form + "51.01" );
		assertTrue( body.contains( "<h1>BankCshrFuncDeclrDiff1</h1>" ), body );
		assertTrue( body.contains( "<td class=\"error\">error_toleranceXceeded:</td>" ), body );
		assertTrue( body.contains( "name=\"diff_1\" value=\"1.01\" disabled size=\"14\"" ), body );
		assertTrue( body.contains( "name=\"button_balance\"" ), body );
		// without the right to accept differences, the difference outside the tolerance hides the balance
		WebApp.sql( "update profil_sec set cr_txt='0101100' where prog_name='99999999' and menu_level='00000001'" );
		// Media 2 is left out, and with the third character of the rights string cleared the
		// balance button is no longer offered.
		body = post( "BankCshrFuncDeclr1save.html", form.replace( "&enteredmediaamnt_2=20.00", "" ) + "51.01" );
		assertTrue( body.contains( "<td class=\"error\">error_toleranceXceeded:</td>" ), body );
		assertTrue( !body.contains( "name=\"button_balance\"" ), body );
	}

	@Test
	void preDeclaresTheCountedCash() throws Exception
	{
		cashier( 9301 );
		get( "id=BankCshrFuncDeclr1&empnmbr=9301" );
		// Counting 49.00 against 50.00 stores the count in cashbal_remain for period 1 and zeroes
		// cashier_remain. The journal gets a type-7 row for each counted medium and a type-31 row
		// for the difference: 4900 - 5000 = -100.
		String location = post( "BankCshrFuncDeclrCashBalUpdate.html",
			"id=BankCshrFuncDeclrNoDiff1&lastId=BankCshrFuncDeclrNoDiff1&empnmbr=9301&empname=Ann&period=1&enteredmediaamnt_1=49.00&enteredmediaamnt_2=20.00" );
		assertTrue( location.contains( "title=i18n%3Aupdate_ok" ), location );
		assertEquals( "Ann 1", WebApp.value( "select empname||' '||period from cashbal where key=9301" ) );
		assertEquals( "0 5000 4900 1, 1 2000 2000 1", WebApp.value( "select string_agg(counter||' '||mediaamnt||' '||cntmediaamnt||' '||period, ', ' order by counter) from cashbal_remain where key=9301 and mediaamnt<>0" ) );
		assertEquals( "0", WebApp.value( "select count(*) from cashier_remain where key=9301 and mediaamnt<>0" ) );
		assertEquals( "85 7 1 4900, 85 7 2 2000, 85 31 1 -100", WebApp.value( "select string_agg(rectype||' '||bankfunctype||' '||medcurrnmbr||' '||mediaamt, ', ' order by creationdatetimemicroseconds, medcurrnmbr) from cshof_jrnl where cshrnmbr=9301" ) );
		assertEquals( "4900", WebApp.value( "select counted_amount from " + payments() + " where typenumber=9301 and medcurrnmbr=1" ) );
		assertEquals( "0", WebApp.value( "select activepos from employee where empnmbr=9301" ) );
	}

	@Test
	void preDeclaresALargeAmountToTheMinorUnit() throws Exception
	{
		cashier( 9301 );
		get( "id=BankCshrFuncDeclr1&empnmbr=9301" );
		String location = post( "BankCshrFuncDeclrCashBalUpdate.html",
			"id=BankCshrFuncDeclrNoDiff1&lastId=BankCshrFuncDeclrNoDiff1&empnmbr=9301&empname=Ann&period=1&enteredmediaamnt_1=50.00&enteredmediaamnt_2=200000.01" );
		assertTrue( location.contains( "title=i18n%3Aupdate_ok" ), location );
		// 200000.01 must arrive as exactly 20000001 minor units, and its basis as 40000002 at the
		// exchange rate of 2.
		assertEquals( "20000001 40000002", WebApp.value( "select cntmediaamnt||' '||cntmediabasis from cashbal_remain where key=9301 and counter=1 and period=1" ) );
	}

	@Test
	void aCountedAmountThatIsNoNumberComesBackAsItsErrorAndIsNotStored() throws Exception
	{
		cashier( 9302 );
		String path = "/banking/formular.html?" + FLOW + "&id=BankCshrFuncDeclr1&empnmbr=9302";
		// press submits the page's form through the named button with the listed fields set. The
		// non-number "abc" comes back on the same page, still in the field and marked
		// invalidEntry.
		HttpResponse<String> r = app.press( path, app.get( path ).body(), "button_next", "enteredmediaamnt_1=abc" );
		assertTrue( r.body().contains( "<h1>BankCshrFuncDeclr1</h1>" ) && r.body().contains( "name=\"enteredmediaamnt_1\" value=\"abc\" size=\"14\"></td><td class=\"error\">invalidEntry</td>" ), r.body() );
		// a float that is no number does not pass as none
		String floatNoNumber = app.press( path, app.get( path ).body(), "button_next", "enteredmediaamnt_1=50.00", "enteredmediaamnt_2=20.00", "float_1=abc" ).body();
		assertTrue( floatNoNumber.contains( "name=\"float_1\" value=\"abc\" size=\"14\"></td><td class=\"error\">invalidEntry</td>" ), floatNoNumber );
		// the pre-declaration of the differences page, whose update checks no tolerances
		String next = WebApp.location( app.press( path, r.body(), "button_next", "enteredmediaamnt_1=50.50", "enteredmediaamnt_2=20.00" ) );
		path = "/banking/" + next.substring( next.indexOf( "forwardURL=" ) + 11 );
		// "6o.00" holds a letter o, so it is no number even on a page that checks no tolerances;
		// the final count shows that no cashbal row was written by any of these presses.
		r = app.press( path, app.get( path ).body(), "button_nobalance", "enteredmediaamnt_1=6o.00" );
		assertTrue( r.body().contains( "<h1>BankCshrFuncDeclrDiff1</h1>" ) && r.body().contains( "value=\"6o.00\" size=\"14\"></td><td class=\"error\">invalidEntry</td>" ), r.body() );
		assertEquals( "0", WebApp.value( "select count(*) from cashbal where key=9302" ) );
	}

	@Test
	void balancesTheCashierPeriod() throws Exception
	{
		cashier( 9301 );
		get( "id=BankCshrFuncDeclr1&empnmbr=9301" );
		// Balancing writes the stat tables rather than cashbal, with the full count as
		// final_counted_amount and a journal row of type 86/26.
		String location = post( "BankCshrFuncStatUpdate.html",
			"id=BankCshrFuncDeclrNoDiff1&lastId=BankCshrFuncDeclrNoDiff1&empnmbr=9301&empname=Ann&period=1&enteredmediaamnt_1=50.00&enteredmediaamnt_2=20.00" );
		assertTrue( location.contains( "title=i18n%3Aupdate_ok" ), location );
		assertEquals( "Ann 1", WebApp.value( "select empname||' '||period from stat where key=9301" ) );
		assertEquals( "0 5000 5000, 1 2000 2000", WebApp.value( "select string_agg(counter||' '||mediaamnt||' '||cntmediaamnt, ', ' order by counter) from stat_remain where key=9301 and mediaamnt<>0" ) );
		assertEquals( "5000", WebApp.value( "select final_counted_amount from " + payments() + " where typenumber=9301 and medcurrnmbr=1" ) );
		assertEquals( "86 26 1 5000", WebApp.value( "select rectype||' '||bankfunctype||' '||medcurrnmbr||' '||mediaamt from cshof_jrnl where cshrnmbr=9301 and medcurrnmbr=1" ) );
	}

	@Test
	void correctsAPreDeclaredPeriod() throws Exception
	{
		cashier( 9303 );
		get( "id=BankCshrFuncDeclr1&empnmbr=9303" );
		// First pre-declares 49.00 for media 1. The correction to 50.00 then overwrites both the
		// counted amount and the counted basis with 5000, and it journals the new amount under
		// function type 25.
		post( "BankCshrFuncDeclrCashBalUpdate.html", "id=BankCshrFuncDeclrNoDiff1&lastId=BankCshrFuncDeclrNoDiff1&empnmbr=9303&empname=Cid&period=1&enteredmediaamnt_1=49.00&enteredmediaamnt_2=20.00" );
		get( "id=BankCshrFuncCorr1&empnmbr=9303" );
		String location = post( "BankCshrFuncCorrCashBalUpdate.html",
			"id=BankCshrFuncCorrDiff1&lastId=BankCshrFuncCorrDiff1&empnmbr=9303&empname=Cid&period=1&enteredmediaamnt_1=50.00&enteredmediaamnt_2=20.00" );
		assertTrue( location.contains( "title=i18n%3Aupdate_ok" ), location );
		assertEquals( "5000 5000", WebApp.value( "select cntmediaamnt||' '||cntmediabasis from cashbal_remain where key=9303 and counter=0 and period=1" ) );
		assertEquals( "85 25 5000", WebApp.value( "select rectype||' '||bankfunctype||' '||mediaamt from cshof_jrnl where cshrnmbr=9303 and medcurrnmbr=1 and bankfunctype=25" ) );
	}

	/** The float or pickup page of a cashier, as its start page (the menu entry) leads to it. */
	String functionPage( String function, int cashier ) throws Exception
	{
		// Opens the start page, then presses the button named after the function in lower case,
		// such as button_float, for the given cashier.
		return app.press( "/banking/formular.html", get( "id=BankCshrFunc" + function + "Start" ), "button_" + function.toLowerCase(), "empnmbr=" + cashier ).body();
	}

	@Test
	void givesAFloatAndReplacesAPickup() throws Exception
	{
		cashier( 9304 );
		// the media checked is booked; the one unchecked is not, though its amount is typed
		String location = WebApp.location( app.press( "/banking/formular.html", functionPage( "Float", 9304 ), "button_save", "float_1=10.00", "useme_1=1", "float_2=3.00" ) );
		assertTrue( location.contains( "title=i18n:update_ok" ), location );
		assertEquals( "6000 1000 1000", WebApp.value( "select r.mediaamnt||' '||r.debitmediaamnt||' '||c.addbankfuncamnt from cashier_remain r, cashier c where c.key=r.key and r.key=9304 and counter=0" ) );
		assertEquals( "2000 0", WebApp.value( "select mediaamnt||' '||debitmediaamnt from cashier_remain where key=9304 and counter=1" ) );
		assertEquals( "0", WebApp.value( "select activepos from employee where empnmbr=9304" ) );
		assertEquals( "1000", WebApp.value( "select float_amount from " + payments() + " where typenumber=9304 and medcurrnmbr=1" ) );

		// With replacefloatpickup set to 1, an existing pickup of 400 (book 5600) is replaced by
		// the new 500 rather than added to. That gives 5600 + 400 - 500 = 5500, with pickup and
		// reduce amounts of 500.
		WebApp.sql( "update configtpl set configvalue='1' where subapp='banking' and configkey='replacefloatpickup'",
			"update cashier_remain set pickupmediacnt=1, pickupmediaamnt=400, pickupmediabasis=400, mediaamnt=5600, mediabasis=5600 where key=9304 and counter=0",
			"update cashier set reducebankfunccnt=1, reducebankfuncamnt=400 where key=9304" );
		location = WebApp.location( app.press( "/banking/formular.html", functionPage( "Pickup", 9304 ), "button_save", "pickup_1=5.00", "useme_1=1" ) );
		assertTrue( location.contains( "title=i18n:update_ok" ), location );
		assertEquals( "5500 500 500", WebApp.value( "select r.mediaamnt||' '||r.pickupmediaamnt||' '||c.reducebankfuncamnt from cashier_remain r, cashier c where c.key=r.key and r.key=9304 and counter=0" ) );
	}

	@Test
	void transfersValuesOfAnOfflineCashierFromItsPage() throws Exception
	{
		cashier( 10201 );
		cashier( 9301 );
		WebApp.sql( "update cashier set posgrandtotamnt=3700, neggrandtotamnt=-700 where key=10201" );
		// with the report after each update: a cashier pre-declared before names its period, which is none of the transfer's
		cashier( 9303 );
		// The last rights character set to 1 adds a report to the redirect. 9303, being
		// pre-declared, gets period 1 in it, while the transfer target 9301 later gets an empty
		// period_ge.
		WebApp.sql( "update profil_sec set cr_txt='0111101' where prog_name='99999999' and menu_level='00000001'" );
		get( "id=BankCshrFuncDeclr1&empnmbr=9303" );
		assertTrue( post( "BankCshrFuncDeclrCashBalUpdate.html", "id=BankCshrFuncDeclrNoDiff1&lastId=BankCshrFuncDeclrNoDiff1&empnmbr=9303&empname=Cid&period=1&enteredmediaamnt_1=50.00" )
			.contains( "period_ge%3D1%26period_le%3D1" ) );
		// the page shows the offline cashier it locked and posts it: some of one media to a cashier, then all to a new one
		String page = get( "id=BankCshrFuncTransferOfflineValues1" );
		assertTrue( page.contains( "<option value=\"10201\" selected>" ), page );
		// Moves 15.00 of media 1 from the preselected offline cashier to 9301, giving 5000 - 1500
		// = 3500 and 5000 + 1500 = 6500. The descending key order lists 10201 first.
		String location = WebApp.location( app.press( "/banking/formular.html", page, "button_transfersome", "transferto=9301", "transfermediaamnt_1=15.00" ) );
		assertTrue( location.contains( "title=i18n:update_ok" ) && location.contains( "/reports/CashierX.html?t3.empnmbr_le=9301&t3.empnmbr_ge=9301&period_ge=&backid=" ), location );
		assertEquals( "3500 6500", WebApp.value( "select string_agg(mediaamnt::text, ' ' order by key desc) from cashier_remain where key in (10201, 9301) and counter=0" ) );
		assertEquals( "0", WebApp.value( "select activepos from employee where empnmbr=10201" ) );
		// 9302 has no cashier rows in this test, yet after transferring everything it holds the
		// 3500 left on 10201 and both grand totals. 10201 keeps those totals only as its previous
		// totals.
		location = WebApp.location( app.press( "/banking/formular.html", get( "id=BankCshrFuncTransferOfflineValues1" ), "button_transferall", "transferto=9302" ) );
		assertTrue( location.contains( "title=i18n:update_ok" ), location );
		assertEquals( "3700 0 -700 0", WebApp.value( "select posgrandtotamnt||' '||prevposgrandtotamnt||' '||neggrandtotamnt||' '||prevneggrandtotamnt from cashier where key=9302" ) );
		assertEquals( "0 3700 0 -700", WebApp.value( "select posgrandtotamnt||' '||prevposgrandtotamnt||' '||neggrandtotamnt||' '||prevneggrandtotamnt from cashier where key=10201" ) );
		assertEquals( "3500", WebApp.value( "select mediaamnt from cashier_remain where key=9302 and counter=0" ) );
	}

	@Test
	void showsTheFieldsByTheRightsOfTheProfile() throws Exception
	{
		cashier( 9301 );
		get( "id=BankCshrFuncDeclr1&empnmbr=9301" );
		post( "BankCshrFuncDeclr1save.html", "id=BankCshrFuncDeclr1&lastId=BankCshrFuncDeclr1&empnmbr=9301&period=1&enteredmediaamnt_1=50.00" );
		String body = get( "id=BankCshrFuncDeclrNoDiff1&empnmbr=9301" );
		// With the baseline rights, the cashier is chosen from a select list, the total is shown
		// disabled and the no-balance button is offered.
		assertTrue( body.contains( "<select name=\"empnmbr\"" ), body );
		assertTrue( body.contains( "name=\"totalmediaamnt_1\" value=\"\" disabled size=\"14\"" ), body );
		assertTrue( body.contains( "name=\"button_nobalance\"" ), body );
		// With no rights, the cashier becomes a plain text field and the no-balance button
		// disappears.
		WebApp.sql( "update profil_sec set cr_txt='0000000' where prog_name='99999999' and menu_level='00000001'" );
		body = get( "id=BankCshrFuncDeclrNoDiff1&empnmbr=9301" );
		assertTrue( body.contains( "<input type=\"text\" name=\"empnmbr\" value=\"1\">" ), body );
		assertTrue( !body.contains( "name=\"button_nobalance\"" ), body );
		// a profile without a row of rights has none of them
		WebApp.sql( "delete from profil_sec where prog_name='99999999' and menu_level='00000001'" );
		body = get( "id=BankCshrFuncDeclrNoDiff1&empnmbr=9301" );
		assertTrue( body.contains( "<input type=\"text\" name=\"empnmbr\" value=\"1\">" ), body );
	}
}
