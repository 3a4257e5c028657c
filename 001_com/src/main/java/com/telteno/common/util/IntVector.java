package com.telteno.common.util;

/**
   The IntVector class implements a resizable array of integers.
 */
public final class IntVector
{
  private int[] data;
  
  private int size;

  /**
     Constructs an empty vector.
   */
  public IntVector ()
  {
    // Default capacity is 5.
    this (5);
  }

  /**
     Constructs a vector of a specified capacity.

     @param initialCapacity the capacity
   */
  public IntVector (int initialCapacity)
  {
    this.data = new int [initialCapacity];
    this.size = 0;
  }

  /**
     Copy constructor.
     
     @param intVector the vector which content is copied
   */
  public IntVector (IntVector intVector)
  {
    // The copy's capacity equals the source size. Copying an empty vector gives capacity 0, which
    // grows to 5 on the first add.
    int size = intVector.size;

    this.data = new int [size];
    
    this.size = size;
    
    System.arraycopy (intVector.data, 0, this.data, 0, size);
  }

  /**
     Returns a value stored at specified position.
     
     @return a value at {@code index}
     @exception IndexOutOfBoundsException
                if the {@code index} is not within [0,{@link#size()}-1].
   */
  public final int get (int index) throws IndexOutOfBoundsException
  {
    if (index < 0 || index >= this.size)
    {
      throw new IndexOutOfBoundsException (index + " is out of [0," + (this.size - 1) + "]");
    }
    return this.data[index];
  }

  /**
     Stores a value at specified position.
     
     @return replaced value
     @exception IndexOutOfBoundsException
                if the {@code index} is not within [0,{@link#size()}-1].
   */
  public final int set (int index,int value) throws IndexOutOfBoundsException
  {
    if (index < 0 || index >= this.size)
    {
      throw new IndexOutOfBoundsException (index + " is out of [0," + (this.size - 1) + "]");
    }

    int prevValue = this.data[index];

    this.data[index] = value;

    return prevValue;
  }

  /**
     Appends a value to the end of the vector.
   */
  public final void add (int value)
  {
    int newSize = this.size + 1;
    
    ensureCapacity (newSize);

    this.data[this.size] = value;

    this.size = newSize;
  }

  /**
     Inserts a value at specified position.
   */
  public final void insert (int index,int value) throws IndexOutOfBoundsException
  {
    if (index < 0 || index > this.size)
    {
      throw new IndexOutOfBoundsException (index + " is out of [0," + this.size + "]");
    }

    int newSize = this.size + 1;
    
    ensureCapacity (newSize);
    
    // Shifts the tail up by one. index == size appends.
    System.arraycopy (this.data, index, this.data, index + 1, this.size - index);

    this.data[index] = value;

    this.size = newSize;
  }

  /**
     Removes a value at specified position.
   */
  public final void remove (int index) throws IndexOutOfBoundsException
  {
    if (index < 0 || index >= this.size)
    {
      throw new IndexOutOfBoundsException (index + " is out of [0," + (this.size - 1) + "]");
    }

    // Slots past size keep their old values. They are never read because every accessor checks
    // size.
    this.size-=1;

    if (index < this.size)
    {
      System.arraycopy (this.data, index + 1, this.data, index, this.size - index);
    }    
  }

  /**
     Moves a value from one position to another.
   */
  public final void move (int fromIndex,int toIndex) throws IndexOutOfBoundsException
  {
    if (fromIndex < 0 || fromIndex >= this.size)
    {
      throw new IndexOutOfBoundsException (fromIndex + " is out of [0," + (this.size - 1) + "]");
    }
    if (toIndex < 0 || toIndex >= this.size)
    {
      throw new IndexOutOfBoundsException (toIndex + " is out of [0," + (this.size - 1) + "]");
    }
    // Example: move(1,3) on [a,b,c,d] shifts c and d down and places b last, giving [a,c,d,b].
    if (fromIndex != toIndex)
    {
      int[] data = this.data;

      int valueBeingMoved = data[fromIndex];

      int valuesToMove;
      int source;
      int dest;
      
      if (fromIndex < toIndex)
      {
        // shift the values after fromIndex up to toIndex one position down
        valuesToMove = toIndex - fromIndex;
        
        source = fromIndex + 1;
        
        dest = fromIndex;
      }
      else
      {
        // shift the values from toIndex up to before fromIndex one position up
        valuesToMove = fromIndex - toIndex;
        
        source = toIndex;
        
        dest = toIndex + 1;
      }
      
      System.arraycopy (data, source, data, dest, valuesToMove);
      
      data[toIndex] = valueBeingMoved;
    }
  }

