/*
 * Contact kinds, each paired with the string code used to store it or parse it back.
 */
package com.garbeno.domain.model

enum class ContactType(val code: String) {
    PHONE("cellphone"),
    WHATSAPP(code = "whatsapp"),
    EMAIL(code = "email"),
    WEB(code = "website"),
    ADDRESS(code = "address"),
    LOCATION(code = "location"),
    INFO_WEB(code = "info_website"),
    UNKNOWN(code = "unknown");

    companion object {
        /**
         * Scans every value in turn, and an unmatched code such as "fax" maps to UNKNOWN.
         */
        fun fromCode(value: String) = ContactType.values().firstOrNull { item -> item.code == value } ?: UNKNOWN
    }
}
