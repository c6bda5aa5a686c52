/*
 * Drives the banking cash office end to end over HTTP through a WebApp client, checking the pages
 * and redirect targets it returns and then the database rows it leaves behind. setUp passes the
 * shared media, denomination, configuration and reason-code rows to WebApp.keep, clears rows for
 * the test keys, inserts three employees and sets media 1 to two decimals; putBack runs what keep
 * returned after each test. Tests seed open journal rows with journal, post forms with post or
 * app.press, and read single values with WebApp.value. Tests that change configtpl, a file on disk
 * or employee activepos undo the change in finally blocks, so later tests start from setUp's
 * state.
 */
package com.quabelor.tplinux.webapp.banking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.banking.background.CashUpdatePaymentProcess;
import com.quabelor.tplinux.webapp.base.WebApp;

/** The cash office, the banking reports and the payment batch: cashiers 9311-9313, media 1, reason codes 9311-9313. */
class CashOfficeTest
{
	/**
	 * Besides the three test cashiers, includes key 1, because balancing, corrections, payins and
	 * payouts write rows with cshrnmbr=1 (checked in later queries); those rows are cleared before
	 * each test too.
	 */
	static final String KEYS = "(1, 9301, 9302, 9303, 9304, 10201, 9311, 9312, 9313)";
	/**
	 * JUnit creates a new test instance for each test method, so every test starts with a fresh
	 * client.
	 */
	WebApp app = new WebApp();
	/**
	 * Filled in setUp and consumed in putBack; the two must stay paired or rows changed by a test
	 * stay changed.
	 */
	String[] kept;

	@BeforeEach
	void setUp() throws Exception
	{
		// The four row selections named here are the ones that setUp and the tests update rather
		// than delete; what keep returns is run again by putBack.
		kept = WebApp.keep( "media where medcurrnmbr in (1, 2)", "media_denoms where medcurrnmbr=1", "configtpl where subapp='banking'", "cshof_rcod where reasoncodeid between 9311 and 9313" );
		// Deletes come before inserts, so a run that failed halfway leaves no duplicate employees
		// or leftover journal rows behind. The media update fixes decpos=2, which makes stored
		// amounts read as hundredths, for example 15450 as 154.50.
		WebApp.sql( "delete from employee where empnmbr in (9311, 9312, 9313)", "delete from cshof_jrnl where cshrnmbr in " + KEYS,
			"delete from cshof_jrnl_history where cshrnmbr in " + KEYS, "delete from cshof_jrnl_cdbtemp where cshrnmbr in " + KEYS,
			"delete from cshof_jrnl_history_cdbtemp where cshrnmbr in " + KEYS, "delete from cashbal where key in " + KEYS,
			"delete from cashbal_remain where key in " + KEYS, "delete from bdatemapperiod where targetnmbr in " + KEYS,
			"delete from cshof_rcod where reasoncodeid between 9311 and 9313", "delete from media_denoms_store where key in " + KEYS,
			"insert into employee (empnmbr, empname) values (9311, 'Eve'), (9312, 'Fay'), (9313, 'Gus')",
			"update media set used='1', medcurrdesc='Cash', drateexchg=1, decpos=2, currflags='00000000', denlstflg=0 where medcurrnmbr=1",
			"update configtpl set configvalue='0' where subapp='banking' and configkey='showreportco'",
			// the cash office locks all employees or none; leave no one signed on from elsewhere
			"update employee set activepos=0 where activepos<>0" );
		// An empty quit is posted before each test so that none starts inside a cash office
		// operation left over from an earlier test; the answer is not checked.
		post( "quit.html", "" );
	}

	@AfterEach
	void putBack() throws Exception
	{
		// Runs even when the test fails, so the rows that keep returned are always put back.
		WebApp.sql( kept );
	}

	/**
	 * Returns either a redirect target or a page body, which is why callers use endsWith or
	 * contains on locations and page text alike.
	 */
	String post( String page, String form ) throws Exception
	{
		HttpResponse<String> r = app.post( "/banking/" + page, form );
		// A 302 without a Location header makes get() throw NoSuchElementException, which fails
		// the test.
		return r.statusCode() == 302 ? r.headers().firstValue( "Location" ).get() : r.body();
	}

