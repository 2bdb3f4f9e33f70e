/*
 * Carries the result of compiling a SQL script: return code, joined error messages, output columns
 * and log.
 */
package com.alibaba.dt.adex.secbi;

import com.alibaba.dt.adex.secbi.dto.ColumnParam;
import lombok.Builder;
import lombok.Data;

import java.util.List;

/**
 * SQL 编译结果
 */
@Data
@Builder
public class CompilationResponse {
    private Integer retCode;
    private String compileMsg;

    List<ColumnParam> outputColumn;
    private String log;
}
