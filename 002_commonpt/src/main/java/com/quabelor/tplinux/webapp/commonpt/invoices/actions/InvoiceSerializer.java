/*
 * Extends the FOP serializer so that the rendered document can also be stored on disk. The file
 * and path parameters from setup name the target file. When setOutputStream is called, the
 * response stream and a FileOutputStream on that file are combined. If the parameters are missing
 * or the file cannot be opened, only the response stream is used, so the document is still served
 * but not saved.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.actions;

import com.quabelor.tplinux.webapp.commonpt.invoices.util.MultipleOutputStream;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.avalon.framework.parameters.ParameterException;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.serialization.FOPSerializer;
import org.apache.log4j.Logger;

/*
 * Uses a MultipleOutputStream to write the result to the response and to a file.
 */
public class InvoiceSerializer extends FOPSerializer{
	
	private static final Logger logger = Logger.getLogger(InvoiceSerializer.class);
	
	private static final String ERR_PARAM = "Something is wrong with parameters!";
	protected static final String ERR_MSG = "Could not get the file output stream to save the document!";
	
	protected String file = null;
	protected String path = null;
	



	@Override
	public void setup(Parameters parameters) {
		
		logger.debug("@setup");
		
		super.setup(parameters);
		

		
		try{
			file = parameters.getParameter("file");
			// A missing parameter clears both fields, which makes setOutputStream skip the file
			// copy.
			path = parameters.getParameter("path");
		}catch(ParameterException e){
			logger.error(ERR_PARAM,e);
			file = null;
			path = null;
		}
		
		logger.debug("setup@");
	}
	
	@Override
	public void setOutputStream(OutputStream out){
		
		logger.debug("@setOutputStream");
		
		MultipleOutputStream _mos = new MultipleOutputStream();
		
		OutputStream _os = null;
		String _filepath = null;
		
		try{
			if (file == null || path == null) {
				throw new IllegalArgumentException(ERR_PARAM);
			}
			// Joins path and file with the platform separator, e.g. path "/data/inv" and file
			// "123.pdf" give "/data/inv/123.pdf" on Unix.
			_filepath = path + System.getProperty("file.separator")+file;
			_os = new FileOutputStream(_filepath);
			_mos.addOutputStream(out);
			_mos.addOutputStream(_os);
			
			// this method calls the setOutputStream method of the class FOPSerializer
			super.setOutputStream(_mos);

		}catch (Exception e){
			logger.error(ERR_MSG,e);
			// Fallback: the document is still written to the response alone.
			try{
				super.setOutputStream(out);
			}catch (Exception e2){
				logger.error(ERR_MSG,e2);
			}
		}
		logger.debug("setOutputStream@");
	}
	

}
