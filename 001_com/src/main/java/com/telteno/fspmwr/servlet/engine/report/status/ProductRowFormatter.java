/*
 * Callback that receives one host's product version OID id, host name, product name-and-version
 * text and commdir id.
 */
package com.telteno.fspmwr.servlet.engine.report.status;

public interface ProductRowFormatter {

  public void addProductInfo(int productVersionOidId,
                             String hostName,
                             String productNameAndVersion,
                             int commdirId);
}
