package ir.solvezo.opencartapp.infrastructure;

import java.util.ArrayList;

/**
 * Ordered key/value pairs; add returns the list so that calls can be chained.
 */
public class KVList extends ArrayList<KeyValueItem> {

    public KVList add(String key, String value) {
        // This calls ArrayList.add(KeyValueItem), not itself, so there is no recursion.
        this.add(new KeyValueItem(key, value));
        return this;
    }
}
