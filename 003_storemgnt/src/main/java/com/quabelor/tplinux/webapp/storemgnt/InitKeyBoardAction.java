package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.Audit;
import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.TPConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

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

public class InitKeyBoardAction extends ConfigurableComposerAction implements ThreadSafe {
    
    /**
     * Version Control information.
     */
    static String SVNid = "SVN$Id: InitKeyBoardAction.java 8825 2008-07-03 13:37:15Z devuser $";
    
    ComponentSelector selector = null;
    DataSourceComponent datasource = null;
    String pool = "webapp";
    String lastPool = pool;
    
    public Map<String,String> act(Redirector redirector,SourceResolver resolver,Map objectModel,String src,Parameters par)
    throws Exception
    {
        Map result            = new HashMap();
        HashMap hashMap       = new HashMap();
        
        
        Request request = ObjectModelHelper.getRequest(objectModel);
        Session session = request.getSession(false);
        
        // The pool name comes from the session, so each user reads from the data source their
        // session selected.
        String pool = (String) session.getAttribute("pool");
        DataSourceComponent datasource = null;
        
        if( !pool.equals(lastPool)){
            datasource = (DataSourceComponent) selector.select(pool);
            lastPool = pool;
        }
        datasource = (DataSourceComponent) selector.select(pool);
        
        Connection con = new TPConnection(datasource.getConnection(), session);
        
        String keybnmbr = request.getParameter("keybnmbr");
        String exportPath = par.getParameter("export-path");
        // Both the new filename and the names built in deletePreviousFiles join path and name
        // without a separator, so the path must end with one.
        if (!exportPath.endsWith(File.separator)) {
            exportPath += File.separator;
        }
        // The millisecond timestamp gives each response its own file name. That name is returned
        // to the caller under "filename".
        String filename = exportPath + "data" + System.currentTimeMillis() + ".ser";
        
        try {

            String action = request.getParameter("action");
            
            hashMap = new HashMap();
            // A missing action throws here and goes to the error path. An action other than init
            // or delete writes an empty map.
            if (action.equals("init")) {
                // Old .ser files are removed before the new one is written, so only the file for
                // this request remains in the export path.
                deletePreviousFiles(exportPath);
                
                hashMap = initDBForApplet(keybnmbr, con);
                
            } else if (action.equals("delete")) {
                
                CRequest crequest = new CRequest(request);
                hashMap = deleteKeyBoard(keybnmbr,con, crequest);
                
            }
            
                                                /* write all data into
                                                 * the export directory
                                                 */
                                                writeHashMapToStream(filename, hashMap);
                                                result.put("filename",filename);
        }
        catch (Exception e) {
            
            hashMap.put("message", e.toString());
            result.put("filename",filename);
            writeHashMapToStream(filename, hashMap);
            e.printStackTrace();
        } finally {
            if(con != null){
                con.close();
            }
        }

        
        
        
        return result;
    }
    /**
     * first delete all .ser files in the export path
     *
     * @param path the export path
     */
    private void deletePreviousFiles(String path) throws Exception {
        
        File dir = new File(path);
        String[] list;
        synchronized (dir) {
            
            list = dir.list();
            for (int count = 0; count < list.length; ++ count) {
                
                /* every file ending with .ser
                 * must be removed.
                 */
                if (list[count].endsWith(".ser")) {
                    String actualName = path + list[count];
                    File f = new File(actualName);
                    f.delete();
                }
            }
        }
    }
    
    /**
     * write hashMap object to output stream to the given File
     *
     * @param path the absolute path including the file name
     * @param map the object mapping key to values
     *
     * @exception IOException in case of file error
     */
    public void writeHashMapToStream(String path, HashMap<String, Serializable> map) throws IOException  {
        // serialize object
        ObjectOutputStream out = null;
        
        // Every value in the map must be Serializable. All values put here are Strings, Vectors,
        // ArrayLists or null.
        out = new ObjectOutputStream(new FileOutputStream(path));
        
        out.writeObject(map);
        out.close();
    }
    
