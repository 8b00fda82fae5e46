/*
 * Holds two sample JSON payloads for the same TSS record, which share one _id, serial number,
 * public key and certificate. The first is in state CREATED and the second in state UNINITIALIZED.
 * Both are plain top-level string constants with no parsing or behavior attached, so code that
 * reads them gets raw JSON text.
 */
package me.torvilix.epos.connect.fiskaly.data.client.register

/**
 * JSON for the record in state CREATED. It carries metadata, _type, _env, _version and admin_puk,
 * which the later payload lacks. The lines holding the opening and closing braces start at column
 * zero, so trimIndent finds a common indent of zero and returns the text unchanged, inner
 * four-space indentation included. The limits, 199 registered clients and 2000 active
 * transactions, match those in afterChangeState.
 */
val response= """{
    "certificate": "MIIEczCCA/qgAwIBAgIQOhT4Vn7HbMw7O8HKCNLFKTAKBggqhkjOPQQDAzBFMRswGQYDVQQDExJEQVJaLVRTRS1TVUItQ0EtMDExDTALBgNVBAoTBERBUloxCzAJBgNVBAYTAkRFMQowCAYDVQQFEwEyMB4XDTIzMDgwNzA3NDE1N1oXDTMxMDgwNzIzNTk1OVowgdQxSTBHBgNVBAMMQEJTSS1EU1otQ0MtMTE1M19CU0ktRFNaLUNDLTExMzBfQTM1NzBDN0ZEMUY4NEIwRUFDNTdBRDU0RDBGNzIzNjQxFTATBgNVBAoTDGZpc2thbHkgR21iSDEYMBYGA1UELhMPQlNJLURTWi1DQy0xMTUzMUkwRwYDVQQFE0AxMzk5Nzc3YzAwZDE3M2U5OGZiMmZkNTEzZTdkMzIxYTExOTcyZDE4OWI1M2VhMzI1MGY3NGRlN2QxOWZmNTQyMQswCQYDVQQGEwJERTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABLRCMN8pHaZ+nw2yb0Uqc9C4LqtIbeF/ZeDQHdg/+BCej9NBFwlrt26T7ZvJYvYY8kR1EszDJ/0YDTGmSMsGvr6jggI6MIICNjAfBgNVHSMEGDAWgBRsySR+ZuH5TCT2MIwLaxq4tIczejAOBgNVHQ8BAf8EBAMCB4AwDAYDVR0TAQH/BAIwADBaBgNVHSAEUzBRME8GCisGAQQBg5NvAQMwQTA/BggrBgEFBQcCARYzaHR0cHM6Ly93d3cuZGEtcnouZGUvZGUvdWViZXItZGFyei91bnRlcm5laG1lbi9wa2kvMFQGA1UdEgRNMEuBFHRzZS1yb290LWNhQGRhLXJ6LmRlhjNodHRwczovL3d3dy5kYS1yei5kZS9kZS91ZWJlci1kYXJ6L3VudGVybmVobWVuL3BraS8wgfEGA1UdHwSB6TCB5jByoHCgboZsaHR0cDovL3RzZS1wa2kuZGEtcnoubmV0L3RzZS1wa2kvY3JsP2lzc3VlckROPUNOJTNEREFSWi1UU0UtU1VCLUNBLTAxJTJDTyUzRERBUlolMkNDJTNEREUlMkNTRVJJQUxOVU1CRVIlM0QyMHCgbqBshmpsZGFwOi8vbGRhcC10c2UtcGtpLmRhLXJ6Lm5ldC9zZXJpYWxOdW1iZXI9MixDTj1EQVJaLVRTRS1TVUItQ0EtMDEsREM9REFSWixEQz1ERT9jZXJ0aWZpY2F0ZVJldm9jYXRpb25MaXN0ME8GCCsGAQUFBwEBBEMwQTA/BggrBgEFBQcwAoYzaHR0cHM6Ly93d3cuZGEtcnouZGUvZGUvdWViZXItZGFyei91bnRlcm5laG1lbi9wa2kvMAoGCCqGSM49BAMDA2cAMGQCMDZMvrFxvy+wzQ57LewTOfPCBm3tWlVCz5IHKNSJRpzHNLMHG0QGDM0gJiN2enOYAQIwGzDU7o8Kkw+Zem0QLXnqRHd9YqnzmoUg6w43NDDYx+LHZd1ihaDDD5Pnjiwypil2",
    "serial_number": "1399777c00d173e98fb2fd513e7d321a11972d189b53ea3250f74de7d19ff542",
    "public_key": "BLRCMN8pHaZ+nw2yb0Uqc9C4LqtIbeF/ZeDQHdg/+BCej9NBFwlrt26T7ZvJYvYY8kR1EszDJ/0YDTGmSMsGvr4=",
    "signature_algorithm": "ecdsa-plain-SHA256",
    "signature_timestamp_format": "unixTime",
    "transaction_data_encoding": "UTF-8",
    "max_number_registered_clients": 199,
    "max_number_active_transactions": 2000,
    "supported_update_variants": "SIGNED",
    "metadata": {},
    "_id": "14f307e5-9cd3-41f3-a038-821ad615aec8",
    "_type": "TSS",
    "_env": "LIVE",
    "_version": "2.1.2",
    "time_creation": 1698979116,
    "admin_puk": "ADMIN_PUK_PLACEHOLDER",
    "state": "CREATED"
}""".trimIndent()


