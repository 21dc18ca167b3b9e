package com.evtanor.lifesecretary.ai

import org.json.JSONObject

/**
 * Request body for the AI parse call. Pure data class.
 *
 * This class exposes only `text` + `kind`; [toJson] serializes exactly these
 * two fields.
 */
data class AiParseRequest(
    val text: String,
    val kind: AiParseKind,
) {
    /**
     * kind is sent as its wire string, not the enum name.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("text", text)
        .put("kind", kind.wire)
}
