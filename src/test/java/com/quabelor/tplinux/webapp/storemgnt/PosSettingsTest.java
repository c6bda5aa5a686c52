/*
 * Drives the store-management web forms over HTTP and checks the database rows that each save,
 * delete or step leaves behind. Each test seeds its own rows with WebApp.sql, then does one of two
 * things. It may post a whole form to a Save.html or delete.html endpoint, where each field sits
 * next to a _store field holding the value the row had. Or it may load formular.html and use
 * WebApp.press on the returned page to press a button with a few fields changed. Results are read
 * from the redirect target through location, from the returned page when a save is refused, and
 * from SQL read back with WebApp.value. When a test sets kept, putBack runs the statements
 * WebApp.keep returned once that test ends; tests that change scf put the old value back in a
 * finally block.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.WebApp;

/** The POS and store settings forms, saved with two values each, and the rules they rest on. */
class PosSettingsTest
{
	/**
	 * Holds the statements from WebApp.keep that putBack runs after the test. JUnit 5 makes a new
	 * instance for each test method by default, so a test that never assigns it leaves an empty
	 * array and putBack runs nothing.
	 */
	String[] kept = {};

	/**
	 * Runs after every test, including failed ones, so rows a test captured with keep are set back
	 * even when an assertion throws part way.
	 */
	@AfterEach
	void putBack() throws Exception
	{
		WebApp.sql( kept );
	}

	/**
	 * Gives the redirect target when the response carries a Location header and the page body
	 * otherwise. A save_ok or delete_ok check then fails on a refused save, and the body that came
	 * back appears in the assertion message.
	 */
	private static String location( HttpResponse<String> r )
	{
		return r.headers().firstValue( "Location" ).orElse( r.body() );
	}

	/**
	 * The posted fields turn yesno from '00000000' into '00100010' and specialmode from '00000000'
	 * into '01000000' on terminal 9701. Terminal 9702, seeded the same way, must come out
	 * unchanged, which shows the save touches only the row it was given.
	 */
	@Test
	void savesATerminalWithItsSpecialModeAndFlagBits() throws Exception
	{
		// Only tcf rows are captured; the dept row 9701 is deleted and inserted afresh by the
		// setup below so the posted offldeptnmbr refers to a department that exists.
		kept = WebApp.keep( "tcf where termnmbr in (9701, 9702)" );
		WebApp.sql( "delete from tcf where termnmbr in (9701, 9702)", "delete from dept where deptnmbr=9701", "insert into dept (deptnmbr, level) values (9701, 0)",
			"insert into tcf (termnmbr, termdesc, yesno, specialmode) values (9701, 'Old', '00000000', '00000000'), (9702, 'Other', '00000000', '00000000')" );
		// variablechange is posted empty against a stored 0, so it stays clear; autoonline and
		// 24hourmode are posted as 1 against 0.
		HttpResponse<String> r = new WebApp().post( "/storemgnt/SMPSposTerminalMapSave.html", "id=SMPSposTerminalMap1&lastId=SMPSposTerminalMap1"
			+ "&termnmbr=9701&termnmbr_store=9701&termdesc=Front&termdesc_store=Old&posgrpnmbr=0&posgrpnmbr_store=0&offldeptnmbr=9701&offldeptnmbr_store=0"
			+ "&specialmode=2&specialmode_store=0&autoonline=1&autoonline_store=0&variablechange=&variablechange_store=0&24hourmode=1&24hourmode_store=0" );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		assertEquals( "Front 00100010 01000000", WebApp.value( "select termdesc||' '||yesno||' '||specialmode from tcf where termnmbr=9701" ) );
		assertEquals( "Other 00000000 00000000", WebApp.value( "select termdesc||' '||yesno||' '||specialmode from tcf where termnmbr=9702" ) );
	}

	/**
	 * A refused save must show the posted values again, and pressing save on that refused page
	 * must audit each change against the row as it was first loaded. It must not audit against the
	 * values posted in between.
	 */
	@Test
	void aTerminalSentBackWithErrorsKeepsThePostedSpecialModeAndSavesItOnceMended() throws Exception
	{
		kept = WebApp.keep( "tcf where termnmbr=9705" );
		// Department 9706 is deleted and 9705 inserted, so the first save points offldeptnmbr at a
		// department that is absent, and the mended save points it at one that exists.
		WebApp.sql( "delete from tcf where termnmbr=9705", "delete from dept where deptnmbr in (9705, 9706)", "insert into dept (deptnmbr, level) values (9705, 0)",
			"insert into tcf (termnmbr, termdesc, yesno, specialmode, offldeptnmbr, used) values (9705, 'Front', '00001000', '00000000', '0', '1')" );
		// The highest audit id before the test, or 0 on an empty table, so the audit query below
		// counts only the rows this test writes.
		String since = WebApp.value( "select coalesce(max(id), 0) from audit" );
		WebApp app = new WebApp();
		String path = "/storemgnt/formular.html";
		// press fills the loaded form with the listed fields and presses save; termdesc,
		// specialmode and variablechange all change along with the department.
		HttpResponse<String> r = app.press( path, app.get( path + "?id=SMPSposTerminalMap1&termnmbr=9705" ).body(), "save", "specialmode=3", "offldeptnmbr=9706",
			"termdesc=Back", "variablechange=" );
		// The page came back with invalidEntry rather than a redirect, yet option 3 is still the
		// selected special mode, so the posted value was not lost.
		assertTrue( r.body().contains( "invalidEntry" ) && r.body().contains( "<option value=\"3\" selected" ), r.body() );
		assertTrue( r.body().contains( "name=\"variablechange\" value=\"1\">" ), r.body() ); // the box unticked stays unticked
		// the mended save finds the record as it was loaded and audits exactly what changed
		assertTrue( location( app.press( path, r.body(), "save", "offldeptnmbr=9705" ) ).contains( "save_ok" ) );
		// yesno moved from '00001000' to '00000100' in this save, next to the new description and
		// the mended department 9705.
		assertEquals( "Back 00000100 9705", WebApp.value( "select termdesc||' '||yesno||' '||offldeptnmbr from tcf where termnmbr=9705" ) );
		// Exactly four value rows are expected, ordered by id. offldeptnmbr reads "0 9705" and not
		// 9706, so the refused post never became the old value.
		assertEquals( "termdesc Front Back|offldeptnmbr 0 9705|specialmode 0 3|variablechange 1 0", WebApp.value( "select string_agg(name||' '||oldvalue||' '||newvalue, '|'"
			+ " order by id) from audit where kind='value' and formid='SMPSposTerminalMap1' and id>" + since ) );
	}

	/**
	 * Save As on one entry offers the unused numbers. Choosing one opens its form, and saving that
	 * form fills the entry and marks it used. Pressing next ("picr") on the first entry then lands
	 * on the new one. This is checked for terminals, terminal headers and tax tables.
	 */
	@Test
	void aSecondTerminalHeaderAndTaxTableAreMadeBySaveAsAndReachedByNext() throws Exception
	{
		// Header rows are not captured by keep; the setup deletes and reinserts them for ids 241
		// and 242 instead.
		kept = WebApp.keep( "tcf where termnmbr in (9703, 9704)", "taxtable where taxid in (9943, 9944)" );
		// Terminal 9704 and tax table 9944 are seeded empty with used '0', so they count as free
		// numbers; header 242 is absent altogether.
		WebApp.sql( "delete from tcf where termnmbr in (9703, 9704)", "delete from dept where deptnmbr=9703", "insert into dept (deptnmbr, level) values (9703, 0)",
			"insert into tcf (termnmbr, termdesc, offldeptnmbr, used) values (9703, 'First', '9703', '1'), (9704, '', '0', '0')",
			"delete from header where htbptype=103 and htbpid in (241, 242)", "delete from header_ue where htbptype=103 and htbpid in (241, 242)",
			"insert into header values (103, 241, 0, 0, 0, 'First', 'en_US')",
			"delete from taxtable where taxid in (9943, 9944)", "insert into taxtable (taxid, description, used) values (9943, 'First', '1'), (9944, '', '0')" );
		WebApp app = new WebApp();
		String path = "/storemgnt/formular.html";
		// Save As offers the free numbers and opens the form of the one chosen, whose save makes the entry
		String page = app.press( path, app.press( path, app.get( path + "?id=SMPSposTerminalMap1&termnmbr=9703" ).body(), "saveas" ).body(), "new", "termnmbr=9704" ).body();
		assertTrue( location( app.press( path, page, "save", "termdesc=Second", "offldeptnmbr=9703" ) ).contains( "save_ok" ) );
		// The header form goes through the same saveas and new steps, choosing 242 for the copy of
		// 241.
		page = app.press( path, app.press( path, app.get( path + "?id=SMPStmHeader1&tmHeader=241" ).body(), "saveas" ).body(), "new", "tmHeader=242" ).body();
		assertTrue( location( app.press( path, page, "save", "number1=1", "postext_1=Two", "tmHeaderDesc=Second" ) ).contains( "save_ok" ) );
		// The tax table form needs no new step: its saveas page carries a taxid_saveas field where
		// the target number is typed before save.
		page = app.press( path, app.get( path + "?id=SMGStaxRatesTables&taxid=9943" ).body(), "saveas" ).body();
		assertTrue( location( app.press( path, page, "save", "taxid_saveas=9944", "taxdesc=Second" ) ).contains( "save_ok" ) );
		assertEquals( "Second 1|Second|Second 1", WebApp.value( "select (select termdesc||' '||used from tcf where termnmbr=9704)||'|'||(select string_agg(htbptext, ' ' order by htbpline)"
			+ " from header where htbptype=103 and htbpid=242 and htbpline=0)||'|'||(select description||' '||used from taxtable where taxid=9944)" ) );
		// next steps from the first entry to the new one
		assertTrue( app.press( path, app.get( path + "?id=SMPSposTerminalMap1&termnmbr=9703" ).body(), "picr" ).body().contains( "name=\"termdesc\" value=\"Second\"" ) );
		// For headers, the stepped-to form must carry the line text Two that was saved as
		// postext_1 on the copy.
		assertTrue( app.press( path, app.get( path + "?id=SMPStmHeader1&tmHeader=241" ).body(), "picr" ).body().contains( "name=\"postext_1\" value=\"Two\"" ) );
		assertTrue( app.press( path, app.get( path + "?id=SMGStaxRatesTables&taxid=9943" ).body(), "picr" ).body().contains( "name=\"taxdesc\" value=\"Second\"" ) );
	}

