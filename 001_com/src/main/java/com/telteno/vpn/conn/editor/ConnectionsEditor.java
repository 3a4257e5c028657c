package com.telteno.vpn.conn.editor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.common.app.Context;
import com.telteno.fsa.extension.AbstractEditor;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.policydata.PolicyDataAdapter;
import com.telteno.fsa.policydata.PolicyDataEvent;
import com.telteno.fsa.policydata.PolicyDataManagerPrv;
import com.telteno.shaded.common.awt.FRadioButton;
import com.telteno.shaded.common.awt.WizardDialog;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.text.MessageFormatUtils;
import com.telteno.shaded.common.util.Resources;
import com.telteno.vpn.VPN;
import com.telteno.vpn.conn.ConnectionsTableConstants;
import com.telteno.vpn.conn.Templates;
import com.telteno.vpn.conn.wizards.DFWRulesTemplateWizard;
import com.telteno.vpn.conn.wizards.GateWayConnectionTemplateWizard;
import com.telteno.vpn.conn.wizards.GateWayConnectionWizard;
import com.telteno.vpn.conn.wizards.HostConnectionTemplateWizard;
import com.telteno.vpn.conn.wizards.HostConnectionWizard;
import com.telteno.vpn.conn.wizards.HostToGateWayConnectionTemplateWizard;
import com.telteno.vpn.conn.wizards.HostToGateWayConnectionWizard;
import com.telteno.vpn.conn.wizards.NewConnectionTemplateWizard;
import com.telteno.vpn.conn.wizards.NewConnectionWizard;
import com.telteno.vpn.conn.wizards.UserDefinableWizard;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * The Connections extension template editor.
 *
 * @see com.telteno.fsa.extension.AbstractEditor
 */
