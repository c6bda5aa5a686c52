/*
 * Thread that reads one stream of a child process line by line and logs each line. Once the stream
 * ends, it stores the lines joined without separators for getOutput.
 */
package com.quabelor.tplinux.webapp.commonpt.singletons.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class ProcessOutput extends Thread {

	private static final Logger logger = Logger.getLogger(ProcessOutput.class);

	private InputStream is = null;

	private String _output = null;

	public ProcessOutput(InputStream _is) {

		is = _is;
	}
	
	/**
	 * Returns null until run has read to the end of the stream without an IOException.
	 */
	public String getOutput(){
		
		return _output;
	}

	@Override
	public void run() {

		logger.info("started reading process output");

		try {

			String _line = null;

			InputStreamReader _isr = new InputStreamReader(is);

			BufferedReader _br = new BufferedReader(_isr);

			StringBuffer _sb = new StringBuffer();

			while ((_line = _br.readLine()) != null) {

				_sb.append(_line);

				logger.info(_line);

			}

			_output = _sb.toString();

			_sb = null;

		} catch (IOException e) {

			logger.error("exception while reading process output!", e);
		} finally {

			try {
				// Closes the stream whether reading ended normally or failed.
				is.close();
			} catch (IOException e) {
				logger.error("exception while closing process output!", e);
			}
		}

		logger.info("ended reading process output");
	}
}