    /**
     * contains the operations needed for intializing during init button
     *
     * @param keybnmbr denotes the keyboard number
     * @param con representation of the connection
     *
     * @return HashMap contain the needed values to the applet for construction
     */
    private HashMap initDBForApplet(String keybnmbr, Connection con) throws Exception {
        
        String message = "";
        HashMap hashMap = new HashMap();
        getAlldefinedKeyboards(con, hashMap);
        
        // a keyboard number was requested; fall back to the first defined keyboard if it is not in use
        if (!keybnmbr.equals("-1")) {
            PreparedStatement pstmt = con.prepareStatement("select * from kpsdesc where keybnmbr = ? AND used='1'");
            pstmt.setString(1, keybnmbr);
            ResultSet rst = pstmt.executeQuery();
            boolean state = false;
            
            if (rst.next()) {
                state = true;
            } else {
                state = false;
            }
            
            rst.close();
            pstmt.close();
            
            // Falls back to the lowest used keyboard number. If no keyboard is used, the requested
            // number is kept unchanged.
            if (!state) { // checkifitisdefined
                // get the first keyboard
                pstmt = con.prepareStatement("select keybnmbr from kpsdesc where used='1' order by keybnmbr ");
                rst = pstmt.executeQuery();
                if (rst.next()) {
                    keybnmbr = rst.getString(1);
                }
                rst.close();
                pstmt.close();
            }
            
            // The numeric form is bound to the keys and kpsext queries. The string form is used by
            // the kpsdesc lookups.
            int keybNo = Integer.parseInt(keybnmbr);
            
            
            hashMap.put("keybnmbr", keybnmbr);
            hashMap.put("magnify", BASE.getStoreOption(con, "KPSmagnify", "storemgnt"));
            
            // get the row count and col count
            
            int rows_count = getRows(con);
            hashMap.put("rows", String.valueOf(rows_count));
            
            int cols_count = getCols(con);
            hashMap.put("cols", String.valueOf(cols_count));
            
            getAllValuesFromKeyboardView(rows_count, cols_count, con, keybNo, hashMap);
            getKpsExt(rows_count, cols_count, con, keybNo, hashMap);
            getKeybDesc(keybnmbr, con, hashMap);
            getKeybType(keybnmbr, con, hashMap);
            getKeybScanner(keybnmbr, con, hashMap);
        } else {
            int keyloc = 1;
            hashMap.put("keybnmbr", keybnmbr);
            hashMap.put("magnify", BASE.getStoreOption(con, "KPSmagnify", "storemgnt"));
            int rowCount = getRows(con);
            hashMap.put("rows", rowCount + "");
            
            int colCount = getCols(con);
            hashMap.put("cols", colCount + "");
            // Null placeholders. getNoOfAmountDecimals and getDefaultDecimals below replace them
            // when the settings exist.
            hashMap.put("noofamountdecimals", null);
            hashMap.put("noofdefaultdecimals", null);
            hashMap.put("keybdesc", "");
            hashMap.put("keybtype", "TA61");
            hashMap.put("keybscanner", "0");
            hashMap.put("allundefkey", getAllUnDefinedKeyboard(con));
            // This single empty Vector is shared by every key entry below, so a change to one
            // entry changes them all.
            Vector fields = new Vector();
            for (int i = 1; i <= rowCount * colCount; i++) { // every key position of the keypad
                
                hashMap.put("keytype_" + i, "0");
                hashMap.put("keyvalue_" + i, "0");
                
                // The default keytr "0,1" has the same "keyflag,keyarray" shape that is built from
                // the keys table.
                hashMap.put("keytr_" + i, "0,1");
                hashMap.put("keydcf_" + i, null);
                
                hashMap.put("keyitemizer_" + i, null);
                
                hashMap.put("keymultiuse_" + i, null);
                hashMap.put("keytrait_" + i, null);
                hashMap.put("keylit_" + i, fields);
                hashMap.put("keydisprntdesc_" + i, fields);
                
                hashMap.put("keyfuncvaldes_" + i, fields);
                
                hashMap.put("keyhalolalo_" + i, fields);
                hashMap.put("keycharbits_" + i, fields);
                
                hashMap.put("extended_" + i, fields);
            }
            
            
            // The fixed layout for a new keyboard: rows 1 to 7 with columns 1 to 14 take locations
            // 1 to 98. Columns 15 and 16 of rows 1 to 7 take 99 to 112. Rows 8 and 9 with all 16
            // columns take 113 to 144.
            for (int row = 1; row <= 7; row++) {
                for (int col = 1; col <= 14; col++) {
                    hashMap.put("keyrow_" + keyloc, String.valueOf(row));
                    hashMap.put("keycol_" + keyloc, String.valueOf(col));
                    keyloc++;
                }
            }
            
            for (int row = 1; row <= 7; row++) {
                for (int col = 15; col <= 16; col++) {
                    
                    hashMap.put("keyrow_" + keyloc, String.valueOf(row));
                    hashMap.put("keycol_" + keyloc, String.valueOf(col));
                    keyloc++;
                    
                }
            }
            
            
            for (int row = 8; row <= 9; row++) {
                for (int col = 1; col <= 16; col++) {
                    
                    hashMap.put("keyrow_" + keyloc, String.valueOf(row));
                    hashMap.put("keycol_" + keyloc, String.valueOf(col));
                    keyloc++;
                    
                }
            }
        }
        
        getNoOfAmountDecimals(con, hashMap);
        getDefaultDecimals(con, hashMap);
        hashMap.put("allundefkey", getAllUnDefinedKeyboard(con));
        getFirstItemizer(con, hashMap);
        getItemizerCount(con, hashMap);
        return hashMap;
    }
    
    
    /**
     * get the type of the keyboard
     *
     * @param keybnmbr denotes the keyboard number
     * @param con representation of the connection
     * @param hashMap the object mapping key to values
     *
     * @exception SQLException in case of DB error
     */
    private void getKeybType(String keybnmbr, Connection con, HashMap hashMap) throws SQLException {
        PreparedStatement pstmt = con.prepareStatement("SELECT keybtype from kpsdesc WHERE keybnmbr =" + keybnmbr);
        ResultSet rs = pstmt.executeQuery();
        
        if (rs.next()) {
            hashMap.put("keybtype", rs.getString(1));
        }
        
        rs.close();
        pstmt.close();
        
    }
    
