/*
 * Formats the rows of a banking report. It first rewrites request parameters and the SQL text
 * according to the journal status. Then, for each data row, it re-signs amounts and corrects the
 * running sums, formats amounts with the decimal places of the row's media, and replaces
 * record-type and bank-function codes with i18n keys. The hooks share the Object[] vars array,
 * whose fixed slots carry the query, request, locale and per-column alignment and format codes,
 * and they edit the columns and sums arrays in place. The first-row label check and the Media
 * cache keep state across calls on one instance. setIdxAllAmt must be called after the index
 * fields are set, or no sign and sum correction happens.
 */
package com.quabelor.tplinux.webapp.banking.report;

import com.quabelor.tplinux.webapp.banking.model.Media;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.CXXXUtility;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.AttributesImpl;

public class ReportFormatter implements ReportFormatterInterface {
    
    protected static final Logger logger = Logger.getLogger(ReportFormatter.class);
    
    static String SVNid = "SVN$Id: ReportFormatter.java 9094 2008-08-20 14:53:06Z asmith $";
    
    /**
     * Zero-based positions of amount columns formatted with the decimal places of the row's media;
     * the grand total row blanks these same columns.
     */
    public int[] idxAmt = {5};
    
    /**
     * Zero-based positions of base-currency amounts, formatted with media 0 only when idxMediaNum
     * is negative; null means there are none.
     */
    public int[] idxBaseAmt = null;
    
    /**
     * Column whose text names the media of the row; a negative value switches formatting from
     * idxAmt to idxBaseAmt.
     */
    public int idxMediaNum = 0;
    
    /**
     * Zero-based position of the record type code; validateRecFuncType sets it to -1 when the
     * column label does not match, and nothing sets it back.
     */
    public int idxRecType = 7;
    
    /**
     * Zero-based position of the bank function code, disabled the same way as idxRecType.
     */
    public int idxBankFuncType = 8;
    
    /**
     * When true, the grand total row shows empty cells in the idxAmt columns.
     */
    public boolean noGrandTotalForForeignCurr = true;
    
    /**
     * When true, the default, setCalculationRule never negates an amount.
     */
    public boolean escapeCheckNegative = true;
    
    /**
     * When true, the default, rows marked statistical are still added to the sums and are not
     * flagged as info rows.
     */
    public boolean escapeCheckStatistic = true;
    
    /**
     * idxAmt followed by idxBaseAmt, built by setIdxAllAmt; while null, reportFormatHandleRows
     * skips the sign and sum correction.
     */
    private int[] idxAllAmt = null;
    
    /**
     * Labels read from the result metadata on the first row; if reading fails, "*" stays, and the
     * label check then disables both code columns.
     */
    private String recTypeLabel = "*";
    
    private String bankFuncLabel = "*"; 
    
    /**
     * Limits the metadata read in validateRecFuncType to the first call on this instance.
     */
    private boolean isFirstRow = true;
    
    /**
     * Media objects by media number, filled lazily by findMedia and never cleared.
     */
    private Map<Integer, Media> mediaMap = new HashMap<Integer, Media>();
    
    public ReportFormatter() {
        // Reconfigures log4j from a fixed file each time an instance is created.
        PropertyConfigurator.configure("/home/tplinux/webapp/WEB-INF/log4j.conf");
        
    }

    @Override
    public CRequest redirect(CRequest request, Connection connection) throws Exception {
        
        // On the form page, the period and media range parameters are removed; with the period
        // gone, the parse below throws and the status lookup ends in the logged exception.
        if (request.getPageInSubApp().endsWith("formular.html")) {
            request.deleteParameter("journal_period_ge");
            request.deleteParameter("journal_period_le");
            request.deleteParameter("t1.medcurrnmbr_le");
            request.deleteParameter("t1.medcurrnmbr_ge");
        }
	
        // Only when no status was chosen do the distinct statuses of the journals in the period
        // decide it. Exactly one status is adopted, for example only "closed" gives
        // journal_status_eq=closed. Two or more leave the empty string, which
        // reportFormatHandleQuery treats as neither status.
        if (request.getParameter("journal_status_eq") == null) {
            try {
                int journalPeriodLe = Integer.parseInt(request.getParameter("journal_period_le"));
                int journalPeriodGe = Integer.parseInt(request.getParameter("journal_period_ge"));
        
                PreparedStatement statement = connection.prepareStatement(
                        "select distinct journal_status from cshof_summary_media where journal_period >= ? and " +
                        "journal_period <= ?");
                try {
                statement.setInt(1,journalPeriodGe);
                statement.setInt(2,journalPeriodLe);
                ResultSet rs = statement.executeQuery();
                // The first result row adds the parameter; every further row overwrites it with
                // "".
                while(rs.next()) {
                    if(request.getParameter("journal_status_eq") == null) {
                        request.addParameter("journal_status_eq",rs.getString(1));
                    } else {
                        request.replaceParameter("journal_status_eq", "");
                    }
                }
                rs.close();
                } finally {
                    statement.close();
                }
            } catch (Exception e) {
                logger.error(e);
            }
        }
        
        return request;
    }

