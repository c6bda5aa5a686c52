/*
 * Export performer that runs expGuaritaPluMove.sh with the business date taken from the "mybdate"
 * request parameter. It then reports the result through a redirect to main.html.
 */
package com.quabelor.tplinux.webapp.commonpt.impexp.actions;

import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.commonpt.interfaces.ActionPerformer;
import com.quabelor.tplinux.webapp.commonpt.singletons.process.ProcessManager;
import com.quabelor.tplinux.webapp.commonpt.singletons.process.ProcessManagerException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class GuaritaExport  implements ActionPerformer  {
      private static final Logger logger = Logger.getLogger(GuaritaExport.class);

    @Override
    public Map perform(  CRequest httpRequest, int fileId) throws  Exception{
      logger.debug("entering perform");
      Map actionMap = new HashMap();
    	// The date is joined to the flag with no space, so a value X becomes the single argument
    	// "-BDX".
    	String strBD = httpRequest.getParameter("mybdate");
    	int value = -1;
    	try {
         // the business date is passed as a single argument
         value = ProcessManager.getInstance().runScript(new String[] {
               "/home/tplinux/webapp/commonpt/DB/impexp/export/expGuaritaPluMove.sh", "-BD" + strBD});
      } catch (ProcessManagerException e) {
         e.printStackTrace();
      }
      String strOutput;
      // Only exit code 0 counts as success; any other code, including the -1 left when
      // ProcessManagerException is caught, gives "Not a Logged Error".
      if (value == 0)
         strOutput = "Exported File OK";
      else
         strOutput = "Not a Logged Error";
      CRequest retRequest = new CRequest("main.html?title=i18n:" + strOutput);
      // Key "1" carries the redirect string, with the message passed as an i18n title.
      actionMap.put("1", retRequest.toString());
      logger.debug("leaving perform");
      return actionMap;
    } 
}
