/*
 * Issues invoices and credit notes for journal transactions of business date 20261130, terminal
 * 71, through the commonpt pages, then checks the rows, signatures and PDFs they leave.
 * transactions rebuilds that date's tables and journal before each test, and other test classes
 * call it directly to reuse the same data. Each issuing request redirects to InvoiceDoc.html;
 * location extracts that path, which is then requested to get the PDF. The invoice number is read
 * back from invoices20261130 rather than predicted.
 */
package com.quabelor.tplinux.webapp.commonpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.WebApp;

/** Invoices and credit notes of POS transactions (business date 20261130, terminal 71) and their PDF. */
class InvoiceActionsTest
{
	/**
	 * B is the business date used as suffix of the per-date table names, and TRANS is the query
	 * tail naming date and terminal, to which a transaction number is appended.
	 */
	static final String B = "20261130", TRANS = "&mybdate=" + B + "&termnmbr=71&mytransnmbr=";

	@BeforeEach
	void transactions() throws Exception
	{
		// The order matters: the per-date tables are dropped before the businessdate row is
		// inserted, and the journal rows go in only after it. Transaction 7101 sells 2 Pao at 150
		// (300, itmz 2) and 1 Vinho at 999 with 100 discount (899, itmz 0), 1199 in total; 7102
		// sells 1 Leite at 89 (itmz 2).
		WebApp.sql( "delete from businessdate where bdate=" + B, "drop table if exists ejheader" + B + ", ejitems" + B + ", invoices" + B + ", invoicesitems" + B
			+ ", invoicesitmz" + B + ", transaction_hash" + B, "delete from customer where custnmbr='7177'", "insert into businessdate (bdate, period) values (" + B + ", 1)",
			"insert into ejheader" + B + " values (71, 7101, 0), (71, 7102, 0)",
			"insert into ejitems" + B + " (termnmbr, transnmbr, linenmbr, plunmbr, pludesc, qty, price, amtsold, amtdisc, itmz) values"
				+ " (71, 7101, 1, '7001', 'Pao', 2, 150, 300, 0, 2), (71, 7101, 2, '7002', 'Vinho', 1, 999, 999, 100, 0), (71, 7102, 1, '7003', 'Leite', 1, 89, 89, 0, 2)" );
	}

	/** The page a request redirects to, from /commonpt/ on. */
	static String location( HttpResponse<String> r )
	{
		// Drops scheme and host, so the result compares as a plain path and can be passed straight
		// back to WebApp.get.
		String l = r.headers().firstValue( "Location" ).get();
		return l.substring( l.indexOf( "/commonpt/" ) );
	}

