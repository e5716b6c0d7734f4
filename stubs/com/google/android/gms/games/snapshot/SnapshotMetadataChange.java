// Stands in for Google Play games' change of snapshot metadata made on commit.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    public static class Builder {
        private String description;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }

    private final String description;

    private SnapshotMetadataChange(String description) {
        this.description = description;
    }

    /**
     * @return the new description, null to keep the old one
     */
    public String getDescription() {
        return description;
    }
}
