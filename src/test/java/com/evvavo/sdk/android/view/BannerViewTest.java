package com.evvavo.sdk.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evvavo.sdk.android.Ads;
import com.evvavo.sdk.android.IBannerViewListener;
import com.evvavo.sdk.android.datasource.responce.BaseResponse;
import com.evvavo.sdk.android.utils.mraid.MRAIDView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A banner view asks the ad server (a local one here) for a banner and acts on its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {
    private HttpServer server;
    private final AtomicReference<String> requestBody = new AtomicReference<String>();
    private volatile String answer;
    private BaseResponse error;
    private BannerView view;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v3/ad/get", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            requestBody.set(body.toString("UTF-8"));
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        Ads.init("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        if (view != null) {
            view.onDestroy();
        }
        server.stop(0);
    }

    private void load() throws InterruptedException {
        // The view hands results over with View.post, which runs only once it is in a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new BannerView(activity);
        activity.setContentView(view);
        view.setPlaceId("place-7");
        view.setBannerViewListener(new IBannerViewListener() {
            @Override
            public void onBannerLoaded() {
            }

            @Override
            public void onBannerLoadError(BaseResponse response) {
                error = response;
            }

            @Override
            public void onBannerClick() {
            }
        });
        view.loadNewBanner();
        long end = System.currentTimeMillis() + 10000;
        while (error == null && view.getChildCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void okAnswerShowsTheServedCreative() throws Exception {
        answer = "{\"responseStatus\":\"OK\",\"token\":\"t1\",\"banner\":{\"html\":\"<p>ad</p>\",\"refreshInterval\":0}}";
        load();
        assertEquals(1, view.getChildCount());
        assertTrue(view.getChildAt(0) instanceof MRAIDView);
        JSONObject request = new JSONObject(requestBody.get());
        assertEquals("place-7", request.getString("adPlaceId"));
        assertEquals("STANDARD", request.getString("adType"));
        assertEquals(320, request.getInt("width"));
    }

    @Test
    public void errorAnswerReachesTheListener() throws Exception {
        answer = "{\"responseStatus\":\"ERROR\",\"errorCode\":7,\"message\":\"no ad for place\"}";
        load();
        assertNotNull(error);
        assertTrue(error.isError());
        assertEquals(7, error.errorCode);
        assertEquals("no ad for place", error.message);
    }

    @Test
    public void silentServerCountsAsNoAd() throws Exception {
        server.stop(0);
        load();
        assertNotNull(error);
        assertTrue(error.isError());
    }
}
