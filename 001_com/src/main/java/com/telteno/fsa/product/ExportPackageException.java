/*
 * Checked exception for export-package failures that carries both a loggable message and a
 * separate message meant for the user.
 */
package com.telteno.fsa.product;

import com.telteno.common.lang.FException;

public final class ExportPackageException extends FException {

  public ExportPackageException(String loggableMessage, String userMessage) {
    super(loggableMessage, userMessage);
  }

  public ExportPackageException(String loggableMessage, Throwable cause, String userMsg) {
    super(loggableMessage, cause, userMsg);
  }
}
