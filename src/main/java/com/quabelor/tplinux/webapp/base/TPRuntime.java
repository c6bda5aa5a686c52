package com.quabelor.tplinux.webapp.base;

import java.io.IOException;
import java.sql.Connection;

import org.apache.cocoon.environment.Session;
import org.apache.log4j.Logger;

/**
 * Runs a command line for the request's session. The session attribute activeStore is the store
 * filter ("" = no filter, the command runs here); a session without activeStore has no store
 * selected, and then nothing runs.
 */
public class TPRuntime {

    private static final Logger logger = Logger.getLogger(TPRuntime.class);

    private final Session session;
    private String title;

    private TPRuntime(Session session) {
        this.session = session;
    }

    public static TPRuntime getRuntime(Connection conn, Session session) {
        return new TPRuntime(session);
    }

    /** Names the job in the log, e.g. ("storemgnt", "i18n:applydiscounts"). */
    public void setTitle(String subApp, String i18nTitle) {
        title = subApp + " " + i18nTitle;
    }

    /** Starts the command line, or returns null when no store is selected. */
    public Process exec(String commandLine) throws IOException {
        if (session == null || session.getAttribute("activeStore") == null)
            return null;
        logger.info(title + ": " + commandLine + " (activeStore '" + session.getAttribute("activeStore") + "')");
        return Runtime.getRuntime().exec(commandLine);
    }
}
