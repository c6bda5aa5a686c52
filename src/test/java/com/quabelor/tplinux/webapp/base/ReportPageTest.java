/*
 * Checks report pages under /commonpt that are defined by rows of menu_commonpt. One row's query
 * has a #filter# slot filled from request parameters and runs through a handler hook. Another has
 * a common_format that adds group subtotals and a grand total. Rows a test adds are snapshotted
 * with WebApp.keep and replayed after each test.
 */
package com.quabelor.tplinux.webapp.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ReportPageTest
{
	String[] kept = {};

	@AfterEach
	void putBack() throws Exception
	{
		WebApp.sql( kept );
	}

	@Test
	void rendersTheRowsOfAFilteredQueryThroughItsQueryHook() throws Exception
	{
		kept = WebApp.keep( "menu_commonpt where id like 'RPTtest%'" );
		// The inner select yields only x, and the expected row pairs each id with the inserted
		// businessdate 20990101 in its date column.
		WebApp.sql( "delete from menu_commonpt where id like 'RPTtest%'", "delete from businessdate where bdate=20990101",
			"insert into businessdate (bdate, period) values (20990101, 1)",
			"insert into menu_commonpt (id, label, query, handlers) values ('RPTtestByDates', 'i18n:bydates', "
				+ "'select x, date from (select id as x from menu_commonpt where #filter# true) q order by x', 'com.+.ReportTool:reportsByDates')",
			"insert into menu_commonpt (id) values ('RPTtestOther')" );
		try
		{
			// id_eq=RPTtestByDates fills #filter#, so the RPTtestOther row must be left out.
			HttpResponse<String> r = new WebApp().get( "/commonpt/RPTtestByDates.html?id_eq=RPTtestByDates" );
			assertEquals( 200, r.statusCode() );
			assertTrue( r.body().contains( "<tr><td>RPTtestByDates</td><td>20990101</td></tr>" ), r.body() );
			assertFalse( r.body().contains( "RPTtestOther" ), r.body() );
		}
		finally
		{
			// businessdate is not in kept, so its row is removed here even when an assertion
			// fails.
			WebApp.sql( "delete from businessdate where bdate=20990101" );
		}
	}

	@Test
	void addsASubtotalAtEachGroupChangeAndATotal() throws Exception
	{
		kept = WebApp.keep( "menu_commonpt where id='RPTtestGroups'" );
		// With common_format '0 group;2 sum', rows a 1 and a 2 are expected to give the subtotal
		// line 'g a 3', row b 4 gives 'g b 4', and the total line is 7.
		WebApp.sql( "delete from menu_commonpt where id='RPTtestGroups'", "insert into menu_commonpt (id, label, query, common_format) values ('RPTtestGroups', 'groups', "
			+ "'select * from (values (''a'', 1), (''a'', 2), (''b'', 4)) v(g, n) order by g', '0 group;2 sum')" );
		// Flattens the table so each row start becomes '|', every other tag a space, and runs of
		// whitespace a single space.
		String body = new WebApp().get( "/commonpt/RPTtestGroups.html" ).body().replaceAll( "<tr[^>]*>", "|" ).replaceAll( "<[^>]*>", " " ).replaceAll( "\\s+", " " );
		assertTrue( body.contains( "| a 1 | a 2 | g a 3 | b 4 | g b 4 | total 7 " ), body );
	}
}
