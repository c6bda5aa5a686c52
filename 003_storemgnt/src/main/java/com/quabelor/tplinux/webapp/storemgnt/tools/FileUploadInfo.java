package com.quabelor.tplinux.webapp.storemgnt.tools;

import java.io.File;

class FileUploadInfo {
    /**
     * name of the uploaded form field.
     */
    private String formFieldName;

    /**
     * name of the original file name entered on the upload page.
     */
    private String originalFileName;

    /**
     * filename along the path for the upload.
     */
    private String physicalFilePath;

    /**
     * was the file renamed because there is already a file with its name.
     */
    private boolean renamed;

    /**
     * was the file uploaded?
     */
    private boolean uploaded;

    /**
     * name by which the file was uploaded
     */
    private String uploadedFileName;

    /**
     * Getter methods.
     * @return the formFieldName.
     */
    public String getFormFieldName() {
        return this.formFieldName;
    }

    /**
     * Setter methods.
     * @param formFieldName.
     */
    public void setFormFieldName(String formFieldName) {
        this.formFieldName = formFieldName;
    }

    /**
     * Getter methods.
     * @return the originalFileName.
     */
    public String getOriginalFileName() {
        return this.originalFileName;
    }

    /**
     * Setter methods.
     * @param originalFileName.
     */
    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    /**
     * Getter methods.
     * @return the physicalFilePath.
     */
    public String getPhysicalFilePath() {
        return this.physicalFilePath;
    }

    /**
     * Setter methods.
     * @param physicalPathName.
     */
    public void setPhysicalFilePath(String physicalPathName) {
        this.physicalFilePath = physicalPathName;
    }

    /**
     * Getter methods.
     * @return isRenamed.
     */
    public boolean isRenamed() {
        return this.renamed;
    }

    /**
     * Setter methods.
     * @param renamed.
     */
    public void setRenamed(boolean renamed) {
        this.renamed = renamed;
    }

    /**
     * Getter methods.
     * @return isUploaded.
     */
    public boolean isUploaded() {
        return this.uploaded;
    }

    /**
     * Setter methods.
     * @param isUploaded.
     */
    public void setUploaded(boolean isUploaded) {
        this.uploaded = isUploaded;
    }

    /**
     * Getter methods.
     * @return uploadedFileName.
     */
    public String getUploadedFileName() {
        return this.uploadedFileName;
    }

    /**
     * Setter methods. Strips everything up to the last separator of
     * either platform style.
     * @param uploadedFileName.
     */
    public void setUploadedFileName(String uploadedFileName) {
        String backslash = "\\";
        String slash = "/";
        int lastSeparator = Math.max(uploadedFileName.lastIndexOf(slash), uploadedFileName.lastIndexOf(backslash));
        this.uploadedFileName = uploadedFileName.substring(lastSeparator + 1);
    }

    /**
     * Method toString.
     * @return the FileUploadInfo as String.
     */
    public String toString() {
        return "FileUploadInfo: " + " isUploaded=" + isUploaded() + " isRenamed=" + isRenamed() + " getFormFieldName="
                + getFormFieldName() + " getOriginalFileName=" + getOriginalFileName() + " getPhysicalFilePath="
                + getPhysicalFilePath();
    }
}
