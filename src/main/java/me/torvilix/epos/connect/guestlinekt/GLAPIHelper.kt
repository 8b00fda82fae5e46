/*
 * Calls the Guestline SOAP router through Retrofit and reads the XML replies by hand. The GLAPI
 * suspend functions post a prebuilt envelope string, and the custom converter factory turns each
 * reply body into a GLResponse through parse. parse walks the DOM from Envelope to Body to the
 * first response element, then reads Result, SessionID and ItemList. Any element it cannot find
 * yields an empty string or an empty list rather than an error.
 */
package me.torvilix.epos.connect.guestlinekt

import me.torvilix.epos.SettingUtils
import me.torvilix.epos.connect.guestline.response.AnalCodeItem
import me.torvilix.epos.connect.guestline.response.GLResponse
import me.torvilix.epos.connect.guestline.response.ItemList
import me.torvilix.epos.connect.guestline.response.PayCodeItem
import me.torvilix.epos.connect.guestline.response.Resp
import me.torvilix.epos.connect.guestline.response.RespBody
import me.torvilix.epos.connect.guestline.response.Result
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.w3c.dom.Element
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import javax.xml.parsers.DocumentBuilderFactory

/**
 * All three methods post to the same path; only the envelope passed in and the headers differ
 * between them.
 */
interface GLAPI {
    @POST("RLXSoapRouter/rlxsoap.asmx")
    suspend fun login(@HeaderMap headers: Map<String, String>, @Body body: String): GLResponse

    @POST("RLXSoapRouter/rlxsoap.asmx")
    suspend fun anal(@HeaderMap headers: Map<String, String>, @Body body: String): GLResponse

    @POST("RLXSoapRouter/rlxsoap.asmx")
    suspend fun payment(@HeaderMap headers: Map<String, String>, @Body body: String): GLResponse
}

/**
 * Retrofit client for the Guestline SOAP router (base URL setting GLSERVER). Request bodies go as
 * plain strings; replies are read into GLResponse.
 */
object GLAPIHelper {

    /**
     * Built on first use, so GLSERVER is read only once; a later change to it does not reach this
     * client.
     */
    val apiService: GLAPI by lazy {
        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
        // The scalars factory handles the String bodies, and GLResponse replies, which that
        // factory does not handle, fall through to GLResponseConverterFactory.
        Retrofit.Builder()
            .baseUrl(SettingUtils.getInstance().getSetting("GLSERVER", "https://pmsws.eu.guestline.net/"))
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GLResponseConverterFactory())
            .build()
            .create(GLAPI::class.java)
    }

    private class GLResponseConverterFactory : Converter.Factory() {
        override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit)
                : Converter<ResponseBody, *>? {
            // Returning null lets Retrofit try the next factory for any type other than
            // GLResponse.
            if (type != GLResponse::class.java) return null
            // use() closes the response body even when parse throws.
            return Converter<ResponseBody, GLResponse> { body -> body.use { parse(it.string()) } }
        }
    }

    /**
     * Looks only at direct children and compares local names ignoring case, so "soap:Body" and
     * "body" both match "Body"; nodeName is the fallback when there is no local name.
     */
    private fun children(e: Element?, name: String): List<Element> {
        val list = arrayListOf<Element>()
        if (e == null) return list
        val nodes = e.childNodes
        for (i in 0 until nodes.length) {
            val n = nodes.item(i)
            if (n is Element && (n.localName ?: n.nodeName).equals(name, true)) list.add(n)
        }
        return list
    }

    private fun child(e: Element?, name: String): Element? = children(e, name).firstOrNull()

    /**
     * Returns "" when the element is missing, so callers never get null.
     */
    private fun text(e: Element?, name: String): String = child(e, name)?.textContent?.trim() ?: ""

    /** Body's first element is the operation's response; Result, SessionID and ItemList sit in it. */
    fun parse(xml: String): GLResponse {
        val f = DocumentBuilderFactory.newInstance()
        // Without namespace awareness the local names would be absent and the name checks would
        // have to match prefixes such as "soap:".
        f.isNamespaceAware = true
        // Malformed XML makes parse throw, and that error reaches the caller of the service
        // method.
        val doc = f.newDocumentBuilder().parse(xml.byteInputStream())
        // Body is looked up under the root Envelope; when it is missing, resp stays null and every
        // field comes out empty.
        val body = child(doc.documentElement, "Body")
        var resp: Element? = null
        val nodes = body?.childNodes
        if (nodes != null) {
            // Takes the first element child and skips whitespace text nodes, whatever the name of
            // the operation's response.
            for (i in 0 until nodes.length) {
                val n = nodes.item(i)
                if (n is Element) { resp = n; break }
            }
        }
        // When Result is missing, Code reads "", which does not count as success ("0").
        val result = child(resp, "Result")
        val items = child(resp, "ItemList")
        // Without an ItemList both lists come out empty.
        return GLResponse(RespBody(Resp(
            Result(text(result, "Code"), text(result, "Description")),
            text(resp, "SessionID"),
            ItemList(children(items, "AnalCodes").map { AnalCodeItem(text(it, "AnalCode")) },
                children(items, "PayCodes").map { PayCodeItem(text(it, "PayCode")) }))))
    }
}
