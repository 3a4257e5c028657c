/*
 * Sends the host-data commands of the HTTP connection: get, enumerate, delete and acknowledge.
 * Each command builds its URL with FSMSRequestCompiler, checks the connection through the
 * HttpManager and opens a POST request. It then writes a text body of one entry per line and reads
 * the response code. A write failure on the body is rethrown as an FIOException with a resource
 * message. A code other than OK becomes an FSMSResponseCodeException. Host IDs come from walking
 * each Domain tree depth-first, parent before children, and writing the ID of every Host found.
 * Get and enumerate return a stream over the response body. Delete and acknowledge are refused in
 * read-only mode.
 */
package com.telteno.fsa.comm.http.service;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.io.FIOException;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.EmptyMultiplePackageInputStream;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.comm.http.EnumerateHttpHostInputStream;
import com.telteno.fsa.comm.http.FSMSRequestCompiler;
import com.telteno.fsa.comm.http.FSMSResponseCode;
import com.telteno.fsa.comm.http.FSMSResponseCodeException;
import com.telteno.fsa.comm.http.HttpGetHostInputStream;
import com.telteno.fsa.comm.http.HttpManager;
import com.telteno.fsa.comm.http.RequestInfo;
import com.telteno.fsa.comm.service.HostDataServicePrv;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.ListIterator;

public class HttpHostDataServicePrv implements HostDataServicePrv {

    private final FsaPrivateApi fsa;
    private final HttpManager manager;

    public HttpHostDataServicePrv(final FsaPrivateApi fsa, final HttpManager manager) {
        this.fsa = fsa;
        this.manager = manager;
    }

    /**
     * Always sends a request, even when the domains contain no host.
     */
    public MultiplePackageInputStream enumerateHostData(final List<? extends Domain> list, final int packageTypeID, boolean isFolderNeeded) throws IOException {
        return getEnumerateHD(list, packageTypeID, isFolderNeeded);
    }

    /**
     * Takes the array path of getHD; folders are not requested.
     */
    public MultiplePackageInputStream getHostData(final Domain[] list, final int packageTypeID) throws IOException {
        return getHD(true, list, null, packageTypeID, false);
    }

    public MultiplePackageInputStream getHostData(final List<? extends Domain> list, final int packageTypeID, boolean isFolderNeeded) throws IOException {
        return getHD(false, null, list, packageTypeID, isFolderNeeded);
    }

    /**
     * arrayIsEntering selects which of list and listForSecondCommand is read; the other one may be
     * null.
     */
    private MultiplePackageInputStream getHD(final boolean arrayIsEntering, final Domain[] list, final List<? extends Domain> listForSecondCommand, final int packageTypeID, boolean isFolderNeeded) throws IOException {
        // When no Host exists anywhere in the given trees, an empty stream is returned and no
        // request is sent.
        if (!isAnyHostInDomains(list, listForSecondCommand, arrayIsEntering)) {
            return new EmptyMultiplePackageInputStream();
        }
        // The third argument is 2 here and 1 in getEnumerateHD; apart from that and the empty-tree
        // check, both requests are built the same way.
        final String url = FSMSRequestCompiler.compileGetHostData(manager, packageTypeID, 2, isFolderNeeded);

        manager.checkConnection();
        final RequestInfo requestInfo = new RequestInfo(url, "GetHostData");

        HttpURLConnection http = manager.preparePostRequest(requestInfo);

        final OutputStream hostOutput = manager.getOutputStream(http);
        final DataOutputStream dataHostOutput = new DataOutputStream(hostOutput);
        try {
            if (arrayIsEntering) {
                for (final Domain domain : list) {
                    addHost(domain, dataHostOutput);
                }
            } else {
                for (final Domain domain : listForSecondCommand) {
                    addHost(domain, dataHostOutput);
                }
            }
        } catch (IOException ex) {
            throw new FIOException(ResourceUtils.getDefaultResourceString("InvalidDataFormatGetHostDataCommand"), ex, ResourceUtils.getResourceString("InvalidDataFormatGetHostDataCommand"));
        }

        int code = manager.getResponseCode(http);
        if (code != FSMSResponseCode.FSMS_ADM_OK) {
            // For get requests CONFLICT is not in this list, so it gets the two-argument
            // exception, unlike in delete and acknowledge.
            if (code == FSMSResponseCode.FSMS_ADM_BUSY || code == FSMSResponseCode.FSMS_ADM_ERROR || code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED || code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) {
                throw new FSMSResponseCodeException(code);
            } else {
                throw new FSMSResponseCodeException(true, code);
            }
        }
        // The response body is passed on unread; the returned stream parses the packages from it.
        final InputStream in = manager.getInputStream(http);
        return new HttpGetHostInputStream(in, packageTypeID, fsa.getDomainManagerPrv(), manager, isFolderNeeded);
    }

    /**
     * Passes true, so the list is written by deleteHosts(List) and the array argument stays null.
     */
    public void deleteHostData(final List list, final int packageTypeID) throws IOException, IllegalArgumentException {
        deleteHostData(true, list, null, packageTypeID);
    }

