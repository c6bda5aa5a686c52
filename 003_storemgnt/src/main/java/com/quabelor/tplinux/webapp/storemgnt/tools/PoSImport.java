/*
 * Runs an external PoS import built from ExImParams and stores the outcome of Runtime.exec as an
 * ActionResult in the inherited result field. Each exception type gets its own ExImError code.
 */
package com.quabelor.tplinux.webapp.storemgnt.tools;

import java.io.IOException;

public class PoSImport extends ToolsImport{

    static String SVNid = "SVN$Id: PoSImport.java 7702 2008-03-11 07:56:07Z jdoe $";

    public PoSImport(ExImParams exImParams)
    {
            this.exImParams = exImParams;

    }

    public ActionResult CalypsoDBCall() {
        String sBeforeCommand = "ddbimport ";

        String sStringToExecute = null;
        boolean isDebug = false;
        try {
            String sDelimiter = exImParams.getSDelimiter();
            String sTableFileNum = exImParams.getSTableFileNum();
            
            String sAbsoluteFileName = exImParams.getSFileName();
            if(isDebug) {
            	System.out.println("sAbsoluteFileName::"+sAbsoluteFileName);
            }
            String sAbsoluteDBName = "1234";
            // Arguments follow in the order database, file name, table number, delimiter; file
            // "/tmp/p.csv", table "4" and delimiter ";" give "ddbimport  1234 /tmp/p.csv 4 ;".
            sStringToExecute = sBeforeCommand + " " +
                    sAbsoluteDBName + " " + sAbsoluteFileName + " " + sTableFileNum + " "
                    + sDelimiter;

            if(isDebug) {
            	System.out.println("PoSImport:sStringoExecute::"+sStringToExecute);
            }
            result = getActionResult(sStringToExecute,
                    Runtime.getRuntime().exec(sStringToExecute));
        } catch (IOException ex) {
            result =
                    new ActionResult(ExImError.RC_POS_IMP_IOEXCEPTION, "IOException in PoS Import");
            if (isDebug){ ex.printStackTrace(); }
        } catch (InterruptedException ex) {
            result = new ActionResult (ExImError.RC_POS_IMP_INTEXCEPTION,
            ExImError.MSG_POS_IMP_INTEXCEPTION);
            if (isDebug){ ex.printStackTrace(); }
        }  catch (Exception ex) {
            result = new ActionResult (ExImError.RC_POS_EXP_EXCEPTION,
                "Exception in PoS Import");
            if (isDebug){ ex.printStackTrace(); }
        }
        finally {
            // Returning from finally makes result the return value on every path and discards any
            // throwable from the try, so callers never see an exception.
            return result;
        }
    }
}
