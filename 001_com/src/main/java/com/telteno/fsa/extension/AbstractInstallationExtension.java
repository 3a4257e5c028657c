package com.telteno.fsa.extension;

/**
 * An abstract implementation of {@link InstallationExtension} interface
 * providing some commonly used functionality.
 * @see InstallationExtension
 */
public abstract class AbstractInstallationExtension
    extends AbstractExtension implements InstallationExtension {
}
