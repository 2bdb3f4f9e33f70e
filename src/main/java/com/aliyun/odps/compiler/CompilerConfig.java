/*
 * Defines setting names as string constants, each marked with FlagProperty attributes
 * isSessionOverrideProject and isExternalWhiteList. Unset attributes keep the annotation's
 * defaults. FieldFormatterConf is a small value holder for a formatter's name, parameters, warning
 * and isolation flag.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.settings.Config;
import com.aliyun.odps.compiler.settings.FlagProperty;

import java.util.List;

public class CompilerConfig extends Config {

  /**
   * The keys in this first group set only isSessionOverrideProject, to false.
   */
  @FlagProperty(isSessionOverrideProject = false)
  public static final String ODPS_SQL_LIFECYCLE =
      "odps.sql.lifecycle";
  @FlagProperty(isSessionOverrideProject = false)
  public static final String ODPS_SQL_LIFECYCLE_VALUE =
      "odps.sql.lifecycle.value";
  @FlagProperty(isSessionOverrideProject = false)
  public static final String ODPS_META_MAX_COLUMN_COUNT =
      "odps.meta.max.column.count";
  /**
   * Sets only isExternalWhiteList, leaving isSessionOverrideProject at its default.
   */
  @FlagProperty(isExternalWhiteList = true)
  public static final String REPORT_MESSAGE_KEY_ENV =
      "odps.compiler.report.message.key";

  @FlagProperty(isSessionOverrideProject = false)
  public static final String ODPS_SQL_ACID_TABLE_ENABLE =
      "odps.sql.acid.table.enable";


  /**
   * The hive and odps position-alias keys come in matching triples: group-by with order-by,
   * order-by only, and group-by only. Each sets both attributes to true.
   */
  @FlagProperty(
      isExternalWhiteList = true,
      isSessionOverrideProject = true)
  public static final String HIVE_GROUPBY_ORDERBY_POSITION_ALIAS =
      "hive.groupby.orderby.position.alias";
  @FlagProperty(
          isExternalWhiteList = true,
          isSessionOverrideProject = true)
  public static final String HIVE_ORDERBY_POSITION_ALIAS =
      "hive.orderby.position.alias";
  @FlagProperty(
          isExternalWhiteList = true,
          isSessionOverrideProject = true)
  public static final String HIVE_GROUPBY_POSITION_ALIAS =
      "hive.groupby.position.alias";




  @FlagProperty(
          isExternalWhiteList = true,
          isSessionOverrideProject = true)
  public static final String ODPS_GROUPBY_ORDERBY_POSITION_ALIAS=
      "odps.sql.groupby.orderby.position.alias";
  @FlagProperty(
          isExternalWhiteList = true,
          isSessionOverrideProject = true)
  public static final String ODPS_ORDERBY_POSITION_ALIAS=
      "odps.sql.orderby.position.alias";
  @FlagProperty(
          isExternalWhiteList = true,
          isSessionOverrideProject = true)
  public static final String ODPS_GROUPBY_POSITION_ALIAS=
      "odps.sql.groupby.position.alias";

  /**
   * Like the alias keys, the lineage and map-key dedup keys set both attributes to true.
   */
  @FlagProperty(isExternalWhiteList = true,
                isSessionOverrideProject = true)
  public static final String ODPS_SQL_COMPILER_COMPUTE_LINEAGE=
          "odps.sql.compiler.compute.lineage";

  @FlagProperty(
          isExternalWhiteList = true,
          isSessionOverrideProject= true)
  public static final String ODPS_SQL_MAP_KEY_DEDUP_POLICY =
          "odps.sql.map.key.dedup.policy";


  /**
   * Plain holder with package-visible fields.
   */
  static class FieldFormatterConf{
    String name;
    List<String> param;
    String warning;
    boolean needIsolation;

    /**
     * The one-argument form leaves param and warning null and needIsolation false.
     */
    public FieldFormatterConf(String name){
      this(name,null,null,false);
    }

    public FieldFormatterConf(String name,List<String> param,String warning,boolean needIsolation){
      this.name = name;
      this.param = param;
      this.warning = warning;
      this.needIsolation = needIsolation;
    }
  }
}
