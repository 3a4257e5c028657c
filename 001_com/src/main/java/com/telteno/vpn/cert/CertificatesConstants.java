/*
 * Column positions in the certificate table and the session property that holds the last
 * certificate directory.
 */
package com.telteno.vpn.cert;

interface CertificatesConstants
{

    public static final int IndexColumnInd = 0;
    public static final int CertificateColumnInd = 2;
    public static final int CommentColumnInd = 3;
    public static final String CertDirProperty = "VPN.CertDir";
}
