/*
 * Builds runtime operators from a Pot task. The constructor indexes each concrete operator message
 * by its Id together with its output schema, and create turns one indexed operator into an
 * Operator. Hash and merge joins must be two-way user-defined equi-joins; both protobuf join
 * shapes are read through the JoinItem view so that analyzeJoinItems can resolve key columns,
 * value columns and user properties into a CogroupDesc for a CogroupOperator. Apply operators are
 * parsed into an ApplyDesc and wrapped in a PushStyleOperatorAdapter. create, isSupported and
 * analyzeJoinItems all read the map the constructor fills, so the ids of operators and of their
 * parents must be present in the task.
 */
package com.aliyun.odps.runtime;

import alsario.odps.ExpressionProtos;
import alsario.odps.JoinTypeProtos;
import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.pot.HashJoinProtos;
import alsario.odps.pot.MergeJoinProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.SchemaProtos;

import com.aliyun.odps.runtime.descriptor.ApplyDesc;
import com.aliyun.odps.runtime.descriptor.CogroupDesc;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Operator Factory, parse from Pot.
 */
public class OperatorCreator {
  /**
   * Pairs the wrapping PhysicalOperator, which create inspects for its operator kind, with the
   * schema read from the concrete operator message inside it.
   */
  private static class OperatorInfo {
    Pot.PhysicalOperator op;
    SchemaProtos.Schema schema;
    OperatorInfo(Pot.PhysicalOperator op, SchemaProtos.Schema schema) {
      this.op = op;
      this.schema = schema;
    }
  }

  /*
   * Common view over the join items of the protobuf join operators.
   */
  private interface JoinItem {
    String getClassName();
    JoinTypeProtos.JoinType getJoinType();
    boolean hasNonEqualExpr();
    int getLeftFiltersCount();
    int getRightFiltersCount();
    int getEqualExprsCount();
    ExpressionProtos.Reference getEqualExprsLeftRef(int idx);
    ExpressionProtos.Reference getEqualExprsRightRef(int idx);
    String getParentId();
    List<KeyValuePropertyProtos.KeyValueProperty> getPropertiesList();
  }

  /**
   * Adapts a merge join's items; here any count of non-equal expressions above zero counts as a
   * non-equal condition.
   */
  private static class MergeJoinItem implements JoinItem {
    private MergeJoinProtos.MergeJoin.JoinItems joinItems;

    MergeJoinItem(MergeJoinProtos.MergeJoin.JoinItems joinItems) {
      this.joinItems = joinItems;
    }

    @Override
    public String getClassName() {
      return joinItems.getClassName();
    }

    @Override
    public JoinTypeProtos.JoinType getJoinType() {
      return joinItems.getJoinType();
    }

    @Override
    public boolean hasNonEqualExpr() {
      return joinItems.getNonEqualExprsCount() > 0;
    }

    @Override
    public int getLeftFiltersCount() {
      return joinItems.getLeftFiltersCount();
    }

    @Override
    public int getRightFiltersCount() {
      return joinItems.getRightFiltersCount();
    }

    @Override
    public int getEqualExprsCount() {
      return joinItems.getEqualExprsCount();
    }

    @Override
    public ExpressionProtos.Reference getEqualExprsLeftRef(int idx) {
      return joinItems.getEqualExprs(idx).getLeftReference();
    }

    @Override
    public ExpressionProtos.Reference getEqualExprsRightRef(int idx) {
      return joinItems.getEqualExprs(idx).getRightReference();
    }

    @Override
    public String getParentId() {
      return joinItems.getParentId();
    }

    @Override
    public List<KeyValuePropertyProtos.KeyValueProperty> getPropertiesList() {
      return joinItems.getPropertiesList();
    }
  }

  /**
   * Adapts a hash join's items; unlike the merge view, the non-equal condition is a single
   * optional field tested with hasNonEqualExpr.
   */
  private static class HashJoinItem implements JoinItem {
    private HashJoinProtos.HashJoin.JoinItems joinItems;

    HashJoinItem(HashJoinProtos.HashJoin.JoinItems joinItems) {
      this.joinItems = joinItems;
    }

    @Override
    public String getClassName() {
      return joinItems.getClassName();
    }

    @Override
    public JoinTypeProtos.JoinType getJoinType() {
      return joinItems.getJoinType();
    }