	@Test
	void newInvoiceIsSignedChainedAndDeliveredAsPdf() throws Exception
	{
		WebApp app = new WebApp();
		// The customer fields travel with the transaction in the same request.
		HttpResponse<String> r = app.get( "/commonpt/NewInvoice.html?id=Invoice" + TRANS + "7101&mycustnmbr=7177&mycustfiscalnmbr=123456789&mycustname=Ana&mycustaddr=Rua%20A&mycustzipcode=1000" );
		assertEquals( 302, r.statusCode() );
		String n = WebApp.value( "select invnmbr from invoices" + B + " where transnmbr=7101 and doctype=1" );
		assertEquals( "/commonpt/InvoiceDoc.html?mybdate=" + B + "&termnmbr=71&mytransnmbr=7101&doctype=1&invoicetype=Original", location( r ) );
		// The customer's VAT number and name are copied onto the invoice, which is not voided.
		assertEquals( "123456789|Ana|false", WebApp.value( "select clientvatnmbr||'|'||clientname||'|'||post_void from invoices" + B + " where transnmbr=7101" ) );
		// Both journal lines are copied: 300 + (999 - 100) = 1199.
		assertEquals( "2|1199", WebApp.value( "select count(*)||'|'||sum(amtsold-sumamtdisc) from invoicesitems" + B + " where transnmbr=7101 and invnmbr=" + n ) );
		// Amounts are totalled per itmz: 899 under 0 and 300 under 2.
		assertEquals( "0:899 2:300", WebApp.value( "select string_agg(itmz||':'||amount, ' ' order by itmz) from invoicesitmz" + B + " where transnmbr=7101" ) );
		// Invoices are signed as doctype FAC in serie 0, with the invoice number as sequence.
		String hash = WebApp.value( "select hash from transaction_hash" + B + " where transnmbr=7101 and doctype='FAC' and serie=0 and sequence=" + n );
		assertEquals( 172, hash.length() );
		// The four print characters are the hash's characters at positions 0, 10, 20 and 30.
		assertEquals( "" + hash.charAt( 0 ) + hash.charAt( 10 ) + hash.charAt( 20 ) + hash.charAt( 30 ), WebApp.value( "select printchars from invoices" + B + " where transnmbr=7101" ) );
		// The same hash is stored as the last hash of doctype 1 under this sequence.
		assertEquals( hash, WebApp.value( "select hash from last_srv_invoice_hash where doctype=1 and sequence=" + n ) );
		// The request's customer data created customer 7177 with name, address, zip code and tax
		// number.
		assertEquals( "Ana|Rua A|1000|123456789", WebApp.value( "select custname||'|'||caddr2||'|'||caddr4||'|'||taxnumber from customer where custnmbr='7177'" ) );

		File copy = new File( "/home/tplinux/invoices/FAC1_" + n + ".pdf" );
		// The saved copy is deleted first, so the read below proves this request wrote it.
		copy.delete();
		HttpResponse<String> pdf = app.get( location( r ) );
		assertEquals( 200, pdf.statusCode() );
		assertEquals( "application/pdf", pdf.headers().firstValue( "Content-Type" ).get() );
		assertTrue( pdf.body().startsWith( "%PDF" ) );
		// ISO-8859-1 maps each byte to one char, so the file's leading bytes compare as text.
		assertTrue( new String( Files.readAllBytes( copy.toPath() ), "ISO-8859-1" ).startsWith( "%PDF" ) );

		// without the folder of the copies the PDF is still delivered
		String[] kept = WebApp.keep( "configtpl where subapp='commonpt' and configkey='save_invoices_path'" );
		try
		{
			// Points the copy folder at a directory that does not exist.
			WebApp.sql( "update configtpl set configvalue='/home/tplinux/invoices/missing' where subapp='commonpt' and configkey='save_invoices_path'" );
			pdf = app.get( location( r ) );
			assertTrue( pdf.statusCode() == 200 && pdf.body().startsWith( "%PDF" ), pdf.body() );
		}
		finally
		{
			WebApp.sql( kept );
		}
	}

