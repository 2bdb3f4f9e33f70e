/*
 * Maps schedule types to numeric codes, Chinese labels and a classification code taken from
 * ScheduleTypeClassifyEnum, separating manually triggered jobs from periodic ones. getByType
 * returns null for an unknown code while of falls back to NONE, and the classify helpers collect
 * the matching constants or just their codes.
 */
package com.alibaba.dt.wuliang.common.enums;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * @description 调度类型枚举
 */
public enum ScheduleType {

    TRIGGER_JOB(1, "日常不调度", ScheduleTypeClassifyEnum.MANUAL.getType()),
    MONTH(2, "按月调度", ScheduleTypeClassifyEnum.DAILY.getType()),
    WEEK(3, "按星期调度", ScheduleTypeClassifyEnum.DAILY.getType()),
    DAILY(4, "按日调度", ScheduleTypeClassifyEnum.DAILY.getType()),
    HOUR(5, "按小时调度", ScheduleTypeClassifyEnum.DAILY.getType()),
    /**
     * NONE is code 6 with classification -1, and it is also what of returns for any unmatched
     * code.
     */
    NONE(6, "无效调度", -1)
    ;

    /**
     * 类型
     */
    private Integer type;

    /**
     * 类型名称
     */
    private String typeName;

    /**
     * 调度分类 定期 手动
     */
    private Integer typeClassify;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Integer getTypeClassify() {
        return typeClassify;
    }

    public void setTypeClassify(Integer typeClassify) {
        this.typeClassify = typeClassify;
    }

    ScheduleType(Integer type, String typeName, Integer typeClassify) {
        this.type = type;
        this.typeName = typeName;
        this.typeClassify = typeClassify;
    }


    /**
     * 通过类型编码获得对应的调度类型
     *
     * @param type 类型编码
     * @return 调度类型
     */
    public static ScheduleType getByType(Integer type) {
        for (ScheduleType scheduleType : ScheduleType.values()) {
            if (scheduleType.getType().equals(type)) {
                return scheduleType;
            }
        }
        return null;
    }

    /**
     * Unlike getByType, never returns null: an unknown or null code such as 9 yields NONE.
     */
    public static ScheduleType of(Integer type) {
        for (ScheduleType scheduleType : ScheduleType.values()) {
            if (scheduleType.getType().equals(type)) {
                return scheduleType;
            }
        }
        return ScheduleType.NONE;
    }

    public static List<ScheduleType> getScheduleTypesByClassify(Integer typeClassify) {
        List<ScheduleType> scheduleTypes = new ArrayList<>();
        for (ScheduleType scheduleType : ScheduleType.values()) {
            // Keeps declaration order, so for the DAILY classification's code the list runs MONTH,
            // WEEK, DAILY, HOUR.
            if (scheduleType.getTypeClassify().equals(typeClassify)) {
                scheduleTypes.add(scheduleType);
            }
        }
        return scheduleTypes;
    }

    public static List<Integer> getTypesByClassify(Integer typeClassify) {
        // Same filter reduced to the numeric codes; for the DAILY classification that is [2, 3, 4,
        // 5].
        return getScheduleTypesByClassify(typeClassify).stream().map(ScheduleType::getType).collect(Collectors.toList());
    }
}