    /**
     * get if the keyboard has scannerornot
     *
     * @param keybnmbr denotes the keyboard number
     * @param con representation of the connection
     * @param hashMap the object mapping key to values
     *
     * @exception SQLException in case of DB error
     */
    private void getKeybScanner(String keybnmbr, Connection con, HashMap hashMap) throws SQLException {
        PreparedStatement pstmt = con.prepareStatement("SELECT yesno from kpsdesc WHERE keybnmbr =" + keybnmbr);
        ResultSet rs = pstmt.executeQuery();
        
        if (rs.next()) {
            // Only the first character of yesno is sent. A deleted keyboard has yesno '00000000',
            // which yields "0", the same default used for a new keyboard.
            hashMap.put("keybscanner", rs.getString(1).substring(0, 1));
        }
        
        rs.close();
        pstmt.close();
    }
    
    
    /**
     * get the least itemoizer number from ITEMIZER
     *
     * @param con representation of the connection
     * @param hashMap the object mapping key to values
     *
     * @exception SQLException in case of DB error
     */
    private void getFirstItemizer(Connection con, HashMap hashMap) throws SQLException {
        PreparedStatement pstmt = con.prepareStatement("SELECT min(selaccu) from itemizer");
        ResultSet rs = pstmt.executeQuery();
        
        if(rs.next()){
            String minVal = rs.getString(1);
            try {
                int trash = Integer.parseInt(minVal);
            } catch (NumberFormatException nfe) {
                
                if (minVal != null) {
                PreparedStatement pst = con.prepareStatement(minVal);
                ResultSet res = pst.executeQuery();
                
                if(res.next()){
                    minVal = res.getString(1);
                }
                res.close();
                pst.close();
                }
            }
            hashMap.put("ItemizerFirstValue", minVal);
        }
        
        rs.close();
        pstmt.close();
        
    }
    
