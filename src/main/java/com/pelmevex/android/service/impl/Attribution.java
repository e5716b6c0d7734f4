/*
 * Stores ad click attribution on external storage and reports clicks and app activations to CPI
 * endpoints as JSON POSTs. appendAttributionData keeps the latest click per target app id in a
 * file under the external storage temp directory, and sends the new click together with the
 * previous one and device attributes. activate takes and deletes this app's stored entry, adds
 * activation time and device attributes, and posts that record. The file holds a single
 * Java-serialized String of JSON, and each post runs on AppTrak's dispatcher thread after waiting
 * for it to exist.
 */
package com.pelmevex.android.service.impl;

import android.os.Environment;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.mdos.local.Utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attribution {

    private static final String ATTRIBUTIONSTOREURL = "https://cpi.adsdk.example/cpi/attribution";
    private static final String ACTIVATIONSTOREURL = "https://cpi.adsdk.example/cpi/activation";
    /**
     * These three values are read once, when the class initializes, so any later change in
     * PelmeVexService is not seen by this class.
     */
    private static String guid = PelmeVexService.getDeviceId_2();
    private static String appID = PelmeVexService.getAppId();
    private static String sessionID = PelmeVexService.getSessionId();

    public Attribution() {}

    /**
     * Integer division truncates milliseconds to whole seconds, so 12345 ms becomes 12.
     */
    private static long timeStamp() {
        long seconds = 0;
        Long milliseconds = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        seconds = milliseconds / 1000;
        return seconds;
    }

    /**
     * The file is ".atrb" followed by the given app id inside a "temp" directory at the external
     * storage root; the directory is created as a side effect of every call, and mkdirs reports
     * nothing if it already exists.
     */
    private File attributionFile(String appID) {
        String atrbString = new String(".atrb" + appID);
        String atrbPath = new String(Environment.getExternalStorageDirectory() + "/temp");
        File directory = new File(atrbPath);
        directory.mkdirs();
        return  new File(atrbPath, atrbString);
    }

    /**
     * Returns an empty object when the file is missing; when it exists but cannot be read, is not
     * a serialized String or is not valid JSON, the error is logged, the file is deleted and an
     * empty object is returned, so callers never receive null.
     */
    private JSONObject readJSONFile(File file) {
        JSONObject json = null;
        if (file.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                ObjectInputStream objectInputStream = stringInputStream(inputStream);
                // A serialized String is read without a class descriptor, so it passes the
                // restricted stream below, while any other object is refused.
                String objectString = (String) objectInputStream.readObject();
                objectInputStream.close();
                json = new JSONObject(objectString);
            } catch (Exception x) {
                Loggy.tracker("Error reading attribution", x);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException closeError) {
                    }
                }
                file.delete();
            }
        } else {
            json = new JSONObject();
        }
        // json is null only when the catch ran, which is why that path falls back to a fresh
        // object.
        return (json != null) ? json : new JSONObject();
    }

    /**
     * A refused class surfaces as InvalidClassException inside readObject, which readJSONFile
     * handles like any corrupt file by deleting it.
     */
    private static ObjectInputStream stringInputStream(InputStream in) throws IOException {
        // The attribution file only ever holds a single String; no class descriptors are accepted.
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                throw new InvalidClassException(desc.getName(), "Unexpected class in attribution data");
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in attribution data");
            }
        };
    }

    /**
     * Writes the whole JSON as one serialized String, replacing the file's earlier contents, which
     * is the format readJSONFile expects; a failure to create, open or write the file returns
     * false, and the second close in finally is harmless on an already closed stream.
     */
    private boolean writeJSONFile(JSONObject json, File file) {
        boolean worked = true;
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException x) {
                worked = false;
            }
        }
        if (worked) {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
                objectOutputStream.writeObject(json.toString());
                objectOutputStream.close();
                outputStream.close();
            } catch (FileNotFoundException x) {
                worked = false;
                Loggy.tracker("Error writing attribution", x);
            } catch (IOException x) {
                worked = false;
                Loggy.tracker("Error writing attribution", x);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException closeError) {
                    }
                }
            }
        }
        return worked;
    }

    /**
     * Looks up the running app's own id, so it finds clicks stored by appendAttributionData under
     * that same id; remove yields null when there is no entry, and the file is deleted in every
     * case, so stored clicks are consumed by a single activation.
     */
    private JSONObject popThisAppsAttributionFromStorageIfThere() {
        File file = attributionFile(appID);
        JSONObject theseClicks = (JSONObject)readJSONFile(file).remove(appID);
        file.delete();
        return theseClicks;
    }

    /**
     * With a stored click, its ts and transaction are kept and the object is changed in place;
     * with none, a fresh record gets the current seconds and the session id as transaction. In
     * both cases attrs, activationts and trg are then set, and the result is never null.
     */
    private JSONObject addActivationData(JSONObject input) {
        JSONObject returnJSON = input;
        try {
            // Without stored clicks, start a fresh record for this session
            if (returnJSON == null || returnJSON.length() == 0) {
                returnJSON = new JSONObject();
                returnJSON.putOpt("ts", timeStamp());
                returnJSON.putOpt("transaction", sessionID);
            }
            returnJSON.putOpt("attrs", createDeviceIDAttributes());
            returnJSON.putOpt("activationts", timeStamp());
            returnJSON.putOpt("trg", appID);
        } catch (JSONException e) {
            Loggy.tracker("CPI - JSON Error ", e);
        }
        return returnJSON;
    }

    /**
     * Builds three name/value entries, guid, screen and ipaddress; putOpt skips null values, so an
     * unavailable value leaves that entry with only its name.
     */
    private JSONArray createDeviceIDAttributes() throws JSONException {
        JSONArray attributes = new JSONArray();

        JSONObject guidObj = new JSONObject();
        guidObj.putOpt("name", "guid");
        guidObj.putOpt("value", guid);
        attributes.put(guidObj);

        JSONObject screen = new JSONObject();
        screen.putOpt("name", "screen");
        screen.putOpt("value", PelmeVexService.getScreenSize());
        attributes.put(screen);

        JSONObject ip = new JSONObject();
        ip.putOpt("name", "ipaddress");
        ip.putOpt("value", PelmeVexService.getIPAddress());
        attributes.put(ip);

        return attributes;
    }

    /**
     * Fire-and-forget: the request runs later on the dispatcher thread and its outcome is only
     * logged, so callers' return values never reflect the HTTP result.
     */
    private static void postURL(final String uri, final JSONObject json) {
        synchronized(AppTrak.monitor) {
            if (AppTrak.dispatcher == null) {
                Loggy.tracker("dispatcher thread has not been setup yet! we will wait at most 5000 millis");
                try {
                    // wait releases monitor, letting the looper thread set dispatcher and notify;
                    // one wait of at most 5000 ms is made, and an interrupt drops the post.
                    AppTrak.monitor.wait(5000);
                } catch (InterruptedException e) {
                    Loggy.tracker("we were interrupted while waiting for dispatcher to become ready");
                    return;
                }
            }
            if (AppTrak.dispatcher == null) {
                Loggy.tracker("dispatcher thread has not been setup after waiting 5000 millis. cannot send UserProfile");
                return;
            }
        }
        AppTrak.dispatcher.post(new Runnable() {
            @Override
            public void run() {

                Loggy.tracker("Sending CPI " + json.toString());

                URL url = null;
                try {
                    url = new URL(uri);
                } catch (MalformedURLException e) {
                    Loggy.tracker("Failed to parse URL: " + uri, e);
                    return;
                }
                HttpURLConnection connection = null;
                DataOutputStream outputStream = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();

                    // Allow Outputs
                    connection.setDoOutput(true);
                    // Both timeouts are 240 seconds; a stalled request holds up only the
                    // dispatcher thread, and any posts queued behind it wait until it finishes.
                    connection.setConnectTimeout(240*1000);
                    connection.setReadTimeout(240*1000);
                    // Don't use a cached copy.
                    connection.setUseCaches(false);

                    // Use a post method.
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", PelmeVexService.getUserAgent());
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");

                    connection.connect();

                    outputStream = new DataOutputStream(connection.getOutputStream());
                    outputStream.writeBytes(json.toString());
                    outputStream.flush();
                    outputStream.close();

                    // Asking for the response code forces the request to complete; the response
                    // body is never read.
                    int responseCode = connection.getResponseCode();
                    Loggy.tracker("CPI Response: " + responseCode );
                } catch (Exception x) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (Exception exx) {
                    }
                    Loggy.tracker("Failed to complete CPI", x);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * appId, creativeId and transaction must be non-empty, otherwise false is returned with no
     * file access and no request. On the storage path, the file is rewritten with this click under
     * appId, and the previous click, if any, is sent along with it.
     */
    public boolean appendAttributionData(String appId, String creativeId, String transaction, String lineItemId, String orderId, String customZero, String customOne, String customTwo, String customThree) {
        boolean success = true;

        if (appId == null || appId.equals("") || creativeId == null || creativeId.equals("")
                || transaction == null || transaction.equals("")) {
            success = false;
        }

        // We need an external storage in order to write data
        if (success && Utils.isSdCardPresent()) {
            File file = attributionFile(appId);

            JSONObject originalClicks = readJSONFile(file);
            JSONObject thisClick = new JSONObject();
            JSONObject latestClick = null;
            try {
                // Taking out the previous click before adding the new one keeps at most one stored
                // click per target app, while still allowing the old click to be included in the
                // payload.
                latestClick = (JSONObject)originalClicks.remove(appId);

                thisClick.putOpt("cr_id", creativeId);
                thisClick.putOpt("or_id", orderId);
                thisClick.putOpt("li_id", lineItemId);
                thisClick.putOpt("ts", timeStamp());
                // src is this running app's id, whereas the storage key and trg are the target
                // appId passed in.
                thisClick.putOpt("src", appID);
                thisClick.putOpt("transaction", transaction);

                thisClick.putOpt("cu0", customZero);
                thisClick.putOpt("cu1", customOne);
                thisClick.putOpt("cu2", customTwo);
                thisClick.putOpt("cu3", customThree);
                originalClicks.putOpt(appId, thisClick);
            } catch (JSONException e) {
                success = false;
            }

            if (success) {
                success = writeJSONFile(originalClicks, file);
            }

            // Deleting on failure drops the whole file, including clicks stored under other app
            // ids, so no half-written record is left behind.
            if (!success) {
                file.delete();
            }

            if (success) {
                //Construct Clicks JSON
                JSONObject payload = new JSONObject();
                JSONArray allClicks = new JSONArray();
                // The clicks array holds the previous click first and then the new one, so it has
                // one entry on a first click and two afterwards.
                if (latestClick != null) {
                    allClicks.put(latestClick);
                }
                allClicks.put(thisClick);
                try {
                    payload.putOpt("attrs", createDeviceIDAttributes());
                    payload.putOpt("trg", appId);
                    payload.putOpt("clicks", allClicks);
                } catch (JSONException e) {
                    success = false;
                }
                if (success) {
                    postURL(ATTRIBUTIONSTOREURL, payload);
                }
            }
        }

        return success;
    }

    /**
     * The result is true whenever jsonData is non-null, which addActivationData always ensures, so
     * it does not reflect whether the post succeeded.
     */
    public boolean activate() {
        JSONObject thisApps = popThisAppsAttributionFromStorageIfThere();
        JSONObject jsonData = addActivationData(thisApps);
        if (jsonData != null && jsonData.length() != 0) {
            postURL(ACTIVATIONSTOREURL, jsonData);
        }
        return (jsonData != null);
    }

}
