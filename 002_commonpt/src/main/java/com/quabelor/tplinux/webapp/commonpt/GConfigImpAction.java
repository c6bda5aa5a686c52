/*
 * Resolves a data-source pool per request, opens a TPConnection for the requested store, closes it
 * again and returns a map with key "1" set to "/abc". compose must run before act, because it
 * fetches the selector that act queries by pool name. act reads the pool field as a default and
 * never writes it, so one request's pool choice does not carry into the next.
 */
package com.quabelor.tplinux.webapp.commonpt;

import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.TPConnection;

import java.sql.Connection;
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
import org.apache.log4j.Logger;

/**
 * ThreadSafe means one instance serves every request, so act keeps its pool, datasource and
 * DEBUG in local variables.
 */
public class GConfigImpAction extends ConfigurableComposerAction implements ThreadSafe {

	private static final Logger logger = Logger.getLogger(GConfigImpAction.class);

	final static String PREFIXLOG = "/home/tplinux/webapp/WEB-INF/";
	final static String FILE = "log4j.conf";
	//Datasource:
	ComponentSelector selector = null;
	DataSourceComponent datasource = null;
	String pool = "webapp";

	String lastPool = pool;

	boolean DEBUG;

	public DBAction dbAction = new DBAction();

	private Connection conn = null;
	private String ErrorMessage = null;

	public Map act(Redirector redirector, SourceResolver resolver, Map objectModel, String src, Parameters parameters) throws Exception {
		Map ret = null;
		Request request = ObjectModelHelper.getRequest(objectModel);
		CRequest httpRequest = new CRequest(request);

		String option = httpRequest.getParameter("option");
		// Example: option "a:DBAction:b" sets it true; "DBAction:" sets it false, since it neither
		// equals "DBAction" nor contains ":DBAction:".
		boolean DEBUG;
		if ((option != null) && (option.equals("DBAction") || (option.indexOf(":DBAction:") != -1)))
			DEBUG = true;
		else
			DEBUG = false;

		String localPool = httpRequest.getParameter("pool");
		// With pool=shop the lookup uses "shop" for this request only; the next request without
		// the parameter gets "webapp" again.
		String pool = this.pool;
		// A missing or empty pool parameter uses the default pool.
		if ((localPool != null) && (localPool.length() > 0))
			pool = localPool;

		if (DEBUG)
			System.out.println("pool: " + pool);

		// select may throw ComponentException for an unknown pool name, and act passes it on to
		// its caller.
		DataSourceComponent datasource = (DataSourceComponent) selector.select(pool);

		String activeStore = httpRequest.getParameter("storeSelection");
		if (activeStore == null)
			activeStore = "";

		// The raw pooled connection is wrapped together with the store name and this request's
		// debug flag.
		TPConnection conn = new TPConnection(datasource.getConnection(), activeStore, DEBUG);

		ret = new HashMap();
		ret.put("1", "/abc");

		if (conn != null)
			try {
			conn.close();
		} catch (Exception ignore) {
		}

		return ret;
	}

	public void compose(ComponentManager manager) throws ComponentException {
		super.compose(manager);

		selector = (ComponentSelector) manager.lookup(DataSourceComponent.ROLE + "Selector"); 

		// Fills the datasource field from the default pool at setup; act selects into its own
		// local instead.
		datasource = (DataSourceComponent) selector.select(pool);
	}


}
