package com.telteno.fsa.extension;

import com.telteno.common.app.Module;

/**
 * Module of type <code>Extension</code> is a <code>Module</code> that can be used
 * to extend or provide new functionality to FSA. Installation <code>Extension</code>s
 * provide the additional functionality applied during various installation or
 * uninstallation operations.
 */
public interface Extension extends Module {
}
