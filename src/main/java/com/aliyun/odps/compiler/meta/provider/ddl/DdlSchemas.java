/*
 * Typed container for a project's schemas, with all storage and lookup inherited from the
 * map-based base class.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Schema;
import com.aliyun.odps.compiler.meta.Schemas;

public class DdlSchemas extends MapEntityContainer<Schema> implements Schemas {

  public DdlSchemas(Odps odps) {
    super(odps);
  }

}
