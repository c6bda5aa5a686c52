/*
 * Tests of the media and media-group pages: arrows, coupled field saves, resetting a slot,
 * creating a slot from its SaveAs form, exchange rates and group bits. Each test captures its rows
 * with WebApp.keep into kept, and putBack replays those statements after every test. Requests go
 * through WebApp gets, posts and presses, and the results are read back with WebApp.value.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.WebApp;

/** Media (Correction, BrowseHelper, MappingTool's create form and key check) and the reset of a media slot (DeleteAction). */
class MediaTest
{
	/**
	 * Restore statements from WebApp.keep; every test here sets them before changing media or
	 * medgrp.
	 */
	String[] kept = {};

	@AfterEach
	void putBack() throws Exception
	{
		WebApp.sql( kept );
	}

	@Test
	void showsTheArrowsSavesTheCoupledFieldsAndResetsASlotNoKeyUses() throws Exception
	{
		kept = WebApp.keep( "media where medcurrnmbr in (91, 92)" );
		// Key 9192 refers to media 92 through char0=92, so a reset of 92 has to list it first; 91
		// has no key.
		WebApp.sql( "delete from media where medcurrnmbr in (91, 92)", "delete from keys where keybnmbr=9192",
			"insert into media (medcurrnmbr, medcurrflag, decpos, currsym, medcurrdesc, used) values (91, 2, 3, 'AAA', 'Ninety-one', '1'), (92, 2, 0, 'BBB', 'Ninety-two', '1')",
			"insert into keys (keybnmbr, keyloc, keytype, keylit0, keylit1, char0) values (9192, 1, 8, 'BBB', 'pay', 92)" );
		WebApp app = new WebApp();
		HttpResponse<String> r = app.get( "/storemgnt/formular.html?id=SMMMmediahandMedia1&medcurrnmbr=91" );
		// On media 91 the test expects only the right arrow.
		assertTrue( r.body().contains( "name=\"picr\"" ) && !r.body().contains( "name=\"picl\"" ), r.body() );
		// The post asks for flag 1, decpos 4 and currency symbol CCC on media 91.
		r = app.post( "/storemgnt/SMMMmediahandMediaSave.html", "id=SMMMmediahandMedia1&lastId=SMMMmediahandMedia1&medcurrnmbr=91&medcurrdesc=Ninety-one"
			+ "&medcurrdesc_store=Ninety-one&medcurrflag=1&medcurrflag_store=0&decpos=4&decpos_store=3&currsym=CCC&currsym_store=AAA&smalldenom=0&smalldenom_store=0&dpexchg=0&dpexchg_store=0" );
		assertEquals( 302, r.statusCode(), r.body() );
		// The test expects flag 1 with decpos 2 rather than the posted 4, and the currency symbol
		// of media 0 instead of CCC.
		assertEquals( "1 2 " + WebApp.value( "select currsym from media where medcurrnmbr=0" ), WebApp.value( "select medcurrflag||' '||decpos||' '||coalesce(currsym, 'null') from media where medcurrnmbr=91" ) );
		// the page of the menu entry (MappingTool) lists the keys that use the media instead of resetting it; its button confirms
		String href = WebApp.value( "select href from menu_storemgnt where id='SMMMmediahandMedia'" ).replace( "medcurrnmbr=1&", "medcurrnmbr=92&" );
		r = app.press( "/storemgnt/" + href, app.get( "/storemgnt/" + href ).body(), "delete" );
		// Instead of resetting, the page lists the referencing key as "9192: BBB pay", and used
		// stays 1.
		assertTrue( r.body().contains( "media_kps_referenced: 9192: BBB pay" ), r.body() );
		assertEquals( "1", WebApp.value( "select used from media where medcurrnmbr=92" ) );
		// The confirm button's target is taken from the page; its &amp; entities must be turned
		// back into & before the GET.
		Matcher confirm = Pattern.compile( "location.href='([^']*deleteConfirmed=1)'" ).matcher( r.body() );
		assertTrue( confirm.find(), r.body() );
		r = app.get( "/storemgnt/" + confirm.group( 1 ).replace( "&amp;", "&" ) );
		assertTrue( r.headers().firstValue( "Location" ).get().contains( "delete_ok" ), r.headers().toString() );
		// After the confirmation, slot 92 is marked unused with the not_used description, and
		// media 91 is untouched.
		assertEquals( "0 i18n:not_used", WebApp.value( "select used||' '||medcurrdesc from media where medcurrnmbr=92" ) );
		assertEquals( "1", WebApp.value( "select used from media where medcurrnmbr=91" ) );
	}

