/*
 * Holds a process-wide session ID and replaces it when more than two minutes pass between
 * markActive and refreshSessionIfExpired.
 */
package app.session

import com.bratelio.sticker.utils.UuidUtils

object SessionManager {

    private var sessionId: String = UuidUtils.randomUuidWithoutDashes()

    private var lastActiveTime = 0L

    @JvmStatic
    fun getSessionId(): String {
        return sessionId
    }

    // 上次活跃超过两分钟后更换会话 ID
    @JvmStatic
    fun refreshSessionIfExpired() {
        val now = System.currentTimeMillis()
        // A zero lastActiveTime means markActive was never called, so nothing rotates. A gap of
        // 130000 ms exceeds 120000 and rotates the ID.
        if (lastActiveTime != 0L && now - lastActiveTime > 2 * 60 * 1000) {
            sessionId = UuidUtils.randomUuidWithoutDashes()
        }
    }

    @JvmStatic
    fun markActive() {
        lastActiveTime = System.currentTimeMillis()
    }
}
