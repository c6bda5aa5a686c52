/*
 * Cocoon action that saves the SAFT region, four tax levels and four tax codes from the request
 * into configtpl rows. It then returns where to redirect. act needs compose to have set the data
 * source selector first. It opens a TPConnection from the chosen pool, calls doIt, and picks a
 * message from the outcome. The connection is closed in finally. The result map carries the
 * default page URL with that message appended, plus the request's id.
 */
package com.quabelor.tplinux.webapp.commonpt.saft;

import com.quabelor.tplinux.webapp.base.TPConnection;
import com.quabelor.tplinux.webapp.commonpt.misc.Constants;
import com.quabelor.tplinux.webapp.commonpt.misc.I18NMessagesEnum;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.excalibur.datasource.DataSourceComponent;
import org.apache.avalon.framework.component.ComponentException;
import org.apache.avalon.framework.component.ComponentManager;
import org.apache.avalon.framework.component.ComponentSelector;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.acting.ConfigurableComposerAction;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;

/**
 * Title: SAFTConfigPersistAction
 * 
 * Description:Process the persisting of the new SAFT configuration into TPlinux
 * database.
 * 
 */
public class SAFTConfigPersistAction extends ConfigurableComposerAction {

    /**
     * Set by compose. Until then it is null, and the NullPointerException in act is caught and
     * reported as SAFT_CONFIG_NOT_SAVED.
     */
    protected ComponentSelector selector=null;
    /**
     * Passed to every TPConnection this action opens.
     */
    protected boolean DEBUG=false;

    private static final Logger logger =
        Logger.getLogger(com.quabelor.tplinux.webapp.commonpt.saft.SAFTConfigPersistAction.class);

    /*
     * (non-Javadoc)
     * @see
     * org.apache.cocoon.acting.ConfigurableComposerAction#act(org.apache.cocoon
     * .environment.Redirector, org.apache.cocoon.environment.SourceResolver,
     * java.util.Map, java.lang.String,
     * org.apache.avalon.framework.parameters.Parameters)
     */
     @Override public Map act(Redirector redirector,
                             SourceResolver resolver,
                             Map objectModel,
                             String source,
                             Parameters parameters) throws Exception {
        Map _m=null;
        Request _request=null;
        String _requestString=null;
        TPConnection _connection=null;
        DataSourceComponent _datasource=null;
        String _message=null;
        String _id=null;
         
        try {
            _m=new HashMap();
            _request=ObjectModelHelper.getRequest(objectModel);
            String pool=_request.getParameter(Constants.POOL_PARAM);
            // An absent or empty pool parameter falls back to the "webapp" pool.
            if (null == pool || pool.length()<1) {
              pool = Constants.POOL;
            }
            String _activeStore =_request.getParameter(Constants.STORE_SELECTION_PARAM);
            // A missing store selection becomes the empty string before it reaches TPConnection.
            if ( _activeStore == null ) {
                _activeStore = "";
            }
            _datasource = (DataSourceComponent)this.selector.select(pool);
            _connection = new TPConnection(_datasource.getConnection(),_activeStore,DEBUG);

            // The id is read before doIt, so it is returned in the map even when saving fails.
            _id=_request.getParameter(SAFTContextEnum.ID.toString());
            
            doIt(_request, _connection);

            _message = I18NMessagesEnum.SAFT_CONFIG_CORRECTLY_SAVED.toString();
            
        } catch (SAFTProcessingException e) {
            
            // The exception message is already the i18n text for an undefined region, so it is
            // shown unchanged.
            _message = e.getMessage();
            logger.error("Exception occurred when generating saft file!",e);
            
        } catch (Exception e) {
            // Covers a non-numeric or absent tax level from parseInt, SQL errors and failures to
            // get a connection.
            _message=I18NMessagesEnum.SAFT_CONFIG_NOT_SAVED.toString();
            logger.error("Exception occurred when generating saft file!",e);
        } finally {
            // Runs after both success and failure. The connection is closed only if it is still
            // open.
            if (null!=_connection&&!_connection.isClosed()) {
                _connection.close();
                _connection=null;
            }
        }
        
        // For example, context path "/tp" gives "/tp/commonpt/main.html?title=i18n:SAFT
        // configuration correctly saved".
        _requestString=_request.getContextPath() + 
                Constants.DEFAULT_PAGE + Constants.DEFAULT_PAGE_QUERY_STRING + _message;
        _m.put( SAFTContextEnum.DEFAULT_PAGE.toString(),_requestString);
        _m.put( SAFTContextEnum.ID.toString(),_id);
        return _m;
    }

    @Override public void compose(ComponentManager manager) throws ComponentException {
        super.compose(manager);
        // The selector is looked up under DataSourceComponent.ROLE followed by "Selector"; act
        // then selects a pool by name from it.
        selector=(ComponentSelector)manager.lookup(DataSourceComponent.ROLE+Constants.SELECTOR_PARAM);
    }

