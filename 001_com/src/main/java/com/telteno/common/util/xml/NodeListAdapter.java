/*
 * Wraps a DOM NodeList so it behaves as an unmodifiable java.util.List. Size and element reads go
 * straight to the wrapped list on every call.
 */
package com.telteno.common.util.xml;

import java.util.AbstractList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Read-only {@link java.util.List} view of a DOM {@link NodeList}, so nodes can be iterated with
 * a for-each loop.
 */
public final class NodeListAdapter extends AbstractList<Node> {

    private final NodeList nodeList;

    public NodeListAdapter(NodeList nodeList) {
        this.nodeList = nodeList;
    }

    @Override
    public Node get(int index) {
        // NodeList.item returns null for an index out of range, so this check makes get throw, as
        // the List contract requires.
        if (index < 0 || index >= this.nodeList.getLength()) {
            throw new IndexOutOfBoundsException("Index: " + index);
        }
        return this.nodeList.item(index);
    }

    @Override
    public int size() {
        return this.nodeList.getLength();
    }
}
