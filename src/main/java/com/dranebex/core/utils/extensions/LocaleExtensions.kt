package com.dranebex.core.utils.extensions

import java.util.Locale

/**
 * The language the servers take: "en", or "en_us" where the locale has a country.
 */
fun Locale.formattedLanguage(): String =
    if (country.isEmpty()) language.lowercase() else "${language}_$country".lowercase()
