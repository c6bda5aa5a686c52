/*
 * Routes parameter validation to a form-specific validator chosen by the request's id parameter,
 * passes every argument through unchanged and returns that validator's CRequest.
 */
package com.quabelor.tplinux.webapp.commonpt;

import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.ParameterValidatorBase;
import com.quabelor.tplinux.webapp.commonpt.additionalconfig.ClientActivationParameterValidator;
import com.quabelor.tplinux.webapp.commonpt.additionalconfig.UpdateBasicClientConfParameterValidator;
import com.quabelor.tplinux.webapp.commonpt.additionalconfig.UpdateBasicPOSConfParameterValidator;
import com.quabelor.tplinux.webapp.commonpt.helpers.DiscWizParameterValidator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

import org.apache.cocoon.environment.Request;
import org.apache.log4j.Logger;

public class ParameterValidator {
	private static final Logger logger = Logger.getLogger(ParameterValidator.class);

	/**
	 * Exact, case-sensitive matches on id pick one of four validators: "DiscWiz",
	 * "basic_client_configuration", "basic_pos_configuration" and "client_activation"; any other
	 * id, e.g. "discwiz", falls through to ParameterValidatorBase. The id parameter must be
	 * present, since equals is called on it directly.
	 */
	public static CRequest checkParameter(String uri, Request request, String dbColumn, String prefix, CRequest httpRequest, String rp, String rv, Connection conn, Locale locale) throws SQLException {
		logger.debug("@checkParameter");
		String _id=null;
		CRequest _result = null;
		_id = httpRequest.getParameter("id");
		logger.debug("checkParameter:: id=" + _id+";rp="+rp+";rv="+rv );
		
		if (_id.equals("DiscWiz"))  {
			_result = DiscWizParameterValidator.checkParameter(uri, request, dbColumn, prefix, httpRequest, rp, rv, conn, locale);
		} else if (_id.equals("basic_client_configuration")) {
			_result = UpdateBasicClientConfParameterValidator.checkParameter(uri, request, dbColumn, prefix, httpRequest, rp, rv, conn, locale);
		} else if (_id.equals("basic_pos_configuration"))  {
			_result = UpdateBasicPOSConfParameterValidator.checkParameter(uri, request, dbColumn, prefix, httpRequest, rp, rv, conn, locale);
		} else if (_id.equals("client_activation"))  {
			_result = ClientActivationParameterValidator.checkParameter(uri, request, dbColumn, prefix, httpRequest, rp, rv, conn, locale);
		} else {
			// The default case covers every form that has no validator of its own.
			_result = ParameterValidatorBase.checkParameter(uri, request, dbColumn, prefix, httpRequest, rp, rv, conn, locale);
		}
		logger.debug("checkParameter@");
		return _result;
	}
}
