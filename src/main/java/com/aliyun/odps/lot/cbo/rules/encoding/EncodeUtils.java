/*
 * Rewrites physical plans around dictionary encode and decode calls. It finds these calls in
 * projections, pulls decode calls up above a split pair of projections, and pushes encode calls
 * below a node whose input already carries a matching decode dictionary. Pull-up takes the
 * per-position DecodePackage map from getDecodePackeges and passes it to
 * createBottomProjectAfterDecodePullup, which strips the decode, and then to
 * createTopProjectAfterDecodePullup, which re-applies it. Push-down is driven by EncodePusher: it
 * sorts each cancellable encode argument at construction, then either builds a bottom projection
 * over one input or rebuilds a whole multi-join with new bottom projections and a new top
 * projection. The visitor and shuttle classes count, collect or rewrite input references for these
 * steps.
 */
package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalConditionalMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMergeJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.encoding.DictionaryEncodeInfo.DecodePackage;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexPermuteInputsShuttle;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.sql.SqlFunction;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.mapping.Mappings;

/**
 * Holds only static members and static nested classes, so an instance of the outer class carries
 * no state.
 */
public class EncodeUtils {

  /**
   * Prefix for names of columns appended to a bottom projection. AddDecodedColumnShuttle numbers
   * them from 0, while getBottomProjectInternal numbers them by the count of appended columns, so
   * its first one gets suffix 1.
   */
  public static final String ENCODE_EXTRA_COLUMN_NAME_PREFIX = "encode_extra_col_";

  /**
   * Matches only when the node itself is a call whose operator is one of the two encode operators,
   * compared by identity. An encode nested inside another call returns false.
   */
  public static boolean isEncodeFunction(RexNode rexNode) {
    if (rexNode instanceof RexCall) {
      RexCall call = (RexCall) rexNode;
      return call.getOperator() == OdpsSqlStdOperatorTable._DICT_ENCODE_STRING_TO_TINYINT
                 || call.getOperator() == OdpsSqlStdOperatorTable._DICT_ENCODE_STRING_TO_SMALLINT;
    }
    return false;
  }

  /**
   * Same identity check as isEncodeFunction, made against the single decode operator.
   */
  public static boolean isDecodeFunction(RexNode rexNode) {
    if (rexNode instanceof RexCall) {
      RexCall call = (RexCall) rexNode;
      return call.getOperator() == OdpsSqlStdOperatorTable._DICT_DECODE;
    }
    return false;
  }

  /**
   * Inverts an index-to-index map. When two keys share a value, only one survives, and which one
   * depends on HashMap iteration order. An empty map gives an empty map.
   */
  public static Map<Integer, Integer> reverse(Map<Integer, Integer> mapping) {
    Map<Integer, Integer> reverseMap = Maps.newHashMap();
    mapping.entrySet().forEach(e -> reverseMap.put(e.getValue(), e.getKey()));
    return reverseMap;
  }

  // 下压：project中有encode函数
  public static final Predicate<OdpsPhysicalProject> ENCODE_PUSHDOWN_PREDICATE = project -> {
    // Looks at top-level projection expressions only, so an encode wrapped in another call does
    // not make the predicate true.
    for (RexNode rexNode : project.getProjects()) {
      if (isEncodeFunction(rexNode)) {
        return true;
      }
    }
    return false;
  };

  // 上拉：project中有decode函数
  public static final Predicate<OdpsPhysicalProject> DECODE_PULLUP_PREDICATE = project -> {
    // Same top-level-only scan as ENCODE_PUSHDOWN_PREDICATE, applied to decode calls.
    for (RexNode rexNode : project.getProjects()) {
      if (isDecodeFunction(rexNode)) {
        return true;
      }
    }
    return false;
  };

  /**
   * Keys are output positions of the projection, so the same map can index both the stripped
   * bottom projection and the re-decoding top projection. Operand 1 of each decode call must be a
   * literal holding the dictionary, and the operator must be a SqlFunction, or the casts throw.
   */
  public static final Map<Integer, DecodePackage> getDecodePackeges(OdpsPhysicalProject project) {
    Map<Integer, DecodePackage> result = Maps.newHashMap();
    for (int i = 0; i < project.getProjects().size(); i++) {
      RexNode field = project.getProjects().get(i);
      if (isDecodeFunction(field)) {
        RexCall call = (RexCall) field;
        DecodePackage decodePackage = DecodePackage.of((SqlFunction) call.getOperator(),
            call.getType(), (RexLiteral) call.getOperands().get(1));
        result.put(i, decodePackage);
      }
    }
    return result;
  }

