/*
 * Records a new invoice for a transaction in a Cocoon sitemap action. It follows the same pool,
 * store, context and BasicInvoiceImpl path as the reprint action, but marks the context as not a
 * reprint and adds customer data from the request. After the result map is filled, a customer
 * number in the request triggers a CustomerUpdaterCommand on the still-open connection. Errors
 * from that command are only logged, so they never change the reported outcome. The connection is
 * closed in finally, and ID and DEFAULT_PAGE are added to the result on every path.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.actions;

import com.quabelor.tplinux.webapp.base.TPConnection;
import com.quabelor.tplinux.webapp.commonpt.invoices.impl.BasicInvoiceImpl;
import com.quabelor.tplinux.webapp.commonpt.invoices.interfaces.BasicInvoiceInterface;
import com.quabelor.tplinux.webapp.commonpt.invoices.util.CustomerUpdaterCommand;
import com.quabelor.tplinux.webapp.commonpt.invoices.util.InvoiceContextEnum;
import com.quabelor.tplinux.webapp.commonpt.invoices.util.InvoiceProcessingException;
import com.quabelor.tplinux.webapp.commonpt.misc.I18NMessagesEnum;
import com.quabelor.tplinux.webapp.commonpt.misc.RequestParamsEnum;

import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.excalibur.datasource.DataSourceComponent;
import org.apache.avalon.framework.component.ComponentException;
import org.apache.avalon.framework.component.ComponentManager;
import org.apache.avalon.framework.component.ComponentSelector;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.cocoon.acting.ConfigurableComposerAction;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.commons.chain.Context;
import org.apache.commons.chain.impl.ContextBase;
import org.apache.log4j.Logger;

/*
 * Creates the new invoice
 */
public class NewInvoiceAction extends ConfigurableComposerAction implements ThreadSafe {

	private static final Logger logger = Logger.getLogger(NewInvoiceAction.class);
	
	protected boolean DEBUG = false;

	protected ComponentSelector selector = null;

	@Override
	public void compose(ComponentManager manager) throws ComponentException {
		
		super.compose(manager);
		// Resolved once when the component is composed; act selects pools through this field, so
		// compose must have run first.
		selector = (ComponentSelector) manager.lookup(DataSourceComponent.ROLE + "Selector");
	}

