/*
 * A Hashtable under another name whose constructors are passed straight through; being a
 * Hashtable, it is synchronized and rejects null keys and null values.
 */
package NortaZo.util;

import java.util.Hashtable;
import java.util.Map;

/**
 * Property table of the MIB and policy model; serialized with the MIB files and policy data.
 */
public class SimpleHashtable<K, V> extends Hashtable<K, V> {
    private static final long serialVersionUID = 2471623925484395267L;

    public SimpleHashtable() {
        super();
    }

    public SimpleHashtable(int initialCapacity) {
        super(initialCapacity);
    }

    public SimpleHashtable(Map<? extends K, ? extends V> t) {
        super(t);
    }
}
