/*
 * Ranks non-deleted memories against a free-text query and returns at most limit of them. A query
 * that normalizes to empty returns the most recently updated memories instead. Otherwise each
 * memory's normalized content is scored, first against the whole query and then against the terms
 * from queryTerms. Only positive scores are kept, ordered by score and then by recency.
 */
package com.evtanor.lifesecretary.ui

import com.evtanor.lifesecretary.domain.LifeMemory

object LifeMemorySearchPolicy {

    fun search(
        memories: List<LifeMemory>,
        rawQuery: String,
        limit: Int = 20
    ): List<LifeMemory> {
        val query = normalize(rawQuery)
        if (query.isEmpty()) {
            return memories
                .filter { !it.isDeleted }
                .sortedByDescending { it.updatedAt }
                .take(limit)
        }

        val terms = queryTerms(query)
        return memories
            .asSequence()
            .filterNot { it.isDeleted }
            .map { memory ->
                val content = normalize(memory.content)
                memory to score(content, query, terms)
            }
            .filter { (_, score) -> score > 0 }
            .sortedWith(
                compareByDescending<Pair<LifeMemory, Int>> { it.second }
                    .thenByDescending { it.first.updatedAt }
            )
            .take(limit)
            .map { it.first }
            .toList()
    }

    private fun score(content: String, query: String, terms: List<String>): Int {
        // A whole-query hit skips term scoring and gives 100 plus its length, e.g. a 4-character
        // query scores 104.
        if (content.contains(query)) return query.length + 100
        return terms.sumOf { term ->
            when {
                content.contains(term) -> term.length + 20
                // Loose match: each character of a term of two or more characters appears
                // somewhere in content, in any order, scoring only the term length.
                term.length >= 2 && term.all { char -> content.contains(char) } -> term.length
                else -> 0
            }
        }
    }

    private fun queryTerms(query: String): List<String> {
        // Strips a leading request phrase and trailing place words so what remains is treated as
        // the item name.
        val stripped = query
            .replace(Regex("^(帮我)?(查|找|看|想|问|记得|告诉我)?(一下)?(我的|我)?"), "")
            .replace(Regex("(放在|放到|停在|停到|在哪里|在哪儿|在哪|哪里|哪儿|位置|呢|了)$"), "")
            .trim()

        val terms = linkedSetOf<String>()
        if (stripped.isNotEmpty()) terms.add(stripped)
        if (stripped.endsWith("儿") && stripped.length > 1) terms.add(stripped.dropLast(1))
        if (query.contains("停车") || query.contains("车停") || query == "车") {
            terms.addAll(listOf("停车", "车停", "车"))
        }
        if (query.contains("钥匙")) terms.add("钥匙")
        if (query.contains("身份证")) terms.add("身份证")
        return terms.filter { it.isNotEmpty() }
    }

    /**
     * Applied to both query and content so that case, whitespace and punctuation differences
     * cannot block a match.
     */
    private fun normalize(value: String): String =
        value.lowercase()
            .replace(Regex("[\\s，。！？、,.!?：:；;]"), "")
}
