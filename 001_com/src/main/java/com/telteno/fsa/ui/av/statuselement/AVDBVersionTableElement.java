/*
 * Shows the installed product's status with all display and sorting rules inherited unchanged.
 */
package com.telteno.fsa.ui.av.statuselement;

class AVDBVersionTableElement extends AVFSAVInstallTableElement {

	AVDBVersionTableElement() {
	}
}
