package com.quabelor.tplinux.webapp.storemgnt.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Reads a process stream to its end on its own thread and appends everything, line breaks
 * included, to the given buffer.
 */
public class StreamReaderThread extends Thread {

	private static final Logger logger = Logger.getLogger(StreamReaderThread.class);

	private InputStream in;
	private StringBuffer out;

	public StreamReaderThread(InputStream in, StringBuffer out) {
		this.in = in;
		this.out = out;
	}

	@Override
	public void run() {
		try {
			InputStreamReader reader = new InputStreamReader(in);
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) != -1) {
				out.append(buf, 0, n);
			}
		} catch (IOException e) {
			logger.error("exception while reading process stream", e);
		}
	}
}
