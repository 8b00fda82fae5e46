/*
 * Contract for a receiver of AlipayEvent that reports which event type string it handles.
 */
package me.torvilix.epos.hardware.alipay.event;

public abstract interface IAlipayEventHandler
{
  public abstract String getEventType();
  
  public abstract void handleEvent(AlipayEvent event);
}
