/*
 * Keeps the MIB definitions loaded from serialized files in the directory named by the fsa.mib.dir
 * session property, along with their company nodes and a list of change listeners. Startup loading
 * goes through loadMibs and loadMIB, which throw MibLoadingException at the first bad file.
 * dynamicLoadMIB adds or refreshes a single MIB at run time and reports problems as messages in
 * MIB_MESSAGE_GROUP instead. Both paths deserialize the file, attach a locale-specific string
 * table, reject tables without columns or indexes and reject name or id clashes, then insert the
 * MIB so that mibs stays ordered by product id. The OID lookups scan that list for a matching
 * company id and product id pair.
 */
package com.telteno.fsa.mib;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBCompany;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.mib.StringTableError;
import NortaZo.TelteNo.mib.StringTableFormatException;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.io.FIOException;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.AbstractCoreModule;
import com.telteno.fsa.message.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MIBManagerImpl extends AbstractCoreModule implements MIBManagerPrv {
    /**
     * loadMibs compares this suffix ignoring case, and a name must be longer than it, so a file
     * named only ".mib.ser" is skipped.
     */
    private static final String SERIALIZED_MIB_EXTENSION = ".mib.ser";  //$NON-NLS-1$
    /**
     * Both loaders keep this list in ascending product id order. The copy-on-write list lets
     * lookups and getProductMibs iterate while a load is changing it.
     */
    private final List<MIB> mibs = new CopyOnWriteArrayList<>();
    /**
     * Company nodes of the loaded MIBs, used for the company name and id clash checks. loadMIB
     * always appends here, while dynamicLoadMIB goes through insertCompanyNode, which keeps the
     * list sorted by id with no repeated ids.
     */
    private final List<MIBCompany> companyMIBNodes = new CopyOnWriteArrayList<>();
    /**
     * Only dynamicLoadMIB notifies these listeners; loadMibs and loadMIB never do.
     */
    private final List<MIBListener> mibListeners = new CopyOnWriteArrayList<>();

    @Override
    public Set<String> updateMibs() throws MibApiVersionException {
        // Builds a new MIBUpdater on every call and returns its result unchanged.
        return new MIBUpdater(fsa).update();
    }
    
    @Override
    public void loadMibs(final Set<String> ignoreSet) throws MibLoadingException {
        final String mibDir = fsa.getSessionManagerPrv().getProperty("fsa.mib.dir");
        // File.list returns null when the path is not a readable directory; nothing is loaded
        // then, and no error is raised.
        final String[] fileNames = new File(mibDir).list();
        if (fileNames != null) {
            // Walks the entries from last to first. A failing file throws out of the loop, so MIBs
            // loaded before it stay in the lists.
            for (int i = fileNames.length; --i >= 0; ) {
                final String fileName = fileNames[i];
                // ignoreSet is matched against bare file names, not full paths.
                if (!ignoreSet.contains(fileName)) {
                    final int fileNameLen = fileName.length();
                    final int mibSerExtensionLen = SERIALIZED_MIB_EXTENSION.length();
                    // Example: "a.MIB.SER" has 9 characters against the suffix's 8, and its last 8
                    // match the suffix ignoring case, so it is loaded.
                    if (fileNameLen > mibSerExtensionLen && fileName.substring(fileNameLen - mibSerExtensionLen).equalsIgnoreCase(SERIALIZED_MIB_EXTENSION)) {
                        loadMIB(mibDir + File.separatorChar + fileName);
                    }
                }
            }
        }
    }

    /**
     * Reads one serialized MIB, validates it against the MIBs already held, and only then adds it
     * to both lists. Every failure becomes a MibLoadingException carrying a default-locale and a
     * localized message.
     */
    private void loadMIB(final String filename) throws MibLoadingException {
        ObjectInputStream in = null;
        try {
            final File mibFile = new File(filename);
            // A zero-length file is rejected before opening, instead of letting the object stream
            // fail on a missing stream header.
            if (mibFile.length() <= 0L) throw new FIOException(ResourceUtils.getDefaultResourceString("emptyFile"), ResourceUtils.getResourceString("emptyFile"));
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(filename), IOUtils.getBufferLength(mibFile)));

            // The stream is closed right after the MIB is read. The finally block closes it again
            // quietly, which covers failures thrown before this point.
            final MIB mib = MIB.loadMIB(in);
            in.close();
            // The string table is attached before the checks. Problems with it are only posted as
            // messages and never stop the load.
            loadStringTable(mib);

            for (final MIB existingMib : mibs) {
                // Any loaded MIB whose toString equals the new MIB's name, ignoring case, fails
                // the whole load.
                if (existingMib.toString().equalsIgnoreCase(mib.getName()))
                    throw new MibLoadingException(ResourceUtils.getDefaultResourceString("mibAlreadyLoaded", new Object[] {
                        filename
                    }), ResourceUtils.getResourceString("mibAlreadyLoaded", new Object[] {
                        filename
                    }));
            }

            // -- Check that there are no 2 companies with the same name and different id s
            final MIBCompany addCompanyNode = mib.getCompany();
            // A company with the same name, ignoring case, but a different id fails the load.
            for (int i = companyMIBNodes.size(); --i >= 0; ) {
                final MIBCompany existingCompanyNode = companyMIBNodes.get(i);
                if (addCompanyNode.getName().equalsIgnoreCase(existingCompanyNode.getName())) {
                    if (addCompanyNode.getId() != existingCompanyNode.getId())
                        throw new MibLoadingException(ResourceUtils.getDefaultResourceString("companiesHaveTheSameName", new Object[] {
                            addCompanyNode.getName(), existingCompanyNode.getMIB().getName(), addCompanyNode.getMIB().getName()
                        }), ResourceUtils.getResourceString("companiesHaveTheSameName", new Object[] {
                            addCompanyNode.getName(), existingCompanyNode.getMIB().getName(), addCompanyNode.getMIB().getName()
                        }));
                    // The first same-named company that also has the same id ends the scan, since
                    // that company is already known.
                    break;
                }
            }

            // Check that there are no 2 products with the same oid
            int insertIndex = 0;
            final MIBProduct addProduct = addCompanyNode.getProduct();
            // mibs is sorted by product id, so this loop both rejects a repeated product id and
            // counts how many products have smaller ids, giving the insert position.
            for (final MIB existingMIB : mibs) {
                final MIBProduct existingProduct = existingMIB.getCompany().getProduct();
                // A product id that is already loaded is rejected whatever the product names are.
                if (addProduct.getId() == existingProduct.getId())
                    throw new MibLoadingException(ResourceUtils.getDefaultResourceString("productsHaveTheSameOID", new Object[] {
                        addProduct.getName(), addProduct.getMIB().getName(), existingProduct.getName(), existingMIB.getName()
                    }), ResourceUtils.getResourceString("productsHaveTheSameOID", new Object[] {
                        addProduct.getName(), addProduct.getMIB().getName(), existingProduct.getName(), existingMIB.getName()
                    }));
                // Example: with loaded product ids 3, 7 and 9, a new id of 8 passes 3 and 7 and
                // stops at 9, so insertIndex is 2.
                if (addProduct.getId() < existingProduct.getId()) break;
                ++insertIndex;
            }

            // Runs last, so a MIB with an empty table is rejected even when it has no clashes.
            try {
                // -- Check for tables with no children
                checkForInvalidTables(addProduct, mib.getLatestVersion());
            } catch (final IllegalArgumentException e) {
                // The IllegalArgumentException from checkForInvalidTables already carries the
                // table name; it is wrapped with the MIB name.
                throw new MibLoadingException(ResourceUtils.getDefaultResourceString("unknownMIBError", new Object[] {
                    addProduct.getMIB().getName(), e
                }), e, ResourceUtils.getResourceString("unknownMIBError", new Object[] {
                    addProduct.getMIB().getName(), e
                }));
            }

            // -- If we made it this far, we can insert this new MIB in product id order.
            companyMIBNodes.add(addCompanyNode);
            // The company is appended even when a company with the same name and id is already
            // listed. The MIB goes in at the index found above, which keeps the product id order.
            mibs.add(insertIndex, mib);
        } catch (final FileNotFoundException e) {
            // FileNotFoundException and StreamCorruptedException are subclasses of IOException, so
            // they must be caught before the general IOException handler below to get their own
            // messages.
            throw new MibLoadingException(ResourceUtils.getDefaultResourceString("cannotFindFile", new Object[] {
                filename
            }), e, ResourceUtils.getResourceString("cannotFindFile", new Object[] {
                filename
            }));
        } catch (final StreamCorruptedException e) {
            throw new MibLoadingException(ResourceUtils.getDefaultResourceString("fileCorrupted", new Object[] {
                filename
            }), e, ResourceUtils.getResourceString("fileCorrupted", new Object[] {
                filename
            }));
        } catch (final ClassNotFoundException e) {
            // A class that cannot be found while deserializing is reported the same way as a cast
            // failure below: the file is not a serialized MIB.
            throw new MibLoadingException(ResourceUtils.getDefaultResourceString("notASerializedMIB", new Object[] {
                filename
            }), e, ResourceUtils.getResourceString("notASerializedMIB", new Object[] {
                filename
            }));
        } catch (final ClassCastException e) {
            throw new MibLoadingException(ResourceUtils.getDefaultResourceString("notASerializedMIB", new Object[] {
                filename
            }), e, ResourceUtils.getResourceString("notASerializedMIB", new Object[] {
                filename
            }));
        } catch (final IOException e) {
            throw new MibLoadingException(ResourceUtils.getDefaultResourceString("cannotLoadMIBDefinitions", new Object[] {
                filename, e
            }), e, ResourceUtils.getResourceString("cannotLoadMIBDefinitions", new Object[] {
                filename, e
            }));
        } catch (final MibLoadingException ex) {
            // The MibLoadingExceptions raised by the checks above pass through as they are instead
            // of being wrapped again.
            throw ex;
        } catch (final RuntimeException e) {
            // Unexpected runtime failures are logged in full, while the thrown exception only
            // reports an internal error.
            ErrorLog.log(e);
            throw new MibLoadingException(ResourceUtils.getDefaultResourceString("cannotLoadMIBDefinitions", new Object[] {
                filename, ResourceUtils.getDefaultResourceString("internalError")
            }), e, ResourceUtils.getResourceString("cannotLoadMIBDefinitions", new Object[] {
                filename, ResourceUtils.getResourceString("internalError")
            }));
        } finally {
            // closeQuietly ignores a null stream and one that is already closed, so it is harmless
            // on both the success path and the failure path.
            org.apache.commons.io.IOUtils.closeQuietly(in);
        }
    }

    /**
     * Adds or refreshes one MIB while running. Failures never throw; they become messages, and the
     * lists are then left untouched. A RuntimeException is not caught here and reaches the caller.
     */
    @Override
    public void dynamicLoadMIB(final String filename) {
        ObjectInputStream in = null;
        // The buffer is the file length, clamped to the range 1 to 65536. A missing or empty file
        // gives 1, a 10000-byte file gives 10000, and a 200000-byte file gives 65536.
        try {
            // -- Load the MIB from disk
            final long flen = new File(filename).length();
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(filename), flen <= 0L ? 1 : flen <= 65536L ? (int) flen : 65536));

            final MIB mib = MIB.loadMIB(in);
            in.close();
            // As in loadMIB, string table problems are only reported and don't stop the load.
            loadStringTable(mib);

            final MIBCompany newCompanyNode = mib.getCompany();
            final MIBProduct newProductNode = newCompanyNode.getProduct();
            // Here the table check comes first, and failing it only posts a warning.
            try {
                // -- Check for tables with no children
                checkForInvalidTables(newProductNode, mib.getLatestVersion());
            } catch (final IllegalArgumentException e) {
                fsa.getMessageManagerPrv().addMessage(
                    MIB_MESSAGE_GROUP,
                    new Message(Message.WARNING, ResourceUtils.getResourceString("unknownMIBError", new Object[] {
                        mib.getName(), e
                    }), ResourceUtils.getDefaultResourceString("unknownMIBError", new Object[] {
                        mib.getName(), e
                    })));
                // Nothing is added and no listener is notified.
                return; // Don't update or load any MIB definition files
            }

            // -- Check that there are no 2 companies with the same name and different id s
            for (int i = companyMIBNodes.size(); --i >= 0; ) {
                final MIBCompany existingCompanyNode = companyMIBNodes.get(i);
                // Unlike loadMIB, the scan does not stop at a matching company; every same-named
                // company is compared.
                if (newCompanyNode.getName().equalsIgnoreCase(existingCompanyNode.getName())) {
                    // The same name with a different id is an error, and the new MIB is dropped.
                    if (newCompanyNode.getId() != existingCompanyNode.getId()) {
                        fsa.getMessageManagerPrv().addMessage(
                            MIB_MESSAGE_GROUP,
                            new Message(Message.ERROR, ResourceUtils.getResourceString("cannotLoadMIBDefinitions", new Object[] {
                                filename, ResourceUtils.getResourceString("companiesHaveTheSameName", new Object[] {
                                    newCompanyNode.getName(), existingCompanyNode.getMIB().getName(), newCompanyNode.getMIB().getName()
                                })
                            }), ResourceUtils.getDefaultResourceString("cannotLoadMIBDefinitions", new Object[] {
                                filename, ResourceUtils.getDefaultResourceString("companiesHaveTheSameName", new Object[] {
                                    newCompanyNode.getName(), existingCompanyNode.getMIB().getName(), newCompanyNode.getMIB().getName()
                                })
                            })));
                        return;
                    }
                }
            }

            // -- Check that there are no 2 products with the same name and different id s
            for (final MIB existingMIB : mibs) {
                final MIBProduct existingProduct = existingMIB.getCompany().getProduct();
                // Products are matched by name here. A matching product id is allowed, because it
                // means an existing product is being updated.
                if (newProductNode.getName().equalsIgnoreCase(existingProduct.getName())) {
                    if (newProductNode.getId() != existingProduct.getId()) {
                        fsa.getMessageManagerPrv().addMessage(
                            MIB_MESSAGE_GROUP,
                            new Message(Message.ERROR, ResourceUtils.getResourceString("cannotLoadMIBDefinitions", new Object[] {
                                filename, ResourceUtils.getResourceString("productsHaveTheSameName", new Object[] {
                                    newProductNode.getName(), existingMIB.getName(), newProductNode.getMIB().getName()
                                })
                            }), ResourceUtils.getDefaultResourceString("cannotLoadMIBDefinitions", new Object[] {
                                filename, ResourceUtils.getDefaultResourceString("productsHaveTheSameName", new Object[] {
                                    newProductNode.getName(), existingMIB.getName(), newProductNode.getMIB().getName()
                                })
                            })));
                        return;
                    }
                }
            }

            // -- If we made it this far, we can add this new MIB.
            insertCompanyNode(newCompanyNode);
            // Set when a loop branch has handled the MIB, so the append after the loop runs only
            // for a product id larger than all loaded ones.
            boolean inserted = false;           
            // Counts the loaded MIBs with a smaller product id, which gives the index reported to
            // listeners.
            int insertIndex = 0;
            for (final MIB otherMIB : mibs) {
                final MIBProduct otherProduct = otherMIB.getCompany().getProduct();
                // For an id that is already loaded, this branch adds nothing to mibs. It posts an
                // info message and notifies listeners with the index of the existing entry and the
                // newly loaded MIB.
                if (newProductNode.getId() == otherProduct.getId()) {
                    // -- Notify the listeners that an exiting MIB has just been updated
                    fsa.getMessageManagerPrv().addMessage(
                        MIB_MESSAGE_GROUP,
                        new Message(Message.INFO, ResourceUtils.getResourceString("mibUpdated", new Object[] {
                            newProductNode.getName()
                        }), ResourceUtils.getDefaultResourceString("mibUpdated", new Object[] {
                            newProductNode.getName()
                        })));
                    notifyMIBUpdated(insertIndex, mib);
                    inserted = true;
                    break;
                }
                // Example: with loaded ids 3, 7 and 9, a new id of 5 stops at 7, is inserted at
                // index 1, and listeners receive index 1.
                if (newProductNode.getId() < otherProduct.getId()) {
                    mibs.add(insertIndex, mib);
                    // -- Let the listeners know that a new MIB is now available for use
                    notifyNewMIBAvailable(insertIndex, mib);
                    inserted = true;
                    break;              
                }
                ++insertIndex;
            }
            
            // The id is larger than every loaded one, so the MIB is appended and its index is the
            // list size minus one after the add.
            if (!inserted) {
                mibs.add(mib);
                // -- Let the listeners know that a new MIB is now available for use
                notifyNewMIBAvailable(mibs.size()-1, mib);
            }
        } catch (final FileNotFoundException e) {
            // Each handler posts an ERROR message for the file instead of throwing, so the caller
            // sees no failure.
            fsa.getMessageManagerPrv().addMessage(
                MIB_MESSAGE_GROUP,
                new Message(Message.ERROR, ResourceUtils.getResourceString("cannotFindFile", new Object[] {
                    filename
                }), ResourceUtils.getDefaultResourceString("cannotFindFile", new Object[] {
                    filename
                })));
        } catch (final StreamCorruptedException e) {
            fsa.getMessageManagerPrv().addMessage(
                MIB_MESSAGE_GROUP,
                new Message(Message.ERROR, ResourceUtils.getResourceString("fileCorrupted", new Object[] {
                    filename
                }), ResourceUtils.getDefaultResourceString("fileCorrupted", new Object[] {
                    filename
                })));
        } catch (final ClassNotFoundException e) {
            fsa.getMessageManagerPrv().addMessage(
                MIB_MESSAGE_GROUP,
                new Message(Message.ERROR, ResourceUtils.getResourceString("notASerializedMIB", new Object[] {
                    filename
                }), ResourceUtils.getDefaultResourceString("notASerializedMIB", new Object[] {
                    filename
                })));
        } catch (final ClassCastException e) {
            fsa.getMessageManagerPrv().addMessage(
                MIB_MESSAGE_GROUP,
                new Message(Message.ERROR, ResourceUtils.getResourceString("notASerializedMIB", new Object[] {
                    filename
                }), ResourceUtils.getDefaultResourceString("notASerializedMIB", new Object[] {
                    filename
                })));
        } catch (final IOException e) {
            // Any other read failure is reported with the exception text.
            fsa.getMessageManagerPrv().addMessage(
                MIB_MESSAGE_GROUP,
                new Message(Message.ERROR, ResourceUtils.getResourceString("cannotLoadMIBDefinitions", new Object[] {
                    filename, e
                }), ResourceUtils.getDefaultResourceString("cannotLoadMIBDefinitions", new Object[] {
                    filename, e
                })));
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(in);
        }
    }    
    
    /**
     * Keeps companyMIBNodes sorted by id with no repeated id. Example: with ids 2 and 5, adding 4
     * inserts it at index 1, adding 5 changes nothing, and adding 9 appends it.
     */
    private void insertCompanyNode(final MIBCompany addCompanyNode) {
        boolean inserted = false;
        for (int i = 0; i < companyMIBNodes.size(); i++) {
            final MIBCompany existingCompanyNode = companyMIBNodes.get(i);
            // An existing id means the company is already listed, so nothing is added even if its
            // name differs.
            if (addCompanyNode.getId() == existingCompanyNode.getId()) {
                inserted = true;
                break;
            }            
            if (addCompanyNode.getId() < existingCompanyNode.getId()) {
                companyMIBNodes.add(i, addCompanyNode);
                inserted = true;
                break;
            }
        }
        // Reached only when the new id is larger than every listed id, or the list is empty.
        if (!inserted) 
            companyMIBNodes.add(addCompanyNode);
    }

    @Override
    public void unloadMibs() {
        // Listeners are kept and are not told about the removal.
        mibs.clear();
        companyMIBNodes.clear();
    }

    /**
     * Walks the subtree of the given version depth-first and throws IllegalArgumentException at
     * the first table whose entry has no children or that has no index columns. Nodes that are
     * neither tables nor trees pass without checks.
     */
    private void checkForInvalidTables(final MIBNode mibNode, final int version) throws IllegalArgumentException {
        // A table ends the descent; its columns are only counted, not walked.
        if (mibNode instanceof MIBTable) {
            // -- Check that there are columns in this table
            if (((MIBTable) mibNode).getEntry(version).getChildrenNumber(version) <= 0) throw new IllegalArgumentException(ResourceUtils.getResourceString("thereAreNoColumns", new Object[] {
                mibNode.getName()
            }));
            // -- Check that there are indices in this table
            if (((MIBTable) mibNode).getIndexes().length <= 0) throw new IllegalArgumentException(ResourceUtils.getResourceString("thereAreNoIndexColumns", new Object[] {
                mibNode.getName()
            }));
        } else if (mibNode instanceof MIBTree) {
            // -- Check the children recursively
            final Enumeration children = ((MIBTree) mibNode).getChildren(version);
            // Every child of the version is checked in turn, so one bad table anywhere under the
            // product stops the check.
            while (children.hasMoreElements())
                checkForInvalidTables((MIBNode) children.nextElement(), version);
        }
    }

    /**
     * Tries string table files from the most specific locale name to the least specific and uses
     * the first one that exists. If none exists, the MIB is left without a string table and
     * nothing is reported.
     */
    private void loadStringTable(final MIB mib) {
        final Locale locale = fsa.getSessionManagerPrv().getSupportedLocale();
        final String country = locale.getCountry();
        final String language = locale.getLanguage();
        final String variant = locale.getVariant();

        // At most four candidates exist: the base name plus the language, country and variant
        // forms.
        final List<String> names = new ArrayList<String>(4);
        
        // The base name is the MIB directory plus the product's short numbered OID string.
        String incname = fsa.getSessionManager().getProperty("fsa.mib.dir") + File.separatorChar + mib.getCompany().getProduct().getShortNumberedOIDString();                     
        names.add(0, incname + ".StringTable");
        
        // Each more specific name is added at the front of the list. Example: for language "fr"
        // and country "CA" the order becomes base_fr_CA, base_fr, then base, each with
        // ".StringTable" appended. A missing language skips the country and variant forms as well.
        if (language != null && language.length() > 0) {
            incname = incname + '_' + language;
            names.add(0, incname + ".StringTable");
            if (country != null && country.length() > 0) {
                incname = incname + '_' + country;
                names.add(0, incname + ".StringTable");
                if (variant != null && variant.length() > 0) {
                    incname = incname + '_' + variant;
                    names.add(0, incname + ".StringTable");
                }
            }
        }
        
        // One error list is shared by all attempts; loadStringTable adds per-string problems to it
        // without throwing.
        final List<StringTableError> invalidStrings = new ArrayList<StringTableError>();
        // A missing file moves on to the next candidate.
        for (final String name : names) {
            try {
                mib.loadStringTable(name, invalidStrings);
                for (final StringTableError error : invalidStrings) {
                    fsa.getMessageManagerPrv().addMessage(MIB_MESSAGE_GROUP,
                                                          new Message(Message.ERROR, ResourceUtils.getResourceString("problemWhileLoadingStringTable", new Object[] {
                                                                  mib.getName(), error.getLocalizedMessage()
                                                              }), ResourceUtils.getDefaultResourceString("problemWhileLoadingStringTable", new Object[] {
                                                                  mib.getName(), error.getNotLocalizedMessage()
                                                              })));
                }
                // The first file that loads ends the search, so less specific tables are never
                // merged in.
                return;
            } catch (final FileNotFoundException ignored) { //NOPMD
                // try next file
            } catch (final IOException e) {
                // Other read errors and format errors are reported, and the next, less specific
                // candidate is still tried.
                fsa.getMessageManagerPrv().addMessage(MIB_MESSAGE_GROUP,
                                                      new Message(Message.ERROR, ResourceUtils.getResourceString("cannotLoadStringTable", new Object[] {
                                                              mib.getName(), e
                                                          }), ResourceUtils.getDefaultResourceString("cannotLoadStringTable", new Object[] {
                                                              mib.getName(), e
                                                          })));
            } catch (final StringTableFormatException e) {
                fsa.getMessageManagerPrv().addMessage(MIB_MESSAGE_GROUP,
                                                      new Message(Message.ERROR, ResourceUtils.getResourceString("cannotLoadStringTable", new Object[] {
                                                              mib.getName(), e
                                                          }), ResourceUtils.getDefaultResourceString("cannotLoadStringTable", new Object[] {
                                                              mib.getName(), e
                                                          })));
            }
        }
    }

    @Override
    public void checkFsmaMib() throws MibCheckException {
        // The MIB is found through getMib, which parses the company and product ids out of the
        // string.
        final MIB fsmaMIB = getMib("1.3.6.1.4.1.2213.11");
        if (fsmaMIB == null) {
            throw new MibCheckException(ResourceUtils.getDefaultResourceString("fsmaMibNotFound", new Object[] {
                File.separator
            }), ResourceUtils.getResourceString("fsmaMibNotFound", new Object[] {
                File.separator
            }));
        }

        // Every version from 0 through the latest, inclusive, must contain all five nodes. The
        // first version missing any of them fails the check.
        for (int currentMIBVersion = 0; currentMIBVersion <= fsmaMIB.getLatestVersion(); currentMIBVersion++) {
            if (fsmaMIB.getNode("1.3.6.1.4.1.2213.11.2.90.4", currentMIBVersion) == null
                || fsmaMIB.getNode("1.3.6.1.4.1.2213.11.2.90.5", currentMIBVersion) == null || fsmaMIB.getNode("1.3.6.1.4.1.2213.11.2.90.6", currentMIBVersion) == null
                || fsmaMIB.getNode("1.3.6.1.4.1.2213.11.2.90.7", currentMIBVersion) == null || fsmaMIB.getNode("1.3.6.1.4.1.2213.11.2.90.8", currentMIBVersion) == null) {
                // The failing version number is put into the message.
                final String mibVersionString = Integer.toString(currentMIBVersion);
                throw new MibCheckException(ResourceUtils.getDefaultResourceString("invalidFsmaMib", new Object[] {
                    ResourceUtils.getDefaultResourceString("cannotFindStatisticsBranch", new Object[] {
                        mibVersionString
                    })
                }), ResourceUtils.getResourceString("invalidFsmaMib", new Object[] {
                    ResourceUtils.getResourceString("cannotFindStatisticsBranch", new Object[] {
                        mibVersionString
                    })
                }));
            }
        }
    }

    @Override
    public MIB getMIB(final long[] oid) {
        // Arrays with fewer than eight arcs return null. Only the arcs at index 6 and 7 are
        // compared, as company id and product id; the first six are not checked.
        if (oid.length < 8) return null;
        for (final MIB mib : mibs) {
            final MIBCompany mibCompany = mib.getCompany();
            final long companyID = mibCompany.getId();
            final long productID = mibCompany.getProduct().getId();
            // The first MIB whose company and product ids both match is returned.
            if (oid[6] == companyID && oid[7] == productID) {
                return mib;
            }
        }
        return null;
    }

    @Override
    public MIB getMib(final String oid) {
        if (oid == null) return null;
        // Only OIDs under MIBNode.ENTERPRISES_OID can name a loaded MIB.
        if (!oid.startsWith(MIBNode.ENTERPRISES_OID)) return null;

        try {
            final int oidLength = oid.length();

            // The plus one skips the dot that follows the prefix, so this index points at the
            // first digit of the company id.
            final int companyIdIndex = MIBNode.ENTERPRISES_OID.length() + 1;
            if (companyIdIndex >= oidLength) return null;

            // Example: for the prefix followed by ".12.34.5", the company id is 12 and the product
            // id starts just after the dot that follows it.
            final int productIdIndex = oid.indexOf('.', companyIdIndex) + 1;
            // indexOf returns -1 when no dot follows the company id, which makes this 0. For
            // example, the prefix followed by ".12" returns null.
            if (productIdIndex == 0) return null;

            int endIndex = oid.indexOf('.', productIdIndex);
            // The product id runs to the next dot or to the end of the string, and any deeper arcs
            // are ignored, so ".12.34.5" gives product id 34.
            if (endIndex == -1) endIndex = oidLength;

            // Text that is not a number makes parseLong throw FNumberFormatException, which the
            // catch below turns into a null result.
            final long companyID = LongUtils.parseLong(oid, companyIdIndex, productIdIndex - 1);
            final long productID = LongUtils.parseLong(oid, productIdIndex, endIndex);

            for (final MIB mib : mibs) {
                final MIBCompany mibCompany = mib.getCompany();
                if (mibCompany.getId() == companyID && mibCompany.getProduct().getId() == productID) return mib;
            }
        } catch (final FNumberFormatException e) {
            // ignore
        }

        return null;
    }

    @Override
    public void addMIBListener(final MIBListener l) {
        // The same listener can be added twice and would then be notified twice. Removal takes out
        // one occurrence.
        mibListeners.add(l);
    }

    @Override
    public void removeMIBListener(final MIBListener l) {
        mibListeners.remove(l);
    }

    /**
     * Notifies the listeners that a new MIB has been added at the given index.
     * 
     * @param index the index of the new MIB
     * @param mib the new MIB
     */
    private void notifyNewMIBAvailable(final int index, final MIB mib) {
        // All listeners get the same event object. Iterating the copy-on-write list works on a
        // snapshot, so listeners that add or remove themselves during the call do not disturb it.
        final MIBEvent event = new MIBEvent(this, index, mib);
        for (final MIBListener listener : mibListeners)
            listener.newMibAvailable(event);
    }
    
    /**
     * Notifies the listeners that an existing MIB has been updated.
     * 
     * @param index the index of the updated MIB
     * @param mib the updated MIB
     */
    public void notifyMIBUpdated(final int index, final MIB mib) {
        // Called by dynamicLoadMIB when a product id is already loaded; every listener receives
        // the same event.
        final MIBEvent event = new MIBEvent(this, index, mib);
        for (final MIBListener listener : mibListeners)
            listener.mibUpdated(event);
    }
    
    /**
     * Fetches an unmodifiable version of the MIB definitions list.
     * 
     * @return an unmodifiable version of the MIB definitions list
     */
    @Override
    public List<MIB> getProductMibs() {
        // The view is backed by the live list, so later loads appear in it, and any change
        // attempted through it throws UnsupportedOperationException.
        return Collections.unmodifiableList(mibs);
    }

    /**
     * Fetches the default value of a leaf.
     * 
     * @param leaf the leaf
     * @return the default value of a leaf
     */
    @Override
    public SnmpVar getDefaultValue(final MIBLeaf leaf) {
        // The value comes from the leaf itself; the loaded MIBs are not consulted.
        return leaf.getDefVal();
    }
}
