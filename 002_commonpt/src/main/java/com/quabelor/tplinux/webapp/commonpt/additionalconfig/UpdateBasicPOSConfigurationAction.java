/*
 * Cocoon action that builds a command line from request parameters and store options, runs it
 * through ProcessManager, and redirects to the common main page with a result message. act takes a
 * connection from a named pool, getCommand joins the script path from getScript with the options
 * from getArgs, and doIt runs the command and returns its exit code. Failures, including a
 * non-zero exit code, become an i18n message key and are not thrown on. compose must run before
 * act, because it supplies the data-source selector.
 */
package com.quabelor.tplinux.webapp.commonpt.additionalconfig;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.TPConnection;
import com.quabelor.tplinux.webapp.commonpt.misc.I18NMessagesEnum;
import com.quabelor.tplinux.webapp.commonpt.singletons.process.ProcessManager;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avalon.excalibur.datasource.DataSourceComponent;
import org.apache.avalon.framework.component.ComponentException;
import org.apache.avalon.framework.component.ComponentManager;
import org.apache.avalon.framework.component.ComponentSelector;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.ProcessingException;
import org.apache.cocoon.acting.ConfigurableComposerAction;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;

/**
 * This action class calls the executable script to update POS' basic configuration
 */
public class UpdateBasicPOSConfigurationAction extends ConfigurableComposerAction
{
    /**
     * Set by compose; act selects the named connection pool from it.
     */
    protected ComponentSelector selector = null;
    protected boolean DEBUG = false;

    private static final Logger logger = Logger.getLogger(UpdateBasicPOSConfigurationAction.class);


    /**
     * Compared with the script exit code and the update buffer length; as the string "0" it marks
     * the all-POS choice or an unchecked update flag.
     */
    private int ZERO = 0;

    @Override
    public Map act(Redirector redirector, SourceResolver resolver, Map objectModel, String source, Parameters params) throws Exception
    {
        Request _request = null;
        String _requestString = null;
        TPConnection _connection = null;
        DataSourceComponent _datasource = null;
        Map _m = null;
        String _message = null;
        String _id = null;

        try
        {
            _m = new HashMap();
            _request = ObjectModelHelper.getRequest(objectModel);
            // A missing or empty pool parameter falls back to the "webapp" pool.
            String pool = _request.getParameter("pool");
            if (null == pool || pool.length() < 1)
            {
                pool = "webapp";
            }
            String _activeStore = _request.getParameter("storeSelection");
            if (_activeStore == null)
            {
                _activeStore = "";
            }
            _datasource = (DataSourceComponent) selector.select(pool);
            _connection = new TPConnection(_datasource.getConnection(), _activeStore, DEBUG);
            // Read before the script runs, so the id is still returned in the result map when the
            // update fails.
            _id = _request.getParameter(AdditionalConfigContext.ID.toString());

            // A non-zero exit code is thrown as a plain Exception, so the generic handler below
            // reports the unsuccessful message.
            if (doIt(_request, _connection) != ZERO)
            {
                throw new Exception("Script execution returned a value != 0!");
            }
            _message = I18NMessagesEnum.UPDATE_POS_CONFIG_SUCCESSFUL.toString();            
        } catch (AdditionalConfigurationException e)
        {
            _message = e.getMessage();
            logger.error("Exception occurred when updating POS's config!", e);
        } catch (Exception e)
        {
            _message = I18NMessagesEnum.UPDATE_POS_CONFIG_UNSUCCESSFUL.toString();
            logger.error("Exception occurred when updating POS's config!", e);
        } finally
        {
            // Runs after success and after every caught failure, so the pooled connection is
            // closed in each case.
            if (null != _connection && !_connection.isClosed())
            {
                _connection.close();
                _connection = null;
            }
        }
        
        // The message is appended to the main page URL as an i18n title key and returned under
        // DEFAULT_PAGE.
        _requestString = _request.getContextPath() +
                         "/commonpt/main.html" +
                         "?title=i18n:" +
                         _message;
        _m.put(AdditionalConfigContext.DEFAULT_PAGE.toString(), _requestString);
        _m.put(AdditionalConfigContext.ID.toString(), _id);
        return _m;
    }

    @Override
    public void compose(ComponentManager manager) throws ComponentException
    {
        super.compose(manager);
        selector = (ComponentSelector) manager.lookup(DataSourceComponent.ROLE + "Selector");
    }

    private int doIt(final Request _request, final TPConnection _connection) throws AdditionalConfigurationException, ProcessingException, SQLException, IOException
    {
        String[] _command = null;
        _command = getCommand(_connection, _request);
        return ProcessManager.getInstance().runScript(_command);
    }

    /**
     * The script path is resolved before the arguments, so a missing script file fails before the
     * client check in getArgs. The result is the script followed by each argument in order; for
     * example, two options give a three-element array.
     */
    private String[] getCommand(final TPConnection _connection, final Request _request) throws ProcessingException, AdditionalConfigurationException
    {
        String[] _args = null;
        String[] _result = null;
        String _script = null;
        int _index = 0;
        _script = getScript(_connection);
        _args = getArgs(_request, _connection);
        _result = new String[_args.length + 1];
        _result[_index++] = _script;
        for (String _arg : _args)
        {
            _result[_index++] = _arg;
        }
        return _result;
    }

