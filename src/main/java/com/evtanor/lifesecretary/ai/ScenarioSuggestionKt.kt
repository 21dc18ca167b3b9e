package com.evtanor.lifesecretary.ai
