/*
 * Kinds of object a resource authorization can target: a job or a project.
 */
package com.alibaba.dt.wuliang.common.enums;

/**
 * 资源授权对象
 */
public enum AuthType {

    JOB,
    PROJECT;

}
