// Stand-in for the Vungle SDK, which is not served here and whose ad servers are not rebuilt. Once
// init ran a test video is playable; playing it reports its start and its full view on the main
// looper.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AdConfig globalAdConfig = new AdConfig();
    private EventListener[] listeners = {};
    private boolean initialized;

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

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public boolean isAdPlayable() {
        return initialized;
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
