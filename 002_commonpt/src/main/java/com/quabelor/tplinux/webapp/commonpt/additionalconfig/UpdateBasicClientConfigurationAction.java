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
 * <code>UpdateBasicClientConfigurationAction</code><br>
 * Action that runs the db install configuration script for the activated client and redirects to the main page
 * with the resulting message.
 * 
 */
public class UpdateBasicClientConfigurationAction extends ConfigurableComposerAction  {

	protected ComponentSelector selector = null;
	protected boolean DEBUG = false;

	/** a logger object */
	private static final Logger logger = Logger.getLogger(UpdateBasicClientConfigurationAction.class);

	/**
	 *  quite a dummy variable to double check the return value
	 * 
	 */
	private int ZERO = 0;


	/**
	 * @param redirector
	 * @param resolver
	 * @param objectModel
	 * @param source
	 * @param parameters
	 * 
	 * @return Map
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public Map act(
		Redirector redirector,
		SourceResolver resolver,
		Map objectModel,
		String source,
		Parameters parameters)
		throws Exception {
		Request _request = null;
		String _requestString = null;
		TPConnection _connection = null;
		DataSourceComponent _datasource = null;
		Map _m = null;
		String _message = null;
		String _id = null;

		try {
			_m = new HashMap();
			_request = ObjectModelHelper.getRequest(objectModel);

			String pool = _request.getParameter("pool");
			if (null == pool || pool.length() < 1)
				{
				pool = "webapp";
				}

			String _activeStore = _request.getParameter("storeSelection");
			if(_activeStore == null){
				_activeStore = "";
			}
			_datasource = (DataSourceComponent) selector.select(pool);

			_connection = new TPConnection(_datasource.getConnection(), _activeStore, DEBUG);

			_id = _request.getParameter(AdditionalConfigContext.ID.toString());			
			
			if ( ZERO != doIt ( _request, _connection ) ) {
				
				throw new Exception ( "Script execution returned a value != 0!" );
			}


			_message = I18NMessagesEnum.UPDATE_BASIC_CONFIG_SUCCESSFUL.toString();
			
		} catch (AdditionalConfigurationException e) {
			_message = e.getMessage();
			logger.error(
				"Exception occurred when updating basic client db config!",
				e);
		} catch (Exception e) {
			_message = I18NMessagesEnum.UPDATE_BASIC_CONFIG_UNSUCCESSFUL.toString();
			logger.error(
				"Exception occurred when updating basic client db config!",
				e);
		} finally {
			if ( null != _connection && !_connection.isClosed () ) {
				
				_connection.close ();
				_connection = null;
			}
		}

		_requestString = new StringBuilder()
			.append(_request.getContextPath())
			.append("/commonpt/main.html")
			.append("?title=i18n:")
			.append(_message)

			.toString();

		_m.put(
			AdditionalConfigContext.DEFAULT_PAGE.toString(),
			_requestString);
		_m.put(AdditionalConfigContext.ID.toString(), _id);
		return _m;
	}
	

	/** composable method */
	public void compose(ComponentManager manager)
			throws ComponentException 
	{
		super.compose(manager);
		
		this.selector =
			(ComponentSelector) manager.lookup(DataSourceComponent.ROLE + "Selector");
	}

	
	//=========================================================================
	// private methods
	/**
	 * Method that does the real work: update the db config for this client
	 * 
	 * @param _request
	 * @param _connection
	 * @return exit value of the script, 0 if everything is all right
	 * @throws AdditionalConfigurationException
	 * @throws ProcessingException
	 * @throws SQLException
	 * @throws IOException
	 */
	private int doIt (Request _request, TPConnection _connection) throws AdditionalConfigurationException, ProcessingException, SQLException, IOException
	{
		
		String[] _command = null;
		
		_command = this.getCommand ( _connection, _request );
		
		return ProcessManager.getInstance ().runScript ( _command );
	}
	
		
	/**
	 * Method delivers the filename of the script and the corresponding cli options based on the db and the gui data
	 * 
	 * @return the filename of the script including the parameters 
	 * 
	 * @throws AdditionalConfigurationException
	 * @throws ProcessingException
	 */
	private String[] getCommand ( TPConnection _connection, Request _request ) throws ProcessingException, AdditionalConfigurationException
	{
		
		String[] _args = null; // options for the new config...
		String[] _result = null; // full command including script name and args...
		
		String _script = null;
		int _index = 0;

		_script = this.getScript ( _connection );
		_args = this.getArgs ( _request, _connection );
		
		_result = new String [ _args.length + 1 ]; // number of options + 1 (the scriptname)
		
		_result[ _index++ ] = _script;
		for ( String _arg : _args ) {
			
			_result[ _index++ ] = _arg;
		}
		
		return _result;
	}
	
