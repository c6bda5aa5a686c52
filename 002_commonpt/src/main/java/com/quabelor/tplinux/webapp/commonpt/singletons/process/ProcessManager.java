/*
 * Runs an external command as a child process and returns its exit code. getInstance lazily
 * creates one shared ProcessManager. runScript starts two ProcessOutput threads that read the
 * child's stderr and stdout, waits for the child, then logs whatever text each reader has stored
 * so far.
 */
package com.quabelor.tplinux.webapp.commonpt.singletons.process;

import java.io.IOException;

import org.apache.log4j.Logger;

public class ProcessManager {

	private static final Logger logger = Logger.getLogger(ProcessManager.class);

	private static ProcessManager _instance = null;

	protected ProcessManager() {

	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ProcessManager getInstance() {

		if (null == _instance) {

			_instance = new ProcessManager();
		}

		return _instance;
	}

	/**
	 * Returns the child's exit code, or -1 if the wait is interrupted; an IOException destroys any
	 * started child and is rethrown wrapped.
	 */
	public int runScript(String[] _command) throws ProcessManagerException {

		int _result = -1;

		Process _child = null;

		int c = -1;

		try {

			_child = Runtime.getRuntime().exec(_command);

			ProcessOutput _out = new ProcessOutput(_child.getInputStream());

			ProcessOutput _err = new ProcessOutput(_child.getErrorStream());

			_err.start();
			
			_out.start();

			// wait child process finished
			_result = _child.waitFor();

			// Logs "not exited" when the reader has not yet stored its text.
			logger.debug("process error:" + (null==_err.getOutput()?"not exited":_err.getOutput()));
			
			logger.debug("process output:" + (null==_out.getOutput()?"not exited":_out.getOutput()));
			
		} catch (IOException e) {

			if (null != _child) {
				
				_child.destroy();
			}

			throw new ProcessManagerException(e);

		} catch (InterruptedException e) {

			if (null != _child) {

				_child.destroy();
			}

			logger.error("", e);
		}

		return _result;
	}
}
