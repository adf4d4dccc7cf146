package app.analytics;

import android.os.Bundle;

import app.connector.AnalyticsBridge;

public class AnalyticsEventForwarder implements AnalyticsEventSink {
    private final AnalyticsBridge logger;

    public AnalyticsEventForwarder(AnalyticsBridge analyticsBridge) {
        this.logger = analyticsBridge;
    }

    @Override
    public void logEvent(String str, Bundle bundle) {
        // Every event is passed to the bridge with the fixed first argument "clx".
        this.logger.logEvent("clx", str, bundle);
    }
}
