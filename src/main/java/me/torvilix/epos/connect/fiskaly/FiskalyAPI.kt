/*
 * Declares HTTP endpoints as a Retrofit interface, whose implementation Retrofit builds at
 * runtime. Each suspend function sends one request: it fills the {tssId}, {clientId}, {guid} or
 * {txId} placeholders from its @Path arguments and serializes its @Body object. The calls cover
 * authentication, the TSS lifecycle (create, initialise, uninitialise, check), admin PIN handling,
 * client registration and listing, and starting and finishing transactions. Several calls return
 * the raw response body as a String rather than a parsed type.
 */
package me.torvilix.epos.connect.fiskaly

import me.torvilix.epos.connect.fiskaly.data.ApiKey
import me.torvilix.epos.connect.fiskaly.data.authentication.AuthResponse
import me.torvilix.epos.connect.fiskaly.data.client.ClientList
import me.torvilix.epos.connect.fiskaly.data.client.register.AdminPUK
import me.torvilix.epos.connect.fiskaly.data.client.register.ClientResponse
import me.torvilix.epos.connect.fiskaly.data.client.register.PIN
import me.torvilix.epos.connect.fiskaly.data.client.register.SN
import me.torvilix.epos.connect.fiskaly.data.client.register.TSSState
import me.torvilix.epos.connect.fiskaly.data.client.register.TSSStateCreated
import me.torvilix.epos.connect.fiskaly.data.client.register.TSSStateUninit
import me.torvilix.epos.connect.fiskaly.data.tx.TxFinishState
import me.torvilix.epos.connect.fiskaly.data.tx.TxResponse
import me.torvilix.epos.connect.fiskaly.data.tx.TxState

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface FiskalyAPI {

    @POST("/api/v2/auth")
    suspend fun authenticate(@Body apiKey: ApiKey): AuthResponse

    /**
     * Uses the same verb and path as unInitTSS, so only the body type decides which state the TSS
     * is asked to enter.
     */
    @PATCH("/api/v2/tss/{tssId}")
    suspend fun initTSS(@Path("tssId")tssId: String, @Body tss:  TSSState): String

    @PATCH("/api/v2/tss/{tssId}/admin")
    suspend fun changePIN(@Path("tssId")tssId: String, @Body tss: AdminPUK): String

    @POST("/api/v2/tss/{tssId}/admin/auth")
    suspend fun authAdmin(@Path("tssId")tssId: String, @Body tss: PIN): AuthResponse

    @PUT("/api/v2/tss/{tssId}/client/{clientId}")
    suspend fun createClient(@Path("tssId")tssId: String, @Path("clientId")clientId: String, @Body sn: SN): ClientResponse

    /**
     * Creates the TSS with a PUT on the bare path; initTSS and unInitTSS later PATCH this same
     * resource.
     */
    @PUT("/api/v2/tss/{tssId}")
    suspend fun createTSS(@Path("tssId")tssId: String, @Body tss: TSSStateCreated): String

    @GET("/api/v2/tss/{tssId}")
    suspend fun checkTSS(@Path("tssId")tssId: String): String

    @GET("/api/v2/tss/{tssId}/client")
    suspend fun listClient(@Path("tssId")tssId: String):ClientList

    @PATCH("/api/v2/tss/{tssId}")
    suspend fun unInitTSS(@Path("tssId")tssId: String, @Body tss: TSSStateUninit): String

    /**
     * The query fixes tx_revision at 1 for every start, whatever the transaction body holds.
     */
    @PUT("/api/v2/tss/{tssId}/tx/{guid}?tx_revision=1")
    suspend fun startTx(@Body tx: TxState,@Path("tssId")tssId:String, @Path("guid")guid:String): TxResponse

    /**
     * Targets the same tx path as startTx but with revision 2, so txId should be the guid used to
     * start the transaction.
     */
    @PUT("/api/v2/tss/{tssId}/tx/{txId}?tx_revision=2")
    suspend fun finishTx(@Body tx: TxFinishState, @Path("tssId")tssId:String, @Path("txId")txId:String ):TxResponse

}