	@Test
	void theInvoicePrintsTheLayoutTextsInTheirOrder() throws Exception
	{
		// The layout rows are replayed afterwards; the logo is a 20 by 10 JPEG in a temporary
		// file.
		String[] kept = WebApp.keep( "invoices_config where true" );
		File logo = File.createTempFile( "logo", ".jpg" );
		ImageIO.write( new BufferedImage( 20, 10, BufferedImage.TYPE_INT_RGB ), "jpg", logo );
		try
		{
			WebApp app = new WebApp();
			String form = "/commonpt/formular.html?id=InvoiceParam";
			app.press( form, app.get( form ).body(), "InvoiceParamSave", "logo=" + logo, "logoWidth=60", "logoHeight=30", "headerline1=Loja A", "headerline3=NIF 501",
				"middleline2=Obrigado", "footerline4=Volte sempre" );
			// Issues the invoice of 7101 and requests its PDF, which writes the copy read next.
			app.get( location( app.get( "/commonpt/NewInvoice.html?id=Invoice" + TRANS + "7101" ) ) );
			// The freshly rebuilt table holds only this invoice, so the unfiltered select gives
			// its number.
			String pdf = new String( Files.readAllBytes( new File( "/home/tplinux/invoices/FAC1_" + WebApp.value( "select invnmbr from invoices" + B ) + ".pdf" ).toPath() ), "ISO-8859-1" );
			String content = "", text = "";
			// Inflates every FlateDecode stream. ISO-8859-1 turns bytes into chars one to one and
			// back, so the compressed data survive the round trip through String.
			for( Matcher m = Pattern.compile( "/FlateDecode[^>]*>>\\s*stream\\r?\\n(.*?)endstream", Pattern.DOTALL ).matcher( pdf ); m.find(); )
				content += new String( new InflaterInputStream( new ByteArrayInputStream( m.group( 1 ).getBytes( "ISO-8859-1" ) ) ).readAllBytes(), "ISO-8859-1" );
			// Collects every string in parentheses, the operands of the PDF text operators, in
			// stream order and joined by spaces.
			for( Matcher m = Pattern.compile( "\\((.*?)\\)" ).matcher( content ); m.find(); ) text += m.group( 1 ) + " ";
			// "60.0 0 0 30.0" begins the matrix that scales the image to the saved width and
			// height, and "/Im1 Do" draws it.
			assertTrue( content.contains( "60.0 0 0 30.0 " ) && content.contains( "/Im1 Do" ), content );
			// The texts must come in layout order: header lines, document name, total 11.99,
			// middle line, and last the footer line.
			assertTrue( Pattern.compile( "^Loja A NIF 501 Factura .* Total: 11.99 Obrigado .* Volte sempre $" ).matcher( text ).find(), text );
		}
		finally
		{
			WebApp.sql( kept );
			logo.delete();
		}
	}

	@Test
	void anInvoiceIsIssuedOnceAndOnlyForAJournalTransaction() throws Exception
	{
		WebApp app = new WebApp();
		app.get( "/commonpt/NewInvoice.html?id=Invoice" + TRANS + "7101" );
		// A second request for the same transaction is refused.
		assertEquals( "/commonpt/main.html?title=i18n:Invoice already processed", location( app.get( "/commonpt/NewInvoice.html?id=Invoice" + TRANS + "7101" ) ) );
		// 7199 has no journal header, so creating its invoice fails.
		assertEquals( "/commonpt/main.html?title=i18n:Error on creating Invoice", location( app.get( "/commonpt/NewInvoice.html?id=Invoice" + TRANS + "7199" ) ) );
		// Only the first invoice of 7101 exists.
		assertEquals( "1", WebApp.value( "select count(*) from invoices" + B ) );
	}

	@Test
	void aFailedSignatureLeavesNothingBehind() throws Exception
	{
		// Records the highest sequence and hash of doctype 1, so the end can show the chain did
		// not move.
		String last = WebApp.value( "select coalesce(max(sequence)||hash, '') from last_srv_invoice_hash where doctype=1 group by hash" );
		File key = new File( "/home/tplinux/Dev363/wn_sign363I.pem" ), away = new File( "/home/tplinux/Dev363/wn_sign363I.pem.away" );
		// Moving the signing key away makes the signature fail; finally moves it back so later
		// tests can sign.
		assertTrue( key.renameTo( away ) );
		try
		{
			assertEquals( "/commonpt/main.html?title=i18n:Erro geracao Hash", location( new WebApp().get( "/commonpt/NewInvoice.html?id=Invoice" + TRANS + "7101" ) ) );
		}
		finally
		{
			away.renameTo( key );
		}
		// Invoice, item and hash rows are all absent, so the failure left no partly written
		// invoice.
		assertEquals( "0|0|0", WebApp.value( "select (select count(*) from invoices" + B + ")||'|'||(select count(*) from invoicesitems" + B + ")||'|'||(select count(*) from transaction_hash" + B + ")" ) );
		assertEquals( last, WebApp.value( "select coalesce(max(sequence)||hash, '') from last_srv_invoice_hash where doctype=1 group by hash" ) );
		// Once the key is back, the same transaction is invoiced normally.
		assertEquals( 302, new WebApp().get( "/commonpt/NewInvoice.html?id=Invoice" + TRANS + "7101" ).statusCode() );
		assertEquals( "1", WebApp.value( "select count(*) from transaction_hash" + B ) );
	}

