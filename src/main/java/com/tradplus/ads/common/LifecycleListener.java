package com.tradplus.ads.common;

import android.app.Activity;

/**
 * Activity events that the host passes on to an adapter.
 */
public interface LifecycleListener {
    /**
     * The host calls this when the activity resumes. An expired ad is reported here.
     */
    void onResume(Activity activity);
}
