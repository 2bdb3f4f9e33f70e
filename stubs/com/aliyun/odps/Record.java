// Stand-in for the compute-service SDK's old row interface (outside code): a row as an object array.
package com.aliyun.odps;

public interface Record {

  Object[] getAll();
}
