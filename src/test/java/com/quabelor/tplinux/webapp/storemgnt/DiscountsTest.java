package com.quabelor.tplinux.webapp.storemgnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.WebApp;

class DiscountsTest
{
	private static String itemForm( String id, String seq, String desc, String itemtype )
	{
		StringBuilder f = new StringBuilder( "id=SMDHandlingItem1&lastId=SMDHandlingItem1&redirectClass=com.%2B.MappingTool&itemqualifierid=" + id
			+ "&sequencenumber=" + seq + "&seqnumber=1&currentsequence=1&metadescription=" + desc + "&metadescription_store=T-S25&itemtypecode=" + itemtype
			+ "&itemtypecode_store=plu&description=line&description_store=&beginnumber=100&beginnumber_store=0&endnumber=199&endnumber_store=0" );
		for( int i = 1; i <= 6; i++ ) f.append( "&userf" + i + "=0&userf" + i + "_store=0" );
		return f.toString();
	}

	@Test
	void savesAsAndThenSavesAnItemQualifierAndARule() throws Exception
	{
		WebApp.sql( "delete from disc_iqd where itemqualifier_id in (select itemqualifier_id from disc_iq where description like 'T-S25%')",
			"delete from disc_iq where description like 'T-S25%'", "delete from disc_rulqd where ruleidentifier_id in (select ruleidentifier_id from disc_rul where description='T-S25 rule')",
			"delete from disc_rul where description='T-S25 rule'" );
		WebApp app = new WebApp();
		String saved = WebApp.location( app.post( "/storemgnt/SaveDiscount.html", "id=SMDHandlingItemSaveAs&metadescription_new=T-S25&seqnumber=1" ) );
		String id = WebApp.value( "select itemqualifier_id from disc_iq where description='T-S25'" );
		String seq = WebApp.value( "select sequencenumber from disc_iqd where itemqualifier_id='" + id + "'" );
		assertTrue( saved.contains( "title=i18n:save_ok&forwardURL=formular.html?id=SMDHandlingItem1&itemqualifierid=" + id + "&sequencenumber=" + seq ), saved );

		saved = WebApp.location( app.post( "/storemgnt/SaveDiscount.html", itemForm( id, seq, "T-S25+changed", "sku" ) ) );
		assertTrue( saved.contains( "title=i18n:save_ok" ), saved );
		assertEquals( "T-S25 changed", WebApp.value( "select description from disc_iq where itemqualifier_id='" + id + "'" ) );
		assertEquals( "sku line 100 199", WebApp.value( "select typecode||' '||description||' '||beginnumber||' '||endnumber from disc_iqd where itemqualifier_id='" + id + "'" ) );
		assertEquals( "T-S25 T-S25 changed", WebApp.value( "select oldvalue||' '||newvalue from audit where formid='SMDHandlingItem1' and name='metadescription' and newvalue='T-S25 changed'" ) );

		saved = WebApp.location( app.post( "/storemgnt/SaveDiscount.html", "id=SMDHandlingRuleQuantitySimpleSaveAs&metadescription_new=T-S25+rule&ruletypecodeid=12&seqnumber=1" ) );
		String rule = WebApp.value( "select ruleidentifier_id from disc_rul where description='T-S25 rule' and ruletypecode_id=12" );
		assertTrue( saved.contains( "forwardURL=formular.html?id=SMDHandlingRuleQuantitySimple1&ruleidentifierid=" + rule + "&ruletypecodeid=12" ), saved );
		assertEquals( "1", WebApp.value( "select count(*) from disc_rulqd where ruleidentifier_id='" + rule + "' and ruletypecode_id=12" ) );
	}

	@Test
	void addsASequenceLineAndStepsThroughTheLines() throws Exception
	{
		WebApp.sql( "delete from disc_iqd where itemqualifier_id='T26'", "delete from disc_iq where itemqualifier_id='T26'",
			"insert into disc_iq values ('T26', 'T-S26')", "insert into disc_iqd (itemqualifier_id, sequencenumber, description) values ('T26', 9001, 'first')" );
		WebApp app = new WebApp();
		String saved = WebApp.location( app.post( "/storemgnt/NewSeq.html", "id=SMDHandlingItem1&redirectClass=com.%2B.MappingTool&itemqualifierid=T26&seqnumber=1" ) );
		String added = WebApp.value( "select max(sequencenumber) from disc_iqd where itemqualifier_id='T26'" );
		assertEquals( "2", WebApp.value( "select count(*) from disc_iqd where itemqualifier_id='T26'" ) );
		assertTrue( saved.contains( "title=i18n:insert_ok&forwardURL=formular.html?id=SMDHandlingItem1&itemqualifierid=T26&sequencenumber=" + added + "&direction=showseq" ), saved );
		WebApp.sql( "update disc_iqd set description='second' where itemqualifier_id='T26' and sequencenumber=" + added );

		app.get( "/storemgnt/formular.html?id=SMDHandlingItem1&redirectClass=com.%2B.MappingTool&itemqualifierid=T26" );
		String last = app.get( "/storemgnt/formular.html?id=SMDHandlingItem1&redirectClass=com.%2B.MappingTool&itemqualifierid=T26&direction=showseq" ).body();
		assertTrue( last.contains( "name=\"sequencenumber\" value=\"" + added + "\"" ) && last.contains( "name=\"description\" value=\"second\"" ), last );
		String first = app.get( "/storemgnt/formular.html?id=SMDHandlingItem1&redirectClass=com.%2B.MappingTool&itemqualifierid=T26&direction=prev" ).body();
		assertTrue( first.contains( "name=\"sequencenumber\" value=\"9001\"" ) && first.contains( "name=\"description\" value=\"first\"" ), first );
		assertTrue( first.contains( "name=\"currentsequencenumber\" value=\"1\"" ), first );
	}

