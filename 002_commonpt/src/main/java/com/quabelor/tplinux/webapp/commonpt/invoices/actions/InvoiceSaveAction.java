/*
 * Prepares the sitemap parameters for producing an invoice PDF. Each call first prunes old PDFs
 * from the save folder. It then returns a map with "save" ("1" or "0"), "path" and "file" and sets
 * the response's Content-disposition header to the same file name. The name comes from the
 * database function get_invoice_number, applied to the business date, terminal and transaction
 * numbers from the request. Any failure is rethrown as a ProcessingException, and the connection
 * is closed in finally.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.actions;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.TPConnection;
import com.quabelor.tplinux.webapp.commonpt.misc.SimpleDate;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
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
import org.apache.cocoon.environment.Response;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;

/**
 * Provides the folder and file name for saving invoices. The folder is taken
 * from the store option 'save_invoices_path' (section commonpt).
 */
public class InvoiceSaveAction extends ConfigurableComposerAction {

	private static final Logger logger = Logger.getLogger(InvoiceSaveAction.class);

	protected boolean DEBUG = false;

	protected ComponentSelector selector = null;

	@Override
	public void compose(ComponentManager manager) throws ComponentException {
		super.compose(manager);
		selector = (ComponentSelector) manager.lookup(DataSourceComponent.ROLE + "Selector");
	}

	@Override
	public Map act(Redirector redirector, SourceResolver resolver, Map objectModel, String src, Parameters parameters)
			throws Exception {

		logger.debug("@act");
		CRequest _request = null;
		Response _response = null;
		TPConnection _connection = null;
		DataSourceComponent _datasource = null;
		String _file = null;
		String _folder = null;
		String _savepdf = null;

		try {
			_request = new CRequest(ObjectModelHelper.getRequest(objectModel));

			String pool = _request.getParameter("pool");
			if (null == pool || pool.length() < 1) {
				pool = "webapp";
			}

			String _activeStore = _request.getParameter("storeSelection");
			if (_activeStore == null) {
				_activeStore = "";
			}

			_datasource = (DataSourceComponent) selector.select(pool);
			_connection = new TPConnection(_datasource.getConnection(), _activeStore, DEBUG);

			// Pruning happens on every call, before the folder and file name are read, and uses
			// the same save_invoices_path option as the folder returned below.
			deleteOlderFiles(_connection);

			_folder = BASE.getStoreOption(_connection, "save_invoices_path", "commonpt");

			_file = getInvoiceFileName(_request, _connection);

			_savepdf = BASE.getStoreOption(_connection, "save_invoices_to_file", "commonpt");
			Map _m = new HashMap();

			// Saving is enabled only when the option, once trimmed, equals "1"; " 1 " enables it,
			// while null, "0" or "yes" all give "0".
			if (null != _savepdf && _savepdf.trim().equals("1")) {
				_m.put("save", "1");
			} else {
				_m.put("save", "0");
			}

			_m.put("path", _folder);
			_m.put("file", _file);

			_response = ObjectModelHelper.getResponse(objectModel);
			_response.setHeader("Content-disposition", "filename=" + _file);
			logger.debug("act@");
			return _m;

		} catch (Exception e) {
			// Any error, including bad numeric parameters or a failed cleanup, ends the action
			// with an exception instead of a result map.
			throw new ProcessingException(e);

		} finally {
			if (null != _connection && !_connection.isClosed()) {
				_connection.close();
				_connection = null;
			}
		}

	}

	/**
	 * Parses the three request parameters as ints and returns the first column of the function's
	 * single row with ".pdf" appended, e.g. a result "123" gives "123.pdf". If no row comes back
	 * the result is null. A missing or non-numeric parameter throws NumberFormatException before
	 * the query runs.
	 */
	private String getInvoiceFileName(CRequest request, TPConnection connection) throws SQLException {
		String _result = null;
		String _bdate = request.getParameter("mybdate");
		String _term = request.getParameter("termnmbr");
		String _trans = request.getParameter("mytransnmbr");

		PreparedStatement _ps = connection.prepareStatement("select get_invoice_number(?,?,?)");
		ResultSet _rs = null;

		try {
			_ps.setInt(1, Integer.parseInt(_bdate));
			_ps.setInt(2, Integer.parseInt(_term));
			_ps.setInt(3, Integer.parseInt(_trans));

			_rs = _ps.executeQuery();

			if (_rs.next()) {
				_result = _rs.getString(1) + ".pdf";
			}
		} finally {
			// The nested finally closes the statement even if closing the result set throws.
			try {
				if (null != _rs) {
					_rs.close();
				}
			} finally {
				_ps.close();
			}
		}

		_rs = null;
		_ps = null;

		return _result;
	}

	/**
	 * Deletes every file in the save folder whose name ends in ".pdf" (case-insensitive) and whose
	 * last-modified time is older than KEEP_DAYS_PERIOD_1 plus one day. For example, with the
	 * option at 30, files modified more than 31 days ago are removed. Matches are collected first
	 * and deleted in a second pass, and the results of delete are not checked.
	 */
	private void deleteOlderFiles(TPConnection connection) {

		int _threshold = 0;

		File _f = null;
		SimpleDate _threshold_date = null;
		File _folder = null;
		String[] _files = null;
		SimpleDate _mod_date = null;
		List _files2delete = new ArrayList();

		// Integer.parseInt throws if the option is not a number, which aborts the whole action.
		_threshold = Integer.parseInt(BASE.getStoreOption(connection, "KEEP_DAYS_PERIOD_1", "postgresql")) + 1;
		_threshold_date = new SimpleDate(new Date().getTime()).removeDays(_threshold);

		_folder = new File(BASE.getStoreOption(connection, "save_invoices_path", "commonpt"));

		_files = _folder.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {

				// The length check guards the substring; "a.PDF" is accepted, while ".pd" and
				// "pdf" are not.
				if (name.length() >= 4 && name.substring(name.length() - 4, name.length()).equalsIgnoreCase(".pdf")) {
					return true;
				}
				return false;
			}
		});

		// File.list returns null when the folder does not exist or is not a directory, in which
		// case nothing is deleted.
		if (null != _files) {

			for (int i = 0; i < _files.length; i++) {
				_f = new File(_folder, _files[i]);
				_mod_date = new SimpleDate(_f.lastModified());

				// The comparison is strict, so a file modified exactly at the threshold is kept.
				if (_mod_date.toDate().before(_threshold_date.toDate())) {
					_files2delete.add(_f);
				}

			}

			for (int i = 0; i < _files2delete.size(); i++) {
				_f = (File) _files2delete.get(i);
				_f.delete();
			}

		}

	}

}
