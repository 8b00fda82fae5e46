/*
 * Emits a gzipped string on a Socket.IO socket and suspends until an acknowledgement shaped as
 * [eventName, payload] arrives. The coroutine resumes only when element 0 equals the sent event
 * type, returning the ungzipped payload; an ungzip failure is rethrown to the caller.
 */
package me.torvilix.epos.socketio.handler

import android.util.Log

import io.socket.client.Ack
import io.socket.client.Socket

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import me.torvilix.epos.utils.ZipString

suspend fun task(socket: Socket, eventType: String, arg: String): String {
    return suspendCoroutine {
        try {
        socket.emit(eventType, ZipString.gzip(arg), Ack { os ->
            if (os != null && os.size > 1) {
                try {
                    Log.e("HKHK", "result 1" + os[1] + "  0" + os[0])
                    // A null payload gives an empty string instead of an error.
                    val str = if (os[1] != null) ZipString.ungzip(os[1].toString()) else ""
                    // Only resume for the acknowledgement of this event
                    if (os[0].toString() == eventType) {
                        it.resume(str)
                    }
                } catch (e: Exception) {
                    if (os[0].toString() == eventType) {
                        it.resumeWithException(e)
                    }
                }
            }
        })
        } catch (e: Exception) {
            Log.e("HKHK", "kotlint client " + e.message)
        }
    }

}
