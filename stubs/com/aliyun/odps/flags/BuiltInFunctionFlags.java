// Stand-in for the compute-service SDK's flags handed to the native built-in function evaluator
// (outside code). Each known flag has a default; a setting "odps.sql.builtin.flag.<name>" overrides
// it (booleans parsed as booleans) or adds a flag of that name.
package com.aliyun.odps.flags;

import java.util.LinkedHashMap;
import java.util.Map;

import com.aliyun.odps.optimizer.OptimizerConfig;

public class BuiltInFunctionFlags {

  public static final String SETTING_PREFIX = "odps.sql.builtin.flag.";
  public static final String ENABLE_VARIABLE_LENGTH_DECIMAL = "executionengine_EnableVariableLengthDecimal";

  private static final Map<String, Object> DEFAULTS = new LinkedHashMap<String, Object>();

  static {
    DEFAULTS.put(ENABLE_VARIABLE_LENGTH_DECIMAL, Boolean.FALSE);
  }

  private BuiltInFunctionFlags() {
  }

  public static Map<String, Object> fromSettings(OptimizerConfig config) {
    Map<String, Object> flags = new LinkedHashMap<String, Object>();
    for (Map.Entry<String, Object> e : DEFAULTS.entrySet()) {
      String v = config.get(SETTING_PREFIX + e.getKey());
      if (v == null) {
        flags.put(e.getKey(), e.getValue());
      } else if (e.getValue() instanceof Boolean) {
        flags.put(e.getKey(), Boolean.parseBoolean(v.trim()));
      } else {
        flags.put(e.getKey(), v);
      }
    }
    for (Map.Entry<String, String> e : config.entrySet()) {
      if (e.getKey().startsWith(SETTING_PREFIX)) {
        String name = e.getKey().substring(SETTING_PREFIX.length());
        if (!flags.containsKey(name)) {
          flags.put(name, e.getValue());
        }
      }
    }
    return flags;
  }
}
