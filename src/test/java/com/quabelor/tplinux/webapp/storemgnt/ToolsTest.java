/*
 * Integration tests that drive the store-management tool pages of a running web app through the
 * WebApp helper. They check the redirects and page bodies that come back, the command lines the
 * tests expect the tools to write to logs under /home/tplinux/log, and the data in the database
 * afterwards. A test that builds its own table first snapshots that table's syscom rows into kept
 * with WebApp.keep, and putBack hands them to WebApp.sql after the test. Files under
 * /home/tplinux/impexp are made and removed by the tests themselves.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.WebApp;

class ToolsTest
{
	/**
	 * Starts empty and is set only by tests that touch syscom, so putBack gets an empty array
	 * after any other test.
	 */
	String[] kept = {};

	@AfterEach
	void putBack() throws Exception
	{
		// JUnit runs this after every test, including one whose assertions failed, so the kept
		// syscom rows go back even then.
		WebApp.sql( kept );
	}

	/** The path and query of a redirect, to follow it. */
	private static String path( HttpResponse<String> r )
	{
		return r.headers().firstValue( "Location" ).get().replaceFirst( "^http://[^/]*", "" );
	}

	private static Path log( String tool ) throws Exception
	{
		Path log = Path.of( "/home/tplinux/log/" + tool + ".log" );
		// Removing the old log means a later read sees only the commands run during this test.
		Files.deleteIfExists( log );
		return log;
	}

	@Test
	void sendsARemoteCommandWithItsMessageToATerminal() throws Exception
	{
		Path log = log( "rcmd" );
		// The first id and lastId carry a suffix 47, and the log line is expected to show the
		// message as "-m Hello" before the command 47 and terminal 3.
		String sent = WebApp.location( new WebApp().post( "/storemgnt/RemoteCommand.html",
			"id=remoteCommands47&lastId=remoteCommands47&remoteCommand=47&termnmbr0=3&message=Hello&inseconds=0" ) );
		assertTrue( sent.contains( "main.html?title=i18n:rcmd_return_ok" ), sent );
		assertEquals( "rcmd 28 -m Hello 47 3", Files.readString( log ).trim() );

		// Two termnmbr0 values, 0 and 3, are expected to be refused as not all different.
		String refused = new WebApp().post( "/storemgnt/RemoteCommand.html",
			"id=remoteCommands&lastId=remoteCommands&remoteCommand=10&termnmbr0=0&termnmbr0=3&inseconds=0" ).body();
		assertTrue( refused.contains( "error_termnmbr_all_diff" ), refused );
		// The log still holds one line, which shows the refused request ran no rcmd.
		assertEquals( 1, Files.readAllLines( log ).size() );
	}

	@Test
	void endsARemoteCommandSentFromItsFormOnTheResultPageWithTheWayBack() throws Exception
	{
		Path log = log( "rcmd" );
		WebApp app = new WebApp();
		String form = "/storemgnt/formular.html?id=remoteCommands&redirectClass=com.%2B.formular";
		// Loads the form, presses send with the command and terminal filled in, then follows the
		// redirect to the result page.
		String result = app.get( path( app.press( form, app.get( form ).body(), "send", "remoteCommand=10", "termnmbr0=2" ) ) ).body();
		// The way back repeats the form's query with the pressed fields appended, HTML-escaped as
		// &amp;, and keeps %2B encoded.
		assertTrue( result.contains( "rcmd_return_ok" ) && result.contains( "'formular.html?id=remoteCommands&amp;redirectClass=com.%2B.formular&amp;remoteCommand=10&amp;termnmbr0=2" ), result );
		assertEquals( "rcmd 28 10 2", Files.readString( log ).trim() );
	}

	@Test
	void exportsATableUnderItsNameAndImportsItBack() throws Exception
	{
		// Kept before the delete below, so putBack can restore whatever syscom held for this
		// table.
		kept = WebApp.keep( "syscom where tablename='t_tools37'" );
		WebApp.sql( "delete from syscom where tablename='t_tools37'", "drop table if exists t_tools37", "create table t_tools37 (a integer, b text)",
			"insert into t_tools37 values (1, 'Fruit'), (2, 'Veg')", "insert into syscom (tablename, fnum) values ('t_tools37', 937)" );
		// Deleted so the file read later must have come from this export.
		Files.deleteIfExists( Path.of( "/home/tplinux/impexp/t_tools37.export" ) );
		Path log = log( "cdbexport" );
		WebApp app = new WebApp();
		HttpResponse<String> named = app.post( "/storemgnt/dbexpname.html", "id=SMTmasterDataExport&lastId=SMTmasterDataExport&outputFormat=1&dbtable1=t_tools37"
			+ "&delimiter=%7C&outputDevice=0&expType=dbexport1" );
		// The export name is the table name plus ".export", taken from dbtable1 since outputFormat
		// is 1.
		assertTrue( WebApp.location( named ).contains( "/storemgnt/dbnodispexport?" ) && WebApp.location( named ).endsWith( "&filename=t_tools37.export" ), WebApp.location( named ) );
		String exported = WebApp.location( app.get( path( named ) ) );
		assertTrue( exported.contains( "title=i18n:export_ok" ), exported );
		// The %7C delimiter in the post arrives as "|" at the end of the command.
		assertEquals( "cdbexport 1234 937 /home/tplinux/impexp/t_tools37.export |", Files.readString( log ).trim() );
		String file = Files.readString( Path.of( "/home/tplinux/impexp/t_tools37.export" ) );
		assertEquals( "#table t_tools37 |\n1|Fruit\n2|Veg\n", file );

		// Emptying the table means the rows checked after import can only come from the export
		// file.
		WebApp.sql( "delete from t_tools37" );
		// the import form turns to the server's files when its source is changed to them
		String form = "/storemgnt/formular.html?id=SMTmasterDataLocalImport", local = app.get( form ).body(), files = app.press( form, local, null, "source=2" ).body();
		assertTrue( local.contains( "<select name=\"source\" onchange=\"this.form.callField.value='source';" ), local );
		assertTrue( files.contains( "<h1>SMTmasterDataImport</h1>" ) && files.contains( "CimpexpFiles.html" ), files );
		String imported = WebApp.location( app.press( form, files, "import", "filename=t_tools37.export", "dbtable=t_tools37" ) );
		assertTrue( imported.contains( "title=i18n:import_ok" ), imported );
		assertEquals( "Fruit,Veg", WebApp.value( "select string_agg(b, ',' order by a) from t_tools37" ) );
		// A successful import leaves lastImportedFile behind and removes the imported export file.
		assertTrue( Files.exists( Path.of( "/home/tplinux/impexp/lastImportedFile" ) ) && !Files.exists( Path.of( "/home/tplinux/impexp/t_tools37.export" ) ) );

		String missing = WebApp.location( app.post( "/storemgnt/dbimport", "id=SMTmasterDataImport&lastId=SMTmasterDataImport&source=2&filename=nothere.export"
			+ "&inputFormat=1&dbtable=t_tools37&delimiter=%7C&expType=dbexport1" ) );
		// The double space in the expected title belongs to the message as the app builds it; exit
		// value 2 stands for the missing file.
		assertTrue( missing.contains( "title=Process cdbimport  /home/tplinux/impexp/nothere.export returned non-zero value:2" ), missing );
		// a name with a folder is looked for in the import folder all the same
		String elsewhere = WebApp.location( app.press( form, files, "import", "filename=/tmp/nothere.export", "dbtable=t_tools37" ) );
		assertTrue( elsewhere.contains( "title=Process cdbimport  /home/tplinux/impexp/nothere.export returned non-zero value:2" ), elsewhere );
		// a file that failed to import stays, to be mended and imported again
		Path bad = Files.writeString( Path.of( "/home/tplinux/impexp/t_tools37.data" ), "no export file\n" );
		String failed = WebApp.location( app.post( "/storemgnt/dbimport", "id=SMTmasterDataImport&lastId=SMTmasterDataImport&source=2&filename=t_tools37.data"
			+ "&inputFormat=1&dbtable=t_tools37&delimiter=%7C&expType=dbexport1" ) );
		// Here the tool exits with 3, and the file is checked to still exist before it is deleted.
		assertTrue( failed.contains( "returned non-zero value:3" ) && Files.exists( bad ), failed );
		Files.delete( bad );
	}

	@Test
	void downloadsAPsqlExportAndSendsAMissingTableBackToTheForm() throws Exception
	{
		kept = WebApp.keep( "syscom where tablename='t_tools38'" );
		WebApp.sql( "delete from syscom where tablename='t_tools38'", "drop table if exists t_tools38", "create table t_tools38 (a integer, b text)",
			"insert into t_tools38 values (1, 'x'), (2, 'y')", "insert into syscom (tablename, fnum) values ('t_tools38', 938)" );
		// Counting the scripts before the export lets the equality below show that the export left
		// none behind.
		long scripts = scripts();
		// outputDevice=1 returns the data in the response body, with %3B as the ";" delimiter.
		String body = new WebApp().get( "/storemgnt/dbexport1?id=SMTmasterDataExport&lastId=SMTmasterDataExport&outputFormat=2&dbtable2=t_tools38"
			+ "&delimiter=%3B&outputDevice=1&expType=dbexport1&filename=t_tools38.export" ).body();
		assertEquals( "1;x\n2;y\n", body );
		// the psql script is deleted once it has run
		assertEquals( scripts, scripts() );

		String back = WebApp.location( new WebApp().post( "/storemgnt/dbexpname.html", "id=SMTmasterDataExport&lastId=SMTmasterDataExport&outputFormat=1&dbtable1="
			+ "&delimiter=%7C&outputDevice=0&expType=dbexport1" ) );
		// An empty dbtable1 sends the user back to the form with the error attached to that field.
		assertTrue( back.contains( "/storemgnt/formular.html?" ) && back.contains( "dbtable1_error=missing parameter dbtable" ), back );
	}

	/** The psql scripts in /tmp. */
	private static long scripts() throws Exception
	{
		try( Stream<Path> files = Files.list( Path.of( "/tmp" ) ) )
		{
			// Matches names such as tpl123imp: "tpl", one or more digits, "imp", and nothing else.
			return files.filter( p -> p.getFileName().toString().matches( "tpl\\d+imp" ) ).count();
		}
	}

	@Test
	void listsTheFilesOfTheImportFolderAndNoneWhenItIsEmpty() throws Exception
	{
		Path folder = Path.of( "/home/tplinux/impexp" ), aside = Path.of( "/home/tplinux/impexp.kept" ), file = folder.resolve( "t_tools40.export" );
		Files.writeString( file, "1|x\n" );
		String listed = new WebApp().get( "/storemgnt/CimpexpFiles.html" ).body();
		// Deleted before the assertion so a failing check does not leave the file in the folder.
		Files.delete( file );
		assertTrue( listed.contains( "<td>t_tools40.export</td>" ), listed );
		// The real folder is moved aside so an empty one can stand in, and finally moves it back
		// even if the test fails.
		Files.move( folder, aside );
		try
		{
			Files.createDirectory( folder );
			String empty = new WebApp().get( "/storemgnt/CimpexpFiles.html" ).body();
			assertTrue( empty.contains( "<th>filename</th></tr></table>" ), empty );
		}
		finally
		{
			Files.deleteIfExists( folder );
			Files.move( aside, folder );
		}
	}

	@Test
	void uploadsAFileAndImportsIt() throws Exception
	{
		kept = WebApp.keep( "syscom where tablename='t_tools38u'" );
		WebApp.sql( "delete from syscom where tablename='t_tools38u'", "drop table if exists t_tools38u", "create table t_tools38u (a integer, b text)",
			"insert into syscom (tablename, fnum) values ('t_tools38u', 939)" );
		// The final URI after any redirects, cut before the page path, gives the scheme, host and
		// port.
		String base = new WebApp().get( "/storemgnt/main.html" ).uri().toString().replaceFirst( "/storemgnt/main.html.*", "" );
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		// The multipart body is built by hand with boundary XyZ, one part per form field.
		for( String[] field : new String[][] { { "id", "SMTmasterDataLocalImport" }, { "lastId", "SMTmasterDataLocalImport" }, { "source", "1" },
			{ "inputFormat", "2" }, { "dbtable", "t_tools38u" }, { "delimiter", ";" }, { "expType", "dbexport1" }, { "outputDevice", "0" } } )
			form.write( ( "--XyZ\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n" ).getBytes() );
		// The file part holds two semicolon-delimited rows to match inputFormat 2 and the ";"
		// delimiter.
		form.write( "--XyZ\r\nContent-Disposition: form-data; name=\"filename\"; filename=\"t38.data\"\r\nContent-Type: text/plain\r\n\r\n7;seven\n8;eight\n\r\n--XyZ--\r\n".getBytes() );
		// A fresh HttpClient does not follow redirects by default, so the Location header stays
		// readable.
		HttpResponse<String> uploaded = HttpClient.newHttpClient().send( HttpRequest.newBuilder( URI.create( base + "/storemgnt/FileUpload.html" ) )
			.header( "Content-Type", "multipart/form-data; boundary=XyZ" ).POST( HttpRequest.BodyPublishers.ofByteArray( form.toByteArray() ) ).build(),
			HttpResponse.BodyHandlers.ofString() );
		assertTrue( path( uploaded ).startsWith( "/storemgnt/dbimport?filename=t38.data&" ), path( uploaded ) );
		String done = WebApp.location( new WebApp().get( path( uploaded ) ) );
		assertTrue( done.contains( "/storemgnt/main.html?title=i18n:import_ok" ), done );
		assertEquals( "7 seven,8 eight", WebApp.value( "select string_agg(a || ' ' || b, ',' order by a) from t_tools38u" ) );

		// A url-encoded post carries no file part, so the upload sends the form back with a
		// filename error.
		String noFile = WebApp.location( new WebApp().post( "/storemgnt/FileUpload.html", "id=SMTmasterDataLocalImport&lastId=SMTmasterDataLocalImport&source=1&outputDevice=0" ) );
		assertTrue( noFile.contains( "formular.html?" ) && noFile.contains( "filename_error=1 :i18n:error_need_more_input" ), noFile );
	}

	@Test
	void exportsTheDataCaptureTransactionsAndShowsTheToolsError() throws Exception
	{
		Path log = log( "datacapt" );
		Files.deleteIfExists( Path.of( "/home/tplinux/impexp/dc39.data" ) );
		// The string ends with "filename=" so each post appends its own name; the two times are
		// 86399 seconds apart, and recordType given twice becomes -r1,3.
		String form = "id=SMTdcfExport&lastId=SMTdcfExport&dcf=dcf1&beginDateTime=1700000000&endDateTime=1700086399&beginCashierNumber=&endCashierNumber="
			+ "&beginTermNumber=&endTermNumber=&recordType=1&recordType=3&delimiter=%7C&outputDevice=0&filename=";
		String done = WebApp.location( new WebApp().post( "/storemgnt/dcfexport.html", form + "dc39.data" ) );
		assertTrue( done.contains( "title=i18n:export_ok" ), done );
		assertTrue( Files.exists( Path.of( "/home/tplinux/impexp/dc39.data" ) ) );
		// Only the shape of the times is checked: ten digits after -t and after -T.
		assertTrue( Files.readString( log ).matches( "datacapt -idcf1 -t\\d{10} -T\\d{10} -r1,3 -odc39.data -S\\|\\s*" ), Files.readString( log ) );

		// a name with a folder is written into the export folder all the same
		Files.delete( Path.of( "/home/tplinux/impexp/dc39.data" ) );
		// week51/dc39.data is expected to land as impexp/dc39.data.
		assertTrue( WebApp.location( new WebApp().post( "/storemgnt/dcfexport.html", form + "week51/dc39.data" ) ).contains( "title=i18n:export_ok" ) );
		assertTrue( Files.exists( Path.of( "/home/tplinux/impexp/dc39.data" ) ) );

		// a name that datacapt cannot write, a folder's
		Files.createDirectories( Path.of( "/home/tplinux/impexp/dc39" ) );
		// The folder is removed right after the post, before the assertions, so a failed check
		// does not leave it.
		String failed = WebApp.location( new WebApp().post( "/storemgnt/dcfexport.html", form + "dc39" ) );
		Files.delete( Path.of( "/home/tplinux/impexp/dc39" ) );
		assertTrue( failed.contains( "returned non-zero value" ), failed );
		// The page shows the tool's exit value, not the generic export error.
		assertFalse( failed.contains( "Error in DataCaptureFile Export" ), failed );

		// a reversed cashier range comes back with its error, and datacapt does not run
		Files.delete( log );
		WebApp app = new WebApp();
		String page = app.press( "/storemgnt/formular.html?id=SMTdcfExport", app.get( "/storemgnt/formular.html?id=SMTdcfExport" ).body(), "export", "beginCashierNumber=902",
			"endCashierNumber=901" ).body();
		assertTrue( page.contains( "endcashnmbrsmall" ), page );
		assertFalse( Files.exists( log ) );
	}
}
