/*
 * Handles two store-management actions, chosen by the request path: deleting selected shelf
 * batches and printing shelf labels for selected items. In both actions the selection arrives as
 * request parameter names, not values. Deleting removes the named files from the batches and
 * shelfbatch tables. Printing fills a label template per selected item with shelfbatch data, the
 * currency symbol, the session's price settings and barcode-type parameters, writes it to a shell
 * script and runs that script once per copy. Each call returns a map whose key "1" holds the URL
 * to return to.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.environment.SourceResolver;

public class ShelfHelper implements ThreadSafe {
    static String SVNid = "SVN$Id: BrowseHelper.java 1704 2006-03-20 09:20:17Z builder $";

    /**
     * This helper acts as action to delete or print selected shelf barcodes
     * 
     * @param redirector Use this for redirecting
     * @param resolver Use this source resolver to get a source (input stream)
     * @param objectModel The object model
     * @param src The input value. optional
     * @param parameters The input parameters. optional
     * @param connection The database connection
     * @return a map with at least one return object
     */
    public Map act(Redirector redirector, SourceResolver resolver, Map objectModel, String src, Parameters parameters,
            Connection connection) throws Exception {

        // Under key "1" this map carries the return URL string; it is the only entry ever put.
        Map result = new HashMap();
        StringBuffer query1 = null;
        StringBuffer query2 = null;
        ResultSet rs = null;

        Request _request = ObjectModelHelper.getRequest(objectModel);
        CRequest request = new CRequest(_request);
        // The default return target is the storemgnt main page; if the request path matches
        // neither action, this URL with an empty query is what gets returned.
        String _return = _request.getContextPath() + "/storemgnt/main.html";
        CRequest cRequest = new CRequest(_return + "?");
        String pluName = "";

        // Only parameter names carry the selection, and each branch walks this enumeration once.
        Enumeration parameterNames = request.getParameterNames();
        // The branch is chosen by the prefix of the wrapped request's string form, so the action
        // pages must keep these exact paths.
        if (request.toString().startsWith("/storemgnt/ShvBatchDeleteAction.html")) {
            boolean actionAllowed = false;

            // start query1 for batches, query2 for shelfbatches
            query1 = new StringBuffer("DELETE FROM batches WHERE filename=''");
            query2 = new StringBuffer("DELETE FROM shelfbatch WHERE filename=''");

            // Both statements start from one fixed condition, so each selected name can be
            // appended as another OR term and the SQL stays valid even when nothing is selected.
            while (parameterNames.hasMoreElements()) {
                // Each remaining parameter name is a batch filename; checkall and toggle are
                // skipped because they are not filenames.
                final String name = (String) parameterNames.nextElement();
                if (name.equals("checkall") || name.equals("toggle"))
                    continue;
                // append parameter to query BUT don't end statement
                query1.append(" OR filename='" + sqlQuote(name) + "'");
                query2.append(" OR filename='" + sqlQuote(name) + "'");
                // This flag only chooses the message; both DELETE statements run whether or not
                // any name was appended.
                actionAllowed = true;
            }

            // Rows in batches are deleted before those in shelfbatch, each in its own statement.
            PreparedStatement pss = connection.prepareStatement(query1.toString());
            pss.executeUpdate();
            pss.close();
            PreparedStatement pss2 = connection.prepareStatement(query2.toString());
            pss2.executeUpdate();
            pss2.close();
            String Message;
            if (actionAllowed)
                Message = "successfully deleted";
            else
                Message = "no value changed";

            // BASE builds the return request around the i18n message, and forwardURL is then
            // replaced to point back to the batch file form.
            cRequest = BASE.getReturnPresentationSaveDelete(connection, _return, "i18n:" + Message, request);
            cRequest.replaceParameter("forwardURL", "formular.html?id=CShvBatchfile");
        } else if (request.toString().startsWith("/storemgnt/ShvPrintingAction.html")) {
            String Message = "i18n:nothing_printed";
            int numberOfLabels = 0;
            // Only the first row's currency symbol is used; if the query returns no row, getString
            // throws and the exception leaves act.
            query1 = new StringBuffer("select currsym from media where medcurrnmbr='0';");
            PreparedStatement pss = connection.prepareStatement(query1.toString());
            rs = pss.executeQuery();
            rs.next();
            String currencyUnit = rs.getString("currsym");
            pss.close();

            Session session = request.getSession();
            // The session must already hold priceMult as an Integer and the DecimalFormat; a
            // missing priceMult makes intValue throw a NullPointerException.
            int priceMultiplicator = ((Integer) session.getAttribute("priceMult")).intValue();
            DecimalFormat priceFormat = (DecimalFormat) session.getAttribute("priceFormatNoUnitNoGrouping");
            // The whole label template is read once into sb, with each line ending in '\n', and
            // each label then works on its own copy.
            File in = new File("/home/tplinux/webapp/storemgnt/lformat");
            FileInputStream fis = new FileInputStream(in);
            BufferedInputStream bis = new BufferedInputStream(fis);
            DataInputStream dis = new DataInputStream(bis);
            StringBuffer sb = new StringBuffer();
            String CurrentLine;
            try {
                while ((CurrentLine = dis.readLine()) != null) {
                    sb.append(CurrentLine + '\n');
                }
            } finally {
                dis.close();
            }
            try {
                // inst stays alive after the loop, so the status update below uses the filename
                // part of the last name processed.
                String inst[] = new String[2];
                while (parameterNames.hasMoreElements()) {
                    final String name = (String) parameterNames.nextElement();
                    if (name.equals("checkall") || name.equals("toggle"))
                        continue;

                    // The name is split at its first dot: "batch1.4001234" gives filename "batch1"
                    // and SKU "4001234", and "a.b.c" gives "a" and "b.c". A name without a dot
                    // makes substring throw, and only IOException is caught below.
                    int singlePoint = name.indexOf('.');

                    inst[0] = name.substring(0, singlePoint);
                    inst[1] = name.substring(singlePoint + 1);
                    // get data for print label

                    query1 = new StringBuffer(
                            "select plunmbr, description, deptdesc, bctype, price from shelfbatch where filename='"
                                    + sqlQuote(inst[0]) + "' and skunmbr='" + sqlQuote(inst[1])
                                    + "' order by plunmbr");
                    pss = connection.prepareStatement(query1.toString());
                    rs = pss.executeQuery();
                    System.out.println(query1);
                    // Only the first matching shelfbatch row is used; a name with no row prints
                    // nothing and adds no labels.
                    if (rs.next()) {
                        // Each placeholder below is replaced only at its first occurrence, by
                        // cutting out exactly its length, for example 9 characters for $pludesc$
                        // and 10 for $deptdesc$.
                        String tmp = sb.toString();
                        // build syntax for unknown printer
                        // create config file for print prg

                        int searchloop;
                        // substitute PLU
                        int considerLoop = tmp.indexOf("$pludesc$");
                        // Example: with "$pludesc$" found at index 5, the text becomes tmp[0..5) +
                        // description + tmp[14..).
                        if (considerLoop != -1) {
                            tmp = tmp.substring(0, considerLoop) + rs.getString("description")
                                    + tmp.substring(considerLoop + 9);
                        }
                        // insert department description
                        searchloop = tmp.indexOf("$deptdesc$");
                        if (searchloop != -1) {
                            tmp = tmp.substring(0, searchloop) + rs.getString("deptdesc")
                                    + tmp.substring(searchloop + 10);
                        }
                        // $time$ gets the current server time in the JVM's default locale format.
                        Date currentDateTime = new Date();
                        searchloop = tmp.indexOf("$time$");
                        if (searchloop != -1) {
                            tmp = tmp.substring(0, searchloop) + currentDateTime.toLocaleString()
                                    + tmp.substring(searchloop + 6);
                        }
                        searchloop = tmp.indexOf("$currency$");
                        if (searchloop != -1) {
                            tmp = tmp.substring(0, searchloop) + currencyUnit
                                    + tmp.substring(searchloop + 10);
                        }
                        // Prices are stored as scaled integers: a price of 1999 with priceMult 100
                        // becomes 19.99 before the session format is applied.
                        searchloop = tmp.indexOf("$price$");
                        if (searchloop != -1) {
                            tmp = tmp.substring(0, searchloop)
                                    + priceFormat.format(rs.getInt("price") / (double) priceMultiplicator)
                                    + tmp.substring(searchloop + 7);
                        }
                        // Barcode Types Parameters from barcode_types
                        PreparedStatement pst2 = connection
                                .prepareStatement("select p4value,p5value from barcode_types where bctype='"
                                        + sqlQuote(rs.getString("bctype")) + "';");
                        // When the label's bctype has no barcode_types row, the $bctype_p4$ and
                        // $bctype_p5$ placeholders stay in the text unchanged.
                        ResultSet rs2 = pst2.executeQuery();
                        if (rs2.next()) {
                            searchloop = tmp.indexOf("$bctype_p4$");
                            if (searchloop != -1) {
                                tmp = tmp.substring(0, searchloop) + rs2.getString("p4value")
                                        + tmp.substring(searchloop + 11);
                            }
                            searchloop = tmp.indexOf("$bctype_p5$");
                            if (searchloop != -1) {
                                tmp = tmp.substring(0, searchloop) + rs2.getString("p5value")
                                        + tmp.substring(searchloop + 11);
                            }
                        }
                        pst2.close();

                        // insert barcode if the barcode type exists
                        PreparedStatement pst3 = connection
                                .prepareStatement("select p4value,p5value from barcode_types where bctype='"
                                        + sqlQuote(rs.getString("bctype")) + "';");
                        ResultSet rs3 = pst3.executeQuery();
                        // This second lookup only decides whether $barcode$ is filled, and it is
                        // filled with the SKU part of the parameter name, not with a database
                        // value.
                        if (rs3.next()) {
                            searchloop = tmp.indexOf("$barcode$");
                            if (searchloop != -1) {
                                tmp = tmp.substring(0, searchloop) + inst[1]
                                        + tmp.substring(searchloop + 9);
                            }
                        }
                        pst3.close();
                        // Every request writes and runs the same script file, so the lock spans
                        // both writing it and running all copies; otherwise another label could
                        // overwrite the script before it runs. The lock only covers threads in
                        // this JVM.
                        synchronized (ShelfHelper.class) {
                            FileWriter outFileStream = new FileWriter("/home/tplinux/webapp/storemgnt/lformat.sh");
                            BufferedWriter out = new BufferedWriter(outFileStream);
                            out.write(tmp);
                            out.close();
                            outFileStream.close();
                            // One copy is printed when shelflabel has no row for the SKU; a stored
                            // 0 prints nothing and adds nothing to the count.
                            int numberOfCopies = 1;
                            PreparedStatement pst = connection
                                    .prepareStatement("select nmbrofcopies from shelflabel where skunmbr='"
                                            + sqlQuote(inst[1]) + "';");
                            // only necessary check for number of copies, because barcode type checked before
                            ResultSet rs4 = pst.executeQuery();
                            if (rs4.next())
                                numberOfCopies = rs4.getInt("nmbrofcopies");
                            pst.close();

                            numberOfLabels = numberOfLabels + numberOfCopies;

                            for (int i = 0; i < numberOfCopies; i++) {
                                // waitFor makes each copy finish before the next one starts; the
                                // script's exit code is not checked, so every loop pass counts as
                                // printed.
                                Runtime.getRuntime().exec("sh /home/tplinux/webapp/storemgnt/lformat.sh").waitFor();
                                System.out.println("printed");
                            }
                        }
                    }
                    pss.close();
                }
                // Status '1' is set only for the batch named by the last processed parameter, and
                // only when at least one label was counted.
                if (numberOfLabels > 0) {
                    // Example: three labels give the title "i18n:printed:i18n:: 3".
                    Message = "i18n:printed:i18n:: " + numberOfLabels;
                    PreparedStatement pss4 = connection.prepareStatement(
                            "UPDATE batches SET status='1' WHERE filename='" + sqlQuote(inst[0]) + "'");
                    pss4.executeUpdate();
                    pss4.close();
                }
                cRequest = new CRequest(_return + "?title=" + Message);
                cRequest.addParameter("backbutton", "i18n:go-back");
            } catch (IOException e) {
                e.printStackTrace();
                cRequest = new CRequest(_return + "?title=" + e.toString());
                cRequest.addParameter("backbutton", "i18n:go-back");
                cRequest.addParameter("closebutton", "i18n:close-window");
                result.put("1", cRequest.toString());
                return result;
            }

            fis.close();
            bis.close();
            dis.close();
        }
        // The delete branch, a finished print and an unmatched path all return here.
        result.put("1", cRequest.toString());
        return result;
    }

    // doubles single quotes so the value can be embedded in an SQL string literal
    private static String sqlQuote(String value) {
        // Example: a'b becomes a''b; null is passed through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

}
