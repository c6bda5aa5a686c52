package com.quabelor.tplinux.webapp.commonpt.helpers;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Use this to get a sentence if table column bdate isn't deleted.
 */
public class GeneralBDateTablesStrategy extends BDateTableUnionStrategyFactory {

    private static final Logger logger = Logger.getLogger(GeneralBDateTablesStrategy.class);

    private String table;

    public GeneralBDateTablesStrategy(String table) {
        this.table = table;
    }

    /**
     * Get the sql sentance with table union column
     * @param businessDates param bdate list
     * @return the sql sentance
     */
    @Override
    public String getSentence(List businessDates) {
        // Builds one union of selects from the table name followed by each date. For example,
        // table "t" with dates "a" and "b" gives "select * from ta union select * from tb". An
        // empty list gives an empty string.
        do_debug_enter("getSentence");
        String result = null;
        StringBuffer buf = new StringBuffer();
        do_debug("table is " + table);
        Iterator iterator = businessDates.listIterator();
        while (iterator.hasNext()) {
            String date = (String) iterator.next();
            buf.append(
                    (buf.toString().length() == 0 ? "" : " union ")
                    + "select * from " + table + date);
        }
        result = buf.toString();
        do_debug_leave("getSentence", result);
        return result;
    }

}
