/*
 * Hash modes whose index is the number that dumps writes.
 */
package com.aliyun.odps.udf.impl.builtin.ldp;

enum UniversalHashType {
  OriginalInt(0),
  FastInt(1),
  MD5(2);
  public int index;

  UniversalHashType(int index){
    this.index = index;
  }
}
