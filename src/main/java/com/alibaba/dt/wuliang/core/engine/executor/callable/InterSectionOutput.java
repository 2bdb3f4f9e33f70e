/*
 * Carries the key lists, key names and file paths that the intersection steps read; Lombok's @Data
 * generates getters, setters, equals, hashCode and toString.
 */
package com.alibaba.dt.wuliang.core.engine.executor.callable;

import java.util.List;

import lombok.Data;

@Data
public class InterSectionOutput {

    private List<String> memoryKeys;

    private String joinKey;

    private String mappingKey;

    private String outPutHead;

    private List<String> localKeys;

    private  List<String> receiveKeys;

    private String outputFile;

    private List<String> psiId;

    private List<String> remoteFiles;

}
