package com.quabelor.tplinux.webapp.commonpt.helpers;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base class of the strategies that turn a per-business-date table into a union of its daily
 * copies, and factory choosing the strategy for a table.
 */
public abstract class BDateTableUnionStrategyFactory {

    private static final Logger logger = Logger.getLogger(BDateTableUnionStrategyFactory.class);

    /**
     * Tables whose name starts with this (the per-date invoice tables invoices<bdate>,
     * invoicesitems<bdate>) have no bdate column: the invoice builders' SQL carries their date
     * only in the table name. Every other table keeps its bdate column.
     */
    private static final String NO_BDATE_COLUMN_TABLES_PREFIX = "invoices";

    /**
     * @param table table name as listed in the store option TablesWithBusinessDates
     * @return the strategy for that table
     */
    public static BDateTableUnionStrategyFactory getStrategy(String table) {
        if (table.startsWith(NO_BDATE_COLUMN_TABLES_PREFIX)) {
            return new NoBdateColumnBDateTablesStrategy(table);
        }
        return new GeneralBDateTablesStrategy(table);
    }

    /**
     * @param businessDates the business dates (strings) whose tables are joined
     * @return the select that unites the table's copies of all given dates
     */
    public abstract String getSentence(List businessDates);

    protected void do_debug(String message) {
        if (logger.isDebugEnabled()) {
            logger.debug(message);
        }
    }

    protected void do_debug_enter(String message) {
        do_debug("entering " + message);
    }

    protected void do_debug_leave(String method, Object result) {
        do_debug("leaving " + method + " with result:" + System.getProperty("line.separator") + (null != result ? result.toString() : "null"));
    }
}
