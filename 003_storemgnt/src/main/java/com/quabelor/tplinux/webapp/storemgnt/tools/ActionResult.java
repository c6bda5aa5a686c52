package com.quabelor.tplinux.webapp.storemgnt.tools;

/**
 * Stores result of an action.
 * 
 */
public class ActionResult {
	static String SVNid = "SVN$Id: ActionResult.java 7661 2008-03-06 15:48:51Z jdoe $";
	/**
	 * actual result code:
	 */
	private int iReturnCode;
	/**
	 * Output data, if any
	 */
	private String sOutputMsg;
	/**
	 * Error text of the result
	 */
	private String sErrorMsg;
	

	public ActionResult() {
		super();
	}

	/** 
	 * Constructor with an empty error text.
	 * @param code 0 = success, anything else = failure
	 * @param			sOutputMsg 	message to show
	 */
	public ActionResult(int code, String sOutputMsg) {
		super();
		this.iReturnCode = code;
		this.sOutputMsg = sOutputMsg;
		this.sErrorMsg = "";
	}
	/**
	 * @param code 0 = success, anything else = failure
	 * @param sOutputMsg output data
	 * @param sErrorMsg error text to be displayed
	 */
	public ActionResult(int code, String sOutputMsg, String sErrorMsg) {
		super();
		this.iReturnCode = code;
		this.sOutputMsg = sOutputMsg;
		this.sErrorMsg = sErrorMsg;
	}

	/**
	 * @return Returns the iReturnCode.
	 */
	public int getIReturnCode() {
		return iReturnCode;
	}

	/**
	 * @param sOutputMsg The sOutputMsg to set.
	 */
	public void setSOutputMsg(String sOutputMsg) {
		this.sOutputMsg = sOutputMsg;
	}
	
	/**
	 * Sets the return code of this result.
	 * @param code 0 by default, any other value is assumed to be an error.
	 */
	public void setIReturnCode(int code) {
		this.iReturnCode = code;
	}

	/**
	 * @return			Returns the sOutputMsg.
	 */
	public String getSOutputMsg() {
		return sOutputMsg;
	}

	/**
	 * @param errorMsg The sErrorMsg to set.
	 */
	public void setSErrorMsg(String errorMsg) {
		sErrorMsg = errorMsg;
	}

	/**
	 * @return Returns the sErrorMsg.
	 */
	public String getSErrorMsg() {
		return sErrorMsg;
	}

}
