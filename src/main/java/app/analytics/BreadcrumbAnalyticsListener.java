/*
 * Turns analytics events into breadcrumbs: after setSink stores a sink, each onEvent call
 * serializes the event to JSON, prefixes "$A$:" and passes the string to that sink.
 */
package app.analytics;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import app.breadcrumbs.BreadcrumbReceiver;
import app.breadcrumbs.BreadcrumbSink;
import app.logging.AppLogger;

public class BreadcrumbAnalyticsListener implements AnalyticsListener, BreadcrumbReceiver {
    private BreadcrumbSink breadcrumbSink;

    /**
     * For name "open" and a bundle holding id=7 this returns
     * {"name":"open","parameters":{"id":7}}, with one parameters entry per bundle key.
     */
    private static String buildEventJson(String name, Bundle bundle) throws JSONException {
        JSONObject event = new JSONObject();
        JSONObject parameters = new JSONObject();
        for (String key : bundle.keySet()) {
            parameters.put(key, bundle.get(key));
        }
        event.put("name", name);
        event.put("parameters", parameters);
        return event.toString();
    }

    @Override
    public void onEvent(String name, Bundle bundle) {
        // Reading the field once keeps the null check and the call on the same sink; until setSink
        // runs, events are dropped.
        BreadcrumbSink breadcrumbSink = this.breadcrumbSink;
        if (breadcrumbSink != null) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("$A$:");
                stringBuilder.append(buildEventJson(name, bundle));
                breadcrumbSink.addBreadcrumb(stringBuilder.toString());
            } catch (JSONException e) {
                AppLogger.getInstance().warning("Unable to serialize Firebase Analytics event to breadcrumb.");
            }
        }
    }

    @Override
    public void setSink(BreadcrumbSink breadcrumbSink) {
        this.breadcrumbSink = breadcrumbSink;
        AppLogger.getInstance().debug("Registered Firebase Analytics event receiver for breadcrumbs");
    }
}
