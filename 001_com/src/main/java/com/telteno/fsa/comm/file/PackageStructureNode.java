/*
 * Holds one package location with its content read ahead by ParallelReaderThread; in is null when
 * the file could not be read, and both fields are reassigned when the node is reused.
 */
package com.telteno.fsa.comm.file;

import com.telteno.common.io.FByteArrayInputStream;

final class PackageStructureNode
{
  FilePackageLocation location = null;
  FByteArrayInputStream in = null;

  PackageStructureNode(FilePackageLocation location)
  {
    this.location = location;
  }

  PackageStructureNode(FilePackageLocation location,
                       FByteArrayInputStream in)
  {
    this.in = in;
    this.location = location;
  }

  public String toString()
  {
    return "in = "+ in+" ; location "+location;
  }
}
