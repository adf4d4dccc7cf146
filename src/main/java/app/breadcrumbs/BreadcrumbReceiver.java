/*
 * A receiver gets the sink for its breadcrumbs through this one setter.
 */
package app.breadcrumbs;

/** Turns what it receives into breadcrumbs for the sink it is given. */
public interface BreadcrumbReceiver {
    void setSink(BreadcrumbSink sink);
}
