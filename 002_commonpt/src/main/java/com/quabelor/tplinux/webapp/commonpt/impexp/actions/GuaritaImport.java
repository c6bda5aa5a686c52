/*
 * Import performer that runs manual_import_Guarita.sh only for the selector "1001". The selector
 * comes from the fileId argument when it is non-zero, and otherwise from the "Files" request
 * parameter. getOutputString turns the exit code or an internal code into a message. The reply is
 * a status string prefixed by "0" or "1" when fileId is non-zero, and a redirect to main.html
 * otherwise.
 */
package com.quabelor.tplinux.webapp.commonpt.impexp.actions;

import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.commonpt.interfaces.ActionPerformer;
import com.quabelor.tplinux.webapp.commonpt.singletons.process.ProcessManager;
import com.quabelor.tplinux.webapp.commonpt.singletons.process.ProcessManagerException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class GuaritaImport  implements ActionPerformer  {
    
    private static final Logger logger = Logger.getLogger(GuaritaImport.class);
    /**
     * This selector is the only value that starts an import, and it is also passed to the script
     * as its single argument.
     */
    private static final String IMPORT_PLU = "1001";
    /**
     * Any other selector gets 667, which getOutputString does not list, so it reads "Import
     * Request Error".
     */
    private static final int IMPORT_REQUEST_ERROR = 667;
    private static final int IMPORT_EXECUTION_ERROR = 16;

    @Override
    public Map perform(  CRequest httpRequest, int fileId) throws  Exception{
        logger.debug("entering perform");
        String output = null;
        String strFileID = null;
        int value = -1;
        
        Map actionMap = new HashMap();
        
        if (fileId != 0) {
            strFileID = "" + fileId;
        } else {
            strFileID = httpRequest.getParameter("Files");
        }
        logger.debug("strFileID="+strFileID);
        
        try {
            // equals is called on the constant, so a null "Files" parameter simply takes the else
            // branch.
            if(IMPORT_PLU.equals(strFileID)){
                value = ProcessManager.getInstance().runScript(new String[] {"/home/tplinux/webapp/commonpt/DB/impexp/import/manual_import_Guarita.sh", strFileID});
            }
            else{
                value = IMPORT_REQUEST_ERROR;
            }
        }
        catch (ProcessManagerException e) {
            logger.error("on perform!", e);
            // A launch failure is logged and mapped to 16, which reads "Execution Error".
            value = IMPORT_EXECUTION_ERROR;
        }
        
        output = getOutputString(value);

        CRequest retRequest;
        if (fileId != 0) {
            // Example: fileId 1001 with exit code 0 gives "0Import OK", while fileId 7 never runs
            // the script and gives "1Import Request Error".
            if (value == 0 || value == 4) retRequest = new CRequest("0" + output);
            else retRequest = new CRequest("1" + output);
        } else retRequest = new CRequest("main.html?title=i18n:" + output);
     
        actionMap.put("1", retRequest.toString());
        logger.debug("leaving perform");
        return actionMap;
    }
    
    
    /**
     * Codes 0 and 4 share "Import OK", and any code not listed, including 667, returns "Import
     * Request Error".
     */
    private String getOutputString(int value){
        String result = null;
        if (value == -1) result = "Import Request Error";
        else if (value == 0) result = "Import OK";
        else if (value == 1) result = "Import Done - line errors";
        else if (value == 2) result = "Import Done - file not erased";
        else if (value == 4) result = "Import OK";
        else if (value == 11) result = "Unexpected Error";
        else if (value == 12) result = "Header-Trailer Error";
        else if (value == 13) result = "File in Use";
        else if (value == 14) result = "File Opening Error";
        else if (value == 15) result = "File Unknown";
        else if (value == IMPORT_EXECUTION_ERROR) result = "Execution Error";
        else result = "Import Request Error";
        
        return result;
        
    }
}
