package com.quabelor.tplinux.webapp.commonpt.additionalconfig;

public class AdditionalConfigurationException extends Exception {
	
	private static final long serialVersionUID = 1L;
	

	/**
	 * Create an <code>AdditionalConfigurationException</code> exception.
	 */
	public AdditionalConfigurationException() {
		super();
	}
	

	/**
	 * Create an <code>AdditionalConfigurationException</code> exception.
	 * 
	 * @param message the error message
	 */
	public AdditionalConfigurationException( String message ) {
		
		super ( message );
	}
	

	/**
	 * Create an <code>AdditionalConfigurationException</code> exception.
	 * 
	 * @param th the parent exception
	 */
	public AdditionalConfigurationException( Throwable th ) {
		
		super ( th );
	}
	

	/**
	 * Create an <code>AdditionalConfigurationException</code> exception.
	 * 
	 * @param message the error message
	 * @param th the parent exception
	 */
	public AdditionalConfigurationException( String message, Throwable th ) {
		
		super ( message, th );
	}
	

}