	/**
	 * Grows the stub print lines from two to three, changing the first, keeping the second and
	 * adding the third. Deleting validation text 9801 must redirect to the next one, 9802.
	 */
	@Test
	void addsStubTextLinesAndDeletesAValidationTextTakingTheNextOne() throws Exception
	{
		// Every en_US stubprint row is captured and then removed, so the two seeded rows are the
		// only ones the save can see.
		kept = WebApp.keep( "stubprint where locale='en_US'" );
		WebApp.sql( "delete from stubprint where locale='en_US'", "delete from postext where id in (9801, 9802)",
			"insert into stubprint (id, type, seq, postext, structuremember, locale) values (1, 7, 1, 'a', 'Basic', 'en_US'), (1, 7, 2, 'b', 'Basic', 'en_US')",
			"insert into postext (id, type, seq, postext, locale) values (9801, 4, 0, 'Cheque', 'en_US'), (9801, 3, 1, 'PAID', 'en_US'), (9802, 4, 0, 'Card', 'en_US')" );
		WebApp app = new WebApp();
		// number1 moves from 2 to 3; postext_1 changes a to One, postext_2 stays b, and postext_3
		// is new, with an empty _store.
		HttpResponse<String> r = app.post( "/storemgnt/SMPSstubPrinting1Save.html", "id=SMPSstubPrinting1&lastId=SMPSstubPrinting1"
			+ "&number1=3&number1_store=2&postext_1=One&postext_1_store=a&postext_2=b&postext_2_store=b&postext_3=Three&postext_3_store=&postext_4=&postext_4_store=" );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		// The three lines come back numbered 1 to 3 in seq order, with b unchanged in the middle.
		assertEquals( "1 One|2 b|3 Three", WebApp.value( "select string_agg(seq||' '||postext, '|' order by seq) from stubprint where locale='en_US'" ) );
		// The delete is a plain GET on the delete endpoint with the id in the query string.
		r = app.get( "/storemgnt/SMPSvalidationdelete.html?id=SMPSvalidation&validation=9801" );
		// The redirect names validation=9802 (%3D is an encoded '='), the next entry after the
		// deleted one.
		assertTrue( location( r ).contains( "delete_ok" ) && location( r ).contains( "validation%3D9802" ), location( r ) );
		// Both 9801 rows, type 4 and type 3, are gone and only 9802 is left, so the delete takes
		// every row of the id.
		assertEquals( "9802", WebApp.value( "select string_agg(distinct id::text, ',') from postext where id in (9801, 9802)" ) );
	}

	/**
	 * Saves a receipt header with two lines and a new description. Header 9792 must keep its
	 * single row.
	 */
	@Test
	void savesTheLinesAndDescriptionOfAReceiptHeader() throws Exception
	{
		WebApp.sql( "delete from header where htbpid in (9791, 9792)", "delete from header_ue where htbpid in (9791, 9792)",
			"insert into header values (101, 9791, 0, 0, 0, 'Main', 'en_US'), (101, 9791, 1, 0, 0, 'Hello', 'en_US'), (101, 9792, 0, 0, 0, 'Other', 'en_US')" );
		HttpResponse<String> r = new WebApp().post( "/storemgnt/SMPSsmHeader1Save.html", "id=SMPSsmHeader1&lastId=SMPSsmHeader1&smHeader=9791"
			+ "&number1=2&number1_store=1&postext_1=Hi&postext_1_store=Hello&position_1=0&position_1_store=0&bold_1=1&bold_1_store=0&postext_2=Bye&postext_2_store="
			+ "&position_2=2&position_2_store=&bold_2=0&bold_2_store=&postext_3=&postext_3_store=&position_3=0&position_3_store=0&bold_3=0&bold_3_store=0&smHeaderDesc=Shop&smHeaderDesc_store=Main&ueFlags_store=00000000" );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		assertEquals( "0 Shop 0|1 Hi 1|2 Bye 0", WebApp.value( "select string_agg(htbpline||' '||htbptext||' '||htbpnum2, '|' order by htbpline) from header where htbpid=9791" ) );
		assertEquals( "Other", WebApp.value( "select string_agg(htbptext, '|') from header where htbpid=9792" ) );
	}

	/**
	 * A training trailer whose four user exit rows all have flags '01000010' must show options 1
	 * and 6 as selected. These are the zero-based positions of its two '1' characters. Saving
	 * without any ueFlags field must clear them.
	 */
	@Test
	void showsAndClearsTheUserExitFlagsOfATrainingTrailer() throws Exception
	{
		// generate_series(1, 4) writes one header_ue row for each userarray slot 1 to 4, all with
		// the same flags.
		WebApp.sql( "delete from header where htbpid=9797", "delete from header_ue where htbpid=9797",
			"insert into header values (104, 9797, 0, 0, 0, 'Bye', 'en_US'), (104, 9797, 1, 0, 0, 'Thanks', 'en_US')",
			"insert into header_ue select 104, 9797, n, '01000010', 0, 0, 0, 'en_US' from generate_series(1, 4) n" );
		WebApp app = new WebApp();
		String form = app.get( "/storemgnt/formular.html?id=SMPStmTrailer1&tmTrailer=9797" ).body();
		assertTrue( form.contains( "<option value=\"1\" selected>" ) && form.contains( "<option value=\"6\" selected>" ) && !form.contains( "<option value=\"0\" selected>" )
			&& form.contains( "name=\"ueFlags_store\" value=\"01000010\"" ), form );
		// Only ueFlags_store is posted, with no ueFlags value, which is what a form with no option
		// chosen sends.
		HttpResponse<String> r = app.post( "/storemgnt/SMPStmTrailer1Save.html", "id=SMPStmTrailer1&lastId=SMPStmTrailer1&tmTrailer=9797&fromRpt=&number1=1&number1_store=1"
			+ "&tmTrailerDesc=Bye&tmTrailerDesc_store=Bye&postext_1=Thanks&postext_1_store=Thanks&position_1=0&bold_1=0"
			+ "&postext_2=&position_2=0&bold_2=0&postext_3=&position_3=0&bold_3=0&ueFlags_store=01000010" );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		// distinct collapses the four rows to one value, so a single '00000000' means every slot
		// was cleared.
		assertEquals( "00000000", WebApp.value( "select string_agg(distinct userflags, ',') from header_ue where htbptype=104 and htbpid=9797" ) );
	}