	/** A cashier's balanced 123,456.78 of media 1 in the open journal period 0. */
	static void journal( int cashier, long amount, int rectype, int bankfunctype ) throws Exception
	{
		// Each row is Open in period 0 for media 1 with exchange rate 1, so baseamt equals
		// mediaamt. For example, journal(9311, 15450, 86, 26) is shown by the correction form as
		// 154.50.
		WebApp.sql( "insert into cshof_jrnl (rtlstoreid, termnmbr, transnmbr, linenmbr, rectype, posgrpnmbr, cshrnmbr, datetime, bankfunctype, medcurrnmbr, medcurrflag, "
			+ "drateexchg, baseamt, mediaamt, journal_status, period, reasoncodeid, creationdatetimeseconds, creationdatetimemicroseconds) values (1, 0, 0, 0, " + rectype
			+ ", 0, " + cashier + ", 1, " + bankfunctype + ", 1, 0, 1, " + amount + ", " + amount + ", 'Open', 0, -1, 1, 0)" );
	}

	/** The page a response redirects to. */
	String follow( HttpResponse<String> r ) throws Exception
	{
		// Takes only the raw path and query, so the request goes back to the same client however
		// the Location host is written.
		URI location = URI.create( r.headers().firstValue( "Location" ).get() );
		return app.get( location.getRawPath() + "?" + location.getRawQuery() ).body();
	}

	static String value( String page, String field )
	{
		// The value attribute must follow the name attribute directly. The field name is not
		// quoted for the regular expression, and the first match wins.
		Matcher m = Pattern.compile( "name=\"" + field + "\" value=\"([^\"]*)\"" ).matcher( page );
		// Returns null when the field is missing, so an assertEquals on it fails with null rather
		// than throwing here.
		return m.find() ? m.group( 1 ) : null;
	}

	@Test
	void balancesTheCashOfficeAndCarriesTheAmountForward() throws Exception
	{
		// One journal row of 12345678, which is 123,456.78 at two decimals, for cashier 9311.
		journal( 9311, 12345678, 86, 26 );
		String account = app.get( "/banking/formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=CBankCOAccBalance1" ).body();
		// The media checkbox is named by its number (1), which is the name the balancing post
		// below uses as 1=on.
		assertTrue( account.matches( "(?s).*<form .*<input type=\"checkbox\" name=\"1\">.*formaction=\"balancing.html\".*</form>.*" ), account );
		// the form as the browser posts it: its hidden fields, the button and the media checked
		String location = post( "balancing.html", "id=CBankCOAccBalance1&lastId=CBankCOAccBalance1&redirectClass=com.%2B.FlowControlCashoffice&callField=&callFieldValue="
			+ "&flagtime=" + value( account, "flagtime" ) + "&locale=en_US&ids=CBankCOAccBalance1&formular_title=i18n%3ACBankCOAccBalance1&1=on&button_balancing=balancing.html" );
		// The first step of balancing only redirects to the balance form; nothing is closed yet.
		assertTrue( location.endsWith( "/banking/formular.html?id=BankCObalance1&redirectClass=com.%2B.FlowControlCashoffice" ), location );
		// Between the two steps the cashier is held with activepos 32767 and the journal row is
		// blocked.
		assertEquals( "32767 blocked", WebApp.value( "select e.activepos||' '||j.journal_status from employee e, cshof_jrnl j where e.empnmbr=9311 and j.cshrnmbr=9311" ) );
		String path = location.substring( location.indexOf( "/banking/" ) ), form = app.get( path ).body();
		assertTrue( form.contains( "name=\"button_balance\"" ), form );
		// press sends the form with the named button, returning the response whose Location
		// WebApp.location extracts.
		location = WebApp.location( app.press( path, form, "button_balance" ) );
		assertTrue( location.contains( "title=i18n:balance_ok" ), location );
		// the same form posted again (the browser's back button) is refused and closes no other period
		assertTrue( WebApp.location( app.press( path, form, "button_balance" ) ).contains( "goback_is_not_allowedCO" ) );
		// The period the balancing assigned is read back from history rather than assumed, and the
		// next three checks use it.
		String period = WebApp.value( "select journal_period from cshof_jrnl_history where cshrnmbr=9311" );
		assertEquals( "closed " + period, WebApp.value( "select journal_status||' '||journal_period from cshof_jrnl_cdbtemp where cshrnmbr=9311 and del='0'" ) );
		assertEquals( "1", WebApp.value( "select count(*) from cshof_jrnl_history_cdbtemp where cshrnmbr=9311" ) );
		assertEquals( "0", WebApp.value( "select count(*) from cshof_jrnl where cshrnmbr=9311" ) );
		// The carried-forward row for cashier 1 has the full amount in both columns and the new
		// period.
		assertEquals( "12345678 12345678 " + period, WebApp.value( "select mediaamt||' '||baseamt||' '||period from cshof_jrnl where rectype=86 and bankfunctype=37 and cshrnmbr=1" ) );
		// Finishing the balance releases the cashier that was held in step one.
		assertEquals( "0", WebApp.value( "select activepos from employee where empnmbr=9311" ) );
	}

