/*
 * Holds delete and update flags and an id, all set once in the constructor and only read
 * afterwards through getters.
 */
package com.aliyun.odps.lot.cbo.rel;

public class TransactionDesc {
  private boolean isDelete;
  private boolean isUpdate;
  private Integer id;

  public TransactionDesc(boolean isDelete, boolean isUpdate, Integer id) {
    this.isDelete = isDelete;
    this.isUpdate = isUpdate;
    this.id = id;
  }

  public boolean isDelete() {
    return isDelete;
  }

  public boolean isUpdate() {
    return isUpdate;
  }

  public Integer getId() {
    return id;
  }
}
