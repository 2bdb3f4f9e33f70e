/*
 * Contract for a process whose run returns a string result or throws WuliangException.
 */
package com.alibaba.dt.wuliang.core.tool.process;

import com.alibaba.dt.wuliang.common.WuliangException;

public interface WuliangProcess {

    public String run() throws WuliangException;

}
