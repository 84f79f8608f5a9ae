/* Stand-in for Adobe's mediacore player: the metadata keys the app sets. */
package com.adobe.mediacore.metadata;

public enum MetadataKeys {
    AUDITUDE_METADATA_KEY("auditude_metadata");

    private final String value;

    MetadataKeys(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