    private String[] getArgs(final Request _request, final TPConnection _connection) throws AdditionalConfigurationException
    {
        String[] _result = new String[0];
        String _pos = null;
        String _updLibs = null;
        String _updMatrix = null;
        String _updEpt = null;
        String _client = null;
        List<String> _args = new ArrayList<String>();
        StringBuffer _updParam = new StringBuffer();

        // POS number "0" selects the all-POS option. Any other number is put after the HOSTNAME
        // environment value and suffix and padded to three digits, so "7" becomes ...007. A
        // non-numeric value makes parseInt throw, and act reports that as unsuccessful. A missing
        // or empty value adds no POS option.
        _pos = _request.getParameter(AdditionalConfigContext.POS_NUMBER.toString());
        if (null != _pos && _pos.length() > 0)
        {
            if (_pos.equals(Integer.toString(ZERO)))
            {
                _args.add(AdditionalConfigContext.CONFIG_POS_COMMAND_OPTION_POS_NUMBER.toString() + AdditionalConfigContext.CONFIG_POS_COMMAND_OPTION_POS_ALL.toString());
            } else
            {
                _args.add(AdditionalConfigContext.CONFIG_POS_COMMAND_OPTION_POS_NUMBER.toString() + System.getenv(AdditionalConfigContext.HOSTNAME.toString()) + AdditionalConfigContext.HOSTNAME_CLI_SUFFIX.toString() + String.format("%03d", Integer.parseInt(_pos)));
            }
        }

        // Each update flag counts as set when it is present, non-empty and not "0". The set flags
        // are joined into one update option in the order libs, matrix, EPT.
        _updLibs = _request.getParameter(AdditionalConfigContext.CONFIG_POS_REQ_PARAM_LIBS.toString());
        if (null != _updLibs && _updLibs.length() > 0 && !_updLibs.equals(Integer.toString(ZERO)))
        {
            _updParam.append(AdditionalConfigContext.CONFIG_POS_COMMAND_OPTION_UPDATE_LIBS.toString());
        }

        _updMatrix = _request.getParameter(AdditionalConfigContext.CONFIG_POS_REQ_PARAM_MATRIX.toString());
        if (null != _updMatrix && _updMatrix.length() > 0 && !_updMatrix.equals(Integer.toString(ZERO)))
        {
            _updParam.append(AdditionalConfigContext.CONFIG_POS_COMMAND_OPTION_UPDATE_MATRIX.toString());
        }

        _updEpt = _request.getParameter(AdditionalConfigContext.CONFIG_POS_REQ_PARAM_EPT.toString());
        if (null != _updEpt && _updEpt.length() > 0 && !_updEpt.equals(Integer.toString(ZERO)))
        {
            _updParam.append(AdditionalConfigContext.CONFIG_POS_COMMAND_OPTION_UPDATE_EPT.toString());
        }

        if (ZERO < _updParam.length())
        {
            _args.add(AdditionalConfigContext.CONFIG_POS_COMMAND_OPTION_UPDATE.toString() + _updParam.toString());
        }

        // The activated-client store option is required. Without it no command is built, and the
        // client-not-activated i18n key is thrown for act to show.
        _client = BASE.getStoreOption(_connection, AdditionalConfigContext.CONFIG_ACTIVATED_CLIENT_KEY.toString(), AdditionalConfigContext.SUB_SUBAPP.toString());
        if (null != _client && 0 != _client.length())
        {
            _args.add(AdditionalConfigContext.CONFIG_POS_COMMAND_OPTION_CLIENT.toString() + _client);

            _result = _args.toArray(_result);
        } else
        {
            throw new AdditionalConfigurationException(I18NMessagesEnum.UPDATE_BASIC_CONFIG_CLIENT_NOT_ACTIVATED.toString());
        }
        return _result;
    }   

    /**
     * Joins the scripts folder and script name store options with the platform file separator, and
     * checks that the file exists before returning the path.
     */
    private String getScript(final TPConnection connection) throws AdditionalConfigurationException, ProcessingException
    {
        String _result = null;
        String _foldername = null;
        String _script = null;
        _foldername = BASE.getStoreOption(connection, AdditionalConfigContext.SCRIPTS_FOLDER_KEY.toString(), AdditionalConfigContext.SUBAPP.toString());
        _script = BASE.getStoreOption(connection, AdditionalConfigContext.CONFIG_POS_SCRIPT_KEY.toString(), AdditionalConfigContext.SUBAPP.toString());
        _result = _foldername + System.getProperty("file.separator") + _script;
        if (!(new File(_result)).exists())
        {
            throw new ProcessingException("Could not find the db install configuration script[" + _result + "]");
        }
        return _result;
    }
}
