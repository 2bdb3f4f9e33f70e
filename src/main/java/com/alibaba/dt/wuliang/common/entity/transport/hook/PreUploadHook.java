/*
 * Contract for reshaping uploaded file content: handler gets the raw string and a task context,
 * getSplitter with isProcessByLine selects line-wise handling, and tableSchema returns format
 * prefixes.
 */
package com.alibaba.dt.wuliang.common.entity.transport.hook;

import java.util.List;

public interface PreUploadHook {

    String DEFAULT_SPLIT_KEY = ",";

    /**
     *  处理原始文件的内容字符串
     * @return 处理后的字符串
     */
    String handler(String origin, Object taskContext);

    /**
     * 此方法在isProcessByLine为true时才生效.
     */
    String getSplitter();

    /**
     * @return true:原始的内容是按行切割处理
     *         false:原始的内容读取并字符串传入
     */
    default boolean isProcessByLine(){return false ;};

    /**
     * 唯一区分格式使用,返回格式信息前缀
     */
    List<String> tableSchema();
}
