/*
 * Shows a scrollable column of clickable action links, each with an HTML description below it, and
 * keeps every link in step with its Swing Action. initUI adds the core links and a tree-selection
 * listener. In a writable session whose root domain has no children, it first creates a blinking
 * label. The label is attached beside the autodiscovery link, starts blinking when the main frame
 * opens, and is removed on the first domain insert, a click on a core link, or after a minute.
 * Links are indexed by action command for getLink, and description hyperlinks open the default
 * browser after an optional host rewrite.
 */
package com.telteno.fsa.ui;

import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTextPane;
import com.telteno.shaded.common.awt.Link;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * The view's container is the scroll pane, and the LayerPanel inside it holds the link panels
 * stacked one per grid row.
 */
public final class InstallationView extends FSAView implements ActionCommands
{
    public static final String VIEW_ID = "InstallationView";

    private static final boolean DEBUG = false;
    private static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * One editor kit is shared by every ActionLinkPanel, both as the text pane's kit and to create
     * and parse description documents.
     */
    private static final HTMLEditorKit kit = new HTMLEditorKit();

    /**
     * The main component of this view: a container with the ActionLinkPanels.
     */
    private final LayerPanel layer = new LayerPanel();

    /**
     * The main container for this view, returned by getContainer().
     */
    private final FScrollPane scrollPane = new FScrollPane(
                                       layer,
                                       ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                       ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    /**
     * Filled only by addLink and only for non-null commands. A second link with the same command
     * replaces the map entry, but the earlier panel stays in the layer.
     */
    private final HashMap actionCommandToLinkMap = new HashMap(7);

    /**
     * Next free grid row in the layer. addLink uses and then increments it, so links appear top to
     * bottom in the order they are added.
     */
    private int row = 0;

    /**
     *  The blinking "Start by clicking here" text in the "autodiscover" "link".
     */
    private FLabel startByClickingHereLabel = null;

    /**
     * Blinking timer used by the "Start by clicking here".
     */
    private Timer blinkingTimer;

    /**
     * Only styling is set up here. Links, the blinking label and the listeners are created later
     * by initUI.
     */
    InstallationView(final FsaPrivateApi fsa)
    {
        super(fsa);
        createUI();
    }

    public String getID()
    {
        return VIEW_ID;
    }

    private void createUI()
    {
        // Viewport and layer take the tree background colour, so the view blends with the domain
        // tree.
        scrollPane.getViewport().setBackground(
            UIManager.getColor("Tree.background"));
        // Mask 5 is the value adjustBorderMask uses when the message view is hidden.
        scrollPane.setBorderMask(5);
        layer.setBackground(UIManager.getColor("Tree.background"));
    }

    /**
     * The label is created before initCoreLinks because addLink attaches it only if it already
     * exists when the autodiscovery link is added.
     */
    public void initUI()
    {
        final DomainManagerPrv domainManager = fsa.getDomainManagerPrv();
        final GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
        final SuperDomain rootDomain = domainManager.getRootDomain();

        // Need to create "Start by clicking here" blinking text for first time running FSA?
        if (!rootDomain.hasChildren() &&
            !fsa.getSessionManager().isReadOnlyMode())
        {
            // Created only for a first run: no domains under the root and a session that is not
            // read-only.
            startByClickingHereLabel = new FLabel(
                                        Resources.get("startByClickingHere"));
            final Font font = startByClickingHereLabel.getFont();
            startByClickingHereLabel.setFont(
                        font.deriveFont(font.getStyle() | Font.BOLD));
            // White is shown only until the timer's first tick, which switches to the red-to-pink
            // colours computed below.
            startByClickingHereLabel.setForeground(Color.white);

            // Timer that creates the blinking effect of "Start by clicking here"
            blinkingTimer =
                new Timer(1, new ActionListener()
                    {
                        // Green and blue channels of the label colour. They move in steps of delta
                        // and stay between 0 and 180 inclusive.
                        private int brightness = 0;
                        private int delta = 4;

                        // Holds either -1 (not used yet)
                        // or the request time of the first blink
                        private long startTime = -1;

                        // The first tick only records the start time. A tick more than 60000 ms
                        // later removes the label, which also stops this timer.
                        public void actionPerformed(final ActionEvent e)
                        {
                            if (startTime == -1)
                            {
                                startTime = System.currentTimeMillis();
                            }
                            else if (System.currentTimeMillis() - startTime > 60000)
                            {
                                deleteStartByClickingHere();
                            }

                            // The label may have been removed during this tick or earlier by
                            // another path, so the colour is changed only while it still exists.
                            if (startByClickingHereLabel != null)
                            {
                                brightness += delta;
                                // When a step leaves 0..180, the direction flips and the step is
                                // undone. For example, 180 + 4 = 184 gives delta -4 and brightness
                                // 180 again, and 0 - 4 = -4 gives delta 4 and brightness 0.
                                if (brightness > 180 || brightness < 0)
                                {
                                    delta = -delta;
                                    brightness += delta;
                                }
                                startByClickingHereLabel.setForeground(
                                        new Color(255, brightness, brightness));
                            }
                        } // actionPerformed
                    });

            // Start the blinking of the text when the main window opens.
            // The GUI might not be visible yet at this point.
            guiManager.getMainFrame().addWindowListener(new WindowAdapter()
                {
                    // The listener removes itself after the first open, so the timer is started
                    // only once.
                    public void windowOpened(final WindowEvent e)
                    {
                        blinkingTimer.start();
                        guiManager.getMainFrame().removeWindowListener(this);
                    }
                });

            // Delete "Start by clicking here" when first domain is added
            domainManager.addDomainStructureListener(
                new DomainStructureAdapter()
                {
                    // The listener unregisters after the first insertion, since the label is gone
                    // from then on.
                    public void domainsInserted(final DomainStructureEvent event)
                    {
                        deleteStartByClickingHere();
                        domainManager.removeDomainStructureListener(this);
                    }
                });

        } // if (autodiscover "Start by clicking here"

        // Both steps run in every session mode; only the label setup above depends on the mode.
        initCoreLinks();
        addDelayedSelectionListener();
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
    * Delete "Start by clicking here" blinking text
    */
    private void deleteStartByClickingHere()
    {
        // The null check lets this be called repeatedly: from the timer, the domain listener and
        // link clicks, with only the first call doing any work.
        if (startByClickingHereLabel != null)
        {
            // The timer is non-null whenever the label is, since initUI creates them together.
            blinkingTimer.stop();
            // The label's parent is the autodiscovery panel. After removing the label, revalidate
            // and repaint make the layout close the gap.
            final JComponent parent = (JComponent) startByClickingHereLabel.
                                                        getParent();
            parent.remove(startByClickingHereLabel);
            parent.revalidate();
            parent.repaint();
            startByClickingHereLabel = null;
        }
    } // deleteStartByClickingHere

    ////////////////////////////////////////////////////////////////////////////
    /**
    * Sets the opacity of the scrollPane & its viewport and layer to the given value.
    */
    public void setOpaque(final boolean opaque)
    {
        // All three layers are set together; if any of them stayed opaque, it would still paint
        // its background.
        scrollPane.setOpaque(opaque);
        scrollPane.getViewport().setOpaque(opaque);
        layer.setOpaque(opaque);
    } // setOpaque

    ////////////////////////////////////////////////////////////////////////////
    /**
    * Add the core installation links to the view.
    * Should only be called once, during initialization.
    */
    private void initCoreLinks()
    {
        // The three editing links are added only in a writable session and take the first rows.
        // The installation-package link is always added last.
        if (!fsa.getSessionManager().isReadOnlyMode())
        {
            // Run autodiscovery
            addLink("Edit.Autodiscover", new ActionLinkPanel());

            // Push install
            addLink("Edit.PushInstall", new ActionLinkPanel());

            // Import autoregistration data
            addLink("Edit.ImportAutoregs", new ActionLinkPanel());
        }
        // Create installation package
        addLink("Tools.InstPack", new ActionLinkPanel());
    } // initCoreLinks

    ////////////////////////////////////////////////////////////////////////////
    /**
     * Refreshes the editor when the policy domain tree selection changes
     * while this view is the current one.
     */
    private void addDelayedSelectionListener()
    {
        // The listener re-renders the editor only while this view is current. Selection changes
        // made while another view is shown are left to that view.
        fsa.getGUIManagerPrv().getPolicyDomainView().getUIComponent().
            addTreeSelectionListener(new TreeSelectionListener()
                {
                    public void valueChanged(final TreeSelectionEvent e)
                    {
                        if (isCurrentView())
                        {
                            fsa.getGUIManagerPrv().updateEditor(false);
                        }
                    }
                });
    } // addDelayedSelectionListener

    ////////////////////////////////////////////////////////////////////////////
    public final void update()
    {
        // Update all links
        final Component [] components = layer.getComponents();

        // Each ActionLinkPanel in the layer re-reads its action's enabled state; any other
        // component type is skipped.
        for (int i = 0; i < components.length; i++)
        {
            final Component comp = components[i];
            ActionLinkPanel alp;
            try
            {
                alp = (ActionLinkPanel) comp;
            }
            catch (final ClassCastException e)
            {
                continue;
            }
            alp.update();
        }

    } // update

    ////////////////////////////////////////////////////////////////////////////
    /**
    * Add Action as a new link.
    */
    public final void addLink(final Action action)
    {
        // The panel is built from the action first, so addLink can register it under the action's
        // command and refresh its state.
        final ActionLinkPanel link = new ActionLinkPanel();
        link.setAction(action);
        // The command may be null, in which case the link is shown but getLink cannot find it.
        final Object actionCommand = action.getValue(Action.ACTION_COMMAND_KEY);
        addLink(actionCommand, link);
    } // addLink

    ////////////////////////////////////////////////////////////////////////////
    /**
    * Function called by addLink which actually adds the link
    * to the display and the data structure.
    */
    private void addLink(final Object actionCommand,
                         final ActionLinkPanel link)
    {
        // A null command has no map entry, but the panel is still laid out below.
        if (actionCommand != null)
        {
            actionCommandToLinkMap.put(actionCommand, link);
        }

        // Add the link to the display
        layer.add(link,
                  FGridBagLayout.getSharedConstraints(
                         0, row++, 1, 1,
                         1.0, 1.0,
                         GridBagConstraints.NORTH,
                         GridBagConstraints.HORIZONTAL,
                         0, 0, 0, 0, 0, 0));

        // "Start by clicking here" label
        if (startByClickingHereLabel != null &&
           "Edit.Autodiscover".equals(actionCommand))
        {
            // The panel's own link sits at column 0, row 0, so the label goes to its right in
            // column 1. The description spans both columns on row 1.
            link.add(startByClickingHereLabel,
                     FGridBagLayout.getSharedConstraints(
                            1, 0, 1, 1,
                            0.0, 0.0,
                            GridBagConstraints.NORTHWEST,
                            GridBagConstraints.NONE,
                            5, 5, 3, 5, 0, 0));
        }

        // Update link status
        link.update();
    } // addLink

    ////////////////////////////////////////////////////////////////////////////
    /**
    * Returns the Link object associated with the specified Action command.
    */
    public final ActionLinkPanel getLink(final String actionCommand)
    {
        // Returns null when no link was registered under the command.
        return (ActionLinkPanel) actionCommandToLinkMap.get(actionCommand);
    }

    ////////////////////////////////////////////////////////////////////////////
    public final LayerPanel getUIComponent()
    {
        return layer;
    }

    ////////////////////////////////////////////////////////////////////////////
    public final JComponent getContainer()
    {
        return scrollPane;
    }

    ////////////////////////////////////////////////////////////////////////////
    public final boolean hasFocus()
    {
        // Focus is reported for the layer, not for the scroll pane returned by getContainer.
        return layer.hasFocus();
    }

    public final boolean requestFocus()
    {
        // Asks the scroll pane to give focus to its default component and reports success without
        // checking the outcome.
        getContainer().requestDefaultFocus();
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////
    public final boolean isEnabled()
    {
        // The view counts as enabled exactly when its layer is visible.
        return layer.isVisible();
    }

    ////////////////////////////////////////////////////////////////////////////
    public final void adjustBorderMask(final boolean messageViewVisible)
    {
        // Mask 1 is used while the message view is visible and 5 otherwise, matching the value set
        // in createUI.
        scrollPane.setBorderMask(
            messageViewVisible ? 1 : 5);
    }

    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    /**
    * The drawing area. One instance of this class is used by InstallationView.
    */
    public static final class LayerPanel extends FPanel
    {
        /**
         * Links are placed with grid-bag constraints, so this layout is required.
         */
        LayerPanel()
        {
            super(new FGridBagLayout());
        }

        ////////////////////////////////////////////////////////////////////////////
        public boolean getScrollableTracksViewportWidth()
        {
            // The width follows the viewport, so descriptions wrap instead of needing a horizontal
            // scrollbar.
            return true;
        }

        ////////////////////////////////////////////////////////////////////////////
        public boolean getScrollableTracksViewportHeight()
        {
            // The height is not tied to the viewport, so a tall list scrolls vertically.
            return false;
        }

        ////////////////////////////////////////////////////////////////////////////
        /**
        * Resize all its containing components horizontally to w pixels
        */
        public void resizeAll(final int w)
        {
            // Walks the components from last to first and casts each to ActionLinkPanel, so the
            // layer must contain only link panels when this runs. Each description pane gets width
            // w and the fixed height given here.
            int i = getComponentCount();
            while (--i >= 0)
            {
                final ActionLinkPanel panel = (ActionLinkPanel) getComponent(i);
                panel.descriptionLabel.setSize(w, 10000);
            }
        }
    } // LayerPanel

    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    /**
    * This class wraps Action as a clickable link.
    * Each link has also a long description, which is displayed under the link.
    */
    final class ActionLinkPanel extends FPanel
    {
        /**
         * A read-only HTML pane holding the long description. LayerPanel.resizeAll also sizes it
         * directly.
         */
        private final FTextPane descriptionLabel = new FTextPane();

        /**
         * Stays null until setAction runs, and setEnabled and isEnabled dereference it.
         */
        private Link link = null;
        private Action action = null;

        ////////////////////////////////////////////////////////////////////////
        ActionLinkPanel()
        {
            super(new FGridBagLayout());

            setOpaque(false);
            descriptionLabel.setOpaque(false);

            // The shared HTML kit is used so that setDescription's documents render here.
            descriptionLabel.setEditorKit(kit);
            descriptionLabel.addHyperlinkListener(new HyperlinkListener()
                {
                    public void hyperlinkUpdate(final HyperlinkEvent e)
                    {
                            // Activation opens the browser, entering shows the URL in the status
                            // bar, and exiting clears the status text.
                            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                            {
                                URL url = e.getURL();
                                url = updateURL(url);

                                fsa.getGUIManagerPrv().startDefaultBrowser(url);
                            }
                            else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED)
                            {
                                URL url = e.getURL();
                                url = updateURL(url);

                                fsa.getGUIManagerPrv().showStatus(url.toString());
                            }
                            else if (e.getEventType() == HyperlinkEvent.EventType.EXITED)
                            {
                                fsa.getGUIManagerPrv().showStatus(null);
                            }
                    } // hyperLinkUpdate

                    private URL updateURL(URL url)
                    {
                        if (url.getHost().equalsIgnoreCase("www.vendor.example"))
                        {
                            final String webClubArea =
                                fsa.getProductManagerPrv().
                                    getWebClubArea().toLowerCase();

                            if (!webClubArea.equalsIgnoreCase("other"))
                            {
                                try
                                {
                                    url = new URL(url.getProtocol(),
                                                  "www." + webClubArea + ".vendor.example",
                                                  url.getPort(),
                                                  url.getFile());
                                }
                                catch (final MalformedURLException ex)
                                {
                                }
                            }
                        } // if vendor link

                        return url;
                    } // updateURL

                }); // addHyperlinkListener

        } // ActionLinkPanel constructor

        ////////////////////////////////////////////////////////////////////////
        final void setAction(final Action action)
        {
            // The property listener below reads this field, so it is set first.
            this.action = action;

            // Update the link when the action properties change
            action.addPropertyChangeListener(new PropertyChangeListener()
                {
                    public void propertyChange(final PropertyChangeEvent e)
                    {
                        // A NAME change is ignored whenever the custom "InstallView.Name" value is
                        // present, because that value takes precedence for the link text (see also
                        // the initial text below).
                        if (e.getPropertyName().equals(Action.NAME))
                        {
                            if (action.getValue("InstallView.Name") == null)
                            {
                                // The name of the action has changed.
                                // Must be updated in the link as well.
                                final String text = (String) e.getNewValue();
                                link.setText(text);
                            }
                        }
                        else if (e.getPropertyName().equals(Action.LONG_DESCRIPTION))
                        {
                            // LongDescription has changed
                            setDescription((String) e.getNewValue());
                        }
                        else if (e.getPropertyName().equals("enabled"))
                        {
                            // The "enabled" property carries a Boolean, and the new state is
                            // pushed to the link.
                            final Boolean enabledState = (Boolean) e.getNewValue();
                            setEnabled(enabledState.booleanValue());
                        }
                        else if (e.getPropertyName().equals(Action.SMALL_ICON))
                        {
                            // Icon has changed
                            final Icon icon = (Icon) e.getNewValue();
                            link.setIcon(icon);
                        }
                        else if (e.getPropertyName().equals("InstallView.Name"))
                        {
                            // InstallView.Name has changed
                            final String text = (String) e.getNewValue();
                            link.setText(text);
                        }

                    } // propertyChange
                });

            // The link text prefers the custom "InstallView.Name" value and falls back to the
            // action's NAME.
            String name = (String) action.getValue("InstallView.Name");
            if (name == null)
            {
                name = (String) action.getValue(Action.NAME);
            }

            // The action's small icon must be an ImageIcon or null, otherwise this cast fails.
            link = new Link((ImageIcon) action.getValue(Action.SMALL_ICON), name);

            final Font origFont = link.getFont();
            // Bold is added only when the font lacks it, and the family and size are kept.
            if ((origFont.getStyle() & Font.BOLD) == 0)
            {
                link.setFont(new Font(origFont.getName(),
                                      origFont.getStyle() | Font.BOLD,
                                      origFont.getSize()));
            }

            link.addMouseListener(new MouseAdapter()
                {
                    public void mouseEntered(final MouseEvent e)
                    {
                        // Hover status help shows the short description only for enabled links,
                        // and leaving clears it only for enabled links.
                        if (isEnabled())
                        {
                            fsa.getGUIManagerPrv().
                                showStatus((String) action.getValue(Action.SHORT_DESCRIPTION));
                        }
                    }

                    public void mouseExited(final MouseEvent e)
                    {
                        if (isEnabled())
                            fsa.getGUIManagerPrv().showStatus("");
                    }

                }); // addMouseListener

            link.addActionListener(new ActionListener()
                {
                    public void actionPerformed(final ActionEvent e)
                    {
                        // Clicks on a disabled link do nothing. Any of the four core commands
                        // removes the first-run label before the action runs, and the action
                        // receives the layer as the event source together with the action's own
                        // command.
                        if (isEnabled())
                        {
                            final String actionCommand = (String) action.
                                        getValue(Action.ACTION_COMMAND_KEY);
                            // The "autodiscover" "Start by clicking here" can
                            // now be removed
                            if ("Edit.Autodiscover".equals(actionCommand) ||
                                "Edit.PushInstall".equals(actionCommand) ||
                                "Edit.ImportAutoregs".equals(actionCommand) ||
                                "Tools.InstPack".equals(actionCommand))
                            {
                                deleteStartByClickingHere();
                            }

                            action.
                                actionPerformed(new ActionEvent(layer,
                                                    ActionEvent.ACTION_PERFORMED, actionCommand));
                        } //  if (isEnabled())
                    }
                });

            // Setup description
            descriptionLabel.setEditable(false);
            // The description uses the same tree background colour as the rest of the view.
            descriptionLabel.setBackground(UIManager.getColor("Tree.background"));

            // The initial description comes from LONG_DESCRIPTION. Later changes arrive through
            // the property listener above.
            setDescription((String) action.getValue(Action.LONG_DESCRIPTION));

            // Add the components to this panel
            add(link,
                FGridBagLayout.getSharedConstraints(
                         0, 0, 1, 1,
                         0.0, 0.0,
                         GridBagConstraints.NORTHWEST,
                         GridBagConstraints.NONE,
                         5, 5, 3, 5, 0, 0));

            // The description fills row 1 across both columns with horizontal weight, so it wraps
            // to the panel width.
            add(descriptionLabel,
                FGridBagLayout.getSharedConstraints(
                         0, 1, 2, 1,
                         1.0, 0.0,
                         GridBagConstraints.NORTH,
                         GridBagConstraints.HORIZONTAL,
                         0, 3, 5, 3, 0, 0));

            setBackground(UIManager.getColor("Tree.background"));

        } // setAction

        ////////////////////////////////////////////////////////////////////////////
        final void setDescription(final String description)
        {
            // A fresh document is parsed from the HTML text each time, and read errors are
            // ignored, leaving whatever was parsed. Then the look-and-feel text-pane font's
            // family, size, bold and italic are merged into every paragraph. Replace is false, so
            // other attributes are kept, and only then is the document installed.
            final StyledDocument doc =
                (StyledDocument) kit.createDefaultDocument();

            try
            {
                kit.read(new StringReader(description), doc, 0);
            }
            catch (final IOException ex) { }
            catch (final BadLocationException ex) { }

            final Font font = UIManager.getFont("TextPane.font");

            final MutableAttributeSet attrset = new SimpleAttributeSet();
            StyleConstants.setFontFamily(attrset, font.getFamily());
            StyleConstants.setFontSize(attrset, font.getSize());
            StyleConstants.setBold(attrset, font.isBold());
            StyleConstants.setItalic(attrset, font.isItalic());

            doc.setParagraphAttributes(0, doc.getLength(), attrset, false);
            descriptionLabel.setDocument(doc);
        }

        ////////////////////////////////////////////////////////////////////////
        public void update()
        {
            // The action may not be initialized yet in create time
            if (action != null)
                setEnabled(action.isEnabled());
        } // update

        ////////////////////////////////////////////////////////////////////////
        public void setEnabled(final boolean enabled)
        {
            // Enabled state lives on the link alone. isEnabled reads it back from there.
            link.setEnabled(enabled);
        }

        ////////////////////////////////////////////////////////////////////////
        public boolean isEnabled()
        {
            return link.isEnabled();
        }

    } // ActionLinkPanel class

} // InstallationView
