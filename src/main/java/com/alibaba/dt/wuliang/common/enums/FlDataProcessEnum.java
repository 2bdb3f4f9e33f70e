/*
 * Enumerates the data processing operations a federated learning job can request, each with a
 * numeric code, a name string and a description. Codes are grouped by tens: single digits for
 * field preprocessing, the teens for field statistics and the twenties for data quality.
 */
package com.alibaba.dt.wuliang.common.enums;

/**
 * @Description ：FL数据处理类型
 */
public enum FlDataProcessEnum {

  /**
   * 字段预处理
   */
  SPECIAL_VALUE(1, "SPECIAL_VALUE", "特殊值处理：原始值1,原始值2->转换为的值"),
  MIN_MAX_NORMALIZATION(2, "MIN_MAX_NORMALIZATION", "Min-Max归一化：将数据全部处理到0-1之间"),
  BINNING(3, "BINNING", "分箱，包括等距分箱、等频分箱、卡方分箱、自定义分箱等"),
  ONE_HOT_ENCODE(4, "ONE_HOT_ENCODE", "One-hot编码"),
  Z_SCORE_NORMALIZATION(5, "Z_SCORE_NORMALIZATION", "Z-score归一化"),
  STRING_INDEX(6, "STRING_INDEX", "字符串编码"),

  /**
   * 字段信息统计处理
   */
  MIN_VALUE(11, "MIN_VALUE", "数值类型：最小值"),
  MAX_VALUE(12, "MAX_VALUE", "数值类型：最大值"),
  AVG_VALUE(13, "AVG_VALUE", "数值类型：平均数"),
  MEDIAN_VALUE(14, "MEDIAN_VALUE", "数值类型：中位数"),
  DISTINCT_COUNT(15, "DISTINCT_COUNT", "字符类型：去重数量"),
  GROUP_BY_COUNT(16, "GROUP_BY_COUNT", "字符类型：分组统计"),
  WOE_IV(17, "WOE_IV", "WOE/IV值"),
  CORR(18, "CORR", "CORR值"),

  /**
   * 数据质量分析
   */
  PSI(21, "PSI", "PSI值"),
  VIF(22, "VIF", "VIF值");

  private Integer type;

  /**
   * Set to the same text as the constant's identifier, so getName() and name() agree until setName
   * is called.
   */
  private String name;

  private String desc;


  FlDataProcessEnum(Integer type, String name, String desc) {
    this.type = type;
    this.name = name;
    this.desc = desc;
  }

  public Integer getType() {
    return type;
  }

  public void setType(Integer type) {
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  /**
   * Linear scan matching the code with Integer.equals; the gaps between groups mean getByType(7)
   * or getByType(19) returns null, while getByType(21) returns PSI.
   */
  public static FlDataProcessEnum getByType(Integer type) {
    for (FlDataProcessEnum currEnum : FlDataProcessEnum.values()) {
      if (currEnum.getType().equals(type)) {
        return currEnum;
      }
    }
    return null;
  }
}