  /**
     Finds the index of a specified value.
     
     @param value the value being searched
     @return the first {@code index} where {@link#get get}({@code index}) == {@code value}. If {@code value} is not found, -1 is returned. 
   */
  public final int indexOf (int value)
  {
    int size = this.size;
    
    int[] data = this.data;
  
    for (int i=0; i<size; i++)
    {
      if (data[i] == value)
      {
        return i;
      }
    }
    return -1;
  }

  /**
     Searches the vector for the specified value using the binary search algorithm. 
     
     @see java.util.Arrays#binarySearch
   */
  public final int binarySearch (int key)
  {
    // The first size values must be sorted ascending. A miss returns -(insertionPoint)-1, so
    // searching 4 in [1,3,5] gives -3.
    int low = 0;
    int high = this.size - 1;
    
    int[] data = this.data;

    while (low <= high)
    {
      int mid = (low + high) / 2;
      int midVal = data[mid];

      if (midVal < key)
      {
        low = mid + 1;
      }
      else if (midVal > key)
      {
        high = mid - 1;
      }
      else
      {
        return mid; // key found
      }
    }
    return -(low + 1);  // key not found.
  }

  /**
     Returns size().
   */
  public final int size ()
  {
    return this.size;
  }

  /**
     Resets size() to zero.
   */
  public final void clear ()
  {
    // Capacity is kept. Stale values are overwritten by later adds.
    this.size = 0;
  }

  /**
     Returns the capacity of this vector.
     
     @return length of the internal array
   */
  public final int capacity ()
  {
    return this.data.length;
  }
  
  /**
   * Grows by at least 5, so many appends copy the array repeatedly. Example: capacity 5 and
   * newSize 6 give 10. The array never shrinks.
   */
  public final void ensureCapacity (int newSize)
  {
    int capacity = this.data.length;
    
    if (newSize > capacity)
    {
      int[] newData = new int [Math.max(capacity + 5, newSize)];

      System.arraycopy (this.data, 0, newData, 0, capacity);
      
      this.data = newData;
    }
  }
  
  /**
   * Compares only the first size values and ignores capacity. A non-IntVector argument returns
   * false through the caught ClassCastException.
   */
  public final boolean equals (Object obj)
  {
    try
    {
      if (obj != null)
      {
        IntVector vector = (IntVector)obj;
        
        int size = this.size;
        
        if (vector.size == size)
        {
          int[] thisData = this.data;
          int[] vectorData = vector.data;
          
          int i = size;
          do
          {
            --i;
            
            if (i < 0) return true;
          }
          while (vectorData[i] == thisData[i]);
        }
      }
    }
    catch (ClassCastException exception)
    {
    }
    return false;
  }
  
  /**
   * Same formula as Arrays.hashCode over the first size values, consistent with equals.
   */
  public final int hashCode ()
  {
    int hashCode = 1;
    
    int[] data = this.data;
    
    int size = this.size;
    
    for (int i=0; i<size; i++)
    {
      int value = data[i];

      hashCode = 31 * hashCode + value;
    }
    return hashCode;
  }

  public final int[] toIntArray ()
  {
    int size = this.size;
    
    int[] data = this.data;
    
    int[] ints = new int [size];
  
    System.arraycopy (data, 0, ints, 0, size);

    return ints;
  }

  /**
     Returns a textual representation in the format &quot;[0,1,2,3,4]&quot;.
   */
  public final String toString ()
  {
    StringBuffer buf = new StringBuffer ("[");
    
    int[] data = this.data;

    int maxIndex = this.size - 1;

    for (int i=0; i <= maxIndex; i++)
    {
      buf.append (data[i]);

      if (i < maxIndex) buf.append (',');
    }
    buf.append (']');
    
    return buf.toString ();
  }

}
