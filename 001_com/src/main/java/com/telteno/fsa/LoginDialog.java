package com.telteno.fsa;

import com.telteno.CommonIcons;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fsa.ui.GUIManager;
import com.telteno.shaded.common.awt.Closable;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FComboBox;
import com.telteno.shaded.common.awt.FFrame;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FList;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FPasswordField;
import com.telteno.shaded.common.awt.FPlainDocument;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.io.IOUtils;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class LoginDialog extends FFrame implements Closable, Debug {
  static final JTrace T = JTrace.CREATE_TRACE();
  private final FsaPrivateApi fsa;
  private final SessionManagerPrv sessionManager;
  private final GUIManager guiManager;
  private FButton enterAdminButton = new FButton(Resources.get("enterAsAdmin"));
  private FButton enterReadOnlyButton = new FButton(Resources.get("enterInReadOnly"));
  private FButton quitButton = new FButton(Resources.get("quit"));
  private FButton moreLessButton = new FButton(Resources.get("moreLessButton"), false);
  private FButton addAliasButton = new FButton(Resources.get("addAliasButton"), false);
  private FButton editAliasButton = new FButton(Resources.get("editAliasButton"), false);
  private FButton removeAliasButton = new FButton(Resources.get("removeAliasButton"), false);
  private FButton copyAliasButton = new FButton(Resources.get("copyAliasButton"), false);
  private ImageIcon moreImageIcon = Resources.createIcon("more.gif");
  private ImageIcon lessImageIcon = Resources.createIcon("less.gif");
  private JScrollPane listScrollPane = null;
  private int buttonHeight = 0;
  private int comboBoxSize = 200;
  private boolean concise;
  private JLabel listLabel = new FLabel(Resources.get("commDirLabel"));
  private JLabel comboBoxLabel = new FLabel(Resources.get("commDirLabel"));
  private JLabel passwordLabel = new FLabel(Resources.get("passphrase"));
  private JList locationsList;
  private FComboBox locationsComboBox;
  private DefaultComboBoxModel locationsListModel;
  private Vector locationsVector = new Vector();
  private JPasswordField passwordField = new FPasswordField();
  private Color locationsListBackgroundColor;
  private ConnectionAliasesDialog aliasesDialog;
  private int currentInComboBox;
  private boolean enableAll;
  private String userDir = System.getProperty("user.dir");

  LoginDialog(FsaPrivateApi fsa) {
    super(Resources.get("loginToFSA"));
    if (this.userDir.charAt(this.userDir.length() - 1) != File.separatorChar) {
      this.userDir = this.userDir + File.separatorChar;
    }
    this.fsa = fsa;
    this.sessionManager = fsa.getSessionManagerPrv();
    this.guiManager = fsa.getGUIManagerPrv();
    this.setIconImage(CommonIcons.TELTENO_ICON_IMAGE);
    this.locationsListModel = new DefaultComboBoxModel(this.locationsVector);
    this.locationsList = new FList(this.locationsListModel);
    this.locationsComboBox = new FComboBox(this.locationsListModel);
    this.locationsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.locationsList.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() >= 2 && LoginDialog.this.locationsListModel.getSize() > 0) {
          Rectangle rect = LoginDialog.this.locationsList.getCellBounds(0, LoginDialog.this.locationsListModel.getSize() - 1);
          if (rect != null && rect.height > e.getY()) {
            LoginDialog.this.editAliasButtonAction();
          }
        }
      }
    });
    this.concise = this.sessionManager.getBooleanProperty("fsa.loginDialog.concise");
    this.setResizable(false);
    this.createLoginPanel();
    this.addListeners();
  }

  private void addListeners() {
    ActionListener enterAdminButtonlistener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        LoginDialog.this.enterAdminButtonAction();
      }
    };
    this.enterAdminButton.addActionListener(enterAdminButtonlistener);
    this.enterReadOnlyButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        LoginDialog.this.enterReadOnlyButtonAction();
      }
    });
    this.addAliasButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        LoginDialog.this.addAliasButtonAction();
      }
    });
    this.moreLessButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        LoginDialog.this.moreOrLessMode();
      }
    });
    this.editAliasButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        LoginDialog.this.editAliasButtonAction();
      }
    });
    this.removeAliasButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        LoginDialog.this.removeAliasButtonAction();
      }
    });
    this.copyAliasButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        LoginDialog.this.copyAliasButtonAction();
      }
    });
    this.quitButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        LoginDialog.this.quitButtonAction();
      }
    });
    this.passwordField.addActionListener(enterAdminButtonlistener);
    this.passwordField.setDocument(new FPlainDocument(false));
    this.setDefaultButton(this.enterAdminButton);
    ActionListener escAction = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        LoginDialog.this.quitButtonAction();
      }
    };
    this.getRootPane().registerKeyboardAction(escAction, KeyStroke.getKeyStroke(27, 0), 2);
    DocumentListener buttonUpdater = new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        LoginDialog.this.updateButtons();
      }

      public void insertUpdate(DocumentEvent e) {
        LoginDialog.this.updateButtons();
      }

      public void removeUpdate(DocumentEvent e) {
        LoginDialog.this.updateButtons();
      }
    };
    this.passwordField.getDocument().addDocumentListener(buttonUpdater);
    this.addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent e) {
        LoginDialog.this.initFocus();
      }
    });
  }

  private void createConnectionsList() {
    int maxFsmsCount = this.sessionManager.getIntProperty("fsa.comm.maxFsmsCount");
    this.locationsListModel.removeAllElements();
    int i = 1;

    while(i <= maxFsmsCount && this.sessionManager.getProperty("fsa.comm.fsms" + i) != null) {
      ServerLocation fsms = new ServerLocation(this.sessionManager, i);
      this.locationsListModel.addElement(fsms);
      ++i;
    }

    this.currentInComboBox = 0;
    if (this.locationsListModel.getSize() > 0) {
      this.sessionManager.setServerLocation((ServerLocation)this.locationsListModel.getElementAt(0));
      this.locationsList.setSelectedIndex(0);
      this.locationsComboBox.setSelectedIndex(0);
    }

    this.enableAll = false;
    this.locationsListBackgroundColor = this.locationsList.getBackground();
  }

  private void synchronizeListAndComboBox() {
    if (this.concise) {
      this.currentInComboBox = this.locationsList.getSelectedIndex();
      if (this.currentInComboBox >= 0) {
        this.locationsComboBox.setSelectedIndex(this.currentInComboBox);
      }
    } else {
      this.currentInComboBox = this.locationsComboBox.getSelectedIndex();
      if (this.currentInComboBox >= 0) {
        this.locationsList.setSelectedIndex(this.currentInComboBox);
      }
    }

  }

  private ServerLocation getCurrentServerLocation() {
    this.synchronizeListAndComboBox();
    ServerLocation location = (ServerLocation)this.locationsListModel.getElementAt(this.currentInComboBox);
    this.sessionManager.setServerLocation(location);
    return location;
  }

  private void setServerLocation() {
    this.synchronizeListAndComboBox();
    ServerLocation location = (ServerLocation)this.locationsListModel.getElementAt(this.currentInComboBox);
    this.sessionManager.setServerLocation(location);
  }

  public final void show() {
    Dimension screenSize = this.getToolkit().getScreenSize();
    Dimension dialogSize = this.getSize();
    this.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
    this.createConnectionsList();
    this.updateButtons();
    super.show();

    try {
      synchronized(this) {
        this.wait();
      }
    } catch (InterruptedException e) {
      ErrorLog.log(e);
    }

  }

  public final void dispose() {
    this.passwordField.setText((String)null);
    this.setServerLocation();
    this.setVisible(false);
    synchronized(this) {
      this.notify();
    }
  }

  public final void realDispose() {
    super.dispose();
  }

  final void initFocus() {
    int adminmode = this.sessionManager.getIntProperty("fsa.session.adminmode", -1);
    if (adminmode != -1) {
      if (adminmode == 1) {
        this.passwordField.requestFocus();
      } else {
        this.enterReadOnlyButton.requestFocus();
      }
    } else {
      this.setServerLocation();
      if (this.sessionManager.getProperty("fsa.session.prvkeyf") == null && this.sessionManager.getProperty("fsa.session.pubkeyf") == null) {
        this.enterReadOnlyButton.requestFocus();
      } else {
        this.passwordField.requestFocus();
      }
    }

  }

  final void enterAdminButtonAction() {
    this.setServerLocation();
    if (this.sessionManager.getBooleanProperty("fsa.session.readOnlyConnection")) {
      this.guiManager.showWarningMessage(Resources.get("specifyKeyPairWarning"));
    } else {
      char[] password = this.passwordField.getPassword();
      if (password.length > 0) {
        boolean validKey = this.checkKeys(this.sessionManager.getProperty("fsa.session.prvkeyf"), this.sessionManager.getProperty("fsa.session.pubkeyf"));
        if (validKey) {
          try {
            boolean privateKeyDecoded = this.sessionManager.decodePrivateKey(password, this.sessionManager.getProperty("fsa.session.prvkeyf"));
            if (!privateKeyDecoded) {
              this.guiManager.showErrorMessage(Resources.get("invalidPassphrase"));
              this.passwordField.setText("");
              this.passwordField.requestFocus();
            } else {
              boolean checkKeysMatch = this.sessionManager.checkKeysMatch();
              if (!checkKeysMatch) {
                this.guiManager.showErrorMessage(Resources.get("keysDontMatch"));
                this.passwordField.setText("");
              } else {
                this.getCurrentServerLocation().getServerLocationName();
                this.sessionManager.setProperty("fsa.session.adminmode", "1");
                if (this.sessionManager.checkServerLocation(this.getCurrentServerLocation(), false, true)) {
                  this.saveServerLocation();
                  this.sessionManager.saveProperties();
                  this.setServerLocation();
                  this.dispose();
                }
              }
            }
          } catch (NoSuchAlgorithmException ex) {
            this.guiManager.showErrorMessage(Resources.get("cannotDecryptPrivateKey"));
          } catch (KeyException ex) {
            this.guiManager.showErrorMessage(Resources.get("invalidPrivateKey", (Object)ex));
          } catch (InvalidKeySpecException ex) {
            this.guiManager.showErrorMessage(Resources.get("invalidPrivateKey", (Object)ex));
          } catch (IOException ex) {
            this.guiManager.showErrorMessage(Resources.get("cannotLoadKeys", (Object)ex));
          }
        }
      }

      Arrays.fill(password, '\u0000');
    }
  }

  final void enterReadOnlyButtonAction() {
    this.sessionManager.setProperty("fsa.session.adminmode", "0");
    if (this.sessionManager.checkServerLocation(this.getCurrentServerLocation(), true, true)) {
      this.saveServerLocation();
      this.sessionManager.saveProperties();
      this.dispose();
    }

  }

  private void createAliasesDialog(ServerLocation loc) {
    if (this.aliasesDialog == null) {
      this.aliasesDialog = new ConnectionAliasesDialog(this.fsa, loc, this.locationsVector);
    }

    this.sessionManager.setServerLocation(loc);
    this.aliasesDialog.setServerLocation(loc);
  }

  private void editAliasButtonAction() {
    if (this.locationsListModel.getSize() > 0) {
      this.currentInComboBox = this.locationsList.getSelectedIndex();
      this.createAliasesDialog(this.getCurrentServerLocation());
      this.passwordField.requestFocus();
      this.aliasesDialog.show();
    }
  }

  private void addAliasButtonAction() {
    int insert = 0;
    int maxFsmsCount = this.sessionManager.getIntProperty("fsa.comm.maxFsmsCount");
    if (this.locationsListModel.getSize() < maxFsmsCount) {
      int size = this.locationsListModel.getSize();
      ServerLocation loc = null;

      for(int i = 0; i < size; ++i) {
        loc = (ServerLocation)this.locationsListModel.getElementAt(i);
        this.sessionManager.setServerLocation(loc);
        loc.saveTempProperties();
        loc.remove();
      }

      ServerLocation newLocation = new ServerLocation(this.sessionManager, "", 1, insert + 1);
      this.locationsListModel.insertElementAt(newLocation, insert);

      int i;
      for(i = 1; i < size + 1; ++i) {
        loc = (ServerLocation)this.locationsListModel.getElementAt(i);
        loc.setCurrentFsms(1 + i);
        this.sessionManager.setServerLocation(loc);
        loc.saveProperties();
      }

      this.createAliasesDialog(newLocation);
      this.passwordField.requestFocus();
      this.aliasesDialog.show();
      if (newLocation.toString() != null && newLocation.toString().trim().length() != 0) {
        this.locationsList.setSelectedIndex(insert);
        this.updateButtons();
      } else {
        this.deleteLocation(this.locationsListModel.getSize(), 0);
        this.updateButtons();
      }
    }
  }

  private void copyAliasButtonAction() {
    int locationCount = this.locationsListModel.getSize();
    if (locationCount > 0) {
      int maxFsmsCount = this.sessionManager.getIntProperty("fsa.comm.maxFsmsCount");
      if (this.locationsListModel.getSize() < maxFsmsCount) {
        String oldAlias = this.getCurrentServerLocation().getName();
        String oldLocation = this.getCurrentServerLocation().getServerLocationName();
        int oldType = this.getCurrentServerLocation().getServerLocationType();
        String oldName = this.getCurrentServerLocation().toString();
        String newAliasSource;
        if (oldAlias != null && oldAlias.trim().length() != 0) {
          newAliasSource = oldAlias;
        } else {
          newAliasSource = oldName;
        }

        int copyNumber = 1;
        String newAlias = Resources.get("copyOf", (Object)(new Integer(copyNumber)), (Object)newAliasSource).trim();

        boolean conflictFound;
        do {
          conflictFound = false;

          int i;
          for(i = 0; i < locationCount; ++i) {
            ServerLocation serverLocation = (ServerLocation)this.locationsListModel.getElementAt(i);
            String name = serverLocation.toString();
            if (name.equals(ServerLocation.toString(oldLocation, newAlias, oldType, this.sessionManager))) {
              conflictFound = true;
              ++copyNumber;
              newAlias = Resources.get("copyOf", (Object)(new Integer(copyNumber)), (Object)newAliasSource).trim();
              break;
            }
          }
        } while(conflictFound);

        ServerLocation loc = null;

        int i;
        for(i = 0; i < locationCount; ++i) {
          loc = (ServerLocation)this.locationsListModel.getElementAt(i);
          this.sessionManager.setServerLocation(loc);
          loc.saveTempProperties();
          loc.remove();
        }

        ServerLocation newLocation = this.getCurrentServerLocation().clone(1);
        newLocation.setAlias(newAlias);
        this.locationsListModel.insertElementAt(newLocation, 0);

        for(i = 1; i < locationCount + 1; ++i) {
          loc = (ServerLocation)this.locationsListModel.getElementAt(i);
          this.sessionManager.setServerLocation(loc);
          loc.setCurrentFsms(1 + i);
          loc.saveProperties();
        }

        this.sessionManager.setServerLocation(newLocation);
        newLocation.saveProperties();
        this.createAliasesDialog(newLocation);
        this.passwordField.requestFocus();
        this.aliasesDialog.show();
        if (!this.aliasesDialog.isOK()) {
          this.deleteLocation(this.locationsListModel.getSize(), 0);
        } else {
          this.locationsList.setSelectedIndex(0);
        }

        this.updateButtons();
      }
    }
  }

  private void removeAliasButtonAction() {
    if (this.locationsListModel.getSize() > 0) {
      int delete = this.locationsList.getSelectedIndex();
      int size = this.locationsListModel.getSize();
      if (this.guiManager.askConfirmation(Resources.get("DoYouWantDelete", (Object)this.locationsList.getSelectedValue())) == 0) {
        this.deleteLocation(size, delete);
        this.updateButtons();
      }
    }

    this.passwordField.requestFocus();
  }

  private void deleteLocation(int size, int delete) {
    ServerLocation loc = null;

    int i;
    for(i = 0; i < size; ++i) {
      if (i >= delete) {
        loc = (ServerLocation)this.locationsListModel.getElementAt(i);
        this.sessionManager.setServerLocation(loc);
        loc.saveTempProperties();
        loc.remove();
      }
    }

    for(i = 0; i < size; ++i) {
      if (delete != i) {
        loc = (ServerLocation)this.locationsListModel.getElementAt(i);
        if (i > delete) {
          loc.setCurrentFsms(i);
          this.sessionManager.setServerLocation(loc);
          loc.saveProperties();
        }
      }
    }

    this.locationsListModel.removeElementAt(delete);
    if (this.locationsListModel.getSize() > 0) {
      if (delete != 0) {
        this.locationsList.setSelectedIndex(delete - 1);
      } else {
        this.locationsList.setSelectedIndex(0);
      }
    }

    this.updateButtons();
    this.setServerLocation();
  }

  private void saveServerLocation() {
    int current = this.locationsList.getSelectedIndex();
    ServerLocation sl = (ServerLocation)this.locationsListModel.getElementAt(current);
    this.sessionManager.setServerLocation(sl);
    sl.setLocation(sl.getServerLocationName());

    int i;
    ServerLocation loc;
    for(i = 0; i < this.locationsListModel.getSize(); ++i) {
      if (i <= current) {
        loc = (ServerLocation)this.locationsListModel.getElementAt(i);
        this.sessionManager.setServerLocation(loc);
        loc.saveTempProperties();
        loc.remove();
      }
    }

    loc = (ServerLocation)this.locationsListModel.getElementAt(current);
    loc.setCurrentFsms(1);
    this.sessionManager.setServerLocation(loc);
    loc.saveProperties();

    for(i = 0; i < this.locationsListModel.getSize(); ++i) {
      if (current != i) {
        loc = (ServerLocation)this.locationsListModel.getElementAt(i);
        if (i < current) {
          loc.setCurrentFsms(1 + i + 1);
          this.sessionManager.setServerLocation(loc);
          loc.saveProperties();
        }
      }
    }

    this.sessionManager.saveProperties();
  }

  public boolean canClose() {
    this.quitButtonAction();
    return true;
  }

  final void quitButtonAction() {
    this.sessionManager.exit(0);
  }

  final void updateButtons() {
    boolean passwordIsNotEmpty = this.passwordField.getDocument().getLength() > 0;
    if (this.locationsListModel.getSize() != 0) {
      this.enterAdminButton.setEnabled(passwordIsNotEmpty);
      if (this.enableAll) {
        this.locationsList.setBackground(this.locationsListBackgroundColor);
        this.enterReadOnlyButton.setEnabled(this.enableAll);
        this.locationsList.setEnabled(this.enableAll);
        this.locationsComboBox.setEnabled(this.enableAll);
        this.passwordField.setEditable(this.enableAll);
        this.passwordField.setEnabled(this.enableAll);
        this.passwordLabel.setEnabled(this.enableAll);
        this.listLabel.setEnabled(this.enableAll);
        this.comboBoxLabel.setEnabled(this.enableAll);
        this.enableAll = false;
      }
    } else if (!this.enableAll) {
      this.locationsList.setBackground(this.locationsList.getParent().getBackground());
      this.enterReadOnlyButton.setEnabled(false);
      this.enterAdminButton.setEnabled(false);
      this.passwordField.setEditable(this.enableAll);
      this.passwordField.setEnabled(this.enableAll);
      this.passwordLabel.setEnabled(this.enableAll);
      this.locationsList.setEnabled(this.enableAll);
      this.locationsComboBox.setEnabled(this.enableAll);
      this.listLabel.setEnabled(this.enableAll);
      this.comboBoxLabel.setEnabled(this.enableAll);
      this.enableAll = true;
    }

    int maxFsmsCount = this.sessionManager.getIntProperty("fsa.comm.maxFsmsCount");
    if (this.locationsListModel.getSize() < maxFsmsCount) {
      this.addAliasButton.setEnabled(true);
    } else {
      this.addAliasButton.setEnabled(false);
    }

    if (this.locationsListModel.getSize() < maxFsmsCount && this.locationsListModel.getSize() > 0) {
      this.copyAliasButton.setEnabled(true);
    } else {
      this.copyAliasButton.setEnabled(false);
    }

    boolean enable = this.locationsListModel.getSize() != 0;
    this.editAliasButton.setEnabled(enable);
    this.removeAliasButton.setEnabled(enable);
  }

  private void moreOrLessMode() {
    this.synchronizeListAndComboBox();
    this.removeAliasButton.setVisible(!this.concise);
    this.copyAliasButton.setVisible(!this.concise);
    this.editAliasButton.setVisible(!this.concise);
    this.addAliasButton.setVisible(!this.concise);
    this.listScrollPane.setVisible(!this.concise);
    this.comboBoxLabel.setVisible(this.concise);
    this.listLabel.setVisible(!this.concise);
    this.locationsComboBox.setVisible(this.concise);
    if (this.concise) {
      this.moreLessButton.setIcon(this.moreImageIcon);
    } else {
      this.moreLessButton.setIcon(this.lessImageIcon);
      Dimension d = new Dimension(this.comboBoxSize, this.buttonHeight * 5 + 20 + 3);
      this.listScrollPane.setPreferredSize(d);
      this.listScrollPane.setMaximumSize(d);
      this.listScrollPane.setMinimumSize(d);
    }

    this.sessionManager.setBooleanProperty("fsa.loginDialog.concise", this.concise);
    this.concise = !this.concise;
    this.pack();
    this.passwordField.requestFocus();
  }

  private void createLoginPanel() {
    JPanel loginPanel = new FPanel(new FGridBagLayout());
    JPanel enterQuitButtonPanel = new FPanel(new FGridBagLayout());
    JPanel aliasEditPanel = new FPanel(new FGridBagLayout());
    this.listScrollPane = new FScrollPane(this.locationsList, 20, 30);
    this.listLabel.setLabelFor(this.locationsList);
    this.comboBoxLabel.setLabelFor(this.locationsComboBox);
    this.listLabel.setDisplayedMnemonic(Resources.getMnemonic("commDirLabelMnemonic"));
    this.comboBoxLabel.setDisplayedMnemonic(Resources.getMnemonic("commDirLabelMnemonic"));
    Font font = this.passwordField.getFont();
    FontMetrics fm = null;
    if (font != null && (fm = this.getFontMetrics(font)) != null) {
      this.locationsList.setFixedCellHeight(fm.getHeight());
    } else {
      this.locationsList.setFixedCellHeight(15);
    }

    this.passwordField.setToolTipText(Resources.get("passphraseTip"));
    this.passwordLabel.setLabelFor(this.passwordField);
    this.passwordLabel.setDisplayedMnemonic(Resources.getMnemonic("passphraseMnemonic"));
    loginPanel.add(aliasEditPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0D, 0.0D, 17, 1, 5, 0, 5, 0, 0, 0));
    loginPanel.add(new FSeparator(), FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0D, 1.0D, 10, 2, 0, 10, 0, 10, 0, 0));
    loginPanel.add(enterQuitButtonPanel, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1.0D, 0.0D, 10, 1, 8, 0, 7, 0, 0, 0));
    aliasEditPanel.add(this.listLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 2, 5, 10, 1, 0, 0, 0));
    aliasEditPanel.add(this.comboBoxLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 2, 5, 10, 1, 0, 0, 0));
    aliasEditPanel.add(this.listScrollPane, FGridBagLayout.getSharedConstraints(1, 0, 1, 5, 0.0D, 0.0D, 11, 2, 5, 0, 0, 0, 0, 0));
    aliasEditPanel.add(this.locationsComboBox, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0D, 0.0D, 10, 2, 5, 0, 0, 0, 0, 0));
    aliasEditPanel.add(this.moreLessButton, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0.0D, 0.0D, 13, 2, 5, 10, 0, 10, 0, 0));
    aliasEditPanel.add(this.addAliasButton, FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 0.0D, 0.0D, 10, 2, 8, 10, 5, 10, 0, 0));
    aliasEditPanel.add(this.editAliasButton, FGridBagLayout.getSharedConstraints(2, 2, 1, 1, 0.0D, 0.0D, 10, 2, 0, 10, 5, 10, 0, 0));
    aliasEditPanel.add(this.copyAliasButton, FGridBagLayout.getSharedConstraints(2, 3, 1, 1, 0.0D, 0.0D, 10, 2, 0, 10, 5, 10, 0, 0));
    aliasEditPanel.add(this.removeAliasButton, FGridBagLayout.getSharedConstraints(2, 4, 1, 1, 0.0D, 0.0D, 10, 2, 0, 10, 5, 10, 0, 0));
    aliasEditPanel.add(this.passwordLabel, FGridBagLayout.getSharedConstraints(0, 5, 1, 1, 0.0D, 0.0D, 17, 2, 5, 10, 5, 10, 0, 0));
    aliasEditPanel.add(this.passwordField, FGridBagLayout.getSharedConstraints(1, 5, 1, 1, 1.0D, 0.0D, 10, 2, 5, 0, 5, 0, 0, 0));
    enterQuitButtonPanel.add(this.enterAdminButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0D, 0.0D, 10, 0, 0, 10, 0, 5, 0, 0));
    enterQuitButtonPanel.add(this.enterReadOnlyButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0D, 0.0D, 10, 0, 0, 5, 0, 5, 0, 0));
    enterQuitButtonPanel.add(this.quitButton, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 1.0D, 0.0D, 10, 0, 0, 5, 0, 10, 0, 0));
    this.enterAdminButton.setMnemonic(Resources.getMnemonic("enterAsAdminMnemonic"));
    this.enterReadOnlyButton.setMnemonic(Resources.getMnemonic("enterInReadOnlyMnemonic"));
    this.addAliasButton.setMnemonic(Resources.getMnemonic("addAliasButtonMnemonic"));
    this.editAliasButton.setMnemonic(Resources.getMnemonic("editAliasButtonMnemonic"));
    this.copyAliasButton.setMnemonic(Resources.getMnemonic("copyAliasButtonMnemonic"));
    this.removeAliasButton.setMnemonic(Resources.getMnemonic("removeAliasButtonMnemonic"));
    this.moreLessButton.setMnemonic(Resources.getMnemonic("moreLessButtonMnemonic"));
    this.moreLessButton.setHorizontalTextPosition(2);
    this.buttonHeight = this.moreLessButton.getPreferredSize().height;
    Dimension d = new Dimension(this.comboBoxSize, this.locationsComboBox.getPreferredSize().height);
    this.locationsComboBox.setPreferredSize(d);
    this.locationsComboBox.setMaximumSize(d);
    this.locationsComboBox.setMinimumSize(d);
    d = new Dimension(this.comboBoxSize, this.buttonHeight * 5 + 20 + 3);
    this.listScrollPane.setPreferredSize(d);
    this.listScrollPane.setMaximumSize(d);
    this.listScrollPane.setMinimumSize(d);
    this.setContentPane(loginPanel);
    this.moreOrLessMode();
  }

  public boolean checkKeys(String prvKey, String pubKey) {
    if (prvKey.equalsIgnoreCase(pubKey)) {
      this.guiManager.showErrorMessage(Resources.get("pleaseUseEditButton", (Object)Resources.get("keys_are_equal")));
      return false;
    } else if ((new File(prvKey)).isDirectory()) {
      this.guiManager.showErrorMessage(Resources.get("pleaseUseEditButton", (Object)Resources.get("prvKeyIsNotFile")));
      return false;
    } else if ((new File(pubKey)).isDirectory()) {
      this.guiManager.showErrorMessage(Resources.get("pleaseUseEditButton", (Object)Resources.get("pubKeyIsNotFile")));
      return false;
    } else if (!this.sessionManager.isPrivateKeyFileValid(prvKey)) {
      if (IOUtils.exists(prvKey)) {
        this.guiManager.showErrorMessage(Resources.get("pleaseUseEditButton", (Object)Resources.get("prvKeyIsNotValid")));
        return false;
      } else {
        this.guiManager.showErrorMessage(Resources.get("pleaseUseEditButton", (Object)Resources.get("privateKeyIsNotExist")));
        return false;
      }
    } else {
      boolean ret = this.checkPublicKey(pubKey);
      return ret;
    }
  }

  public boolean checkPublicKey(String pubKey) {
    if ((new File(pubKey)).isDirectory()) {
      this.guiManager.showErrorMessage(Resources.get("pubKeyIsNotSpecify", (Object)Resources.get("pubKeyIsNotValid")));
      return false;
    } else if (!this.sessionManager.isPublicKeyFileValid(pubKey)) {
      if (IOUtils.exists(pubKey)) {
        this.guiManager.showErrorMessage(Resources.get("pleaseUseEditButton", (Object)Resources.get("pubKeyIsNotValid")));
        return false;
      } else {
        this.guiManager.showErrorMessage(Resources.get("pleaseUseEditButton", (Object)Resources.get("publicKeyIsNotExist")));
        return false;
      }
    } else {
      return true;
    }
  }
}
