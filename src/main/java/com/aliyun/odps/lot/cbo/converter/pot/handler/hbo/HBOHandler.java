/*
 * Applies a history-based resource plan, read from the optimizer config, to the converted tasks by
 * filling in memory, CPU, ideal data size or parallelism that a task does not already set. execute
 * first tries a plan that fully matches the current task ids. Failing that, and if partial apply
 * is allowed, it tries an approximate plan whose task entries are reached through a
 * task-id-to-signature map in the config. apply records the outcome in applyKind and collects the
 * ids of tasks whose instance count it set, and close writes these outcomes back into the config.
 * This state is filled by execute and never reset.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler.hbo;

import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;
import com.aliyun.odps.lot.cbo.converter.pot.handler.Handler;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HBOHandler implements Handler {

  /**
   * Records tasks whose instance number is set by HBO.
   * Format: taskName1,taskName2,...
   */
  public static final String ODPS_OPTIMIZER_TASKS_INSTANCES_SET_BY_HBO = "odps.optimizer.tasks.instance.set.by.hbo";
  /**
   * Set by close to "true" after a full match, or to "partial" after an approximate match that
   * applied at least one task; left unset otherwise.
   */
  public static final String ODPS_OPTIMIZER_HBO_PLAN_APPLIED = "odps.optimizer.hbo.plan.applied"; // true or partial
  /**
   * Receives a JSON object that maps map-task ids to their history instance counts. It is written
   * only for fully matched plans.
   */
  private static final String ODPS_OPTIMIZER_HBO_HISTORY_INSTANCE_LIST = "odps.optimizer.hbo.history.instance.list";

  /**
   * Outcome of apply. NORMAL means a fully matched plan, PARTIAL means an approximate plan matched
   * at least one task, and NONE means nothing was applied.
   */
  enum ApplyKind {
    NORMAL,
    PARTIAL,
    NONE
  };

  private static final Log LOG = LogFactory.getLog(HBOHandler.class);

  private List<String> instanceSetByHBO;
  private Map<String, Integer> allHistoryInstance;
  private ApplyKind applyKind;

  public HBOHandler() {
    instanceSetByHBO = Lists.newArrayList();
    allHistoryInstance = Maps.newHashMap();
    applyKind = ApplyKind.NONE;
  }

  @Override
  public void execute(PotConverter.ConvertContext convertContext) {
    OdpsRelContext odpsRelContext = convertContext.getOdpsRelContext();
    if (!odpsRelContext.getConfig().enableNewGenJobConf()) return;

    if (!odpsRelContext.getConfig().isHBOPlanAvailable()) {
      LOG.info("Skip hbo optimization! Maybe hbo has been shut down or hbo plan is expired.");
      return;
    }

    // These ids are what the full match compares against the task keys of the plan.
    List<String> taskNames = Lists.newArrayList();
    for (Pot.Task.Builder task : convertContext.getAllTasks()) {
      assert !task.getId().isEmpty();
      taskNames.add(task.getId());
    }

    String jobId = odpsRelContext.getConfig().getJobId();
    String hboPlanStr = odpsRelContext.getConfig().getHBOPlan();

    HBOTaskPlan hboTaskPlan = null;
    // A parse failure is only logged and leaves hboTaskPlan null, so the partial path below can
    // still run.
    try {
      hboTaskPlan = HBOPlanParser.parse(hboPlanStr, jobId, taskNames);
    } catch (RuntimeException e) {
      LOG.warn("Skip hbo optimization due to exception happened when initialing hbo: " + e.getMessage());
    }

    OptimizerConfig config = odpsRelContext.getConfig();
    // The partial path runs only when the full match failed, partial apply is enabled and the
    // job's priority is not blacklisted. If that parse also yields nothing, the method returns
    // without touching the tasks or the config.
    if (hboTaskPlan == null && config.enablePartialApply() && !config.isInPriorityBlackList(config.getPriorityBlackListOfHBOPartialApply())) {
      try {
        hboTaskPlan = HBOPlanParser.parse(hboPlanStr, jobId);
      } catch (RuntimeException e) {
        LOG.warn("Skip partial hbo optimization due to exception happened when initialing hbo: " + e.getMessage());
      }
      if (hboTaskPlan == null) {
        LOG.info("Skip partial hbo optimization due to mismatched signature.");
        return;
      }
    }

    // When partial apply is off and the full match failed, the plan is null and everything is
    // skipped, close included.
    if (hboTaskPlan != null) {
      apply(convertContext.getAllTasks(), odpsRelContext, hboTaskPlan);
      // The plan is handed to the convert context only when applyKind marks it as applied.
      if (applyKind == ApplyKind.NORMAL || applyKind == ApplyKind.PARTIAL) {
        convertContext.setHboTaskPlan(hboTaskPlan);
      }
      close(odpsRelContext);
    }
  }

  private void apply(List<Pot.Task.Builder> tasks, OdpsRelContext odpsRelContext, HBOTaskPlan hboTaskPlan) {
    String jobId = odpsRelContext.getConfig().getJobId();
    boolean enableAggressivePartialApply = odpsRelContext.getConfig().enableAggressivePartialApply();
    Map<String, String> taskId2Sign = Maps.newHashMap();
    // An approximate plan is keyed by task signature instead of task id. With no signature map in
    // the config nothing is applied, and applyKind keeps its previous value.
    if (!hboTaskPlan.getFullMatched()) {
      String taskSign = odpsRelContext.getConfig().get("odps.optimizer.task.signature", "");
      if (taskSign.isEmpty()) {
        return;
      }
      taskId2Sign = new Gson().fromJson(taskSign, new TypeToken<Map<String, String>>(){}.getType());
    }
    boolean hasMatch = false;
    for (Pot.Task.Builder task : tasks) {
      boolean allowHbo = true;
      String taskId = null;
      // For an approximate plan, non-map tasks (ids not starting with "M") qualify only when
      // aggressive partial apply is on, while map tasks always do. A task missing from the
      // signature map gets a null taskId, which hasPlan reports as absent.
      if (!hboTaskPlan.getFullMatched()) {
        taskId = taskId2Sign.get(task.getId());
        if (!HBOPlanParser.isMapTask(task.getId())) {
          allowHbo &= enableAggressivePartialApply;
        }
      } else {
        taskId = task.getId();
      }

      if (!allowHbo) continue;
      if (hboTaskPlan.hasPlan(jobId, taskId)) {
        apply(task, jobId, taskId, hboTaskPlan);
        hasMatch = true;
      }
    }
    // A full match counts as NORMAL even if no task had a plan entry; hasMatch matters only for
    // approximate plans.
    if (hboTaskPlan.getFullMatched()) {
      applyKind = ApplyKind.NORMAL;
    } else if (hasMatch) {
      applyKind = ApplyKind.PARTIAL;
    }
  }

  /**
   * Values already set on the task win, and plan values are used only when positive because the
   * parser stores -1 for absent fields. The instance value becomes the ideal data size for map
   * tasks and the parallelism for all other tasks, so each call adds the task id to
   * instanceSetByHBO at most once.
   */
  private void apply(Pot.Task.Builder task, String jobId, String taskId, HBOTaskPlan hboTaskPlan) {
    if (!task.hasMemory()) {
      int mem = hboTaskPlan.getMemory(jobId, taskId);
      if (mem > 0) {
        task.setMemory(mem);
      }
    }
    if (!task.hasCpu()) {
      int cpu = hboTaskPlan.getCpu(jobId, taskId);
      if (cpu > 0) {
        task.setCpu(cpu);
      }
    }
    if (!task.hasIdealDataSize() && HBOPlanParser.isMapTask(task.getId())) {
      int val = hboTaskPlan.getInstance(jobId, taskId);
      if (val > 0) {
        task.setIdealDataSize(val);
        instanceSetByHBO.add(task.getId());
      }
    }
    if (!task.hasParallelism() && !HBOPlanParser.isMapTask(task.getId())) {
      int val = hboTaskPlan.getInstance(jobId, taskId);
      if (val > 0) {
        task.setParallelism(val);
        instanceSetByHBO.add(task.getId());
      }
    }
    // History instances are recorded only for fully matched plans, where taskId is the task's own
    // id.
    if (hboTaskPlan.getFullMatched()) {
      addHistoryInstance(jobId, taskId, hboTaskPlan);
    }
  }

  private void addHistoryInstance(String jobId, String taskId, HBOTaskPlan hboTaskPlan) {
    // Only map tasks with a positive history count are kept.
    if (HBOPlanParser.isMapTask(taskId)) {
      int historyInstance = hboTaskPlan.getHistoryInstance(jobId, taskId);
      if (historyInstance > 0) {
        allHistoryInstance.put(taskId, historyInstance);
      }
    }
  }

  private void close(OdpsRelContext odpsRelContext) {
    switch (applyKind) {
      case NORMAL:
        LOG.info("The job is fully optimized by HBO(job-wise).");
        odpsRelContext.getConfig().set(ODPS_OPTIMIZER_HBO_PLAN_APPLIED, "true");
        break;
      case PARTIAL:
        LOG.info("The job is partially optimized by HBO(task-wise).");
        odpsRelContext.getConfig().set(ODPS_OPTIMIZER_HBO_PLAN_APPLIED, "partial");
        break;
      default:
    }
    // The history list is written only when at least one instance count was set from the plan,
    // even if history counts were collected. Example: ids M1 and R2 are stored as "M1,R2".
    if (!instanceSetByHBO.isEmpty()) {
      String taskWithHBO = StringUtils.join(instanceSetByHBO, ",");
      odpsRelContext.getConfig().set(ODPS_OPTIMIZER_TASKS_INSTANCES_SET_BY_HBO, taskWithHBO);
      LOG.info("Fuxi tasks whose degree of parallelism are set by HBO: " + taskWithHBO);

      // record history instance numbers of map tasks
      if (!allHistoryInstance.isEmpty()) {
        odpsRelContext.getConfig().set(ODPS_OPTIMIZER_HBO_HISTORY_INSTANCE_LIST, new Gson().toJson(allHistoryInstance));
      }
    }
  }
}
