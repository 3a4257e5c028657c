/*
 * Callback interface for following a domain add, remove or move operation through its stages, from
 * its start with an operation type to its final success or failure.
 */
package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;

public interface DomainOperationObserver {

    public static final OperationType ADD_OPERATION = new OperationType("ADD_OPERATION");

    public static final OperationType REMOVE_OPERATION = new OperationType("REMOVE_OPERATION");

    public static final OperationType MOVE_OPERATION = new OperationType("MOVE_OPERATION");

    public void domainOperationStarted(final OperationType operationType);

    public void domainOperationInfoAvailable(final int domainsCount, final int hostsCount);

    public void domainOperationTransactionStarted();

    public void domainOperationDomainProcessed(final Domain domain);

    public void domainOperationMetainfoSaved();

    public void domainOperationTransactionCommitted();

    public void domainOperationFinished(final boolean succeeded);


    /**
     * The private constructor makes the three constants above its only instances, so they can be
     * compared by identity; toString returns the constant's name.
     */
    public class OperationType {
        private final String name;
        private OperationType(final String name) {
            this.name = name;
        }
        @Override
        public String toString() {
            return name;
        }
    }

}
