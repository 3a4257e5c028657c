package com.telteno.fsa;

import com.telteno.common.lang.AssertUtils;

import java.awt.Toolkit;
import java.io.FilePermission;
import java.net.SocketPermission;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.AllPermission;
import java.security.Permission;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.security.Security;
import java.util.Enumeration;
import java.util.PropertyPermission;

/**
 * Security manager for the FSA
 */
final class FSASecurityManager extends SecurityManager
{
    private ClassLoader extClassLoader = null;
    private ClassLoader thisClassLoader = null;
    private boolean fsaWasLoadFromLauncherClassLoader = false;
    private SecurityException exception = null;
    private boolean allPermission = false;
    /**
     * Appended to the "package.definition" security property, so class loaders that check it
     * refuse to define classes in these packages without permission.
     */
    private String[] prohibitedPackagesDefinition = new String[] { "com.telteno.fsa.", "NortaZo." };
	/**
	 * Set only by uninstall(), so its own setSecurityManager(null) call passes without the default
	 * check.
	 */
	private boolean uninstallingSecurityManager = false;

    private FSASecurityManager(FsaPrivateApi fsa) {
        // Loads the system policy here, while install() has not yet set this manager.
        Policy.getPolicy();
        
        this.extClassLoader = fsa.getExtensionManagerPrv().getExtensionsClassLoader();
        this.thisClassLoader = getClass().getClassLoader();        
        
        // The stack checks in fsaLayerIsAbsentOnStack and awtEwentQueuePermissionDenied apply only
        // in this case; otherwise they always return false.
        if (this.thisClassLoader.getClass().getName().equals("com.telteno.common.launcher.LauncherClassLoader"))
            fsaWasLoadFromLauncherClassLoader = true;
        
        // Checking our own privileges ...
        ProtectionDomain domain = getClass().getProtectionDomain();
        // allPermission is true only if the FSA's own domain holds AllPermission. Only then are
        // most checks below passed to AccessController; otherwise they pass without a test.
        if (domain != null && domain.getPermissions() != null)
        {           
            Enumeration e = domain.getPermissions().elements();
            Permission p;
            while (e.hasMoreElements())
            {
                p = (Permission) e.nextElement();
                if (p instanceof AllPermission)
                {
                    allPermission = true;
                }
            }           
        }
        
        // Protecting essential FSA packages ...
        String existingPackages = Security.getProperty("package.definition");
        StringBuilder buffer = new StringBuilder();
        
        if (existingPackages != null)
        {
            buffer.append(existingPackages);
            // Example: an existing "a.,b." becomes "a.,b.,com.telteno.fsa.,NortaZo."; no comma
            // is added when the existing value already ends with one.
            if (this.prohibitedPackagesDefinition.length > 0 && !existingPackages.endsWith(","))
                buffer.append(',');
        }
        
        for (int i = 0; i < this.prohibitedPackagesDefinition.length; i++)
        {
            buffer.append(this.prohibitedPackagesDefinition[i]);
            if (i != this.prohibitedPackagesDefinition.length - 1)
                buffer.append(',');
        }
        
        Security.setProperty("package.definition", buffer.toString());
    }

    /**
     * SecurityManager#checkExec()
     */
    public void checkExec(String cmd)
    {
        // Starting a process is refused only when extension code appears on the stack before any
        // FSA class.
        if (fsaLayerIsAbsentOnStack()) {
            this.exception = new SecurityException("starting processes is not allowed");
            throw this.exception;
        }
    }

    /**
     * SecurityManager#checkLink()
     */
    public void checkLink(String lib)
    {
        try
        {
            if (this.allPermission)
            {
                AccessController.checkPermission(new RuntimePermission("loadLibrary." + lib));
                return;
            }
        }
        catch (AccessControlException ace) {
            throw ace;
        }
    }

    /**
     * SecurityManager#checkPermission()
     */
    public void checkPermission(Permission perm)
    {
        // A "getClassLoader" permission is always granted without any check.
        if (!perm.getName().equals("getClassLoader"))
        {
            // Outside uninstall(), replacing the manager goes through the default check.
            if (perm.getName().equals("setSecurityManager"))
            {
                // Allowed without a check while this manager uninstalls itself
                if(!uninstallingSecurityManager)
                {
                    super.checkPermission(perm);
                }
                return;
            }

            if (perm.getName().equals("accessEventQueue"))
            {
                // Access is refused only if, from the Toolkit frame on, an extension appears
                // before FSA code; in every other case it is granted with no further check.
                boolean isFsaInStack = awtEwentQueuePermissionDenied();
                if (isFsaInStack)
                {
                    this.exception = new SecurityException("access to the system EventQueue is denied");
                    throw this.exception;
                }

                return;
            }

            if (perm instanceof PropertyPermission)
            {
                if (this.allPermission)
                    AccessController.checkPermission(perm);               
            }
            else if (perm instanceof FilePermission)
            {
                if (this.allPermission)
                    AccessController.checkPermission(perm);
            }
            else if (perm instanceof SocketPermission)
            {
                if (this.allPermission)
                    AccessController.checkPermission(perm);
            }
            else if (perm instanceof AllPermission)
            {
            }
            else if (perm instanceof GUIPermission)
            {
                GUIPermission gPerm = (GUIPermission) perm;
                // These three commands are checked only when an extension class is among the first
                // frames of the stack; any other GUI command is checked whenever allPermission is
                // set.
                if (gPerm.getCommand() != null && (gPerm.getCommand().equals("getComponents") || gPerm.getCommand().equals("getFocusOwner") ||
                                    gPerm.getCommand().equals("getInputContext"))) {
                    // Only checked when an extension is near the top of the stack
                    if (isExtensionOnStack(5) && this.allPermission)
                    {
                        AccessController.checkPermission(perm);
                    }
                }
                else if (this.allPermission)
                {
                    AccessController.checkPermission(perm);
                }
            }
            else
            {
                if (this.allPermission)
                    AccessController.checkPermission(perm);
            }
        }
    }

