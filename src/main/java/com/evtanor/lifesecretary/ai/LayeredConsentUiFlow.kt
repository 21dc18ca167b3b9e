/*
 * Turns consent-layer state into string keys and display lines for the assistant's layered-consent
 * UI, without touching Android context. Callers supply two functions: `storeIsLayerConsented`
 * reads raw per-layer consent, and `resolveStr` turns keys into text.
 * `computeEffectiveLayerConsented` is the core rule, and both renderers route through it and
 * `statusSuffixKey`. As a result, a sub-layer shows as off whenever the total switch is off.
 */
package com.evtanor.lifesecretary.ai

/**
 * 智能秘书分层同意 UI 的规则函数集合（状态渲染、clickAction 分派、文案 key 解析）。
 *
 * 纯逻辑，不依赖 android.content.Context；文案通过 `resolveStr` 由调用方解析。
 */
object LayeredConsentUiFlow {

    // ---- 规则函数（纯函数）----

    /**
     * 在"层级"与"是否已同意"之间映射 UI 上使用的文本 key。
     *
     * 返回 string key，不直接返回文案。
     */
    fun statusSuffixKey(layer: AiConsentLayer, consented: Boolean): String {
        // DISABLED always maps to the off key, even if `consented` is true.
        return when (layer) {
            AiConsentLayer.DISABLED -> LayeredConsentUiCopy.STATUS_OFF_KEY
            else -> if (consented) LayeredConsentUiCopy.STATUS_ON_KEY else LayeredConsentUiCopy.STATUS_OFF_KEY
        }
    }

    /**
     * 返回状态行的文案模板 key（非 DISABLED 层用 on/off 文案填充模板）。
     */
    fun statusRowTemplateKey(layer: AiConsentLayer): String {
        return when (layer) {
            AiConsentLayer.TOTAL -> LayeredConsentUiCopy.TOTAL_STATUS_ROW_KEY
            AiConsentLayer.SCHEDULE -> LayeredConsentUiCopy.SCHEDULE_STATUS_ROW_KEY
            AiConsentLayer.MEMORY -> LayeredConsentUiCopy.MEMORY_STATUS_ROW_KEY
            AiConsentLayer.PROACTIVE -> LayeredConsentUiCopy.PROACTIVE_STATUS_ROW_KEY
            AiConsentLayer.DISABLED -> LayeredConsentUiCopy.DISABLED_STATUS_ROW_KEY
        }
    }

    /**
     * 计算"实际有效是否已同意"：DISABLED 恒为 false；细分层需总开关与本层都已同意。
     */
    fun computeEffectiveLayerConsented(
        layer: AiConsentLayer,
        storeIsLayerConsented: (AiConsentLayer) -> Boolean,
    ): Boolean = when (layer) {
        // DISABLED never counts as consented, and its stored value is not read.
        AiConsentLayer.DISABLED -> false
        AiConsentLayer.TOTAL -> storeIsLayerConsented(AiConsentLayer.TOTAL)
        // Sub-layers need both switches on. With TOTAL=true and MEMORY=true the result is true,
        // but with TOTAL=false and MEMORY=true it is false, because of short-circuit evaluation on
        // TOTAL.
        AiConsentLayer.SCHEDULE,
        AiConsentLayer.MEMORY,
        AiConsentLayer.PROACTIVE,
        -> storeIsLayerConsented(AiConsentLayer.TOTAL) && storeIsLayerConsented(layer)
    }

    /**
     * 把项目列表渲染为可显示的字符串行（每行前缀 "1." / "2." 等编号）。
     * 所有 title/status 文案都通过 `resolveStr` 注入。
     */
    fun renderFeatureLines(
        items: List<AiSecretaryFeatureUiItem>,
        resolveStr: (String) -> String,
        storeIsLayerConsented: (AiConsentLayer) -> Boolean,
    ): List<String> {
        // Numbering starts at 1 from the list index, so the item at index 0 renders as "1. ...".
        return items.mapIndexed { index, item ->
            val title = resolveStr(item.titleKey)
            val baseStatus = resolveStr(item.statusKey)
            val effectiveConsented = computeEffectiveLayerConsented(item.consentLayer, storeIsLayerConsented)
            // The suffix reflects effective consent rather than the raw stored flag, so a
            // consented sub-layer under an unconsented total still shows off.
            val layerStatus = resolveStr(statusSuffixKey(item.consentLayer, effectiveConsented))
            "${index + 1}. $title — $baseStatus（$layerStatus）"
        }
    }

    /** 渲染 4 层 + DISABLED 的状态行，顺序固定。 */
    fun renderStatusRows(
        resolveStr: (String) -> String,
        storeIsLayerConsented: (AiConsentLayer) -> Boolean,
    ): List<String> {
        // This fixed order defines the row order on screen. It does not depend on the enum's
        // declaration order.
        val ordered = listOf(
            AiConsentLayer.TOTAL,
            AiConsentLayer.SCHEDULE,
            AiConsentLayer.MEMORY,
            AiConsentLayer.PROACTIVE,
            AiConsentLayer.DISABLED,
        )
        return ordered.map { layer ->
            val template = resolveStr(statusRowTemplateKey(layer))
            when (layer) {
                // The DISABLED row is returned as-is, without formatting or a consent lookup.
                AiConsentLayer.DISABLED -> template
                else -> {
                    val effective = computeEffectiveLayerConsented(layer, storeIsLayerConsented)
                    val suffix = resolveStr(statusSuffixKey(layer, effective))
                    // `String.format` inserts the resolved on/off text into the template's
                    // placeholder.
                    template.format(suffix)
                }
            }
        }
    }

    /**
     * 点击动作分派：返回项自身的 clickAction。
     */
    fun clickActionFor(item: AiSecretaryFeatureUiItem): FeatureClickAction = item.clickAction

    /**
     * 为 SCHEDULE/MEMORY/PROACTIVE 请求同意而总开关未同意时返回 true；否则 false。
     */
    fun requiresTotalFirst(
        layer: AiConsentLayer,
        storeIsLayerConsented: (AiConsentLayer) -> Boolean,
    ): Boolean {
        // Only the three sub-layers are gated on the total switch. TOTAL and DISABLED return false
        // without reading the store.
        return when (layer) {
            AiConsentLayer.SCHEDULE,
            AiConsentLayer.MEMORY,
            AiConsentLayer.PROACTIVE,
            -> !storeIsLayerConsented(AiConsentLayer.TOTAL)
            AiConsentLayer.TOTAL,
            AiConsentLayer.DISABLED,
            -> false
        }
    }

    /** 返回项自身的同意层级（可能是 DISABLED）。 */
    fun layerForClickAction(item: AiSecretaryFeatureUiItem): AiConsentLayer = item.consentLayer
}
