/*
 * Tests of the master-data forms: customers, accounts, PLUs, SKUs, extra-PLU prices, hierarchy
 * levels and departments. They post or press form URLs through WebApp and check pages, redirects
 * and table contents. Each test seeds its own key range, such as ZC93, 912x or 914x, after
 * deleting it, and two tests empty a whole table. Tests that change scf capture the row with
 * WebApp.keep and replay it in finally.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.WebApp;

/** Customers, accounts, PLUs, SKUs, extra-PLU prices, departments; Save As refused on an existing key. */
class MasterDataTest
{
	@Test
	void browsesToTheNextCustomerAndSavesIt() throws Exception
	{
		// Two customers in the ZC93 range so that next has exactly one step to take within the
		// set.
		WebApp.sql( "delete from customer where custnmbr like 'ZC93%'", "insert into customer (custnmbr, custname) values ('ZC9301', 'First'), ('ZC9302', 'Second')" );
		// direction=next from ZC9301 loads ZC9302, and the test expects only a left arrow on that
		// page.
		HttpResponse<String> r = new WebApp().get( "/storemgnt/formular.html?id=MEcust_f1&redirectClass=com.%2B.formular&custnmbr=ZC9301&direction=next" );
		assertTrue( r.body().contains( "name=\"custname\" value=\"Second\"" ), r.body() );
		assertTrue( r.body().contains( "name=\"picl\"" ) && !r.body().contains( "name=\"picr\"" ), r.body() );
		// creditlimit 500 is posted with an empty _store, so it counts as a new value alongside
		// the renamed custname.
		r = new WebApp().post( "/storemgnt/MEcust_f1Save.html", "id=MEcust_f1&lastId=MEcust_f1&redirectClass=com.%2B.formular"
			+ "&custnmbr=ZC9302&custnmbr_store=ZC9302&custname=Renamed&custname_store=Second&creditlimit=500&creditlimit_store=" );
		assertEquals( 302, r.statusCode(), r.body() );
		// First keeps a creditlimit of 0 and Second becomes "Renamed 500".
		assertEquals( "First 0|Renamed 500", WebApp.value( "select string_agg(custname||' '||creditlimit, '|' order by custnmbr) from customer where custnmbr like 'ZC93%'" ) );
	}

	@Test
	void savesAsANewEmployeeButRefusesAnExistingNumber() throws Exception
	{
		// Employees 9121 and 9122 and accounts A9121 and A9122 exist, so a Save As onto the second
		// key must be refused.
		WebApp.sql( "delete from employee where empnmbr in (9121, 9122, 9123)", "delete from account where accountnmbr in ('A9121', 'A9122')",
			"insert into employee (empnmbr, empname) values (9121, 'One'), (9122, 'Two')",
			"insert into account (accountnmbr, accountdesc) values ('A9121', 'One'), ('A9122', 'Two')" );
		WebApp app = new WebApp();
		// The target 9122 already exists: the reply is the SaveAs page again, with status 200 and
		// entryExists, and 9122 keeps its name.
		HttpResponse<String> r = app.post( "/storemgnt/MEemp_f1SaveAs.html", "id=MEemp_f1SaveAs&lastId=MEemp_f1SaveAs&redirectClass=com.%2B.formular"
			+ "&empnmbr=9121&empnmbr_saveas=9122&empname=Three&emploginname_saveas=" );
		assertEquals( 200, r.statusCode() );
		assertTrue( r.body().contains( "<h1>MEemp_f1SaveAs</h1>" ) && r.body().contains( "entryExists" ), r.body() );
		assertEquals( "Two", WebApp.value( "select empname from employee where empnmbr=9122" ) );
		// Target 9123 is free, so the copy is saved with a redirect and the source 9121 keeps its
		// name One.
		r = app.post( "/storemgnt/MEemp_f1SaveAs.html", "id=MEemp_f1SaveAs&lastId=MEemp_f1SaveAs&redirectClass=com.%2B.formular"
			+ "&empnmbr=9121&empnmbr_saveas=9123&empname=Three&emploginname_saveas=" );
		assertEquals( 302, r.statusCode(), r.body() );
		assertEquals( "One|Two|Three", WebApp.value( "select string_agg(empname, '|' order by empnmbr) from employee where empnmbr in (9121, 9122, 9123)" ) );
		// The same refusal applies to the account Save As.
		r = app.post( "/storemgnt/MEaccount_f1SaveAs.html", "id=MEaccount_f1SaveAs&lastId=MEaccount_f1SaveAs&redirectClass=com.%2B.formular"
			+ "&accountnmbr=A9121&accountnmbr_saveas=A9122&accountdesc=Three" );
		assertTrue( r.body().contains( "entryExists" ), r.body() );
	}

