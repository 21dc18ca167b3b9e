/*
 * Decides whether a short Chinese note asks to create a reminder, sorts it into a scenario and
 * builds a checklist in three tiers. suggest passes the text through several gates in order: empty
 * text, a trailing question mark, query phrases and then create intent. Only after that does
 * matchCategory scan the ordered anchor table, using isCityOnly to check "去X" keywords; when
 * nothing matches, the result falls back to CUSTOM with a title from deriveFallbackTitle.
 * buildItems then fills the tiers. checklistItemsFromSourceText takes explicit items from
 * ReminderChecklistProtocol first, then a fixed travel list, and only then a suggestion's items.
 * All tables are read-only lists, so calls share no mutable state.
 */
package com.evtanor.lifesecretary.ai

object ScenarioSuggestionPolicy {
    /**
     * Result of suggest; suggest passes five arguments, so userHabitHints always keeps its empty
     * default here.
     */
    data class ScenarioSuggestion(
        val scenario: ScenarioCategory,
        val title: String,
        val coreRequired: List<String>,
        val optionals: List<String>,
        val reminders: List<String>,
        val userHabitHints: List<String> = emptyList()
    )

    enum class ScenarioCategory {
        TRAVEL, WORK, GOVERNMENT, MEDICAL, SCHOOL, FAMILY, HEALTH, SHOPPING,
        SOCIAL, FESTIVAL, VEHICLE, PET, FINANCE, DOCUMENT, CUSTOM
    }

    /**
     * Private holder that suggest destructures in declaration order into core, optionals and
     * reminders.
     */
    private data class TieredItems(
        val coreRequired: List<String>,
        val optionals: List<String>,
        val reminders: List<String>
    )

    /**
     * Order decides the result because matchCategory returns the first entry containing a hit.
     * "办签证" is checked before the bare "签证", so it wins. "出差" comes before the bare document
     * names, so "出差带护照" gives TRAVEL "出差". The city list is last, so "去北京开会" hits WORK "开会" first.
     */
    private val scenarioAnchors: List<Pair<List<String>, Pair<ScenarioCategory, String>>> = listOf(
        // ── DOCUMENT: 办证件 ──
        listOf("办签证") to (ScenarioCategory.DOCUMENT to "办签证准备"),
        listOf("办护照") to (ScenarioCategory.DOCUMENT to "办护照准备"),
        listOf("办身份证") to (ScenarioCategory.DOCUMENT to "办身份证准备"),

        // ── GOVERNMENT: 政务办事 ──
        listOf("办社保", "公积金", "医保", "社保") to (ScenarioCategory.GOVERNMENT to "办事准备"),

        // ── SCHOOL: 家校互动 ──
        listOf("家长会", "家长") to (ScenarioCategory.SCHOOL to "家长会准备"),

        // ── FAMILY: 亲子接送 ──
        listOf("接送孩子", "接孩子", "送孩子", "接宝宝", "接娃", "接小孩") to (ScenarioCategory.FAMILY to "接送孩子准备"),
        listOf("课外班", "辅导班", "兴趣班") to (ScenarioCategory.SCHOOL to "接送准备"),

        // ── PET: 宠物 ──
        listOf("遛狗", "遛猫", "喂狗", "喂猫", "宠物", "狗粮", "猫粮") to (ScenarioCategory.PET to "宠物照料"),

        // ── MEDICAL: 就医 ──
        listOf("看病", "就医", "住院", "体检", "复诊", "复查", "拿药", "取药") to (ScenarioCategory.MEDICAL to "就医准备"),

        // ── HEALTH: 健康/运动提醒 ──
        listOf("吃药", "锻炼", "健身", "运动", "散步", "跑步", "提醒吃药", "喝水") to (ScenarioCategory.HEALTH to "健康提醒"),

        // ── FINANCE: 还款/缴费 ──
        listOf("还款", "还信用卡", "缴费", "缴费", "交费", "报销", "记账") to (ScenarioCategory.FINANCE to "财务提醒"),

        // ── VEHICLE: 车辆管理 ──
        listOf("修车", "保养", "检车", "洗车", "加油", "停车", "车库") to (ScenarioCategory.VEHICLE to "车辆准备"),

        // ── FESTIVAL: 重要节日 ──
        listOf("春节", "中秋", "端午", "国庆", "过年") to (ScenarioCategory.FESTIVAL to "节日提醒"),

        // ── SHOPPING: 购物 ──
        listOf("购物", "买菜", "商场", "超市", "采购") to (ScenarioCategory.SHOPPING to "购物准备"),

        // ── WORK: 开会/商务会面 ──
        listOf("开会", "会议", "开周会", "开晨会") to (ScenarioCategory.WORK to "开会准备"),
        listOf("见客户", "拜访客户", "客户来了", "拜访供应商", "演示", "路演") to (ScenarioCategory.WORK to "商务会面准备"),

        // ── TRAVEL: 机场/高铁/火车 ──
        listOf("赶飞机", "去机场", "到机场", "出发机场") to (ScenarioCategory.TRAVEL to "机场出行"),
        listOf("坐动车", "坐高铁", "坐火车", "到火车站") to (ScenarioCategory.TRAVEL to "火车出行"),

        // ── TRAVEL: 出差/旅行 ──
        listOf("出差") to (ScenarioCategory.TRAVEL to "出差"),
        listOf("旅行", "旅游", "出去玩") to (ScenarioCategory.TRAVEL to "旅行"),

        // ── DOCUMENT: 证件名单独出现（出行带证件仍算出行） ──
        listOf("签证") to (ScenarioCategory.DOCUMENT to "办签证准备"),
        listOf("护照") to (ScenarioCategory.DOCUMENT to "办护照准备"),
        listOf("身份证") to (ScenarioCategory.DOCUMENT to "办身份证准备"),

        // ── TRAVEL: 城市名（长尾，放最后） ──
        listOf("去上海", "去北京", "去深圳", "去杭州", "去广州", "去成都", "去南京", "去武汉", "去重庆", "去西安", "去天津", "去长沙")
            to (ScenarioCategory.TRAVEL to "城市出行")
    )

