/*
 * An unchecked exception, because it extends IllegalStateException; AbstractModule.init throws it
 * with the module's class name as the message.
 */
package com.telteno.common.app;

/**
 * Thrown when a module that has a context already is initialized again.
 *
 * @see Module#init(Context)
 */
public class ModuleAlreadyInitializedException extends IllegalStateException {

    private static final long serialVersionUID = 1L;

    public ModuleAlreadyInitializedException(String message) {
        super(message);
    }
}
