/*
 * Saves a keyboard layout, uploaded as a serialized keyboard dimension file, into the database and
 * answers through another serialized file. act reads the upload path from the request,
 * deserializes it with readDimension, and picks a data source for the session's pool. It then
 * rewrites the kpsdesc, keys and kpsext rows and records an audit event, all in one transaction.
 * The correctKeyChar methods turn decimal entries into scaled integers, and
 * getKeyLocationInDBForPosIntegration maps grid positions to stored key locations. Each outcome,
 * success or error, is written by writeAnswer to a new file under the configured export path, and
 * that path is returned under "filename".
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.Audit;
import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.TPConnection;
import com.quabelor.tplinux.webapp.storemgnt.kps.KBDimension;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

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

/**
 * 
 *  Component to edit a keyboard.
 *
 */
public class KeyboardAction
    extends ConfigurableComposerAction
    implements ThreadSafe
{

    /**
     * Selector of data sources by pool name, set in compose; act uses it when the session's pool
     * differs from lastPool.
     */
    ComponentSelector selector = null;
    /**
     * Data source for the default pool, selected in compose and used by act unless the session
     * names another pool.
     */
    DataSourceComponent datasource = null;

    /**
     * Default pool name that compose selects; act shadows this name with a local read from the
     * session.
     */
    String pool = "webapp";
    /**
     * Pool that the datasource field belongs to; the shown code only reads it, so any other
     * session pool is looked up again on each request.
     */
    String lastPool = pool;
        
    static String SVNid = "SVN$Id: KeyboardAction.java 8837 2008-07-07 07:15:23Z me $";
    
    /**
     * Keeps all per-request state in local variables and only reads the fields. The returned map
     * always holds "filename", pointing to the answer file; the database work is committed only if
     * every statement succeeds.
     */
    public Map act (Redirector redirector, SourceResolver resolver, Map objectModel, String src, Parameters parameters) throws Exception {
        Map result = new HashMap();
        String paramName = "filename";
        String filename = null;
        String errorMsg = "";
        Request request = ObjectModelHelper.getRequest(objectModel);
        // Request value holding the path of the uploaded dimension file; its toString() is used as
        // a file name.
        Object multi = request.get(paramName);
        
        // A missing parameter and a missing file both fall through to the errorMsg branch at the
        // end, which writes the error as the answer.
        if (multi != null) {
            File f = new File (multi.toString());
            if (f.exists()) {
                // Called outside the try block, so a read failure or a ClassCastException from a
                // different allowed class leaves act with an exception and writes no answer file.
                KBDimension dim = (KBDimension) readDimension(f);
                Session session = request.getSession(false);
                // getSession(false) creates no session, so this path expects the session to exist
                // already and to carry a "pool" attribute.
                String pool = (String)session.getAttribute("pool");
                DataSourceComponent datasource = this.datasource;
                // Selects a data source by name only when the session pool differs from lastPool,
                // e.g. session "shop2" with lastPool "webapp" selects "shop2"; an equal name
                // reuses the composed one.
                if (!pool.equals(lastPool)) {
                    datasource = (DataSourceComponent) this.selector.select(pool);
                }
                
                Connection conn = null;
                CRequest crequest = new CRequest (request);
                // The keyboard id is added to the copied request so that the audit event built
                // from crequest carries it.
                crequest.addParameter("id", dim.getId());
                String exportPath = parameters.getParameter("export-path");
                // Normalises the export path so the answer file name can be appended directly,
                // e.g. "/tmp/out" becomes "/tmp/out/" on a system using "/".
                if (!exportPath.endsWith(File.separator)) {
                    exportPath += File.separator;
                }
                int keybnmbr = dim.getKeybnmbr();
                int nrows_not_to_be_saved = 0;
                int keybnmbr_new = 0;
                // Holds the connection's original auto-commit mode so the finally block can
                // restore it before the connection is closed.
                boolean autocommit = true;
                try {
                    CRequest r = BASE.getReturnRequest(crequest);
                    conn = new TPConnection (datasource.getConnection(), session);
                    autocommit = conn.getAutoCommit();
                    // Turns off auto-commit so that every update below and the audit row form one
                    // transaction, committed at the end or rolled back in the catch.
                    conn.setAutoCommit(false);
                    
                    String keybdesc = dim.getKeybDesc();
                    String keybtype = dim.getKeybType();
                    String keybacnr = String.valueOf(dim.getKeybScanner());      
                    
                    int nodecdefault = dim.getNoofDefaultDecimals();
                    int nodecamount = dim.getNoofAmountDecimals();
                    
                    r.deleteParameter("keybnmbr");
                    r.addParameter("keybnmbr", String.valueOf(keybnmbr));

                    int demo_rows = dim.getRows();
                    int demo_cols = dim.getCols();
                    keybnmbr_new = keybnmbr;
                    
                    // check if a new keymap is created
                    boolean newKeyMapping = false;
                    // Read before the UPDATE below sets used to '1', so the original flag is seen;
                    // a missing row or any value other than "0" leaves newKeyMapping false.
                    PreparedStatement getKeybnmbrUsedPs = conn.prepareStatement("SELECT used FROM kpsdesc WHERE keybnmbr=?"); 
                    getKeybnmbrUsedPs.setInt( 1, keybnmbr_new );
                    ResultSet rsKeybnmbr = getKeybnmbrUsedPs.executeQuery();
                    if( rsKeybnmbr.next() && rsKeybnmbr.getString(1).equals("0") ) {
                        newKeyMapping = true;
                    }
                    getKeybnmbrUsedPs.close();
                    //update kpsdesc table
                    PreparedStatement updateKpsdescPs = conn.prepareStatement("UPDATE kpsdesc SET keybdesc = ?, keybtype = ?, yesno = ?, used='1' WHERE keybnmbr = ?");
                    updateKpsdescPs.setString( 1, keybdesc );
                    updateKpsdescPs.setString( 2, keybtype );
                    // The scanner number is stored with the literal suffix "0000000" appended,
                    // e.g. scanner 1 gives "10000000".
                    updateKpsdescPs.setString( 3, keybacnr+"0000000" );
                    updateKpsdescPs.setInt( 4, keybnmbr_new );
                    updateKpsdescPs.executeUpdate();
                    updateKpsdescPs.close();
                                                            
                    // load key value and key class per key type
                    PreparedStatement st4 = conn.prepareStatement("SELECT * FROM keyprof order by keytype");
                    ResultSet rsKeyprof4 = st4.executeQuery();
                    // Key type to default key value and key type to key class from keyprof; later
                    // rows with a duplicate keytype overwrite earlier ones.
                    HashMap keyMap = new HashMap ();
                    HashMap keyMapClass = new HashMap ();
                    while (rsKeyprof4.next()) {
                        keyMap.put( rsKeyprof4.getInt( "keytype" ), rsKeyprof4.getString( "keyvalue" ) );
                        keyMapClass.put( rsKeyprof4.getInt( "keytype" ), rsKeyprof4.getInt( "keyclass" ) );
                    }
                    st4.close();
                        
                    // Every kpsext row of this keyboard is deleted here and re-created in the loop
                    // only for keys of type 70; the SELECT just checks that there is something to
                    // delete.
                    PreparedStatement PSdeletekpsext = conn.prepareStatement("DELETE FROM kpsext WHERE keybnmbr = ?");
                    PreparedStatement PSselectkpsext = conn.prepareStatement("SELECT * FROM kpsext WHERE keybnmbr = ?");
                                        
                    PSselectkpsext.setInt(1, keybnmbr_new);
                    ResultSet RSselectkpsext = PSselectkpsext.executeQuery();
                    if(RSselectkpsext.next()) {
                        PSdeletekpsext.setInt(1, keybnmbr_new);
                        PSdeletekpsext.executeUpdate();
                    }
                    PSselectkpsext.close();
                    PSdeletekpsext.close();
                                        
                    // Five positional values: keyboard number, row, column, one extended entry and
                    // stored key location.
                    PreparedStatement PSinsertkpsext = conn.prepareStatement("INSERT INTO kpsext VALUES (?,?,?,?,?)");
                    PreparedStatement PSupdatekeys = null;
                    
                    // on save as, replace all keys of this keyboard; otherwise update the existing keys
                    if( dim.getSaveAs() ) {
                        // Save-as first deletes all keys rows of the keyboard, so the loop can
                        // insert a full new set without clashing with old rows.
                        PreparedStatement PSdeletekeys = conn.prepareStatement("DELETE FROM keys WHERE keybnmbr = ?");
                        PreparedStatement PSselectkeys = conn.prepareStatement("SELECT * FROM keys WHERE keybnmbr = ?");
                        
                        PSselectkeys.setInt( 1, keybnmbr_new);
                        ResultSet RSselectkeys = PSselectkeys.executeQuery();
                        if(RSselectkeys.next()) {
                            PSdeletekeys.setInt(1, keybnmbr_new);
                            PSdeletekeys.executeUpdate();
                        }
                        PSselectkeys.close();
                        PSdeletekeys.close();
                                            
                        // The column list has the same order as the UPDATE's SET list followed by
                        // its WHERE columns, so the same 43 parameter positions serve both
                        // statements.
                        PSupdatekeys = conn.prepareStatement("INSERT INTO keys (keyclass, fileloc, keyvalue, keyrow, keycol, keyflag, keyarray, keylit0, keylit1, "+
                        "keylit2, keylit3, keylit4, keytype, keydesc, keyprintdesc, funcset, validation, des, dcf, itemizer, halo, lalo, multiuse, trait, "+
                        "char0, char1, char2, char3, short0, short1, long0, long1, long2, long3, auxchar0, auxchar1, auxchar2, auxchar3, auxlong0, auxlong1, auxlong2, "+
                        "keybnmbr, keyloc) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    } else {
                        // Updates one existing key, matched by keyboard number and stored key
                        // location; a key with no matching row is not inserted and nothing is
                        // changed for it.
                        PSupdatekeys = conn.prepareStatement("UPDATE keys SET keyclass=?, fileloc=?, keyvalue=?, keyrow=?, keycol=?, keyflag=?, "+
                        "keyarray=?, keylit0=?, keylit1=?, keylit2=?, keylit3=?, keylit4=?, keytype=?, keydesc=?, keyprintdesc=?, funcset=?, validation=?, "+
                        "des=?, dcf=?, itemizer=?, halo=?, lalo=?, multiuse=?, trait=?, char0=?, char1=?, char2=?, char3=?, short0=?, short1=?, "+
                        "long0=?, long1=?, long2=?, long3=?, auxchar0=?, auxchar1=?, auxchar2=?, auxchar3=?, auxlong0=?, auxlong1=?, auxlong2=? "+
                        "WHERE keybnmbr=? AND keyloc=?");
                    }
                    
                    //here keyloc is the key location in the UI,
                    //keyloc_copy the location of the key in the DB
                    checkkeys:
                    for (int position_row = 1, keyloc = 1; position_row <= demo_rows; position_row++) {
                        // keyloc counts grid cells row by row starting at 1 and is not reset per
                        // row, e.g. with 16 columns row 2, column 1 is keyloc 17.
                        for (int position_col = 1; position_col <= demo_cols; position_col++, keyloc++) {
                            // translate the location in the matrix grid in to a location in the database.
                            int keyloc_copy = getKeyLocationInDBForPosIntegration (keyloc, position_row);
                           
                            // All per-key values come from the dimension by UI location; the DB
                            // location is used only for fileloc and the keyloc column.
                            int keytype = dim.getKeyType( keyloc );
                            String keyvalue = dim.getKeyValue( keyloc );
                            // The comma-separated value must contain at least two parts, because
                            // indexes 0 and 1 are read below; fewer parts throw and roll back the
                            // whole save.
                            String[] keyTrarray = dim.getKeyTr(keyloc).split(",");
                            String keyDcf = dim.getKeyDcf(keyloc);
                            String keyItemizer = dim.getKeyItemizer(keyloc);
                            String keyMultiuse = dim.getKeyMultiuse(keyloc);
                            String keyTrait = dim.getKeyTrait(keyloc);
                            String[] keyLitarray = dim.getKeyLit(keyloc);
                            String[] keyDisprntdescarray = dim.getKeyDisprntdesc(keyloc);
                            String[] keyFuncarray = dim.getKeyFuncvaldes(keyloc);
                            String[] keyHaloarray = dim.getKeyHalolalo(keyloc);
                            String[] keyCharbits = dim.getKeyCharbits(keyloc);
                            String[] keyExtendedrray = dim.getKeyExtended(keyloc);
                            
                            int keyclass = 0;
                            String keyvalue_to_save = keyvalue;
                            int keyloc_to_save = keyloc_copy;
                            // Type 0 keys are saved with value "0", fileloc 0 and key class 0,
                            // without consulting keyprof.
                            if(keytype == 0) {
                                keyvalue_to_save = "0";
                                keyloc_to_save = 0;
                            } else {
                                // Every non-zero key type must have a keyprof row; otherwise the
                                // Integer cast yields null, unboxing throws, and the transaction
                                // rolls back.
                                keyvalue_to_save = (String) keyMap.get( keytype );
                                keyclass = (Integer) keyMapClass.get( keytype );
                            }
                            
                            // these key types keep their own key value
                            if(keytype == 130 || keytype == 131 || keytype == 132 || keytype == 133 ) {
                                keyvalue_to_save = keyvalue;
                            }
                            
                            // check if key should be saved
                            if( dim.getSaveAs() || dim.getSave(keyloc) ) {
                                // With save-as every key is written; otherwise only keys the
                                // dimension marks as changed are updated.
                                PSupdatekeys.setInt( 1, keyclass );
                                // fileloc gets the translated DB location, or 0 for type 0 keys,
                                // while parameter 43 always carries the translated location.
                                PSupdatekeys.setInt( 2, keyloc_to_save );
                                PSupdatekeys.setString( 3, keyvalue_to_save );
                                PSupdatekeys.setInt( 4, position_row );
                                PSupdatekeys.setInt( 5, position_col );
                                PSupdatekeys.setString( 6, keyTrarray[0] );
                                PSupdatekeys.setString( 7, keyTrarray[1] );
                                PSupdatekeys.setString( 8, keyLitarray[0] );
                                PSupdatekeys.setString( 9, keyLitarray[1] );
                                PSupdatekeys.setString( 10, keyLitarray[2] );
                                PSupdatekeys.setString( 11, keyLitarray[3] );
                                PSupdatekeys.setString( 12, keyLitarray[4] );
                                PSupdatekeys.setInt( 13, keytype );
                                PSupdatekeys.setString( 14, keyDisprntdescarray[0] );
                                PSupdatekeys.setString( 15, keyDisprntdescarray[1] );
                                PSupdatekeys.setString( 16, keyFuncarray[0] );
                                PSupdatekeys.setString( 17, keyFuncarray[1] );
                                PSupdatekeys.setString( 18, keyFuncarray[2] );
                                PSupdatekeys.setString( 19, keyDcf );
                                PSupdatekeys.setString( 20, keyItemizer );
                                PSupdatekeys.setString( 21, keyHaloarray[0] );
                                PSupdatekeys.setString( 22, keyHaloarray[1] );
                                PSupdatekeys.setString( 23, keyMultiuse );
                                PSupdatekeys.setString( 24, keyTrait );
                                PSupdatekeys.setString( 25, keyCharbits[0] );
                                PSupdatekeys.setString( 26, keyCharbits[1] );
                                PSupdatekeys.setString( 27, keyCharbits[2] );
                                PSupdatekeys.setString( 28, keyCharbits[3] );
                                PSupdatekeys.setString( 29, keyCharbits[4] );
                                PSupdatekeys.setString( 30, keyCharbits[5] );

                                // The second character of the multiuse string chooses between
                                // amount and default decimals in the corrections; the string needs
                                // at least two characters.
                                String multiFlag = keyMultiuse.substring( 1, 2 );
                                // Char slots 6 to 9 are normalised after slots 0 to 5 are bound
                                // and before they are bound to parameters 31 to 34; slot 1 is
                                // passed as keyChar1 for the type 112 check.
                                keyCharbits[6] = correctKeyChar6( keytype, nodecdefault, nodecamount, keyCharbits[6], multiFlag, keyCharbits[1] );
                                keyCharbits[7] = correctKeyChar7( keytype, nodecdefault, nodecamount, keyCharbits[7], multiFlag, keyCharbits[1] );
                                keyCharbits[8] = correctKeyChar8( keytype, nodecdefault, nodecamount, keyCharbits[8], multiFlag );
                                keyCharbits[9] = correctKeyChar9( keytype, nodecdefault, nodecamount, keyCharbits[9], multiFlag );
                                                                                                    
                                PSupdatekeys.setString( 31, keyCharbits[6] );
                                PSupdatekeys.setString( 32, keyCharbits[7] );
                                PSupdatekeys.setString( 33, keyCharbits[8] );
                                PSupdatekeys.setString( 34, keyCharbits[9] );
                                PSupdatekeys.setString( 35, keyCharbits[10] );
                                PSupdatekeys.setString( 36, keyCharbits[11] );
                                PSupdatekeys.setString( 37, keyCharbits[12] );
                                PSupdatekeys.setString( 38, keyCharbits[13] );
                                PSupdatekeys.setString( 39, keyCharbits[14] );
                                PSupdatekeys.setString( 40, keyCharbits[15] );
                                PSupdatekeys.setString( 41, keyCharbits[16] );
                                // In the UPDATE these two are the WHERE values; in the INSERT they
                                // fill the keybnmbr and keyloc columns.
                                PSupdatekeys.setInt( 42, keybnmbr_new );
                                PSupdatekeys.setInt( 43, keyloc_copy );
                                PSupdatekeys.executeUpdate();
                            }
                                                
                            // Type 70 keys get one kpsext row per extended entry, whether or not
                            // the key itself was saved in this pass.
                            if(keyExtendedrray != null && keyExtendedrray.length > 0 && keytype == 70) {
                                for(int ext=0; ext<keyExtendedrray.length; ext++) {
                                    PSinsertkpsext.setInt(1, keybnmbr_new);
                                    PSinsertkpsext.setInt(2, position_row);
                                    PSinsertkpsext.setInt(3, position_col);
                                    PSinsertkpsext.setString(4, keyExtendedrray[ext]);
                                    PSinsertkpsext.setInt(5, keyloc_copy);
                                    PSinsertkpsext.executeUpdate();
                                }
                            }   
                            
                        }
                    }
                    
                    // Statements are closed only on the success path; on an exception, closing the
                    // connection in finally is what releases them.
                    PSinsertkpsext.close();
                    PSupdatekeys.close();

                    // record the audit event
                    Audit audit = new Audit();
                    // The audit event is built from crequest, which carries the keyboard id added
                    // earlier.
                    audit.newEvent(crequest);
                    //insert if the keyboard was not used before, update otherwise
                    if(newKeyMapping) {
                        audit.setAction("i18n:insert");
                    } else {
                        audit.setAction("i18n:update");
                    }

                    //set keys
                    audit.setKey( "keybnmbr", "i18n:keybnmbr", "",  null, String.valueOf(keybnmbr) );
                    // Saved on the same connection, so the audit row is committed or rolled back
                    // together with the keyboard changes.
                    audit.save(conn);
                    
                    // Commit happens before the answer file is written, so a failure while writing
                    // the file cannot undo the saved data.
                    conn.commit();
                    conn.setAutoCommit(autocommit);        

                    // The answer file name is the export path, "data", the current time in
                    // milliseconds and ".ser"; two answers in the same millisecond would get the
                    // same name.
                    filename = exportPath + "data"+System.currentTimeMillis() + ".ser";
                    writeAnswer(filename, "successfully saved");
                    result.put ("filename", filename);

                } catch (Exception e) {
                    // Any failure inside the transaction, including SQL, parsing and index errors,
                    // lands here; its text becomes the answer so the caller still gets a file.
                    e.printStackTrace();
                    if (conn != null) {
                        try {
                            // Rollback discards every change made since auto-commit was turned
                            // off; a failed rollback is only logged.
                            conn.rollback();
                        }
                        catch (SQLException ignore) {
                            System.out.println("Unable to Rollback ");
                        }
                    }
                    // errorMsg stays empty on this path, so the block after the if-chain does not
                    // write a second answer.
                    filename = exportPath + "data"+System.currentTimeMillis() + ".ser";
                    writeAnswer(filename, e.toString());
                    result.put ("filename", filename);
                } finally {
                    
                    // Restores the original auto-commit mode before closing, so the pooled
                    // connection goes back in the state it was taken in; errors here are ignored.
                    if (conn != null) {
                        try {
                            conn.setAutoCommit(autocommit);
                        } catch (SQLException ignore) {}
                        try {
                            conn.close();
                        } catch (SQLException ignore) {}
                    }
                    conn = null;
                }
                
            } else {
                errorMsg = "Error, filename not found!";
            }
        } else {
            errorMsg = "Error, filename not found!";
        }
        // the error goes back to the designer like any other answer
        if (errorMsg.length() > 0) {
            // export-path is read again here because the normalised copy exists only in the branch
            // that found the file.
            String exportPath = parameters.getParameter("export-path");
            // Appends the separator only when it is missing, e.g. "/tmp/out" becomes
            // "/tmp/out/data<millis>.ser".
            filename = exportPath + (exportPath.endsWith(File.separator) ? "" : File.separator) + "data" + System.currentTimeMillis() + ".ser";
            writeAnswer(filename, errorMsg);
            result.put ("filename", filename);
        }
        
        return result;
    }
        
    /**
     * Writes a single serialized object, here always a String, to a new file, replacing any file
     * of the same name.
     */
    private static void writeAnswer(String filename, Object answer) throws IOException {
        FileOutputStream fos = new FileOutputStream(filename);
        try {
            ObjectOutputStream out = new ObjectOutputStream(fos);
            // Closing the object stream also closes fos; the finally block still closes fos if the
            // stream constructor or the write throws.
            out.writeObject(answer);
            out.close();
        } finally {
            fos.close();
        }
    }

    /**
     * Reads a serialized keyboard dimension, resolving only classes of the
     * keyboard model package and of java.lang / java.util.
     */
    private static Object readDimension(File f) throws IOException, ClassNotFoundException {
        // The package prefix keeps its trailing dot, so classes in that package and in any
        // subpackage pass the check below.
        final String modelName = KBDimension.class.getName();
        final String modelPackage = modelName.substring(0, modelName.lastIndexOf('.') + 1);
        // Every class named in the stream is resolved through this override, so nested objects are
        // checked as well as the top-level one.
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(f)) {
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                String element = name;
                // Strips array dimensions, e.g. "[[Ljava.util.List;" becomes "Ljava.util.List;".
                while (element.startsWith("[")) {
                    element = element.substring(1);
                }
                // An object element type has the form "L<name>;", e.g. "Ljava.lang.String;" gives
                // "java.lang.String".
                if (element.startsWith("L") && element.endsWith(";")) {
                    element = element.substring(1, element.length() - 1);
                } else if (element.length() == 1 && !element.equals(name)) {
                    return super.resolveClass(desc);
                }
                // Only names under the model package, java.lang. or java.util. are resolved; any
                // other class stops deserialization with InvalidClassException before it is
                // loaded.
                if (!(element.startsWith(modelPackage) || element.startsWith("java.lang.") || element.startsWith("java.util."))) {
                    throw new InvalidClassException(name, "class not allowed in keyboard data");
                }
                return super.resolveClass(desc);
            }

            // Dynamic proxy classes are always rejected, whatever interfaces they list.
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("proxy", "class not allowed in keyboard data");
            }
        };
        // The stream, and with it the file, is closed whether readObject returns or throws.
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    /**
    * Activate the component
    */
    public void compose (ComponentManager manager) throws ComponentException   {
        // Must run before act, which relies on the selector and default data source set here.
        super.compose(manager);
        // The selector is looked up under the data source role plus "Selector" and is then used
        // both here and in act.
        this.selector = (ComponentSelector) manager.lookup(DataSourceComponent.ROLE + "Selector");
        // Selects the data source named by the pool field, "webapp" unless that field is changed.
        this.datasource = (DataSourceComponent) this.selector.select(pool);
    }

    /**
     * Returns keyChar with a comma read as a decimal point and, for the listed key types, scaled
     * to an integer by the chosen decimal count. For example, type 24 with two amount decimals
     * turns "1,5" into "1.5" and then "150". A value without a point, such as "12," after its
     * trailing point is cut, is returned as "12" without scaling. Text that is not a number throws
     * NumberFormatException into act's rollback.
     */
    public String correctKeyChar6(int keytype,int nodecdefault,int nodecamount,String keyChar,String multi,String keyChar1) {
        int decimals = 0;
        // Every comma becomes a point, so a value like "1,234,5" keeps several points and fails to
        // parse.
        keyChar = keyChar.replaceAll(",",".");
        // A trailing point is removed, so "12." is taken as the integer "12" and not scaled; the
        // length check keeps an empty string from failing here.
        if(keyChar.length() > 0 && keyChar.charAt(keyChar.length()-1) == '.'){
            
            keyChar = keyChar.substring(0,keyChar.length()-1);
        }
        // The decimal count depends on key type; type 112 scales only when keyChar1 is "2" or "3",
        // and other types keep 0.
        if(keytype == 10 || keytype == 11 ) {
            decimals = nodecdefault;
        } else if(keytype == 24) {
            decimals = nodecamount;
        } else if(keytype == 43 || keytype == 44 || keytype == 45 || keytype == 46 || keytype == 62 || keytype == 65 || keytype == 63 || keytype == 66) {
            if(multi.equals("1")) {
                decimals = nodecamount;
            }else {
                decimals = nodecdefault;
            }
        } else if(keytype == 81) {
            decimals = nodecamount;
        } else if(keytype == 112) {
            if(keyChar1.trim().equals("2") || keyChar1.trim().equals("3")) {
                decimals = nodecamount;
            }
        }
        // A count of 0 or a value without a point leaves the text unchanged, so integers are taken
        // as already scaled.
        if(decimals != 0 && keyChar.indexOf('.') != -1) {
            // Rounds rather than truncates to absorb binary error, e.g. 0.29 * 100 is
            // 28.999999999999996 and gives 29.
            long keyCharLong = Math.round(Double.parseDouble(keyChar) * Math.pow(10,decimals));
            keyChar = "" + keyCharLong;
        }
        return keyChar;
    }

    /**
     * Same conversion as correctKeyChar6 for slot 7, but only types 45, 46, 63, 66 and 112 are
     * scaled.
     */
    public String correctKeyChar7(int keytype,int nodecdefault,int nodecamount,String keyChar,String multi,String keyChar1) {
        int decimals = 0;
        keyChar = keyChar.replaceAll(",",".");
        if(keyChar.length() > 0 && keyChar.charAt(keyChar.length()-1) == '.'){
            
            keyChar = keyChar.substring(0,keyChar.length()-1);
        }
        // These four types use amount decimals when the multiuse flag is "1" and default decimals
        // otherwise, e.g. flag "0" with 3 default decimals turns "2.5" into "2500".
        if(keytype == 45 || keytype == 46 || keytype == 63 || keytype == 66) {
            if(multi.equals("1")) {
                decimals = nodecamount;
            }else {
                decimals = nodecdefault;
            }
        } else if(keytype == 112) {
            if(keyChar1.trim().equals("2") || keyChar1.trim().equals("3")) {
                decimals = nodecamount;
            }
        }
        // Scaling needs both a non-zero count and a point in the value.
        if(decimals != 0 && keyChar.indexOf('.') != -1) {
            long keyCharLong = Math.round(Double.parseDouble(keyChar) * Math.pow(10,decimals));
            keyChar = "" + keyCharLong;
        }
        return keyChar;
    }

    /**
     * Same conversion for slot 8, limited to types 45, 46, 63 and 66; there is no type 112 case,
     * so no keyChar1 is taken.
     */
    public String correctKeyChar8(int keytype,int nodecdefault,int nodecamount,String keyChar,String multi) {
        int decimals = 0;
        keyChar = keyChar.replaceAll(",",".");
        if(keyChar.length() > 0 && keyChar.charAt(keyChar.length()-1) == '.'){
            
            keyChar = keyChar.substring(0,keyChar.length()-1);
        }
        // Every other key type keeps 0 decimals and its text is returned after the comma and
        // trailing point handling only.
        if(keytype == 45 || keytype == 46 || keytype == 63 || keytype == 66) {
            if(multi.equals("1")) {
                decimals = nodecamount;
            }else {
                decimals = nodecdefault;
            }
        }
        if(decimals != 0 && keyChar.indexOf('.') != -1) {
            long keyCharLong = Math.round(Double.parseDouble(keyChar) * Math.pow(10,decimals));
            keyChar = "" + keyCharLong;
        }
        return keyChar;
    }

    /**
     * Same rules as correctKeyChar8, applied to slot 9.
     */
    public String correctKeyChar9(int keytype, int nodecdefault, int nodecamount, String keyChar, String multi) {
        int decimals = 0;
        keyChar = keyChar.replaceAll(",",".");
        if(keyChar.length() > 0 && keyChar.charAt(keyChar.length()-1) == '.'){
            
            keyChar = keyChar.substring(0,keyChar.length()-1);
        }
        // With the multiuse flag "1" and two amount decimals, "0,75" becomes "75".
        if(keytype == 45 || keytype == 46 || keytype == 63 || keytype == 66) {
            if(multi.equals("1")) {
                decimals = nodecamount;
            }else {
                decimals = nodecdefault;
            }
        }
        // Math.round returns a long, so large inputs still produce integer text without a
        // fraction.
        if(decimals != 0 && keyChar.indexOf('.') != -1) {
            long keyCharLong = Math.round(Double.parseDouble(keyChar) * Math.pow(10,decimals));
            keyChar = "" + keyCharLong;
        }
        return keyChar;
    }

    
    /*
     * @param keyNumber      key location in UI
     * @param row    row number in UI
     * @returns The key location in DB conforming to POS integration
     * 
     * Calculate the key location in DB
     * for POS compatibility
     */
    private int getKeyLocationInDBForPosIntegration(int keyNumber,int row) {
        // Constants for a grid of 7 rows by 16 UI columns, of which the stored layout keeps 14 per
        // row, placing the last two columns of each row after them.
        int max_cols = 7;
        int n_cols_supported_by_pos = 14;
        int n_cols_supported_by_kps = 16;
        // 7 * 16 - (16 - 14) = 110; UI locations above 110 are returned unchanged.
        int max_extended_position_fo_pos = (max_cols*n_cols_supported_by_kps) - (n_cols_supported_by_kps-n_cols_supported_by_pos);
        
        // For example, key 111 gives 111.
        if( keyNumber > max_extended_position_fo_pos) {
            return keyNumber;
        } else if( keyNumber % n_cols_supported_by_kps == n_cols_supported_by_kps-1 || keyNumber % n_cols_supported_by_kps == 0 ) {
            return keyNumber + n_cols_supported_by_pos*(max_cols-row);
        } else {
            // Columns 1 to 14 close the gap of two columns per earlier row: key 20 in row 2 gives
            // 20 - 2 * 1 = 18, and key 33 in row 3 gives 33 - 2 * 2 = 29.
            return keyNumber - (n_cols_supported_by_kps-n_cols_supported_by_pos)*(row-1);
        }
    }
}