	@Test
	void balancesEachMediaWithItsOwnAmount() throws Exception
	{
		// Two cashiers on different media (9312 is moved to media 2 below) with 10.00 and 5.00.
		journal( 9311, 1000, 86, 26 );
		journal( 9312, 500, 86, 26 );
		WebApp.sql( "update cshof_jrnl set medcurrnmbr=2 where cshrnmbr=9312",
			"update media set used='1', medcurrdesc='Cheque', drateexchg=1, decpos=2, currflags='00000000' where medcurrnmbr=2" );
		// This session's account page fixes the amounts that the balancing below uses.
		app.get( "/banking/CBankCOAccBalance1.html" );
		// another user's account page, after one more amount, leaves this user's amounts as they were shown
		journal( 9313, 200, 86, 26 );
		// A second WebApp is a separate client, so the page it loads comes from a different
		// session than app's.
		new WebApp().get( "/banking/CBankCOAccBalance1.html" );
		// The 2.00 row is gone again before balancing; the expected values show it never reached
		// app's balance form.
		WebApp.sql( "delete from cshof_jrnl where cshrnmbr=9313" );
		post( "balancing.html", "1=on&2=on" );
		String form = app.get( "/banking/formular.html?id=BankCObalance1" ).body();
		// These fields show the stored amounts 1000 and 500 as doubles, without the two-decimal
		// formatting.
		assertEquals( "1000.0 500.0", value( form, "realmediaamntlocal_1" ) + " " + value( form, "realmediaamntlocal_2" ) );
	}

	@Test
	void aCashierStillSignedOnBlocksTheBalancing() throws Exception
	{
		journal( 9311, 1000, 86, 26 );
		app.get( "/banking/CBankCOAccBalance1.html" );
		// Any other employee with a nonzero activepos makes the lock fail, because the cash office
		// locks all employees or none.
		WebApp.sql( "update employee set activepos=5 where empnmbr=9312" );
		assertTrue( post( "balancing.html", "1=on" ).endsWith( "/banking/main.html?title=i18n%3Acashier_lock_failed" ) );
		// Checks that a failed lock leaves nothing half done: 9311 is not held and its row is
		// still Open.
		assertEquals( "0 Open", WebApp.value( "select e.activepos||' '||j.journal_status from employee e, cshof_jrnl j where e.empnmbr=9311 and j.cshrnmbr=9311" ) );
		WebApp.sql( "update employee set activepos=0 where empnmbr=9312" );
		// With the lock possible again, posting no media gives a different refusal, before any
		// locking.
		assertTrue( post( "balancing.html", "" ).contains( "title=i18n%3Ano_medias_choosen&backbutton" ) );
	}

