/*
 * Checks ReportTool report pages as rendered HTML tables: documents per business date and type,
 * items sold, and the scale items list with the file it writes. The document and item reports read
 * what the invoice pages issue, so those tests first seed the journal through
 * InvoiceActionsTest.transactions and issue documents. Filters travel as query parameters named
 * column_operator, such as date_ge or plunmbr_eq.
 */
package com.quabelor.tplinux.webapp.commonpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.WebApp;

/** The report handlers of ReportTool over the business-date tables and the scale items file. */
class ReportToolTest
{
	@Test
	void documentsPerBusinessDate() throws Exception
	{
		new InvoiceActionsTest().transactions();
		WebApp app = new WebApp();
		app.get( "/commonpt/NewInvoice.html?id=Invoice" + InvoiceActionsTest.TRANS + "7101" );
		app.get( "/commonpt/NewInvoice.html?id=Invoice" + InvoiceActionsTest.TRANS + "7102" );
		// Two invoices and one credit note give a doctype 1 row counting 2 and a doctype 3 row
		// counting 1.
		app.get( "/commonpt/CreditNote.html?id=Invoice" + InvoiceActionsTest.TRANS + "7102" );
		String page = app.get( "/commonpt/CdocumentsByDates.html" ).body();
		assertTrue( page.contains( "<tr><td>20261130</td><td>1</td><td>2</td></tr><tr><td>20261130</td><td>3</td><td>1</td></tr>" ), page );
	}

	@Test
	void itemsSoldOverAllBusinessDates() throws Exception
	{
		new InvoiceActionsTest().transactions();
		WebApp app = new WebApp();
		app.get( "/commonpt/NewInvoice.html?id=Invoice" + InvoiceActionsTest.TRANS + "7101" );
		String page = app.get( "/commonpt/CitemsSold.html" ).body();
		// Only 7101 is invoiced; amounts are after discount in currency units, 300 as 3.00 and 999
		// - 100 as 8.99.
		assertTrue( page.contains( "<tr><td>20261130</td><td>7001</td><td>Pao</td><td>2</td><td>3.00</td></tr><tr><td>20261130</td><td>7002</td><td>Vinho</td><td>1</td><td>8.99</td></tr>" ), page );
	}

	@Test
	void reportsWithoutLiveBusinessDateAndFiltered() throws Exception
	{
		// Marks every live business date deleted with a marker value, so finally can undo exactly
		// these rows.
		WebApp.sql( "update businessdate set deleted=7199 where deleted is null" );
		try
		{
			for( String report : new String[] { "CdocumentsByDates", "CitemsSold" } )
			{
				String page = new WebApp().get( "/commonpt/" + report + ".html" ).body();
				// With no live business date each report still renders its table and total row and
				// shows no exception text.
				assertTrue( page.contains( "<table class=\"report\" id=\"" + report + "\">" ) && page.contains( "<tr class=\"total\"" ) && !page.contains( "Exception" ), page );
			}
		}
		finally
		{
			WebApp.sql( "update businessdate set deleted=null where deleted=7199" );
		}
		new InvoiceActionsTest().transactions();
		// An earlier business date outside the filters below is added; it is removed at the end,
		// not in a finally block.
		WebApp.sql( "delete from businessdate where bdate=20261129", "insert into businessdate (bdate, period) values (20261129, 1)" );
		WebApp app = new WebApp();
		app.get( "/commonpt/NewInvoice.html?id=Invoice" + InvoiceActionsTest.TRANS + "7101" );
		app.get( "/commonpt/NewInvoice.html?id=Invoice" + InvoiceActionsTest.TRANS + "7102" );
		app.get( "/commonpt/CreditNote.html?id=Invoice" + InvoiceActionsTest.TRANS + "7102" );
		String page = app.get( "/commonpt/CdocumentsByDates.html?date_ge=20261130&doctype_eq=1" ).body();
		// The filters keep only the doctype 1 row of 20261130, followed directly by its subtotal.
		assertTrue( page.contains( "<th>documents</th></tr><tr><td>20261130</td><td>1</td><td>2</td></tr><tr class=\"subtotal\"" ), page );
		page = app.get( "/commonpt/CitemsSold.html?bdate_eq=20261130&plunmbr_eq=7002" ).body();
		// Filtered to one date and PLU 7002, only Vinho's 8.99 remains.
		assertTrue( page.contains( "<th>amount</th></tr><tr><td>20261130</td><td>7002</td><td>Vinho</td><td>1</td><td>8.99</td></tr><tr class=\"subtotal\"" ), page );
		WebApp.sql( "delete from businessdate where bdate=20261129" );
	}

	@Test
	void scaleItemsFileAndItsFailure() throws Exception
	{
		WebApp.sql( "delete from plu where plunmbr='7501'", "insert into plu (plunmbr, pludesc, price1) values ('7501', 'Fiambre', 1290)" );
		File file = new File( "/home/tplinux/impexp/scaleitems.dat" );
		// The page shows 1290 as 12.90, while the file keeps 1290.
		assertTrue( new WebApp().get( "/commonpt/CscaleItems.html" ).body().contains( "<td>7501</td><td>Fiambre</td><td>12.90</td>" ) );
		assertTrue( new String( Files.readAllBytes( file.toPath() ), "UTF-8" ).contains( "7501|Fiambre|1290\n" ) );
		file.delete();
		// A directory with a child now sits at the file's path, so writing the file fails; the
		// page then lists no items.
		File blocker = new File( file, "x" );
		assertTrue( blocker.mkdirs() );
		try
		{
			String page = new WebApp().get( "/commonpt/CscaleItems.html" ).body();
			assertTrue( !page.contains( "Fiambre" ), page );
		}
		finally
		{
			// The child goes first, since a directory is deleted only when empty.
			blocker.delete();
			file.delete();
		}
	}
}