	@Test
	void findsThePluOfASkuAndRefusesALeadingZeroWhenScfSaysSo() throws Exception
	{
		WebApp.sql( "delete from plu where plunmbr like '9131%'", "delete from sku where skunmbr like '9131%'",
			"insert into plu (plunmbr, pludesc) values ('91311', 'Milk'), ('91312', 'Bread')", "insert into sku (skunmbr, plunmbr) values ('913121', '91312')" );
		WebApp app = new WebApp();
		// With an empty plunmbr, the SKU 913121 is resolved through sku.plunmbr to PLU 91312,
		// Bread.
		HttpResponse<String> r = app.get( "/storemgnt/formular.html?id=MEplu_f1&redirectClass=com.%2B.formular&plunmbr=&skunmbr=913121" );
		assertTrue( r.body().contains( "name=\"plunmbr\" value=\"91312\"" ) && r.body().contains( "value=\"Bread\"" ), r.body() );
		String[] kept = WebApp.keep( "scf where structmember='gstScfParam.uchYesNoSet' and index=1" );
		try
		{
			// With these bits in scf index 1, a PLU number starting with 0 is rejected with
			// no_0begin_only_digits.
			WebApp.sql( "update scf set bits='00100000' where structmember='gstScfParam.uchYesNoSet' and index=1" );
			r = app.get( "/storemgnt/formular.html?id=MEplu_f1&redirectClass=com.%2B.formular&plunmbr=091311&skunmbr=" );
			assertTrue( r.body().contains( "no_0begin_only_digits" ), r.body() );
		}
		finally
		{
			// Restored before the next request, so the last check runs with the original setting.
			WebApp.sql( kept );
		}
		r = app.get( "/storemgnt/formular.html?id=MEplu_f1&redirectClass=com.%2B.formular&plunmbr=091311&skunmbr=" );
		// With the original bits the same leading-zero number is not refused.
		assertFalse( r.body().contains( "no_0begin_only_digits" ), r.body() );
	}

	@Test
	void storesAnExtraPluPriceScaledByTheCurrencyDecimals() throws Exception
	{
		WebApp.sql( "delete from pluext where plunmbr like '9141%'", "insert into pluext (plunmbr, price1, price2) values ('91411', 100, 200), ('91412', 300, 400)" );
		// price1 changes from 1.00 to 12.34, while price2 equals its _store value.
		HttpResponse<String> r = new WebApp().post( "/storemgnt/SMMDextraPLUs1Save.html",
			"id=SMMDextraPLUs1&lastId=SMMDextraPLUs1&plunmbr=91411&plunmbr_store=91411&price1=12.34&price1_store=1.00&price2=2.00&price2_store=2.00" );
		assertEquals( 302, r.statusCode(), r.body() );
		// 12.34 is stored as 1234 (× 100 for two decimals), and price2 keeps 200.
		assertEquals( "1234 200", WebApp.value( "select price1||' '||price2 from pluext where plunmbr='91411'" ) );
		// The neighbouring PLU 91412 is untouched.
		assertEquals( "300", WebApp.value( "select price1 from pluext where plunmbr='91412'" ) );
	}

