/*
 * Turns a free-form Chinese reminder sentence into a PrimaryTaskV2 using only local keyword and
 * regex rules, with no state kept between calls. The title is built by stripping command words,
 * time expressions and filler particles from the trimmed text. The action and category come from
 * the first matching entry in fixed, ordered word lists. Confidence is a coarse tier derived from
 * the text, the title and the category.
 */
package com.evtanor.lifesecretary.transaction

object PrimaryTaskExtractor {
    /**
     * Sorted longest first so a whole phrase such as "本周一" is removed before its substring "周一"
     * could leave a stray "本" behind.
     */
    private val TIME_WORDS = listOf(
        "今天", "明天", "后天", "大后天", "明早", "明晚", "今早", "今晚", "昨晚", "早上", "上午", "中午", "下午", "晚上", "凌晨", "夜里",
        "本周", "下周", "本周末", "下周末", "本周一", "本周二", "本周三", "本周四", "本周五", "本周六", "本周日",
        "下周一", "下周二", "下周三", "下周四", "下周五", "下周六", "下周日",
        "周一", "周二", "周三", "周四", "周五", "周六", "周日", "下个月", "月底", "月初", "本月底", "下月初",
        "凌晨", "半夜", "中午", "下午", "晚上"
    ).sortedByDescending { it.length }

    private val FUZZY_TIME_WORDS = listOf(
        "忙完手里的事情", "不忙的时候", "方便的时候", "等我有空了", "下午空了", "有空的时候", "下班之前", "下班以后", "下班前", "下班后", "过两天", "等会儿", "有空了", "有空", "空了", "得空", "周末", "末"
    ).sortedByDescending { it.length }

    /**
     * Longest first, so "帮我提醒" is stripped whole instead of "帮我" going first and leaving "提醒" to
     * be removed separately.
     */
    private val COMMAND_WORDS = listOf(
        "提醒我", "提醒一下", "提醒", "记一下", "记住", "记起来", "记着", "帮我", "帮我记", "帮我提醒", "安排", "设置", "通知我", "叫我"
    ).sortedByDescending { it.length }

    /**
     * Alternative order matters: "\d+点半" is tried before "\d+点钟?", so "3点半" is removed whole
     * rather than as "3点" with a leftover "半".
     */
    private val DIGIT_TIME_REGEX = Regex("\\d+点半|\\d+点\\d+分?|\\d+点钟?|\\d+半|\\d+:\\d+|\\d+：\\d+|\\d+\\.\\d+")
    
    /**
     * Matches hours written in Chinese numerals, e.g. "三点十五分" via the second alternative or "两点钟"
     * via the first.
     */
    private val CHINESE_TIME_REGEX = Regex("([一二两三四五六七八九十]{1,3}点钟|[一二两三四五六七八九十]{1,3}点[一二两三四五六七八九十\\d]{1,2}分?|[一二两三四五六七八九十]{1,3}点)")
    
    private val MONTH_DAY_REGEX = Regex("([0-9一二三四五六七八九十]{1,3}月[0-9一二三四五六七八九十]{1,3}(日|号))")

    // 任务类型关键词定义
    private val CATEGORY_KEYWORDS = listOf(
        // 出差/见客户/外勤
        TaskCategory.BUSINESS to listOf("出差", "见客户", "联系客户", "拜访客户", "拜访供应商", "签合同", "路演", "演示", "和客户开会"),
        // 开会/会议/考试/社交/就医
        TaskCategory.EVENT to listOf("开家长会", "家长会", "开会", "会议", "开周会", "开晨会", "体检", "婚礼", "生日", "聚会", "考试", "参加婚礼", "过生日", "开家长会", "看医生", "看牙医", "复查", "复诊", "就医", "拿药", "取药"),
        // 联系人/找人/联络家人
        TaskCategory.CONTACT to listOf("和李总吃饭", "联系张总", "联系客户", "给客户打电话", "给李总打电话", "给妈妈打电话", "给爸妈打电话", "给张总打电话", "见张经理", "看望父母", "看望外婆", "接王老师", "联系", "给", "接", "看望", "看", "见", "找"),
        // 买东西/取快递/报销/交费
        TaskCategory.ITEM to listOf("买火车票", "买牛奶", "买水果", "买菜", "取快递", "还信用卡", "交水电费", "交暖气费", "交材料", "报销", "缴费", "交费", "买", "取", "记账"),
        // 洗澡/吃饭/锻炼/上班/吃药/喝水/遛狗/睡觉/做饭/整理物品/修理
        TaskCategory.DAILY to listOf("洗澡", "吃饭", "睡觉", "锻炼", "健身", "运动", "散步", "跑步", "吃药", "提醒吃药", "喝水", "遛狗", "遛猫", "洗衣服", "做饭", "坐高铁", "坐火车", "坐动车", "整理", "整理资料", "整理书桌", "整理房间", "整理电脑文件", "整理花园", "洗车", "换灯泡", "修理自行车", "换水", "关电脑", "上班", "出门", "喂猫", "买药"),
        // 去机场/去火车站/去银行
        TaskCategory.LOCATION to listOf("去机场", "到机场", "出发机场", "去火车站", "到火车站", "去银行", "到银行")
    )

