/*
 * Creates a credit note against an existing invoice inside one database transaction, working from
 * values in a shared Commons Chain context. build works out the credit note's document type from
 * the original, draws a new number, and stores these with a timestamp in the context; the private
 * steps then read and write those keys in a fixed order. The original's client data is copied into
 * a new invoice row and the original is marked void. Database functions generate the item rows,
 * and an external program signs the result, chaining it to the previous hash stored for that
 * document type.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.builders;

import com.quabelor.tplinux.webapp.base.TPConnection;
import com.quabelor.tplinux.webapp.commonpt.invoices.util.InvoiceContextEnum;
import com.quabelor.tplinux.webapp.commonpt.invoices.util.InvoiceProcessingException;
import com.quabelor.tplinux.webapp.commonpt.misc.I18NMessagesEnum;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;

/**
 * Builds a new credit note for an existing invoice.
 */
public class CreditNoteBuilder implements InvoiceBuilderInterface {

	private static final Logger logger = Logger
			.getLogger(CreditNoteBuilder.class);

	public static final String INVOICETYPE = "2ª via";

	/**
	 * Shared state for every step. It holds the terminal, transaction and business date given by
	 * the caller, and it receives the document type, numbers, timestamp and hash written during
	 * build. It must be set, through the constructor or setContext, before build runs.
	 */
	private Context context;

	public CreditNoteBuilder() {
		super();
	}

	public CreditNoteBuilder(Context c) {
		this.context = c;
	}

	
	public void setContext(Context c) {
		context = c;
	}

	
	public Context getContext() {
		return context;
	}

	/**
	 * Reads the business date string that is appended to the per-day table names (invoices,
	 * invoicesitems, transaction_hash). Because it is concatenated into SQL, only an all-digit
	 * value is accepted; null or anything else raises SQLException.
	 */
	private String getBusinessDate() throws SQLException {
		String bdate = (String) context.get(InvoiceContextEnum.BUSINESSDATE
				.toString());
		if (bdate == null || !bdate.matches("\\d+")) {
			throw new SQLException("Invalid business date");
		}
		return bdate;
	}

	
	public void build(TPConnection scon) throws SQLException,
			InvoiceProcessingException {
		int doctype = 0;
		// The document type must be known first, because the new number is drawn per document
		// type.
		doctype = getCRInvoiceType(scon);
		context.put(InvoiceContextEnum.DOCTYPE.toString(), doctype);
		context.put(InvoiceContextEnum.INVNMBR.toString(),
				getNewInvoiceNumber(scon, doctype));
		// The new row is inserted with invtermnmbr 0, and updateInvoice later matches on this same
		// value.
		context.put(InvoiceContextEnum.INVTERMNMBR.toString(), Integer
				.valueOf(0));
		// Stored in whole seconds; the hash step multiplies by 1000 to rebuild the date.
		long timest = Calendar.getInstance().getTimeInMillis() / 1000;
		context.put(InvoiceContextEnum.TIMESTAMP.toString(), Long
				.valueOf(timest));

		// These steps depend on their order: createCRInvoice generates the items that the amount
		// is summed from, and the amount and previous hash feed the signature that the last three
		// steps persist. Any failure rolls the whole group back and is rethrown, and auto-commit
		// is restored either way.
		try {
			scon.setAutoCommit(false);
			createCRInvoice(scon);
			String previousHash = getLastSrvInvoiceHash(scon);
			long totalAmt = getInvoiceAmount(scon);
			getHashForInvoice(previousHash, totalAmt);
			updateInvoice(scon);
			insertTransHash(scon);
			updateLastSrvInvoiceHash(scon);
			scon.commit();
		} catch (Exception e) {
			logger.debug("on transaction", e);
			scon.rollback();
			throw e;
		} finally {
			scon.setAutoCommit(true);
		}
		logger.debug("build@");
	}

