// Stands in for Google Play games' snapshots (cloud saves): each is kept in a file under the app's files folder; one device makes no conflicts.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Snapshots {
    private static final String FOLDER = "snapshots";

    public static class OpenSnapshotResult implements Result {
        private final Status status;
        private final Snapshot snapshot;

        OpenSnapshotResult(int statusCode, Snapshot snapshot) {
            this.status = new Status(statusCode);
            this.snapshot = snapshot;
        }

        public Status getStatus() {
            return status;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        /**
         * @return null: saves of one device never conflict
         */
        public Snapshot getConflictingSnapshot() {
            return null;
        }

        public String getConflictId() {
            return null;
        }
    }

    public static class CommitSnapshotResult implements Result {
        private final Status status;

        CommitSnapshotResult(int statusCode) {
            this.status = new Status(statusCode);
        }

        public Status getStatus() {
            return status;
        }
    }

    private static File file(GoogleApiClient client, String name) {
        return new File(new File(client.getContext().getFilesDir(), FOLDER), name);
    }

    /**
     * A missing save opens empty when createIfNotFound is set, else reports not found.
     */
    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
        client.checkConnected();
        File file = file(client, name);
        if (!file.exists()) {
            Snapshot empty = createIfNotFound ? new Snapshot(name, new SnapshotMetadata("", 0), new byte[0]) : null;
            return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(
                    empty != null ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, empty));
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            String description = in.readUTF();
            long timestamp = in.readLong();
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK,
                    new Snapshot(name, new SnapshotMetadata(description, timestamp), bytes)));
        } catch (IOException e) {
            return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE,
                    new Snapshot(name, new SnapshotMetadata("", file.lastModified()), new byte[0])));
        } finally {
            close(in);
        }
    }

    public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        client.checkConnected();
        String description = change.getDescription() != null ? change.getDescription() : snapshot.getMetadata().getDescription();
        File file = file(client, snapshot.getName());
        file.getParentFile().mkdirs();
        DataOutputStream out = null;
        try {
            byte[] bytes = snapshot.getSnapshotContents().readFully();
            out = new DataOutputStream(new FileOutputStream(file));
            out.writeUTF(description == null ? "" : description);
            out.writeLong(System.currentTimeMillis());
            out.writeInt(bytes.length);
            out.write(bytes);
            out.close();
            out = null;
            return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult(GamesStatusCodes.STATUS_OK));
        } catch (IOException e) {
            return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_COMMIT_FAILED));
        } finally {
            close(out);
        }
    }

    /**
     * Nothing stays open here: open reads the whole save, so closing a read snapshot has nothing to release.
     */
    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
    }

    /**
     * Keeps the chosen snapshot as the save and opens it again.
     */
    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        if (!commitAndClose(client, snapshot, new SnapshotMetadataChange.Builder().build()).await().getStatus().isSuccess()) {
            return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_COMMIT_FAILED, null));
        }
        return open(client, snapshot.getName(), false);
    }

    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException e) {
        }
    }
}