	@Test
	void createsAnUnusedMediaFromItsPageAndBrowsesFromItToTheNext() throws Exception
	{
		kept = WebApp.keep( "media where medcurrnmbr in (97, 98, 99)" );
		WebApp.sql( "delete from media where medcurrnmbr in (97, 98, 99)",
			"insert into media (medcurrnmbr, medcurrflag, decpos, currsym, medcurrdesc, used) values (97, 0, 2, 'NU', 'i18n:not_used', '0'), (98, 2, 2, 'JPY', 'Yen', '1')" );
		WebApp app = new WebApp();
		String href = "/storemgnt/" + WebApp.value( "select href from menu_storemgnt where id='SMMMmediahandMedia'" ).replace( "medcurrnmbr=1&", "medcurrnmbr=98&" );
		// choosing the unused slot opens its create form (MappingTool), whose save puts it in use as a foreign currency
		String create = app.press( href, app.get( href ).body(), null, "medcurrnmbr=97" ).body();
		// The create form carries the chosen number 97 in a disabled saveas field, so the number
		// is fixed.
		assertTrue( create.contains( "<h1>SMMMmediahandMedia1SaveAs</h1>" ) && create.contains( "name=\"medcurrnmbr_saveas\" value=\"97\" disabled" ), create );
		HttpResponse<String> r = app.press( href, create, "save", "medcurrdesc=Rand" );
		assertTrue( WebApp.location( r ).contains( "title=i18n:save_ok" ), WebApp.location( r ) );
		// The save puts slot 97 in use with flag 2.
		assertEquals( "Rand 1 2", WebApp.value( "select medcurrdesc||' '||used||' '||medcurrflag from media where medcurrnmbr=97" ) );
		String page = app.get( href.replace( "medcurrnmbr=98&", "medcurrnmbr=97&" ) ).body();
		assertTrue( page.contains( "<h1>SMMMmediahandMedia1</h1>" ) && page.contains( "value=\"Rand\"" ), page );
		// Pressing picr on 97 answers with a redirect to 98, the next number, whose page shows
		// Yen.
		String next = app.press( href, page, "picr" ).headers().firstValue( "Location" ).get();
		assertTrue( next.contains( "medcurrnmbr=98" ), next );
		// The Location is an absolute URL, so only the part from /storemgnt/ on is requested.
		assertTrue( app.get( next.substring( next.indexOf( "/storemgnt/" ) ) ).body().contains( "value=\"Yen\"" ), next );
	}

	@Test
	void theExchangeRateEntryShowsAndSavesAForeignMediaAndLeavesTheLocalOneItAsksFor() throws Exception
	{
		kept = WebApp.keep( "media where medcurrnmbr in (2, 96)" );
		// Media 2 has flag 1 and 96 has flag 2.
		WebApp.sql( "delete from media where medcurrnmbr in (2, 96)", "insert into media (medcurrnmbr, medcurrflag, medcurrdesc, used) values (2, 1, 'Check', '1'), (96, 2, 'Yen', '1')" );
		WebApp app = new WebApp();
		// the menu entry asks for media 2, which is not in the page's list of foreign currencies
		String href = "/storemgnt/" + WebApp.value( "select href from menu_storemgnt where id='SMMMmediahandXchangerate'" );
		String page = app.get( href ).body();
		// The page preselects 96 rather than the requested 2.
		assertTrue( page.contains( "<option value=\"96\" selected>" ), page );
		assertTrue( WebApp.location( app.press( href, page, "save", "drateexchg=150" ) ).contains( "title=i18n:save_ok" ) );
		// Only 96 gets drateexchg 150; media 2 keeps flag 1 and a drateexchg of 1.
		assertEquals( "2 1 1|96 2 150", WebApp.value( "select string_agg(medcurrnmbr||' '||medcurrflag||' '||drateexchg, '|' order by medcurrnmbr) from media where medcurrnmbr in (2, 96)" ) );
	}

