/*
 * Builds table-level counts from a string parameter map by reading the keys record_num, file_num,
 * size and TABLE_TOTAL_PARTITIONS. Each key that is present with a non-empty value is parsed as a
 * Long; a missing or empty key leaves its field null. The setters let callers overwrite the parsed
 * values afterwards.
 */
package com.aliyun.odps.meta.model;

import java.util.Map;

public class CommonMetaData {
    private Long recordNumber;
    private Long fileNumber;
    private Long byteNumber;
    private Long partitionNumber;


    /**
     * Nothing is caught here: a non-numeric value makes Long.parseLong throw NumberFormatException
     * out of create. For example, {"record_num":"100","size":""} gives recordNumber 100 and
     * byteNumber null.
     */
    static CommonMetaData create(Map<String, String> parameters){
        CommonMetaData cmd = new CommonMetaData();
        String record_num = parameters.get("record_num");
        if(record_num != null && !record_num.isEmpty()){
            cmd.recordNumber = Long.parseLong(record_num);
        }

        String file_num = parameters.get("file_num");
        if(file_num != null && !file_num.isEmpty()){
            cmd.fileNumber = Long.parseLong(file_num);
        }

        // The "size" key supplies byteNumber.
        String size = parameters.get("size");
        if(size != null && !size.isEmpty()){
            cmd.byteNumber = Long.parseLong(size);
        }

        String TABLE_TOTAL_PARTITIONS = parameters.get("TABLE_TOTAL_PARTITIONS");
        if(TABLE_TOTAL_PARTITIONS != null && !TABLE_TOTAL_PARTITIONS.isEmpty()){
            cmd.partitionNumber = Long.parseLong(TABLE_TOTAL_PARTITIONS);
        }

        return cmd;
    }

    public Long getRecordNumber() {
        return recordNumber;
    }

    public Long getPartitionNumber() {
        return partitionNumber;
    }

    public Long getFileNumber(){
        return fileNumber;
    }

    public Long getByteNumber() {
        return byteNumber;
    }

    public void setRecordNumber(Long recordNumber) {
        this.recordNumber = recordNumber;
    }

    public void setFileNumber(Long fileNumber) {
        this.fileNumber = fileNumber;
    }

    public void setByteNumber(Long byteNumber) {
        this.byteNumber = byteNumber;
    }

    public void setPartitionNumber(Long partitionNumber) {
        this.partitionNumber = partitionNumber;
    }

    @Override
    public String toString() {
        return "CommonMetaData{" +
                "recordNumber=" + recordNumber +
                ", fileNumber=" + fileNumber +
                ", byteNumber=" + byteNumber +
                ", partitionNumber=" + partitionNumber +
                '}';
    }
}
