/*
 * Implements RaceApi over HTTP. Each operation turns its arguments into name/value string pairs
 * and hands them to query. Query builds the path from serverPath, the race prefix and a URN, sends
 * it through the pluggable HttpClient, and decodes the response body into a GroupInfo with the
 * ContentDecoder. Host, port, path, client and codecs are mutable fields set through the URL
 * constructor or the setters, and serverPath must be set before any call. I/O failures surface as
 * unchecked RuntimeExceptions.
 */
package com.cm.drkeys.common.api.rest.client;

import com.cm.drkeys.common.api.RaceApi;
import com.cm.drkeys.common.api.rest.RestRaceApi;
import com.cm.drkeys.common.model.GroupInfo;
import com.cm.drkeys.common.model.GroupType;
import com.cm.drkeys.common.model.RaceResult;
import com.cm.drkeys.common.util.ContentDecoder;
import com.cm.drkeys.common.util.ContentEncoder;
import com.cm.drkeys.common.util.GsonCodec;
import com.cm.drkeys.common.util.HttpClient;
import com.cm.drkeys.common.util.UrlConnectionHttpClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class RaceApiHttpClient implements RaceApi {

    String serverHost;
    /**
     * Kept when the server URL gives no explicit port, since URL.getPort returns -1 then.
     */
    int serverPort = 80;
    String serverPath;
    HttpClient httpClient = new UrlConnectionHttpClient();
    ContentEncoder encoder = new GsonCodec();
    ContentDecoder decoder = new GsonCodec();
    /**
     * Requests go out as GET, so with the default client the parameters end up in the query
     * string.
     */
    HttpClient.Method method = HttpClient.Method.GET;

    /**
     * Leaves serverPath null; set it and serverHost before calling any operation, or query throws
     * NullPointerException.
     */
    public RaceApiHttpClient() {

    }

    public RaceApiHttpClient(String serverUrl) throws MalformedURLException {
        URL url = new URL(serverUrl);
        setServerHost(url.getHost());
        if (url.getPort() > 0) {
            setServerPort(url.getPort());
        }
        if (url.getPath() != null) {
            setServerPath(url.getPath().endsWith("/") ? url.getPath() : url.getPath() + "/");
        }
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public ContentEncoder getEncoder() {
        return encoder;
    }

    public void setEncoder(ContentEncoder encoder) {
        this.encoder = encoder;
    }

    public ContentDecoder getDecoder() {
        return decoder;
    }

    public void setDecoder(ContentDecoder decoder) {
        this.decoder = decoder;
    }

    /**
     * Parameters alternate name and value; a checked IOException from the client or decoder is
     * rethrown as RuntimeException, so the RaceApi methods need no throws clause.
     */
    private <T> T query(Class<T> responseType, String urn, String...parameters) {
        try {
            if (serverPath == null) {
                throw new NullPointerException("serverPath not set");
            }
            String path = serverPath + RestRaceApi.PREFIX + urn;
            if (httpClient == null) {
                throw new NullPointerException("httpClient not set");
            }
            HttpClient.Response response = httpClient.query(method, serverHost, serverPort, path, parameters);
            if (decoder == null) {
                throw new NullPointerException("decoder not set");
            }
            return decoder.decode(responseType, response);
        } catch (IOException e) {
            throw new RuntimeException("Failed to query server", e);
        }
    }

    @Override
    public GroupInfo join(String playerId, GroupType groupType, Integer stage) {
        // groupType is sent by enum name, e.g. "MUSCLE"; a null stage becomes a null value, which
        // the default client leaves out of the request.
        return query(GroupInfo.class, RestRaceApi.URN_JOIN,
           RestRaceApi.PARAM_PLAYER_ID, playerId,
           RestRaceApi.PARAM_GROUP_TYPE, groupType.toString(),
           RestRaceApi.PARAM_STAGE, stage == null ? null : stage.toString());
    }

    @Override
    public GroupInfo check(String playerId) {
        return query(GroupInfo.class, RestRaceApi.URN_CHECK,
           RestRaceApi.PARAM_PLAYER_ID, playerId);
    }

    @Override
    public GroupInfo race(String playerId, RaceResult result) {
        // The result travels in RaceResult.toString's dash-joined form, which the
        // RaceResult(String) constructor parses back.
        return query(GroupInfo.class, RestRaceApi.URN_RACE,
           RestRaceApi.PARAM_PLAYER_ID, playerId,
           RestRaceApi.PARAM_RACE_RESULT, result.toString());
    }

}
