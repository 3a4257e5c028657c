/*
 * A Vector under another name that only passes its constructors through, so it behaves and
 * serializes as a synchronized Vector. The capacityIncrement constructor sets how much the array
 * grows each time it is full.
 */
package NortaZo.util;

import java.util.Collection;
import java.util.Vector;

/**
 * Growable list of the MIB and policy model. It is serialized with the MIB files and policy data,
 * so it keeps the form of a plain vector.
 */
public class SimpleVector<E> extends Vector<E> {
    private static final long serialVersionUID = -4329315683514245913L;

    public SimpleVector() {
        super();
    }

    public SimpleVector(int initialCapacity) {
        super(initialCapacity);
    }

    public SimpleVector(int initialCapacity, int capacityIncrement) {
        super(initialCapacity, capacityIncrement);
    }

    public SimpleVector(Collection<? extends E> c) {
        super(c);
    }
}
