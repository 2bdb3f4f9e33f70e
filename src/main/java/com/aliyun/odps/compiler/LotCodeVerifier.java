/*
 * Verifies compiled plans for the lot, midlot and pot formats and writes a text rendering of each
 * plan into the compiler output under "<format>.gv". verify accepts either an OdpsDataJob, which
 * checks itself and is rendered by JobPlan2Gv, or a protobuf DataTask, whose DDL subtasks are
 * checked by LotUtil before DataJob2Gv renders it. filterTaskNodes rewrites a DataTask to drop or
 * blank fields that vary between environments. compareWithBase applies it to a stored baseline and
 * to a new task and compares their string forms, throwing UnexpectedPlanChangeException on any
 * difference.
 */
package com.aliyun.odps.compiler;

import alsario.odps.ExpressionProtos;
import alsario.odps.TypeInfoProtos;
import alsario.odps.datatask.Datatask;
import alsario.odps.midlot.Midlottask;

import com.aliyun.odps.compiler.compiler.CodeOutput;
import com.aliyun.odps.compiler.compiler.CodeVerifier;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.compiler.CompilerOutput;
import com.aliyun.odps.compiler.lot.DataJob2Gv;
import com.aliyun.odps.compiler.lot.JobPlan2Gv;
import com.aliyun.odps.compiler.lot.LotUtil;
import com.aliyun.odps.compiler.lot.ProtocolBufferObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 下层逻辑校验器
 */
public class LotCodeVerifier implements CodeVerifier {

  /**
   * Carries the normalized baseline text and the new text when a plan differs from its baseline;
   * no message reaches the superclass, so getMessage() is null and callers read getExpected() and
   * getActual().
   */
  public static class UnexpectedPlanChangeException extends RuntimeException {
    String expected;
    String actual;
    UnexpectedPlanChangeException(String expected, String actual) {
      this.expected = expected;
      this.actual = actual;
    }

    public String getExpected() {
      return expected;
    }

    public String getActual() {
      return actual;
    }
  }

  /**
   * 当前代码上下文
   */
  CompilerContext context;

  /**
   * 输出内容的格式
   */
  String format;

  String baseDir;

  /**
   * 支持的格式
   */
  static final String[] SUPPORTED_FORMATS = {"lot", "midlot", "pot"};

  /**
   * Instances come only from getVerifiers; context stays null until initialize is called.
   */
  private LotCodeVerifier(String format) {
    this.format = format;
  }

  /**
   * 获取当前verifier支持的所有的实例
   */
  static List<CodeVerifier> getVerifiers() {
    // One verifier per entry in SUPPORTED_FORMATS; for example "midlot" gives input format
    // "midlot" and output format "midlot.gv".
    List<CodeVerifier> generators = new ArrayList<>();
    for(String format : SUPPORTED_FORMATS) {
      generators.add(new LotCodeVerifier(format));
    }
    return generators;
  }

  /**
   * 实现初始化逻辑
   */
  @Override
  public void initialize(CompilerContext context) {
    this.context = context;
  }

  /**
   * 返回输入的类型
   */
  @Override
  public String getInputFormat() {
    return format;
  }

  /**
   * 返回输出的类型
   */
  @Override
  public String getOutputFormat() {
    return format + ".gv";
  }

  /**
   * 完成主要的校验逻辑
   */
  @Override
  public boolean verify(String name, CodeOutput codeToVerify, CompilerOutput output) {
    // Anything that is not an OdpsDataJob is cast to Datatask.DataTask, so any other code type
    // ends in ClassCastException.
    Object code = codeToVerify.getCode();
    if(code instanceof OdpsDataJob) {
      OdpsDataJob jobPlan = (OdpsDataJob) code;
      jobPlan.verify();
      // Closing the PrintWriter in finally flushes all text into the StringWriter before
      // sw.toString() is read.
      StringWriter sw = new StringWriter();
      PrintWriter writer = new PrintWriter(sw);
      try {
        JobPlan2Gv gvRunner = new JobPlan2Gv();
        gvRunner.plan2Gv(jobPlan.getRoot(), writer);
      } finally {
        writer.close();
      }
      output.addOutput(getOutputFormat(), new StringCodeOutput(getOutputFormat(), sw.toString()));
      return true;
    }
    Datatask.DataTask dataTask = (Datatask.DataTask) code;
    return verifyPbDataTask(name, dataTask, output);
  }

  public boolean verifyPbDataTask(String name, Datatask.DataTask dataTask, CompilerOutput output) {
    // Only subtasks that carry a DDL task are checked, and all of them before rendering; the
    // method returns true whenever no exception escapes.
    for(Datatask.DataTask.Tasks subTask : dataTask.getTasksList()) {
      if(subTask.hasDdlTask()) {
        LotUtil.verifyDdl(subTask.getDdlTask());
      }
    }

    StringWriter sw = new StringWriter();
    PrintWriter writer = new PrintWriter(sw);
    try {
      DataJob2Gv dataJob2Gv = new DataJob2Gv();
      dataJob2Gv.task2Gv(dataTask, writer);
    } finally {
      writer.close();
    }
    output.addOutput(getOutputFormat(), new StringCodeOutput(getOutputFormat(), sw.toString()));
    return true;
  }

