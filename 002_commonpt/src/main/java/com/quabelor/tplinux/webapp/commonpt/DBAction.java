/*
 * Cocoon action that, for each request, picks a data source pool, opens a TPConnection on it,
 * closes that connection again and returns a map whose key "1" holds "/abc". compose must run
 * before act, because it looks up the data-source selector that act uses to turn the pool name
 * into a DataSourceComponent. The pool, datasource and DEBUG fields are instance state that every
 * act call writes, so later requests see what earlier ones stored.
 */
package com.quabelor.tplinux.webapp.commonpt;

import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.TPConnection;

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

public class DBAction extends ConfigurableComposerAction {
    ComponentSelector selector = null;
    DataSourceComponent datasource = null;
    final String POOL = "webapp";
    /**
     * Starts as "webapp"; a non-empty pool request parameter overwrites it, and that name stays in
     * effect for later calls that send no pool.
     */
    String pool = POOL;
    boolean DEBUG;

    public Map act(Redirector redirector, SourceResolver resolver, Map objectModel, String src, Parameters parameters) throws Exception {
	Map ret = null;
	Request request = ObjectModelHelper.getRequest(objectModel);
	CRequest httpRequest = new CRequest(request);

	String option = httpRequest.getParameter("option");
	// DEBUG is on when option is exactly "DBAction" or contains ":DBAction:", e.g. "x:DBAction:y";
	// "myDBAction" alone does not match.
	if ((option != null) && (option.equals("DBAction") || (option.indexOf(":DBAction:") != -1)))
	    DEBUG = true;
	else
	    DEBUG = false;

	String localPool = httpRequest.getParameter("pool");
	if ((localPool != null) && (localPool.length() > 0))
	    pool = localPool;

	if (DEBUG)
	    System.out.println("pool: " + pool);

	datasource = (DataSourceComponent) selector.select(pool);

	String activeStore = httpRequest.getParameter("storeSelection");
	if (activeStore == null)
	    activeStore = "";

	// A missing storeSelection reaches TPConnection as an empty string, not null.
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

	datasource = (DataSourceComponent) selector.select(pool);
    }

}
