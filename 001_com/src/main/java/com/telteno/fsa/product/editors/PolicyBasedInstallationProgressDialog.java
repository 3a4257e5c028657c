/*
 * Shows installation progress rows in a resizable dialog with a sortable, read-only table, a
 * checkbox to hide successful installations and a CSV export button. Each row is a String array;
 * domain data shows five columns from it and host data four, skipping the first element. setData
 * keeps the caller's list as the original and calls refreshData, which copies it into
 * progressData, the list the table model reads. For domain data it also filters and sorts that
 * copy with StatusComparator, using the column and direction taken from the table's sort events.
 * The dialog size is read from session properties in show and written back in dispose.
 */
package com.telteno.fsa.product.editors;

import com.telteno.common.awt.ClosablePlainDialog;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.table.SortingChangeEvent;
import com.telteno.common.awt.table.SortingChangeListener;
import com.telteno.common.awt.table.csv.JTableCsvExportController;
import com.telteno.common.util.IntList;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspmc.ui.CommonTableOperations;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.SortOrder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * PolicyBasedInstallationProgressDialog is
 * Window for viewing policy based installation progress of hosts
 *
 */
final class PolicyBasedInstallationProgressDialog extends ClosablePlainDialog
{
	/**
	 * Bounds for the saved size: show falls back to 450 by 300 when nothing is stored and raises a
	 * stored 250 by 150 to 300 by 200.
	 */
	static final int  MIN_DIALOG_WIDTH = 300;
	static final int  MIN_DIALOG_HEIGHT = 200;
	static final int  DEFAULT_DIALOG_WIDTH = 450;
	static final int  DEFAULT_DIALOG_HEIGHT = 300;
	static final String WIDTH_DIALOG_PROPERTIES = "fsa.product.editors.StatisticViewDialog.width";
	static final String HEIGHT_DIALOG_PROPERTIES = "fsa.product.editors.StatisticViewDialog.height";
    private static final String[] columnName = {
        ResourceUtils.getResourceString("hostColumnName"),
        ResourceUtils.getResourceString("typeColumnName"),
        ResourceUtils.getResourceString("versionColumnName"),
        ResourceUtils.getResourceString("statusColumnName"),
        ResourceUtils.getResourceString("trapColumnName")
    };

	static final SortOrder defaultDirection = SortOrder.ASCENDING;
    private FsaPrivateApi fsa = null;
    /**
     * The caller's list, kept by reference and only read here; progressData is the copy that
     * filtering and sorting change, so unchecking the filter can rebuild from this one.
     */
    private List originalProgressData = null;
    private List progressData = null;
    /**
     * Starts true. setData rebuilds the table structure and renderers on its first call and when
     * the kind of data changes.
     */
    private boolean isDataForDomain = true;
    /**
     * False until the first setData call, which forces the first structure setup whatever the data
     * kind.
     */
    private boolean isStructureSet = false;

	private final ProgressTableModel tableModel = new ProgressTableModel();
	private final TrapCellRenderer trapCellRenderer = new TrapCellRenderer();
	/**
	 * Sort column and direction read by StatusComparator; after construction only resortTable
	 * changes them.
	 */
	private int currentSortIndex = 0;
	private SortOrder currentDirection = PolicyBasedInstallationProgressDialog.defaultDirection;
	private final FTable table = new FTable();
    private final FTitledBorder titledBorder = new FTitledBorder("");
	private final FCheckBox hideSuccessfulInstallationsCheckBox =
				new FCheckBox(ResourceUtils.getResourceString("hideSuccessfulInstallations"));

	PolicyBasedInstallationProgressDialog(FsaPrivateApi fsa)
	{
        super("policyBasedInstallationProgressDialog", fsa.getGUIManager().getMainWindow(),
				    ResourceUtils.getResourceString("dialogTitle"));

		this.fsa = fsa;

		setResizable(true);	

		FPanel packetsPanel = new FPanel(new FGridBagLayout());
		packetsPanel.setBorder(titledBorder);

        hideSuccessfulInstallationsCheckBox.setMnemonic(
					        ResourceUtils.getMnemonicFromResources("hideSuccessfulInstallationsMnemonic"));

		FButton exportButton = new FButton(ResourceUtils.getResourceString("export"));
		FPanel panel = new FPanel(new FGridBagLayout());

		panel.add(packetsPanel, FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0,
		1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
		panel.add(hideSuccessfulInstallationsCheckBox, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0,
           0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 5, 0, 0, 0));
		panel.add(exportButton, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0.0,
		   0.0, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 5, 0, 0, 0));

		insertContent(null, panel);		
        		
