/*
 * Holds three fixed integer attribute identifiers as compile-time constants.
 */
package app.resources;

public final class LayoutIds {

    public static final int firstAttrId = 2130968625;

    public static final int secondAttrId = 2130969225;

    public static final int thirdAttrId = 2130969474;
}
