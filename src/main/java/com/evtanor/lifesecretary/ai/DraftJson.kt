/*
 * Converts a ReminderDraft to a JSON string and rebuilds a draft from a JSONObject. encode hands
 * the draft to encodeToJson, which writes each field and uses small helpers for the time, entity,
 * checklist and conflict lists. decode reads each key with opt* defaults and parse helpers, so a
 * missing or malformed key gets a fallback value instead of throwing. Enums are stored by name and
 * read back with valueOf under runCatching. encode returns a String, while decode takes a
 * JSONObject, so callers must wrap the string in a JSONObject before decoding.
 */
package com.evtanor.lifesecretary.ai

import com.evtanor.lifesecretary.domain.ChecklistItem
import com.evtanor.lifesecretary.domain.DraftConflict
import com.evtanor.lifesecretary.domain.DraftConflictKind
import com.evtanor.lifesecretary.domain.DraftSource
import com.evtanor.lifesecretary.domain.EntityRef
import com.evtanor.lifesecretary.domain.ReminderDraft
import com.evtanor.lifesecretary.domain.ResolvedTime
import com.evtanor.lifesecretary.domain.ScenarioTag
import com.evtanor.lifesecretary.domain.TimeResolution

import org.json.JSONArray
import org.json.JSONObject

/**
 * 将 ReminderDraft 与 JSONObject 互转。
 */
object DraftJson {
    fun encode(draft: ReminderDraft): String = encodeToJson(draft).toString()

    fun decode(json: JSONObject): ReminderDraft {
        val source = parseSource(json.optString("source", "LOCAL"))
        val originalText = json.optString("originalText", "")
        // A draft without parsedAtMillis gets the current time, so decoding the same JSON twice
        // can give different timestamps.
        val parsedAtMillis = json.optLong("parsedAtMillis", System.currentTimeMillis())
        val time = parseResolvedTime(json.optJSONObject("time"))
        val timeResolution = parseTimeResolution(json.optString("timeResolution", "NONE"))
        // encodeToJson writes a null primaryTask as JSONObject.NULL. opt returns that sentinel,
        // not a String, so the safe cast turns it into null. An empty string also becomes null, so
        // "" and null do not survive a round trip as different values.
        val primaryTask = (json.opt("primaryTask") as? String)?.ifEmpty { null }
        val activity = (json.opt("activity") as? String)?.ifEmpty { null }
        val persons = parseEntities(json.optJSONArray("persons"))
        val locations = parseEntities(json.optJSONArray("locations"))
        val objects = parseEntities(json.optJSONArray("objects"))
        val remark = (json.opt("remark") as? String)?.ifEmpty { null }
        val sourceChecklist = parseChecklist(json.optJSONArray("sourceChecklist"))
        val suggestedChecklist = parseChecklist(json.optJSONArray("suggestedChecklist"))
        val priorityChecklist = parseChecklist(json.optJSONArray("priorityChecklist"))
        val userChecklist = parseChecklist(json.optJSONArray("userChecklist"))
        // Confidence defaults to 1.0 when absent. It is read as a double and narrowed back to
        // Float.
        val confidence = json.optDouble("confidence", 1.0).toFloat()
        // A missing flag means confirmation is required (true).
        val requiresUserConfirmation = json.optBoolean("requiresUserConfirmation", true)
        // The tag is written only when non-null. For a missing key optString gives "", which maps
        // to null here. An unrecognised name becomes CUSTOM rather than null.
        val scenarioTag = json.optString("scenarioTag").takeIf { it.isNotEmpty() }?.let { parseScenarioTag(it) }
        val conflicts = parseConflicts(json.optJSONArray("conflicts"))
        return ReminderDraft(
            source = source,
            originalText = originalText,
            parsedAtMillis = parsedAtMillis,
            time = time,
            timeResolution = timeResolution,
            primaryTask = primaryTask,
            activity = activity,
            persons = persons,
            locations = locations,
            objects = objects,
            remark = remark,
            sourceChecklist = sourceChecklist,
            suggestedChecklist = suggestedChecklist,
            priorityChecklist = priorityChecklist,
            userChecklist = userChecklist,
            confidence = confidence,
            requiresUserConfirmation = requiresUserConfirmation,
            scenarioTag = scenarioTag,
            conflicts = conflicts,
        )
    }