    /**
     * get the count of itemoizer from ITEMIZER
     *
     * @param con representation of the connection
     * @param hashMap the object mapping key to values
     *
     * @exception SQLException in case of DB error
     */
    private void getItemizerCount(Connection con, HashMap hashMap) throws SQLException {
        PreparedStatement pstmt = con.prepareStatement("SELECT count(*) from itemizer");
        ResultSet rs = pstmt.executeQuery();
        
        String count = "";
        if(rs.next()){
            count = rs.getString(1);
        try {
                int trash = Integer.parseInt(count);
            } catch (NumberFormatException nfe) {
                
                // A count that does not parse as an integer is run as a query, and its first
                // column becomes the stored length.
                PreparedStatement pst = con.prepareStatement(count);
                ResultSet res = pst.executeQuery();
                
                if(res.next()){
                    count = res.getString(1);
                }
                res.close();
                pst.close();
                
            }
            hashMap.put("ItemizerLength", count);
        }
        
        rs.close();
        pstmt.close();
        
    }

    /**
     * get the keyboards description
     *
     * @param keybnmbr denotes the keyboard number
     * @param con representation of the connection
     * @param hashMap the object mapping key to values
     *
     * @exception SQLException in case of DB error
     */
    private void getKeybDesc(String keybnmbr, Connection con, HashMap hashMap) throws SQLException {
        PreparedStatement pstmt = con.prepareStatement("SELECT keybdesc from kpsdesc WHERE keybnmbr = " + keybnmbr);
        ResultSet rs = pstmt.executeQuery();
        
        if(rs.next()){
            hashMap.put("keybdesc", rs.getString(1));
        }
        
        rs.close();
        pstmt.close();
    }
    
    /**
     * get default decimals
     *
     * @param con representation of the connection
     * @param hashMap the object mapping key to values
     *
     * @exception SQLException in case of DB error
     */
    private void getDefaultDecimals(Connection con, HashMap hashMap) throws SQLException {
        PreparedStatement pstmt = con.prepareStatement("SELECT input_value FROM formular_storemgnt WHERE req_par = 'noofdefaultdecimals' AND id = ':SMPPkeyboardJava:'");
        ResultSet rs = pstmt.executeQuery();
        
        if (rs.next()) {
            String dummy = rs.getString("input_value");
            try {
                int trash = Integer.parseInt(dummy);
            } catch (NumberFormatException nfe) {
                
                // A value that is not an integer is run as a query, and the first column of its
                // first row replaces it. An integer value is stored as the string read.
                PreparedStatement pst = con.prepareStatement(dummy);
                ResultSet res = pst.executeQuery();
                
                if(res.next()){
                    dummy = res.getString(1);
                }
                res.close();
                pst.close();
            }
            hashMap.put("noofdefaultdecimals", dummy);
        }
        
        rs.close();
        pstmt.close();
    }
    
