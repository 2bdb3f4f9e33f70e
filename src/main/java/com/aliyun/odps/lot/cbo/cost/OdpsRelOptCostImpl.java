/*
 * Implements Calcite's RelOptCost with two extra parts, memory and network, plus a factory whose
 * shared constants stand for infinite, huge, zero and tiny costs. Ordering reduces the four
 * resource parts to getTotal, compares totals within RelOptUtil.EPSILON and uses rows only on a
 * tie. plus, minus and multiplyBy work part by part. A cost of another RelOptCost class is read
 * through toOdps, and an infinite operand keeps the result infinite.
 */
package com.aliyun.odps.lot.cbo.cost;

import java.util.Objects;

import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptCostFactory;
import org.apache.calcite.plan.RelOptUtil;

/**
 * A cost in five parts: output rows, cpu, io (bytes read and written), memory (bytes held) and
 * network (bytes shuffled or broadcast). Costs are ordered by one weighted sum of cpu, io, memory
 * and network; a network byte weighs as much as four io bytes. Rows break ties.
 */
public class OdpsRelOptCostImpl implements RelOptCost {
  public static final double CPU_WEIGHT = 1.0;
  public static final double IO_WEIGHT = 1.0;
  /**
   * Example: cpu 100, io 50, memory 200 and network 10 give 100 + 50 + 20 + 40 = 210.
   */
  public static final double MEMORY_WEIGHT = 0.1;
  public static final double NETWORK_WEIGHT = 4.0;

  public static final OdpsCostFactory FACTORY = new OdpsCostFactory();

  /**
   * The anonymous subclasses change only toString. isInfinite recognizes INFINITY by identity and
   * also any cost with an infinite part.
   */
  static final OdpsRelOptCostImpl INFINITY = new OdpsRelOptCostImpl(
      Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
      Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY) {
    @Override
    public String toString() {
      return "{inf}";
    }
  };

  /**
   * HUGE is built from finite values, so isInfinite is false for it and isLt(INFINITY) is true.
   */
  static final OdpsRelOptCostImpl HUGE = new OdpsRelOptCostImpl(
      Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE) {
    @Override
    public String toString() {
      return "{huge}";
    }
  };

  static final OdpsRelOptCostImpl ZERO = new OdpsRelOptCostImpl(0, 0, 0, 0, 0) {
    @Override
    public String toString() {
      return "{0}";
    }
  };

  /**
   * TINY is one row and one cpu unit, so its total is 1.0.
   */
  static final OdpsRelOptCostImpl TINY = new OdpsRelOptCostImpl(1.0, 1.0, 0, 0, 0) {
    @Override
    public String toString() {
      return "{tiny}";
    }
  };

  private final double rows;
  private final double cpu;
  private final double io;
  private final double memory;
  private final double network;

  OdpsRelOptCostImpl(double rows, double cpu, double io, double memory, double network) {
    this.rows = rows;
    this.cpu = cpu;
    this.io = io;
    this.memory = memory;
    this.network = network;
  }

  @Override
  public double getRows() {
    return rows;
  }

  @Override
  public double getCpu() {
    return cpu;
  }

  @Override
  public double getIo() {
    return io;
  }

  public double getMemory() {
    return memory;
  }

  public double getNetwork() {
    return network;
  }

  /**
   * The weighted sum the costs are ordered by.
   */
  public double getTotal() {
    return cpu * CPU_WEIGHT + io * IO_WEIGHT + memory * MEMORY_WEIGHT + network * NETWORK_WEIGHT;
  }

  @Override
  public boolean isInfinite() {
    return this == INFINITY
        || Double.isInfinite(rows) || Double.isInfinite(cpu) || Double.isInfinite(io)
        || Double.isInfinite(memory) || Double.isInfinite(network);
  }

  /**
   * This is an exact comparison of all five parts, and it is false for a cost of any other class
   * even when the three shared parts match.
   */
  @Override
  public boolean equals(RelOptCost other) {
    return this == other
        || other instanceof OdpsRelOptCostImpl
        && rows == other.getRows() && cpu == other.getCpu() && io == other.getIo()
        && memory == ((OdpsRelOptCostImpl) other).memory
        && network == ((OdpsRelOptCostImpl) other).network;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof RelOptCost && equals((RelOptCost) obj);
  }

  @Override
  public int hashCode() {
    return Objects.hash(rows, cpu, io, memory, network);
  }

  @Override
  public boolean isEqWithEpsilon(RelOptCost other) {
    if (!(other instanceof OdpsRelOptCostImpl)) {
      return false;
    }
    OdpsRelOptCostImpl that = (OdpsRelOptCostImpl) other;
    // Near-equality looks only at the total and rows, so costs that split one total differently
    // count as equal; for example, cpu 10 with io 0 and cpu 0 with io 10.
    return this == that
        || Math.abs(getTotal() - that.getTotal()) < RelOptUtil.EPSILON
        && Math.abs(rows - that.rows) < RelOptUtil.EPSILON;
  }