	@Test
	void correctsPaysInAndPaysOut() throws Exception
	{
		journal( 9311, 1000, 86, 26 );
		app.get( "/banking/CBankCOAccCorrect1.html" );
		// The redirect keeps the chosen journal_period in the form URL.
		assertTrue( post( "correction.html", "1=on&journal_period=0" ).endsWith( "/banking/formular.html?id=BankCOcorrect1&journal_period=0" ) );
		// Shared by the three updates below; only the entered amount differs.
		String fields = "empnmbr=1&journal_period=0&medcurrflag_1=0&drateexchg_1=1&DECPOS_1=2&roundmethod_1=3&reasoncode_1=0&reasoncodenew_1=count&enteredmediaamnt_1=";
		assertTrue( post( "correctUpdate.html", fields + "2.50" ).contains( "title=i18n%3Acorrection_ok" ) );
		assertEquals( "0", WebApp.value( "select activepos from employee where empnmbr=9311" ) );
		assertTrue( post( "payin.html", "1=on&journal_period=0" ).endsWith( "/banking/formular.html?id=BankCOpayin1&journal_period=0" ) );
		assertTrue( post( "payinUpdate.html", fields + "10.00" ).contains( "title=i18n%3Apayin_ok" ) );
		assertTrue( post( "payout.html", "1=on&journal_period=0" ).endsWith( "/banking/formular.html?id=BankCOpayout1&journal_period=0" ) );
		assertTrue( post( "payoutUpdate.html", fields + "4.00" ).contains( "title=i18n%3Apayout_ok" ) );
		// 2.50, 10.00 and 4.00 are stored as 250, 1000 and 400, each with the reason text count;
		// the query orders them by bankfunctype descending as 35, 3 and 2.
		assertEquals( "35 250 count, 3 1000 count, 2 400 count", WebApp.value( "select string_agg(bankfunctype||' '||mediaamt||' '||reasoncodedesc, ', ' order by bankfunctype desc) "
			+ "from cshof_jrnl where cshrnmbr=1 and rectype=85 and journal_period=0" ) );
		// The same payout without journal_period is refused.
		assertTrue( post( "payoutUpdate.html", fields.replace( "journal_period=0&", "" ) + "4.00" ).contains( "title=i18n%3Ano_journal_period_specified&backbutton" ) );
		// The payout report for period 0 lists the payout posted above.
		String total = app.get( "/banking/CBankCOreportsDetailPayout.html?journal_period_eq=0" ).body();
		assertTrue( total.contains( "paid_out_svr" ), total );
		// that payout left the cash office without a period: the balancing works in the current one
		assertTrue( post( "balancing.html", "" ).contains( "title=i18n%3Ano_medias_choosen&backbutton" ) );
		post( "quit.html", "" );
	}

	/**
	 * A correction records the difference between the entered and the shown total: 157.00 minus
	 * 154.50 is 2.50, stored as 250.
	 */
	@Test
	void showsTheTotalAsAnAmountAndReplacesItByACorrection() throws Exception
	{
		journal( 9311, 15450, 86, 26 );
		String path = "/banking/formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=CBankCOAccCorrect1";
		// Presses the correction button on the account form with media 1 checked and loads the
		// form it redirects to.
		String form = follow( app.press( path, app.get( path ).body(), "button_correction", "1=on" ) );
		assertEquals( "154.50", value( form, "totalmediaamnt_1" ) );
		String location = WebApp.location( app.press( "/banking/formular.html", form, "button_correct", "addontop=1", "enteredmediaamnt_1=157.00", "reasoncodenew_1=recount" ) );
		assertTrue( location.contains( "title=i18n:correction_ok" ), location );
		assertEquals( "250", WebApp.value( "select mediaamt from cshof_jrnl where cshrnmbr=1 and rectype=85 and bankfunctype=35" ) );
		// The correction releases every employee it locked.
		assertEquals( "0", WebApp.value( "select count(*) from employee where activepos<>0" ) );
	}

