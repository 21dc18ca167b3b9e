package com.evtanor.lifesecretary.query