	@Test
	void savesADiscountLinkThroughItsHooksAndBrowsesTheLinks() throws Exception
	{
		WebApp.sql( "delete from disc_lin where discountlink_id in ('T2801', 'T2802')",
			"insert into disc_lin (discountlink_id, linkdescription, ruletypecode_id) values ('T2801', 'L1', 1), ('T2802', 'L2', 1)" );
		WebApp app = new WebApp();
		String saved = WebApp.location( app.post( "/storemgnt/SMDHandlingLink1Save.html", "id=SMDHandlingLink1&lastId=SMDHandlingLink1&redirectClass=com.%2B.MappingTool"
			+ "&discountlinkid=T2802&linkdescription=L2b&linkdescription_store=L2&ruletypecodeid=13&ruletypecodeid_store=1&ruleidentifierid=R13&ruleidentifierid_store=&tier=2&tier_store=100&activated=1" ) );
		assertTrue( saved.contains( "title=i18n:save_ok" ), saved );
		assertEquals( "L2b 13 R13 500 1", WebApp.value( "select linkdescription||' '||ruletypecode_id||' '||ruleidentifier_id||' '||tier_id||' '||activated from disc_lin where discountlink_id='T2802'" ) );

		String next = WebApp.location( app.get( "/storemgnt/BrowseHelper.html?lastId=SMDHandlingLink1&discountlinkid=T2801&direction=next" ) );
		assertTrue( next.endsWith( "formular.html?id=SMDHandlingLink1&discountlinkid=T2802&direction=" ), next );
	}

	@Test
	void showsTheLastLineOfAPrintLayoutAndSavesIt() throws Exception
	{
		WebApp.sql( "delete from disc_pl where printlayout_id=928", "delete from disc_plm where printlayout_id=928", "insert into disc_plm (printlayout_id, description) values (928, 'P')",
			"insert into disc_pl (printlayout_id, sequencenumber, text) values (928, 1, 'Line one'), (928, 2, 'Line two')" );
		WebApp app = new WebApp();
		String form = app.get( "/storemgnt/formular.html?id=SMDHandlingPrintlayout1&redirectClass=com.%2B.MappingTool&printlayoutid=928&direction=showseq" ).body();
		assertTrue( form.contains( "name=\"sequencenumber\" value=\"2\"" ) && form.contains( "name=\"text\" value=\"Line two\"" ), form );
		String saved = WebApp.location( app.post( "/storemgnt/SMDHandlingPrintlayout1Save.html", "id=SMDHandlingPrintlayout1&lastId=SMDHandlingPrintlayout1"
			+ "&redirectClass=com.%2B.MappingTool&printlayoutid=928&printlayoutid_store=928&sequencenumber=2&sequencenumber_store=2&text=Changed&text_store=Line+two&bold=1&bold_store=0" ) );
		assertTrue( saved.contains( "title=i18n:save_ok" ), saved );
		assertEquals( "Line one,Changed 1", WebApp.value( "select string_agg(text, ',' order by sequencenumber) || ' ' || max(bold) from disc_pl where printlayout_id=928" ) );
	}

	@Test
	void refusesAPromotionThatEndsBeforeItStarts() throws Exception
	{
		WebApp.sql( "delete from disc_pro where promotion_id='T2803'", "insert into disc_pro values ('T2803', 'P', 500, 600)" );
		String page = new WebApp().post( "/storemgnt/SMDHandlingPromo1Save.html", "id=SMDHandlingPromo1&lastId=SMDHandlingPromo1&redirectClass=com.%2B.MappingTool"
			+ "&promotionid=T2803&description=P&promodatetimefrom=700&promodatetimeto=650" ).body();
		assertTrue( page.contains( "error_from_gt_to" ), page );
		assertEquals( "500 600", WebApp.value( "select promodatetimefrom||' '||promodatetimeto from disc_pro where promotion_id='T2803'" ) );
	}

