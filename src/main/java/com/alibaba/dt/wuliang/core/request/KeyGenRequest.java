/*
 * Task request carrying a single extra spec string, with public accessors generated by Lombok.
 */
package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;

import lombok.Data;

@Data
public class KeyGenRequest extends TaskRequest {

    /**
     * extra specs
     */
    String extraSpec;
}
