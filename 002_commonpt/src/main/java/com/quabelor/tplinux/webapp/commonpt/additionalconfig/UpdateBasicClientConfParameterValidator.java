package com.quabelor.tplinux.webapp.commonpt.additionalconfig;

import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.ParameterValidatorBase;
import com.quabelor.tplinux.webapp.commonpt.misc.I18NMessagesEnum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

import org.apache.cocoon.environment.Request;
import org.apache.log4j.Logger;

/**
 *
 * the UpdateBasicClientConfParameterValidator
 * 
 */
public class UpdateBasicClientConfParameterValidator {


	/** a logger */
	private static final Logger logger = Logger.getLogger(UpdateBasicClientConfParameterValidator.class);


	public static CRequest checkParameter(String uri, Request request, String dbColumn, String prefix,
			CRequest httpRequest, String rp, String rv, Connection conn, Locale locale)
			throws SQLException
	{
		logger.debug("@checkParameter");

		CRequest _result = null;

		_result = ParameterValidatorBase.checkParameter(uri, request, dbColumn, prefix, httpRequest, rp, rv, conn, locale);

		if (AdditionalConfigContext.POS_NUMBER.toString().equals(rp))
		{
			if (!check_posnumber(rv))
			{
				_result.addParameter(rp + "_error", "i18n:"
						+ I18NMessagesEnum.WRONG_NUMBER_OF_POSs.toString());
				return _result;
			}
		}

		if (AdditionalConfigContext.AUTHORIZATION_CODE.toString().equals(rp))
		{
			if (!authorize(rv, locale))
			{
				_result.addParameter(rp + "_error", "i18n:"
						+ I18NMessagesEnum.UPDATE_BASIC_CONFIG_AUTHORIZATION_FAILED.toString());
				return _result;
			}
		}

		logger.debug("checkParameter@");
		return _result;
	}

	/**
	 * Validates the entered authorization/confirmation code; any failure during validation counts as not
	 * authorized.
	 */
	private static boolean authorize(final String _code, final Locale _locale)
	{
		boolean _result = false;
		AuthorizationCodeValidator _validator = new AuthorizationCodeValidator();

		try
		{
			_result = _validator.validate(_code, _locale);
		} catch (Exception e)
		{
			logger.error(e.getMessage(), e);
		}

		return _result;
	}

	/**
	 * Validates the value for the number of pos s
	 * 
	 * @param _value String representation of the number to be validated
	 * @return true if the number is correct else false
	 */
	private static boolean check_posnumber(final String _value)
	{
		boolean _result = true;
		int _numOfPos = 0;

		try
		{
			_numOfPos = Integer.parseInt(_value);
		} catch (Exception x)
		{
			// a missing or non-numeric value is rejected
			return false;
		}

		if (_numOfPos > 0 && _numOfPos < 241) // valid range is 1..240
		{
			_result = true;
		} else
		{
			_result = false;
		}

		return _result;
	}

}
