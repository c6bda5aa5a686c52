/*
 * Command-line batch job that, for one named module, either reads cashier remainder rows and
 * writes payment records through DeclarationUpdateAction.UpdatePaymentTable, or clears mapped
 * periods from bdatemapperiod. main maps the module name to its index in modArr and runs the steps
 * for that index; cashier_declaration runs transferToCashbal, balanceCashier and transferToStat in
 * that order. Each step opens its own JDBC connection from the dburl system property, falling back
 * to a local PostgreSQL URL, and closes it when it finishes. For each row with a nonzero
 * mediaamnt, a difference is computed for both amount and basis as counted plus changed minus
 * expected.
 */
package com.quabelor.tplinux.webapp.banking.background;

import com.quabelor.tplinux.webapp.banking.DeclarationUpdateAction;
import com.quabelor.tplinux.webapp.base.BASE;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class CashUpdatePaymentProcess {

	public CashUpdatePaymentProcess()
	{
		// Reconfigures log4j from the fixed file path each time an instance is created.
		PropertyConfigurator.configure(PREFIXLOG + FILE);
	}
	
	private static final Logger logger = Logger.getLogger(CashUpdatePaymentProcess.class);
	
	static final String FILE = "log4j.conf";
	static final String PREFIXLOG = "/home/tplinux/webapp/WEB-INF/";
	/**
	 * The array positions are the switch case numbers in main: transfer_cashier is 0,
	 * cashier_declaration 1, close_period_cashoffice 2, balance_cashoffice 3, reset_cashier 4 and
	 * reset_cashoffice 5.
	 */
	private String[] modArr = { "transfer_cashier", "cashier_declaration", "close_period_cashoffice", "balance_cashoffice", "reset_cashier", "reset_cashoffice"};

	
	public static void main(String[] args) throws Exception
	{
		// Exactly one argument, the module name, is accepted; otherwise the job prints usage and
		// exits with -1.
		if (args.length!=1)
		{
			System.err.println("Usage:\n" + 
					"java com.quabelor.tplinux.webapp.banking.background.CashUpdatePaymentProcess [module]");
			System.exit(-1);
		}
		
		String module = args[0];
		
		CashUpdatePaymentProcess cUpP = new CashUpdatePaymentProcess();
		
		// An unknown name yields -1, which matches no case, so the job does nothing and ends
		// normally; cases 2, 3 and 5 also do nothing.
		switch(cUpP.processModule(module))	{
		
			case 0: {
				cUpP.transferToCashbal();
				break;
				
			}
			
			case 1:{
				cUpP.transferToCashbal();
				cUpP.balanceCashier();
				cUpP.transferToStat();
				break;
			}
			
			case 2:{
				break;
			}
			
			case 3:{
				break;
			}
			
			case 4:{
				cUpP.clearBDateMapPeriod();
				break;
			}
			
			case 5:{
				break;
			}
			
		}

	}
	
	/**
	 * Linear, case-sensitive lookup of the module name in modArr.
	 */
	private int processModule(String module){
		for (int i=0; i<modArr.length; i++)
			if (modArr[i].equals(module))
				return i;
		return -1;
	}
	
	private void clearBDateMapPeriod()	throws SQLException {
		logger.debug("Clear table bdatemapperiod..........");
		String dbUrl = System.getProperty("dburl");
		if (dbUrl == null)
			dbUrl = "jdbc:postgresql://127.0.0.1:5432/tplinux";
		Connection conn = DriverManager.getConnection(dbUrl, "tplinux", "");
		// Keeps rows with period 0 or below and removes all others.
		PreparedStatement pstmt = conn.prepareStatement("delete from bdatemapperiod where period > 0");
		int rs = pstmt.executeUpdate();
		conn.close();
		logger.debug(".....Done.....");
	}
	
	private void transferToCashbal() throws Exception
	{
		DeclarationUpdateAction duPayment = new DeclarationUpdateAction();
		logger.debug("Transfer from cashier to cashbal..........");
		logger.debug("=======================================================");
		String dbUrl = System.getProperty("dburl");
		if (dbUrl == null)
			dbUrl = "jdbc:postgresql://127.0.0.1:5432/tplinux";
		Connection conn = DriverManager.getConnection(dbUrl, "tplinux", "");
		// Picks remainder rows whose period is not mapped to that cashier key in bdatemapperiod,
		// ordered by cashier, newest period first, then media counter.
		ResultSet rs_cashbal_remain = conn.prepareStatement(
				"select * from cashbal_remain a where a.period not in "+
				"(select period from bdatemapperiod b where a.key = b.targetnmbr) "+
				"order by key, period desc, counter"
				.toString()).executeQuery();
		long diff_tot_amouta = 0,  diff_tot_amoutb = 0, diff_tot_basisa = 0, diff_tot_basisb = 0;
		while (rs_cashbal_remain.next()) {
			long mediaamnt = rs_cashbal_remain.getLong("mediaamnt");
			// Rows with zero mediaamnt are skipped and produce no payment record.
			if(mediaamnt != 0) {
				logger.debug("Cashier Number :: "+rs_cashbal_remain.getString("key")+
						" :: Media Nmbr :: "+(rs_cashbal_remain.getInt("counter")+1)+
						" :: Period :: "+rs_cashbal_remain.getString("period"));
			
				long a_curr = rs_cashbal_remain.getLong("cntmediaamnt"), 
					b_curr = rs_cashbal_remain.getLong("chgmediaamnt");
				// For example, counted 1000 plus changed 50 against expected 1020 gives a
				// difference of 30.
				long diff_amounta = (a_curr + b_curr)- mediaamnt;
				long a1_curr = rs_cashbal_remain.getLong("cntmediabasis"), 
					b1_curr = rs_cashbal_remain.getLong("chgmediabasis");
				long diff_amountb = (a1_curr + b1_curr) -  rs_cashbal_remain.getLong("mediabasis"); 
				// Writes with fixed first codes 4 and 80, the counter and period as strings, and
				// the current time in milliseconds; the other two transfer steps make the same
				// call with different leading codes.
				duPayment.UpdatePaymentTable(4, 
						80,
						conn,
						rs_cashbal_remain.getString("key"),
						"C",
						rs_cashbal_remain.getInt("counter")+"",
						"0",
						rs_cashbal_remain.getInt("period")+"",
						a_curr+"",
						a1_curr+"",
						b_curr+"",
						b1_curr+"",
						diff_amounta+"",
						diff_amountb+"",
						System.currentTimeMillis(),
						"-2");
				logger.debug(".....Done.....");
			}
		}
		conn.close();
		logger.debug("=======================================================");
	}
	
	private void balanceCashier() throws Exception
	{
		logger.debug("Transfer from cashbal to stat..........");
		logger.debug("=======================================================");
		DeclarationUpdateAction duPayment= new DeclarationUpdateAction();
		String dbUrl = System.getProperty("dburl");
		if (dbUrl == null)
			dbUrl = "jdbc:postgresql://127.0.0.1:5432/tplinux";
		Connection conn = DriverManager.getConnection(dbUrl, "tplinux", "");
		// One row per cashier and period that appears in both stat_remain and bdatemapperiod,
		// carrying the latest bdate for that pair.
		ResultSet rs_stat = conn.prepareStatement(
				"select max(b.bdate), b.targetnmbr, b.period "+
						"from stat_remain a, bdatemapperiod b "+
						"where a.period = b.period and a.key = b.targetnmbr "+
						"group by b.targetnmbr, b.period" 
		 		.toString()).executeQuery();

		long diff_tot_amouta = 0,  diff_tot_amoutb = 0, diff_tot_basisa = 0, diff_tot_basisb = 0;
		while (rs_stat.next())
		{
			PreparedStatement pstmt = null;
			String query = null;
			ResultSet rs = null;
			
			int targetnmbr = rs_stat.getInt(2);
			int period = rs_stat.getInt(3);
			
			// The latest bdate selects which paymentsdetail table is searched for an existing
			// record with rectype 81 or 86 and banktype 17 or 26.
			query = "select 'Y' from "+BASE.getBdateTableName("paymentsdetail", rs_stat.getString(1))+
				" where rectype in (81, 86) " +
				"and banktype in (17, 26) "+
				"and targetnmbr = ? " +
				"and period = ?";
			pstmt = conn.prepareStatement(query.toString());
			pstmt.setInt(1, targetnmbr);
			pstmt.setInt(2, period);
			rs = pstmt.executeQuery();
			
			boolean found = rs.next();
			rs.close();
			pstmt.close();
			// Only pairs without such a record have their stat_remain rows written, so re-running
			// does not write pairs that already have one.
			if (!found)
			{
				query = "select * from stat_remain where key = ? and period = ? order by counter";
				pstmt = conn.prepareStatement(query.toString());
				pstmt.setInt(1, targetnmbr);
				pstmt.setInt(2, period);
				rs = pstmt.executeQuery();
				
				while (rs.next()) {
					long mediaamnt = rs.getLong("mediaamnt");
					if(mediaamnt != 0) {
						logger.debug("Cashier Number :: "+rs.getString("key")+
								" :: Media Nmbr :: "+(rs.getInt("counter")+1)+
								" :: Period :: "+rs.getString("period"));
					
						long a_curr = rs.getLong("cntmediaamnt"), 
							b_curr = rs.getLong("chgmediaamnt");
						long diff_amounta = (a_curr + b_curr)- mediaamnt;
						long a1_curr = rs.getLong("cntmediabasis"), 
							b1_curr = rs.getLong("chgmediabasis");
						long diff_amountb = (a1_curr + b1_curr) -  rs.getLong("mediabasis"); 
						// Same difference calculation as transferToCashbal, written with leading
						// codes 9 and 81.
						duPayment.UpdatePaymentTable(9, 
								81,
								conn,
								rs.getString("key"),
								"C",
								rs.getInt("counter")+"",
								"0",
								rs.getInt("period")+"",
								a_curr+"",
								a1_curr+"",
								b_curr+"",
								b1_curr+"",
								diff_amounta+"",
								diff_amountb+"",
								System.currentTimeMillis(),
								"-2");
						logger.debug(".....Done.....");
					}
				}
				rs.close();
				pstmt.close();
			}
		}
		conn.close();
		logger.debug("=======================================================");
	}
	
	private void transferToStat() throws Exception
	{
		logger.debug("Transfer from cashier to stat..........");
		logger.debug("=======================================================");
		DeclarationUpdateAction duPayment = new DeclarationUpdateAction();
		String dbUrl = System.getProperty("dburl");
		if (dbUrl == null)
			dbUrl = "jdbc:postgresql://127.0.0.1:5432/tplinux";
		Connection conn = DriverManager.getConnection(dbUrl, "tplinux", "");
		// Same selection and ordering as transferToCashbal, but on stat_remain; rows are written
		// with leading codes 5 and 81.
		ResultSet rs_stat_remain = conn.prepareStatement(
				"select * from stat_remain a where a.period not in "+
				"(select period from bdatemapperiod b where a.key = b.targetnmbr) "+
				"order by key, period desc, counter"
				.toString()).executeQuery();
		
		long diff_tot_amouta = 0,  diff_tot_amoutb = 0, diff_tot_basisa = 0, diff_tot_basisb = 0;
		while (rs_stat_remain.next()) {
			long mediaamnt = rs_stat_remain.getLong("mediaamnt");
			if(mediaamnt != 0) {
				logger.debug("Cashier Number :: "+rs_stat_remain.getString("key")+
						" :: Media Nmbr :: "+(rs_stat_remain.getInt("counter")+1)+
						" :: Period :: "+rs_stat_remain.getString("period"));
			
				long a_curr = rs_stat_remain.getLong("cntmediaamnt"), 
					b_curr = rs_stat_remain.getLong("chgmediaamnt");
				// Counted plus changed minus expected, for example 200 + 0 − 250 gives −50.
				long diff_amounta = (a_curr + b_curr)- mediaamnt;
				long a1_curr = rs_stat_remain.getLong("cntmediabasis"), 
					b1_curr = rs_stat_remain.getLong("chgmediabasis");
				long diff_amountb = (a1_curr + b1_curr) -  rs_stat_remain.getLong("mediabasis"); 
				duPayment.UpdatePaymentTable(5, 
						81,
						conn,
						rs_stat_remain.getString("key"),
						"C",
						rs_stat_remain.getInt("counter")+"",
						"0",
						rs_stat_remain.getInt("period")+"",
						a_curr+"",
						a1_curr+"",
						b_curr+"",
						b1_curr+"",
						diff_amounta+"",
						diff_amountb+"",
						System.currentTimeMillis(),
						"-2");
				
				logger.debug(".....Done.....");
			}
		}
		conn.close();
		logger.debug("=======================================================");

	}

}