	@Test
	void appliesTheDiscountsThroughDdbimport() throws Exception
	{
		Path log = Path.of( "/home/tplinux/log/ddbimport.log" );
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
		String body = new WebApp().get( "/storemgnt/Cdiscounts1.html?promodatetimefrom_le=2500&promodatetimeto_ge=3500" ).body();
		assertTrue( !body.contains( "T3001" ) && body.contains( "T3002" ), body );
		body = new WebApp().get( "/storemgnt/Cdiscounts1.html?promodatetimefrom_le=1500&promodatetimeto_ge=3500" ).body();
		assertTrue( body.contains( "T3001" ) && body.contains( "T3002" ), body );
	}

	@Test
	void deletesALineIssueRuleWithItsLines() throws Exception
	{
		WebApp.sql( "delete from disc_rulld where ruleidentifier_id='T18'", "delete from disc_rul where ruleidentifier_id='T18'",
			"insert into disc_rul (ruleidentifier_id, ruletypecode_id, description) values ('T18', 3, 'issue')",
			"insert into disc_rulld (sequencenumber, ruleidentifier_id, ruletypecode_id) values (1, 'T18', 3)" );
		String done = WebApp.location( new WebApp().post( "/storemgnt/SMDHandlingRuleLineIssuedelete.html",
			"id=SMDHandlingRuleLineIssue1&ruletypecodeid=3&ruleidentifierid=T18&redirectClass=com.%2B.MappingTool" ) );
		assertTrue( done.contains( "title=i18n:delete_ok" ), done );
		assertEquals( "0", WebApp.value( "select count(*) from disc_rulld where ruleidentifier_id='T18'" ) );
		assertEquals( "0", WebApp.value( "select count(*) from disc_rul where ruleidentifier_id='T18'" ) );
	}

	@Test
	void opensALinkWithTheRuleTypeOfTheLinkWhenTheRequestHasNone() throws Exception
	{
		WebApp.sql( "delete from disc_lin where discountlink_id='T2803'", "insert into disc_lin (discountlink_id, linkdescription, ruletypecode_id) values ('T2803', 'L3', 13)" );
		String form = new WebApp().get( "/storemgnt/formular.html?id=SMDHandlingLink1&discountlinkid=T2803&direction=" ).body();
		assertTrue( form.contains( "name=\"linkdescription\" value=\"L3\"" ) && form.contains( "name=\"tier\" value=\"500\"" ), form );
	}

	@Test
	void createsAPrintLayoutFromTheMissingPrintLayoutPage() throws Exception
	{
		WebApp.sql( "delete from disc_pl where printlayout_id=929", "delete from disc_plm where printlayout_id=929" );
		WebApp app = new WebApp();
		String missing = app.get( "/storemgnt/formular.html?id=SMDHandlingNew&newID=SMDHandlingPrintlayout&ruletypecodeid=&newIdTitle=i18n:missingPrintLayout" ).body();
		assertTrue( missing.contains( "href=\"formular.html?id=SMDHandlingPrintlayoutSaveAs&amp;ruletypecodeid=\"" ), missing );
		String form = app.get( "/storemgnt/formular.html?id=SMDHandlingPrintlayoutSaveAs&ruletypecodeid=" ).body();
		assertTrue( form.contains( "name=\"printlayoutid_saveas\" value=\"" + WebApp.value( "select min(number) from seq where number>0 and number not in (select printlayout_id from disc_plm)" ) + "\"" ), form );
		String saved = WebApp.location( app.post( "/storemgnt/SMDHandlingPrintlayoutSaveAs.html", "id=SMDHandlingPrintlayoutSaveAs&lastId=SMDHandlingPrintlayoutSaveAs&printlayoutid_saveas=929&description=Coupon" ) );
		assertTrue( saved.contains( "title=i18n:save_ok" ), saved );
		assertEquals( "Coupon", WebApp.value( "select description from disc_plm where printlayout_id=929" ) );
	}

	@Test
	void createsTheFirstPromotionFromTheMenuEntryOfAnEmptyTable() throws Exception
	{
		WebApp.sql( "delete from disc_pro" );
		WebApp app = new WebApp();
		String missing = app.get( "/storemgnt/" + WebApp.value( "select href from menu_storemgnt where id='SMDHandlingPromo'" ) ).body();
		assertTrue( missing.contains( "href=\"formular.html?id=SMDHandlingPromo1SaveAs&amp;ruletypecodeid=\"" ), missing );
		String form = app.get( "/storemgnt/formular.html?id=SMDHandlingPromo1SaveAs&ruletypecodeid=" ).body();
		assertTrue( form.contains( "name=\"promotionid_saveas\"" ) && form.contains( "formaction=\"SMDHandlingPromoSaveAs.html\"" ), form );
		String saved = WebApp.location( app.post( "/storemgnt/SMDHandlingPromoSaveAs.html", "id=SMDHandlingPromo1SaveAs&lastId=SMDHandlingPromo1SaveAs&promotionid_saveas=T2901&description=Spring" ) );
		assertTrue( saved.contains( "title=i18n:save_ok" ), saved );
		assertEquals( "Spring", WebApp.value( "select description from disc_pro where promotion_id='T2901'" ) );
	}
}
