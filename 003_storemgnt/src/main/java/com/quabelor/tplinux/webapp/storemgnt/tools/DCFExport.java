/*
 * Runs the external datacapt program to export data capture records, building its command line
 * from the values held in a DCFExpParams object. CalypsoCall reads every parameter and turns each
 * non-empty one into an option, with the value joined directly after the flag. It then starts the
 * process and hands it, with a readable command string, to getActionResult from ToolsFactory,
 * whose ActionResult it returns. Failures while starting or waiting are mapped to the DCF export
 * codes and messages of ExImError.
 */
package com.quabelor.tplinux.webapp.storemgnt.tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DCFExport extends ToolsFactory {

	
	/**
	 * Supplied by the constructor; CalypsoCall reads it before its try block, so a null here
	 * raises NullPointerException to the caller instead of producing an error result.
	 */
	DCFExpParams dcfExpParams = null;
	static String SVNid="SVN$Id: DCFExport.java 7702 2008-03-11 07:56:07Z user1 $";
	
	public DCFExport(DCFExpParams dcfExpParams) {
        this.dcfExpParams = dcfExpParams;
	}
	
	/* (non-Javadoc)
	 * @see com.quabelor.tplinux.webapp.storemgnt.tools.ToolsFactory#CalypsoCall()
	 */
	// Calls datacapt to do the Export
	public ActionResult CalypsoCall() {
		// -t|-T : Start / end data dump time stamp
		// -x : Start UPOS transaction number
		// -X : End UPOS transaction number
		// -m : Start TPOS number
		// -M : End TPOS number
		// -c : Start UPOS cashier number
		// -C : End UPOS cashier number
		// -i : Name of the DataCapt Input file
		// -o : Name of the Output file
		// -r : Record types, comma separated
		// -S : Output field delimiter
		
		String command = "datacapt";

		String sDelimiter = null;
		String sDataCaptFile = null;
		String sBeginDateTime = null;
		String sEndDateTime = null;
		String sBeginCashierNumber = null;
		String sEndCashierNumber = null;
		String sBeginTermNumber = null;
		String sEndTermNumber = null;
		String sBeginTxNumber = null;
		String sEndTxNumber = null;
		String[] sRecordType = null;
		String sFileName = null;
		
		int i = 0; 
        
		boolean noInputFile = false;
		
		boolean debug = false;

		sDelimiter = dcfExpParams.getSDelimiter();
		sDataCaptFile = dcfExpParams.getSDataCaptFile();
		sBeginDateTime = dcfExpParams.getSBeginDateTime();
		sEndDateTime = dcfExpParams.getSEndDateTime();
		sBeginCashierNumber = dcfExpParams.getSBeginCashierNumber();
		sEndCashierNumber = dcfExpParams.getSEndCashierNumber();
		sBeginTermNumber = dcfExpParams.getSBeginTermNumber();
		sEndTermNumber = dcfExpParams.getSEndTermNumber();
		sBeginTxNumber = dcfExpParams.getSBeginTxNumber();
		sEndTxNumber = dcfExpParams.getSEndTxNumber();
		sRecordType = dcfExpParams.getSRecordType();
		sFileName = dcfExpParams.getSFileName();
		
		// Mirrors args as one space-separated text, used only to describe the command to
		// getActionResult; the process itself is started from args.
		StringBuffer strIn = new StringBuffer(); 
		
		List args = new ArrayList();
		args.add(command);

		try {
			// Every option follows the same rule: a null or empty value is left out, otherwise
			// flag and value form one argument with no space between, for example file a.dcf gives
			// -ia.dcf.
			if (sDataCaptFile != null && sDataCaptFile.length() > 0) {
				strIn.append(" -i").append(sDataCaptFile);
				args.add("-i" + sDataCaptFile);
			} else {
				noInputFile = true;
			}

			if (sBeginDateTime != null && sBeginDateTime.length() > 0) {
				strIn.append(" -t").append(sBeginDateTime);
				args.add("-t" + sBeginDateTime);
			}
			if (sEndDateTime != null && sEndDateTime.length() > 0) {
				strIn.append(" -T").append(sEndDateTime);
				args.add("-T" + sEndDateTime);
			}
			if (sBeginCashierNumber != null && sBeginCashierNumber.length() > 0) {
				strIn.append(" -c").append(sBeginCashierNumber);
				args.add("-c" + sBeginCashierNumber);
			}
			if (sEndCashierNumber != null && sEndCashierNumber.length() > 0) {
				strIn.append(" -C").append(sEndCashierNumber);
				args.add("-C" + sEndCashierNumber);
			}
			if (sBeginTermNumber != null && sBeginTermNumber.length() > 0) {
				strIn.append(" -m").append(sBeginTermNumber);
				args.add("-m" + sBeginTermNumber);
			}
			if (sEndTermNumber != null && sEndTermNumber.length() > 0) {
				strIn.append(" -M").append(sEndTermNumber);
				args.add("-M" + sEndTermNumber);
			}
			if (sBeginTxNumber != null && sBeginTxNumber.length() > 0) {
				strIn.append(" -x").append(sBeginTxNumber);
				args.add("-x" + sBeginTxNumber);
			}
			if (sEndTxNumber != null && sEndTxNumber.length() > 0) {
				strIn.append(" -X").append(sEndTxNumber);
				args.add("-X" + sEndTxNumber);
			}
			// Record types are joined with commas, so {"A","B"} becomes the single argument -rA,B;
			// a null or empty array adds no option.
			if ((sRecordType != null) && (sRecordType.length > 0)) {
				 StringBuffer strrt = new StringBuffer();
				for (i = 0; i < sRecordType.length; i++) {
					if (i > 0) {
						strrt.append(",");
					}
					strrt.append(sRecordType[i]);
					if (debug)
						System.out.println("param: ["+i+"] : "+sRecordType[i]);
				}
				strIn.append(" -r").append(strrt);
				args.add("-r" + strrt.toString());
			}
			if (sFileName != null && sFileName.length() > 0) {
				strIn.append(" -o").append(sFileName);
				args.add("-o" + sFileName);
			}
			if (sDelimiter != null && sDelimiter.length() > 0) {
				strIn.append(" -S").append(sDelimiter);
				args.add("-S" + sDelimiter);
			}
			String sStringToExecute = command+strIn.toString();
			if (debug)
				System.out.println("sStringoExecute::"+sStringToExecute);
				
			// exec receives an array, so no shell parses it: a value containing spaces stays one
			// argument, even though sStringToExecute would make it look split.
			Process proc = Runtime.getRuntime().exec((String[]) args.toArray(new String[args.size()]));
			// result is inherited from ToolsFactory; getActionResult is the only call here that
			// can throw InterruptedException, which the second catch maps.
			result = getActionResult(sStringToExecute,proc);
			
		} catch (IOException ioe) {
			result = new ActionResult(ExImError.RC_DCF_EXP_IOEXCEPTION, ExImError.MSG_DCF_EXP_IOEXCEPTION);
			if(debug)
				ioe.printStackTrace();
		} catch (InterruptedException ie) {
			result = new ActionResult(ExImError.RC_DCF_EXP_INTEXCEPTION, ExImError.MSG_DCF_EXP_INTEXCEPTION);
			if(debug)
				ie.printStackTrace();
		} catch (Exception e) {
			result = new ActionResult(ExImError.RC_DCF_EXP_EXCEPTION, ExImError.MSG_DCF_EXP_EXCEPTION);
			if(debug)
				e.printStackTrace();
		}
		return result;
	}

	public void PsqlCall() {
		
	}

	/* (non-Javadoc)
	 * @see com.quabelor.tplinux.webapp.storemgnt.tools.ToolsFactory#CalypsoDBCall()
	 */
	public ActionResult CalypsoDBCall() {
		return null;
	}

	public static void main(String[] args) {

	}

}
