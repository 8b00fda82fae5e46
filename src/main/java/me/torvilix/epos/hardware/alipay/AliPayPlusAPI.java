/*
 * Declares the Retrofit calls: two GETs that take a full URL and convert the reply into alipay and
 * alipayquery objects, and two POSTs to fixed paths that send a raw String body with Request-Time
 * and Signature headers and return the raw reply text.
 */
package me.torvilix.epos.hardware.alipay;

import me.torvilix.epos.hardware.alipay.xml.precreate.alipay;
import me.torvilix.epos.hardware.alipay.xml.query.alipayquery;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

interface AliPayPlusAPI {

    @GET
    Call<alipay> preCreate(@Url String url);

    @POST("/aps/api/v1/payments/inquiryPayment")
    Call<String> inquiryPay(@Header("Request-Time") String requestTime,
                            @Header("Signature") String signature,
                            @Body String data);

    @POST("/aps/api/v1/payments/pay")
    Call<String> pay(@Header("Request-Time") String requestTime,
                     @Header("Signature") String signature,
                     @Body String data);

    @GET
    Call<alipayquery> query(@Url String url);
}
