// Stand-in for the SQL-parser type of this name (a small parser of SET ...; CREATE VIEW ... AS SELECT ...); written from the callers in com/alibaba/dt/adex.
package com.alibaba.druid.sql.parser;

/**
 * Parser options; accepted and ignored (union chains are read as text).
 */
public enum SQLParserFeature {
    EnableMultiUnion,
}
