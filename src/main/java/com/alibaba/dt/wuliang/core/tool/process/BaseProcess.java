/*
 * Abstract WuliangProcess base that gives subclasses a shared processId field.
 */
package com.alibaba.dt.wuliang.core.tool.process;

public abstract class BaseProcess implements WuliangProcess {
    protected String processId;
}
