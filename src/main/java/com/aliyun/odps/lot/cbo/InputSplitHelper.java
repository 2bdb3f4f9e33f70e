/*
 * Runs input splitting on an execution plan and wraps the result in a CboPhysicalPlan. When new
 * jobconf generation is enabled and the config is not offline, splitInput adds a relative id to
 * the plan's environment, and for INF plans an odps2 enforce flag. It then hands the plan to
 * DisruptorSplitInfoGenerator, and a PlanDetail reads the generator's partition details and map
 * masks. On failure, checkJobconf2AndThrowException either throws or returns; when it returns, the
 * odps2 flag is switched to false and the plan comes back with no detail. In other cases the plan
 * passes through unchanged, except that INF plans are rejected when new jobconf generation is off.
 */
package com.aliyun.odps.lot.cbo;

import alsario.odps.pot.Pot.ExecutionPlan;
import alsario.odps.pot.Pot.ExecutionPlan.Environment;

import com.aliyun.odps.compiler.meta.QueryContext;
import com.aliyun.odps.lot.cbo.plan.splitting.SplittingLogger;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DisruptorSplitInfoGenerator;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.vpc.AliHyperVpcRuntimeException;
import com.aliyun.odps.lot.cbo.planner.ModifySettingException;
import com.aliyun.odps.optimizer.ExstorePartitionDetail;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.aliyun.odps.optimizer.PlanDetail;
import com.aliyun.odps.optimizer.PlannerContext;
import com.aliyun.odps.profiling.MetaProfiling;
import com.aliyun.odps.sql.rerun.SqlRerunException;
import com.aliyun.odps.sql.rerun.SqlRerunReason;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class InputSplitHelper {

  private static final Log LOG = LogFactory.getLog(InputSplitHelper.class);

  static CboPhysicalPlan splitInput(ExecutionPlan pot, OdpsRelContext odpsRelContext,
                                    PlannerContext ctx) {
    boolean infVersion = PotUtil.isINFVersion(pot);

    if (odpsRelContext != null && odpsRelContext.getConfig().enableNewGenJobConf() && !odpsRelContext.getConfig().isOffline()) {
      String inst =
          odpsRelContext.getConfig().get("odps.task.instance.name", "");
      SplittingLogger logger = new SplittingLogger(inst, odpsRelContext.getLogger().getLogger());
      final String iid =
          odpsRelContext.getConfig().get("odps.task.instance.name", "");
      PlanDetail detail = null;
      try {
        logger.info("start splitting");
        // The split dump directory is created up front. A failed mkdirs aborts splitting and goes
        // to the generic handler below, which may still fall back.
        String dumpDirPath = ctx.getScratchDir().getScratchSplitDir();
        File dumpDir = new File(dumpDirPath);
        if (!dumpDir.exists()) {
          boolean result = dumpDir.mkdirs();
          if (!result) {
            throw new RuntimeException(String.format("Make dir %s failed.", dumpDir));
          }
        }

        try {
          QueryContext qContext = ctx.getQueryContext();
          // The id joins project, user, employee id and instance name; for example, project p,
          // user u, id 7 and instance i give p$u$7~SQL$i.
          String relativeId = String.format("%s$%s$%s~SQL$%s", qContext.getProject(),
              qContext.getUser(), qContext.getEmpId(), inst);
          pot = pot.toBuilder()
              .addEnvironment(ExecutionPlan.Environment.newBuilder().setKey("odps.sql.relative.id")
                  .setValue(relativeId))
              .build();
        } catch (Exception e){
          logger.info("failed to gen relative id", e.getMessage());
        }

        // 强制设置odps2标
        if (infVersion
            && pot.getEnvironmentList().stream().noneMatch(p -> p.getKey().equalsIgnoreCase("odps.sql.jobconf.odps2.enforce"))) {
          // The flag is added only when no key matches case-insensitively, so an enforce flag
          // already in the plan is kept as it is.
          pot = pot.toBuilder()
              .addEnvironment(ExecutionPlan.Environment.newBuilder().setKey("odps.sql.jobconf.odps2.enforce")
                  .setValue("true"))
              .build();
        }

        long start = System.currentTimeMillis();

        DisruptorSplitInfoGenerator gen = new DisruptorSplitInfoGenerator(logger,ctx.getQueryContext());
        // The generator returns a new plan that replaces pot, and the profiling scope is closed
        // even if generation throws.
        try (MetaProfiling metaprofiler = MetaProfiling.split(LOG)) {
          pot = gen.generate(pot, dumpDirPath);
        }

        Map<String,String> summary = gen.getSummary();
        long time = System.currentTimeMillis() - start;

        String metrics = new Gson().toJson(summary);

        // Each getter delegates to gen when it is called, so the detail reflects the generator's
        // state at query time.
        detail = new PlanDetail() {
          @Override
          public List<ExstorePartitionDetail> getExstorePartitionDefail() {
            return gen.getExstorePartDetail();
          }
          @Override
          public Map<String, BitSet> getMapMasks() {
            return gen.getMapTasks();
          }
        };

        logger.info("Splitting-Time(ms)", time, "Summary", metrics);
        logger.info("GetSplittingMetrics", metrics);

      } catch (ModifySettingException ex){
        // Rethrown untouched so the caller can optimize again with changed settings; it bypasses
        // the fallback decision below.
        logger.info("Update setting and optimize again. " + ex.toString());
        throw ex;
      } catch (Exception e) {
        LOG.warn(org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
        logger.info(iid,
            String.format("Instance:%s, Splitting-Exception:%s", iid, ExceptionUtils.getStackTrace(e)));
        // If this returns instead of throwing, the plan falls back to the old jobconf and detail
        // stays null.
        checkJobconf2AndThrowException(
            odpsRelContext.getConfig(), e, pot, ctx.getScratchDir().getScratchSplitDir());
        // updateFlag only changes an existing entry; a plan without an odps2 flag is returned as
        // is.
        pot = updateFlag("odps.sql.jobconf.odps2", "false", pot);
      }

      return new CboPhysicalPlan(pot, detail);
    } else if (infVersion && !odpsRelContext.getConfig().enableNewGenJobConf()) {
      //inf pot requires odps2 jobconf enabled
      throw new RuntimeException(
          "INF version table/partition is only supported when odps.sql.jobconf.odps2 enabled");
    } else {
      return new CboPhysicalPlan(pot, null);
    }
  }

  /**
   * The order of checks sets priority. VPC errors and FailFastException always throw. Next, an
   * enforced new jobconf rethrows, and then DAG2 requests a rerun with odps2 disabled. If none of
   * these applies, the method returns normally. The first three cases dump the plan before
   * throwing.
   */
  static void checkJobconf2AndThrowException(OptimizerConfig config, Throwable e, ExecutionPlan executionPlan,
                                             String dumpDir) {
    if (e instanceof AliHyperVpcRuntimeException) {
      dumpPotFile(executionPlan, dumpDir);
      throw (AliHyperVpcRuntimeException) e;

    } else if (e instanceof FailFastException) {
      // 非常明确的不走fallback的case，快速失败
      dumpPotFile(executionPlan, dumpDir);
      throw new RuntimeException(e);

    } else if (config.enforceEnableNewGenJobConf()) { // 强制使用新Jobconf
      if (e instanceof RuntimeException) {
        dumpPotFile(executionPlan, dumpDir);
        throw (RuntimeException) e;
      }
      dumpPotFile(executionPlan, dumpDir);
      throw new RuntimeException(e);
    } else if (config.enableDag2()) {
      // only odps2 disabled, 未强制开启odps2
      Map<String, String> action = new HashMap<>();
      // The rerun action asks for the same query with the odps2 jobconf off and carries the stack
      // trace as its reason.
      action.put("odps.sql.jobconf.odps2", "false");
      SqlRerunReason sqlRerunReason =
          new SqlRerunReason(SqlRerunReason.RerunType.DAG2, action,
              ExceptionUtils.getStackTrace(e)).disableDag2();
      throw new SqlRerunException(sqlRerunReason, e);
    }
  }

  /**
   * Returns a rebuilt plan in which the first case-insensitive match of key is set to val; the
   * passed plan object is left as it was.
   */
  private static ExecutionPlan updateFlag(String key, String val, ExecutionPlan executionPlan) {
    int idx = findFlagIndex(key, executionPlan.getEnvironmentList());
    if (idx < 0) {
      LOG.warn("can't find flag:" + key + " in pot.");
      return executionPlan;
    }
    // 需要更新flags
    Environment.Builder builder = executionPlan.getEnvironmentList().get(idx).toBuilder()
        .setValue(val);
    executionPlan = executionPlan.toBuilder().setEnvironment(idx, builder.build())
        .build();
    LOG.warn("update flag:" + key + " to " + val);
    return executionPlan;
  }

  /**
   * Linear scan that returns the index of the first key equal to key ignoring case, or -1 when
   * none matches, including for an empty list.
   */
  private static int findFlagIndex(String key, List<Environment> flags) {
    for (int i = 0; i < flags.size(); ++i) {
      final Environment env = flags.get(i);
      if (env.getKey().equalsIgnoreCase(key)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Best effort: writes the plan's text form to pot.txt in dir, overwriting any existing file, and
   * swallows write and close errors so the caller's own exception is the one that surfaces.
   */
  private static void dumpPotFile(ExecutionPlan plan, String dir) {
    if (plan == null) {
      return;
    }
    FileOutputStream fs = null;
    try {
      fs = new FileOutputStream(dir + "/pot.txt");

      fs.write(plan.toString().getBytes());
    } catch (IOException e) {
      // ignore
    } finally {
      if (fs != null) {
        try {
          fs.close();
        } catch (IOException ignored) {
        }
      }
    }
  }
}
