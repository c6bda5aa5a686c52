/*
 * Export performer that runs genMatrix.sh without arguments or request parameters and reports the
 * outcome through a redirect to main.html.
 */
package com.quabelor.tplinux.webapp.commonpt.impexp.actions;

import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.commonpt.interfaces.ActionPerformer;
import com.quabelor.tplinux.webapp.commonpt.singletons.process.ProcessManager;
import com.quabelor.tplinux.webapp.commonpt.singletons.process.ProcessManagerException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class PreItemsExport  implements ActionPerformer  {
   private static final Logger logger = Logger.getLogger(PreItemsExport.class);
   
   @Override
   public Map perform(  CRequest httpRequest, int fileId) throws  Exception{
      logger.debug("entering perform");
      Map actionMap = new HashMap();
    	int value = -1;
    	try {
         value = ProcessManager.getInstance().runScript(new String[] {"/home/tplinux/webapp/commonpt/DB/impexp/genmatrix/genMatrix.sh"});
      } catch (ProcessManagerException e) {
         e.printStackTrace();
      }
      String strOutput;
      // Only exit code 0 counts as success; any other code, including the -1 left when
      // ProcessManagerException is caught, gives "Not a Logged Error".
      if (value == 0)
         strOutput = "Exported Pre Items Matrixs OK";
      else
         strOutput = "Not a Logged Error";
      CRequest retRequest = new CRequest("main.html?title=i18n:" + strOutput);
      // Key "1" carries the redirect string, with the message passed as an i18n title.
      actionMap.put("1", retRequest.toString());
      logger.debug("leaving perform");
      return actionMap;
    }    
}
