package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.log.CompilerLogItem;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.type.BooleanType;
import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.StringType;
import com.aliyun.odps.compiler.type.TupleType;
import com.aliyun.odps.compiler.type.Type;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Base {@link TaskRefiller} implementation. It parses result string of a {@link DataTask} to a list
 * of typed {@link Expression}s. The refilling logic is customized by implementing the
 * {@link #refill(SyntaxTreeNode, Iterable)} method.
 */
public abstract class TaskResultRefiller implements TaskRefiller {

  private String taskId;
  private TupleType targetType;
  private TreeBuilder treeBuilder;
  private Logger logger;

  /**
   * Constructs a {@link TaskResultRefiller}.
   *
   * @param taskId Id of the (sub) task to refill. This is a reference back to the {@link DataTask}
   *               generated previously from the particular sub tree.
   * @param targetType the expected result type. Result string of the sub task are parse and coerced
   *                   to this type.
   */
  public TaskResultRefiller(String taskId, TupleType targetType) {
    this.taskId = taskId;
    this.targetType = targetType;
  }

  protected Type getTargetType() {
    return targetType;
  }

  @Override
  public void refill(SyntaxTreeNode target, Map<String, Object> taskResults) {
    // The results are serialized only for logging, so a failure there must not stop the refill.
    try {
      logger.log(new CompilerLogItem(LogLevel.DIAG, "Refiller", "refill.result",
          new Gson().toJson(taskResults)));
    } catch (Exception ex) {
      // Failures of diagnostic logging are ignored.
    }

    // Parse JSON string.
    String taskResult = (String) taskResults.get(taskId);
    // The result must be a JSON array of rows, and each row must be an array with one value per
    // target field, in field order.
    try {
      JsonReader jsonRes = new JsonReader(new StringReader(taskResult));
      List<List<Expression>> rows = new ArrayList<>();
      jsonRes.beginArray();
      while (jsonRes.hasNext()) {
        List<Expression> row = makeRow(target.pt, jsonRes);
        rows.add(row);
      }
      // Hands on all rows at once, and only after every row has parsed.
      refill(target, rows);
    }
    // Any exception during JSON parsing indicates internal error.
    catch (IOException je) {
      // Base64 carries the raw result through intact, and the default charset is logged because
      // getBytes uses it.
      throw new RuntimeException("Invalid subquery result (" + Charset.defaultCharset() + "): "
              + Base64.getEncoder().encodeToString(taskResult.getBytes()), je);
    }
  }

  /** Parses a row of result from JsonReader. */
  private List<Expression> makeRow(ParseTreeInfo pt, JsonReader jsonRow) throws IOException {
    // With assertions off, a row shorter than the target makes a next* call throw, and a longer
    // row makes endArray throw.
    List<Expression> row = new ArrayList<>(targetType.getFieldTypes().size());
    jsonRow.beginArray();
    for (Type type : targetType.getFieldTypes()) {
      assert jsonRow.hasNext();
      Expression exp;
      // JSON null becomes a SQL NULL for any field type.
      if (jsonRow.peek() == JsonToken.NULL) {
        jsonRow.nextNull();
        exp = new Null(pt);
      } else if (type == BooleanType.BOOLEAN) {
        exp = new BooleanLiteral(pt, jsonRow.nextBoolean());
      } else if (type == IntegerType.BIGINT) {
        exp = new BigintLiteral(pt, jsonRow.nextLong());
      } else {
        // All other values are treated as StringLiteral. They will be converted to their
        // reported target type.
        exp = new StringLiteral(pt, jsonRow.nextString());
        // Any other type, such as a double or date, arrives as a string and becomes a typed cast
        // of a STRING literal.
        if (type != StringType.STRING) {
          // Implicitly cast the string to target type.
          TreeExt.setType(exp, StringType.STRING);
          exp = treeBuilder.cast(exp, type);
        }
      }
      // Sets the node type to the target type even on NULL and cast nodes.
      TreeExt.setType(exp, type);
      row.add(exp);
    }
    assert !jsonRow.hasNext();
    jsonRow.endArray();
    return row;
  }

  /**
   * Refills part of a {@link TaskOp}. Subclasses need to implement the logic.
   *
   * @param target The target to replace/refill.
   * @param rows The parsed result rows of the {@link DataTask}.
   */
  abstract void refill(SyntaxTreeNode target, Iterable<List<Expression>> rows);

  String getTaskId() {
    return taskId;
  }

  @Override
  public void initialize(CompilerContext context) {
    // refill depends on treeBuilder and logger, so it fails until this method has run.
    this.treeBuilder = new TreeBuilder();
    this.treeBuilder.initialize(context);
    this.logger = context.getLogger();
  }
}
