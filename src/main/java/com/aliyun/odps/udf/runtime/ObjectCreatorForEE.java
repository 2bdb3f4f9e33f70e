/*
 * Turns a JSON user code descriptor and a numeric type into the matching evaluator or handler for
 * the execution engine. Before choosing, create stores the descriptor's timezone and decimal flag
 * in the thread-local ProjectTimezone and ExecutionEngineFlags. Objects built afterwards on the
 * same thread therefore see these settings. Each thread gets one instance through get(), and its
 * constructor makes sure the thread has a context class loader.
 */
package com.aliyun.odps.udf.runtime;

import com.aliyun.odps.udf.ExtractorHandler;
import com.aliyun.odps.udf.HiveReaderHandler;
import com.aliyun.odps.udf.HiveWriterHandler;
import com.aliyun.odps.udf.OutputerHandler;
import com.aliyun.odps.udf.impl.AggregatorEvaluator;
import com.aliyun.odps.udf.impl.BaseDesc;
import com.aliyun.odps.udf.impl.batch.StandaloneUDTFEvaluatorForEE;
import com.aliyun.odps.udf.impl.batch.StandaloneUDTFZeroCopyEvaluatorForEE;
import com.aliyun.odps.udf.impl.batch.UDFEvaluatorForEE;
import com.aliyun.odps.udf.impl.batch.UDFZeroCopyEvaluatorForEE;
import com.aliyun.odps.udf.impl.batch.UDTFEvaluatorForEE;
import com.aliyun.odps.udf.impl.batch.UDTFZeroCopyEvaluatorForEE;
import com.aliyun.odps.udf.impl.batch.UserCodeDescriptorForEE;
import com.aliyun.odps.udt.OdpsUdtEvaluatorGenerator;
import com.google.gson.Gson;

public class ObjectCreatorForEE {
  public ObjectCreatorForEE() {
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    if (classLoader == null) {
      classLoader = ObjectCreatorForEE.class.getClassLoader();
      Thread.currentThread().setContextClassLoader(classLoader);
    }
  }

  private static ThreadLocal<ObjectCreatorForEE> inst = new ThreadLocal<ObjectCreatorForEE>() {
    @Override
    protected ObjectCreatorForEE initialValue() {
      return new ObjectCreatorForEE();
    }
  };

  public static ObjectCreatorForEE get() {
    return inst.get();
  }

  public Object create(String conf, int type) {
    Gson gson = new Gson();
    UserCodeDescriptorForEE desc = gson.fromJson(conf, UserCodeDescriptorForEE.class);
    // A null or empty timezone leaves the thread's current zone unchanged.
    ProjectTimezone.set(desc.timezone);
    // This is set on every call, so it overwrites any value left by an earlier create on this
    // thread.
    ExecutionEngineFlags.setEnableVariableLengthDecimal(desc.enableVariableLengthDecimal);

    // This check runs before the type checks below, so a descriptor with a non-empty classBody
    // wins over its type; for example, a UDF with a classBody never reaches UDFEvaluatorForEE.
    if (type == BaseDesc.UserCodeType.UDT.ordinal() ||
        (desc.classBody != null && !desc.classBody.isEmpty())) {
      // UDT, or user code with a class body, goes through OdpsUdtEvaluatorGenerator
      return OdpsUdtEvaluatorGenerator.generate(desc);
    } else if (type == BaseDesc.UserCodeType.UDTF.ordinal()) {
      if (desc.is_standalone) {
          // A positive jniBatchRowCount selects the zero-copy variant, while null, zero or a
          // negative value selects the plain one; the UDF branch below follows the same rule.
          if (desc.jniBatchRowCount != null && desc.jniBatchRowCount > 0) {
              return new StandaloneUDTFZeroCopyEvaluatorForEE(desc);
          }
          else {
              return new StandaloneUDTFEvaluatorForEE(desc);
          }
      }
      else {
          if (desc.jniBatchRowCount != null && desc.jniBatchRowCount > 0) {
              return new UDTFZeroCopyEvaluatorForEE(desc);
          }
          else {
              return new UDTFEvaluatorForEE(desc);
          }
      }
    } else if (type == BaseDesc.UserCodeType.UDF.ordinal()) {
      if (desc.jniBatchRowCount != null && desc.jniBatchRowCount > 0) {
          return new UDFZeroCopyEvaluatorForEE(desc);
      }
      else {
          return new UDFEvaluatorForEE(desc);
      }
    } else if (type == BaseDesc.UserCodeType.UExtractor.ordinal()) {
        return new ExtractorHandler(desc);
    } else if (type == BaseDesc.UserCodeType.UOutputer.ordinal()) {
        return new OutputerHandler(desc);
    } else if (type == BaseDesc.UserCodeType.UDAF.ordinal()) {
      return new AggregatorEvaluator(desc);
    } else if (type == BaseDesc.UserCodeType.HiveCompatibleReader.ordinal()) {
      return new HiveReaderHandler(desc);
    } else if (type == BaseDesc.UserCodeType.HiveCompatibleWriter.ordinal()) {
      return new HiveWriterHandler(desc);
    } else {
      // Unlike ObjectCreator.create, an unknown type throws here instead of returning null.
      throw new UnretryableInternalError("Unsupported user code type: " + type);
    }
  }
}
