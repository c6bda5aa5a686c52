/*
 * Shared base for the export, import and remote command tools. Subclasses supply CalypsoCall and
 * CalypsoDBCall. PsqlCall, ToolsImport and ToolsRcmd run external programs through
 * getActionResult, which gathers stdout and stderr and turns the exit status into an ActionResult.
 * PsqlCall writes a temporary shell script that sources the PostgreSQL environment and feeds psql
 * a \copy between a table and a file, then runs it with sh and deletes it. The exImParams field
 * must be set before PsqlCall, since the table, file and delimiter are read from it.
 */
package com.quabelor.tplinux.webapp.storemgnt.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.Locale;

/**
 * Abstract base class for the import/export and remote command tools.
 * Subclasses implement CalypsoCall() and CalypsoDBCall(); this class
 * provides the common psql and process handling.
 */
public abstract class ToolsFactory {

	static String SVNid				= "SVN$Id: ToolsFactory.java 7942 2008-04-15 20:02:06Z me $";
	final int SUCCESS = 0;
	final int ERROR = 1;
	protected	int		iResultCode	= SUCCESS;
	protected	String	sOutputMsg	= "";

	/* The ActionResult of the last call */
	ActionResult	result;

	final String	DEFAULT_TOOLS_PATH = "/home/tplinux/impexp/";
	/**
	 * Passed by ToolsRcmd as the application id argument of rcmd.
	 */
	final int		iAppId = 1234;

	/* export/import parameters used by the subclasses and PsqlCall() */
	ExImParams	exImParams = null;

	/**Entry point for dbExport/dbImport*/
	public abstract ActionResult CalypsoDBCall();
	public abstract ActionResult CalypsoCall();
    void ImportUsingQuery(){

    }
    void ExportUsingQuery(){

    }

	/**
	 * Convenience form that passes a null connection.
	 */
	public ActionResult PsqlCall(ExImParams in, String direction) {
		return PsqlCall(in, direction, null);
	}

