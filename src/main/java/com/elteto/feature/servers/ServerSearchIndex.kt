/*
 * Filters and orders server rows against a free-text query. search normalizes the query into
 * terms, gets each row's Terms from the LRU cache or builds them with index, and scores every term
 * with rank. A row is kept only when all of its terms match. Results are sorted by rank, with ties
 * kept in input order. index adds country display names (cached per country in countries), pinyin
 * from PINYIN, and, when available, ICU romanization of CJK text.
 */
package com.elteto.feature.servers

import android.icu.text.Transliterator
import android.os.Build
import java.text.Normalizer
import java.util.Locale
import kotlin.math.abs

internal class ServerSearchIndex {
    /**
     * words holds normalized whole texts and their pieces; initials holds first-letter strings
     * that are matched only by prefix.
     */
    private data class Terms(val words: Set<String>, val initials: Set<String>)

    /**
     * The third constructor argument (true) makes iteration follow access order, so
     * removeEldestEntry evicts the least recently used entry once there are more than 1024.
     */
    private val cache = object : LinkedHashMap<List<String>, Terms>(512, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<List<String>, Terms>?) = size > 1024
    }
    /**
     * Keyed by the raw country string; entries are never evicted.
     */
    private val countries = mutableMapOf<String, List<String>>()
    /**
     * Built on first use. It is null below API 29, when either transliterator ID is missing, or
     * when creation throws. In those cases CJK text gets no romanization.
     */
    private val transliterator by lazy {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return@lazy null
        runCatching {
            if (Transliterator.getAvailableIDs().asSequence().toSet().let { "Han-Latin" in it && "Latin-ASCII" in it }) Transliterator.getInstance("Han-Latin; Latin-ASCII") else null
        }.getOrNull()
    }

    fun search(rows: List<ServerItemUiModel>, query: String): List<ServerItemUiModel> {
        val terms = normalize(query).split(*charArrayOf()).filter { it.isNotBlank() }
        // With no terms left, rows come back unchanged, in the same order.
        if (terms.isEmpty()) return rows
        return rows.mapIndexedNotNull { index, row ->
            val fields = listOf(row.id, row.name, row.secondaryLabel, row.locationLabel, row.country, row.city, row.sectionTitle) + row.searchTerms
            val indexed = cache.getOrPut(fields) { this.index(fields, row.country) }
            val ranks = terms.map { rank(it, indexed) }
            // A row matches only when every query term matches; its rank is the worst term rank
            ranks.takeIf { it.all { value -> value != null } }?.let { Triple(row, it.filterNotNull().max(), index) }
        }.sortedWith(compareBy<Triple<ServerItemUiModel, Int, Int>> { it.second }.thenBy { it.third }).map { it.first }
    }

    private fun index(fields: List<String>, country: String): Terms {
        val names = countries.getOrPut(country) {
            val code = country.uppercase()
            // An uppercased code that fails the pattern falls back to region ZZ.
            val locale = Locale.Builder().setRegion(code.takeIf { it.matches(Regex("")) } ?: "ZZ").build()
            listOf(locale.getDisplayCountry(Locale.ENGLISH), locale.getDisplayCountry(Locale.SIMPLIFIED_CHINESE), locale.getDisplayCountry(Locale.forLanguageTag(""))) + when (code) {
                "" -> listOf("", "America")
                "" -> listOf("", "Hong Kong")
                else -> emptyList()
            }
        }
        val words = linkedSetOf<String>()
        val initials = linkedSetOf<String>()
        (fields + names).forEach { text ->
            normalize(text).takeIf { it.isNotBlank() }?.let(words::add)
            normalize(text).split(*charArrayOf()).filter { it.isNotBlank() }.let(words::addAll)
            // Each PINYIN key found in the raw text adds its pinyin with spaces removed (for
            // example "xianggang"), its split parts, and their initials.
            PINYIN.forEach { (hanzi, pinyin) -> if (hanzi in text) { words += pinyin.replace(" ", ""); words += pinyin.split(*charArrayOf()); initials += pinyin.split(*charArrayOf()).joinToString("") { it.take(1) } } }
            // Text containing CJK ideographs is also indexed by its romanization
            if (text.any { it.code in 0x3400..0x9FFF }) {
                val latin = transliterator?.transliterate(text)?.let(::normalize)
                if (!latin.isNullOrBlank()) {
                    // Parts with any character outside a–z are dropped.
                    val parts = latin.split(*charArrayOf()).filter { it.isNotBlank() && it.all { ch -> ch in 'a'..'z' } }
                    words += parts; words += parts.joinToString(""); initials += parts.joinToString("") { it.take(1) }
                }
            }
        }
        return Terms(words, initials)
    }

    // Lower is better: exact word, word prefix, initials prefix, substring, then one edit away from a word prefix
    private fun rank(query: String, terms: Terms): Int? = when {
        query in terms.words -> 0
        terms.words.any { it.startsWith(query) } -> 1
        terms.initials.any { it.startsWith(query) } -> 2
        terms.words.any { it.contains(query) } -> 3
        // Only queries of 4 or more characters are tried. For each word, the query is compared
        // with prefixes whose length is within one of the query's. Example: "tokio" against
        // "tokyo" with prefix length 5 is one substitution, so rank 4.
        query.length >= 4 && terms.words.any { word -> (query.length - 1..query.length + 1).any { it > 0 && it <= word.length && oneEdit(query, word.take(it)) } } -> 4
        else -> null
    }

    // True when the strings differ by at most one insertion, deletion, substitution or adjacent swap
    private fun oneEdit(a: String, b: String): Boolean {
        // i is the first index where the strings differ, or a.length if a is a prefix of b.
        if (abs(a.length - b.length) > 1) return false; if (a == b) return true; var i = a.indices.firstOrNull { it >= b.length || a[it] != b[it] } ?: a.length
        // Example "ab" vs "ba": i=0, the tails "b" and "a" differ, but the swapped pair matches
        // and both remainders after index 2 are empty, so the result is true.
        if (a.length == b.length) { val j = i + 1; if (a.drop(j) == b.drop(j)) return true; if (i + 1 < a.length && a[i] == b[i + 1] && a[i + 1] == b[i]) { i += 2; return a.drop(i) == b.drop(i) } }
        // The longer string skips one character at i. Example: "abc" vs "ac" gives i=1, and "c" ==
        // "c".
        return if (a.length > b.length) a.drop(i + 1) == b.drop(i) else a.drop(i) == b.drop(i + 1)
    }

    private companion object {
        val PINYIN = mapOf("" to "", "" to "xiang gang", "" to "", "" to "", "" to "", "" to "", "" to "", "" to "", "" to "", "" to "", "" to "", "" to "", "" to "", "" to "", "" to "", "" to "", "" to "", "" to "", "" to "dong jing", "" to "", "" to "", "" to "", "" to "", "" to "shou er", "" to "", "" to "", "" to "", "" to "")
        /**
         * Applies NFKC then NFD, two regex replacements, root-locale lowercasing, and a trim, so
         * the query and the indexed text are compared in the same form.
         */
        fun normalize(value: String): String = Normalizer.normalize(Normalizer.normalize(value, Normalizer.Form.NFKC), Normalizer.Form.NFD).replace(Regex(""), "").lowercase(Locale.ROOT).replace(Regex(""), " ").trim()
    }
}
