/*
 * Tests the invoice layout form and the discount wizard over HTTP. InvoiceParam fields map to
 * invoices_config rows by param and seq. The wizard turns rows of PLU numbers and discount prices
 * into disc_lin, disc_iqd and disc_rulqd rows for one promotion and group, and writes no disc_lin
 * row when any row or message is wrong. discounts() resets the fixtures each wizard test relies
 * on.
 */
package com.quabelor.tplinux.webapp.commonpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.quabelor.tplinux.webapp.base.WebApp;

/** The invoice print layout texts and the discount wizard. */
class FormsTest
{
	String[] kept = {};

	@AfterEach
	void putBack() throws Exception
	{
		WebApp.sql( kept );
	}

	@Test
	void savesTheInvoiceLayoutTexts() throws Exception
	{
		// The whole invoices_config table is snapshotted because the save writes rows under
		// several params.
		kept = WebApp.keep( "invoices_config where true" );
		WebApp.sql( "delete from invoices_config where param in ('invsrvimg', 'invsrvfoot')" );
		WebApp app = new WebApp();
		// logo is expected under invsrvimg seq 1 and footerline4 under invsrvfoot seq 4.
		app.post( "/commonpt/InvoiceParamSave.html", "id=InvoiceParam&lastId=InvoiceParam&logo=loja.jpg&footerline4=Volte+sempre" );
		assertEquals( "loja.jpg", WebApp.value( "select description from invoices_config where param='invsrvimg' and seq=1" ) );
		assertEquals( "Volte sempre", WebApp.value( "select description from invoices_config where param='invsrvfoot' and seq=4" ) );
		assertTrue( app.get( "/commonpt/formular.html?id=InvoiceParam" ).body().contains( "name=\"footerline4\" value=\"Volte sempre\"" ) );
	}

	/**
	 * Fields shared by the wizard posts: promotion PT7, group GT7, discount type F and the two
	 * messages.
	 */
	static final String WIZARD = "id=DiscWiz&lastId=DiscWiz&promoid=PT7&groupid=GT7&disctype=F&displaymsg=Barato&receiptmsg=Promo";

	static void discounts() throws Exception
	{
		// The rule rows are found through disc_lin, so they must be deleted before disc_lin
		// itself. Then two PLUs priced 2499 and 450 are seeded, with the promotion and the group.
		WebApp.sql( "delete from disc_rulqd where ruleidentifier_id in (select ruleidentifier_id from disc_lin where promotion_id='PT7')",
			"delete from disc_iqd where beginnumber in ('7101', '7102')", "delete from disc_lin where promotion_id='PT7'",
			"delete from plu where plunmbr in ('7101', '7102')", "delete from disc_pro where promotion_id='PT7'", "delete from disc_gq where groupqualifier_id='GT7'",
			"insert into plu (plunmbr, pludesc, price1) values ('7101', 'Vinho', 2499), ('7102', 'Queijo', 450)",
			"insert into disc_pro (promotion_id, description) values ('PT7', 'Natal')", "insert into disc_gq (groupqualifier_id, description) values ('GT7', 'Todos')" );
	}

	@Test
	void wizardGivesThePluItsDiscountPrice() throws Exception
	{
		discounts();
		WebApp app = new WebApp();
		// xplunmbr_1 in the URL makes the wizard fill row 1 with that PLU's description and price.
		String form = app.get( "/commonpt/formular.html?id=DiscWiz&xplunmbr_1=7101" ).body();
		assertTrue( form.contains( "name=\"pludesc_1\" value=\"Vinho\"" ) && form.contains( "name=\"price_1\" value=\"2499\"" ), form );
		// Prices arrive as 19.99 and '4,35' (the comma encoded as %2C). Both are stored in cents,
		// as 1999 and 435, so a dot and a comma are each accepted as decimal separator.
		app.post( "/commonpt/DiscWizSave.html", WIZARD + "&xplunmbr_1=7101&discprice_1=19.99&xplunmbr_2=7102&discprice_2=4%2C35" );
		// The rule row joined back from promotion, group and PLU 7101 carries the price in cents,
		// the type and both messages.
		assertEquals( "1999 12 F Promo Barato", WebApp.value( "select q.discvalue||' '||q.ruletypecode_id||' '||q.typecode||' '||q.pos_print_message||' '||q.pos_display_message"
			+ " from disc_lin l join disc_iqd i on i.itemqualifier_id=l.itemqualifier_id join disc_rulqd q on q.ruleidentifier_id=l.ruleidentifier_id"
			+ " where l.promotion_id='PT7' and l.groupqualifier_id='GT7' and i.beginnumber='7101'" ) );
		assertEquals( "435", WebApp.value( "select q.discvalue from disc_lin l join disc_iqd i on i.itemqualifier_id=l.itemqualifier_id"
			+ " join disc_rulqd q on q.ruleidentifier_id=l.ruleidentifier_id where l.promotion_id='PT7' and i.beginnumber='7102'" ) );
		// Saving again for 7101 leaves a single rule value, 1850, so the repeat replaces the
		// earlier discount instead of adding one.
		app.post( "/commonpt/DiscWizSave.html", WIZARD + "&xplunmbr_1=7101&discprice_1=18.50" );
		assertEquals( "1850", WebApp.value( "select string_agg(q.discvalue::text, ' ') from disc_lin l join disc_iqd i on i.itemqualifier_id=l.itemqualifier_id"
			+ " join disc_rulqd q on q.ruleidentifier_id=l.ruleidentifier_id where l.promotion_id='PT7' and i.beginnumber='7101'" ) );
	}

	@Test
	void wizardRefusesAnUnknownPluAPriceThatIsNoNumberAndEmptyMessages() throws Exception
	{
		discounts();
		// One post holds an unknown PLU, a price that is no number, a price without a PLU and two
		// empty messages. Each error must appear, and no disc_lin row may be written.
		String body = new WebApp().post( "/commonpt/DiscWizSave.html", "id=DiscWiz&lastId=DiscWiz&promoid=PT7&groupid=GT7&disctype=F&displaymsg=&receiptmsg="
			+ "&xplunmbr_1=7199&discprice_1=1&xplunmbr_2=7102&discprice_2=abc&xplunmbr_3=&discprice_3=2" ).body();
		for( String error : new String[] { "must_have_valid_ean", "discount_price_must_be_valid_number", "must_have_ean_if_discounted",
			"Must have a discount display message", "Must have a discount recepit message" } )
			assertTrue( body.contains( error ), error );
		assertEquals( "0", WebApp.value( "select count(*) from disc_lin where promotion_id='PT7'" ) );
	}
}
