/*
 * Checked exception, a Cocoon ProcessingException, that runScript throws to wrap an IOException
 * raised while starting or waiting on a command.
 */
package com.quabelor.tplinux.webapp.commonpt.singletons.process;

import org.apache.cocoon.ProcessingException;

public class ProcessManagerException extends ProcessingException {

	private static final long serialVersionUID = 1L;

	public ProcessManagerException(String message) {

		super(message);
	}

	public ProcessManagerException(Exception ex) {

		super(ex);
	}

	public ProcessManagerException(String message, Throwable t) {

		super(message, t);
	}
}
