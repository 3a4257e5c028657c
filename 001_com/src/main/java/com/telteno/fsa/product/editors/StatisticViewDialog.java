/*
 * Shows rows of String arrays in a read-only, sortable table inside a resizable dialog, and keeps
 * the dialog size in session properties between openings. setData stores the caller's full row
 * list. refreshData copies that list, filters the copy through the hide-successful checkbox and
 * sorts it with StatusComparator, and ProgressTableModel then reads the copy. In domain mode all
 * five array fields show; in host mode field 0 is skipped and four columns show. setData must run
 * before the table paints, because the model reads progressData, which starts null.
 */
package com.telteno.fsa.product.editors;

import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FGridBagConstraints;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTable;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.SortingDirection;
import com.telteno.shaded.common.awt.table.SortingChangeEvent;
import com.telteno.shaded.common.awt.table.SortingChangeListener;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.IntVector;
import com.telteno.shaded.common.util.Resources;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JRootPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

final class StatisticViewDialog extends FDialog implements Debug {

   static JTrace T = JTrace.CREATE_TRACE();

   /**
    * Lower limits applied in show, so a stored size smaller than these still opens at 300 by 200.
    */
   static final int minDialogWidth = 300;
   static final int minDialogHeight = 200;

   static final int defDialogWidth = 450;
   static final int defDialogHeight = 300;

   /**
    * Session property keys under which dispose stores the last width and height and show reads
    * them back.
    */
   static final String widthDialogProperties =
       "fsa.product.editors.StatisticViewDialog.width";
   static final String heightDialogProperties =
       "fsa.product.editors.StatisticViewDialog.height";

   /**
    * Headers in array-field order; in host mode getColumnName starts at index 1, so the first
    * header is never shown.
    */
   private static final String[] columnName = { 
       Resources.get("hostColumnName"),
       Resources.get("typeColumnName"),
       Resources.get("versionColumnName"),
       Resources.get("statusColumnName"),
       Resources.get("trapColumnName")
   };

   static final SortingDirection defaultDirection =
       SortingDirection.ASCENDING;

   private AbstractExtension owner = null;
   /**
    * The full row list passed to setData; only read here, never modified.
    */
   private Vector originalProgressData = null;
   /**
    * A copy of the full list, possibly with rows removed and reordered, which the model displays.
    */
   private Vector progressData = null;
   /**
    * Starts true to match the five-column setup done in the constructor; setData flips it when the
    * mode changes.
    */
   private boolean isDataForDomain = true;
   private ProgressTableModel tableModel = new ProgressTableModel();
   private TrapCellRenderer trapCellRenderer = new TrapCellRenderer();
   /**
    * Field index and direction used by StatusComparator; resortTable updates both from the table's
    * sorting events.
    */
   private int currentSortIndex = 0;
   private SortingDirection currentDirection =
       StatisticViewDialog.defaultDirection;

   private final FTable jTable = new StatisticTable();

   private final FScrollPane scrollPane = new FScrollPane(jTable);

   private final FPanel packetsPanel = new FPanel(new FGridBagLayout());

   private final FTitledBorder titledBorder = new FTitledBorder("");

   private final FCheckBox hideSuccessfulInstallationsCheckBox =
       new FCheckBox(Resources.get("hideSuccessfulInstallations"));
   
   private final FButton closeButton =
       new FButton(Resources.get("close"));

