/*
 * Records the tasks that run operators using UDFs, as a comma-separated list of task ids in the
 * config. If any such operator sits in a map task, it logs a warning and throws a rerun exception
 * instead, leaving the config unchanged.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler;

import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class SessionUdfHandler implements Handler {

  public static final Handler INSTANCE = new SessionUdfHandler();

  @Override
  public void execute(PotConverter.ConvertContext convertContext) {
    Set<String> operatorsWithUdf = convertContext.getOperatorsWithUdf();
    Multimap<String, Pot.Task.Builder> op2TaskMap = convertContext.getOpId2TaskMap();

    // Null or empty operator sets leave the config untouched.
    if (operatorsWithUdf != null && !operatorsWithUdf.isEmpty()) {
      // A set, so a task holding several UDF operators is listed once; the list order is not
      // fixed.
      Set<String> tasks = Sets.newHashSet();

      for (String opId : operatorsWithUdf) {
        op2TaskMap.get(opId).forEach(t -> {
          if (t.getId().startsWith("M")) {
            String warning = "SESSION2 fallback from service mode to offline mode since there is udf in the map task";
            convertContext.getOdpsRelContext().getLogger().warn("SESSION2_FALLBACK", warning);
            throw OdpsRelOptUtils.getSqlRerunExceptionForSession(warning,
                convertContext.getOdpsRelContext().getConfig().enableShortQueryAcceleration());
          }

          tasks.add(t.getId());
        });
      }

      convertContext.getOdpsRelContext().getConfig().set(
          "odps.sql.contain.udf.tasks", StringUtils.join(tasks, ","));
    }
  }
}
