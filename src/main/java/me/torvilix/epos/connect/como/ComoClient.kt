/*
 * Sends a JSON string as a POST request to a given URL on a background coroutine, adding a fixed
 * set of headers. It logs either the response body or the exception text. The caller gets no
 * result and is not told when the request ends.
 */
package me.torvilix.epos.connect.como

import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.request.headers
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ComoClient {
    fun clientMember(url:String, json: String) {
        // The method returns at once. The request runs on the IO dispatcher, so calls can overlap
        // and finish in any order.
        GlobalScope.launch(Dispatchers.IO) {

            // Each call builds its own client and closes it in the finally block, so no connection
            // state carries from one call to the next.
            val client = HttpClient(Android)
            try {
                Log.e("COMO", "staring ktor cleint");
                val statement = client.prepareRequest(url) {
                    headers {
                        append("X-Api-Key", "YOUR_API_KEY")
                        append("X-Branch-Id", "YOUR_BRANCH_ID")
                        append("X-Pos-Id", "1")
                        append("X-Source-Type", "1")
                        append("X-Source-Name", "1")
                        append("X-Source-Version", "1.2.3")
                        append("Content-Type", "application/json")
                    }

                    method = HttpMethod.Post
                    setBody(json)
                }
                val response: HttpResponse = statement.execute()

                val responseString: String = response.bodyAsText()
                Log.e("COMO", responseString);

            }
            catch (e:Exception) {
                Log.e("COMO", "error " + e);

            }
            finally {
                client.close()
            }
        }
    }
}
