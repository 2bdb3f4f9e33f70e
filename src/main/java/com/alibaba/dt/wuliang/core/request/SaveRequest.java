/*
 * Task request holding an overwrite flag and a protocol type.
 */
package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;

import lombok.Data;

@Data
public class SaveRequest extends TaskRequest {

    /**
     * Primitive, so it is never null and defaults to true; Lombok names its getter isOverwrite.
     */
    private boolean overwrite = true;

    private ProtocolType protocolType;
}
