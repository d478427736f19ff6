/*
 * Command-line demo that registers PrintJob under args[0] with cron args[1] and lets it print its
 * data for five seconds. It then re-registers the same name with cron args[2], waits again,
 * removes the job and shuts the scheduler down.
 */
package org.quartz.rm.jobs;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.impl.StdSchedulerFactory;

/** Plays a caller. Arguments: name cron secondCron [key=value ...] */
public class Example {

  public static class PrintJob implements Job {
    public void execute(JobExecutionContext context) {
      System.out.println(new Date() + " " + context.getJobDetail().getJobDataMap().getWrappedMap());
    }
  }

  public static void main(String[] args) throws Exception {
    Map<String,String> jobMap = new HashMap<>();
    for (int i = 3; i < args.length; i++) {
      // Limit 2 keeps any later '=' inside the value, and an argument without '=' makes entry[1]
      // throw.
      String[] entry = args[i].split("=", 2);
      jobMap.put(entry[0], entry[1]);
    }
    // Set after the loop, so these keys override same-named pairs from the arguments.
    jobMap.put("name", args[0]);
    jobMap.put("scheduleTime", args[1]);
    CronJobsConstructor.registerJob(jobMap, PrintJob.class.getName());
    Thread.sleep(5000);

    // Reuses the same map, so the extra data is kept and only the cron changes.
    jobMap.put("scheduleTime", args[2]);
    CronJobsConstructor.registerJob(jobMap, PrintJob.class.getName());
    Thread.sleep(5000);

    CronJobsConstructor.removeJob(args[0]);
    StdSchedulerFactory.getDefaultScheduler().shutdown();
  }
}