  @Override
  public boolean isLe(RelOptCost other) {
    return isLt(other) || isEqWithEpsilon(other) || equals(other);
  }

  @Override
  public boolean isLt(RelOptCost other) {
    // An infinite cost is never less, even than another infinite one; any finite cost is less than
    // an infinite one.
    if (isInfinite()) {
      return false;
    }
    if (other.isInfinite()) {
      return true;
    }
    OdpsRelOptCostImpl that = toOdps(other);
    double t1 = getTotal();
    double t2 = that.getTotal();
    // Totals at least EPSILON apart decide the order. Otherwise fewer rows wins only by at least
    // EPSILON, so costs close in both are not less in either direction.
    if (Math.abs(t1 - t2) >= RelOptUtil.EPSILON) {
      return t1 < t2;
    }
    return rows < that.rows && Math.abs(rows - that.rows) >= RelOptUtil.EPSILON;
  }

  @Override
  public RelOptCost plus(RelOptCost other) {
    if (isInfinite() || other.isInfinite()) {
      return INFINITY;
    }
    OdpsRelOptCostImpl that = toOdps(other);
    return new OdpsRelOptCostImpl(rows + that.rows, cpu + that.cpu, io + that.io,
        memory + that.memory, network + that.network);
  }

  @Override
  public RelOptCost minus(RelOptCost other) {
    if (isInfinite()) {
      return this;
    }
    // Each part is subtracted on its own with no clamping, so a part can come out negative.
    OdpsRelOptCostImpl that = toOdps(other);
    return new OdpsRelOptCostImpl(rows - that.rows, cpu - that.cpu, io - that.io,
        memory - that.memory, network - that.network);
  }

  @Override
  public RelOptCost multiplyBy(double factor) {
    if (isInfinite()) {
      return this;
    }
    return new OdpsRelOptCostImpl(rows * factor, cpu * factor, io * factor, memory * factor,
        network * factor);
  }

  /**
   * The geometric mean of the ratios of the parts that both costs have non-zero.
   */
  @Override
  public double divideBy(RelOptCost cost) {
    // Example: rows 200 against 100 and cpu 50 against 100, with the other parts zero, give d = 2
    // * 0.5 = 1 over n = 2, so the result is 1.0; with no usable pair it is also 1.0.
    OdpsRelOptCostImpl that = toOdps(cost);
    double d = 1;
    double n = 0;
    double[][] pairs = {
        {rows, that.rows}, {cpu, that.cpu}, {io, that.io}, {memory, that.memory},
        {network, that.network}};
    for (double[] pair : pairs) {
      if (pair[0] != 0 && !Double.isInfinite(pair[0])
          && pair[1] != 0 && !Double.isInfinite(pair[1])) {
        d *= pair[0] / pair[1];
        ++n;
      }
    }
    return n == 0 ? 1.0 : Math.pow(d, 1 / n);
  }

  private static OdpsRelOptCostImpl toOdps(RelOptCost cost) {
    if (cost instanceof OdpsRelOptCostImpl) {
      return (OdpsRelOptCostImpl) cost;
    }
    // A foreign cost reports no memory or network, so both are taken as zero and its total is cpu
    // plus io.
    return new OdpsRelOptCostImpl(cost.getRows(), cost.getCpu(), cost.getIo(), 0, 0);
  }

  @Override
  public String toString() {
    return "{" + rows + " rows, " + cpu + " cpu, " + io + " io, " + memory + " memory, "
        + network + " network}";
  }

  /**
   * Makes ODPS costs; the three-part makeCost leaves memory and network at zero.
   */
  public static class OdpsCostFactory implements RelOptCostFactory {
    /**
     * This is not part of RelOptCostFactory, so setting memory and network needs an
     * OdpsCostFactory reference such as FACTORY.
     */
    public RelOptCost makeCost(double rows, double cpu, double io, double memory, double network) {
      return new OdpsRelOptCostImpl(rows, cpu, io, memory, network);
    }

    @Override
    public RelOptCost makeCost(double rows, double cpu, double io) {
      return new OdpsRelOptCostImpl(rows, cpu, io, 0, 0);
    }

    @Override
    public RelOptCost makeHugeCost() {
      // The shared constant is returned rather than a new object, which keeps INFINITY
      // recognizable by identity.
      return HUGE;
    }

    @Override
    public RelOptCost makeInfiniteCost() {
      return INFINITY;
    }

    @Override
    public RelOptCost makeTinyCost() {
      return TINY;
    }

    @Override
    public RelOptCost makeZeroCost() {
      return ZERO;
    }
  }
}
