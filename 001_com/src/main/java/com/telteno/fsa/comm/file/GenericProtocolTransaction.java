/*
 * Manages a file-system transaction over a comm directory repository: content is staged in a
 * transaction folder, and commit moves it into the repository while parking whatever it replaces
 * or deletes in a recovery folder. Two logs record which repository directories were moved aside
 * and which files are new, so rollback can move old content back and delete new files. Once all
 * moves succeed, commitTransaction writes an ignore file, and recovery uses that marker to choose
 * between finishing cleanup and rolling back. startTransaction runs recovery before it creates the
 * transaction folder, and every file step goes through one FileExecuter.
 */
package com.telteno.fsa.comm.file;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.CommSubdir;
import com.telteno.fsa.comm.Transaction;
import com.telteno.fsa.comm.TransactionOperationType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * One instance serves one transaction; deletionRequests and newFilesLogOut carry state from the
 * staging calls through commit or rollback.
 */
final class GenericProtocolTransaction extends Transaction {
    
    public static final String BENCHMARK_MOVE_ALL_FILES = "fsa.comm.file.transaction.move_files";
    public static final String BENCHMARK_COMMIT = "fsa.comm.file.transaction.commit";
    
    private final FsaPrivateApi fsa;
    private final CommDirectory manager;
    /**
     * Built in init from the fsa.comm.retryCount and fsa.comm.retryPeriod properties; every
     * create, move and delete below is performed through it.
     */
    private FileExecuter executer;
    
    private String commDirRoot;
    private String transactionDirName;
    private String recoveryDirName;

    /**
     * Lists repository-relative paths, one per line, of files that commit creates where none
     * existed; rollback deletes each of them.
     */
    private File newFilesLog;
    private String newFilesLogName;
    
    /**
     * Lists relative paths of whole repository directories that commit moved into recovery;
     * rollback moves each back.
     */
    private File oldDirsLogFile;
    private String oldDirsLogName;
    
    /**
     * Marker inside the recovery folder; its presence means every commit move finished and only
     * cleanup may be left.
     */
    private File ignoreFile;
    private String ignoreFileName;
    
    /**
     * Opened lazily on the first new file and closed after the file phase of commit, even if that
     * phase fails.
     */
    private DataOutputStream newFilesLogOut;
    
    /**
     * Absolute repository paths under commDirRoot; compilePathFormCommdirToRecovery strips
     * commDirRoot's length from them. The set drops duplicate requests.
     */
    private final Set deletionRequests = new HashSet();

    /**
     * Relative paths, each ending in a separator, of the directories this transaction covers; they
     * are moved as whole units.
     */
    private Set directoryPaths = null;

    GenericProtocolTransaction(
        FsaPrivateApi fsa, 
        CommDirectory manager,
        int[] directoryIDs, 
        Object[][] identities, 
        int[] packageTypes) throws IllegalArgumentException {
        super(manager, directoryIDs, identities, packageTypes);
        
        this.manager = manager;
        this.fsa = fsa;
        
        init();
    }

    private void init() {
        int retryCount = fsa.getSessionManagerPrv().getIntProperty("fsa.comm.retryCount"); 
        int retryPeriod = fsa.getSessionManagerPrv().getIntProperty("fsa.comm.retryPeriod");
        
        // Values of zero or below fall back to 30 retries and a period of 300.
        retryCount = (retryCount > 0) ? retryCount : 30;
        retryPeriod = (retryPeriod > 0) ? retryPeriod : 300;

        this.executer = new FileExecuter(fsa, retryCount, retryPeriod);
        this.commDirRoot = manager.commDirRoot;
        
        this.recoveryDirName = manager.getRecoveryPath();
        this.transactionDirName = manager.getTransactionPath();
        
        this.newFilesLog = new File(manager.getRecoveryNewFileLogPath());
        this.newFilesLogName = manager.getRecoveryNewFileLogName();
        
        this.oldDirsLogFile = new File(manager.getOldDirsLogPath());
        this.oldDirsLogName = manager.getOldDirsLogName();
        
        this.ignoreFileName = manager.getIgnoreName();
        this.ignoreFile = new File(this.recoveryDirName + this.ignoreFileName);
        
        this.directoryPaths = new HashSet();
        
        // Builds one relative path per directory ID: with '/' as separator, a subdir named
        // "inbox/a" and the identities {"u7", 2} give "inbox/a/u7/2/", and a null identity row
        // gives just "inbox/a/".
        int[] ids = getDirectoryIDs();
        
        if (ids != null) {
            Object[][] objs = getIdentityIDs();
            
            for(int i = 0; i < ids.length; i++) {
                StringBuilder temp = new StringBuilder();
                CommSubdir commSubdir = manager.getCommSubdir(ids[i]);

                temp.append(commSubdir.getName().replace('/', File.separatorChar));
                temp.append(File.separator);
                
                // The identity array may be shorter than the ID array or contain null rows.
                if (objs != null && objs.length > i && objs[i] != null) {
                    for (int k = 0; k < objs[i].length; k++) {
                        temp.append(objs[i][k]);
                        temp.append(File.separator);
                    }
                }
                
                this.directoryPaths.add(temp.toString());
            }
        }
    }
    
