/*
 * Holds two fixed integer drawable identifiers as compile-time constants.
 */
package app.resources;

public final class DrawableIds {

    public static final int firstDrawableId = 2131165317;

    public static final int secondDrawableId = 2131165318;
}
