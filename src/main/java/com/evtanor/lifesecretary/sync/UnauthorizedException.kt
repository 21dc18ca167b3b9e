/*
 * Signals rejected sync credentials, keeping the server's reason separately from the prefixed
 * message.
 */
package com.evtanor.lifesecretary.sync

import java.io.IOException

class UnauthorizedException(val reason: String) : IOException("登录已失效：$reason")
