/*
 * Picks the formatter that redirects a report request. Requests whose id contains CBankCOreports
 * go through a plain ReportFormatter, and requests without an id for an .html page containing
 * CBankCOreports go through CBankCOreportsMedia; any other request is returned unchanged.
 */
package com.quabelor.tplinux.webapp.banking.report;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;

/**
 * Redirects certain report requests to specialized filters.
 *
 */
public class Redirector
{
    static String SVNid = "SVN$Id: Redirector.java 8712 2008-06-20 08:19:25Z dev $";

    public static CRequest redirect(CRequest req, Connection con) throws Exception
    { // redirect
        String id = req.getParameter("id");
        String pageInSubApp = req.getPageInSubApp();

        // An id takes precedence over the page name; without one, pageInSubApp is dereferenced, so
        // it must not be null.
        if( id!=null )
        {
            if( id.indexOf("CBankCOreports")!=-1 )
                req = new ReportFormatter().redirect(req,con);
        } else if( pageInSubApp.endsWith(".html") )
        {
            if( pageInSubApp.indexOf("CBankCOreports")!=-1 )
                req = new CBankCOreportsMedia().redirect(req,con);
        }
        return req;
    } // redirect
} // class redirector
