/*
 * Reads the accumulator hierarchy in the itemizer table, where each row's linktoaccum holds its
 * parent's selaccu and a value of 0 or less marks a top node. Two constructors fill relMap at
 * once: for every used top accumulator, or for one given accumulator, they map each leaf id to the
 * chain of [id, description] pairs that leads to it from its start node. The string constructor
 * instead prepares showRelationship, which lays the tree out level by level as XML. In that layout
 * the selected accumulator and its subtree appear under linkAccuID, and nodes on the clicked
 * node's path are flagged bgcolor="1".
 */
package com.quabelor.tplinux.webapp.storemgnt;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TaxOnTaxRelation {
    private static final Logger logger = Logger.getLogger(TaxOnTaxRelation.class);

    private int selAccuID = 0;
    private int linkAccuID = 0;
    private int clickID = 0;
    /**
     * Ids, as strings, of the clicked node and its ancestors, filled by getClickedPath and used
     * only to set bgcolor.
     */
    private List clickedPath = new ArrayList();

    /**
     * One "<accums>" fragment per tree level; index 0 is the root, added by getRootNode.
     */
    List<String> xmlList = new ArrayList();
    /**
     * Maps a leaf accumulator id to its path from the start node, as String[]{id, description}
     * pairs.
     */
    private Map<Integer, List> relMap = new HashMap();
    private Connection conn = null;

    public Map getRelMap() {
        return relMap;
    }

    /**
     * If any id fails to parse, both ids are reset to 0 and conn to null, so showRelationship then
     * fails inside its try and returns an empty levels element. A null clickedIDStr makes the
     * selected accumulator the clicked one.
     */
    public TaxOnTaxRelation(String selAccuIDStr, String linkAccuIDStr, String clickedIDStr, Connection conn) {
        try {
            selAccuID = Integer.parseInt(selAccuIDStr);
            linkAccuID = Integer.parseInt(linkAccuIDStr);
            if (clickedIDStr != null) {
                clickID = Integer.parseInt(clickedIDStr);
            } else {
                clickID = selAccuID;
            }
            xmlList = new ArrayList();
            clickedPath = new ArrayList();

            this.conn = conn;
        } catch (final Exception e) {
            selAccuID = 0;
            linkAccuID = 0;
            this.conn = null;
        }
    }

    /**
     * Builds relMap for every top accumulator with a nonzero selaccutype and used='1'.
     */
    public TaxOnTaxRelation(Connection conn) {
        this.conn = conn;
        getRelationList();
        logger.debug(relMap.size() + "");
    }

    /**
     * Builds relMap for one start accumulator, whose own description is left empty.
     */
    public TaxOnTaxRelation(Connection conn, int selAccuID) {
        this.conn = conn;
        getIndividualRelList(selAccuID, "");
    }

    /**
     * Collects the id of every node on every stored path, each only once, in the order the HashMap
     * yields its keys.
     */
    public List<String> getRelatedSelAccuList() {
        List<String> returnList = new ArrayList();

        Iterator itr = relMap.keySet().iterator();
        while (itr.hasNext()) {
            List tmpList = relMap.get(((Integer) itr.next()));

            for (int i = 0; i < tmpList.size(); i++) {
                String selectedAccum = ((String[]) tmpList.get(i))[0];
                if (!returnList.contains(selectedAccum))
                    returnList.add(selectedAccum);
            }
        }

        return returnList;
    }

    /**
     * Commas around the string let ",id," serve as an exact membership test, so id 1 is not found
     * inside 12.
     */
    public String getRelatedSelAccuString() {
        String returnStr = ",";

        Iterator itr = relMap.keySet().iterator();
        while (itr.hasNext()) {
            List tmpList = relMap.get(((Integer) itr.next()));

            for (int i = 0; i < tmpList.size(); i++) {
                String selectedAccum = ((String[]) tmpList.get(i))[0];
                if (returnStr.indexOf("," + selectedAccum + ",") == -1)
                    returnStr = returnStr + selectedAccum + ",";
            }
        }

        // Example: paths 1-2-3 and 1-4 give ",1,2,3,4,", which is trimmed to "1,2,3,4"; with no
        // paths the result is "".
        return returnStr.length() > 1 ? returnStr.substring(1, returnStr.length() - 1) : "";
    }

    private void getRelationList() {
        try {
            ResultSet resultSet = conn
                    .prepareStatement(
                            "select selaccu, selaccudesc from itemizer where linktoaccum = 0 and selaccutype!=0 and used='1'")
                    .executeQuery();
            while (resultSet.next()) {
                getIndividualRelList(resultSet.getInt(1), resultSet.getString(2));
            }
            resultSet.getStatement().close();
        } catch (final Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * Walks depth-first along each node's first child, while queuing every other child with its
     * parent's path plus itself. When a node has no children, its path is stored in relMap under
     * that leaf's id. A start node without children is stored under its own id with a one-element
     * path.
     */
    private void getIndividualRelList(int selAccuID, String selAccuDesc) {
        int baseNode = selAccuID;

        int selaccu = selAccuID;
        String selaccudesc = "";

        List tmpList = new ArrayList();
        tmpList.add(new String[] { selaccu + "", selAccuDesc });

        Map relMapInt = new HashMap();
        relMapInt.put(new Integer(selaccu + ""), tmpList);

        List<Integer> selIdList = new ArrayList();
        selIdList.add(new Integer(selaccu + ""));
        try {
            while (selIdList.size() > 0) {
                selaccu = selIdList.get(0).intValue();
                // tmpList grows along the first-child chain, while tmpList2 lags one step behind
                // as the parent path from which sibling paths are built.
                tmpList = new ArrayList((List) relMapInt.get(selIdList.get(0)));

                List tmpList2 = new ArrayList((List) relMapInt.get(selIdList.get(0)));

                String query = "select selaccu, selaccudesc from itemizer where linktoaccum = ?";
                PreparedStatement pst = conn.prepareStatement(query);
                pst.setInt(1, selaccu);

                ResultSet resultSet = pst.executeQuery();
                while (resultSet.next()) {
                    logger.debug("tmpList size ::: " + tmpList.size());
                    selaccu = resultSet.getInt(1);
                    selaccudesc = resultSet.getString(2);

                    logger.debug(selaccu + " ++ " + selaccudesc);

                    tmpList.add(new String[] { selaccu + "", selaccudesc });

                    // This inner loop uses up the remaining children, so the outer while only ever
                    // sees the first row of each query.
                    while (resultSet.next()) {
                        int tempSelaccu = resultSet.getInt(1);

                        List tmpList3 = new ArrayList(tmpList2);
                        tmpList3.add(new String[] { tempSelaccu + "", resultSet.getString(2) });

                        relMapInt.put(new Integer(tempSelaccu + ""), tmpList3);
                        selIdList.add(new Integer(tempSelaccu + ""));
                    }

                    // Once the first child is added, tmpList2 becomes that child's path, ready to
                    // serve as the parent path on the next level.
                    tmpList2.add(new String[] { selaccu + "", selaccudesc });

                    resultSet.close();
                    pst.close();
                    // The next query lists the first child's children, so the outer while keeps
                    // descending until a query returns no row.
                    pst = conn.prepareStatement(query);
                    pst.setInt(1, selaccu);
                    resultSet = pst.executeQuery();
                }

                resultSet.close();
                pst.close();
                // selaccu now holds the deepest node reached, which is the leaf the path is stored
                // under.
                relMap.put(new Integer(selaccu + ""), tmpList);
                logger.debug(selaccu + "===== :: " + relMap.size());
                selIdList.remove(0);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * Each pass lists the children of the ids in currIds, skipping the selected accumulator. Once
     * linkAccuID has been seen, the selected accumulator is drawn one level below it, and nxtIds
     * then carries its subtree down level by level. Any exception stops the walk but keeps the
     * levels built so far; only an XML parse failure returns null.
     */
    public Element showRelationship() {
        try {
            String xml = "";

            int rootNode = getRootNode();
            int level = 0;

            // Both id lists keep a leading comma, which substring(1) removes; an empty list
            // becomes "-1" so the IN clause stays valid.
            String currIds = "," + rootNode + "";
            String nxtIds = "";
            if (rootNode != selAccuID)
                nxtIds = "," + selAccuID + "";

            // When the root itself is linkAccuID, the selected accumulator is placed on the very
            // first child level.
            if (rootNode == linkAccuID)
                level++;

            while (!currIds.equals("") || !nxtIds.equals("")) {
                String query = "select selaccu, selaccudesc, linktoaccum from itemizer "
                        + "where linktoaccum in (" + (!currIds.equals("") ? currIds.substring(1) : "-1")
                        + ") order by selaccu";
                ResultSet resultSet = conn.prepareStatement(query).executeQuery();
                currIds = "";
                int cnt = 0;

                String data = "";

                // Level 1 means the previous pass met linkAccuID, so this pass begins with the
                // selected accumulator, linked to linkAccuID.
                if (level == 1) {
                    String query1 = "select selaccudesc from itemizer where selaccu = " + selAccuID;
                    ResultSet resultSet1 = conn.prepareStatement(query1).executeQuery();

                    String selaccudesc = "";

                    if (resultSet1.next())
                        selaccudesc = resultSet1.getString(1);
                    else
                        throw new Exception("Accumulatore Not Found.");
                    resultSet1.getStatement().close();

                    int backGroundColor = 0;
                    if (clickedPath.contains(selAccuID + ""))
                        backGroundColor = 1;

                    data = "<accum id=\"" + selAccuID + "\" link=\"" + linkAccuID + "\" bgcolor=\""
                            + backGroundColor + "\">" + xmlText(selaccudesc) + "</accum>";

                    cnt++;
                    level++;
                } else if (level > 1) {
                    data = "";
                    String query1 = "select selaccu, selaccudesc, linktoaccum from itemizer "
                            + "where linktoaccum in (" + (!nxtIds.equals("") ? nxtIds.substring(1) : "-1")
                            + ") order by selaccu";
                    logger.debug(query1);
                    ResultSet resultSet1 = conn.prepareStatement(query1).executeQuery();
                    nxtIds = "";

                    while (resultSet1.next()) {
                        int selaccu = resultSet1.getInt(1);
                        String selaccudesc = resultSet1.getString(2);
                        int linktoaccum = resultSet1.getInt(3);

                        int backGroundColor = 0;
                        if (clickedPath.contains(selaccu + ""))
                            backGroundColor = 1;

                        data = data + "<accum id=\"" + selaccu + "\" link=\"" + linktoaccum + "\" bgcolor=\""
                                + backGroundColor + "\">" + xmlText(selaccudesc) + "</accum>";

                        nxtIds = nxtIds + "," + selaccu;

                        cnt++;
                    }
                    resultSet1.getStatement().close();
                }

                while (resultSet.next()) {
                    int selaccu = resultSet.getInt(1);
                    String selaccudesc = resultSet.getString(2);
                    int linktoaccum = resultSet.getInt(3);

                    // Skipping the selected accumulator also keeps its id out of currIds, so its
                    // subtree is reached only through nxtIds.
                    if (selaccu != selAccuID) {
                        int backGroundColor = 0;
                        if (clickedPath.contains(selaccu + ""))
                            backGroundColor = 1;

                        data = data + "<accum id=\"" + selaccu + "\" link=\"" + linktoaccum + "\" bgcolor=\""
                                + backGroundColor + "\">" + xmlText(selaccudesc) + "</accum>";

                        currIds = currIds + "," + selaccu;

                        cnt++;
                    }

                    if (selaccu == linkAccuID)
                        level++;
                }
                resultSet.getStatement().close();

                // A pass that produced no entries adds no level, and the loop ends once both id
                // lists are empty.
                if (!data.equals("")) {
                    xml = "<accums cnt=\"" + cnt + "\">" + data + "</accums>";
                    xmlList.add(xml);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            logger.error(e);
        }

        // Levels are written deepest first, each labelled with its index, so the root appears last
        // as n="0".
        String xml = "<levels>";
        for (int i = xmlList.size() - 1; i >= 0; i--)
            xml = xml + "<level n=\"" + i + "\">" + xmlList.get(i) + "</level>";

        xml = xml + "</levels>";
        logger.debug(xml);

        Element dom = null;
        try {
            dom = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (SAXException | ParserConfigurationException | IOException e) {
            logger.error(e);
            dom = null;
        }

        return dom;
    }

    /**
     * Climbs from linkAccuID to the top node, adds that node's single-entry level to xmlList
     * first, and returns its id. getClickedPath runs first so that the root's bgcolor can be set.
     */
    private int getRootNode() throws Exception {
        getClickedPath();

        int nodeID = linkAccuID;
        String selaccudesc = "";

        String query = "";
        PreparedStatement pst = null;
        boolean flag = true;
        while (flag) {
            query = "select linktoaccum, selaccudesc from itemizer where selaccu = ?";
            pst = conn.prepareStatement(query);
            pst.setInt(1, nodeID);

            ResultSet resultSet = pst.executeQuery();
            if (resultSet.next()) {
                int linktoaccum = resultSet.getInt(1);
                if (linktoaccum > 0) {
                    nodeID = linktoaccum;
                } else {
                    selaccudesc = resultSet.getString(2);
                    flag = false;
                }
            } else {
                // If linkAccuID is not in itemizer, the climb restarts from the selected
                // accumulator.
                nodeID = selAccuID;
            }
            resultSet.close();
            pst.close();
        }

        int backGroundColor = 0;
        if (clickedPath.contains(nodeID + ""))
            backGroundColor = 1;

        String xml = "<accums cnt=\"1\"><accum id=\"" + nodeID
                + "\" link=\"0\" bgcolor=\"" + backGroundColor + "\">" + xmlText(selaccudesc) + "</accum></accums>";
        xmlList.add(xml);

        return nodeID;
    }

    // an accumulator description as the text of an accum element
    private static String xmlText(String desc) {
        // String.valueOf turns a null description into the text "null"; the three replacements
        // keep the generated XML parseable.
        return String.valueOf(desc).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Climbs from the clicked node to the top, recording each id. At the selected accumulator the
     * climb continues at linkAccuID instead of its stored parent, so the path follows the new
     * link. An id missing from itemizer throws.
     */
    private void getClickedPath() throws Exception {
        int nodeID = clickID;
        logger.debug("clickID :::: " + clickID);

        clickedPath.add(nodeID + "");

        boolean flag = true;
        while (flag) {
            String query = "select linktoaccum from itemizer where selaccu = ?";
            PreparedStatement pst = conn.prepareStatement(query);
            pst.setInt(1, nodeID);

            ResultSet resultSet = pst.executeQuery();
            if (resultSet.next()) {
                int linktoaccum = resultSet.getInt(1);
                if (linktoaccum > 0) {
                    if (nodeID == selAccuID && linktoaccum != linkAccuID) {
                        nodeID = linkAccuID;
                    } else {
                        nodeID = linktoaccum;
                    }
                    clickedPath.add(nodeID + "");
                } else {
                    // A selected accumulator that is itself a top node still continues at
                    // linkAccuID rather than ending the path.
                    if (nodeID == selAccuID) {
                        nodeID = linkAccuID;
                        clickedPath.add(nodeID + "");
                    } else
                        flag = false;
                }
            } else {
                throw new Exception("Accumulator not found.");
            }
            resultSet.close();
            pst.close();
        }
    }
}
