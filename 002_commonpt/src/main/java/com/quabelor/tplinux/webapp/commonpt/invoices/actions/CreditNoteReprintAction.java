/*
 * Reprints an existing credit note as a Cocoon action. It follows the same steps as the first-time
 * credit note action, but puts REPRINT true in the context and also returns the invoice type.
 * compose stores the data source selector that act needs. act then chooses a pool and store filter
 * from the request, opens a TPConnection, and builds the context from the terminal number,
 * transaction number and business date. It initialises BasicCreditNoteImpl with that context and
 * connection and copies the resulting fields into the map, with result "1" or "0", the request id
 * and a page URL.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.actions;

import com.quabelor.tplinux.webapp.base.TPConnection;
import com.quabelor.tplinux.webapp.commonpt.invoices.impl.BasicCreditNoteImpl;
import com.quabelor.tplinux.webapp.commonpt.invoices.interfaces.BasicInvoiceInterface;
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

public class CreditNoteReprintAction extends ConfigurableComposerAction  implements ThreadSafe {
	
	/** The log4j Logger */
	private static final Logger logger=Logger.getLogger(CreditNoteReprintAction.class);
	
	/** 
	 * some internal objects 
	 */
    protected boolean DEBUG=false;
    /**
     * Filled by compose and only read in act; act cannot select a pool while this is null.
     */
    protected ComponentSelector selector=null;
    
    /** 
     * process xml-cfg : lookup DataSource
     * 
     * @param manager
     * @throws ComponentException
     */
    public void compose(ComponentManager manager) throws ComponentException {
    	super.compose(manager);
        // Resolves the data source selector under the role name with "Selector" appended; each
        // request later selects a pool from it by name.
        selector = (ComponentSelector) manager.lookup(DataSourceComponent.ROLE+"Selector");
    }

	/** 
     * @see org.apache.cocoon.acting.ConfigurableComposerAction#act(org.apache.cocoon.environment.Redirector, org.apache.cocoon.environment.SourceResolver, java.util.Map, java.lang.String, org.apache.avalon.framework.parameters.Parameters)
     */
	public Map act(Redirector redirector, SourceResolver resolver, Map objectModel, String src, Parameters parameters) throws Exception {
		logger.debug("@act");
		Map 						_result	= new HashMap();
		Request						_request = null;
		String						_requestString = null;
		String                      _id		= null;
		String                      _val    	= null;
		TPConnection 				_connection = null;
		DataSourceComponent 		_datasource = null;
		Context						_creditNoteContext = null;
		BasicInvoiceInterface       _creditNote = null;
		
		try {
			_request=ObjectModelHelper.getRequest(objectModel);
			_id=_request.getParameter("id");
			
			String pool=_request.getParameter("pool");
			// Uses the "webapp" pool when the pool parameter is absent or empty.
			if(null==pool || pool.length()<1) {
				pool="webapp";
			}
			/** 
			 * active store filter, empty if none selected
			 */
			String _activeStore= _request.getParameter("storeSelection");
			// A missing storeSelection is turned into "", meaning no store is selected for the
			// connection filter.
			if(_activeStore == null) { 
				_activeStore = "";
			}
			
			_datasource = (DataSourceComponent) this.selector.select(pool);
			// Everything after this point relies on the finally block to close the connection.
			_connection = new TPConnection(_datasource.getConnection(),_activeStore,DEBUG);
			
			_creditNoteContext = new ContextBase();
			// true requests a reprint; this is the key difference from the first-time credit note
			// action.
			_creditNoteContext.put(InvoiceContextEnum.REPRINT.toString(),true);							
			// A missing or non-numeric terminal or transaction parameter makes parseInt throw,
			// sending control to the generic error branch. The transaction value is read from
			// MY_TRANSNMBR.
			_creditNoteContext.put(InvoiceContextEnum.TERMNMBR.toString(),
						Integer.parseInt(_request.getParameter(RequestParamsEnum.TERMNMBR.toString())));
			_creditNoteContext.put(InvoiceContextEnum.TRANSNMBR.toString(),
						Integer.parseInt(_request.getParameter(RequestParamsEnum.MY_TRANSNMBR.toString())));
			_creditNoteContext.put(InvoiceContextEnum.BUSINESSDATE.toString(),
						_request.getParameter(RequestParamsEnum.MY_BUSINESSDATE.toString()));
			
			_creditNote = new BasicCreditNoteImpl();
			
			_creditNote.setContext(_creditNoteContext);
			// init receives the connection only after setContext, so the reprint flag and
			// identifiers are already in place.
			_creditNote.init(_connection);
			
			/** 
			 * basic information
			 */
			_result.put(InvoiceContextEnum.BUSINESSDATE.toString(),_creditNote.getBusinessdate());
			// Each entry reflects the credit note's state after init, not the raw request
			// parameters.
			_result.put(InvoiceContextEnum.TERMNMBR.toString(),_creditNote.getTerminalNumber());
			_result.put(InvoiceContextEnum.TRANSNMBR.toString(),_creditNote.getTransactionNumber());
			_result.put(InvoiceContextEnum.INVTERMNMBR.toString(),_creditNote.getInvoiceTerminalNumber());
			_result.put(InvoiceContextEnum.INVNMBR.toString(),_creditNote.getInvoiceNumber());
			_result.put(InvoiceContextEnum.REPRINT.toString(),_creditNote.isReprint());
			_result.put(InvoiceContextEnum.DOCTYPE.toString(),_creditNote.getDocumentType());
			// Only the reprint action adds INVOICETYPE to the result map.
			_result.put(InvoiceContextEnum.INVOICETYPE.toString(),_creditNote.getInvoiceType());
			// "1" flags success; every catch path writes "0" to the same key.
			_result.put(InvoiceContextEnum.RESULT.toString(),"1");			
			// For example, with context path "/app" the page becomes
			// "/app/commonpt/main.html?title=i18n:" followed by the processed-message key.
			_requestString = _request.getContextPath()+"/" + "commonpt/main.html" + "?title=i18n:" + I18NMessagesEnum.CREDIT_NOTE_PROCESSED.toString();
			
		}
		catch (InvoiceProcessingException ipe) {
			// Comes first so a processing failure shows its own message key as the page title.
			logger.error("@act",ipe);
			_result.put(InvoiceContextEnum.RESULT.toString(),"0");
			/* 
			 * messages are stored in InvoiceProcessingException : use these 
			 */
			_requestString =  _request.getContextPath()+"/" + "commonpt/main.html" + "?title=i18n:" + ipe.getMessage();
		}		
		catch (Exception e) {
			logger.error("@act",e);
			_result.put(InvoiceContextEnum.RESULT.toString(),"0");
			// All other exceptions, including number parsing and data source failures, fall back
			// to the generic error key.
			_requestString =  _request.getContextPath()+"/" + "commonpt/main.html" + "?title=i18n:" + I18NMessagesEnum.CREDIT_NOTE_ERROR_PROCESS.toString();
		}	
		finally {
			// Skipped when the connection was never opened or is already closed; otherwise it is
			// closed and the reference dropped.
			if(null!=_connection && !_connection.isClosed()) {
				_connection.close();_connection=null;
			}
			_creditNoteContext=null;
			_creditNote=null;
			_request = null;
			_datasource = null;
		}
		// Added outside the try, so both outcomes carry the id (null if not sent) and the page to
		// show.
		_result.put(InvoiceContextEnum.ID.toString(),_id);				
		_result.put(InvoiceContextEnum.DEFAULT_PAGE.toString(),_requestString);
		logger.debug("act@");
		return _result;
    }
}