    @Override
    public int reportFormatHandleRows(ContentHandler handler, AttributesImpl atts, String qname, 
            ResultSetMetaData rsmd, Connection connection, String qry, 
            String[] columns, double[] sumAll, double[][] sumPart, Object[] vars) throws Exception {

        logger.debug("entering reportFormatHandleRows");
        int rv = 0;
        
        
        // The correction reads the raw integer text of the amount cells, so it must run before
        // formatNumber turns them into locale-formatted text.
        if (idxAllAmt != null && idxBankFuncType >= 0 && idxRecType >= 0) {
            setCalculationRule(vars, Integer.parseInt(columns[idxBankFuncType]), Integer.parseInt(
                    columns[idxRecType]), idxAllAmt, columns, sumAll, 
                    sumPart, escapeCheckStatistic, escapeCheckNegative);
        }
        
        CXXXUtility.setNegativeRow(columns, vars);
        
        formatNumber(connection, columns, vars);
        
        // Runs after setCalculationRule, so on the first row the configured code indices are used
        // before their labels are checked.
        validateRecFuncType(rsmd);
        
        // Gets the indices as left by the check above; a column at -1 keeps its numeric code.
        insertReadableText(columns, idxRecType, idxBankFuncType);
        
        return rv;
    }

    private void validateRecFuncType (ResultSetMetaData rsmd) {
        if (isFirstRow) {
            try {
                // getColumnLabel counts from 1, hence +1 on the zero-based indices; an exception
                // here is swallowed and leaves the labels at "*".
                recTypeLabel = rsmd.getColumnLabel(idxRecType+1);
                bankFuncLabel = rsmd.getColumnLabel(idxBankFuncType+1);
            } catch (Exception e) {}
            isFirstRow = false;
        }
        // Compared on every row, but once an index is -1 it stays -1.
        if (!recTypeLabel.equals("rectype")) {
            idxRecType = -1;
        }
        if (!bankFuncLabel.equals("bankfunctype")) {
            idxBankFuncType = -1;
        }
    }

    @Override
    public Object[] reportFormatHandleQuery(ContentHandler handler, AttributesImpl atts, 
            String qname, ResultSetMetaData rsmd, Connection connection, 
            String qry, String[] columns, double[] sumAll,double[][] sumPart, 
            Object[] vars) throws Exception {
        logger.debug("entering reportFormatHandleQuery");
        
        // Slot 10 carries the query text and slot 11 the request.
        String query = (String)vars[10];
        CRequest request = (CRequest)vars[11];
        String jStatus = request.getParameter("journal_status_eq");
        if (jStatus != null) {
            // For "Open", only the part before "union" is kept, joined to the "order by" tail, and
            // then the Open predicate text, with two spaces before "and", is cut out. The query
            // must contain "union", "order by" and that exact predicate; if one is absent, indexOf
            // gives -1 and substring throws.
            if(jStatus.equals("Open")) {
                String derivedTable = query.substring(0, query.indexOf("union"));
                int orderIdx = query.indexOf("order by");
                query = derivedTable + query.substring(orderIdx);
                orderIdx = query.indexOf("journal_status='Open'  and");
                query = query.substring(0, orderIdx) + query.substring(orderIdx + "journal_status='Open'  and".length());
                
            } else if (jStatus.equals("closed")) {
                // For "closed", only the text after "union " is kept, so that part must bring its
                // own order clause; the closed predicate is removed in the same way and must be
                // present.
                query = query.substring(query.indexOf("union") + "union ".length());
                int orderIdx = query.indexOf("journal_status='closed'  and");
                query = query.substring(0, orderIdx) + query.substring(orderIdx + "journal_status='closed'  and".length());
            }

            
        }
        
        // Any other status, including the empty string set by redirect, passes the query through
        // unchanged; the second element is always null.
        return new String[] {query, null};
    }

