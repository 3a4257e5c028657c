package com.telteno.fsa.product;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;

public interface InstallationOperation {

    /**
     * The operation types are sequential values, not bit flags. Compare getOperationType() with ==
     * rather than testing bits.
     */
    public final static int INSTALL_OPERATION = 0x00;
    public final static int UNINSTALL_OPERATION = 0x01;
    public final static int REINSTALL_OPERATION = 0x02;

    public int getOperationType();

    public Collection getAvailableProducts();

    public Collection<ProductVersion> getProductsToInstall();

    public String getAnonymousPolicyFilePath();

    /**
     * Adds a file to the operation.
     * @param targetFilename name & path of the target file
     * @param filename path & name of the source file
     */
    public void addFile(String targetFilename, String filename) throws FileNotFoundException, IOException;

    /**
     * Adds a file to the operation.
     * @param targetFilename name & path of the target file
     * @param bytes bytes of data which should be written to the target file
     */
    public void addFile(String targetFilename, byte[] bytes);

    public byte[] getFileBytes(String filename) throws IOException;

    public String getPackageID();

    public boolean isPolicyBasedInstallation();

    public void setProductComponentsToRemove(Collection products);

    public boolean isRebootPerformedExternally();
}
