/*
 * Collects MIB OIDs named in the settings document and passes them to the status manager as one
 * set, to be registered as cached OIDs. init reads the first summary element and the first status
 * element under the root. Each summary child gives one oid, while the status tree holds pages
 * whose items may each give several oids joined by '+'. A HashSet gathers them, so an OID named in
 * several places is registered once and the backward loops need no particular order.
 */
package com.telteno.fsa.ui.av;

import com.telteno.common.app.Context;
import com.telteno.fsa.extension.AbstractCoreExtension;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A normal core extension. It just searches all the OIDs from settings and registers them
 * in the status manager.
 */
public final class AVOidRegister extends AbstractCoreExtension {
    public void init(Context context) {
        super.init(context);
        Document settingsTree = AVUI.loadSettings();
	Element rootElement = settingsTree.getDocumentElement();
        Set oids = new HashSet();
        processSummaryTree(rootElement.getElementsByTagName("summary").item(0), oids);
        processStatusTree(rootElement.getElementsByTagName("status").item(0), oids);
        fsa.getStatusManagerPrv().registerCachedOIDs(oids);
    }

    private void processSummaryTree(Node summaryTree, Set oids) {
        NodeList cachedOIDNodes = summaryTree.getChildNodes();
        int i = cachedOIDNodes.getLength();
        while (--i >= 0) {
            // Expects every child of the summary element to be an element carrying an oid
            // attribute.
            String oid = cachedOIDNodes.item(i).getAttributes().getNamedItem("oid").getNodeValue();
            oids.add(oid);
        }
    }

    private void processStatusTree(Node statusTree, Set oids) {
        NodeList tabNodes = statusTree.getChildNodes();
        int i = tabNodes.getLength();
        while (--i >= 0) {
            Node tabNode = tabNodes.item(i);
            processStatusPage(tabNode, oids);
        }
    }

    private void processStatusPage(Node statItemsTree, Set oids) {
        NodeList statItems = statItemsTree.getChildNodes();
        int i = statItems.getLength();
        while (--i >= 0) {
            Node statItem = statItems.item(i);
            Node oidAttrNode = statItem.getAttributes().getNamedItem("oid");
            // Items without an oid attribute are skipped.
            if (oidAttrNode != null) {
                String nodeOIDs = oidAttrNode.getNodeValue();
                // A value such as "x+y" adds "x" and "y"; StringTokenizer returns no empty pieces
                // between consecutive '+' signs.
                StringTokenizer tokenizer = new StringTokenizer(nodeOIDs, "+");
                while (tokenizer.hasMoreTokens()) {
                    String oid = tokenizer.nextToken();
                    oids.add(oid);
                }
            }
        }
    }
}
