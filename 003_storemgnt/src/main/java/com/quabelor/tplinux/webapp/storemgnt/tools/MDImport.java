/*
 * Runs an external master-data import whose only argument is the file name from ExImParams. The
 * outcome goes into the inherited result field, and IOException, InterruptedException and any
 * other exception map to separate ExImError codes and messages.
 */
package com.quabelor.tplinux.webapp.storemgnt.tools;

import java.io.IOException;

public class MDImport extends ToolsImport {

	static String SVNid = "SVN$Id: MDImport.java 7702 2008-03-11 07:56:07Z jdoe $";

	 public MDImport(ExImParams exImParams)
     {
             this.exImParams = exImParams;

     }

	 public ActionResult CalypsoDBCall() {
        String sBeforeCommand = "cdbimport ";
        boolean isDebug = true;

        String sStringToExecute = null;
        exImParams.getSTableFileNum();
        try {

            String sAbsoluteFileName= exImParams.getSFileName();
            // For file "/tmp/md.csv" the command is "cdbimport  /tmp/md.csv"; the doubled space is
            // dropped when Runtime.exec splits the string on whitespace.
            sStringToExecute = sBeforeCommand + " " +
                    sAbsoluteFileName;

            result = getActionResult(sStringToExecute,
                    Runtime.getRuntime().exec(sStringToExecute));
        } catch (IOException ex) {
        	result =
                    new ActionResult(ExImError.RC_MD_IMP_IOEXCEPTION, ExImError.MSG_MD_IMP_IOEXCEPTION);
            if (isDebug){ ex.printStackTrace(); }
        } catch (InterruptedException ex) {
        	result = new ActionResult (ExImError.RC_MD_IMP_INTEXCEPTION,
            ExImError.MSG_MD_IMP_INTEXCEPTION);
            if (isDebug){ ex.printStackTrace(); }
        }  catch (Exception ex) {
        	result = new ActionResult (ExImError.RC_MD_IMP_EXCEPTION,
            ExImError.MSG_MD_IMP_EXCEPTION);
            if (isDebug){ ex.printStackTrace(); }
            
        }
        return result;
    }
}
