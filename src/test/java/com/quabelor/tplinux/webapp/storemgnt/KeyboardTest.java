/*
 * Tests of the keyboard-layout endpoints, which answer with Java-serialized objects, not HTML. get
 * and upload send raw HttpClient requests to the server base that a WebApp request resolves to,
 * and read turns the reply bytes back into an object. Tests that change kpsdesc or tcf store the
 * statements from WebApp.keep in kept. putBack replays them after each test, so those rows return
 * to their earlier state.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.WebApp;
import com.quabelor.tplinux.webapp.storemgnt.kps.KBDimension;

class KeyboardTest
{
	/**
	 * Statements from WebApp.keep that restore the rows a test changed; left empty for tests that
	 * keep nothing.
	 */
	String[] kept = {};

	@AfterEach
	void putBack() throws Exception
	{
		WebApp.sql( kept );
	}

	/**
	 * Deserializes one object from the reply bytes; the try-with-resources closes the stream after
	 * the read.
	 */
	static Object read( byte[] ser ) throws Exception
	{
		try( ObjectInputStream in = new ObjectInputStream( new ByteArrayInputStream( ser ) ) )
		{
			return in.readObject();
		}
	}

	static byte[] get( String path ) throws Exception
	{
		// The base URL is the response URI of main.html with that path and everything after it cut
		// off, so the raw requests reach the same server and context as WebApp.
		String base = new WebApp().get( "/storemgnt/main.html" ).uri().toString().replaceFirst( "/storemgnt/main.html.*", "" );
		// The body is taken as bytes because it is a serialized object, which a text handler would
		// corrupt.
		return HttpClient.newHttpClient().send( HttpRequest.newBuilder( URI.create( base + path ) ).build(), HttpResponse.BodyHandlers.ofByteArray() ).body();
	}

	/** A multipart POST with the given file as part "filename". */
	static byte[] upload( String path, byte[] file ) throws Exception
	{
		String base = new WebApp().get( "/storemgnt/main.html" ).uri().toString().replaceFirst( "/storemgnt/main.html.*", "" );
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The boundary XyZ must match the one in the Content-Type header, and the part must be
		// named filename.
		body.write( "--XyZ\r\nContent-Disposition: form-data; name=\"filename\"; filename=\"layout.ser\"\r\nContent-Type: application/octet-stream\r\n\r\n".getBytes() );
		body.write( file );
		// The closing boundary ends with two dashes, which marks the end of the multipart body.
		body.write( "\r\n--XyZ--\r\n".getBytes() );
		return HttpClient.newHttpClient().send( HttpRequest.newBuilder( URI.create( base + path ) ).header( "Content-Type", "multipart/form-data; boundary=XyZ" )
			.POST( HttpRequest.BodyPublishers.ofByteArray( body.toByteArray() ) ).build(), HttpResponse.BodyHandlers.ofByteArray() ).body();
	}

	@Test
	void loadsALayoutForTheDesignerAndSavesTheOneItSendsBack() throws Exception
	{
		// Layout 42's kpsdesc row is captured for putBack.
		kept = WebApp.keep( "kpsdesc where keybnmbr=42" );
		// Terminals are moved off layout 42 and its keys are cleared, then one key is written at
		// location 1 with type 17 and text Milk.
		WebApp.sql( "update tcf set keybnmbr=0 where keybnmbr=42", "delete from keys where keybnmbr=42", "delete from audit where formid='SMPPkeyboardJava'",
			"update kpsdesc set keybdesc='Layout 42', keybtype='1', yesno='00000000', used='1' where keybnmbr=42",
			"insert into keys (keybnmbr, keyloc, keyrow, keycol, keytype, keylit0) values (42, 1, 1, 1, 17, 'Milk')" );
		// The init action returns a HashMap with the layout fields and one keytype_<location>
		// entry per key.
		HashMap map = (HashMap)read( get( "/storemgnt/InitKeyBoard.html?action=init&keybnmbr=42" ) );
		assertEquals( "Layout 42", map.get( "keybdesc" ) );
		assertEquals( "17", map.get( "keytype_1" ) );

		// The map becomes a KBDimension, the object the designer sends back; its id ties the save
		// and the audit rows to SMPPkeyboardJava.
		KBDimension layout = new KBDimension( map );
		layout.setId( "SMPPkeyboardJava" );
		layout.setKeybDesc( "Layout 42b" );
		// the designer gives every cell its values; cell 1 now says Bread
		for( int cell = 2; cell <= layout.getRows() * layout.getCols(); cell++ )
			layout.newValues( "" + cell, null, null, null, null, null, null, null, null, null, null, null, null );
		// Cell 1 gets the text Bread and type 17; the other cells were given empty values by the
		// loop above, up to rows times cols.
		layout.newValues( "1", "Bread\t\t\t\t", null, "17", null, null, null, null, null, null, null, "0", null );
		ByteArrayOutputStream ser = new ByteArrayOutputStream();
		new ObjectOutputStream( ser ).writeObject( layout );
		// The server answers the upload with a serialized status string.
		assertEquals( "successfully saved", read( upload( "/storemgnt/Key.html", ser.toByteArray() ) ) );
		// The new description is stored, and used stays 1.
		assertEquals( "Layout 42b 1", WebApp.value( "select keybdesc||' '||used from kpsdesc where keybnmbr=42" ) );
		assertEquals( "Bread 17", WebApp.value( "select keylit0||' '||keytype from keys where keybnmbr=42 and keyloc=1" ) );
		// The save is audited as an update of keybnmbr 42.
		assertEquals( "i18n:update", WebApp.value( "select action from audit where formid='SMPPkeyboardJava' and name='keybnmbr' and newvalue='42'" ) );
	}

	@Test
	void answersTheDesignerWithAnErrorWhenNoLayoutIsSent() throws Exception
	{
		// A request without a multipart file gets the serialized error string, not an exception.
		assertEquals( "Error, filename not found!", read( get( "/storemgnt/Key.html?x=1" ) ) );
	}

	@Test
	void deletesALayoutOnlyWhenNoTerminalUsesIt() throws Exception
	{
		// Terminal 4301 is captured too, because the test creates and removes it.
		kept = WebApp.keep( "kpsdesc where keybnmbr=43", "tcf where termnmbr=4301" );
		WebApp.sql( "delete from tcf where termnmbr=4301", "delete from keys where keybnmbr=43",
			"update kpsdesc set keybdesc='Layout 43', keybtype='1', used='1' where keybnmbr=43", "insert into keys (keybnmbr, keyloc, keytype) values (43, 1, 17)",
			"insert into tcf (termnmbr, keybnmbr) values (4301, 43)" );
		// The delete is refused while tcf 4301 still points at layout 43, and the key remains.
		HashMap refused = (HashMap)read( get( "/storemgnt/InitKeyBoard.html?action=delete&keybnmbr=43" ) );
		assertTrue( String.valueOf( refused.get( "message" ) ).contains( "used in the POS settings" ), refused.toString() );
		assertEquals( "1", WebApp.value( "select count(*) from keys where keybnmbr=43" ) );

		WebApp.sql( "delete from tcf where termnmbr=4301" );
		// After the terminal row is gone, the same delete succeeds.
		HashMap deleted = (HashMap)read( get( "/storemgnt/InitKeyBoard.html?action=delete&keybnmbr=43" ) );
		assertEquals( "successfully deleted", deleted.get( "message" ) );
		// Expected "0 0 ": no keys and used 0. The trailing space shows that keybtype became an
		// empty string, since a null would make the whole PostgreSQL concatenation null.
		assertEquals( "0 0 ", WebApp.value( "select count(*)||' '||(select used||' '||keybtype from kpsdesc where keybnmbr=43) from keys where keybnmbr=43" ) );
	}

	@Test
	void embedsTheDesignerAndSwitchesTheKeyDialogByKeyType() throws Exception
	{
		WebApp app = new WebApp();
		// cols=16 and rows=8 give number 128 (16 × 8); the keybnmbr is passed on as an applet
		// parameter.
		String page = app.get( "/storemgnt/formular.html?id=SMPPkeyboardJava&cols=16&rows=8&keybnmbr=42" ).body();
		assertTrue( page.contains( "name=\"number\" value=\"128\"" ) && page.contains( "<PARAM NAME=\"keybnmbr\" VALUE=\"42\"/>" ), page );
		assertTrue( page.contains( "VALUE=\"com.quabelor.tplinux.webapp.storemgnt.kps.keyboard.class\"" ), page );
		// Opening KPS17 with kpskeydefs=23 is expected to switch to the dialog of key type 23.
		String dialog = app.get( "/storemgnt/formular.html?id=KPS17&callField=kpskeydefs&callFieldValue=17&kpskeydefs=23" ).body();
		assertTrue( dialog.contains( "<h1>KPS23</h1>" ), dialog );
	}
}
