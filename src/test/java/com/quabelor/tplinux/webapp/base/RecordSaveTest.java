/*
 * Drives the generic record Save, Save As and Delete pages end to end over HTTP and checks the
 * database afterwards. Each test seeds its own rows with WebApp.sql and sometimes defines a
 * throwaway form in formular_storemgnt. It then posts or presses buttons through a WebApp session
 * and reads results back with WebApp.value. Form rows a test rewrites are first captured by
 * WebApp.keep into kept, and the AfterEach hook replays them so later tests see the shipped
 * definitions.
 */
package com.quabelor.tplinux.webapp.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The generic Save, Save As and Delete of the form's record (store cells <table>.<column>[:key]). */
class RecordSaveTest
{
	/**
	 * Restore statements from WebApp.keep. It starts empty because JUnit creates a new instance
	 * for each test method by default, so tests that keep nothing replay no statements.
	 */
	String[] kept = {};

	@AfterEach
	void putBack() throws Exception
	{
		// Runs the delete-then-insert pairs built by keep, putting the form rows back as they were
		// before the test, also after a failed assertion.
		WebApp.sql( kept );
	}

	@Test
	void savesInsertsAndDeletesTheRecordOfTheForm() throws Exception
	{
		// Snapshot of the ':RStest:' form rows, taken before the setup below deletes and rewrites
		// them.
		kept = WebApp.keep( "formular_storemgnt where id=':RStest:'" );
		// Seeds employees 9201 and 9202 and a three-field form whose store column maps each
		// request parameter to an employee column. The ':key' entry marks the column that locates
		// the row, and the other two fields load their shown values through selects on $empnmbr$.
		WebApp.sql( "delete from employee where empnmbr in (9201, 9202, 9203)", "delete from formular_storemgnt where id=':RStest:'",
			"insert into employee (empnmbr, empname, pinchangedate) values (9201, 'Ann', 1767312000), (9202, 'Bob', null)",
			"insert into formular_storemgnt (id, seq, req_par, input_type, input_value, store) values "
				+ "(':RStest:', 1, 'empnmbr', 'text', '', 'employee.empnmbr:key'), "
				+ "(':RStest:', 2, 'empname', 'text', 'select empname from employee where empnmbr=$empnmbr$', 'employee.empname'), "
				+ "(':RStest:', 3, 'pinchangedate', 'text', 'select pinchangedate from employee where empnmbr=$empnmbr$', 'employee.pinchangedate')" );
		WebApp app = new WebApp();
		// The page addresses the form as RStest, while its rows carry the id ':RStest:'. The
		// empname field shows Ann, read through its select.
		assertTrue( app.get( "/storemgnt/formular.html?id=RStest&empnmbr=9201" ).body().contains( "name=\"empname\" value=\"Ann\"" ) );

		// Each field is paired with a *_store value holding what was shown before editing. Here
		// empname becomes O'Hara, with the apostrophe URL-encoded, and pinchangedate is blanked.
		HttpResponse<String> r = app.post( "/storemgnt/RStestSave.html",
			"id=RStest&lastId=RStest&empnmbr=9201&empnmbr_store=9201&empname=O%27Hara&empname_store=Ann&pinchangedate=&pinchangedate_store=1767312000" );
		// A successful save redirects to main.html with the save_ok title and a forwardURL back to
		// the same record. The second argument prints the actual Location when the check fails.
		assertTrue( r.headers().firstValue( "Location" ).get().contains( "main.html?title=i18n%3Asave_ok&forwardURL=formular.html%3Fid%3DRStest%26empnmbr%3D9201" ),
			r.headers().firstValue( "Location" ).get() );
		assertEquals( "O'Hara", WebApp.value( "select empname from employee where empnmbr=9201" ) );
		// The blanked field is stored as null, not as an empty string.
		assertNull( WebApp.value( "select pinchangedate from employee where empnmbr=9201" ) );
		// Bob's row is untouched, so the update reached only the row whose key is 9201.
		assertEquals( "Bob", WebApp.value( "select empname from employee where empnmbr=9202" ) );
		// The newest audit entry of kind 'key' for empnmbr carries the saved key as its new value.
		assertEquals( "9201", WebApp.value( "select newvalue from audit where formid='RStest' and kind='key' and name='empnmbr' order by id desc limit 1" ) );
		assertTrue( app.get( "/storemgnt/formular.html?id=RStest&empnmbr=9201" ).body().contains( "name=\"empname\" value=\"O'Hara\"" ) );

		// Save As with the new key 9203 while empnmbr_store still holds 9201; the next two lines
		// check that a row is inserted and the original is left as it was.
		app.post( "/storemgnt/RStestSaveAs.html", "id=RStest&lastId=RStest&empnmbr=9203&empnmbr_store=9201&empname=Cy&empname_store=O%27Hara&pinchangedate=1796083200" );
		// Concatenating in SQL checks both inserted columns in one value; pinchangedate was sent
		// without a _store companion and is still written.
		assertEquals( "Cy 1796083200", WebApp.value( "select empname||' '||pinchangedate from employee where empnmbr=9203" ) );
		assertEquals( "O'Hara", WebApp.value( "select empname from employee where empnmbr=9201" ) );

		// Deletes by key 9203; the two seeded employees must survive, so the count afterwards is
		// 2.
		r = app.post( "/storemgnt/RStestDelete.html", "id=RStest&lastId=RStest&empnmbr=9203&empnmbr_store=9203&empname=Cy" );
		assertTrue( r.headers().firstValue( "Location" ).get().contains( "title=i18n%3Adelete_ok" ), r.headers().toString() );
		assertNull( WebApp.value( "select empname from employee where empnmbr=9203" ) );
		assertEquals( "2", WebApp.value( "select count(*) from employee where empnmbr in (9201, 9202)" ) );
	}

