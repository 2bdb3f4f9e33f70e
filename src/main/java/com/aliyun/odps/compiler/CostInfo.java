/*
 * Mutable holder for a cost estimate and the statement traits that go with it. Cost.SQL is a
 * CostEstimation, which adds a UDF count and a complexity to the Inputs totals. Inputs.add folds
 * another estimate in: it sums Input, sums the optional OSS and OTS totals with null meaning
 * absent, and joins the debug lists. clean clears every field except Cost and can also strip debug
 * info; after that, the trait queries return false.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerStatementTraits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CostInfo {
  public Cost Cost;
  public Exception e;
  public Map<String, String> externalDataSource;
  public Boolean isScriptMode;
  public CompilerStatementTraits traits;
  public Map<String, Map<String, String>> tasks;

  /**
   * Only Cost and externalDataSource are created here; Cost.SQL, traits and tasks start as null.
   */
  public CostInfo() {
    this.Cost = new Cost();
    this.externalDataSource = new HashMap<String, String>();
  }

  /**
   * A null traits object, for example after clean, makes this and the other trait queries return
   * false.
   */
  public boolean hasInsubquery() {
    return traits != null && traits.hasInSubQuery;
  }

  public boolean hasUpdateDelete() {
    return traits != null && traits.hasUpdateDelete;
  }

  /**
   * The result is autoboxed from a boolean expression, so it is never null.
   */
  public Boolean noMetering() { return traits != null && traits.noMeteringStatement; }

  public void clean(boolean allowDebugInfo) {
    e = null;
    externalDataSource = null;
    isScriptMode = null;
    traits = null;

    // Debug info is dropped unless it is allowed, with guards for a null Cost or a null SQL
    // estimate.
    if (!allowDebugInfo && Cost != null && Cost.SQL != null) {
      Cost.SQL.debugInfo = null;
    }
  }

  public static class CostEstimation extends Inputs {
    public long UDF;
    public double Complexity;
  }

  public static class Cost {
    public CostEstimation SQL;
  }

  public static class Inputs {
    public long Input;
    public Long InputOSS;
    public Long InputOTS;
    public List<DebugInfo> debugInfo;

    public Inputs() {
      this.Input = 0;
      this.debugInfo = new ArrayList<DebugInfo>();
    }

    /**
     * A null argument leaves this object unchanged.
     */
    public void add(Inputs inputs) {
      if (inputs == null) {
        return;
      }
      this.Input += inputs.Input;
      // Null means absent: null plus 5 gives 5, 3 plus 4 gives 7, and null plus null stays null.
      this.InputOSS = add(this.InputOSS, inputs.InputOSS);
      this.InputOTS = add(this.InputOTS, inputs.InputOTS);
      this.debugInfo = merge(this.debugInfo, inputs.debugInfo);
    }

    private Long add(Long l1, Long l2) {
      if (l1 == null) {
        return l2;
      }
      if (l2 == null) {
        return l1;
      }
      return l1 + l2;
    }

    private List<DebugInfo> merge(List<DebugInfo> d1, List<DebugInfo> d2) {
      if (d1 == null) {
        return d2;
      }
      if (d2 == null) {
        return d1;
      }
      // d1 is extended in place, and when d1 is null the argument's own list is returned, so the
      // two Inputs objects then share one list.
      d1.addAll(d2);
      return d1;
    }
  }

  public static class DebugInfo {
    public String project;
    public String table;
    public long totalSize;
    public long usedSize;
    public String additional;

    public DebugInfo(String project, String table, long totalSize, long usedSize) {
      this.project = project;
      this.table = table;
      this.totalSize = totalSize;
      this.usedSize = usedSize;
    }
  }
}
