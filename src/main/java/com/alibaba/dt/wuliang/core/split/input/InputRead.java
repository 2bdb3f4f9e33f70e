package com.alibaba.dt.wuliang.core.split.input;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.core.split.record.reader.RecordReader;

import java.util.List;

/**
 * 存储读取接口
 *
 */
public interface InputRead {
    /**
     * 初始化读取的表
     * @param tableName
     * @param partitionSpec
     */
    void initReadTable(String tableName, String partitionSpec) throws WuliangException;

    /**
     * 查对应的记录数量
     * @return
     */
    Long getRecordCount() throws WuliangException;

    /**
     * Counts records of a table and partition given as arguments, not of the current read table.
     */
    Long getRecordCount(String tableName, String partitionSpec) throws WuliangException;

    /**
     * 设置最小分片大小
     * @param splitSize
     */
    void setMinSplitSize(Integer splitSize);

    /**
     * 根据解析的分片大小，返回真实的分片数量
     * @param splitNumber
     * @return
     */
    InputSplit[] createInputSplit(Integer splitNumber) throws WuliangException;

    /**
     * 根据分片信息创建对应的Record读取
     * @param inputSplit
     * @return
     */
    RecordReader createRecordReader(InputSplit inputSplit) throws WuliangException;

    /**
     * 在线表格的RecordReader获取
     * @param ids
     * @param userIdColumn
     * @return
     * @throws WuliangException
     */
    RecordReader createOnlineRecordReader(List<String> ids, String userIdColumn) throws WuliangException;

    /**
     * 关闭资源
     */
    void close();
}
