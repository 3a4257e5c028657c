package com.telteno.fspmwr.servlet.engine;

import java.io.IOException;
import java.io.Serializable;

import org.apache.cocoon.ProcessingException;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.generation.ServiceableGenerator;
import org.apache.excalibur.source.SourceValidity;
import org.xml.sax.SAXException;

/**
 * Abstract generator for FSPMWR specific data.
 * Each child generator implements its specific retrieval and serialisation operations,
 * while key and validity management is done in this class.
 */
public abstract class FspmwrAbstractGenerator extends ServiceableGenerator {


    /**
    * Returns key used to access cache storage.
    * This implementation returns string built from request URI and
    *  request query parameters string. 
    */
    public Serializable getKey()
    {
        // Cache key is the request URI followed directly by the query string. For example,
        // "/report" with "page=2" gives "/reportpage=2".
        Request request = ObjectModelHelper.getRequest( objectModel );
        String requestUri = request.getRequestURI();
        String queryStr = request.getQueryString();
        // A request without a query string is keyed by its URI alone.
        queryStr = null == queryStr ? "" : queryStr;

        // The buffer is sized to the exact length of both parts.
        return new StringBuilder( requestUri.length()+queryStr.length() )
                    .append( requestUri ).append( queryStr ).toString();
    }


    /**
    * Return <code>null</code> this means, that each request cause data really generated -
    * no data cache will be used.
    *
    * @return {@link SourceValidity SourceValidity} value should be <code>null</code> for random dynamic data.
    */
    public SourceValidity getValidity() {
        // A null validity means the pipeline output is never cached, whatever the key.
        return null;
    }

    public void generate() throws IOException, SAXException, ProcessingException {
        // Subclasses supply generateImpl; overriding generate itself would bypass this call.
        generateImpl();
    }


    /**
     * Data generation impl method, invoked by {@link #generate()}.
     *
     * @throws IOException
     * @throws SAXException
     * @throws ProcessingException
     */
    abstract public void generateImpl() throws IOException, SAXException, ProcessingException;
    
} // End of 'FspmwrAbstractGenerator' class

// End of file
