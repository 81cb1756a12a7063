package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.model.Vendor
import java.util.Comparator
import java.util.Locale

class VendorComparators {

    // Compares vendors by name ignoring case; names starting with a special character sort after the others
    companion object NameComparator : Comparator<Vendor> {
        /**
         * Order: names starting with a letter or digit come first, compared case-insensitively in
         * the default locale, then names starting with any other character, compared
         * case-sensitively, then vendors with a null or empty name. Example: "b" before "Z" before
         * "#a" before "".
         */
        override fun compare(v1: Vendor, v2: Vendor): Int {

            val name1 = v1.name
            val name2 = v2.name

            return when {
                name1.isNullOrEmpty() || name2.isNullOrEmpty() -> name1.isNullOrEmpty().compareTo(name2.isNullOrEmpty()) // Null or empty names go last, equal among themselves

                !name1.first().isLetterOrDigit() && !name2.first().isLetterOrDigit() -> name1.compareTo(name2) // If both first chars are special, case-sensitive

                !name1.first().isLetterOrDigit() -> 1 // Only name1 starts with a special char -> name1 > name2
                !name2.first().isLetterOrDigit() -> -1 // Only name2 starts with a special char -> name1 < name2

                else -> name1.lowercase(Locale.getDefault()).compareTo(name2.lowercase(Locale.getDefault())) // Compare names ignoring case
            }
        }
    }
}
