/*
 * Import performer that picks one of two import scripts by a file selector: "1" runs the PLU
 * import and "2" runs the discounts import. The selector is the fileId argument as text when it is
 * non-zero, and otherwise the "Files" request parameter. getOutputString turns script exit codes
 * and two internal codes into a message. The reply is either a status string prefixed by "0" or
 * "1", or a redirect to main.html.
 */
package com.quabelor.tplinux.webapp.commonpt.impexp.actions;

import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.commonpt.interfaces.ActionPerformer;
import com.quabelor.tplinux.webapp.commonpt.singletons.process.ProcessManager;
import com.quabelor.tplinux.webapp.commonpt.singletons.process.ProcessManagerException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class GCTImport  implements ActionPerformer  {
    
    private static final Logger logger = Logger.getLogger(GCTImport.class);
   
    private static final String IMPORT_PLU = "1";
    private static final String IMPORT_DISCOUNTS = "2";
     
    /**
     * 667 marks a selector that matches neither script; it is not in getOutputString's table, so
     * it falls through to "Import Request Error".
     */
    private static final int IMPORT_REQUEST_ERROR = 667;
    /**
     * Set when the script cannot be run, and shares the "Execution Error" text with a script exit
     * code of 16.
     */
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
        try {
            // equals is called on the constant, so a missing "Files" parameter (null) just goes to
            // the else branch.
            if(IMPORT_PLU.equals(strFileID)){
                value = ProcessManager.getInstance().runScript(new String[] {"/home/tplinux/webapp/commonpt/DB/impexp/import/manual_import_ICL_Plu.sh"});
            }
            else if(IMPORT_DISCOUNTS.equals(strFileID)){
                value = ProcessManager.getInstance().runScript(new String[] {"/home/tplinux/webapp/commonpt/DB/impexp/import/manual_import_ICL_Discounts.sh"});
            }
            else{
                value = IMPORT_REQUEST_ERROR;
            }
        } 
        catch (ProcessManagerException e) {
            logger.error("on perform!", e);
            // A launch failure is logged with its stack trace and reported as an execution error
            // instead of leaving -1.
            value = IMPORT_EXECUTION_ERROR;
        }
        
        output = getOutputString(value);

        CRequest retRequest;
        if (fileId != 0) {
            // Example: fileId 2 running the discounts import with exit code 13 gives "1File in
            // Use"; with exit code 4 it gives "0Import OK".
            if (value == 0 || value == 4) retRequest = new CRequest("0" + output);
            else retRequest = new CRequest("1" + output);
        } 
        else retRequest = new CRequest("main.html?title=i18n:" + output);
        
        actionMap.put("1", retRequest.toString());
        logger.debug("leaving perform");
        return actionMap;
    }
    
    /**
     * Maps an exit code or internal code to its message text; 0 and 4 share "Import OK", and any
     * code not listed returns "Import Request Error".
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