	public ActionResult PsqlCall(ExImParams in, String direction, Connection conn) {
        // Identifiers go through psqlIdentifier, so a table named Stock.Plu appears as
        // "stock"."plu" in the TRUNCATE and \copy lines.
        String truncateTableSql = "TRUNCATE TABLE " + psqlIdentifier(exImParams.getSTableName()) +";\n";
		String sTableName	= exImParams.getSTableName();
		// direction is put verbatim before the quoted file name, so " from " with /tmp/a'b.txt
		// gives " from '/tmp/a''b.txt' "; the later checks use indexOf and trim, so surrounding
		// spaces are allowed.
		String sFileName	= direction + "'" + psqlLiteral(exImParams.getSFileName()) + "' ";
		String sDelimiter	= " delimiter '" + psqlLiteral(exImParams.getSDelimiter()) + "'";

		// A CR or LF in the table, file or delimiter would start a new line inside the psql
		// here-document, so such input is refused with the generic export or import error before
		// any script is written.
		if( !isSingleLine(sTableName) || !isSingleLine(exImParams.getSFileName())
				|| !isSingleLine(exImParams.getSDelimiter()) ) {
			if(direction.trim().equals("to"))
				result = new ActionResult(ExImError.RC_DB_EXP_EXCEPTION, ExImError.MSG_DB_EXP_EXCEPTION);
			else
				result = new ActionResult(ExImError.RC_DB_IMP_EXCEPTION, ExImError.MSG_DB_IMP_EXCEPTION);
			return result;
		}

		StringBuffer query;

		// First write the psql script to a temp file
		File file = null;
		FileOutputStream fout1 = null;
		int			debug			= 0;
		try {
			// The script is a temp file under /tmp with prefix tpl and suffix imp; it is removed
			// on a write failure and after the run.
			file = File.createTempFile("tpl", "imp", new File("/tmp/"));
			fout1 = new FileOutputStream(file);
			// The environment file is sourced first so that $PSQL is defined for the next line.
			query = new StringBuffer(". /home/tplinux/postgresql/etc/tplinux-postgresql.env\n");
													fout1.write(query.toString().getBytes());															
			// Quoting the EOF delimiter stops the shell from expanding $ or backquotes inside the
			// SQL lines.
			query = new StringBuffer("$PSQL << 'EOF'\n");	
			fout1.write(query.toString().getBytes());
			// Only imports truncate, and only when getDoTruncate is true, so the loaded rows
			// replace the table's old contents.
			if(direction.indexOf("from")>-1 && exImParams.getDoTruncate()) {
				query = new StringBuffer(truncateTableSql);
				fout1.write(query.toString().getBytes());
			}
			boolean doCopyFromOrderedTable = false;
			String orderBy = "";
			String sTableName0 = sTableName;
			// Exports of the listed tables first copy the rows into a temp table built with ORDER
			// BY, which fixes the row order of the dump. Later checks override earlier ones, so
			// media, which is also in the first list, ends up ordered by column 2.
			if(direction.indexOf("to")>-1) {
				if( sTableName.equals("plu") || sTableName.equals("customer") ||
						sTableName.equals("account") || sTableName.equals("dept") ||
						sTableName.equals("employee") || sTableName.equals("empprof") ||
						sTableName.equals("kpsdesc") || sTableName.equals("media") ||
						sTableName.equals("pluext") || sTableName.equals("tcf") ||
						sTableName.equals("taxtable") || sTableName.equals("restrict") ||
						sTableName.equals("postext") || sTableName.equals("poslits") ||
						sTableName.equals("poslitmf") || sTableName.equals("poslitue") ||
						sTableName.equals("msrtemp") || sTableName.equals("medgrp") ||
						sTableName.equals("itemizer") || sTableName.equals("halolalo") ||
						sTableName.equals("dataent") || sTableName.equals("command") || 
						sTableName.equals("bctemp") ) {
					doCopyFromOrderedTable = true;
					orderBy = "1";
				} /* Order export with 2 columns */
				if( sTableName.equals("sku") || sTableName.equals("profil_sec")	|| 
						sTableName.equals("media_denoms") || sTableName.equals("restrict_remain") ||
						sTableName.equals("dataent_remain") || sTableName.equals("bctemp_remain")) {										
					doCopyFromOrderedTable = true;
					orderBy = "1, 2";
				}
				// order media by its second column
				if( sTableName.equals("media") ) {										
					doCopyFromOrderedTable = true;
					orderBy = "2";
				}
				if( sTableName.equals("configtpl"))	{  // order by subapp, configkey
					doCopyFromOrderedTable = true;
					orderBy = "subapp, configkey";
				} /* Order httpbatch by subapp, seq, order_by */
				if( sTableName.equals("httpbatch"))	{  
					doCopyFromOrderedTable = true;
					orderBy = "subapp, seq, order_by";
				} /* Order scf by id, subid, index */
				if( sTableName.equals("scf"))	{  
					doCopyFromOrderedTable = true;
					orderBy = "id, subid, index";
				} /* Order posgrp by the first four columns */
				if( sTableName.equals("posgrp"))	{  
					doCopyFromOrderedTable = true;
					orderBy = "1, 2, 3, 4";
				} /* Order posgrp_ue, pban, pban_ue, header, header_ue by the first three columns */
				if( sTableName.equals("posgrp_ue") || sTableName.equals("pban")
						|| sTableName.equals("pban_ue") || sTableName.equals("header")
						|| sTableName.equals("header_ue") ) {										
					doCopyFromOrderedTable = true;
					orderBy = "1, 2, 3";
				} /* Order msrtemp_remain */										
				if( sTableName.equals("msrtemp_remain")) {										
					doCopyFromOrderedTable = true;
					orderBy = "1, 3";
				}
				if( sTableName.equals("keys")) {										
					doCopyFromOrderedTable = true;
					orderBy = "keybnmbr, keyloc";
				}

				// Example: plu yields create temp table "plu_ordered" as select * from "plu" order
				// by 1; and the \copy below then reads plu_ordered. orderBy is inserted unquoted.
				if(doCopyFromOrderedTable) {					
					sTableName = sTableName + "_ordered";			
					query = new StringBuffer("create temp table ");	
					query.append(psqlIdentifier(sTableName)).append(" as select * from ");
					query.append(psqlIdentifier(sTableName0)).append(" order by ");
					query.append(orderBy).append(";\n");
					fout1.write(query.toString().getBytes());															
				}
			}
			// With direction " to ", table plu and delimiter | this writes \copy  "plu_ordered" to
			// '/x/plu.txt'  delimiter '|'.
			query = new StringBuffer("\\copy  ");
			query.append(psqlIdentifier(sTableName)).append(sFileName).append(sDelimiter).append("\n");
            fout1.write(query.toString().getBytes());
            query = new StringBuffer("EOF\n");
            fout1.write(query.toString().getBytes());
		}
		catch(IOException ioExc) {
			// A write failure removes the partial script and returns the IO error code for the
			// direction.
			if (file != null)
				file.delete();
			if(direction.trim().equals("to"))
				result = new ActionResult(ExImError.RC_DB_EXP_IOEXCEPTION, ExImError.MSG_DB_EXP_IOEXCEPTION);
			else
				result = new ActionResult(ExImError.RC_DB_IMP_IOEXCEPTION, ExImError.MSG_DB_IMP_IOEXCEPTION);
			return result;
		}
		finally {
			if (fout1 != null)
				try { fout1.close(); } catch (IOException closeExc) { }
		}

		Process process;
		Runtime rt = Runtime.getRuntime();
		process = null;
		String name;
		try {
			name = file.getCanonicalPath();
			if( debug != 0 )
				System.out.println("name ="+name);
			// The script is passed as an argument to sh, so it needs no execute permission.
			process = rt.exec(new String[] {"sh", name});
			result = getActionResult(name, process);//getActionResult() is for both Export/Import
		}
		catch(IOException ioExc) {
			if(direction.trim().equals("to")){
				result = new ActionResult(ExImError.RC_DB_EXP_IOEXCEPTION, ExImError.MSG_DB_EXP_IOEXCEPTION);
			}
			else{
				result = new ActionResult(ExImError.RC_DB_IMP_IOEXCEPTION, ExImError.MSG_DB_IMP_IOEXCEPTION);
			}
			if( debug != 0 )
				ioExc.printStackTrace();
		}
		catch (InterruptedException e) {
			if(direction.trim().equals("to"))
				result = new ActionResult(ExImError.RC_DB_EXP_INTEXCEPTION, ExImError.MSG_DB_EXP_INTEXCEPTION);
			else
				result = new ActionResult(ExImError.RC_DB_IMP_INTEXCEPTION, ExImError.MSG_DB_IMP_INTEXCEPTION);
			if( debug != 0 )
				e.printStackTrace();
		}
		catch (Exception e) {
			if(direction.trim().equals("to"))
				result = new ActionResult(ExImError.RC_DB_EXP_EXCEPTION, ExImError.MSG_DB_EXP_EXCEPTION);
			else
				result = new ActionResult(ExImError.RC_DB_IMP_EXCEPTION, ExImError.MSG_DB_IMP_EXCEPTION);
			if( debug != 0 )
				e.printStackTrace();
		}
		finally {
			// need to delete the file
			file.delete();
		}
		// Holds the process result, or the error code for IO, interrupt or any other failure; the
		// script has been deleted by this point.
		return result;
	}