	@Test
	void savesANewRecordWhenNoRowHasItsKeyAndRollsBackAFailure() throws Exception
	{
		// This form definition gives only the request parameter and store target of each field,
		// with no input type or value query.
		kept = WebApp.keep( "formular_storemgnt where id=':RSnew:'" );
		WebApp.sql( "delete from employee where empnmbr in (9204, 9205)", "delete from formular_storemgnt where id=':RSnew:'",
			"insert into formular_storemgnt (id, seq, req_par, store) values (':RSnew:', 1, 'empnmbr', 'employee.empnmbr:key'), "
				+ "(':RSnew:', 2, 'empname', 'employee.empname'), (':RSnew:', 3, 'numwrongpin', 'employee.numwrongpin')" );
		WebApp app = new WebApp();
		// No row has key 9204 and no _store values are sent, so this save inserts a new row.
		app.post( "/storemgnt/RSnewSave.html", "id=RSnew&lastId=RSnew&empnmbr=9204&empname=Dee&numwrongpin=0" );
		assertEquals( "Dee", WebApp.value( "select empname from employee where empnmbr=9204" ) );

		// numwrongpin=x is a value the save refuses. The answer is an error page with a heading
		// that mentions it, and no row for 9205 may remain afterwards.
		HttpResponse<String> r = app.post( "/storemgnt/RSnewSave.html", "id=RSnew&lastId=RSnew&empnmbr=9205&empname=Eve&numwrongpin=x" );
		assertTrue( r.body().contains( "<h1>" ) && r.body().contains( "x" ), r.body() );
		assertNull( WebApp.value( "select empname from employee where empnmbr=9205" ) );
	}

	@Test
	void saveAsThroughItsButtonInsertsTheNewKey() throws Exception
	{
		WebApp.sql( "delete from customer where custnmbr in ('C9181', 'C9182')", "insert into customer (custnmbr, custname) values ('C9181', 'Alice')" );
		WebApp app = new WebApp();
		String path = "/storemgnt/formular.html?id=MEcust_f1&redirectClass=com.%2B.formular&custnmbr=C9181";
		// Pressing saveas returns a page whose form the test expects to post to the SaveAs action
		// through the button's formaction.
		String saveAs = app.press( path, app.get( path ).body(), "saveas" ).body();
		assertTrue( saveAs.contains( "formaction=\"MEcust_f1SaveAs.html\"" ), saveAs );
		// press throws unless custnmbr_saveas is an enabled field on that page, so this also
		// proves the field for the new key is offered.
		HttpResponse<String> r = app.press( path, saveAs, "saveas", "custnmbr_saveas=C9182", "custname=Bob" );
		assertTrue( WebApp.location( r ).contains( "title=i18n:save_ok" ), WebApp.location( r ) );
		// The aggregate ordered by custnmbr reads 'Alice,Bob' only if C9181 kept its name and
		// C9182 was inserted with the typed one.
		assertEquals( "Alice,Bob", WebApp.value( "select string_agg(custname, ',' order by custnmbr) from customer where custnmbr in ('C9181', 'C9182')" ) );
	}