/**
 * JSON for the same record after its state moved to UNINITIALIZED. It adds time_uninit,
 * signature_counter, number_registered_clients and number_active_transactions (both counts 0), and
 * drops admin_puk, metadata, _type, _env and _version, so a type that reads both payloads needs
 * those keys optional. signature_counter is a JSON string, "94", not a number. Read as seconds,
 * time_uninit minus time_creation is 1698980923 - 1698979116 = 1807. Its lines carry no indent, so
 * trimIndent again leaves the text as is.
 */
val afterChangeState = """{
"_id": "14f307e5-9cd3-41f3-a038-821ad615aec8",
"state": "UNINITIALIZED",
"time_creation": 1698979116,
"time_uninit": 1698980923,
"certificate": "MIIEczCCA/qgAwIBAgIQOhT4Vn7HbMw7O8HKCNLFKTAKBggqhkjOPQQDAzBFMRswGQYDVQQDExJEQVJaLVRTRS1TVUItQ0EtMDExDTALBgNVBAoTBERBUloxCzAJBgNVBAYTAkRFMQowCAYDVQQFEwEyMB4XDTIzMDgwNzA3NDE1N1oXDTMxMDgwNzIzNTk1OVowgdQxSTBHBgNVBAMMQEJTSS1EU1otQ0MtMTE1M19CU0ktRFNaLUNDLTExMzBfQTM1NzBDN0ZEMUY4NEIwRUFDNTdBRDU0RDBGNzIzNjQxFTATBgNVBAoTDGZpc2thbHkgR21iSDEYMBYGA1UELhMPQlNJLURTWi1DQy0xMTUzMUkwRwYDVQQFE0AxMzk5Nzc3YzAwZDE3M2U5OGZiMmZkNTEzZTdkMzIxYTExOTcyZDE4OWI1M2VhMzI1MGY3NGRlN2QxOWZmNTQyMQswCQYDVQQGEwJERTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABLRCMN8pHaZ+nw2yb0Uqc9C4LqtIbeF/ZeDQHdg/+BCej9NBFwlrt26T7ZvJYvYY8kR1EszDJ/0YDTGmSMsGvr6jggI6MIICNjAfBgNVHSMEGDAWgBRsySR+ZuH5TCT2MIwLaxq4tIczejAOBgNVHQ8BAf8EBAMCB4AwDAYDVR0TAQH/BAIwADBaBgNVHSAEUzBRME8GCisGAQQBg5NvAQMwQTA/BggrBgEFBQcCARYzaHR0cHM6Ly93d3cuZGEtcnouZGUvZGUvdWViZXItZGFyei91bnRlcm5laG1lbi9wa2kvMFQGA1UdEgRNMEuBFHRzZS1yb290LWNhQGRhLXJ6LmRlhjNodHRwczovL3d3dy5kYS1yei5kZS9kZS91ZWJlci1kYXJ6L3VudGVybmVobWVuL3BraS8wgfEGA1UdHwSB6TCB5jByoHCgboZsaHR0cDovL3RzZS1wa2kuZGEtcnoubmV0L3RzZS1wa2kvY3JsP2lzc3VlckROPUNOJTNEREFSWi1UU0UtU1VCLUNBLTAxJTJDTyUzRERBUlolMkNDJTNEREUlMkNTRVJJQUxOVU1CRVIlM0QyMHCgbqBshmpsZGFwOi8vbGRhcC10c2UtcGtpLmRhLXJ6Lm5ldC9zZXJpYWxOdW1iZXI9MixDTj1EQVJaLVRTRS1TVUItQ0EtMDEsREM9REFSWixEQz1ERT9jZXJ0aWZpY2F0ZVJldm9jYXRpb25MaXN0ME8GCCsGAQUFBwEBBEMwQTA/BggrBgEFBQcwAoYzaHR0cHM6Ly93d3cuZGEtcnouZGUvZGUvdWViZXItZGFyei91bnRlcm5laG1lbi9wa2kvMAoGCCqGSM49BAMDA2cAMGQCMDZMvrFxvy+wzQ57LewTOfPCBm3tWlVCz5IHKNSJRpzHNLMHG0QGDM0gJiN2enOYAQIwGzDU7o8Kkw+Zem0QLXnqRHd9YqnzmoUg6w43NDDYx+LHZd1ihaDDD5Pnjiwypil2",
"serial_number": "1399777c00d173e98fb2fd513e7d321a11972d189b53ea3250f74de7d19ff542",
"public_key": "BLRCMN8pHaZ+nw2yb0Uqc9C4LqtIbeF/ZeDQHdg/+BCej9NBFwlrt26T7ZvJYvYY8kR1EszDJ/0YDTGmSMsGvr4=",
"signature_counter": "94",
"signature_algorithm": "ecdsa-plain-SHA256",
"signature_timestamp_format": "unixTime",
"transaction_data_encoding": "UTF-8",
"number_registered_clients": 0,
"max_number_registered_clients": 199,
"number_active_transactions": 0,
"max_number_active_transactions": 2000,
"supported_update_variants": "SIGNED"
}""".trimIndent()
