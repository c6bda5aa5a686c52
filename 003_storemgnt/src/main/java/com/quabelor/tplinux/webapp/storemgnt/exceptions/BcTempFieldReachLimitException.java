/*
 * Checked exception with no message or cause, which callers must declare or catch.
 */
package com.quabelor.tplinux.webapp.storemgnt.exceptions;

public class BcTempFieldReachLimitException
  extends Exception
{
  private static final long serialVersionUID = 1L;
  
  public BcTempFieldReachLimitException() {}
}
