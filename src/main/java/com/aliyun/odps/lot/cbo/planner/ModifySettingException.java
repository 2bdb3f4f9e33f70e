/*
 * An exception that asks for planning to run again, carrying a map of settings with its message
 * and stage. The constructor without a stage uses MAIN_PROCESS. toString adds the settings only
 * when the map is non-null and non-empty.
 */
package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.AbstractOptimizer;

import java.util.Map;

public class ModifySettingException extends AbstractOptimizer.PlanAgainException {

  private final Map<String, String> settings;

  public ModifySettingException(Map<String, String> settings, String msg) {
    super(msg, AbstractOptimizer.Stage.MAIN_PROCESS);
    this.settings = settings;
  }

  public ModifySettingException(AbstractOptimizer.Stage stage, Map<String, String> settings,
                                String msg) {
    super(msg, stage);
    this.settings = settings;
  }

  public Map<String, String> getSettings() {
    return settings;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(super.toString());
    if (settings != null && !settings.isEmpty()) {
      sb.append(" Modify settings: ").append(settings.toString());
    }
    return sb.toString();
  }
}
