/*
 * Serves the device's local HTTP API: downloads of the menu database and data archive, plain-text
 * status and menu-version probes, a key-guarded dump of all settings, and a loopback-only payment
 * callback. PartialContent and AutoHeadResponse are installed before routing, so the file routes
 * answer Range and HEAD requests without their own handlers. The routes keep no state of their own
 * and read only the settings singleton and the application's import flag.
 */
package me.torvilix.epos.ktor.plugins

import com.alibaba.fastjson.JSON
import io.ktor.http.ContentDisposition
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.plugins.autohead.AutoHeadResponse
import io.ktor.server.plugins.partialcontent.PartialContent
import io.ktor.server.request.receiveText
import io.ktor.server.response.header
import io.ktor.server.response.respondFile
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.io.File
import java.net.InetAddress
import me.torvilix.epos.SettingUtils
import me.torvilix.epos.ePOSApplication
import me.torvilix.epos.hardware.kpay.KPayEvent
import me.torvilix.epos.socketio.WSServer
import org.greenrobot.eventbus.EventBus

fun Application.configureRouting() {

    install(PartialContent)
    install(AutoHeadResponse)

    routing {
        get("/menu") {

            val file = File("/sdcard/"+"wellpos-menu.db")
            // The attachment header makes clients save the download under this fixed file name.
            call.response.header(
                HttpHeaders.ContentDisposition,
                ContentDisposition.Attachment.withParameter(ContentDisposition.Parameters.FileName, "wellpos-menu.db")
                    .toString()
            )
            call.respondFile(file)


        }
        get("/") {
            call.respondText {"hello" }
        }
        // only for a till that gives the stations' shared key, as the socket server asks
        get("/prefs") {
            // An absent or different key gets an empty 403 and stops the handler before any
            // settings are read.
            if (call.request.queryParameters[WSServer.WS_KEY] != WSServer.WS_PASSWORD) {
                call.respondText("", status = HttpStatusCode.Forbidden)
                return@get
            }
            // Serializes the entire settings map with fastjson, not a chosen subset.
            call.respondText {JSON.toJSONString(SettingUtils.getInstance().all) }
        }

        get("/status") {
            // Pollers see BUSY for as long as the import flag is set, and READY otherwise.
            call.respondText {if(ePOSApplication.WBO_IMPORTING) {
                "BUSY"
            }else{
                "READY"
            } }
        }


        get("/menu_version") {
            call.respondText { SettingUtils.getInstance().menuVersion }
        }
        get("/datazip") {

            val file = File("/sdcard/wbo/"+"data.zip")
            call.response.header(
                HttpHeaders.ContentDisposition,
                ContentDisposition.Attachment.withParameter(ContentDisposition.Parameters.FileName, "data.zip")
                    .toString()
            )
            call.respondFile(file)

        }

        // Acknowledge the callback first, then forward the request body as a sale event; only from
        // this device, where the sale request's callbackUrl points
        post("/callback") {
            if (!InetAddress.getByName(call.request.local.remoteHost).isLoopbackAddress) {
                call.respondText("", status = HttpStatusCode.Forbidden)
                return@post
            }
            call.respondText("{\"code\":10000}")
            val bus = EventBus.getDefault()

            // Posts the raw request body, tagged "sale", to the default EventBus for its
            // subscribers.
            bus.post(KPayEvent(call.receiveText(),"sale") )
        }
    }




}
