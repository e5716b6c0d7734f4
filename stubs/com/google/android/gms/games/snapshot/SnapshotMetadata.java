// Stands in for Google Play games' snapshot metadata.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    private final String description;
    private final long lastModifiedTimestamp;

    SnapshotMetadata(String description, long lastModifiedTimestamp) {
        this.description = description;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getDescription() {
        return description;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }
}