  public static OdpsPhysicalProject createBottomProjectAfterDecodePullup(
      OdpsPhysicalProject origProject, Map<Integer, DecodePackage> decodePackages) {
    // decode的参数为下一级的Project，生成新的下一级
    List<RexNode> newProjects = Lists.newArrayListWithExpectedSize(origProject.getProjects().size());
    for (int i = 0; i < origProject.getProjects().size(); i++) {
      if (!decodePackages.containsKey(i)) {
        newProjects.add(origProject.getProjects().get(i));
      } else {
        RexCall decodeCall = (RexCall) origProject.getProjects().get(i);
        // Keeps operand 0, the still-encoded value, so this output column changes to the encoded
        // type while its name and position stay the same. The top projection relies on that
        // unchanged position to find it by index.
        RexNode newField = decodeCall.getOperands().get(0);
        newProjects.add(newField);
      }
    }
    return OdpsPhysicalProject.create(origProject.getInput(), newProjects, origProject.getRowType().getFieldNames());
  }

  /**
   * Wraps every input column in an input reference and re-applies decode at the positions present
   * in decodePackages. The keys must be positions in input's row type, such as those of the bottom
   * projection built by createBottomProjectAfterDecodePullup.
   */
  public static OdpsPhysicalProject createTopProjectAfterDecodePullup(
      RelNode input, Map<Integer, DecodePackage> decodePackages) {
    RexBuilder rexBuilder = input.getCluster().getRexBuilder();
    RelDataTypeFactory typeFactory = input.getCluster().getTypeFactory();
    List<RexNode> newProjects = Lists.newArrayListWithExpectedSize(input.getRowType().getFieldCount());
    for (int i = 0; i < input.getRowType().getFieldCount(); i++) {
      RexInputRef inputRef = rexBuilder.makeInputRef(input, i);
      DecodePackage decodePackage = decodePackages.get(i);
      if (decodePackage != null) {
        // 使用新的decode函数封装
        RelDataType decodeCallType = typeFactory.createTypeWithNullability(
            decodePackage.getDecodeFunctionReturnType(),
            input.getRowType().getFieldList().get(i).getType().isNullable());
        RexNode newCall = rexBuilder.makeCall(decodeCallType,
            decodePackage.getDecodeFunction(),
            Lists.newArrayList(inputRef, decodePackage.getEncodeArray()));
        newProjects.add(newCall);
      } else {
        newProjects.add(inputRef);
      }
    }

    return OdpsPhysicalProject.create(input, newProjects, input.getRowType().getFieldNames());
  }

  /**
   * Returns true only when the input carries a decode dictionary for column and the encode call's
   * literal dictionary equals it as a list, element by element and in order. In that case, encode
   * over decode yields the encoded value already present, and the pair can be dropped.
   */
  public static final boolean encodeDecodeCollapse(
      DictionaryEncodeInfo dictInfo, int column, RexCall encodeFunction) {
    // 输入中该列的decode字典
    List<Object> decodeDict = dictInfo.getDecodeDictionary(column);
    // With no dictionary known for this column, there is nothing to cancel against.
    if (decodeDict == null) {
      return false;
    }
    // encode函数的字典与decode字典相同时才能抵消
    RexLiteral encodeDictOperand = (RexLiteral) encodeFunction.operands.get(1);
    // Operand 1 must be a literal whose Java value is a list; any other shape makes the cast fail.
    List<Object> encodeDict = (List<Object>) OdpsRelOptUtils.getJavaLiteral(encodeDictOperand);
    return decodeDict.equals(encodeDict);
  }

  // 把引用到的输入列替换为对应的decode函数调用
  public static class DecodeShuttle extends RexShuttle {
    /**
     * Keys are input column indexes. A reference to a key is replaced by the whole mapped decode
     * call, and unmapped references are kept as they are.
     */
    private final Map<Integer, RexCall> inputColumn2DecodeMap;

    public DecodeShuttle(Map<Integer, RexCall> inputColumn2DecodeMap) {
      this.inputColumn2DecodeMap = inputColumn2DecodeMap;
    }

    @Override
    public RexNode visitInputRef(RexInputRef inputRef) {
      int index = inputRef.getIndex();
      RexCall call = inputColumn2DecodeMap.get(index);
      if (call != null) {
        return call;
      }
      return inputRef;
    }
  }

  /**
   * Rewrites references to columns produced by encode calls so they point at a column holding the
   * encode argument itself. It appends that argument to newBottomProjectRexNodes and newFieldNames
   * the first time it is seen. The lists and maps are shared with the caller and are changed in
   * place.
   */
  public static class AddDecodedColumnShuttle extends RexShuttle {
    // 下压encode过程中，下推过来的project下的encode columns
    final List<RexNode> newBottomProjectRexNodes;
    // orig column index -> index of newBottomProjectRexNodes
    final Map<Integer, Integer> bottomProjectColumn2DecodedColumnMap;
    // 原project下的column下标和新的project里的encode函数的映射
    final Map<Integer, RexCall> bottomProjectColumn2EncodeMap;
    final List<String> newFieldNames;
    final RexBuilder rexBuilder;

