package com.bratelio.sticker.http

/**
 * Times (ms) spent in the phases of one request, reported by HttpApiHelper with the request's
 * success or failure event. Filled by HttpTimingEventListener and by the token lookup.
 */
class HttpTimingRecord(val requestId: String) {
    var dnsTime = 0L
    var connectTime = 0L
    var loginTime = 0L
    var loginCount = 0
    var tokenTime = 0L
    var tokenCount = 0
    var concurrentCount = 0L
    var requestHeaderTime = 0L
    var requestBodyTime = 0L
    var responseHeaderTime = 0L
    var responseBodyTime = 0L
    /** From the end of the request to the first response byte. */
    var serverTime = 0L

    /** Time spent waiting for a sign-in before the token could be asked for. */
    fun addWaitLoginTime(ms: Long) {
        loginTime += ms
        loginCount++
    }

    /** Time spent fetching the auth token. */
    fun addAuthTime(ms: Long) {
        tokenTime += ms
        tokenCount++
    }

    /** Clears the network phases before a request is sent again. */
    fun reset() {
        dnsTime = 0L
        connectTime = 0L
        requestHeaderTime = 0L
        requestBodyTime = 0L
        responseHeaderTime = 0L
        responseBodyTime = 0L
        serverTime = 0L
    }
}
