/*
 * Base restriction that accepts every value and carries two flags, Hidden and Final, which equals
 * and hashCode compare. Subclasses narrow what is accepted, and EmptyRestriction is a shared
 * instance that accepts nothing and is returned when an intersection has no overlap.
 * getIntersection allows either argument to be null and calls getIntersectionWith on whichever one
 * is non-null.
 */
package NortaZo.TelteNo.policy.impl;

import java.io.Serializable;

public class PolicyRestriction implements NortaZo.TelteNo.policy.PolicyRestriction, Serializable {
	private static final long serialVersionUID = -3714289038894813087L;
	/**
	 * Its equals is identity only, so it is equal only to itself.
	 */
	static final PolicyRestriction EmptyRestriction = new PolicyRestriction(false, false) {
		public boolean isAcceptable(SnmpVar value) {
			return false;
		}

		public boolean isCorrect() {
			return false;
		}

		public PolicyRestriction getIntersectionWith(PolicyRestriction another) {
			return this;
		}

		public boolean equals(Object obj) {
			return obj == this;
		}

		public int hashCode() {
			return 1703;
		}

	};

	private boolean Hidden;

	private boolean Final;

	public PolicyRestriction(boolean Hidden, boolean Final) {
		this.Hidden = Hidden;
		this.Final = Final;
	}

	public final boolean isHidden() {
		return Hidden;
	}

	public final boolean isFinal() {
		return Final;
	}

	public boolean isAcceptable(SnmpVar value) {
		return true;
	}

	public boolean isCorrect(int snmpVarType) {
		return true;
	}

	/**
	 * The base restriction adds no limit, so a choice list or range wins the intersection; any
	 * other argument keeps this one.
	 */
	public PolicyRestriction getIntersectionWith(PolicyRestriction another) {
		if ((!(another instanceof PolicyChoice)) && (!(another instanceof PolicyRange))) {
			return this;
		}
		return another;
	}

	public static PolicyRestriction getIntersection(PolicyRestriction restr1, PolicyRestriction restr2) {
		if (restr1 != null) {
			return restr1.getIntersectionWith(restr2);
		}
		if (restr2 != null) {
			return restr2.getIntersectionWith(restr1);
		}
		return null;
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj != null) {
			try {
				PolicyRestriction pr = (PolicyRestriction) obj;

				return (this.Final == pr.Final) && (this.Hidden == pr.Hidden);
			} catch (ClassCastException ex) {
			}
		}

		return false;
	}

	public int hashCode() {
		return (this.Final ? 1231 : 1237) ^ (this.Hidden ? 1321 : 1327);
	}

	/**
	 * Returns this object itself rather than a copy.
	 */
	public final Object clone() {
		return this;
	}

}
