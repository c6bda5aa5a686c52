/*
 * A plain value holder for tools import and export settings: each setter stores its argument
 * unchanged and each getter returns it, with no checking or conversion, so any field left unset
 * stays null. doTruncate is the one boolean and starts false until setDoTruncate is called.
 */
package com.quabelor.tplinux.webapp.storemgnt.tools;

/**
 * This class define all the param class variables used in Tools Functionalities
 * 
 * This is utility class used by the Cocoon frame work to define all param class variables used in Tools functionlities 
 */

public class ExImParams {
	static String SVNid="SVN$Id: ExImParams.java 971 2005-11-25 15:24:29Z user2 $";
	private String sType;
	private String sTableFileNum;
	private String sSrcTarget;
	/**
	 * No default is applied here, unlike the "|" that the export action gives DCFExpParams.
	 */
	private String sDelimiter;
	private String sFormat;
	private String sFilePath;
	/**
	 * Stored as given; whether it is a bare name or a path is left to the caller.
	 */
	private String sFileName;
	private String sSubFileNum;
	private String sTableName;
	private boolean doTruncate = false;

	public String getSDelimiter() {
		return sDelimiter;
	}
	
	 public void setDoTruncate(boolean truncate) {
	    	doTruncate = truncate;
	    }

	  public boolean getDoTruncate() {
	    	return doTruncate;
	  }

	public String getSSubFileNum() {
		return sSubFileNum;
	}

	public String getSFileName() {
		return sFileName;
	}

	public String getSTableFileNum() {
		return sTableFileNum;
	}

	public String getSFormat() {
		return sFormat;
	}

	public void setSDelimiter(String sDelimiter) {
		this.sDelimiter = sDelimiter;
	}

	public void setSSubFileNum(String sSubFileNum) {
		this.sSubFileNum = sSubFileNum;
	}

	public void setSFileName(String sFileName) {
		this.sFileName = sFileName;
	}

	public void setSTableFileNum(String sTableFileNum) {
		this.sTableFileNum = sTableFileNum;
	}

	public void setSFormat(String sFormat) {
		this.sFormat = sFormat;
	}

	public void setSSrcTarget(String sSrcTarget) {
		this.sSrcTarget = sSrcTarget;
	}

	public void setSFilePath(String sFilePath) {
		this.sFilePath = sFilePath;
	}

	public void setSType(String sType) {
		this.sType = sType;
	}

	public String getSSrcTarget() {
		return sSrcTarget;
	}

	public String getSFilePath() {
		return sFilePath;
	}

	public String getSType() {
		return sType;
	}
	
	public void setSTableName(String sTableName) {
		this.sTableName = sTableName;
	}

	public String getSTableName() {
		return sTableName;
	}
}
