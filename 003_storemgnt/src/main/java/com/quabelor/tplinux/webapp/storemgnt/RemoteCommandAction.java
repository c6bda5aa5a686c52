/*
 * Runs an external remote-command program once for each selected terminal and tells the sitemap
 * which page to show next through map keys "1" (page) and "2" (URL-encoded query). compose looks
 * up the data source selector and opens the default pool. act then switches pools if the session
 * names a different one, and reads the command, terminals, message and delay interval from the
 * request. If terminal "0" is chosen and an interval is set, act replaces the terminal list with
 * every terminal in tcf. Each process's output is drained by a daemon thread.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.TPConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.avalon.excalibur.datasource.DataSourceComponent;
import org.apache.avalon.framework.component.ComponentException;
import org.apache.avalon.framework.component.ComponentManager;
import org.apache.avalon.framework.component.ComponentSelector;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.cocoon.acting.ConfigurableComposerAction;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.environment.SourceResolver;

/**
 * This class contains Cocoon Action "RemoteCommandAction" to execute "rcmd".
 *
 * @see         ConfigurableComposerAction
 */
public class RemoteCommandAction extends ConfigurableComposerAction implements ThreadSafe {
  static String SVNid = "SVN$Id: RemoteCommandAction.java 7706 2008-03-11 08:53:36Z ein $";
  ComponentSelector selector = null;
  DataSourceComponent datasource = null;
  /**
   * Only act and compose write pool, lastPool and datasource, and act does so only inside
   * synchronized(this). This lets the data source be selected again only when the session's pool
   * differs from the last one used.
   */
  String pool = "webapp";
  String lastPool = pool;