	@Test
	void refusesAnExtraPluPriceOverTheLimitOnTabTwoAndShowsTheNextPluAfterADelete() throws Exception
	{
		WebApp.sql( "delete from pluext where plunmbr like '9142%'", "insert into pluext (plunmbr, price1, price2) values ('91421', 100, 200), ('91422', 300, 400)" );
		WebApp app = new WebApp();
		String href = "/storemgnt/formular.html?id=SMMDextraPLUs1&plunmbr=91421";
		// 12345678.90 exceeds the limit: the reply is the tab-two page SMMDextraPLUs2 with
		// largesmall, and price1 stays 100.
		String tab2 = app.press( href, app.get( href ).body(), "save", "price1=12345678.90" ).body();
		assertTrue( tab2.contains( "<h1>SMMDextraPLUs2</h1>" ) && tab2.contains( "<td class=\"error\">largesmall</td>" ), tab2 );
		assertEquals( "100", WebApp.value( "select price1 from pluext where plunmbr='91421'" ) );
		// Pressing save again on the refused page with 4.25 succeeds and stores 425.
		HttpResponse<String> r = app.press( href, tab2, "save", "price1=4.25" );
		assertTrue( WebApp.location( r ).contains( "title=i18n:save_ok" ), WebApp.location( r ) );
		assertEquals( "425", WebApp.value( "select price1 from pluext where plunmbr='91421'" ) );
		// the delete's next page names its form in ids (ExtraPluRedirect)
		String forward = WebApp.location( app.press( href, app.get( href ).body(), "delete" ) );
		// 11 is the length of "forwardURL=", so what remains is the forward target alone.
		forward = forward.substring( forward.indexOf( "forwardURL=" ) + 11 );
		assertTrue( forward.contains( "ids=SMMDextraPLUs1" ), forward );
		String next = app.get( "/storemgnt/" + forward ).body();
		// After 91421 is deleted, the next page preselects 91422, the only row left in the range.
		assertTrue( next.contains( "<h1>SMMDextraPLUs1</h1>" ) && next.contains( "<option value=\"91422\" selected>" ), next );
		assertEquals( "91422", WebApp.value( "select string_agg(plunmbr, ',') from pluext where plunmbr like '9142%'" ) );
	}

	@Test
	void refusesAHierarchyLevelTheStoreDoesNotHave() throws Exception
	{
		String[] kept = WebApp.keep( "scf where structmember='gstBcfParam.uchChar' and index=4" );
		try
		{
			// With number 2 in this scf row, the level-3 form is expected to answer
			// NoSelectionPossible.
			WebApp.sql( "update scf set number=2 where structmember='gstBcfParam.uchChar' and index=4" );
			HttpResponse<String> r = new WebApp().get( "/storemgnt/formular.html?id=SMMDhierarchyLevel3s" );
			assertTrue( r.body().contains( "<h1>NoSelectionPossible</h1>" ), r.body() );
		}
		finally
		{
			WebApp.sql( kept );
		}
	}

	@Test
	void deletesAnUnusedDepartmentAndKeepsOneStillUsedByPlus() throws Exception
	{
		// Department 9151 is referenced by PLU 91511, and 9152 by nothing.
		WebApp.sql( "delete from plu where plunmbr like '9151%'", "delete from dept where deptnmbr in (9151, 9152)",
			"insert into dept (deptnmbr, level, deptdesc) values (9151, 0, 'Used'), (9152, 0, 'Free')", "insert into plu (plunmbr, deptnmbr) values ('91511', 9151)" );
		WebApp app = new WebApp();
		String href = "/storemgnt/" + WebApp.value( "select href from menu_storemgnt where id='SMMDdept'" );
		// Choosing 9151 and pressing delete redirects with the blocking item listed URL-encoded as
		// "Item: 91511", and the department stays.
		HttpResponse<String> r = app.press( href, app.press( href, app.get( href ).body(), null, "deptnmbr=9151" ).body(), "delete" );
		assertEquals( 302, r.statusCode() );
		assertTrue( r.headers().firstValue( "Location" ).get().contains( "Item%3A+91511" ), r.headers().toString() );
		// 9152 is deleted and forwarded to SMMDdepts1 with an empty deptnmbr.
		r = app.press( href, app.press( href, app.get( href ).body(), null, "deptnmbr=9152" ).body(), "delete" );
		assertTrue( WebApp.location( r ).contains( "delete_ok&forwardURL=formular.html?id=SMMDdepts1&deptnmbr=" ), WebApp.location( r ) );
		assertEquals( "9151", WebApp.value( "select string_agg(deptnmbr::text, ',') from dept where deptnmbr in (9151, 9152)" ) );
		// A direct GET of the delete URL for the used department shows a page naming 91511 with a
		// deleteConfirmed link.
		r = app.get( "/storemgnt/MEdeptDelete.html?id=MEdept_f1&redirectClass=com.%2B.formular&level=0&deptnmbr=9151" );
		assertTrue( r.body().contains( "91511" ) && r.body().contains( "deleteConfirmed" ), r.body() );
	}

