/*
 * Reads the HBO plan JSON string into plan objects: task resources from "TaskResource" or
 * "TaskResource2", a dynamic filter plan from "DynamicFilter", and operator statistics from
 * "OperatorStats". A task resource section holds either one plan keyed by job id or several plans
 * under keys containing "plan". The first plan with an entry for the job id that fits the request
 * is returned. The exact form also requires the plan's task names to equal the current task list
 * and marks the result fully matched, while the "TaskResource2" form accepts any plan with the job
 * id and leaves it approximate.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler.hbo;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HBOPlanParser {

  private static final Logger LOG = LoggerFactory.getLogger(HBOPlanParser.class);
  public static final String TASK_RESOURCE = "TaskResource";
  private static final String PLAN = "plan";
  private static final String ATTRIBUTE = "Attribute";
  private static final String TASK = "Task";

  public static final String TASK_RESOURCE2 = "TaskResource2";
  public static final String DF = "DynamicFilter";
  public static final String OPERATOR_STATS = "OperatorStats";

  /**
   * Every value under "DynamicFilter" must be a JSON string. Returns null when the section is
   * absent, and a plan with no entries when no entry lists a consumer.
   */
  public static DynamicFilterPlan parseDynamicFilter(String hboPlanStr){
    Gson gson = new Gson();
    JsonObject js = gson.fromJson(hboPlanStr, JsonObject.class);
    if (js.has(DF)) {
      js = (JsonObject) js.get(DF);
      DynamicFilterPlan dynamicFilterPlan = new DynamicFilterPlan();
      for (Map.Entry<String, JsonElement> entry : js.entrySet()) {
        String sign = entry.getKey().toString();
        String info = ((JsonPrimitive) entry.getValue()).getAsString();
        dynamicFilterPlan.addDynamicFilterInfo(sign, info);
      }
      return dynamicFilterPlan;
    } else {
      return null;
    }
  }

  /**
   * Any exception here, such as malformed JSON or a non-object section, is logged and turned into
   * null; the other parse methods shown do not catch.
   */
  public static OperatorStatsPlan parseOperatorStats(String hboPlanStr) {
    Gson gson = new Gson();
    try {
      JsonObject js = gson.fromJson(hboPlanStr, JsonObject.class);
      if (js.has(OPERATOR_STATS)) {
        js = (JsonObject) js.get(OPERATOR_STATS);
        OperatorStatsPlan operatorStatsPlan =
            OperatorStatsPlan.createGson().fromJson(js.toString(), OperatorStatsPlan.class);
        return operatorStatsPlan;
      }
    } catch (Exception e) {
      LOG.info("parseOperatorStats encounter a exception: " + e.getMessage());
    }
    return null;
  }

  /**
   * Parse hbo and return HBOTaskPlan.
   * @param hboPlanStr content of hbo plan
   * @param jobId jobId of current instance
   * @param taskNames names of tasks in current instance
   * @return hbo plan
   */
  public static HBOTaskPlan parse(String hboPlanStr, String jobId, List<String> taskNames) {
    return parse(hboPlanStr, jobId, taskNames, false);
  }

  /**
   * Parse hbo and return HBOTaskPlan if signature matched.
   * @param hboPlanStr content of hbo plan
   * @param jobId jobId of current instance
   * @return hbo plan
   */
  public static HBOTaskPlan parse(String hboPlanStr, String jobId) {
    return parse(hboPlanStr, jobId, null, true);
  }

  /**
   * Without parseVersion2 and with no "TaskResource" key, the whole top-level object is used as
   * the task resource section. With parseVersion2, a missing "TaskResource2" key gives null.
   */
  private static HBOTaskPlan parse(String hboPlanStr, String jobId,
      List<String> taskNames, boolean parseVersion2) {
    Gson gson = new Gson();
    JsonObject js = gson.fromJson(hboPlanStr, JsonObject.class);
    if (!parseVersion2 && js.has(TASK_RESOURCE)) {
      js = (JsonObject) js.get(TASK_RESOURCE);
    } else if (parseVersion2) {
      if (!js.has(TASK_RESOURCE2)) {
        return null;
      }
      js = (JsonObject) js.get(TASK_RESOURCE2);
    }
    // An empty section gives null, and this check also guards isMultiPlan, which reads the first
    // key.
    if (js.size() == 0) {
      return null;
    }
    // Example: {"plan1": {...}, "plan2": {...}} is searched in the object's entry order, and the
    // first plan that yields a result wins.
    if (isMultiPlan(js)) {
      for (Map.Entry<String, JsonElement> entry : js.entrySet()) {
        JsonObject item = (JsonObject) entry.getValue();
        HBOTaskPlan hboTaskPlan = getHBOTaskPlan(item, jobId, taskNames, parseVersion2);
        if (hboTaskPlan != null) {
          return hboTaskPlan;
        }
      }
      return null;
    } else {
      return getHBOTaskPlan(js, jobId, taskNames, parseVersion2);
    }
  }

  private static HBOTaskPlan getHBOTaskPlan(JsonObject js, String jobId,
      List<String> taskNames, boolean parseVersion2) {

    // The job id must be a key of the plan. In the exact form, the task list must also match,
    // otherwise the result is null.
    if (js.has(jobId)) {
      JsonObject plan = js.get(jobId).getAsJsonObject();
      if (parseVersion2) {
        return initialHBOPlan(plan, jobId);
      }
      if (isPlanMatched(plan, taskNames)) {
        HBOTaskPlan hboTaskPlan = initialHBOPlan(plan, jobId);
        hboTaskPlan.setFullMatched(true);
        return hboTaskPlan;
      }
    }
    return null;
  }

  /**
   * Task names come from the "Task" child when present, otherwise from the plan's own keys.
   * Example: plan tasks {M1, R2} match ["R2", "M1"] but not ["M1", "R2", "J3"], since the sizes
   * differ.
   */
  private static boolean isPlanMatched(JsonObject plan, List<String> taskNames) {
    JsonObject js = plan;
    if (js.has(TASK)) {
      js = js.getAsJsonObject(TASK);
    }
    if (js.size() != taskNames.size()) {
      return false;
    }
    for (Map.Entry<String, JsonElement> entry : js.entrySet()) {
      if (!taskNames.contains(entry.getKey())) {
        return false;
      }
    }
    return true;
  }

  /**
   * CPU, memory and instance stay -1 when absent, and HBOHandler ignores values that are not
   * positive. Running-time entries are stored under each info's alias, not under its JSON name.
   */
  private static TaskResource initialTaskResource(JsonObject res) {
    int cpu = -1;
    int mem = -1;
    int val = -1;
    if (res.has(Resource.CPU.getName())) {
      cpu = res.get(Resource.CPU.getName()).getAsInt();
    }
    if (res.has(Resource.MEMORY.getName())) {
      mem = res.get(Resource.MEMORY.getName()).getAsInt();
    }
    if (res.has(Resource.INSTANCE.getName())) {
      val = res.get(Resource.INSTANCE.getName()).getAsInt();
    }
    TaskResource.Builder builder = new TaskResource.Builder(cpu, mem, val);

    if (res.has(Resource.HISTORY_INSTANCE.getName())) {
      builder.historyInstance(res.get(Resource.HISTORY_INSTANCE.getName()).getAsInt());
    }
    if (res.has(Resource.IDEAL_DATA_SIZE.getName())) {
      builder.idealDataSize(res.get(Resource.IDEAL_DATA_SIZE.getName()).getAsInt());
    }
    if (res.has(Resource.OUTPUT_RECORDS.getName())) {
      builder.outputRecords(res.get(Resource.OUTPUT_RECORDS.getName()).getAsDouble());
    }
    if (res.has(Resource.OUTPUT_BYTES.getName())) {
      builder.outputBytes(res.get(Resource.OUTPUT_BYTES.getName()).getAsDouble());
    }
    Map<String, Integer> runningTime = Maps.newHashMap();
    Resource.TASK_RUNTIME_INFO.forEach(info -> {
      if (res.has(info.getName())) {
        runningTime.put(info.getAlias(), res.get(info.getName()).getAsInt());
      }
    });
    builder.runningTime(runningTime);
    return builder.build();
  }

  /**
   * When the plan has an "Attribute" key, tasks come only from its "Task" child, and a plan
   * without that child yields an empty HBOTaskPlan. Otherwise every key of the plan is taken as a
   * task name.
   */
  private static HBOTaskPlan initialHBOPlan(JsonObject plan, String jobId) {
    HBOTaskPlan hboTaskPlan = new HBOTaskPlan();
    JsonObject task = plan;
    if (plan.has(ATTRIBUTE)) {
      task = plan.has(TASK) ? plan.getAsJsonObject(TASK) : null;
    }
    if (task == null)
      return hboTaskPlan;

    for (Map.Entry<String, JsonElement> entry : task.entrySet()) {
      String name = entry.getKey().toString();
      JsonObject res = (JsonObject) entry.getValue();
      hboTaskPlan.addTaskResource(jobId, name, initialTaskResource(res));
    }
    return hboTaskPlan;
  }

  /**
   * Decides from the first key only, and needs a non-empty object. A first key such as "plan0"
   * means several plans, while a job id key means one plan.
   */
  public static boolean isMultiPlan(JsonObject hboPlan) {
    return hboPlan.entrySet().iterator().next().getKey().indexOf(PLAN) >= 0;
  }

  /**
   * Example: "M1" counts as a map task and "R2_1" does not.
   */
  public static boolean isMapTask(String taskName) {
    return taskName.startsWith("M");
  }
}
