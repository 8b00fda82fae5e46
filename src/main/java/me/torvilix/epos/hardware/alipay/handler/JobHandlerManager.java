/*
 * Finds the handler for a job by its job_type, registering all four handlers the first time a
 * lookup misses.
 */
package me.torvilix.epos.hardware.alipay.handler;

import java.util.HashMap;

import me.torvilix.epos.hardware.alipay.AlipayJob;

public class JobHandlerManager
{
  private HashMap<String, IJobHandler> jobsH = new HashMap();
  
  public IJobHandler getJobHandler(AlipayJob aJob)
  {
    if (this.jobsH.containsKey(aJob.job_type)) {
      return this.jobsH.get(aJob.job_type);
    }
    // Registration runs on any miss, so an unknown job_type re-registers all four each time and
    // still returns null; a handler whose type key repeats would replace the earlier one.
    addJH(new PrecreateHandler());
    addJH(new QueryHandler());
    addJH(new RefundHandler());
    addJH(new CancelHandler());
    
    return this.jobsH.get(aJob.job_type);
  }
  
  private void addJH(IJobHandler aHandler)
  {
    this.jobsH.put(aHandler.getJobType(), aHandler);
  }
}
