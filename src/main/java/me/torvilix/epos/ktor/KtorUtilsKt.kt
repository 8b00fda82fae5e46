/*
 * Wraps Ktor for both sides of the app's networking. Client helpers each build a fresh
 * Android-engine HttpClient, send one GET to an "ipPort/action" address and close the client
 * through use. They return either the response text or the path of a local file the body was
 * streamed into. The server side starts an embedded Netty server whose routes come from
 * configureRouting.
 */
package me.torvilix.epos.ktor

import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.request.get
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.Url
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import io.ktor.server.application.Application
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.util.cio.writeChannel
import io.ktor.utils.io.copyAndClose
import java.io.File
import me.torvilix.epos.ktor.plugins.configureRouting

suspend fun clientHttpGet(ipPort : String, action : String,_body : String?): String {
    val client = HttpClient(Android)
    client.use {
        val response = client.request {
            url("https://$ipPort/$action")
            contentType(ContentType.Application.Json)
            setBody(_body)
            method = HttpMethod.Get
        }
        // The body is read as text once for this log and again for the return value.
        Log.e("KKTOR","got ${response.bodyAsText()}")
        return response.bodyAsText()
    }
}

suspend fun clientDownload(ipPort : String, action : String): String {
    val client = HttpClient(Android)
    val url = Url("http://$ipPort/$action")

    // Only "menu" and "datazip" have a local target file
    val localfile = when(action){
        "menu"-> File("/sdcard/wellpos-menu.db")
        "datazip" -> File("/sdcard/wbo/data.zip")
        else->null
    }
    // Any action other than "menu" or "datazip" leaves localfile null, so the !! throws here
    // before a request is sent; an existing file is deleted first.
    if (localfile!!.exists()){
        localfile.delete()
    }

    client.use {
        val response = client.get {
            this.url.takeFrom(url)
        }

        val channel  = response.bodyAsChannel()
        // copyAndClose streams the body into the file and closes the file channel afterwards.
        channel.copyAndClose(localfile.writeChannel())

        return localfile.absolutePath
    }

}


suspend fun clientGet(ipPort : String, action : String): String {
    val client = HttpClient(Android)
    client.use {
        val response = client.request {
            url("http://$ipPort/$action")
            method = HttpMethod.Get
        }
        return response.bodyAsText()
    }
}

fun startServer() {
    val server = embeddedServer(Netty, port = 8282, module = Application::module)
    // With wait set to true, start blocks the calling thread until the server stops.
    server.start(wait = true)
}

fun Application.module() {
    configureRouting()
}
