/*
 * Loads exactly one host message from one package location. The first call to next opens the
 * location's stream, parses it for the location's first identity as a Host, and closes the stream.
 * Every later call returns null.
 */
package com.telteno.fsa.hostmessage;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.comm.PackageLocation;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

final class SingleHostMessageLoader implements HostMessageLoader {

   private final HostMessageParser parser;
   private final HostMessageType messageType;
   private final PackageLocation location;
   private boolean consumed;

   SingleHostMessageLoader(HostMessageType messageType, HostMessageParser parser, PackageLocation location) {
      this.messageType = messageType;
      this.parser = parser;
      this.location = location;
   }

   public HostMessageType getMessageType() {
      return messageType;
   }

   public int getApproxPackagesCount() {
      return 1;
   }

   public HostMessage next() throws IOException {
      if (consumed) {
         return null;
      }
      // Set before the stream is opened, so if opening or parsing throws, later calls still return
      // null instead of retrying.
      consumed = true;
      InputStream in = null;
      try {
         in = location.openInputStream();
         return parser.parse((Host) location.getIdentities()[0], location, -1L, in);
      } finally {
         IOUtils.closeQuietly(in);
      }
   }

   public void close() {
   }

}