    /**
     * to get the all values of the KEYS view
     *
     * @param rows_count denotes no of rows of the keypad
     * @param cols_count denotes no of cols of the keypad
     * @param con representation of the connection
     * @param keybnmbr denotes the keyboard number
     * @param hashMap the object mapping key to values
     *
     * @exception Exception in case of application error
     */
    private void getAllValuesFromKeyboardView(int rows_count, int cols_count, Connection con, int keybnmbr, HashMap hashMap) throws Exception {
        int keyLoc = 0;
        
        PreparedStatement pstmt = con.prepareStatement("select * from keys where keybnmbr=? order by keyloc");
        pstmt.setInt(1, keybnmbr);
        
        ResultSet rs = pstmt.executeQuery();
        
        while (rs.next()) {
            // Converts row and column into the applet's linear location. For example, with 16
            // columns, row 2 and column 3 give (2 - 1) * 16 + 3 = 19. Positions that have no row
            // in keys get no entries in the map.
            keyLoc = (( rs.getInt("keyrow") - 1) * cols_count ) + rs.getInt("keycol");
            
            hashMap.put("keytype_" + keyLoc, rs.getString("keytype"));
            hashMap.put("keyvalue_" + keyLoc, rs.getString("keyvalue"));
            
            hashMap.put("keytr_" + keyLoc, rs.getString("keyflag") + "," + rs.getString("keyarray"));
            
            Vector keycarrays = new Vector();
            keycarrays.add(rs.getString("keylit0"));
            keycarrays.add(rs.getString("keylit1"));
            keycarrays.add(rs.getString("keylit2"));
            keycarrays.add(rs.getString("keylit3"));
            keycarrays.add(rs.getString("keylit4"));
            hashMap.put("keylit_" + keyLoc, keycarrays);
            
            hashMap.put("keydcf_" + keyLoc, rs.getString("dcf"));
            
            hashMap.put("keyitemizer_" + keyLoc, rs.getString("itemizer"));
            
            hashMap.put("keymultiuse_" + keyLoc, rs.getString("multiuse"));
            hashMap.put("keytrait_" + keyLoc, rs.getString("trait"));
            
            
            Vector keydispVect = new Vector();
            keydispVect.add(rs.getString("keydesc"));
            keydispVect.add(rs.getString("keyprintdesc"));
            hashMap.put("keydisprntdesc_" + keyLoc, keydispVect);
            
            Vector functionArr = new Vector();
            functionArr.add(rs.getString("funcset"));
            functionArr.add(rs.getString("validation"));
            functionArr.add(rs.getString("des"));
            hashMap.put("keyfuncvaldes_" + keyLoc, functionArr);
            
            Vector keyhalolaloArr = new Vector();
            keyhalolaloArr.add(rs.getString("halo"));
            keyhalolaloArr.add(rs.getString("lalo"));
            hashMap.put("keyhalolalo_" + keyLoc, keyhalolaloArr);
            
            Vector keycharbiArr = new Vector();
            keycharbiArr.add(rs.getString("char0"));
            keycharbiArr.add(rs.getString("char1"));
            keycharbiArr.add(rs.getString("char2"));
            keycharbiArr.add(rs.getString("char3"));
            keycharbiArr.add(rs.getString("short0"));
            keycharbiArr.add(rs.getString("short1"));
            keycharbiArr.add(rs.getString("long0"));
            keycharbiArr.add(rs.getString("long1"));
            keycharbiArr.add(rs.getString("long2"));
            keycharbiArr.add(rs.getString("long3"));
            keycharbiArr.add(rs.getString("auxchar0"));
            keycharbiArr.add(rs.getString("auxchar1"));
            keycharbiArr.add(rs.getString("auxchar2"));
            keycharbiArr.add(rs.getString("auxchar3"));
            keycharbiArr.add(rs.getString("auxlong0"));
            keycharbiArr.add(rs.getString("auxlong1"));
            keycharbiArr.add(rs.getString("auxlong2"));
            hashMap.put("keycharbits_" + keyLoc, keycharbiArr);
            
        }
        
        pstmt.close();
        rs.close();
    }
    
