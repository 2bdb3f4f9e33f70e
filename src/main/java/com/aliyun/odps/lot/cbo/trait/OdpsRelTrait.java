package com.aliyun.odps.lot.cbo.trait;

import java.util.List;

import org.apache.calcite.util.ImmutableBitSet;

/**
 * 维护一个特征内的等效字段集合关系（可以理解为一种传播）
 * eg: a = b =c; a he b在某特征下存在，表示在该特征的视角下
 * 对于这三个字段的可用性应该是统一的（内部的覆盖信息是应该取并集）,这样才能最大范围借助不同Rel的特征代数进行新特征推导
 * 同时在判断特征满足性时也能借助到等效关系集合，完成匹配
 * <p>
 * 等效集合表达方式:
 * {ImmutableBitSet[], ImmutableBitSet[], ImmutableBitSet[], ...}
 * 其中每个元素都是bitSet表达的一个等效集合
 */
public interface OdpsRelTrait {

  /**
   * 获取该特征内维护的字段等效集合信息
   */
  List<ImmutableBitSet> getEquivalents();

  /**
   * 获取包含refKey的第一个等效集合（线性查找）
   *
   * @param refKey 目标refKey
   * @return 找到则返回对应bitSet, 找不到返回null
   */
  default ImmutableBitSet getEquivalents(int refKey) {
    // Only the first matching set is returned, so sets are assumed not to overlap; null means
    // refKey has no equivalents.
    for (ImmutableBitSet equivalent : getEquivalents()) {
      if (equivalent.get(refKey)) {
        return equivalent;
      }
    }
    return null;
  }
}
