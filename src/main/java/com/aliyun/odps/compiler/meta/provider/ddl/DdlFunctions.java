/*
 * Keeps a schema's functions in the inherited name map and looks several up at once.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Functions;
import com.aliyun.odps.compiler.meta.Odps;

import java.util.ArrayList;
import java.util.List;

public class DdlFunctions extends MapEntityContainer<Function> implements Functions {

  DdlFunctions(Odps odps) {
    super(odps);
  }

  /**
   * Returns functions in the order of ids and skips names not in the map, so a repeated id repeats
   * its function: [a, x, a] with x unknown gives [a, a].
   */
  @Override
  public Iterable<Function> get (Iterable<String> ids) {
    List<Function> funcs = new ArrayList<>();
    for (String name : ids) {
      Function func = entities.get(name);
      if (func != null) {
        funcs.add(func);
      }
    }
    return funcs;
  }
}
