/*
 * Builds and runs SQL for one cash-handling function against tables that BASE.getBdateTableName
 * names per business date ("payments" and "paymentsdetail"), with an integer type choosing the
 * behaviour. Construction fixes the timestamp fields, the shared connection, the period and the
 * business date (the single businessdate row with a null period), and every later query reads
 * these fields. The preparePayment*Query methods return SQL fragments (SET lists or column/value
 * lists), not full statements, for the caller to finish and run. The insert* methods write
 * payments and paymentsdetail rows, and the eight-argument insertPaymentsDetailTable chains the
 * main detail row, a difference row and start-float rows. The type number sets the detail
 * banktype, the sign of estimated-amount changes and which branches run.
 */
package com.quabelor.tplinux.webapp.banking.model;

import com.quabelor.tplinux.webapp.banking.exceptions.BankFuncTypeNotDefinedException;
import com.quabelor.tplinux.webapp.banking.exceptions.BankFuncTypeNotHandledException;
import com.quabelor.tplinux.webapp.banking.exceptions.DeductAmtQueryTypeNotDefinedException;
import com.quabelor.tplinux.webapp.banking.exceptions.InsertPaymentFailedException;
import com.quabelor.tplinux.webapp.banking.exceptions.InsertPaymentsDetailFailedException;
import com.quabelor.tplinux.webapp.banking.exceptions.MultipleActiveBusinessDateException;
import com.quabelor.tplinux.webapp.banking.exceptions.StoreNumberNotConfiguredException;
import com.quabelor.tplinux.webapp.base.BASE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BankFunc {
    static String SVNid = "SVN$Id: BankFunc.java 8712 2008-06-20 08:19:25Z dev $";
    /**
     * Both constructors overwrite this, so -1 never outlives construction; it is used as the
     * period filter in every detail query and is written into each inserted detail row.
     */
    private int period = -1;
    /**
     * Drives every branch; only 1 to 9 map to a banktype, and any other value throws
     * BankFuncTypeNotDefinedException once a detail row is written.
     */
    private int bankFuncType = -1;
    /**
     * Written unchanged into the rectype column of every detail row this object inserts.
     */
    private int recType = 0;
    /**
     * Key matched against typenumber in payments and targetnmbr in paymentsdetail and
     * bdatemapperiod.
     */
    protected long targetNmbr = 0;
	/**
	 * Seconds since the epoch, cut to a whole minute by processDatetime.
	 */
	private long datetime = 0;
    private String dateStr = "";
    private String timeStr = "";
    protected Connection conn = null;
    /**
     * Read once at construction, so a business date opened later is not seen by this object.
     */
    private long businessDate = 0;

    /**
     * Parsed with Long.parseLong into mngrovnmbr on each detail insert; text that is not a whole
     * number throws NumberFormatException there.
     */
    private String loggedInEmp = "";

	/**
	 * Uses period 0; this.period is still -1 while getCurrentBD runs, which has no effect because
	 * that method ignores its arguments.
	 */
	public BankFunc(int bankFuncType, int recType, long targetNmbr, long datetime, String loggedInEmp, Connection conn) throws Exception {
		this.bankFuncType = bankFuncType;
		this.recType = recType;
		this.targetNmbr = targetNmbr;
		
		processDatetime(datetime);
		this.loggedInEmp = loggedInEmp;
		this.conn = conn;
		
		// Needs conn, which is assigned just above; moving this call before that assignment gives
		// a NullPointerException.
		this.businessDate = getCurrentBD(0, bankFuncType);
		this.period = 0;
	}

	/**
	 * Same as the other constructor, but the caller's period goes into every query and inserted
	 * row.
	 */
	public BankFunc(int bankFuncType, int recType, long targetNmbr, long datetime, int period, String loggedInEmp, Connection conn) throws Exception {
		this.bankFuncType = bankFuncType;
		this.recType = recType;
		this.targetNmbr = targetNmbr;
		
		processDatetime(datetime);
		this.loggedInEmp = loggedInEmp;
		this.conn = conn;
		this.businessDate = getCurrentBD(period, bankFuncType);
		this.period = period;
	}
	
	/**
	 * Uses the type given at construction.
	 */
	public int getPaymentsDetailType() throws BankFuncTypeNotDefinedException {
		return getPaymentsDetailType(bankFuncType);
	}
	
	// maps a bank function type to the banktype stored in paymentsdetail
	public int getPaymentsDetailType(int bankFuncType) throws BankFuncTypeNotDefinedException {
		// Other methods call this with fixed types to get other functions' banktypes: 4 gives 7, 6
		// gives 30, 7 gives 31, 8 gives 25, 9 gives 17. The literal lists (25, 17, 31, 30) and (7,
		// 25) in the SQL below must stay in step with this table.
		if (bankFuncType == 3) {
			return 1;
		} else if (bankFuncType == 2) {
			return 0;
		} else if (bankFuncType == 1) {
			return 5;
		} else if (bankFuncType == 4) {
			return 7;
		} else if (bankFuncType == 5) {
			return 26;
		} else if (bankFuncType == 6) {
			return 30;
		} else if (bankFuncType == 7) {
			return 31;
		} else if (bankFuncType == 8) {
			return 25;
		} else if (bankFuncType == 9) {
			return 17;
		} else {
			throw new BankFuncTypeNotDefinedException();
		}
	}

    /**
     * Returns an empty string here; insertPaymentTable writes whatever it returns into the second
     * payments column.
     */
    public String getName() throws Exception {
        return "";
    }

    /**
     * Reads the first matching scf row as a long and returns it as decimal text; no row throws
     * StoreNumberNotConfiguredException. Closing the statement in finally also closes its result
     * set.
     */
    public String getStoreNumber() throws Exception {
        PreparedStatement ps = conn.prepareStatement("select number from scf where structmember='gstScfParam.ulLong' and index = 12");
        try {
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getLong(1) + "";
            } else {
                throw new StoreNumberNotConfiguredException();
            }
        } finally {
            ps.close();
        }
    }

    public Media getMediaParam(int medcurrnmbr) throws Exception {
        return new Media(medcurrnmbr, conn);
    }

    /**
     * Returns true as soon as one payments row exists for this target, consumption type and media;
     * the loop never gets past its first row.
     */
    protected boolean paymentEntryExist(int medcurrnmbr, String constype) throws SQLException {
        String query = "select 'Y' from " + BASE.getBdateTableName("payments", getBusinessDate() + "") +
                       " where typenumber = ? and constype = ? " +
                       " and medcurrnmbr = ?";
        PreparedStatement ps = conn.prepareStatement(query);
        try {
            ps.setLong(1, this.targetNmbr);
            ps.setString(2, constype);
            ps.setInt(3, medcurrnmbr);
            
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                return true;
            }
            return false;
        } finally {
            ps.close();
        }
    }

    /**
     * Handles only types 2 and 3 and returns a SET list without the "update ... set" head.
     * Example: type 2 with amt "500" and baseamt "450" adds 500 and 450 to the pick-up columns and
     * gives "estimated_amount = estimated_amount - (500)", because getSumOperation is "-" for type
     * 2 and "+" for type 3.
     */
    public String preparePaymentUpdateQuery(String baseamt, String amt) throws BankFuncTypeNotHandledException {
        String query = "";
        // The amounts are spliced into the SQL text, so toSqlAmount turns them into plain integers
        // first; a non-numeric amount throws NumberFormatException before any SQL is built.
        baseamt = toSqlAmount(baseamt);
        amt = toSqlAmount(amt);
        
        if (bankFuncType == 2) {
            query = " pick_up_amount = pick_up_amount + (" + amt + ")," +
                    " pick_up_base_amount = pick_up_base_amount + (" + baseamt + ")," +
                    " pick_up_counter = pick_up_counter + 1, ";
        } else if (bankFuncType == 3) {
            query = " float_amount = float_amount + (" + amt + ")," +
                    " float_base_amount = float_base_amount + (" + baseamt + ")," +
                    " float_counter = float_counter + 1, ";
        } else {
            throw new BankFuncTypeNotHandledException();
        }

        query += " estimated_amount = estimated_amount " + getSumOperation() + " (" + amt + ")," +
                 " estimated_base_amount = estimated_base_amount " + getSumOperation() + " (" + baseamt + ")," +
                 " estimated_counter = estimated_counter + 1 ";

        return query;
    }

    /**
     * Types 4, 5, 8 and 9 build the SET list here; every other type is passed to the two-argument
     * version, which accepts only 2 and 3. The new declared amount replaces the most recent
     * earlier declaration for this period and media, rather than adding to it.
     */
    public String preparePaymentUpdateQuery(int medcurrnmbr, String baseamt, String amt, String baseamt_diff, String amt_diff) throws Exception {
        String query = "";
        long deduct_estimated_amount = 0;
        long deduct_estimated_base_amount = 0;

        long deduct_diff_amount = 0;
        long deduct_diff_base_amount = 0;

        baseamt = toSqlAmount(baseamt);
        amt = toSqlAmount(amt);
        baseamt_diff = toSqlAmount(baseamt_diff);
        amt_diff = toSqlAmount(amt_diff);
        
        long bdate = getBusinessDate();

        if (bankFuncType == 4 ||
        	bankFuncType == 5 ||
            bankFuncType == 8 ||
            bankFuncType == 9) {
        	
            // Only types 5 and 9 add the final_* columns; this fragment ends in a comma, so
            // something must always follow it.
            if (bankFuncType == 5 ||
                bankFuncType == 9) {
                query = " final_counted_amount = final_counted_amount + (" + amt + ")," +
                        " final_counted_base_amount = final_counted_base_amount + (" + baseamt + "), " + 
                        " final_diff_amount = final_diff_amount + (" + amt_diff + "), " +
                        " final_diff_base_amount = final_diff_base_amount + (" + baseamt_diff + "), ";
            }

            // When types 8 and 9 find no row for this period in the current business date, they
            // stop early. Ending on the no-op "estimated_amount = estimated_amount" keeps the SET
            // list valid after the trailing comma, and for type 8 it is the whole fragment.
            if ((bankFuncType == 8 ||
                 bankFuncType == 9) &&
                !checkPeriodExistCurrBD(period, bdate)) {
                
                query += " estimated_amount = estimated_amount ";
                return query;
            }

            // The srv_declare query is ordered by seq descending and only its first row is read,
            // so this is the newest server declaration (banktype 7 or 25) for this target, period
            // and media.
            String srv_dec_qry = getDeductedAmtQuery("srv_declare", bdate, medcurrnmbr);

            PreparedStatement ps = conn.prepareStatement(srv_dec_qry);
            try {
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    deduct_estimated_amount = rs.getLong(1);
                    deduct_estimated_base_amount = rs.getLong(2);
                }
            } finally {
                ps.close();
            }

            // A zero result, either from no row or from a declared amount of 0, falls back to the
            // summed point-of-sale declarations (banktype 5, rectype 12).
            if (deduct_estimated_amount == 0) {
                String pos_dec_qry = getDeductedAmtQuery("pos_declare", bdate, medcurrnmbr);

                ps = conn.prepareStatement(pos_dec_qry);
                try {
                    ResultSet rs = ps.executeQuery();
                    if (rs.next()) {
                        deduct_estimated_amount = rs.getLong(1);
                        deduct_estimated_base_amount = rs.getLong(2);
                    }
                } finally {
                    ps.close();
                }
            }

            // Takes the newest difference row (banktype 31) that no later declaration (banktype 7
            // or 25) has followed in the same period and media.
            String diff_dec_qry = getDeductedAmtQuery("diff", bdate, medcurrnmbr);

            ps = conn.prepareStatement(diff_dec_qry);
            try {
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    deduct_diff_amount = rs.getLong(1);
                    deduct_diff_base_amount = rs.getLong(2);
                }
            } finally {
                ps.close();
            }

            // Subtracting the previous declaration makes this a replacement. Example: earlier 300
            // is already in counted_amount and the new declaration is 500, so the column moves by
            // 500 - 300 = +200.
            query += " counted_amount = counted_amount + (" + amt + ") - (" + deduct_estimated_amount + ")," +
                     " counted_base_amount = counted_base_amount + (" + baseamt + ") - (" + deduct_estimated_base_amount + "), " +
                     " diff_amount = diff_amount + (" + amt_diff + ") - (" + deduct_diff_amount + "), " +
                     " diff_base_amount = diff_base_amount + (" + baseamt_diff + ") - (" + deduct_diff_base_amount + ") ";

            // For types 4, 5, 8 and 9 the sum sign is "-" and the deduct sign is "+", so the
            // earlier amount is put back. Example: estimated 1000, previous 300, new 500 gives
            // 1000 - 500 + 300 = 800.
            query += ", estimated_amount = estimated_amount " + getSumOperation() + " (" + amt + ") " + getDeductOperation() + " (" + deduct_estimated_amount + ")," +
                     " estimated_base_amount = estimated_base_amount " + getSumOperation() + " (" + baseamt + ") " + getDeductOperation() + " (" + deduct_estimated_base_amount + ")," +
                     " estimated_counter = estimated_counter + 1 ";
        } else {
            query = preparePaymentUpdateQuery(baseamt, amt);
        }
        return query;
    }

    /**
     * True when the business date's detail table has any row for this target and period, not
     * counting banktypes 25, 17, 31 and 30 (types 8, 9, 7 and 6).
     */
    private boolean checkPeriodExistCurrBD(int period, long bdate) throws SQLException {
    	String query = "select 'Y' from " + BASE.getBdateTableName("paymentsdetail", bdate + "") +
    				   " where targetnmbr = ? and period = ? " + 
                       " and banktype not in (25, 17, 31, 30)";

    	PreparedStatement ps = conn.prepareStatement(query);
        ps.setLong(1, this.targetNmbr);
        ps.setInt(2, period);
        ResultSet day_rs = ps.executeQuery();
        boolean found = day_rs.next();
        ps.close();
    	
    	return found;
    }

    /**
     * Returns SELECT text with all values inlined, not a prepared statement; an unknown query_type
     * throws DeductAmtQueryTypeNotDefinedException. It filters on the field period, not on a
     * parameter.
     */
    public String getDeductedAmtQuery(String query_type, long bdate, int medcurrnmbr) throws BankFuncTypeNotDefinedException, DeductAmtQueryTypeNotDefinedException {
        String base_query = "select mediaamt, baseamt from " + BASE.getBdateTableName("paymentsdetail", bdate + "") + " as a " +
                            " where targetnmbr = " + targetNmbr;

        String query = "";

        // The aggregate always returns one row; when nothing matches, the sums are SQL NULL, which
        // ResultSet.getLong reads as 0, so the caller sees 0.
        if (query_type.equals("pos_declare")) {
            query = "select sum(mediaamt), sum(baseamt) from " + BASE.getBdateTableName("paymentsdetail", bdate + "") + " as a " +
                    " where targetnmbr = " + targetNmbr +
                    " and rectype = 12 and banktype = " + getPaymentsDetailType(1) +
                    " and (period = " + period + " " +
                    "or (period = 0 and not exists(select 'Y' from " + BASE.getBdateTableName("paymentsdetail", bdate + "") +
                    " where targetnmbr = " + targetNmbr + " and period = " + period + ")))" +
                    " and mediatype = " + medcurrnmbr +
                    " and mediaamt <> 0 ";
        } else {
            // The period filter takes rows of this period, or period-0 rows when the table has no
            // row at all for this period, so entries that insertPaymentsDetailTable has not yet
            // moved to the period still count.
            if (query_type.equals("srv_declare")) {
                // Banktypes 7 and 25 are the detail types of bank functions 4 and 8.
                query = base_query + " and rectype = 85 and banktype in (" + getPaymentsDetailType(4) + ", " +
                         getPaymentsDetailType(8) + ") ";
            } else if (query_type.equals("diff")) {
                // Banktype 31 is type 7's; the not-exists clause drops any difference row followed
                // by a later declaration (banktype 7 or 25) with the same media and period.
                query = base_query + " and rectype = 85 and banktype = " + getPaymentsDetailType(7) + " " + 
                        " and not exists (select 'Y' from " + BASE.getBdateTableName("paymentsdetail", bdate + "") + " c" + 
                        " where a.targetnmbr = c.targetnmbr " + 
                        " and a.mediatype = c.mediatype and a.period = c.period and c.rectype = 85 " + 
                        " and c.banktype in (7, 25)" + 
                        "\tand c.seq > a.seq) ";
            } else {
                throw new DeductAmtQueryTypeNotDefinedException();
            }

            // Appended to both SELECTs above, which end in a space so this "and" joins cleanly;
            // ordering by seq descending puts the newest row first, and callers read only that
            // row.
            query += "and (period = " + period + " " +
                    "or (period = 0 and not exists(select 'Y' from " + BASE.getBdateTableName("paymentsdetail", bdate + "") +
                    " where targetnmbr = " + targetNmbr + " and period = " + period + ")))" +
                    " and mediatype = " + medcurrnmbr +
                    " and mediaamt <> 0 order by seq desc";
        }

        return query;
    }

    /**
     * Column list and VALUES clause for a new payments row, only for types 2 and 3; any other type
     * returns an empty string. Example: type 3 with amt 200 gives values (200, base, 1, 0 + (200),
     * 0 + (base), 1).
     */
    public String preparePaymentInsertQuery(String baseamt, String amt) {
        String query = "";
        baseamt = toSqlAmount(baseamt);
        amt = toSqlAmount(amt);
        
        if (bankFuncType == 2) {
            query = " (pick_up_amount, pick_up_base_amount, pick_up_counter, estimated_amount, estimated_base_amount, estimated_counter) " +
                    "values ( " + amt + ", " + baseamt + ", 1, 0 " + getSumOperation() + " (" + amt + "), 0 " + getSumOperation() + " (" + baseamt + "), 1)";
        } else if (bankFuncType == 3) {
            query = " (float_amount, float_base_amount, float_counter, estimated_amount, estimated_base_amount, estimated_counter) " +
                    "values ( " + amt + ", " + baseamt + ", 1, 0 " + getSumOperation() + " (" + amt + "), 0 " + getSumOperation() + " (" + baseamt + "), 1)";
        }

        return query;
    }

    /**
     * Null becomes the SQL word null; otherwise the trimmed text is parsed as a long, so " 0042 "
     * becomes "42" and "-5" stays "-5". Blank text is returned as given, untrimmed.
     */
    private String toSqlAmount(String amount) {
        if (amount == null) {
            return "null";
        }
        String trimmed = amount.trim();
        if (trimmed.length() == 0) {
            return amount;
        }
        return String.valueOf(Long.parseLong(trimmed));
    }

    /**
     * "-" for types 2, 4, 5, 8 and 9 and "+" for the rest; getDeductOperation always returns the
     * opposite sign, so a deduction reverses an earlier sum.
     */
    private String getSumOperation() {
        String operation = "+";
        if (bankFuncType == 2 ||
            bankFuncType == 5 ||
            bankFuncType == 4 ||
            bankFuncType == 8 ||
            bankFuncType == 9) {
            operation = "-";
        }
        return operation;
    }

    private String getDeductOperation() {
        String operation = "-";
        if (bankFuncType == 2 ||
            bankFuncType == 5 ||
            bankFuncType == 4 ||
            bankFuncType == 8 ||
            bankFuncType == 9) {
            operation = "+";
        }
        return operation;
    }

    /**
     * Zero rows with a null period gives 0; a second row throws
     * MultipleActiveBusinessDateException before its value is read.
     */
    private long getCurrBD() throws SQLException, MultipleActiveBusinessDateException {
        long bdate = 0;

        String query = "select bdate from businessdate where period is null";
        PreparedStatement ps = conn.prepareStatement(query);
        try {
            ResultSet rs = ps.executeQuery();
            int x = 0;

            while (rs.next()) {
                if (x > 0) {
                    throw new MultipleActiveBusinessDateException();
                }
                bdate = rs.getLong(1);
                x ++;
            }
        } finally {
            ps.close();
        }

        return bdate;
    }

    public long getCurrentBD() throws Exception {
        return getCurrentBD(period, bankFuncType);
    }

    /**
     * Both arguments are ignored, so every period and type gets the same open business date.
     */
    public long getCurrentBD(int period, int bankFuncType) throws Exception {
        // the open business date is the one whose period is null
    	return getCurrBD();
    }

    /**
     * Fixed at construction; all insert and update methods use it unless they are given a business
     * date.
     */
    public long getBusinessDate() {
        return businessDate;
    }
    
    /**
     * Zeroes the start-float amounts on every payments row for this target and media, of any
     * consumption type, then deletes the banktype 30 (type 6 start-float) detail rows. Running it
     * before a new start float is written means the new value replaces the old one instead of
     * adding to it.
     */
    private void clearStartFloat(int medcurrnmbr, long bdate) throws SQLException {
        String query = "update " + BASE.getBdateTableName("payments", bdate + "") + 
                       " set start_float_amount=0, start_float_base_amount=0 " +
                       "where typenumber = ? and medcurrnmbr = ? and start_float_amount <> 0";

        PreparedStatement ps = conn.prepareStatement(query);
        ps.setLong(1, this.targetNmbr);
        ps.setInt(2, medcurrnmbr);
        ps.executeUpdate();
        ps.close();
	    
	    query = "delete from " + BASE.getBdateTableName("paymentsdetail", bdate + "") + 
					   " where targetnmbr = ? and mediatype = ? and banktype = 30";

	    ps = conn.prepareStatement(query);
	    ps.setLong(1, this.targetNmbr);
	    ps.setInt(2, medcurrnmbr);
	    ps.executeUpdate();
	    ps.close();
    }

    /**
     * When period is above 0, moves earlier period-0 rows to this period first, then inserts one
     * detail row with this type's banktype. Amounts must be whole-number text, or Long.parseLong
     * throws.
     */
    public void insertPaymentsDetailTable(int medcurrnmbr, String baseamt, String amt) throws Exception {
        long bdate = getBusinessDate();
        Media mp = getMediaParam(medcurrnmbr);

        // move entries still recorded under period 0 to the current period
        if (period > 0) {
            // The rows of this set are read one at a time by the condition below, and only when a
            // mapped business date equals the current one.
            String check_periodchange_query = "select 'Y' from bdatemapperiod where targetnmbr = ? and period = ?";

            PreparedStatement ps1 = conn.prepareStatement(check_periodchange_query);
            PreparedStatement startfloat_ps = null;
            try {
                ps1.setLong(1, this.targetNmbr);
                ps1.setInt(2, period);
                ResultSet bdatemap1_rs = ps1.executeQuery();

                // Each bdatemapperiod row with period 0 names a business date whose table may
                // still hold this target's period-0 rows.
                String check_startfloat_query = "select bdate from bdatemapperiod where targetnmbr = ? " + 
                                                " and period = 0";

                startfloat_ps = conn.prepareStatement(check_startfloat_query);
                startfloat_ps.setLong(1, this.targetNmbr);
                ResultSet bdatemap_rs = startfloat_ps.executeQuery();

                while (bdatemap_rs.next()) {
                    long prev_bdate = bdatemap_rs.getLong(1);

                    // A different positive business date is always relabelled; the current one
                    // only when bdatemapperiod has no row for this period; a mapped date of 0 is
                    // skipped unless the current date is also 0. Example: period 2, current date
                    // 20, mapped date 19 rewrites the table for 19.
                    if ((prev_bdate > 0 && bdate != prev_bdate) || (bdate == prev_bdate && !bdatemap1_rs.next())) {
                        // The not-exists guard leaves the table untouched once any row for this
                        // period is in it, so a table's period-0 rows move together at most once.
                        String query = "update " + BASE.getBdateTableName("paymentsdetail", prev_bdate + "") + 
                                       " set period = " + period +
                                       " where " + 
                                       " targetnmbr = " + this.targetNmbr +
                                       " and period = 0 " +
                                       " and not exists (select 'Y' from " + BASE.getBdateTableName("paymentsdetail", prev_bdate + "") + " where targetnmbr = " + targetNmbr + " and period = " + period + ")";
                        PreparedStatement upd_ps = conn.prepareStatement(query);
                        try {
                            upd_ps.executeUpdate();
                        } finally {
                            upd_ps.close();
                        }
                    }
                }
            } finally {
                if (startfloat_ps != null) {
                    startfloat_ps.close();
                }
                ps1.close();
            }
        }
        
        // seq comes from the database sequence, so this row's seq cannot be known to the caller.
        String query = "insert into " + BASE.getBdateTableName("paymentsdetail", bdate + "") +
        			   " (seq, rectype, banktype, datetime, date, time, bdate1, targetnmbr, mngrovnmbr," +
                       " mediatype, mediaamt, medcurrdesc, medcurrflag, baseamt, decpos, drateexchg, period) " + 
                       " values (nextval('paymentsdetailseq'), ?, ?, ?, ?, ?, ?, ? , ?, " +
                       " ?, ?, ?, ?, ?, ?, ?, ?)";

        PreparedStatement ps = conn.prepareStatement(query);
        try {
            ps.setInt(1, this.recType);
            ps.setInt(2, getPaymentsDetailType());
            ps.setLong(3, this.datetime);
            ps.setString(4, this.dateStr);
            ps.setString(5, this.timeStr);
            ps.setLong(6, bdate);
            ps.setLong(7, this.targetNmbr);
            ps.setLong(8, Long.parseLong(this.loggedInEmp));
            ps.setInt(9, medcurrnmbr);
            ps.setLong(10, Long.parseLong(amt));
            ps.setString(11, mp.getMedcurrDesc());
            ps.setInt(12, mp.getMedcurrFlag());
            ps.setLong(13, Long.parseLong(baseamt));
            ps.setInt(14, mp.getDecPos());
            ps.setFloat(15, mp.getDrateExchg());
            ps.setInt(16, this.period);

            int x = ps.executeUpdate();

            // An insert that reports no rows throws InsertPaymentsDetailFailedException, so
            // callers never continue after a silent failure.
            if (x <= 0) {
                throw new InsertPaymentsDetailFailedException();
            }
        } finally {
            ps.close();
        }
    }

    /**
     * The given query must bind the same 16 parameters in this order, with seq filled by the
     * sequence. It is skipped when amt is null, empty or exactly "0"; text such as "00" is still
     * inserted. The banktype is always 31 (type 7).
     */
    private void insertPaymentsDetailDiff(int medcurrnmbr, long bdate, Media mp, String query, String baseamt, String amt) throws Exception {
        if (amt != null && amt.length() != 0 && !amt.equals("0")) {
        	PreparedStatement ps = conn.prepareStatement(query);
            ps.setInt(1, this.recType);
            ps.setInt(2, getPaymentsDetailType(7));
            ps.setLong(3, this.datetime);
            ps.setString(4, this.dateStr);
            ps.setString(5, this.timeStr);
            ps.setLong(6, bdate);
            ps.setLong(7, this.targetNmbr);
            ps.setLong(8, Long.parseLong(this.loggedInEmp));
            ps.setInt(9, medcurrnmbr);
            ps.setLong(10, Long.parseLong(amt));
            ps.setString(11, mp.getMedcurrDesc());
            ps.setInt(12, mp.getMedcurrFlag());
            ps.setLong(13, Long.parseLong(baseamt));
            ps.setInt(14, mp.getDecPos());
            ps.setFloat(15, mp.getDrateExchg());
            ps.setInt(16, this.period);

            int x = ps.executeUpdate();
            ps.close();

            if (x <= 0) {
                throw new InsertPaymentsDetailFailedException();
            }
        }
    }

    /**
     * Draws the seq ahead of time so that the same seq can be reused for the copy in the current
     * business date's table. It writes the row into the business-date-0 table with period 0 and
     * returns the seq even when the inner method skips its insert.
     */
    private int insertPaymentsDetailStartFloat(int medcurrnmbr, long bdate, Media mp, String baseamt, String amt) throws SQLException, BankFuncTypeNotDefinedException, InsertPaymentsDetailFailedException {
        String query = "select nextval('paymentsdetailseq')";
        PreparedStatement ps = conn.prepareStatement(query);
        try {
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                int seq = rs.getInt(1);
                insertPaymentsDetailStartFloat(seq, medcurrnmbr, bdate, mp, baseamt, amt, 0);
                return seq;
            } else {
                throw new InsertPaymentsDetailFailedException();
            }
        } finally {
            ps.close();
        }
    }

    /**
     * Inserts only for types 4 and 5 and a non-zero amt, with banktype 30 (type 6) and the seq and
     * period the caller supplies instead of the sequence and the field.
     */
    private void insertPaymentsDetailStartFloat(int seq, int medcurrnmbr, long bdate, Media mp, String baseamt, String amt, int period) throws SQLException, BankFuncTypeNotDefinedException, InsertPaymentsDetailFailedException {
        if (bankFuncType == 5 ||
            bankFuncType == 4) {
            
            String query = "insert into " + BASE.getBdateTableName("paymentsdetail", bdate + "") +
             " (seq, rectype, banktype, datetime, date, time, bdate1, targetnmbr, mngrovnmbr," +
             " mediatype, mediaamt, medcurrdesc, medcurrflag, baseamt, decpos, drateexchg, period) " + 
             " values (?, ?, ?, ?, ?, ?, ?, ? , ?, " +
             " ?, ?, ?, ?, ?, ?, ?, ?)";

            if (amt != null && amt.length() != 0 && !amt.equals("0")) {
                PreparedStatement ps = conn.prepareStatement(query);
                ps.setInt(1, seq);
                ps.setInt(2, this.recType);
                ps.setInt(3, getPaymentsDetailType(6));
                ps.setLong(4, this.datetime);
                ps.setString(5, this.dateStr);
                ps.setString(6, this.timeStr);
                ps.setLong(7, bdate);
                ps.setLong(8, this.targetNmbr);
                ps.setLong(9, Long.parseLong(this.loggedInEmp));
                ps.setInt(10, medcurrnmbr);
                ps.setLong(11, Long.parseLong(amt));
                ps.setString(12, mp.getMedcurrDesc());
                ps.setInt(13, mp.getMedcurrFlag());
                ps.setLong(14, Long.parseLong(baseamt));
                ps.setInt(15, mp.getDecPos());
                ps.setFloat(16, mp.getDrateExchg());
                ps.setLong(17, period);

                int x = ps.executeUpdate();
                ps.close();

                if (x <= 0) {
                    throw new InsertPaymentsDetailFailedException();
                }
            }
        }
    }

    /**
     * Formats the epoch milliseconds in the default time zone as 13 characters, "dd/MM/yy HHmm",
     * then parses that text back, so seconds and milliseconds are dropped before the division to
     * seconds.
     */
    private void processDatetime(long datetime) throws ParseException {
        Date d = new Date(datetime);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HHmm");
        String dtStr = sdf.format(d);
        
        this.datetime = sdf.parse(dtStr).getTime()/1000;

        // The first eight characters are the date; the time after the space becomes for example
        // "0905HR".
        this.dateStr = dtStr.substring(0, 8);
        this.timeStr = dtStr.substring(9) + "HR"; 
    }

    /**
     * Has no column list, so the 28 values fill the table's columns by position: seven bound
     * values, then 21 zeros. The Media lookup runs twice, once for the flag and once for the rate.
     */
    public void insertPaymentTable(int medcurrnmbr, long bdate, String constype) throws Exception {
    	String query = "insert into " + BASE.getBdateTableName("payments", bdate + "") + " " + 
		   "values (?, ?, ?, ?, ?, ?, ?, " +
		   "0, 0, 0, 0, 0, 0, 0, 0, 0, 0,"  +
		   " 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)";
        
        PreparedStatement ps = conn.prepareStatement(query);
        ps.setLong(1, this.targetNmbr);
        ps.setString(2, getName());
        ps.setString(3, getStoreNumber());
        ps.setString(4, constype);
        ps.setInt(5, medcurrnmbr);
        ps.setInt(6, getMediaParam(medcurrnmbr).getMedcurrFlag());
        ps.setFloat(7, getMediaParam(medcurrnmbr).getDrateExchg());
        
        int x = ps.executeUpdate();
        ps.close();
        
        if (x <= 0) {
            throw new InsertPaymentFailedException();
        }
    }

    /**
     * Tries an update first, then falls back to an insert when no row has this target, consumption
     * type and media. The row is not repeated, and its start float is overwritten, not added to.
     */
    public void insertPaymentTable(int medcurrnmbr, long bdate, String baseamt, String amt, String constype) throws Exception {
        String query = "update " + BASE.getBdateTableName("payments", bdate + "") + 
                       " set start_float_amount = ?, " + 
                       "start_float_base_amount = ? " +
                       " where typenumber = ? " + 
                       " and constype = ? " + 
                       " and medcurrnmbr = ? ";

        PreparedStatement ps = conn.prepareStatement(query);
        ps.setLong(1, Long.parseLong(amt));
        ps.setLong(2, Long.parseLong(baseamt));
        ps.setLong(3, this.targetNmbr);
        ps.setString(4, constype);
        ps.setInt(5, medcurrnmbr);
        
        int x = ps.executeUpdate();
        ps.close();
         
        if (x <= 0) {
            // By position, the two placeholders land in the table's 25th and 26th columns, which
            // must be the start-float pair for the insert to match the update above.
            query = "insert into " + BASE.getBdateTableName("payments", bdate + "") + " " + 
                   "values (?, ?, ?, ?, ?, ?, ?, " +
                   "0, 0, 0, 0, 0, 0, 0, 0, 0, 0,"  +
                   " 0, 0, 0, 0, 0, 0, 0, ?, ?, 0, 0)";
            
            ps = conn.prepareStatement(query);
            ps.setLong(1, this.targetNmbr);
            ps.setString(2, getName());
            ps.setString(3, getStoreNumber());
            ps.setString(4, constype);
            ps.setInt(5, medcurrnmbr);
            ps.setInt(6, getMediaParam(medcurrnmbr).getMedcurrFlag());
            ps.setFloat(7, getMediaParam(medcurrnmbr).getDrateExchg());
            ps.setLong(8, Long.parseLong(amt));
            ps.setLong(9, Long.parseLong(baseamt));
            
            x = ps.executeUpdate();
            ps.close();
            
            if (x <= 0) {
                throw new InsertPaymentFailedException();
            }
        }
    }

    /**
     * Writes to the business date fixed at construction.
     */
    public void insertPaymentTable(int medcurrnmbr, String constype) throws Exception {
    	insertPaymentTable(medcurrnmbr, getBusinessDate(), constype);
    }

    /**
     * Writes the main detail row (including any period relabelling), then a difference row, then
     * for types 4 and 5 with a non-zero pre_amt the start float. The start float goes into
     * business date 0's payments and detail tables and is then copied with the same seq into the
     * current date's table under the current period.
     */
    public void insertPaymentsDetailTable(int medcurrnmbr, String baseamt, String amt, String pre_baseamt, String pre_amt, String baseamt_diff, String amt_diff, String constype) throws Exception {
        insertPaymentsDetailTable(medcurrnmbr, baseamt, amt);
        
        long bdate = getBusinessDate();
        Media mp = getMediaParam(medcurrnmbr);

        // difference entry
        String other_query = "insert into " + BASE.getBdateTableName("paymentsdetail", bdate + "") +
                      " (seq, rectype, banktype, datetime, date, time, bdate1, targetnmbr, mngrovnmbr," +
                      " mediatype, mediaamt, medcurrdesc, medcurrflag, baseamt, decpos, drateexchg, period) " + 
                      " values (nextval('paymentsdetailseq'), ?, ?, ?, ?, ?, ?, ? , ?, " +
                      " ?, ?, ?, ?, ?, ?, ?, ?)";

        // Uses the diff amounts, so a null, empty or "0" amt_diff adds no difference row.
        insertPaymentsDetailDiff(medcurrnmbr, bdate, mp, other_query, baseamt_diff, amt_diff);

        int seq = 0;
        
        // start float entries for business date 0 and for the current business date
        if (bankFuncType == 5 ||
            bankFuncType == 4) {
            if (pre_amt != null && pre_amt.length() != 0 && !pre_amt.equals("0")) {
                // Clears business date 0's old start float first, so it holds only the newest
                // value for this target and media.
                clearStartFloat(medcurrnmbr, 0);
                
                insertPaymentTable(medcurrnmbr, 0, pre_baseamt, pre_amt, constype);
                
                seq = insertPaymentsDetailStartFloat(medcurrnmbr, 0, getMediaParam(medcurrnmbr), pre_baseamt, pre_amt);
                
                // seq comes from the sequence, so a value of 0 or less means no start-float row
                // was numbered and the copy is skipped.
                if (seq > 0)
                    insertPaymentsDetailStartFloat(seq, medcurrnmbr, bdate, mp, pre_baseamt, pre_amt, this.period);
            }
        }
    }
}