	/**
	 * Copies the original invoice for this terminal and transaction (document type below 3) into a
	 * new credit note row, marks the original void, and has two database functions generate the
	 * credit note's item rows. Only the first matching original is used. If there is none, an
	 * InvoiceProcessingException with the not-existent message is thrown.
	 */
	private void createCRInvoice(TPConnection scon) throws SQLException,
			InvoiceProcessingException {
		logger.debug("@createCRInvoice");
		String bdate = null;
		String sql = null;
		int term = 0;
		int trans = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int invtermnmbr = 0;
		int invnmbr = 0;
		int fdoctype = 0;
		long clientvatnmbr = 0;
		String clientname = null;
		String clientaddr = null;
		String zipCode = null;
		String clientcomment = null;
		String caddr6 = null;
		String caddr7 = null;

		bdate = getBusinessDate();
		term = ((Integer) context.get(InvoiceContextEnum.TERMNMBR.toString()))
				.intValue();
		trans = ((Integer) context.get(InvoiceContextEnum.TRANSNMBR.toString()))
				.intValue();
		sql = "select invtermnmbr, invnmbr, clientvatnmbr, clientname, clientaddr, zip_code, clientcomment, caddr6, caddr7, doctype"
				+ " from invoices" + bdate + " WHERE termnmbr=? and transnmbr=? and doctype < 3";
		ps = scon.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		ps.setInt(1, term);
		ps.setInt(2, trans);
		rs = ps.executeQuery();
		if (rs.next()) {
			invtermnmbr = rs.getInt("invtermnmbr");
			invnmbr = rs.getInt("invnmbr");
			clientvatnmbr = rs.getLong("clientvatnmbr");
			fdoctype = rs.getInt("doctype");
			clientname = rs.getString("clientname");
			clientaddr = rs.getString("clientaddr");
			zipCode = rs.getString("zip_code");
			caddr6 = rs.getString("caddr6");
			caddr7 = rs.getString("caddr7");
			clientcomment = rs.getString("clientcomment");
			// The new row keeps the original's client fields but takes the new number, timestamp
			// and document type from the context, with both boolean flags false.
			sql = "insert into invoices"
					+ bdate
					+ "(termnmbr,transnmbr,invtermnmbr,invnmbr,"
					+ "timestamp,clientvatnmbr,clientname,clientaddr,zip_code,clientcomment,caddr6,"
					+ "caddr7,post_void,partitial_invoice,doctype)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			rs.close();
			ps.close();
			ps = scon.prepareStatement(sql);
			ps.setInt(1, term);
			ps.setInt(2, trans);
			ps.setInt(3, 0);
			ps.setInt(4, ((Integer) context.get(InvoiceContextEnum.INVNMBR
					.toString())).intValue());
			ps.setLong(5, ((Long) context.get(InvoiceContextEnum.TIMESTAMP
					.toString())).longValue());
			ps.setLong(6, clientvatnmbr);
			ps.setString(7, clientname);
			ps.setString(8, clientaddr);
			ps.setString(9, zipCode);
			ps.setString(10, clientcomment);
			ps.setString(11, caddr6);
			ps.setString(12, caddr7);
			ps.setBoolean(13, false);
			ps.setBoolean(14, false);
			ps.setInt(15, ((Integer) context
					.get(InvoiceContextEnum.DOCTYPE.toString())).intValue());
			ps.executeUpdate();

			// The original is matched by its full key, including its own document type, so only
			// that row is flagged post_void.
			sql = "update invoices"
					+ bdate
					+ " set post_void = true"
					+ " where termnmbr=? and transnmbr=? and invtermnmbr=? and invnmbr=? and doctype=?";
			ps.close();
			ps = scon.prepareStatement(sql);
			ps.setInt(1, term);
			ps.setInt(2, trans);
			ps.setInt(3, invtermnmbr);
			ps.setInt(4, invnmbr);
			ps.setInt(5, fdoctype);
			ps.executeUpdate();

			ps.close();
			// Both functions receive the business date as an integer, the original's terminal,
			// transaction and document type, and the new invoice number. Their result sets are
			// closed unread, so only their side effects count.
			sql = "select * from create_creditnote_items(?,?,?,?,?)";
			ps = scon.prepareStatement(sql);
			ps.setInt(1,
					Integer.parseInt((String) context
							.get(InvoiceContextEnum.BUSINESSDATE.toString())));
			ps.setInt(2, term);
			ps.setInt(3, trans);
			ps.setInt(4, fdoctype);
			ps.setInt(5, ((Integer) context.get(InvoiceContextEnum.INVNMBR
					.toString())).intValue());
			rs = ps.executeQuery();

			rs.close();
			ps.close();
			sql = "select * from create_creditnote_itmz(?,?,?,?,?)";
			ps = scon.prepareStatement(sql);
			ps.setInt(1,
					Integer.parseInt((String) context
							.get(InvoiceContextEnum.BUSINESSDATE.toString())));
			ps.setInt(2, term);
			ps.setInt(3, trans);
			ps.setInt(4, fdoctype);
			ps.setInt(5, ((Integer) context.get(InvoiceContextEnum.INVNMBR
					.toString())).intValue());
			rs = ps.executeQuery();

			rs.close();
			ps.close();
			ps = null;
		} else {
			throw new InvoiceProcessingException(
					I18NMessagesEnum.INVOICE_ERROR_NOT_EXISTENT.toString());
		}
		logger.debug("createCRInvoice@");
	}