    /**
     * The result is the first word in this list's order found anywhere in the text, not the
     * earliest in the sentence: "买菜接孩子" gives "接".
     */
    private val ACTION_WORDS = listOf(
        "接", "去", "给", "买", "洗", "开", "看", "见", "找", "联系", "取", "报销", "整理", "换", "修理"
    )

    /**
     * Blank input short-circuits to an empty title, a null action, UNKNOWN and zero confidence.
     */
    fun extract(rawText: String, nowMillis: Long): PrimaryTaskV2 {
        if (rawText.isBlank()) {
            return PrimaryTaskV2("", null, TaskCategory.UNKNOWN, ExtractionSource.LOCAL_RULE, 0f)
        }
        val text = rawText.trim()
        
        // 1. 提取主任务标题
        val title = extractTitle(text)
        
        // 2. 提取具体动作
        val action = extractAction(text)
        
        // 3. 提取任务类别
        val category = extractCategory(text)
        
        // 4. 计算置信度
        val confidence = calculateConfidence(text, title, category)
        
        return PrimaryTaskV2(
            title = title,
            action = action,
            category = category,
            source = ExtractionSource.LOCAL_RULE,
            confidence = confidence
        )
    }

    /**
     * Example: "提醒我明天下午3点半去取快递" loses "提醒我", then "3点半", then "明天" and "下午", leaving "去取快递", which
     * step 4 reduces to "取快递".
     */
    private fun extractTitle(text: String): String {
        var cleaned = text
        
        // 1. 剥离所有指令词
        for (cmd in COMMAND_WORDS) {
            cleaned = cleaned.replace(cmd, "")
        }
        
        // 2. 剔除时间词
        cleaned = cleaned.replace(MONTH_DAY_REGEX, "")
        cleaned = cleaned.replace(DIGIT_TIME_REGEX, "")
        cleaned = cleaned.replace(CHINESE_TIME_REGEX, "")
        for (tw in TIME_WORDS) {
            cleaned = cleaned.replace(tw, "")
        }
        for (tw in FUZZY_TIME_WORDS) {
            cleaned = cleaned.replace(tw, "")
        }
        
        // 3. 剔除多余的助词和空格
        cleaned = cleaned.replace(Regex("\\s+"), "")
                         .replace("一下这个", "")
                         .replace("一下", "")
                         .replace("一看", "看")
                         .replace("看看", "")
                         .trim()
                         .trim('，', ',', '、', '。', '！', '？', ':', '：')
                         
        // 4. 专门处理"去取水果"、"去洗水果"这种口语删除残留
        if (cleaned.startsWith("去取")) cleaned = cleaned.removePrefix("去")
        // The leading "去" is dropped only before one of the listed verbs, so "去机场" keeps its "去".
        cleaned = cleaned.replace(Regex("^去(?=(取|洗|看|买|交|报|联|喂|上|出|换|整理|修理))"), "")
        
        // 5. 换水等省略动词的特殊处理
        if (cleaned.contains("换水")) {
            cleaned = "换水" // 简化动作为任务
        }

        // 6. 截取最多12个字符
        return cleaned.take(12)
    }

    private fun extractAction(text: String): String? {
        for (action in ACTION_WORDS) {
            if (text.contains(action)) {
                return action
            }
        }
        return null
    }

    /**
     * "买药" is checked first because the ITEM keyword "买" would otherwise classify it as ITEM.
     */
    private fun extractCategory(text: String): TaskCategory {
        if (text.contains("买药")) {
            return TaskCategory.DAILY
        }
        for ((category, keywords) in CATEGORY_KEYWORDS) {
            for (kw in keywords) {
                if (text.contains(kw)) {
                    return category
                }
            }
        }
        return TaskCategory.UNKNOWN
    }

    /**
     * Tiers: 0 when the text or title is empty, 0.3 for UNKNOWN, 0.5 when the trimmed text is
     * under 4 characters, otherwise 0.9.
     */
    private fun calculateConfidence(text: String, title: String, category: TaskCategory): Float {
        if (text.isEmpty() || title.isEmpty()) return 0f
        if (category == TaskCategory.UNKNOWN) return 0.3f
        if (text.length < 4) return 0.5f
        return 0.9f
    }
}
