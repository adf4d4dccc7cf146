package util

infix fun String?.doIfEmpty(fallback: String): String = if (isNullOrEmpty()) fallback else this
