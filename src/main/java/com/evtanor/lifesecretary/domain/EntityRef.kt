package com.evtanor.lifesecretary.domain

/**
 * Entity reference inside a draft. surfaceText = parsed view; canonicalId = optional resolved id.
 */
data class EntityRef(
    val surfaceText: String,
    val canonicalId: String? = null,
)