        this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e)
			{
				// Runs on every showing, so widths are fitted to whatever data was set since; the
				// table's own auto-resize is switched off below.
				table.setColumnAutoResize(0);
		       	table.setColumnAutoResize(1);
	        	table.setColumnAutoResize(2);

		        // Domain data has one column more than host data, so the last column differs.
		        if(isDataForDomain == true)
		        {
					table.setColumnAutoResize(3);
			       	table.setColumnAutoResize(4, true);
		        }
		        else
		        {
			       	table.setColumnAutoResize(3, true);
		        }
	        }
        });

        exportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				export();
			}
        });

		// Checking removes successful rows from the current, already sorted copy; unchecking
		// rebuilds the copy from the original through refreshData, which sorts it again.
		hideSuccessfulInstallationsCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if(e.getStateChange() == ItemEvent.SELECTED)
				{
					hideSuccessfulInstallations();
                    tableModel.fireTableDataChanged();
				}
				else
				{
					refreshData();
				}
			}
		});
		
    	final FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
    	gbc.gridy = 0;
    	gbc.gridx = 0;
    	gbc.fill = FGridBagConstraints.Fill.GB_BOTH;
    	gbc.weighty = 1.0;
    	gbc.weightx = 1.0;
    	gbc.top=5;
    	gbc.left=0;
    	gbc.right=0;
    	gbc.bottom=0;
		final FScrollPane scrollPane = new FScrollPane(table);	
        packetsPanel.add(scrollPane, gbc);

		setDefaultButton(getCloseButton());
		
        new CommonTableOperations(table, fsa.getSessionManager());
        table.setAutoResizeMode(FTable.AUTO_RESIZE_OFF);
        table.setModel(tableModel);
		table.setSortingEnabled(true);
		// The initial sort indicator is column 0 ascending, matching the starting currentSortIndex
		// and currentDirection, so the first refreshData sort agrees with what the table shows.
		IntList sortingOrder = new IntList(1);
		sortingOrder.add(0);
		List<SortOrder> sortingDirections = new ArrayList<SortOrder>(1);
		sortingDirections.add(currentDirection);
		table.setSortingOrder(sortingOrder);
		table.setSortingDirections(sortingDirections);
		table.addSortingChangeListener(new SortingChangeListener() {
			public void sortingChanged(SortingChangeEvent event)
			{
				// Only the first sort key is used; for host data this listener does not reorder
				// progressData.
				final int column = event.getSortingOrder().getInt(0);
				final SortOrder direction = (SortOrder)event.getSortingDirections().get(0);

				if(isDataForDomain == true)
				{
					resortTable(column, direction);
				}
			}
		});
	}
	
	@Override
	public void show()
	{
		int w = fsa.getSessionManager().getIntProperty(
				WIDTH_DIALOG_PROPERTIES,
				DEFAULT_DIALOG_WIDTH);
		
		int h = fsa.getSessionManager().getIntProperty(
				HEIGHT_DIALOG_PROPERTIES,
				DEFAULT_DIALOG_HEIGHT);
		
		// Force minimal layout
        if(w < MIN_DIALOG_WIDTH)
		w = MIN_DIALOG_WIDTH;
        if(h < MIN_DIALOG_HEIGHT)
		h = MIN_DIALOG_HEIGHT;

		setSize(w, h);
		validate();

		super.show();
	}
	
	@Override
	public void dispose()
	{
		// Saving the size here is what lets the next show restore it.
		fsa.getSessionManager().setIntProperty(
			WIDTH_DIALOG_PROPERTIES, getWidth());
		fsa.getSessionManager().setIntProperty(
			HEIGHT_DIALOG_PROPERTIES, getHeight());
		
		super.dispose();
	}
	
	private void export()
	{
		new JTableCsvExportController(table, this,
               fsa.getSessionManager(), "fsa.reporting.renderer.csv.delimiter").showDialog();
	}

	private void resortTable(int column, SortOrder direction)
	{
		currentSortIndex = column;
		currentDirection = direction;
		// The comparator reads the two fields just set, so they must be updated before sorting.
		Collections.sort(progressData, new StatusComparator());
		tableModel.fireTableDataChanged();
	}

	private void hideSuccessfulInstallations()
	{
		// Walks the original list but removes from progressData. Rows are arrays compared by
		// identity, which works because progressData holds the same array objects. progressData
		// must already exist, so setData or refreshData has to run first.
		Iterator i = originalProgressData.iterator();
		while(i.hasNext())
		{
			String[] data = (String[])i.next();
			if(data[3].equals(HostProgressData.successStatus))
				progressData.remove(data);
		}
        tableModel.fireTableDataChanged();
	}

	void setData(boolean isDataForHost, List newProgressData)
	{
		originalProgressData = newProgressData;
		hideSuccessfulInstallationsCheckBox.setVisible(!isDataForHost);
		
		// Rebuilds the structure only when none is set yet or the data kind changed:
		// isDataForDomain equal to isDataForHost means the two disagree. For example, a first host
		// call sets four columns, a second host call skips this block, and a following domain
		// call, with both flags false, rebuilds to five.
		if(!isStructureSet || isDataForDomain == isDataForHost)
		{
			isStructureSet = true;
			isDataForDomain = !isDataForHost;
            // A structure change can make the table recreate its columns, so renderers are
            // assigned after it. Column 3 gets the trap renderer for both kinds; for host data
            // that column shows row element 4.
            tableModel.setup();
			if(isDataForDomain == true)
			{
				table.getColumnModel().getColumn(4).setCellRenderer(trapCellRenderer);
			}
			table.getColumnModel().getColumn(3).setCellRenderer(trapCellRenderer);
		}

		refreshData();
		
        table.setShowToolTip(true);
	}

	void refreshData()
	{
		// A fresh copy on each call, so earlier filtering or sorting never touches the original
		// list.
		progressData = new ArrayList(originalProgressData);

		if(isDataForDomain == true)
		{
			if(hideSuccessfulInstallationsCheckBox.isSelected())
				hideSuccessfulInstallations();
			Collections.sort(progressData, new StatusComparator());
		}

        tableModel.fireTableDataChanged();
	}

    void setBorderLabel(String productName)
    {
        titledBorder.setTitle(productName);
    }

    private final class ProgressTableModel extends AbstractTableModel
    {
	    @Override
	    public String getColumnName(int column)
	    {
		    // Host data skips the first column name, just as getValueAt skips the first row
		    // element, so model column 0 then shows the type name.
		    if(isDataForDomain == true)
			    return columnName[column];
		    else
			    return columnName[column + 1];
	    }

	    @Override
	    public int getColumnCount()
	    {
		    return isDataForDomain ? 5 : 4;
	    }

	    @Override
	    public int getRowCount()
	    {
		    if(progressData == null)
			    return 0;
		    else
			    return progressData.size();
	    }

	    @Override
	    public Object getValueAt(int rowIndex, int colIndex)
	    {
	    	// Columns 5 and above read as empty. Otherwise domain column n reads element n and
	    	// host column n reads element n + 1, so each row needs at least five elements.
	    	if(colIndex < 5)
			{
				final String[] rowArray = (String[])(progressData.get(rowIndex));
				if(isDataForDomain == true)
				{
					return rowArray[colIndex];
				}
				else
				{
					return rowArray[colIndex + 1];
				}
			}
			else
			{
				return "";
			}
	    }

	    /**
	     * Cells are read-only and writes are ignored.
	     */
	    @Override
	    public boolean isCellEditable(int rowIndex, int columnIndex)
	    {
		    return false;
	    }

	    @Override
	    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	    {
			// do nothing;
	    }

        /**
         * Makes the table re-read the column count and names after isDataForDomain changes.
         */
        void setup()
        {
            fireTableStructureChanged();
		}
	}

	private final class StatusComparator implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			// Descending swaps the arguments to reverse the order: for values b and a, ascending
			// puts a before b and descending puts b before a. Comparison is case-sensitive String
			// order on the field at currentSortIndex.
			return ((String[])(currentDirection == SortOrder.ASCENDING ? o1:o2))[currentSortIndex].compareTo(
			((String[])(currentDirection == SortOrder.ASCENDING ? o2:o1))[currentSortIndex]);
		}

		@Override
		public boolean equals(Object obj)
		{
			return obj == this;
		}
	}

	private static final class TrapCellRenderer extends DefaultTableCellRenderer
	{
		@Override
		protected void setValue(Object value)
		{
			// Non-blank text is split on newlines. The cell joins the lines with spaces and the
			// tooltip puts each line in its own paragraph, so t1 and t2 give the cell text t1 t2
			// and a two-line code tooltip.
			if(value.toString().trim().length() > 0)
			{
				StringTokenizer st = new StringTokenizer(value.toString(), "\n");
                StringBuilder sb = new StringBuilder("<html><code>");
                StringBuilder trapString = new StringBuilder();
				while(st.hasMoreTokens())
				{
					String trapLine = st.nextToken();
					trapString.append(trapLine);
					sb.append(trapLine);
					if(st.hasMoreTokens())
                    {
                        trapString.append(' ');
						sb.append("<p>");
                    }
				}
				sb.append("</code></html>");
				setToolTipText(sb.toString());
                super.setValue(trapString.toString());
			}
			else
			{
				// The tooltip is cleared because one renderer instance paints every cell, so a
				// tooltip from an earlier trap cell would otherwise stay.
				super.setValue(value);
				setToolTipText(null);
			}
		}
	}
}
