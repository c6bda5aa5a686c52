/*
 * Checks the employee counter reset of CMEempReset.html three ways: a direct request, the link the
 * employee form shows beside a counter, and a column name that is refused. Each test sets up its
 * employee row with WebApp.sql, sends its request through WebApp and reads the row and the audit
 * table back.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.WebApp;

class EmpResetActionTest
{
	@Test
	void resetsTheCounterAndAuditsIt() throws Exception
	{
		WebApp.sql( "delete from employee where empnmbr=9101", "delete from audit where formid='MEemp_f1' and empnmbr='1'",
			"insert into employee (empnmbr, numwrongpin) values (9101, 3)" );
		// column names the counter and value is the number shown; the employee's 3 wrong PIN
		// entries are to be reset to 0.
		HttpResponse<String> r = new WebApp().get( "/storemgnt/CMEempReset.html?id=MEemp_f1&empnmbr=9101&column=numwrongpin&value=3" );
		assertEquals( 302, r.statusCode() );
		assertTrue( r.headers().firstValue( "Location" ).get().endsWith( "/storemgnt/main.html" ) );
		assertEquals( "0", WebApp.value( "select numwrongpin from employee where empnmbr=9101" ) );
		// The reset is audited as two rows: a value row with the column, old 3 and new 0, and a
		// key row naming the employee.
		assertEquals( "i18n:reset numwrongpin 3 0", WebApp.value( "select action||' '||name||' '||oldvalue||' '||newvalue from audit where formid='MEemp_f1' and kind='value'" ) );
		assertEquals( "9101", WebApp.value( "select newvalue from audit where formid='MEemp_f1' and kind='key' and name='empnmbr'" ) );
	}

	@Test
	void resetsACounterFromItsLinkOnTheEmployeeForm() throws Exception
	{
		WebApp.sql( "delete from employee where empnmbr=9103", "insert into employee (empnmbr, numwrongpin, numwrongpwd) values (9103, 3, 2)" );
		WebApp app = new WebApp();
		String page = app.get( "/storemgnt/" + WebApp.value( "select href from menu_storemgnt where id='MEemp'" ) + "&empnmbr=9103" ).body();
		// Finds the link in the cell after numwrongpwd's value 2; its href is HTML-escaped, so
		// &amp; is undone before it is followed.
		Matcher link = Pattern.compile( "<td>numwrongpwd</td><td>2<a href=\"([^\"]*)\">" ).matcher( page );
		assertTrue( link.find(), page );
		HttpResponse<String> r = app.get( "/storemgnt/" + link.group( 1 ).replace( "&amp;", "&" ) );
		assertTrue( r.headers().firstValue( "Location" ).get().endsWith( "/storemgnt/main.html" ), r.headers().toString() );
		// Only the linked counter numwrongpwd drops from 2 to 0; numwrongpin stays 3.
		assertEquals( "3 0", WebApp.value( "select numwrongpin||' '||numwrongpwd from employee where empnmbr=9103" ) );
	}

	@Test
	void refusesAColumnThatIsNoPlainName() throws Exception
	{
		WebApp.sql( "delete from employee where empnmbr=9102", "insert into employee (empnmbr, numwrongpin) values (9102, 4)" );
		WebApp app = new WebApp();
		// %3D decodes to '=', so the column sent is numwrongpin=drop, which is refused and leaves
		// the value 4 in place.
		HttpResponse<String> r = app.get( "/storemgnt/CMEempReset.html?id=MEemp_f1&empnmbr=9102&column=numwrongpin%3Ddrop&value=4" );
		assertEquals( 302, r.statusCode() );
		String location = r.headers().firstValue( "Location" ).get();
		assertTrue( location.contains( "/storemgnt/main.html?title=" ), location );
		assertEquals( "4", WebApp.value( "select numwrongpin from employee where empnmbr=9102" ) );
		// The error text is read from the page the redirect names, taking its path from
		// /storemgnt/ onwards.
		HttpResponse<String> page = app.get( location.substring( location.indexOf( "/storemgnt/" ) ) );
		assertTrue( page.body().contains( "invalid column: numwrongpin=drop" ), page.body() );
	}
}
