package com.aliyun.odps.serde;

/**
 * Property keys that describe the table schema and which columns to read.
 */
public class SerdeConstants {

  /**
   * Key of the column names.
   */
  public static final String LIST_COLUMNS = "columns";

  /**
   * Key of the column types.
   */
  public static final String LIST_COLUMN_TYPES = "columns.types";

  /**
   * Key of the referenced column numbers.
   */
  public static final String LIST_READ_COLUMN_IDS = "hive.io.file.readcolumn.ids";

  /**
   * Key of the referenced column names.
   */
  public static final String LIST_READ_COLUMN_NAMES = "hive.io.file.readcolumn.names";

  /**
   * Key of the flag for reading all columns.
   */
  public static final String READ_ALL_COLUMNS = "hive.io.file.read.all.columns";
}
