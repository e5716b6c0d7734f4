package com.telrilin.DragRacing.api.transfer_account;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.util.io.IOHelper;

import com.mastercode.dragracing.DragRacingAPI;
import com.mastercode.dragracing.exceptions.RequestException;
import com.telrilin.DragRacing.api.PlayerDataApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.PasswordLayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Moves an account to another device. storeAccount leaves the server password and the player
 * data on the race server and gets a PIN back; restoreAccount on the other device takes them back
 * by that PIN. Both talk to the server off the caller's thread and answer through the callback.
 */
public class TransferAccountManager extends AppHandler {

    public interface OnStoreAccount {
        void onStore(boolean isSucced, String pin, String error);
    }

    public interface OnRestoreAccount {
        void onRestore(boolean isSucced, String error);
    }

    public void storeAccount(final OnStoreAccount callback) {
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                String password = App.get(PasswordLayer.class).getPassword();
                if (password == null) {
                    callback.onStore(false, null, "The account is not registered on the server yet.");
                    return;
                }
                try {
                    String pin = DragRacingAPI.UserManager.storeAccount(password, pack(password));
                    callback.onStore(true, pin, null);
                } catch (RequestException e) {
                    callback.onStore(false, null, e.getMessage());
                } catch (IOException e) {
                    callback.onStore(false, null, e.getMessage());
                }
            }
        });
    }

    public void restoreAccount(final String pin, final OnRestoreAccount callback) {
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    unpack(DragRacingAPI.UserManager.restoreAccount(pin));
                    callback.onRestore(true, null);
                } catch (RequestException e) {
                    callback.onRestore(false, e.getMessage());
                } catch (IOException e) {
                    callback.onRestore(false, e.getMessage());
                }
            }
        });
    }

    /**
     * The password in UTF, then the player data as PlayerDataApi writes it.
     */
    static byte[] pack(String password) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(2048);
        SerializeDataOutput out = new SerializeDataOutput(bytes);
        out.writeUTF(password);
        App.get(PlayerDataApi.class).save(out);
        out.flush();
        IOHelper.safeClose(out);
        return bytes.toByteArray();
    }

    /**
     * Takes over the stored password and player data and saves them on this device.
     */
    static void unpack(byte[] data) throws IOException {
        SerializeDataInput in = new SerializeDataInput(new ByteArrayInputStream(data));
        try {
            String password = in.readUTF();
            App.get(PlayerDataApi.class).load(in);
            App.get(PlayerDataApi.class).save();
            Options options = App.get(Options.class);
            options.setStringOption("password", password);
            options.setStringOption("userID", App.get(PlayerDataHolder.class).getVar().getUserID());
            options.setBooleanOption("newUserName", true);
            options.save();
            App.get(PasswordLayer.class).setupVariables();
        } finally {
            IOHelper.safeClose(in);
        }
    }
}