	/**
	 * Saves a promotion banner with its lines and user exit values. Deleting banner 9794 is then
	 * refused because POS group 9795 refers to it, and its text stays.
	 */
	@Test
	void savesAPromotionBannerAndKeepsOneAPosGroupPrints() throws Exception
	{
		// The posgrp row carries 9794 in its fifth column, which is how group 9795 refers to
		// banner 9794.
		WebApp.sql( "delete from pban where htbpid in (9793, 9794)", "delete from pban_ue where htbpid in (9793, 9794)", "delete from posgrp where htbpid=9795",
			"insert into pban values (105, 9793, 0, 0, 0, 'Old', 'en_US'), (105, 9793, 1, 0, 0, 'Line', 'en_US'), (105, 9794, 0, 0, 0, 'Kept', 'en_US')",
			"insert into posgrp values (111, 9795, 1, 6, 9794, '', 'en_US')" );
		WebApp app = new WebApp();
		StringBuilder ue = new StringBuilder();
		// Builds the user exit fields for slots 1 to 4, with ueChar_1=5 and every other char,
		// short and long left empty.
		for( int n = 1; n <= 4; n++ )
			ue.append( "&ueChar_" ).append( n ).append( "=" ).append( n == 1 ? "5" : "" ).append( "&ueShort_" ).append( n ).append( "=&ueLong_" ).append( n ).append( "=" );
		// ueFlags=3 asks for the fourth flag character, zero-based position 3, so the stored flags
		// should read '00010000'.
		HttpResponse<String> r = app.post( "/storemgnt/SMPPvalidsave.html?redirectClass=com.%2B.SMPSredirect", "id=SMPSpromoBanner1&lastId=SMPSpromoBanner1&promoBanner=9793"
			+ "&number1=2&number1_store=1&promoPrintingDesc=Sale&promoPrintingDesc_store=Old&nosbtba=1&nombm=2&postext_1=A&postext_1_store=Line&position_1=0&bold_1=1"
			+ "&postext_2=B&postext_2_store=&position_2=1&ueflags=00000000&ueFlags=3&ueFlags_store=00000000" + ue );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		assertEquals( "0 1 2 Sale|1 0 1 A|2 1 0 B", WebApp.value( "select string_agg(htbpline||' '||htbpnum1||' '||htbpnum2||' '||htbptext, '|' order by htbpline) from pban where htbpid=9793" ) );
		// Char values come out "5 0 0 0" in slot order; the flags are read once through max, since
		// each slot row carries the same value in this test.
		assertEquals( "5 0 0 0 00010000", WebApp.value( "select string_agg(userchar::text, ' ' order by userarray)||' '||max(userflags) from pban_ue where htbpid=9793" ) );
		r = app.get( "/storemgnt/SMPSpromoBannerdelete.html?id=SMPSpromoBanner1&promoBanner=9794" );
		// The refused delete redirects with a message naming the group, "Pos Group Definition id
		// :9795", in URL-encoded form.
		assertTrue( location( r ).contains( "Pos+Group+Definition+id+%3A9795" ), location( r ) );
		assertEquals( "Kept", WebApp.value( "select htbptext from pban where htbpid=9794" ) );
	}

	/**
	 * Creates POS group 97 and stores its description, user exit char 7 in slot 4, the separator
	 * 46 and two printing flags.
	 */
	@Test
	void createsAPosGroupAndStoresItsSeparatorAndPrintFlags() throws Exception
	{
		WebApp.sql( "delete from posgrp where htbpid=97", "delete from posgrp_ue where htbpid=97" );
		// reprocess and printlinedisc are posted as 1, and negativeleft sends only its _store
		// field, so it counts as unticked.
		HttpResponse<String> r = new WebApp().post( "/storemgnt/SMPSposGroupSave.html", "id=SMPSposGroup1&lastId=SMPSposGroup1&posGroup=97"
			+ "&posGroupDesc=Tills&posGroupDesc_store=&ueflags=00000000&ueChar_1=&ueShort_1=&ueLong_1=&ueChar_2=&ueShort_2=&ueLong_2=&ueChar_3=&ueShort_3=&ueLong_3=&ueChar_4=7&ueShort_4=&ueLong_4=&thousandsep=46&thousandsep_store=&charvals=&flagvals=&reprocess=1&reprocess_store="
			+ "&negativeleft_store=&printlinedisc=1&printlinedisc_store=&ueFlags_store=00000000" );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		assertEquals( "Tills", WebApp.value( "select htbptext from posgrp where htbpid=97 and htbpline=0" ) );
		// Empty ueChar values are stored as 0, so only slot 4 holds 7.
		assertEquals( "0 0 0 7", WebApp.value( "select string_agg(userchar::text, ' ' order by userarray) from posgrp_ue where htbpid=97" ) );
		// The separator is kept in htbpnum2 of the row whose htbpnum1 is 10. The flags sit in the
		// row whose htbpnum1 is 11, and the database function bits shows them as 16 characters
		// with two '1's, one for each ticked box.
		assertEquals( "46 1000000010000000", WebApp.value( "select (select htbpnum2 from posgrp where htbpid=97 and htbpnum1=10)||' '||"
			+ "(select bits(htbpnum2) from posgrp where htbpid=97 and htbpnum1=11)" ) );
	}

	/**
	 * direction=next from user command 79 must open command 80. Deleting 79 must empty its text,
	 * number and used flag without removing the row.
	 */
	@Test
	void stepsToAndDeletesAUserDefinedCommandByItsSlot() throws Exception
	{
		kept = WebApp.keep( "command where id in (79, 80)" );
		// Both rows are updated in place rather than inserted, so ids 79 and 80 must already exist
		// in the command table.
		WebApp.sql( "update command set commandtext='Old', commandnmbr=79, used='1' where id=79", "update command set commandtext='Keep', commandnmbr=80, used='1' where id=80" );
		WebApp app = new WebApp();
		String form = app.get( "/storemgnt/formular.html?id=SMPSuserDefinedMgrCmds&umc=79&direction=next&redirectClass=com.%2B.SMPSredirect" ).body();
		assertTrue( form.contains( "name=\"commandtext\" value=\"Keep\"" ), form );
		HttpResponse<String> r = app.get( "/storemgnt/SMPSuserDefinedMgrCmdsdelete.html?id=SMPSuserDefinedMgrCmds&umc=79" );
		// The redirect carries delete_ok and a umc= parameter (%3D is an encoded '=').
		assertTrue( location( r ).contains( "delete_ok" ) && location( r ).contains( "umc%3D" ), location( r ) );
		// "79  0 0" has two spaces because the cleared commandtext is an empty string between the
		// id and the number.
		assertEquals( "79  0 0|80 Keep 80 1", WebApp.value( "select string_agg(id||' '||commandtext||' '||commandnmbr||' '||used, '|' order by id) from command where id in (79, 80)" ) );
	}

	/**
	 * A macro save that fills step 22 while step 21 is empty must be refused and leave the row
	 * unchanged. Filling both steps must save them. After that, deleting the command a step points
	 * to must be refused with a message naming the macro.
	 */
	@Test
	void savesTheStepsOfAMacroButNotOneAfterAnEmptyStepAndKeepsACommandAStepUses() throws Exception
	{
		// Row 78 is captured together with 3 and 4, because the update below gives it a text and
		// the number 978 that the delete check reads.
		kept = WebApp.keep( "command where id in (3, 4, 78) and locale='en_US'" );
		WebApp.sql( "delete from command where id in (3, 4) and locale='en_US'",
			"insert into command (id, commandtext, commandnmbr, locale) values (3, 'Old', 5, 'en_US'), (4, 'Keep', 6, 'en_US')",
			"update command set commandtext='Lock', commandnmbr=978, used='1', avonserv='1' where id=78" );
		WebApp app = new WebApp();
		String path = "/storemgnt/formular.html", page = app.get( path + "?id=SMPSposMacros&macro=3" ).body();
		// commandnmbr22 is set while commandnmbr21 stays empty.
		HttpResponse<String> r = app.press( path, page, "save", "commandtext=Close", "commandnmbr=7", "commandnmbr22=78" );
		assertTrue( r.body().contains( "<h1>SMPSposMacros</h1>" ) && r.body().contains( "invalidEntry" ), r.body() );
		// case_num 0 confirms nothing from the refused save reached the row.
		assertEquals( "Old 5 0", WebApp.value( "select commandtext||' '||commandnmbr||' '||case_num from command where id=3 and locale='en_US'" ) );
		// The same loaded page is pressed again, this time with step 21 set to 78 and step 22 to
		// 10.
		r = app.press( path, page, "save", "commandtext=Close", "commandnmbr=7", "commandnmbr21=78", "commandnmbr22=10" );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		// Step 21 lands in case_num (78) and step 22 in auth_level (10). Macro 4 keeps Keep 6 with
		// zeros, so only the macro being saved is written.
		assertEquals( "Close 7 78 10 0 0|Keep 6 0 0 0 0", WebApp.value( "select string_agg(concat_ws(' ', commandtext, commandnmbr, case_num, auth_level, dcfnum, cmd_attrib), '|' order by id)"
			+ " from command where id in (3, 4) and locale='en_US'" ) );
		assertTrue( app.get( path + "?id=SMPSposMacros&macro=3" ).body().contains( "<option value=\"78\" selected>" ) );
		r = app.press( path, app.get( path + "?id=SMPSuserDefinedMgrCmds&umc=78" ).body(), "delete" );
		// The refusal names the macro Close and calls step 21 command number one; command 78 keeps
		// its number 978 below.
		assertTrue( location( r ).contains( "by+the+macro+named+Close+as+command+number+one" ), location( r ) );
		assertEquals( "978", WebApp.value( "select commandnmbr from command where id=78" ) );
	}