	@Test
	void invoiceReprintIsTheSecondCopyOfTheInvoice() throws Exception
	{
		WebApp app = new WebApp();
		app.get( "/commonpt/NewInvoice.html?id=Invoice" + TRANS + "7101" );
		// The credit note voids the invoice, yet the reprint below still finds it.
		app.get( "/commonpt/CreditNote.html?id=Invoice" + TRANS + "7101" );
		HttpResponse<String> r = app.get( "/commonpt/ExistentInvoice.html?id=Invoice" + TRANS + "7101" );
		// The reprint returns doctype 1 marked as second copy; %C2%AA is the UTF-8 encoding of
		// 'ª'.
		assertEquals( "/commonpt/InvoiceDoc.html?mybdate=" + B + "&termnmbr=71&mytransnmbr=7101&doctype=1&invoicetype=2%C2%AA+via", location( r ) );
		// 7102 has no invoice to reprint.
		assertEquals( "/commonpt/main.html?title=i18n:Invoice not existent", location( app.get( "/commonpt/ExistentInvoice.html?id=Invoice" + TRANS + "7102" ) ) );
	}

	@Test
	void creditNoteCancelsTheInvoiceWithItsOwnSignature() throws Exception
	{
		WebApp app = new WebApp();
		app.get( "/commonpt/NewInvoice.html?id=Invoice" + TRANS + "7101" );
		HttpResponse<String> r = app.get( "/commonpt/CreditNote.html?id=Invoice" + TRANS + "7101" );
		// Credit notes are doctype 3 and carry an empty invoicetype.
		assertEquals( "/commonpt/InvoiceDoc.html?mybdate=" + B + "&termnmbr=71&mytransnmbr=7101&doctype=3&invoicetype=", location( r ) );
		String n = WebApp.value( "select invnmbr from invoices" + B + " where transnmbr=7101 and doctype=3" );
		// The original invoice is now marked as voided.
		assertEquals( "t", WebApp.value( "select post_void from invoices" + B + " where transnmbr=7101 and doctype=1" ) );
		// The credit note copies both lines with the same net 1199.
		assertEquals( "2|1199", WebApp.value( "select count(*)||'|'||sum(amtsold-sumamtdisc) from invoicesitems" + B + " where doctype=3 and invnmbr=" + n ) );
		// Credit notes are signed as CRN in serie 1, with their own entry under doctype 3 in
		// last_srv_invoice_hash.
		String hash = WebApp.value( "select hash from transaction_hash" + B + " where transnmbr=7101 and doctype='CRN' and serie=1 and sequence=" + n );
		assertEquals( hash, WebApp.value( "select hash from last_srv_invoice_hash where doctype=3 and serie=1 and sequence=" + n ) );
		assertTrue( app.get( location( r ) ).body().startsWith( "%PDF" ) );
		// A credit note needs an existing invoice.
		assertEquals( "/commonpt/main.html?title=i18n:Invoice not existent", location( app.get( "/commonpt/CreditNote.html?id=Invoice" + TRANS + "7102" ) ) );
	}

	@Test
	void creditNoteReprintIsTheSecondCopyOfTheCreditNote() throws Exception
	{
		WebApp app = new WebApp();
		app.get( "/commonpt/NewInvoice.html?id=Invoice" + TRANS + "7101" );
		// Before any credit note exists, the credit note reprint is refused.
		assertEquals( "/commonpt/main.html?title=i18n:Invoice not existent", location( app.get( "/commonpt/CreditNoteReprint.html?id=Invoice" + TRANS + "7101" ) ) );
		app.get( "/commonpt/CreditNote.html?id=Invoice" + TRANS + "7101" );
		// Once issued, the credit note is reprinted as doctype 3, second copy.
		assertEquals( "/commonpt/InvoiceDoc.html?mybdate=" + B + "&termnmbr=71&mytransnmbr=7101&doctype=3&invoicetype=2%C2%AA+via",
			location( app.get( "/commonpt/CreditNoteReprint.html?id=Invoice" + TRANS + "7101" ) ) );
	}
}
