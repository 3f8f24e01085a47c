/*
 * Builds the argument maps sent to the Dart side. HashMap accepts null values, so an entry such as
 * message=null is still a present key.
 */
package unnamed;

import java.util.HashMap;

public final class Params {
    /**
     * A map of the entries' names to their values; a later entry replaces an earlier one of the
     * same name.
     */
    public static HashMap<String, Object> mapOf(NamedValue... entries) {
        HashMap<String, Object> map = new HashMap<>();
        for (NamedValue entry : entries) {
            map.put(entry.name, entry.value);
        }
        return map;
    }
}
