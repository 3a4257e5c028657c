/*
 * Abstract base for a domain property with an id, a name and a uniqueness flag. Subclasses supply
 * get and set and may override theSame, whose base version always throws
 * UnsupportedOperationException. The class also gives display text and two comparison helpers that
 * treat blank strings as null.
 */
package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;

public abstract class DomainProperty {

    private final String id;

    private final String name;

    private final boolean unique;

    protected DomainProperty(
            final String id,
            final String name,
            final boolean unique) {
        this.id = id;
        this.name = name;
        this.unique = unique;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isUnique() {
        return unique;
    }

    public abstract Object get(final Domain domain);

    public abstract boolean set(final Domain domain, final Object property);

    public boolean theSame(final Domain domain, final Object property) {
        throw new UnsupportedOperationException(
                "This method is not implemented by " + name + " property"
        );
    }

    /**
     * A Boolean becomes enabled only when it is the Boolean.TRUE instance, otherwise disabled; any
     * other value uses toString, and null stays null.
     */
    public String getVisualRepresentation(final Domain domain) {
        final Object property = get(domain);
        if (property instanceof Boolean) {
            final Boolean value = (Boolean) property;
            return ((value == Boolean.TRUE) ? "enabled" : "disabled");
        } else {
            return (property != null) ? property.toString() : null;
        }
    }

    /**
     * Compares ignoring case, with a whitespace-only value treated as null: when normalizedString
     * is null, a null or blank value matches; abc matches ABC; a non-String value never matches.
     */
    protected final boolean equalsIgnoreCaseNormalizedStringAndStringObject(
            final String normalizedString,
            final Object value) {
        if (value == null) {
            return (value == normalizedString);
        } else if (value instanceof String) {
            String compareValue = (String) value;
            if (compareValue.trim().length() == 0) {
                compareValue = null;
            }
            return (normalizedString == compareValue)
                    || ((normalizedString != null)
                            && normalizedString.equalsIgnoreCase(compareValue));
        } else {
            return false;
        }
    }

    /**
     * Same rules as the case-insensitive helper above, but abc no longer matches ABC.
     */
    protected final boolean equalsNormalizedStringAndStringObject(
            final String normalizedString,
            final Object value) {
        if (value == null) {
            return (value == normalizedString);
        } else if (value instanceof String) {
            String compareValue = (String) value;
            if (compareValue.trim().length() == 0) {
                compareValue = null;
            }
            return (normalizedString == compareValue)
                    || ((normalizedString != null)
                            && normalizedString.equals(compareValue));
        } else {
            return false;
        }
    }

    /**
     * Final, so subclasses cannot change the id - name form.
     */
    @Override
    public final String toString() {
        return getId() + " - " + getName();
    }

}
