package com.telteno.fspmc.ui.av;

import com.telteno.common.awt.Link;
import com.telteno.fspmc.FspmcApi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Common base class for link components used as GUI mode items.
 * The link handles its own actions. Resource strings are looked up with keys
 * in the form of: <em>$VIEW_ID.RESOURCE_ID</em>.
 *
 * @see #getResourceString
 * @see CustomGuiModeView#getId
 */
public abstract class GuiModeLink extends Link implements ActionListener, GuiModeItem
  {
    protected final FspmcApi        fspmc;
    protected final CustomGuiMode      ui;
    protected final CustomGuiModeView view;

    protected GuiModeLink( FspmcApi fspmc, CustomGuiMode ui, CustomGuiModeView view,
                        String label, String tooltip )
      {
        // The fields below are still unset while the Link constructor runs.
        super( label );
        this.fspmc   = fspmc;
        this.ui      = ui;
        this.view    = view;
        this.setToolTipText( tooltip );
        // The link listens to itself, so subclasses only implement actionPerformed and need not
        // register a listener.
        this.addActionListener( this );
      }

    public abstract void actionPerformed( ActionEvent e );

    public void update() {}
    public void dispose() {}

    protected String getResourceString( String resourceId )
      {
        // For example, a view with id "summary" and resource id "title" uses the key
        // "summary.title".
        return ui.getGuiModeDefinition().getResourceString( view.getId() + '.' + resourceId );
      }
  }
