/*
 * A Row subclass that only its own class can construct; the constructor passes a null SnmpVar
 * array to Row.
 */
package NortaZo.TelteNo.VPN.conn;

import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

/**
 *
 * Template for connection.
 */
public final class Template extends Row {
	private static final long serialVersionUID = 8734070957229733183L;

	/**
     *
     * Constructor.
     */
    private Template() {
        super((SnmpVar[])null);
    }
}
