/*
 * Holds Upsi-task settings over the base task request; @Data generates the accessors.
 */
package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.common.enums.SetType;
import lombok.Data;

import java.util.List;

@Data
public class UpsiRequest extends TaskRequest {
    /**
     * Fields here are package-private, so other packages reach them through the generated
     * accessors.
     */
    ProtocolType protocolType;
    SetType outputSetType;
    SetType stepSetType;
    String wuliangUpsiConfigStr;
    List<String> columns;
    Integer receiverMaxItemSize;
    Integer binNumber;
    String keepToSelfOutputPath;
}
