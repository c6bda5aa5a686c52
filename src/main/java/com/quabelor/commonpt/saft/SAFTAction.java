/*
 * Builds the SAF-T PT audit file of one year: generateXML reads the connection and company from
 * store.xml, keeps only the business dates that have all three per-date tables, and collects their
 * documents and lines as string rows. write then streams the Header, the MasterFiles (customers,
 * products, tax table) and the SourceDocuments from those rows. While writing, it looks up tax
 * codes and rates through option and rate on the same open connection. Line amounts arrive as
 * gross cents and are turned into net euros by cents and net; document totals are sums of those
 * line values.
 */
package com.quabelor.commonpt.saft;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/**
 * Generator of the SAF-T PT file of a year: the invoices and credit notes of the business dates of
 * the year, with their lines, signatures and customers, read from the database that store.xml
 * names, written as
 * &lt;folder&gt;/&lt;saftptv2_files_prefix&gt;&lt;year&gt;&lt;saftptv2_files_suffix&gt; (store
 * options of commonpt), the name under which SAFTv2CreationAction serves it. The tax rate and code
 * of a line are those of its tax group (itmz n: saft_tax_level_n and saft_tax_code_n of
 * commonpt_saft). Amounts are kept in cents with their taxes included.
 */
public class SAFTAction {

    private static final String NS = "urn:OECD:StandardAuditFile-Tax:PT_1.02";

    /**
     * Eager singleton; it holds no mutable state, since each generateXML call works only on its
     * own connection and row lists.
     */
    private static final SAFTAction instance = new SAFTAction();

    private SAFTAction() {
    }

    public static SAFTAction getInstance() {
        return instance;
    }

