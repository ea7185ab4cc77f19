/*
 * Adds up per-phase network times for calls that were given a record through attach. Each phase
 * start stamps a field of this listener, and the matching end event adds the elapsed milliseconds
 * to the call's record from the shared records map. Sums, not assignments, let repeated connects
 * or sends of one call add up, until callEnd or callFailed drops the record from the map.
 */
package com.bratelio.sticker.http

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Request
import okhttp3.Response
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.Collections
import java.util.WeakHashMap
import okhttp3.Protocol

/**
 * Made for each call by the client's event listener factory; writes the phase times of a call
 * into the HttpTimingRecord attached to it (calls without a record are not timed).
 */
class HttpTimingEventListener : EventListener() {
    /**
     * Start stamps live in this listener instance and totals live in the record, so a start with
     * no matching end leaves no trace in the record.
     */
    private var dnsStart = 0L
    private var connectStart = 0L
    private var requestHeadersStart = 0L
    private var requestBodyStart = 0L
    private var requestEnd = 0L
    private var responseHeadersStart = 0L
    private var responseBodyStart = 0L

    private fun now() = System.currentTimeMillis()

    override fun dnsStart(call: Call, domainName: String) {
        dnsStart = now()
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        records[call]?.let { it.dnsTime += now() - dnsStart }
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        connectStart = now()
    }

    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
        records[call]?.let { it.connectTime += now() - connectStart }
    }

    override fun requestHeadersStart(call: Call) {
        requestHeadersStart = now()
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        // Both header end and body end set requestEnd, so for a call with a body it holds the
        // later one; e.g. headers end at 1000, body at 1040, response headers start at 1300, so
        // serverTime gains 260.
        requestEnd = now()
        records[call]?.let { it.requestHeaderTime += requestEnd - requestHeadersStart }
    }

    override fun requestBodyStart(call: Call) {
        requestBodyStart = now()
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        requestEnd = now()
        records[call]?.let { it.requestBodyTime += requestEnd - requestBodyStart }
    }

    override fun responseHeadersStart(call: Call) {
        responseHeadersStart = now()
        // Skipped while requestEnd is still 0, that is, when this listener saw no request end.
        records[call]?.let { if (requestEnd > 0) it.serverTime += responseHeadersStart - requestEnd }
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        records[call]?.let { it.responseHeaderTime += now() - responseHeadersStart }
    }

    override fun responseBodyStart(call: Call) {
        responseBodyStart = now()
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        records[call]?.let { it.responseBodyTime += now() - responseBodyStart }
    }

    override fun callEnd(call: Call) {
        records.remove(call)
    }

    override fun callFailed(call: Call, ioe: java.io.IOException) {
        records.remove(call)
    }

    companion object {
        /**
         * Weak keys let a call that never reaches callEnd or callFailed be dropped along with its
         * entry; the map is synchronized because attach and the events may run on different
         * threads.
         */
        private val records: MutableMap<Call, HttpTimingRecord> = Collections.synchronizedMap(WeakHashMap())

        /** Times call into record from now on. */
        @JvmStatic
        fun attach(call: Call, record: HttpTimingRecord) {
            records[call] = record
        }
    }
}