public
class ConnectionsEditor extends AbstractEditor
				    implements ConnectionsTableConstants, Debug
{
    static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * The main Wizard used to edit connection template.
     */
    static private NewConnectionTemplateWizard newConnectionTemplateWizard
						      = null;
    /**
     * The Wizard used to add connection.
     */
    static private NewConnectionWizard newConnectionWizard = null;
    /**
     * The Wizard used to edit Gateway to Gateway VPN template.
     */
    static private GateWayConnectionTemplateWizard
		       gateWayConnectionTemplateWizard = null;
    /**
     * The Wizard used to edit Gateway to Host VPN template.
     */
    static private HostToGateWayConnectionTemplateWizard
		       hostToGateWayConnectionTemplateWizard = null;
    /**
     * The Wizard used to edit Host to Host VPN template.
     */
    static private HostConnectionTemplateWizard hostConnectionTemplateWizard =
									  null;
    /**
     * The Wizard used to edit Gateway to Gateway VPN connection.
     */
    static private GateWayConnectionWizard gateWayConnectionWizard = null;
    /**
     * The Wizard used to edit Gateway to Host VPN connection.
     */
    static private HostToGateWayConnectionWizard
		       hostToGateWayConnectionWizard = null;
    /**
     * The Wizard used to edit Host to Host VPN connection.
     */
    static private HostConnectionWizard hostConnectionWizard = null;
    /**
     * The Wizard used to edit user definable template/connection.
     */
    static private UserDefinableWizard userDefinableWizard = null;
    /**
     * Wizard used to edit DFW template.
     */
    static private DFWRulesTemplateWizard dfwRulesTemplateWizard = null;

    /**
     * The first editor.
     */
    static private ConnectionsEditor firstConnectionsEditor;

    /**
     * The templates table.
     */
    public Table templatesTable = null;
    /**
     * The actual connections table.
     */
    public Table connectionsTable = null;
    /**
     * The model used by the table when it contains all the templates.
     */
    public AllTemplatesTableModel allTemplatesTableModel = null;
    /**
     * The model used by the table when it contains templates,
     * inherited by the current domain.
     */
    public DomainTemplatesTableModel domainTemplatesTableModel = null;
    /**
     * The model used by the table when it contains actual connections.
     */
    public ConnectionsTableModel connectionsTableModel = null;
    /**
     * The current domain.
     */
    public Domain domain = null;
    /**
     * The editor component.
     */
    public ConnectionsEditorComponent component = null;
    /**
     * The ConnectionGenerator, which manages regeneration of connections.
     */
    public ConnectionsGenerator connectionsGenerator = null;
    /**
     * The connections table column model.
     */
    private TableColumnModel connectionsColumnModel = null;
    /**
     * The column model for tables with templates.
     */
    private TableColumnModel templatesColumnModel = null;
    /**
     * The table cell renderer for the table.
     */
    private ConnectionsTableCellRenderer connectionsTableCellRenderer = null;

    /**
     * Adds listeners to buttons.
     */
    private
    void addButtonListeners()
    {
	// In read-only mode no edit listeners are attached, so the table can only be viewed.
	if (!getSessionManager().isReadOnlyMode())
	    {
	    component.addBeforeButton.addActionListener(
		new ActionListener()
		    {
		    public
		    final
		    void actionPerformed(ActionEvent e)
			{
			add(true);
			}
		    });

	    component.addAfterButton.addActionListener(
		new ActionListener()
		    {
		    public
		    final
		    void actionPerformed(ActionEvent e)
			{
			add(false);
			}
		    });

	    component.editButton.addActionListener(
		new ActionListener()
		    {
		    public
		    final
		    void actionPerformed(ActionEvent e)
			{
			edit();
			}
		    });

	    component.removeButton.addActionListener(
		new ActionListener()
		    {
		    public
		    final
		    void actionPerformed(ActionEvent e)
			{
			remove();
			}
		    });

	    component.removeAllButton.addActionListener(
		new ActionListener()
		    {
		    public
		    final
		    void actionPerformed(ActionEvent e)
			{
			removeAll();
			}
		    });

	    component.upButton.addActionListener(
		new ActionListener()
		    {
		    public
		    final
		    void actionPerformed(ActionEvent e)
			{
			up();
			}
		    });

	    component.downButton.addActionListener(
		new ActionListener()
		    {
		    public
		    final
		    void actionPerformed(ActionEvent e)
			{
			down();
			}
		    });
	    }
	}

    /**
     * Adds listeners to radio buttons.
     */
    private
    void addRadioButtonListeners()
    {
	final
	ItemListener itemListener = new ItemListener()
	    {
	    public
	    void itemStateChanged(final ItemEvent e)
		{
		// Deferred so updateModel() runs after the button group has finished changing selection.
		// Both the deselect and the select events queue a call.
		EventQueue.invokeLater(
		    new Runnable()
			{
			public
			void run()
			    {
			    updateModel();
			    }
			});
		}
	    };
	component.allTemplates.addItemListener(itemListener);
	component.domainTemplates.addItemListener(itemListener);
	component.actualConnections.addItemListener(itemListener);
	}

    /**
     * Setups the JTable.
     */
    private
    void setupJTable()
    {
	final
	JTable table = component.table;
	// Columns come from getColumnModel, not from the model, and the widths set there are kept
	// because auto-resize is off.
	table.setAutoCreateColumnsFromModel(false);
	table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	}

    /**
     * Adds the selection listener.
     */
    private
    void addSelectionListener()
    {
	if (!getSessionManager().isReadOnlyMode())
	    {
	    final
	    JTable table = component.table;
	    table.getSelectionModel()
		 .addListSelectionListener(new ListSelectionListener()
				{
				public
				void valueChanged(ListSelectionEvent e)
				    {
				    // Events marked as adjusting are ignored, so buttons update once per finished
				    // selection change.
				    if (!e.getValueIsAdjusting())
					updateButtonsState();
				    }
				});
	    }
	}

    /**
     * Adds mouse listeners.
     */
    private
    void addMouseListener()
    {
	if (!getSessionManager().isReadOnlyMode())
	    {
	    final
	    JTable table = component.table;
	    table.addMouseListener(new MouseAdapter()
			      {
			      public
			      void mouseClicked(MouseEvent event)
				  {
				  if (event.getClickCount() > 1 &&
				      component.editButton.isEnabled())
				      {
				      // The listener is removed while edit() runs, so clicks delivered during the
				      // wizard cannot start a nested edit. It is added back afterwards.
				      table.removeMouseListener(this);
				      edit();
				      table.addMouseListener(this);
				      }
				  }
			      });
	    }
	}

    /**
     * Adds keyListener to the table.
     */
    private
    void addKeyListener()
    {
	if (!getSessionManager().isReadOnlyMode())
	    {
	    final
	    JTable table = component.table;
	    table.addKeyListener(new KeyAdapter()
			{
			/**
			 * Invoked when a key has been pressed.
			 */
			public
			void keyPressed(KeyEvent ev)
			    {
			    switch (ev.getKeyCode())
				{
			    // Events are consumed so the table does not also act on these keys. Insert adds
			    // before the selection; Ctrl+Insert adds after it. Delete reaches remove() even
			    // when the button is disabled, and remove() checks the button state itself.
			    case KeyEvent.VK_DELETE:
				ev.consume();
				remove();
				break;
			    case KeyEvent.VK_INSERT:
				ev.consume();
				add(!ev.isControlDown());
				break;
				}
			    }
			});
	    }
	}

    /**
     * Initializes the editor.
     *
     * @param			context	the editor context.
     */
    final
    public void init(final Context context)
	{
	super.init(context);
	if (firstConnectionsEditor == null)
	    firstConnectionsEditor = this;
	checkMIB();
	connectionsGenerator = new ConnectionsGenerator(this);
	addDomainStructureListener();
	addPolicyDataListener();
	}

    /**
     * Checks whether the editor is the first editor.
     *
     * @return	<B>true</B> if the editor is the first editor,
     *		<B>false</B> otherwise.
     */
    final
    boolean isFirstConnectionsEditor()
	{
	return firstConnectionsEditor == this;
	}

    /**
     * Checks MIB.
     *
     * @exception	RuntimeException	if the MIB is not valid.
     */
    protected
    void checkMIB()
	{
	MIB vpnMIB = VPN.getVpnMIB(this);
	if (vpnMIB == null)
	    throw new RuntimeException("VPN+ MIB is not loaded");
	// Every check here throws, so init() fails before any listener is registered if the MIB lacks
	// one of these nodes or a node has the wrong kind.
	MIBNode connectionTableNode = vpnMIB.getNode("1.3.6.1.4.1.2213.17.1.10");
	if (connectionTableNode == null)
	    throw new RuntimeException("cannot find Connections table");
	if (!(connectionTableNode instanceof MIBTable))
	    throw new RuntimeException(
			"VPN+ MIB is invalid: Connections node must be a table");

	MIBNode ikeDefaultPhaseIProposalNode = vpnMIB.getNode(
							 ikeDefaultPhaseIProposalOID);
	if (ikeDefaultPhaseIProposalNode == null)
	    throw new RuntimeException(
			"cannot find Default Phase I Proposal List");
	if (!(ikeDefaultPhaseIProposalNode instanceof MIBLeaf))
	    throw new RuntimeException(
			"VPN+ MIB is invalid: Default Phase I Proposal List node must be a leaf");
	MIBNode ikeDefaultPhaseIIProposalListForHostsNode = vpnMIB.getNode(
						ikeDefaultPhaseIIProposalListForHostsOID);
	if (ikeDefaultPhaseIIProposalListForHostsNode == null)
	    throw new RuntimeException(
			"cannot find Default Phase II Proposal List for Hosts");
	if (!(ikeDefaultPhaseIIProposalListForHostsNode instanceof MIBLeaf))
	    throw new RuntimeException(
			"VPN+ MIB is invalid: Default Phase II Proposal List for Hosts node must be a leaf");
	MIBNode ikeDefaultPhaseIIProposalListForGatewayNode = vpnMIB.getNode(
						ikeDefaultPhaseIIProposalListForGatewayOID);
	if (ikeDefaultPhaseIIProposalListForGatewayNode == null)
	    throw new RuntimeException(
			"cannot find Default Phase II Proposal List for Gateways");
	if (!(ikeDefaultPhaseIIProposalListForGatewayNode instanceof MIBLeaf))
	    throw new RuntimeException(
			"VPN+ MIB is invalid: Default Phase II Proposal List for Gateways node must be a leaf");
	}

    /**
     * Adds domain structure listener.
     */
    private
    void addDomainStructureListener()
	{
	if (!getSessionManager().isReadOnlyMode())
	    getDomainManager().addDomainStructureListener(
				    new DomainStructureWatcher(this));
	}

    /**
     * Adds policy data listener.
     */
    private
    void addPolicyDataListener()
	{
	getPolicyDataManager().addPolicyDataListener(
				new PolicyDataAdapter()
				    {
				    public
				    void currentPolicyDataChanged(PolicyDataEvent event)
					{
					updateTemplatesTable();
					// Only the first editor instance removes ghost connections and refreshes all
					// templates, so this work runs once per policy data change however many
					// editors are open. The templates table is updated before this step; the
					// connections table is updated after it, so it reflects the regenerated
					// connections.
					if (isFirstConnectionsEditor())
					    {
					    connectionsGenerator.removeGhostConnections();
					    connectionsGenerator.refreshAllTemplates();
					    }
					updateConnectionsTable();
					// The component exists only after getComponent() has been called; before that
					// there is no table to clear.
					if (component != null)
					    {
					    if (domain != null)
						updateModel();
					    component.table.clearSelection();
					    updateButtonsState();
					    }
					}
				    });
	}

    /**
     * Returns the current domain.
     *
     * @return	the current domain.
     */
    final
    Domain getCurrentDomain()
	{
	return domain;
	}

    /**
     * Returns the editor component.
     *
     * @return	the connections editor component.
     */
    final
    public Component getComponent()
	{
	// The component is built and wired only once; later calls return the same instance.
	if (component == null)
	    {
	    component = createComponent();
	    addButtonListeners();
	    addRadioButtonListeners();
	    setupJTable();
	    addSelectionListener();
	    addMouseListener();
	    addKeyListener();
	    }
	return component;
	}

    /**
     * Returns the connections table of the specified domain.
     *
     * @param			host	the host the connections table of which
     *				we are interested in.
     * @param			createTable	if the param is <B>true</B>,
     *				then the method creates the table in the
     *				host's VPN MIB, if it's not here;
     *				else the method returns <B>null</B>
     *				if the table is not created in the
     *				host's VPN MIB yet.
     * @return	the connections table in the MIB of the specified host.
     */
    final
    Table getConnectionsTable(final Domain host, final boolean createTable)
	{
	final
	Table connTable = getPolicyManager().getPolicyTable(host,
						    getConnectionsTableOID(),
						    createTable);
	// RI is switched off on every connections table this editor obtains.
	if (connTable instanceof RITable)
	    ((RITable) connTable).setEnabledRI(false);
	return connTable;
	}

    /**
     * Called then the editor has to start showing it's data.
     *
     * @exception	StartException	if the editor becomes unusable on the start.
     */
    final
    public void start()
					throws StartException
	{
	// The templates table is loaded lazily on the first start; after that, policy data events keep
	// it current.
	if (templatesTable == null)
	    updateTemplatesTable();
	getComponent();
	getExtensionManager().setHelp(getHelp());
	final
	Domain d = getDomainManager().getCurrentDomain();
	// Returns early when the domain is unchanged, so a restart on the same domain keeps the
	// current tables, models and selection. stop() clears domain, so the next start rebuilds
	// everything.
	if (d == domain)
	    return;
	domain = d;
	updateConnectionsTable();
	setupRadioButtons();
	updateModel();
	}

    /**
     * Returns help text of the Connections MIB table.
     *
     * @return	help text of the Connections MIB table.
     */
    private
    String getHelp()
	{
	return getConnectionsTableMIBNode().getHelpText();
	}

    /**
     * Returns the Connections MIBTable.
     *
     * @return	the Connections MIBTable.
     */
    final
    protected
    MIBTable getConnectionsTableMIBNode()
	{
	final
	String oid = getConnectionsTableOID();
	final
	MIB mib = getMIBManager().getMIB(oid);
	// Always reads the node as defined in the latest MIB version.
	return (MIBTable) mib.getNode(oid, mib.getLatestVersion());
	}

    /**
     * Sets up radio buttons according to current domain.
     */
    final
    void setupRadioButtons()
	{
	// With no view selected yet, domain templates is the default. Button captions are taken from
	// buttonNames in group order, with the domain name as argument {0}, so buttonNames needs at
	// least as many entries as the group has buttons.
	if (component.viewButtonGroup.getSelection() == null)
	    component.domainTemplates.setSelected(true);
	final
	String[] domainName = new String[] { domain.toString() };
	int i = 0;
	for (final Enumeration e = component.viewButtonGroup.getElements() ; e.hasMoreElements(); i++)
	    {
	    final
	    FRadioButton button = (FRadioButton) e.nextElement();
	    button.setText(MessageFormatUtils.formatPreservingQuotes(
						    component.buttonNames[i],
						    domainName));
	    }
	// Only a host has actual connections. For any other domain that view is disabled, and if it
	// was selected the view falls back to domain templates.
	if (!domain.isHost())
	    {
	    if (component.viewButtonGroup.getSelection() ==
		     component.actualConnections.getModel())
		component.domainTemplates.setSelected(true);
	    component.actualConnections.setEnabled(false);
	    }
	else
	    component.actualConnections.setEnabled(true);
	}

    /**
     * Called then the editor has to restart showing it's data.
     *
     * @exception	StartException	if the editor becomes unusable on the start.
     */
    public
    void restart()
		    throws StartException
	{
	start();
	}

    /**
     * Called then the editor has to stop showing it's data.
     */
    final
    public void stop()
	{
	domain = null;
	connectionsTable = null;
	connectionsTableModel = null;
	}

    /**
     * Updates the templates table of the current policy data.
     */
    final
    void updateTemplatesTable()
	{
	final
	Table oldTemplatesTable = templatesTable;
	final
	SuperDomain root = getDomainManager().getRootDomain();
	final
	PolicyDataManagerPrv policyDataManager = (PolicyDataManagerPrv)
							   getPolicyDataManager();
	final
	String pdID = policyDataManager.getCurrentPolicyDataID();
	// Templates are stored under the root domain, for the current policy data ID.
	templatesTable = (Table) policyDataManager.getPolicyData(
								root,
								getTemplatesTableOID(),
								pdID);
	if (templatesTable == null)
	    {
	    templatesTable = new Table();
	    // Installing the new empty table must not mark the policy as unsaved or undistributed, so
	    // both flags are saved here and restored after setPolicyData.
	    boolean policyDataSaved = policyDataManager.isPolicyDataSaved();
	    boolean policyDistributed = policyDataManager.isPolicyDistributed();
	    policyDataManager.setPolicyData(root,
						    getTemplatesTableOID(),
						    pdID,
						    templatesTable);
	    policyDataManager.setPolicyDataSaved(policyDataSaved);
	    policyDataManager.setPolicyDistributed(policyDistributed);
	    }
	else
	    {
	    correctObservers(templatesTable);
	    // Only the first row's width is checked. If it has fewer columns than the latest MIB
	    // entry, every row is padded. An empty table is never converted.
	    if (templatesTable.size() > 0)
		{
		final
		MIBTable connTable = getConnectionsTableMIBNode();
		int currentVersion = connTable.getMIB().getLatestVersion();
		MIBTableEntry entry = connTable.getEntry(currentVersion);
		int columnCount = entry.getChildrenNumber(currentVersion);
		int columnCountInTable = templatesTable.rowAt(0)
						       .size();
		if (columnCountInTable < columnCount)
		    convertTemplatesTable(templatesTable,
					  entry,
					  currentVersion,
					  columnCount);
		}
	    }
	// The all-templates model is rebuilt only when a different table object was loaded. The domain
	// model is kept, but it is told its structure changed.
	if (templatesTable != oldTemplatesTable)
	    {
	    allTemplatesTableModel = createAllTemplatesTableModel();
	    if (domainTemplatesTableModel != null)
		domainTemplatesTableModel.fireTableStructureChanged();
	    }
	}

    /**
     * Debug hook for dumping the given templates table; does nothing.
     *
     * @param			templatesTable	the templates table.
     */
    static
    private void dumpTemplatesTable(final Table templatesTable)
	{
	}

    /**
     * Corrects observers in the specified table.
     *
     * @param			table	the table, observers of which must be
     *				corrected.
     */
    private
    void correctObservers(final Table table)
	{
	// Adds the table as an observer of each of its rows, so changes made through a row reach the
	// table that holds it.
	int size = table.size();
	while (--size >= 0)
	    {
	    final
	    Row row = table.rowAt(size);
	    row.addObserver(table);
	    }
	}

    /**
     * Converts the specified table.
     *
     * @param			table	the table to be converted.
     * @param			entry	the connections table entry.
     * @param			currentVersion	the version number;
     * @param			columnCount	the number of columns in a row.
     */
    private
    void convertTemplatesTable(Table table,
			   final MIBTableEntry entry,
			   final int currentVersion,
			   final int columnCount)
	{
	final
	boolean prevPDSaved = getPolicyDataManager().isPolicyDataSaved();
	int i = table.size();
	while (--i >= 0)
	    {
	    Row oldTemplate = table.rowAt(i);
	    SnmpVar[] fields = new SnmpVar[columnCount];
	    oldTemplate.copyFields(fields);
	    // Fields past the old row's length get the MIB column defaults. For example, a 10-field
	    // row under a 12-column entry gets defaults in fields 10 and 11. Row properties are
	    // carried over, and each row is replaced in the same place.
	    for (int j = oldTemplate.size(); j < columnCount; j++)
		{
		fields[j] = ((MIBLeaf) entry.getChildAt(j, currentVersion))
						      .getDefVal();
		}
	    Row newTemplate = new Row(fields,
					       oldTemplate.getProperties());
	    table.setRowAt(newTemplate, i);
	    }
	// Padding rows is not a user change, so the saved flag is put back as it was.
	getPolicyDataManager().setPolicyDataSaved(prevPDSaved);
	}

    /**
     * Updates the actual connections table of the current domain.
     */
    private
    void updateConnectionsTable()
	{
	final
	Domain d = getDomainManager().getCurrentDomain();
	// Only a host gets a connections table, created if missing; otherwise the table and model are
	// cleared.
	if (d == null || !d.isHost())
	    {
	    connectionsTable = null;
	    connectionsTableModel = null;
	    }
	else
	    {
	    connectionsTable = getConnectionsTable(d, true);
	    connectionsTableModel = createConnectionsTableModel();
	    }
	}

    /**
     * Debug hook for dumping all connections tables; does nothing.
     */
    private
    void dumpAllConnectionTables()
	{
	}

    /**
     * Debug hook for dumping the given connections table; does nothing.
     *
     * @param			connectionsTable	the connections table.
     */
    static
    private void dumpConnectionsTable(final Table connectionsTable)
	{
	}
    /**
     * Updates the model, the table is editing.
     */
    final
    void updateModel()
	{
	final
	JTable jtable = component.table;
	final
	TableModel oldModel = jtable.getModel();
	TableModel newModel = null;
	if (component.allTemplates.isSelected())
	    {
	    if (oldModel != allTemplatesTableModel)
		{
		jtable.setModel(newModel = allTemplatesTableModel);
		allTemplatesTableModel.fireTableStructureChanged();
		if (!getSessionManager().isReadOnlyMode())
		    {
		    component.removeAllButton.setEnabled(
					 allTemplatesTableModel.getRowCount() != 0);
		    }
		}
	    }
	else if (component.domainTemplates.isSelected())
	    {
	    if (domainTemplatesTableModel == null)
		domainTemplatesTableModel =
				createDomainTemplatesTableModel(domain);
	    else
		{
		domainTemplatesTableModel.domain = domain;
		domainTemplatesTableModel.fireTableStructureChanged();
		}
	    jtable.setModel(newModel = domainTemplatesTableModel);
	    if (!getSessionManager().isReadOnlyMode())
		{
		component.removeAllButton.setEnabled(
				        domainTemplatesTableModel.getRowCount() != 0);
		}
	    }
	else if (oldModel != connectionsTableModel)
	    {
	    jtable.setModel(newModel = connectionsTableModel);
	    connectionsTableModel.fireTableStructureChanged();
	    if (!getSessionManager().isReadOnlyMode())
		{
		component.removeAllButton.setEnabled(
					 connectionsTableModel.getRowCount() != 0);
		}
	    }
	// The header is rebuilt only when switching into or out of the connections model, or when the
	// old model is none of the three (the first model set). The two template models share one
	// column model, so switching between them keeps the header.
	if (newModel != null &&
	    (oldModel != connectionsTableModel &&
			newModel == connectionsTableModel ||
	     newModel != connectionsTableModel &&
			oldModel == connectionsTableModel ||
	     oldModel != connectionsTableModel &&
			oldModel != allTemplatesTableModel &&
			oldModel != domainTemplatesTableModel))
	    setupHeader();
	updateButtonsState();
	selectFirstRow();
	}

    /**
     * Selects the first row of the table.
     */
    private
    void selectFirstRow()
	{
	final
	JTable table = component.table;
	// The first row is selected only if there is one; on an empty table the selection stays empty.
	if (table.getRowCount() > 0)
	    table.setRowSelectionInterval(0, 0);
	}

    /**
     * Setups header.
     */
    private
    void setupHeader()
	{
	JTable jtable = component.table;
	if (jtable.getModel() == connectionsTableModel)
	    {
	    if (connectionsColumnModel == null)
		connectionsColumnModel = getColumnModel(connectionsTableModel);
	    jtable.setColumnModel(connectionsColumnModel);
	    }
	else
	    {
	    if (templatesColumnModel == null)
		templatesColumnModel = getColumnModel(allTemplatesTableModel);
	    jtable.setColumnModel(templatesColumnModel);
	    }
	}

    /**
     * Constructs TableColumnModel according to given TableModel.
     *
     * @param			tableModel	the given table model.
     * @return	the constructed column model.
     */
    private
    TableColumnModel getColumnModel(final TableModel tableModel)
	{
	final
	JTable jtable = component.table;
	final
	FontMetrics fm = jtable.getFontMetrics(jtable.getFont());
	final
	int colNum = tableModel.getColumnCount();
	final
	TableColumnModel model = new DefaultTableColumnModel();
	for (int i = 0; i < colNum; i++)
	    {
	    String colName = tableModel.getColumnName(i);
	    final
	    TableColumn col = new TableColumn(i,
					fm.stringWidth(colName + "www"),
					getTableCellRenderer(i),
					null);
	    col.setHeaderValue(colName);
	    model.addColumn(col);
	    }
	return model;
	}

    /**
     * Enables/disables buttons according to current selection.
     */
    final
    void updateButtonsState()
	{
	if (!getSessionManager().isReadOnlyMode())
	    {
	    final
	    JTable table = component.table;
	    final
	    int rowCount = table.getModel().getRowCount();
	    final
	    int selRowCount = table.getSelectedRowCount();
	    final
	    int selectedRow = table.getSelectedRow();
	    long prevTemplateID = -1,
		 curTemplateID = -1,
		 nextTemplateID = -1;
	    // Template IDs are read only in the connections view; -1 means "no template". In the
	    // template views all three stay -1, so the checks below reduce to "exactly one row
	    // selected".
	    if (selRowCount == 1 && table.getModel() == connectionsTableModel)
		{
		final
		int selrow = table.getSelectedRow();
		if (selrow > 0)
		    {
		    final
		    Long PrevTemplateID = (Long)
					     connectionsTableModel.rowAt(selrow - 1)
					       .getProperty("VPNplus@TemplateID");
		    if (PrevTemplateID != null)
			prevTemplateID = PrevTemplateID.longValue();
		    }
		final
		Long CurTemplateID = (Long)
					connectionsTableModel.rowAt(selrow)
					  .getProperty("VPNplus@TemplateID");
		if (CurTemplateID != null)
		    curTemplateID = CurTemplateID.longValue();
		if (selrow < connectionsTableModel.getRowCount() - 1)
		    {
		    final
		    Long NextTemplateID = (Long)
				     connectionsTableModel.rowAt(selrow + 1)
					    .getProperty("VPNplus@TemplateID");
		    if (NextTemplateID != null)
			nextTemplateID = NextTemplateID.longValue();
		    }
		}

	    if (rowCount == 0)
		{
		if (component.addAfterButton.isVisible())
		    {
		    component.addAfterButton.setVisible(false);
		    component.addBeforeButton.setText(
					   Resources.get(ConnectionsEditorComponent.class,
					   "add"));
		    component.validate();
		    }
		}
	    else if (!component.addAfterButton.isVisible())
		{
		component.addAfterButton.setVisible(true);
		component.addBeforeButton.setText(
				   Resources.get(ConnectionsEditorComponent.class,
				   "addBefore"));
		component.validate();
		}
	    boolean anyRowsToRemove = false;
	    if (selRowCount > 0)
		{
		// In the connections view Remove is enabled only if at least one selected row has no
		// template ID. In the template views any selection can be removed.
		if (table.getModel() == connectionsTableModel)
		    {
		    int[] selrow = table.getSelectedRows();
		    for (int i = selrow.length; --i >= 0; )
			{
			if (connectionsTableModel.rowAt(selrow[i])
					  .getProperty("VPNplus@TemplateID") == null)
			    {
			    anyRowsToRemove = true;
			    break;
			    }
			}
		    }
		else
		    anyRowsToRemove = true;
		}
	    // Add After is allowed only when the next row belongs to a different template, or when the
	    // selected row has no template. Add Before checks the previous row the same way. This
	    // keeps new rows out of the middle of a template's block. With no rows at all, Add Before
	    // is still enabled.
	    component.addAfterButton.setEnabled(selRowCount == 1 &&
					(curTemplateID != nextTemplateID ||
					 curTemplateID == -1));
	    component.addBeforeButton.setEnabled(selRowCount == 1 &&
					(curTemplateID != prevTemplateID ||
					 curTemplateID == -1) ||
					  rowCount == 0);
	    // Edit, Up and Down apply only to connections without a template ID; template-made rows
	    // are changed through their template.
	    component.editButton.setEnabled(selRowCount == 1 &&
					    curTemplateID == -1);
	    component.removeButton.setEnabled(anyRowsToRemove);
	    component.removeAllButton.setEnabled(rowCount > 0);
	    component.upButton.setEnabled(selRowCount == 1 &&
					  selectedRow > 0 &&
					  curTemplateID == -1);
	    component.downButton.setEnabled(selRowCount == 1 &&
					 selectedRow < rowCount - 1 &&
					 curTemplateID == -1);
	    }
	}

    /**
     * Adds a connection to the model after/before the selected row.
     *
     * @param			before	if <B>true</B> then add a row before
     *				selected row; else add it after.
     */
    final
    void add(final boolean before)
	{
	final
	MIBTable tableNode = getConnectionsTableMIBNode();

	final
	int currentVersion = tableNode.getMIB()
				      .getLatestVersion();

	final
	MIBTableEntry entryNode = tableNode.getEntry(currentVersion);

	final
	int colnum = entryNode.getChildrenNumber(currentVersion);

	SnmpVar[] row = new SnmpVar[colnum];

	// With no selection the new row goes at the top. Otherwise it goes at the selected row, or one
	// below it when adding after.
	int irow = component.table.getSelectedRow();
	if (irow != -1)
	    {
	    if (!before)
		++irow;
	    }
	else
	    irow = 0;

	// First element of a row is a row index.
	for (int i = 1; i < colnum; i++)
	    {
	    MIBLeaf colLeaf = (MIBLeaf) entryNode.getChildAt(i,
							    currentVersion);
	    SnmpVar defVal = colLeaf.getDefVal();
	    // String defaults are formatted with the 1-based position of the new row as {0}. For
	    // example, with irow 2, "{0}" in a default becomes "3".
	    if (defVal instanceof SnmpDisplayString)
		defVal = new SnmpDisplayString(
			   MessageFormatUtils.formatPreservingQuotes(
					   defVal.toString(),
					   new Object[] { new Integer(irow + 1) }),
			   colLeaf.getRestriction(), null);
	    row[i] = defVal;
	    }
	if (component.allTemplates.isSelected())
	    {
	    final
	    Row newRow = new Row(row);
	    if (newConnectionTemplateWizard == null)
		newConnectionTemplateWizard =
		    new NewConnectionTemplateWizard(this);
	    // The template ID is assigned only after the wizard finishes, so a cancelled wizard uses
	    // no ID and inserts nothing.
	    newConnectionTemplateWizard.init(tableNode, newRow, irow + 1);
	    newConnectionTemplateWizard.start();
	    if (newConnectionTemplateWizard.isFinished())
		{
		Templates.setTemplateID(newRow, getNewTemplateID());
		allTemplatesTableModel.insertRow(newRow, irow);
		connectionsGenerator.generateTemplateConnections(
						    newRow,
						    new Integer(irow));
		}
	    }
	else if (component.domainTemplates.isSelected())
	    {
	    final
	    Row newRow = new Row(row);
	    if (newConnectionTemplateWizard == null)
		newConnectionTemplateWizard =
		    new NewConnectionTemplateWizard(this);
	    newConnectionTemplateWizard.init(tableNode,
			    newRow,
			    domainTemplatesTableModel.getNewTemplateIndex(irow,
									before) + 1);
	    newConnectionTemplateWizard.start();
	    if (newConnectionTemplateWizard.isFinished())
		{
		Templates.setTemplateID(newRow, getNewTemplateID());
		// insertRow returns the template's index in the full templates table. That index, not the
		// view row, gives the priority for the generated connections.
		int templateInd = domainTemplatesTableModel.insertRow(newRow,
								       irow,
								       before);
		connectionsGenerator.generateTemplateConnections(
						    newRow,
						    new Integer(templateInd));
		}
	    }
	else
	    {
	    final
	    Row newRow = new Row(row);
	    if (newConnectionWizard == null)
		newConnectionWizard = new NewConnectionWizard(this);
	    newConnectionWizard.init(tableNode, newRow, irow + 1);
	    newConnectionWizard.start();
	    if (newConnectionWizard.isFinished())
		connectionsTableModel.insertRow(newRow, irow);
	    }

	updateButtonsState();
	}

    /**
     * Edits selected connections.
     */
    protected
    void edit()
	{
	final
	MIBTable tableNode = getConnectionsTableMIBNode();
	JTable table = component.table;
	int irow = table.getSelectedRow();
	if (component.allTemplates.isSelected())
	    {
	    final
	    Row editedRow = allTemplatesTableModel.rowAt(irow);
	    // editRow is a copy that keeps the state before editing. The wizard changes editedRow in
	    // place, and both are passed on so the generator can compare old and new.
	    Row editRow = new Row(editedRow);
	    final
	    WizardDialog wizard;
	    // Rule templates are tested first, so a row carrying the IpDns property is handled as a
	    // rule template whatever its fields hold. The field-based tests that follow are checked in
	    // order; a row that matches none raises IllegalStateException.
	    if (isRuleTemplate(editRow))	// DFW template
		{
		if (VPN.getDfwMIB(this) == null)
		    {
		    getGUIManager().showErrorMessage(
				    Resources.get("cannotEditDfwTemplate_NoDfwMIB"));
		    return;
		    }
		if (dfwRulesTemplateWizard == null)
		    {
		    dfwRulesTemplateWizard = new DFWRulesTemplateWizard(this);
		    }
		dfwRulesTemplateWizard.init(tableNode,
					    editedRow,
					    irow + 1,
					    true);
		wizard = dfwRulesTemplateWizard;
		}
	    else if (isGW2GW(editRow))
		{
		if (VPN.getVpnMIB(this) == null)
		    {
		    getGUIManager().showErrorMessage(
				    Resources.get("cannotEditVpnTemplate_NoVpnMIB"));
		    return;
		    }
		if (gateWayConnectionTemplateWizard == null)
		    {
		    gateWayConnectionTemplateWizard =
			new GateWayConnectionTemplateWizard(this);
		    }
		gateWayConnectionTemplateWizard.init(tableNode, editedRow, irow + 1);
		wizard = gateWayConnectionTemplateWizard;
		}
	    else if (isHost2GW(editRow))
		{
		if (VPN.getVpnMIB(this) == null)
		    {
		    getGUIManager().showErrorMessage(
				    Resources.get("cannotEditVpnTemplate_NoVpnMIB"));
		    return;
		    }
		if (hostToGateWayConnectionTemplateWizard == null)
		    {
		    hostToGateWayConnectionTemplateWizard =
			new HostToGateWayConnectionTemplateWizard(this);
		    }
		hostToGateWayConnectionTemplateWizard.init(tableNode,
							   editedRow,
							   irow + 1);
		wizard = hostToGateWayConnectionTemplateWizard;
		}
	    else if (isHost2Host(editRow))
		{
		if (VPN.getVpnMIB(this) == null)
		    {
		    getGUIManager().showErrorMessage(
				    Resources.get("cannotEditVpnTemplate_NoVpnMIB"));
		    return;
		    }
		if (hostConnectionTemplateWizard == null)
		    {
		    hostConnectionTemplateWizard =
			new HostConnectionTemplateWizard(this);
		    }
		hostConnectionTemplateWizard.init(tableNode,
						  editedRow,
						  irow + 1);
		wizard = hostConnectionTemplateWizard;
		}
	    else if (isUserDefinable(editRow))
		{
		if (userDefinableWizard == null)
		    {
		    userDefinableWizard = new UserDefinableWizard(this);
		    }
		userDefinableWizard.init(tableNode,
					 editedRow,
					 irow + 1,
					 true);
		wizard = userDefinableWizard;
		}
	    else
		throw new IllegalStateException("Unknown type of connection");
	    wizard.start();
	    if (wizard.isFinished())
		{
		// Clears the temporary Services value held on the row after a finished edit.
		editedRow.setTempProperty("VPNplus@Services", null);
		allTemplatesTableModel.rowChanged(irow);
		connectionsGenerator.regenerateTemplateConnections(
						    editRow,
						    editedRow,
						    new Integer(irow));
		}
	    }
	else if (component.domainTemplates.isSelected())
	    {
	    final
	    Row editedRow = domainTemplatesTableModel.rowAt(irow);
	    Row editRow = new Row(editedRow);
	    final
	    WizardDialog wizard;
	    if (isRuleTemplate(editRow))	// DFW template
		{
		if (VPN.getDfwMIB(this) == null)
		    {
		    getGUIManager().showErrorMessage(
				    Resources.get("cannotEditDfwTemplate_NoDfwMIB"));
		    return;
		    }
		if (dfwRulesTemplateWizard == null)
		    {
		    dfwRulesTemplateWizard = new DFWRulesTemplateWizard(this);
		    }
		dfwRulesTemplateWizard.init(tableNode,
					    editedRow,
					    irow + 1,
					    true);
		wizard = dfwRulesTemplateWizard;
		}
	    else if (isGW2GW(editRow))
		{
		if (VPN.getVpnMIB(this) == null)
		    {
		    getGUIManager().showErrorMessage(
				    Resources.get("cannotEditVpnTemplate_NoVpnMIB"));
		    return;
		    }
		if (gateWayConnectionTemplateWizard == null)
		    {
		    gateWayConnectionTemplateWizard =
			new GateWayConnectionTemplateWizard(this);
		    }
		gateWayConnectionTemplateWizard.init(tableNode,
						     editedRow,
						     domainTemplatesTableModel.getTemplateIndex(irow) +
							     1);
		wizard = gateWayConnectionTemplateWizard;
		}
	    else if (isHost2GW(editRow))
		{
		if (VPN.getVpnMIB(this) == null)
		    {
		    getGUIManager().showErrorMessage(
				    Resources.get("cannotEditVpnTemplate_NoVpnMIB"));
		    return;
		    }
		if (hostToGateWayConnectionTemplateWizard == null)
		    {
		    hostToGateWayConnectionTemplateWizard =
			new HostToGateWayConnectionTemplateWizard(this);
		    }
		hostToGateWayConnectionTemplateWizard.init(tableNode,
							   editedRow,
							   domainTemplatesTableModel.getTemplateIndex(irow) +
								   1);
		wizard = hostToGateWayConnectionTemplateWizard;
		}
	    else if (isHost2Host(editRow))
		{
		if (VPN.getVpnMIB(this) == null)
		    {
		    getGUIManager().showErrorMessage(
				    Resources.get("cannotEditVpnTemplate_NoVpnMIB"));
		    return;
		    }
		if (hostConnectionTemplateWizard == null)
		    {
		    hostConnectionTemplateWizard =
			new HostConnectionTemplateWizard(this);
		    }
		hostConnectionTemplateWizard.init(tableNode,
						  editedRow,
						  domainTemplatesTableModel.getTemplateIndex(irow) +
							  1);
		wizard = hostConnectionTemplateWizard;
		}
	    else if (isUserDefinable(editRow))
		{
		if (userDefinableWizard == null)
		    {
		    userDefinableWizard = new UserDefinableWizard(this);
		    }
		userDefinableWizard.init(tableNode,
					 editedRow,
					 irow + 1,
					 true);
		wizard = userDefinableWizard;
		}
	    else
		throw new IllegalStateException("Unknown type of connection");
	    wizard.start();
	    if (wizard.isFinished())
		{
		editedRow.setTempProperty("VPNplus@Services", null);
		domainTemplatesTableModel.rowChanged(irow);
		// The priority is the row's position in the full templates table, found by identity, not
		// its row in the domain view.
		connectionsGenerator.regenerateTemplateConnections(
						    editRow,
						    editedRow,
						    new Integer(templatesTable.indexOf(editedRow)));
		}
	    }
	else
	    {
	    final
	    Row editRow = connectionsTableModel.rowAt(irow);
	    final
	    WizardDialog wizard;
	    if (isGW2GW(editRow))
		{
		if (gateWayConnectionWizard == null)
		    gateWayConnectionWizard = new GateWayConnectionWizard(this);
		gateWayConnectionWizard.init(tableNode, editRow, irow + 1);
		wizard = gateWayConnectionWizard;
		}
	    else if (isHost2GW(editRow))
		{
		if (hostToGateWayConnectionWizard == null)
		    {
		    hostToGateWayConnectionWizard =
			new HostToGateWayConnectionWizard(this);
		    }
		hostToGateWayConnectionWizard.init(tableNode,
						   editRow,
						   irow + 1);
		wizard = hostToGateWayConnectionWizard;
		}
	    else if (isHost2Host(editRow))
		{
		if (hostConnectionWizard == null)
		    hostConnectionWizard = new HostConnectionWizard(this);
		hostConnectionWizard.init(tableNode, editRow, irow + 1);
		wizard = hostConnectionWizard;
		}
	    else if (isUserDefinable(editRow))
		{
		if (userDefinableWizard == null)
		    userDefinableWizard = new UserDefinableWizard(this);
		// false here and true in the template branches tells the wizard it is editing an actual
		// connection rather than a template.
		userDefinableWizard.init(tableNode,
					 editRow,
					 irow + 1,
					 false);
		wizard = userDefinableWizard;
		}
	    else
		throw new IllegalStateException("Unknown type of connection");
	    wizard.start();
	    if (wizard.isFinished())
		{
		editRow.setTempProperty("VPNplus@Services", null);
		connectionsTableModel.rowChanged(irow);
		}
	    }
	}

    /**
     * Removes selected lines from the connections table.
     */
    final
    void remove()
	{
	// The button state is checked here because the Delete key calls this method directly, not only
	// the button.
	if (component.removeButton.isEnabled())
	    {
	    final
	    int[] selRows = component.table.getSelectedRows();
	    if (selRows.length > 0)
		{
		// A confirmation result of 0 is taken as consent; anything else removes nothing.
		if (getGUIManager().askConfirmation(
			 selRows.length == 1 ? Resources.get("deleteRow?") :
					       Resources.get("deleteRows?")) == 0)
		    {
		    if (component.allTemplates.isSelected())
			{
			// Connections generated from each template are deleted while selRows still point to
			// the right rows. The template rows are removed only afterwards.
			for (int len = selRows.length, i = 0; i < len; i++)
			    connectionsGenerator.deleteTemplateConnections(
						    allTemplatesTableModel.rowAt(selRows[i]), null);
			allTemplatesTableModel.removeRows(selRows);
			}
		    else if (component.domainTemplates.isSelected())
			{
			for (int len = selRows.length, i = 0; i < len; i++)
			    connectionsGenerator.deleteTemplateConnections(
						    domainTemplatesTableModel.rowAt(selRows[i]), null);
			domainTemplatesTableModel.removeRows(selRows);
			}
		    else
			connectionsTableModel.removeRows(selRows);
		    }
		}
	    updateButtonsState();
	    }
	}

    /**
     * Removes all elements from the table.
     */
    final
    void removeAll()
	{
	// The button state is refreshed even when the user declines.
	if (getGUIManager().askConfirmation(Resources.get("deleteAll?")) == 0)
	    {
	    if (component.allTemplates.isSelected())
		{
		int i = allTemplatesTableModel.getRowCount();
		// Generated connections go first, walking from the last row, before the template rows are
		// cleared.
		while (--i >= 0)
		    connectionsGenerator.deleteTemplateConnections(
					allTemplatesTableModel.rowAt(i), null);
		allTemplatesTableModel.removeAll();
		}
	    else if (component.domainTemplates.isSelected())
		{
		int i = domainTemplatesTableModel.getRowCount();
		while (--i >= 0)
		    connectionsGenerator.deleteTemplateConnections(
					domainTemplatesTableModel.rowAt(i), null);
		domainTemplatesTableModel.removeAll();
		}
	    else
		connectionsTableModel.removeAllActualConnections();
	    }
	updateButtonsState();
	}

    /**
     * Moves a row one row up.
     */
    final
    void up()
	{
	final
	int selectedRow = component.table.getSelectedRow();
	move(selectedRow, adjustDest(selectedRow, selectedRow - 1));
	}

    /**
     * Moves a row one row down.
     */
    final
    void down()
	{
	final
	int selectedRow = component.table.getSelectedRow();
	move(selectedRow, adjustDest(selectedRow, selectedRow + 1));
	}

    /**
     * Adjusts the destination according to rights to change priority of
     * connections.
     *
     * @param			src	the source index.
     * @param			dst	the ideal destination.
     *
     * @return			the real destination.
     */
    private
    int adjustDest(final int src, int dst)
	{
	if (!component.allTemplates.isSelected() &&
	    !component.domainTemplates.isSelected())
	    {
	    final
	    int delta = dst - src;
	    // In the connections view the destination slides over whole blocks of rows that share a
	    // template ID, so a row never lands inside another template's block. For example, if rows
	    // 3, 4 and 5 share one ID and row 2 moves down (dst 3), the pairs (4,3) and (5,4) match,
	    // so dst becomes 5; the pair (6,5) differs and the loop stops. The min/max bounds stop the
	    // loop at either end of the table. In the template views the destination is returned
	    // unchanged.
	    while (Math.min(dst, dst + delta) >= 0 &&
		   Math.max(dst, dst + delta) < connectionsTableModel.getRowCount() &&
		   !connectionsHaveDiffTemplateIDs(dst + delta, dst))
		dst += delta;
	    }
	return dst;
	}

    /**
     * Moves a row from src to dst.
     *
     * @param			src	the source position.
     * @param			dst	the destination position.
     */
    final
    void move(final int src, int dst)
	{
	// Negative positions and moves onto the same row are ignored, as is a destination past the end
	// of the model.
	if (src >= 0 && src != dst && dst >= 0)
	    if (component.allTemplates.isSelected())
		{
		if (dst < allTemplatesTableModel.getRowCount())
		    {
		    final
		    Row template = allTemplatesTableModel.rowAt(src);
		    allTemplatesTableModel.removeRows(new int[] { src });
		    allTemplatesTableModel.insertRow(template, dst);
		    connectionsGenerator.correctTemplateConnectionsPriority(
					    template,
					    new Integer(dst));
		    }
		}
	    else if (component.domainTemplates.isSelected())
		{
		if (dst < domainTemplatesTableModel.getRowCount())
		    {
		    final
		    Row template = domainTemplatesTableModel.rowAt(src);
		    domainTemplatesTableModel.removeRows(new int[] { src });
		    domainTemplatesTableModel.insertRow(template, dst, true);
		    // Looks the moved template up by identity in the full templates table, so the priority
		    // passed on is its global position, not its position in the domain view.
		    int i = templatesTable.size();
		    while (--i >= 0)
			{
			if (templatesTable.rowAt(i) == template)
			    {
			    dst = i;
			    break;
			    }
			}
		    connectionsGenerator.correctTemplateConnectionsPriority(
					    template,
					    new Integer(dst));
		    }
		}
	    else
		{
		if (dst < connectionsTableModel.getRowCount())
		    {
		    final
		    Row actualConn = connectionsTableModel.rowAt(src);
		    // Rows that carry a template ID are never moved here; their order follows their
		    // template.
		    if (actualConn.getProperty("VPNplus@TemplateID") == null)
			{
			// A connection without a template ID moves only to an edge of the table or to a block
			// boundary. The row checked is the one beyond dst in the direction of travel, so the
			// moved row cannot split a run of rows that share a template ID.
			if (dst == 0 ||
			    dst == connectionsTableModel.getRowCount() - 1 ||
			    connectionsHaveDiffTemplateIDs(
				    dst + (dst > src ? 1 : -1),
				    dst))
			    {
			    connectionsTableModel.removeRows(new int[] { src });
			    connectionsTableModel.insertRow(actualConn, dst);
			    }
			}
		    }
		}
	}

    /**
     * Checks whether neighbour connections have different templateIDs.
     *
     * @param			i, j	neighbour connections indexes.
     *
     * @return			<B>true</B> if their templateIDs are different
     *				or both are missing, <B>false</B> otherwise.
     */
    private
    boolean connectionsHaveDiffTemplateIDs(int i, int j)
	{
	final
	Object neighbor1TemplateID = connectionsTableModel.rowAt(i)
					 .getProperty("VPNplus@TemplateID");
	final
	Object neighbor2TemplateID = connectionsTableModel.rowAt(j)
					 .getProperty("VPNplus@TemplateID");
	// Returns true when both IDs are missing, so two rows without a template count as a boundary,
	// just as two different IDs do. Only equal non-null IDs give false.
	return neighbor1TemplateID == neighbor2TemplateID &&
		       neighbor1TemplateID == null ||
	       neighbor1TemplateID != neighbor2TemplateID &&
		     (neighbor1TemplateID == null ||
		      !neighbor1TemplateID.equals(neighbor2TemplateID));
	}

    /**
     * Returns new TemplateID.
     *
     * @return	new (unused) TemplateID.
     */
    private
    Long getNewTemplateID()
	{
	// The new ID is the largest existing ID plus one: an empty table gives 0, and IDs 0, 3 and 5
	// give 6. Every template row must already have an ID, because longValue() is called on each.
	long id = -1;
	    {
	    final
	    Table templatesTable = this.templatesTable;
	    int i = templatesTable.size();
	    while (--i >= 0)
		{
		final
		Row template = templatesTable.rowAt(i);
		final
		Long templateID = Templates.getTemplateID(template);
		if (templateID.longValue() > id)
		    id = templateID.longValue();
		}
	    }
	return new Long(++id);
	}

    /**
     * Checks whether the columns contain non-empty values both for INITIATOR
     * and for RESPONDER.
     *
     * @param			conn	the checked row.
     * @return			<B>true</B> if both values are non-empty,
     *				<B>false</B> otherwise.
     */
    static
    public
    boolean isGW2GW(Row conn)
	{
	// The connection kind depends only on whether fields 4 and 8 are empty: both filled is this
	// kind, exactly one filled is host-to-gateway, and neither filled (with field 6 filled) is
	// host-to-host.
	if (!isEmpty(conn.fieldAt(4)) && !isEmpty(conn.fieldAt(8)))
	    return true;
	return false;
	}

    /**
     * Checks whether the column(s) contains empty value either
     * for INITIATOR or for RESPONDER.
     *
     * @param			conn	the checked row.
     * @return			<B>true</B> if exactly one value is empty,
     *				<B>false</B> otherwise.
     */
    static
    public
    boolean isHost2GW(Row conn)
	{
	if (isEmpty(conn.fieldAt(4)) && !isEmpty(conn.fieldAt(8)) ||
	    !isEmpty(conn.fieldAt(4)) && isEmpty(conn.fieldAt(8)))
	    return true;
	return false;
	}

    /**
     * Checks whether the column(s) contains empty value both for INITIATOR and
     * for RESPONDER, while column 6 is not empty.
     *
     * @param			conn	the checked row.
     * @return			<B>true</B> if the values are empty,
     *				<B>false</B> otherwise.
     */
    static
    public
    boolean isHost2Host(Row conn)
	{
	if (isEmpty(conn.fieldAt(4)) && isEmpty(conn.fieldAt(8)) &&
	    !isEmpty(conn.fieldAt(6)))
	    return true;
	return false;
	}

    /**
     * Checks whether the connection is user definable.
     *
     * @param			conn	the checked row.
     * @return			<B>true</B> if the connection is user definable,
     *				<B>false</B> otherwise.
     */
    static
    public
    boolean isUserDefinable(Row conn)
	{
	// Field 9 must hold an SnmpInt; any other type throws ClassCastException. Only the value 4
	// counts as user definable.
	int connectionType = ((SnmpInt) conn.fieldAt(9)).getIntValue();
	return connectionType == 4;
	}

    /**
     * Checks whether the object is as the one is displayed in
     * the emply field of the table.
     *
     * @param			obj	the column value of the row.
     * @return			<B>true</B> if the column is empty,
     *				<B>false</B> otherwise.
     */
    static
    private boolean isEmpty(Object obj)
	{
	// null and whitespace-only values both count as empty.
	return obj == null || obj.toString()
				 .trim()
				 .length() == 0;
	}

    /**
     * Checks whether the template/connection is a rule template.
     *
     * @param			template	the checked template.
     *
     * @return			<B>true</B> if the template is a rule template,
     *				<B>false</B> otherwise.
     */
    static
    boolean isRuleTemplate(Row template)
	{
	return template.getProperty("VPNplus@IpDns") != null;
	}

    /**
     * Parses Services column.
     *
     * @param			servicesVar to parse (could be null)
     * @return			array of local services and their directions
     */
    final
    static public String[] parseServices(SnmpVar servicesVar)
	{
	// A null or blank value, or one holding only commas, gives null rather than an empty array.
	final
	String servicesString = servicesVar != null ? servicesVar.toString()
						    : "";
	final
	StringTokenizer st = new StringTokenizer(servicesString, ",");
	final
	int tokensCount = st.countTokens();
	if (tokensCount > 0)
	    {
	    // The result holds two slots per token: the direction at even indexes and the service name
	    // at the following odd index. For example, "http:in,ftp:out" gives
	    // {"in","http","out","ftp"}. The split is at the first colon, so "a:b:c" gives name "a"
	    // and direction "b:c".
	    final
	    String[] services = new String[tokensCount * 2];
	    int i = 0;
	    while (st.hasMoreTokens())
		{
		final
		String service = st.nextToken();
		final
		int separator = service.indexOf(':');
		if (separator != -1)
		    {
		    services[i + 1] = service.substring(0, separator);
		    final
		    String direction = service.substring(separator + 1);
		    // The direction goes first, the service name second.
		    services[i] = direction;
		    }
		else
		    services[i + 1] = services[i] = "";
		i += 2;
		}
	    return services;
	    }
	return null;
	}

    protected ConnectionsEditorComponent createComponent()
	{
	return new ConnectionsEditorComponent(getSessionManager().isReadOnlyMode());
	}

    protected TableCellRenderer getTableCellRenderer(final int columnIndex)
	{
	// One renderer instance serves every column; columnIndex is not used.
	if (connectionsTableCellRenderer == null)
	    connectionsTableCellRenderer = new ConnectionsTableCellRenderer(this);
	return connectionsTableCellRenderer;
	}

    protected
    AllTemplatesTableModel createAllTemplatesTableModel()
	{
	return new AllTemplatesTableModel(this);
	}

    protected
    DomainTemplatesTableModel createDomainTemplatesTableModel(final Domain domain)
	{
	return new DomainTemplatesTableModel(domain, this);
	}

    protected
    ConnectionsTableModel createConnectionsTableModel()
	{
	return new ConnectionsTableModel(this);
	}

    /**
     * Returns the connections table OID.
     *
     * @return			the connections table OID.
     */
    protected
    String getConnectionsTableOID()
	{
	return "1.3.6.1.4.1.2213.17.1.10";
	}

    /**
     * Returns the templates table OID.
     *
     * @return			the templates table OID.
     */
    protected
    String getTemplatesTableOID()
	{
	return "1.3.6.1.4.1.2213.17.1.10.1";
	}

    /**
     * Called then we need to get the editor name.
     *
     * @return	the editor name.
     */
    public final
    String getName()
	{
	return Resources.get("name");
	}
    }
