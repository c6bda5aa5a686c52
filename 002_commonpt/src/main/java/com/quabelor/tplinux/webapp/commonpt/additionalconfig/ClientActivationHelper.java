package com.quabelor.tplinux.webapp.commonpt.additionalconfig;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.commonpt.misc.I18NMessagesEnum;
import com.quabelor.tplinux.webapp.commonpt.singletons.process.ProcessManager;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cocoon.ProcessingException;
import org.apache.log4j.Logger;

/**
 * <code>ClientActivationHelper</code>
 * 
 */
public class ClientActivationHelper {


	/** a logger */
	private static final Logger logger = Logger.getLogger(ClientActivationHelper.class);

	private static final int ZERO = 0;
	private static final int ONE = 1;

	/**
	 * <code>public static String getInputValue ( String paramId, CRequest httpRequest, Connection conn );</code><br>
	 * 
	 * gets the activated client information
	 * 
	 * @param paramId The cgi parameter
	 * @param httpRequest The request
	 * @param conn The connection to the database
	 * @return value The value of requesting cgi parameter
	 * @throws Exception
	 */
	public static String getInputValue(String paramId, CRequest httpRequest, Connection conn) throws Exception
	{
		logger.debug("@getInputValue");

		logger.debug("getInputValue@");

		return ( BASE.getStoreOption( conn,
									  AdditionalConfigContext.CONFIG_ACTIVATED_CLIENT_KEY.toString(),
									  AdditionalConfigContext.SUB_SUBAPP.toString() ) );

	}

	/**
	 * <code>public static String getInputValues ( String paramId, CRequest httpRequest, Connection conn );</code><br>
	 * 
	 * gets the list of available clients as an sql statement
	 * 
	 * @param paramId The cgi parameter
	 * @param httpRequest The request
	 * @param conn The connection to the database
	 * @return value The sql statement delivering the client names
	 */
	public static String getInputValues(String paramId, CRequest httpRequest, Connection conn)
	{
		String _result = null;

		logger.debug("@getInputValues");

		String _sqlformat = "select '%s' as name from configtpl";
		List<String> _clients = getClients(conn);
		StringBuffer _sbuff = new StringBuffer();
		_sbuff.append(String.format(_sqlformat, ""));
		for (String _client : _clients)
		{
			// client names come from file names, so quotes have to be escaped for the sql literal
			_sbuff.append(" union " + String.format(_sqlformat, _client.replace("'", "''")));
		}

		_result = _sbuff.toString();
		_sbuff = null;

		logger.debug("getInputValues@");
		return _result;
	}

	public static int storeValue(String paramId, String value, String translationslocale, CRequest httpRequest,
			Connection conn) throws Exception
	{
		logger.debug("@storeValue");

		int _result = ZERO;
		int _upd_result = ZERO;
		PreparedStatement _ps = null;
		String _sql = "update configtpl set configvalue=? where configkey=? and subapp=?";

		_ps = conn.prepareStatement(_sql);
		try
		{
			_ps.setString(ONE, value);
			_ps.setString(2, AdditionalConfigContext.CONFIG_ACTIVATED_CLIENT_KEY.toString());
			_ps.setString(3, AdditionalConfigContext.SUB_SUBAPP.toString());

			_upd_result = _ps.executeUpdate();
		} finally
		{
			_ps.close();
		}
		_ps = null;

		if (ZERO < _upd_result) // some affected lines
		{
			if (ZERO < value.length())
			{
				if (ZERO == runScript(conn))
				{
					_result = ONE;
				}
			} else
			{
				_result = ONE;
			}
		}

		logger.debug("storeValue@");
		return _result;

	}

	private static int runScript(Connection connection)
	{
		int _result = -1;
		String _script = null; // filename of the client script

		try
		{
			_script = getScript(connection);
			_result = ProcessManager.getInstance().runScript(new String[] { _script });
		} catch (Exception e)
		{
			logger.error("exception @runScript", e);
		}

		return _result;
	}

	/**
	 * 
	 * @param connection
	 * @return filename of the script
	 * @throws AdditionalConfigurationException
	 * @throws ProcessingException
	 */
	private static String getScript(Connection connection) throws AdditionalConfigurationException,
			ProcessingException
	{
		String _result = null;
		String _foldername = null;
		String _prefix = null;
		String _client = null;

		// folder name
		_foldername = BASE.getStoreOption(connection, AdditionalConfigContext.SCRIPTS_FOLDER_KEY.toString(),
				AdditionalConfigContext.SUBAPP.toString());

		// prefix
		_prefix = AdditionalConfigContext.SCRIPT_PREFIX.toString();

		// client
		_client = BASE.getStoreOption(connection, AdditionalConfigContext.CONFIG_ACTIVATED_CLIENT_KEY.toString(),
				AdditionalConfigContext.SUB_SUBAPP.toString());

		if (null == _client || 0 == _client.length())
		{
			throw new AdditionalConfigurationException(I18NMessagesEnum.UPDATE_BASIC_CONFIG_CLIENT_NOT_ACTIVATED
					.toString());
		}

		// build full qualified filename
		_result = _foldername + System.getProperty("file.separator") + _prefix + _client + ".sh";

		if (!new File(_result).exists())
		{
			throw new ProcessingException("Could not find the client script[" + _result + "]");
		}

		return _result;
	}

	/**
	 * 
	 * 
	 * @return list of the plain names of the clients found in the filesystem ( scripts folder )
	 */
	private static List<String> getClients(Connection conn)
	{
		logger.debug("@getClients");
		List<String> _result = new ArrayList<String>();
		String _foldername = null;
		String _prefix = null;

		// folder name
		_foldername = BASE.getStoreOption(conn, AdditionalConfigContext.SCRIPTS_FOLDER_KEY.toString(),
				AdditionalConfigContext.SUBAPP.toString());

		// prefix
		_prefix = AdditionalConfigContext.SCRIPT_PREFIX.toString();

		/*
		 * this is a little `hack' to retrieve <br>
		 * 1.the list of files in a folder according to some rule(s)<br>
		 * 2. the part that has been satisfied for the rule(s)
		 */
		final Pattern _pattern = Pattern.compile("^" + _prefix + "(.*)\\.sh$");
		Matcher _match = null;

		File _folder = new File(_foldername);
		String[] _files = _folder.list(new FilenameFilter()
		{
			Matcher _match = null;

			public boolean accept(File dir, String name)
			{
				_match = _pattern.matcher(name);
				if (_match.find())
				{
					return true;
				}
				return false;
			}
		});

		if (null == _files)
		{
			return _result;
		}

		for (String _file : _files)
		{
			_match = _pattern.matcher(_file);

			if (_match.find())
			{
				// accept the file if the client's name is not empty
				if (_match.group(ONE).length() > ZERO)
				{
					_result.add(_match.group(1));
				}
			}
		}

		logger.debug("getClients@");
		return _result;
	}

}
