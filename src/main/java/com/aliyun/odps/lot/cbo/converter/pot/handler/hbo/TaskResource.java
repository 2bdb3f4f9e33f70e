/*
 * Carries a task's cpu, memory and instance figures plus optional history, data size, output and
 * running-time values. Instances come only from Builder, whose constructor takes the three
 * required figures and whose chained setters fill the rest.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler.hbo;

import com.google.common.collect.Maps;

import java.util.Map;

public class TaskResource {
  private int cpu;
  private int mem;
  private int instance;
  private int historyInstance;
  private int idealDataSize;
  private double outputRecords;
  private double outputBytes;
  /**
   * Held by reference from the builder, so later changes to the passed map show through
   * getRunningTime; a null map given to the builder comes back as null.
   */
  private Map<String, Integer> runningTime;

  private TaskResource(int cpu, int mem, int instance, int historyInstance,
                       int idealDataSize, double outputRecords, double outputBytes,
                       Map<String, Integer> runningTime) {
    this.cpu = cpu;
    this.mem = mem;
    this.instance = instance;
    this.historyInstance = historyInstance;
    this.idealDataSize = idealDataSize;
    this.outputRecords = outputRecords;
    this.outputBytes = outputBytes;
    this.runningTime = runningTime;
  }

  public int getCpu() {
    return cpu;
  }

  public int getMem() {
    return mem;
  }

  public int getInstance() {
    return instance;
  }

  public int getHistoryInstance() {
    return historyInstance;
  }

  public int getIdealDataSize() {
    return idealDataSize;
  }

  public double getOutputRecords() {
    return outputRecords;
  }

  public double getOutputBytes() {
    return outputBytes;
  }

  public Map<String, Integer> getRunningTime() {
    return runningTime;
  }

  /**
   * The package-private constructor means only code in this package can start a builder; each
   * setter returns the builder for chaining.
   */
  public static class Builder {
    private int cpu;
    private int mem;
    private int instance;
    /**
     * Optional figures stay -1 unless their setter is called; cpu, mem and instance have no
     * default since the constructor requires them.
     */
    private int historyInstance = -1;
    private int idealDataSize = -1;
    private double outputRecords = -1;
    private double outputBytes = -1;
    /**
     * A new empty map for each builder; TaskResources built from the same builder share it.
     */
    private Map<String, Integer> runningTime = Maps.newHashMap();

    Builder(int cpu, int mem, int instance) {
      this.cpu = cpu;
      this.mem = mem;
      this.instance = instance;
    }

    public Builder historyInstance(int historyInstance) {
      this.historyInstance = historyInstance;
      return this;
    }

    public Builder idealDataSize(int idealDataSize) {
      this.idealDataSize = idealDataSize;
      return this;
    }

    public Builder outputRecords(double outputRecords) {
      this.outputRecords = outputRecords;
      return this;
    }

    public Builder outputBytes(double outputBytes) {
      this.outputBytes = outputBytes;
      return this;
    }

    public Builder runningTime(Map<String, Integer> runningTime) {
      this.runningTime = runningTime;
      return this;
    }

    public TaskResource build() {
      return new TaskResource(cpu, mem, instance, historyInstance, idealDataSize,
          outputRecords, outputBytes, runningTime);
    }
  }
}