    @Override
    public int reportFormatHandleTotal(ContentHandler handler, AttributesImpl atts, 
            String qname, ResultSetMetaData rsmd, Connection connection, String qry, 
            String[] columns, double[] sumAll, double[][] sumPart, 
            Object[] vars) throws Exception {
        logger.debug("entering reportFormatHandleTotal");
        
        int rv = 0;
        
        // The amounts are emptied before formatting, so formatNumber receives "" for those cells.
        if (noGrandTotalForForeignCurr && idxAmt != null) {
            for (int i =0; i < idxAmt.length; i++) {
                columns[idxAmt[i]] = "";
            }
        }
        CXXXUtility.setNegativeRow(columns, vars);
        formatNumber(connection, columns, vars);
        
        return rv;
    }

    @Override
    public int reportFormatHandleSubtotal(ContentHandler handler, AttributesImpl atts, 
            String qname, ResultSetMetaData rsmd, Connection connection, String qry, 
            String[] columns, double[] sumAll, double[][] sumPart, Object[] vars) throws SQLException, Exception {
        logger.debug("entering reportFormatHandleSubtotal");
        
        int rv = 0;
        
        CXXXUtility.setNegativeRow(columns, vars);
        formatNumber(connection, columns, vars);
        // Runs after formatNumber and changes only the description column, which vars[21] names.
        modifySubtotalDesc(connection, columns, vars);

        return rv;
    }

    private void formatNumber(Connection connection, String[] columns, Object[] vars) 
            throws Exception {
    
        // Amounts take their decimal places from the media named in the row (a subtotal of the media
        // group names it after its label, e.g. "medcurrnmbr 2"). Base amounts, which always use
        // media 0, are formatted only when no media column is configured. A formatted cell gets the
        // format code 0, so the report page shows its text as it is.
        if (idxMediaNum >= 0) {
            try {
                String medNr = columns[idxMediaNum];
                // Takes the text after the last space: "medcurrnmbr 2" gives 2, and a plain "2"
                // also gives 2 because lastIndexOf returns -1 and the whole string is parsed.
                Media media = findMedia(Integer.parseInt(medNr.substring(medNr.lastIndexOf(' ') + 1)), connection);
                if (idxAmt != null) {
                    for (int i = 0; i < idxAmt.length; i++) {
                        columns[idxAmt[i]] = CXXXUtility.printForeignCurrency(columns[idxAmt[i]], media.getDecPos(), NumberFormat.getInstance((Locale)vars[12]));
                        ((String[])vars[26])[idxAmt[i]] = "right";
                        ((int[])vars[1])[idxAmt[i]] = 0;
                    }
                }
            } catch(Exception e) {
                logger.error("medianmbr column location is wrong");
            }
        } else if (idxBaseAmt != null) {
            // This branch does not catch errors, so a failing lookup of media 0 reaches the
            // caller.
            Media media = findMedia(0, connection);
            for (int i = 0; i < idxBaseAmt.length; i++) {
                columns[idxBaseAmt[i]] = CXXXUtility.printForeignCurrency(columns[idxBaseAmt[i]], media.getDecPos(), NumberFormat.getInstance((Locale)vars[12]));
                ((String[])vars[26])[idxBaseAmt[i]] = "right";
                ((int[])vars[1])[idxBaseAmt[i]] = 0;
            }
        }
    }

