/*
 * Forwards each analytics event's name and bundle unchanged to the bridge given at construction,
 * adding the fixed string "clx" as the first argument.
 */
package app.analytics;

import android.os.Bundle;

import app.connector.AnalyticsBridge;

public class AnalyticsEventForwarder implements AnalyticsEventSink {
    private final AnalyticsBridge analyticsBridge;

    public AnalyticsEventForwarder(AnalyticsBridge analyticsBridge) {
        this.analyticsBridge = analyticsBridge;
    }

    @Override
    public void logEvent(String name, Bundle bundle) {
        this.analyticsBridge.logEvent("clx", name, bundle);
    }
}
