/*
 * Maps each algorithm container image to a numeric code, an image id, a version tag and a
 * description, so a stored code can be turned back into an image id and version.
 */
package com.alibaba.dt.wuliang.common.enums;

/**
 * @Description ：算法镜像枚举
 */
public enum ImageEnum {
    COMMON_IMAGE(0, "wuliang-core", "latest", "系统标准镜像"),
    FL_DECISION_TREE_IMAGE(1, "fl_decision_tree", "1.0.0_light", "FL决策树镜像"),
    FL_HE_LOGISTIC_REGRESSION_IMAGE(2, "fl_logistic_linear_regression_he", "1.0.0_light", "FL半同态逻辑回归/线性回归算法镜像"),
    FL_DATA_PROCESS_IMAGE(4, "fl_data_process", "1.0.0_light", "FL数据处理镜像"),
    FL_MLP_IMAGE(5, "pucg", "1.1.0", "FL多层感知机镜像"),
    FL_MPC_LOGISTIC_REGRESSION_IMAGE(6, "fl_logistic_linear_regression_he", "1.0.0_light", "FLMPC逻辑回归/线性回归算法镜像");

    private Integer type;

    /**
     * Not unique: FL_HE_LOGISTIC_REGRESSION_IMAGE and FL_MPC_LOGISTIC_REGRESSION_IMAGE share the
     * same id and version, so only the type code tells them apart.
     */
    private String imageId;

    private String imageVersion;

    private String desc;

    ImageEnum(Integer type, String imageId, String imageVersion, String desc) {
        this.type = type;
        this.imageId = imageId;
        this.imageVersion = imageVersion;
        this.desc = desc;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImageVersion() {
        return imageVersion;
    }

    public void setImageVersion(String imageVersion) {
        this.imageVersion = imageVersion;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Linear scan with Integer.equals; the codes run 0, 1, 2, 4, 5, 6, so getByType(3) or
     * getByType(null) returns null.
     */
    public static ImageEnum getByType(Integer type) {
        for (ImageEnum currEnum : ImageEnum.values()) {
            if (currEnum.getType().equals(type)) {
                return currEnum;
            }
        }
        return null;
    }
}