	/**
	 * A barcode template's two field lines save under 9912. Posting the same field lines for 9913,
	 * which already holds a different line, is refused with barcodeexistforID, and the lines of
	 * 9913 stay as they were.
	 */
	@Test
	void savesTheFieldsOfABarcodeTemplateButNotASecondLikeIt() throws Exception
	{
		kept = WebApp.keep( "bctemp where bctempid in (9912, 9913)", "bctemp_remain where bctempid in (9912, 9913)" );
		// Each template gets eight bctemp_remain slots, 1 to 8, all zero at first; only 9913 then
		// has slot 1 filled with type 18, start 1, length 2.
		WebApp.sql( "delete from bctemp_remain where bctempid in (9912, 9913)", "delete from bctemp where bctempid in (9912, 9913)",
			"insert into bctemp (bctempid, bctemptype, used) values (9912, 205, '1'), (9913, 205, '1')",
			"insert into bctemp_remain (bctempid, subid) select b, s from (values (9912), (9913)) v(b), generate_series(1, 8) s",
			"update bctemp_remain set bctempfieldtype=18, bctempstartpos=1, bctempnumchar=2 where bctempid=9913 and subid=1" );
		WebApp app = new WebApp();
		// Shared by both posts: two fields, type 1 at positions 1 to 6 and type 2 at positions 7
		// to 12, on template type 205.
		String fields = "&bctemptype=205&bctemptype_store=205&number=2&number_store=0&bctempfieldtype_1=1&bctempfieldtype_1_store=0&bctempstartpos_1=1"
			+ "&bctempstartpos_1_store=0&bctempnumchar_1=6&bctempnumchar_1_store=0&bctempfieldtype_2=2&bctempfieldtype_2_store=0&bctempstartpos_2=7"
			+ "&bctempstartpos_2_store=0&bctempnumchar_2=6&bctempnumchar_2_store=0";
		HttpResponse<String> r = app.post( "/storemgnt/SMPPbarcodesave.html?redirectClass=com.%2B.SMPSredirect",
			"id=SMPSbarCodeTemplates2&lastId=SMPSbarCodeTemplates2&bctempid=9912&tempbctempid=9912&bctempdesc=Weight" + fields );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		assertEquals( "Weight 205", WebApp.value( "select bctempdesc||' '||bctemptype from bctemp where bctempid=9912" ) );
		// The filter bctempstartpos>0 hides the six slots that stayed zero, leaving slots 1 and 2.
		assertEquals( "1 1 1 6|2 2 7 6", WebApp.value( "select string_agg(subid||' '||bctempfieldtype||' '||bctempstartpos||' '||bctempnumchar, '|' order by subid) from bctemp_remain where bctempid=9912 and bctempstartpos>0" ) );
		r = app.post( "/storemgnt/SMPPbarcodesave.html?redirectClass=com.%2B.SMPSredirect",
			"id=SMPSbarCodeTemplates2&lastId=SMPSbarCodeTemplates2&bctempid=9913&tempbctempid=9913" + fields );
		// The refused page comes back as SMPSbarCodeTemplates1, not the page that was posted.
		assertTrue( r.body().contains( "<h1>SMPSbarCodeTemplates1</h1>" ) && r.body().contains( "barcodeexistforID" ), r.body() );
		assertEquals( "1 18 1 2", WebApp.value( "select string_agg(subid||' '||bctempfieldtype||' '||bctempstartpos||' '||bctempnumchar, '|' order by subid) from bctemp_remain where bctempid=9913 and bctempstartpos>0" ) );
	}

	/**
	 * A stored character count of 0 is shown as 1, while 5 is shown as 5, in fields named
	 * bctempnumchar1_ and the slot number.
	 */
	@Test
	void showsTheCharacterCountsOfABarcodeTemplate() throws Exception
	{
		kept = WebApp.keep( "bctemp where bctempid=9911", "bctemp_remain where bctempid=9911" );
		WebApp.sql( "delete from bctemp_remain where bctempid=9911", "delete from bctemp where bctempid=9911",
			"insert into bctemp (bctempid, bctemptype, used) values (9911, 13, '1')",
			"insert into bctemp_remain (bctempid, subid, bctempnumchar) values (9911, 1, 0), (9911, 2, 5)" );
		HttpResponse<String> r = new WebApp().get( "/storemgnt/formular.html?id=SMPSbarCodeTemplates2&bctempid=9911&tempbctempid=9911&bctemptype=13" );
		assertTrue( r.body().contains( "name=\"bctempnumchar1_1\" value=\"1\"" ) && r.body().contains( "name=\"bctempnumchar1_2\" value=\"5\"" ), r.body() );
	}

	/**
	 * Lowering the field count of MSR template 9921 from 2 to 1 saves on the first page alone.
	 * hiddensave=0 is posted and the account type page is never visited.
	 */
	@Test
	void savesAnMsrTemplateWithoutTheAccountTypePage() throws Exception
	{
		WebApp.sql( "delete from msrtemp where msrtempid in (9921, 9922)", "delete from msrtemp_remain where msrtempid in (9921, 9922)",
			"insert into msrtemp (msrtempid, msrtempdesc, msrtemptype, numoffields) values (9921, 'Card', 1, 2), (9922, 'Other', 1, 2)",
			"insert into msrtemp_remain (msrtempid, type, subid, v1) values (9921, '6maxNumFields', 0, 1), (9921, '6maxNumFields', 1, 1)" );
		// Only the template fields are posted; number drops from 2 to 1.
		HttpResponse<String> r = new WebApp().post( "/storemgnt/SMPSmsrTemplatesSave.html", "id=SMPSmsrTemplates1&lastId=SMPSmsrTemplates1&ids=SMPSmsrTemplates1"
			+ "&msrtempid=9921&msrtempid_store=9921&msrtempdesc=Loyalty&msrtempdesc_store=Card&msrtemptype=1&msrtemptype_store=1&number=1&number_store=2&hiddensave=0" );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		assertEquals( "Loyalty 1", WebApp.value( "select msrtempdesc||' '||numoffields from msrtemp where msrtempid=9921" ) );
		// Subid 0 keeps v1 = 1 while subid 1 is set to 0, so the dropped field is zeroed rather
		// than deleted.
		assertEquals( "1 0", WebApp.value( "select string_agg(v1::text, ' ' order by subid) from msrtemp_remain where msrtempid=9921" ) );
		assertEquals( "Other 2", WebApp.value( "select msrtempdesc||' '||numoffields from msrtemp where msrtempid=9922" ) );
	}

	/**
	 * On the field page, a start of 45 on track 2 is refused with min1max40track2. A valid save
	 * then stores one '6maxNumFields' row per field and two '2acctTypes' rows.
	 */
	@Test
	void storesTheFieldsOfAnMsrTemplateAndTheSecondAccountsTypesButNoStartBeyondItsTrack() throws Exception
	{
		WebApp.sql( "delete from msrtemp where msrtempid=9923", "delete from msrtemp_remain where msrtempid=9923",
			"insert into msrtemp (msrtempid, msrtempdesc, msrtemptype, numoffields, used) values (9923, 'Gift', 0, 2, '1')" );
		WebApp app = new WebApp();
		String path = "/storemgnt/formular.html";
		// Pressing the button named SMPSmsrTemplates3 on the first page moves to the field page of
		// template 9923.
		String page = app.press( path, app.get( path + "?id=SMPSmsrTemplates1&msrtempid=9923" ).body(), "SMPSmsrTemplates3" ).body();
		HttpResponse<String> r = app.press( path, page, "save", "fieldtype_1=1", "tracknum_1=2", "msrstartpos_1=45", "msrnumchar_1=16" );
		assertTrue( r.body().contains( "min1max40track2" ), r.body() );
		// Field 1 on track 2 covers positions 1 to 16 and field 2 covers 18 to 21; secacctype=1
		// picks the second account type.
		r = app.press( path, page, "save", "fieldtype_1=1", "tracknum_1=2", "msrstartpos_1=1", "msrnumchar_1=16", "fieldtype_2=5", "tracknum_2=2", "msrstartpos_2=18",
			"msrnumchar_2=4", "secacctype=1" );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		// The order type desc puts '6maxNumFields' before '2acctTypes'. Each field row lists v1 to
		// v4 as field type, track, start and length, e.g. 1 2 1 16. secacctype=1 gives '01000000',
		// a '1' at zero-based position 1, and the third account row stays '00000000'.
		assertEquals( "6maxNumFields 0 1 2 1 16|6maxNumFields 1 5 2 18 4|2acctTypes 1 01000000|2acctTypes 2 00000000", WebApp.value( "select string_agg(concat_ws(' ', type, subid, "
			+ "case type when '2acctTypes' then accttype else concat_ws(' ', v1, v2, v3, v4) end), '|' order by type desc, subid) from msrtemp_remain where msrtempid=9923" ) );
	}