	@Test
	void countsTheDenominationsGivenOnTheStoreMediaPageFromTheLinkOfTheMedia() throws Exception
	{
		// The denomination rows for media 1 are removed so that only the two saved below exist.
		journal( 9311, 1000, 86, 26 );
		// a media set up on the storemgnt media form is a currency of flag 1 or 2
		WebApp.sql( "delete from media_denoms where medcurrnmbr=1", "update media set medcurrflag=2 where medcurrnmbr=1" );
		String page = "/storemgnt/formular.html?id=SMMMmediahandDenom1&medcurrnmbr=1";
		// 20 and 0.50 are stored as 2000 and 50 at two decimals (see the query below).
		assertTrue( WebApp.location( app.press( page, app.get( page ).body(), "save", "denomamnt_1=20", "denomamnt_2=0.50" ) ).contains( "title=i18n:save_ok" ) );
		String path = "/banking/formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=CBankCOAccBalance1";
		// The count page is reached only through the link the balance form renders for the media,
		// which also proves that the link is there.
		Matcher link = Pattern.compile( "href=\"(formular.html\\?id=BankCshrFuncDeclrDenom1[^\"]*)\"" ).matcher( follow( app.press( path, app.get( path ).body(), "button_balancing", "1=on" ) ) );
		assertTrue( link.find() );
		// The href is HTML-escaped in the page, so &amp; is turned back into & before requesting
		// it.
		String count = app.get( "/banking/" + link.group( 1 ).replace( "&amp;", "&" ) ).body();
		// number is the count of denominations the page offers, here the two saved above.
		assertEquals( "2", value( count, "number" ) );
		String location = WebApp.location( app.press( "/banking/formular.html", count, "button_save", "enteramnt_1=2", "enteramnt_2=3" ) );
		assertTrue( location.contains( "title=i18n:save_ok" ), location );
		// Each denomination keeps its number, its amount in hundredths and the quantity counted: 2
		// of 20.00 and 3 of 0.50.
		assertEquals( "1 2000 2, 2 50 3", WebApp.value( "select string_agg(denomnmbr||' '||denomamnt||' '||count_quantity, ', ' order by denomnmbr) "
			+ "from media_denoms_store where key=1 and medcurrnmbr=1" ) );
		post( "quit.html", "" );
	}

	@Test
	void reportsTheOpenJournalOfAPeriodThroughTheRedirector() throws Exception
	{
		// The row is made with bankfunctype 37 so that the reports below have a period-0 row to
		// show.
		journal( 9311, 5000, 86, 37 );
		for( String report : new String[] { "CBankCOreportsDetail", "CBankCOreportsMediaTotal", "CBankCOreportsMediaOverview" } )
		{
			String page = app.get( "/banking/" + report + ".html?journal_period_ge=0&journal_period_le=0&redirectClass=com.%2B.report.Redirector" ).body();
			assertTrue( page.contains( "<table class=\"report\" id=\"" + report + "\">" ), page );
			// Only the detail report lists cashiers by number; the two totals are checked only for
			// their table.
			if( report.endsWith( "Detail" ) ) assertTrue( page.contains( "<td>9311</td>" ), page );
		}
	}

	@Test
	void showsThePayoutInItsReportAfterThePayout() throws Exception
	{
		// With showreportco set to 1, a payout redirects on to its report; the finally block sets
		// it back to 0.
		WebApp.sql( "update configtpl set configvalue='1' where subapp='banking' and configkey='showreportco'" );
		try
		{
			post( "payout.html", "1=on&journal_period=0" );
			String location = post( "payoutUpdate.html", "empnmbr=1&journal_period=0&medcurrflag_1=0&drateexchg_1=1&DECPOS_1=2&roundmethod_1=3&reasoncode_1=0&reasoncodenew_1=9311&enteredmediaamnt_1=4.00" );
			// The forward target is URL-encoded inside Location, so it is cut out after
			// forwardURL= and decoded before use.
			String report = URLDecoder.decode( location.replaceAll( ".*forwardURL=", "" ), StandardCharsets.UTF_8 );
			assertTrue( report.startsWith( "/banking/CBankCOreportsDetailPayout.html?journal_status_eq=&" ), report );
			String page = app.get( report ).body();
			assertTrue( page.contains( "paid_out_svr" ) && page.contains( "<td>9311</td>" ), page );
		}
		finally
		{
			// The payout row is found by its reason text 9311, which is the reasoncodenew_1 posted
			// above.
			WebApp.sql( "update configtpl set configvalue='0' where subapp='banking' and configkey='showreportco'", "delete from cshof_jrnl where cshrnmbr=1 and reasoncodedesc='9311'" );
			post( "quit.html", "" );
		}
	}