   StatisticViewDialog(AbstractExtension owner) {
       super(owner.getGUIManager().getMainFrame(),
	     Resources.get("dialogTitle"),
             true);

       this.owner = owner;

       setResizable(true);
       getContentPane().setLayout(new FGridBagLayout());

       packetsPanel.setBorder(titledBorder);

       hideSuccessfulInstallationsCheckBox.setMnemonic
	   (Resources.getMnemonic("hideSuccessfulInstallationsMnemonic"));
       
       getContentPane().add
	   (packetsPanel,
	    FGridBagLayout.getSharedConstraints
	      (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
	       GridBagConstraints.BOTH, 5, 5, 0, 5, 0, 0));

       getContentPane().add
           (hideSuccessfulInstallationsCheckBox,
	    FGridBagLayout.getSharedConstraints
	      (0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
	       GridBagConstraints.HORIZONTAL, 0, 5, 0, 5, 0, 0));

       getContentPane().add
	   (closeButton,
	    FGridBagLayout.getSharedConstraints
	      (0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST,
	       GridBagConstraints.NONE, 0, 5, 5, 5, 0, 0));
	    
       // The auto-resized column is always the last one: index 4 with five columns, 3 with four.
       addComponentListener(new ComponentAdapter() {
           public void componentShown(ComponentEvent e) {
	       jTable.setColumnAutoResize(isDataForDomain ? 4 : 3, true);
           }
       });

       closeButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		dispose();
	    }
       });        

       hideSuccessfulInstallationsCheckBox.addItemListener(new ItemListener(){
	    public void itemStateChanged(ItemEvent e){
		// On select the copy is filtered in place. On deselect refreshData rebuilds it from the
		// full list, which brings hidden rows back and sorts again.
		if (e.getStateChange() == 
		    ItemEvent.SELECTED) {  
		    hideSuccessfulInstallations();
		    tableModel.fireTableDataChanged();
		}
		else{
		    refreshData();
		}
		
	    }
	});
        
       FGridBagConstraints gbc =
            FGridBagLayout.getDefaultSharedConstraints();
         gbc.gridy = 0;
         gbc.gridx = 0;
         gbc.fill = GridBagConstraints.BOTH;
         gbc.weighty = 1;
         gbc.weightx = 1;
	 gbc.top = 5;
	 gbc.left = 0;
	 gbc.right = 0;
	 gbc.bottom = 5;
	 packetsPanel.add(scrollPane, gbc);

	 setDefaultButton (closeButton);

       jTable.setRowSelectionAllowed(false);
       // Columns keep their own widths instead of being squeezed to the viewport, so wide trap
       // text scrolls horizontally.
       jTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
       jTable.setModel(tableModel);
       // Columns 3 and 4 both get the multi-line renderer in the initial five-column layout.
       jTable.getColumnModel().getColumn(4)
           .setCellRenderer(trapCellRenderer);
       jTable.getColumnModel().getColumn(3)
           .setCellRenderer(trapCellRenderer);
       jTable.setSortingEnabled(true);
       // Initial sort indicator: column 0, ascending, which matches currentSortIndex 0 and the
       // default direction, so the indicator agrees with the order refreshData produces.
       IntVector sortingOrder = new IntVector(1);
       sortingOrder.add(0);
       FArrayList sortingDirections = new FArrayList(1);
       sortingDirections.add(currentDirection);
       jTable.setSortingOrder(sortingOrder);
       jTable.setSortingDirections(sortingDirections);
       jTable.addSortingChangeListener(new SortingChangeListener() {
	       
	       public void sortingChanged(SortingChangeEvent event) {
		   // Only the first sort key is used. In host mode the event is ignored and rows stay in
		   // their original order, because view columns there are offset by one from array fields.
		   int column = event.getSortingOrder().get(0);
		   SortingDirection direction =
		       (SortingDirection)
		       (event.getSortingDirections().get(0));
		   if (isDataForDomain) {
		       resortTable(column, direction);
		   }
	       }
	   });
   }

   public final void show() {
       // Example: a stored width of 250 with no stored height gives 300 by 300, since the width is
       // clamped to the minimum and the height falls back to the default.
       int w = owner.getSessionManager().getIntProperty(widthDialogProperties,
						        defDialogWidth);
       int h = owner.getSessionManager().getIntProperty(heightDialogProperties,
							defDialogHeight);
       
       if (w < minDialogWidth) {
	   w = minDialogWidth;
       }
       
       if (h < minDialogHeight) {
	   h = minDialogHeight;
       }

       setSize(w, h);
       validate();
       super.show();
   }

   public final void dispose() {
       // The current size is saved on every close, so the next show reopens at the size the user
       // left.
       owner.getSessionManager()
           .setIntProperty(widthDialogProperties, getWidth());
       
       owner.getSessionManager()
           .setIntProperty(heightDialogProperties, getHeight());
       super.dispose();
   }
   
   /**
    * Compares the field at currentSortIndex. For descending order it swaps the operands, so "a"
    * versus "b" yields "b".compareTo("a"), which is positive, reversing the order.
    */
   final class StatusComparator implements Comparator {

       public int compare(Object o1, Object o2) {

           return ((String [])
                   (currentDirection == SortingDirection.ASCENDING
		    ? o1 : o2))[currentSortIndex]
               .compareTo(((String [])
                           (currentDirection == SortingDirection.ASCENDING
			    ? o2 : o1))[currentSortIndex]);
       }

       public boolean equals(Object obj) {
           return obj == this;
       }
   }

   /**
    * The view column is used as the array index directly; that holds only in domain mode, which is
    * the only mode that calls this method.
    */
   final void resortTable(int column, SortingDirection direction) {
       currentSortIndex = column;
       currentDirection = direction;
       Collections.sort(progressData, new StatusComparator());
       tableModel.fireTableDataChanged();
   }

   /**
    * Walks the full list but removes from the copy. The copy holds the same array references, so
    * removal matches rows by identity, and the relative order of the rows that remain is kept.
    */
   final void hideSuccessfulInstallations() {
       for (Enumeration e = originalProgressData.elements();
	    e.hasMoreElements(); ) {

	   String [] data =
               (String [])(String [])e.nextElement();
           
	   if (data[3].equals(HostProgressData.successStatus)) {
	       progressData.remove(data);
	   }
       }
       tableModel.fireTableDataChanged();
   }

   final void setData(boolean isDataForHost, Vector newProgressData) {

       originalProgressData = newProgressData;
       hideSuccessfulInstallationsCheckBox.setVisible(!isDataForHost);

       // Equal flags mean the mode is changing. For example, domain mode (true) with isDataForHost
       // true switches to host mode.
       if (isDataForDomain == isDataForHost) {
           isDataForDomain = !isDataForHost;
           
           // After the structure change the columns are set up again, so the trap renderer is
           // reattached. In host mode only column 3, which shows array field 4, gets it.
           tableModel.setup();
           if (isDataForDomain) {
               jTable.getColumnModel().getColumn(4)
                   .setCellRenderer(trapCellRenderer);
           }
           jTable.getColumnModel().getColumn(3)
               .setCellRenderer(trapCellRenderer);
       }

       refreshData();

       jTable.setRowSelectionAllowed(false);
       jTable.setCellSelectionEnabled(false);
       jTable.setShowToolTip(true);
   }

   final void refreshData() {
       // Always starts again from the full list, so earlier filtering or sorting never builds up
       // across calls.
       progressData = new Vector(originalProgressData);

       if (isDataForDomain) {
           if (hideSuccessfulInstallationsCheckBox.isSelected()) {
	       hideSuccessfulInstallations();
	   }

	   Collections.sort(progressData, new StatusComparator());
       }
       
       tableModel.fireTableDataChanged();
   }

   final void setBorderLabel(String productName) {
       titledBorder.setTitle(productName);
   }

   private class ProgressTableModel extends AbstractTableModel {
            
       public String getColumnName (int column) {
           if (isDataForDomain) {
               return columnName[column];
           } else {
               // Host mode shifts by one so view column 0 shows array field 1, and the host column
               // is dropped.
               return columnName[column + 1];
           }
       }
        
       public int getColumnCount () {
           return isDataForDomain ? 5 : 4; 
       }
                
       public int getRowCount () {
           return progressData.size(); 
       }
        
       public Object getValueAt (int rowIndex, int colIndex) {
           // A column index of 5 or more yields an empty string instead of indexing past the
           // array.
           if (colIndex < 5) {
               String[] rowArray = (String[]) progressData.elementAt(rowIndex);
               if (isDataForDomain) {
                   return rowArray[colIndex];
               } else {
                   return rowArray[colIndex + 1];
               }
           } else {
               return "";
           }
       } 
        
       public boolean isCellEditable (int rowIndex, int columnIndex) { 
           return false; 
       }
       
       public void setValueAt (Object aValue, int rowIndex, int columnIndex) {}
       
       void setup() {
           fireTableStructureChanged();
       }
   }

   final class StatisticTable extends FTable {
       public JRootPane getRootPane() {
	   return null;
       }
   }
	
   final class TrapCellRenderer extends DefaultTableCellRenderer {

       protected void setValue(Object value) {
           // Example: "a\nb" shows as "a b" in the cell, with the tooltip
           // <html><code>a<p>b</code></html>. A blank value clears the tooltip, so a stale tooltip
           // is not left on reused renderer state.
           if (value.toString().trim().length() > 0) {
               StringTokenizer st = new StringTokenizer
                   (value.toString(), "\n");
               StringBuffer sb = new StringBuffer("<html><code>");
               StringBuffer trapString = new StringBuffer();
               while (st.hasMoreTokens()) {
                   String trapLine = st.nextToken();
                   trapString.append(trapLine);
                   sb.append(trapLine);
                   if (st.hasMoreTokens()) {
                       trapString.append(" ");
                       sb.append("<p>");
                   }
               }
               sb.append("</code></html>");
               setToolTipText(sb.toString());
               super.setValue(trapString.toString());
           } else {
               super.setValue(value);
               setToolTipText(null);
           }
       }
   }
}
