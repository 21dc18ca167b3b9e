/*
 * Turns a transcribed voice sentence into a short task title, a coarse type and a confidence.
 * extract runs a fixed pipeline: stripTimePhrases deletes date and time wording, stripCommandWords
 * deletes instruction verbs, extractTitle cuts the remainder at the first full-width mark and caps
 * it at 8 characters, stripLeadingPrepositions drops up to two leading direction words, and
 * inferType maps keywords to a PrimaryTaskType. All removals are plain substring or regex
 * deletions, so the order of the word lists and steps decides which overlapping phrase wins. The
 * object keeps no mutable state; the lists and regexes are fixed.
 */
package com.evtanor.lifesecretary.transaction

import com.evtanor.lifesecretary.query.NaturalTimeNormalizer
import com.evtanor.lifesecretary.query.TimeRange

/**
 * 从语音文本中提取首要任务（PrimaryTask）。
 *
 * 处理流程：剥离时间短语 → 剥离命令词 → 提取核心实体词 → 推断任务类型。
 */
object TaskExtractor {

    // ── 时间短语词表 ─────────────────────────────────────────────────────────────

    /** 模糊时段短语，可独立出现 */
    private val TIME_OF_DAY = listOf(
        "凌晨",
        "夜里",
        "早上",
        "上午",
        "中午",
        "下午",
        "晚上",
        "明早",
        "明晚",
        "今早",
        "今晚",
        "后早",
        "后晚",
        "大清早",
        "清晨",
        "清早"
    )

    /** 始终最先去除的时段词 */
    private val ALWAYS_STRIP_TIME = listOf("明早", "明晚", "今晚", "今早", "昨晚")

    // ── 日期关键词 ───────────────────────────────────────────────────────────────

    private val DATE_KEYWORDS = listOf(
        // 基础日期词
        "今天", "明天", "后天", "大后天", "昨天", "前天", "大前天",
        // 周词族
        "下周一", "下周二", "下周三", "下周四", "下周五", "下周六", "下周日",
        "本周一", "本周二", "本周三", "本周四", "本周五", "本周六", "本周日",
        "这周一", "这周二", "这周三", "这周四", "这周五", "这周六", "这周日",
        "下礼拜一", "下礼拜二", "下礼拜三", "下礼拜四", "下礼拜五", "下礼拜六", "下礼拜日",
        "本礼拜一", "本礼拜二", "本礼拜三", "本礼拜四", "本礼拜五", "本礼拜六", "本礼拜日",
        "下星期一", "下星期二", "下星期三", "下星期四", "下星期五", "下星期六", "下星期日",
        "本星期一", "本星期二", "本星期三", "本星期四", "本星期五", "本星期六", "本星期日",
        "周一", "周二", "周三", "周四", "周五", "周六", "周日",
        "礼拜一", "礼拜二", "礼拜三", "礼拜四", "礼拜五", "礼拜六", "礼拜日",
        "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日",
        "下下周", "下个周", "下个星期", "下个礼拜", "下礼拜", "下星期", "下周", "本周", "这周",
        "这个周", "这个星期", "这个礼拜", "本星期", "本礼拜",
        // 月份词
        "下个月", "上个月", "这个月", "本月", "这月"
    )

    // ── 正则：月+日（如"6月15号"、"六月十五号"）──────────────────────────────
    // 处理：数字月+日、中文月+日、混合均支持

    private val MONTH_DAY_REGEX = Regex(
        "(?<![一二三四五六七八九十百千万\\d])([一二三四五六七八九十百千万0-9]{1,3})月([一二三四五六七八九十百千万0-9]{1,3})(?:号|日)(?!\\d)"
    )

    // ── 正则：中文数字（单个字符，或连续 2-3 个字符）───────────────────────────

    private val CHINESE_NUM_REGEX = Regex(
        "[一二三四五六七八九十百千万零]" +
            "|[一二三四五六七八九十百千万]{2,3}"
    )

    /** 中文数字 + "点钟"/"点"(+"半")：如"六点钟"、"七点"、"三点半"（在"点"之前的词必须是纯中文数字，前面不能紧跟数字或中文数字） */
    private val CHINESE_HOUR_REGEX = Regex(
        "(?<![一二三四五六七八九十百千万\\d])([一二三四五六七八九十百千万]{1,3})点钟?半?"
    )

    /** "下" + 数字 + "点"：如"下3点" */
    private val XIAWU_REGEX = Regex("下(\\d{1,2})点")

    /**
     * Deletes these spoken modifiers wherever they occur in the remaining text.
     */
    private val THIS_REGEX = Regex("下个|这个|本个|这个个")

    // ── 命令词 ───────────────────────────────────────────────────────────────────

    /** 指令性词语，提取前剥离 */
    private val COMMAND_WORDS = listOf("提醒我", "帮我记", "记得", "记一下", "提醒", "帮我", "安排", "设置")

    // ── 句首介词 ─────────────────────────────────────────────────────────────────

    private val PREPOSITIONS = listOf("去", "到", "回", "前往")

    // ── 剥离标点/空格 ────────────────────────────────────────────────────────────

