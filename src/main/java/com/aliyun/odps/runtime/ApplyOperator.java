/*
 * Runs a table-valued user function over every row of incoming batches and pushes the rows it
 * emits downstream in batches. The constructor splits parameter positions into constant and
 * non-constant ones. initialize creates the function, attaches a collector and initializes it,
 * either with per-argument info or with legacy types. process fills each argument array from the
 * batch's non-constant columns plus the fixed constants. The collector fills one reused output
 * batch and forwards it whenever it is full, and close flushes the rest. initialize must run
 * before process.
 */
package com.aliyun.odps.runtime;

import com.aliyun.odps.compiler.function.FunctionArgumentInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionArgumentInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionArgumentsInfo;
import com.aliyun.odps.compiler.util.TypeUtil;
import com.aliyun.odps.runtime.descriptor.ApplyDesc;
import com.aliyun.odps.runtime.udf.EnhancedUDTF;
import com.aliyun.odps.runtime.udf.UdtfFactory;
import com.aliyun.odps.udf.OdpsType;
import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.UDTF;
import com.aliyun.odps.udf.UDTFCollector;
import com.aliyun.odps.udf.runtime.ExecutionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ApplyOperator extends PushStyleOperator {
  private ApplyDesc desc;
  private UDTF udtf;
  private RowBatch outputBatch;
  private int outputBatchSize = 0;
  private RowBatchObjectsIterator iter = new RowBatchObjectsIterator();
  private int[] nonConstantParameters;
  private boolean[] constantMap;

  /**
   * Writes each emitted row at the next free slot of the shared output batch; at capacity it
   * forwards the batch and resets the count, so the same batch object is refilled from row 0.
   */
  private class ApplyCollector implements UDTFCollector {

    @Override
    public void collect(Object[] args) {
      RuntimeUtils.setObjectsToRowBatch(outputBatch, outputBatchSize, args);
      outputBatchSize++;
      if (outputBatchSize == outputBatch.getCapacity()) {
        forwardOutputBatch();
      }
    }

  }

  ApplyOperator(ApplyDesc desc) {
    this.desc = desc;
    this.outputBatch = RuntimeUtils.createRowBatch(desc.getSchema());
    // The loop below needs the constant indices in ascending order and within range, because j
    // only moves on when i meets the next one; for 4 parameters with constants at {1, 3} it gives
    // constantMap [F, T, F, T] and nonConstantParameters [0, 2].
    int constColNumber = desc.getConstantParameterColumnIndices().length;
    this.nonConstantParameters = new int[desc.getTotalParameterCount() - constColNumber];
    this.constantMap = new boolean[desc.getTotalParameterCount()];
    int j = 0;
    int k = 0;
    for (int i = 0; i < desc.getTotalParameterCount(); i++) {
      if (j < constColNumber && i == desc.getConstantParameterColumnIndices()[j]) {
        j++;
        constantMap[i] = true;
      } else {
        nonConstantParameters[k] = i;
        k++;
        constantMap[i] = false;
      }
    }
  }

  @Override
  public void initialize() throws ExecutionException {
    UdtfFactory factory = DependencyFactory.get().getUdtfFactory();
    udtf = factory.createUDTF(desc);
    udtf.setCollector(new ApplyCollector());

    try {
      if (udtf instanceof EnhancedUDTF) {
        EnhancedUDTF enhancedUDTF = (EnhancedUDTF) udtf;
        List<FunctionArgumentInfo> argInfos = new ArrayList<>();
        // Counts the constants seen so far, so the i-th constant position takes the i-th constant
        // object, matching the ascending order of the indices.
        int constOrdinal = 0;
        for (int i = 0; i < desc.getTotalParameterCount(); i++) {
          if (constantMap[i]) {
            argInfos.add(new SimpleFunctionArgumentInfo(desc.getParameterTypes()[i], true, desc.getConstantParameterObjects()[constOrdinal++]));
          } else {
            argInfos.add(new SimpleFunctionArgumentInfo(desc.getParameterTypes()[i]));
          }
        }
        SimpleFunctionArgumentsInfo argsInfo = new SimpleFunctionArgumentsInfo(argInfos, false, false);
        enhancedUDTF.init(argsInfo);
      } else {
        // Slots whose type TypeUtil cannot convert stay null, the array's default, as the comment
        // below says.
        OdpsType[] legacyTypes = new OdpsType[desc.getTotalParameterCount()];
        for (int i = 0; i < legacyTypes.length; i++) {
          try {
            legacyTypes[i] = TypeUtil.toOdpsUdfType(desc.getParameterTypes()[i]);
          } catch (RuntimeException e) {
            // 兼容返回Array或者Map的自定义类型（UDTF等不能接收该类型的参数）
            // 用NULL填充
          }
        }
        udtf.resolve(legacyTypes);
      }
      // Setup runs after init or resolve on both paths.
      udtf.setup(DependencyFactory.get().getExecutionContext());
    } catch (UDFException e) {
      throw new ExecutionException(e);
    }
  }

  @Override
  public void close() throws ExecutionException {
    try {
      udtf.close();
    } catch (UDFException e) {
      throw new ExecutionException(e);
    }

    // Flushing after the function's close lets rows it emits while closing go out in the final
    // batch; an empty batch is not forwarded.
    if (outputBatchSize > 0) {
      forwardOutputBatch();
    }
  }

  @Override
  public void process(int parentIdx, RowBatch batch) throws ExecutionException {
    iter.reset(batch);

    while (iter.hasNext()) {
      // A fresh array per row: next fills only the non-constant positions and
      // fillConstantArguments fills the rest.
      Object[] args = new Object[desc.getTotalParameterCount()];
      iter.next(args, nonConstantParameters);
      fillConstantArguments(args);
      try {
        udtf.process(args);
      } catch (UDFException | IOException e) {
        throw new ExecutionException(e);
      }
    }
  }

  @Override
  public RowSchema getSchema() {
    return desc.getSchema();
  }

  /**
   * The size is set before forwarding so downstream sees only the filled rows; resetting the count
   * afterwards makes the next collect overwrite from row 0.
   */
  private void forwardOutputBatch() {
    outputBatch.setSize(outputBatchSize);
    forward(outputBatch);
    outputBatchSize = 0;
  }

  private void fillConstantArguments(Object[] args) {
    for (int i = 0; i < desc.getConstantParameterColumnIndices().length; i++) {
      args[desc.getConstantParameterColumnIndices()[i]] = desc.getConstantParameterObjects()[i];
    }
  }

}