    /**
     * to get the Values of the KPSEXT view
     *
     * @param rows_count denotes no of rows of the keypad
     * @param cols_count denotes no of cols of the keypad
     * @param con representation of the connection
     * @param keybnmbr denotes the keyboard number
     * @param hashMap the object mapping key to values
     *
     * @exception Exception in case of application error
     */
    private void getKpsExt(int rows_count, int cols_count, Connection con, int keybnmbr, HashMap hashMap) throws Exception {
        
        int keylocPrevious = 0;
        int keyloc= 0;
        PreparedStatement pstmtKpsExt = con.prepareStatement("select * from kpsext where keybnmbr=? order by keyloc, value1");
        pstmtKpsExt.setInt(1, keybnmbr);
        ResultSet rsKpsExt = pstmtKpsExt.executeQuery();
        
        Vector extended = null;
        while (rsKpsExt.next()) {
            // Rows arrive ordered by keyloc, so all value1 entries of one location are collected
            // into one Vector. The previous group is stored when keyloc changes. The initial 0
            // means the first row always opens a group.
            if (keylocPrevious != rsKpsExt.getInt("keyloc")) {
                if (extended != null && extended.size() > 0) {
                    hashMap.put("extended_" + keyloc, extended);
                }
                extended = new Vector();
                
            }
            extended.add(rsKpsExt.getString("value1"));
            keylocPrevious = rsKpsExt.getInt("keyloc");
            // The applet location is computed after the group check, so when the next keyloc
            // starts a new group, keyloc still holds the previous group's location. That is why
            // the flush above stores under the right key.
            keyloc = getKeyLocationFromDBForKPSIntegration(keylocPrevious, rsKpsExt.getInt("keyrow"));
            
            // The last group has no following row to trigger the flush above, so it is stored
            // here.
            if (rsKpsExt.isLast()) {
                
                if (extended != null && extended.size() > 0) {
                    hashMap.put("extended_" + keyloc, extended);
                }
                
            }
            
        }
        pstmtKpsExt.close();
        rsKpsExt.close();
    }
    
    /**
     * get number of cols
     *
     * @param con representation of the connection
     * @return number of cols
     * @exception SQLException in case of DB error
     */
    private int getCols(Connection con) throws SQLException {
        PreparedStatement pstmt = con.prepareStatement("SELECT input_value FROM formular_storemgnt WHERE req_par =  'cols' AND id = ':SMPPkeyboardJava:'");
        
        ResultSet rs = pstmt.executeQuery();
        int cols_count = 0;
        if (rs.next()) {
            String dummy = rs.getString("input_value");
            try {
                cols_count = Integer.parseInt(dummy);
            } catch (NumberFormatException nfe) {
                
                // A value that is not an integer is run as a query, and the integer in its first
                // column is used. If there is no stored row, or the query returns no row, cols
                // stays 0.
                PreparedStatement pst = con.prepareStatement(dummy);
                ResultSet res = pst.executeQuery();
                
                if(res.next()){
                    cols_count = res.getInt(1);
                }
                pst.close();
                res.close();
            }
        }
        
        rs.close();
        pstmt.close();
        
        return cols_count;
    }
    
    /**
     * get number of rows
     *
     * @param con representation of the connection
     * @return number of rows
     * @exception SQLException in case of DB error
     */
    private int getRows(Connection con) throws SQLException {
        PreparedStatement pstmt = con.prepareStatement("SELECT input_value FROM formular_storemgnt WHERE req_par =  'rows' AND id = ':SMPPkeyboardJava:'");
        
        ResultSet rs = pstmt.executeQuery();
        int rows_count = 0;
        
        if (rs.next()) {
            String dummy = rs.getString("input_value");
            try {
                  rows_count = Integer.parseInt(dummy);
              } catch (NumberFormatException nfe) {
                  
                  // A value that is not an integer is run as a query, and the integer in its first
                  // column is used. If there is no stored row, or the query returns no row, rows
                  // stays 0.
                  PreparedStatement pst = con.prepareStatement(dummy);
                  ResultSet res = pst.executeQuery();
                  
                  if(res.next()){
                      rows_count = res.getInt(1);
                  }
                  pst.close();
                  res.close();
              }
        }
        
        rs.close();
        pstmt.close();
        
        return rows_count;
    }
    
