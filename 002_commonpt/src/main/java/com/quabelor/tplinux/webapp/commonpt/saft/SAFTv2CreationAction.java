/*
 * Cocoon action that hands a yearly SAFT-PT v2 file to the client. It generates the file through
 * SAFTAction when the file is missing or when create=yes is requested. act opens a connection
 * through the selector set in compose, and reads the files folder from store options. doIt builds
 * the file name and generates the file if needed. On success the map holds the full path under
 * "file", and the response gets a Content-disposition header. The "ok" entry is "ok" or "nok", and
 * a failure adds a "url" entry pointing to the default page with the exception message as title.
 */
package com.quabelor.tplinux.webapp.commonpt.saft;

import com.quabelor.commonpt.saft.SAFTAction;
import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.TPConnection;
import com.quabelor.tplinux.webapp.commonpt.misc.Constants;

import java.io.File;
import java.util.HashMap;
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
import org.apache.cocoon.environment.Response;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;

/**
 * Title: SAFTv2CreationAction Description: Process the creation of a SAFTv2 file
 * and passes the corresponding file back to the client. Is based in the
 * calculator <code>SAFTAction</code>
 * 
 */
public class SAFTv2CreationAction extends ConfigurableComposerAction {

  protected ComponentSelector selector=null;

  /**
   * Passed to the TPConnection opened in act.
   */
  protected boolean DEBUG=false;

  private final static Logger logger = Logger.getLogger(SAFTv2CreationAction.class);

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.apache.cocoon.acting.ConfigurableComposerAction#act(org.apache.cocoon
   * .environment.Redirector, org.apache.cocoon.environment.SourceResolver,
   * java.util.Map, java.lang.String,
   * org.apache.avalon.framework.parameters.Parameters)
   */
  @Override public Map act(Redirector redirector,
                           SourceResolver resolver,
                           Map objectModel,
                           String source,
                           Parameters parameters) throws Exception {

    Request _request=null;
    String _requestString=null;
    Response _response=null;
    TPConnection _connection=null;
    DataSourceComponent _datasource=null;
    String _file=null;
    String _folder=null;
    Map _m=null;
    // Starts as "ok" and is switched only in the catch block.
    String _ok=Constants.OK_PARAM;

    try {
      
      _m=new HashMap();
      _request=ObjectModelHelper.getRequest(objectModel);
      String pool=_request.getParameter(Constants.POOL_PARAM);
      if (null == pool || pool.length()<1) {
        pool = Constants.POOL;
      }
      String _activeStore=_request.getParameter(Constants.STORE_SELECTION_PARAM);
      if (_activeStore == null) {
        _activeStore = "";
      }

      _datasource =
          (DataSourceComponent)this.selector.select(pool);
      _connection =
          new TPConnection(_datasource.getConnection(),_activeStore,DEBUG);

      _folder = BASE.getStoreOption(_connection,Constants.SAFT_REPORTS_FOLDER_KEY,Constants.SUBAPP);

      _file = doIt(_request,_connection,_folder);

      // The full path is folder plus the platform separator plus the file name, for example
      // "/data" + "/" + "p_2019.x".
      _m.put(Constants.FILE_PARAM, _folder+System.getProperty("file.separator")+_file);

      _response = ObjectModelHelper.getResponse(objectModel);

      // The header carries only the bare file name, without the folder.
      _response.setHeader(Constants.CONTENT_DISPOSITION_HEADER_PARAM,Constants.CONTENT_DISPOSITION_FILE_ATTR + _file);

    } catch (Exception e) {
      _ok = "nok";
      // This uses a plain "?title=" with the raw exception message, without the "i18n:" prefix the
      // persist action adds.
      _requestString = _request.getContextPath() + Constants.DEFAULT_PAGE + "?title=" + e.getMessage();
      _m.put(Constants.URL_PARAM, new CRequest(_requestString).toString());
      logger.error("Exception occurred when generating saft file!",e);

    } finally {
      // Closes the connection after both success and failure, if it is still open.
      if (null!=_connection&&!_connection.isClosed()) {
        _connection.close();
        _connection=null;
      }
    }

    _m.put(Constants.OK_PARAM, _ok);

    return _m;
  }

  /**
   * Method doIt
   * 
   * @param request , the request object
   * @param connection , the database connection
   * @param folder , the folder where SAFTPTv2 files are to be located / found
   * @return the name of the SAFTPTv2 file
   * @throws ProcessingException
   * 
   */
  public String doIt (Request request, TPConnection connection, String folder) throws ProcessingException {

    String _year=null;
    String _create=null;
    String _prefix=null;
    String _suffix=null;
    String _slash=null;
    String _path=null;
    String _file=null;
    int _yearValue=0;
    boolean _fileExists=false;

    // These are the same prefix and suffix keys SAFTPTv2RecordsHelper uses, so the names built
    // here match the files it lists.
    _prefix = BASE.getStoreOption(connection,Constants.SAFT_REPORTS_FILE_PREFIX_KEY,Constants.SUBAPP);
    _suffix = BASE.getStoreOption(connection,Constants.SAFT_REPORTS_FILE_SUFFIX_KEY,Constants.SUBAPP);
    _slash = System.getProperty("file.separator");

    _year = request.getParameter(Constants.REQUEST_YEAR_PARAM);
    _create = request.getParameter(Constants.REQUEST_CREATE_PARAM);
    // Integer.decode also accepts "0x" or "#" hex and leading-zero octal forms. For example,
    // "0x7E3" gives 2019. A missing year makes it throw, and act turns that into "nok".
    _yearValue = Integer.decode(_year);
    _path = folder + _slash;
    // With prefix "p_", year 2019 and suffix ".x", the name is "p_2019.x".
    _file = _prefix + _yearValue + _suffix;

    _fileExists = new File(_path + _file).exists();

    /* generate the requested SAFTPTv2 file if it does not exist yet or a new creation is requested */
    if (!_fileExists||(null!=_create&&_create.equalsIgnoreCase("yes"))) {
      // Regeneration with create=yes ignores case, so "YES" also forces it.
      generateFile(_yearValue,folder);
    }

    // The name is returned whether the file was just generated or already existed.
    return _file;
  }

  /**
   * @param year
   * @param folder
   * @throws ProcessingException
   */
  protected void generateFile (int year, String folder) throws ProcessingException {

    try {
      // The store.xml path in the same folder is passed to generateXML together with the year and
      // folder.
      String _store = folder + System.getProperty("file.separator") + Constants.STORE_XML_FILE;
      /* generate the SAFTPTv2 file of the year */
      SAFTAction action = SAFTAction.getInstance();
      action.generateXML(new Integer(year),folder,_store);

    } catch (Exception x) {
      // Any failure from SAFTAction is wrapped so it fits doIt's throws clause.
      throw new ProcessingException(x);
    }
  }

  @Override public void compose(ComponentManager manager) throws ComponentException {
    super.compose(manager);
    // Same selector lookup as the persist action; act cannot select a pool until this has run.
    selector = (ComponentSelector)manager.lookup(DataSourceComponent.ROLE + Constants.SELECTOR_PARAM);
  }

}
