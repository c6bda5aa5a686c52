package com.quabelor.tplinux.webapp.commonpt.saft;

/**
 * Exception to be thrown during XML generatation process
 * 
 */
public class SAFTProcessingException extends Exception {

  private static final long serialVersionUID = 1L;

  public SAFTProcessingException() {}

  /**
   * @param message
   */
  public SAFTProcessingException (String message) {
    // SAFTConfigPersistAction shows this message directly on the page, so pass an I18NMessagesEnum
    // text.
    super(message);
  }

  /**
   * @param cause
   */
  public SAFTProcessingException (Throwable cause) {
    super(cause);
  }

  /**
   * @param message
   * @param cause
   */
  public SAFTProcessingException (String message,Throwable cause) {
    
    super(message,cause);
  }

}
