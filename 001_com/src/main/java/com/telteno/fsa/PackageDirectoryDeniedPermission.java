package com.telteno.fsa;

import java.security.BasicPermission;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents a denied permission to use a package directory, identified by its package type id.
 * As described in BasicPermission class, checking of permission is done with implies method, which must check if defined permission is implied by denied permission (imply is reversed).
 */
public final class PackageDirectoryDeniedPermission extends BasicPermission
{
   /**
    * The only state that sets one instance apart, since every instance passes the same name and
    * actions to BasicPermission.
    */
   private final int packageTypeID;

    private static final String ACTIONS = "read, write, delete";

    public PackageDirectoryDeniedPermission(int packageTypeID)
    {
        super("pakageDirectory", ACTIONS);
        this.packageTypeID = packageTypeID;
    }//PackageDirectoryDeniedPermission(int packageTypeID)

    public boolean equals(Object obj)
    {
        if(obj instanceof PackageDirectoryDeniedPermission)
        {
            PackageDirectoryDeniedPermission that = (PackageDirectoryDeniedPermission)obj;
            return that.packageTypeID == packageTypeID;
        }//if(obj instanceof PackageDirectoryDeniedPermission)

        return false;
    }//equals(Object obj)

    public String getActions()
    {
        return ACTIONS;
    }//getActions()

    /**
     * Depends only on packageTypeID, so permissions that are equal under equals always get the
     * same hash.
     */
    public int hashCode()
    {
        return (packageTypeID ^ 0x36010);
    }//hashCode()

    /**
     * The test is reversed: the result is true only when the type ids differ. A denied permission
     * therefore implies every other package type, but not its own.
     */
    public boolean implies(Permission p)
    {
        final boolean FALSE = false;
        final boolean TRUE = true;

        // Any other permission type is never implied.
        if( !(p instanceof PackageDirectoryDeniedPermission) )
        {
            return  FALSE;
        }//if( !(p instanceof PackageDirectoryDeniedPermission) )

        if(packageTypeID == ((PackageDirectoryDeniedPermission)p).getPackageDirectoryID() )
        {
            return FALSE;
        }//if(packageTypeID == p.getPackageDirectoryID())

        return TRUE;
    }//implies(Permission p)

    public PermissionCollection newPermissionCollection()
    {
        return new Collection();
    }//newPermissionCollection()

    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append("PackageDirectoryDeniedPermission ");
        buffer.append( Integer.toString(packageTypeID) + ';');
        return buffer.toString();
    }//toString()

    //-----------------------------------------------------------------------------------------------------------------------------------------
    int getPackageDirectoryID()
    {
        return packageTypeID;
    }//getPackageDirectoryID()
    //----------------------------------------------------------------------------------------------------------------------------------------
    static class Collection extends PermissionCollection
    {
        private Vector vector = new Vector();
        /**
         * This class keeps its own read-only flag, which only setReadOnly(boolean) changes.
         * isReadOnly and add go by it and by the flag that setReadOnly() sets.
         */
        private boolean readOnly = false;
        
        public boolean implies(Permission perm)
        {
            final boolean FALSE = false;
            final boolean TRUE = true;
            PackageDirectoryDeniedPermission pack;

            if(!(perm instanceof PackageDirectoryDeniedPermission))
            {
                return FALSE;
            }//if(!perm instanceof PackageDirectoryDeniedPermission)

            for(int i = 0; i < vector.size(); i++)
            {

                pack =(PackageDirectoryDeniedPermission)vector.elementAt(i);

                if(!pack.implies(perm))
                {
                    return FALSE;
                }//if(pack.implies(perm)
            }//for(int i = 0; i < vector.size(); i++)

            return TRUE;
        }//implies(Permission perm)

        /**
         * The type is checked before the read-only state, so a foreign permission gets
         * IllegalArgumentException even when the collection is read-only.
         */
        public void add(Permission perm)
        {
            PackageDirectoryDeniedPermission pack;

            if(!(perm instanceof PackageDirectoryDeniedPermission))
            {
                throw new IllegalArgumentException("invalid permission: " + perm);
            }//if( !perm instanceof PackageDirectoryDeniedPermission))

            if(isReadOnly())
            {
                throw new SecurityException("attempt to add a Permission to a readonly Collection");
            }//if(isReadOnly())

            pack = (PackageDirectoryDeniedPermission)perm;

            vector.add(pack);
        }//add(Permission perm)

        public boolean isReadOnly()
        {
            return readOnly || super.isReadOnly();
        }//isReadOnly()

        public void setReadOnly(boolean readOnly)
        {
            this.readOnly = readOnly;
        }//setReadOnly(boolean readOnly)

        /**
         * When read-only, the enumeration walks a copy. Otherwise it walks the live vector and
         * shows later adds.
         */
        public Enumeration elements()
        {
            if(readOnly)
            {
                return ((Vector)(vector.clone())).elements ();
            }
            else
            {
                return vector.elements();
            }
        }//elements()
        
        /**
         * Returns String representation of this object.
         */
        public String toString()
        {
            StringBuilder buffer = new StringBuilder("Collection;");
            for(int i = 0; i < vector.size(); i++)
            {
                buffer.append( vector.elementAt(i) + ";");
            }
            return buffer.toString();
        }
    }//Collection
}//PackageDirectoryDeniedPermission
