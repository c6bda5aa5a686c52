/*
 * Each return code is a sum of four parts: the STOREMGNT value, the TOOLS value, a function value
 * such as DCF_EXP, and a low outcome value from ERROR to EXCEPTION. Each code group is paired with
 * message strings for its exception cases. DCFExport, for one, builds an ActionResult from the
 * RC_DCF_EXP and MSG_DCF_EXP members when datacapt cannot be run. The function values are distinct
 * multiples of 0x100 and every outcome value is below 0x100, so no two sums collide.
 */
package com.quabelor.tplinux.webapp.storemgnt.tools;

/**
 * This class provides class variables with the standard Error and return codes.
 * 
 * This is utility class used by the Cocoon frame work to define all Error codes used in Tools functionlities 
 */

public class ExImError {
	static String SVNid="SVN$Id: ExImError.java 971 2005-11-25 15:24:29Z user2 $";
	// Module & classification codes
	public static final int    TOOLS_ERROR		= 39070099;
	public static final int    SYSTEM_ERROR		= -10001;

	/**
	 * Occupies the top byte and TOOLS the next, so together they give 0x39070000 as the base of
	 * every tools code.
	 */
	public static final int    STOREMGNT        = 0x39000000;
	
	public static final int    TOOLS            = 0x00070000;
	/**
	 * 256 equals 0x100, the same step as TOOLS_EXP at 0x200 and RCMD at 0x300.
	 */
	public static final int    TOOLS_IMP        =        256;
	public static final int    TOOLS_EXP        =             0x200;
	
	public static final int    MD_IMP           =        0x1100;
	public static final int    MD_EXP           =        0x1200;

	public static final int    POS_IMP          =        0x2100;
	public static final int    POS_EXP          =        0x2200;
	
	public static final int    DCF_EXP          =        0x3200;
	
	public static final int    RCMD             =              0x300;
	
