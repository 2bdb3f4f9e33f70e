/*
 * Builds a per-config set of upper-cased rule names to drop (black list) and to force in (white
 * list), and applies them to Hep programs and rule collections. The constructor reads names from
 * three sources in order: the comma-separated filter keys, the per-rule odps.optimizer.rule.*
 * keys, and the boolean OptimizerConfig getters tied to RuleConfig fields by RuleSwitch
 * annotations. exclude also removes a name from the white list, but include leaves the black list
 * alone. So a later exclude overrides an earlier include, and a name can end up in both lists.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.base.Splitter;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.hep.HepProgram;
import org.apache.calcite.util.Pair;

public class RuleSettings {
  // mapping from field getter method in OptimizerConfig to RuleSwitch
  private static final Multimap<Method, Pair<RuleSwitch, String>> RULE_SWTICHES;
  private Set<String> blackList = Sets.newHashSet();
  private Set<String> whiteList = Sets.newHashSet();

  static {
    RULE_SWTICHES = HashMultimap.create();
    // Only public fields are scanned. If an annotation names a getter that does not exist, class
    // initialisation fails.
    for (Field field : RuleCollection.RuleConfig.class.getFields()) {
      RuleSwitch ruleSwitch = field.getAnnotation(RuleSwitch.class);
      if (ruleSwitch != null) {
        try {
          Method method = OptimizerConfig.class.getMethod(ruleSwitch.value());
          RULE_SWTICHES.put(method, Pair.of(ruleSwitch, field.getName().toUpperCase()));
        } catch (NoSuchMethodException e) {
          throw new RuntimeException(e);
        }
      }
    }
  }

  public RuleSettings(OptimizerConfig config) {
    Splitter splitter = Splitter.on(",").trimResults().omitEmptyStrings();
    splitter.split(config.get("odps.optimizer.cbo.rule.filter.black", "")).forEach(name -> blackList.add(name.toUpperCase()));
    splitter.split(config.get("odps.optimizer.cbo.rule.filter.white", "")).forEach(name -> whiteList.add(name.toUpperCase()));
    for (Map.Entry<String, String> e : config.entrySet()) {
      if (e.getKey().startsWith("odps.optimizer.rule.")) {
        String rule = e.getKey().substring("odps.optimizer.rule.".length()).trim();
        // Any value other than ENABLE, compared case-insensitively, excludes the rule.
        if (e.getValue().equalsIgnoreCase("ENABLE")) {
          include(rule);
        } else {
          exclude(rule);
        }
      }
    }

    // This runs after the key-based settings, so a switch can override them. Example: with
    // black=true and anti=false, a getter returning false excludes the rule; with black=false and
    // anti=false, a getter returning true includes it. A null return fails unboxing and is
    // rethrown as RuntimeException.
    for (Method key: RULE_SWTICHES.keys()) {
      try {
        Boolean result = (Boolean) key.invoke(config);
        for (Pair<RuleSwitch, String> pair : RULE_SWTICHES.get(key)) {
          RuleSwitch ruleSwitch = pair.getKey();
          if (ruleSwitch.black() && ruleSwitch.anti() == result) {
            exclude(pair.getValue());
          } else if (!ruleSwitch.black() && ruleSwitch.anti() != result) {
            include(pair.getValue());
          }
        }
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    }
  }

  public HepProgram getProgram(OptimizePhase phase, int matchLimit) {
    return OptimizePhase.getProgram(phase, whiteList, blackList, matchLimit);
  }

  public RuleCollection.RuleCollectionBuilder mask(RuleCollection.RuleCollectionBuilder builder) {
    // The black list is applied through withoutAll before the white list is applied through
    // withAll.
    return builder.withoutAll(blackList).withAll(whiteList);
  }

  public Set<RelOptRule> mask(Set<RelOptRule> rules) {
    return RuleCollection.builder(rules).mask(this).build();
  }

  public RuleSettings exclude(String rule) {
    rule = rule.toUpperCase();
    blackList.add(rule);
    whiteList.remove(rule);
    return this;
  }

  public RuleSettings exclude(Set<String> ruleNames) {
    ruleNames.forEach(this::exclude);
    return this;
  }

  public RuleSettings include(RuleCollection.RuleConfig rule) {
    return include(rule.name());
  }
  public RuleSettings include(String rule) {
    rule = rule.toUpperCase();
    whiteList.add(rule);
    return this;
  }

  public boolean inBlackList(String rule) {
    rule = rule.toUpperCase();
    return blackList.contains(rule);
  }

  public boolean inWhiteList(String rule) {
    rule = rule.toUpperCase();
    return whiteList.contains(rule);
  }
}
