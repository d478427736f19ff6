/*
 * Registers and removes cron-scheduled Quartz jobs through one scheduler taken from a shared
 * static factory. The job map's "name" entry is the key name for both the job and its trigger, in
 * fixed job and trigger groups. Registering a name that already has a trigger replaces the job and
 * reschedules that trigger instead of adding a second one.
 */
package org.quartz.rm.jobs;

import java.util.Map;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

public class CronJobsConstructor {

  private static SchedulerFactory sf   = new StdSchedulerFactory();

  private static String           CRONJOB_GROUP_NAME = "Group";

  private static String           CRONTRIGGER_GROUP_NAME   = "Trigger";

  /**
   * 
   * @param jobMap: Map containing the job data you want it to pass to the job
   * @param jobClass: Fully qualified class name of the job, package + class
   * @throws Exception
   */
  public static void registerJob(Map<String,String> jobMap, String jobClass) throws Exception {
    Class job = null;
    
    try{
      // An unknown class name fails here with ClassNotFoundException, before the scheduler is
      // touched.
      job = Class.forName(jobClass);
    }catch(ClassNotFoundException ex){
      throw ex;
    }
    
    try {
      // setup scheduler
      Scheduler scheduler = sf.getScheduler();

      // setup job
      JobDetail jobDetail = 
          JobBuilder.newJob(job)
          .withIdentity(jobMap.get("name"), CRONJOB_GROUP_NAME)
          .build();
          
      // Pass the map entries to the job
      JobDataMap jobDataMap = jobDetail.getJobDataMap();
      // Every map entry, "name" and "scheduleTime" included, is copied into the job's data.
      jobDataMap.putAll(jobMap);

      // setup trigger
      TriggerKey triggerKey = TriggerKey.triggerKey(jobMap.get("name"), CRONTRIGGER_GROUP_NAME);
      // An existing trigger under this name decides between first registration and update.
      CronTrigger cronTrigger = (CronTrigger) scheduler.getTrigger(triggerKey);

      if (cronTrigger == null) {
        cronTrigger = 
            TriggerBuilder.newTrigger()
            .withIdentity(jobMap.get("name"),CRONTRIGGER_GROUP_NAME)
            .withSchedule(
                CronScheduleBuilder.cronSchedule(jobMap.get("scheduleTime")))
                .build();
        // First registration stores the job and its new cron trigger together.
        scheduler.scheduleJob(jobDetail, cronTrigger);
      } else {
          cronTrigger = cronTrigger
                .getTriggerBuilder()
                .withIdentity(triggerKey)
                .startNow()
                .withSchedule(
                  CronScheduleBuilder
                      .cronSchedule(jobMap.get("scheduleTime")))
                .build();

        // With replace set to true, the stored job is overwritten so the new data map takes effect
        // before the trigger is rescheduled.
        scheduler.addJob(jobDetail, true, true);
        scheduler.rescheduleJob(triggerKey, cronTrigger);
      }

      // The scheduler is started only while it has not been shut down.
      if (!scheduler.isShutdown()) {
        scheduler.start();
      }
    } catch (SchedulerException e) {
      throw e;
    }
  }
  
  public static void removeJob(String name) throws Exception{
    try{
      Scheduler sched = sf.getScheduler();

      // These keys must match the name and groups used by registerJob, or nothing is found to
      // remove.
      TriggerKey triggerKey = TriggerKey.triggerKey(name, CRONTRIGGER_GROUP_NAME);
      JobKey jobKey = JobKey.jobKey(name, CRONJOB_GROUP_NAME);
      
      //stop the trigger
      sched.pauseTrigger(triggerKey);
      //remove it from the scheduler
      sched.unscheduleJob(triggerKey);
      //finally, remove the job
      sched.deleteJob(jobKey);
    }catch(SchedulerException ex){
      throw ex;
    }
  }
}