    /**
     * Returns null when the text looks like a query or shows no create intent; otherwise it always
     * returns a suggestion.
     */
    fun suggest(rawText: String): ScenarioSuggestion? {
        val text = rawText.trim()
        // Trimming happens first so that the trailing-question-mark check sees the real last
        // character.
        if (text.isEmpty()) return null

        // 1. 纯疑问句/查询（问号结尾）→ 不建议
        if (text.last() == '?' || text.last() == '？') return null

        // 2. 查询特征检测：命中即视为查询，不建议
        val queryTailHints = listOf(
            "需要准备什么", "什么安排", "什么情况", "有什么事", "要带什么", "要准备什么",
            "哪天", "哪儿", "哪一天", "有什么事", "有什么安排", "在哪里", "在哪儿", "在哪",
            "有空吗", "有空"
        )
        // The hints match anywhere in the text, not only at its end. So "明天有空提醒我" returns null
        // because it contains "有空".
        if (queryTailHints.any { text.contains(it) }) return null

        // 3. 强创建意图锚词（确认型）
        val createHints = listOf(
            "提醒我", "提醒一下", "提醒", "记一下", "记住", "记起来",
            "办签证", "办护照", "办身份证", "需要准备", "要带", "准备", "携带"
        )

        // 出行锚词（用于日期 + 出行的短文本判断）
        val travelAnchors = listOf("出差", "去机场", "赶飞机", "坐飞机", "坐动车", "坐高铁", "坐火车", "到火车站", "到机场", "出发机场", "去上海", "去北京", "去深圳", "去杭州", "去广州", "去成都", "去南京", "去武汉", "去重庆", "去西安", "去天津", "去长沙", "旅行", "旅游")

        // 4. 判断是否有创建意图
        val hasCreateIntent = when {
            // a) 明确的创建锚词
            createHints.any { text.contains(it) } -> true
            // b) 日期/时间 + 动作词，且不含询问词，长度 2..30
            text.contains(Regex("(下周?|本月|本周|下星期|明|今|今早|明早|今晚|明晚|明天|下周?|下周|下星期)([一二三四五六七八九十]|[0-9]+)?\\s?(点|号|早|午|夜|早上|上午|下午|晚上)"))
                && text.contains(Regex("(出差|去|坐|到|开|赶|回|看|见|带|办|接|送|来|还|听|写|做|买|会|见|赴|赶车|赶飞机|出发|回来)"))
                && !text.contains(Regex("(有空|空吗|安排|什么|哪天|哪天有|几号|什么安排|有什么)")) && text.length in 2..30 -> true
            // c) 日期词 + 出行锚词（如"下周去北京出差"）
            text.contains(Regex("(明天|后天|大后天|今天|今晚|明早|明晚|今早|本周|下周|下星期|本月|下月|大后年)"))
            && travelAnchors.any { text.contains(it) } -> true
            // d) 默认不触发
            else -> false
        }
        // The intent rules are tried in order. The create hints include the bare "提醒" and "准备", so
        // almost any text with them passes. Otherwise, text passes with a time word plus a unit,
        // an action verb, no question word and a length of 2 to 30. For example, "明天3点去机场" passes
        // through "明天3点" and "去". Text also passes with a date word plus a travel anchor.
        if (!hasCreateIntent) return null

        // 5. 类别匹配（含地名消歧）
        val category = matchCategory(text)
        // With no anchor hit, the scenario becomes CUSTOM and the title is built from the text
        // itself.
        val (scenario, title) = category ?: (ScenarioCategory.CUSTOM to deriveFallbackTitle(text))

        // 6. 构建清单
        val (core, optionals, reminders) = buildItems(scenario, text)

        return ScenarioSuggestion(scenario, title, core, optionals, reminders)
    }

