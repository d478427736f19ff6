package org.quartz.rm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

public class CronJobsConstructorTest {

  static final BlockingQueue<String> seen = new LinkedBlockingQueue<>();

  public static class RecordingJob implements Job {
    public void execute(JobExecutionContext context) {
      seen.add(context.getJobDetail().getJobDataMap().getString("greeting"));
    }
  }

  private static Map<String,String> jobMap(String name, String scheduleTime) {
    Map<String,String> jobMap = new HashMap<>();
    jobMap.put("name", name);
    jobMap.put("scheduleTime", scheduleTime);
    jobMap.put("greeting", "hello");
    return jobMap;
  }

  @Test
  public void registeredJobRunsWithItsDataUntilRemoved() throws Exception {
    Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
    CronJobsConstructor.registerJob(jobMap("runs", "* * * * * ?"), RecordingJob.class.getName());
    assertEquals("hello", seen.poll(5, TimeUnit.SECONDS));

    CronJobsConstructor.removeJob("runs");
    assertFalse(scheduler.checkExists(TriggerKey.triggerKey("runs", "Trigger")));
    assertFalse(scheduler.checkExists(JobKey.jobKey("runs", "Group")));
  }

  @Test
  public void registeringAgainReschedules() throws Exception {
    Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
    CronJobsConstructor.registerJob(jobMap("moves", "0 0 1 * * ?"), RecordingJob.class.getName());
    CronJobsConstructor.registerJob(jobMap("moves", "0 0 2 * * ?"), RecordingJob.class.getName());
    CronTrigger trigger = (CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey("moves", "Trigger"));
    assertEquals("0 0 2 * * ?", trigger.getCronExpression());
  }

  @Test(expected = ClassNotFoundException.class)
  public void unknownJobClassThrows() throws Exception {
    CronJobsConstructor.registerJob(jobMap("missing", "* * * * * ?"), "org.example.NoSuchJob");
  }
}
