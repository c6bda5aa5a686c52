/*
 * Builds a Unix timestamp in seconds for the current day, picking midnight or 23:59:59 in the
 * default time zone by field name.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;
import java.util.Date;
import java.util.GregorianCalendar;

public class DCFFormular {

    static String SVNid = "SVN$Id: DCFFormular.java 7706 2008-03-11 08:53:36Z asmith $";

    /** Liefert Beginn bzw. Ende des aktuellen Tages in Sekunden seit 1970.
     */
    public static String getInputValue(String fieldName, CRequest crequest, Connection con)
    throws Exception {
        
        // Aktuelles Datum ergänzen:
        Date date = new Date();
        int year = ( date.getYear() > 99 ) ? (date.getYear() + 1900) : 0;
        GregorianCalendar calendar = null;
        if (fieldName.startsWith("beginDateTime") ) {
            // Date months are zero-based like Calendar months, so getMonth passes straight
            // through.
            calendar = new GregorianCalendar(year, date.getMonth(), date.getDate(), 0, 0, 0);
        } else { // endDateTime
            // Any field name not starting with beginDateTime lands here, not just endDateTime.
            calendar = new GregorianCalendar(year, date.getMonth(), date.getDate(), 23, 59, 59);
        }
        long ms = calendar.getTimeInMillis();
        // Integer division drops the milliseconds.
        long s = ms/1000;
        return "" + s;
    }
    
}
