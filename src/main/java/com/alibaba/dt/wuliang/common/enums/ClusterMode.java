/*
 * Cluster backends, each with a numeric type, an Internal or External label, a name and a display
 * string; getByType looks up by code and getByName by constant name.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum ClusterMode {

    ODPS(0, "External", "Odps", "MaxCompute"),
    HADOOP(1, "External", "Hadoop", "Hadoop"),
    K8S(2, "Internal", "K8S", "K8S集群"),
    ECS(3, "Internal", "Ecs", "Ecs"),
    MYSQL(4, "Internal", "Mysql", "Mysql"),
    /**
     * Code 5 is unused and LOCAL takes 6, so type codes are not contiguous.
     */
    LOCAL(6, "Internal", "Local", "LSCC Local"),
    MOCK(99, "External", "Mock", "Mock");


    private Integer type;
    private String label;
    /**
     * Mixed-case name such as "Odps", separate from the constant name that getByName compares.
     */
    private String name;
    private String display;

    ClusterMode(Integer type, String label, String name, String display) {
        this.type = type;
        this.label = label;
        this.name = name;
        this.display = display;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * Returns null for an unknown or null type.
     */
    public static ClusterMode getByType(Integer type) {
        for (ClusterMode clusterMode : ClusterMode.values()) {
            if (clusterMode.getType().equals(type)) {
                return clusterMode;
            }
        }
        return null;
    }

    /**
     * Compares against Enum.name(), not the name field, and case-sensitively: "ODPS" matches,
     * while "Odps" returns null.
     */
    public static ClusterMode getByName(String name) {
        for (ClusterMode clusterMode : ClusterMode.values()) {
            if (clusterMode.name().equals(name)) {
                return clusterMode;
            }
        }
        return null;
    }
}
