package com.evtanor.lifesecretary.query

/**
 * Turns free text into item, person and event entities; one query can yield several kinds at once.
 */
object NaturalEntityExtractor {

    // Event words and phrases looked up in the text.
    private val EVENT_LEXICON = listOf(
        "吃饭", "打球", "开会", "运动", "跑步", "游泳", "聚餐", "旅行", "旅游",
        "出差", "办理", "办", "买", "来", "去", "跑", "聚", "见面", "谈", "聊", "见", "约"
    )

    /**
     * Returns null for blank text or when no rule finds anything, so callers never get an empty
     * result.
     */
    fun extract(rawText: String): ExtractedEntities? {
        val text = rawText.trim()
        if (text.isEmpty()) return null
        val all = mutableListOf<QueryEntity>()
        // Duplicates are removed only within each helper, so the combined list can hold the same
        // word from two passes. Items come first.
        all += locateItems(text)
        // Event-then-subject next, only adding good subjects.
        all += subjectAfterEvent(text)
        all += personTokens(text)
        all += eventTokens(text)
        if (all.isEmpty()) return null
        val items = all.filterIsInstance<QueryEntity.Item>()
        return ExtractedEntities(items, all)
    }

    // Item-location style queries carry the object as Item entities.
    private fun locateItems(text: String): List<QueryEntity.Item> {
        // Strip trailing location question words and placement verbs.
        val stripped = text.replace(Regex("(呢|呢？|儿)在?(哪|哪里|儿|里|地方|位置)?[?]?$"), "")
        // This second strip turns "护照在哪" into "护照" for the bare-phrase fallback below.
        val barePhrase = stripped
            .replace(Regex("(放|搁|丢|摆|在)[哪儿]?里?$"), "")
            .trim()
        val out = mutableListOf<QueryEntity.Item>()
        // 身份证/身份正 keywords (canonical + aliases)
        if (Regex("身份证").containsMatchIn(text)) {
            out += QueryEntity.Item("身份证", "身份证", aliases = listOf("身份证儿", "身份正", "证件"))
        } else if (Regex("身份正").containsMatchIn(text)) {
            out += QueryEntity.Item("身份证", "身份正", aliases = listOf("证件"))
        } else if (text.contains("证件")) {
            out += QueryEntity.Item("身份证", "证件", aliases = listOf("证件在哪"))
        }
        // 车 inside compounds like 停车场 or 车票 is not the car itself.
        if (Regex("车").containsMatchIn(text) &&
            !Regex("停车场|车祸|车票|车站|车费|车检").containsMatchIn(text)) {
            out += QueryEntity.Item("车", "车", aliases = listOf("车儿", "车在哪"))
        }
        if (Regex("钥匙").containsMatchIn(text)) {
            out += QueryEntity.Item("钥匙", "钥匙", aliases = listOf("钥匙儿", "钥匙在哪"))
        }
        // The match ignores case, and the surface keeps the user's spelling.
        val macBook = Regex("(?i)MacBook").find(text)
        if (macBook != null) {
            out += QueryEntity.Item("MacBook", macBook.value, aliases = emptyList())
        }
        // This runs only when no known item matched. An empty stripped phrase yields no item.
        if (out.isEmpty() && (text.contains("在哪") || text.contains("放哪里"))) {
            // Bare phrase as item (≤8 chars), e.g. "护照在哪"
            val cand = barePhrase.takeIf { it.isNotEmpty() } ?: return out
            if (cand.length in 1..8) {
                out += QueryEntity.Item(cand, cand)
            }
        }
        return out.distinctBy { it.canonical }
    }

    private fun personTokens(text: String): List<QueryEntity.Person> {
        val out = mutableListOf<QueryEntity.Person>()
        Regex("老([\u4e00-\u9fa5])").findAll(text).forEach { m ->
            val n = m.groupValues[1]
            if (n.isNotEmpty()) out += QueryEntity.Person("老$n", "老$n")
        }
        Regex("([\u4e00-\u9fa5])总").findAll(text).forEach { m ->
            val s = m.groupValues[1]
            if (s.isNotEmpty()) out += QueryEntity.Person("${s}总", "${s}总")
        }
        // English capitalized names
        Regex("([A-Z][a-z]{1,12})").findAll(text).forEach { m ->
            out += QueryEntity.Person(m.groupValues[1], m.groupValues[1])
        }
        // "和X..." generic person (X 1-3 人名字 chars), immediately followed by event verbs
        Regex("(?:和|跟)([\u4e00-\u9fa5]{1,3})(?=吃|打|开|旅|出|办|买|来|逛|看|谈|见面|说|聊|聚|见|约)").findAll(text).forEach { m ->
            val s = m.groupValues[1]
            // The greedy name backtracks until a verb follows, so "和小王吃饭" gives "小王". Names
            // already caught as 老X or X总 are skipped.
            if (s.isNotEmpty() &&
                out.map { it.canonical }.contains("老$s").not() &&
                out.map { it.canonical }.contains("${s}总").not()
            ) {
                out += QueryEntity.Person(s, s)
            }
        }
        return out.distinctBy { it.canonical }
    }

    private fun eventTokens(text: String): List<QueryEntity.Event> {
        // This is a plain substring test, so "跑步" also yields "跑".
        val found = EVENT_LEXICON.filter { text.contains(it) }
        // Every lexicon entry that appears in the text
        return found.map { QueryEntity.Event(it, it) }.distinctBy { it.canonical }
    }

    // Event-then-subject handling: "X需要准备什么+了吗" / "买X...". The subject
    // must not be a bare event/verb ("买" isn't an item).
    private fun subjectAfterEvent(text: String): List<QueryEntity.Item> {
        val out = mutableListOf<QueryEntity.Item>()
        val verbs = listOf("买", "吃", "去", "来", "办", "跑", "聚", "见", "约")
        val particles = Regex("[需要准备什么了吧吗呢吗的]")
        val p = Regex("(" + verbs.joinToString("|") + ")([\u4e00-\u9fa5]{2,3})")
        // Matches don't overlap, and each verb greedily takes the next 2–3 Han characters.
        for (m in p.findAll(text)) {
            var subj = m.groupValues[2]
            // A 3-char subject directly followed by a particle keeps its 2-char core
            val after = text.substring(m.range.last + 1)
            // For example, "买机票了吗" first grabs "机票了". The next character "吗" is a particle, so the
            // subject becomes "机票".
            if (subj.length == 3 && after.isNotEmpty() && particles.matches(after[0].toString())) {
                subj = subj.substring(0, 2)
            }
            if (subj.length == 2 && subj.startsWith("老")) continue // "老陈要来" handled as person
            if (subj in verbs) continue
            // Skip subjects that form the tail of a longer event phrase
            if ((EVENT_LEXICON.any { it != subj && it.endsWith(subj) }).not()) {
                out += QueryEntity.Item(subj, subj)
            }
        }
        return out.distinctBy { it.canonical }
    }
}