	public Map act(Redirector redirector, SourceResolver resolver, Map objectModel, String src, Parameters parameters)
			throws Exception {
		
		logger.debug("@act");
		
		


		Map _result = new HashMap();

		Request _request = null;
		String _requestString = null;
		String _id = null;
		String _val = null;
		TPConnection _connection = null;
		DataSourceComponent _datasource = null;
		Context _invoiceContext = null;
		BasicInvoiceInterface _invoice = null;

		try {
			logger.debug("@ enclosed section");
			_request = ObjectModelHelper.getRequest(objectModel);
			_id = _request.getParameter("id");

			String pool = _request.getParameter("pool");
			// A missing or empty pool parameter falls back to "webapp", and a missing store
			// selection becomes an empty string.
			if (null == pool || pool.length() < 1) {
				pool = "webapp";
			}
			String _activeStore = _request.getParameter("storeSelection");
			if(_activeStore==null){
				_activeStore ="";
			}
			logger.debug("@ enclosed section AAAA");
			_datasource = (DataSourceComponent) selector.select(pool);
			logger.debug("@ enclosed section BBBB");
			_connection = new TPConnection(_datasource.getConnection(),_activeStore, DEBUG);
			logger.debug("enclosed section @");

			logger.debug("@ creation of context");
			_invoiceContext = new ContextBase();
			// a new invoice is not a reprint
			_invoiceContext.put(InvoiceContextEnum.REPRINT.toString(), Boolean.FALSE);

			// A missing or non-numeric terminal or transaction number throws
			// NumberFormatException, which leads to RESULT "0" with the INVOICE_ERROR_PROCESS
			// title.
			_invoiceContext.put(InvoiceContextEnum.TERMNMBR.toString(),
					Integer.parseInt(_request.getParameter(RequestParamsEnum.TERMNMBR.toString())));
			_invoiceContext.put(InvoiceContextEnum.TRANSNMBR.toString(),
					Integer.parseInt(_request.getParameter(RequestParamsEnum.MY_TRANSNMBR.toString())));
			_invoiceContext.put(InvoiceContextEnum.BUSINESSDATE.toString(),
					_request.getParameter(RequestParamsEnum.MY_BUSINESSDATE.toString()));

			
			
			// The fiscal number is stored as a Long and is always present: an absent or empty
			// parameter gives 0, while a non-numeric one fails the whole action.
			_val = _request.getParameter(RequestParamsEnum.MY_CUST_FISCAL_NUMBER.toString());
			if(null!=_val && _val.length()>0){
				_invoiceContext.put(InvoiceContextEnum.CUST_FISCAL_NMBR.toString(),Long.parseLong(_val));
			}else{
				_invoiceContext.put(InvoiceContextEnum.CUST_FISCAL_NMBR.toString(),new Long(0));
			}		
			
			
			// The customer number is put in only when non-empty; leaving it out later skips the
			// customer update.
			_val = _request.getParameter(RequestParamsEnum.MY_CUST_NUMBER.toString());
			if(null!=_val && _val.length()>0){
				_invoiceContext.put(InvoiceContextEnum.CUST_NMBR.toString(), Integer.parseInt(_val));
			}
			
			// Name, address and zip code are copied as they come and may be null.
			_invoiceContext.put(InvoiceContextEnum.CUST_NAME.toString(),
					_request.getParameter(RequestParamsEnum.MY_CUST_NAME.toString()));
			_invoiceContext.put(InvoiceContextEnum.CUST_ADDRESS.toString(),
					_request.getParameter(RequestParamsEnum.MY_CUST_ADDRESS.toString()));
			_invoiceContext.put(InvoiceContextEnum.CUST_ZIPCODE.toString(),
					_request.getParameter(RequestParamsEnum.MY_CUST_ZIPCODE.toString()));
			
			logger.debug("@ creation of context");
			_invoice = new BasicInvoiceImpl();
			_invoice.setContext(_invoiceContext);
			_invoice.init(_connection);

			_result.put(InvoiceContextEnum.BUSINESSDATE.toString(), _invoice.getBusinessdate());
			_result.put(InvoiceContextEnum.TERMNMBR.toString(), _invoice.getTerminalNumber());
			_result.put(InvoiceContextEnum.TRANSNMBR.toString(), _invoice.getTransactionNumber());
			_result.put(InvoiceContextEnum.INVTERMNMBR.toString(), _invoice.getInvoiceTerminalNumber());
			_result.put(InvoiceContextEnum.INVNMBR.toString(), _invoice.getInvoiceNumber());
			_result.put(InvoiceContextEnum.REPRINT.toString(), _invoice.isReprint());
			_result.put(InvoiceContextEnum.DOCTYPE.toString(), _invoice.getDocumentType());
			_result.put(InvoiceContextEnum.INVOICETYPE.toString(), _invoice.getInvoiceType());
			// RESULT is set to "1" before the customer update runs; an update failure cannot reset
			// it, because doCustomerUpdate catches everything.
			_result.put(InvoiceContextEnum.RESULT.toString(), "1");

			_requestString = _request.getContextPath() + "/commonpt/main.html" + "?title=i18n:"
					+ I18NMessagesEnum.INVOICE_PROCESSED.toString();
			

			
			// Gated on the customer number alone; the other customer fields do not trigger an
			// update.
			if (null != _invoiceContext.get(InvoiceContextEnum.CUST_NMBR.toString())){
				doCustomerUpdate(_connection, _invoiceContext);
			}
			
			
			
		} catch (InvoiceProcessingException ipe) {
			
			logger.error("@act",ipe);
			_result.put(InvoiceContextEnum.RESULT.toString(), "0");

			// The exception message is used as the i18n key of the page title.
			_requestString = _request.getContextPath() + "/commonpt/main.html" + "?title=i18n:" + ipe.getMessage();

		} catch (Exception e) {

			logger.error("@act",e);
			_result.put(InvoiceContextEnum.RESULT.toString(), "0");

			_requestString = _request.getContextPath() + "/commonpt/main.html" + "?title=i18n:"
					+ I18NMessagesEnum.INVOICE_ERROR_PROCESS.toString();

		} finally {

			// Releases the pooled connection on every path; the customer update above has already
			// finished using it by the time this runs.
			if (null != _connection && !_connection.isClosed()) {
				_connection.close();
				_connection = null;
			}

			_invoiceContext = null;
			_invoice = null;
			_request = null;
			_datasource = null;
		}

		// Added after the try block, so they are present whether or not the invoice succeeded; ID
		// may be null if the request lacked it.
		_result.put(InvoiceContextEnum.ID.toString(), _id);
		_result.put(InvoiceContextEnum.DEFAULT_PAGE.toString(), _requestString);
		
		logger.debug("act@");

		return _result;
	}

	/**
	 * Builds a separate context holding the open connection under the TPConnection class name plus
	 * every entry of the invoice context, then runs CustomerUpdaterCommand on it. Although
	 * InvoiceProcessingException is declared, every exception is caught and logged here, so
	 * callers never see an update failure.
	 */
	private void doCustomerUpdate(TPConnection _connection, Context _context) throws InvoiceProcessingException{

		Context _cuc_context = null;
		CustomerUpdaterCommand _cuc = null;

		try {

			_cuc_context = new ContextBase();
			_cuc_context.put(TPConnection.class.getName(), _connection);
			_cuc_context.putAll(_context);
			_cuc = new CustomerUpdaterCommand();
			_cuc.execute(_cuc_context);

		} catch (Exception x) {
			logger.error("@doCustomerUpdate:error updating invoice customer data!", x);
		}

	}
}