    /**
     * Counts appended columns to make their names unique: the first gets suffix 0, the next 1, and
     * so on. The count belongs to each shuttle instance.
     */
    private int extraColumnCount = 0;

    public AddDecodedColumnShuttle(List<RexNode> newBottomProjectRexNodes,
                                   Map<Integer, Integer> bottomProjectColumn2DecodedColumnMap,
                                   Map<Integer, RexCall> bottomProjectColumn2EncodeMap,
                                   List<String> newFieldNames,
                                   RexBuilder rexBuilder) {
      this.newBottomProjectRexNodes = newBottomProjectRexNodes;
      this.bottomProjectColumn2DecodedColumnMap = bottomProjectColumn2DecodedColumnMap;
      this.bottomProjectColumn2EncodeMap = bottomProjectColumn2EncodeMap;
      this.newFieldNames = newFieldNames;
      this.rexBuilder = rexBuilder;
    }

    @Override
    public RexNode visitInputRef(RexInputRef inputRef) {
      int index = inputRef.getIndex();
      // Only references whose index maps to an encode call are rewritten; all others are returned
      // unchanged.
      RexCall encodeCall = bottomProjectColumn2EncodeMap.get(index);
      if (encodeCall != null) {
        // Operand 0 of the encode call must be an input reference. Its index is the key for reuse,
        // so two encode calls over the same source column share one appended column.
        RexInputRef ref = (RexInputRef) encodeCall.getOperands().get(0);
        Integer decodedColumnIndex = bottomProjectColumn2DecodedColumnMap.get(ref.getIndex());
        if (decodedColumnIndex != null) {
          // On reuse, a ref to the previously appended column is returned.
          return rexBuilder.makeInputRef(ref.getType(), decodedColumnIndex);
        }
        newBottomProjectRexNodes.add(ref);
        newFieldNames.add(ENCODE_EXTRA_COLUMN_NAME_PREFIX + extraColumnCount);
        extraColumnCount += 1;
        // Example: with two existing expressions, the first append lands at index 2, is recorded
        // as source index to 2, and the returned reference points at 2.
        bottomProjectColumn2DecodedColumnMap.put(ref.getIndex(), newBottomProjectRexNodes.size() - 1);
        return rexBuilder.makeInputRef(ref.getType(), newBottomProjectRexNodes.size() - 1);
      }
      return inputRef;
    }
  }

  /*
   * 根据encode函数信息生成DecodePackage
   */
  public static DecodePackage getDecodePackageFromEncodeFunction(
      RexCall call, RexBuilder rexBuilder) {
    // Expects operand 0 to be an input reference and operand 1 a literal dictionary list. A
    // one-column DictionaryEncodeInfo is built only to obtain the matching DecodePackage for that
    // column.
    int column = ((RexInputRef) call.getOperands().get(0)).getIndex();
    RexLiteral dictLiteral = (RexLiteral) call.getOperands().get(1);
    List<Object> dict = (List<Object>) OdpsRelOptUtils.getJavaLiteral(dictLiteral);
    // 转换DecodePackage
    DictionaryEncodeInfo dictInfo = DictionaryEncodeInfo.of();
    dictInfo.addDictionary(column, dict);
    return dictInfo.getDecodePackage(column, rexBuilder, false);
  }

  /*
   * 统计给定列在encode函数之外被引用的次数，
   * key为column，value为引用次数
   */
  public static class OriginDataRefCounter extends RexVisitorImpl<Void> {
    /**
     * Every tracked column starts at 0, so a column never referenced outside encode calls still
     * appears with count 0. Untracked columns are never added.
     */
    private Map<Integer, Integer> referenceCount;

    protected OriginDataRefCounter(Set<Integer> columns) {
      super(true);
      referenceCount = Maps.newHashMap();
      columns.forEach(e -> referenceCount.put(e, 0));
    }

    @Override
    public Void visitInputRef(RexInputRef inputRef) {
      int index = inputRef.getIndex();
      if (referenceCount.containsKey(index)) {
        // The key was checked present just above, so v is non-null when it is incremented.
        referenceCount.compute(index, (k, v) -> {
          v += 1;
          return v;
        });
      }
      return null;
    }

    @Override
    public Void visitCall(RexCall call) {
      // Encode calls are not descended into, so a column used only as an encode argument keeps
      // count 0. A reference nested anywhere else is counted.
      if (!EncodeUtils.isEncodeFunction(call)) {
        super.visitCall(call);
      }
      return null;
    }

    public Map<Integer, Integer> getReferenceCount() {
      return referenceCount;
    }
  }

