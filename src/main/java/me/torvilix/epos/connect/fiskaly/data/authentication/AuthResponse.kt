package me.torvilix.epos.connect.fiskaly.data.authentication

/** Reply of the fiskaly auth calls; the access token is sent as bearer on later calls. */
class AuthResponse {
    var access_token: String? = null
}
