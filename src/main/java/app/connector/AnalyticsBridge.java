/*
 * Each event carries its origin besides the name and the Bundle of parameters.
 */
package app.connector;

import android.os.Bundle;

/** Hands analytics events, with their origin, to whatever listens for them. */
public interface AnalyticsBridge {
    void logEvent(String origin, String name, Bundle params);
}