  /**
   * Decides which encode calls in a projection can move below currentRelNode and where their
   * results must go. Construction runs analyze once. The getters and builders then read its sets,
   * and pushThroughJoin also trims them when join keys are involved.
   */
  public static class EncodePusher {
    // 当前处理encode函数的RelNode
    private RelNode currentRelNode;
    // 第一个Project
    private Project project;
    private OdpsRelMetadataQuery omq;
    private RexBuilder rexBuilder;
    // 当前该RelNode的输出column到源RelNode的输入column的映射
    private Map<Integer, Integer> relNode2InputColumnMapping;
    // 可以下推的project在自己RelNode的input column到encode函数的映射
    private Map<Integer, RexCall> projectInputRef2EncodeCallMapping;
    // project中可以下压的index集合
    private Set<Integer> projectPushDownFields;

    /**
     * These three sets split the cancellable encode arguments, translated to currentRelNode's
     * input indexes. The first holds those used only by currentRelNode's own computation, the
     * second those used by nothing else, and the third those the projection still reads raw.
     */
    private Set<Integer> inputColumnsRefByCurrentRelNode;
    private Set<Integer> inputColumnsNoRef;
    private Set<Integer> inputColumnsRefByTopProject;

    /**
     * Input columns that currentRelNode uses in its own computation; a null set is treated as
     * none.
     */
    private Set<Integer> relNodeComputeRefColumns;

    public EncodePusher(Project project, RelNode currentRelNode,
                        Map<Integer, Integer> relNode2InputColumnMapping,
                        Set<Integer> relNodeComputeRefColumns) {
      projectInputRef2EncodeCallMapping = Maps.newHashMap();
      projectPushDownFields = Sets.newHashSet();
      inputColumnsRefByCurrentRelNode = Sets.newHashSet();
      inputColumnsNoRef = Sets.newHashSet();
      inputColumnsRefByTopProject = Sets.newHashSet();
      this.project = project;
      this.currentRelNode = currentRelNode;
      // The cluster's metadata query must be an OdpsRelMetadataQuery, or the cast throws.
      this.omq = (OdpsRelMetadataQuery) project.getCluster().getMetadataQuery();
      this.rexBuilder = project.getCluster().getRexBuilder();
      this.relNode2InputColumnMapping = relNode2InputColumnMapping;
      this.relNodeComputeRefColumns = relNodeComputeRefColumns;
      // Classification happens at once, so the mappings and column sets passed in must be complete
      // when the pusher is built.
      analyze();
    }

    private void analyze() {
      // 选取字典与输入decode字典一致、可以抵消的encode函数
      DictionaryEncodeInfo inputDictInfo = omq.getDictionaryEncodeInfo(currentRelNode);
      // With no dictionaries, the candidate map stays empty and every later set ends up empty, so
      // getBottomProject returns null.
      if (inputDictInfo == null || inputDictInfo.isEmpty()) {
        // 没有 dict，不能下推
      } else {
        int index = 0;
        for (RexNode rexNode : project.getProjects()) {
          if (isEncodeFunction(rexNode)) {
            RexCall call = (RexCall) rexNode;
            int inputColumn = ((RexInputRef) call.getOperands().get(0)).getIndex();
            // Keyed by the encode argument's column. If two positions encode the same column, the
            // later call replaces the earlier one in the map, while both positions stay in
            // projectPushDownFields.
            if (encodeDecodeCollapse(inputDictInfo, inputColumn, call)) {
              projectInputRef2EncodeCallMapping.put(inputColumn, (RexCall) rexNode);
              projectPushDownFields.add(index);
            }
          }
          index += 1;
        }
      }

      // 统计可下压列在encode函数之外的引用次数
      OriginDataRefCounter projectCounter = new OriginDataRefCounter(projectInputRef2EncodeCallMapping.keySet());
      // Counting only candidate columns shows whether the raw value is still needed once the
      // encode moves down. Example: projections [encode($2, d), $2] give column 2 a count of 1, so
      // it goes to inputColumnsRefByTopProject; with [encode($2, d), $0] the count is 0.
      project.getProjects().forEach(e -> e.accept(projectCounter));
      Set<Integer> projectNeedInputColumns = Sets.newHashSet();
      Set<Integer> projectNoNeedInputColumns = Sets.newHashSet();
      projectCounter.getReferenceCount().entrySet().forEach(e -> {
        if (e.getValue() > 0) {
          projectNeedInputColumns.add(e.getKey());
        } else {
          projectNoNeedInputColumns.add(e.getKey());
        }
      });
      // 根据relNode2InputColumnMapping把project中的input column先转换到当前RelNode的column
      if (!projectNoNeedInputColumns.isEmpty()) {
        // A null mapping means the projection's indexes already are currentRelNode's input
        // indexes.
        Set<Integer> currentInputColumns = projectNoNeedInputColumns.stream()
            .map(e -> relNode2InputColumnMapping == null ? e : relNode2InputColumnMapping.get(e))
            .collect(Collectors.toSet());
        for (int column : currentInputColumns) {
          // A column the projection no longer needs raw may still be needed by currentRelNode's
          // own computation. Such a column gets an appended encoded copy instead of being
          // replaced.
          if (relNodeComputeRefColumns != null && relNodeComputeRefColumns.contains(column)) {
            inputColumnsRefByCurrentRelNode.add(column);
          } else {
            inputColumnsNoRef.add(column);
          }
        }
      }
      if (!projectNeedInputColumns.isEmpty()) {
        projectNeedInputColumns.forEach(
            e -> inputColumnsRefByTopProject.add(relNode2InputColumnMapping == null ? e : relNode2InputColumnMapping.get(e)));
      }
    }

