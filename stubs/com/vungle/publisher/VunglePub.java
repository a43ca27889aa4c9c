// Stand-in for the Vungle SDK, which is not served here and whose ad servers are not rebuilt. Once
// init ran a test video is playable, unless a test sets adsAvailable false; playing it reports its
// start and its full view on the main looper.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AdConfig globalAdConfig = new AdConfig();
    private EventListener[] listeners = {};
    private boolean initialized;
    public boolean adsAvailable = true;

    public static VunglePub getInstance() {
        return instance;
    }

    public boolean init(Context context, String appId) {
        initialized = true;
        return true;
    }

    public void setEventListeners(EventListener... listeners) {
        this.listeners = listeners;
    }

    public void removeEventListeners(EventListener... removed) {
        List<EventListener> kept = new ArrayList<>(Arrays.asList(listeners));
        kept.removeAll(Arrays.asList(removed));
        listeners = kept.toArray(new EventListener[0]);
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public boolean isAdPlayable() {
        return initialized && adsAvailable;
    }

    public void playAd() {
        final EventListener[] playing = listeners;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : playing) {
                    listener.onAdStart();
                }
                for (EventListener listener : playing) {
                    listener.onAdEnd(true, false);
                }
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
