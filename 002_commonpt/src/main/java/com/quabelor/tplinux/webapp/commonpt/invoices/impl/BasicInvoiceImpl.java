/*
 * Holds an invoice's Commons Chain context and gives typed reads of its entries. A caller first
 * hands in the context with setContext and then calls init. init asks InvoiceBuilderFactory for a
 * builder chosen from that context, lets the builder work against the database connection, and
 * copies the builder's resulting entries back into the same context. Each getter looks up one
 * InvoiceContextEnum key and casts the value, falling back to null, -1 or false only while no
 * context has been set.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.impl;

import com.quabelor.tplinux.webapp.base.TPConnection;
import com.quabelor.tplinux.webapp.commonpt.invoices.builders.InvoiceBuilderFactory;
import com.quabelor.tplinux.webapp.commonpt.invoices.builders.InvoiceBuilderInterface;
import com.quabelor.tplinux.webapp.commonpt.invoices.interfaces.BasicInvoiceInterface;
import com.quabelor.tplinux.webapp.commonpt.invoices.util.InvoiceContextEnum;
import com.quabelor.tplinux.webapp.commonpt.invoices.util.InvoiceProcessingException;

import java.sql.SQLException;

import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;

public class BasicInvoiceImpl implements BasicInvoiceInterface {

	private static final Logger logger = Logger.getLogger(BasicInvoiceImpl.class);

	/**
	 * The caller and init share this object, because init writes into the same context that
	 * setContext received, so the caller also sees the built entries.
	 */
	Context context;

	public BasicInvoiceImpl() {
		logger.debug("@constructor");
		logger.debug("constructor@");
	}

	@Override
	public void setContext(Context _context) {
		logger.debug("@setContext");
		context = _context;
		logger.debug("setContext@");
	}

	@Override
	public void init(TPConnection _connection) throws SQLException,InvoiceProcessingException{
		logger.debug("@init");
		// The factory receives this context to choose the builder, so setContext must be called
		// before init.
		InvoiceBuilderInterface _builder = InvoiceBuilderFactory.getInvoiceBuilder(context);
		_builder.build(_connection);
		// putAll overwrites keys that are already present, so values computed by the builder
		// replace any the caller supplied under the same key.
		context.putAll(_builder.getContext());
		logger.debug("init@");
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public String getBusinessdate() {
		String _result = null;
		if (null != context) {
			_result = (String) context.get(InvoiceContextEnum.BUSINESSDATE.toString());
		}
		return _result;
	}

	@Override
	public String getFormat() {
		String _result = null;
		if (null != context) {
			_result = (String) context.get(InvoiceContextEnum.FORMAT.toString());
		}
		return _result;
	}

	@Override
	public int getInvoiceNumber() {
		// Once a context is set, the INVNMBR entry must hold an Integer, because a missing entry
		// cannot be unboxed to int; -1 comes back only when there is no context at all.
		int _result = -1;
		if (null != context) {
			_result = (Integer) context.get(InvoiceContextEnum.INVNMBR.toString());
		}
		return _result;
	}

	@Override
	public String getReport() {
		String _result = null;
		if (null != context) {
			_result = (String) context.get(InvoiceContextEnum.REPORT.toString());
		}
		return _result;
	}

	@Override
	public String getSource() {
		String _result = null;
		if (null != context) {
			_result = (String) context.get(InvoiceContextEnum.SOURCE.toString());
		}
		return _result;
	}

	@Override
	public int getTerminalNumber() {
		int _result = -1;
		if (null != context) {
			_result = (Integer) context.get(InvoiceContextEnum.TERMNMBR.toString());
		}
		return _result;
	}
	
	@Override
	public int getTransactionNumber() {
		int _result = -1;
		if (null != context) {
			_result = (Integer) context.get(InvoiceContextEnum.TRANSNMBR.toString());
		}
		return _result;
	}
	
	@Override
	public int getInvoiceTerminalNumber() {
		int _result = -1;
		if (null != context) {
			_result = (Integer) context.get(InvoiceContextEnum.INVTERMNMBR.toString());
		}
		return _result;
	}

	@Override
	public int getDocumentType() {
		int _result = -1;
		if (null != context) {
			_result = (Integer) context.get(InvoiceContextEnum.DOCTYPE.toString());
		}
		return _result;
	}

	@Override
	public boolean isReprint() {
		boolean _result = false;
		if (null != context) {
			// When a context exists, the REPRINT entry must be a Boolean; false is the fallback
			// only for a missing context.
			_result = (Boolean) context.get(InvoiceContextEnum.REPRINT.toString());
		}
		return _result;
	}

	@Override
	public String getInvoiceType() {
		String _result = null;
		if (null != context) {
			_result = (String) context.get(InvoiceContextEnum.INVOICETYPE.toString());
		}
		return _result;
	}

}
