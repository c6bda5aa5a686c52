/*
 * Covers the storemgnt pages for coupon print layouts, coupon barcode templates, the coupon list,
 * the shelf label column setup, shelf label items and label batches. Each test clears its tables,
 * inserts its own rows, drives the forms through WebApp and reads the database back. Successful
 * saves redirect with title=i18n:save_ok, read through WebApp.location. kept is replayed after
 * every test; only the label item test fills it, with the shelves_cols rows.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.WebApp;

class CouponsShelfLabelsTest
{
	String[] kept = {};

	@AfterEach
	void putBack() throws Exception
	{
		WebApp.sql( kept );
	}

	@Test
	void createsAPrintLayoutUnderTheLowestFreeNumberAndSavesIt() throws Exception
	{
		// Layouts 1 and 3 have master rows; 2 has three sequences in disc_pl but no master row, so
		// 2 is the lowest free number.
		WebApp.sql( "delete from disc_pl", "delete from disc_plm", "insert into disc_plm (printlayout_id, description) values (1, 'one'), (3, 'three')",
			"insert into disc_pl (printlayout_id, sequencenumber) values (2, 1), (2, 2), (2, 3)" );
		WebApp app = new WebApp();
		String form = app.get( "/storemgnt/formular.html?id=MEcoupprintNew" ).body();
		// The new form offers layout 2 with its three existing sequences as number.
		assertTrue( form.contains( "name=\"printlayout\" value=\"2\"" ) && form.contains( "name=\"number\" value=\"3\"" ), form );
		// Opening the form already created the master row of layout 2.
		assertEquals( "1", WebApp.value( "select count(*) from disc_plm where printlayout_id=2" ) );

		// Lowers number from 3 to 1 and names the layout two.
		String saved = WebApp.location( app.post( "/storemgnt/MEcoupprintSave.html", "id=MEcoupprint1&lastId=MEcoupprint1&printlayout=2&printlayout_store=2"
			+ "&pldescription=two&pldescription_store=&number=1&number_store=3&bctempid=" ) );
		assertTrue( saved.contains( "title=i18n:save_ok" ), saved );
		assertEquals( "two", WebApp.value( "select description from disc_plm where printlayout_id=2" ) );
		// Only sequence 1 remains.
		assertEquals( "1", WebApp.value( "select string_agg(sequencenumber::text, ',') from disc_pl where printlayout_id=2" ) );
	}

	@Test
	void createsACouponBarcodeTemplateAndRefusesASupplierNumberInUse() throws Exception
	{
		// Template 1 exists, so the new one is numbered 2.
		WebApp.sql( "delete from disc_bc", "delete from disc_bcm", "insert into disc_bcm values (1, 1, 'first', '')" );
		WebApp app = new WebApp();
		String saved = WebApp.location( app.post( "/storemgnt/MEcoupBctempNewsave.html", "id=MEcoupBctempNew&lastId=MEcoupBctempNew&bctemptype=4&bctempdesc=Coupon4&bctempsupplno=123" ) );
		// The save redirects to the edit form of template 2.
		assertTrue( saved.contains( "title=i18n:save_ok" ) && saved.contains( "id=MEcoupBctemp&bctempid=2" ), saved );
		assertEquals( "4 Coupon4 123", WebApp.value( "select bctemp_type||' '||bctemp_desc||' '||bctemp_supplno from disc_bcm where bctemp_id=2" ) );
		// The new template gets 13 fields; the first three have type 15 at positions 9, 8 and 1.
		assertEquals( "13", WebApp.value( "select count(*) from disc_bc where bctemp_id=2" ) );
		assertEquals( "15/9 15/8 15/1", WebApp.value( "select string_agg(bctempfieldtype||'/'||fieldposition, ' ' order by bctemp_field) from disc_bc where bctemp_id=2 and bctemp_field<=3" ) );

		// Reuses supplier number 123, already held by template 2.
		String refused = app.post( "/storemgnt/MEcoupBctempNewsave.html", "id=MEcoupBctempNew&lastId=MEcoupBctempNew&bctemptype=4&bctempdesc=Again&bctempsupplno=123" ).body();
		// The refusal names the template that uses the number.
		assertTrue( refused.contains( "supplno_already_used" ) && refused.contains( "Coupon4" ), refused );
		// No third template was stored.
		assertEquals( "2", WebApp.value( "select count(*) from disc_bcm" ) );

		String path = "/storemgnt/formular.html?id=MEcoupBctemp&bctempid=2";
		// Lowering number to 12 leaves 12 fields.
		assertTrue( WebApp.location( app.press( path, app.get( path ).body(), "Save", "bctempdesc=Coupon4b", "number=12" ) ).contains( "title=i18n:save_ok" ) );
		assertEquals( "Coupon4b 12", WebApp.value( "select bctemp_desc||' '||(select count(*) from disc_bc where bctemp_id=2) from disc_bcm where bctemp_id=2" ) );
		// the type shown disabled is not posted, and no change of it is audited
		assertEquals( "0", WebApp.value( "select count(*) from audit where formid='MEcoupBctemp' and name='bctemptype'" ) );
	}

	@Test
	void editsTheFieldsOfACouponBarcodeTemplateAndRefusesTheKeyOfAnother() throws Exception
	{
		// Two templates, each with 13 fields of type 15 at position 0.
		WebApp.sql( "delete from disc_bc", "delete from disc_bcm", "insert into disc_bcm values (1, 1, 'A', ''), (2, 1, 'B', '')",
			"insert into disc_bc select t, f, 15, 0 from generate_series(1, 2) t, generate_series(1, 13) f" );
		WebApp app = new WebApp();
		String path = "/storemgnt/formular.html?id=MEcoupBctemp&bctempid=1";
		assertTrue( WebApp.location( app.press( path, app.get( path ).body(), "Save", "fieldindex_1=3", "fieldtype_2=2", "fieldindex_2=5" ) ).contains( "title=i18n:save_ok" ) );
		// Field 1 moves to position 3, field 2 becomes type 2 at position 5, and field 3 is
		// unchanged.
		assertEquals( "15/3 2/5 15/0", WebApp.value( "select string_agg(bctempfieldtype||'/'||fieldposition, ' ' order by bctemp_field) from disc_bc where bctemp_id=1 and bctemp_field<=3" ) );

		path = "/storemgnt/formular.html?id=MEcoupBctemp&bctempid=2";
		String refused = app.press( path, app.get( path ).body(), "Save", "fieldindex_1=3", "fieldtype_2=2" ).body();
		// Refused as used, with the page naming template A.
		assertTrue( refused.contains( "bctemp_used" ) && refused.contains( "A (3)" ), refused );
		// Every position of template 2 stays 0.
		assertEquals( "0", WebApp.value( "select sum(fieldposition) from disc_bc where bctemp_id=2" ) );
	}

	@Test
	void listsTheCouponsOfTheChosenStatuses() throws Exception
	{
		// Status bit strings: C2101 has bits 1 and 3 set, C2102 only bit 2; C2101 is worth 1999
		// with valid day 32, which is 1 February.
		WebApp.sql( "delete from coup_issue where couponnmbr in ('C2101', 'C2102')", "insert into coup_issue (couponnmbr, amnt, validday, status) values ('C2101', 1999, 32, B'10100000000000'), ('C2102', 0, 0, B'01000000000000')" );
		WebApp app = new WebApp();
		String path = "/storemgnt/formular.html?id=CcouponsFilter";
		String list = app.press( path, app.get( path ).body(), "show", "status=3" ).body();
		// Choosing status 3 lists C2101 with both its statuses and leaves C2102 out.
		assertTrue( list.contains( "<td>C2101</td>" ) && list.contains( "couponstatus1, couponstatus3" ) && !list.contains( "C2102" ), list );
		// the amount in minor units shown with the price format, the valid day (of the year) as a date
		assertTrue( list.matches( "(?s).*<td>C2101</td><td>\\$</td><td>19\\.99</td><td>2/1/\\d\\d, .*" ), list );
	}

	@Test
	void savesALabelItemAndTheActiveLabelColumns() throws Exception
	{
		kept = WebApp.keep( "shelves_cols where true" );
		// Only columns 1 and 2 are active before the setup page is read.
		WebApp.sql( "delete from shelflabel where skunmbr='93301'", "update shelves_cols set status=case when seq in (1, 2) then '1' else '0' end" );
		WebApp app = new WebApp();
		String path = "/storemgnt/formular.html?id=ShvSetup", setup = app.get( path ).body();
		// Active column 2 is shown selected, inactive column 3 is not.
		assertTrue( setup.contains( "<option value=\"2\" selected>" ) && setup.contains( "<option value=\"3\">" ), setup );
		// changedData names the columns to keep active: afterwards exactly 2 and 5 of the seven
		// are, and 1 is switched off.
		assertTrue( WebApp.location( app.press( path, setup, "Save", "changedData=2,5" ) ).contains( "title=i18n:save_ok" ) );
		assertEquals( "0100100", WebApp.value( "select string_agg(status, '' order by seq) from shelves_cols" ) );
		// Activates columns 1, 2, 3 and 5 for the label form below.
		WebApp.sql( "update shelves_cols set status=case when seq in (1, 2, 3, 5) then '1' else '0' end" );

		// a label given its PLU alone gets the PLU's SKU; a PLU that is no number is refused
		WebApp.sql( "delete from sku where skunmbr='93301'", "insert into sku values ('93301', '3301')" );
		path = "/storemgnt/formular.html?id=ShvMain1&redirectClass=com.%2B.formular&plunmbr=&skunmbr=";
		// The refused label is not stored.
		String refused = app.press( path, app.get( path ).body(), "Save", "plunmbr=abc" ).body();
		assertTrue( refused.contains( "error_int" ) && WebApp.value( "select skunmbr from shelflabel where plunmbr='abc'" ) == null, refused );
		// Gives the label's PLU alone, with no SKU.
		String saved = WebApp.location( app.press( path, app.get( path ).body(), "Save", "plunmbr=3301", "description=Milk", "bctype=10", "nmbrofcopies=2" ) );
		assertTrue( saved.contains( "title=i18n:save_ok" ), saved );
		// The label is stored under SKU 93301, found through the sku row of PLU 3301.
		assertEquals( "3301 Milk 10 2", WebApp.value( "select plunmbr||' '||description||' '||bctype||' '||nmbrofcopies from shelflabel where skunmbr='93301'" ) );
	}

	@Test
	void buildsABatchPrintsItsLabelsAndDeletesOnlyTheChosenBatch() throws Exception
	{
		// Only 3501 has a shelf label, and batch other must survive the delete below.
		WebApp.sql( "delete from shelfbatch", "delete from batches", "delete from shelflabel where skunmbr in ('93501', '93502')", "delete from sku where plunmbr in ('3501', '3502')",
			"delete from plu where plunmbr in ('3501', '3502')", "delete from dept where deptnmbr=35",
			"insert into dept (deptnmbr, level, deptdesc) values (35, 0, 'Bakery')",
			"insert into plu (plunmbr, pludesc, deptnmbr, price1, shelftime) values ('3501', 'Bread', 35, 1999, 5), ('3502', 'Cake', 35, 250, 0)",
			"insert into sku values ('93501', '3501'), ('93502', '3502')", "insert into shelflabel (skunmbr, plunmbr, description, nmbrofcopies) values ('93501', '3501', 'Bread 500g', 2)",
			"insert into batches (filename, status) values ('other', '0')" );
		// Printing writes label lines to this log; it is deleted first so it holds only this run.
		Path log = Path.of( "/home/tplinux/log/lformat.log" );
		Files.deleteIfExists( log );
		WebApp app = new WebApp();
		// Filters on the PLU range 3501 to 3502 and leaves every other filter blank.
		app.post( "/storemgnt/formular.html", "id=CShvPrinting&lastId=CShvPrinting&a.plunmbr_ge=3501&a.plunmbr_le=3502&b.deptnmbr_eq=&a.skunmbr_ge=&a.skunmbr_le="
			+ "&a.lformat_eq=&a.nmbrofcopies_eq=&a.description_like=" );
		// Batch webapp_1 gets 3501 with its department and price; 3502 has no label.
		assertEquals( "3501 93501 Bread 500g Bakery 1999", WebApp.value( "select plunmbr||' '||skunmbr||' '||description||' '||deptdesc||' '||price from shelfbatch where filename='webapp_1'" ) );
		// One entry, not yet printed.
		assertEquals( "1 0", WebApp.value( "select nmbrofentries||' '||status from batches where filename='webapp_1'" ) );
		// Building the batch reset 3501's shelftime from 5 to 0.
		assertEquals( "0", WebApp.value( "select shelftime from plu where plunmbr='3501'" ) );
		assertTrue( app.get( "/storemgnt/CShvBatchlabels.html" ).body().contains( "<form method=\"post\" action=\"ShvPrintingAction.html\">" ) );

		// Each checkbox is named batch file, dot, SKU.
		String printed = WebApp.location( app.post( "/storemgnt/ShvPrintingAction.html", "webapp_1.93501=on" ) );
		// The label's 2 copies are printed.
		assertTrue( printed.contains( "title=i18n:printed:i18n:: 2" ), printed );
		// The price 1999 prints as $ 19.99, and both log lines begin with the label.
		String label = "Bread 500g|Bakery|$ 19.99|EAN13 2|93501|";
		assertTrue( Files.readString( log ).startsWith( label ) && Files.readString( log ).split( "\n" )[1].startsWith( label ), Files.readString( log ) );
		// The printed batch now has status 1.
		assertEquals( "1", WebApp.value( "select status from batches where filename='webapp_1'" ) );

		String deleted = WebApp.location( app.post( "/storemgnt/ShvBatchDeleteAction.html", "webapp_1=on" ) );
		assertTrue( deleted.contains( "title=i18n:successfully deleted&forwardURL=formular.html?id=CShvBatchfile" ), deleted );
		// Only the chosen batch was deleted, together with its shelfbatch rows.
		assertEquals( "other", WebApp.value( "select string_agg(filename, ',') from batches" ) );
		assertEquals( "0", WebApp.value( "select count(*) from shelfbatch" ) );
	}
}
