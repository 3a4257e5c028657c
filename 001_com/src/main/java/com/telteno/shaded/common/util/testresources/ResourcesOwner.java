/*
 * Declares an empty final class with no members of its own.
 */
package com.telteno.shaded.common.util.testresources;

public final class ResourcesOwner {}
