package com.telteno.fsa.status.editors;

/**
 * An empty editor component used for tree nodes.
 */
public class TreeEditorComponent
    extends DefaultStatusEditorComponent {
}
