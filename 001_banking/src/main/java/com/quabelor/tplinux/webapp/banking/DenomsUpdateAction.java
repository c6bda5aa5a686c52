/*
 * Saves counted denominations for one media currency. It reads the denomination count and the
 * shared values from the request, checks them, and inserts one row per denomination into
 * media_denoms_store through a single prepared statement. The sum of inserted rows decides whether
 * the returned URL, stored under key "1", carries the save_ok title or the save_failed title.
 */
package com.quabelor.tplinux.webapp.banking;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class DenomsUpdateAction {
	
	static String SVNid = "SVN$Id: DenomsUpdateAction.java 7696 2008-03-10 15:35:17Z asmith $";

	/**
	 * Define a static logger variable
	 */
    private static final Logger logger = Logger.getLogger(DenomsUpdateAction.class);
    static final String FILE = "log4j.conf";
    static final String PREFIXLOG = "/home/tplinux/webapp/WEB-INF/";

	public DenomsUpdateAction() {
		PropertyConfigurator.configure(PREFIXLOG + FILE);
	}

	@SuppressWarnings("unchecked")
	public Map<String, String> act(Redirector redirector, SourceResolver resolver, Map objectModel, String source,
			Parameters par, Connection con) throws Exception {
		Map map = new HashMap();
		int anInt = 0; 
		Request request = ObjectModelHelper.getRequest(objectModel);
		CRequest cReq = new CRequest(request);
		String basicUrl = request.getContextPath() + "/" + "banking" + "/" + "main.html";
		CRequest auxReq = new CRequest(basicUrl + "?");
		int number = 0;
		int decPos = 0;
		int[] enteredAmounts;
		String medCurrNmbr = "the-medcurrnumer";
		String rtlStoreId = "the-rtlstoreid";
		String empNmbr = "the-employeenumer";
		
		PreparedStatement stmt;
		logger.debug("try to save denom infos");
		
		// A missing or non-numeric number or decpos throws NumberFormatException before anything
		// is written.
		number = Integer.parseInt(cReq.getParameter("number"));
		decPos = Integer.parseInt(cReq.getParameter("decpos"));
		medCurrNmbr = cReq.getParameter("medcurrnmbr");
		rtlStoreId = cReq.getParameter("rtlstoreid");
		empNmbr = cReq.getParameter("empnmbr");
		// A negative count is rejected here, before new int[number] would fail.
		if (number < 0) {
			throw new IllegalArgumentException("invalid number: " + number);
		}
		// Every denomnmbr_1 to denomnmbr_number must be present, so a missing one fails before any
		// row is inserted.
		for (int i = 1; i <= number; i++) {
			if (cReq.getParameter("denomnmbr_" + i) == null) {
				throw new IllegalArgumentException("missing denomnmbr_" + i + " for number " + number);
			}
		}
		enteredAmounts = new int[number];

		for (int i = 0; i < number; i++) {
			anInt = 0;
			// A missing or empty enteramnt_i leaves its slot at Java's default 0; for example,
			// enteramnt_2 = "" gives enteredAmounts[1] = 0.
			if (cReq.getParameter("enteramnt_" + (i+1)) != null && cReq.getParameter("enteramnt_" + (i+1)).length() != 0){
				enteredAmounts[i] = Integer.parseInt(cReq.getParameter("enteramnt_" + (i+1)));
			}
			logger.debug("enteredAmounts[" + i + "]:"+enteredAmounts[i]);
		}
		
		
		// Store id, employee number and currency number are spliced into the SQL text only after
		// numericLiteral accepts them, and decPos is already an int. The six placeholders are the
		// 1-based denomination index, denomnmbr, realdenomamnt as a string, the entered count,
		// epoch seconds and the period.
		stmt = con.prepareStatement("insert into media_denoms_store (rtlstoreid, key, medcurrnmbr, denomcount,denomnmbr,denomamnt,count_quantity,timestamp,period,decpos) values ("+numericLiteral(rtlStoreId) +", "+ numericLiteral(empNmbr) +", "+ numericLiteral(medCurrNmbr) +",?,?,?,?,?,?,"+decPos+")");
		int updateCount = 0;
		try {
		for (int i = 0; i < number; i++) {
			stmt.setInt(1, (i+1));
			stmt.setInt(2, Integer.parseInt(cReq.getParameter("denomnmbr_" + (i + 1))));
			stmt.setString(3, cReq.getParameter("realdenomamnt_" + (i + 1)));
			stmt.setInt(4, enteredAmounts[i]);
			stmt.setLong(5, System.currentTimeMillis()/1000);
			String period = FlowControlCashoffice.period;

			// The period falls back from the shared FlowControlCashoffice.period to the request's
			// period, then to "0". A non-numeric result makes parseInt throw partway through the
			// loop, after earlier rows were already executed.
			if (period == null || period.length() == 0) {
				if (cReq.getParameter("period") == null) {
					period = "0";
				} else {
					period = cReq.getParameter("period");
				}
			}
			stmt.setInt(6, Integer.parseInt(period));
			logger.debug("QUERY:" + stmt);
			updateCount += stmt.executeUpdate();
		}
		} finally {
			stmt.close();
		}
		logger.debug("updateCount" + updateCount);

		// With number = 0 no insert runs, so updateCount stays 0 and the save_failed title is
		// returned.
		if (updateCount > 0) {
			auxReq.addParameter("title", "i18n:save_ok");
			auxReq.addParameter("closebutton", "i18n:close-window");
		} else {
			auxReq.addParameter("title", "i18n:save_failed");
			auxReq.addParameter("closebutton", "i18n:close-window");
			logger.error("failed to save denoms:" + stmt);
		}
	    map.put("1", auxReq.toString());
		return map;
	}

	/**
	 * Lets only plain numbers (or null) through, since the value is put into the SQL text unquoted.
	 */
	private static String numericLiteral(String value) {
		// Only the trimmed value is checked, while the untrimmed value is returned. "-12.50"
		// passes; "1e3" or "12a" throws.
		if (value != null && !value.trim().matches("-?\\d+(\\.\\d+)?")) {
			throw new IllegalArgumentException("not a number: " + value);
		}
		return value;
	}
}