    /**
     * to get all defined keyboards
     *
     * @param con representation of the connection
     * @param hashMap the object mapping key to values
     *
     * @exception SQLException in case of DB error
     */
    private void getAlldefinedKeyboards(Connection con, HashMap hashMap) throws SQLException {
        // Keyboard 0 is never listed. Each entry is "number:description", built in SQL.
        PreparedStatement pstmt = con.prepareStatement("SELECT  keybnmbr || ':' || keybdesc from kpsdesc WHERE keybnmbr != 0 AND used='1' order by keybnmbr ");
        ResultSet rs = pstmt.executeQuery();
        
        ArrayList alldefKey = new ArrayList();
        while (rs.next()) {
            alldefKey.add(rs.getString(1));
        }
        
        hashMap.put("alldefkey", alldefKey);
        pstmt.close();
        rs.close();
        
    }
    
    /**
     * get number of amount decimals
     *
     * @param con representation of the connection
     * @param hashMap the object mapping key to values
     * @exception SQLException in case of DB error
     */
    private void getNoOfAmountDecimals(Connection con, HashMap hashMap) throws SQLException {
        PreparedStatement pstmt = con.prepareStatement("SELECT input_value FROM formular_storemgnt WHERE req_par = 'noofamountdecimals' AND id = ':SMPPkeyboardJava:'");
        ResultSet rs = pstmt.executeQuery();
        
        if (rs.next()) {
            String dummy = rs.getString("input_value");
            try {
                int trash = Integer.parseInt(dummy);
            } catch (NumberFormatException nfe) {
                
                // A value that is not an integer is run as a query, and the first column of its
                // first row replaces it. If there is no stored row, the key is not written.
                PreparedStatement pst = con.prepareStatement(dummy);
                ResultSet res = pst.executeQuery();
                
                if(res.next()){
                    dummy = res.getString(1);
                }
                res.close();
                pst.close();
            }
            hashMap.put("noofamountdecimals", dummy);
        }
        rs.close();
        pstmt.close();
    }
    
    
    public ArrayList getAllUnDefinedKeyboard(Connection con) throws Exception {            
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList undefKeys = new ArrayList();
        try {
            pstmt = con.prepareStatement("SELECT  keybnmbr from kpsdesc WHERE used='0' order by keybnmbr");
            rs = pstmt.executeQuery();
            
            while (rs.next()) {
                // The trailing colon gives the same "number:description" shape as the alldefkey
                // entries, with an empty description.
                undefKeys.add(rs.getString(1) + ":");
            }
        } finally{
            try{
                rs.close();
                pstmt.close();
            }catch(Exception err){}
        }
        return undefKeys;
    }
    
