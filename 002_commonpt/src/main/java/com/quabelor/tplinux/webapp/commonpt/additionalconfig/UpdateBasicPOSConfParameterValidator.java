/*
 * Validates one submitted parameter by running the shared base validation first and then, only
 * when the parameter name is the authorization code key, checking the value with
 * AuthorizationCodeValidator. A failed check adds an "_error" entry holding an i18n message key to
 * the request that is returned.
 */
package com.quabelor.tplinux.webapp.commonpt.additionalconfig;

import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.ParameterValidatorBase;
import com.quabelor.tplinux.webapp.commonpt.misc.I18NMessagesEnum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

import org.apache.cocoon.environment.Request;
import org.apache.log4j.Logger;

public class UpdateBasicPOSConfParameterValidator
{
    private static final Logger logger = Logger.getLogger(UpdateBasicPOSConfParameterValidator.class);

    public static CRequest checkParameter(String uri, Request request, String dbColumn, String prefix, CRequest httpRequest, String rp, String rv, Connection conn, Locale locale) throws SQLException
    {
        logger.debug("@checkParameter");
        CRequest _result = null;
        _result = ParameterValidatorBase.checkParameter(uri, request, dbColumn, prefix, httpRequest, rp, rv, conn, locale);
        // Every other parameter name gets only the base checks, and its result is returned
        // unchanged.
        if (AdditionalConfigContext.AUTHORIZATION_CODE.toString().equals(rp))
        {
            if (!authorize(rv, locale))
            {
                _result.addParameter(rp + "_error", "i18n:" + I18NMessagesEnum.UPDATE_BASIC_CONFIG_AUTHORIZATION_FAILED.toString());
                return _result;
            }
        }
        logger.debug("checkParameter@");
        return (_result);
    }

    /**
     * Any exception from the validator is logged and counted as a refusal, so the caller sees a
     * failed authorization and not an error.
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
}
