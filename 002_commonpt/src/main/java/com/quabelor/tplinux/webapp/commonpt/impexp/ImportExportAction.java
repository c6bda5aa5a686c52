/*
 * Cocoon action that routes an import or export request to an ActionPerformer chosen at run time.
 * compose looks up the data source selector and selects the initial "webapp" pool, so it has to
 * run before act. On each call act reads the pool name stored in the session and selects the data
 * source again only when that name differs from the last one selected. It then maps the request's
 * "id" parameter to a class name through actions.properties, creates that class and returns the
 * map its perform produces.
 */
package com.quabelor.tplinux.webapp.commonpt.impexp;

import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.commonpt.interfaces.ActionPerformer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.Properties;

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
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;

public class ImportExportAction extends ConfigurableComposerAction implements ThreadSafe {

    ComponentSelector selector =null;  
    DataSourceComponent datasource =null;
    /**
     * pool holds the name read from the session on the latest call, and lastPool is the name that
     * datasource was last selected for; both start as "webapp", so a first request for that pool
     * reuses the data source chosen in compose.
     */
    String pool = "webapp";
    String lastPool = pool;
    
    private static final Logger logger = Logger.getLogger(ImportExportAction.class);
    final static String PREFIXLOG = "/home/tplinux/webapp/WEB-INF/";
    final static String FILE  = "log4j.conf";
    private static final String PROPERTIES_FILE = "actions.properties";

    public Map act(   Redirector redirector,
                      SourceResolver resolver,
                      Map objectModel,
                      String src,
                      Parameters parameters)
                            throws Exception {

        Request request = ObjectModelHelper.getRequest(objectModel);

        //Establish Connection to perform actions on DB
        Session isession = request.getSession(false);
        //Assume pool had been settled at login
        pool = (String) isession.getAttribute("pool");
        // Now connect 2 DB Pool if was not connected already
        if(!pool.equals(lastPool)){
           // A pool change costs one selector lookup, and later calls with the same name skip it.
           datasource = (DataSourceComponent)selector.select(pool);
            lastPool = pool;
        }

    	  CRequest req = new CRequest(request);

        if (logger.isDebugEnabled()) {
            logger.debug ( "ImportAction doing " + req.getParameter("id"));
        }



        // Look for the appropriate PERFORMER and delegate the work to him

        ActionPerformer performer = this.getPerformer(req);
        // Passing 0 as fileId makes the import performers take their file selector from the
        // request's "Files" parameter instead of from the argument.
        return performer.perform(req, 0);
	}


    private ActionPerformer getPerformer(
          CRequest request) throws Exception {

        // Instantiate the appropriate performer

        String id = request.getParameter("id");
        // Each key in the properties is an "id" value and each value is a fully qualified
        // performer class name.
        String clazz = this.getProperties().getProperty(id);
        Class performerClass = ImportExportAction.class.getClassLoader().loadClass(clazz);
        // The performer class must be loadable through this class's loader and must declare a
        // public no-argument constructor; a new instance is created for every request.
        Constructor performerConstructor = performerClass.getConstructor();

        return (ActionPerformer) performerConstructor.newInstance();
    }



    //Avalon component
    @Override
    public void compose( ComponentManager manager )
    throws ComponentException {
        super.compose( manager );

        // The selector is registered under the data source role name with "Selector" appended, and
        // every later pool switch goes through it.
        selector = (ComponentSelector)manager.lookup(DataSourceComponent.ROLE+"Selector");
        //Assume pool settled from the beginning
        datasource = (DataSourceComponent)selector.select(pool);

    }


    /**
     * Loads actions.properties again on every call, resolving the relative name against this
     * class's package.
     */
    private Properties getProperties() throws IOException {
        Properties result = new Properties();
        InputStream is =
            ImportExportAction.class.getResourceAsStream(PROPERTIES_FILE);

        result.load(is);
        is.close();
        is = null;

        return result;

    }
}
