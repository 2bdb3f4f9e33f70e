/*
 * Lists the two supported feature data layouts, key-value LIBSVM with code 0 and column-based
 * DENSE with code 1, each with a display name and a description.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum FlFeatureFormatEnum {
  /**
   * 支持的特征数据格式 --0-KV类型 1-普通类型
   */
  LIBSVM(0, "KV格式", "KV格式：使用方字段有三列id、label、features；加持方字段有两列id、features。所有列均为string类型。features为key:value keyN:valueN键值对组合，空格分割。适用特征维度特别多，特别是神经网络算法。"),
  DENSE(1, "普通格式", "表明数据没有事先进行数据特征数值化处理，适用字段特征个数较少情况");

  private Integer type;

  private String name;

  private String desc;

  FlFeatureFormatEnum(Integer type, String name, String desc) {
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
   * Returns the constant with the given code via Integer.equals, e.g. 1 gives DENSE; any other
   * value, or null, gives null.
   */
  public static FlFeatureFormatEnum getByType(Integer type) {
    for (FlFeatureFormatEnum currEnum : FlFeatureFormatEnum.values()) {
      if (currEnum.getType().equals(type)) {
        return currEnum;
      }
    }
    return null;
  }
}