    private void modifySubtotalDesc(Connection connection, String[] columns, Object[] vars) throws Exception {
        // A description such as "medcurrnmbr 3" skips the marker plus one separator character and
        // parses "3", then becomes the text before the marker plus the media's description.
        // Anything after the number makes parseInt throw.
        int descIdx = ((Integer)vars[21]).intValue();
        String desc = columns[descIdx];
        String subStr = "medcurrnmbr";
        int start = desc.indexOf(subStr);
        if (start > -1) {
            Media media = findMedia(Integer.parseInt(desc.substring(start + subStr.length() + 1)), 
                    connection);
            columns[descIdx] = desc.substring(0, start) + media.getMedcurrDesc();
        }
        subStr = "empnmbr";
        start = desc.indexOf(subStr);
        if(start > -1) {
            // replaceAll starts again from the original description, so when both markers occur,
            // the media text set above is replaced by this result. The marker is used as a regular
            // expression, which matches these plain letters literally.
            columns[descIdx] = desc.replaceAll(subStr, "C014");
        }
        
        ((String[])vars[26])[descIdx] = "right";
        
    }
    
    private Media findMedia(int medNr, Connection connection) throws Exception {
 
        // Lookups are cached by number; if the Media constructor throws, nothing is stored, and
        // the next call tries again.
        Integer key = new Integer(medNr);
        if(mediaMap.containsKey(key)) { 
            return mediaMap.get(key);
        } 
        Media m = new Media(medNr, connection);
        mediaMap.put(key, m);
        
        return m;
    }

    protected void insertReadableText(String[] columns, int recTypeCol, int bankFuncCol) {
        
        // -1 marks a disabled column or no value. It matches no branch, so a disabled column is
        // never written.
        int rt = -1;
        int bf = -1;
        
        if (recTypeCol > -1) {
            rt = Integer.parseInt(columns[recTypeCol]);
        }
        if (bankFuncCol > -1) {
            bf = Integer.parseInt(columns[bankFuncCol]);
        }

        // A known record type with an unlisted bank function still gets its record-type key, while
        // the function code stays numeric. Non-numeric cell text throws NumberFormatException
        // before this point.
        if (rt == 12) {
            if (bf == 2) {
                columns[bankFuncCol] = "i18n:paid_out_pos";
            } else if (bf == 3) {
                columns[bankFuncCol] = "i18n:paid_in_pos";
            } else if (bf == 5) {
                columns[bankFuncCol] = "i18n:pos_declr_noupdate";
            } else if (bf == 0) {
                columns[bankFuncCol] = "i18n:pickup_pos";
            } else if (bf == 1) {
                columns[bankFuncCol] = "i18n:float_pos";
            }       
            columns[recTypeCol] = "i18n:bankfunc_pos";
        } else if (rt == 80) {
            if (bf == 7) {
                columns[bankFuncCol] = "i18n:pre_declr";
            } else if (bf == 25) {
                columns[bankFuncCol] = "i18n:declr_batch";
            } 
            columns[recTypeCol] = "i18n:bankfunc_batch";
        } else if (rt == 81) {
            if (bf == 17) {
                columns[bankFuncCol] = "i18n:media_declr";
            } else if (bf == 26) {
                columns[bankFuncCol] = "i18n:balance_batch";
            } else if(bf == 30) {
                columns[bankFuncCol] = "i18n:start_float";
            } else if(bf == 31) {
                columns[bankFuncCol] = "i18n:cashier_differences";
            } else if(bf == 36) {
                columns[bankFuncCol] = "i18n:balance_co";
            } else if(bf == 37) {
                columns[bankFuncCol] = "i18n:balance_carry_forward";
            }
            columns[recTypeCol] = "i18n:cashbatch";
        } else if (rt == 85) {
            if (bf == 0) {
                columns[bankFuncCol] = "i18n:pickup_svr";
            } else if (bf == 1) {
                columns[bankFuncCol] = "i18n:float_svr";
            } else if (bf == 2) {
                columns[bankFuncCol] = "i18n:paid_out_svr";
            } else if (bf == 3) {
                columns[bankFuncCol] = "i18n:paid_in_svr";
            } else if (bf == 7) {
                columns[bankFuncCol] = "i18n:pre_declr";
            } else if (bf == 25) {
                columns[bankFuncCol] = "i18n:declr_batch";
            } else if (bf == 35) {
                columns[bankFuncCol] = "i18n:correct_co";
            } else if (bf == 30) {
                columns[bankFuncCol] = "i18n:start_float";
            } else if (bf == 31) {
                columns[bankFuncCol] = "i18n:balance_diff_banking";
            }        
            columns[recTypeCol] = "i18n:bancfunc_dialog";
        } else if (rt == 86) {
            if (bf == 17) {
                columns[bankFuncCol] = "i18n:media_declr";
            } else if (bf == 26) {
                columns[bankFuncCol] = "i18n:balance_batch";
            } else if(bf == 30) {
                columns[bankFuncCol] = "i18n:start_float";
            } else if(bf == 31) {
                columns[bankFuncCol] = "i18n:balance_diff_banking";
            } else if(bf == 36) {
                columns[bankFuncCol] = "i18n:balance_co";
            } else if(bf == 37) {
                columns[bankFuncCol] = "i18n:balance_carry_forward";
            }
            columns[recTypeCol] = "i18n:bankfunc_dialog_balance";
        } else if (rt > 0 ) {
        
            logger.error("unrecognized type -> rectype:" + rt 
                    + " bankfunctype:" + bf + " ... leave as is");
        }
    }
    
