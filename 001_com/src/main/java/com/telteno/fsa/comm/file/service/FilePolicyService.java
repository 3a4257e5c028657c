/*
 * Runs one policy distribution as a transaction over the communication directory.
 * startDistribution locks the policy and status subdirectories with background LockingThreads,
 * loads the previous status master index, opens the transaction and clears the current policy
 * directory. addHostPolicy is then called once per host: it writes the host's base policy file and
 * appends entries to two in-memory master indexes. finishDistribution writes the host ID files and
 * both indexes, commits, and prunes stale status folders; cancelDistribution aborts instead. Each
 * public entry point synchronizes on the instance, and all of them share the buffers, the hosts
 * map and the operation flag.
 */
package com.telteno.fsa.comm.file.service;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.FByteArrayInputStream;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.lang.ThreadUtils;
import com.telteno.common.util.Benchmark;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.CommSubdir;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackageType;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.comm.TransactionOperationType;
import com.telteno.fsa.comm.file.CommDirectory;
import com.telteno.fsa.comm.file.DeleteAction;
import com.telteno.fsa.comm.file.FileExecuter;
import com.telteno.fsa.comm.file.FilePackageLocation;
import com.telteno.fsa.comm.file.WriteToFileAction;
import com.telteno.fsa.comm.service.PolicyService;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public final class FilePolicyService implements PolicyService
{

    private final FsaPrivateApi fsa;

    /**
     * Set by cancelDistribution and never cleared, so every later addHostPolicy call on this
     * instance throws InterruptedException; it is volatile because it is written under the lock
     * but is meant to be seen across threads.
     */
    private volatile boolean interrupted;

    /**
     * Text of the policy master index, built up by addHostPolicy and written to disk only in
     * finishDistribution; it is null outside a distribution.
     */
    private ByteArray policyMasterIndexBytes;

    private final static byte[] CURRENT_POLICY_DIR_NAME = StringUtils.getAsciiBytes("current");

    private final static byte[] BASE_POLICY_FILE_EXTENSION = StringUtils.getAsciiBytes(".bpf");

    /**
     * Text of the new status master index, as pairs of lines: 'H' plus the host identity, then 'L'
     * plus the host ID string.
     */
    private ByteArray statusMasterIndexBytes;

    private String commDirRoot;

    private Map<String, Host> hosts;

    private CommDirectory manager;

    /**
     * True once the transaction has been committed, aborted or failed to start; finishDistribution
     * returns early and cancelDistribution skips the abort while it is set.
     */
    private boolean operation;

    private FileExecuter executer;

    /**
     * Contents of the previous status master index; it stays null when that file could not be
     * read, and then every host gets a fresh host ID file.
     */
    private FByteArrayInputStream oldStatusMasterIdx;

    /**
     * Holds the two lock-refresh threads started by lockAllDirectories until unlockAllDirectories
     * stops and clears them.
     */
    private final List<Thread> lockingThreads;

    public FilePolicyService(FsaPrivateApi fsa, CommDirectory mgr)
    {
        this.fsa = fsa;
        this.manager = mgr;
        this.hosts = null;
        this.oldStatusMasterIdx = null;
        this.policyMasterIndexBytes = null;
        this.statusMasterIndexBytes = null;
        this.interrupted = false;
        this.operation = false;
        this.lockingThreads = new ArrayList<Thread>(2);
        int retryCount = fsa.getSessionManagerPrv().getIntProperty("fsa.comm.retryCount");
        int retryPeriod = fsa.getSessionManagerPrv().getIntProperty("fsa.comm.retryPeriod");
        // A missing or non-positive property falls back to 30 retries and a period of 300 for the
        // executer.
        retryCount = retryCount > 0 ? retryCount : 30;
        retryPeriod = retryPeriod > 0 ? retryPeriod : 300;
        this.executer = new FileExecuter(fsa, retryCount, retryPeriod);
    }

    /**
     * Drops the per-distribution buffers and host map; the locks and the transaction state are
     * handled separately.
     */
    private void free()
    {
        this.policyMasterIndexBytes = null;
        this.statusMasterIndexBytes = null;
        this.hosts = null;
    }

    /**
     * Must precede addHostPolicy and finishDistribution, because it allocates the buffers and
     * hosts map they write to. On any IOException or RuntimeException the directories are unlocked
     * again before the exception propagates.
     */
    @Override
    public void startDistribution() throws IOException, InterruptedException
    {
        synchronized (this)
        {
            try
            {
                Benchmark.start("fsa.comm.service.policy.start_distribution");
                commDirRoot = manager.getCommDirRoot();
                this.operation = false;
                // commDirRoot must be set first, because each LockingThread builds its lock file
                // path from it.
                lockAllDirectories();
                try
                {
                    readStatusMasterIdx();
                    try
                    {
                        // The transaction covers package directory 6 with the "current" argument,
                        // plus package types 28, 29 and 33.
                        manager.startTransaction(new int[] { 6 },
                                                 new Object[][] { { "current" } },
                                                 new int[] { 28, 29, 33 });
                    }
                    catch (IOException ex)
                    {
                        free();
                        // Setting operation here makes a later finishDistribution return without
                        // writing anything, since no transaction is open.
                        operation = true;
                        throw ex;
                    }
                    try
                    {
                        this.hosts = new HashMap<String, Host>();
                        this.policyMasterIndexBytes = new ByteArray(32 * 1024);
                        // Empties the current policy directory inside the transaction before any
                        // host's .bpf file is written into it.
                        deleteBPF();
                        this.statusMasterIndexBytes = new ByteArray(32 * 1024);
                    }
                    catch (IOException io)
                    {
                        //dir deletion didint work
                        free();
                        operation = true;
                        manager.abortTransaction();
                        throw io;
                    }
                }
                catch (IOException io)
                {
                    unlockAllDirectories();
                    throw io;
                }
                catch (RuntimeException runtime)
                {
                    unlockAllDirectories();
                    throw runtime;
                }
            }
            finally
            {
                Benchmark.finish("fsa.comm.service.policy.start_distribution");
            }
            // This timer is only started after a successful start; finishDistribution stops it.
            Benchmark.start("fsa.comm.service.policy.add_hosts");
        }
    }

    /**
     * Deletes the whole "current" directory of package directory 6 through the executer, which
     * retries according to the constructor settings.
     */
    private void deleteBPF() throws IOException, InterruptedException
    {
        executer.perform(TransactionOperationType.POLICY_DISTRIBUTION_CRITICAL_STEP,
                         new DeleteAction(manager.getPackageDirectory(6,
                                                                             new Object[] { "current" })));
    }

    /**
     * Writes the policy file for one host and records the host. For identity "PC1" of a non-zero
     * identity type with source ID S, the policy index gains "Hpc1\nLcurrent\S.bpf\n" and the
     * status index gains "Hpc1\nL<host ID>\n".
     */
    @Override
    public void addHostPolicy(Host host, Domain policyFileSource, byte[] policyFile, int policyFileLength) throws IOException,
                                                                                                                  InterruptedException
    {
        synchronized (this)
        {
            if (interrupted) throw new InterruptedException();
            // When policyFile is null no file is written, but the index entries below are still
            // added and still name current\<source ID>.bpf.
            if (policyFile != null)
            {
                PackageLocation bpfLocation = manager.getPackageLocation(PackageTypes.BASE_POLICY_FILE,
                                                                                null,
                                                                                policyFileSource.getIDString());
                executer.perform(TransactionOperationType.POLICY_DISTRIBUTION_CRITICAL_STEP,
                                 new WriteToFileAction(policyFile,
                                                               policyFileLength,
                                                               bpfLocation));
            }
            // Lowercasing with Locale.ENGLISH keeps the result independent of the default locale,
            // so it matches the lowercase comparison in createAllHostId.
            final String hostIdentity = host.getIdentity().toLowerCase(Locale.ENGLISH);
            // Identity type 0 is stored through UnicodeUtils.addUtfBytes; other types are stored
            // as plain string bytes.
            policyMasterIndexBytes.addByte('H');
            if (host.getIdentityType() == 0)
            {
                UnicodeUtils.addUtfBytes(hostIdentity,
                                         policyMasterIndexBytes);
            }
            else
            {
                policyMasterIndexBytes.addStringBytes(hostIdentity);
            }
            policyMasterIndexBytes.addByte('\n');
            policyMasterIndexBytes.addByte('L');
            policyMasterIndexBytes.addBytes(CURRENT_POLICY_DIR_NAME);
            policyMasterIndexBytes.addByte('\\');
            policyMasterIndexBytes.addStringBytes(policyFileSource.getIDString());
            policyMasterIndexBytes.addBytes(BASE_POLICY_FILE_EXTENSION);
            policyMasterIndexBytes.addByte('\n');
            // The status index pairs each identity with the host ID string; createAllHostId later
            // reads these pairs back from the previous run's file.
            statusMasterIndexBytes.addByte('H');
            if (host.getIdentityType() == 0)
            {
                UnicodeUtils.addUtfBytes(hostIdentity,
                                         statusMasterIndexBytes);
            }
            else
            {
                statusMasterIndexBytes.addStringBytes(hostIdentity);
            }
            statusMasterIndexBytes.addByte('\n');
            statusMasterIndexBytes.addByte('L');
            statusMasterIndexBytes.addStringBytes(host.getIDString());
            statusMasterIndexBytes.addByte('\n');
            hosts.put(host.getIDString(),
                      host);
        }
    }

    /**
     * The writes happen in this order: host ID files, policy master index, status master index,
     * commit, then cleanup of status folders. The finally block frees the buffers and releases the
     * locks on every path, including the early return.
     */
    @Override
    public void finishDistribution() throws IOException, InterruptedException
    {
        synchronized (this)
        {
            Benchmark.finish("fsa.comm.service.policy.add_hosts");
            try
            {
                Benchmark.start("fsa.comm.service.policy.finish_distribution");
                // This is skipped when the transaction was already aborted or never started.
                if (operation) return;
                this.operation = true;
                Benchmark.start("fsa.comm.service.policy.create_host_id");
                createAllHostId();
                Benchmark.finish("fsa.comm.service.policy.create_host_id");
                final PackageLocation masterIdx = manager.getPackageLocation(PackageTypes.POLICY_MASTER_IDX_FILE,
                                                                                    null,
                                                                                    null);
                executer.perform(TransactionOperationType.POLICY_DISTRIBUTION_CRITICAL_STEP,
                                 new WriteToFileAction(policyMasterIndexBytes.getBytes(),
                                                               policyMasterIndexBytes.getSize(),
                                                               masterIdx));
                createStatusMasterIdx();
                manager.commitTransaction();
                // The cleanup runs after the commit, so a failure in it cannot undo the
                // distribution; it keeps only folders named after hosts in the current domain
                // tree.
                Benchmark.start("fsa.comm.service.policy.delete_unnecessary_folders");
                deleteUnnecessaryFolders(7,
                                         getAllHostIDs());
                Benchmark.finish("fsa.comm.service.policy.delete_unnecessary_folders");
            }
            finally
            {
                free();
                unlockAllDirectories();
                Benchmark.finish("fsa.comm.service.policy.finish_distribution");
            }
        }
    }

    /**
     * Loads the previous status master index into memory; any read failure leaves
     * oldStatusMasterIdx null instead of failing the distribution.
     */
    private void readStatusMasterIdx()
    {
        InputStream in = null;
        try
        {
            final FilePackageLocation statusMasterIdx = (FilePackageLocation) manager.getPackageLocation(PackageTypes.STATUS_MASTER_IDX_FILE,
                                                                                                                  null,
                                                                                                                  null);
            oldStatusMasterIdx = new FByteArrayInputStream();
            in = statusMasterIdx.openInputStream();
            oldStatusMasterIdx.fillFrom(in);
            in.close();
        }
        catch (IOException ioEx)
        {
            //previous status master index cannot be read
            oldStatusMasterIdx = null;
            return;
        }
        finally
        {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Decides which hosts get a type 33 host ID file by comparing the previous status index with
     * the hosts added in this run. A host whose ID appears with the same identity is removed from
     * the map and gets no new file. A host whose identity differs is queued in the list. Every
     * entry still left in the map is then written as well.
     */
    private void createAllHostId() throws IOException, InterruptedException
    {
        final List<Host> hostListFromMasterIdx = new ArrayList<Host>();
        DataInputStream in = null;
        if (oldStatusMasterIdx != null)
        {
            try
            {
                in = new DataInputStream(oldStatusMasterIdx);
                String line;
                // The file is read two lines at a time, an 'H' identity line and an 'L' ID line; a
                // trailing identity with no ID line ends the loop.
                while ((line = in.readLine()) != null)
                {
                    // substring(1) removes the leading 'H' or 'L' tag character.
                    final String identity = line.substring(1);
                    if ((line = in.readLine()) == null)
                    {
                        break;
                    }
                    final String id = line.substring(1);
                    final Host host = hosts.get(id);
                    if (host != null)
                    {
                        // The first test covers identities stored as plain string bytes;
                        // equalInUtf covers those stored through addUtfBytes.
                        if (host.getIdentity().toLowerCase(Locale.ENGLISH).equals(identity) ||
                            equalInUtf(identity,
                                       host.getIdentity()))
                        {
                            hosts.remove(id);
                        }
                        else
                        {
                            hostListFromMasterIdx.add(host);
                        }
                    }
                }
            }
            catch (IOException io)
            {
                throw io;
            }
            finally
            {
                IOUtils.closeQuietly(in);
            }
            // The queued hosts are written in reverse order of their appearance in the old index.
            for (int i = hostListFromMasterIdx.size(); --i >= 0;)
            {
                writeHostId(hostListFromMasterIdx.get(i),
                            33);
            }
        }
        for (Iterator<String> it = hosts.keySet().iterator(); it.hasNext();)
        {
            writeHostId(hosts.get(it.next()),
                        33);
        }
    }

    /**
     * Converts unicodeStr with addUtfBytes and compares the result with the bytes of utfStr
     * shifted by two, so bytes 0 and 1 of the converted output are never compared. Strings of
     * different length are unequal, and an index that runs past utfBytes is also reported as a
     * mismatch.
     */
    private static boolean equalInUtf(String utfStr, String unicodeStr)
    {
        try
        {
            final ByteArray unicodeOut = new ByteArray(unicodeStr.length() << 2);
            UnicodeUtils.addUtfBytes(unicodeStr,
                                     unicodeOut);
            if (utfStr.length() != unicodeStr.length()) return false;
            byte[] utfBytes = utfStr.getBytes(); //it returns copy
            byte[] unicodeBytes = unicodeOut.getBytes();
            // For i from size-1 down to 2, byte i of the converted output is checked against byte
            // i-2 of utfStr.
            for (int i = unicodeOut.getSize(); --i >= 2;)
            {
                if (utfBytes[i - 2] != unicodeBytes[i]) return false;
            }
            return true;
        }
        catch (ArrayIndexOutOfBoundsException a)
        {
            //index out of range means the identities differ
            return false;
        }
    }

    /**
     * Writes the host's lowercase identity as the whole content of the package of type packType
     * located for that host, encoded the same way as in the master indexes.
     */
    private void writeHostId(Host host, int packType) throws IOException, InterruptedException
    {
        final FilePackageLocation location = (FilePackageLocation) manager.getPackageLocation(packType,
                                                                                                     new Object[] { host },
                                                                                                     null);
        final ByteArray hostIdBytes = new ByteArray(1096);
        final String hostIdentity = host.getIdentity().toLowerCase(Locale.ENGLISH);
        if (host.getIdentityType() == 0)
        {
            UnicodeUtils.addUtfBytes(hostIdentity,
                                     hostIdBytes);
        }
        else
        {
            hostIdBytes.addStringBytes(hostIdentity);
        }
        executer.perform(TransactionOperationType.POLICY_DISTRIBUTION_CRITICAL_STEP,
                         new WriteToFileAction(hostIdBytes.getBytes(), hostIdBytes.getSize(),
                                                       location));
    }

    /**
     * Writes the accumulated status index to the single status master index location, replacing
     * the previous file read at start.
     */
    private void createStatusMasterIdx() throws IOException, InterruptedException
    {
        final FilePackageLocation statusMasterIdx = (FilePackageLocation) manager.getPackageLocation(PackageTypes.STATUS_MASTER_IDX_FILE,
                                                                                                              null,
                                                                                                              null);
        executer.perform(TransactionOperationType.POLICY_DISTRIBUTION_CRITICAL_STEP,
                         new WriteToFileAction(statusMasterIndexBytes.getBytes(), statusMasterIndexBytes.getSize(),
                                                       statusMasterIdx));
    }

    /**
     * Deletes every entry of comm subdirectory id whose name is neither in hostIDs nor the status
     * master index file name. Adding that name mutates the caller's set.
     */
    private void deleteUnnecessaryFolders(int id, Set<String> hostIDs) throws IOException
    {
        CommSubdir dir = manager.getCommSubdir(id);
        String path = manager.getCommDirRoot() + dir.getName();

        File file = new File(path);
        String[] list = file.list();

        final PackageType type = manager.findPackageType(PackageTypes.STATUS_MASTER_IDX_FILE);

        hostIDs.add(type.getName());
        // File.list returns null when the path is not a readable directory, and then nothing is
        // deleted.
        if (list != null)
        {
            for (int i = list.length; --i >= 0;)
            {
                if (!hostIDs.contains(list[i]))
                {
                    File fileToDelete = new File(path + File.separator + list[i]);
                    try
                    {
                        // File.delete fails on a non-empty directory, so deleteDir is tried next;
                        // an IOException from it is ignored and the loop goes on.
                        if (!fileToDelete.delete())
                        {
                            com.telteno.common.io.IOUtils.deleteDir(fileToDelete);
                        }
                    }
                    catch (IOException io)
                    {
                    }
                }
            }
        }
    }

    /**
     * Collects the ID strings of all Host nodes under the root domain; the result is empty when
     * there is no root domain.
     */
    private Set<String> getAllHostIDs()
    {
        final SuperDomain rootDomain = fsa.getDomainManagerPrv().getRootDomain();
        final Set<String> hostIDs = new HashSet<String>();
        if (rootDomain != null)
        {
            addHostIDs(rootDomain,
                       hostIDs);
        }
        return hostIDs;
    }

    /**
     * Depth-first walk over the children from the last child to the first; only Host instances
     * contribute IDs.
     */
    private void addHostIDs(Domain domain, Set<String> hostIDs)
    {
        if (domain instanceof Host)
        {
            hostIDs.add(domain.getIDString());
        }
        for (int i = domain.getChildCount(); --i >= 0;)
        {
            addHostIDs(domain.getChildAt(i),
                       hostIDs);
        }
    }

    /**
     * The abort is only done when no commit or abort has happened yet. interrupted is set in
     * either case, so later addHostPolicy calls fail.
     */
    @Override
    public void cancelDistribution()
    {
        Benchmark.cancel("fsa.comm.service.policy.add_hosts",
                         "policy distribution was canceled");
        synchronized (this)
        {
            if (!operation)
            {
                operation = true;
                try
                {
                    manager.abortTransaction();
                    free();
                }
                finally
                {
                    unlockAllDirectories();
                }
            }
            interrupted = true;
        }
    }

    /**
     * Maps a one-based directory ID to the configured array; for example, ID 6 returns dirs[5]. ID
     * 0, negative IDs and IDs above the array length throw IllegalArgumentException.
     */
    CommSubdir getCommSubdir(int packageDirectoryID)
    {
        final CommSubdir[] dirs = manager.getPackageDirsFromConfig();
        if (--packageDirectoryID >= 0 && packageDirectoryID < dirs.length)
        {
            return dirs[packageDirectoryID];
        }
        throw new IllegalArgumentException();
    }

    /**
     * Keeps lock files alive in subdirectories 6 (policies) and 7 (status) for the whole
     * distribution, one thread each.
     */
    private void lockAllDirectories()
    {
        Thread policiesLockingThread = new LockingThread(manager.
                                                         getCommSubdir(6),
                                                         commDirRoot);
        policiesLockingThread.start();
        this.lockingThreads.add(policiesLockingThread);
        Thread statusLockingThread = new LockingThread(manager.
                                                       getCommSubdir(7),
                                                       commDirRoot);
        statusLockingThread.start();
        this.lockingThreads.add(statusLockingThread);
    }

    /**
     * Interrupting makes each thread leave its sleep and delete its lock file; the join waits for
     * that before the list is cleared.
     */
    private void unlockAllDirectories()
    {
        for (Thread lockingThread : this.lockingThreads)
        {
            lockingThread.interrupt();
            ThreadUtils.joinWithoutInterruption(lockingThread);
        }
        this.lockingThreads.clear();
    }
}
