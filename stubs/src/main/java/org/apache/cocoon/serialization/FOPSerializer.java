/*
 * Stand-in replacement for the host's FOP serializer, written from its one caller
 * (commonpt/invoices/actions/InvoiceSerializer): FOP 0.20.5 renders the serializer's XSL-FO
 * events as PDF.
 */
package org.apache.cocoon.serialization;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.cocoon.sitemap.SitemapModelComponent;
import org.apache.fop.apps.Driver;

/**
 * Serializes XSL-FO to PDF and hands the sitemap parameters of the serializer to setup(Parameters).
 */
public class FOPSerializer extends AbstractSerializer implements SitemapModelComponent {

    public void setup(SourceResolver resolver, Map objectModel, String src, Parameters par) {
        setup(par);
    }

    /**
     * Receives the sitemap parameters; subclasses read theirs here.
     */
    public void setup(Parameters parameters) {
    }

    /**
     * Starts a PDF rendering into out; the SAX events then go to FOP.
     */
    public void setOutputStream(OutputStream out) throws IOException {
        super.setOutputStream(out);
        Driver driver = new Driver();
        driver.setLogger(getLogger());
        driver.setRenderer(Driver.RENDER_PDF);
        driver.setOutputStream(out);
        setContentHandler(driver.getContentHandler());
    }
}
