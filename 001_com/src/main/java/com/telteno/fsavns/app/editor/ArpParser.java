/*
 * Parses one host's report, which IniFile reads as sections: a header section whose format entry
 * must be 1, and one section per application, named by its digest, with name, version, publisher
 * and description entries. Each section with a decodable name is merged into the ArpLoader. If the
 * digest already has an Application in the hidden or shown map, the host is added to it; otherwise
 * a new one is filed according to whether the digest is known. The single IniFile is reused and
 * emptied at the start of every parse.
 */
package com.telteno.fsavns.app.editor;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.shaded.common.util.IniFile;
import com.telteno.shaded.common.util.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class ArpParser {
  static IniFile.ByteString
          HEADER = new IniFile.ByteString("header"),
          FORMAT = new IniFile.ByteString("format"),
          NAME = new IniFile.ByteString("name"),
          VERSION = new IniFile.ByteString("version"),
          PUBLISHER = new IniFile.ByteString("publisher"),
          DESCRIPTION = new IniFile.ByteString("description");

  static final String IncorrectlyUTF8 = Resources.get("incorrectlyUTF8");
  private ArpLoader loader;
  private IniFile ini;

  ArpParser(ArpLoader loader) {
    this.loader = loader;
    this.ini = new IniFile();
  }

  void clear() {
    ini.removeAll();
  }

  void parse(Host host, InputStream in) throws IOException, InvalidArpFormatException {
    this.clear();
    // IOException, InvalidArpFormatException and ThreadDeath pass through unchanged; any other
    // failure while loading or checking is wrapped as a loading error for this host.
    try {
      ini.load(in);
      checkFormatValidity(host);
      in.close();
    }
    catch(IOException io) {
      throw io;
    }
    catch(InvalidArpFormatException ex) {
      throw ex;
    }
    catch(ThreadDeath death) {
      throw death;
    }
    catch(Throwable ex) {
      throw InvalidArpFormatException.getLoadingErrorException(host, ex);
    }
    finally {
      if(in != null) {
        try {
          in.close();
        }
        catch (IOException ex1) {
        }
      }
    }
  }

  private void checkFormatValidity(Host host) throws
          InvalidArpFormatException {
    try {
      // A format value that cannot be parsed as a number, or a NullPointerException from the
      // lookup, is reported as an absent version.
      int format = ini.getInt(HEADER, FORMAT);
      if(format != 1) {
        throw InvalidArpFormatException.getInvalidFormatException(host, new
                Integer(format));
      }
    }
    catch(NumberFormatException ex) {
      throw InvalidArpFormatException.getVersionIsAbsentException(host);
    }
    catch(NullPointerException ex) {
      throw InvalidArpFormatException.getVersionIsAbsentException(host);
    }
    int nameIsEmpty = 0;
    Set set = ini.getSectionSet();
    for(Iterator it = set.iterator(); it.hasNext();) {
      IniFile.ByteString digestObject = (IniFile.ByteString)it.next();
      if(!digestObject.equals(HEADER)) {
        Map section = ini.getSection(digestObject);
        String exeName = getExeEntryValue(host, section);
        if(exeName != null) {
          String version = getEntryValue(host, section, VERSION);
          String publisher = getEntryValue(host, section, PUBLISHER);
          String description = getEntryValue(host, section, DESCRIPTION);
          String digest = digestObject.toString();
          // Hidden is checked before shown, so hosts reporting the same digest share one
          // Application. For hosts A then B reporting digest d, A's parse creates it and B is
          // added to it.
          Application app = loader.containedInHiddenMap(digest);
          if(app != null) {
            app.addHost(host);
            continue;
          }
          app = loader.containedInShownMap(digest);
          if(app != null) {
            app.addHost(host);
            continue;
          }

          app = new Application(host, digest, exeName, version, publisher, description);
          if(loader.containedInKnownApplicationSet(digest)) {
            loader.addApplicationToShownMap(digest, app);
          }
          else {
            loader.addApplicationToHiddenMap(digest, app);
          }
        }
        else {
          nameIsEmpty++;
        }
      }
    }
    // Sections without a usable name are only counted, so the valid ones are already in the loader
    // when this exception is thrown; two such sections give a count of 2.
    if(nameIsEmpty > 0) {
      throw InvalidArpFormatException.getExeNameMissingException(new Integer(nameIsEmpty),
              host);
    }
  }

  private String getExeEntryValue(Host host, Map section) {
    try {
      return IniFile.getUTF8String(section, NAME);
    }
    catch (UTFDataFormatException ex) {
      // an undecodable name counts as missing
    }
    return null;
  }


  private String getEntryValue(Host host, Map section, IniFile.ByteString entryName) {
    try {
      return IniFile.getUTF8String(section, entryName);
    }
    catch (UTFDataFormatException ex) {
      return IncorrectlyUTF8;
    }
  }

}