    @Override
    public boolean hasNonEqualExpr() {
      return joinItems.hasNonEqualExpr();
    }

    @Override
    public int getLeftFiltersCount() {
      return joinItems.getLeftFiltersCount();
    }

    @Override
    public int getRightFiltersCount() {
      return joinItems.getRightFiltersCount();
    }

    @Override
    public int getEqualExprsCount() {
      return joinItems.getEqualExprsCount();
    }

    @Override
    public ExpressionProtos.Reference getEqualExprsLeftRef(int idx) {
      return joinItems.getEqualExprs(idx).getLeftReference();
    }

    @Override
    public ExpressionProtos.Reference getEqualExprsRightRef(int idx) {
      return joinItems.getEqualExprs(idx).getRightReference();
    }

    @Override
    public String getParentId() {
      return joinItems.getParentId();
    }

    @Override
    public List<KeyValuePropertyProtos.KeyValueProperty> getPropertiesList() {
      return joinItems.getPropertiesList();
    }
  }
  /* operator id -> operator and its schema */
  private Map<String, OperatorInfo> operators = new HashMap<String, OperatorInfo>();

  /**
   * Leaves the operator map empty, so every id lookup in this class finds nothing.
   */
  OperatorCreator() {
  }

  /**
   * Each PhysicalOperator carries its concrete operator as a message-valued field, and
   * getAllFields lists only the fields that are set. Every message field found is registered under
   * its Id, so a later operator with the same Id replaces an earlier one.
   */
  public OperatorCreator(Pot.Task potTask) {
    for (Pot.PhysicalOperator op: potTask.getOperatorTreeList()) {
      for (Map.Entry<Descriptors.FieldDescriptor, Object> entry: op.getAllFields().entrySet()) {
        Descriptors.FieldDescriptor field = entry.getKey();
        Object value = entry.getValue();
        if (op.hasField(field) && (value instanceof GeneratedMessage)) {
          GeneratedMessage concreteOp = (GeneratedMessage)value;
          String operatorID = getOperatorField("Id", concreteOp, String.class);
          // Ids are read reflectively by field name, so a message type that declares no Id field
          // stops construction here.
          if (operatorID == null) {
            throw new IllegalArgumentException("Operator " + concreteOp + " has no field of Id");
          }
          // The schema is null when the message type declares no Schema field, and
          // RowSchema.fromPB later receives that value as it is.
          SchemaProtos.Schema schema = getOperatorField("Schema", concreteOp, SchemaProtos.Schema.class);
          operators.put(operatorID, new OperatorInfo(op, schema));
        }
      }
    }
  }

  /**
   * Dispatches on the operator kind the wrapper holds: hash join is tested first, then merge join,
   * then apply, and any other kind is rejected by id.
   */
  public Operator create(String id) throws UnsupportedOperatorException {
    OperatorInfo opInfo = operators.get(id);
    Pot.PhysicalOperator op = opInfo.op;
    if (op.hasHashJoin()) {
      HashJoinProtos.HashJoin hashJoin = op.getHashJoin();
      HashJoinProtos.HashJoin.JoinItems joinItems = hashJoin.getJoinItems(0);
      if (hashJoin.getJoinItemsCount() != 1) {
        throw new IllegalArgumentException("Only support two-way join");
      }
      // With exactly one join item, each array has two rows: row 0 for the left-most parent and
      // row 1 for the item's own parent, both filled by analyzeJoinItems.
      int[][] keyColIndices = new int[hashJoin.getJoinItemsCount() + 1][];
      int[][] valueColIndices = new int[keyColIndices.length][];
      Map<String, String> userProperties = new HashMap<String, String>();
      String className = analyzeJoinItems(new HashJoinItem(joinItems), hashJoin.getLeftMostParent().getParentId(),
                                 keyColIndices, valueColIndices, userProperties);
      // the streaming index, default to the biggest dataset
      int streamingSourceIdx = hashJoin.getTheBigOne().equals(joinItems.getEqualExprs(0).getLeftReference().getFrom()) ? 0 : 1;
      // The streaming index is 0 when the operator's big-input name equals the from of the first
      // equal expression's left reference, and 1 otherwise.
      CogroupDesc desc = new CogroupDesc(className, keyColIndices, valueColIndices, RowSchema.fromPB(opInfo.schema),
                                       streamingSourceIdx, userProperties);
      return new CogroupOperator(desc);
    } else if (op.hasMergeJoin()) {
      MergeJoinProtos.MergeJoin mergeJoin = op.getMergeJoin();
      MergeJoinProtos.MergeJoin.JoinItems joinItems = mergeJoin.getJoinItems(0);
      if (mergeJoin.getJoinItemsCount() != 1) {
        throw new IllegalArgumentException("Only support two-way join");
      }
      // Uses the same two-row layout and the same analysis as the hash join; only the streaming
      // index passed to the desc differs.
      int[][] keyColIndices = new int[mergeJoin.getJoinItemsCount() + 1][];
      int[][] valueColIndices = new int[keyColIndices.length][];
      Map<String, String> userProperties = new HashMap<String, String>();
      String className = analyzeJoinItems(new MergeJoinItem(joinItems), 
          mergeJoin.getLeftMostParent().getParentId(),
          keyColIndices, valueColIndices, userProperties);
      // -1 for mergejoin 
      CogroupDesc desc = new CogroupDesc(className, keyColIndices, valueColIndices, RowSchema.fromPB(opInfo.schema), -1, userProperties);
      return new CogroupOperator(desc); 
    } else if (op.hasApply()) {
      // The apply descriptor parses its own protobuf message and is then built through
      // create(ApplyDesc).
      ApplyDesc desc = new ApplyDesc();
      desc.fromPB(op.getApply());
      return create(desc);
    } else {
      throw new IllegalArgumentException("Invalid operator " + id);
    }
  }