    /**
     * Writes the SAF-T PT file of the year into folder; store.xml gives the database and the
     * company.
     */
    public void generateXML(Integer year, String folder, String storeXmlPath) throws Exception {
        Element store = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(storeXmlPath)).getDocumentElement();
        Element db = (Element) store.getElementsByTagName("database").item(0);
        Element company = (Element) store.getElementsByTagName("company").item(0);
        try (Connection c = DriverManager.getConnection(db.getAttribute("url"), db.getAttribute("user"), db.getAttribute("password"))) {
            // The name is prefix, year and suffix joined directly; for example, year 2023 with
            // prefix P and suffix S gives P2023S inside folder.
            File file = new File(folder, option(c, "commonpt", "saftptv2_files_prefix") + year + option(c, "commonpt", "saftptv2_files_suffix"));
            List<String[]> docs = new ArrayList<String[]>();
            List<String[]> lines = new ArrayList<String[]>();
            // bdate is an integer of the form yyyymmdd, so integer division by 10000 picks the
            // year (20230625 / 10000 = 2023). to_regclass yields null for a missing table, so a
            // date lacking any of the three tables is skipped instead of failing the query.
            PreparedStatement ps = c.prepareStatement("select bdate from businessdate where bdate / 10000 = ? and to_regclass('invoices' || bdate) is not null"
                + " and to_regclass('invoicesitems' || bdate) is not null and to_regclass('transaction_hash' || bdate) is not null order by bdate");
            ps.setInt(1, year);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String b = Integer.toString(rs.getInt(1));
                // Document row columns: 0 doctype, 1 invnmbr, 2 timestamp, 3 VAT number, 4 name, 5
                // address, 6 zip code, 7 hash, 8 terminal, 9 transaction, 10 bdate. Because of the
                // inner join, a document without a matching hash row (FAC for doctype below 3, CRN
                // otherwise) is left out.
                docs.addAll(rows(c, "select i.doctype, i.invnmbr, i.timestamp, i.clientvatnmbr, i.clientname, i.clientaddr, i.zip_code, h.hash,"
                    + " i.termnmbr, i.transnmbr, " + b + " from invoices" + b + " i join transaction_hash" + b + " h on h.termnmbr = i.termnmbr"
                    + " and h.transnmbr = i.transnmbr and h.sequence = i.invnmbr and h.doctype = case when i.doctype < 3 then 'FAC' else 'CRN' end"
                    + " order by i.timestamp, i.doctype, i.invnmbr"));
                // Line row columns: 0 terminal, 1 transaction, 2 doctype, 3 bdate, 4 line number,
                // 5 plunmbr, 6 description, 7 qty, 8 price, 9 gross cents after discount, 10 itmz.
                // The bdate literal is what lets linesOf tell apart lines from different dates.
                lines.addAll(rows(c, "select termnmbr, transnmbr, doctype, " + b + ", linenmbr, plunmbr, pludesc, qty, price, amtsold - sumamtdisc, itmz"
                    + " from invoicesitems" + b + " order by linenmbr"));
            }
            rs.close();
            ps.close();
            // The file is opened only after all rows are read; the connection stays open because
            // write still reads options and tax rates.
            try (OutputStream out = new FileOutputStream(file)) {
                write(c, out, year, company, docs, lines);
            }
        }
    }

    private void write(Connection c, OutputStream out, int year, Element company, List<String[]> docs, List<String[]> lines) throws Exception {
        // Both formatters use the default time zone of the JVM when turning the epoch-second
        // timestamps into dates.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String region = option(c, "commonpt_saft", "saft_region_config");
        XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
        w.writeStartDocument("UTF-8", "1.0");
        w.writeStartElement("AuditFile");
        w.writeDefaultNamespace(NS);
        w.writeStartElement("Header");
        text(w, "AuditFileVersion", "1.02");
        text(w, "CompanyID", company.getAttribute("id"));
        text(w, "TaxRegistrationNumber", company.getAttribute("taxregistrationnumber"));
        text(w, "TaxAccountingBasis", "F");
        text(w, "CompanyName", company.getAttribute("name"));
        w.writeStartElement("CompanyAddress");
        text(w, "AddressDetail", company.getAttribute("address"));
        text(w, "City", company.getAttribute("city"));
        text(w, "PostalCode", company.getAttribute("postalcode"));
        text(w, "Country", company.getAttribute("country"));
        w.writeEndElement();
        text(w, "FiscalYear", Integer.toString(year));
        text(w, "StartDate", year + "-01-01");
        text(w, "EndDate", year + "-12-31");
        text(w, "CurrencyCode", "EUR");
        text(w, "DateCreated", day.format(new Date()));
        text(w, "TaxEntity", "Global");
        text(w, "ProductCompanyTaxID", company.getAttribute("taxregistrationnumber"));
        text(w, "SoftwareCertificateNumber", "0");
        text(w, "ProductID", "tplinux webapp");
        text(w, "ProductVersion", "1.0");
        w.writeEndElement();

        w.writeStartElement("MasterFiles");
        // Customers are deduplicated by customer id, so the first document with a given id decides
        // the name and address written.
        List<String> customers = new ArrayList<String>();
        for (String[] d : docs) {
            if (customers.contains(customer(d))) {
                continue;
            }
            customers.add(customer(d));
            w.writeStartElement("Customer");
            text(w, "CustomerID", customer(d));
            text(w, "AccountID", "Desconhecido");
            text(w, "CustomerTaxID", customer(d));
            text(w, "CompanyName", d[4] == null || d[4].isEmpty() ? "Consumidor final" : d[4]);
            w.writeStartElement("BillingAddress");
            text(w, "AddressDetail", d[5] == null || d[5].isEmpty() ? "Desconhecido" : d[5]);
            text(w, "City", "Desconhecido");
            text(w, "PostalCode", d[6] == null || d[6].isEmpty() ? "Desconhecido" : d[6]);
            text(w, "Country", company.getAttribute("country"));
            w.writeEndElement();
            text(w, "SelfBillingIndicator", "0");
            w.writeEndElement();
        }
        // Products are deduplicated by plunmbr, so the first line carrying a code supplies its
        // description.
        List<String> products = new ArrayList<String>();
        for (String[] l : lines) {
            if (!products.contains(l[5])) {
                products.add(l[5]);
                w.writeStartElement("Product");
                text(w, "ProductType", "P");
                text(w, "ProductCode", l[5]);
                text(w, "ProductDescription", l[6]);
                text(w, "ProductNumberCode", l[5]);
                w.writeEndElement();
            }
        }
        w.writeStartElement("TaxTable");
        // One entry per tax group 0 to 3; the configured tax code serves as both TaxCode and
        // Description.
        for (int i = 0; i < 4; i++) {
            w.writeStartElement("TaxTableEntry");
            text(w, "TaxType", "IVA");
            text(w, "TaxCountryRegion", region);
            text(w, "TaxCode", option(c, "commonpt_saft", "saft_tax_code_" + i));
            text(w, "Description", option(c, "commonpt_saft", "saft_tax_code_" + i));
            text(w, "TaxPercentage", rate(c, i).toPlainString());
            w.writeEndElement();
        }
        w.writeEndElement();
        w.writeEndElement();

        // The totals are summed before any Invoice is written because TotalDebit and TotalCredit
        // come first in the XML. Doctype above 2 (credit notes) adds to debit and anything else to
        // credit, matching the DebitAmount/CreditAmount choice per line.
        BigDecimal debit = BigDecimal.ZERO, credit = BigDecimal.ZERO;
        for (String[] d : docs) {
            for (String[] l : linesOf(d, lines)) {
                BigDecimal net = net(c, l);
                if (Integer.parseInt(d[0]) > 2) {
                    debit = debit.add(net);
                } else {
                    credit = credit.add(net);
                }
            }
        }
        w.writeStartElement("SourceDocuments");
        w.writeStartElement("SalesInvoices");
        text(w, "NumberOfEntries", Integer.toString(docs.size()));
        text(w, "TotalDebit", debit.toPlainString());
        text(w, "TotalCredit", credit.toPlainString());
        for (String[] d : docs) {
            boolean creditNote = Integer.parseInt(d[0]) > 2;
            // The stored timestamp is in seconds, so it is scaled to milliseconds for Date.
            Date date = new Date(Long.parseLong(d[2]) * 1000L);
            w.writeStartElement("Invoice");
            // For example, a credit note numbered 57 becomes "CRN 001/57", and an invoice numbered
            // 57 becomes "FAC 000/57".
            text(w, "InvoiceNo", (creditNote ? "CRN 001/" : "FAC 000/") + d[1]);
            w.writeStartElement("DocumentStatus");
            text(w, "InvoiceStatus", "N");
            text(w, "InvoiceStatusDate", time.format(date));
            text(w, "SourceID", d[8]);
            text(w, "SourceBilling", "P");
            w.writeEndElement();
            text(w, "Hash", d[7]);
            text(w, "HashControl", "1");
            // The month is written without a leading zero, so March gives "3".
            text(w, "Period", new SimpleDateFormat("M").format(date));
            text(w, "InvoiceDate", day.format(date));
            text(w, "InvoiceType", creditNote ? "NC" : "FT");
            w.writeStartElement("SpecialRegimes");
            text(w, "SelfBillingIndicator", "0");
            text(w, "CashVATSchemeIndicator", "0");
            text(w, "ThirdPartiesBillingIndicator", "0");
            w.writeEndElement();
            text(w, "SourceID", d[8]);
            text(w, "SystemEntryDate", time.format(date));
            text(w, "CustomerID", customer(d));
            BigDecimal netTotal = BigDecimal.ZERO, grossTotal = BigDecimal.ZERO;
            for (String[] l : linesOf(d, lines)) {
                // gross comes straight from the stored cents, and net is derived from it, so both
                // totals are built line by line.
                BigDecimal net = net(c, l), gross = cents(l[9]);
                netTotal = netTotal.add(net);
                grossTotal = grossTotal.add(gross);
                w.writeStartElement("Line");
                text(w, "LineNumber", l[4]);
                text(w, "ProductCode", l[5]);
                text(w, "ProductDescription", l[6]);
                text(w, "Quantity", l[7]);
                text(w, "UnitOfMeasure", "UN");
                // UnitPrice is the net line amount divided by the quantity, rounded half up to two
                // decimals; for example, net 10.00 with qty 3 gives 3.33. A quantity of 0 writes
                // 0.00 instead of dividing, and the quantity must be integer text.
                text(w, "UnitPrice", Integer.parseInt(l[7]) == 0 ? "0.00" : net.divide(new BigDecimal(l[7]), 2, RoundingMode.HALF_UP).toPlainString());
                text(w, "TaxPointDate", day.format(date));
                text(w, "Description", l[6]);
                text(w, creditNote ? "DebitAmount" : "CreditAmount", net.toPlainString());
                w.writeStartElement("Tax");
                text(w, "TaxType", "IVA");
                text(w, "TaxCountryRegion", region);
                // The tax code and rate follow the line's own tax group (itmz), so one document
                // may mix rates.
                text(w, "TaxCode", option(c, "commonpt_saft", "saft_tax_code_" + l[10]));
                text(w, "TaxPercentage", rate(c, Integer.parseInt(l[10])).toPlainString());
                w.writeEndElement();
                w.writeEndElement();
            }
            w.writeStartElement("DocumentTotals");
            // Each line's net is rounded on its own, so the tax payable absorbs the rounding; for
            // example, lines of gross 1.00 and 1.00 at 23% give nets 0.81 + 0.81 and tax 2.00 -
            // 1.62 = 0.38.
            text(w, "TaxPayable", grossTotal.subtract(netTotal).toPlainString());
            text(w, "NetTotal", netTotal.toPlainString());
            text(w, "GrossTotal", grossTotal.toPlainString());
            w.writeEndElement();
            w.writeEndElement();
        }
        // These three calls close SalesInvoices, SourceDocuments and AuditFile, in that order.
        w.writeEndElement();
        w.writeEndElement();
        w.writeEndElement();
        w.writeEndDocument();
        // Closing the StAX writer does not close the underlying stream, which the try block in
        // generateXML closes.
        w.close();
    }

    /** The lines of a document: same business date, terminal, transaction and doctype. */
    private static List<String[]> linesOf(String[] doc, List<String[]> lines) {
        List<String[]> result = new ArrayList<String[]>();
        for (String[] l : lines) {
            // All four keys are compared as text. Every call scans the whole line list, and write
            // calls this twice per document, so the work grows with documents times lines.
            if (l[0].equals(doc[8]) && l[1].equals(doc[9]) && l[2].equals(doc[0]) && l[3].equals(doc[10])) {
                result.add(l);
            }
        }
        return result;
    }

    /** The customer of a document: its VAT number, or the final consumer's. */
    private static String customer(String[] doc) {
        // A missing VAT number or "0" maps to the final-consumer id 999999990, so all such
        // documents share one Customer entry.
        return doc[3] == null || doc[3].equals("0") ? "999999990" : doc[3];
    }

    private static BigDecimal cents(String amount) {
        // Turns whole cents into euros with two decimals; for example, "1230" becomes 12.30 and
        // "5" becomes 0.05.
        return new BigDecimal(amount).movePointLeft(2).setScale(2);
    }

    /** The amount of a line without its tax. */
    private static BigDecimal net(Connection c, String[] line) throws SQLException {
        // net = gross × 100 / (rate + 100), rounded half up to cents; for example, gross 12.30 at
        // rate 23 gives 1230 / 123 = 10.00.
        return cents(line[9]).multiply(new BigDecimal(100)).divide(rate(c, Integer.parseInt(line[10])).add(new BigDecimal(100)), 2, RoundingMode.HALF_UP);
    }

    /** The tax percentage of a tax group; none counts as 0. */
    private static BigDecimal rate(Connection c, int itmz) throws SQLException {
        String level = option(c, "commonpt_saft", "saft_tax_level_" + itmz);
        // A level that is present but is not a number makes the BigDecimal constructor throw
        // NumberFormatException.
        return level == null || level.isEmpty() ? BigDecimal.ZERO : new BigDecimal(level);
    }

    private static String option(Connection c, String subapp, String key) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("select configvalue from configtpl where subapp = ? and configkey = ?")) {
            ps.setString(1, subapp);
            ps.setString(2, key);
            ResultSet rs = ps.executeQuery();
            // Only the first matching row is used; when no row matches, the method returns null.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static List<String[]> rows(Connection c, String query) throws SQLException {
        List<String[]> rows = new ArrayList<String[]>();
        try (PreparedStatement ps = c.prepareStatement(query); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // Every column is read as text, and SQL null stays null in the array.
                String[] row = new String[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getString(i + 1);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static void text(XMLStreamWriter w, String name, String value) throws Exception {
        w.writeStartElement(name);
        // A null value writes an empty element rather than omitting it, so the element order of
        // the file is kept.
        w.writeCharacters(value == null ? "" : value);
        w.writeEndElement();
    }
}
