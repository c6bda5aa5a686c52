/*
 * Takes a multipart file upload inside a Cocoon pipeline and passes the stored file's name on to a
 * "dbimport" page. act resets its settings and resolves the upload directory, creating it if it is
 * missing. It then reads the Part sent under "filename" and goes back to "formular.html" with an
 * error parameter when that part is absent or empty. Otherwise saveFile copies the bytes and
 * reports success as a boolean, which act turns into an IOException on failure. The returned map
 * holds the next CRequest under "1" and an empty string under "2".
 */
package com.quabelor.tplinux.webapp.storemgnt.tools;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.logger.Logger;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.cocoon.acting.AbstractAction;
import org.apache.cocoon.environment.Context;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.cocoon.servlet.multipart.Part;

public class FileUploadAction extends AbstractAction implements ThreadSafe {
    static String SVNid = "SVN$Id: FileUploadAction.java 7702 2008-03-11 07:56:07Z jdoe $";

    /**
     * These values are compared case-insensitively with parOverwriteFile to choose between
     * renaming, refusing or overwriting when the target file already exists.
     */
    private static final String OVERWRITE_DENY = "deny";
    private static final String OVERWRITE_ALLOW = "allow";
    private static final String OVERWRITE_RENAME = "rename";

    /**
     * Default value for upload directory.
     */
    private static final String DEFAULT_PARAM_UPLOAD_DIRECTORY_VALUE = "/home/tplinux/impexp/";

    /**
     * Both settings are reassigned at the start of every act call, so no value from an earlier
     * request carries over in them.
     */
    private String parUploadDirectory;
    private String parOverwriteFile;

    private static Logger myLogger;
    private boolean isDebugEnabled;
    private boolean isWarnEnabled;
    private boolean isErrorEnabled;

    public Map act(Redirector redirector, SourceResolver resolver, Map objectModel, String action, Parameters parameters)
            throws Exception {

        Map returnMap = new HashMap();
        parUploadDirectory = DEFAULT_PARAM_UPLOAD_DIRECTORY_VALUE;

        parOverwriteFile = OVERWRITE_ALLOW;

        try {

            Request request = ObjectModelHelper.getRequest(objectModel);
            Context context = ObjectModelHelper.getContext(objectModel);

            CRequest myRequest = new CRequest(request);

            Request httpRequest = request;
            File pathName = new File(parUploadDirectory);
            // The default is absolute, so this runs only for a relative value; one without a
            // leading slash is first prefixed with the default, e.g. "in" becomes
            // "/home/tplinux/impexp/in", then mapped through the context's real path.
            if (!pathName.isAbsolute()) {

                if (parUploadDirectory.indexOf('/') != 0) {
                    parUploadDirectory = DEFAULT_PARAM_UPLOAD_DIRECTORY_VALUE + parUploadDirectory;
                }
                pathName = new File(context.getRealPath(parUploadDirectory));
            }
            if (isDebugEnabled) {
                logDebug("absolute upload directory is: " + pathName.getAbsolutePath());
            }
            // The result of mkdirs is not checked; a directory that still does not exist shows up
            // later, when saveFile cannot open the target.
            if (!pathName.exists()) {
                pathName.mkdirs();
                if (isDebugEnabled) {
                    logDebug("directory path does not exist creating directories: " + pathName.getAbsolutePath()
                            + " successfully: " + pathName.exists());
                }

            }
            FileUploadInfo uploadInfo = new FileUploadInfo();
            uploadInfo.setFormFieldName("filename");
            // If the "filename" value is not a Part, the cast throws ClassCastException, which the
            // catch at the end prints and rethrows.
            Part formField = (Part) httpRequest.get(uploadInfo.getFormFieldName());
			
            File target = null;

	
            // Both early exits return to "formular.html" and copy "id" into "ids"; a missing field
            // and a zero-byte upload get different filename_error keys.
            if (formField == null) {
                CRequest myRequestError = new CRequest(request);
                myRequestError.replaceParameter("filename_error", "1 :i18n:error_need_more_input");
                myRequestError.replaceParameter("ids", myRequestError.getParameter("id"));
                myRequestError.setPage("formular.html");
                returnMap.put("1", myRequestError);
                returnMap.put("2", "");
                return returnMap;
            }
            if (formField.getSize()==0) {
                CRequest myRequestError = new CRequest(request);
                myRequestError.replaceParameter("filename_error", "i18n:filesize_is_0");
                myRequestError.replaceParameter("ids", myRequestError.getParameter("id"));
                myRequestError.setPage("formular.html");
                returnMap.put("1", myRequestError);
                returnMap.put("2", "");
                return returnMap;
            }	
            // A null formField has already returned, so this always holds and target is set before
            // its use after the block.
            if (formField != null) {
            	boolean proceed = true;
                logDebug("not null");
                /* get name of the uploaded file */
                uploadInfo.setOriginalFileName(new File(formField.getUploadName().replace('\\', '/')).getName());
                logDebug("uploaded name " + formField.getUploadName());
                /* set the name of the uploaded file */
                uploadInfo.setUploadedFileName(uploadInfo.getOriginalFileName());
                String name = uploadInfo.getUploadedFileName();
                logDebug(" name " + name + " info upl name " + uploadInfo.getUploadedFileName());
                target = new File(pathName, name);
                logDebug("target exist?");
                // With parOverwriteFile set to "allow" above, neither branch matches and an
                // existing file is overwritten; "rename" would prefix a millisecond timestamp,
                // e.g. "1712_stock.csv", and "deny" would skip the save.
                if (target.exists() && parOverwriteFile.equalsIgnoreCase(OVERWRITE_RENAME)) {
                        uploadInfo.setUploadedFileName("" + System.currentTimeMillis() + "" + "_"
                                + uploadInfo.getOriginalFileName());
                        uploadInfo.setRenamed(true);
                        target = new File(pathName, uploadInfo.getUploadedFileName());
                } else if (target.exists() && parOverwriteFile.equalsIgnoreCase(OVERWRITE_DENY)) {
                	logDebug(" no )):");
                	proceed = false;
                    uploadInfo.setUploaded(false);
                }

                uploadInfo.setPhysicalFilePath(target.getAbsolutePath());
                if (proceed) {
                    logDebug("call savefile");
                    // saveFile catches its own exceptions and only returns false, so this throw is
                    // what carries a failed copy to the caller.
                    boolean saved = saveFile(formField, target);
                    uploadInfo.setUploaded(saved);
                    if (!saved) {
                        throw new IOException("could not save uploaded file to " + target.getAbsolutePath());
                    }
                    // A file named by the part's getFileName in the fixed work directory is
                    // renamed to "lastUploadedFile"; renameTo returns false instead of throwing,
                    // and that result is ignored.
                    File f = new File("/home/tplinux/webapp/WEB-INF/work/upload-dir/" + formField.getFileName());
                    File lastTargetFile = new File("/home/tplinux/webapp/WEB-INF/work/upload-dir/lastUploadedFile");
                    
                    f.renameTo(lastTargetFile);
                }
            }
            String returnValue = "";

            // The next page gets the final file name, which differs from the uploaded name when
            // the rename branch applied.
            myRequest.replaceParameter("filename", target.getName());
            myRequest.setPage("dbimport");
            returnMap.put("1", myRequest);
            returnMap.put("2", returnValue);

        }catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return returnMap;
    }