	@Test
	void quitsAndRefusesTheBackButtonAndTheSystemNotInProduction() throws Exception
	{
		// rid names the page to return to, which comes back URL-encoded in forwardURL.
		String location = post( "quit.html", "rid=CBankCOAccPayin1" );
		assertTrue( location.endsWith( "/banking/main.html?title=i18n%3Aquit_ok&forwardURL=%2Fbanking%2Fformular.html%3FredirectClass%3Dcom.%252B.FlowControlCashoffice%26id%3DCBankCOAccPayin1" ), location );
		// System.nanoTime gives a flagtime that no earlier request used, so the first GET shows
		// the form and an identical second GET is refused.
		String page = "/banking/formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=BankCOpayin1&lastId=CBankCOAccPayin1&callField=&flagtime=" + System.nanoTime();
		assertTrue( app.get( page ).body().contains( "<h1>BankCOpayin1</h1>" ) );
		assertTrue( app.get( page ).body().contains( "<h1>goback_is_not_allowedCO</h1>" ) );
		// While this file holds 1, the cash office refuses to run; it is deleted in finally so
		// that later tests run without it.
		File setting = new File( "/home/tplinux/etc/uppd" );
		setting.getParentFile().mkdirs();
		Files.writeString( setting.toPath(), "1" );
		try
		{
			assertTrue( post( "balancing.html", "1=on" ).endsWith( "/banking/main.html?title=i18n%3Asystem_not_in_production" ) );
			// Appending 1 changes flagtime, so this refusal comes from the production check and
			// not from the back-button check.
			assertTrue( app.get( page + "1" ).body().contains( "<h1>system_not_in_production</h1>" ) );
		}
		finally
		{
			// File.delete reports failure by returning false, which is not checked here.
			setting.delete();
		}
	}

	@Test
	void resetsThePeriodsThroughTheCashProgram() throws Exception
	{
		// Two periods for 9311: 0 and 4.
		WebApp.sql( "insert into bdatemapperiod (targetnmbr, period, bdate) values (9311, 0, 1), (9311, 4, 1)" );
		assertTrue( post( "ResetPeriods.html", "id=BankResetPeriods&resetcommand=reset_cashier" ).contains( "title=i18n%3Areset_successful&forwardURL=formular.html%3Fid%3DBankResetPeriods" ) );
		// After reset_cashier only period 0 is left for 9311.
		assertEquals( "0", WebApp.value( "select string_agg(period::text, ',') from bdatemapperiod where targetnmbr=9311" ) );
		// An empty reset command fails.
		assertTrue( post( "ResetPeriods.html", "id=BankResetPeriods&resetcommand=" ).contains( "title=i18n%3Areset_failed" ) );
		// the cash program runs only the modules that the form offers
		assertTrue( post( "ResetPeriods.html", "id=BankResetPeriods&resetcommand=transfer_cashier" ).contains( "title=i18n%3Areset_failed" ) );
	}

	@Test
	void browsesTheReasonCodes() throws Exception
	{
		// Three neighbouring reason codes, so 9312 has both a next and a previous code.
		WebApp.sql( "insert into cshof_rcod (reasoncodeid) values (9311), (9312), (9313)" );
		// Browsing next from 9312 lands on 9313, with an empty direction in the new URL.
		assertTrue( post( "BrowseHelper.html?direction=next", "lastId=BankCOAdminReasoncodes&reasoncodeid=9312" ).endsWith( "/banking/formular.html?id=BankCOAdminReasoncodes&reasoncodeid=9313&direction=" ) );
		String last = app.get( "/banking/formular.html?id=BankCOAdminReasoncodes&reasoncodeid=9313" ).body();
		// On the last code the form offers the picl button but not picr.
		assertTrue( last.contains( "name=\"picl\"" ) && !last.contains( "name=\"picr\"" ), last );
		assertTrue( post( "BrowseHelper.html?direction=prev", "lastId=BankCOAdminReasoncodes&reasoncodeid=9312" ).contains( "reasoncodeid=9311&" ) );
	}

	@Test
	void savesAReasonCodeAndLinksBackToIt() throws Exception
	{
		WebApp.sql( "insert into cshof_rcod (reasoncodeid) values (9311)" );
		// reasoncodeid_store is the stored key and reasoncodeid the new one, so the save renames
		// 9311 to 9312.
		String location = post( "BankCOAdminReasoncodesSave.html", "id=BankCOAdminReasoncodes&lastId=BankCOAdminReasoncodes&reasoncodeid=9312&reasoncodeid_store=9311" );
		assertTrue( location.endsWith( "forwardURL=formular.html%3Fid%3DBankCOAdminReasoncodes%26reasoncodeid%3D9312" ), location );
		// Only 9312 remains, so the save renamed the row and added none.
		assertEquals( "9312", WebApp.value( "select string_agg(reasoncodeid::text, ',') from cshof_rcod where reasoncodeid between 9311 and 9313" ) );
	}