	/**
	 * Types chosen for the second and third accounts while moving to the SMPSmsrTemplates4 page
	 * must still be there when that page is saved with nothing more posted.
	 */
	@Test
	void thePageOfTheSecondAndThirdAccountsKeepsTheTypesPostedToIt() throws Exception
	{
		WebApp.sql( "delete from msrtemp where msrtempid=9924", "delete from msrtemp_remain where msrtempid=9924",
			"insert into msrtemp (msrtempid, msrtempdesc, msrtemptype, numoffields, used) values (9924, 'Bank', 2, 1, '1')",
			"insert into msrtemp_remain (msrtempid, type, subid, v1, v2, v3, v4) values (9924, '6maxNumFields', 0, 5, 2, 1, 16)" );
		WebApp app = new WebApp();
		String path = "/storemgnt/formular.html";
		// thirdacctype=0,2 sends two choices in one field.
		String page = app.press( path, app.get( path + "?id=SMPSmsrTemplates3&redirectClass=com.%2B.SMPSredirect&msrtempid=9924" ).body(), "SMPSmsrTemplates4",
			"secacctype=2", "thirdacctype=0,2" ).body();
		assertTrue( location( app.press( path, page, "save" ) ).contains( "save_ok" ) );
		// secacctype=2 gives '00100000', with '1' at zero-based position 2. The choices 0 and 2
		// give '10100000'.
		assertEquals( "1 00100000|2 10100000", WebApp.value( "select string_agg(subid||' '||accttype, '|' order by subid) from msrtemp_remain where msrtempid=9924 and type='2acctTypes'" ) );
	}

	/**
	 * direction=next from message 471 opens 472. A number that is not a number, x1, is answered
	 * with the range message "1 - 480 only".
	 */
	@Test
	void movesToTheNextPosMessageAndRefusesANumberThatIsNone() throws Exception
	{
		WebApp.sql( "delete from poslits where poslitsid in (471, 472)",
			"insert into poslits (poslitsid, locale, poslitstext) values (471, 'en_US', 'Hello'), (472, 'en_US', 'Bye')" );
		WebApp app = new WebApp();
		HttpResponse<String> r = app.get( "/storemgnt/formular.html?id=SMPSposMessages1&redirectClass=com.%2B.poslit&poslitsid=471&thislocale=en_US&direction=next" );
		assertTrue( r.body().contains( "value=\"Bye\"" ), r.body() );
		r = app.get( "/storemgnt/formular.html?id=SMPSposMessages1&redirectClass=com.%2B.poslit&poslitsid=x1&thislocale=en_US" );
		assertTrue( r.body().contains( "1 - 480 only" ), r.body() );
	}

	/**
	 * Saves a POS message and a user exit text under the same number. Changing the number on a
	 * save makes a new message and leaves the old one. Numbers 0 and 481 are refused. A user exit
	 * short in scf is shown on the user exit parameter page.
	 */
	@Test
	void savesPosMessageAndUserExitTextsButNoTextNumberZero() throws Exception
	{
		// poslitmf rows for 0 and 473 are removed, so the count below is 0 only if the refused
		// save wrote nothing.
		WebApp.sql( "delete from poslits where poslitsid in (473, 474, 475, 481)", "delete from poslitue where poslitsid=473", "delete from poslitmf where poslitsid in (0, 473)",
			"insert into poslits (poslitsid, locale, poslitstext) values (473, 'en_US', 'Hi'), (474, 'en_US', 'Other')",
			"insert into poslitue (poslitsid, locale, poslitstext) values (473, 'en_US', 'Exit')" );
		WebApp app = new WebApp();
		HttpResponse<String> r = app.post( "/storemgnt/SMPSposMessagesSave.html", "id=SMPSposMessages&lastId=SMPSposMessages&redirectClass=com.%2B.poslit"
			+ "&poslitsid=473&poslitsid_store=473&thislocale=en_US&thislocale_store=en_US&poslitstext=Hello&poslitstext_store=Hi" );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		r = app.post( "/storemgnt/SMPSuserExitSave.html", "id=SMPSuserExit&lastId=SMPSuserExit&redirectClass=com.%2B.poslitue"
			+ "&poslitsid=473&poslitsid_store=473&thislocale=en_US&thislocale_store=en_US&poslitstext=Leave&poslitstext_store=Exit" );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		assertEquals( "Hello|Other", WebApp.value( "select string_agg(poslitstext, '|' order by poslitsid) from poslits where poslitsid in (473, 474)" ) );
		// poslitsid is 475 while its _store is 473, so the save writes a new message 475 and 473
		// keeps Hello.
		r = app.post( "/storemgnt/SMPSposMessagesSave.html", "id=SMPSposMessages&lastId=SMPSposMessages&redirectClass=com.%2B.poslit"
			+ "&poslitsid=475&poslitsid_store=473&thislocale=en_US&thislocale_store=en_US&poslitstext=Own&poslitstext_store=Hello" );
		assertEquals( "Hello|Other|Own", WebApp.value( "select string_agg(poslitstext, '|' order by poslitsid) from poslits where poslitsid in (473, 474, 475)" ) );
		// The message saves wrote only to poslits, so the user exit text saved earlier in poslitue
		// stays Leave.
		assertEquals( "Leave", WebApp.value( "select poslitstext from poslitue where poslitsid=473" ) );
		r = app.post( "/storemgnt/SMPSmodularFiscalSave.html", "id=SMPSmodularFiscal&lastId=SMPSmodularFiscal&redirectClass=com.%2B.poslitmf"
			+ "&poslitsid=0&poslitsid_store=&thislocale=en_US&thislocale_store=en_US&poslitstext=Fiscal&poslitstext_store=" );
		// The refused page is SMPSmodularFiscal0, carrying the range message, for number 0 in the
		// modular fiscal form.
		assertTrue( r.body().contains( "<h1>SMPSmodularFiscal0</h1>" ) && r.body().contains( "1 - 480 only" ), r.body() );
		assertEquals( "0", WebApp.value( "select count(*) from poslitmf where poslitsid in (0, 473)" ) );
		r = app.post( "/storemgnt/SMPSposMessagesSave.html", "id=SMPSposMessages&lastId=SMPSposMessages&redirectClass=com.%2B.poslit"
			+ "&poslitsid=481&poslitsid_store=&thislocale=en_US&thislocale_store=en_US&poslitstext=Far&poslitstext_store=" );
		assertTrue( r.body().contains( "<h1>SMPSposMessages0</h1>" ) && r.body().contains( "1 - 480 only" ), r.body() );
		assertEquals( "0", WebApp.value( "select count(*) from poslits where poslitsid=481" ) );
		// The current value is read first, so the finally block can write it back whether or not
		// the assertion holds.
		String before = WebApp.value( "select number from scf where structmember='gstScfParam.usShort' and index=9" );
		try
		{
			WebApp.sql( "update scf set number=4343 where structmember='gstScfParam.usShort' and index=9" );
			// usShort index 9 appears on the SMPuserExitParam page as ueShort_3.
			assertTrue( app.get( "/storemgnt/formular.html?id=SMPuserExitParam" ).body().contains( "name=\"ueShort_3\" value=\"4343\"" ) );
		}
		finally
		{
			WebApp.sql( "update scf set number=" + before + " where structmember='gstScfParam.usShort' and index=9" );
		}
	}

	/**
	 * Ticking SMPSSaooaop must set the character at zero-based position 4 of the scf bits for
	 * uchYesNoSet index 10 and leave the rest.
	 */
	@Test
	void setsTheSecurityBitOfScf() throws Exception
	{
		String before = WebApp.value( "select bits from scf where structmember='gstScfParam.uchYesNoSet' and index=10" );
		try
		{
			HttpResponse<String> r = new WebApp().post( "/storemgnt/SMGSsecuritySave.html", "id=SMGSsecurity&lastId=SMGSsecurity&specialid=SMPSSaooaop"
				+ "&SMPSSaooaop=1&SMPSSaooaop_store=0" );
			assertTrue( location( r ).contains( "save_ok" ), location( r ) );
			// The expected value is the old string with its fifth character replaced by '1', so it
			// needs at least five characters stored. A character already set to '1' would pass
			// unchanged.
			assertEquals( before.substring( 0, 4 ) + "1" + before.substring( 5 ), WebApp.value( "select bits from scf where structmember='gstScfParam.uchYesNoSet' and index=10" ) );
		}
		finally
		{
			WebApp.sql( "update scf set bits='" + before + "' where structmember='gstScfParam.uchYesNoSet' and index=10" );
		}
	}

	/**
	 * usShort index 6 is shown on the SMGSstore2 page as ueShort_2, while ueShort_1 is expected to
	 * read 0 from the data already present.
	 */
	@Test
	void showsTheUserExitShortsOfScf() throws Exception
	{
		String before = WebApp.value( "select number from scf where structmember='gstScfParam.usShort' and index=6" );
		try
		{
			WebApp.sql( "update scf set number=4242 where structmember='gstScfParam.usShort' and index=6" );
			HttpResponse<String> r = new WebApp().get( "/storemgnt/formular.html?id=SMGSstore2" );
			assertTrue( r.body().contains( "name=\"ueShort_2\" value=\"4242\"" ) && r.body().contains( "name=\"ueShort_1\" value=\"0\"" ), r.body() );
		}
		finally
		{
			WebApp.sql( "update scf set number=" + before + " where structmember='gstScfParam.usShort' and index=6" );
		}
	}

