/*
 * Holds the remote command form values that RcmdAction copies from the request and
 * ToolsRcmd.CalypsoCall reads back. The strings are kept exactly as received and may be null. The
 * missing count has already been given its default of 0 by RcmdAction.
 */
package com.quabelor.tplinux.webapp.storemgnt.tools;

class RcmdParams {
	private String sCommandNmbr;
	private String sTermNmbr;
	/**
	 * "-1" means the execute-suspensively checkbox was ticked; ToolsRcmd then adds the timeout
	 * from sTimeOut.
	 */
	private String sExecuteSuspensively;
	private String sTimeOut;
	private String sMessage;
	private int iNumberofMissingsToSend;


	public String getSTermNmbr() {
		return sTermNmbr;
	}

	public String getSCommandNmbr() {
		return sCommandNmbr;
	}

	public int getINumberofMissingsToSend() {
		return iNumberofMissingsToSend;
	}

	public String getSTimeOut() {
		return sTimeOut;
	}

	public void setSExecuteSuspensively(String sExecuteSuspensively) {
		this.sExecuteSuspensively = sExecuteSuspensively;
	}

	public void setSMessage(String sMessage) {
		this.sMessage = sMessage;
	}

	public void setSTermNmbr(String sTermNmbr) {
		this.sTermNmbr = sTermNmbr;
	}

	public void setSCommandNmbr(String commandNmbr) {
		sCommandNmbr = commandNmbr;
	}

	public void setINumberofMissingsToSend(int numberofMissingsToSend) {
		iNumberofMissingsToSend = numberofMissingsToSend;
	}

	public void setSTimeOut(String timeOut) {
		sTimeOut = timeOut;
	}

	public String getSExecuteSuspensively() {
		return sExecuteSuspensively;
	}

	public String getSMessage() {
		return sMessage;
	}
}