	/**
	 * Method determines the arguments for the command
	 * 
	 * @param _request
	 * @param _connection
	 * @return array of strings containing the args for the command
	 * @throws AdditionalConfigurationException
	 */
	private String[] getArgs ( Request _request, TPConnection _connection ) throws AdditionalConfigurationException
	{
		
		String[] _result = new String [ ZERO ]; // list to be returned
		
		String _pos = null; // number of pos s
		String _updDiscount = null; // update discount ( selected by user )
		String _updAccControl = null; // update access control ( selected by user )
		String _updBasic = null; // update basic stuff ( selected by user )
		String _client = null; // the client for whom the config step will take place...
		
		List<String> _args = new ArrayList<String> (); // list that will contain the options
		
		StringBuffer _tablesParam = new StringBuffer (); // parameter for the various types of tables
		
		// we NEED an import, so put it in
		
		_args.add ( AdditionalConfigContext.CONFIG_DB_COMMAND_OPTION_IMPORT.toString() );
		
		// get pos number, iff set
		_pos = _request.getParameter ( AdditionalConfigContext.POS_NUMBER.toString() );
		if ( null != _pos && _pos.length () > 0 ) {
			
			_args.add ( AdditionalConfigContext.CONFIG_DB_COMMAND_OPTION_POS_NUMBER.toString () + _pos );
		}
		
		// get which type of tables...
		
		_updDiscount = _request.getParameter ( AdditionalConfigContext.UPDATE_DISCOUNT_TABLES.toString () );
		if ( null != _updDiscount && _updDiscount.length () > 0 ) {
			
			if ( !_updDiscount.equals ( Integer.toString ( ZERO ) ) ) {
				
				_tablesParam.append ( AdditionalConfigContext.CONFIG_DB_COMMAND_OPTION_TABLES_DISCOUNTS.toString () ); 
			}
		}
		
		_updAccControl = _request.getParameter ( AdditionalConfigContext.UPDATE_ACCESS_CONTROL_TABLES.toString () );
		if ( null != _updAccControl && _updAccControl.length () > 0 ) {
			
			if ( !_updAccControl.equals ( Integer.toString ( ZERO ) ) ) {
				
				_tablesParam.append ( AdditionalConfigContext.CONFIG_DB_COMMAND_OPTION_TABLES_ACCESS_CONTROL.toString () ); 
			}
		}
		
		_updBasic = _request.getParameter ( AdditionalConfigContext.UPDATE_BASIC_CONF_TABLES.toString () );
		if ( null != _updBasic && _updBasic.length () > 0 ) {
			
			if ( !_updBasic.equals ( Integer.toString ( ZERO ) ) ) {
				
				_tablesParam.append ( AdditionalConfigContext.CONFIG_DB_COMMAND_OPTION_TABLES_BASIC_TABLES.toString () ); 
			}
		}

		if ( ZERO < _tablesParam.length () ) {
			
			_args.add ( AdditionalConfigContext.CONFIG_DB_COMMAND_OPTION_TABLES.toString () + _tablesParam.toString () );
		}
		
		// client...

		_client = BASE.getStoreOption ( _connection, 
										AdditionalConfigContext.CONFIG_ACTIVATED_CLIENT_KEY.toString (), 
										AdditionalConfigContext.SUB_SUBAPP.toString () );
		

		if ( null == _client || 0 == _client.length () ) {
			
			throw new AdditionalConfigurationException ( I18NMessagesEnum.UPDATE_BASIC_CONFIG_CLIENT_NOT_ACTIVATED.toString () );
		}
		
		_args.add ( AdditionalConfigContext.CONFIG_DB_COMMAND_OPTION_CLIENT.toString () + _client );
		
		// log
		
		_args.add ( AdditionalConfigContext.CONFIG_DB_COMMAND_OPTION_LOG.toString () );
		_args.add ( AdditionalConfigContext.CONFIG_DB_COMMAND_OPTION_SQL_OUTPUT.toString () );
		
		_result = _args.toArray ( _result );
		
		return _result;
	}

	
	/**
	 * 
	 * 
	 * @param connection
	 * @return full qualified filename of the db install configuration script
	 * @throws AdditionalConfigurationException
	 * @throws ProcessingException
	 */
	private String getScript ( TPConnection connection ) throws AdditionalConfigurationException, ProcessingException
	{
		
		String _result = null;
		String _foldername = null;
		String _script = null;
		
		// folder containing the script...
		_foldername = BASE.getStoreOption ( connection, 
											AdditionalConfigContext.SCRIPTS_FOLDER_KEY.toString (), 
											AdditionalConfigContext.SUBAPP.toString () );
		
		// script to be used 
		
		_script = BASE.getStoreOption ( connection, 
										AdditionalConfigContext.CONFIG_DB_CONFIG_SCRIPT_KEY.toString (), 
										AdditionalConfigContext.SUBAPP.toString () );
		
		// build full qualified filename
		_result = _foldername + System.getProperty ( "file.separator" ) + _script;
		
		if ( !new File ( _result ).exists () ) {
			
			throw new ProcessingException ( "Could not find the db install configuration script[" + _result + "]" );
		}
		
		return _result;
	}
	//=========================================================================

}