    /**
     * Keywords are checked entry by entry, keyword by keyword. A TRAVEL keyword starting with "去",
     * including "去机场", counts only if isCityOnly accepts it. When it is rejected, the scan
     * continues rather than returning null.
     */
    private fun matchCategory(text: String): Pair<ScenarioCategory, String>? {
        scenarioAnchors.forEach { (keywords, info) ->
            keywords.forEach { kw ->
                if (text.contains(kw)) {
                    // 地名消歧：TRAVEL 类别中"去X"前缀词需要地名消歧
                    if (info.first == ScenarioCategory.TRAVEL && kw.startsWith("去")) {
                        // isCityOnly looks only at the first occurrence of the keyword in the
                        // text.
                        if (isCityOnly(text, kw)) return info
                        // 否则跳过，继续匹配
                    } else {
                        return info
                    }
                }
            }
        }
        return null
    }

    /**
     * 处理"去X"可能是城市名的情况（地名消歧）：
     * - "去上海出差" → 匹配（后面是出差，无地点名）
     * - "去北京酒店吃饭" → 跳过（后面有明确商业地点）
     * - "去北京" → 匹配（旅行城市名）
     */
    private fun isCityOnly(text: String, cityKw: String): Boolean {
        val idx = text.indexOf(cityKw)
        // The caller passes only keywords already found in text, so a missing index simply counts
        // as a destination.
        if (idx < 0) return true
        val afterIdx = idx + cityKw.length
        // A keyword at the very end, as in "明天去北京", counts as a travel destination.
        if (afterIdx >= text.length) return true  // 句尾只有城市名

        // 排除空格
        var i = afterIdx
        // Spaces after the city are skipped, so "去北京 酒店" is judged by "酒".
        while (i < text.length && text[i].isWhitespace()) i++
        if (i >= text.length) return true

        // The marker string is tested one character at a time. So "大" alone rejects the text:
        // "去北京大学" fails here, before the business keywords are checked.
        val firstChar = text[i]

        // "路区街大道巷弄号县村镇屯庄厅道桥" → 有具体地点 → 不是旅行目的地
        if ("路区街大道巷弄号县村镇屯庄厅道桥".contains(firstChar)) return false

        // 排除地点后缀：如果城市名后直接跟商业地点关键词 → 不是纯行程
        val afterPrefix = text.substring(i)
        // These are prefix tests on the text after the city. "店" alone rejects any text that
        // continues with "店", and "去上海酒店吃饭" is rejected through "酒店".
        val businessKws = listOf("酒店", "餐厅", "医院", "酒吧", "KTV", "ktv", "店", "咖啡", "商场",
            "超市", "宾馆", "招待所", "度假村", "学校", "大学", "学院", "中学", "小学", "幼儿园",
            "银行", "邮局", "政府", "大厦", "广场", "小区", "社区", "县城", "花园", "苑")
        if (businessKws.any { afterPrefix.startsWith(it) }) return false

        // 其他情况（出差/开会/看/到/做/这/在等动词、句尾、城市名后跟动词）→ 是旅行目的地
        return true
    }