  public Map<String, String> act(Redirector redirector, SourceResolver resolver,
          Map objectModel, String src, Parameters parameters) throws Exception {
    Map map = new HashMap<String, String>();
    Request request = ObjectModelHelper.getRequest(objectModel);
    CRequest cRequest = new CRequest(request);
    Session session = request.getSession(false);
    DataSourceComponent ds;
    // The action is ThreadSafe and therefore shared between requests, so the pool switch is
    // locked. ds keeps a copy for use outside the lock.
    synchronized (this) {
      pool = (String)session.getAttribute("pool");
      if (!pool.equals(lastPool)) {
        datasource = (DataSourceComponent)selector.select(pool);
        lastPool = pool;
      }
      ds = datasource;
    }
    Connection con = null;
    try {
      con = new TPConnection(ds.getConnection(),session);
      String id = cRequest.getParameter("id");
      String[] fromParams = new String[] {"remoteCommand", "termnmbr0","message", "nummiss", "inseconds"};
      CRequest toRequest = BASE.getReturnRequest(cRequest);
      toRequest.copyParameter(cRequest,fromParams);
      String remoteCommand = cRequest.getParameter(fromParams[0]);
      String[] termnmbr = cRequest.getParameterValues(fromParams[1]);
      boolean allTerminals = false;
      // A "0" entry means all terminals. The list is expanded only when an interval is set;
      // otherwise "0" is passed on unchanged.
      for (int i = 0; i < termnmbr.length; i++) {
        if(termnmbr[i].equals("0")) {
          allTerminals = true;
        }
      }
      String message = null;
      int interval =0;
      // Only these two ids send a message: remoteCommands47 uses "message", remoteCommands49 uses
      // "nummiss".
      if(id.equals("remoteCommands47")) {
        message = cRequest.getParameter(fromParams[2]);
      }
      else if(id.equals("remoteCommands49")) {
        message = cRequest.getParameter(fromParams[3]);
      }
      String inseconds = cRequest.getParameter(fromParams[4]);
      // A missing or non-numeric inseconds leaves interval at 0, which means no staggering.
      try {
        interval = Integer.parseInt(inseconds);
      }
      catch(Exception e) {};
      if(allTerminals && interval != 0) {
        PreparedStatement pstmt = con.prepareStatement("select termnmbr from tcf where posgrpnmbr != 0 order by 1");
        ResultSet rs = pstmt.executeQuery();
        Vector<String> v = new Vector<String>();
        while (rs.next()) {
          v.add(rs.getString(1));
        }
        termnmbr = new String[v.size()];
        v.copyInto(termnmbr);
        pstmt.close();
      }
      // rcmd
      Vector<String> v = new Vector<String>();
      try {
        String rcmd = parameters.getParameter("rcmd");
        if (rcmd == null || rcmd.length() < 1) {
          throw new Exception();
        }
        v.add(rcmd);
      }
      catch (Exception e) {
        e.printStackTrace();
        // rcmd param error
        map.put("1", "main.html");
        map.put("2", "title=remoteCommand%3A+error+getParameter%28rcmd%29");
        return map;
      }
      // rcmd 28
      v.add("28");
      if(message != null) {
        v.add("-m");
        v.add(message);
      }
      // offsetpos marks the argument after "-t". The loop fills it with i*interval, so an interval
      // of 5 with three terminals gives 0, 5 and 10.
      int offsetpos = 0;
      if(interval > 0) {
        v.add("-t");
        v.add("0");
        offsetpos = v.size() -1;
      }
      // The arguments are rcmd, "28", optional -m message, optional -t delay, the command, and a
      // last slot that each loop pass fills with a terminal number.
      v.add(remoteCommand);
      // reserve last slot for the terminal number
      String[] fixedParts = new String[v.size() +1];
      v.copyInto(fixedParts);
      Runtime rt = Runtime.getRuntime();
      // loop over termnmbrs
      for (int i = 0; i < termnmbr.length; i++) {
        fixedParts[fixedParts.length -1] = termnmbr[i];
        if(interval > 0) {
          fixedParts[offsetpos] = "" + (i*interval);
        }
        ProcessBuilder pb = new ProcessBuilder(fixedParts);
        // stderr is merged into stdout so that one drainer empties both. Otherwise the child could
        // block on a full pipe.
        pb.redirectErrorStream(true);
        final Process rcmd = pb.start();
        // Closing stdin gives the child end-of-input at once.
        rcmd.getOutputStream().close();
        Thread drainer = new Thread() {
          public void run() {
            drain(rcmd);
          }
        };
        drainer.setDaemon(true);
        drainer.start();
        // Only a single terminal with no interval waits for the exit code and reports it. All
        // other cases return the generic rcmd_ok page without checking the processes.
        if(interval == 0 && termnmbr.length == 1) {
          rcmd.waitFor();
          int rc = rcmd.exitValue();
          if(rc != 0) {
            map.put("1", "main.html");
            map.put("2", "title=Error%3A+rcmd%2C+return+code+" + rc);
            return map;
          }
          else {
            map.put("1", "main.html");
            map.put("2", "title=i18n%3Arcmd_return_ok&gobutton_1=i18n%3Ago-back&gobuttonURL_1="
                    + URLEncoder.encode(toRequest.toString(), "UTF-8")
                    + "&closebutton=i18n%3Aclose-window");
            return map;
          }
        }
      }
      map.put("1", "main.html");
      map.put("2", "title=i18n%3Arcmd_ok&gobutton_1=i18n%3Ago-back&gobuttonURL_1=" + URLEncoder.encode(toRequest.toString(), "UTF-8") + "&closebutton=i18n%3Aclose-window");
      return map;
    } // try
    catch (Exception e) {
      e.printStackTrace();
      map.put("1", "main.html");
      map.put("2", "title=" + URLEncoder.encode(e.toString(), "UTF-8"));
      return map;
    }
    finally {
      // This runs on every path, including the early returns, so the connection is always
      // released.
      if(con != null) {
        try {
          con.close();
        }
        catch (SQLException e) {}
      }
      con = null;
    }
  }

  /**
   * Reads and discards output until end of stream, then closes the streams; I/O errors end the
   * loop without being reported.
   */
  private static void drain(Process p) {
    InputStream in = p.getInputStream();
    try {
      byte[] buf = new byte[1024];
      while (in.read(buf) != -1) {}
    }
    catch (IOException e) {}
    finally {
      try { in.close(); } catch (IOException e) {}
      try { p.getErrorStream().close(); } catch (IOException e) {}
    }
  }

  @Override
  public void compose(ComponentManager manager) throws ComponentException {
    super.compose(manager);
    // Because pool starts as "webapp" and lastPool equals it, requests that use "webapp" reuse
    // this data source without selecting it again.
    selector = (ComponentSelector)manager.lookup(DataSourceComponent.ROLE+"Selector");
    datasource= (DataSourceComponent)selector.select(pool);
  }
}
