/*
 * Bit-flag output modes: the three constants use the separate bits 1, 2 and 4, add ORs two modes
 * into a new object, and include tests for any shared bit. main checks a few combinations with
 * assertions.
 */
package com.aliyun.odps.compiler.compiler;

public class OutputMode {
  public static final OutputMode SQL_FILE = new OutputMode(1);
  public static final OutputMode LOT_FILE = new OutputMode(2);
  public static final OutputMode LOT_OUTPUTSTREAM = new OutputMode(4);
  private int value = 0;

  OutputMode(int val){
    this.value = val;
  }

  public OutputMode add(OutputMode m) {
    return new OutputMode(this.value | m.getValue());
  }

  /**
   * True on any overlap: SQL_FILE.include(SQL_FILE.add(LOT_FILE)) is 1 & 3 = 1, so it returns
   * true.
   */
  public boolean include(OutputMode m) {
    return (m.getValue() & this.value) != 0;
  }

  private int getValue(){
    return this.value;
  }

  public static void main(String[] args) {
    OutputMode m1=SQL_FILE;
    OutputMode m2=LOT_FILE;
    OutputMode m3=LOT_OUTPUTSTREAM;
    assert(m1.include(SQL_FILE));
    assert(m2.include(LOT_FILE));
    assert(m3.include(LOT_OUTPUTSTREAM));
    assert(m1.add(m2).include(SQL_FILE));
    assert(m1.add(m2).include(LOT_FILE));
    assert(m2.add(m3).include(LOT_FILE));
    assert(m2.add(m3).include(LOT_OUTPUTSTREAM));
  }

}
