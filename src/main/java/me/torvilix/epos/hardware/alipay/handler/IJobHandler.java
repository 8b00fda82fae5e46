/*
 * Contract for one kind of request job: its type key, how to build its query string for a job, and
 * whether a parsed response means the job should run again.
 */
package me.torvilix.epos.hardware.alipay.handler;

import me.torvilix.epos.hardware.alipay.AlipayJob;
import me.torvilix.epos.hardware.alipay.xml.precreate.alipay;

public abstract interface IJobHandler
{
  public abstract String getJobType();
  
  public abstract String buildUrl(AlipayJob job);
  
  public abstract boolean handleAndLoop(alipay retData);
}
