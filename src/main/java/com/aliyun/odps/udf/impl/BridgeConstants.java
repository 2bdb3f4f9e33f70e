package com.aliyun.odps.udf.impl;

/**
 * Names shared by the storage-handler bridge: attribute keys of the user-code descriptor, table
 * property keys, file-system settings, scheme prefixes (lower case, since paths are lower-cased
 * before they are compared) and the class names loaded by name.
 */
public class BridgeConstants {

  // separators of the column names and column types in the schema strings handed to serdes; a
  // full schema "a:bigint;b:string" is also cut into columns with the type separator
  public static final String SCHEMA_COLUMN_NAME_SEPARATOR = ",";
  /**
   * For example, names "a,b" with types "bigint;string".
   */
  public static final String SCHEMA_COLUMN_TYPE_SEPARATOR = ";";

  // table property naming the Hive storage handler of a table
  public static final String STORAGE_HANDLER = "storage_handler";
  // table property of an HBase table whose data is read from extracted hfiles
  public static final String ODPS_HFILE_TEMP_PATH = "odps.hbase.hfile.temp.path";

  // keys of the user-code descriptor attributes holding JSON maps of parameters
  public static final String USER_DESC_SYSTEM_KEY = "system_parameters";
  public static final String USER_DESC_TABLE_PARAMETERS_KEY = "table_parameters";
  public static final String USER_DESC_SERDE_PARAMETERS_KEY = "serde_parameters";
  public static final String USER_DESC_SERDE_INFO_PARAMETERS_KEY = "serde_info_parameters";

  // file systems configured for the Hive bridge
  public static final String ODPS_FS_LOCAL_IMPL_KEY = "fs.file.impl";
  /**
   * Both keys are set to the native file system class named next.
   */
  public static final String ODPS_FS_OSS_IMPL_KEY = "fs.oss.impl";
  public static final String ODPS_FS_NATIVE_IMPL_CLASS = "com.aliyun.odps.fs.NativeFileSystem";
  public static final String HDFS_FS_IMPL_KEY = "fs.hdfs.impl";
  public static final String HDFS_FS_IMPL_CLASS = "org.apache.hadoop.hdfs.DistributedFileSystem";

  // location schemes of external tables
  public static final String ODPS_SQL_JDBC_SCHEME = "jdbc";
  public static final String ODPS_HBASE_SCHEME = "hbase";
  public static final String ODPS_HDFS_SCHEME = "hdfs";
  public static final String ODPS_MCFED_SCHEME = "mcfed";

  /**
   * Kept as strings and loaded by name, so these classes are not needed at compile time.
   */
  public static final String HIVE_STORAGE_HANDLER_BASE_CLASS =
      "org.apache.hadoop.hive.ql.metadata.HiveStorageHandler";
  public static final String ODPS_HIVE_STORAGE_HANDLER_WRAPPER_CLASS =
      "com.aliyun.odps.hive.wrapper.HiveStorageHandlerWrapper";
  /**
   * Must match the class name of CombineFileSplit in this package; renaming that class without
   * changing this breaks loading it by name.
   */
  public static final String ODPS_COMBINE_FILE_SPLIT_CLASS =
      "com.aliyun.odps.udf.impl.CombineFileSplit";
}
