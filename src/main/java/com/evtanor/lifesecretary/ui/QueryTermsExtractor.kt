package com.evtanor.lifesecretary.ui

/**
 * Extracts person / event / object terms from a free-form query.
 */
object QueryTermsExtractor {

    // ---------------------------------------------------------------
    // English helpers
    // ---------------------------------------------------------------

    /**
     * English event keywords — parallel with [KNOWN_EVENTS].
     */
    val KNOWN_EVENTS_EN: List<String> = listOf(
        "dinner", "lunch", "breakfast",
        "meet", "meeting", "see", "visit",
        "trip", "travel",
        "party", "wedding", "play", "ball",
        "run", "swim", "gym",
        "buy", "shop", "errand",
        "call", "phone",
        "doctor", "dentist", "school", "work", "office",
        "birthday", "anniversary", "dinner", "drinks", "coffee"
    )

    /**
     * English object keywords — parallel with [KNOWN_OBJECTS].
     */
    val KNOWN_OBJECTS_EN: List<String> = listOf(
        "car", "keys", "key", "phone", "wallet",
        "id", "passport",
        "charger", "cable", "headphones",
        "laptop", "tablet", "glasses", "watch", "ring", "bag"
    )

    /**
     * English stoplist — parallel with [stopwords].
     * Essential English stopwords for extraction filtering.
     */
    val EN_STOPWORDS: Set<String> = setOf(
        "the", "a", "an", "and", "or", "with", "to", "from",
        "of", "in", "on", "at",
        "i", "you", "he", "she", "we", "they",
        "my", "your", "his", "her", "our",
        "is", "are", "was", "were",
        "do", "did", "does",
        "when", "where", "who", "what", "which", "how", "why",
        "car", "keys", "key", "phone", "wallet", "id", "passport",
        "tomorrow", "today", "yesterday", "monday", "tuesday",
        "wednesday", "thursday", "friday", "saturday", "sunday"
    )

    /** Common event keywords (Chinese). */
    val KNOWN_EVENTS: List<String> = listOf(
        "出差", "旅行", "旅游",
        "开会", "会议",
        "吃饭", "聚餐", "饭局", "酒局",
        "打球", "跑步", "游泳", "运动",
        "看望", "探病", "上门",
        "婚礼", "婚宴", "酒席",
        "约会", "约", "见面", "会见", "拜访",
        "坐火车", "坐飞机", "出差",
        "买菜", "买药", "购物"
    )

    /** Common object keywords (Chinese). */
    val KNOWN_OBJECTS: List<String> = listOf(
        "车钥匙", "钱包", "身份证", "护照", "医保卡", "银行卡",
        "充电器", "数据线", "充电宝",
        "车", "钥匙", "眼镜", "手机"
    )

    /** Stoplist — words we should never treat as a person / event. */
    private val stopwords: Set<String> = setOf(
        "今天", "明天", "后天", "昨天", "前天",
        "上周", "下周", "本周", "上月", "下月",
        "哪天", "什么时候", "何时", "哪一天", "几号", "几时",
        "查", "找", "看", "找一下", "记录", "相关", "约", "过",
        "的", "了", "呢", "吗", "啊", "吧",
        "问", "想", "我", "你", "他", "她", "它"
    )

