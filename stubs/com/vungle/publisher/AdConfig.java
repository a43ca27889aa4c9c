// Stand-in for Vungle's ad settings.
package com.vungle.publisher;

public class AdConfig {
    private boolean soundEnabled = true;
    private Orientation orientation;
    private boolean incentivized;
    private String incentivizedUserId;

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    public void setIncentivizedUserId(String userId) {
        this.incentivizedUserId = userId;
    }
}
