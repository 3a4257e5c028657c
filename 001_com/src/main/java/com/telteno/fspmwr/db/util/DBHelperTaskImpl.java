package com.telteno.fspmwr.db.util;

/**
* The base implementation of read/write selection task.
**/
public class DBHelperTaskImpl
implements DBHelperTask
{
    /**
    * Constant for empty set of parameters.
    **/
    private static final Object[] NO_PARAMETERS = new Object[0];
    
    /**
    * Firebird statement to retrieve data matching selected criteria 
    * from FSPMWR tables.
    **/
    protected final String statement;
    
    /**
    * Alternative Firebird statement to retrieve data matching selected 
    * criteria from FSPMWR tables.
    **/
    protected final String altStatement;
    
    /**
    * List of parameters specific to selected criteria.
    **/
    protected final Object[] parameters;


    /**
    * Constructor for <code>DBHelperTaskImpl</code> class.
    *
    * @param statement The Firebird statement to retrieve data matching 
    *                  selected criteria from FSPMWR tables.
    *
    * @see #DBHelperTaskImpl(String, Object[])
    * @see #DBHelperTaskImpl(String, String, Object[])
    **/
    public DBHelperTaskImpl( final String statement )
    {
        // Passes no alternative statement and no parameters; the full constructor turns the null
        // parameters into an empty array.
        this( statement, null, null );
    }
    
    /**
    * Constructor for <code>DBHelperTaskImpl</code> class.
    *
    * @param statement The Firebird statement to retrieve data matching 
    *                  selected criteria from FSPMWR tables.
    *
    * @param parameters List of parameters specific to selected criteria.
    *
    * @see #DBHelperTaskImpl(String)
    * @see #DBHelperTaskImpl(String, String, Object[])
    **/
    public DBHelperTaskImpl( final String statement, final Object[] parameters )
    {
        // A literal null as the second argument matches both this constructor and the (String,
        // String) one and will not compile without a cast.
        this( statement, null, parameters );
    }
    
    /**
    * Constructor for <code>DBHelperTaskImpl</code> class.
    *
    * @param statement The Firebird statement to retrieve data matching 
    *                  selected criteria from FSPMWR tables.
    *
    * @param altStatement The alternative Firebird statement to retrieve data 
    *                     matching selected criteria from FSPMWR tables.
    *
    * @see #DBHelperTaskImpl(String)
    * @see #DBHelperTaskImpl(String, Object[])
    * @see #DBHelperTaskImpl(String, String, Object[])
    **/
    public DBHelperTaskImpl( final String statement, final String altStatement )
    {
        // The parameters stay null here, so this task ends up with the shared empty parameter
        // array.
        this( statement, altStatement, null );
    }
    
    /**
    * Constructor for <code>DBHelperTaskImpl</code> class.
    *
    * @param statement The Firebird statement to retrieve data matching 
    *                  selected criteria from FSPMWR tables.
    *
    * @param altStatement The alternative Firebird statement to retrieve data 
    *                     matching selected criteria from FSPMWR tables.
    *
    * @param parameters List of parameters specific to selected criteria.
    *
    * @see #DBHelperTaskImpl(String)
    * @see #DBHelperTaskImpl(String, Object[])
    * @see #DBHelperTaskImpl(String, String)
    **/
    public DBHelperTaskImpl( final String statement, final String altStatement, final Object[] parameters )
    {
        // The statement is stored as given; a null is not checked here.
        this.statement = statement;
        // May be null; getAlternativeStatement then returns null to mean this task has no
        // alternative.
        this.altStatement = altStatement;
        // Null parameters become the shared empty array, so getStatementParameters never returns
        // null. A non-null array is kept as the same object, so later changes by the caller show
        // through.
        this.parameters = null == parameters ? NO_PARAMETERS : parameters;
    }
    
    /**
    * {@inheritDoc}
    * 
    * <b>Note:</b> This method returns raw Firebird statement provided to 
    * this task when it was created. No any wrapping application related 
    * stuff added. 
    * 
    * @return The Firebird statement to retrieve data matching 
    *         selected criteria from FSPMWR tables.
    *
    * @see #getAlternativeStatement()
    **/
    public String getStatement()
    {   return statement;   }
    
    /**
    * {@inheritDoc}
    * 
    * <b>Note:</b> This method returns raw Firebird statement provided to 
    * this task when it was created. No any wrapping application related 
    * stuff added. 
    * 
    * @return The alternative Firebird statement to retrieve data matching 
    *         selected criteria from FSPMWR tables or <code>null</code> 
    *         if this task doesn't have one.
    *
    * @see #getStatement()
    **/
    public String getAlternativeStatement()
    {   return altStatement;   }
    
    /**
    * {@inheritDoc}
    * 
    * @return List of parameters specific to selected criteria.
    **/
    public Object[] getStatementParameters()
    {   return parameters;   }

} // End of 'DBHelperTaskImpl' class

// End of file
