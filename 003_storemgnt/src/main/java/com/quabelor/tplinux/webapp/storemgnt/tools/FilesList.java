package com.quabelor.tplinux.webapp.storemgnt.tools;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Description: Filelist Class will extend ToolsFactory Class
 * When CalypsoHandlerows is called, the files in /home/tplinux/impexp/ of the server are listed 
 * and stored in Array of Strings.
 * This will be done inside the method itself
 * The Strings are stored in the String array files[index]
 * For Every Row, every string is sent one by one.
 */
public class FilesList extends ToolsFactory {

    static String SVNid = "SVN$Id: FilesList.java 1065 2005-12-15 10:00:05Z asmith $";
    static final int RETURN_NEXT_ROW = 0;
    static final int RETURN_NEXT_ROW_FROM_METHOD = 1;
    static final int RETURN_HIDE_ROW = 2;

    int indexVal = 0;
    String files[] = null; 
    boolean CalypsoHandleRowsInitDone = false;
    String label[] = null;
    int totalFiles = 0;



    //Calypso Handlerows method
    /**
     * @param	ch
     * @param	atts
     * @param	dbcall_id
     * @param	meta
     * @param	con - Valid database connection object
     * @param	connect_id  
     * @param	attributes[]
     * @param	ords[]
     * @throws SQLException
     * param altka[][]
     * @return	RETURN_NEXT_ROW - Next Row is fetched from db or from Calypso (Only when called from within CalypsoHandleRows)
     * 			RETURN_NEXT_ROW_FROM_METHOD - Continue execution of inside method (Only when called from within CalypsoHandleRows)
     * 			RETURN_HIDE_ROW - Hide this row
     */
    public int CalypsoHandleRows(ContentHandler ch, AttributesImpl atts, String dbcall_id, ResultSetMetaData meta, 
            Connection con, String connect_id, String[] attributes,
            double ords[], double[][] altka,  Object[] attsOri) throws SQLException {

        if ( !CalypsoHandleRowsInitDone ) {

            CalypsoHandleRowsInitDone = true;
            label = new String[attributes.length];
            for(int i = 0; i < attributes.length; i++)
                label[i] = meta.getColumnLabel(i + 1);

            //list the files of the import/export directory
            String sCmd = "ls  /home/tplinux/impexp/";
            
            String s = "ls -l /home/tplinux/impexp/";
            try {
                result = getActionResult(s, Runtime.getRuntime().exec(sCmd));
            	
				
            } catch (IOException e) {
				e.printStackTrace();
            } catch (InterruptedException e) {
				e.printStackTrace();
            }
                
                StringTokenizer st = new StringTokenizer(this.result.getSOutputMsg(), "\n");
                System.out.print(" num of tokens "+st.countTokens());
                
                totalFiles = st.countTokens();
                
                files = new String[st.countTokens()];
                
                int i = 0;
                while (st.hasMoreTokens()) {
                	files[i++] = st.nextToken(); 
                }
        }       
        
        if (totalFiles == 0)
            return RETURN_HIDE_ROW;

        	attributes[0] = files[indexVal++];
     	
        if(indexVal == totalFiles)
                return RETURN_NEXT_ROW;
             else
               	return RETURN_NEXT_ROW_FROM_METHOD;
    }

    public ActionResult CalypsoDBCall() {
        return null;
    }

    public ActionResult CalypsoCall() {
        return null;
    }

}
