/*
 * Tests how formular pages are built from rows in the formular tables. Each test first saves the
 * rows it touches with WebApp.keep, then inserts its own field rows under a colon-wrapped id and
 * fetches the page by the bare id. putBack replays the saved statements, and kept starts empty so
 * that putBack has nothing to run if a test fails before keep.
 */
package com.quabelor.tplinux.webapp.base;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FormularPageTest
{
	String[] kept = {};

	@AfterEach
	void putBack() throws Exception
	{
		WebApp.sql( kept );
	}

	@Test
	void showsTheValueOfAFieldHook() throws Exception
	{
		kept = WebApp.keep( "formular_storemgnt where id=':FPhook:'" );
		// A field whose input_value names a class gets its value from that class. The expected
		// value is the epoch second of today's local midnight, repeated in the _store field.
		WebApp.sql( "delete from formular_storemgnt where id=':FPhook:'",
			"insert into formular_storemgnt (id, seq, req_par, input_type, input_value) values (':FPhook:', 1, 'beginDateTime', 'text', 'class:com.+.DCFFormular')" );
		String body = new WebApp().get( "/storemgnt/formular.html?id=FPhook" ).body();
		String begin = String.valueOf( LocalDate.now().atStartOfDay( ZoneId.systemDefault() ).toEpochSecond() );
		assertTrue( body.contains( "name=\"beginDateTime\" value=\"" + begin + "\"" ), body );
		assertTrue( body.contains( "name=\"beginDateTime_store\" value=\"" + begin + "\"" ), body );
		assertTrue( body.contains( "name=\"lastId\" value=\"FPhook\"" ), body );
	}

	@Test
	void postsAHiddenFieldAndShowsAnError() throws Exception
	{
		kept = WebApp.keep( "formular_storemgnt where id=':FPhidden:'" );
		WebApp.sql( "delete from formular_storemgnt where id=':FPhidden:'",
			"insert into formular_storemgnt (id, seq, req_par, input_type, input_value, show) values (':FPhidden:', 1, 'note', 'text', 'select ''abc''', 'hidden'), (':FPhidden:', 2, 'code', 'text', 'x', '')" );
		String body = new WebApp().get( "/storemgnt/formular.html?id=FPhidden&code_error=i18n:wrong_code" ).body();
		assertTrue( body.contains( "<input type=\"hidden\" name=\"note\" value=\"abc\">" ), body );
		assertTrue( body.contains( "<td class=\"error\">wrong_code</td>" ), body );
	}

	@Test
	void aFailingHookShowsItsErrorAsTheTitleOfMain() throws Exception
	{
		// a field of its own, unknown to the form's hook, after the form's fields
		kept = WebApp.keep( "formular_commonpt where id=':InvoiceParam:' and seq=9901" );
		// Seq 9901 places this field after the form's own fields, and the page then shows the
		// exception's name as its heading.
		WebApp.sql( "insert into formular_commonpt (id, seq, req_par, input_value) values (':InvoiceParam:', 9901, 'nofield', 'class:com.+.formular')" );
		String body = new WebApp().get( "/commonpt/formular.html?id=InvoiceParam" ).body();
		assertTrue( body.contains( "<h1>java.lang.ArrayIndexOutOfBoundsException" ), body );
	}
}