	/**
	 * Like the MD and PoS pairs, the import value ends in 0x100 and the export value in 0x200
	 * above the same high digit.
	 */
	public static final int    TOOLS_DB_IMP     =        0x4100;
	public static final int    TOOLS_DB_EXP     =        0x4200;
	
/**
 * SUCCESS and NOERROR are both zero; DCFExportAction treats any non-zero ActionResult return code
 * as a failure.
 */
public static final int    SUCCESS          = 0x000;

public static final int    NOERROR          = 0x000;
public static final int    ERROR            = 0x001;
public static final int    IOEXCEPTION      = 0x002;
/**
 * INTEXCEPTION and EXCEPTION are not final, so the sums that use them are computed when the class
 * is initialized; assigning them later does not alter codes already computed.
 */
public static int    		       INTEXCEPTION     = 0x003;
public static int    EXCEPTION        = 0x099;

//DB Import - DB Import RC codes
public static final int    RC_DB_IMP_ERROR        = (STOREMGNT + TOOLS + TOOLS_DB_IMP + ERROR);
public static final int    RC_DB_IMP_IOEXCEPTION  = (STOREMGNT + TOOLS + TOOLS_DB_IMP + IOEXCEPTION);
public static final int    RC_DB_IMP_INTEXCEPTION = (STOREMGNT + TOOLS + TOOLS_DB_IMP + INTEXCEPTION);
public static final int    RC_DB_IMP_EXCEPTION    = (STOREMGNT + TOOLS + TOOLS_DB_IMP + EXCEPTION);

// DB Import Exception messages   
public static String MSG_DB_IMP_IOEXCEPTION = "IOException in Export, in psql call";
public static String MSG_DB_IMP_INTEXCEPTION = "Interrupted Exception in Export, in psql call";
public static String MSG_DB_IMP_EXCEPTION = "Exception in Tools Export, in psql call";
		
//DB Export
public static final int    RC_DB_EXP_ERROR        = (STOREMGNT + TOOLS + TOOLS_DB_EXP + ERROR);
public static final int    RC_DB_EXP_IOEXCEPTION  = (STOREMGNT + TOOLS + TOOLS_DB_EXP + IOEXCEPTION);
public static final int    RC_DB_EXP_INTEXCEPTION = (STOREMGNT + TOOLS + TOOLS_DB_EXP + INTEXCEPTION);
public static final int    RC_DB_EXP_EXCEPTION    = (STOREMGNT + TOOLS + TOOLS_DB_EXP + EXCEPTION);

// DB Export Exception messages   
public static String MSG_DB_EXP_IOEXCEPTION = "IOException in Export, in psql call";
public static String MSG_DB_EXP_INTEXCEPTION = "Interrupted Exception in Export, in psql call";
public static String MSG_DB_EXP_EXCEPTION = "Exception in Tools Export, in psql call";
			
//Tools Import - RC codes
public static final int    RC_TOOLS_IMP_ERROR        = (STOREMGNT + TOOLS + TOOLS_IMP + ERROR);
public static final int    RC_TOOLS_IMP_IOEXCEPTION  = (STOREMGNT + TOOLS + TOOLS_IMP + IOEXCEPTION);
public static final int    RC_TOOLS_IMP_INTEXCEPTION = (STOREMGNT + TOOLS + TOOLS_IMP + INTEXCEPTION);
public static final int    RC_TOOLS_IMP_EXCEPTION    = (STOREMGNT + TOOLS + TOOLS_IMP + EXCEPTION);

// Import Exception messages   
public static String MSG_TOOLS_IMP_IOEXCEPTION = "IOException in Import";
public static String MSG_TOOLS_IMP_INTEXCEPTION = "Interrupted Exception in Import";
public static String MSG_TOOLS_IMP_EXCEPTION = "Exception in Tools Import";
		
//Tools Export
public static final int    RC_TOOLS_EXP_ERROR        = (STOREMGNT + TOOLS + TOOLS_EXP + ERROR);
/**
 * 0x39070000 + 0x200 + 0x002 gives 0x39070202 for the export IOException case.
 */
public static final int    RC_TOOLS_EXP_IOEXCEPTION  = (STOREMGNT + TOOLS + TOOLS_EXP + IOEXCEPTION);
public static final int    RC_TOOLS_EXP_INTEXCEPTION = (STOREMGNT + TOOLS + TOOLS_EXP + INTEXCEPTION);
public static final int    RC_TOOLS_EXP_EXCEPTION    = (STOREMGNT + TOOLS + TOOLS_EXP + EXCEPTION);

// Export Exception messages   
public static String MSG_TOOLS_EXP_IOEXCEPTION = "IOException in Export";
public static String MSG_TOOLS_EXP_INTEXCEPTION = "Interrupted Exception in Export";
public static String MSG_TOOLS_EXP_EXCEPTION = "Exception in Tools Export";
			

//  Master Data  Bulk Import - RC codes
public static final int    RC_MD_IMP_ERROR        = (STOREMGNT + TOOLS + MD_IMP + ERROR);
public static final int    RC_MD_IMP_IOEXCEPTION  = (STOREMGNT + TOOLS + MD_IMP + IOEXCEPTION);
public static final int    RC_MD_IMP_INTEXCEPTION = (STOREMGNT + TOOLS + MD_IMP + INTEXCEPTION);
public static final int    RC_MD_IMP_EXCEPTION    = (STOREMGNT + TOOLS + MD_IMP + EXCEPTION);

// MD Import Exception messages   
public static String MSG_MD_IMP_IOEXCEPTION = "IOException in Master Data Import";
public static String MSG_MD_IMP_INTEXCEPTION = "Interrupted Exception in Master Data Import";
public static String MSG_MD_IMP_EXCEPTION = "Exception in Master Data Import";
		
//Master Data Bulk Export
public static final int    RC_MD_EXP_ERROR        = (STOREMGNT + TOOLS + MD_EXP + ERROR);
public static final int    RC_MD_EXP_IOEXCEPTION  = (STOREMGNT + TOOLS + MD_EXP + IOEXCEPTION);
public static final int    RC_MD_EXP_INTEXCEPTION = (STOREMGNT + TOOLS + MD_EXP + INTEXCEPTION);
public static final int    RC_MD_EXP_EXCEPTION    = (STOREMGNT + TOOLS + MD_EXP + EXCEPTION);

// MD Export Exception messages   
public static final String MSG_MD_EXP_IOEXCEPTION = "IOException in Master Data Export";
public static final String MSG_MD_EXP_INTEXCEPTION = "Interrupted Exception in Master Data Export";
public static final String MSG_MD_EXP_EXCEPTION = "Exception in Master Data Export";
			
//Import PoS Software - RC codes
public static final int    RC_POS_IMP_ERROR        = (STOREMGNT + TOOLS + POS_IMP + ERROR);
public static final int    RC_POS_IMP_IOEXCEPTION  = (STOREMGNT + TOOLS + POS_IMP + IOEXCEPTION);
public static final int    RC_POS_IMP_INTEXCEPTION = (STOREMGNT + TOOLS + POS_IMP + INTEXCEPTION);
public static final int    RC_POS_IMP_EXCEPTION    = (STOREMGNT + TOOLS + POS_IMP + EXCEPTION);

// PoS Import Exception messages   
public static final String MSG_POS_IMP_IOEXCEPTION = "IOException in PoS Import";
public static final String MSG_POS_IMP_INTEXCEPTION = "Interrupted Exception in PoS Import";
public static final String MSG_POS_IMP_EXCEPTION = "Exception in PoS Import";
		
//Export PoS Software
public static final int    RC_POS_EXP_ERROR        = (STOREMGNT + TOOLS + POS_EXP + ERROR);
public static final int    RC_POS_EXP_IOEXCEPTION  = (STOREMGNT + TOOLS + POS_EXP + IOEXCEPTION);
public static final int    RC_POS_EXP_INTEXCEPTION = (STOREMGNT + TOOLS + POS_EXP + INTEXCEPTION);
public static final int    RC_POS_EXP_EXCEPTION    = (STOREMGNT + TOOLS + POS_EXP + EXCEPTION);

// PoS Export Exception messages   
public static final String MSG_POS_EXP_IOEXCEPTION = "IOException in PoS Export";
public static final String MSG_POS_EXP_INTEXCEPTION = "Interrupted Exception in PoS Export";
public static final String MSG_POS_EXP_EXCEPTION = "Exception in PoS Export";	
			

//DCF Export
public static final int    RC_DCF_EXP_ERROR        = (STOREMGNT + TOOLS + DCF_EXP + ERROR);
/**
 * Used by DCFExport when starting datacapt fails: 0x39070000 + 0x3200 + 0x002 = 0x39073202; the
 * InterruptedException and generic cases give 0x39073203 and 0x39073299.
 */
public static final int    RC_DCF_EXP_IOEXCEPTION  = (STOREMGNT + TOOLS + DCF_EXP + IOEXCEPTION);
public static final int    RC_DCF_EXP_INTEXCEPTION = (STOREMGNT + TOOLS + DCF_EXP + INTEXCEPTION);
public static final int    RC_DCF_EXP_EXCEPTION    = (STOREMGNT + TOOLS + DCF_EXP + EXCEPTION);

// DCF Export Exception messages   
public static final String MSG_DCF_EXP_IOEXCEPTION = "IOException in DCF Export";
/**
 * These strings are the ones DCFExport pairs with the codes above when it returns an ActionResult
 * for a failure.
 */
public static final String MSG_DCF_EXP_INTEXCEPTION = "Interrupted Exception in DCF Export";
public static final String MSG_DCF_EXP_EXCEPTION = "Exception in DCF Export";
			
		
//Remote commands
public static final int    RC_RCMD_ERROR        = (STOREMGNT + TOOLS + RCMD + ERROR);
public static final int    RC_RCMD_IOEXCEPTION  = (STOREMGNT + TOOLS + RCMD + IOEXCEPTION);
public static final int    RC_RCMD_INTEXCEPTION = (STOREMGNT + TOOLS + RCMD + INTEXCEPTION);
public static final int    RC_RCMD_EXCEPTION    = (STOREMGNT + TOOLS + RCMD + EXCEPTION);

// Remote commands Exception messages   
public static final String MSG_RCMD_IOEXCEPTION = "IOException in Remote Commands";
public static final String MSG_RCMD_INTEXCEPTION = "Interrupted Exception in Remote Commands";
public static final String MSG_RCMD_EXCEPTION = "Exception in Remote Commands";

}