    /**
     * Returns one input reference per field of input, in order. The list is mutable, and
     * getBottomProjectInternal appends to it.
     */
    public List<RexNode> getOriginalBottomInputRefs(RelNode input) {
      List<RexNode> projects = Lists.newArrayList();
      for (int i = 0; i < input.getRowType().getFieldCount(); i++) {
        projects.add(rexBuilder.makeInputRef(input, i));
      }
      return projects;
    }

    /*
     * 返回对应的下压的project的RelNode和当前RelNode的输入column到下级新Project的RelNode的映射。
     * 如果不能下压下级Project，返回null。
     */
    public Pair<RelNode, Map<Integer, Integer>> getBottomProject(RelNode input) {
      // Null tells the caller that no encode call can be pushed and the plan stays as it is.
      if (projectInputRef2EncodeCallMapping == null || projectInputRef2EncodeCallMapping.isEmpty()) {
        return null;
      }
      return getBottomProjectInternal(input, inputColumnsRefByCurrentRelNode,
          inputColumnsRefByTopProject, inputColumnsNoRef, getRelNodeInputRef2EncodeCallMapping());
    }

    /**
     * Builds a projection over input that keeps every original column and adds the encoded ones.
     * The returned map goes from input column to the position of its appended encoded copy;
     * columns replaced in place get no entry.
     */
    private Pair<RelNode, Map<Integer, Integer>> getBottomProjectInternal(
        RelNode input, Set<Integer> columnsRefByRelNode, Set<Integer> columnsRefByTopProject,
        Set<Integer> columnsNoRef, Map<Integer, RexCall> inputRef2EncodeCallMapping) {
      List<RexNode> originalBottomProjects = getOriginalBottomInputRefs(input);
      // key是当前RelNode输出，value是更新后的输入在下级新Project中的列下标
      Map<Integer, Integer> inputColumnMapping = Maps.newHashMap();
      // This is an alias, not a copy: the appends and sets below also change
      // originalBottomProjects.
      List<RexNode> newBottomProjects = originalBottomProjects;
      List<String> bottomProjectFieldNames = Lists.newArrayList(
          input.getRowType().getFieldNames());
      // 被当前RelNode引用的列，追加encode列
      for (int column : columnsRefByRelNode) {
        newBottomProjects.add(inputRef2EncodeCallMapping.get(column));
        inputColumnMapping.put(column, newBottomProjects.size() - 1);
        // The suffix is the number of appended columns so far, so with a three-field input the
        // first appended column gets suffix 1.
        bottomProjectFieldNames.add(ENCODE_EXTRA_COLUMN_NAME_PREFIX + (newBottomProjects.size()
            - input.getRowType().getFieldCount()));
      }
      // 被上层Project引用的列，追加encode列
      for (int column : columnsRefByTopProject) {
        newBottomProjects.add(inputRef2EncodeCallMapping.get(column));
        inputColumnMapping.put(column, newBottomProjects.size() - 1);
        bottomProjectFieldNames.add(ENCODE_EXTRA_COLUMN_NAME_PREFIX + (newBottomProjects.size()
            - input.getRowType().getFieldCount()));
      }
      // 完全不引用的直接替换
      for (int column : columnsNoRef) {
        // Nothing reads the raw value any more, so the encode call takes the column's own
        // position, and the row width stays the same for these columns.
        newBottomProjects.set(column, inputRef2EncodeCallMapping.get(column));
      }

      RelNode bottomProject = OdpsPhysicalProject.create(
          input, newBottomProjects, bottomProjectFieldNames);

      return Pair.of(bottomProject, inputColumnMapping);
    }

