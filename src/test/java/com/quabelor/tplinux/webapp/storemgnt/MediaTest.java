package com.quabelor.tplinux.webapp.storemgnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.WebApp;

/** S6: media (Correction, BrowseHelper) and the reset of a media slot (DeleteAction). */
class MediaTest
{
	String[] kept = {};

	@AfterEach
	void putBack() throws Exception
	{
		WebApp.sql( kept );
	}

	@Test
	void showsTheArrowsSavesTheCoupledFieldsAndResetsASlot() throws Exception
	{
		kept = WebApp.keep( "media where medcurrnmbr in (91, 92)" );
		WebApp.sql( "delete from media where medcurrnmbr in (91, 92)",
			"insert into media (medcurrnmbr, medcurrflag, decpos, currsym, medcurrdesc, used) values (91, 2, 3, 'AAA', 'Ninety-one', '1'), (92, 2, 0, 'BBB', 'Ninety-two', '1')" );
		WebApp app = new WebApp();
		HttpResponse<String> r = app.get( "/storemgnt/formular.html?id=SMMMmediahandMedia1&medcurrnmbr=91" );
		assertTrue( r.body().contains( "name=\"picr\"" ) && !r.body().contains( "name=\"picl\"" ), r.body() );
		r = app.post( "/storemgnt/SMMMmediahandMediaSave.html", "id=SMMMmediahandMedia1&lastId=SMMMmediahandMedia1&medcurrnmbr=91&medcurrdesc=Ninety-one"
			+ "&medcurrdesc_store=Ninety-one&medcurrflag=1&medcurrflag_store=0&decpos=4&decpos_store=3&currsym=CCC&currsym_store=AAA" );
		assertEquals( 302, r.statusCode(), r.body() );
		assertEquals( "1 2 " + WebApp.value( "select currsym from media where medcurrnmbr=0" ), WebApp.value( "select medcurrflag||' '||decpos||' '||coalesce(currsym, 'null') from media where medcurrnmbr=91" ) );
		r = app.get( "/storemgnt/SMMMmediahandMediadelete.html?id=SMMMmediahandMedia1&medcurrnmbr=92" );
		assertTrue( r.headers().firstValue( "Location" ).get().contains( "delete_ok" ), r.headers().toString() );
		assertEquals( "0 i18n:not_used", WebApp.value( "select used||' '||medcurrdesc from media where medcurrnmbr=92" ) );
		assertEquals( "1", WebApp.value( "select used from media where medcurrnmbr=91" ) );
	}

	@Test
	void storesTheSecondReceiptChoiceInTheMediaGroupBits() throws Exception
	{
		kept = WebApp.keep( "medgrp where mediagrpid in (95, 96)" );
		WebApp.sql( "delete from medgrp where mediagrpid in (95, 96)",
			"insert into medgrp (mediagrpid, mediagrpdesc, mediabits, used) values (95, 'Cash', repeat('1', 13)||'00'||repeat('1', 17), '1'), (96, 'Card', repeat('0', 32), '1')" );
		WebApp app = new WebApp();
		assertTrue( app.get( "/storemgnt/formular.html?id=SMMMmediahandGroups1&mediagrpid=95" ).body().contains( "<option value=\"1\" selected>" ) );
		HttpResponse<String> r = app.post( "/storemgnt/SMMMmediahandGroupsSave.html", "id=SMMMmediahandGroups1&lastId=SMMMmediahandGroups1&mediagrpid=95"
			+ "&mediagrpid_store=95&mediagrpdesc=Cash&mediagrpdesc_store=Cash&secondreceipt=3&secondreceipt_store=1" );
		assertEquals( 302, r.statusCode(), r.body() );
		assertEquals( "1111111111111011" + "1".repeat( 16 ), WebApp.value( "select mediabits from medgrp where mediagrpid=95" ) );
		assertEquals( "0".repeat( 32 ), WebApp.value( "select mediabits from medgrp where mediagrpid=96" ) );
	}

	@Test
	void opensAndSavesTheFirstMediaGroupSlotFromTheMenu() throws Exception
	{
		kept = WebApp.keep( "medgrp where mediagrpid=1" );
		WebApp.sql( "update medgrp set mediagrpdesc='' where mediagrpid=1" );
		WebApp app = new WebApp();
		HttpResponse<String> r = app.get( "/storemgnt/" + WebApp.value( "select href from menu_storemgnt where id='SMMMmediahandGroups'" ) );
		assertTrue( r.body().contains( "<h1>SMMMmediahandGroups1</h1>" ) && r.body().contains( "name=\"mediagrpid\" value=\"1\"" ), r.body() );
		r = app.post( "/storemgnt/SMMMmediahandGroupsSave.html", "id=SMMMmediahandGroups1&lastId=SMMMmediahandGroups1&mediagrpid=1"
			+ "&mediagrpid_store=1&mediagrpdesc=Cheques&mediagrpdesc_store=&secondreceipt=1&secondreceipt_store=1" );
		assertEquals( 302, r.statusCode(), r.body() );
		assertEquals( "Cheques", WebApp.value( "select mediagrpdesc from medgrp where mediagrpid=1" ) );
	}
}
