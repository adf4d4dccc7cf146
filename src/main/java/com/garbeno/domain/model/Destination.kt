/*
 * Navigation targets, each tied to a string code that can be stored and parsed back.
 */
package com.garbeno.domain.model

enum class Destination(val code: String) {
    VIEW_0("view_0"),
    VIEW_1("view_1"),
    VIEW_2("view_2"),
    VIEW_3("view_3"),
    VIEW_4("view_4"),
    HOME("home"),
    WEB("web"),
    VIDEO("video"),
    STATIONS("stations"),
    MESSAGE("message"),
    INFO("info"),
    MORE("more"),
    FACEBOOK("facebook"),
    TWITTER("twitter"),
    YOUTUBE("youtube"),
    EXTERNAL_WEB("external_web");

    companion object {
        /**
         * A code that matches no entry, such as "settings", falls back to WEB instead of failing.
         */
        fun fromCode(value: String) = Destination.values().firstOrNull { item -> item.code == value } ?: WEB
    }
}
