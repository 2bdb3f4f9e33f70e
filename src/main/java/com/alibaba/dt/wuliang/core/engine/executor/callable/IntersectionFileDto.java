/*
 * Groups three file paths, local, remote and initial, with accessors generated by Lombok's @Data.
 */
package com.alibaba.dt.wuliang.core.engine.executor.callable;

import lombok.Data;

@Data
public class IntersectionFileDto {

    private String localFile;

    private String remoteFile;

    private String initFile;

}