    /**
     * Nullable strings are stored as JSONObject.NULL so their keys stay present. scenarioTag, time
     * and the optional nested fields are instead left out when null.
     */
    private fun encodeToJson(draft: ReminderDraft): JSONObject {
        return JSONObject().apply {
            put("source", draft.source.name)
            put("originalText", draft.originalText)
            put("parsedAtMillis", draft.parsedAtMillis)
            // encodeTime returns null for a null time. org.json's put with a null value removes
            // the key, so decode's optJSONObject sees no time and yields null.
            put("time", encodeTime(draft.time))
            put("timeResolution", draft.timeResolution.name)
            put("primaryTask", draft.primaryTask ?: JSONObject.NULL)
            put("activity", draft.activity ?: JSONObject.NULL)
            put("persons", encodeEntities(draft.persons))
            put("locations", encodeEntities(draft.locations))
            put("objects", encodeEntities(draft.objects))
            put("remark", draft.remark ?: JSONObject.NULL)
            put("sourceChecklist", encodeChecklist(draft.sourceChecklist))
            put("suggestedChecklist", encodeChecklist(draft.suggestedChecklist))
            put("priorityChecklist", encodeChecklist(draft.priorityChecklist))
            put("userChecklist", encodeChecklist(draft.userChecklist))
            put("confidence", draft.confidence)
            put("requiresUserConfirmation", draft.requiresUserConfirmation)
            draft.scenarioTag?.let { put("scenarioTag", it.name) }
            put("conflicts", encodeConflicts(draft.conflicts))
        }
    }

    private fun encodeTime(t: ResolvedTime?): JSONObject? {
        if (t == null) return null
        return JSONObject().apply {
            put("triggerAtMillis", t.triggerAtMillis)
            // absoluteText is omitted when null. On decode the missing key reads as "" and becomes
            // null again.
            t.absoluteText?.let { put("absoluteText", it) }
            // The stored repeatType is read back with "NONE" used whenever it is missing or empty.
            put("repeatType", t.repeatType)
        }
    }

    private fun encodeEntities(items: List<EntityRef>): JSONArray = JSONArray().apply {
        items.forEach { e ->
            put(JSONObject().apply {
                put("surfaceText", e.surfaceText)
                // canonicalId is omitted when null, and decode maps the missing or empty value
                // back to null.
                e.canonicalId?.let { put("canonicalId", it) }
            })
        }
    }

    private fun encodeChecklist(items: List<ChecklistItem>): JSONArray = JSONArray().apply {
        items.forEach { c ->
            put(JSONObject().apply {
                put("name", c.name)
                put("checked", c.checked)
            })
        }
    }

    private fun encodeConflicts(items: List<DraftConflict>): JSONArray = JSONArray().apply {
        items.forEach { c ->
            put(JSONObject().apply {
                put("kind", c.kind.name)
                put("message", c.message)
            })
        }
    }

    /**
     * Each parser returns a fallback (LOCAL, NONE, CUSTOM) for any name valueOf rejects. For
     * example, "REMOTE" becomes DraftSource.LOCAL unless the enum defines it.
     */
    private fun parseSource(s: String): DraftSource = runCatching { DraftSource.valueOf(s) }.getOrElse { DraftSource.LOCAL }
    private fun parseTimeResolution(s: String): TimeResolution = runCatching { TimeResolution.valueOf(s) }.getOrElse { TimeResolution.NONE }
    private fun parseScenarioTag(s: String): ScenarioTag = runCatching { ScenarioTag.valueOf(s) }.getOrElse { ScenarioTag.CUSTOM }

    /**
     * A missing triggerAtMillis reads as 0 via optLong, so a time object without it still yields a
     * ResolvedTime.
     */
    private fun parseResolvedTime(obj: JSONObject?): ResolvedTime? {
        if (obj == null) return null
        return ResolvedTime(
            triggerAtMillis = obj.optLong("triggerAtMillis"),
            absoluteText = obj.optString("absoluteText").ifEmpty { null },
            repeatType = obj.optString("repeatType", "NONE").ifEmpty { "NONE" },
        )
    }

    private fun parseEntities(arr: JSONArray?): List<EntityRef> {
        if (arr == null) return emptyList()
        val out = mutableListOf<EntityRef>()
        for (i in 0 until arr.length()) {
            // Entries that are not objects are skipped, so the list can be shorter than the array.
            // For example, [{"surfaceText":"A"}, 5] yields one entity.
            val o = arr.optJSONObject(i) ?: continue
            out.add(EntityRef(o.optString("surfaceText", ""), o.optString("canonicalId").ifEmpty { null }))
        }
        return out
    }

    private fun parseChecklist(arr: JSONArray?): List<ChecklistItem> {
        if (arr == null) return emptyList()
        val out = mutableListOf<ChecklistItem>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // A missing name becomes "" and a missing checked becomes false.
            out.add(ChecklistItem(o.optString("name", ""), o.optBoolean("checked", false)))
        }
        return out
    }

    private fun parseConflicts(arr: JSONArray?): List<DraftConflict> {
        if (arr == null) return emptyList()
        val out = mutableListOf<DraftConflict>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // An unknown or missing kind falls back to OTHER, and a missing message becomes "".
            out.add(DraftConflict(
                kind = runCatching { DraftConflictKind.valueOf(o.optString("kind", "OTHER")) }.getOrElse { DraftConflictKind.OTHER },
                message = o.optString("message", ""),
            ))
        }
        return out
    }
}
