/*
 * Runs a credit note for one terminal transaction as a Cocoon action. compose must run first,
 * because act reads the data source selector it stores. act picks a pool from the request and
 * opens a TPConnection filtered by the selected store. It then fills a commons-chain context with
 * reprint set to false and with the terminal number, transaction number and business date from the
 * request, and passes it to BasicCreditNoteImpl through setContext followed by init. The returned
 * map holds the credit note's fields and result "1" on success, or "0" on any exception, plus the
 * request id and a page URL with an i18n title.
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

public class CreditNoteAction extends ConfigurableComposerAction  implements ThreadSafe {
	
	/** The log4j Logger */
	private static final Logger logger=Logger.getLogger(CreditNoteAction.class);
	
	/** 
	 * some internal objects 
	 */
    protected boolean DEBUG=false;
    /**
     * Set once by compose and only read by act; stays null until compose has run.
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
        // The selector is looked up under the data-source role with "Selector" appended, and act
        // picks a named pool from it.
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
			// A missing or empty pool parameter falls back to the "webapp" pool.
			if(null==pool || pool.length()<1) {
				pool="webapp";
			}
			/** 
			 * active store filter, empty if none selected
			 */
			String _activeStore= _request.getParameter("storeSelection");
			// An absent store selection becomes an empty string, so TPConnection gets a non-null
			// filter.
			if(_activeStore == null) { 
				_activeStore = "";
			}
			
			_datasource = (DataSourceComponent) this.selector.select(pool);
			// From here on the connection is closed in the finally block, whichever path is taken.
			_connection = new TPConnection(_datasource.getConnection(),_activeStore,DEBUG);
			
			_creditNoteContext = new ContextBase();
			// REPRINT false marks a first processing; CreditNoteReprintAction puts true here
			// instead.
			_creditNoteContext.put(InvoiceContextEnum.REPRINT.toString(),false);							
			// Integer.parseInt throws NumberFormatException if the parameter is missing or not
			// numeric (e.g. "12a"), which lands in the generic catch. The transaction number comes
			// from the MY_TRANSNMBR parameter, not a TRANSNMBR one.
			_creditNoteContext.put(InvoiceContextEnum.TERMNMBR.toString(),
						Integer.parseInt(_request.getParameter(RequestParamsEnum.TERMNMBR.toString())));
			_creditNoteContext.put(InvoiceContextEnum.TRANSNMBR.toString(),
						Integer.parseInt(_request.getParameter(RequestParamsEnum.MY_TRANSNMBR.toString())));
			_creditNoteContext.put(InvoiceContextEnum.BUSINESSDATE.toString(),
						_request.getParameter(RequestParamsEnum.MY_BUSINESSDATE.toString()));
			
			_creditNote = new BasicCreditNoteImpl();
			// The context must be set before init, so that init runs with the keys put above and
			// the open connection.
			_creditNote.setContext(_creditNoteContext);

			_creditNote.init(_connection);
			
			/** 
			 * basic information
			 */
			_result.put(InvoiceContextEnum.BUSINESSDATE.toString(),_creditNote.getBusinessdate());
			// These values are read back from the credit note after init, not echoed from the
			// request.
			_result.put(InvoiceContextEnum.TERMNMBR.toString(),_creditNote.getTerminalNumber());
			_result.put(InvoiceContextEnum.TRANSNMBR.toString(),_creditNote.getTransactionNumber());
			_result.put(InvoiceContextEnum.INVTERMNMBR.toString(),_creditNote.getInvoiceTerminalNumber());
			_result.put(InvoiceContextEnum.INVNMBR.toString(),_creditNote.getInvoiceNumber());
			_result.put(InvoiceContextEnum.REPRINT.toString(),_creditNote.isReprint());
			_result.put(InvoiceContextEnum.DOCTYPE.toString(),_creditNote.getDocumentType());
			// "1" marks success for the caller; both catch blocks put "0" under the same key.
			_result.put(InvoiceContextEnum.RESULT.toString(),"1");			
			// The success page is the context path plus commonpt/main.html?title=i18n: followed by
			// the processed-message key. For example, with context path "/app" it starts
			// "/app/commonpt/main.html?title=i18n:".
			_requestString = _request.getContextPath()+"/" + "commonpt/main.html" + "?title=i18n:" + I18NMessagesEnum.CREDIT_NOTE_PROCESSED.toString();
			
		}
		catch (InvoiceProcessingException ipe) {
			// This branch comes before the generic one, so the exception's message is used as the
			// i18n title key.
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
			// Any other failure, such as a bad number parameter or a failed pool lookup, gets the
			// generic credit-note error key.
			_requestString =  _request.getContextPath()+"/" + "commonpt/main.html" + "?title=i18n:" + I18NMessagesEnum.CREDIT_NOTE_ERROR_PROCESS.toString();
		}	
		finally {
			// The connection is closed only if it was opened and is still open. If select or
			// getConnection threw, it is null and this step is skipped.
			if(null!=_connection && !_connection.isClosed()) {
				_connection.close();_connection=null;
			}
			_creditNoteContext=null;
			_creditNote=null;
			_request = null;
			_datasource = null;
		}
		// ID and DEFAULT_PAGE are added after the try, so they appear on success and failure
		// alike. The id is null when the request has no id parameter.
		_result.put(InvoiceContextEnum.ID.toString(),_id);				
		_result.put(InvoiceContextEnum.DEFAULT_PAGE.toString(),_requestString);
		logger.debug("act@");
		return _result;
    }
}
