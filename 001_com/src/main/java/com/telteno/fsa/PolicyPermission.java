/*
 * Grants policy access by oid prefix: a PolicyPermission implies another when the other's oid
 * starts with its own. newPermissionCollection gives the nested Collection, which grants a request
 * as soon as any one stored permission implies it, so an added permission can only widen what the
 * collection grants.
 */
package com.telteno.fsa;

import com.telteno.common.lang.ObjectUtils;

import java.security.BasicPermission;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public final class PolicyPermission extends BasicPermission {
    private final String oid;
    /**
     * Shared by every instance; BasicPermission ignores the actions it is given, so getActions
     * returns this field.
     */
    private static String actions = "read, write";

    public PolicyPermission(String oid) {
        super("policy", actions);
        this.oid = oid;
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof PolicyPermission)
        {
            return ObjectUtils.equal(((PolicyPermission)obj).oid, oid);
        }
        return false;
    }

    public String getActions()
    {
        return actions;
    }

    /**
     * Built from oid alone, in line with equals, which also compares only oid.
     */
    public int hashCode() {
        return 31 + oid.hashCode();
    }

    /**
     * A permission for "1.2" implies "1.2" and "1.2.5" but not "1.3"; any other permission class
     * gives false.
     */
    public boolean implies(Permission p)
    {
        if (!(p instanceof PolicyPermission))
        {
            return false;
        }
        PolicyPermission policy = (PolicyPermission)p;

        return policy.oid.startsWith(oid);
    }

    public PermissionCollection newPermissionCollection()
    {
        return new Collection();
    }

    public String toString() {
        return "PolicyPermission[" + oid + ']';
    }

    private static final class Collection extends PermissionCollection {
        private final List<Permission> vector = new Vector<Permission>();

        Collection() {
        }

        /**
         * One member that implies the permission is enough, so the broadest member decides. An
         * empty collection implies no PolicyPermission.
         */
        public boolean implies(Permission perm) {
            if (!(perm instanceof PolicyPermission)) {
                return false;
            }

            for (Permission pack : vector) {
                if (pack.implies(perm)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Takes only PolicyPermission, else IllegalArgumentException, and refuses additions once
         * setReadOnly() has been called, with SecurityException; duplicates are kept.
         */
        public void add(Permission perm) {
            PolicyPermission pack;

            if (!(perm instanceof PolicyPermission)) {
                throw new IllegalArgumentException("invalid permission: " + perm);
            }

            if (isReadOnly()) {
                throw new SecurityException("attempt to add a Permission to a readonly Collection");
            }

            pack = (PolicyPermission) perm;

            vector.add(pack);
        }

        public Enumeration<Permission> elements() {
            return Collections.enumeration(vector);
        }

        public String toString() {
            StringBuilder buffer =  new StringBuilder("Collection;");
            for (int i = 0; i < vector.size(); i++) {
                buffer.append(vector.get(i)).append(";");
            }

            return buffer.toString();
        }
    }
}
