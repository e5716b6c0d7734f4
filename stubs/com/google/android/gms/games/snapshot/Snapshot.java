// Stands in for Google Play games' snapshot (a cloud save), opened from a file of the app.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final String name;
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    Snapshot(String name, SnapshotMetadata metadata, byte[] bytes) {
        this.name = name;
        this.metadata = metadata;
        this.contents = new SnapshotContents(bytes);
    }

    String getName() {
        return name;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