    /** 用空格替换的英文/特殊标点（逗号/句号改为空格，便于词语分割） */
    private val PUNCTUATION = Regex("[!?,.;:@#~()\\[\\]{}\\-_/\\\\*]+")

    private val TRAILING_PUNCT = Regex("[!?,.;:]+$")

    private val EXTRA_WHITESPACE = Regex("\\s+")

    /** 全角标点，提取时剥离 */
    private val FULLWIDTH_PUNCT = Regex("[！？。，；：]+")

    /** 句末的英文感叹号/问号（可带尾随空白） */
    private val MID_PUNCT = Regex("[!?]+$|[!?]+\\s*$")

    // ── 主提取方法 ───────────────────────────────────────────────────────────────

    /**
     * 从语音文本中提取首要任务名称与类型。
     *
     * @param rawText  用户语音转写文本（如"明天早上去体检！帮我记一下"）
     * @param nowMillis 当前时间（毫秒时间戳）
     * @return PrimaryTask，title 为空白时 confidence = 0
     */
    fun extract(rawText: String, nowMillis: Long): PrimaryTask {
        // Traced example: "明天早上去体检！帮我记一下" loses "早上" and then "明天" to the time steps, giving
        // "去体检！帮我记一下". The command-word pass removes "帮我记", leaving "去体检！一下". The title is cut at
        // "！" to "去体检", "去" is stripped to give "体检", and the type comes out as EVENT.
        var text = rawText.trim()
        // Returns before NaturalTimeNormalizer is called, so whitespace-only input never reaches
        // it.
        if (text.isEmpty()) return PrimaryTask("", PrimaryTaskType.UNKNOWN, 0f)

        // 1. 剥离时间短语（基于 NaturalTimeNormalizer 匹配 + 额外模式）
        text = stripTimePhrases(text, nowMillis)

        // 2. 剥离命令词
        text = stripCommandWords(text)

        // 3. 提取核心名词实体
        val title = extractTitle(text)

        // 4. 剥离句首残留介词（去/到/回/前往 等）
        val cleanedTitle = stripLeadingPrepositions(title)

        // 5. 推断任务类型
        val type = inferType(cleanedTitle)

        // Confidence depends only on whether a title survived, not on whether a type was found, so
        // an UNKNOWN type with a non-blank title still gets 0.9.
        val confidence = if (cleanedTitle.isNotBlank()) 0.9f else 0.0f

        return PrimaryTask(
            title = cleanedTitle,
            type = type,
            confidence = confidence
        )
    }

    // ── 内部处理 ─────────────────────────────────────────────────────────────────

    /**
     * 剥离时间短语：
     * - 调用 NaturalTimeNormalizer.normalize() 检测时间
     * - 剥离时段词、"{数字}点钟/点/半/分"时间及中文数字"点钟"时间
     * - 剥离日期关键词（今天/明天/后天等）
     */
    private fun stripTimePhrases(text: String, nowMillis: Long): String {
        // ① 调用 NaturalTimeNormalizer 检测是否有时间（结果只用于决定是否再次剥离日期词）
        val timeResult: TimeRange? = try {
            // Only the null or non-null result is used, to gate step ⑩. Any Throwable it raises is
            // swallowed as null, which just skips that second pass.
            NaturalTimeNormalizer.normalize(text, nowMillis)
        } catch (_: Throwable) {
            null
        }

        var result = text

        // ② 剥离始终去除的时段词（明早/明晚/今晚/今早/昨晚）
        for (tod in ALWAYS_STRIP_TIME) {
            // Runs before TIME_OF_DAY, which decides overlaps. For "明早上", removing "明早" first
            // leaves "上"; since "早上" comes earlier in TIME_OF_DAY than "明早", the other order would
            // have left "明".
            result = result.replace(tod, "")
        }

        // 剥离"半小时""半钟"
        result = result.replace("半小时", "").replace("半钟", "")

        // ③ 剥离常见模糊时段词（早上/上午/中午/下午/晚上/凌晨/夜里等）
        for (tod in TIME_OF_DAY) {
            result = result.replace(tod, "")
        }

        // ④ 剥离"X点钟/X点/X点半"阿拉伯数字时间（如"7点钟"、"3点"、"3点半"），以及"X半""X分"
        result = result.replace(Regex("\\d+点钟?半?"), "")
        // Runs after the "点" pattern, so in "7点30分" the first regex removes "7点" and this line and
        // the next remove the "30分" that remains.
        result = result.replace(Regex("\\d+半"), "")
        result = result.replace(Regex("\\d+分"), "")

        // ⑤ 剥离日期关键词（今天/明天/后天等）
        for (dk in DATE_KEYWORDS) {
            // Longer variants such as "下周一" come before "周一" in the list, so the prefix is removed
            // with the day instead of leaving a stray "下".
            result = result.replace(dk, "")
        }

        // ⑥ 剥离中文数字时间（六点钟、三点、三点半）
        result = CHINESE_HOUR_REGEX.replace(result, "")

        // ⑦ 剥离月+日格式（如"6月15号"），避免被当成任务名
        result = MONTH_DAY_REGEX.replace(result, "")

        // ⑧ 剥离"下个""这个""本个"等口语修饰词
        result = THIS_REGEX.replace(result, "")

        // ⑨ 剥离"下{数字}点"格式
        result = XIAWU_REGEX.replace(result, "")

        // ⑩ NaturalTimeNormalizer 检测到时间时，再次剥离日期关键词
        if (timeResult != null) {
            // Deleting text in steps ⑥–⑨ can join fragments into a new keyword. For "明三点天", step ⑥
            // removes "三点" and leaves "明天", which only this pass removes.
            for (dk in DATE_KEYWORDS) {
                result = result.replace(dk, "")
            }
        }

        return result
    }

