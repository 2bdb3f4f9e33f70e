package com.aliyun.odps.compiler.util;

import com.aliyun.odps.compiler.DataJob;
import com.aliyun.odps.compiler.DataTask;
import com.aliyun.odps.compiler.ExecutionPlan;
import com.aliyun.odps.compiler.RelNodeExecutionPlan;
import com.aliyun.odps.compiler.compiler.CodeOutput;
import com.aliyun.odps.compiler.compiler.CompileCommand;
import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Small helpers shared by the compiler's tools.
 */
public final class Utils {

  private Utils() {
  }

  /**
   * A modifiable list holding the given elements.
   */
  @SafeVarargs
  public static <T> List<T> asList(T... elems) {
    // Copied into an ArrayList because Arrays.asList alone is fixed-size; asList() with no
    // arguments gives an empty modifiable list.
    return new ArrayList<>(Arrays.asList(elems));
  }

  /**
   * The hex MD5 digest of a file's content.
   */
  public static String digest(File file) throws IOException {
    // The stream is read to the end and closed even when hashing throws.
    try (InputStream in = new FileInputStream(file)) {
      return DigestUtils.md5Hex(in);
    }
  }

  /**
   * The Calcite plan that a compile for the rel_plan format left on its tasks, for the command's
   * optimize target; null when the command produced none.
   */
  public static Object getRelPlan(CompileCommand cmd) {
    CodeOutput output = cmd.getOutput().getCodeOutput("rel_plan");
    if (output == null || !(output.getCode() instanceof DataJob)) {
      return null;
    }
    DataTask root = ((DataJob) output.getCode()).getRoot();
    // The visited set stops the search from entering a task twice, whether reached along several
    // dependency paths or through a cycle.
    return findRelPlan(root, cmd.getOptimizeTarget().name(), new HashSet<>());
  }

  private static Object findRelPlan(DataTask task, String target, Set<DataTask> visited) {
    // add returns false for a task already seen, which ends the search there.
    if (task == null || !visited.add(task)) {
      return null;
    }
    ExecutionPlan plan = task.getRelPlan(target);
    // Any other kind of ExecutionPlan on a task is ignored, and the search goes on into its
    // dependencies.
    if (plan instanceof RelNodeExecutionPlan) {
      return ((RelNodeExecutionPlan) plan).getRoot();
    }
    if (task.getDependencies() != null) {
      for (DataTask dep : task.getDependencies()) {
        // Depth-first in dependency order: the first task found with a plan wins, even if other
        // tasks have one.
        Object found = findRelPlan(dep, target, visited);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
