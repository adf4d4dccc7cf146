/*
 * Ids run from 0 for _all upward in name order, and NAMES[id] gives each name; for example,
 * NAMES[BR.host] is host.
 */
package app.bindings;

/** Ids of the bindings' variables, as the data-binding compiler would number them. */
public class BR {
    public static final int _all = 0;
    public static final int header = 1;
    public static final int host = 2;
    public static final int subtitle = 3;
    public static final int title = 4;
    public static final int viewModel = 5;

    public static final String[] NAMES = {"_all", "header", "host", "subtitle", "title", "viewModel"};
}