    /**
     * The read-only check comes first, so a refused call opens no connection. true writes
     * listForDeleteCommand; false writes the Domain array.
     */
    public void deleteHostData(final boolean arrayIsEntering, final List listForDeleteCommand, final Domain[] list, final int packageTypeID) throws IOException, IllegalArgumentException {

        if (fsa.getSessionManagerPrv().isReadOnlyMode()) {
            throw new IllegalArgumentException("operation is not allowed in read-only mode");
        }

        final String url = FSMSRequestCompiler.compileDeleteHostData(manager, packageTypeID);

        manager.checkConnection();
        final RequestInfo requestInfo = new RequestInfo(url, "DeleteHostData");

        HttpURLConnection http = manager.preparePostRequest(requestInfo);

        final OutputStream hostOutput = manager.getOutputStream(http);
        final DataOutputStream dataHostOutput = new DataOutputStream(hostOutput);
        try {
            if (arrayIsEntering) {
                deleteHosts(listForDeleteCommand, dataHostOutput);
            } else {
                deleteHosts(list, dataHostOutput);
            }
        } catch (IOException ex) {
            throw new FIOException(ResourceUtils.getDefaultResourceString("InvalidDataFormatDeleteHostDataCommand"), ex, ResourceUtils.getResourceString("InvalidDataFormatDeleteHostDataCommand"));
        }

        int code = manager.getResponseCode(http);
        if (code != FSMSResponseCode.FSMS_ADM_OK) {
            // Here CONFLICT is among the codes given the one-argument exception.
            if (code == FSMSResponseCode.FSMS_ADM_BUSY || code == FSMSResponseCode.FSMS_ADM_ERROR || code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED || code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID || code == FSMSResponseCode.FSMS_ADM_CONFLICT) {
                throw new FSMSResponseCodeException(code);
            } else {
                throw new FSMSResponseCodeException(true, code);
            }
        }
    }

    /**
     * Passes true, so each list element is written as a package location by ackInputContentList.
     */
    public void ackHostData(final List listForDeleteCommand, final int packageTypeID, final boolean deleteContents) throws IOException, IllegalArgumentException {
        ackHostData(true, listForDeleteCommand, null, packageTypeID, deleteContents);
    }

    private void ackHostData(final boolean arrayIsEntering, final List listForDeleteCommand, final Domain[] list, final int packageTypeID, final boolean deleteContents) throws IOException, IllegalArgumentException {

        if (fsa.getSessionManagerPrv().isReadOnlyMode()) {
            throw new IllegalArgumentException("operation is not allowed in read-only mode");
        }

        // Only TRAP and AV_REPORT packages can be acknowledged; any other type is rejected before
        // a URL is built or the connection is touched.
        if (packageTypeID != PackageTypes.TRAP
                && packageTypeID != PackageTypes.AV_REPORT) {
            throw new IllegalArgumentException("This type of package command is not support");
        }

        // deleteContents is carried only in the URL; the body is the same either way.
        final String url = FSMSRequestCompiler.compileAckHostData(manager, packageTypeID, deleteContents);

        manager.checkConnection();
        final RequestInfo requestInfo = new RequestInfo(url, "AckHostData");

        HttpURLConnection http = manager.preparePostRequest(requestInfo);

        final OutputStream hostOutput = manager.getOutputStream(http);
        final DataOutputStream dataHostOutput = new DataOutputStream(hostOutput);
        try {
            if (arrayIsEntering) {
                ackInputContentList(listForDeleteCommand, dataHostOutput);
            } else {
                ackInputContentDomains(list, dataHostOutput);
            }
        } catch (IOException ex) {
            throw new FIOException(ResourceUtils.getDefaultResourceString("InvalidDataFormatDeleteHostDataCommand"), ex, ResourceUtils.getResourceString("InvalidDataFormatDeleteHostDataCommand"));
        }

        int code = manager.getResponseCode(http);
        if (code != FSMSResponseCode.FSMS_ADM_OK) {
            if (code == FSMSResponseCode.FSMS_ADM_BUSY || code == FSMSResponseCode.FSMS_ADM_ERROR || code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED || code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID || code == FSMSResponseCode.FSMS_ADM_CONFLICT) {
                throw new FSMSResponseCodeException(code);
            } else {
                throw new FSMSResponseCodeException(true, code);
            }
        }
    }

    /**
     * Every element must be a PackageLocation. The first identity is either a Domain, whose ID
     * string is used, or a String. Example: identity with ID H1 and location name p7 writes the
     * line H1/p7.
     */
    private void ackInputContentList(final List list, final DataOutputStream out) throws IOException {
        final ListIterator iterator = list.listIterator();
        while (iterator.hasNext()) {
            final PackageLocation location = (PackageLocation) iterator.next();
            final Object obj = location.getIdentities()[0];
            final String str;
            if (obj instanceof Domain) {
                str = ((Domain) obj).getIDString();
            } else {
                str = (String) obj;
            }
            out.writeBytes(str);
            out.writeBytes("/");
            out.writeBytes(location.getName());
            out.writeBytes("\n");

        }
    }