	/**
	 * Finds the original invoice's document type (below 3) and returns it plus 2 as the credit
	 * note type; for example, an original of type 1 yields 3. If there is no original, it throws
	 * the not-existent error before anything is written.
	 */
	private int getCRInvoiceType(TPConnection scon) throws SQLException,
			InvoiceProcessingException {
		logger.debug("@getCRInvoiceType");
		String bdate = null;
		String sql = null;
		int term = 0;
		int trans = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int result = -1;

		bdate = getBusinessDate();
		term = ((Integer) context.get(InvoiceContextEnum.TERMNMBR.toString()))
				.intValue();
		trans = ((Integer) context.get(InvoiceContextEnum.TRANSNMBR.toString()))
				.intValue();
		sql = "select doctype from invoices" + bdate
				+ " WHERE termnmbr=? and transnmbr=? and doctype < 3";
		ps = scon.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		ps.setInt(1, term);
		ps.setInt(2, trans);
		rs = ps.executeQuery();
		if (rs.next()) {
			result = rs.getInt(1);
			rs.close();
			ps.close();
			rs = null;
			ps = null;
			result += 2;
		} else {
			rs.close();
			ps.close();
			throw new InvoiceProcessingException(
					I18NMessagesEnum.INVOICE_ERROR_NOT_EXISTENT.toString());
		}
		logger.debug("getCRInvoiceType@");
		return result;
	}

	/**
	 * Asks the get_new_invoice_number database function for the next number of the given document
	 * type; returns -1 if the function yields no row.
	 */
	private int getNewInvoiceNumber(TPConnection scon, int doctype)
			throws SQLException {
		logger.debug("@getNewInvoiceNumber");
		int result = -1;
		String sql = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		sql = "select * from get_new_invoice_number(?)";
		ps = scon.prepareStatement(sql);
		ps.setInt(1, doctype);
		rs = ps.executeQuery();
		if (rs.next()) {
			result = rs.getInt(1);
		}
		rs.close();
		ps.close();
		rs = null;
		ps = null;
		logger.debug("getNewInvoiceNumber@");
		return result;
	}

	/**
	 * Returns the hash last stored for the credit note's document type. If none is stored yet it
	 * returns an empty string, so the first document of a type is chained to an empty previous
	 * hash.
	 */
	private String getLastSrvInvoiceHash(TPConnection scon) throws SQLException {
		logger.debug("@getLastSrvInvoiceHash");
		String result = "";
		String sql = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		sql = "select hash from last_srv_invoice_hash where doctype=?";
		ps = scon.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		ps.setInt(1,((Integer) context.get(InvoiceContextEnum.DOCTYPE.toString())));
		rs = ps.executeQuery();
		if (rs.next()) {
			result = rs.getString("hash");
		}
		rs.close();
		ps.close();
		rs = null;
		ps = null;
		logger.debug("getLastSrvInvoiceHash@");
		return result;
	}

