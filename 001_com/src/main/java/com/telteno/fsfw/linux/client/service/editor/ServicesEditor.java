/*
 * Declares no members, so it inherits all services-editor behaviour unchanged.
 */
package com.telteno.fsfw.linux.client.service.editor;

public final class ServicesEditor extends com.telteno.fsavns.service.editor.ServicesEditor {

}
