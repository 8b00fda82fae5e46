/*
 * Holds one fiskaly transaction reply as private fields, each with a getter and setter, so a
 * bean-style JSON mapper can fill it in and write it back out. The signature is a nested object
 * with its own getters and setters.
 */
package me.torvilix.epos.connect.fiskaly.data.tx;

/**
 * Reply of the transaction calls: the transaction, its signature and the data of the receipt's QR
 * code. Stored as JSON in order.response and printed on the receipt.
 */
public class TxResponse {
    private String _id;
    private String tss_id;
    private String client_id;
    private String state;
    /**
     * number and the time fields are primitives, so they read 0 when a reply leaves them out.
     */
    private long number;
    private long time_start;
    private long time_end;
    private String qr_code_data;
    private String tss_serial_number;
    /**
     * Stays null until a reply that carries a signature object has been read in.
     */
    private Signature signature;

    /**
     * Static, so a mapper can create it without an enclosing TxResponse.
     */
    public static class Signature {
        private String value;
        private String algorithm;
        private String public_key;
        /**
         * A primitive like number, so it also reads 0 when the reply omits it.
         */
        private long counter;

        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }
        public String getAlgorithm() { return algorithm; }
        public void setAlgorithm(String algorithm) { this.algorithm = algorithm; }
        public String getPublic_key() { return public_key; }
        public void setPublic_key(String public_key) { this.public_key = public_key; }
        public long getCounter() { return counter; }
        public void setCounter(long counter) { this.counter = counter; }
    }

    public String get_id() { return _id; }
    public void set_id(String _id) { this._id = _id; }
    public String getTss_id() { return tss_id; }
    public void setTss_id(String tss_id) { this.tss_id = tss_id; }
    public String getClient_id() { return client_id; }
    public void setClient_id(String client_id) { this.client_id = client_id; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public long getNumber() { return number; }
    public void setNumber(long number) { this.number = number; }
    public long getTime_start() { return time_start; }
    public void setTime_start(long time_start) { this.time_start = time_start; }
    public long getTime_end() { return time_end; }
    public void setTime_end(long time_end) { this.time_end = time_end; }
    public String getQr_code_data() { return qr_code_data; }
    public void setQr_code_data(String qr_code_data) { this.qr_code_data = qr_code_data; }
    public String getTss_serial_number() { return tss_serial_number; }
    public void setTss_serial_number(String tss_serial_number) { this.tss_serial_number = tss_serial_number; }
    public Signature getSignature() { return signature; }
    public void setSignature(Signature signature) { this.signature = signature; }
}
