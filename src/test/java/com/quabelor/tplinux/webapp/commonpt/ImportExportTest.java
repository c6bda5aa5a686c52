/*
 * Drives the back-office import/export page over HTTP and checks the files it writes and reads
 * under /home/tplinux/impexp and the PLU and discount rows it changes. Every request answers with
 * a redirect whose title parameter carries the outcome, and title returns that parameter still
 * URL-encoded, so ':' compares as %3A. The exports need the journal of business date 20261130,
 * seeded first by InvoiceActionsTest.transactions. The imports need their input file written under
 * import/ before the request, and the page removes that file once it has read it.
 */
package com.quabelor.tplinux.webapp.commonpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.WebApp;

/** Back-office export of the PLU movements, import of PLU and discount files, and the pre-items matrix. */
class ImportExportTest
{
	/**
	 * Returns everything after "title=" in the Location header: indexOf finds the parameter and
	 * the 6 characters of "title=" are skipped. Optional.get throws if the response has no
	 * Location header.
	 */
	static String title( String path ) throws Exception
	{
		String location = new WebApp().get( path ).headers().firstValue( "Location" ).get();
		return location.substring( location.indexOf( "title=" ) + 6 );
	}

	static String file( String name ) throws Exception
	{
		// Paths are relative to the import/export root, and the bytes are decoded as UTF-8.
		return new String( Files.readAllBytes( Paths.get( "/home/tplinux/impexp/" + name ) ), "UTF-8" );
	}

	@Test
	void exportsThePluMovementsOfABusinessDate() throws Exception
	{
		// Rebuilds the business date 20261130 with its journal; without it the export would have
		// no movements to write.
		new InvoiceActionsTest().transactions();
		assertEquals( "i18n%3AExported+File+OK", title( "/commonpt/ImportExport.html?id=ArtsoftExport&mybdate=20261130" ) );
		// Writes one line per PLU with code, quantity and amount after discount, separated by ';';
		// for 7002, 999 sold less 100 discount gives 899.
		assertEquals( "7001;2;300\n7002;1;899\n7003;1;89\n", file( "export/artsoft_20261130.txt" ) );
		assertEquals( "i18n%3AExported+File+OK", title( "/commonpt/ImportExport.html?id=GCTExport&mybdate=20261130" ) );
		// The same movements with '|' separators.
		assertEquals( "7001|2|300\n7002|1|899\n7003|1|89\n", file( "export/gct_20261130.txt" ) );
		assertEquals( "i18n%3AExported+File+OK", title( "/commonpt/ImportExport.html?id=GuaritaExport&mybdate=20261130" ) );
		// A business date with no journal answers with this title instead of the OK title.
		assertEquals( "i18n%3ANot+a+Logged+Error", title( "/commonpt/ImportExport.html?id=ArtsoftExport&mybdate=19000101" ) );
	}

	@Test
	void importsPluAndDiscountFiles() throws Exception
	{
		// PLU 7301 already exists at 150, so the import must update it, while 7302 is new; 7303
		// and promotion PT73 are cleared so the later imports create them.
		WebApp.sql( "delete from plu where plunmbr in ('7301', '7302', '7303')", "delete from disc_pro where promotion_id='PT73'",
			"insert into plu (plunmbr, pludesc, price1) values ('7301', 'Pao', 150)" );
		Files.write( Paths.get( "/home/tplinux/impexp/import/artsoft_plu.txt" ), "7301;Pao grande;160\n7302;Queijo;450\n".getBytes( "UTF-8" ) );
		assertEquals( "i18n%3AImport+OK", title( "/commonpt/ImportExport.html?id=ArtsoftImport" ) );
		// 7301 got the new description and price, and 7302 was inserted.
		assertEquals( "Pao grande 160|Queijo 450", WebApp.value( "select string_agg(pludesc||' '||price1, '|' order by plunmbr) from plu where plunmbr in ('7301', '7302')" ) );
		// The import consumes its input file.
		assertTrue( !new File( "/home/tplinux/impexp/import/artsoft_plu.txt" ).exists() );
		// With the file gone, a second run of the same import answers File Unknown.
		assertEquals( "i18n%3AFile+Unknown", title( "/commonpt/ImportExport.html?id=ArtsoftImport" ) );
		Files.write( Paths.get( "/home/tplinux/impexp/import/icl_discounts.txt" ), "PT73|Natal\n".getBytes( "UTF-8" ) );
		// Files=2 makes the GCT import read the discount file written just above.
		assertEquals( "i18n%3AImport+OK", title( "/commonpt/ImportExport.html?id=GCTImport&Files=2" ) );
		assertEquals( "Natal", WebApp.value( "select description from disc_pro where promotion_id='PT73'" ) );
		Files.write( Paths.get( "/home/tplinux/impexp/import/guarita_1001.txt" ), "7303,Sal,99\n".getBytes( "UTF-8" ) );
		// Files=1001 makes the Guarita import read guarita_1001.txt, whose fields are comma
		// separated.
		assertEquals( "i18n%3AImport+OK", title( "/commonpt/ImportExport.html?id=GuaritaImport&Files=1001" ) );
		assertEquals( "Sal", WebApp.value( "select pludesc from plu where plunmbr='7303'" ) );
		// Files values for which this test wrote no file are answered with the request error.
		assertEquals( "i18n%3AImport+Request+Error", title( "/commonpt/ImportExport.html?id=GCTImport&Files=7" ) );
		assertEquals( "i18n%3AImport+Request+Error", title( "/commonpt/ImportExport.html?id=GuaritaImport&Files=1002" ) );
	}

	@Test
	void writesThePreItemsMatrix() throws Exception
	{
		WebApp.sql( "delete from plu where plunmbr='7401'", "insert into plu (plunmbr, pludesc, price1) values ('7401', 'Leite', 89)" );
		assertEquals( "i18n%3AExported+Pre+Items+Matrixs+OK", title( "/commonpt/ImportExport.html?id=PreItemsExport" ) );
		// The matrix lists each PLU as code;description;price, here 7401 at 89.
		assertTrue( file( "export/preitems.mtx" ).contains( "7401;Leite;89\n" ) );
	}
}
