/*
 * Implementations take each breadcrumb as a single string.
 */
package app.breadcrumbs;

/** Records breadcrumbs in the crash log. */
public interface BreadcrumbSink {
    void addBreadcrumb(String breadcrumb);
}
