/*
 * Tests CronJobsConstructor against the default Quartz scheduler by registering RecordingJob under
 * a name and cron expression, then reading what its runs push into the shared queue seen. The
 * tests check three things: a registered job runs with its map data, registering the same name
 * again swaps in new cron and data, and removal deletes both trigger ("runs", "Trigger") and job
 * ("runs", "Group").
 */
package org.quartz.rm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

public class CronJobsConstructorTest {

  /**
   * Static because Quartz builds RecordingJob itself, so runs can only report through shared
   * state; blocking so tests can wait with poll.
   */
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
    // "* * * * * ?" fires every second, so a run should land well within the five-second poll.
    CronJobsConstructor.registerJob(jobMap("runs", "* * * * * ?"), RecordingJob.class.getName());
    assertEquals("hello", seen.poll(5, TimeUnit.SECONDS));

    CronJobsConstructor.removeJob("runs");
    assertFalse(scheduler.checkExists(TriggerKey.triggerKey("runs", "Trigger")));
    assertFalse(scheduler.checkExists(JobKey.jobKey("runs", "Group")));
  }

  @Test
  public void registeringAgainReschedulesFromNowWithNewData() throws Exception {
    // Fires daily at 01:00, so it should not run during the test; the sleep and clear drop entries
    // left by earlier firings.
    CronJobsConstructor.registerJob(jobMap("moves", "0 0 1 * * ?"), RecordingJob.class.getName());
    Thread.sleep(2100);
    seen.clear();
    Map<String,String> changed = jobMap("moves", "* * * * * ?");
    changed.put("greeting", "bye");
    CronJobsConstructor.registerJob(changed, RecordingJob.class.getName());
    // With the new every-second cron, 900 ms allows roughly one firing before removal.
    Thread.sleep(900);
    CronJobsConstructor.removeJob("moves");
    assertEquals("bye", seen.poll());
    assertFalse(seen.size() > 1);
  }

  /**
   * An unresolvable job class name must surface as ClassNotFoundException.
   */
  @Test(expected = ClassNotFoundException.class)
  public void unknownJobClassThrows() throws Exception {
    CronJobsConstructor.registerJob(jobMap("missing", "* * * * * ?"), "org.example.NoSuchJob");
  }
}
