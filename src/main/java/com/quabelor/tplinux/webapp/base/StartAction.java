package com.quabelor.tplinux.webapp.base;

import java.sql.Connection;
import java.util.Collections;
import java.util.Map;

import org.apache.avalon.excalibur.datasource.DataSourceComponent;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.service.ServiceSelector;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.cocoon.acting.ConfigurableServiceableAction;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.environment.SourceResolver;

/**
 * The pass that every request of a sub-application goes through first.
 * <p>
 * Sign-in is not part of this web application. As a plain stand-in for it, the first request of a
 * session fills the session attributes that the sign-in used to set (pool, locale, empnmbr,
 * empprofile, glaccess, activeStore) from the settings of this action in the root sitemap, then the
 * price multiplier and formats from the local currency (BASE.setSessionVarsFromMedia).
 */
public class StartAction extends ConfigurableServiceableAction implements ThreadSafe
{
	static final String[] SESSION_SETTINGS = { "pool", "locale", "empnmbr", "empprofile", "glaccess", "activeStore" };

	public Map act( Redirector redirector, SourceResolver resolver, Map objectModel, String src, Parameters parameters ) throws Exception
	{
		Request request = ObjectModelHelper.getRequest( objectModel );
		Session session = request.getSession( true );
		if( session.getAttribute( "empnmbr" ) == null )
		{
			for( String name : SESSION_SETTINGS )
				session.setAttribute( name, settings.get( name ) == null ? "" : settings.get( name ) );
			Connection connection = getConnection( session );
			try
			{
				BASE.setSessionVarsFromMedia( session, connection );
			}
			finally
			{
				connection.close();
			}
		}
		return Collections.EMPTY_MAP;
	}

	/** A connection of the session's pool, wrapped as a TPConnection. */
	TPConnection getConnection( Session session ) throws Exception
	{
		ServiceSelector selector = (ServiceSelector)manager.lookup( DataSourceComponent.ROLE + "Selector" );
		try
		{
			return new TPConnection( ( (DataSourceComponent)selector.select( session.getAttribute( "pool" ) ) ).getConnection(), session );
		}
		finally
		{
			manager.release( selector );
		}
	}
}
