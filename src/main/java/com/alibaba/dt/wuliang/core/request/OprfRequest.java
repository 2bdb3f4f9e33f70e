/*
 * Task request bundling protocol and output set types, a config string, the column list, two
 * integer limits and a self-output path.
 */
package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.common.enums.SetType;

import lombok.Data;

import java.util.List;

@Data
public class OprfRequest extends TaskRequest {

    ProtocolType protocolType;

    SetType outputSetType;

    String wuliangOprfConfigStr;

    List<String> columns;

    /**
     * These boxed Integers stay null when unset.
     */
    Integer receiverMaxItemSize;

    Integer binNumber;

    String keepToSelfOutputPath;
}
