package com.quabelor.tplinux.webapp.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** The generic Save, Save As and Delete of the form's record (store cells <table>.<column>[:key]). */
class RecordSaveTest
{
	@Test
	void savesInsertsAndDeletesTheRecordOfTheForm() throws Exception
	{
		WebApp.sql( "delete from employee where empnmbr in (9201, 9202, 9203)", "delete from formular_storemgnt where id=':RStest:'",
			"insert into employee (empnmbr, empname, pinchangedate) values (9201, 'Ann', 1767312000), (9202, 'Bob', null)",
			"insert into formular_storemgnt (id, seq, req_par, input_type, input_value, store) values "
				+ "(':RStest:', 1, 'empnmbr', 'text', '', 'employee.empnmbr:key'), "
				+ "(':RStest:', 2, 'empname', 'text', 'select empname from employee where empnmbr=$empnmbr$', 'employee.empname'), "
				+ "(':RStest:', 3, 'pinchangedate', 'text', 'select pinchangedate from employee where empnmbr=$empnmbr$', 'employee.pinchangedate')" );
		WebApp app = new WebApp();
		assertTrue( app.get( "/storemgnt/formular.html?id=RStest&empnmbr=9201" ).body().contains( "name=\"empname\" value=\"Ann\"" ) );

		HttpResponse<String> r = app.post( "/storemgnt/RStestSave.html",
			"id=RStest&lastId=RStest&empnmbr=9201&empnmbr_store=9201&empname=O%27Hara&empname_store=Ann&pinchangedate=&pinchangedate_store=1767312000" );
		assertTrue( r.headers().firstValue( "Location" ).get().contains( "main.html?title=i18n%3Asave_ok&forwardURL=formular.html%3Fid%3DRStest%26empnmbr%3D9201" ),
			r.headers().firstValue( "Location" ).get() );
		assertEquals( "O'Hara", WebApp.value( "select empname from employee where empnmbr=9201" ) );
		assertNull( WebApp.value( "select pinchangedate from employee where empnmbr=9201" ) );
		assertEquals( "Bob", WebApp.value( "select empname from employee where empnmbr=9202" ) );
		assertEquals( "9201", WebApp.value( "select newvalue from audit where formid='RStest' and kind='key' and name='empnmbr' order by id desc limit 1" ) );
		assertTrue( app.get( "/storemgnt/formular.html?id=RStest&empnmbr=9201" ).body().contains( "name=\"empname\" value=\"O'Hara\"" ) );

		app.post( "/storemgnt/RStestSaveAs.html", "id=RStest&lastId=RStest&empnmbr=9203&empnmbr_store=9201&empname=Cy&empname_store=O%27Hara&pinchangedate=1796083200" );
		assertEquals( "Cy 1796083200", WebApp.value( "select empname||' '||pinchangedate from employee where empnmbr=9203" ) );
		assertEquals( "O'Hara", WebApp.value( "select empname from employee where empnmbr=9201" ) );

		r = app.post( "/storemgnt/RStestDelete.html", "id=RStest&lastId=RStest&empnmbr=9203&empnmbr_store=9203&empname=Cy" );
		assertTrue( r.headers().firstValue( "Location" ).get().contains( "title=i18n%3Adelete_ok" ), r.headers().toString() );
		assertNull( WebApp.value( "select empname from employee where empnmbr=9203" ) );
		assertEquals( "2", WebApp.value( "select count(*) from employee where empnmbr in (9201, 9202)" ) );
	}

	@Test
	void savesANewRecordWhenNoRowHasItsKeyAndRollsBackAFailure() throws Exception
	{
		WebApp.sql( "delete from employee where empnmbr in (9204, 9205)", "delete from formular_storemgnt where id=':RSnew:'",
			"insert into formular_storemgnt (id, seq, req_par, store) values (':RSnew:', 1, 'empnmbr', 'employee.empnmbr:key'), "
				+ "(':RSnew:', 2, 'empname', 'employee.empname'), (':RSnew:', 3, 'numwrongpin', 'employee.numwrongpin')" );
		WebApp app = new WebApp();
		app.post( "/storemgnt/RSnewSave.html", "id=RSnew&lastId=RSnew&empnmbr=9204&empname=Dee&numwrongpin=0" );
		assertEquals( "Dee", WebApp.value( "select empname from employee where empnmbr=9204" ) );

		HttpResponse<String> r = app.post( "/storemgnt/RSnewSave.html", "id=RSnew&lastId=RSnew&empnmbr=9205&empname=Eve&numwrongpin=x" );
		assertTrue( r.body().contains( "<h1>" ) && r.body().contains( "x" ), r.body() );
		assertNull( WebApp.value( "select empname from employee where empnmbr=9205" ) );
	}
}
