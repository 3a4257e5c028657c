/*
 * The product node of the MIB tree. It reads two String[] properties, the preloaded extension
 * classes and the trusted product OIDs, and finds its trap root as the child numbered
 * Integer.MAX_VALUE. Listeners register through addTrapRootListener and removeTrapRootListener and
 * are called by fireTrapRootRemoved, which is package-private, so only code in this package can
 * report a removal.
 */
package NortaZo.TelteNo.mib;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * The product node: the only child of the {@link MIBCompany}. The settings and status of the
 * product are below it, and its traps are below its {@link MIBTrapRoot}.
 */
public final class MIBProduct extends MIBTree {
    private static final long serialVersionUID = -7304552811346298143L;

    /** Listener of the removal of the trap root of a product. */
    public interface TrapRootListener extends EventListener {
        void trapRootRemoved(TrapRootEvent e);
    }

    /**
     * Name of the property that lists the extension classes the product preloads (a String[]).
     */
    public static final String PRELOADED_CLASSES = "PreloadedClasses";

    /**
     * Name of the property that lists the numbered OIDs of the products this product trusts (a
     * String[]).
     */
    public static final String TRUSTED_PRODUCTS = "TrustedProducts";

    /**
     * The field is transient, so it is null after deserialization as well as before the first
     * listener is added; every use checks for null.
     */
    private transient List trapRootListeners = null;

    /**
     * The parent must be null or the MIBCompany; otherwise MIBException(6) is thrown.
     */
    public MIBProduct(MIBTree parent) {
        super(parent);

        // The check runs after super(parent) because Java requires the superclass constructor to
        // run first; a null parent passes.
        if (parent != null && !(parent instanceof MIBCompany))
            throw new MIBException(MIBException.PRODUCT_INVALID_PLACE);
    }

    public MIBProduct(MIB mib) {
        super(mib);
    }

    MIBProduct() {
    }

    /**
     * Returns the name of the product as the MIB gives it, which string tables do not change.
     */
    public String getNonLocalizedName() {
        // The name comes from the owning MIB, not from a property of this node.
        return getMIB().getName();
    }

    /**
     * Returns the names of the extension classes that are loaded as soon as this product's MIB is
     * loaded, or null.
     */
    public String[] getProductPreloadedClasses() {
        // The cast throws ClassCastException if the property holds anything other than a String[].
        return (String[]) getProperty(PRELOADED_CLASSES);
    }

    /**
     * Returns the numbered OIDs of the products whose policies this product may read, or null.
     */
    public String[] getTrustedProductOIDs() {
        return (String[]) getProperty(TRUSTED_PRODUCTS);
    }

    /**
     * Returns the node holding the traps of this product in the default version, or null if the
     * product has no traps.
     */
    public MIBTrapRoot getTrapRoot() {
        MIBNode trapRoot = getChild(Integer.MAX_VALUE);
        return trapRoot instanceof MIBTrapRoot ? (MIBTrapRoot) trapRoot : null;
    }

    public void addTrapRootListener(TrapRootListener l) {
        if (trapRootListeners == null)
            trapRootListeners = new ArrayList(1);
        trapRootListeners.add(l);
    }

    public void removeTrapRootListener(TrapRootListener l) {
        if (trapRootListeners != null)
            trapRootListeners.remove(l);
    }

    /**
     * Tells the listeners that the given trap root has been removed from this product.
     */
    void fireTrapRootRemoved(MIBTrapRoot trapRoot) {
        if (trapRootListeners == null)
            return;
        TrapRootEvent e = new TrapRootEvent(this, trapRoot);
        // Listeners are called on a copy of the list, so a listener may add or remove listeners
        // during the call.
        Object[] listeners = trapRootListeners.toArray();
        for (int i = 0; i < listeners.length; i++)
            ((TrapRootListener) listeners[i]).trapRootRemoved(e);
    }
}
