/*
 * Reserved names of the file-name and row-id virtual columns used by transactional tables.
 */
package com.aliyun.odps.compiler.meta;

public interface VirtualColumnNames {
    // Transactional确定virtual column
    String TRANSACTIONAL_VIRTUAL_COLUMN_FILE_NAME = "$file_name$";
    String TRANSACTIONAL_VIRTUAL_COLUMN_ROW_ID = "$row_id$";
}