    private void ackInputContentDomains(final Domain[] list, final DataOutputStream out) throws IOException {
        for (final Domain domain : list) {
            innerAckInputContentDomains(domain, out);
        }
    }

    /**
     * Non-host nodes write nothing, but their children are still visited, so hosts nested at any
     * depth are included.
     */
    private void innerAckInputContentDomains(final Domain domain, final DataOutputStream out) throws IOException {
        if (domain instanceof Host) {
            out.writeBytes(domain.getIDString());
            out.writeBytes("\n");
        }
        for (int i = 0; i < domain.getChildCount(); i++) {
            innerAckInputContentDomains(domain.getChildAt(i), out);
        }
    }

    /**
     * Stops at the first host found; an empty array or list gives false.
     */
    private boolean isAnyHostInDomains(final Domain[] list, final List<? extends Domain> list2, final boolean arrayIsEntering) {
        if (arrayIsEntering) {
            for (final Domain domain : list) {
                if (isAnyHostInDomain(domain)) {
                    return true;
                }
            }
        } else {
            for (final Domain domain : list2) {
                if (isAnyHostInDomain(domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isAnyHostInDomain(final Domain domain) {
        if (domain instanceof Host) {
            return true;
        }
        for (int i = 0; i < domain.getChildCount(); i++) {
            if (isAnyHostInDomain(domain.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A host's own children are visited too, so a host that has hosts below it writes its ID
     * before theirs.
     */
    private void addHost(final Domain domain, final DataOutputStream out) throws IOException {
        if (domain instanceof Host) {
            out.writeBytes(domain.getIDString());
            out.writeBytes("\n");
        }
        for (int i = 0; i < domain.getChildCount(); i++) {
            addHost(domain.getChildAt(i), out);
        }
    }

    /**
     * Elements may be mixed. A PackageLocation writes one id/name line, like ackInputContentList.
     * A Domain writes the IDs of all its hosts. Elements of any other type are skipped without
     * error.
     */
    private void deleteHosts(final List list, final DataOutputStream out) throws IOException {
        final ListIterator iterator = list.listIterator();
        while (iterator.hasNext()) {
            final Object iter = iterator.next();
            if (iter instanceof PackageLocation) {

                final PackageLocation location = (PackageLocation) iter;
                final Object obj = location.getIdentities()[0];
                final String str;
                if (obj instanceof Domain) {
                    str = ((Domain) obj).getIDString();
                } else {
                    str = (String) obj;
                }
                out.writeBytes(str);
                out.writeBytes("/");
                out.writeBytes(location.getName());
                out.writeBytes("\n");

            } else if (iter instanceof Domain) {
                deleteHost((Domain) iter, out);
            }
        }
    }

    /**
     * Used by the false branch of deleteHostData; every host in each tree is written, one ID per
     * line.
     */
    private void deleteHosts(final Domain[] list, final DataOutputStream out) throws IOException {
        for (final Domain domain : list) {
            deleteHost(domain, out);
        }
    }

    private void deleteHost(final Domain domain, final DataOutputStream out) throws IOException {
        if (domain instanceof Host) {
            out.writeBytes(domain.getIDString());
            out.writeBytes("\n");
        }
        for (int i = 0; i < domain.getChildCount(); i++) {
            deleteHost(domain.getChildAt(i), out);
        }
    }

    /**
     * Unlike getHD, there is no empty-tree check, so an empty list or trees without hosts still
     * send a request with an empty body.
     */
    private MultiplePackageInputStream getEnumerateHD(final List<? extends Domain> list, final int packageTypeID, boolean isFolderNeeded) throws IOException {

        final String url = FSMSRequestCompiler.compileGetHostData(manager, packageTypeID,
                1, isFolderNeeded);

        manager.checkConnection();
        final RequestInfo getHostDataRequestInfo = new RequestInfo(url, "GetHostData");

        HttpURLConnection http = manager.preparePostRequest(getHostDataRequestInfo);

        final OutputStream hostOutput = manager.getOutputStream(http);
        final DataOutputStream dataHostOutput = new DataOutputStream(hostOutput);
        try {
            for (final Domain domain : list) {
                addHost(domain, dataHostOutput);
            }
        } catch (IOException ex) {
            throw new FIOException(ResourceUtils.getDefaultResourceString("InvalidDataFormatGetHostDataCommand"), ex, ResourceUtils.getResourceString("InvalidDataFormatGetHostDataCommand"));
        }

        final int code = manager.getResponseCode(http);
        if (code != FSMSResponseCode.FSMS_ADM_OK) {
            if (code == FSMSResponseCode.FSMS_ADM_BUSY || code == FSMSResponseCode.FSMS_ADM_ERROR || code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED || code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED || code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) {
                throw new FSMSResponseCodeException(code);
            } else {
                throw new FSMSResponseCodeException(true, code);
            }
        }
        final InputStream in = manager.getInputStream(http);
        // The response body is read by EnumerateHttpHostInputStream instead of
        // HttpGetHostInputStream, with the same arguments.
        return new EnumerateHttpHostInputStream(in, packageTypeID, fsa.getDomainManagerPrv(), manager, isFolderNeeded);
    }

}