    /** 从原始文本提取候选清单条目：显式条目优先，其次出行默认清单，最后按场景建议；无法识别时返回空 */
    fun checklistItemsFromSourceText(sourceText: String): List<String> {
        // Explicit items are returned as extracted, with no trimming or deduplication here.
        val explicitItems = ReminderChecklistProtocol.extractItems(sourceText)
        if (explicitItems.isNotEmpty()) return explicitItems

        // Travel wins before suggest and needs no date or intent. "下周出差要带电脑" gets the fixed four
        // items, without "电脑".
        val travelItems = travelChecklistItemsFromSourceText(sourceText)
        if (travelItems.isNotEmpty()) return travelItems

        // Only core and optional items are used; reminders are left out. Items are trimmed, blank
        // ones dropped and duplicates removed.
        val suggestion = suggest(sourceText) ?: return emptyList()
        return (suggestion.coreRequired + suggestion.optionals)
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
    }

    /** 出行类句子给出默认随身清单 */
    private fun travelChecklistItemsFromSourceText(sourceText: String): List<String> {
        // This anchor list is narrower than the one in suggest: it has no city phrases, "到机场" or
        // "坐飞机".
        val travelAnchors = listOf("出差", "旅行", "旅游", "赶飞机", "去机场", "坐动车", "坐高铁", "坐火车", "到火车站")
        if (travelAnchors.none { sourceText.contains(it) }) return emptyList()
        return listOf("身份证", "手机", "充电线", "钱包")
    }

    /** 兜底标题："提醒准备: " + 清理后的文本
     * 策略：先去掉创建命令词、再去掉日期/时段词，最后截取前 12 个字
     */
    private fun deriveFallbackTitle(text: String): String {
        // 去掉创建命令词（长词优先）
        var result = text.replace(Regex("提醒我|提醒一下|提醒|记一下|记住|记起来|记着"), "")
        // 去掉日期前缀+时段修饰
        result = result.replace(Regex("(明天|今天|明|今|后天|大后天|本周|下周|下星期|本周五|下周三)([一二三四五六七八九十]|[0-9]+)?\\s?(点|号|早上|上午|下午|晚上|凌晨)?"), "")
        // Removes "晚上" with an optional number and "点" when the date pattern above did not consume
        // it.
        result = result.replace(Regex("晚上[一二三四五六七八九十0-9]*点?"), "")
        // Example: "提醒我明天交报告" loses "提醒我", then "明天", leaving "交报告".
        result = result.replace("晚上", "").replace("上午", "").replace("下午", "")
            .replace("需要准备", "").replace("要带", "").replace("携带", "").trim()
        // When everything is stripped, as with "提醒我明天", the first eight characters of the original
        // text are used instead.
        if (result.isEmpty()) result = text.take(8)
        // The cleaned part is cut to 12 characters after the fixed prefix.
        return "提醒准备: ${result.take(12)}"
    }