	/**
	 * Sums amtsold minus sumamtdisc over the new credit note's item rows, so it must run after
	 * createCRInvoice has generated them. A sum over no rows is SQL NULL, which getLong returns as
	 * 0.
	 */
	private long getInvoiceAmount(TPConnection scon) throws SQLException {
		logger.debug("@getInvoiceAmount");
		long result = 0;
		String sql = null;
		String bdate = null;
		int term = 0;
		int trans = 0;
		ResultSet rs = null;

		bdate = getBusinessDate();
		term = ((Integer) context.get(InvoiceContextEnum.TERMNMBR.toString()))
				.intValue();
		trans = ((Integer) context.get(InvoiceContextEnum.TRANSNMBR.toString()))
				.intValue();
		int doctype = ((Integer) context.get(InvoiceContextEnum.DOCTYPE
				.toString())).intValue();
		sql = "select sum(amtsold-sumamtdisc) from invoicesitems" + bdate
				+ " where termnmbr=? and transnmbr=? and doctype=?";
		PreparedStatement ps = scon.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		ps.setInt(1, term);
		ps.setInt(2, trans);
		ps.setInt(3, doctype);
		rs = ps.executeQuery();
		if (rs.next()) {
			result = rs.getLong(1);
		}
		rs.close();
		ps.close();
		rs = null;
		ps = null;
		logger.debug("getInvoiceAmount@");
		return result;
	}