    /**
     * Rebuilds a multi-join so the cancellable encode calls run inside a bottom projection on each
     * join input. It then puts a new top projection over the new join that reads those encoded
     * columns directly. It needs currentRelNode to be an OdpsMultiJoin implemented as a merge,
     * hash or conditional map join, and a non-null relNode2InputColumnMapping.
     */
    public Project pushThroughJoin() {
      assert currentRelNode instanceof OdpsMultiJoin;
      Map<Integer, Map<Integer, RexCall>> result = Maps.newHashMap();
      // 针对每个input column对应的新的encode函数
      Map<Integer, RexCall> joinInputRef2EncodeCallMapping = Maps.newHashMap();
      OdpsRelOptUtils.InputRefMapping inputRefMapping =
          new OdpsRelOptUtils.InputRefMapping(relNode2InputColumnMapping);
      // Rewrites each encode call's argument from a join output index to the flattened join input
      // index.
      projectInputRef2EncodeCallMapping.entrySet().forEach(e -> {
        joinInputRef2EncodeCallMapping.put(
            relNode2InputColumnMapping.get(e.getKey()),
            (RexCall) e.getValue().accept(inputRefMapping));
      });
      // join key使用的列不下推encode
      Map<Integer, Integer> joinInputIndex2OutputIndexMap = reverse(relNode2InputColumnMapping);
      ((OdpsMultiJoin)currentRelNode).getJoinKeys().forEach(e -> e.forEach(ee -> {
        assert ee instanceof RexInputRef;
        RexInputRef inputRef = (RexInputRef) ee;
        // A column used as a join key keeps its raw value in the join, so its encode is dropped
        // both from the join-side map and from the projection-side candidates.
        joinInputRef2EncodeCallMapping.remove(inputRef.getIndex());
        Integer joinOutputIndex = joinInputIndex2OutputIndexMap.get(inputRef.getIndex());
        if (joinOutputIndex != null) {
          Iterator<Integer> it = projectPushDownFields.iterator();
          while (it.hasNext()) {
            Integer field = it.next();
            RexCall encodeCall = (RexCall) project.getProjects().get(field);
            int inputIndex = ((RexInputRef)encodeCall.getOperands().get(0)).getIndex();
            // Compared as Integer objects because joinOutputIndex is boxed.
            if (Integer.valueOf(inputIndex).equals(joinOutputIndex)) {
              it.remove();
            }
          }
          projectInputRef2EncodeCallMapping.remove(joinOutputIndex);
        }
      }));

      Map<Integer, Integer> joinOutputRefMapping = Maps.newHashMap();
      Map<Integer, Integer> joinInputRefMapping = Maps.newHashMap();
      Map<Integer, Integer> topProjectEncodeColumnMapping = Maps.newHashMap();
      // Four running offsets: the old and new start of input i in the flattened input row, and the
      // old and new start in the join output row. The output row leaves out right inputs of semi
      // and anti joins.
      int inputOffset = 0;
      int newInputOffset = 0;
      int outputOffset = 0;
      int newOutputOffset = 0;
      List<RelNode> newJoinInputs = Lists.newArrayList();
      for (int i = 0; i < currentRelNode.getInputs().size(); i++) {
        Map<Integer, RexCall> inputRef2EncodeMapping = Maps.newHashMap();
        Set<Integer> columnsRefByRelNode = Sets.newHashSet();
        Set<Integer> columnsRefByTopProject = Sets.newHashSet();
        Set<Integer> columnsNoRef = Sets.newHashSet();
        RelNode input = currentRelNode.getInput(i);

        boolean isSemiJoinRightInput = false;
        // Join item i-1 describes how input i joins what comes before it.
        if (i > 0 && ((OdpsMultiJoin) currentRelNode).getJoinItems().get(i - 1).isSemiOrAnti()) {
          isSemiJoinRightInput = true;
        }
        for (int j = 0; j < input.getRowType().getFieldCount(); j++) {
          // Example: for inputs of widths 3 and 2 in an inner join, where input 0 gains one
          // appended column, old inputs 0..2 map to 0..2 and old 3..4 map to 4..5.
          joinInputRefMapping.put(j + inputOffset, j + newInputOffset);
          // semi/anti join的右输入不出现在join输出中
          if (!isSemiJoinRightInput) {
            joinOutputRefMapping.put(j + outputOffset, j + newOutputOffset);
          }
          int flattenIndex = j + inputOffset;
          RexCall call = joinInputRef2EncodeCallMapping.get(flattenIndex);
          if (call == null) {
            continue;
          }

          // 判断下压位置
          if (inputColumnsRefByCurrentRelNode.contains(flattenIndex)) {
            columnsRefByRelNode.add(j);
          } else if (inputColumnsRefByTopProject.contains(flattenIndex)) {
            columnsRefByTopProject.add(j);
          } else if (inputColumnsNoRef.contains(flattenIndex)) {
            columnsNoRef.add(j);
          }
          // 以当前input为基准重建encode函数
          RexInputRef inputRef = rexBuilder.makeInputRef(input, j);
          RexLiteral dictLiteral = (RexLiteral) call.getOperands().get(1);
          RexCall newEncodeCall = (RexCall)rexBuilder.makeCall(
              call.getType(), call.getOperator(), Lists.newArrayList(inputRef, dictLiteral));
          inputRef2EncodeMapping.put(j, newEncodeCall);
        }
        // 没有可下压的encode时直接使用原input
        if (!inputRef2EncodeMapping.isEmpty()) {
          Pair<RelNode, Map<Integer, Integer>> bottomProjectPair = getBottomProjectInternal(
              input, columnsRefByRelNode, columnsRefByTopProject, columnsNoRef, inputRef2EncodeMapping);
          newJoinInputs.add(bottomProjectPair.getKey());
          result.put(i, inputRef2EncodeMapping);
          Map<Integer, Integer> localPushDownMapping = bottomProjectPair.getValue();
          // 输出到topProject inputRef的映射，方便生成最上面的projectnodes
          for (Map.Entry<Integer, Integer> entry : localPushDownMapping.entrySet()) {
            // Keys are old join output positions of the encoded source columns; values are the new
            // join output positions of their appended encoded copies.
            topProjectEncodeColumnMapping.put(entry.getKey() + outputOffset, entry.getValue() + newOutputOffset);
          }

          newInputOffset += bottomProjectPair.getKey().getRowType().getFieldCount();
          newOutputOffset += bottomProjectPair.getKey().getRowType().getFieldCount();
        } else {
          newJoinInputs.add(input);
          int oldInputFieldCount = input.getRowType().getFieldCount();
          newInputOffset += oldInputFieldCount;
          // semi join中被吸收的项
          if (i == 0) {
            newOutputOffset += oldInputFieldCount;
          } else if (!isSemiJoinRightInput) {
            newOutputOffset += oldInputFieldCount;
          }
        }

        inputOffset += input.getRowType().getFieldCount();
        if (i == 0) {
          outputOffset += input.getRowType().getFieldCount();
        } else {
          OdpsJoinItem joinItem = ((OdpsMultiJoin)currentRelNode).getJoinItems().get(i - 1);
          if (!joinItem.isSemiOrAnti()) {
            outputOffset += input.getRowType().getFieldCount();
          }
        }
      }

      OdpsMultiJoin odpsMultiJoin = (OdpsMultiJoin) currentRelNode;
      // Target mappings sized by the old and new row widths. They renumber traits, join keys, join
      // items and the top-level expressions that are left untouched.
      Mappings.TargetMapping joinOutputTargetMapping = Mappings.target(
          joinOutputRefMapping, outputOffset, newOutputOffset);
      Mappings.TargetMapping joinInputTargetMapping = Mappings.target(
          joinInputRefMapping, inputOffset, newInputOffset);
      // 新Join节点，更新后的比如Collations等traitSet
      RelTraitSet newTraitSet = RelTraitSetUtil.apply(currentRelNode.getTraitSet(), joinOutputTargetMapping);
      List<RexNode> newLeftMostJoinKeys = Lists.newArrayList();
      odpsMultiJoin.getLeftMostParentJoinKeys().forEach(
          e -> newLeftMostJoinKeys.add(RexUtil.apply(joinInputTargetMapping, e)));
      List<OdpsJoinItem> newJoinItems = Lists.newArrayList();
      odpsMultiJoin.getJoinItems().forEach(e -> newJoinItems.add(e.apply(joinInputTargetMapping)));
      // 新的Join的节点的rowType
      List<RelDataType> newInputTypes = newJoinInputs.stream().map(e -> e.getRowType()).collect(Collectors.toList());
      List<JoinRelType> joinTypes = odpsMultiJoin.getJoinItems().stream().map(e -> e.getJoinType())
                          .collect(Collectors.toList());
      // The row type is derived anew because bottom projections may have widened some inputs.
      RelDataType newJoinRowType = OdpsRelOptUtils.deriveJoinRowType(
          newInputTypes, joinTypes, rexBuilder.getTypeFactory());

      // 生成新的join算子
      OdpsMultiJoin newOdpsMultiJoin = null;
      // Each supported join kind is recreated with its own extra arguments: merge join with its
      // orders and context, hash and conditional map join with their prime index.
      if (currentRelNode instanceof OdpsPhysicalMergeJoin) {
        newOdpsMultiJoin = OdpsPhysicalMergeJoin.create(newTraitSet, newLeftMostJoinKeys, newJoinItems,
            newJoinInputs, newJoinRowType, ((OdpsPhysicalMergeJoin)odpsMultiJoin).getOrders(),
            odpsMultiJoin.getContext());
      } else if (currentRelNode instanceof  OdpsPhysicalHashJoin) {
        newOdpsMultiJoin = OdpsPhysicalHashJoin.create(newLeftMostJoinKeys, newJoinItems,
            ((OdpsPhysicalHashJoin)odpsMultiJoin).getPrimeIdx(), newJoinInputs, newJoinRowType,
            odpsMultiJoin.getContext());
      } else if (currentRelNode instanceof  OdpsPhysicalConditionalMapJoin) {
        newOdpsMultiJoin = OdpsPhysicalConditionalMapJoin.create(newLeftMostJoinKeys, newJoinItems,
            ((OdpsPhysicalConditionalMapJoin)odpsMultiJoin).getPrimeIdx(), newJoinInputs, newJoinRowType,
            odpsMultiJoin.hasInsertedDf());
      }

      assert newOdpsMultiJoin != null;

      // 新的最上面的Project
      Set<Integer> projectPushDownColumns = getProjectPushDownColumns();
      List<RexNode> newTopProjects = Lists.newArrayList();
      for (int i = 0; i < project.getProjects().size(); i++) {
        RexNode rexNode = project.getProjects().get(i);
        if (projectPushDownColumns.contains(i)) {
          // 已下压的encode直接引用新join的输出列
          RexInputRef originInputRef = (RexInputRef)((RexCall)rexNode).getOperands().get(0);
          // 寻找新的index
          Integer mappingIndex = topProjectEncodeColumnMapping.get(originInputRef.getIndex());
          // No appended copy means the encode replaced the column in place, so the column's
          // renumbered position already holds the encoded value.
          if (mappingIndex == null) {
            mappingIndex = joinOutputRefMapping.get(originInputRef.getIndex());
          }
          RexInputRef newInputRef = rexBuilder.makeInputRef(newOdpsMultiJoin, mappingIndex);
          newTopProjects.add(newInputRef);
        } else {
          // 简单的用outputTargetMapping代替
          newTopProjects.add(rexNode.accept(RexPermuteInputsShuttle.of(joinOutputTargetMapping)));
        }
      }
      OdpsPhysicalProject newTopProject = OdpsPhysicalProject.create(newOdpsMultiJoin,
          newTopProjects, project.getRowType().getFieldNames());

      return newTopProject;
    }