    /**
     * Returns true when the recovery folder cannot be listed, for example because it is missing,
     * or when it holds the ignore file. Names are lowercased before they are compared with
     * getIgnoreName.
     */
    static boolean isInconsistentRepositoryState(CommDirectory manager) {
        File recoveryFolder = new File(manager.getRecoveryPath());
        String[] list = recoveryFolder.list();

        if (list == null) {
            return true;
        }

        String ignoreName = manager.getIgnoreName();

        for (int i = list.length; --i >= 0; ) {
            if (list[i].toLowerCase(Locale.ENGLISH).equals(ignoreName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The request stays pending until commit moves the file into recovery or rollback clears the
     * set.
     */
    void addDeleteFileInTransaction(String deletionRequest) {
        this.deletionRequests.add(deletionRequest);
    }
    
    /**
     * Swaps one root prefix for another by length alone: with transactionDirName "/t/" and
     * commDirRoot "/r/", "/t/in/x.dat" becomes "/r/in/x.dat". The prefix is not checked, so
     * callers must pass a path that starts with the source root.
     */
    private String compilePathFromTransactToCommdir(String path){
        return commDirRoot + path.substring(this.transactionDirName.length());
    }
    
    private String compilePathFromRecoveryToCommdir(String path){
        return commDirRoot + path.substring(this.recoveryDirName.length());
    }
    
    private String compilePathFormCommdirToRecovery(String path){
        return recoveryDirName + path.substring(this.commDirRoot.length());
    }
    
    void startTransaction() throws IOException {
        // Recovery runs first, so leftovers from an earlier commit that was cut short are resolved
        // before a new transaction folder is made.
        recovery();
        createTransactFolder();
    }

    private void createTransactFolder() throws IOException {

        try {
            executer.perform(TransactionOperationType.TRANSACTION_START, new CreateDirAction(this.transactionDirName));
        } catch (IOException io) {
            throw io;
        } catch (InterruptedException inter) {
        }
    }
    
    
    /**
     * Order matters: old repository content reaches recovery before new content moves in, so
     * rollback can restore it. Any failure in that phase rolls back, clears the deletion requests
     * and rethrows the original; an interrupt becomes an InterruptedIOException with the
     * thread's interrupt flag set again, and other checked non-IO throwables are wrapped. Later
     * cleanup errors are dropped, since the commit has already taken effect.
     */
    void commitTransaction() throws IOException {

        try {
            // The recovery folder must exist before anything can be moved into it.
            createRecoveryFolder();
            
            // Whole directories go first, and each moved path is written to the old dirs log.
            renameRepositoryTransactionDirectoriesToRecovery();
            
            renameDeletionRequestToRecovery();

            try {
                // Any repository file that a staged file overwrites is moved to recovery, and
                // staged files with no repository counterpart are logged as new. The finally block
                // closes the log even on failure, so rollback can read and delete it.
                renameRepositoryTransactionFilesToRecovery("");
            } finally {
                closeNewFilesLog();
            }

            // New content moves in only after all the old content it replaces sits in recovery.
            renameTransactionDirectoriesToRepository();

            // Walks whatever is still left in the transaction folder after the directory moves and
            // moves each file to its repository path.
            renameFilesFromTransactToRepository(this.transactionDirName);
        } catch (Throwable failure) {
                    
            try {
                // A rollback error is dropped so that the original failure is the one rethrown.
                rollback();
            } catch (IOException e) {
            }

            freeDeletionRequests();

            if (failure instanceof InterruptedException) {
                Thread.currentThread().interrupt();
                InterruptedIOException interrupted = new InterruptedIOException("Commit interrupted");
                interrupted.initCause(failure);
                throw interrupted;
            }else if (failure instanceof IOException){
                throw (IOException)failure;
            }else if (failure instanceof RuntimeException) {
                throw (RuntimeException)failure;
            }else if (failure instanceof Error) {
                throw (Error)failure;
            }else{
                throw new RuntimeException(failure);
            }
        }

        try {
            // The marker is written before cleanup, so if cleanup is cut short, recovery deletes
            // the leftovers instead of undoing a finished commit.
            createIgnoreFile();
            
            deleteTransactionFolder();
            
            deleteRecoveryFolder();
        } catch (IOException io) {
        } finally{
            // Cleared on every path, so the next transaction starts without stale requests.
            freeDeletionRequests();
        }
    }

    private void createRecoveryFolder() throws IOException, InterruptedException {
        executer.perform(TransactionOperationType.TRANSACTION_COMMIT, new CreateDirAction(this.recoveryDirName));
    }
    
    private void renameRepositoryTransactionDirectoriesToRecovery()
            throws IOException, InterruptedException {

        // With no covered directories, the old dirs log is not written at all.
        if (this.directoryPaths != null && this.directoryPaths.size() > 0) {
            DataOutputStream out = null;
                                    
            try {
                
                out = new DataOutputStream(new FileOutputStream(oldDirsLogFile));
                
                Iterator iterator = this.directoryPaths.iterator();
                // The count-down loop advances the iterator exactly size times.
                for (int i = this.directoryPaths.size(); --i >= 0;) {
                    String path = (String) iterator.next();
                    File repositoryFolder = new File(this.commDirRoot + path);
                    File recoveryFolder = new File(this.recoveryDirName + path);
                    
                    // Only directories that exist are moved and logged, so rollback moves back
                    // exactly those.
                    if (repositoryFolder.exists()) {
                        
                        MoveAction move = new MoveAction(repositoryFolder, recoveryFolder);
                        executer.perform(TransactionOperationType.TRANSACTION_COMMIT, move);
                        // A path is written only after its move returns.
                        out.writeBytes(path + '\n');
                    }
                }
                
                // The explicit close lets write errors surface; closeQuietly covers the failure
                // path.
                out.close();
            } finally {
                IOUtils.closeQuietly(out);
            }
        }
    }
    
    private void renameDeletionRequestToRecovery() throws IOException, InterruptedException {

        Iterator iterator = this.deletionRequests.iterator();
        for (int i = this.deletionRequests.size(); --i >= 0;) {
            String deletionRequest = (String) iterator.next();

            File repositoryFile = new File(deletionRequest);
            File recoveryFile = new File(compilePathFormCommdirToRecovery(deletionRequest));

            // Deleted files are kept in the recovery folder so a rollback can restore them.
            if (repositoryFile.exists()) {

                MoveAction move = new MoveAction(repositoryFile, recoveryFile);
                executer.perform(TransactionOperationType.TRANSACTION_COMMIT, move);
            }
        }
    }
    
    /**
     * dir is relative to the transaction root: "" at the top level, otherwise a path ending in a
     * separator.
     */
    private void renameRepositoryTransactionFilesToRecovery(String dir)
            throws IOException, InterruptedException {
                
        File f = new File(this.transactionDirName + dir);
        String[] list = f.list();

        if (list == null) {
            return;
        }

        for (int i = 0; i < list.length; i++) {
            String path = dir + list[i];
            File file = new File(this.transactionDirName + path);

            if (!file.isDirectory()) {
                File repositoryFile = new File(this.commDirRoot + path);
                File recoveryFile = new File(this.recoveryDirName + path);
                
                if (repositoryFile.exists()) {
                    /*
                     * When the file is overwritten, the old file is moved to
                     * the recovery folder to be able to restore it.
                     */
                    MoveAction move = new MoveAction(repositoryFile, recoveryFile);

                    executer.perform(TransactionOperationType.TRANSACTION_COMMIT, move);
                } else {
                    /*
                     * When a new file is created the new files log must be
                     * updated.
                     */
                    if (newFilesLogOut == null) {
                        createNewFilesLogOut();
                    }

                    newFilesLogOut.writeBytes(path + '\n');
                }
            } else {
                
                // Adds a trailing separator so the path can match the directoryPaths entries.
                if (!path.endsWith(File.separator)) {
                    path += File.separator;
                }
                
                // Directories listed in directoryPaths, such as "inbox/a/u7/", are moved whole by
                // the directory steps, so their files are neither moved to recovery nor logged.
                if (!directoryPaths.contains(path)) {
                    renameRepositoryTransactionFilesToRecovery(path);
                }
            }
        }
    }
    
    /**
     * FileOutputStream truncates any existing log.
     */
    private void createNewFilesLogOut() throws IOException {
        newFilesLogOut = new DataOutputStream(new FileOutputStream(newFilesLog));
    }
    
    private void closeNewFilesLog() {
        IOUtils.closeQuietly(newFilesLogOut);
    }
    
    private void renameTransactionDirectoriesToRepository() throws IOException, InterruptedException {
        
        if (this.directoryPaths != null) {
            Iterator iterator = this.directoryPaths.iterator();
            for (int i = this.directoryPaths.size(); --i >= 0;) {
                String path = (String) iterator.next();
                File repositoryFolder = new File(this.commDirRoot + path);
                File transactFolder = new File(this.transactionDirName + path);

                if (transactFolder.exists()) {

                    MoveAction move = new MoveAction(transactFolder, repositoryFolder);
                    executer.perform(TransactionOperationType.TRANSACTION_COMMIT, move);
                }
            }
        }
    }
    
    /**
     * Unlike the walk above, dir here is a full path that starts with transactionDirName, and each
     * file is mapped to the repository with compilePathFromTransactToCommdir.
     */
    private void renameFilesFromTransactToRepository(String dir) throws IOException, InterruptedException {
        String[] children = new File(dir).list();
        
        if (children == null) {
            return;
        }
        
        for(String child : children) {
            String path = dir + child;
                        
            if (!(new File(path).isDirectory())) {
                File repositoryFile = new File(compilePathFromTransactToCommdir(path));
                File transactFile = new File(path);
                MoveAction move = new MoveAction(transactFile, repositoryFile);

                executer.perform(TransactionOperationType.TRANSACTION_COMMIT, move);
            } else {
                renameFilesFromTransactToRepository(dir + child + File.separator);
            }
        }
    }
    
    private void createIgnoreFile() throws IOException {

        try {
            executer.perform(TransactionOperationType.TRANSACTION_COMMIT, new CreateFileAction(ignoreFile));
        } catch (InterruptedException inter) {
        }
    }
    
    private void deleteTransactionFolder() throws IOException {

        try {
            DeleteFileAction deleteTransact = new DeleteFileAction(transactionDirName);
            executer.perform(TransactionOperationType.TRANSACTION_NON_CRITICAL_STEP, deleteTransact);
        } catch (InterruptedException inter) {
        }
    }
    
    /**
     * An empty folder is deleted with errors ignored. Otherwise every entry except the ignore file
     * is deleted, the first IOException is kept, and the folder itself is deleted only if all
     * entries went; that error is thrown at the end. Deleting the marker last means a cut-short
     * cleanup is still treated as a finished commit by recovery.
     */
    private void deleteRecoveryFolder() throws IOException {
        IOException io = null;
        File recoveryFolder = new File(recoveryDirName);
        String[] list = recoveryFolder.list();

        if (list != null && list.length == 0) {

            try {
                FileAction action = new DeleteFileAction(recoveryFolder);
                executer.perform(TransactionOperationType.TRANSACTION_NON_CRITICAL_STEP, action);
            } catch (IOException ioe) {
            } catch (InterruptedException inter) {
            }
        } else if (list != null) {

            for (int i = 0; i < list.length; i++) {

                if (!list[i].equalsIgnoreCase(ignoreFileName)) {
                    try {
                        String name = recoveryDirName + list[i];
                        DeleteFileAction deleteAction = new DeleteFileAction(name);

                        executer.perform(TransactionOperationType.TRANSACTION_NON_CRITICAL_STEP, deleteAction);
                    } catch (IOException ioException) {
                        if(io == null){
                            io = ioException;
                        }
                    } catch (InterruptedException inter) {
                    }
                }
            }

            if (io == null) {
                try {
                    DeleteFileAction deleteAction = new DeleteFileAction(recoveryDirName);
                    executer.perform(TransactionOperationType.TRANSACTION_NON_CRITICAL_STEP, deleteAction);
                } catch (IOException ioException) {
                    if (io == null) {
                        io = ioException;
                    }
                } catch (InterruptedException inter) {
                }
            }
        }
        
        if(io != null){
            throw io;
        }
    }
    
    private void freeDeletionRequests(){
        this.deletionRequests.clear();
    }
    
    private void rollback() throws IOException {
        
        // transact folder is always deleted 1st at rollback
        try{
            // A delete error is ignored so that restoring the repository still proceeds.
            deleteTransactionFolder();
        }catch(IOException ioe){}
        
        // not needed during rollback
        freeDeletionRequests();
        
        IOException io = null;
        
        try {
            // Directories go back first, then individual files, then new files are deleted. Each
            // step runs even after an earlier one fails, and the first IOException is kept. The
            // recovery folder is deleted only when all steps succeed, so a later recovery can
            // retry from it.
            renameOldDirs();
        } catch (IOException ioEx) {
            if (io == null) {
                io = ioEx;
            }
        }

        // What is left in recovery after the directory moves are the replaced and deleted files;
        // if a directory move failed, its files are moved back one by one here.
        IOException tempException = renameFilesFromRecoveryToRepository(recoveryDirName, true, null);

        if (io == null) {
            io = tempException;
        }

        try {
            deleteNewFiles();
        } catch (IOException ioEx) {
            if (io == null) {
                io = ioEx;
            }
        }

        if (io == null) {
            // Errors from deleting the recovery folder propagate to the caller.
            deleteRecoveryFolder();
            return;
        }
        
        throw io;
    }

    private void renameOldDirs() throws IOException {

        // Moves the directories listed in the old dirs log back to the repository.
        IOException io = null;

        if (this.oldDirsLogFile.exists()) {          
            List oldDirsList = new ArrayList();
            DataInputStream in = null;
            
                        
            try {
                in = new DataInputStream(new FileInputStream(this.oldDirsLogFile));
                
                // Lines are trimmed and '/' becomes the local separator, matching the paths built
                // in init.
                for (String line; (line = in.readLine()) != null;) {
                    oldDirsList.add(line.trim().replace('/', File.separatorChar));
                }
                
                in.close();
            } finally {
                IOUtils.closeQuietly(in);
            }

            for (int i = 0; i < oldDirsList.size(); i++) {
                String recoveryFolderName = (String) oldDirsList.get(i);
                File recoveryFolder = new File(this.recoveryDirName + recoveryFolderName);
                File repositoryFolder = new File(this.commDirRoot + recoveryFolderName);

                if (recoveryFolder.exists()) {

                    try {
                        MoveAction move = new MoveAction(recoveryFolder, repositoryFolder);
                        executer.perform(TransactionOperationType.TRANSACTION_NON_CRITICAL_STEP, move);
                    } catch (IOException ioException) {
                        if (io == null) {
                            io = ioException;
                        }
                    } catch (InterruptedException inter) {
                    }
                }
            }
            
            // The log is deleted only when every listed directory was moved back, so a failed
            // rollback can be retried from the same log.
            if (io == null) {
                try {
                    DeleteFileAction deleteOldDirsLog = new DeleteFileAction(this.oldDirsLogFile);
                    executer.perform(TransactionOperationType.TRANSACTION_NON_CRITICAL_STEP, deleteOldDirsLog);
                } catch (IOException ioException) {
                    if (io == null) {
                        io = ioException;
                    }
                } catch (InterruptedException inter) {
                }
            }
        }
        
        if (io != null) {
            throw io;
        }
    }

    /**
     * Returns the first IOException instead of throwing it, so one failed move does not stop the
     * others. first is true only at the recovery root, where the marker and the logs are skipped.
     */
    private IOException renameFilesFromRecoveryToRepository(String dir, boolean first, IOException ioException){
        String[] list = new File(dir).list();

        if (list == null) {
            return ioException;
        }
        
        for (int i = 0; i < list.length; i++) {
            String path = dir + list[i];

            /*
             * The ignore file and the logs are only at the root of the
             * recovery folder, so they are skipped on the first level only.
             */
            if (first) {
                if (list[i].toLowerCase(Locale.ENGLISH).equals(ignoreFileName)) {
                    continue;
                }

                if (list[i].toLowerCase(Locale.ENGLISH).equals(oldDirsLogName)) {
                    continue;
                }

                if (list[i].toLowerCase(Locale.ENGLISH).equals(newFilesLogName)) {
                    continue;
                }
            }

            if (!(new File(path)).isDirectory()) {
                File repositoryFile = new File(compilePathFromRecoveryToCommdir(path));
                File recoveryFile = new File(path);

                try {
                    MoveAction move = new MoveAction(recoveryFile, repositoryFile);
                    executer.perform(TransactionOperationType.TRANSACTION_NON_CRITICAL_STEP, move);
                } catch (IOException io) {
                    if(ioException == null){
                        ioException = io;
                    }
                } catch (InterruptedException inter) {
                }
            } else {
                // The accumulated error is passed down and returned, so only the earliest failure
                // in the whole tree survives.
                ioException = renameFilesFromRecoveryToRepository(dir + list[i] + File.separator, false, ioException);
            }
        }
        
        return ioException;
    }
    
    /**
     * Deletes each logged path under commDirRoot and keeps the first failure. The log itself is
     * removed only if every delete succeeded, so a retry can see the same list.
     */
    private void deleteNewFiles() throws IOException {
        IOException io = null;
        
        if (newFilesLog.exists()) {
            List newFilesList = new ArrayList();
            DataInputStream in = null;
            
            try {

                in = new DataInputStream(new FileInputStream(newFilesLog));

                for (String line; (line = in.readLine()) != null;) {
                    newFilesList.add(line.trim().replace('/', File.separatorChar));
                }
                in.close();
            } finally {
                IOUtils.closeQuietly(in);
            }

            for (int i = 0; i < newFilesList.size(); i++) {
                // The log holds paths relative to the repository root.
                File repositoryNewFile = new File(this.commDirRoot + (String) newFilesList.get(i));

                try {
                    DeleteFileAction deleteAction = new DeleteFileAction(repositoryNewFile);
                    executer.perform(TransactionOperationType.TRANSACTION_NON_CRITICAL_STEP, deleteAction);
                } catch (IOException ioException) {
                    if (io == null) {
                        io = ioException;
                    }
                } catch (InterruptedException inter) {
                }
            }
            
            if (io == null) {
                try {
                    DeleteFileAction deleteAction = new DeleteFileAction(newFilesLog);
                    executer.perform(TransactionOperationType.TRANSACTION_NON_CRITICAL_STEP, deleteAction);
                } catch (IOException ioException) {
                    if (io == null) {
                        io = ioException;
                    }
                } catch (InterruptedException inter) {
                }
            }
        }
        
        if(io != null) {
            throw io;
        }
    }
    
    /**
     * There are three cases: an empty or unlistable recovery folder is just deleted; a folder with
     * the ignore file belongs to a commit that finished its moves, so its leftovers are deleted;
     * any other content means a commit stopped midway and is rolled back.
     */
    void recovery() throws IOException {
        
        File recoveryFolder = new File(recoveryDirName);
                
        if (recoveryFolder.exists()) {
            String[] list = recoveryFolder.list();

            if (list == null || list.length == 0) {
                try {
                    DeleteFileAction delete = new DeleteFileAction(recoveryFolder);
                    executer.perform(TransactionOperationType.TRANSACTION_NON_CRITICAL_STEP, delete);
                } catch (IOException ioEx) {
                } catch (InterruptedException inter) {
                } 
            } else {
                if (ignoreFile.exists()) {
                    deleteRecoveryFolderWhenIgnoreExists();
                } else {
                    rollback();
                }
            }
        }
    }

    /**
     * Deletes every entry except the marker, then the marker, then the folder. If any entry delete
     * fails, the marker stays, so the next recovery takes this path again instead of rolling back.
     */
    private void deleteRecoveryFolderWhenIgnoreExists() throws IOException {
        IOException io = null;
        File recoveryFolder = new File(recoveryDirName);
                
        String[] list = recoveryFolder.list();

        for (int i = list.length; --i >= 0;) {
            if (!list[i].toLowerCase(Locale.ENGLISH).equals(ignoreFileName)) {
                File del = new File(recoveryDirName + list[i]);

                try {
                    DeleteFileAction deleteAction = new DeleteFileAction(del);
                    executer.perform(TransactionOperationType.TRANSACTION_NON_CRITICAL_STEP, deleteAction);
                } catch (IOException ioException) {
                    if (io == null) {
                        io = ioException;
                    }
                } catch (InterruptedException inter) {
                }
            }
        }
        
        if (io == null) {
            
            try {
                FileAction action = new DeleteFileAction(ignoreFile);
                executer.perform(TransactionOperationType.TRANSACTION_NON_CRITICAL_STEP, action);

                action = new DeleteFileAction(recoveryDirName);
                executer.perform(TransactionOperationType.TRANSACTION_NON_CRITICAL_STEP, action);
            } catch (IOException ioException) {
                if (io == null) {
                    io = ioException;
                }
            } catch (InterruptedException inter) {
            }
        }
            
        if(io != null){
            throw io;
        }
    }
    
    /**
     * Aborting is a rollback: the transaction folder is removed and anything already moved is
     * restored from recovery.
     */
    void abortTransaction() throws IOException {
        rollback();
    }

}
