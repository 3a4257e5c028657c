package com.telteno.fspmc.ui.av;

import com.telteno.common.util.Oid;
import com.telteno.fsa.comm.service.dbupdate.DbDefinition;
import com.telteno.fspmc.FspmcApi;

import java.util.Set;

import javax.swing.Icon;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Definition of the custom GUI mode. An object implementing this is able to supply
 * locale-specific information and data models to the custom GUI mode.
 */
public interface GuiModeDefinition
  {
    // General data
    public int getFileVersion();
    /**
     * Appended to property names by CustomGuiMode, so a changed id loses access to values stored
     * under the old one.
     */
    public String getId();
    public String getName();
    public int getMnemonic();
    public String getDescription();

    // Resources
    public Element getRootElement();
    /**
     * Looked up with a view's "name-id" attribute for tab names, and with "VIEW_ID.RESOURCE_ID"
     * keys by GuiModeLink.
     */
    public String getResourceString( String id );
    public String getResourceString( String id, boolean allowMissing );
    public Icon getResourceIcon( String id );

    // Data models
    public DbDefinition createDbDefinition( Element definitionNode );
    public void addOidsToBeCached( FspmcApi fspmc, Set<Oid> oids );
    public void addOidsFromTree( FspmcApi fspmc, Node tree, Set<Oid> oids );
  }
