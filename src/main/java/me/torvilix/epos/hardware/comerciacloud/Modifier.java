/*
 * Gson model of one transaction modifier with a status, currency, amount, markup and exchange
 * values, and a group of donation fields, each with a plain getter and setter. @SerializedName
 * binds every field to its JSON key, and @Expose marks it for Gson instances that include only
 * exposed fields.
 */
package me.torvilix.epos.hardware.comerciacloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Modifier {
    /**
     * The annotation string, not the field name, decides the JSON key, so renaming a field is
     * harmless but editing a string changes which key is read and written.
     */
    @SerializedName("Id")
    @Expose
    private String id;
    /**
     * Boxed so that an absent Status key stays null instead of reading as 0; callers that unbox it
     * must allow for null.
     */
    @SerializedName("Status")
    @Expose
    private Integer status;
    @SerializedName("Currency")
    @Expose
    private String currency;
    /**
     * Amount values are kept as text; nothing here parses or scales them.
     */
    @SerializedName("Amount")
    @Expose
    private String amount;
    /**
     * Gson matches keys case-sensitively, so the lowercase "no" inside AmountnoMarkup must match
     * the payload exactly.
     */
    @SerializedName("AmountnoMarkup")
    @Expose
    private String amountnoMarkup;
    @SerializedName("DCCType")
    @Expose
    private String dCCType;
    @SerializedName("Markup")
    @Expose
    private String markup;
    @SerializedName("CARDlang")
    @Expose
    private String cARDlang;
    @SerializedName("CARDcountry")
    @Expose
    private String cARDcountry;
    @SerializedName("Exchange")
    @Expose
    private String exchange;
    /**
     * Also text; no code here applies this exponent to Amount or Exchange.
     */
    @SerializedName("CurrencyExponent")
    @Expose
    private String currencyExponent;
    /**
     * The donation fields stand apart from the amount fields; nothing here relates one group to
     * the other.
     */
    @SerializedName("AmountDonation")
    @Expose
    private String amountDonation;
    @SerializedName("DestinationDonation")
    @Expose
    private String destinationDonation;
    @SerializedName("MerchantIdDonation")
    @Expose
    private String merchantIdDonation;
    @SerializedName("AuthorizationDonation")
    @Expose
    private String authorizationDonation;
    @SerializedName("TerminalIdDonation")
    @Expose
    private String terminalIdDonation;
    /**
     * This key and idDonation start with a lowercase "id", unlike the capitalised keys around
     * them.
     */
    @SerializedName("idTransactionDonation")
    @Expose
    private String idTransactionDonation;
    @SerializedName("AIDDonation")
    @Expose
    private String aIDDonation;
    @SerializedName("idDonation")
    @Expose
    private String idDonation;

    /**
     * The accessors below only read or assign their field, with no validation, so nulls pass
     * straight through.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmountnoMarkup() {
        return amountnoMarkup;
    }

    public void setAmountnoMarkup(String amountnoMarkup) {
        this.amountnoMarkup = amountnoMarkup;
    }

    /**
     * Accessor names capitalise the leading letters, as getDCCType does for field dCCType; Gson
     * works on fields, so these names do not affect the JSON.
     */
    public String getDCCType() {
        return dCCType;
    }

    public void setDCCType(String dCCType) {
        this.dCCType = dCCType;
    }

    public String getMarkup() {
        return markup;
    }

    public void setMarkup(String markup) {
        this.markup = markup;
    }

    public String getCARDlang() {
        return cARDlang;
    }

    public void setCARDlang(String cARDlang) {
        this.cARDlang = cARDlang;
    }

    public String getCARDcountry() {
        return cARDcountry;
    }

    public void setCARDcountry(String cARDcountry) {
        this.cARDcountry = cARDcountry;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getCurrencyExponent() {
        return currencyExponent;
    }

    public void setCurrencyExponent(String currencyExponent) {
        this.currencyExponent = currencyExponent;
    }

    public String getAmountDonation() {
        return amountDonation;
    }

    public void setAmountDonation(String amountDonation) {
        this.amountDonation = amountDonation;
    }

    public String getDestinationDonation() {
        return destinationDonation;
    }

    public void setDestinationDonation(String destinationDonation) {
        this.destinationDonation = destinationDonation;
    }

    public String getMerchantIdDonation() {
        return merchantIdDonation;
    }

    public void setMerchantIdDonation(String merchantIdDonation) {
        this.merchantIdDonation = merchantIdDonation;
    }

    public String getAuthorizationDonation() {
        return authorizationDonation;
    }

    public void setAuthorizationDonation(String authorizationDonation) {
        this.authorizationDonation = authorizationDonation;
    }

    public String getTerminalIdDonation() {
        return terminalIdDonation;
    }

    public void setTerminalIdDonation(String terminalIdDonation) {
        this.terminalIdDonation = terminalIdDonation;
    }

    public String getIdTransactionDonation() {
        return idTransactionDonation;
    }

    public void setIdTransactionDonation(String idTransactionDonation) {
        this.idTransactionDonation = idTransactionDonation;
    }

    public String getAIDDonation() {
        return aIDDonation;
    }

    public void setAIDDonation(String aIDDonation) {
        this.aIDDonation = aIDDonation;
    }

    public String getIdDonation() {
        return idDonation;
    }

    public void setIdDonation(String idDonation) {
        this.idDonation = idDonation;
    }

}
