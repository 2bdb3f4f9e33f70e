/*
 * Lists the kinds of objects a privilege can refer to, each tied to a fixed integer code that
 * Thrift sends on the wire.
 */
package org.apache.hadoop.hive.metastore.api;

import org.apache.thrift.TEnum;

public enum OdpsObjectType implements TEnum {
  GLOBAL(1),

  PROJECT(2),

  TABLE(3),

  PARTITION(4),

  COLUMN(5),

  JOB(6),

  INSTANCE(7),

  RESOURCE(8),

  EVENT(9),

  FUNCTION(10),

  PACKAGE(11),

  VOLUME(12),

  BACKUP(13),

  ONLINEMODEL(14),

  OFFLINEMODEL(15),

  TOPOLOGY(16),

  MATRIX(17),

  XFLOW(18),

  STREAMJOB(19),

  CLASSIFICATION(20),

  TAG(21),

  NETWORKLINK(22),

  SERVER(23),

  SCHEMA(24),

  /**
   * Code 100 leaves a gap after 24; findByValue maps only 100 to this constant.
   */
  UNKNOWN(100);

  private final int value;

  private OdpsObjectType(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }


  /**
   * Turns a wire code back into a constant: codes 1 to 24 and 100 each map to one constant. Any
   * other code, such as 0 or 25, returns null rather than UNKNOWN, so callers must handle null.
   */
  public static OdpsObjectType findByValue(int value) {
    switch (value) {
      case 1:
        return GLOBAL;
      case 2:
        return PROJECT;
      case 3:
        return TABLE;
      case 4:
        return PARTITION;
      case 5:
        return COLUMN;
      case 6:
        return JOB;
      case 7:
        return INSTANCE;
      case 8:
        return RESOURCE;
      case 9:
        return EVENT;
      case 10:
        return FUNCTION;
      case 11:
        return PACKAGE;
      case 12:
        return VOLUME;
      case 13:
        return BACKUP;
      case 14:
        return ONLINEMODEL;
      case 15:
        return OFFLINEMODEL;
      case 16:
        return TOPOLOGY;
      case 17:
        return MATRIX;
      case 18:
        return XFLOW;
      case 19:
        return STREAMJOB;
      case 20:
        return CLASSIFICATION;
      case 21:
        return TAG;
      case 22:
        return NETWORKLINK;
      case 23:
        return SERVER;
      case 24:
        return SCHEMA;
      case 100:
        return UNKNOWN;
    }
    return null;
  }
}
