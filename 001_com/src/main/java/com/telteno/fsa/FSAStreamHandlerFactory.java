package com.telteno.fsa;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of the JDK default URLStreamHandlerFactory interface
 * 
 * Can save handlers for a special protocols. 
 * Method setURLStreamHandlerFactory of the java.net.URL class is singleton method.
 * So setting of the URLStreamHandlerFactory allowed only once per application.
 * For this reason we need to have a single URLStreamHandlerFactory to be able to operate
 * with a custom stream handlers for the whole program.
 * @see java.net.URL#setURLStreamHandlerFactory(URLStreamHandlerFactory)
 * 
 * Only for internal use.
 *
 */
final class FSAStreamHandlerFactory implements URLStreamHandlerFactory 
{
    /**
     * Mapping between protocol string and URLStreamHandler object
     */
    private final Map streamHandlers = new HashMap();
    
    /**
     * Adds custom stream handler to the factory
     * @param protocol protocol that will be supported by given custom stream handler
     * @param handler stream handler
     */
    void addURLStreamHandler(String protocol, URLStreamHandler handler)
    {
        // Every access locks the map because registration and URL lookups may run on different
        // threads.
        synchronized(streamHandlers)
        {
            // Registering a protocol again replaces its previous handler.
            streamHandlers.put(protocol, handler);
        }
    }
    
    /**
     * Deletes custom stream handler from the factory 
     * @param protocol protocol that should be removed from supported protocols
     */
    void removeURLStreamHandler(String protocol)
    {
        synchronized(streamHandlers)
        {
            streamHandlers.remove(protocol);
        }        
    }
    
    /**
     * Returns the URLStreamHandler registered for specified protocol.
     * Null will be returned if proper stream handler is not found 
     * @param protocol protocol
     * @return URLStreamHandler object or null 
     */
    public URLStreamHandler createURLStreamHandler(String protocol) 
    { 
        synchronized(streamHandlers)
        {
            // A null result makes java.net.URL use its default handler lookup. URL caches the
            // handlers it obtains, so removing one later may not affect protocols already in use.
            return (URLStreamHandler)streamHandlers.get(protocol); 
        }
    }    
}
