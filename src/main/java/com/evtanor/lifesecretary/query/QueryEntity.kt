/*
 * Models the things a query can mention as a closed set of four variants, each exposing a
 * canonical and a surface string.
 */
package com.evtanor.lifesecretary.query

/**
 * 查询侧轻量实体。
 */
sealed class QueryEntity {
    abstract val canonical: String
    abstract val surface: String

    data class Person(override val canonical: String, override val surface: String) : QueryEntity()

    data class Location(override val canonical: String, override val surface: String) : QueryEntity()

    data class Item(
        override val canonical: String,
        override val surface: String,
        val aliases: List<String> = emptyList(),
    ) : QueryEntity()

    data class Event(
        override val canonical: String,
        override val surface: String,
    ) : QueryEntity()
}
