/*
 * Exercises the storemgnt discount pages end to end. Each test first sets up its own rows with
 * WebApp.sql, then posts forms or presses buttons on fetched pages, and finally reads the tables
 * and the audit table back with WebApp.value. Save As results carry a forwardURL, which forward
 * turns into the path of the new record's form, so a rule can be created and then edited within
 * one test. itemForm builds the full item-qualifier post that two tests share, and several tests
 * reuse one WebApp instance for a chain of requests.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.WebApp;

class DiscountsTest
{
	/**
	 * Builds the URL-encoded body of a full item-qualifier save in which each field has a _store
	 * twin; for metadescription that twin is T-IQ, the old value the audit check in
	 * savesAsAndThenSavesAnItemQualifier expects. desc and itemtype are inserted as given, so a
	 * '+' in desc arrives as a space.
	 */
	private static String itemForm( String id, String seq, String desc, String itemtype )
	{
		StringBuilder f = new StringBuilder( "id=SMDHandlingItem1&lastId=SMDHandlingItem1&redirectClass=com.%2B.MappingTool&itemqualifierid=" + id
			+ "&sequencenumber=" + seq + "&seqnumber=1&currentsequence=1&metadescription=" + desc + "&metadescription_store=T-IQ&itemtypecode=" + itemtype
			+ "&itemtypecode_store=plu&description=line&description_store=&beginnumber=100&beginnumber_store=0&endnumber=199&endnumber_store=0" );
		// Appends userf1 to userf6, each with value 0 and a _store of 0, for example
		// "&userf1=0&userf1_store=0".
		for( int i = 1; i <= 6; i++ ) f.append( "&userf" + i + "=0&userf" + i + "_store=0" );
		return f.toString();
	}

	@Test
	void savesAsAndThenSavesAnItemQualifier() throws Exception
	{
		// Clears the T-IQ qualifiers and the 'T-IQ rule' rules so the lookups by description below
		// find only what this test creates; detail rows go first, while their parent rows still
		// match the subselects that pick them.
		WebApp.sql( "delete from disc_iqd where itemqualifier_id in (select itemqualifier_id from disc_iq where description like 'T-IQ%')",
			"delete from disc_iq where description like 'T-IQ%'", "delete from disc_rulqd where ruleidentifier_id in (select ruleidentifier_id from disc_rul where description='T-IQ rule')",
			"delete from disc_rul where description='T-IQ rule'" );
		WebApp app = new WebApp();
		// A Save As with only a new description creates the qualifier; its id and the sequence
		// number of its line are then read back by description to build the expected redirect.
		String saved = WebApp.location( app.post( "/storemgnt/SaveDiscount.html", "id=SMDHandlingItemSaveAs&metadescription_new=T-IQ&seqnumber=1" ) );
		String id = WebApp.value( "select itemqualifier_id from disc_iq where description='T-IQ'" );
		String seq = WebApp.value( "select sequencenumber from disc_iqd where itemqualifier_id='" + id + "'" );
		assertTrue( saved.contains( "title=i18n:save_ok&forwardURL=formular.html?id=SMDHandlingItem1&itemqualifierid=" + id + "&sequencenumber=" + seq ), saved );

		// 'T-IQ+changed' decodes to 'T-IQ changed', and itemtype sku differs from the plu sent as
		// its _store value, so both the qualifier and its line are expected to change.
		saved = WebApp.location( app.post( "/storemgnt/SaveDiscount.html", itemForm( id, seq, "T-IQ+changed", "sku" ) ) );
		assertTrue( saved.contains( "title=i18n:save_ok" ), saved );
		assertEquals( "T-IQ changed", WebApp.value( "select description from disc_iq where itemqualifier_id='" + id + "'" ) );
		assertEquals( "sku line 100 199", WebApp.value( "select typecode||' '||description||' '||beginnumber||' '||endnumber from disc_iqd where itemqualifier_id='" + id + "'" ) );
		// The audit row pairs the old description, which itemForm also sends as
		// metadescription_store, with the new one.
		assertEquals( "T-IQ T-IQ changed", WebApp.value( "select oldvalue||' '||newvalue from audit where formid='SMDHandlingItem1' and name='metadescription' and newvalue='T-IQ changed'" ) );
	}

	/** The page that a Save As or Save forwards to (forwardURL of its result). */
	private static String forward( HttpResponse<String> r )
	{
		String location = WebApp.location( r );
		// Keeps everything after the 11 characters of "forwardURL="; a Location ending in
		// "&forwardURL=formular.html?id=X1" gives "/storemgnt/formular.html?id=X1".
		return "/storemgnt/" + location.substring( location.indexOf( "forwardURL=" ) + 11 );
	}

	@Test
	void savesAQuantityRuleRightAfterItsSaveAsAndALineRuleWithTheirAudit() throws Exception
	{
		WebApp.sql( "delete from disc_rulqd where ruleidentifier_id in (select ruleidentifier_id from disc_rul where description like 'D21%')",
			"delete from disc_rulld where ruleidentifier_id in (select ruleidentifier_id from disc_rul where description like 'D21%')", "delete from disc_rul where description like 'D21%'" );
		WebApp app = new WebApp();
		String saveAs = "/storemgnt/formular.html?id=SMDHandlingRuleQuantitySimpleSaveAs&ruletypecodeid=12";
		// Presses saveas on the Save As form for quantity rules (type 12), follows its forwardURL
		// to the new rule's form and saves that with qty 2 and value 10.
		String path = forward( app.press( saveAs, app.get( saveAs ).body(), "saveas", "metadescription_new=D21 quantity" ) );
		assertTrue( WebApp.location( app.press( path, app.get( path ).body(), "save", "qty=2", "value1=10" ) ).contains( "title=i18n:save_ok" ) );
		String where = " where ruleidentifier_id=(select ruleidentifier_id from disc_rul where description='D21 quantity')";
		// Stored figures are 1000 times the entered ones: qty 2 becomes 2000, value 10 becomes
		// 10000, and the 12.5 saved later becomes 12500.
		assertEquals( "2000 10000", WebApp.value( "select qty||' '||discvalue from disc_rulqd" + where ) );
		// shown as entered (10 %), and a change audited from what was shown
		String page = app.get( path ).body();
		assertTrue( page.contains( "name=\"value1\" value=\"10\"" ) && page.contains( "name=\"qty\" value=\"2\"" ), page );
		app.press( path, page, "save", "value1=12.5" );
		assertEquals( "2000 12500", WebApp.value( "select qty||' '||discvalue from disc_rulqd" + where ) );
		// The audit keeps the values as shown and entered, 10 and 12.5, not the scaled 10000 and
		// 12500.
		assertEquals( "10 12.5", WebApp.value( "select oldvalue||' '||newvalue from audit where formid='SMDHandlingRuleQuantitySimple1' and name='value1' order by id desc limit 1" ) );
		// a discount value that is no number is refused and leaves the stored one; a blank one stores 0
		assertFalse( WebApp.location( app.press( path, app.get( path ).body(), "save", "value1=ten" ) ).contains( "title=i18n:save_ok" ) );
		assertEquals( "2000 12500", WebApp.value( "select qty||' '||discvalue from disc_rulqd" + where ) );
		assertTrue( WebApp.location( app.press( path, app.get( path ).body(), "save", "value1=" ) ).contains( "title=i18n:save_ok" ) );
		assertEquals( "2000 0", WebApp.value( "select qty||' '||discvalue from disc_rulqd" + where ) );

		saveAs = "/storemgnt/formular.html?id=SMDHandlingRuleLineIssueSaveAs&ruletypecodeid=3";
		path = forward( app.press( saveAs, app.get( saveAs ).body(), "saveas", "metadescription_new=D21 line" ) );
		// The line issue rule (type 3) is saved in one press with typecode $, value 2.50 and
		// threshold 20.
		app.press( path, app.get( path ).body(), "save", "typecode=$", "value1=2.50", "threshold=20" );
		where = " where ruleidentifier_id=(select ruleidentifier_id from disc_rul where description='D21 line')";
		// In disc_rulld the value is scaled by 100 (2.50 gives 250) while the threshold is scaled
		// by 1000 (20 gives 20000).
		assertEquals( "$ 250 20000", WebApp.value( "select typecode||' '||discvalue||' '||threshold from disc_rulld" + where ) );
		// Old value 0 is what the fresh rule's form showed; the new value is audited as typed,
		// 2.50, while the reloaded page shows 2.5.
		assertEquals( "0 2.50", WebApp.value( "select oldvalue||' '||newvalue from audit where formid='SMDHandlingRuleLineIssue1' and name='value1' order by id desc limit 1" ) );
		assertTrue( app.get( path ).body().contains( "name=\"value1\" value=\"2.5\"" ) );
	}

	@Test
	void addsASequenceLineAndStepsThroughTheLines() throws Exception
	{
		// Qualifier T26 starts with a single line numbered 9001; since added below is the max over
		// both lines, the test relies on NewSeq giving the new line a number above 9001.
		WebApp.sql( "delete from disc_iqd where itemqualifier_id='T26'", "delete from disc_iq where itemqualifier_id='T26'",
			"insert into disc_iq values ('T26', 'T-QI')", "insert into disc_iqd (itemqualifier_id, sequencenumber, description) values ('T26', 9001, 'first')" );
		WebApp app = new WebApp();
		// No line fields are posted; NewSeq inserts one line and redirects to it with
		// direction=showseq.
		String saved = WebApp.location( app.post( "/storemgnt/NewSeq.html", "id=SMDHandlingItem1&redirectClass=com.%2B.MappingTool&itemqualifierid=T26&seqnumber=1" ) );
		String added = WebApp.value( "select max(sequencenumber) from disc_iqd where itemqualifier_id='T26'" );
		assertEquals( "2", WebApp.value( "select count(*) from disc_iqd where itemqualifier_id='T26'" ) );
		assertTrue( saved.contains( "title=i18n:insert_ok&forwardURL=formular.html?id=SMDHandlingItem1&itemqualifierid=T26&sequencenumber=" + added + "&direction=showseq" ), saved );
		// Gives the new line its own description so the two pages fetched below can be told apart.
		WebApp.sql( "update disc_iqd set description='second' where itemqualifier_id='T26' and sequencenumber=" + added );

		// The qualifier is opened without a direction first; the showseq and prev requests that
		// follow go through the same app, and prev is expected to land on the first line.
		app.get( "/storemgnt/formular.html?id=SMDHandlingItem1&redirectClass=com.%2B.MappingTool&itemqualifierid=T26" );
		String last = app.get( "/storemgnt/formular.html?id=SMDHandlingItem1&redirectClass=com.%2B.MappingTool&itemqualifierid=T26&direction=showseq" ).body();
		assertTrue( last.contains( "name=\"sequencenumber\" value=\"" + added + "\"" ) && last.contains( "name=\"description\" value=\"second\"" ), last );
		String first = app.get( "/storemgnt/formular.html?id=SMDHandlingItem1&redirectClass=com.%2B.MappingTool&itemqualifierid=T26&direction=prev" ).body();
		assertTrue( first.contains( "name=\"sequencenumber\" value=\"9001\"" ) && first.contains( "name=\"description\" value=\"first\"" ), first );
		// currentsequencenumber holds the line's position, 1, while its sequencenumber is 9001.
		assertTrue( first.contains( "name=\"currentsequencenumber\" value=\"1\"" ), first );
	}

	@Test
	void savesTheFieldsOfANewSequenceLineInOneStep() throws Exception
	{
		WebApp.sql( "delete from disc_iqd where itemqualifier_id='T27'", "delete from disc_iq where itemqualifier_id='T27'",
			"insert into disc_iq values ('T27', 'T-IQ')", "insert into disc_iqd (itemqualifier_id, sequencenumber, description) values ('T27', 9002, 'first')" );
		String saved = WebApp.location( new WebApp().post( "/storemgnt/SaveDiscount.html", itemForm( "T27", "9002", "T-IQ", "sku" ).replace( "&seqnumber=1&", "&seqnumber=0&" ) ) );
		assertTrue( saved.contains( "title=i18n:save_ok" ), saved );
		assertEquals( "sku line 100 199", WebApp.value( "select typecode||' '||description||' '||beginnumber||' '||endnumber from disc_iqd where itemqualifier_id='T27' and sequencenumber<>9002" ) );
	}

	@Test
	void proposesAFreeLinkIdWhenTheSequenceReachesTheLargestOne() throws Exception
	{
		// Link 99001 exists and id_link is set to 99000, so the sequence's next value, 99001, is
		// taken and the Save As form has to propose 99002.
		WebApp.sql( "delete from disc_lin where discountlink_id in ('99001', '99002')", "insert into disc_lin (discountlink_id) values ('99001')", "select setval('id_link', 99000)" );
		String form = new WebApp().get( "/storemgnt/formular.html?id=SMDHandlingLinkSaveAs" ).body();
		// Cleanup runs before the assertion, so the row is removed whichever way the check turns
		// out.
		WebApp.sql( "delete from disc_lin where discountlink_id='99001'" );
		assertTrue( form.contains( "name=\"discountlinkid_saveas\" value=\"99002\"" ), form );
	}

	@Test
	void savesADiscountLinkThroughItsHooksAndBrowsesTheLinks() throws Exception
	{
		WebApp.sql( "delete from disc_lin where discountlink_id in ('T2801', 'T2802')",
			"insert into disc_lin (discountlink_id, linkdescription, ruletypecode_id) values ('T2801', 'L1', 1), ('T2802', 'L2', 1)" );
		WebApp app = new WebApp();
		// Description, rule type and rule id differ from their _store values; the posted tier 2 is
		// expected to be stored as tier_id 500.
		String saved = WebApp.location( app.post( "/storemgnt/SMDHandlingLink1Save.html", "id=SMDHandlingLink1&lastId=SMDHandlingLink1&redirectClass=com.%2B.MappingTool"
			+ "&discountlinkid=T2802&linkdescription=L2b&linkdescription_store=L2&ruletypecodeid=13&ruletypecodeid_store=1&ruleidentifierid=R13&ruleidentifierid_store=&tier=2&tier_store=100&activated=1" ) );
		assertTrue( saved.contains( "title=i18n:save_ok" ), saved );
		assertEquals( "L2b 13 R13 500 1", WebApp.value( "select linkdescription||' '||ruletypecode_id||' '||ruleidentifier_id||' '||tier_id||' '||activated from disc_lin where discountlink_id='T2802'" ) );

		String next = WebApp.location( app.get( "/storemgnt/BrowseHelper.html?lastId=SMDHandlingLink1&discountlinkid=T2801&direction=next" ) );
		// Browsing next from T2801 is expected to redirect to T2802's form with an empty
		// direction.
		assertTrue( next.endsWith( "formular.html?id=SMDHandlingLink1&discountlinkid=T2802&direction=" ), next );
	}

	@Test
	void editsTheSecondOfTheLinesThatAPrintLayoutHas() throws Exception
	{
		WebApp.sql( "delete from disc_pl where printlayout_id=928", "delete from disc_plm where printlayout_id=928", "insert into disc_plm (printlayout_id, description) values (928, 'P')" );
		WebApp app = new WebApp();
		String path = "/storemgnt/formular.html?id=SMDHandlingPrintlayout1&redirectClass=com.%2B.MappingTool&printlayoutid=928";
		// With no lines for layout 928 the form offers no save action.
		assertFalse( app.get( path ).body().contains( "SMDHandlingPrintlayout1Save.html" ) );
		String coupon = "/storemgnt/formular.html?id=MEcoupprint1&printlayout=928";
		app.press( coupon, app.get( coupon ).body(), "Save", "number=2" );
		assertTrue( app.get( path ).body().contains( "name=\"sequencenumber\" value=\"1\"" ) );
		String second = app.get( path + "&direction=next" ).body();
		assertTrue( second.contains( "name=\"sequencenumber\" value=\"2\"" ), second );
		assertTrue( WebApp.location( app.press( path, second, "Save", "text=Thanks" ) ).contains( "title=i18n:save_ok" ) );
		assertEquals( "1 ,2 Thanks", WebApp.value( "select string_agg(sequencenumber || ' ' || text, ',' order by sequencenumber) from disc_pl where printlayout_id=928" ) );
	}

	@Test
	void reachesAPromotionFromTheMenuBrowsesToTheNextAndSavesItAfterAMistake() throws Exception
	{
		WebApp.sql( "delete from disc_pro where promotion_id in ('D2101', 'D2102')", "insert into disc_pro values ('D2101', 'A', -2, 10), ('D2102', 'B', -1, 10)" );
		WebApp app = new WebApp();
		// The promotion href is taken from menu_storemgnt, so the test follows the menu entry
		// itself; the page opens on D2101.
		String page = app.get( "/storemgnt/" + WebApp.value( "select href from menu_storemgnt where id='SMDHandlingPromo'" ) ).body();
		assertTrue( page.contains( "name=\"promotionid\" value=\"D2101\"" ), page );
		Matcher next = Pattern.compile( "href=\"(BrowseHelper[^\"]*direction=next[^\"]*)\"" ).matcher( page );
		assertTrue( next.find(), page );
		// The next arrow's href is HTML-escaped, so &amp; is undone before the request; any http
		// scheme and host are stripped from the redirect Location to leave a path for app.get.
		String path = app.get( "/storemgnt/" + next.group( 1 ).replace( "&amp;", "&" ) ).headers().firstValue( "Location" ).get().replaceFirst( "^http://[^/]*", "" );
		page = app.get( path ).body();
		assertTrue( page.contains( "name=\"promotionid\" value=\"D2102\"" ) && page.contains( "name=\"description\" value=\"B\"" ), page );
		// A from of 20 lies after the stored to of 10, so the save is refused with
		// error_from_gt_to and the page comes back with D2102 still in promotionid_store.
		page = app.press( path, page, "Save", "promodatetimefrom=20" ).body();
		assertTrue( page.contains( "error_from_gt_to" ) && page.contains( "name=\"promotionid_store\" value=\"D2102\"" ), page );
		// Pressed on the error page, which still holds from 20, so setting to to 30 and renaming
		// yields B2 20 30 while D2101 stays A -2 10.
		app.press( path, page, "Save", "promodatetimeto=30", "description=B2" );
		assertEquals( "A -2 10,B2 20 30", WebApp.value( "select string_agg(description||' '||promodatetimefrom||' '||promodatetimeto, ',' order by promotion_id) from disc_pro where promotion_id like 'D21%'" ) );
	}

	@Test
	void appliesTheDiscountsThroughDdbimport() throws Exception
	{
		Path log = Path.of( "/home/tplinux/log/ddbimport.log" );
		// Deleted first so the file read afterwards holds only what this request wrote.
		Files.deleteIfExists( log );
		String done = WebApp.location( new WebApp().get( "/storemgnt/ApplyDiscounts.html?id=SMDHandlingLink1" ) );
		assertTrue( done.contains( "title=i18n:discounts_applied_ok&forwardURL=formular.html?id=SMDHandlingLink1" ), done );
		assertEquals( "ddbimport 25", Files.readString( log ).trim() );
	}

	@Test
	void listsTheLinksOfThePromotionsThatOverlapAPeriod() throws Exception
	{
		WebApp.sql( "delete from disc_lin where discountlink_id in ('T3001', 'T3002')", "delete from disc_pro where promotion_id in ('T3001', 'T3002')",
			"insert into disc_pro values ('T3001', 'P1', 1000, 2000), ('T3002', 'P2', 3000, 4000)",
			"insert into disc_lin (discountlink_id, linkdescription, ruletypecode_id, promotion_id) values ('T3001', 'L1', 12, 'T3001'), ('T3002', 'L2', 12, 'T3002')" );
		// T3001 runs 1000 to 2000 and T3002 3000 to 4000; the period 2500 to 3500 overlaps only
		// T3002, while 1500 to 3500 overlaps both.
		String body = new WebApp().get( "/storemgnt/Cdiscounts1.html?promodatetimefrom_le=2500&promodatetimeto_ge=3500" ).body();
		assertTrue( !body.contains( "T3001" ) && body.contains( "T3002" ), body );
		body = new WebApp().get( "/storemgnt/Cdiscounts1.html?promodatetimefrom_le=1500&promodatetimeto_ge=3500" ).body();
		assertTrue( body.contains( "T3001" ) && body.contains( "T3002" ), body );
	}

	@Test
	void refusesAPeriodOfTheDiscountReportThatEndsBeforeItStarts() throws Exception
	{
		WebApp app = new WebApp();
		String path = "/storemgnt/formular.html?id=Cdiscounts1Filter";
		// A from of 3500 above a to of 2500 is refused with error_gele, and the filter page is
		// shown again instead of the report.
		String refused = app.press( path, app.get( path ).body(), "show", "promodatetimefrom_le=3500", "promodatetimeto_ge=2500" ).body();
		assertTrue( refused.contains( "error_gele" ) && refused.contains( "<h1>Cdiscounts1Filter</h1>" ), refused );
	}

	@Test
	void deletesALineIssueRuleWithItsLines() throws Exception
	{
		WebApp.sql( "delete from disc_rulld where ruleidentifier_id='T18'", "delete from disc_rul where ruleidentifier_id='T18'",
			"insert into disc_rul (ruleidentifier_id, ruletypecode_id, description) values ('T18', 3, 'issue')",
			"insert into disc_rulld (sequencenumber, ruleidentifier_id, ruletypecode_id) values (1, 'T18', 3)" );
		String done = WebApp.location( new WebApp().post( "/storemgnt/SMDHandlingRuleLineIssuedelete.html",
			"id=SMDHandlingRuleLineIssue1&ruletypecodeid=3&ruleidentifierid=T18&redirectClass=com.%2B.MappingTool" ) );
		// Rule and line are both removed, and the redirect ends with the rule type 3 the request
		// came from.
		assertTrue( done.contains( "title=i18n:delete_ok" ) && done.endsWith( "&ruletypecodeid=3" ), done );
		assertEquals( "0", WebApp.value( "select count(*) from disc_rulld where ruleidentifier_id='T18'" ) );
		assertEquals( "0", WebApp.value( "select count(*) from disc_rul where ruleidentifier_id='T18'" ) );
	}

	@Test
	void aLinkOpenedByItsKeyAloneShowsAndKeepsItsRule() throws Exception
	{
		WebApp.sql( "delete from disc_lin where discountlink_id='T2803'", "delete from disc_rul where ruleidentifier_id='T2803'",
			"insert into disc_rul (ruleidentifier_id, ruletypecode_id, description) values ('T2803', 13, 'Pack')",
			"insert into disc_lin (discountlink_id, linkdescription, ruletypecode_id, ruleidentifier_id, tier_id) values ('T2803', 'L3', 13, 'T2803', 500)" );
		WebApp app = new WebApp();
		// as the browse arrows and the PLU discount report open it
		String path = "/storemgnt/formular.html?id=SMDHandlingLink1&redirectClass=com.%2B.MappingTool&discountlinkid=T2803";
		String page = app.get( path ).body();
		// Opened with only discountlinkid, the form still selects rule T2803 and shows the stored
		// tier 500.
		assertTrue( page.contains( "<option value=\"T2803\" selected>" ) && page.contains( "name=\"tier\" value=\"500\"" ), page );
		assertTrue( WebApp.location( app.press( path, page, "Save", "linkdescription=L3b" ) ).contains( "title=i18n:save_ok" ) );
		// Changing only the description leaves rule type 13, rule T2803 and tier 500 as they were
		// stored.
		assertEquals( "L3b 13 T2803 500", WebApp.value( "select linkdescription||' '||ruletypecode_id||' '||ruleidentifier_id||' '||tier_id from disc_lin where discountlink_id='T2803'" ) );
	}

	@Test
	void createsAPrintLayoutFromTheMissingPrintLayoutPage() throws Exception
	{
		WebApp.sql( "delete from disc_pl where printlayout_id=929", "delete from disc_plm where printlayout_id=929" );
		WebApp app = new WebApp();
		// The missing-layout page links to the layout's Save As form with an empty ruletypecodeid.
		String missing = app.get( "/storemgnt/formular.html?id=SMDHandlingNew&newID=SMDHandlingPrintlayout&ruletypecodeid=&newIdTitle=i18n:missingPrintLayout" ).body();
		assertTrue( missing.contains( "href=\"formular.html?id=SMDHandlingPrintlayoutSaveAs&amp;ruletypecodeid=\"" ), missing );
		String form = app.get( "/storemgnt/formular.html?id=SMDHandlingPrintlayoutSaveAs&ruletypecodeid=" ).body();
		// The proposed id is the smallest positive number in seq not yet used as a printlayout_id.
		assertTrue( form.contains( "name=\"printlayoutid_saveas\" value=\"" + WebApp.value( "select min(number) from seq where number>0 and number not in (select printlayout_id from disc_plm)" ) + "\"" ), form );
		// The post uses 929, which the setup freed, rather than the proposed id.
		String saved = WebApp.location( app.post( "/storemgnt/SMDHandlingPrintlayoutSaveAs.html", "id=SMDHandlingPrintlayoutSaveAs&lastId=SMDHandlingPrintlayoutSaveAs&printlayoutid_saveas=929&description=Coupon" ) );
		assertTrue( saved.contains( "title=i18n:save_ok" ), saved );
		assertEquals( "Coupon", WebApp.value( "select description from disc_plm where printlayout_id=929" ) );
	}

	@Test
	void createsTheFirstPromotionFromTheMenuEntryOfAnEmptyTable() throws Exception
	{
		// Empties disc_pro, so the promotion menu entry leads to the missing page instead of a
		// record.
		WebApp.sql( "delete from disc_pro" );
		WebApp app = new WebApp();
		String missing = app.get( "/storemgnt/" + WebApp.value( "select href from menu_storemgnt where id='SMDHandlingPromo'" ) ).body();
		assertTrue( missing.contains( "href=\"formular.html?id=SMDHandlingPromo1SaveAs&amp;ruletypecodeid=\"" ), missing );
		String form = app.get( "/storemgnt/formular.html?id=SMDHandlingPromo1SaveAs&ruletypecodeid=" ).body();
		// The form posts through formaction to SMDHandlingPromoSaveAs.html, whose name lacks the 1
		// of the form id.
		assertTrue( form.contains( "name=\"promotionid_saveas\"" ) && form.contains( "formaction=\"SMDHandlingPromoSaveAs.html\"" ), form );
		String saved = WebApp.location( app.post( "/storemgnt/SMDHandlingPromoSaveAs.html", "id=SMDHandlingPromo1SaveAs&lastId=SMDHandlingPromo1SaveAs&promotionid_saveas=T2901&description=Spring" ) );
		assertTrue( saved.contains( "title=i18n:save_ok" ), saved );
		assertEquals( "Spring", WebApp.value( "select description from disc_pro where promotion_id='T2901'" ) );
	}
}
