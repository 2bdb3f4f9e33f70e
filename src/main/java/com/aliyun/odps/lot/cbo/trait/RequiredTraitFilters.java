/*
 * Builds RequiredTraitFilter pipelines that narrow a list of candidate trait sets against required
 * distribution keys and a required sort. The builder appends one filter per call, in call order.
 * build returns a lone filter as it is, or wraps several in a chain that feeds each filter's
 * output to the next, so later filters see only what earlier ones kept. A combined filter instead
 * runs every member on the same input and unions the results, which is how uniqueOrPartial offers
 * two alternative paths.
 */
package com.aliyun.odps.lot.cbo.trait;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelNode;

public class RequiredTraitFilters {
  public static class RequiredTraitFilterBuilder {
    List<RequiredTraitFilter> filters;

    public RequiredTraitFilterBuilder() {
      this.filters = Lists.newArrayList();
    }

    public RequiredTraitFilterBuilder bestOne() {
      this.filters.add(new Top1RequiredTraitFilter());
      return this;
    }

    public RequiredTraitFilterBuilder exact() {
      this.filters.add(new TotalRequiredTraitFilter());
      return this;
    }

    public RequiredTraitFilterBuilder onlyUnique() {
      this.filters.add(new UniqueKeyRequiredTraitFilter());
      return this;
    }

    /**
     * Unions two branches: the overlap filter followed by the unique-key filter, and the partial
     * filter alone; a trait kept by either branch survives.
     */
    public RequiredTraitFilterBuilder uniqueOrPartial() {
      this.filters.add(new CombinedRequiredTraitFilter(Lists.newArrayList(
          RequiredTraitFilters.builder().all().onlyUnique().build(),
          RequiredTraitFilters.builder().partial().build())));
      return this;
    }

    public RequiredTraitFilterBuilder partial() {
      this.filters.add(new PartialRequiredTraitFilter());
      return this;
    }

    public RequiredTraitFilterBuilder all() {
      this.filters.add(new OverlapRequiredTraitFilter());
      return this;
    }

    /**
     * Zero filters throw. The chain keeps the builder's own list rather than a copy, so filters
     * added after build also join that chain.
     */
    public RequiredTraitFilter build() {
      if (filters.size() <= 0) {
        throw new UnsupportedOperationException("No filter exists!");
      } else if (filters.size() == 1) {
        return filters.get(0);
      }
      return new ChainedRequiredTraitFilter(filters);
    }
  }

  static class ChainedRequiredTraitFilter implements RequiredTraitFilter {
    private List<RequiredTraitFilter> filters;

    public ChainedRequiredTraitFilter(List<RequiredTraitFilter> filters) {
      this.filters = Preconditions.checkNotNull(filters);
    }

    @Override
    public List<RelTraitSet> filter(RelNode node, List<RelTraitSet> traits, List<Integer> requireDistributionKeys, RelCollation requireSort) {
      List<RelTraitSet> result = traits;
      for (RequiredTraitFilter filter : filters) {
        result = filter.filter(node, result, requireDistributionKeys, requireSort);
      }
      return result;
    }
  }

  static class CombinedRequiredTraitFilter implements RequiredTraitFilter {
    private List<RequiredTraitFilter> filters;

    public CombinedRequiredTraitFilter(List<RequiredTraitFilter> filters) {
      this.filters = Preconditions.checkNotNull(filters);
    }

    @Override
    public List<RelTraitSet> filter(RelNode node,
                                    List<RelTraitSet> traits,
                                    List<Integer> requireDistributionKeys,
                                    RelCollation requireSort) {
      // The LinkedHashSet drops a trait set returned by more than one member and keeps first-seen
      // order, so results of the first member come first.
      Set<RelTraitSet> result = Sets.newLinkedHashSet();
      for (RequiredTraitFilter filter : filters) {
        result.addAll(filter.filter(node, traits, requireDistributionKeys, requireSort));
      }
      return Lists.newArrayList(result);
    }
  }

  public static RequiredTraitFilterBuilder builder() {
    return new RequiredTraitFilterBuilder();
  }
}