    /**
     * Copies the part's stream to target and returns true only if copying and closing raised
     * nothing and the target exists afterwards; failures are logged, never thrown.
     */
    private boolean saveFile(Part formField, File target) {
        // copy the file from the temporary upload directory to the target destination directory
        if (isDebugEnabled) {
            myLogger.debug("saving file to " + target.getAbsolutePath());
        }
        BufferedInputStream bufferedIS = null;
        BufferedOutputStream bufferedOS = null;
        boolean isSave = true;
        byte[] buffer = new byte[8192];
        int len = 0;
        try {
            bufferedIS = new BufferedInputStream(formField.getInputStream());
            bufferedOS = new BufferedOutputStream(new FileOutputStream(target));
            // read returns -1 at end of stream and may fill less than the buffer, so only len
            // bytes are written; a 10000-byte upload goes out as 8192 then 1808 bytes.
            while ((len = bufferedIS.read(buffer, 0, buffer.length)) != -1) {
                bufferedOS.write(buffer, 0, len);
            }
        } catch (FileNotFoundException e) {
            isSave = false;
            if (isErrorEnabled) {
                logError("FileNotFoundException: " + e.toString());
            }
            e.printStackTrace();
        } catch (IOException e) {
            isSave = false;
            if (isErrorEnabled) {
                logError("IOException: " + e.toString());
            }
            e.printStackTrace();
        } catch (Exception e) {
            isSave = false;
            if (isErrorEnabled) {
                logError("Exception: " + e.toString());
            }
            e.printStackTrace();
        } finally {
            // An IOException on either close marks the save as failed and skips any close steps
            // after it.
            try {
                if (bufferedIS != null) {
                    bufferedIS.close();
                }
                if (bufferedOS != null) {
                    bufferedOS.flush();
                    bufferedOS.close();
                }
            } catch (IOException e) {
                isSave = false;
                if (isErrorEnabled) {
                    logError("IOException: " + e.toString());
                }
                e.printStackTrace();
            }
        }
        // set an error if the target is not there
        if (!target.exists()) {
            logError("target does not exist: " + target + ":");
            isSave = false;
        }
        if (isSave && isDebugEnabled) {
            logDebug("file saved " + target.getAbsolutePath());
        } else if (!isSave) {
            logDebug("Save Unsuccessful" + isSave);

        } else {
        	logDebug("Save Successful" + isSave);
        }
        return isSave;

    }
    /**
     * All three helpers write through myLogger.debug and only when isDebugEnabled is true, so
     * warning and error messages appear at debug level or not at all.
     */
    private void logDebug(String message) {
        if (isDebugEnabled) {
            myLogger.debug(message);
        }
    }
    private void logWarning(String message) {
        if (isDebugEnabled) {
            myLogger.debug(message);
        }
    }
    private void logError(String message) {
        if (isDebugEnabled) {
            myLogger.debug(message);
        }
    }

}