    /**
     * Decides from the record type and bank function whether the row's amounts count negatively or
     * only as statistics, rewrites the amount cells and corrects every partial sum and the grand
     * sum for the listed columns, then flags the row through the shared utility.
     */
    private void setCalculationRule(Object[] vars, int bankFuncType, int recType,
            int[] setColumns,String[] columns, double[] sumAllDouble, 
            double[][] sumPartDouble, boolean noStatistikForColumn,
            boolean noNegativeAccounting) throws Exception{
        
        boolean isNegative = false; //if true, the value has to be calculate negatively
        boolean isStatistical = false; //if true, the value has not the right sign and a information should be noticed
        
        // Combinations not listed under a known record type keep both flags false; an unknown
        // record type is logged and also keeps both false, so its amounts are summed unchanged.
        if (recType == 12) {
            if (bankFuncType == 2) {
                isNegative = true;
                isStatistical = true;
            } else if (bankFuncType == 3) {
                isNegative = false;
                isStatistical = true;
            } else if (bankFuncType == 5) {
                isNegative = false;
                isStatistical = true;
            } else if (bankFuncType == 0) {
                isNegative = false;
                isStatistical = false;
            } else if (bankFuncType == 1) {
                isNegative = true;
                isStatistical = false;
            }
        } else if (recType == 80) {
            if (bankFuncType == 7) {
                isNegative = false;
                isStatistical = true;
            } else if (bankFuncType == 25) {
                isNegative = false;
                isStatistical = true;
            }
        } else if (recType == 81) {
            if (bankFuncType == 17) {
                isNegative = false;
            } else if (bankFuncType == 26) {
                isNegative = false;
            } else if (bankFuncType == 30) {
                isNegative = false;
                isStatistical = true;
            } else if (bankFuncType == 31) {
                isNegative = false;
                isStatistical = true;
            } else if (bankFuncType == 36) {
                isNegative = true;
            } else if (bankFuncType == 37) {
                isNegative = false;
            }
        } else if (recType == 85) {
            if (bankFuncType == 0) {
                isNegative = false;
            } else if (bankFuncType == 1) {
                isNegative = true;
            } else if (bankFuncType == 2) {
                isNegative = true;
            } else if (bankFuncType == 3) {
                isNegative = false;
            } else if (bankFuncType == 7) {
                isNegative = false;
                isStatistical = true;
            } else if (bankFuncType == 25) {
                isNegative = false;
                isStatistical = true;
            } else if (bankFuncType == 35) {
                isNegative = false;
            } else if (bankFuncType == 30) {
                isNegative = false;
                isStatistical = true;
            } else if (bankFuncType == 31) {
                isNegative = false;
                isStatistical = true;
            }
        } else if (recType == 86) {
            if (bankFuncType == 17) {
                isNegative = false;
            } else if (bankFuncType == 26) {
                isNegative = false;
            } else if (bankFuncType == 36) {
                isNegative = true;
            } else if (bankFuncType == 37) {
                isNegative = false;
            } else if (bankFuncType == 30) {
                isNegative = false;
                isStatistical = true;
            } else if (bankFuncType == 31) {
                isNegative = false;
                isStatistical = true;
            }        
         } else {
            logger.error("unrecognized type -> rectype:" + recType 
                    + " bankfunctype:" + bankFuncType + " ... leave as is");
        }
       
        
        logger.debug("negative is " + isNegative);
        
        logger.debug("isStatistical is " + isStatistical);
       
       

        // With the default escapeCheckNegative, no amount is ever negated.
        if(noNegativeAccounting) {
            isNegative = false;
        }
        

//      remove the raw values from sumAllDouble and sumPartDouble, then add the signed values back unless statistical
        
        for(int i = 0; i<setColumns.length; ++i){
            // Logged at info level for every amount column of every row.
            logger.info(setColumns[i] + " :: " + columns[setColumns[i]] + " :: " + noStatistikForColumn);            
            // Takes the raw cell value out of each partial sum and the grand sum; the branch below
            // either adds the signed value back or, for a statistical row, leaves it out. For
            // example, with negation enabled, record type 85 and function 1, a cell "500" turns a
            // sum of 1500 into 1000, the cell into "-500" and the sum into 500.
            for (int j=0; j<sumPartDouble[setColumns[i]].length; ++j){
                sumPartDouble[setColumns[i]][j] -= Double.parseDouble(columns[setColumns[i]]);
                logger.debug("initial sumPartDouble[setColumns["+i+"]["+j+"]]:"+sumPartDouble[setColumns[i]][j]);
            }            
            sumAllDouble[setColumns[i]] -= Double.parseDouble(columns[setColumns[i]]);
            logger.debug("initial sumAllDouble[setColumns["+i+"]]:"+sumAllDouble[setColumns[i]]);            
            
            // With escapeCheckStatistic false, record type 80, function 7 and a cell "200", the
            // sums drop by 200 and stay lower, and the row becomes an info row. Negation uses
            // BigInteger, so the cell must hold an integer string: "12.50" throws
            // NumberFormatException.
            if(isStatistical && !noStatistikForColumn){
// statistical value, so we don't add it onto sum
// if value should be negative, we multiply the value by -1                           		                
                if(isNegative)                
                    columns[setColumns[i]] = new BigInteger(columns[setColumns[i]]).negate().toString();                
                logger.debug("columns[setColumns["+i+"]]:"+columns[setColumns[i]]);

                
            }
            else{
// if value should be negative, we multiply the value by -1                           		                
                if(isNegative)                
                    columns[setColumns[i]] = new BigInteger(columns[setColumns[i]]).negate().toString();

                logger.debug("columns[setColumns["+i+"]]:"+columns[setColumns[i]]);
                double cellDouble = Double.parseDouble(columns[setColumns[i]]);
                logger.debug("parsedAmount:"+cellDouble);
                for (int j=0; j<sumPartDouble[setColumns[i]].length; ++j){
                    logger.debug("adding ");
                    sumPartDouble[setColumns[i]][j] += cellDouble;  
                    logger.debug("sumPartDouble["+setColumns[i]+"]["+j+"]:"+sumPartDouble[setColumns[i]][j]);

                }            
                sumAllDouble[setColumns[i]] += cellDouble;
                logger.debug("sumAllDouble[setColumns["+i+"]]:"+sumAllDouble[setColumns[i]]);

            
            }
        }
        
        // The negative-row marking uses the signed value of the first listed column.
        if (isNegative && setColumns != null && setColumns[0] >= 0) {
            CXXXUtility.setNegativeRow(columns, columns[setColumns[0]], vars);
        }

        if (isStatistical && !noStatistikForColumn) { 
            CXXXUtility.setInfoRow(columns, vars);
        }
    }
    
    /**
     * Concatenates idxAmt and then idxBaseAmt, for example {5} and {6, 9} give {5, 6, 9}; it must
     * be called after those fields are set and before the first row.
     */
    public void setIdxAllAmt() {
        int count = 0;

        if (idxAmt != null) {
            count += idxAmt.length;
        }
        if (idxBaseAmt != null) {
            count += idxBaseAmt.length;
        }

        // With no columns at all, idxAllAmt keeps whatever value it had before.
        if (count > 0) {
            idxAllAmt = new int[count];
            int j = 0;
            if (idxAmt != null) {
                for (int i = 0; i < idxAmt.length; i++) {
                    idxAllAmt[j] = idxAmt[i];
                    j++;
                }
            }
            if (idxBaseAmt != null) {
                for (int i = 0 ; i < idxBaseAmt.length; i++) {
                    idxAllAmt[j] = idxBaseAmt[i];
                    j++;
                }
            }
        }
    }
    
}
