/*
 * Builds the text messages exchanged with the terminal: a fixed scan request, a print request
 * filled from caller values, a POS registration, and the ACK and READY replies. The header and
 * footer byte arrays frame a message on the wire.
 */
package me.torvilix.epos.hardware.newcastles

/**
 * Fixed request with a constant requestId. The literal keeps its leading newline and indentation,
 * so the sent text includes that whitespace.
 */
const val CMD_SCAN = "\n" +
        "    {\n" +
        "         message: \"MSG\",\n" +
        "         data: {\n" +
        "             \"command\": \"Scan\",\n" +
        "             \"EcrId\": \"12\",\n" +
        "             \"requestId\": \"132\",\n" +
        "             \"data\": {\n" +
        "                 \"params\": {\n" +
        "                     \"header\": \"SCAN\",\n" +
        "                     \"prompt1\": \"SCAN QR CODE\",\n" +
        "                     \"prompt2\": \"ALIGN THE QR CODE WITHIN THE FRAME TO SCAN\"\n" +
        "} }\n" +
        "} }\n"

/**
 * bm and ts are inserted verbatim with no escaping, so they must not contain double quotes. For
 * example, CMD_PRINT("abc", "7") yields requestId "7" and content "abc".
 */
fun CMD_PRINT(bm: String, ts: String) : String = "\n" +
        "    {\n" +
        "         message: \"MSG\",\n" +
        "         data: {\n" +
        "             \"command\": \"PrintData\",\n" +
        "             \"EcrId\": \"12\",\n" +
        "             \"requestId\": \"$ts\",\n" +
        "             \"data\": {\n" +
        "                 \"params\": {\n" +
        "                     \"content\": \"$bm\",\n" +
        "                     \"line1\": \"Printing...\"\n" +
        "} }\n" +
        "} }\n"

/**
 * Registration is sent as a single line with fixed EcrId and requestId of "1".
 */
const val REGISTER_POS = "\n" +
        "    {message: \"MSG\",data: {\"command\": \"RegisterPOS\",\"EcrId\": \"1\",\"requestId\": \"1\",\"data\": {\"params\": {\"appName\": \"com.global.gpepos\",\"launchOrder\": \"1\", \"remove\": \"false\"}}}}\n" +
        "    "
/**
 * ACK is pre-encoded to UTF-8 bytes, while READY stays a String.
 */
val CMD_ACK = """{"message":"ACK","data":""}""".toByteArray(Charsets.UTF_8)
const val CMD_READY = """{"message":"READY","data":""}"""
// Message frame delimiters: STX LF before the payload, LF ETX LF after it
val header = byteArrayOf(0x02.toByte(), 0x0A.toByte());
/**
 * Framing adds five bytes per message: two before the payload and three after it.
 */
val footer = byteArrayOf(0x0A.toByte(), 0x03.toByte(), 0x0A.toByte());