	/**
	 * Saving accumulator 31 must keep its tax table, rounding and other fields it does not post.
	 * Deleting 30 must be refused while a key uses it, and deleting 31 must clear its used flag.
	 */
	@Test
	void savesAnAccumulatorKeepingItsTaxTableAndKeepsOneStillUsedByAKey() throws Exception
	{
		kept = WebApp.keep( "itemizer where selaccu in (30, 31)", "kpsdesc where keybnmbr=9931" );
		// The key's itemizer string is 29 zeros then '100', 32 characters whose only '1' is the
		// 30th. It is the only use of an accumulator the test seeds, for accumulator 30.
		WebApp.sql( "delete from itemizer where selaccu in (30, 31)", "delete from keys where keybnmbr=9931", "delete from kpsdesc where keybnmbr=9931",
			"insert into itemizer (selaccu, selaccudesc, used, selaccutype, ttable, round, sdoc, specdescr) values (30, 'Tax A', '1', 1, 0, 0, 1, ''), (31, 'Tax B', '1', 0, 7, 2, 5, 'B')",
			"insert into kpsdesc (keybnmbr, keybdesc) values (9931, 'Main')",
			"insert into keys (keybnmbr, keyloc, keyrow, keycol, itemizer) values (9931, 1, 2, 3, repeat('0', 29)||'100')" );
		WebApp app = new WebApp();
		String path = "/storemgnt/formular.html";
		// Only the description, seltype_b and gendesc change; the rest comes from the loaded form.
		HttpResponse<String> r = app.press( path, app.get( path + "?id=SMGSselectiveAcc&selaccu=31" ).body(), "save", "desc=Tax C", "seltype_b=1", "gendesc=G" );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		// ttable 7, round 2, sdoc 5 and specdescr B are still there after the save.
		assertEquals( "Tax C 1 G 7 2 5 B", WebApp.value( "select concat_ws(' ', selaccudesc, selaccutype, gendesc, ttable, round, sdoc, specdescr) from itemizer where selaccu=31" ) );
		r = app.press( path, app.get( path + "?id=SMGSselectiveAcc&selaccu=30" ).body(), "delete" );
		// The refusal names keyboard Main at row 2 and column 3, the keyrow and keycol of the
		// seeded key.
		assertTrue( location( r ).contains( "keyboard+Main+at+the+Row%3A2+and+Column%3A3" ), location( r ) );
		assertEquals( "Tax A 1", WebApp.value( "select selaccudesc||' '||used from itemizer where selaccu=30" ) );
		r = app.press( path, app.get( path + "?id=SMGSselectiveAcc&selaccu=31" ).body(), "delete" );
		assertTrue( location( r ).contains( "delete_ok" ), location( r ) );
		// The row of 31 is kept with used '0' rather than removed.
		assertEquals( "0", WebApp.value( "select used from itemizer where selaccu=31" ) );
	}

	/**
	 * Saving tax table 9941 as a break table through the form's save button. Rate 5000 becomes 0,
	 * the break count and cycle are both 2, and the increments are 10 and 25. Table 9942 stays as
	 * it was.
	 */
	@Test
	void savesATaxTableWithBreaksThroughSaveAction() throws Exception
	{
		kept = WebApp.keep( "taxtable where taxid in (9941, 9942)" );
		// itemizer rows pointing at either table are removed before the test.
		WebApp.sql( "delete from taxtable where taxid in (9941, 9942)", "delete from itemizer where ttable in (9941, 9942)",
			"insert into taxtable (taxid, description, rate, type, used) values (9941, 'VAT', 5000, 2, '1'), (9942, 'Other', 7000, 1, '1')" );
		WebApp app = new WebApp();
		String page = app.get( "/storemgnt/formular.html?id=SMGStaxRatesTables&taxid=9941" ).body();
		// The type list offers option 6, Tax on tax.
		assertTrue( page.contains( "<option value=\"6\">Tax on tax</option>" ), page );
		HttpResponse<String> r = app.press( "/storemgnt/formular.html", page, "save", "taxdesc=Graded", "taxtype_b=1", "number1=2", "incrnumber=2", "incr_1=10", "incr_2=25" );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		// number1=2 lands in numofbreaks and incrnumber=2 in tablecycle; the third increment,
		// never posted, stays 0.
		assertEquals( "Graded 1 0 2 2 10 25 0", WebApp.value( "select concat_ws(' ', description, type, rate, numofbreaks, tablecycle, tableincrement0, tableincrement1, tableincrement2)"
			+ " from taxtable where taxid=9941" ) );
		assertEquals( "Other 7000", WebApp.value( "select description||' '||rate from taxtable where taxid=9942" ) );
	}

	/**
	 * An override on day 3 of a restriction with no day ticked is refused and the description
	 * stays Alcohol. Ticking day 1 with hours 8:00 to 20:30 saves and is shown again when the form
	 * is reopened.
	 */
	@Test
	void refusesARestrictedSalesOverrideOnAnUnrestrictedDayAndStoresAndShowsAWeekdayWindow() throws Exception
	{
		WebApp.sql( "delete from restrict where restrictid in (9951, 9952)", "delete from restrict_remain where restrictid in (9951, 9952)",
			"insert into restrict (restrictid, restrictdesc, used) values (9951, 'Alcohol', '1'), (9952, 'Knives', '1')" );
		WebApp app = new WebApp();
		String path = "/storemgnt/formular.html", page = app.get( path + "?id=SMGSrestrictedSales&restrictid=9951" ).body();
		// funcsetovr_3=2 is posted with no restricted_ field ticked.
		HttpResponse<String> r = app.press( path, page, "save", "restrictdesc=Beer", "funcsetovr_3=2" );
		assertTrue( r.body().contains( "<h1>SMGSrestrictedSales</h1>" ) && r.body().contains( "invalidEntry" ), r.body() );
		assertEquals( "Alcohol", WebApp.value( "select restrictdesc from restrict where restrictid=9951" ) );
		// beginminute_1 is not posted, so it is stored as 0.
		r = app.press( path, page, "save", "restrictdesc=Beer", "restricted_1=1", "beginhour_1=8", "endhour_1=20", "endminute_1=30" );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		assertEquals( "Beer|Knives", WebApp.value( "select string_agg(restrictdesc, '|' order by restrictid) from restrict where restrictid in (9951, 9952)" ) );
		// Day 1 is stored as restrictbits '10000000' with 8 0 20 30; day 2 stays all zeros.
		// subid<=2 limits the check to the first two days.
		assertEquals( "1 10000000 8 0 20 30|2 00000000 0 0 0 0", WebApp.value( "select string_agg(concat_ws(' ', subid, restrictbits, beginhour, beginminute, endhour, endminute), '|' order by subid)"
			+ " from restrict_remain where restrictid=9951 and subid<=2" ) );
		page = app.get( path + "?id=SMGSrestrictedSales&restrictid=9951" ).body();
		// The ticked box posted as 1 is shown with the value '10000000'.
		assertTrue( page.contains( "name=\"restricted_1\" value=\"10000000\" checked" ) && page.contains( "name=\"endminute_1\" value=\"30\"" ), page );
	}

	/**
	 * The refused save of an override on day 3 must still show day 1 ticked, with the '10000000'
	 * value.
	 */
	@Test
	void aTickedDayStaysTickedOnThePageOfARefusedSave() throws Exception
	{
		WebApp.sql( "delete from restrict where restrictid=9954", "delete from restrict_remain where restrictid=9954",
			"insert into restrict (restrictid, restrictdesc, used) values (9954, 'Wine', '1')" );
		WebApp app = new WebApp();
		String path = "/storemgnt/formular.html";
		HttpResponse<String> r = app.press( path, app.get( path + "?id=SMGSrestrictedSales&restrictid=9954" ).body(), "save", "restricted_1=1", "funcsetovr_3=2" );
		assertTrue( r.body().contains( "invalidEntry" ) && r.body().contains( "name=\"restricted_1\" value=\"10000000\" checked" ), r.body() );
	}

	/**
	 * amttax 150 is shown as 1.50, the stored value over 100 with two decimals.
	 */
	@Test
	void aTaxOnTaxTableShowsItsAmountWhenOpened() throws Exception
	{
		kept = WebApp.keep( "taxtable where taxid=9945" );
		WebApp.sql( "delete from taxtable where taxid=9945", "insert into taxtable (taxid, description, type, amttax, used) values (9945, 'Surcharge', 6, 150, '1')" );
		String page = new WebApp().get( "/storemgnt/formular.html?id=SMGStaxRatesTables&taxid=9945" ).body();
		assertTrue( page.contains( "type=\"text\" name=\"amttax\" value=\"1.50\"" ), page );
	}

