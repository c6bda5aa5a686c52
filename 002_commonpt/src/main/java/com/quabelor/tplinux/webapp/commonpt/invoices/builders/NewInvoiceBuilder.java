/*
 * Creates a new original invoice for one sale, identified by the business date, terminal and
 * transaction numbers held in a shared chain Context. build refuses a transaction that already has
 * an invoice, then stores the document type, a new invoice number, the terminal, the type label
 * and a timestamp in the context and loads extra customer fields. Inside one database transaction
 * it inserts the header, items and itmz rows and reads the item total and the last hash for the
 * document type. It signs them with an external program and writes the result to the invoice, the
 * transaction hash table and the per-type last-hash row. Tables are per day: each name is suffixed
 * with the business date string.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.builders;

import com.quabelor.tplinux.webapp.base.TPConnection;
import com.quabelor.tplinux.webapp.commonpt.invoices.interfaces.InvoiceItemInterface;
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
import java.util.List;

import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;

public class NewInvoiceBuilder implements InvoiceBuilderInterface {

	private static final Logger logger = Logger.getLogger(NewInvoiceBuilder.class);
	
	/**
	 * Label stored under the INVOICETYPE context key for every invoice this builder creates.
	 */
	public static final String INVOICETYPE = "Original";
	
	/**
	 * Shared state for every step; before build it must hold BUSINESSDATE as a String of digits,
	 * TERMNMBR and TRANSNMBR as Integer, and the customer fiscal number (Long), name, address and
	 * zip code used by createInvoice.
	 */
	private Context context;
	
	public NewInvoiceBuilder() {
		
	}
	
	public NewInvoiceBuilder(Context _context) {
		context = _context;
	}
	
	@Override
	public void setContext(Context _context) {
		context = _context;
	}
	
	@Override
	public Context getContext() {
		return context;
	}
	
	/**
	 * Steps run in a fixed order because each depends on the last: items must exist before
	 * getInvoiceAmount sums them, and the previous hash is read before updateLastSrvInvoiceHash
	 * overwrites it, which chains each invoice's hash to the one before it of the same document
	 * type.
	 */
	@Override
	public void build(TPConnection _connection)
			throws SQLException,InvoiceProcessingException {
		logger.debug("@build");
		List<InvoiceItemInterface> _items = null;
		int _doctype = 0;
		
		// Checked before auto-commit is switched off, so a second call for the same transaction
		// fails without touching any table.
		if(existsInvoice(_connection)) {
		    // se factura ja processada
		    throw new InvoiceProcessingException(I18NMessagesEnum.INVOICE_ERROR_ALREADY_PROCESSED.toString());
		}

		_doctype = getInvoiceType(_connection);
		context.put(InvoiceContextEnum.DOCTYPE.toString(),_doctype);
		// Both the number and the document type are placed in the context first, because later
		// inserts and the hash read them from there and never query them again.
		context.put(InvoiceContextEnum.INVNMBR.toString(),getNewInvoiceNumber(_connection,_doctype));
		context.put(InvoiceContextEnum.INVTERMNMBR.toString(),0);//ainda nao é usado o terminal de facturacao
		context.put(InvoiceContextEnum.INVOICETYPE.toString(),NewInvoiceBuilder.INVOICETYPE);//original é o predefinido para nova factura
		// Seconds since the epoch; getHashForInvoice multiplies by 1000 to rebuild the date, and
		// the same value goes into the invoice and transaction hash rows.
		long _timest = Calendar.getInstance().getTimeInMillis() / 1000L;
		context.put(InvoiceContextEnum.TIMESTAMP.toString(),_timest);
		this.loadCustomerData(_connection);
		
		String _previoushash;
		long _totalAmt;

		try {
		    // From here on, all inserts and updates either commit together or are rolled back
		    // together.
		    _connection.setAutoCommit(false);

		    // cria as factura
		    this.createInvoice(_connection);
		    // cria os items da factura
		    this.createInvoiceItems(_connection);
		    // cria o itmz
		    this.createInvoiceItmz(_connection);

		    //calculo do hash
	 		_previoushash = this.getLastSrvInvoiceHash(_connection);
			_totalAmt = this.getInvoiceAmount(_connection);
	 		this.getHashForInvoice(_previoushash,_totalAmt);
 			
			// actualiza o hash na factura
			this.updateInvoice(_connection);
			// insere na transaction hash
			this.insertTransHash(_connection);
			// actualiza o ultimo hash do servico
			this.updateLastSrvInvoiceHash(_connection);

		    // commit dos dados
		    _connection.commit();

		} catch(Exception e) {
		    logger.debug("on transaction",e);

		    // problemas na transaccao
		    _connection.rollback();

		    throw e;
		} finally {
		    // Restores auto-commit on success and failure alike, so the connection is left as
		    // build found it.
		    _connection.setAutoCommit(true);
		}
		logger.debug("build@");
	}
	
	/**
	 * Delegates itmz creation to the create_invoice_itmz database function, keyed by date as an
	 * int plus terminal and transaction; the result set is opened only to run the function and is
	 * closed unread.
	 */
	private void createInvoiceItmz(TPConnection _connection)
			throws SQLException {
		String _sql = null;
		PreparedStatement _ps = null;

		ResultSet _rs = null;
		_sql = "select * from create_invoice_itmz(?,?,?)";
		_ps = _connection.prepareStatement(_sql);
		_ps.setInt(1,Integer.parseInt((String) context.get(InvoiceContextEnum.BUSINESSDATE.toString())));
		_ps.setInt(2,(Integer) context.get(InvoiceContextEnum.TERMNMBR.toString()));
		_ps.setInt(3,(Integer) context.get(InvoiceContextEnum.TRANSNMBR.toString()));

		_rs = _ps.executeQuery();
		_rs.close();
		_ps.close();
		_rs = null;
		_ps = null;
	}

	/**
	 * Same call pattern as createInvoiceItmz, but through create_invoice_items; getInvoiceAmount
	 * later sums the rows in invoicesitems for this terminal and transaction.
	 */
	private void createInvoiceItems(TPConnection _connection)
			throws SQLException {
		String _sql = null;
		PreparedStatement _ps = null;

		ResultSet _rs = null;
		_sql = "select * from create_invoice_items(?,?,?)";
		_ps = _connection.prepareStatement(_sql);
		_ps.setInt(1,Integer.parseInt((String) context.get(InvoiceContextEnum.BUSINESSDATE.toString())));
		_ps.setInt(2,(Integer) context.get(InvoiceContextEnum.TERMNMBR.toString()));
		_ps.setInt(3,(Integer) context.get(InvoiceContextEnum.TRANSNMBR.toString()));

		_rs = _ps.executeQuery();
		_rs.close();
		_ps.close();
		_rs = null;
		_ps = null;
	}
	
	/**
	 * Writes the invoice header into the dated invoices table, copying keys and customer fields
	 * from the context; printchars is left for updateInvoice to fill once the hash is known.
	 */
	private void createInvoice(TPConnection _connection)
			throws SQLException {
		logger.debug("@createInvoice");
		String _bdate = null;
		String _sql = null;
		PreparedStatement _ps = null;

		_bdate  = (String) context.get(InvoiceContextEnum.BUSINESSDATE.toString());

		_sql = new StringBuilder().append("insert into invoices").append(_bdate)
					.append("(termnmbr,transnmbr,invtermnmbr,invnmbr,")
					.append("timestamp,clientvatnmbr,clientname,clientaddr,zip_code,clientcomment,caddr6,")
					.append("caddr7,post_void,partitial_invoice,doctype)")
					.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
					.toString();

		_ps = _connection.prepareStatement(_sql);
		_ps.setInt(1,(Integer) context.get(InvoiceContextEnum.TERMNMBR.toString()));
		_ps.setInt(2,(Integer) context.get(InvoiceContextEnum.TRANSNMBR.toString()));
		_ps.setInt(3,(Integer) context.get(InvoiceContextEnum.INVTERMNMBR.toString()));
		_ps.setInt(4,(Integer) context.get(InvoiceContextEnum.INVNMBR.toString()));
		_ps.setLong(5,(Long) context.get(InvoiceContextEnum.TIMESTAMP.toString()));
		// Unboxing throws NullPointerException if the fiscal number key is missing, so callers
		// must always supply a Long here.
		_ps.setLong(6,(Long) context.get(InvoiceContextEnum.CUST_FISCAL_NMBR.toString()));
		_ps.setString(7,(String) context.get(InvoiceContextEnum.CUST_NAME.toString()));
		_ps.setString(8,(String) context.get(InvoiceContextEnum.CUST_ADDRESS.toString()));
		_ps.setString(9,(String) context.get(InvoiceContextEnum.CUST_ZIPCODE.toString()));
		_ps.setString(10,(String) context.get(InvoiceContextEnum.CUST_COMMENT.toString()));
		_ps.setString(11,(String) context.get(InvoiceContextEnum.CUST_ADDRESS6.toString()));
		_ps.setString(12,(String) context.get(InvoiceContextEnum.CUST_ADDRESS7.toString()));
		_ps.setBoolean(13,false);//post_void
		_ps.setBoolean(14,false);//indica se é factura parcial
		_ps.setInt(15,(Integer) context.get(InvoiceContextEnum.DOCTYPE.toString()));
		_ps.executeUpdate();
		_ps.close();
		_ps = null;
		logger.debug("createInvoice@");
	}

	/**
	 * Looks up the customer number on the dated ejheader row for this transaction; only when it is
	 * positive does it read caddr6, caddr7 and comment from customer and put them in the context.
	 * With no customer, those keys stay unset and createInvoice binds nulls. If the customer row
	 * is absent, the three keys are put as null.
	 */
	private void loadCustomerData(TPConnection _connection)
			throws SQLException {
		String _bdate = null;
		String _sql = null;
		int _term = 0;
		int _trans = 0;
		PreparedStatement _ps = null;
		ResultSet _rs = null;
		int _custnmbr = 0;
		String _custaddr6 = null;
		String _custaddr7 = null;
		String _custcomment = null;
		
		_bdate = (String) context.get(InvoiceContextEnum.BUSINESSDATE.toString());
		_term = (Integer) context.get(InvoiceContextEnum.TERMNMBR.toString());
		_trans = (Integer) context.get(InvoiceContextEnum.TRANSNMBR.toString());

		_sql  = "select custnmbr from ejheader"+_bdate+" where termnmbr=? and transnmbr=?";
		_ps = _connection.prepareStatement(_sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
		_ps.setInt(1,_term);
		_ps.setInt(2,_trans);
		_rs = _ps.executeQuery();
		if(_rs.next()) {
			_custnmbr = _rs.getInt(1);
		}
		if(0 < _custnmbr) {
			_sql  = "select caddr6,caddr7,comment from customer where custnmbr=?";
			_rs.close();
			_ps.close();
			_ps = _connection.prepareStatement(_sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
			// The customer number is bound as a String rather than an int.
			_ps.setString(1,Integer.toString(_custnmbr));
			_rs = _ps.executeQuery();
			if(_rs.next()) {
				_custaddr6 = _rs.getString("caddr6");
				_custaddr7 = _rs.getString("caddr7");
				_custcomment = _rs.getString("comment");
			}
			context.put(InvoiceContextEnum.CUST_ADDRESS6.toString(),_custaddr6);
			context.put(InvoiceContextEnum.CUST_ADDRESS7.toString(),_custaddr7);
			context.put(InvoiceContextEnum.CUST_COMMENT.toString(),_custcomment);
		}
		_rs.close();
		_ps.close();
		_rs = null;
		_ps = null;
	}
	
	/**
	 * Verifica se o NºFiscal do cliente foi indicado
	 * e se está correctamente validado.
	 * 
	 * As validações são efectuadas com base no algoritmo
	 * mod 11.
	 */
	private void checkCustomerFiscalNumber()
			throws InvoiceProcessingException {
		// Zero stands for both a missing key and an explicit zero, and either one is rejected as
		// not supplied.
		long _fn = 0L;//numero fiscal
		
		if(null != context.get(InvoiceContextEnum.CUST_FISCAL_NMBR.toString())) {
			_fn = (Long) context.get(InvoiceContextEnum.CUST_FISCAL_NMBR.toString());
		}
		
		if(0L == _fn) {
			// se o nº fiscal do cliente não foi indicado
			throw new InvoiceProcessingException(I18NMessagesEnum.INVOICE_ERROR_NO_CUST_FISCAL_NMBR.toString());
		}
		
		if(!this.validateFiscalNumber(Long.toString(_fn))) {
			// se o nº fiscal do cliente não é válido
			throw new InvoiceProcessingException(I18NMessagesEnum.INVOICE_ERROR_WRONG_FISCAL_NMBR.toString());
		}
	}
	
	/**
	 * Weights the first eight digits 9 down to 2 and derives the check digit from the distance to
	 * the next multiple of 11. Example "123456789": sum 9+16+21+24+25+24+21+16=156; next multiple
	 * is 165; 165-156=9, which matches the last character, so it returns true. A sum already
	 * divisible by 11, or a distance of 10, gives check digit 0.
	 */
	private boolean validateFiscalNumber(String _fn) {
		int iSum = 0;
		int iCD = 0;
		int iMod11 = 0;
		
		// numero fiscal tem tamanho 9
		if(_fn.length() != 9) {
			return false;
		}

		for(int i = 0; i < 8; i++) {
			iSum += (9 - i) * (_fn.charAt(i) - '0');// conta sum
		}

		// Steps by 11 until reaching or passing the sum, leaving the smallest multiple of 11 not
		// below it.
		for(; iMod11 < iSum; iMod11 += 11);

		if((iCD = iMod11 - iSum) >= 10) {
			iCD = 0;
		}

		iCD += '0';// conv to ascii
		if(iCD == _fn.charAt(8)) {
			return true;
		}

		return false;
	}
	
	/**
	 * Asks the get_new_invoice_number function for the next number of the given document type;
	 * returns -1 if it yields no row.
	 */
	private int getNewInvoiceNumber(TPConnection _connection, int _doctype)
			throws SQLException {
		int _result = -1;
		String _sql = null;
		PreparedStatement _ps = null;
		ResultSet _rs = null;

		_sql = "select * from get_new_invoice_number(?)";
		_ps = _connection.prepareStatement(_sql);
		_ps.setInt(1,_doctype);
		_rs = _ps.executeQuery();
		if(_rs.next()) {
			_result = _rs.getInt(1);
		}
		_rs.close();
		_ps.close();
		_rs = null;
		_ps = null;
		return _result;
	}
	
	/**
	 * Asks the get_invoice_type function which document type applies to this date, terminal and
	 * transaction; returns -1 if it yields no row.
	 */
	private int getInvoiceType(TPConnection _connection)
			throws SQLException {
		int _result = -1;
		String _sql = null;
		int _bdate = -1;
		int _term = -1;
		int _trans = -1;
		PreparedStatement _ps = null;
		ResultSet _rs = null;

		_bdate = Integer.parseInt((String) context.get(InvoiceContextEnum.BUSINESSDATE.toString()));
		_term = (Integer) context.get(InvoiceContextEnum.TERMNMBR.toString());
		_trans = (Integer) context.get(InvoiceContextEnum.TRANSNMBR.toString());

		_sql = "select * from get_invoice_type(?,?,?)";
		_ps = _connection.prepareStatement(_sql);
		_ps.setInt(1,_bdate);
		_ps.setInt(2,_term);
		_ps.setInt(3,_trans);
		_rs = _ps.executeQuery();
		if(_rs.next()) {
			_result = _rs.getInt(1);
		}
		_rs.close();
		_ps.close();
		_rs = null;
		_ps = null;
		return _result;
	}
	
	/**
	 * True when the dated invoices table already holds at least one row for this terminal and
	 * transaction.
	 */
	private boolean existsInvoice(TPConnection _connection)
			throws SQLException {
		boolean _result = false;
		String _bdate = null;
		String _sql = null;
		int _term = 0;
		int _trans = 0;
		ResultSet _rs = null;

		_bdate = (String) context.get(InvoiceContextEnum.BUSINESSDATE.toString());
		_term = (Integer) context.get(InvoiceContextEnum.TERMNMBR.toString());
		_trans = (Integer) context.get(InvoiceContextEnum.TRANSNMBR.toString());

		_sql  = "select count(*) from invoices"+_bdate+" where termnmbr=? and transnmbr=?";
		PreparedStatement _ps = _connection.prepareStatement(_sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
		_ps.setInt(1,_term);
		_ps.setInt(2,_trans);
		_rs = _ps.executeQuery();
		if(_rs.next()) {
			_result = (0 < _rs.getInt(1));
		}
		_rs.close();
		_ps.close();
		_rs = null;
		_ps = null;
		return _result;
	}
	
	/**
	 * Stores four sample characters of the signed hash on the invoice row, matched on every key
	 * createInvoice wrote; getHashForInvoice guarantees 172 characters, so indices up to 30 are
	 * always in range.
	 */
	private void updateInvoice(TPConnection _connection)
			throws SQLException {
		logger.debug("@updateInvoice");
		String _bdate = null;
		String _sql = null;
		String _pchars = null;
		PreparedStatement _ps = null;

		_bdate  = (String) context.get(InvoiceContextEnum.BUSINESSDATE.toString()); 

		_sql = new StringBuilder().append("update invoices") .append(_bdate)
					.append(" set printchars=?").append(" where termnmbr=? and transnmbr=? and invtermnmbr=? and invnmbr=? and doctype=?")
					.toString();

		_ps = _connection.prepareStatement(_sql);
		String _hash = (String) context.get(InvoiceContextEnum.HASH.toString());
		// caracteres 1, 11, 21 e 31 do hash
		_pchars = Character.toString(_hash.charAt(0)) +Character.toString(_hash.charAt(10))+Character.toString(_hash.charAt(20))+Character.toString(_hash.charAt(30));
		_ps.setString(1,_pchars);
		_ps.setInt(2,(Integer) context.get(InvoiceContextEnum.TERMNMBR.toString()));
		_ps.setInt(3,(Integer) context.get(InvoiceContextEnum.TRANSNMBR.toString()));
		_ps.setInt(4,(Integer) context.get(InvoiceContextEnum.INVTERMNMBR.toString()));
		_ps.setInt(5,(Integer) context.get(InvoiceContextEnum.INVNMBR.toString()));
		_ps.setInt(6, (Integer) context.get(InvoiceContextEnum.DOCTYPE.toString()));
		_ps.executeUpdate();
		_ps.close();
		_ps = null;
		logger.debug("updateInvoice@");
	}

	/**
	 * Records the hash under serie 0 with the invoice number as sequence and the literal FAC in
	 * the doctype column.
	 */
	private void insertTransHash(TPConnection _connection)
			throws SQLException {
		String _bdate = null;
		String _sql = null;
		PreparedStatement _ps = null;

		_bdate  = (String) context.get(InvoiceContextEnum.BUSINESSDATE.toString());
		_sql = new StringBuilder().append("insert into transaction_hash") .append(_bdate)
					.append("(termnmbr,transnmbr,timestamp,doctype,serie,sequence,hash)").append("values(?,?,?,?,?,?,?)")
					.toString();
		_ps = _connection.prepareStatement(_sql);
		_ps.setInt(1,(Integer) context.get(InvoiceContextEnum.TERMNMBR.toString()));
		_ps.setInt(2,(Integer) context.get(InvoiceContextEnum.TRANSNMBR.toString()));
		_ps.setLong(3,(Long) context.get(InvoiceContextEnum.TIMESTAMP.toString()));
		_ps.setString(4,"FAC");
		_ps.setInt(5,0);
		_ps.setInt(6,(Integer) context.get(InvoiceContextEnum.INVNMBR.toString()));
		_ps.setString(7,(String) context .get(InvoiceContextEnum.HASH.toString()));
		_ps.executeUpdate();
		_ps.close();
		_ps = null;
	}
	
	/**
	 * Upsert by count: updates the row for this document type if one exists, otherwise inserts it
	 * with serie 0, so the next invoice of this type reads this hash as its predecessor.
	 */
	private void updateLastSrvInvoiceHash(TPConnection _connection)
			throws SQLException {
		PreparedStatement _ps = null;
		ResultSet _rs = null;
		String _sql = null;
		int _cnt = 0;
		
		_sql = "select count(*) from last_srv_invoice_hash where doctype=?";
		_ps = _connection.prepareStatement(_sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
		_ps.setInt(1, (Integer) context.get(InvoiceContextEnum.DOCTYPE.toString()));
		_rs = _ps.executeQuery();
		if(_rs.next()) {
			_cnt = _rs.getInt(1);
		}
		
		_rs.close();
		_ps.close();
		if(0 < _cnt) {
			_sql = "update last_srv_invoice_hash set  hash=?, sequence=? where doctype=?";
			_ps = _connection.prepareStatement(_sql);
			_ps.setString(1,(String) context.get(InvoiceContextEnum .HASH.toString()));
			_ps.setInt(2, (Integer) context.get(InvoiceContextEnum.INVNMBR.toString()));
			_ps.setInt(3, (Integer) context.get(InvoiceContextEnum.DOCTYPE.toString()));
			_ps.executeUpdate();
		} else {
			_sql = "insert into last_srv_invoice_hash (doctype,serie,sequence,hash) values(?,?,?,?)";
			_ps = _connection.prepareStatement(_sql);
			_ps.setInt(1, (Integer) context.get(InvoiceContextEnum.DOCTYPE.toString()));
			_ps.setInt(2,0);
			_ps.setInt(3, (Integer) context.get(InvoiceContextEnum.INVNMBR.toString()));
			_ps.setString(4,(String) context.get(InvoiceContextEnum.HASH.toString()));
			_ps.executeUpdate();
		}
		_rs.close();
		_ps.close();
		_rs = null;
		_ps = null;
	}
	
	/**
	 * Sums amtsold minus sumamtdisc over this transaction's items; with no items, SUM gives SQL
	 * NULL and getLong returns 0.
	 */
	private long getInvoiceAmount(TPConnection _connection)
			throws SQLException {
		long _result = 0;
		String _sql = null;
		String _bdate = null;
		int _term = 0;
		int _trans = 0;
		ResultSet _rs = null;

		_bdate = (String) context.get(InvoiceContextEnum.BUSINESSDATE.toString());
		_term = (Integer) context.get(InvoiceContextEnum.TERMNMBR.toString());
		_trans = (Integer) context.get(InvoiceContextEnum.TRANSNMBR.toString());

		_sql  = "select sum(amtsold-sumamtdisc) from invoicesitems"+_bdate+" where termnmbr=? and transnmbr=?";
		PreparedStatement _ps = _connection.prepareStatement(_sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
		_ps.setInt(1,_term);
		_ps.setInt(2,_trans);
		_rs = _ps.executeQuery();
		if(_rs.next()) {
			_result = _rs.getLong(1);
		}
		_rs.close();
		_ps.close();
		_rs = null;
		_ps = null;
		return _result;
	}

	/**
	 * Returns the last stored hash for the current document type, or an empty string when none is
	 * stored yet, so the first invoice of a type is chained to an empty predecessor.
	 */
	private String getLastSrvInvoiceHash(TPConnection _connection)
			throws SQLException {
            logger.debug("@getLastSrvInvoiceHash");
		String _result = "";
		String _sql = null;
		PreparedStatement _ps = null;
		ResultSet _rs = null;

		_sql = "select hash from last_srv_invoice_hash where doctype=?";
		_ps = _connection.prepareStatement(_sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
		_ps.setInt(1, (Integer) context.get(InvoiceContextEnum.DOCTYPE.toString()));
		_rs = _ps.executeQuery();
		if(_rs.next()) {
			_result = _rs.getString("hash");
		}
		_rs.close();
		_ps.close();
		_rs = null;
		_ps = null;
                logger.debug("getLastSrvInvoiceHash@");
		return _result;
	}
	
	/**
	 * Calcula o hash da factura
	 * 
	 * @param _prevhash
	 * @param _totalAmt
	 * @throws InvoiceProcessingException 
	 */
	private void getHashForInvoice(String _prevhash,long _totalAmt)
			throws InvoiceProcessingException {
            logger.debug("@getHashForInvoice");
		String _newhash="";
		String[] _cmd = new String[2];
                // The amount is treated as hundredths and made positive: 12345 becomes "123.45",
                // and 5 is padded to "005" and becomes "0.05".
                String _vtmp = Long.toString(Math.abs(_totalAmt));
                int _len=_vtmp.length();
                while(_len<3){
                    _vtmp="0"+_vtmp;
                    _len++;
                }
                String _value= _vtmp.substring(0,_len-2)+"."+_vtmp.substring(_len-2);
		long _millis = (Long) context.get(InvoiceContextEnum.TIMESTAMP.toString()) * 1000L;
		int _invnmbr = (Integer) context.get(InvoiceContextEnum.INVNMBR.toString());
		// Formats the same instant twice: first as the date alone, then as date and time, joined
		// by a semicolon, in the JVM default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd';'yyyy-MM-dd'T'HH:mm:ss");
		Date _dinv=new Date(_millis);
		String _ddt=sdf.format(_dinv);

		String _parameter = _ddt+";FAC 000/"+Integer.toString(_invnmbr)+";"+_value+";"+_prevhash;
		_cmd[0] = "/home/tplinux/Dev363/wn_sign363I";
		_cmd[1] = _parameter;
                logger.debug(_cmd);
		try { 
		   Runtime rt = Runtime.getRuntime();
		   Process pr = rt.exec(_cmd);
		   InputStream is = pr.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;

			while ((line = br.readLine()) != null) {
				_newhash = line;
		    }
		}catch (Throwable t) {
			t.printStackTrace();
		}
		// Any output line that is not exactly 172 characters, including no output at all, aborts
		// build and causes its rollback.
		if (_newhash.length() != 172) {
		    throw new InvoiceProcessingException("Erro geracao Hash");
                }
                context.put(InvoiceContextEnum.HASH.toString(),_newhash);
                logger.debug("getHashForInvoice@");
	}	
}
