package me.torvilix.epos.connect.fiskaly.data

/** Body of POST /api/v2/auth: the store's fiskaly API key and secret. */
class ApiKey(var api_key: String, var api_secret: String)
