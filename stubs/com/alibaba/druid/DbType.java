// Stand-in for the SQL-parser type of this name (a small parser of SET ...; CREATE VIEW ... AS SELECT ...); written from the callers in com/alibaba/dt/adex.
package com.alibaba.druid;

/**
 * SQL dialects; the parser reads the compute service's dialect.
 */
public enum DbType {
    odps,
}
