/*
 * Subclass of BaseEncryptUtil that adds a logger and a generate method, which takes an engine, a
 * subtask context and a spec and declares WuliangException.
 */
package com.alibaba.dt.wuliang.core.util.psi;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.entity.engine.Engine;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.core.util.BaseEncryptUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HlPsiEncryptUtil extends BaseEncryptUtil {
    private static Logger LOG = LoggerFactory.getLogger(HlPsiEncryptUtil.class);

    public void generate(Engine engine, SubTaskContext subTaskContext, Spec spec) throws WuliangException {
    }
}
