/*
 * Carries an event type string and a payload that job handlers post on the EventBus, such as the
 * parsed response on success or an error value on failure.
 */
package me.torvilix.epos.hardware.alipay.event;

public class AlipayEvent
{
  /**
   * Handlers post the literal strings rather than these constants, so changing a value here would
   * stop it matching what they send.
   */
  public static final String EVENT_PRECREATE_SUCCESS = "PRECREATE_SUCCESS";
  public static final String EVENT_CANCEL_CHECK_STATUS = "CACNEL_CHECK_STATUS";
  public static final String EVENT_CANCEL_PAYMENT_B4_SCAN = "CACNEL_PAYMENT_B4SCAN";
  public static final String EVENT_SALE_REFUND_COMPLETE = "SALE_REFUND_COMPLETE";
  public static final String EVENT_SALE_REFUND_COMPLETE_FOR_CARD = "SALE_REFUND_COMPLETE_FOR_CARD";
  public static final String EVENT_ERROR_MSG = "ERROR";
  public Object data;
  public String event_type;
  
  public AlipayEvent(String eventType, Object data)
  {
    this.event_type = eventType;
    this.data = data;
  }
}