    /**
     * SecurityManager#checkSetFactory()
     */
    public void checkSetFactory()
    {
        if (fsaLayerIsAbsentOnStack()) {
            this.exception = new SecurityException("it is not allowed to specify a socket " +
             "factory or a stream handler factory");
            throw this.exception;
        }
    }

    /**
     * SecurityManager#checkTopLevelWindow()
     */
    public boolean checkTopLevelWindow(Object window) {
        return true;
    }

    /**
     * SecurityManager#checkSystemClipboardAccess()
     */
    public void checkSystemClipboardAccess() {
    }

    /**  
     * Returns true if an extension is on stack  
     */
    public boolean isExtensionOnStack(int num)
    {
        Class[] cls = getClassContext();
        int limit = num;

        // Note: we start from third element(2) due to its first items
        // SecurityManager#getClassContext() and FSASecurityManager#isExtensionOnStack() calls
        if (cls.length < num) limit = cls.length;
        // Index 0 is the newest frame. Example: num 5 inspects indices 2 to 4, or fewer if the
        // stack is shorter.
        for (int i = 2; i < limit; i++)
        {
            // A null loader marks a bootstrap class, which never counts as an extension, even if
            // extClassLoader is null.
            if (cls[i].getClassLoader() != null && cls[i].getClassLoader() == this.extClassLoader)
                return true;
        }
        return false;
    }

    /**
     *  Utility method returns true if an extension was found on the call stack
     *  before the FSA layer
     */
    private boolean fsaLayerIsAbsentOnStack()
    {
        if (!this.fsaWasLoadFromLauncherClassLoader)
            return false;

        Class[] cls = getClassContext();
        // Walks from the newest caller outward: whichever of an FSA class or an extension class
        // comes first decides. A stack with neither gives false.
        for (int i = 2; i < cls.length; i++)
        {
            // An FSA layer was found
            if (cls[i].getClassLoader() == this.thisClassLoader)
                return false;

            // An extension was found
            if (cls[i].getClassLoader() != null && cls[i].getClassLoader() == this.extClassLoader)
                return true;
        }

        return false;
    }

    /**
     *  Utility method returns true if, from the AWT Toolkit on, an extension
     *  is found on the call stack before the FSA layer.
     */
    private boolean awtEwentQueuePermissionDenied()
    {
        if (!this.fsaWasLoadFromLauncherClassLoader)
            return false;

        Class[] cls = getClassContext();
        boolean toolkit = false;
        // Frames newer than the first Toolkit frame are ignored, so FSA frames above Toolkit,
        // including this manager's own, do not count.
        for (int i = 0; i < cls.length; i++)
        {
            // Find and mark Toolkit
            if (!toolkit && cls[i].equals(Toolkit.class))
                toolkit = true;

            if (toolkit)
            {
                // An FSA layer was found
                if (cls[i].getClassLoader() == this.thisClassLoader)
                    return false;

                // An extension was found
                if (cls[i].getClassLoader() != null && cls[i].getClassLoader() == this.extClassLoader)
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns true when an access to protection domain isn't protected with 'getProtectionDomain' permission.
     */
    private boolean checkProtectionDomainAccess()
    {
        try
        {
            // getProtectionDomain goes through checkPermission above, so the result follows
            // allPermission and the current access control context.
            FSASecurityManager.this.getClass().getProtectionDomain();
            return true; // Returns that access was successful
        }
        catch (SecurityException sexc)
        {
            return false;
        }
    }

    /**
     * @see java.lang.SecurityManager#checkWrite(java.lang.String)
     */
    public void checkWrite(String file)
    {
        if (!checkProtectionDomainAccess()) // Delegate only when protection domain access is denied
        {
            super.checkWrite(file);
        }
    }

    /**
     * @see java.lang.SecurityManager#checkRead(java.lang.String)
     */
    public void checkRead(String file)
    {
        if (!checkProtectionDomainAccess()) // Delegate only when protection domain access is denied
        {
            super.checkRead(file);
        }
    }

    /**
     * @see java.lang.SecurityManager#checkRead(java.lang.String, java.lang.Object)
     */
    public void checkRead(String file, Object context)
    {
        if (!checkProtectionDomainAccess()) // Delegate only when protection domain access is denied
        {
            super.checkRead(file, context);
        }
    }

    /**
     * @see java.lang.SecurityManager#checkDelete(java.lang.String)
     */
    public void checkDelete(String file)
    {
        if (!checkProtectionDomainAccess()) // Delegate only when protection domain access is denied
        {
            super.checkDelete(file);
        }
    }
        
    // SecurityManager installation helpers -------------------------------------------------------
    
    static void install(FsaPrivateApi fsa)
    {
        // install() needs no manager to be present; it must run before any other manager is set.
        AssertUtils.assertTrue(System.getSecurityManager() == null);            
        System.setSecurityManager(new FSASecurityManager(fsa));
    }
    
    static void uninstall()
    {
        // We cannot uninstall security manager if we do not own it         
        if(System.getSecurityManager() != null)
        {            
            AssertUtils.assertTrue(System.getSecurityManager() instanceof FSASecurityManager);
            ((FSASecurityManager)System.getSecurityManager()).uninstallingSecurityManager = true;
            System.setSecurityManager(null);
        }
    }
}
