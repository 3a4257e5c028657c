/*
 * Base listener that passes delivered items to subclass hooks and reports each loading error
 * through the shared ErrorHelper. Single items go to handleItem and batches to handleItems, both
 * unchanged. The start, finish and not-available callbacks do nothing here. Subclasses must
 * implement the item hooks and the three package-event methods.
 */
package com.telteno.fspmwr.comm.item;

import com.telteno.fsa.comm.PackagesEvent;
import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.util.ErrorHelper;

import java.util.List;

public abstract class AbstractItemListener
        implements CommdirItemListener {

    protected final Commdir commdir;

    /**
     * Set once at construction and handed out unchanged by getParser.
     */
    protected final CommdirItemParser parser;

    public AbstractItemListener(final Commdir commdir,
                                final CommdirItemParser parser) {
        this.commdir = commdir;
        this.parser = parser;
    }

    //---------------------------------------------------------------------------
    // CommdirItemListener
    //---------------------------------------------------------------------------

    public CommdirItemParser getParser() {
        return this.parser;
    }

    public void loadingStarted(final int domains) {
    }

    protected abstract void handleItem(Object item);

    protected abstract void handleItems(List items);

    public void loadingFinished() {
    }

    public void commdirItemAvailable(final Object item) {
        this.handleItem(item);
    }

    public void commdirItemsAvailable(final List items) {
        this.handleItems(items);
    }

    public void commdirItemsNotAvailable(final List domains) {
    }

    /**
     * getMessage() may be null for an exception built without a message, and then ErrorHelper gets
     * null as its text.
     */
    public void loadingError(final Exception ex) {
        ErrorHelper.sharedInstance().error(
                ex.getMessage(), ex);
    }

    public void loadingError(final Object item, final Exception ex) {
        // The item must be non-null, because its toString() supplies the error text.
        ErrorHelper.sharedInstance().error(
                item.toString(), ex);
    }

    /**
     * Fatal errors are only logged the same way as ordinary ones; nothing here stops loading.
     */
    public void loadingFatalError(final Exception ex) {
        ErrorHelper.sharedInstance().error(
                ex.getMessage(), ex);
    }

    public void loadingFatalError(final Object item, final Exception ex) {
        ErrorHelper.sharedInstance().error(
                item.toString(), ex);
    }

    public abstract void newPackagesAvailable(PackagesEvent event);

    public abstract void packagesModified(PackagesEvent event);

    public abstract void packagesDeleted(PackagesEvent event);
}
