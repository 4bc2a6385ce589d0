package com.tradplus.ads.common;

import android.app.Activity;

/**
 * Does nothing on each event; adapters override the events they need.
 */
public class BaseLifecycleListener implements LifecycleListener {
    /**
     * An adapter that must check its ad when the activity resumes overrides this.
     */
    @Override
    public void onResume(Activity activity) {
    }
}
