// Stand-in for the compute-service SDK's year-month interval value (outside code): a signed month
// count, printed as "[-]Y-M".
package com.aliyun.odps.data;

public class IntervalYearMonth implements Comparable<IntervalYearMonth> {

  private final int totalMonths;

  public IntervalYearMonth(int totalMonths) {
    this.totalMonths = totalMonths;
  }

  public IntervalYearMonth(int years, int months) {
    this(years * 12 + months);
  }

  public int getTotalMonths() {
    return totalMonths;
  }

  @Override
  public int compareTo(IntervalYearMonth o) {
    return Integer.compare(totalMonths, o.totalMonths);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof IntervalYearMonth && totalMonths == ((IntervalYearMonth) o).totalMonths;
  }

  @Override
  public int hashCode() {
    return totalMonths;
  }

  @Override
  public String toString() {
    int m = Math.abs(totalMonths);
    return (totalMonths < 0 ? "-" : "") + (m / 12) + "-" + (m % 12);
  }
}
