package events

/**
 * Marker for input events; it declares no members.
 */
interface InputEvent
