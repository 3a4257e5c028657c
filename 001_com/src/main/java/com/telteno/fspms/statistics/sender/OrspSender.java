/*
 * Sends the payload by handing it to an external program. The payload is written through the
 * wrapped FileSender. finishSending closes that file, reads the comma-separated http_proxies list
 * from the AUA properties file and writes it as server/http_proxy into orspclient.ini in
 * senderDir. It then clears the program's data folder and runs the sup executable on the payload
 * file. An unreadable proxy setting and a failed cleanup are only logged. A failure to write the
 * ini file or to run the command propagates to the caller.
 */
package com.telteno.fspms.statistics.sender;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ClassUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.Platform;
import com.telteno.commons.java.io.ClosingUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.Executor;
import org.apache.commons.vfs.AllFileSelector;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OrspSender implements Sender {

    private static final Logger logger = LoggerFactory.getLogger(ClassUtils.thisClass());

    private final FileSystemManager fileSystemManager;

    private final FileSender fileSender;

    private final Executor executor;

    private final File senderDir;

    private final File auaConfigFile;

    /**
     * Built once: the sup executable in senderDir (sup.exe on Windows) with -s and the absolute
     * path of the file sender's file.
     */
    private final CommandLine commandLine;

    public OrspSender(FileSystemManager fileSystemManager, FileSender fileSender,
            Executor executor, File senderDir, File auaConfigFile) {
        AssertUtils.checkParamIsNotNull(fileSystemManager);
        AssertUtils.checkParamIsNotNull(fileSender);
        AssertUtils.checkParamIsNotNull(executor);
        AssertUtils.checkParamIsNotNull(senderDir);
        AssertUtils.checkParamIsNotNull(auaConfigFile);
        this.fileSystemManager = fileSystemManager;
        this.fileSender = fileSender;
        this.executor = executor;
        this.senderDir = senderDir;
        this.auaConfigFile = auaConfigFile;
        commandLine = new CommandLine(new File(senderDir, getExecutableName()));
        commandLine.addArgument("-s");
        commandLine.addArgument(fileSender.getFile().getAbsolutePath());
    }

    private String getExecutableName() {
        return Platform.currentPlatform().isWindows() ? "sup.exe" : "sup";
    }

    public OutputStream startSending() throws IOException {
        return fileSender.startSending();
    }

    public void finishSending() throws IOException {
        // Closes the payload file before the proxy setup and before the external run that takes
        // this file.
        fileSender.finishSending();
        List<String> proxies;
        try {
            proxies = getAuaProxies();
        } catch (IOException e) {
            // An unreadable AUA config does not stop the send; the proxy setting is then written
            // as an empty string.
            logger.error("Cannot read AUA HTTP proxy setting, falling back to no proxy:", e);
            proxies = Collections.emptyList();
        }
        StringBuilder proxyListBuilder = new StringBuilder();
        StringBuilder proxyListWithoutPasswordsBuilder = new StringBuilder();
        for (String proxy : proxies) {
            if (proxyListBuilder.length() > 0) {
                proxyListBuilder.append(';');
                proxyListWithoutPasswordsBuilder.append(';');
            }
            if (!StringUtils.isNullOrEmpty(proxy) && !proxy.startsWith("http://") && !proxy.startsWith("https://")) {
                proxyListBuilder.append("http://");
            }
            proxyListBuilder.append(proxy);
            proxyListWithoutPasswordsBuilder.append(proxy.replaceAll("((?:https?://)?[^:]*:)[^@]*(@.*)", "$1********$2"));
        }
        String proxyList = proxyListBuilder.toString();
        String proxyListWithoutPasswords = proxyListWithoutPasswordsBuilder.toString();
        // An IOException here propagates and skips both the data cleanup and the run.
        setOrspProxy(proxyList);
        logger.info("Sending using HTTP proxies: '{}'", proxyListWithoutPasswords);
        // Cleanup failures are only logged, so the program still runs.
        deleteOrspData();
        // Runs the prepared command through the Commons Exec executor; any IOException it raises
        // reaches the caller.
        executor.execute(commandLine);
    }

    private List<String> getAuaProxies() throws IOException {
        InputStream in = null;
        try {
            FileObject fileObject = fileSystemManager.toFileObject(auaConfigFile);
            in = fileObject.getContent().getInputStream();
            Properties auaConfig = new Properties();
            auaConfig.load(in);
            // Closed explicitly so that a close error is reported; closeQuietly in finally covers
            // failures before this point.
            in.close();
            // Splits on commas with any surrounding whitespace and drops trailing empty entries. A
            // missing property yields one empty entry, which counts as no proxies.
            String[] proxies = auaConfig.getProperty("http_proxies", "").split("\\s*,\\s*");
            if (proxies.length == 0 || (proxies.length == 1 && StringUtils.isNullOrEmpty(proxies[0]))) {
                return Collections.emptyList();
            } else {
                return Arrays.asList(proxies);
            }
        } finally {
            ClosingUtils.closeQuietly(in);
        }
    }

    private void setOrspProxy(String proxy) throws IOException {
        IniFile iniFile = getOrspClientIni();
        // The whole ini content read by getOrspClientIni is written back to the same file with
        // this one key set.
        iniFile.setString("server", "http_proxy", proxy);
        OutputStream out = null;
        try {
            FileObject fileObject = fileSystemManager.toFileObject(new File(senderDir, "orspclient.ini"));
            out = fileObject.getContent().getOutputStream();
            iniFile.writeTo(out);
            out.close();
        } finally {
            ClosingUtils.closeQuietly(out);
        }
    }

    private void deleteOrspData() {
        try {
            IniFile iniFile = getOrspClientIni();
            // A blank common/orsp_data_dir falls back to the orsp_data folder inside senderDir.
            String orspDataDirPath = iniFile.getString("common", "orsp_data_dir");
            File orspDataDir;
            if (StringUtils.isNullOrEmpty(orspDataDirPath)) {
                orspDataDir = new File(senderDir, "orsp_data");
            } else {
                orspDataDir = new File(orspDataDirPath);
            }
            FileObject orspDataDirFileObject = fileSystemManager.toFileObject(orspDataDir);
            // AllFileSelector selects the folder and everything under it.
            orspDataDirFileObject.delete(new AllFileSelector());
        } catch (IOException ex) {
            logger.warn("Cannot delete ORSP data folder", ex);
        }
    }

    /**
     * Reads the file again on each call, so deleteOrspData sees what setOrspProxy has just
     * written.
     */
    private IniFile getOrspClientIni() throws IOException {
        InputStream in = null;
        try {
            FileObject fileObject = fileSystemManager.toFileObject(new File(senderDir, "orspclient.ini"));
            in = fileObject.getContent().getInputStream();
            IniFile iniFile = new IniFile(in);
            in.close();
            return iniFile;
        } finally {
            ClosingUtils.closeQuietly(in);
        }
    }
}
