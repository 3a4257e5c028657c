package NortaZo.TelteNo.policy;

import java.io.Serializable;

/**
 * A policy value of one of the SNMP types. {@link NortaZo.TelteNo.policy.impl.SnmpVar} is its
 * implementation; values are stored in MIB leaves and policy data in serialized form.
 */
public interface SnmpVar extends Serializable {
}
