/*
 * Each event arrives as a name and a Bundle of parameters.
 */
package app.analytics;

import android.os.Bundle;

/** Takes the app's analytics events. */
public interface AnalyticsEventSink {
    void logEvent(String name, Bundle params);
}
