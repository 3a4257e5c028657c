/*
 * Implements every PolicyBuilder callback as a no-op.
 */
package com.telteno.fspms.status;

import java.util.List;

/**
 * A subclass overrides only the callbacks it needs, and every other value it is given is dropped.
 */
public class PolicyBuilderAdapter implements PolicyBuilder {

    @Override
    public void putLong(String oid, long iValue) {
    }

    @Override
    public void putString(String oid, String sValue) {
    }

    @Override
    public void startTable(String oid) {
    }

    @Override
    public void putRow(List<String> row) {
    }

    @Override
    public void endTable() {
    }

}