    /**
     * delete the selected Keyboard from the Databse
     *
     *  @param keybnmbr denotes the keyboard number
     *  @param con representation of the connection
     *  @param request representation of the request
     */
    public HashMap<String, Serializable> deleteKeyBoard(String keybnmbr, Connection con, CRequest request) {
        boolean ac = true;
        
        HashMap hashMap = new HashMap();
        
        try {
            ac = con.getAutoCommit();
            con.setAutoCommit(false);
            
            PreparedStatement ps = con.prepareStatement("select count(*) from tcf WHERE keybnmbr = ?");
        ps.setString(1,keybnmbr);
        ResultSet rs = ps.executeQuery();
        int count=0;
        
        String message = "";
        int nextValue = 0;
        if(rs.next()){
            count = rs.getInt(1);
        }
        // A keyboard still referenced in tcf is never deleted. Only the message is returned, with
        // no status and no nextvalue.
        if(count <= 0){
            
                int currentNum = Integer.parseInt(keybnmbr);
                // Finds the lowest used keyboard number above the deleted one, so the applet can
                // show it next. This is read before the update below marks the deleted keyboard
                // unused.
                PreparedStatement pstmt = con.prepareStatement("select keybnmbr from kpsdesc where used='1' order by keybnmbr ");
                ResultSet rst = pstmt.executeQuery();
                while(rst.next()){
                    int num = rst.getInt(1);
                    if(num > currentNum){
                        nextValue  = num;
                        break;
                    }
                }
                rst.close();
                pstmt.close();
                
                PreparedStatement st = con.prepareStatement("delete from keys where keybnmbr = ?");
                st.setString(1,keybnmbr);
                st.execute();
                st.close();
                
                PreparedStatement stExt = con.prepareStatement("delete from kpsext where keybnmbr = ?");
                stExt.setString(1,keybnmbr);
                stExt.execute();
                stExt.close();
                
                Audit audit = new Audit();
                
                request.addParameter("id", "SMPPkeyboardJava");
                
                audit.newEvent(request);
                
                audit.setAction("i18n:delete");
                audit.setKey("keybnmbr", "i18n:keybnmbr", "", null, keybnmbr);
                
                // The audit is saved on the same connection with auto-commit off, so it is
                // committed together with the deletes.
                audit.save(con);
                
                // mark the keyboard as unused
                PreparedStatement pst = con.prepareStatement("update kpsdesc set keybdesc ='', keybtype='', yesno='00000000', used='0' where keybnmbr = ?");
                pst.setString(1, keybnmbr);
                pst.executeUpdate();
                pst.close();
                
                message = "successfully deleted";
                hashMap.put("status", "success");
                // With no higher used keyboard, nextValue stays 0, and any value outside 1 to 99
                // falls back to 1.
                if (nextValue < 1 || nextValue > 99) {
                    nextValue = 1;
                }
                hashMap.put("nextvalue", nextValue + "");
                
        }else{
            message = "Can not delete this record because this keyboard is used in the POS settings";
        }

            
            // Commits in both branches. The caller's auto-commit setting is restored only after
            // the commit.
            con.commit();
            con.setAutoCommit(ac);
            
            hashMap.put("message",message);
            ps.close();
            rs.close();
            
        } catch (Exception e) {
            try {
                con.rollback();
                con.setAutoCommit(ac);
            } catch (SQLException se) {
                se.printStackTrace();
            }
            e.printStackTrace();
            hashMap.put("message", e.toString());
        }
        
        
        return hashMap;
    }

    
    /**
     * Avalon compose method
     */
    @Override
    public void compose(ComponentManager manager) throws ComponentException {
      super.compose(manager);
      // Data sources are chosen by name from this selector on each request.
      selector = (ComponentSelector) manager.lookup(DataSourceComponent.ROLE + "Selector");
  }
    
  /**
   * Map a key location read from the DB to the location used by the applet.
   *
   * @param keyloc key location got from DB
   * @param rownumber row of the key
   *
   * @return applet key location
   */
  private int getKeyLocationFromDBForKPSIntegration(int keyloc, int rownumber) {
      
          int rowCount = 7; // rows present in the keypad
          int colCount = 14;// columns present in the keypad
          
          
          int defaultCols = 16; // default column length
          // Worked numbers: startLoc = 7 * 16 - (16 - 14) = 110. A location above 110 is returned
          // unchanged, because both numberings agree there.
          int startLoc = (rowCount * defaultCols) - (defaultCols - colCount);
          
          int loc = 0;
          
          if (keyloc > startLoc) {
              return keyloc;
          } else {
              
              // check for range 99 - 110
              if (keyloc > 98 && keyloc <= 110) {
                  // Locations 99 to 110 are shifted down by 14 for each row below the key's row.
                  // For example, keyloc 105 on row 6 gives 105 - 14 * 1 = 91.
                  loc = keyloc - (colCount * (rowCount - rownumber));
              } else {
                  // The main block is numbered 14 wide in the DB and 16 wide for the applet, so
                  // each earlier row adds 2. For example, DB location 15 on row 2 (row 2, column 1
                  // when 14 wide) becomes 15 + 2 * 1 = 17, which is (2 - 1) * 16 + 1.
                  loc = keyloc + ((defaultCols - colCount) * (rownumber - 1));
              }
          }
          
          return loc;
  }
    
}