    /**
     * Stores the SAFT region, tax levels and tax codes from the request into
     * the configuration table.
     * 
     * @param request , the object that represents the incoming Request
     * @param connection , the database connection
     * @throws SQLException 
     * @throws SAFTProcessingException if no region is given
     */
    public void doIt (Request request, TPConnection connection) throws SAFTProcessingException, SQLException { 

        String _region = null;
        int _tax_level_0 = 0;
        int _tax_level_1 = 0;
        int _tax_level_2 = 0;
        int _tax_level_3 = 0;
        String _tax_code_0 = "";
        String _tax_code_1 = "";
        String _tax_code_2 = "";
        String _tax_code_3 = "";
        PreparedStatement _ps=null;
        // One statement serves all nine updates. Rows are only changed, never inserted, so a key
        // without an existing row for the subapp stays absent.
        String _sql="update configtpl set configvalue=? where configkey=? and subapp=?";


        _region = request.getParameter(SAFTContextEnum.REGION_CONFIG.toString());

        // parseInt runs before the region check. A missing or non-numeric level therefore throws
        // NumberFormatException and act reports "not saved" instead of "region undefined".
        _tax_level_0 = Integer.parseInt(request.getParameter(SAFTContextEnum.TAX_LEVEL_0.toString()));

        _tax_level_1 = Integer.parseInt(request.getParameter(SAFTContextEnum.TAX_LEVEL_1.toString()));

        _tax_level_2 = Integer.parseInt(request.getParameter(SAFTContextEnum.TAX_LEVEL_2.toString()));

        _tax_level_3 = Integer.parseInt(request.getParameter(SAFTContextEnum.TAX_LEVEL_3.toString()));

        _tax_code_0 = request.getParameter(SAFTContextEnum.TAX_CODE_0.toString());
        _tax_code_1 = request.getParameter(SAFTContextEnum.TAX_CODE_1.toString());
        _tax_code_2 = request.getParameter(SAFTContextEnum.TAX_CODE_2.toString());
        _tax_code_3 = request.getParameter(SAFTContextEnum.TAX_CODE_3.toString());

        
        _ps=connection.prepareStatement(_sql);
        try {

        // A null or empty region skips all updates and throws SAFTProcessingException instead.
        if (null!=_region&&_region.length()>0) {

            _ps.setString(1,_region);
            _ps.setString(2,SAFTContextEnum.REGION_CONFIG.toString());
            // The subapp parameter is set only once. JDBC keeps bound values across executions, so
            // the following updates reuse it and change only parameters 1 and 2.
            _ps.setString(3,SAFTContextEnum.SUBAPP.toString());
            _ps.executeUpdate();
            
            // A level of 0 is stored as SQL NULL. For example, "0" writes null and "23" writes
            // "23".
            _ps.setString(1,(_tax_level_0==0?null:Integer.toString(_tax_level_0)));
            _ps.setString(2,SAFTContextEnum.TAX_LEVEL_0.toString());
            _ps.executeUpdate();

            _ps.setString(1,(_tax_level_1==0?null:Integer.toString(_tax_level_1)));
            _ps.setString(2,SAFTContextEnum.TAX_LEVEL_1.toString());
            _ps.executeUpdate();

            _ps.setString(1,(_tax_level_2==0?null:Integer.toString(_tax_level_2)));
            _ps.setString(2,SAFTContextEnum.TAX_LEVEL_2.toString());
            _ps.executeUpdate();

            _ps.setString(1,(_tax_level_3==0?null:Integer.toString(_tax_level_3)));
            _ps.setString(2,SAFTContextEnum.TAX_LEVEL_3.toString());
            _ps.executeUpdate();

            // Tax codes are written as received, and an absent parameter writes null.
            _ps.setString(1,_tax_code_0);
            _ps.setString(2,SAFTContextEnum.TAX_CODE_0.toString());
            _ps.executeUpdate();

            _ps.setString(1,_tax_code_1);
            _ps.setString(2,SAFTContextEnum.TAX_CODE_1.toString());
            _ps.executeUpdate();

            _ps.setString(1,_tax_code_2);
            _ps.setString(2,SAFTContextEnum.TAX_CODE_2.toString());
            _ps.executeUpdate();
            
            _ps.setString(1,_tax_code_3);
            _ps.setString(2,SAFTContextEnum.TAX_CODE_3.toString());
            _ps.executeUpdate();
            
            // The statement is nulled after closing so the finally block does not close it a
            // second time.
            _ps.close();
            _ps=null;

        } else {

            throw new SAFTProcessingException(I18NMessagesEnum.SAFT_CONFIG_REGION_UNDEFINED.toString());
        }
        } finally {
            // Closes the statement when an update throws or when the else branch throws.
            if (null!=_ps) {
                _ps.close();
            }
        }
    }

}