	/**
	 * Lowercases the name, splits it on dots and wraps each part in double quotes, doubling any
	 * embedded quote. Split with -1 keeps empty parts, so "a." gives "a"."", and null gives
	 * "null".
	 */
	private static String psqlIdentifier(String name) {
		String[] parts = String.valueOf(name).toLowerCase(Locale.ENGLISH).split("\\.", -1);
		StringBuffer quoted = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) quoted.append('.');
			quoted.append('"').append(parts[i].replace("\"", "\"\"")).append('"');
		}
		return quoted.toString();
	}

	/**
	 * Doubles single quotes for use inside a '...' literal, e.g. O'Hara becomes O''Hara; null
	 * becomes the text null.
	 */
	private static String psqlLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * null counts as single-line; only CR and LF are rejected.
	 */
	private static boolean isSingleLine(String value) {
		return value == null || (value.indexOf('\n') < 0 && value.indexOf('\r') < 0);
	}

	/**
	 * Runs to completion for any of the tools. It updates iResultCode, sOutputMsg and result, and
	 * name is used only in the message text.
	 */
	protected ActionResult getActionResult(String name, Process process) throws InterruptedException {

        String errorMsg = "";
        StringBuffer error		= new StringBuffer();
        StringBuffer output		= new StringBuffer();
        // Both streams are drained on their own threads while waitFor blocks, so the child cannot
        // stall on a full pipe.
        StreamReaderThread stdOutHandler =
            new StreamReaderThread(process.getInputStream(), output);
        StreamReaderThread stdErrHandler =
            new StreamReaderThread(process.getErrorStream(), error);

        // Start reader threads
        stdOutHandler.start();
        stdErrHandler.start();

        // wait for the child process to finish
        iResultCode = process.waitFor();

        // wait for reader threads
        stdOutHandler.join();
        // Joining after waitFor ensures the buffers hold all of the output before they are read.
        stdErrHandler.join();

        // On failure the message carries the name and exit code, e.g. "Process /tmp/tpl1imp
        // returned non-zero value:2". Both streams are printed to standard output, and errorMsg
        // stays empty.
        if(iResultCode != SUCCESS) {
	           	sOutputMsg	= "Process "+ name +" returned non-zero value:"+ iResultCode;
	           	System.out.println(sOutputMsg);
	           	System.out.println("Process output:\n" +output.toString());
	           	System.out.println("Process error:\n" +error.toString());
        }
        else {
            // On success stdout becomes the output message and stderr is passed on as the error
            // text.
            sOutputMsg = output.toString();
            errorMsg  = error.toString();
        }

		result = new ActionResult(iResultCode, sOutputMsg, errorMsg);
		return result;
	}
}
