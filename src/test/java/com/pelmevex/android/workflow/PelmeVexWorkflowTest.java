package com.pelmevex.android.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.pelmevex.android.service.PelmeVexService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PelmeVexWorkflowTest {

    /**
     * An ad whose html names no creative id fails its workflow, and the service's listeners hear
     * "ad-did-fail" for that zone.
     */
    @Test
    public void adWithoutCreativeIdFailsForItsZone() {
        PelmeVexService service = Robolectric.buildService(PelmeVexService.class).create().get();
        final List<Intent> heard = new ArrayList<Intent>();
        PelmeVexService.registerBroadcastReceiver(RuntimeEnvironment.getApplication(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        });
        Bundle request = new Bundle();
        request.putString(AdLoadRequestEvent.ZONE, "zone-1");
        AdState state = AdStateFactory.getInstance().create(PelmeVexWorkflow.TYPE, new AdLoadRequestEvent(request));
        state.setHtml("<html><body>no id here</body></html>");
        state.setLocalUrl("http://127.0.0.1/ad");

        new PelmeVexWorkflow().process(state, new PelmeVexRuntime(null));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, heard.size());
        assertEquals("ad-did-fail", heard.get(0).getAction());
        assertEquals("zone-1", heard.get(0).getStringExtra("adunit"));
        assertNull(state.getReplacedHtml());
        assertEquals(state, PelmeVexService.getByZone("zone-1"));
        service.onDestroy();
    }
}
