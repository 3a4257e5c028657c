/*
 * Describes a denied use of package locations, keyed by a package type id and, optionally, by
 * identities and a package name, and follows the reversed implies rule of the class comment.
 * implies compares only type ids, so two denials can differ under equals yet act the same in an
 * implies check. newPermissionCollection gives the nested Collection, which holds for a permission
 * only when no stored denial carries that permission's type id. In this class, identities and name
 * are read only by equals, hashCode and toString.
 */
package com.telteno.fsa;

import java.security.BasicPermission;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * This class represents a denied permission to use a package location, identified by package type id,
 * identities and package name.
 * As described in BasicPermission class, checking of permission is done with implies method, which must check if defined permission is implied by denied permission (imply is reversed).
 */
public final class PackageLocationDeniedPermission extends BasicPermission
{
   /**
    * Name and identities are optional and may be null. The identities array is kept by reference,
    * not copied, so later changes to the caller's array show up in this object.
    */
   private String packageName;
   private int packageTypeID;
   private Object[] identities;

    private static final String ACTIONS = "read, write, delete";

    /**
     * A denial with only a type id; it equals just other denials of that id that also have no name
     * and no identities.
     */
    public PackageLocationDeniedPermission(int packageTypeID)
    {
        this(packageTypeID, null, null);
    }//PackageLocationDeniedPermission(int packageTypeID)

    public PackageLocationDeniedPermission(int packageTypeID, Object[] identitiesName, String packageName)
    {
        // All instances share one BasicPermission name, and BasicPermission ignores the actions
        // argument, so getActions returns ACTIONS itself.
        super("pakageLocation", ACTIONS);
        this.packageName = packageName;
        this.packageTypeID = packageTypeID;
        this.identities = identitiesName;
    }//PackageLocationDeniedPermission(int packageTypeID, Object[] identitiesName, String packageName)
    
    /**
     * Equal only to another PackageLocationDeniedPermission with the same type id, the same name
     * (both null or equal) and the same identities (both null, or the same length with each slot
     * equal, null matching only null). Example: identities {"u", null} equal {"u", null} but not
     * {"u", "v"} or {"u"}.
     */
    public boolean equals(Object obj)
    {
        final boolean FALSE = false;
        final boolean TRUE = true;

        if(obj instanceof PackageLocationDeniedPermission)
        {
            PackageLocationDeniedPermission pack = (PackageLocationDeniedPermission)obj;
            if(!(pack.getPackageTypeID() == packageTypeID) )
            {
                return FALSE;
            }//if(!(pack.packageTypeID == packageTypeID) )

            if(this.packageName != null)
            {
                if( !((pack.getPackagName() != null) && (pack.getPackagName().equals(this.packageName))) )
                {
                    return FALSE;
                }//if(!packageName.equals(pack.packageName))
            }//if(this.packageName != null)
            else
            {
                if(pack.getPackagName() != null)
                {
                    return FALSE;
                }//if(pack.packageName != null)
            }//else

            if(identities != null)
            {
                if(pack.getIdentities() == null)
                {
                    return FALSE;
                }
                Object[] ident2 = pack.getIdentities();

                if(ident2.length != identities.length)
                {
                    return FALSE;
                }

                for(int i=0; i < identities.length; i++)
                {
                    if( identities[i] != null)
                    {
                        if(ident2[i] != null)
                        {
                            if(!identities[i].equals(ident2[i]))
                            {
                                return FALSE;
                            }
                        }
                        else
                        {
                            return FALSE;
                        }
                    }
                    else
                    {
                        if(ident2[i] != null)
                        {
                            return FALSE;
                        }
                    }
                }//for(int i=0; i < identities.length; i++)
            }//if(identities != null)
            else
            {
                if(pack.getIdentities() != null)
                {
                    return FALSE;
                }//if(pack.getIdentities() != null)
            }

            return TRUE;
        }//if(obj instanceof PackageLocationDeniedPermission)

        return FALSE;
    }//equals(Object obj)

    /**
     * Returns action string
     */
    public String getActions()
    {
        return ACTIONS;
    }

    /**
     * Computes hash code including permission information.
     */
    public int hashCode()
    {
        // Starts from a fixed seed and XORs in the name's hash, the type id and each non-null
        // identity's hash. Equal objects share every part, so they hash alike; XOR ignores order,
        // so {"a","b"} and {"b","a"} hash the same though equals tells them apart.
        int hashCode = 0x36010;
        if(packageName != null)
        {
            hashCode ^= packageName.hashCode();
        }//if(packageName != null)
        hashCode ^= packageTypeID;

        if(identities != null)
        {
            for(int i = 0; i < identities.length; i++)
            {
                if(identities[i] != null)
                {
                    hashCode ^= identities[i].hashCode();
                }//if(identities[i] != null)
            }//for(int i = 0; i < identities.length; i++)
        }//if(identities != null)

        return hashCode;
    }//hashCode()

