/*
 * Gives handlers no event type and a handleEvent that does nothing, for subclasses to override.
 */
package me.torvilix.epos.hardware.alipay.event;

public class AbstractAlipayEventHandler
  implements IAlipayEventHandler
{
  public String getEventType()
  {
    return null;
  }
  
  public void handleEvent(AlipayEvent event) {}
}