	@Test
	void reportsTheJournalWithSignsTextsAndTotals() throws Exception
	{
		// Period 0 holds 50.00 for 9311 and two rows of 7.00 and 3.00 for cashier 1.
		journal( 9311, 5000, 86, 26 );
		journal( 1, 700, 85, 2 );
		journal( 1, 300, 86, 37 );
		String account = app.get( "/banking/CBankCOAccPayout1.html" ).body();
		// The 700 row written with rectype 85 is shown negative and in red.
		assertTrue( account.contains( "<td style=\"color: red\">-7.00</td>" ), account );
		String media = app.get( "/banking/CBankCOreportsMedia.html?journal_period_ge=0&journal_period_le=0&redirectClass=com.%2B.report.Redirector" ).body();
		assertTrue( media.contains( "i18n:paid_out_svr" ) || media.contains( "paid_out_svr" ), media );
		assertTrue( media.contains( "-7.00" ), media );
		// the media report sums with the signs 50.00 - 7.00 + 3.00; the overview of the periods leaves out the carry-forward,
		// which the closed period before it counts
		String overview = app.get( "/banking/CBankCOreportsMediaOverview.html?journal_period_ge=0&journal_period_le=0&redirectClass=com.%2B.report.Redirector" ).body();
		// The media subtotal is 50.00 - 7.00 + 3.00 = 46.00; the overview's 43.00 is 46.00 without
		// the 3.00 row.
		assertTrue( media.matches( "(?s).*<tr class=\"subtotal\".*>46.00</td>.*" ) && overview.matches( "(?s).*<tr class=\"subtotal\".*>43.00</td>.*" ), overview );
		String totals = app.get( "/banking/CBankCOreportsMediaTotal.html?showall=1&t1.journal_period_eq=0" ).body();
		assertTrue( totals.contains( "<table class=\"report\" id=\"CBankCOreportsMediaTotal2\">" ) && totals.contains( "paid_out_svr" ), totals );
		String carried = app.get( "/banking/CBankCOreportsDetail.html" ).body();
		assertTrue( carried.contains( "<tr class=\"total\"" ), carried );
		// Set inside a try so that the finally block returns both employees to 0 even if the
		// assertion fails.
		WebApp.sql( "update employee set activepos=32767 where empnmbr=9311", "update employee set activepos=5 where empnmbr=9312" );
		try
		{
			// one cashier locked, one logged in: each group counts 1
			String locked = app.get( "/banking/CBankCshrLocked.html?empnmbr_ge=9311&empnmbr_le=9313" ).body();
			// Each of the two groups counts 1, and neither counts 2.
			assertTrue( locked.contains( "<td>1</td>" ) && !locked.contains( "<td>2</td>" ) && locked.contains( "totalloggedincashier" ), locked );
		}
		finally
		{
			WebApp.sql( "update employee set activepos=0 where empnmbr in (9311, 9312)" );
		}
		// 9313 has periods 1 and 2 with counted amounts 1000 and 500; 9312 has only period 2.
		WebApp.sql( "insert into cashbal (empnmbr, empname, key, period) values (9313, 'Gus', 9313, 1), (9313, 'Gus', 9313, 2), (9312, 'Fay', 9312, 2)",
			"insert into cashbal_remain (key, counter, cntmediaamnt, chgmediaamnt, chgmediabasis, period) values (9313, 0, 1000, 200, 200, 1), (9313, 0, 500, 0, 0, 2), (9312, 0, 700, 0, 0, 2)" );
		// The summary is filtered to key 9313, so Fay's row does not appear in it.
		String summary = app.get( "/banking/CashierXPeriodsSummary.html?s.key_eq=9313" ).body();
		String link = "CashierXcashbalPeriod.html?t3.empnmbr_ge=9313&amp;t3.empnmbr_le=9313&amp;period_ge=2&amp;period_le=2";
		assertTrue( summary.contains( link ), summary );
		String period = app.get( "/banking/" + link.replace( "&amp;", "&" ) ).body();
		assertTrue( period.contains( "<tr><td>9313</td><td>Gus</td><td>2</td><td>1</td><td>Cash</td><td align=\"right\">5.00</td>" ) && !period.contains( "<td>Gus</td><td>1</td>" ) && !period.contains( "Fay" ), period );
		// 1000 and 500 show as 10.00 and 5.00, and 15.00 is their sum.
		assertTrue( summary.contains( "<td align=\"right\">10.00</td>" ) && summary.contains( "<td align=\"right\">15.00</td>" ), summary );
	}

