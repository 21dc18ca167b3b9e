/*
 * Extracted items alongside general entities; EMPTY is one shared instance with both lists empty.
 */
package com.evtanor.lifesecretary.query

/** 实体抽取结果，包含 Item 与 QueryEntity。 */
data class ExtractedEntities(
    val items: List<QueryEntity.Item> = emptyList(),
    val entities: List<QueryEntity> = emptyList(),
) {
    companion object {
        val EMPTY = ExtractedEntities()
    }
}