    /**
     * Extract terms from [rawQuery]. Returns deduped, ordered lists.
     */
    fun extract(rawQuery: String): Terms {
        val q = rawQuery.trim()
        // A blank or whitespace-only query returns three empty lists, so hasAnySignal is false.
        if (q.isEmpty()) return Terms(emptyList(), emptyList(), emptyList())

        // 1. Person candidates: prefix + 1-2 chars. Examples:
        //    "和老张" → 老张   "找刘总" → 刘总
        val personCandidates = mutableListOf<String>()
        // The range covers the basic CJK ideographs. {1,2} is greedy, so "跟老张吃饭" captures "老张",
        // not "老".
        val prefixRegex = Regex("(和|跟|与|找|见)([一-龥]{1,2})")
        prefixRegex.findAll(q).forEach { m ->
            val name = m.groupValues.getOrNull(2).orEmpty()
            // Only whole captures, with or without their prefix (找一下), are filtered, so a two-char
            // capture that merely contains a stopword is kept. Duplicates are removed at the end.
            if (name.isNotEmpty() && !stopwords.contains(name) && !stopwords.contains(m.value) && !KNOWN_EVENTS.contains(name)) {
                personCandidates.add(name)
            }
        }
        // "老" + following char as candidate (老张)
        val bigNameRegex = Regex("老([一-龥])")
        bigNameRegex.findAll(q).forEach { m ->
            val c = "老" + (m.groupValues.getOrNull(1).orEmpty())
            // "跟老张" is matched here and by the prefix regex; this check keeps a single "老张".
            if (!personCandidates.contains(c)) personCandidates.add(c)
        }
        // Surname-title pattern: x总 / x经理 / x主任 → that surname and title as candidate
        val titleRegex = Regex("([一-龥])总|([一-龥])经理|([一-龥])主任")
        titleRegex.findAll(q).forEach { m ->
            // only the matched group is non-empty
            val full = (m.groupValues.getOrNull(1).orEmpty() + m.groupValues.getOrNull(2).orEmpty() +
                m.groupValues.getOrNull(3).orEmpty() + m.value.drop(1))
                .takeIf { it.length >= 2 }.orEmpty()
            if (full.isNotEmpty() && !personCandidates.contains(full)) personCandidates.add(full)
        }
        // Bare surname + 总 (没有前缀): e.g. "刘总"
        val bareTitle = Regex("([一-龥])总")
        bareTitle.findAll(q).forEach { m ->
            val c = (m.groupValues.getOrNull(1).orEmpty()) + "总"
            // This overlaps the 总 branch above; the contains check stops a second copy.
            if (c.length >= 2 && !personCandidates.contains(c)) personCandidates.add(c)
        }

        // 2. Event keywords.
        val events = mutableListOf<String>()
        for (e in KNOWN_EVENTS) {
            // This is a plain substring test, so "约会" also adds "约". Results follow the list
            // order, not the order in the query.
            if (q.contains(e) && !events.contains(e)) events.add(e)
        }

        // 3. Object keywords.
        val objects = mutableListOf<String>()
        for (o in KNOWN_OBJECTS) {
            // "车钥匙" in a query adds "车钥匙", "车" and "钥匙".
            if (q.contains(o) && !objects.contains(o)) objects.add(o)
        }

        // 4. English helpers: names, known English events/objects.
        if (q.any { it.isLetter() && it.code < 128 }) {
            // 4a. English names — typed like "and Tom" / "with Sarah"
            //     Detect start / "with" / "and" / "&" followed by a word.
            val enPersonRegex = Regex(
                "(?i)(?:^|(?:\\bwith\\b|\\band\\b|&)\\s+)([A-Z][a-z]+)"
            )
            // (?i) also relaxes [A-Z][a-z]+, so a lowercase word can be captured; "with tom"
            // yields "tom" here.
            enPersonRegex.findAll(q).forEach { m ->
                val name = m.groupValues.getOrNull(1).orEmpty()
                if (name.isNotEmpty() && !EN_STOPWORDS.contains(name.lowercase()) && !personCandidates.contains(name)) {
                    personCandidates.add(name)
                }
            }
            // 4b. Lowercase "with x" fallback — typed like "with tom" (lowercase name)
            //     Only pick up tokens ≥ 2 letters and not in EN_STOPWORDS.
            val enNameFallback = Regex("(?i)\\bwith\\s+([a-z]{2,})")
            enNameFallback.findAll(q).forEach { m ->
                val name = m.groupValues.getOrNull(1).orEmpty()
                // The check is against the exact stored string, so a name already added by 4a
                // blocks this capitalized copy.
                if (name.isNotEmpty() && !EN_STOPWORDS.contains(name.lowercase()) && !personCandidates.contains(name)) {
                    // Capitalize for readability
                    val capitalized = name.replaceFirstChar { it.uppercase() }
                    personCandidates.add(capitalized)
                }
            }
            // 4c. English event keywords (case-insensitive whole-word match).
            for (e in KNOWN_EVENTS_EN) {
                // \b keeps "see" from matching "seeing". A new Regex is compiled per keyword on
                // every call. "phone" is in both English lists, so it can appear as both an event
                // and an object.
                if (Regex("(?i)\\b${Regex.escape(e)}\\b").containsMatchIn(q) && !events.contains(e)) events.add(e)
            }
            // 4d. English object keywords.
            for (o in KNOWN_OBJECTS_EN) {
                if (Regex("(?i)\\b${Regex.escape(o)}\\b").containsMatchIn(q) && !objects.contains(o)) objects.add(o)
            }
        }

        // distinct() compares case-sensitively and keeps the first-seen order.
        return Terms(
            persons = personCandidates.distinct(),
            events = events.distinct(),
            objects = objects.distinct()
        )
    }

    data class Terms(
        val persons: List<String>,
        val events: List<String>,
        val objects: List<String>
    ) {
        val hasAnySignal: Boolean
            get() = persons.isNotEmpty() || events.isNotEmpty() || objects.isNotEmpty()
    }
}