  /**
   * The new task and the baseline loaded from baseFile are both normalized with filterTaskNodes
   * first, so only differences that survive normalization throw UnexpectedPlanChangeException; the
   * stream is closed even when loading or comparing throws.
   */
  private void compareWithBase(File baseFile, File codeFile,
      Datatask.DataTask dataTask) throws IOException {
    dataTask = filterTaskNodes(dataTask);

    FileInputStream baseInput = null;
    try {
      baseInput = new FileInputStream(baseFile);
      Datatask.DataTask baseTask = LotUtil.loadDataTask(baseInput);
      baseTask = filterTaskNodes(baseTask);
      String baseTaskStr = baseTask.toString();
      String taskStr = dataTask.toString();
      if(!baseTaskStr.equals(taskStr)) {
        throw new UnexpectedPlanChangeException(baseTaskStr, taskStr);
      }
    } finally {
      if (baseInput != null) {
        baseInput.close();
      }
    }
  }

  /**
   * 去除比较时的噪音
   */
  Datatask.DataTask filterTaskNodes(Datatask.DataTask task) {
    // rebuild hands message builders from the wrapped task to this callback, which answers
    // Environment and TypeInfo builders with null, returns Constant builders after clearing their
    // big-int value, and edits the other matched builders in place before returning them; freeze
    // yields the rewritten DataTask.
    ProtocolBufferObject<Datatask.DataTask> taskObj = new ProtocolBufferObject<>(task);
    taskObj.rebuild(obj -> {
      // 过滤一些依赖于外部环境而很难在回归case中稳定的选项
      if(obj instanceof Midlottask.MidLotTask.Environment.Builder) {
        return null;
      } else if(obj instanceof TypeInfoProtos.TypeInfo.Builder) {
        return null;
      } else if(obj instanceof ExpressionProtos.Constant.Builder) {
        // 过滤不太能稳定的值
        ExpressionProtos.Constant.Builder cb = (ExpressionProtos.Constant.Builder) obj;
        cb.clearBigInt();
        return obj;
      } else if(obj instanceof alsario.odps.midlot.Expression.ScalarFunction.Builder) {
        alsario.odps.midlot.Expression.ScalarFunction.Builder f =
                (alsario.odps.midlot.Expression.ScalarFunction.Builder) obj;
        for(alsario.odps.midlot.Expression.ScalarFunction.Properties.Builder propb : f.getPropertiesBuilderList()) {
          // Properties under this fixed key get the placeholder value "<ClassPath>", so tasks that
          // differ only in that value compare equal; the parent function link is removed as well.
          if(propb.getKey().equals("796f6e6766656e672e6368616940616c69626162612d696e632e636f6d")) {
            propb.setValue("<ClassPath>");
          }
        }
        if(f.hasParentFunction()) {
          f.clearParentFunction();
        }
      }

      // 将匹配属性的值统一改成<ClassPath>
      if(obj instanceof alsario.odps.midlot.Expression.AggregationFunction.Builder) {
        alsario.odps.midlot.Expression.AggregationFunction.Builder f =
                (alsario.odps.midlot.Expression.AggregationFunction.Builder) obj;
        for(alsario.odps.midlot.Expression.AggregationFunction.Properties.Builder propb : f.getPropertiesBuilderList()) {
          if(propb.getKey().equals("796f6e6766656e672e6368616940616c69626162612d696e632e636f6d")) {
            propb.setValue("<ClassPath>");
          }
        }
      } else if(obj instanceof alsario.odps.midlot.Expression.TableValuedFunction.Builder) {
        alsario.odps.midlot.Expression.TableValuedFunction.Builder tvf =
                (alsario.odps.midlot.Expression.TableValuedFunction.Builder) obj;
        for (alsario.odps.midlot.Expression.TableValuedFunction.Properties.Builder propb: tvf.getPropertiesBuilderList()) {
          if (propb.getKey().equals("796f6e6766656e672e6368616940616c69626162612d696e632e636f6d")) {
            propb.setValue("<ClassPath>");
          }
        }
      } else if(obj instanceof Datatask.DataTask.Tasks.Builder) {
        Datatask.DataTask.Tasks.Builder subTask = (Datatask.DataTask.Tasks.Builder) obj;
        // Subtasks whose id starts with "DdlTask_" keep their id but lose both their midlot and
        // DDL payloads.
        if(subTask.getId().startsWith("DdlTask_")) {
          subTask.clearMidlotTask();
          subTask.clearDdlTask();
        }
      }
      // Builders that no branch matches, and ScalarFunction builders after their edits, reach this
      // point and are returned as they are.
      return obj;
    });
    return taskObj.freeze();
  }

}