    /**
     * Reversed test: a denial implies a permission only when the type ids differ. A denial of type
     * 5 gives false against a permission of type 5 and true against type 7; names and identities
     * are not compared, and any other permission class gives false.
     */
    public boolean implies(Permission p)
    {
        final boolean FALSE = false;
        final boolean TRUE = true;
        PackageLocationDeniedPermission pack;

        if( !(p instanceof PackageLocationDeniedPermission) )
        {
            return  FALSE;
        }//if( !(p instanceof PackageLocationDeniedPermission) )

        pack = (PackageLocationDeniedPermission)p;

        if(packageTypeID == pack.getPackageTypeID() )
        {
            return FALSE;
        }//if(packageTypeID == pack.packageTypeID)

        return TRUE;
    }//implies(Permission p)

    public PermissionCollection newPermissionCollection()
    {
        return new Collection();
    }//newPermissionCollection()

    /**
     * Lists the type id, then each non-null identity, then the name, each followed by ';'. Type 3,
     * identities {"u", null} and name "p" give "PackageLocationDeniedPermission 3;u;p;".
     */
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append("PackageLocationDeniedPermission ");
        buffer.append( Integer.toString(packageTypeID) + ';');
        if(identities != null)
        {
            for(int i = 0; i < identities.length; i++)
            {
                if(identities[i]!= null)
                {
                    buffer.append( identities[i].toString() + ';');
                }//if(identities[i]!= null)
            }//for(int i = 0; i < identities.length; i++)
        }//if(identities != null)

        if(this.packageName != null)
        {
            buffer.append( packageName + ';');
        }//if(this.packageName != null)
        
        return buffer.toString();
    }//toString()

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    String getPackagName()
    {
        return packageName;
    }//getPackagName()

    int getPackageTypeID()
    {
        return packageTypeID;
    }//getPackageTypeID()

    /**
     * Hands out the stored array itself, not a copy.
     */
    Object[] getIdentities()
    {
        return this.identities;
    }//getIdentities()
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    static class Collection extends PermissionCollection
    {
        /**
         * Holds the added denials in insertion order; duplicates are kept.
         */
        private final List<Permission> vector = new Vector<Permission>();

        /**
         * Holds only when every stored denial implies the permission, that is, when no stored
         * denial has the checked type id. An empty collection holds for any
         * PackageLocationDeniedPermission; with denials of types 5 and 7, checking type 7 gives
         * false.
         */
        public boolean implies(Permission perm)
        {
            final boolean FALSE = false;
            final boolean TRUE = true;
            PackageLocationDeniedPermission pack;

            if(!(perm instanceof PackageLocationDeniedPermission))
            {
                return FALSE;
            }//if(!perm instanceof PackageLocationDeniedPermission)

            for(int i = 0; i < vector.size(); i++)
            {

                pack = (PackageLocationDeniedPermission)vector.get(i);

                if(!pack.implies(perm))
                {
                    return FALSE;
                }//if(pack.implies(perm)
            }//for(int i = 0; i < vector.size(); i++)

            return TRUE;
        }//implies(Permission perm)

        /**
         * Accepts only PackageLocationDeniedPermission, else IllegalArgumentException, and only
         * until setReadOnly() has been called on the collection, else SecurityException.
         */
        public void add(Permission perm)
        {
            PackageLocationDeniedPermission pack;

            if(!(perm instanceof PackageLocationDeniedPermission))
            {
                throw new IllegalArgumentException("invalid permission: " + perm);
            }//if( !perm instanceof PackageLocationDeniedPermission))

            if(isReadOnly())
            {
                throw new SecurityException("attempt to add a Permission to a readonly Collection");
            }//if(isReadOnly())

            pack = (PackageLocationDeniedPermission)perm;

            vector.add(pack);
        }//add(Permission perm)

        /**
         * Enumerates the stored denials in insertion order.
         */
        public Enumeration<Permission> elements()
        {
            return Collections.enumeration(vector);
        }//elements()

        /**
         * Prints "Collection;" followed by each member's toString and ';'.
         */
        public String toString()
        {
            StringBuilder buffer = new StringBuilder("Collection;");
            for(int i = 0; i < vector.size(); i++)
            {
                buffer.append( vector.get(i) + ";");
            }
            return buffer.toString();
        }
    }//Collection
}//PackageLocationDeniedPermission