    /** 剥离命令词 */
    private fun stripCommandWords(text: String): String {
        var result = text
        for (cmd in COMMAND_WORDS) {
            result = result.replace(cmd, "")
        }
        return result
    }

    /**
     * 从清洗后的文本提取核心任务名称。
     *
     * 规则：
     * 1. 全角标点换成"。"
     * 2. 英文标点换成空格，去除尾部标点，合并多余空格
     * 3. 去除尾部"!" "?"
     * 4. 取文本头部至第一个标点符号（或全部）
     * 5. 截断过长（超过 8 字取前 8 字）
     */
    private fun extractTitle(text: String): String {
        // Full-width punctuation becomes "。", so "体检，买菜" is cut at it below and gives "体检". Marks
        // left at either end are trimmed.
        var r = text
            .replace(FULLWIDTH_PUNCT, "。")    // 全角标点换成句号
            .replace(PUNCTUATION, " ")        // 英文标点换成空格
            .replace(TRAILING_PUNCT, "")      // 尾部英文标点移除
            .replace(EXTRA_WHITESPACE, " ")   // 多余空格合并
            .trim { it.isWhitespace() || it == '。' }

        // An empty result here makes inferType return UNKNOWN and extract report confidence 0.
        if (r.isBlank()) return ""

        // 剥离尾部"!" "?"（常见句尾强调）
        r = r.replace(Regex("[!?]+$"), "")

        // 取第一个标点之前的文本段
        val first = r.indexOfFirst { it in "!?.。" }
        // A result of -1 (no mark) keeps the whole string. Leading marks were already trimmed, so
        // a cut only happens after some text.
        if (first > 0) {
            r = r.substring(0, first).trim()
        }

        // 长度截断：超过 8 个字取前 8 个
        if (r.length > 8) {
            // Truncation happens before leading prepositions are stripped, so a leading "去" counts
            // toward the 8 characters and the final title can be shorter.
            r = r.substring(0, 8).trim()
        }

        return r
    }

    /** 剥离句首残留的介词（去/到/回等，因为动词命令词已被剥离） */
    private fun stripLeadingPrepositions(text: String): String {
        if (text.isBlank()) return text
        var r = text
        // 迭代剥离句首介词，最多剥离 2 个（如"到去体检"）
        repeat(2) {
            // At most two prefixes are removed, checked in PREPOSITIONS order. For example, "到去体检"
            // becomes "去体检" and then "体检".
            var changed = false
            for (prep in PREPOSITIONS) {
                if (r.startsWith(prep)) {
                    r = r.substring(prep.length).trim()
                    changed = true
                    break
                }
            }
            // Stops early once no preposition matches, so a title with no leading preposition
            // returns unchanged after one check.
            if (!changed) return r
        }
        return r
    }

    /**
     * 根据任务名称推断任务类型。
     */
    private fun inferType(title: String): PrimaryTaskType {
        // Keyword groups are tested in a fixed order and the first match wins, so "面试买衣服" is EVENT
        // even though it also contains "买".
        if (title.isBlank()) return PrimaryTaskType.UNKNOWN

        // 检查是否包含事件关键词
        if (title.contains("会") || title.contains("差") || title.contains("试") ||
            title.contains("培训") || title.contains("面试") || title.contains("婚礼") ||
            title.contains("聚会") || title.contains("生日") || title.contains("体检")
        ) {
            // Matches single characters as substrings, so any title containing "会", "差" or "试"
            // anywhere lands here.
            return PrimaryTaskType.EVENT
        }

        // 检查是否包含日常动作关键词
        if (title.contains("吃") || title.contains("喝") || title.contains("睡") ||
            title.contains("澡") || title.contains("运动") || title.contains("跑步")
        ) {
            return PrimaryTaskType.ACTION
        }

        // 检查是否包含物品获取关键词
        if (title.contains("买") || title.contains("取") || title.contains("购") ||
            title.contains("快递") || title.contains("菜")
        ) {
            return PrimaryTaskType.ITEM
        }

        // 检查是否包含人际关系关键词
        if (title.contains("联系") || title.contains("给") && title.contains("打") ||
            title.contains("见") || title.contains("找")
        ) {
            // The "给" test counts only together with "打", so "给妈妈打电话" reaches this branch after
            // failing every earlier group.
            return PrimaryTaskType.PERSON
        }

        // Reached when no keyword from any group is present; extract still assigns 0.9 confidence
        // if the title is non-blank.
        return PrimaryTaskType.UNKNOWN
    }
}
