package com.quabelor.tplinux.webapp.storemgnt.tools;

/**
 * JavaBean object to store the parameters of "Data Capture Files" 
 * export.
 * 
 * 
 */
public class DCFExpParams {
	
	private String 		sSrcTarget;
	
	static String SVNid = "SVN$Id: DCFExpParams.java 971 2005-11-25 15:24:29Z bjones $";
	
    private String[]	sRecordType;				
    private String		sOutputDevice;
    private String		sDataCaptFile;		// to which file should the data be written
    private String 		sDelimiter;				
	private String		sExpPath;
	private String		sFileName;
	private String		sBeginDateTime;
	private String		sEndDateTime;
	private String 		sBeginCashierNumber;
	private String		sEndCashierNumber;
	private String		sBeginTermNumber;
	private String		sEndTermNumber;
	private String		sBeginTxNumber;
	private String 		sEndTxNumber;

	public DCFExpParams() {}

	
	
	/**
	 * @return Returns the sRecordType.
	 */
	public String[] getSRecordType() {
		return sRecordType;
	}
	/**
	 * @param recordType The sRecordType to set.
	 */
	public void setSRecordType(String[] recordType) {
		sRecordType = recordType;
	}
	/**
	 * @return Returns the sOutputDevice.
	 */
	public String getSOutputDevice() {
		return sOutputDevice;
	}
	/**
	 * @param outputDevice The sOutputDevice to set.
	 */
	public void setSOutputDevice(String outputDevice) {
		sOutputDevice = outputDevice;
	}
	/**
	 * @return Returns the sDataCaptFile.
	 */
	public String getSDataCaptFile() {
		return sDataCaptFile;
	}
	/**
	 * @param dataCaptFile The sDataCaptFile to set.
	 */
	public void setSDataCaptFile(String dataCaptFile) {
		sDataCaptFile = dataCaptFile;
	}
	/**
	 * @return Returns the sDelimiter.
	 */
	public String getSDelimiter() {
		return sDelimiter;
	}
	/**
	 * @param delimiter The sDelimiter to set.
	 */
	public void setSDelimiter(String delimiter) {
		sDelimiter = delimiter;
	}
	/**
	 * @return Returns the sExpPath.
	 */
	public String getSExpPath() {
		return sExpPath;
	}
	/**
	 * @param expPath The sExpPath to set.
	 */
	public void setSExpPath(String expPath) {
		sExpPath = expPath;
	}
	/**
	 * @return Returns the sFileName.
	 */
	public String getSFileName() {
		return sFileName;
	}
	/**
	 * @param fileName The sFileName to set.
	 */
	public void setSFileName(String fileName) {
		sFileName = fileName;
	}
	/**
	 * @return Returns the sBeginDateTime.
	 */
	public String getSBeginDateTime() {
		return sBeginDateTime;
	}
	/**
	 * @param beginDateTime The sBeginDateTime to set.
	 */
	public void setSBeginDateTime(String beginDateTime) {
		sBeginDateTime = beginDateTime;
	}
	/**
	 * @return Returns the sEndDateTime.
	 */
	public String getSEndDateTime() {
		return sEndDateTime;
	}
	/**
	 * @param endDateTime The sEndDateTime to set.
	 */
	public void setSEndDateTime(String endDateTime) {
		sEndDateTime = endDateTime;
	}
	/**
	 * @return Returns the sBeginCashierNumber.
	 */
	public String getSBeginCashierNumber() {
		return sBeginCashierNumber;
	}
	/**
	 * @param beginCashierNumber The sBeginCashierNumber to set.
	 */
	public void setSBeginCashierNumber(String beginCashierNumber) {
		sBeginCashierNumber = beginCashierNumber;
	}
	/**
	 * @return Returns the sEndCashierNumber.
	 */
	public String getSEndCashierNumber() {
		return sEndCashierNumber;
	}
	/**
	 * @param endCashierNumber The sEndCashierNumber to set.
	 */
	public void setSEndCashierNumber(String endCashierNumber) {
		sEndCashierNumber = endCashierNumber;
	}
	/**
	 * @return Returns the sBeginTermNumber.
	 */
	public String getSBeginTermNumber() {
		return sBeginTermNumber;
	}
	/**
	 * @param beginTermNumber The sBeginTermNumber to set.
	 */
	public void setSBeginTermNumber(String beginTermNumber) {
		sBeginTermNumber = beginTermNumber;
	}
	/**
	 * @return Returns the sEndTermNumber.
	 */
	public String getSEndTermNumber() {
		return sEndTermNumber;
	}
	/**
	 * @param endTermNumber The sEndTermNumber to set.
	 */
	public void setSEndTermNumber(String endTermNumber) {
		sEndTermNumber = endTermNumber;
	}
	/**
	 * @return Returns the sBeginTxNumber.
	 */
	public String getSBeginTxNumber() {
		return sBeginTxNumber;
	}
	/**
	 * @param beginTxNumber The sBeginTxNumber to set.
	 */
	public void setSBeginTxNumber(String beginTxNumber) {
		sBeginTxNumber = beginTxNumber;
	}
	/**
	 * @return Returns the sEndTxNumber.
	 */
	public String getSEndTxNumber() {
		return sEndTxNumber;
	}
	/**
	 * @param endTxNumber The sEndTxNumber to set.
	 */
	public void setSEndTxNumber(String endTxNumber) {
		sEndTxNumber = endTxNumber;
	}
	/**
	 * @return Returns the sSrcTarget.
	 */
	public String getSSrcTarget() {
		return sSrcTarget;
	}
	/**
	 * @param srcTarget The sSrcTarget to set.
	 */
	public void setSSrcTarget(String srcTarget) {
		sSrcTarget = srcTarget;
	}
}
