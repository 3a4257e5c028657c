/*
 * Holds an ordered list of Row objects and reports changes to a single registered Observer. Unless
 * dontObserveRows is set, the table also observes each row added through it, so a change inside a
 * row reaches update and is forwarded too. The observer receives a null Observable and the table
 * itself as the argument. Two tables are equal when their rows match position by position.
 * readObject moves the rows from the older serialized field into Rows.
 */
package NortaZo.TelteNo.policy.impl;

import NortaZo.util.SimpleVector;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class Table extends ExtendedVar implements java.util.Observer {
  private static final long serialVersionUID = 6953674333412324490L;
  
  /* old serialized form of the rows, moved into Rows by readObject */
  private Vector rows;
  protected SimpleVector<Row> Rows;
  /**
   * There is only one listener. The field is transient, so a deserialized table has no listener
   * until setObserver is called.
   */
  protected transient Observer observer = null;
  
  protected boolean fixedSize = false;

  private boolean dontObserveRows = false;
  
  public Table() {
    Rows = new SimpleVector();
  }
  
  public Table(boolean dontObserveRows){
    this();
    // Set after this() runs; only add, set and insert calls made later consult it.
    this.dontObserveRows = dontObserveRows;
  }
  
  public Table(Table copy){
    super(copy);
    // The new table's dontObserveRows is still false here, so each copied row is observed. The
    // rows are new Row copies and are not shared with the source.
    SimpleVector rows = copy.Rows;
    int i, n=rows.size();
    Row r1, r2;
    Rows = new SimpleVector(n);
    for(i=0; i<n; i++) {
      r1 = (Row)rows.get(i);
      r2 = new Row(r1);
      Rows.add(r2);
      if (!dontObserveRows)
        r2.addObserver(this);
    }
  }
  
  
  public void addRow(Row r){
    Rows.add(r);
    if (!dontObserveRows)
      r.addObserver(this);
    notifyObservers();
  }
  
  public void setRowAt(Row r, int index){
    // The old row is detached before it is replaced, so its later changes no longer reach this
    // table's observer.
    Object oldRow = Rows.get(index);
    if (!dontObserveRows)
      ((Row)oldRow).deleteObserver(this);
    Rows.set(index, r);
    if (!dontObserveRows)
      r.addObserver(this);
    notifyObservers();
  }
  
  public void insertRowAt(Row r, int index){
    Rows.add(index, r);
    if (!dontObserveRows)
      r.addObserver(this);
    notifyObservers();
  }
  
  public void removeRowAt(int row){
    Object r = Rows.get(row);
    if (!dontObserveRows)
      ((Row)r).deleteObserver(this);
    Rows.remove(row);
    notifyObservers();
  }
  
  public void removeAllRows(){
    Rows.clear();
    notifyObservers();
  }
  
  public void setObserver(Observer obs){
    observer=obs;
  }
  public void deleteObserver(Observer obs){
    if (observer==obs)
      observer=null;
  }
  
  public void update(Observable o, Object arg) {
    notifyObservers();
  }
  
  protected void notifyObservers(){
    if (observer!=null)
      observer.update(null,this);
  }
  
  public Row rowAt(int idx){
    return Rows.get(idx);
  }
  
  public Enumeration rows(){
    return Rows.elements();
  }
  
  public int indexOf(Row find){
    return Rows.indexOf( find );
  }
  
  public int size(){
    return Rows.size();
  }

  public boolean isEmpty(){
    return Rows.isEmpty();
  }
  
  public boolean getFixedSize() {
    return fixedSize;
  }

  public void setFixedSize(boolean fixedSize) {
    this.fixedSize = fixedSize;
    notifyObservers();
  }

  public final boolean equals(Object object){
    if (object == this) {
      return true;
    }
    if (object != null){
      try{
        Table table=(Table)object;
        SimpleVector rows2=table.Rows;
        int n=rows2.size();
        SimpleVector rows=Rows;
        if (rows.size()==n){
          // Walks from the last row to the first. Tables of different sizes, or with any pair of
          // unequal rows, are unequal, and a non-Table argument returns false.
          for(int i=n;--i>=0;){
            if (!rows.get(i).equals(rows2.get(i))){
              return false;
            }
          }
          return true;
        }
      }catch(ClassCastException ex){
        return false;
      }
    }
    return false;
  }
  
  /**
   * XOR of the row hashes. It ignores row order but stays consistent with equals, because equal
   * tables hold equal rows.
   */
  public final int hashCode(){
    int hashCode=0;
    SimpleVector rows=Rows;
    for(int i=rows.size();--i>=0;){
      hashCode^=rows.get(i).hashCode();
    }
    return hashCode;
  }
  
  public final void setProperty(String propertyName, Object properyValue){
    super.setProperty(propertyName, properyValue);
    notifyObservers();
  }

  private final void readObject(ObjectInputStream in)
                  throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    if (rows != null) {
      Rows = new SimpleVector(rows);
      rows = null;
    }
  }
  
}