	/**
	 * A limit that department 9981 refers to through its halo column is refused with a message
	 * naming the department. An unused one is reset to used '0', with hlattrib going from
	 * '11111111' to '10001111'.
	 */
	@Test
	void resetsAnUnusedHaloLaloLimitButNotOneADepartmentUses() throws Exception
	{
		WebApp.sql( "delete from halolalo where halolalo in (9981, 9982)", "delete from dept where deptnmbr=9981",
			"insert into halolalo (halolalo, hldesc, hlamt, hlattrib, used) values (9981, 'Big', 500, '11111111', '1'), (9982, 'Small', 5, '11111111', '1')",
			"insert into dept (deptnmbr, level, deptdesc, halo) values (9981, 0, 'Wine', 9981)" );
		WebApp app = new WebApp();
		HttpResponse<String> r = app.get( "/storemgnt/SMGShaloLALOdelete.html?id=SMGShaloLALO&halolalo=9981" );
		// dept no:9981 is URL-encoded in the redirect, with %3A standing for ':'.
		assertTrue( location( r ).contains( "dept+no%3A9981" ), location( r ) );
		r = app.get( "/storemgnt/SMGShaloLALOdelete.html?id=SMGShaloLALO&halolalo=9982" );
		assertTrue( location( r ).contains( "delete_ok" ), location( r ) );
		// The refused limit keeps used '1' and '11111111'; only 9982 changes.
		assertEquals( "9981 1 11111111|9982 0 10001111", WebApp.value( "select string_agg(halolalo||' '||used||' '||hlattrib, '|' order by halolalo) from halolalo where halolalo in (9981, 9982)" ) );
	}

	/**
	 * Raising the prompt count of sequence 9961 from 1 to 3 must leave three dataent_remain rows
	 * under a new description, and none for 9962.
	 */
	@Test
	void addsDataEntryPrompts() throws Exception
	{
		WebApp.sql( "delete from dataent where dataentseq in (9961, 9962)", "delete from dataent_remain where dataentseq in (9961, 9962)",
			"insert into dataent (dataentseq, dedesc, used) values (9961, 'Age', '1'), (9962, 'Zip', '1')", "insert into dataent_remain (dataentseq, subid) values (9961, 1)" );
		// %20 in the posted description encodes a space, so the stored text reads "Age check".
		HttpResponse<String> r = new WebApp().post( "/storemgnt/SMGSdataEntrySequenceSave.html", "id=SMGSdataEntrySequence1&lastId=SMGSdataEntrySequence1"
			+ "&dataentseq=9961&dataentseq_store=9961&dedesc=Age%20check&dedesc_store=Age&number=3&number_store=1" );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		assertEquals( "Age check 3", WebApp.value( "select dedesc||' '||(select count(*) from dataent_remain where dataentseq=9961) from dataent where dataentseq=9961" ) );
		assertEquals( "0", WebApp.value( "select count(*) from dataent_remain where dataentseq=9962" ) );
	}

	/**
	 * An upper bound of 40 with input option 2 is refused with value0to21, and option 2 stays
	 * selected. 21 then saves. Options 2 and 5 are stored as '00100100', with '1' at zero-based
	 * positions 2 and 5.
	 */
	@Test
	void theLinesOfADataEntrySequenceStoreTheirBoundsWithinTheLimitOfTheirInputOptions() throws Exception
	{
		WebApp.sql( "delete from dataent where dataentseq=9963", "delete from dataent_remain where dataentseq=9963",
			"insert into dataent (dataentseq, dedesc, used) values (9963, 'Age', '1')", "insert into dataent_remain (dataentseq, subid) values (9963, 1), (9963, 2)" );
		WebApp app = new WebApp();
		// Pressing the button named SMGSdataEntrySequence2 moves from the sequence page to its
		// lines page.
		String path = "/storemgnt/formular.html", lines = app.press( path, app.get( path + "?id=SMGSdataEntrySequence1&dataentseq=9963" ).body(), "SMGSdataEntrySequence2" ).body();
		HttpResponse<String> r = app.press( path, lines, "save", "deprompt_1=Age", "delower_1=18", "deupper_1=40", "deinputopt_1=2" );
		assertTrue( r.body().contains( "value0to21" ) && r.body().contains( "<option value=\"2\" selected" ), r.body() );
		// The refused page itself is pressed again, so the mended save runs on what the error page
		// showed.
		r = app.press( path, r.body(), "save", "deprompt_1=Age", "delower_1=18", "deupper_1=21", "deinputopt_1=2,5", "deprompt_2=Zip", "deupper_2=800" );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		assertEquals( "1 Age 18 21 00100100|2 Zip 0 800 00000000", WebApp.value( "select string_agg(concat_ws(' ', subid, deprompt, delower, deupper, deinputopt), '|' order by subid)"
			+ " from dataent_remain where dataentseq=9963" ) );
	}

	/**
	 * Item discount 9971 of type 1 opens the SMPPitemdisc1 page and 9972 of type 5 opens
	 * SMPPitemdisc2, from the same request apart from the id.
	 */
	@Test
	void choosesTheItemDiscountPageByTheDiscountType() throws Exception
	{
		kept = WebApp.keep( "disnine where disnine in (9971, 9972)" );
		WebApp.sql( "delete from disnine where disnine in (9971, 9972)",
			"insert into disnine (disnine, disninetype, disninedesc) values (9971, 1, 'Ten off'), (9972, 5, 'Free bag')" );
		WebApp app = new WebApp();
		assertTrue( app.get( "/storemgnt/formular.html?id=SMPPitemdisc&redirectClass=com.%2B.formular&disnine=9971" ).body().contains( "<h1>SMPPitemdisc1</h1>" ) );
		assertTrue( app.get( "/storemgnt/formular.html?id=SMPPitemdisc&redirectClass=com.%2B.formular&disnine=9972" ).body().contains( "<h1>SMPPitemdisc2</h1>" ) );
	}

	/**
	 * With no receipt headers and no used restrictions, asking for entry 1 shows a creation page.
	 * Its link adds fromRpt=1, and a save made through that page creates the first entry, which
	 * then opens as a normal form.
	 */
	@Test
	void anEmptyListShowsItsCreationPageWhoseLinkCreatesTheFirstEntry() throws Exception
	{
		// All type 101 headers are deleted and every restriction is marked unused, so both lists
		// are empty.
		WebApp.sql( "delete from header where htbptype=101", "delete from header_ue where htbptype=101", "update restrict set used='0'", "delete from restrict where restrictid=9953",
			"delete from restrict_remain where restrictid=9953" );
		WebApp app = new WebApp();
		HttpResponse<String> r = app.get( "/storemgnt/formular.html?id=SMPSsmHeader1&smHeader=1" );
		// The link is HTML-escaped, hence &amp; between its parameters.
		assertTrue( r.body().contains( "<h2>CSMPSsmHeader</h2>" ) && r.body().contains( "href=\"formular.html?id=SMPSsmHeader1&amp;smHeader=1&amp;fromRpt=1\"" ), r.body() );
		assertTrue( app.get( "/storemgnt/formular.html?id=SMPSsmHeader1&smHeader=1&fromRpt=1" ).body().contains( "name=\"fromRpt\" value=\"1\"" ) );
		StringBuilder lines = new StringBuilder();
		for( int n = 1; n <= 3; n++ )
			lines.append( "&postext_" ).append( n ).append( "=" ).append( n == 1 ? "Hello" : "" ).append( "&postext_" ).append( n ).append( "_store=&position_" ).append( n )
				.append( "=0&position_" ).append( n ).append( "_store=0&bold_" ).append( n ).append( "=0&bold_" ).append( n ).append( "_store=0" );
		// ueFlags=1 and ueFlags=6 together should give '01000010', and ueChar_1=9 fills slot 1
		// only.
		r = app.post( "/storemgnt/SMPSsmHeader1Save.html", "id=SMPSsmHeader1&lastId=SMPSsmHeader1&smHeader=9796&smHeader_store=9796&fromRpt=1"
			+ "&number1=1&number1_store=0&smHeaderDesc=Shop&smHeaderDesc_store=&ueChar_1=9&ueFlags=1&ueFlags=6&ueFlags_store=00000000" + lines );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		assertEquals( "0 Shop|1 Hello", WebApp.value( "select string_agg(htbpline||' '||htbptext, '|' order by htbpline) from header where htbpid=9796" ) );
		// Four user exit rows are made, all with '01000010'; userchar 9 appears only in slot 1.
		assertEquals( "1 01000010 9|2 01000010 0|3 01000010 0|4 01000010 0",
			WebApp.value( "select string_agg(userarray||' '||userflags||' '||userchar, '|' order by userarray) from header_ue where htbpid=9796" ) );
		assertTrue( app.get( "/storemgnt/formular.html?id=SMPSsmHeader1&smHeader=9796" ).body().contains( "<h1>SMPSsmHeader1</h1>" ) );

		// The same creation page appears for restricted sales once none is used.
		r = app.get( "/storemgnt/formular.html?id=SMGSrestrictedSales&restrictid=1" );
		assertTrue( r.body().contains( "<h2>CSMGSrestrictedSales</h2>" ) && r.body().contains( "href=\"formular.html?id=SMGSrestrictedSales&amp;restrictid=1&amp;fromRpt=1\"" ), r.body() );
		r = app.press( "/storemgnt/formular.html", app.get( "/storemgnt/formular.html?id=SMGSrestrictedSales&restrictid=9953&fromRpt=1" ).body(), "save", "restrictdesc=Beer" );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		// used is '1' after the first save.
		assertEquals( "Beer 1", WebApp.value( "select restrictdesc||' '||used from restrict where restrictid=9953" ) );
		assertTrue( app.get( "/storemgnt/formular.html?id=SMGSrestrictedSales&restrictid=9953" ).body().contains( "<h1>SMGSrestrictedSales</h1>" ) );
	}

