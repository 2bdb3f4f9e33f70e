package com.aliyun.odps.lot.cbo.converter.pot.handler.hbo;

import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;
import com.aliyun.odps.lot.cbo.converter.pot.handler.Handler;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.optimizer.GsonUtils;

import org.apache.calcite.rel.RelNode;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives every task a signature that does not depend on the task numbering, so that a history
 * (HBO) plan of an earlier run of a changed script can still be matched task by task.
 *
 * <p>A task's signature is the MD5 of the sorted operator signatures of the nodes it runs,
 * prefixed with the task kind letter (M, R, J, ...). Tasks none of whose nodes has a signature
 * get none. The mapping is kept in the convert context and written, as a JSON object
 * task id to signature, under {@value #TASK_SIGNATURE_KEY}; HBOHandler and
 * DynamicParallelismHandler read it when a plan matches only by signature.
 */
public class TaskSignatureHandler implements Handler {
  public static final Handler INSTANCE = new TaskSignatureHandler();

  public static final String TASK_SIGNATURE_KEY = "odps.optimizer.task.signature";

  private static final Log LOG = LogFactory.getLog(TaskSignatureHandler.class);

  private TaskSignatureHandler() {
  }

  @Override
  public void execute(PotConverter.ConvertContext convertContext) {
    OdpsRelContext odpsRelContext = convertContext.getOdpsRelContext();
    // Insertion order keeps the JSON in task order.
    Map<String, String> taskId2Sign = new LinkedHashMap<>();
    for (Pot.Task.Builder task : convertContext.getAllTasks()) {
      // A task missing from the task-to-node map passes null nodes and gets no signature.
      String sign = signatureOf(task, convertContext.getTask2RelNode().get(task));
      if (sign != null) {
        taskId2Sign.put(task.getId(), sign);
      }
    }
    convertContext.setTaskId2Sign(taskId2Sign);
    // The setting is written only when some task has a signature, while the context mapping is set
    // even when it is empty.
    if (!taskId2Sign.isEmpty() && odpsRelContext != null && odpsRelContext.getConfig() != null) {
      odpsRelContext.getConfig().set(TASK_SIGNATURE_KEY, GsonUtils.toJson(taskId2Sign));
    }
  }

  static String signatureOf(Pot.Task.Builder task, List<RelNode> nodes) {
    if (nodes == null || nodes.isEmpty()) {
      return null;
    }
    List<String> parts = new ArrayList<>();
    for (RelNode node : nodes) {
      String s;
      try {
        s = OdpsRelMdUtils.getRelNodeSignatures(node);
      } catch (RuntimeException e) {
        LOG.debug("no signature for " + node + ": " + e.getMessage());
        s = null;
      }
      if (s != null && !s.isEmpty()) {
        parts.add(s);
      }
    }
    if (parts.isEmpty()) {
      return null;
    }
    // Sorting makes the signature independent of the order of nodes within the task.
    Collections.sort(parts);
    // The first letter of the id, so tasks of different kinds with the same nodes get different
    // signatures; an empty id leaves a bare "_" prefix.
    String kind = task.getId().isEmpty() ? "" : task.getId().substring(0, 1);
    // For parts "a" and "b" of an M task this gives "M_" followed by the MD5 of "a|b".
    return kind + "_" + OdpsRelMdUtils.genMD5Str(String.join("|", parts));
  }
}