  /**
   * ApplyOperator is push-style, so it is wrapped in an adapter that lets it answer pull calls
   * through next.
   */
  public Operator create(ApplyDesc desc) {
    ApplyOperator applyOp = new ApplyOperator(desc);
    return new PushStyleOperatorAdapter(applyOp);
  }
  
  /**
   * Only apply operators can report true, and only when their descriptor parses and builds without
   * UnsupportedOperatorException; every other kind returns false.
   */
  public boolean isSupported(String id) {
    OperatorInfo opInfo = operators.get(id);
    Pot.PhysicalOperator op = opInfo.op;
    if (op.hasApply()) {
      ApplyDesc desc = new ApplyDesc();
      try {
        desc.fromPB(op.getApply());
        create(desc);
        return true;
      } catch (UnsupportedOperatorException e) {
        return false;
      }
    }
   
    return false;
  }

  /**
   * Validates one join item and fills the caller's arrays. Rows 0 and 1 of keyColIndices get the
   * left and right key column positions, the rows of valueColIndices get the selected value
   * columns, and any other properties land in userProperties. Returns the item's user join class
   * name.
   */
  private String analyzeJoinItems(JoinItem joinItems, String leftMostParentId,
                                  int[][] keyColIndices, int[][] valueColIndices,
                                  Map<String, String> userProperties) {
    String className = joinItems.getClassName();
    if (joinItems.getJoinType() != JoinTypeProtos.JoinType.UserDefinedJoin) {
      throw new IllegalArgumentException("Invalid join type: " + joinItems.getJoinType());
    }
    // Any non-equal expression or per-side filter rejects the join, so the keys come only from
    // equal expressions.
    if (joinItems.hasNonEqualExpr() || joinItems.getLeftFiltersCount() != 0 || joinItems.getRightFiltersCount() != 0) {
      throw new IllegalArgumentException("Non-equal join not supported");
    }
    if (joinItems.getEqualExprsCount() == 0) {
      throw new IllegalArgumentException("Cartesian product not supported");
    }
    // The left side is the join's left-most parent and the right side is the item's own parent;
    // both ids must be in the operator map.
    OperatorInfo leftMostParent = operators.get(leftMostParentId);
    String rightParent = joinItems.getParentId();
    RowSchema leftParentSchema = RowSchema.fromPB(leftMostParent.schema);
    RowSchema rightParentSchema = RowSchema.fromPB(operators.get(rightParent).schema);
    // Decide from the first equal expression which reference refers to the left table
    boolean rightRefMatchesRightTable = 
        rightParentSchema.indexOf(joinItems.getEqualExprsRightRef(0).getName(),
            joinItems.getEqualExprsRightRef(0).getFrom()) >= 0;
    // The orientation is decided once, from the first equal expression. If its right reference
    // resolves in the right parent's schema, all references are kept as written; otherwise every
    // expression is swapped. For example, b.y = a.x with b as the right parent fails that test, so
    // a.x becomes the left reference and b.y the right.
    keyColIndices[0] = new int[joinItems.getEqualExprsCount()];
    keyColIndices[1] = new int[joinItems.getEqualExprsCount()];
    for (int i = 0; i < joinItems.getEqualExprsCount(); ++i) {
      ExpressionProtos.Reference leftRef, rightRef;
      if (rightRefMatchesRightTable) {
        leftRef = joinItems.getEqualExprsLeftRef(i);
        rightRef = joinItems.getEqualExprsRightRef(i);
      } else {
        leftRef = joinItems.getEqualExprsRightRef(i);
        rightRef = joinItems.getEqualExprsLeftRef(i);
      }
      int leftRefColIdx = leftParentSchema.indexOf(leftRef.getName(), leftRef.getFrom());
      int rightRefColIdx = rightParentSchema.indexOf(rightRef.getName(), rightRef.getFrom());
      // Both columns must resolve in their own parent's schema; position i of each key row then
      // describes the same equal expression.
      if (leftRefColIdx < 0 || rightRefColIdx < 0) {
        throw new IllegalArgumentException("Column reference in equal expression mismatch with input schema");
      }
      keyColIndices[0][i] = leftRefColIdx;
      keyColIndices[1][i] = rightRefColIdx;
    }
    for (KeyValuePropertyProtos.KeyValueProperty property : joinItems.getPropertiesList()) {
      // Value column lists come from JSON properties. A JSON null or an empty array selects every
      // column of that side in order, so a three-column left parent gives {0, 1, 2}. If the
      // property is absent, that row stays null.
      if (property.getKey().equals("leftcolumns")) {
        String reference = property.getValue();
        JsonElement jsonElement = new JsonParser().parse(reference);
        if (jsonElement.isJsonNull() || jsonElement.getAsJsonArray().size() == 0) {
          // include all columns
          valueColIndices[0] = new int[leftParentSchema.getColumns().length];
          for (int i = 0; i < valueColIndices[0].length; ++i) {
            valueColIndices[0][i] = i;
          }
        } else {
          JsonArray columns = jsonElement.getAsJsonArray();
          valueColIndices[0] = new int[columns.size()];
          for (int i = 0; i < columns.size(); ++i) {
            // Each entry is an object with from and name, resolved to a column position in the
            // left parent's schema.
            JsonObject ref = columns.get(i).getAsJsonObject();
            String from = ref.get("from").getAsString();
            String name = ref.get("name").getAsString();
            valueColIndices[0][i] = leftParentSchema.indexOf(name, from);
          }
        }
      } else if (property.getKey().equals("rightcolumns")) {
        String reference = property.getValue();
        JsonElement jsonElement = new JsonParser().parse(reference);
        if (jsonElement.isJsonNull() || jsonElement.getAsJsonArray().size() == 0) {
          // include all columns
          valueColIndices[1] = new int[rightParentSchema.getColumns().length];
          for (int i = 0; i < valueColIndices[1].length; ++i) {
            valueColIndices[1][i] = i;
          }
        } else {
          JsonArray columns = jsonElement.getAsJsonArray();
          valueColIndices[1] = new int[columns.size()];
          for (int i = 0; i < columns.size(); ++i) {
            // Each entry is resolved the same way as on the left side, but against the right
            // parent's schema.
            JsonObject ref = columns.get(i).getAsJsonObject();
            String from = ref.get("from").getAsString();
            String name = ref.get("name").getAsString();
            valueColIndices[1][i] = rightParentSchema.indexOf(name, from);
          }
        }
      } else {
        // any other property is passed on as a user property
        userProperties.put(property.getKey(), property.getValue());
      }
    }
    return className;
  }

  /**
   * Looks the field up by name on the message's descriptor and casts its value to the requested
   * class without a check. Returns null only when the type declares no such field; a field that is
   * declared but unset yields the protobuf default.
   */
  private static <T> T getOperatorField(String fieldName, GeneratedMessage op, Class<T> clazz) {
    Descriptors.FieldDescriptor fd = op.getDescriptorForType().findFieldByName(fieldName);
    if (fd == null) {
      return null;
    }
    return (T) op.getField(fd);
  }
}