	@Test
	void aRecordPickedInTheListShowsAndSavesItsOwnValues() throws Exception
	{
		WebApp.sql( "delete from employee where empnmbr in (9181, 9182)", "insert into employee (empnmbr, empname) values (9181, 'Ann'), (9182, 'Ben')" );
		WebApp app = new WebApp();
		String path = "/storemgnt/formular.html?id=SMMDempBasic&empnmbr=9181";
		// With button null, press sends the first set, empnmbr=9182, as callField and
		// callFieldValue, so the page is redrawn for the picked record.
		String page = app.press( path, app.get( path ).body(), null, "empnmbr=9182" ).body();
		assertTrue( page.contains( "name=\"empname\" value=\"Ben\"" ), page );
		// Saving from the redrawn page must update 9182 rather than the 9181 of the path, giving
		// Ann and Benno.
		app.press( path, page, "save", "empname=Benno" );
		assertEquals( "Ann,Benno", WebApp.value( "select string_agg(empname, ',' order by empnmbr) from employee where empnmbr in (9181, 9182)" ) );
		// a field changed on the same record keeps what was typed
		assertTrue( app.press( path, page, null, "empname=Bea" ).body().contains( "name=\"empname\" value=\"Bea\"" ) );
		// a list without a value of its own (no key column) picks a record too
		WebApp.sql( "delete from header where htbptype=101 and htbpid in (9185, 9186)",
			"insert into header values (101, 9185, 0, 0, 0, 'Shop', 'en_US'), (101, 9186, 0, 0, 0, 'Cafe', 'en_US')" );
		path = "/storemgnt/formular.html?id=SMPSsmHeader1&smHeader=9185";
		// Picking header 9186 in the list fills smHeaderDesc with its description, Cafe.
		page = app.press( path, app.get( path ).body(), null, "smHeader=9186" ).body();
		assertTrue( page.contains( "name=\"smHeaderDesc\" value=\"Cafe\"" ), page );
	}

	@Test
	void aSaveLeavesTheColumnOfAKeyShownDisabled() throws Exception
	{
		WebApp.sql( "delete from disc_pro where promotion_id='P918'", "insert into disc_pro (promotion_id, description) values ('P918', 'Xmas')" );
		WebApp app = new WebApp();
		String path = "/storemgnt/formular.html?id=SMDHandlingPromo1&redirectClass=com.%2B.MappingTool&promotionid=P918";
		// press leaves out disabled fields, so a disabled key column is not posted. The redirect
		// must still carry the page class and promotionid, and the description is updated.
		HttpResponse<String> r = app.press( path, app.get( path ).body(), "Save", "description=Easter" );
		assertTrue( WebApp.location( r ).contains( "save_ok&forwardURL=formular.html?id=SMDHandlingPromo1&redirectClass=com.%2B.MappingTool&promotionid=P918" ), WebApp.location( r ) );
		assertEquals( "Easter", WebApp.value( "select description from disc_pro where promotion_id='P918'" ) );
	}

	@Test
	void theFormAfterADeleteKeepsItsPageClassAndRefusesAsTheFirst() throws Exception
	{
		WebApp.sql( "delete from employee where empnmbr in (9183, 9184)", "insert into employee (empnmbr, activepos) values (9183, 0), (9184, 7)" );
		WebApp app = new WebApp();
		String path = "/storemgnt/formular.html?id=MEemp_f1&redirectClass=com.%2B.formular&empnmbr=9183";
		// Deleting 9183 redirects with a forwardURL to another record. The text after
		// 'forwardURL=' (11 characters) is turned back into a path under /storemgnt/.
		String next = WebApp.location( app.press( path, app.get( path ).body(), "delete" ) );
		next = "/storemgnt/" + next.substring( next.indexOf( "forwardURL=" ) + 11 );
		// The next form points to 9184 and still carries redirectClass after the delete.
		assertTrue( next.endsWith( "empnmbr=9184&redirectClass=com.%2B.formular" ), next );
		// Unlike the first delete, this one answers with a 200 page containing deleteConfirmed
		// instead of a redirect, and 9184 stays in the table.
		HttpResponse<String> r = app.press( next, app.get( next ).body(), "delete" );
		assertEquals( 200, r.statusCode() );
		assertTrue( r.body().contains( "deleteConfirmed" ), r.body() );
		assertEquals( "9184", WebApp.value( "select string_agg(empnmbr::text, ',') from employee where empnmbr in (9183, 9184)" ) );
	}
}
