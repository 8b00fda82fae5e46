package me.torvilix.epos.hardware.adyen.response.sale;

/**
 * Result is Success, Failure or Partial; ErrorCondition is set when it is not Success.
 */
public class Response {
    public String result;
    public String errorCondition;
}