    /**
     * Rebuilds each candidate encode call over currentRelNode's input index, keeping its result
     * type, operator and dictionary literal. The result is keyed by that index, matching what
     * getBottomProjectInternal looks up.
     */
    public Map<Integer, RexCall> getRelNodeInputRef2EncodeCallMapping() {
      // 把projectInputRef2EncodeCallMapping中的projectIndex转换为relNodeIndex
      Map<Integer, RexCall> result = Maps.newHashMap();
      for (Map.Entry<Integer, RexCall> entry : projectInputRef2EncodeCallMapping.entrySet()) {
        int inputIndex = relNode2InputColumnMapping == null ? entry.getKey() : relNode2InputColumnMapping.get(entry.getKey());
        RexCall oldEncodeCall = entry.getValue();
        RexNode dictLiteral = oldEncodeCall.operands.get(1);
        RexInputRef newInputRef = rexBuilder.makeInputRef(
            oldEncodeCall.getOperands().get(0).getType(), inputIndex);
        RexCall newEncodeCall = (RexCall)rexBuilder.makeCall(
            oldEncodeCall.getType(), oldEncodeCall.getOperator(),
            Lists.newArrayList(newInputRef, dictLiteral));
        result.put(inputIndex, newEncodeCall);
      }
      return result;
    }

