package com.evtanor.lifesecretary.ai

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Top-level response of the AI parse call. Wraps a typed
 * [AiParseCandidate]; the `kind` field selects the candidate variant — the
 * candidate parser is structured around this contract (see [fromJson]).
 */
data class AiParseResponse(
    val ok: Boolean,
    /** Defaults to "mock" when missing. Treated as opaque. */
    val provider: String,
    val kind: AiParseKind,
    val candidate: AiParseCandidate,
    /** Backend's self-reported confidence. */
    val confidence: Double,
    val sourceTextLength: Int,
) {
    companion object {
        /**
         * Parses a success body into a typed response. Throws
         * [JSONException] on an unknown or missing kind or a missing candidate.
         * Missing optional fields fall back to defaults so the UI always has
         * something to show.
         */
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): AiParseResponse {
            // ok is stored as reported and does not gate parsing; a body with ok false still
            // parses if kind and candidate are valid.
            val ok = json.optBoolean("ok", false)
            val provider = json.optString("provider", "mock")
            val kindWire = json.optString("kind")
            val kind = AiParseKind.fromWire(kindWire)
                ?: throw JSONException("unknown or missing kind: $kindWire")
            // Missing or non-numeric values fall back to 0.0 and 0 rather than throwing.
            val confidence = json.optDouble("confidence", 0.0)
            val sourceTextLength = json.optInt("sourceTextLength", 0)
            val candidateJson = json.optJSONObject("candidate")
                ?: throw JSONException("missing candidate object")
            val candidate = parseCandidate(kind, candidateJson)
            return AiParseResponse(
                ok = ok,
                provider = provider,
                kind = kind,
                candidate = candidate,
                confidence = confidence,
                sourceTextLength = sourceTextLength,
            )
        }

        @Throws(JSONException::class)
        private fun parseCandidate(kind: AiParseKind, obj: JSONObject): AiParseCandidate =
            when (kind) {
                AiParseKind.REMINDER -> AiParseCandidate.Reminder(
                    title = obj.optString("title", "AI 解析提醒候选"),
                    timeText = if (obj.isNull("timeText")) null else obj.optString("timeText", "").ifEmpty { null },
                    repeatRule = obj.optString("repeat", "none"),
                    needsUserConfirmation = obj.optBoolean("needsUserConfirmation", true),
                )
                AiParseKind.MEMORY -> AiParseCandidate.Memory(
                    contentPreview = obj.optString("contentPreview", "AI 解析记忆候选"),
                    category = obj.optString("category", "life_memory"),
                    needsUserConfirmation = obj.optBoolean("needsUserConfirmation", true),
                )
                AiParseKind.CHECKLIST -> {
                    val arr = obj.optJSONArray("items")
                    AiParseCandidate.Checklist(
                        title = obj.optString("title", "AI 解析清单候选"),
                        items = parseChecklistItems(arr),
                        needsUserConfirmation = obj.optBoolean("needsUserConfirmation", true),
                    )
                }
                // AUTO is meaningful only in a request; a response claiming it is rejected like an
                // unknown kind.
                AiParseKind.AUTO -> throw JSONException("AUTO kind is not valid on response wire")
            }

        private fun parseChecklistItems(arr: JSONArray?): List<AiParseCandidate.Checklist.ChecklistItem> {
            // A missing items array yields an empty checklist, not an error.
            if (arr == null) return emptyList()
            val out = ArrayList<AiParseCandidate.Checklist.ChecklistItem>()
            for (i in 0 until arr.length()) {
                // Entries that are not objects are skipped without error, so ["x", {"name":"a"}]
                // yields one item.
                val obj = arr.optJSONObject(i) ?: continue
                out.add(
                    AiParseCandidate.Checklist.ChecklistItem(
                        name = obj.optString("name", "候选事项"),
                        checked = obj.optBoolean("checked", false),
                    )
                )
            }
            return out
        }
    }
}
