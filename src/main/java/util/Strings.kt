/*
 * Adds an infix fallback: null orIfEmpty "x" and "" orIfEmpty "x" both give "x", while " " is kept
 * as it is.
 */
package util

infix fun String?.orIfEmpty(fallback: String): String = if (isNullOrEmpty()) fallback else this