	/**
	 * Builds the signing input and runs an external program with it as the only argument. The last
	 * line the program prints is kept in the context as the new hash.
	 */
	private void getHashForInvoice(String prevhash, long totalAmt)
			throws InvoiceProcessingException {
		logger.debug("@getHashForInvoice");
		String newhash = "";
		String[] cmd = new String[2];
		// The amount is treated as cents and its sign is dropped. Padding to at least three digits
		// and inserting a point before the last two turns 5 into "005" and then 0.05, and turns
		// -12345 into 123.45.
		String vtmp = Long.toString(Math.abs(totalAmt));
		int len;
		for (len = vtmp.length(); len < 3; len++) {
			vtmp = "0" + vtmp;
		}
		String value = vtmp.substring(0, len - 2) + "."
				+ vtmp.substring(len - 2);

		long millis = ((Long) context.get(InvoiceContextEnum.TIMESTAMP
				.toString())).longValue() * 1000;
		int invnmbr = ((Integer) context.get(InvoiceContextEnum.INVNMBR
				.toString())).intValue();
		// The pattern prints the date alone, then the date with time, separated by a literal
		// semicolon.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd';'yyyy-MM-dd'T'HH:mm:ss");
		Date dinv = new Date(millis);
		String ddt = sdf.format(dinv);
		// The fields are joined by semicolons: date, date-time, the reference "CRN 001/" plus the
		// new number, the amount, and the previous hash.
		String parameter = ddt + ";" + "CRN 001/" + Integer.toString(invnmbr)
				+ ";" + value + ";" + prevhash;
		cmd[0] = "/home/tplinux/Dev363/wn_sign363I";
		cmd[1] = parameter;
		// A failure to start or read the program is only printed here. It leaves newhash empty,
		// which the length check below turns into an InvoiceProcessingException.
		try {
			Runtime rt = Runtime.getRuntime();
			Process pr = rt.exec(cmd);
			InputStream is = pr.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				newhash = line;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Output of any length other than 172 characters is rejected, which also guarantees that
		// the character positions read by updateInvoice exist.
		if (newhash.length() != 172) {
			throw new InvoiceProcessingException("Erro geracao Hash");
		}
		context.put(InvoiceContextEnum.HASH.toString(), newhash);
		logger.debug("getHashForInvoice@");
	}

	/**
	 * Stores four characters of the hash, those at positions 0, 10, 20 and 30, in printchars of
	 * the new credit note row. The row is located by the same key values it was inserted with.
	 */
	private void updateInvoice(TPConnection scon) throws SQLException {
		logger.debug("@updateInvoice");
		String bdate = null;
		String sql = null;
		String pchars = null;
		PreparedStatement ps = null;
		bdate = getBusinessDate();
		sql = "update invoices"
				+ bdate
				+ " set printchars=?"
				+ " where termnmbr=? and transnmbr=? and invtermnmbr=? and invnmbr=? and doctype=?";
		ps = scon.prepareStatement(sql);
		String hash = (String) context.get(InvoiceContextEnum.HASH.toString());
		pchars = Character.toString(hash.charAt(0))
				+ Character.toString(hash.charAt(10))
				+ Character.toString(hash.charAt(20))
				+ Character.toString(hash.charAt(30));
		ps.setString(1, pchars);
		ps.setInt(2, ((Integer) context.get(InvoiceContextEnum.TERMNMBR
				.toString())).intValue());
		ps.setInt(3, ((Integer) context
				.get(InvoiceContextEnum.TRANSNMBR.toString())).intValue());
		ps
				.setInt(4, ((Integer) context
						.get(InvoiceContextEnum.INVTERMNMBR.toString()))
						.intValue());
		ps
				.setInt(5, ((Integer) context.get(InvoiceContextEnum.INVNMBR
						.toString())).intValue());
		ps.setInt(6, ((Integer) context
				.get(InvoiceContextEnum.DOCTYPE.toString())).intValue());
		ps.executeUpdate();
		ps.close();
		ps = null;
		logger.debug("updateInvoice@");
	}

	/**
	 * Records the hash in the day's transaction_hash table, with "CRN" in the doctype column,
	 * serie 1, the new invoice number as sequence, and the same timestamp used in the signature.
	 */
	private void insertTransHash(TPConnection scon) throws SQLException {
		logger.debug("@insertTransHash");
		String bdate = null;
		String sql = null;
		PreparedStatement ps = null;
		bdate = getBusinessDate();
		sql = "insert into transaction_hash"
				+ bdate
				+ "(termnmbr,transnmbr,timestamp,doctype,serie,sequence,hash)"
				+ "values(?,?,?,?,?,?,?)";
		ps = scon.prepareStatement(sql);
		ps.setInt(1, ((Integer) context.get(InvoiceContextEnum.TERMNMBR
				.toString())).intValue());
		ps.setInt(2, ((Integer) context
				.get(InvoiceContextEnum.TRANSNMBR.toString())).intValue());
		ps.setLong(3, ((Long) context.get(InvoiceContextEnum.TIMESTAMP
				.toString())).longValue());
		ps.setString(4, "CRN");
		ps.setInt(5, 1);
		ps.setInt(6, ((Integer) context.get(InvoiceContextEnum.INVNMBR
				.toString())).intValue());
		ps.setString(7, (String) context.get(InvoiceContextEnum.HASH
				.toString()));
		ps.executeUpdate();
		ps.close();
		ps = null;
		logger.debug("insertTransHash@");
	}

	/**
	 * Keeps one row per document type in last_srv_invoice_hash holding the newest hash. It counts
	 * the rows for the type, then updates hash and sequence if a row exists, or otherwise inserts
	 * one with serie 1. The next credit note of this type reads this hash as its previous hash.
	 */
	private void updateLastSrvInvoiceHash(TPConnection scon) throws SQLException {
		logger.debug("@updateLastSrvInvoiceHash");
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
		int cnt = 0;
		sql = "select count(*) from last_srv_invoice_hash where doctype=?";
		ps = scon.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		ps.setInt(1,((Integer) context.get(InvoiceContextEnum.DOCTYPE.toString())));
		rs = ps.executeQuery();
		if (rs.next())
			cnt = rs.getInt(1);
		rs.close();
		ps.close();
		if (cnt > 0) {
			sql = "update last_srv_invoice_hash set  hash=?, sequence=? where doctype=?";
			ps = scon.prepareStatement(sql);
			ps.setString(1, (String) context.get(InvoiceContextEnum.HASH
					.toString()));
			ps
					.setInt(2, ((Integer) context.get(InvoiceContextEnum.INVNMBR
							.toString())).intValue());
			ps.setInt(3, ((Integer) context.get(InvoiceContextEnum.DOCTYPE
					.toString())).intValue());
			ps.executeUpdate();
		} else {
			sql = "insert into last_srv_invoice_hash (doctype,serie,sequence,hash) values(?,?,?,?)";
			ps = scon.prepareStatement(sql);
			ps.setInt(1, ((Integer) context.get(InvoiceContextEnum.DOCTYPE
					.toString())).intValue());
			ps.setInt(2, 1);
			ps.setInt(3, ((Integer) context.get(InvoiceContextEnum.INVNMBR
					.toString())).intValue());
			ps.setString(4, (String) context
					.get(InvoiceContextEnum.HASH.toString()));
			ps.executeUpdate();
		}
		rs.close();
		ps.close();
		rs = null;
		ps = null;
		logger.debug("updateLastSrvInvoiceHash@");
	}
}
