/*
 * Defines five columns: executable name, version, publisher, description and hosts. Each is an
 * anonymous property that pairs a localized title from the resources with a fixed id and an
 * Application getter.
 */
package com.telteno.fsavns.app.editor;

import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.ItemPropertiesTableModel;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsavns.app.Application;

import java.util.Arrays;

/**
 * Table model for the applications reported by hosts that have no rule yet. The property ids are
 * the column ids saved with the table's UI state.
 */
final class UnknownApplicationTableModel extends ItemPropertiesTableModel<Application> {

    UnknownApplicationTableModel() {
        // Arrays.asList gives a fixed-size list, so the set of columns is fixed once the model is
        // built.
        super(Arrays.asList(
                new AbstractItemProperty<Application>(ResourceUtils.getResourceString("exeNameColumn"), "exeName") {
                    public Object getValue(Application app) {
                        return app.getExeName();
                    }
                },
                new AbstractItemProperty<Application>(ResourceUtils.getResourceString("versionColumn"), "version") {
                    public Object getValue(Application app) {
                        return app.getVersion();
                    }
                },
                new AbstractItemProperty<Application>(ResourceUtils.getResourceString("publisherColumn"), "publisher") {
                    public Object getValue(Application app) {
                        return app.getPublisher();
                    }
                },
                new AbstractItemProperty<Application>(ResourceUtils.getResourceString("descriptionColumn"), "description") {
                    public Object getValue(Application app) {
                        return app.getDescription();
                    }
                },
                new AbstractItemProperty<Application>(ResourceUtils.getResourceString("hostsColumn"), "hosts") {
                    public Object getValue(Application app) {
                        // The hosts column shows the ready-made string from getHostsString rather
                        // than a collection.
                        return app.getHostsString();
                    }
                }));
    }
}
