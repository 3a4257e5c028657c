package NortaZo.TelteNo.policy;

import java.io.Serializable;

/**
 * A restriction on the values a policy setting may take. {@link
 * NortaZo.TelteNo.policy.impl.PolicyRestriction} and its choice and range forms implement it.
 */
public interface PolicyRestriction extends Serializable {
}
