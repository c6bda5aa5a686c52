/*
 * Import performer that runs impPlu.sh without arguments and turns its exit code into a status
 * message. The reply depends on fileId. A non-zero fileId yields a bare status string prefixed by
 * "0" or "1". When fileId is 0, the "Files" request parameter is read instead and the reply is a
 * redirect to main.html.
 */
package com.quabelor.tplinux.webapp.commonpt.impexp.actions;

import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.commonpt.interfaces.ActionPerformer;
import com.quabelor.tplinux.webapp.commonpt.singletons.process.ProcessManager;
import com.quabelor.tplinux.webapp.commonpt.singletons.process.ProcessManagerException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ArtsoftImport  implements ActionPerformer  {
    private static final Logger logger = Logger.getLogger(ArtsoftImport.class);

    @Override
    public Map perform(  CRequest httpRequest, int fileId) throws  Exception{
      logger.debug("entering perform");
      Map actionMap = new HashMap();
      String strFileID = null;
      if (fileId != 0) strFileID = "" + fileId;
      else strFileID = httpRequest.getParameter("Files");
    	int value = -1;
      try {
         value = ProcessManager.getInstance().runScript(new String[] {"/home/tplinux/webapp/commonpt/DB/impexp/import/impPlu.sh"});
      } catch (ProcessManagerException e) {
         e.printStackTrace();
      }
      String strOutput;
      // -1 is also what remains when the script cannot be started, because the caught
      // ProcessManagerException leaves value unchanged; codes 0 and 4 both read "Import OK", and
      // codes not listed fall back to "Import Request Error".
      if (value == -1) strOutput = "Import Request Error";
      else if (value == 0) strOutput = "Import OK";
      else if (value == 1) strOutput = "Import Done - line errors";
      else if (value == 2) strOutput = "Import Done - file not erased";
      else if (value == 4) strOutput = "Import OK";
      else if (value == 11) strOutput = "Unexpected Error";
      else if (value == 12) strOutput = "Header-Trailer Error";
      else if (value == 13) strOutput = "File in Use";
      else if (value == 14) strOutput = "File Opening Error";
      else if (value == 15) strOutput = "File Unknown";
      else if (value == 16) strOutput = "Execution Error";
      else strOutput = "Import Request Error";

      CRequest retRequest;
      if (fileId != 0) {
         // Only codes 0 and 4 count as success, so for example exit code 1 with fileId 5 yields
         // "1Import Done - line errors".
         if (value == 0 || value == 4) retRequest = new CRequest("0" + strOutput);
         else retRequest = new CRequest("1" + strOutput);
      } else retRequest = new CRequest("main.html?title=i18n:" + strOutput);
      actionMap.put("1", retRequest.toString());
      logger.debug("leaving perform");
      return actionMap;
    }    
}
