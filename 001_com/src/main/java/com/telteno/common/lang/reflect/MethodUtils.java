/*
 * Finds a method by its name and the run-time types of actual arguments, for reflective calls.
 * findMethod searches the declared methods of the class and then each superclass, and returns the
 * first method that acceptsArguments approves. The check needs equal counts and, for each
 * argument, a matching parameter type, with primitive types replaced by their wrappers via wrap.
 */
package com.telteno.common.lang.reflect;

import java.lang.reflect.Method;

/**
 * Lookup of methods by name and arguments.
 */
public final class MethodUtils {

    /**
     * Finds a method of <code>klass</code> or of its superclasses, of any access, that takes
     * <code>args</code>: the same number of parameters, and each non-null argument assignable to
     * its parameter (primitive parameters accept their wrappers).
     *
     * @throws IllegalArgumentException if there is no such method
     */
    public static Method findMethod(Class<?> klass, String name, Object... args) {
        // Subclass methods are found before those of superclasses, and interfaces are not
        // searched. Within one class, getDeclaredMethods has no defined order, so when two
        // overloads both fit, which one is returned is not fixed.
        for (Class<?> c = klass; c != null; c = c.getSuperclass()) {
            for (final Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && acceptsArguments(method.getParameterTypes(), args)) {
                    return method;
                }
            }
        }
        throw new IllegalArgumentException("No method " + name + " in " + klass.getName());
    }

    private static boolean acceptsArguments(Class<?>[] parameterTypes, Object[] args) {
        if (parameterTypes.length != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            // A null argument fits any reference parameter but no primitive one.
            if (args[i] == null) {
                if (parameterTypes[i].isPrimitive()) {
                    return false;
                }
            } else if (!wrap(parameterTypes[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        // A one-element array of the primitive type holds its default value, and Array.get boxes
        // it, so getClass gives the wrapper, e.g. int gives Integer.
        return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0).getClass();
    }

    private MethodUtils() {
    }
}
