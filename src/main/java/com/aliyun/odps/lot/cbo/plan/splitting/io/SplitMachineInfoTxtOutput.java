/*
 * Writes the machine decoded from each split's group, one per line; a split with a null or empty
 * group writes nothing, because consume skips null data.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.io;

import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.InputSplit;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.memory.MemoryUtils;
import com.aliyun.odps.utils.StringUtils;

import java.io.OutputStream;

public class SplitMachineInfoTxtOutput extends SplitOutput {

  public SplitMachineInfoTxtOutput(OutputStream machineOutputStream) {
    super(machineOutputStream);
  }

  @Override
  protected byte[] generate(InputSplit inputSplit, OutputContext context) {
    if (StringUtils.isNullOrEmpty(inputSplit.getGroup())) {
      return null;
    }
    // unmarshalling
    String machine = MemoryUtils.unmarshallGroupOfMachine(inputSplit.getGroup());
    // The bytes use the platform default charset.
    return (machine + System.lineSeparator()).getBytes();
  }
}
