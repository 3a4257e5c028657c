package com.telteno.fsav4mse.policymigration.version6to8.report;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ObjectUtils;

/**
 * Represents the policy as displayed in the report.
 */
public final class Policy {

	private final String oid;
	private final String path;
	private final String value;
	private final String displayValue;
	private final boolean tableCell;

	/**
	 * Constructor.
	 *
	 * @param oid   the policy OID (dotted notation)
	 * @param path  the path in the policy tree
	 * @param value the policy value
	 */
	public Policy(String oid, String path, String value) {
		// Defaults: no display value, not a table cell.
		this(oid, path, value, null);
	}

	/**
	 * Constructor.
	 *
	 * @param oid          the policy OID (dotted notation)
	 * @param path         the path in the policy tree
	 * @param value        the policy value
	 * @param displayValue the value to display on the HTML report instead of the original value
	 */
	public Policy(String oid, String path, String value, String displayValue) {
		this(oid, path, value, displayValue, false);
	}

	/**
	 * Constructor.
	 *
	 * @param oid          the policy OID (dotted notation)
	 * @param path         the path in the policy tree
	 * @param value        the policy value
	 * @param displayValue the value to display on the HTML report instead of the original value
	 * @param tableCell    whether the leaf denotes the value of a table cell
	 */
	public Policy(String oid, String path, String value, String displayValue, boolean tableCell) {
		// oid, path and value are required; displayValue may be null.
		this.tableCell = tableCell;
		AssertUtils.checkParamIsNotNull(oid);
		AssertUtils.checkParamIsNotNull(path);
		AssertUtils.checkParamIsNotNull(value);
		this.oid = oid;
		this.path = path;
		this.value = value;
		this.displayValue = displayValue;
	}

	public String getOid() {
		return oid;
	}

	public String getPath() {
		return path;
	}

	public String getValue() {
		return value;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public boolean isTableCell() {
		return tableCell;
	}

	/**
	 * All five fields take part. DomainMigrationResult relies on this to drop duplicate policies
	 * when it folds groups.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Policy) {
			Policy that = (Policy) obj;
			return
				oid.equals(that.oid) &&
				path.equals(that.path) &&
				value.equals(that.value) &&
				ObjectUtils.equal(displayValue, that.displayValue) &&
				tableCell == that.tableCell;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Uses exactly the fields equals uses, as hash-based sets require; a null displayValue
		// hashes as 0.
		int result = 1;
		result = 31 * result + oid.hashCode();
		result = 31 * result + path.hashCode();
		result = 31 * result + value.hashCode();
		result = 31 * result + (displayValue != null ? displayValue.hashCode() : 0);
		result = 31 * result + (tableCell ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [oid=" + oid + ", path=" + path + ", value=" + value + ", displayValue=" + displayValue + ", tableCell="
				+ tableCell + ']';
	}
}
