/*
 * A mutable bean filled through its setters; getOutputContent leads to the receipt's lines as
 * OutputText. Missing keys leave documentQualifier and outputContent null and
 * requiredSignatureFlag false, so code that walks the lines must check outputContent and its list
 * for null.
 */
package me.torvilix.epos.hardware.adyen.response;

/**
 * One receipt copy in a PaymentResponse (DocumentQualifier CashierReceipt or CustomerReceipt).
 */
public class PaymentReceipt {
    private String documentQualifier;
    private boolean requiredSignatureFlag;
    private OutputContent outputContent;

    public String getDocumentQualifier() {
        return documentQualifier;
    }

    public void setDocumentQualifier(String documentQualifier) {
        this.documentQualifier = documentQualifier;
    }

    public boolean isRequiredSignatureFlag() {
        return requiredSignatureFlag;
    }

    public void setRequiredSignatureFlag(boolean requiredSignatureFlag) {
        this.requiredSignatureFlag = requiredSignatureFlag;
    }

    public OutputContent getOutputContent() {
        return outputContent;
    }

    public void setOutputContent(OutputContent outputContent) {
        this.outputContent = outputContent;
    }
}
