/*
 * Column positions in the certificate table, and the session property key for the certificate
 * directory.
 */
package com.telteno.fsa.policy.editors.pki;

interface PKICertificatesConstants {
    int IndexColumnInd = 0;
    int CertificateColumnInd = 2;
    int CommentColumnInd = 3;

    String CertDirProperty = "fsa.pki.certDir";
}
