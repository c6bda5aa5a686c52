/*
 * Runs the external cash program to perform a reset and reports the outcome on the banking page.
 * act builds the command from the resetcommand parameter and starts the process. It uses drain to
 * read the process's standard output and error on separate threads while it waits. Once the exit
 * code is known, act builds the return presentation and sets the page to forward to. Only the
 * error output is kept, for the log.
 */
package com.quabelor.tplinux.webapp.banking;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ResetPeriods
        implements ThreadSafe
{
    static String SVNid="SVN$Id: ResetPeriods.java 7696 2008-03-10 15:35:17Z dev $";

    static final String PREFIXLOG = "/home/tplinux/webapp/WEB-INF/";
    static final String FILE = "log4j.conf";

    private static final Logger logger = Logger.getLogger(ResetPeriods.class);

    /**
     * Starts a thread that reads the stream to its end, appending each line to sink when one is
     * given and discarding it otherwise; the caller joins the returned thread before reading sink,
     * and an IOException only ends the thread with a warning.
     */
    private static Thread drain(final InputStream in, final StringBuffer sink) {
        Thread t = new Thread() {
            public void run() {
                try {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                    try {
                        String line;
                        while ((line = rd.readLine()) != null) {
                            if (sink != null) {
                                sink.append(line).append('\n');
                            }
                        }
                    } finally {
                        rd.close();
                    }
                } catch (IOException e) {
                    logger.warn("reading reset(cash) output failed", e);
                }
            }
        };
        t.start();
        return t;
    }

    /**
     * Returns a map whose single entry, under key "1", holds the return request as a string; the
     * exit code of the cash program decides between the reset_successful and reset_failed
     * messages.
     */
    public Map<String,String> act (Redirector r, SourceResolver res, Map m, String src, Parameters par, Connection conn)
    	throws Exception
    {
        // The log configuration is reloaded on every call.
        PropertyConfigurator.configure(PREFIXLOG+FILE);

        Map<String,String> ret = new HashMap<String,String>();
        Map om=null;


        //get relevant information from request
        Request request = ObjectModelHelper.getRequest(m);
        CRequest crequest = new CRequest(request);
        
        String thisPage = request.getContextPath() + "/banking/main.html";

        CRequest returnCRequest = null;
        CRequest out        = new CRequest(thisPage + "?");

        
        // read out ID from request
        String init = crequest.getParameter("id");

        crequest.printAlphabetic(true);

        // read the reset command
        String command = crequest.getParameter("resetcommand");

        if (logger.isDebugEnabled()) {
            logger.debug("entering with resetcommand:"+command);
        }

        // the cash program gets the module as its one argument, and only a module that the form
        // offers; any other value runs it without one, which it refuses
        String[] cmdarray = "reset_cashier".equals(command) || "reset_cashoffice".equals(command)
            ? new String[] {"/home/tplinux/bin/cash", command} : new String[] {"/home/tplinux/bin/cash"};
        Process p1 = Runtime.getRuntime().exec(cmdarray);
        // The program gets no input, so its standard input is closed at once; both output pipes
        // are read at the same time because a process that fills an unread pipe blocks, and
        // waitFor would then never return.
        p1.getOutputStream().close();
        StringBuffer errText = new StringBuffer();
        Thread outDrain = drain(p1.getInputStream(), null);
        Thread errDrain = drain(p1.getErrorStream(), errText);

        if (logger.isDebugEnabled()){
            logger.debug("waiting for execute p1:"+p1.toString());
         }
        p1.waitFor();
        // Joining after waitFor makes sure errText holds all the error output before it is logged.
        outDrain.join();
        errDrain.join();

        String text="";

            if (p1.exitValue() == 0) {
                text = "reset_successful";
            } else {
                logger.error("reset(cash) failed with exit code:" + p1.exitValue() +
                    " and error: " + errText);

                text="reset_failed";
            }

        returnCRequest = BASE.getReturnPresentationSaveDelete (conn,
                                                               thisPage,
                                                               "i18n:" + text,
                                                               crequest);
        // forwardURL sends the user back to the form, with the id the request came in with.
        returnCRequest.replaceParameter("forwardURL", "" + "formular.html" + "?id=" + init);
        ret.put("1",returnCRequest.toString());
        return (ret);
    }
}
