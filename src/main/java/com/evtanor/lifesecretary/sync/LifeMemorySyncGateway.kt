/*
 * Turns batches of changes into acknowledgements; may throw I/O or JSON errors.
 */
package com.evtanor.lifesecretary.sync

import java.io.IOException
import org.json.JSONException

interface LifeMemorySyncGateway {
    @Throws(IOException::class, JSONException::class)
    fun sync(changes: List<LifeMemorySyncChange>, now: Long): List<LifeMemorySyncAck>
}
