/*
 * Defines a java.security permission that grants GUI commands by set membership. A granting
 * instance is built with a set of allowed commands; a requesting instance is made with the public
 * constructor and given one command through setCommand. implies succeeds only when the granting
 * side holds a set that contains the requested command, and the nested Collection grants a request
 * when any permission it holds implies it.
 */
package com.telteno.fsa;

import java.security.BasicPermission;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public final class GUIPermission extends BasicPermission
{

    private static final String ACTIONS = "gui"; 
    
    /**
     * Only set by the package-private constructor; stays null for instances made with the public
     * constructor.
     */
    private Set commands = null;
    
    /**
     * The command a request asks for, set after construction; the granting side never reads its
     * own command.
     */
    private String command = null;
    
    /**
     * Package-private, so only code in this package can build a granting permission; the name and
     * actions are both "gui" here, while the public constructor uses the name "policy".
     */
    GUIPermission(Set commands) {
        super(ACTIONS, ACTIONS);
        this.commands = commands;
    }
    
    public GUIPermission() {
        super("policy", ACTIONS);
    }
    
    public void setCommand(String command) { this.command = command;}
    
    public String getCommand() { return command; }
    
    /** {@inheritDoc} */
    public String getActions(){
        return ACTIONS;
    }


    /**
     * Ignores the BasicPermission name entirely and decides only on commands and command.
     */
    public boolean implies(Permission p) {
        if (!(p instanceof GUIPermission))
            // only checking GUIPermissions
            return false;
        // A permission without a command set, such as one from the public constructor, implies
        // nothing, not even itself.
        if (commands == null)
            return false;
        GUIPermission ui = (GUIPermission)p;
        // Example: a granting set {"open", "save"} with a request whose command is "save" gives
        // true; a request for "delete" gives false.
        return commands.contains(ui.command);
    }
   
    /** {@inheritDoc} */
    public java.security.PermissionCollection newPermissionCollection()
    {
        return new Collection();
    }
    
    /** {@inheritDoc} */
    public String toString()
    {
        if (commands != null) {
            return "GUIPermission[" + commands + ',' + command + ']';
        } else {
            return "GUIPermission[" + command + ']';
        }
    }
    
    /**
     * Holds granting permissions in insertion order and checks them one at a time.
     */
    private static final class Collection extends PermissionCollection 
    {
        private final List<Permission> vector = new Vector<Permission>();
    
        Collection() {  
        }
                      
        /** {@inheritDoc} */
        public boolean implies(Permission perm) 
        {
            // One held permission that implies perm is enough to grant it.
            if (!(perm instanceof GUIPermission))
                return false; 
            // Stops at the first held permission whose set contains the requested command.
            for (int i = 0; i < vector.size(); i++) { 
                GUIPermission pack = (GUIPermission)vector.get(i); 
                if (pack.implies(perm))
                    return true; 
            } 
            return false; 
        } 
    
        /** {@inheritDoc} */
        public void add(Permission perm) 
        {
            // Rejects other permission types with IllegalArgumentException, and any add after
            // setReadOnly with SecurityException, before storing.
            if (!(perm instanceof GUIPermission))
                throw new IllegalArgumentException("invalid permission: " + perm);
            if (isReadOnly())
                throw new SecurityException("attempt to add a Permission to a readonly Collection"); 
            GUIPermission pack = (GUIPermission)perm; 
            vector.add(pack); 
        }
    
        /** {@inheritDoc} */
        public Enumeration<Permission> elements() 
        {
            return Collections.enumeration(vector);
        }
        
        /** {@inheritDoc} */
        public String toString() 
        {
            StringBuilder buffer = new StringBuilder();
            buffer.append("Collection;");
    
            for (int i = 0; i < vector.size(); i++) { 
                buffer.append(vector.get(i) + ";");
            }
            return buffer.toString();
        } 
    }
}
