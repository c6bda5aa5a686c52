/*
 * Holds a credit note's data in a commons-chain Context and exposes it through typed getters. Call
 * setContext before init: init hands that context to a builder from CreditNoteBuilderFactory, runs
 * it against the given connection, then merges the builder's entries back into the same context.
 * Each getter reads one key named by InvoiceContextEnum and returns null, -1 or false while no
 * context has been set.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.impl;

import com.quabelor.tplinux.webapp.base.TPConnection;
import com.quabelor.tplinux.webapp.commonpt.invoices.builders.CreditNoteBuilderFactory;
import com.quabelor.tplinux.webapp.commonpt.invoices.builders.InvoiceBuilderInterface;
import com.quabelor.tplinux.webapp.commonpt.invoices.interfaces.BasicInvoiceInterface;
import com.quabelor.tplinux.webapp.commonpt.invoices.util.InvoiceContextEnum;
import com.quabelor.tplinux.webapp.commonpt.invoices.util.InvoiceProcessingException;

import java.sql.SQLException;

import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;

public class BasicCreditNoteImpl implements BasicInvoiceInterface {
  private static final Logger logger = Logger.getLogger(BasicCreditNoteImpl.class);
  /**
   * Stored by reference from setContext, so entries that init merges in also show up in the
   * caller's own Context object.
   */
  Context context;

  public BasicCreditNoteImpl () {
    logger.debug("@constructor");
    logger.debug("constructor@");
  }

  public void setContext(Context _context) {
    logger.debug("@setContext");
    context = _context;
    logger.debug("setContext@");
  }

  public void init(TPConnection _connection) throws SQLException, InvoiceProcessingException {
    logger.debug("@init");
    // The builder is chosen from the current context, so context must already be set; the builder
    // then does its work through the supplied connection.
    InvoiceBuilderInterface _builder = CreditNoteBuilderFactory.getCreditNoteBuilder(context);
    _builder.build(_connection);
    // putAll copies every builder entry into this context and overwrites existing keys, so a call
    // like getInvoiceNumber afterwards sees the built values.
    this.context.putAll(_builder.getContext());
    logger.debug("init@");
  }

  public Context getContext() {
    return this.context;
  }

  public String getBusinessdate() {
    String _result = null;

    if (null != this.context) {
      _result = (String) this.context.get(InvoiceContextEnum.BUSINESSDATE.toString());
    }
    return _result;
  }

  public String getFormat() {
    String _result = null;

    if (null != this.context) {
      _result = (String) this.context.get(InvoiceContextEnum.FORMAT.toString());
    }
    return _result;
  }

  public int getInvoiceNumber() {
    // Returns -1 only when there is no context; if the context exists but lacks the key, unboxing
    // the null Integer throws NullPointerException.
    int _result = -1;

    if (null != this.context) {
      _result = (Integer) this.context.get(InvoiceContextEnum.INVNMBR.toString());
    }
    return _result;
  }

  public String getReport() {
    String _result = null;

    if (null != this.context) {
      _result = (String) this.context.get(InvoiceContextEnum.REPORT.toString());
    }
    return _result;
  }

  public String getSource() {
    String _result = null;

    if (null != this.context) {
      _result = (String) this.context.get(InvoiceContextEnum.SOURCE.toString());
    }
    return _result;
  }

  public int getTerminalNumber() {
    int _result = -1;

    if (null != this.context) {
      _result = (Integer) this.context.get(InvoiceContextEnum.TERMNMBR.toString());
    }
    return _result;
  }

  public int getTransactionNumber() {
    int _result = -1;

    if (null != this.context) {
      _result = (Integer) this.context.get(InvoiceContextEnum.TRANSNMBR.toString());
    }
    return _result;
  }

  public int getInvoiceTerminalNumber() {
    int _result = -1;

    if (null != this.context) {
      _result = (Integer) this.context.get(InvoiceContextEnum.INVTERMNMBR.toString());
    }
    return _result;
  }

  public int getDocumentType() {
    int _result = -1;

    if (null != this.context) {
      _result = (Integer) this.context.get(InvoiceContextEnum.DOCTYPE.toString());
    }
    return _result;
  }

  public boolean isReprint() {
    // Returns false only when there is no context; a missing REPRINT key fails on unboxing, just
    // like the int getters.
    boolean _result = false;

    if (null != this.context) {
      _result = (Boolean) this.context.get(InvoiceContextEnum.REPRINT.toString());
    }
    return _result;
  }

  public String getInvoiceType() {
    String _result = null;

    if (null != this.context) {
      _result = (String) this.context.get(InvoiceContextEnum.INVOICETYPE.toString());
    }
    return _result;
  }
}
