package com.telteno.fsa.policy.editors;

/**
* A graphical component holding controls for Tree editing.
*/
public class TreeEditorComponent extends DefaultPolicyEditorComponent {
} // TreeEditorComponent
