package NortaZo.TelteNo.policy.impl;

/**
 * Filters the field values of a {@link Row} as they are read and written, by column.
 */
public interface ValueFilter {
    /**
     * Returns the value to give out for the field read from the given column.
     */
    SnmpVar filterGetValue(int colIndex, SnmpVar value);

    /**
     * Returns the value to store for the field written to the given column.
     */
    SnmpVar filterSetValue(int colIndex, SnmpVar value);
}
