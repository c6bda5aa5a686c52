package com.quabelor.tplinux.webapp.commonpt.helpers;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Use this to get a sentence if table column bdate is deleted.
 */
public class NoBdateColumnBDateTablesStrategy extends BDateTableUnionStrategyFactory {

    private static final Logger logger = Logger.getLogger(NoBdateColumnBDateTablesStrategy.class);

    private String table;

    public NoBdateColumnBDateTablesStrategy(String table) {
        this.table = table;
    }

    /**
     * Get the sql sentance with table union column
     * @param businessDates param bdate list
     * @return the sql sentance
     */
    @Override
    public String getSentence(List businessDates) {
        // Works like GeneralBDateTablesStrategy, but each select also exposes the date suffix as a
        // bdate column, because the table has none. For example, dates "a" and "b" give "select a
        // as bdate,* from ta union select b as bdate,* from tb".
        do_debug_enter("getSentence");
        String result = null;
        StringBuffer buf = new StringBuffer();
        do_debug("table is " + table);
        Iterator iterator = businessDates.listIterator();
        while (iterator.hasNext()) {
            String date = (String) iterator.next();
            buf.append(
                    (buf.toString().length() == 0 ? "" : " union ")
                    + "select " + date + " as bdate,* from " + table + date);
        }
        result = buf.toString();
        do_debug_leave("getSentence", result);
        return result;
    }
}
