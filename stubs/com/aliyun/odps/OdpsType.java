// Stand-in for the compute-service SDK's column type enum (outside code): the type names used in
// schemas and type strings.
package com.aliyun.odps;

public enum OdpsType {
  BIGINT,
  DOUBLE,
  BOOLEAN,
  DATETIME,
  STRING,
  DECIMAL,
  MAP,
  ARRAY,
  VOID,
  TINYINT,
  SMALLINT,
  INT,
  FLOAT,
  CHAR,
  VARCHAR,
  DATE,
  TIMESTAMP,
  BINARY,
  INTERVAL_DAY_TIME,
  INTERVAL_YEAR_MONTH,
  STRUCT;
}
