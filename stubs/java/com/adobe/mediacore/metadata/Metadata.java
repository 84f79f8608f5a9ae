/* Stand-in for Adobe's mediacore player: key/value settings handed along with a resource. */
package com.adobe.mediacore.metadata;

import java.util.HashMap;
import java.util.Map;

public class Metadata {
    private final Map<String, Object> values = new HashMap<>();

    public void setMetadata(String key, Object value) {
        values.put(key, value);
    }
}