	/**
	 * A barcode template opens on the SMPSbarCodeTemplates1 page with its description. Accumulator
	 * code 65 is shown as chartoprint A, the ASCII character of that value. A validation text is
	 * saved as one postext row per line.
	 */
	@Test
	void opensATemplateAndAnAccumulatorAsTheyAreStoredAndWritesAValidationTextInItsColumns() throws Exception
	{
		kept = WebApp.keep( "bctemp where bctempid=9914", "itemizer where selaccu=32" );
		WebApp.sql( "delete from bctemp where bctempid=9914", "insert into bctemp (bctempid, bctempdesc, bctemptype, used) values (9914, 'Shelf', 13, '1')",
			"delete from itemizer where selaccu=32", "insert into itemizer (selaccu, selaccudesc, code, used) values (32, 'Food', 65, '1')",
			"delete from postext where id=9803" );
		WebApp app = new WebApp();
		HttpResponse<String> r = app.get( "/storemgnt/formular.html?id=SMPSbarCodeTemplates2&bctempid=9914" );
		assertTrue( r.body().contains( "<h1>SMPSbarCodeTemplates1</h1>" ) && r.body().contains( "name=\"bctempdesc\" value=\"Shelf\"" ), r.body() );
		r = app.get( "/storemgnt/formular.html?id=SMGSselectiveAcc&selaccu=32" );
		assertTrue( r.body().contains( "name=\"chartoprint\" value=\"A\"" ), r.body() );
		r = app.post( "/storemgnt/SMPSvalidationSave.html", "id=SMPSvalidation&lastId=SMPSvalidation&validation=9803&fromRpt=1&validationdesc=Cheque&number1=1"
			+ "&number1_store=0&validationtext_1=PAID&position_1=2&bold_1=1&validationtext_2=&position_2=0&validationtext_3=&position_3=0" );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		// seq 0 has type 4 and holds the description Cheque; seq 1 has type 3 and holds the text,
		// with position 2 and bold 1. This is the shape seeded by hand for 9801 in the stub print
		// test.
		assertEquals( "0 4 0 0 Cheque|1 3 2 1 PAID", WebApp.value( "select string_agg(seq||' '||type||' '||position||' '||bold||' '||postext, '|' order by seq) from postext where id=9803" ) );
	}

	/**
	 * Print commands are checked on their creation page, on saves into slots 4 and 7, and on next,
	 * which skips the empty slots. Maintenance commands are checked on their next step. A terminal
	 * mode command that reuses a command number already taken is refused.
	 */
	@Test
	void theCommandFamiliesShowTheirCreationPageSaveTheirSlotsStepInOrderAndRefuseATakenNumber() throws Exception
	{
		kept = WebApp.keep( "command where id between 104 and 151" );
		// Slots 104 to 151 are emptied and any other command holding 9741 or 9742 is set to 0, so
		// both numbers are free.
		WebApp.sql( "update command set commandtext='', commandnmbr=0, used='0' where id between 104 and 151 and locale='en_US'",
			"update command set commandnmbr=0 where commandnmbr in (9741, 9742)" );
		WebApp app = new WebApp();
		assertTrue( app.get( "/storemgnt/formular.html?id=SMPSposPrintCmds&ppc=4" ).body().contains( "<h2>CSMPSposPrn</h2>" ) );
		// Fields shared by every post below; funcset0=2 is expected to land in auth_level.
		String form = "id=SMPSposPrintCmds&lastId=SMPSposPrintCmds&locale_c=en_US&locale_c_store=en_US&used=1&commandtext_store=&commandnmbr_store=0"
			+ "&funcset0=2&funcset0_store=0&dcf=00000000&dcf_store=00000000&fkey=0&fkey_store=0";
		// Slot ppc 4 is posted with id_c 104 and slot 7 with id_c 107, the row id being 100 more
		// than the slot.
		assertTrue( location( app.post( "/storemgnt/SMPSposPrintCmdsSave.html", form + "&ppc=4&id_c=104&id_c_store=104&commandtext=Receipt&commandnmbr=9741" ) ).contains( "save_ok" ) );
		assertTrue( location( app.post( "/storemgnt/SMPSposPrintCmdsSave.html", form + "&ppc=7&id_c=107&id_c_store=107&commandtext=Slip&commandnmbr=9742" ) ).contains( "save_ok" ) );
		// case_num holds the slot number, 4 and 7, next to the text, number, auth_level 2 and used
		// 1.
		assertEquals( "4 Receipt 9741 2 1|7 Slip 9742 2 1", WebApp.value( "select string_agg(case_num||' '||commandtext||' '||commandnmbr||' '||auth_level||' '||used, '|' order by id)"
			+ " from command where id between 104 and 151 and commandnmbr!=0" ) );
		// next from slot 4 skips the empty slots 5 and 6 and opens slot 7.
		String next = app.get( "/storemgnt/formular.html?id=SMPSposPrintCmds&redirectClass=com.%2B.SMPSredirect&ppc=4&direction=next" ).body();
		assertTrue( next.contains( "value=\"Slip\"" ) && next.contains( "name=\"id_c\" value=\"107\"" ), next );
		// Maintenance command 15 steps on to 32 with the data present.
		assertTrue( app.get( "/storemgnt/formular.html?id=SMPSposMaintenanceCmds&redirectClass=com.%2B.SMPSredirect&misc=15&direction=next" ).body().contains( "name=\"misc\" value=\"32\"" ) );
		// replace turns id and lastId into SMPSposTermModeCmds; commandnmbr 9741 is already held
		// by slot 104.
		HttpResponse<String> r = app.post( "/storemgnt/SMPSposTermModeCmdsSave.html", form.replace( "PrintCmds", "TermModeCmds" ) + "&ptm=22&id_c=122&id_c_store=122&commandtext=Training&commandnmbr=9741" );
		assertTrue( r.body().contains( "<h1>SMPSposTermModeCmds</h1>" ) && r.body().contains( "cmdnmbrExistEntry" ), r.body() );
		// Slot 122 keeps the 0 it was cleared to, so nothing of the refused save was written.
		assertEquals( "0", WebApp.value( "select commandnmbr from command where id=122" ) );
	}

	/**
	 * Template slot 98, cleared to empty and unused, is saved as a new template of type 182 with
	 * two field lines. Its unused slots stay zero.
	 */
	@Test
	void aNewBarcodeTemplateSavesItsFieldLinesInItsSlot() throws Exception
	{
		kept = WebApp.keep( "bctemp where bctempid=98", "bctemp_remain where bctempid=98" );
		WebApp.sql( "update bctemp set bctempdesc='', bctemptype=0, auchnum0=0, auchnum1=0, auchnum2=0, used='0' where bctempid=98",
			"update bctemp_remain set bctempfieldtype=0, bctempstartpos=0, bctempnumchar=0, bctemplinenum=0 where bctempid=98" );
		StringBuilder fields = new StringBuilder( "&number=2&number_store=0&bctempfieldtype_1=1&bctempstartpos_1=1&bctempnumchar_1=6&bctempfieldtype_2=2&bctempstartpos_2=7&bctempnumchar_2=4" );
		for( int n = 3; n <= 8; n++ )
			fields.append( "&bctempfieldtype_" ).append( n ).append( "=0&bctempstartpos_" ).append( n ).append( "=0&bctempnumchar_" ).append( n ).append( "=0" );
		HttpResponse<String> r = new WebApp().post( "/storemgnt/SMPPbarcodesave.html?redirectClass=com.%2B.SMPSredirect", "id=SMPSbarCodeTemplates2&lastId=SMPSbarCodeTemplates2"
			+ "&bctempid=98&bctempid_store=98&tempbctempid=98&bctempdesc=Scale&bctempdesc_store=&bctemptype=182&bctemptype_store=0&used=1&used_store=0" + fields );
		assertTrue( location( r ).contains( "save_ok" ), location( r ) );
		assertEquals( "Scale 182 1", WebApp.value( "select bctempdesc||' '||bctemptype||' '||used from bctemp where bctempid=98" ) );
		// subid<=3 checks both saved lines and the first empty one.
		assertEquals( "1 1 1 6|2 2 7 4|3 0 0 0", WebApp.value( "select string_agg(subid||' '||bctempfieldtype||' '||bctempstartpos||' '||bctempnumchar, '|' order by subid) from bctemp_remain where bctempid=98 and subid<=3" ) );
	}
}
