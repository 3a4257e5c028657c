package com.telteno.fspmwr.db.util;

import org.apache.excalibur.source.SourceValidity;

/**
* Basic {@link SourceValidity SourceValidity} implementation for DB based
* generators.
**/
public class DBValidity
implements SourceValidity
{
    /**
    * The actual validity time of DB data.
    * <br/>
    * Field is protected to simplify access from custom validity sub classes.
    **/
    protected final long timeStamp;
    
    /**
    * Constructor for <code>DBValidity</code> class.
    * Initializes field <code>timeStamp</code> by actual DB modification time.
    **/
    public DBValidity()
    {      timeStamp = DBHelper.sharedInstance().getDBLastModificationTime();  }
    
    /**
    * {@inheritDoc}
    *
    * @return Always {@link SourceValidity#UNKNOWN SourceValidity.UNKNOWN}
    *         indicates that inheritor can't be cached precisely.
    **/
    public int isValid()
    {  return SourceValidity.UNKNOWN;  }

    /**
    * {@inheritDoc}
    *
    * @return {@link SourceValidity#VALID SourceValidity.VALID} if received
    *         validity has equal <code>timeStamp</code>, otherwise
    *         {@link SourceValidity#INVALID SourceValidity.INVALID}.
    **/
    public int isValid( SourceValidity newValidity )
    {
        // Valid only when the other validity is a DBValidity (subclasses included) captured at the
        // same DB modification time. Null or any other validity type gives INVALID, so DB data is
        // regenerated after any recorded modification.
        return ( newValidity instanceof DBValidity
              && this.timeStamp == ( ( DBValidity ) newValidity ).timeStamp )
             ? SourceValidity.VALID : SourceValidity.INVALID;
    }
    
    /**
    * Text representation of this object for logging purposes.
    *
    * @return The short description of this object.
    **/
    public String toString()
    {   return "DBValidity: " + timeStamp;   }
    
} // End of 'DBValidity'

// End of file