	@Test
	void reportsAMediaOfNoDecimalsWithItsOwnAndTheTotalInTheLocalCurrency() throws Exception
	{
		// Two rows written with rectype 85 and bankfunctype 2: 1.25 on media 1 for 9311, and 300
		// for 9312, moved to media 2 below.
		journal( 9311, 125, 85, 2 );
		journal( 9312, 300, 85, 2 );
		// Media 2 has no decimals, so 300 stays 300; baseamt is set to 15000, which reads as
		// 150.00 in the two-decimal local currency.
		WebApp.sql( "update cshof_jrnl set medcurrnmbr=2, baseamt=15000, datetime=1797523853 where cshrnmbr=9312",
			"update media set used='1', medcurrdesc='Yen', drateexchg=0.5, decpos=0, currflags='00000000' where medcurrnmbr=2" );
		String media = app.get( "/banking/CBankCOreportsMedia.html?journal_period_ge=0&journal_period_le=0&redirectClass=com.%2B.report.Redirector" ).body();
		// The media amount is shown as -300 with the local amount -150.00 in red, and the datetime
		// is shown in the short en_US form.
		assertTrue( media.contains( ">-300</td><td style=\"color: red\">-150.00</td>" ) && media.contains( ">12/17/26, " ), media );
		// its subtotal too, under the media's name
		assertTrue( media.matches( "(?s).*<tr class=\"subtotal\"[^\n]*?>Yen</td>(<td[^>]*></td>){8}<td[^>]*>-300</td>.*" ), media );
		String payouts = app.get( "/banking/CBankCOreportsDetailPayout.html?journal_status_eq=&journal_period_ge=0&journal_period_le=0&redirectClass=com.%2B.report.Redirector" ).body();
		// The payout total in the local currency is 1.25 + 150.00 = 151.25.
		assertTrue( payouts.matches( "(?s).*<td>300</td>.*<tr class=\"total\".*<td>151.25</td>.*" ), payouts );
	}

	@Test
	void postsTheCashierRemaindersToThePaymentsWithTheBatch() throws Exception
	{
		// For period 3 the remainder has 1200 booked and 1000 counted.
		WebApp.sql( "insert into cashbal_remain (key, counter, mediaamnt, mediabasis, cntmediaamnt, cntmediabasis, period) values (9313, 0, 1200, 1200, 1000, 1000, 3)" );
		String payments = CashierFunctionsTest.payments();
		// The payments table name comes from CashierFunctionsTest, and the detail table name is
		// derived from it by replacing payments with paymentsdetail.
		WebApp.sql( "delete from " + payments + " where typenumber=9313", "delete from " + payments.replace( "payments", "paymentsdetail" ) + " where targetnmbr=9313" );
		// The property is set in this JVM before main runs and stays set for the rest of the run.
		System.setProperty( "dburl", "jdbc:postgresql://127.0.0.1:5432/tplinux?password=tplinux" );
		// The batch runs in this JVM, so its database writes are visible to the queries that
		// follow.
		CashUpdatePaymentProcess.main( new String[] { "transfer_cashier" } );
		assertEquals( "1000", WebApp.value( "select counted_amount from " + payments + " where typenumber=9313 and medcurrnmbr=1" ) );
		// The detail row carries the counted 1000, not the booked 1200, in period 3.
		assertEquals( "80 7 1000 3", WebApp.value( "select rectype||' '||banktype||' '||mediaamt||' '||period from " + payments.replace( "payments", "paymentsdetail" ) + " where targetnmbr=9313" ) );
		WebApp.sql( "insert into bdatemapperiod (targetnmbr, period, bdate) values (9313, 3, 1)" );
		// reset_cashier removes every bdatemapperiod row of 9313, so the count below is 0.
		CashUpdatePaymentProcess.main( new String[] { "reset_cashier" } );
		assertEquals( "0", WebApp.value( "select count(*) from bdatemapperiod where targetnmbr=9313" ) );
	}
}