	@Test
	void storesTheSecondReceiptChoiceInTheMediaGroupBits() throws Exception
	{
		kept = WebApp.keep( "medgrp where mediagrpid in (95, 96)" );
		WebApp.sql( "delete from medgrp where mediagrpid in (95, 96)",
			"insert into medgrp (mediagrpid, mediagrpdesc, mediabits, used) values (95, 'Cash', repeat('1', 13)||'00'||repeat('1', 17), '1'), (96, 'Card', repeat('0', 32), '1')" );
		WebApp app = new WebApp();
		// With those bits, the second-receipt select shows option 1.
		assertTrue( app.get( "/storemgnt/formular.html?id=SMMMmediahandGroups1&mediagrpid=95" ).body().contains( "<option value=\"1\" selected>" ) );
		HttpResponse<String> r = app.post( "/storemgnt/SMMMmediahandGroupsSave.html", "id=SMMMmediahandGroups1&lastId=SMMMmediahandGroups1&mediagrpid=95"
			+ "&mediagrpid_store=95&mediagrpdesc=Cash&mediagrpdesc_store=Cash&secondreceipt=3&secondreceipt_store=1" );
		assertEquals( 302, r.statusCode(), r.body() );
		// Saving choice 3 turns position 15 from 0 to 1, so positions 14–16 read 011, and every
		// other position is unchanged.
		assertEquals( "1111111111111011" + "1".repeat( 16 ), WebApp.value( "select mediabits from medgrp where mediagrpid=95" ) );
		// Group 96 keeps its all-zero bits.
		assertEquals( "0".repeat( 32 ), WebApp.value( "select mediabits from medgrp where mediagrpid=96" ) );
	}

	@Test
	void createsAnUnusedMediaGroupFromThePageOfAnother() throws Exception
	{
		kept = WebApp.keep( "medgrp where mediagrpid in (97, 98)" );
		// 97 is an unused empty group; 98 is in use with grouptype 1 and hosts the page.
		WebApp.sql( "delete from medgrp where mediagrpid in (97, 98)", "insert into medgrp (mediagrpid, mediagrpdesc, used) values (97, '', '0'), (98, 'Card', '1')", "update medgrp set grouptype=1 where mediagrpid=98" );
		WebApp app = new WebApp();
		String href = "/storemgnt/" + WebApp.value( "select href from menu_storemgnt where id='SMMMmediahandGroups'" ).replace( "mediagrpid=1&", "mediagrpid=98&" );
		// Choosing the unused group 97 on 98's page opens its SaveAs form.
		String create = app.press( href, app.get( href ).body(), null, "mediagrpid=97" ).body();
		assertTrue( create.contains( "<h1>SMMMmediahandGroups1SaveAs</h1>" ), create );
		HttpResponse<String> r = app.press( href, create, "save", "mediagrpdesc=Cheques", "grouptype=2" );
		assertTrue( WebApp.location( r ).contains( "title=i18n:save_ok" ), WebApp.location( r ) );
		// The save fills in the description, marks 97 used and stores grouptype 2.
		assertEquals( "Cheques 1 2", WebApp.value( "select mediagrpdesc||' '||used||' '||grouptype from medgrp where mediagrpid=97" ) );
		String page = app.get( href.replace( "mediagrpid=98&", "mediagrpid=97&" ) ).body();
		assertTrue( page.contains( "<h1>SMMMmediahandGroups1</h1>" ), page );
		// its next arrow opens the next group in use
		String next = WebApp.location( app.press( href, page, "picr" ) );
		// 98 is the next group after 97.
		assertTrue( next.contains( "mediagrpid=98" ), next );
	}
}