    /**
     * The lists are fixed per category; only TRAVEL, WORK and HEALTH change with the text.
     */
    private fun buildItems(
        category: ScenarioCategory,
        text: String
    ): TieredItems {

        // MacBook 语义别名 + 条件分支
        val mentionsComputer = text.contains("电脑") || text.contains("MacBook")
        // TRAVEL uses mentionsComputer and WORK uses mentionsMeetingMaterials; WORK always lists
        // "电脑" anyway.
        val mentionsMeetingMaterials = text.contains("资料") || text.contains("PPT") || text.contains("ppt") || text.contains("演示")

        return when (category) {
            // "明天坐飞机带电脑出差" adds "电脑" to the core items and "耳机" to the optional ones, because the
            // text contains "飞机".
            ScenarioCategory.TRAVEL -> TieredItems(
                listOfNotNull(
                    "身份证", "手机", "充电线", "钱包",
                    if (mentionsComputer) "电脑" else null
                ).distinct(),
                listOfNotNull("水杯", "零食", if (text.contains("飞机")) "耳机" else null, "纸巾").distinct(),
                listOf("提前 30 分钟出门", "出发前查目的地天气", "检查身份证是否在包里")
            )
            ScenarioCategory.WORK -> TieredItems(
                listOfNotNull("电脑", "充电线", "工牌", if (mentionsMeetingMaterials) "会议资料" else null).distinct(),
                listOfNotNull("名片", "笔 + 笔记本", "水杯").distinct(),
                listOf("提前 15 分钟到会议室", "检查电脑电量")
            )
            ScenarioCategory.DOCUMENT -> TieredItems(
                listOf("身份证", "近期免冠照片", "户口本复印件"),
                listOf("现金 / 银行卡", "在职证明"),
                listOf("提前查办公地址 + 办公时间", "确认证件有效期")
            )
            ScenarioCategory.GOVERNMENT -> TieredItems(
                listOf("身份证", "相关证件原件"),
                listOf("复印件", "证明文件", "办事预约短信"),
                listOf("提前查办公地址 + 办公时间", "网上预约优先")
            )
            ScenarioCategory.MEDICAL -> TieredItems(
                listOf("医保卡", "病历本", "身份证"),
                listOf("之前的检查报告", "家属陪同"),
                listOf("提前 30 分钟出门", "低糖 / 空腹检查提醒")
            )
            ScenarioCategory.SCHOOL -> TieredItems(
                listOf("家长签字笔", "成绩单 / 通知单"),
                listOf("笔记本", "现金 / 手机缴费"),
                listOf("提前 10 分钟到校", "记下放学时间")
            )
            ScenarioCategory.FAMILY -> TieredItems(
                listOf("孩子书包", "水杯"),
                listOf("接送卡", "备用衣物"),
                listOf("提前 10 分钟到校", "路上观察天气")
            )
            // Optional items are empty unless a medicine word appears. So "明天跑步" yields only "水杯"
            // as its core item.
            ScenarioCategory.HEALTH -> TieredItems(
                listOf("水杯"),
                if (text.contains("吃药") || text.contains("提醒吃药") || text.contains("服药") || text.contains("用药"))
                    listOf("药物 / 药盒") else emptyList(),
                listOf("饭后 30 分钟服用", "记录服药时间")
            )
            ScenarioCategory.SHOPPING -> TieredItems(
                listOf("购物清单", "购物袋"),
                listOf("钱包", "会员卡"),
                listOf("出发前确认清单", "提前查天气")
            )
            ScenarioCategory.SOCIAL -> TieredItems(
                listOf("钱包", "手机"),
                listOf("礼物 / 卡片", "地点地图查询"),
                listOf("提前 15 分钟出门", "路上查地图确认")
            )
            ScenarioCategory.FESTIVAL -> TieredItems(
                listOf("礼物清单", "红包 / 礼金"),
                listOf("节日装饰", "客席座位图"),
                listOf("提前 1 周送礼", "出发前查天气")
            )
            ScenarioCategory.VEHICLE -> TieredItems(
                listOf("行驶证", "驾照"),
                listOf("现金 / 银行卡", "备用钥匙"),
                listOf("提前 15 分钟到达", "查店是否营业")
            )
            ScenarioCategory.PET -> TieredItems(
                listOf("宠物牵引绳", "食盆 / 水盆"),
                listOf("宠物零食", "塑料袋 / 拾便袋"),
                listOf("出发前确认天气", "提前 10 分钟出门")
            )
            ScenarioCategory.FINANCE -> TieredItems(
                listOf("还款卡 / 账户", "金额核对"),
                listOf("电子账单", "短信通知"),
                listOf("设置自动还款", "提前 1 天确认账户余额")
            )
            // CUSTOM gives generic placeholder items whatever the text says.
            ScenarioCategory.CUSTOM -> TieredItems(
                listOf("备注核心事项"),
                listOf("可选补充项"),
                listOf("提前 30 分钟提醒", "出发前查天气")
            )
        }
    }
}
