package NortaZo.TelteNo.VPN.conn;

import NortaZo.util.SimpleVector;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

/**
 *
 * Template table for connection.
 */
public final class TemplateTable implements Serializable, Observer {

    /**
     * Only a private constructor and an empty update exist, so instances just carry the public
     * Rows vector for serialization.
     */
    private static final long serialVersionUID = -8123491840997639260L;

    /**
    * Rows of template table
    */
    public SimpleVector Rows;

    /**
    * Constructor.
    */
    private TemplateTable() {
    }

    /**
     *
     * It must exists, but it not need to do anything
     * @param o Observable
     * @param arg Argument
     */
    public final void update(Observable o, Object arg) {
    }
}
