/*
 * Defines how the quarantine actions editor fetches the quarantined objects of one domain from a
 * server.
 */
package com.telteno.fsav.quarantine;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.fspms.api.QuarantinedObject;

import java.util.List;

public interface QuarantineLoader {

    List<QuarantinedObject> getQuarantineContentForDomain(Domain domain);
}
