// Stand-in for the newer table-store SDK (com.mivano.openservices.tablestore.model.PrimaryKeyType).
package com.mivano.openservices.tablestore.model;

public enum PrimaryKeyType {
  INTEGER,
  STRING,
  BINARY
}
