/*
 * Adds MultiJoin support to Calcite's node-type metadata by merging the node types found in every
 * input and then recording the MultiJoin itself. All other node classes use the inherited
 * handlers.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.rel.odps.MultiJoin;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMdNodeTypes;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.util.BuiltInMethod;

public class OdpsRelMdNodeTypes extends RelMdNodeTypes {

  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(BuiltInMethod.NODE_TYPES.method, new
          OdpsRelMdNodeTypes());

  /**
   * A null result from any input makes the whole result null, since a partial map would
   * undercount.
   */
  public Multimap<Class<? extends RelNode>, RelNode> getNodeTypes(
      MultiJoin rel,
      RelMetadataQuery mq) {
    final Multimap<Class<? extends RelNode>, RelNode> nodeTypes = ArrayListMultimap.create();
    for (RelNode input : rel.getInputs()) {
      Multimap<Class<? extends RelNode>, RelNode> partial = mq.getNodeTypes(input);
      if (partial == null) {
        return null;
      }
      nodeTypes.putAll(partial);
    }
    // The MultiJoin is added after its inputs, under its own class.
    nodeTypes.put(MultiJoin.class, rel);
    return nodeTypes;
  }

}