    public Set<Integer> getProjectPushDownColumns() {
      // Positions in the projection whose encode call will be pushed. The set is returned live, so
      // removals made by pushThroughJoin show here.
      return projectPushDownFields;
    }

    public Set<Integer> getInputColumnsRefByRelNode() {
      return inputColumnsRefByCurrentRelNode;
    }

    public Set<Integer> getInputColumnsRefByTopProject() {
      return inputColumnsRefByTopProject;
    }

    public Set<Integer> getInputColumnsNoRef() {
      return inputColumnsNoRef;
    }
  }

  /**
   * Collects the distinct input indexes referenced anywhere in an expression, including inside
   * calls.
   */
  public static class InputRefCollector extends RexVisitorImpl<Void> {
    private Set<Integer> inputRefs;

    protected InputRefCollector() {
      super(true);
      inputRefs = Sets.newHashSet();
    }

    @Override
    public Void visitInputRef(RexInputRef inputRef) {
      int index = inputRef.getIndex();
      inputRefs.add(index);
      return null;
    }

    public Set<Integer> getInputRefs() {
      return inputRefs;
    }
  }

  /**
   * Counts every occurrence of each input index across all visited expressions. Unlike
   * OriginDataRefCounter, it also counts references inside encode calls.
   */
  public static class InputRefCountCollector extends RexVisitorImpl<Void> {
    private Map<Integer, Integer> refCount;

    protected InputRefCountCollector() {
      super(true);
      refCount = Maps.newHashMap();
    }

    @Override
    public Void visitInputRef(RexInputRef inputRef) {
      int index = inputRef.getIndex();
      Integer count = refCount.get(index);
      if (count == null) {
        refCount.put(index, 1);
      } else {
        refCount.put(index, count + 1);
      }
      return null;
    }

    public Map<Integer, Integer> getRefCount() { return refCount; }
  }
}
