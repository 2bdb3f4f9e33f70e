package com.aliyun.odps.serde.objectinspector;

import java.util.List;

/**
 * ListObjectInspector. ObjectInspector for list data.
 */
public interface ListObjectInspector extends ObjectInspector {

  // ** Methods that does not need a data object ** //
  ObjectInspector getListElementObjectInspector();

  // ** Methods that need a data object ** //
  Object getListElement(Object data, int index);

  /**
   * Number of elements in data.
   */
  int getListLength(Object data);

  /**
   * Full list view of data.
   */
  List<?> getList(Object data);

}
