/*
 * String constants for the two operation values, UPSERT and DELETE.
 */
package com.evtanor.lifesecretary.sync

object LifeMemorySyncOperation {
    const val UPSERT = "UPSERT"
    const val DELETE = "DELETE"
}
