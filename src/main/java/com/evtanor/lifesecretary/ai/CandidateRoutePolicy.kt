package com.evtanor.lifesecretary.ai

object CandidateRoutePolicy {
    enum class Route { CREATE, LOCAL_QUERY }

    // Trailing characters that mark the text as a question
    private val queryQuestionChars = charArrayOf('?', '？')

    private val strongCreateHints = listOf(
        "提醒我", "提醒一下", "提醒下",
        "记一下", "记住", "记起来", "记着", "记上", "记录",
        "放在", "放在了", "已放在", "已经放在",
        "下次",
        "停在", "车停", "停放",
    )

    private val queryQuestionWords = listOf(
        "哪", "哪天", "哪里", "哪儿", "哪个", "哪些", "何",
        "怎么", "如何", "在哪", "在哪儿", "在哪里",
        "我的", "有没有",
        "什么时候", "何时", "几号", "哪一天", "什么事", "什么安排", "什么情况", "相关有什么", "本周", "这周", "这一周", "下周", "下星期", "下个星期", "本月", "这个月", "这月", "上周", "上星期", "上个月", "上月",
        "where", "what", "how", "which", "did i", "have i",
    )

    private val queryAnywhereStems = listOf(
        "哪天", "什么时候", "何时", "几号", "哪一天", "什么事", "什么安排", "什么情况", "相关有什么", "上周", "上个月", "上星期", "前天", "大后天",
        "有空吗", "空吗", "有没有空", "有吗", "约", "约老", "需要准备什么",
    )

    private val explicitQuestionStems = listOf(
        "我车在哪", "我车在哪儿", "我车在哪里",
        "钥匙呢", "钥匙在哪", "钥匙在哪里", "钥匙放哪",
        "身份证呢", "身份证在哪", "身份证在哪里",
        "车呢", "车在哪", "车在哪儿", "车在哪里",
        "车停哪", "车停在哪", "车停在哪里", "停哪了", "放在哪",
        "眼镜在哪", "钱包在哪", "卡在哪",
        "问哪", "问在哪", "问什么时候",
    )

    /**
     * Checks run in a fixed order and the first match wins. A trailing question mark beats
     * everything, and create hints beat question stems, except a hint that a matched stem spells
     * out ("车停哪" holds "车停", "放在哪" holds "放在"): the stem is the more specific match. For
     * example, "提醒我车在哪" is CREATE, and "钥匙放在哪" is LOCAL_QUERY.
     */
    fun classify(rawText: String): Route {
        val t = rawText.trim()
        // Empty or whitespace-only input falls back to CREATE.
        if (t.isEmpty()) return Route.CREATE
        // Both the ASCII and the full-width question mark count.
        if (t.last() in queryQuestionChars) return Route.LOCAL_QUERY
        for (hint in strongCreateHints) {
            if (t.contains(hint) && explicitQuestionStems.none { t.contains(it) && it.contains(hint) }) return Route.CREATE
        }
        for (stem in explicitQuestionStems) {
            if (t.contains(stem)) return Route.LOCAL_QUERY
        }
        // Broad stems such as "约" send any text containing them to LOCAL_QUERY unless a create
        // hint matched first.
        for (stem in queryAnywhereStems) {
            if (t.contains(stem)) return Route.LOCAL_QUERY
        }
        return Route.CREATE
    }
}
