/*
 * Callback for a named analytics event and its parameter bundle.
 */
package app.analytics;

import android.os.Bundle;

public interface AnalyticsListener {

    void onEvent(String name, Bundle bundle);
}
