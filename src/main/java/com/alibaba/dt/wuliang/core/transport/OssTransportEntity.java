/*
 * Lombok @Data holder for a count, a split count and an upload split string list.
 */
package com.alibaba.dt.wuliang.core.transport;

import java.util.List;

import lombok.Data;

@Data
public class OssTransportEntity {
    private Long count;
    private Integer splitCount;
    private List<String> uploadSplit;
}