	@Test
	void opensThePluFormFromTheMenu() throws Exception
	{
		HttpResponse<String> r = new WebApp().get( "/storemgnt/" + WebApp.value( "select href from menu_storemgnt where id='MEplu'" ) );
		// The menu entry opens the PLU form with an empty number.
		assertTrue( r.body().contains( "<h1>MEplu_f1</h1>" ) && r.body().contains( "name=\"plunmbr\" value=\"\"" ), r.body() );
	}

	@Test
	void offersTheNewExtraPluFormOnTheSearchPageOfAnEmptyTable() throws Exception
	{
		// An empty pluext table is what makes SMMDextraPLUs1 show its search page.
		WebApp.sql( "delete from pluext" );
		WebApp app = new WebApp();
		String page = app.get( "/storemgnt/formular.html?id=SMMDextraPLUs1" ).body();
		assertTrue( page.contains( "<h2>CextraPLUSearch</h2>" ) && page.contains( "location.href='formular.html?id=SMMDextraPLUsNew1&amp;redirectClass=com.%2B.SubAppSMRedirect'" ), page );
		HttpResponse<String> r = app.post( "/storemgnt/SMMDextraPLUsNew1SaveAs.html",
			"id=SMMDextraPLUsNew1&lastId=SMMDextraPLUsNew1&plunmbr=91611&plunmbr_store=&price1=1.50&price1_store=0.00&price2=2.00&price2_store=0.00" );
		assertTrue( r.headers().firstValue( "Location" ).get().contains( "save_ok" ), r.headers().toString() );
		// 1.50 and 2.00 are stored as 150 and 200 (× 100).
		assertEquals( "150 200", WebApp.value( "select price1||' '||price2 from pluext where plunmbr='91611'" ) );
		// Reading the row back shows the price formatted with two decimals again.
		assertTrue( app.get( "/storemgnt/formular.html?id=SMMDextraPLUs1&plunmbr=91611" ).body().contains( "name=\"price1\" value=\"1.50\"" ) );
	}

	@Test
	void offersTheNewAccountFormAfterTheLastAccountIsDeleted() throws Exception
	{
		// The account table is cut down to one row so the delete removes the last account.
		WebApp.sql( "delete from account", "insert into account (accountnmbr, accountdesc) values ('A9171', 'Last')" );
		WebApp app = new WebApp();
		HttpResponse<String> r = app.get( "/storemgnt/MEaccount_f1Delete.html?id=MEaccount_f1&lastId=MEaccount_f1&redirectClass=com.%2B.formular&accountnmbr=A9171&accountnmbr_store=A9171" );
		// The forward URL is encoded once more inside Location, so %2B appears as %252B.
		assertTrue( r.headers().firstValue( "Location" ).get().endsWith( "delete_ok&forwardURL=formular.html%3Fid%3DMEaccount%26redirectClass%3Dcom.%252B.formular" ), r.headers().toString() );
		assertEquals( "0", WebApp.value( "select count(*) from account" ) );
		String page = app.get( "/storemgnt/formular.html?id=MEaccount" ).body();
		// With no account left, MEaccount offers a new button whose formaction opens MEaccount_f1.
		assertTrue( page.contains( "name=\"new\"" ) && page.contains( "formaction=\"formular.html?id=MEaccount_f1&amp;redirectClass=com.%2B.formular\"" ), page );
	}
}
