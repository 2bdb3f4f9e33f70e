/*
 * Defines two protobuf message types for a logical operator plan. LogicalOperator holds thirteen
 * optional sub-message slots, Apply through Transform, with field numbers 1 to 13;
 * LogicalOperatorTree holds a repeated list of such operators under field number 1. Data flows one
 * way: a Builder collects values by set, merge or wire parsing, buildPartial copies them into an
 * immutable message, and the message writes itself with writeTo after memoizing its size. Each
 * optional slot has its own bit in bitField0_, and builders keep every slot either as a plain
 * value or inside a library field builder once a nested builder is asked for. The outer class's
 * static block builds the file descriptor from the embedded data and the thirteen imported
 * descriptors, and it fills the descriptor and accessor-table fields that both message classes
 * read for reflection.
 */
package alsario.odps.lot;

public final class Lot {
  private Lot() {}
  /**
   * Adds nothing to the registry, because no extensions are declared in this class; calling it has
   * no effect.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Immutable message with up to thirteen optional sub-message slots, each tied to a wire field
   * number from 1 to 13 and a presence bit in bitField0_. An unset slot still holds its type's
   * default instance, so the getters never return null; use the has methods to tell a slot set to
   * an empty message from a slot that is unset. Nothing here limits how many slots may be set at
   * once.
   */
  public static final class LogicalOperator extends
      com.google.protobuf.GeneratedMessage
      implements LogicalOperatorOrBuilder {
    // Use LogicalOperator.newBuilder() to construct.
    private LogicalOperator(Builder builder) {
      // The superclass keeps the builder's unknown fields; the slot values and presence bits are
      // copied into this object afterwards by Builder.buildPartial.
      super(builder);
    }
    /**
     * Called only by the static block to create the default instance; it skips the builder, so
     * every slot is null until initFields runs.
     */
    private LogicalOperator(boolean noInit) {}

    /**
     * Shared empty message: its bitField0_ is zero, so every has method returns false, and each
     * slot points at that type's default instance. Builder.mergeFrom compares against it by
     * identity to skip merges that would change nothing.
     */
    private static final LogicalOperator defaultInstance;
    public static LogicalOperator getDefaultInstance() {
      return defaultInstance;
    }

    /**
     * Returns the same shared instance as the static getter, so instance-based code such as the
     * library's reflection helpers can reach the empty message without naming the class.
     */
    public LogicalOperator getDefaultInstanceForType() {
      return defaultInstance;
    }

    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Reads a static field of the outer Lot class; that field is assigned by the assigner in
      // Lot's static block, which runs the first time Lot is touched.
      return Lot.internal_static_alsario_odps_lot_LogicalOperator_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      // The accessor table maps each field descriptor to the has, get and set methods of this
      // class and its Builder; reflective getField and setField calls go through it.
      return Lot.internal_static_alsario_odps_lot_LogicalOperator_fieldAccessorTable;
    }

    /**
     * Presence bits for the thirteen slots: bit n belongs to field number n+1, so Apply uses 0x1
     * and Transform uses 0x1000. Example: a message with Filter (field 3) and Join (field 5) set
     * has bitField0_ = 0x4 | 0x10 = 0x14. It is assigned once by Builder.buildPartial and not
     * changed afterwards.
     */
    private int bitField0_;
    // optional .alsario.odps.lot.Apply Apply = 1;
    public static final int APPLY_FIELD_NUMBER = 1;
    /**
     * Holds the value copied from the builder, or the Apply default instance when nothing was set;
     * the shown build paths never leave it null.
     */
    private alsario.odps.lot.ApplyProtos.Apply apply_;
    public boolean hasApply() {
      // Tests only the presence bit; when it is false, getApply still returns a non-null default
      // instance rather than null.
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public alsario.odps.lot.ApplyProtos.Apply getApply() {
      return apply_;
    }
    /**
     * An immutable message serves as its own read-only view, so this returns the same object as
     * getApply.
     */
    public alsario.odps.lot.ApplyProtos.ApplyOrBuilder getApplyOrBuilder() {
      return apply_;
    }

    // optional .alsario.odps.lot.DistributeBy DistributeBy = 2;
    public static final int DISTRIBUTEBY_FIELD_NUMBER = 2;
    private alsario.odps.lot.DistributeByProtos.DistributeBy distributeBy_;
    public boolean hasDistributeBy() {
      // Field 2 maps to bit 1, mask 0x2; every mask in this class is 1 shifted left by the field
      // number minus one.
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public alsario.odps.lot.DistributeByProtos.DistributeBy getDistributeBy() {
      return distributeBy_;
    }
    public alsario.odps.lot.DistributeByProtos.DistributeByOrBuilder getDistributeByOrBuilder() {
      return distributeBy_;
    }

    // optional .alsario.odps.lot.Filter Filter = 3;
    public static final int FILTER_FIELD_NUMBER = 3;
    private alsario.odps.lot.FilterProtos.Filter filter_;
    public boolean hasFilter() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public alsario.odps.lot.FilterProtos.Filter getFilter() {
      return filter_;
    }
    public alsario.odps.lot.FilterProtos.FilterOrBuilder getFilterOrBuilder() {
      return filter_;
    }

    // optional .alsario.odps.lot.Aggregate Aggregate = 4;
    public static final int AGGREGATE_FIELD_NUMBER = 4;
    private alsario.odps.lot.AggregateProtos.Aggregate aggregate_;
    public boolean hasAggregate() {
      // Field 4 uses mask 1 << 3 = 0x8; the same mask appears in writeTo, getSerializedSize and
      // the Builder, and all four uses must change together.
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public alsario.odps.lot.AggregateProtos.Aggregate getAggregate() {
      return aggregate_;
    }
    public alsario.odps.lot.AggregateProtos.AggregateOrBuilder getAggregateOrBuilder() {
      return aggregate_;
    }

    // optional .alsario.odps.lot.Join Join = 5;
    public static final int JOIN_FIELD_NUMBER = 5;
    private alsario.odps.lot.JoinProtos.Join join_;
    public boolean hasJoin() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public alsario.odps.lot.JoinProtos.Join getJoin() {
      return join_;
    }
    public alsario.odps.lot.JoinProtos.JoinOrBuilder getJoinOrBuilder() {
      return join_;
    }

    // optional .alsario.odps.lot.Select Select = 6;
    public static final int SELECT_FIELD_NUMBER = 6;
    private alsario.odps.lot.SelectProtos.Select select_;
    public boolean hasSelect() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public alsario.odps.lot.SelectProtos.Select getSelect() {
      return select_;
    }
    public alsario.odps.lot.SelectProtos.SelectOrBuilder getSelectOrBuilder() {
      return select_;
    }

    // optional .alsario.odps.lot.SortBy SortBy = 7;
    public static final int SORTBY_FIELD_NUMBER = 7;
    private alsario.odps.lot.SortByProtos.SortBy sortBy_;
    public boolean hasSortBy() {
      // Field 7 maps to bit 6: 1 << 6 = 64 = 0x40.
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public alsario.odps.lot.SortByProtos.SortBy getSortBy() {
      return sortBy_;
    }
    public alsario.odps.lot.SortByProtos.SortByOrBuilder getSortByOrBuilder() {
      return sortBy_;
    }

    // optional .alsario.odps.lot.DataSource DataSource = 8;
    public static final int DATASOURCE_FIELD_NUMBER = 8;
    private alsario.odps.lot.DataSourceProtos.DataSource dataSource_;
    public boolean hasDataSource() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public alsario.odps.lot.DataSourceProtos.DataSource getDataSource() {
      return dataSource_;
    }
    public alsario.odps.lot.DataSourceProtos.DataSourceOrBuilder getDataSourceOrBuilder() {
      return dataSource_;
    }

    // optional .alsario.odps.lot.DataSink DataSink = 9;
    public static final int DATASINK_FIELD_NUMBER = 9;
    private alsario.odps.lot.DataSinkProtos.DataSink dataSink_;
    public boolean hasDataSink() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    public alsario.odps.lot.DataSinkProtos.DataSink getDataSink() {
      return dataSink_;
    }
    public alsario.odps.lot.DataSinkProtos.DataSinkOrBuilder getDataSinkOrBuilder() {
      return dataSink_;
    }

    // optional .alsario.odps.lot.Limit Limit = 10;
    public static final int LIMIT_FIELD_NUMBER = 10;
    private alsario.odps.lot.LimitProtos.Limit limit_;
    public boolean hasLimit() {
      // Field 10 maps to bit 9: 1 << 9 = 512 = 0x200.
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    public alsario.odps.lot.LimitProtos.Limit getLimit() {
      return limit_;
    }
    public alsario.odps.lot.LimitProtos.LimitOrBuilder getLimitOrBuilder() {
      return limit_;
    }

    // optional .alsario.odps.lot.UnionAll UnionAll = 11;
    public static final int UNIONALL_FIELD_NUMBER = 11;
    private alsario.odps.lot.UnionAllProtos.UnionAll unionAll_;
    public boolean hasUnionAll() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    public alsario.odps.lot.UnionAllProtos.UnionAll getUnionAll() {
      return unionAll_;
    }
    public alsario.odps.lot.UnionAllProtos.UnionAllOrBuilder getUnionAllOrBuilder() {
      return unionAll_;
    }

    // optional .alsario.odps.lot.Window Window = 12;
    public static final int WINDOW_FIELD_NUMBER = 12;
    private alsario.odps.lot.WindowProtos.Window window_;
    public boolean hasWindow() {
      return ((bitField0_ & 0x00000800) == 0x00000800);
    }
    public alsario.odps.lot.WindowProtos.Window getWindow() {
      return window_;
    }
    public alsario.odps.lot.WindowProtos.WindowOrBuilder getWindowOrBuilder() {
      return window_;
    }

    // optional .alsario.odps.lot.Transform Transform = 13;
    public static final int TRANSFORM_FIELD_NUMBER = 13;
    private alsario.odps.lot.TransformProtos.Transform transform_;
    public boolean hasTransform() {
      // Field 13 is the highest slot: 1 << 12 = 4096 = 0x1000, so thirteen bits of the int are in
      // use and the rest stay zero.
      return ((bitField0_ & 0x00001000) == 0x00001000);
    }
    public alsario.odps.lot.TransformProtos.Transform getTransform() {
      return transform_;
    }
    public alsario.odps.lot.TransformProtos.TransformOrBuilder getTransformOrBuilder() {
      return transform_;
    }

    /**
     * Gives every slot its type's default instance so that the default message answers its getters
     * with empty messages instead of null. It is called only from the static block; built messages
     * get their slot values from Builder.buildPartial instead.
     */
    private void initFields() {
      apply_ = alsario.odps.lot.ApplyProtos.Apply.getDefaultInstance();
      distributeBy_ = alsario.odps.lot.DistributeByProtos.DistributeBy.getDefaultInstance();
      filter_ = alsario.odps.lot.FilterProtos.Filter.getDefaultInstance();
      aggregate_ = alsario.odps.lot.AggregateProtos.Aggregate.getDefaultInstance();
      join_ = alsario.odps.lot.JoinProtos.Join.getDefaultInstance();
      select_ = alsario.odps.lot.SelectProtos.Select.getDefaultInstance();
      sortBy_ = alsario.odps.lot.SortByProtos.SortBy.getDefaultInstance();
      dataSource_ = alsario.odps.lot.DataSourceProtos.DataSource.getDefaultInstance();
      dataSink_ = alsario.odps.lot.DataSinkProtos.DataSink.getDefaultInstance();
      limit_ = alsario.odps.lot.LimitProtos.Limit.getDefaultInstance();
      unionAll_ = alsario.odps.lot.UnionAllProtos.UnionAll.getDefaultInstance();
      window_ = alsario.odps.lot.WindowProtos.Window.getDefaultInstance();
      transform_ = alsario.odps.lot.TransformProtos.Transform.getDefaultInstance();
    }
    /**
     * Three-state cache for isInitialized: -1 means not yet computed, 0 means known incomplete and
     * 1 means known complete. The cache cannot go stale because the message never changes after
     * construction.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * The message declares only optional slots, so it is complete when every present sub-message
     * is complete; unset slots are skipped even though they hold default instances. The first
     * incomplete slot, checked in field-number order, stores 0 and returns, so later slots are not
     * examined. Example: Apply unset and Filter set but lacking a required field inside it gives
     * false, and that false is cached.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      // Returns the cached answer from an earlier call, so a complete tree of nested messages is
      // only walked once per message.
      if (isInitialized != -1) return isInitialized == 1;

      // Slots are checked in field-number order, 1 to 13, and only when present.
      if (hasApply()) {
        if (!getApply().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasDistributeBy()) {
        if (!getDistributeBy().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasFilter()) {
        if (!getFilter().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasAggregate()) {
        if (!getAggregate().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasJoin()) {
        if (!getJoin().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasSelect()) {
        if (!getSelect().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasSortBy()) {
        if (!getSortBy().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasDataSource()) {
        if (!getDataSource().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasDataSink()) {
        if (!getDataSink().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasLimit()) {
        if (!getLimit().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasUnionAll()) {
        if (!getUnionAll().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasWindow()) {
        if (!getWindow().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasTransform()) {
        if (!getTransform().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      // Reached only when every present slot passed its check, including the case where no slot is
      // set at all.
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes each present slot as a length-delimited record in field-number order, then any
     * unknown fields kept from parsing. Absent slots are left out entirely, so a message with no
     * slots and no unknown fields writes zero bytes.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computing the size first memoizes it here and, through computeMessageSize, in every
      // present child, so the length prefix that writeMessage puts before each child comes from
      // the cache instead of being worked out again at each level of nesting.
      getSerializedSize();
      // Each test repeats the mask of the matching has method; if a mask here disagreed with the
      // size computation, the declared lengths would no longer match the bytes written.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeMessage(1, apply_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeMessage(2, distributeBy_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeMessage(3, filter_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeMessage(4, aggregate_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeMessage(5, join_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeMessage(6, select_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeMessage(7, sortBy_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeMessage(8, dataSource_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeMessage(9, dataSink_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeMessage(10, limit_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeMessage(11, unionAll_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        output.writeMessage(12, window_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        output.writeMessage(13, transform_);
      }
      // Unknown fields always follow the known ones in the output, whatever order they had in the
      // input that was parsed.
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 means not computed; any other value is the exact encoded length in bytes, valid for the
     * whole life of this immutable message.
     */
    private int memoizedSerializedSize = -1;
    /**
     * For each present slot, computeMessageSize adds the tag bytes, the length varint and the
     * child's own size; unknown fields are added at the end. Example: with only Limit set and an
     * encoded Limit of 5 bytes, the slot costs 1 tag byte (tag 82 is below 128) + 1 length byte +
     * 5 = 7 bytes, and 7 is cached and returned.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, apply_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(2, distributeBy_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(3, filter_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(4, aggregate_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(5, join_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(6, select_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(7, sortBy_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(8, dataSource_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(9, dataSink_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(10, limit_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(11, unionAll_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(12, window_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(13, transform_);
      }
      // Unknown fields count toward the size because writeTo writes them too; leaving them out
      // would make the size smaller than the output.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    /**
     * Defers to the superclass, which in the protobuf library replaces this object with a form
     * holding the encoded bytes, so Java serialization goes through the wire format instead of the
     * private fields.
     */
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Every parseFrom overload follows one path: a fresh builder merges the whole input, then
     * buildParsed checks nested required fields and throws InvalidProtocolBufferException if any
     * are absent. Malformed bytes fail inside mergeFrom; empty input gives a message with no slots
     * set.
     */
    public static LogicalOperator parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    /**
     * The registry is passed down to each nested readMessage call, so extensions of the
     * sub-message types can be recognized while parsing.
     */
    public static LogicalOperator parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static LogicalOperator parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static LogicalOperator parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads the stream to its end, so it cannot take one message out of a stream that holds
     * several; parseDelimitedFrom is for that.
     */
    public static LogicalOperator parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static LogicalOperator parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes, leaving the stream at the
     * start of the next message. It returns null rather than throwing when mergeDelimitedFrom
     * reports that the stream ended before any prefix byte, so a caller can loop until null.
     */
    public static LogicalOperator parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static LogicalOperator parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    /**
     * Reads until the coded stream reports tag 0, which happens at end of input or at a length
     * limit the caller pushed on the stream beforehand.
     */
    public static LogicalOperator parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static LogicalOperator parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }

    /**
     * Each call returns a new, empty builder that shares nothing with other builders.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts from the prototype's present slots by merging it into an empty builder; a prototype
     * that is the default instance leaves the builder empty.
     */
    public static Builder newBuilder(LogicalOperator prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Used when this message is edited as a nested field of another builder; the parent is passed
     * on so that changes made here are reported to it.
     */
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of LogicalOperator. Each slot lives in one of two places: a plain
     * message in the field ending in an underscore, or, after a nested builder has been requested,
     * a SingleFieldBuilder in the field ending in Builder_, after which the plain field is null
     * and every access goes through the field builder. Presence bits use the same masks as the
     * message, and each build copies the current state into a new message while the builder stays
     * usable.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements alsario.odps.lot.Lot.LogicalOperatorOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return alsario.odps.lot.Lot.internal_static_alsario_odps_lot_LogicalOperator_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return alsario.odps.lot.Lot.internal_static_alsario_odps_lot_LogicalOperator_fieldAccessorTable;
      }

      // Construct using alsario.odps.lot.Lot.LogicalOperator.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the library flag alwaysUseFieldBuilders is on, every slot is switched at once to
       * field-builder mode, so all later calls take the Builder_ branches; with the flag off,
       * slots stay in plain mode until a nested builder is asked for. The order of the calls does
       * not matter, since each one touches only its own slot.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getApplyFieldBuilder();
          getDistributeByFieldBuilder();
          getFilterFieldBuilder();
          getAggregateFieldBuilder();
          getJoinFieldBuilder();
          getSelectFieldBuilder();
          getSortByFieldBuilder();
          getDataSourceFieldBuilder();
          getDataSinkFieldBuilder();
          getLimitFieldBuilder();
          getUnionAllFieldBuilder();
          getWindowFieldBuilder();
          getTransformFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Empties each slot in whichever mode it is in: a plain slot gets its default instance back,
       * and a slot in field-builder mode has its field builder cleared. Every presence bit is then
       * dropped, so all has methods return false afterwards and buildPartial produces a message
       * with no slots set.
       */
      public Builder clear() {
        // The superclass resets the unknown fields; the slots are handled below.
        super.clear();
        if (applyBuilder_ == null) {
          apply_ = alsario.odps.lot.ApplyProtos.Apply.getDefaultInstance();
        } else {
          applyBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        if (distributeByBuilder_ == null) {
          distributeBy_ = alsario.odps.lot.DistributeByProtos.DistributeBy.getDefaultInstance();
        } else {
          distributeByBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000002);
        if (filterBuilder_ == null) {
          filter_ = alsario.odps.lot.FilterProtos.Filter.getDefaultInstance();
        } else {
          filterBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000004);
        if (aggregateBuilder_ == null) {
          aggregate_ = alsario.odps.lot.AggregateProtos.Aggregate.getDefaultInstance();
        } else {
          aggregateBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        if (joinBuilder_ == null) {
          join_ = alsario.odps.lot.JoinProtos.Join.getDefaultInstance();
        } else {
          joinBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000010);
        if (selectBuilder_ == null) {
          select_ = alsario.odps.lot.SelectProtos.Select.getDefaultInstance();
        } else {
          selectBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000020);
        if (sortByBuilder_ == null) {
          sortBy_ = alsario.odps.lot.SortByProtos.SortBy.getDefaultInstance();
        } else {
          sortByBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000040);
        if (dataSourceBuilder_ == null) {
          dataSource_ = alsario.odps.lot.DataSourceProtos.DataSource.getDefaultInstance();
        } else {
          dataSourceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000080);
        if (dataSinkBuilder_ == null) {
          dataSink_ = alsario.odps.lot.DataSinkProtos.DataSink.getDefaultInstance();
        } else {
          dataSinkBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000100);
        if (limitBuilder_ == null) {
          limit_ = alsario.odps.lot.LimitProtos.Limit.getDefaultInstance();
        } else {
          limitBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000200);
        if (unionAllBuilder_ == null) {
          unionAll_ = alsario.odps.lot.UnionAllProtos.UnionAll.getDefaultInstance();
        } else {
          unionAllBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000400);
        if (windowBuilder_ == null) {
          window_ = alsario.odps.lot.WindowProtos.Window.getDefaultInstance();
        } else {
          windowBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000800);
        if (transformBuilder_ == null) {
          transform_ = alsario.odps.lot.TransformProtos.Transform.getDefaultInstance();
        } else {
          transformBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00001000);
        return this;
      }

      /**
       * Snapshots the current state with buildPartial and merges it into a new builder, so later
       * edits to either builder do not reach the other. An incomplete state is cloned without
       * error, because buildPartial does not check completeness.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return alsario.odps.lot.Lot.LogicalOperator.getDescriptor();
      }

      public alsario.odps.lot.Lot.LogicalOperator getDefaultInstanceForType() {
        return alsario.odps.lot.Lot.LogicalOperator.getDefaultInstance();
      }

      /**
       * Use this when the result must be complete: it throws the unchecked
       * UninitializedMessageException if any present slot is incomplete, and the builder keeps its
       * state after the throw.
       */
      public alsario.odps.lot.Lot.LogicalOperator build() {
        alsario.odps.lot.Lot.LogicalOperator result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Called only by the parse methods: same completeness check as build, but converted to the
       * checked InvalidProtocolBufferException that those methods declare.
       */
      private alsario.odps.lot.Lot.LogicalOperator buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        alsario.odps.lot.Lot.LogicalOperator result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }

      /**
       * Copies every slot into a new message without checking completeness. The presence bits are
       * copied one by one into a fresh int, and each value is copied whether its bit is set or
       * not, so an unset slot carries the builder's current value, normally the default instance.
       * Example: with Apply and Limit set, from_bitField0_ is 0x201 and the message also gets
       * 0x201.
       */
      public alsario.odps.lot.Lot.LogicalOperator buildPartial() {
        alsario.odps.lot.Lot.LogicalOperator result = new alsario.odps.lot.Lot.LogicalOperator(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // In field-builder mode the nested builder is built into an immutable message, so later
        // edits made through that nested builder do not change the message returned here.
        if (applyBuilder_ == null) {
          result.apply_ = apply_;
        } else {
          result.apply_ = applyBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        if (distributeByBuilder_ == null) {
          result.distributeBy_ = distributeBy_;
        } else {
          result.distributeBy_ = distributeByBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        if (filterBuilder_ == null) {
          result.filter_ = filter_;
        } else {
          result.filter_ = filterBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        if (aggregateBuilder_ == null) {
          result.aggregate_ = aggregate_;
        } else {
          result.aggregate_ = aggregateBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        if (joinBuilder_ == null) {
          result.join_ = join_;
        } else {
          result.join_ = joinBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        if (selectBuilder_ == null) {
          result.select_ = select_;
        } else {
          result.select_ = selectBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        if (sortByBuilder_ == null) {
          result.sortBy_ = sortBy_;
        } else {
          result.sortBy_ = sortByBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        if (dataSourceBuilder_ == null) {
          result.dataSource_ = dataSource_;
        } else {
          result.dataSource_ = dataSourceBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        if (dataSinkBuilder_ == null) {
          result.dataSink_ = dataSink_;
        } else {
          result.dataSink_ = dataSinkBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        if (limitBuilder_ == null) {
          result.limit_ = limit_;
        } else {
          result.limit_ = limitBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        if (unionAllBuilder_ == null) {
          result.unionAll_ = unionAll_;
        } else {
          result.unionAll_ = unionAllBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
          to_bitField0_ |= 0x00000800;
        }
        if (windowBuilder_ == null) {
          result.window_ = window_;
        } else {
          result.window_ = windowBuilder_.build();
        }
        if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
          to_bitField0_ |= 0x00001000;
        }
        if (transformBuilder_ == null) {
          result.transform_ = transform_;
        } else {
          result.transform_ = transformBuilder_.build();
        }
        // Assigned once, after all thirteen slots are copied, so the finished message never sees a
        // partial set of bits.
        result.bitField0_ = to_bitField0_;
        // Marks the builder clean, so its next change is reported again to a parent builder, if
        // one exists.
        onBuilt();
        return result;
      }

      /**
       * Sends a LogicalOperator to the typed merge below; any other message type goes to the
       * superclass's descriptor-based merge, which copies field by field through reflection.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof alsario.odps.lot.Lot.LogicalOperator) {
          return mergeFrom((alsario.odps.lot.Lot.LogicalOperator)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Applies protobuf merge rules to singular message fields: each slot present in other is
       * merged into this builder through the matching merge method, combining sub-fields
       * recursively, and slots absent in other leave this builder untouched. The shortcut for the
       * default instance tests identity, not equality, so a distinct empty message still goes
       * through all thirteen checks. Unknown fields from other are merged in last.
       */
      public Builder mergeFrom(alsario.odps.lot.Lot.LogicalOperator other) {
        if (other == alsario.odps.lot.Lot.LogicalOperator.getDefaultInstance()) return this;
        if (other.hasApply()) {
          mergeApply(other.getApply());
        }
        if (other.hasDistributeBy()) {
          mergeDistributeBy(other.getDistributeBy());
        }
        if (other.hasFilter()) {
          mergeFilter(other.getFilter());
        }
        if (other.hasAggregate()) {
          mergeAggregate(other.getAggregate());
        }
        if (other.hasJoin()) {
          mergeJoin(other.getJoin());
        }
        if (other.hasSelect()) {
          mergeSelect(other.getSelect());
        }
        if (other.hasSortBy()) {
          mergeSortBy(other.getSortBy());
        }
        if (other.hasDataSource()) {
          mergeDataSource(other.getDataSource());
        }
        if (other.hasDataSink()) {
          mergeDataSink(other.getDataSink());
        }
        if (other.hasLimit()) {
          mergeLimit(other.getLimit());
        }
        if (other.hasUnionAll()) {
          mergeUnionAll(other.getUnionAll());
        }
        if (other.hasWindow()) {
          mergeWindow(other.getWindow());
        }
        if (other.hasTransform()) {
          mergeTransform(other.getTransform());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same rule as the message's check, but recomputed on each call with no cache, because the
       * builder can change between calls. In field-builder mode each getter may build a snapshot
       * of a nested builder, so one call can cost several nested builds.
       */
      public final boolean isInitialized() {
        if (hasApply()) {
          if (!getApply().isInitialized()) {
            
            return false;
          }
        }
        if (hasDistributeBy()) {
          if (!getDistributeBy().isInitialized()) {
            
            return false;
          }
        }
        if (hasFilter()) {
          if (!getFilter().isInitialized()) {
            
            return false;
          }
        }
        if (hasAggregate()) {
          if (!getAggregate().isInitialized()) {
            
            return false;
          }
        }
        if (hasJoin()) {
          if (!getJoin().isInitialized()) {
            
            return false;
          }
        }
        if (hasSelect()) {
          if (!getSelect().isInitialized()) {
            
            return false;
          }
        }
        if (hasSortBy()) {
          if (!getSortBy().isInitialized()) {
            
            return false;
          }
        }
        if (hasDataSource()) {
          if (!getDataSource().isInitialized()) {
            
            return false;
          }
        }
        if (hasDataSink()) {
          if (!getDataSink().isInitialized()) {
            
            return false;
          }
        }
        if (hasLimit()) {
          if (!getLimit().isInitialized()) {
            
            return false;
          }
        }
        if (hasUnionAll()) {
          if (!getUnionAll().isInitialized()) {
            
            return false;
          }
        }
        if (hasWindow()) {
          if (!getWindow().isInitialized()) {
            
            return false;
          }
        }
        if (hasTransform()) {
          if (!getTransform().isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * Reads fields until the input ends, starting from a copy of the unknown fields already held
       * so earlier unknown data is kept. Each known tag is field number × 8 + 2, wire type 2
       * meaning length-delimited; for example Filter is 3 × 8 + 2 = 26 and Transform is 13 × 8 + 2
       * = 106. A tag that matches no case, including a known field number sent with another wire
       * type, goes to parseUnknownField and is kept as an unknown field.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder(
            this.getUnknownFields());
        while (true) {
          // readTag returns 0 at end of input or at a length limit pushed on the stream; any other
          // value is a tag to dispatch on.
          int tag = input.readTag();
          switch (tag) {
            // Tag 0 ends the parse; the collected unknown fields are saved and listeners told of
            // the change before returning.
            case 0:
              this.setUnknownFields(unknownFields.build());
              onChanged();
              return this;
            // parseUnknownField returns false only for an end-group tag, which ends the current
            // group; the unknown fields are saved on that path too, so no way out of the loop
            // drops them.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                this.setUnknownFields(unknownFields.build());
                onChanged();
                return this;
              }
              break;
            }
            // If Apply is already present, the new bytes are merged on top of the old value rather
            // than replacing it, matching the wire rule that repeated occurrences of a singular
            // message field merge. buildPartial lets a nested message that lacks required fields
            // through here; completeness is checked later by buildParsed or build.
            case 10: {
              alsario.odps.lot.ApplyProtos.Apply.Builder subBuilder = alsario.odps.lot.ApplyProtos.Apply.newBuilder();
              if (hasApply()) {
                subBuilder.mergeFrom(getApply());
              }
              input.readMessage(subBuilder, extensionRegistry);
              // setApply also sets the presence bit, so even a zero-length Apply record marks the
              // slot as present.
              setApply(subBuilder.buildPartial());
              break;
            }
            case 18: {
              alsario.odps.lot.DistributeByProtos.DistributeBy.Builder subBuilder = alsario.odps.lot.DistributeByProtos.DistributeBy.newBuilder();
              if (hasDistributeBy()) {
                subBuilder.mergeFrom(getDistributeBy());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setDistributeBy(subBuilder.buildPartial());
              break;
            }
            case 26: {
              alsario.odps.lot.FilterProtos.Filter.Builder subBuilder = alsario.odps.lot.FilterProtos.Filter.newBuilder();
              if (hasFilter()) {
                subBuilder.mergeFrom(getFilter());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setFilter(subBuilder.buildPartial());
              break;
            }
            case 34: {
              alsario.odps.lot.AggregateProtos.Aggregate.Builder subBuilder = alsario.odps.lot.AggregateProtos.Aggregate.newBuilder();
              if (hasAggregate()) {
                subBuilder.mergeFrom(getAggregate());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setAggregate(subBuilder.buildPartial());
              break;
            }
            case 42: {
              alsario.odps.lot.JoinProtos.Join.Builder subBuilder = alsario.odps.lot.JoinProtos.Join.newBuilder();
              if (hasJoin()) {
                subBuilder.mergeFrom(getJoin());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setJoin(subBuilder.buildPartial());
              break;
            }
            case 50: {
              alsario.odps.lot.SelectProtos.Select.Builder subBuilder = alsario.odps.lot.SelectProtos.Select.newBuilder();
              if (hasSelect()) {
                subBuilder.mergeFrom(getSelect());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setSelect(subBuilder.buildPartial());
              break;
            }
            case 58: {
              alsario.odps.lot.SortByProtos.SortBy.Builder subBuilder = alsario.odps.lot.SortByProtos.SortBy.newBuilder();
              if (hasSortBy()) {
                subBuilder.mergeFrom(getSortBy());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setSortBy(subBuilder.buildPartial());
              break;
            }
            case 66: {
              alsario.odps.lot.DataSourceProtos.DataSource.Builder subBuilder = alsario.odps.lot.DataSourceProtos.DataSource.newBuilder();
              if (hasDataSource()) {
                subBuilder.mergeFrom(getDataSource());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setDataSource(subBuilder.buildPartial());
              break;
            }
            case 74: {
              alsario.odps.lot.DataSinkProtos.DataSink.Builder subBuilder = alsario.odps.lot.DataSinkProtos.DataSink.newBuilder();
              if (hasDataSink()) {
                subBuilder.mergeFrom(getDataSink());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setDataSink(subBuilder.buildPartial());
              break;
            }
            case 82: {
              alsario.odps.lot.LimitProtos.Limit.Builder subBuilder = alsario.odps.lot.LimitProtos.Limit.newBuilder();
              if (hasLimit()) {
                subBuilder.mergeFrom(getLimit());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setLimit(subBuilder.buildPartial());
              break;
            }
            case 90: {
              alsario.odps.lot.UnionAllProtos.UnionAll.Builder subBuilder = alsario.odps.lot.UnionAllProtos.UnionAll.newBuilder();
              if (hasUnionAll()) {
                subBuilder.mergeFrom(getUnionAll());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setUnionAll(subBuilder.buildPartial());
              break;
            }
            case 98: {
              alsario.odps.lot.WindowProtos.Window.Builder subBuilder = alsario.odps.lot.WindowProtos.Window.newBuilder();
              if (hasWindow()) {
                subBuilder.mergeFrom(getWindow());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setWindow(subBuilder.buildPartial());
              break;
            }
            // Field 13 is the highest number here, and its tag 106 still fits in one varint byte
            // because it is below 128.
            case 106: {
              alsario.odps.lot.TransformProtos.Transform.Builder subBuilder = alsario.odps.lot.TransformProtos.Transform.newBuilder();
              if (hasTransform()) {
                subBuilder.mergeFrom(getTransform());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setTransform(subBuilder.buildPartial());
              break;
            }
          }
        }
      }

      /**
       * Presence bits for the builder, with the same masks as the message; buildPartial copies
       * them over. A bit can be set while its slot still holds the default instance, for example
       * right after getApplyBuilder.
       */
      private int bitField0_;

      // optional .alsario.odps.lot.Apply Apply = 1;
      private alsario.odps.lot.ApplyProtos.Apply apply_ = alsario.odps.lot.ApplyProtos.Apply.getDefaultInstance();
      /**
       * Null while the Apply slot is in plain mode. Once getApplyFieldBuilder creates it, it owns
       * the value and apply_ is null, so methods of this class must check applyBuilder_ before
       * reading apply_; no method of this Builder switches the slot back to plain mode.
       */
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.ApplyProtos.Apply, alsario.odps.lot.ApplyProtos.Apply.Builder, alsario.odps.lot.ApplyProtos.ApplyOrBuilder> applyBuilder_;
      public boolean hasApply() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Returns the plain value or a message taken from the field builder; in plain mode it is
       * never null, because the field starts as the default instance and the set methods reject
       * null.
       */
      public alsario.odps.lot.ApplyProtos.Apply getApply() {
        if (applyBuilder_ == null) {
          return apply_;
        } else {
          return applyBuilder_.getMessage();
        }
      }
      /**
       * Replaces the whole slot, discarding any previous Apply instead of merging with it, and
       * marks the slot present. In plain mode a null value throws NullPointerException before
       * anything changes; in field-builder mode the value goes straight to
       * SingleFieldBuilder.setMessage.
       */
      public Builder setApply(alsario.odps.lot.ApplyProtos.Apply value) {
        if (applyBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          apply_ = value;
          // Lets a parent builder, if there is one, know that its copy of this message is out of
          // date.
          onChanged();
        } else {
          applyBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * Builds builderForValue at once and stores the result, so later edits to builderForValue
       * are not seen here. Because it calls build, an incomplete Apply throws
       * UninitializedMessageException before the slot or its bit changes.
       */
      public Builder setApply(
          alsario.odps.lot.ApplyProtos.Apply.Builder builderForValue) {
        if (applyBuilder_ == null) {
          apply_ = builderForValue.build();
          onChanged();
        } else {
          applyBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * Combines value into the slot by protobuf merge rules. When the slot is present and holds
       * something other than the shared default instance, a new Apply is built from the old one
       * with value merged on top; otherwise value is stored as it is, since merging into an empty
       * message gives the same contents. Example: slot unset, mergeApply(x) stores x itself; slot
       * set to y, it stores y merged with x, where x's set scalar fields win.
       */
      public Builder mergeApply(alsario.odps.lot.ApplyProtos.Apply value) {
        if (applyBuilder_ == null) {
          // Both conditions are needed: a set bit with the default instance still in place means
          // there is nothing to merge into, so the cheaper direct assignment is taken.
          if (((bitField0_ & 0x00000001) == 0x00000001) &&
              apply_ != alsario.odps.lot.ApplyProtos.Apply.getDefaultInstance()) {
            apply_ =
              alsario.odps.lot.ApplyProtos.Apply.newBuilder(apply_).mergeFrom(value).buildPartial();
          } else {
            apply_ = value;
          }
          onChanged();
        } else {
          // In field-builder mode the merge happens inside the field builder, so a nested builder
          // handed out earlier sees the merged contents.
          applyBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * Drops presence and returns the slot to its empty value; in field-builder mode the field
       * builder itself is cleared and kept, so the slot stays in that mode.
       */
      public Builder clearApply() {
        if (applyBuilder_ == null) {
          apply_ = alsario.odps.lot.ApplyProtos.Apply.getDefaultInstance();
          onChanged();
        } else {
          applyBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }
      /**
       * Marks the slot present and switches it to field-builder mode before returning a nested
       * builder whose edits appear in this builder's Apply. Calling it only to look still marks
       * Apply as set, so a later build writes an Apply record even when nothing was changed;
       * getApplyOrBuilder gives read-only access without that effect.
       */
      public alsario.odps.lot.ApplyProtos.Apply.Builder getApplyBuilder() {
        bitField0_ |= 0x00000001;
        onChanged();
        return getApplyFieldBuilder().getBuilder();
      }
      /**
       * Read-only view that neither builds a snapshot nor switches modes: the live nested builder
       * in field-builder mode, the stored message otherwise.
       */
      public alsario.odps.lot.ApplyProtos.ApplyOrBuilder getApplyOrBuilder() {
        if (applyBuilder_ != null) {
          return applyBuilder_.getMessageOrBuilder();
        } else {
          return apply_;
        }
      }
      /**
       * Creates the field builder on first use from the current value, and parents it to this
       * builder through getParentForChildren so nested edits reach this builder's onChanged;
       * isClean tells it whether its first change must be reported. apply_ is then nulled, so the
       * field builder is the only holder of the value.
       */
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.ApplyProtos.Apply, alsario.odps.lot.ApplyProtos.Apply.Builder, alsario.odps.lot.ApplyProtos.ApplyOrBuilder> 
          getApplyFieldBuilder() {
        if (applyBuilder_ == null) {
          applyBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.lot.ApplyProtos.Apply, alsario.odps.lot.ApplyProtos.Apply.Builder, alsario.odps.lot.ApplyProtos.ApplyOrBuilder>(
                  apply_,
                  getParentForChildren(),
                  isClean());
          apply_ = null;
        }
        return applyBuilder_;
      }

      // optional .alsario.odps.lot.DistributeBy DistributeBy = 2;
      private alsario.odps.lot.DistributeByProtos.DistributeBy distributeBy_ = alsario.odps.lot.DistributeByProtos.DistributeBy.getDefaultInstance();
      /**
       * DistributeBy slot: mask 0x2 and wire tag 18 (2 × 8 + 2); every method below follows the
       * same two-mode pattern as the Apply slot.
       */
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.DistributeByProtos.DistributeBy, alsario.odps.lot.DistributeByProtos.DistributeBy.Builder, alsario.odps.lot.DistributeByProtos.DistributeByOrBuilder> distributeByBuilder_;
      public boolean hasDistributeBy() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public alsario.odps.lot.DistributeByProtos.DistributeBy getDistributeBy() {
        if (distributeByBuilder_ == null) {
          return distributeBy_;
        } else {
          return distributeByBuilder_.getMessage();
        }
      }
      public Builder setDistributeBy(alsario.odps.lot.DistributeByProtos.DistributeBy value) {
        if (distributeByBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          distributeBy_ = value;
          onChanged();
        } else {
          distributeByBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000002;
        return this;
      }
      public Builder setDistributeBy(
          alsario.odps.lot.DistributeByProtos.DistributeBy.Builder builderForValue) {
        if (distributeByBuilder_ == null) {
          distributeBy_ = builderForValue.build();
          onChanged();
        } else {
          distributeByBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000002;
        return this;
      }
      public Builder mergeDistributeBy(alsario.odps.lot.DistributeByProtos.DistributeBy value) {
        if (distributeByBuilder_ == null) {
          if (((bitField0_ & 0x00000002) == 0x00000002) &&
              distributeBy_ != alsario.odps.lot.DistributeByProtos.DistributeBy.getDefaultInstance()) {
            distributeBy_ =
              alsario.odps.lot.DistributeByProtos.DistributeBy.newBuilder(distributeBy_).mergeFrom(value).buildPartial();
          } else {
            distributeBy_ = value;
          }
          onChanged();
        } else {
          distributeByBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000002;
        return this;
      }
      public Builder clearDistributeBy() {
        if (distributeByBuilder_ == null) {
          distributeBy_ = alsario.odps.lot.DistributeByProtos.DistributeBy.getDefaultInstance();
          onChanged();
        } else {
          distributeByBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000002);
        return this;
      }
      public alsario.odps.lot.DistributeByProtos.DistributeBy.Builder getDistributeByBuilder() {
        bitField0_ |= 0x00000002;
        onChanged();
        return getDistributeByFieldBuilder().getBuilder();
      }
      public alsario.odps.lot.DistributeByProtos.DistributeByOrBuilder getDistributeByOrBuilder() {
        if (distributeByBuilder_ != null) {
          return distributeByBuilder_.getMessageOrBuilder();
        } else {
          return distributeBy_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.DistributeByProtos.DistributeBy, alsario.odps.lot.DistributeByProtos.DistributeBy.Builder, alsario.odps.lot.DistributeByProtos.DistributeByOrBuilder> 
          getDistributeByFieldBuilder() {
        if (distributeByBuilder_ == null) {
          distributeByBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.lot.DistributeByProtos.DistributeBy, alsario.odps.lot.DistributeByProtos.DistributeBy.Builder, alsario.odps.lot.DistributeByProtos.DistributeByOrBuilder>(
                  distributeBy_,
                  getParentForChildren(),
                  isClean());
          distributeBy_ = null;
        }
        return distributeByBuilder_;
      }

      // optional .alsario.odps.lot.Filter Filter = 3;
      private alsario.odps.lot.FilterProtos.Filter filter_ = alsario.odps.lot.FilterProtos.Filter.getDefaultInstance();
      /**
       * Filter slot: mask 0x4 and wire tag 26 (3 × 8 + 2), with the same plain and field-builder
       * modes as Apply.
       */
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.FilterProtos.Filter, alsario.odps.lot.FilterProtos.Filter.Builder, alsario.odps.lot.FilterProtos.FilterOrBuilder> filterBuilder_;
      public boolean hasFilter() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public alsario.odps.lot.FilterProtos.Filter getFilter() {
        if (filterBuilder_ == null) {
          return filter_;
        } else {
          return filterBuilder_.getMessage();
        }
      }
      public Builder setFilter(alsario.odps.lot.FilterProtos.Filter value) {
        if (filterBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          filter_ = value;
          onChanged();
        } else {
          filterBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000004;
        return this;
      }
      public Builder setFilter(
          alsario.odps.lot.FilterProtos.Filter.Builder builderForValue) {
        if (filterBuilder_ == null) {
          filter_ = builderForValue.build();
          onChanged();
        } else {
          filterBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000004;
        return this;
      }
      public Builder mergeFilter(alsario.odps.lot.FilterProtos.Filter value) {
        if (filterBuilder_ == null) {
          if (((bitField0_ & 0x00000004) == 0x00000004) &&
              filter_ != alsario.odps.lot.FilterProtos.Filter.getDefaultInstance()) {
            filter_ =
              alsario.odps.lot.FilterProtos.Filter.newBuilder(filter_).mergeFrom(value).buildPartial();
          } else {
            filter_ = value;
          }
          onChanged();
        } else {
          filterBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000004;
        return this;
      }
      public Builder clearFilter() {
        if (filterBuilder_ == null) {
          filter_ = alsario.odps.lot.FilterProtos.Filter.getDefaultInstance();
          onChanged();
        } else {
          filterBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }
      public alsario.odps.lot.FilterProtos.Filter.Builder getFilterBuilder() {
        bitField0_ |= 0x00000004;
        onChanged();
        return getFilterFieldBuilder().getBuilder();
      }
      public alsario.odps.lot.FilterProtos.FilterOrBuilder getFilterOrBuilder() {
        if (filterBuilder_ != null) {
          return filterBuilder_.getMessageOrBuilder();
        } else {
          return filter_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.FilterProtos.Filter, alsario.odps.lot.FilterProtos.Filter.Builder, alsario.odps.lot.FilterProtos.FilterOrBuilder> 
          getFilterFieldBuilder() {
        if (filterBuilder_ == null) {
          filterBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.lot.FilterProtos.Filter, alsario.odps.lot.FilterProtos.Filter.Builder, alsario.odps.lot.FilterProtos.FilterOrBuilder>(
                  filter_,
                  getParentForChildren(),
                  isClean());
          filter_ = null;
        }
        return filterBuilder_;
      }

      // optional .alsario.odps.lot.Aggregate Aggregate = 4;
      private alsario.odps.lot.AggregateProtos.Aggregate aggregate_ = alsario.odps.lot.AggregateProtos.Aggregate.getDefaultInstance();
      /**
       * Aggregate slot: mask 0x8 and wire tag 34 (4 × 8 + 2).
       */
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.AggregateProtos.Aggregate, alsario.odps.lot.AggregateProtos.Aggregate.Builder, alsario.odps.lot.AggregateProtos.AggregateOrBuilder> aggregateBuilder_;
      public boolean hasAggregate() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public alsario.odps.lot.AggregateProtos.Aggregate getAggregate() {
        if (aggregateBuilder_ == null) {
          return aggregate_;
        } else {
          return aggregateBuilder_.getMessage();
        }
      }
      public Builder setAggregate(alsario.odps.lot.AggregateProtos.Aggregate value) {
        if (aggregateBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          aggregate_ = value;
          onChanged();
        } else {
          aggregateBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      public Builder setAggregate(
          alsario.odps.lot.AggregateProtos.Aggregate.Builder builderForValue) {
        if (aggregateBuilder_ == null) {
          aggregate_ = builderForValue.build();
          onChanged();
        } else {
          aggregateBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      public Builder mergeAggregate(alsario.odps.lot.AggregateProtos.Aggregate value) {
        if (aggregateBuilder_ == null) {
          if (((bitField0_ & 0x00000008) == 0x00000008) &&
              aggregate_ != alsario.odps.lot.AggregateProtos.Aggregate.getDefaultInstance()) {
            aggregate_ =
              alsario.odps.lot.AggregateProtos.Aggregate.newBuilder(aggregate_).mergeFrom(value).buildPartial();
          } else {
            aggregate_ = value;
          }
          onChanged();
        } else {
          aggregateBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      public Builder clearAggregate() {
        if (aggregateBuilder_ == null) {
          aggregate_ = alsario.odps.lot.AggregateProtos.Aggregate.getDefaultInstance();
          onChanged();
        } else {
          aggregateBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }
      public alsario.odps.lot.AggregateProtos.Aggregate.Builder getAggregateBuilder() {
        bitField0_ |= 0x00000008;
        onChanged();
        return getAggregateFieldBuilder().getBuilder();
      }
      public alsario.odps.lot.AggregateProtos.AggregateOrBuilder getAggregateOrBuilder() {
        if (aggregateBuilder_ != null) {
          return aggregateBuilder_.getMessageOrBuilder();
        } else {
          return aggregate_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.AggregateProtos.Aggregate, alsario.odps.lot.AggregateProtos.Aggregate.Builder, alsario.odps.lot.AggregateProtos.AggregateOrBuilder> 
          getAggregateFieldBuilder() {
        if (aggregateBuilder_ == null) {
          aggregateBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.lot.AggregateProtos.Aggregate, alsario.odps.lot.AggregateProtos.Aggregate.Builder, alsario.odps.lot.AggregateProtos.AggregateOrBuilder>(
                  aggregate_,
                  getParentForChildren(),
                  isClean());
          aggregate_ = null;
        }
        return aggregateBuilder_;
      }

      // optional .alsario.odps.lot.Join Join = 5;
      private alsario.odps.lot.JoinProtos.Join join_ = alsario.odps.lot.JoinProtos.Join.getDefaultInstance();
      /**
       * Join slot: mask 0x10 and wire tag 42 (5 × 8 + 2).
       */
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.JoinProtos.Join, alsario.odps.lot.JoinProtos.Join.Builder, alsario.odps.lot.JoinProtos.JoinOrBuilder> joinBuilder_;
      public boolean hasJoin() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public alsario.odps.lot.JoinProtos.Join getJoin() {
        if (joinBuilder_ == null) {
          return join_;
        } else {
          return joinBuilder_.getMessage();
        }
      }
      public Builder setJoin(alsario.odps.lot.JoinProtos.Join value) {
        if (joinBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          join_ = value;
          onChanged();
        } else {
          joinBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000010;
        return this;
      }
      public Builder setJoin(
          alsario.odps.lot.JoinProtos.Join.Builder builderForValue) {
        if (joinBuilder_ == null) {
          join_ = builderForValue.build();
          onChanged();
        } else {
          joinBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000010;
        return this;
      }
      public Builder mergeJoin(alsario.odps.lot.JoinProtos.Join value) {
        if (joinBuilder_ == null) {
          if (((bitField0_ & 0x00000010) == 0x00000010) &&
              join_ != alsario.odps.lot.JoinProtos.Join.getDefaultInstance()) {
            join_ =
              alsario.odps.lot.JoinProtos.Join.newBuilder(join_).mergeFrom(value).buildPartial();
          } else {
            join_ = value;
          }
          onChanged();
        } else {
          joinBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000010;
        return this;
      }
      public Builder clearJoin() {
        if (joinBuilder_ == null) {
          join_ = alsario.odps.lot.JoinProtos.Join.getDefaultInstance();
          onChanged();
        } else {
          joinBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000010);
        return this;
      }
      public alsario.odps.lot.JoinProtos.Join.Builder getJoinBuilder() {
        bitField0_ |= 0x00000010;
        onChanged();
        return getJoinFieldBuilder().getBuilder();
      }
      public alsario.odps.lot.JoinProtos.JoinOrBuilder getJoinOrBuilder() {
        if (joinBuilder_ != null) {
          return joinBuilder_.getMessageOrBuilder();
        } else {
          return join_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.JoinProtos.Join, alsario.odps.lot.JoinProtos.Join.Builder, alsario.odps.lot.JoinProtos.JoinOrBuilder> 
          getJoinFieldBuilder() {
        if (joinBuilder_ == null) {
          joinBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.lot.JoinProtos.Join, alsario.odps.lot.JoinProtos.Join.Builder, alsario.odps.lot.JoinProtos.JoinOrBuilder>(
                  join_,
                  getParentForChildren(),
                  isClean());
          join_ = null;
        }
        return joinBuilder_;
      }

      // optional .alsario.odps.lot.Select Select = 6;
      private alsario.odps.lot.SelectProtos.Select select_ = alsario.odps.lot.SelectProtos.Select.getDefaultInstance();
      /**
       * Select slot: mask 0x20 and wire tag 50 (6 × 8 + 2).
       */
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.SelectProtos.Select, alsario.odps.lot.SelectProtos.Select.Builder, alsario.odps.lot.SelectProtos.SelectOrBuilder> selectBuilder_;
      public boolean hasSelect() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public alsario.odps.lot.SelectProtos.Select getSelect() {
        if (selectBuilder_ == null) {
          return select_;
        } else {
          return selectBuilder_.getMessage();
        }
      }
      public Builder setSelect(alsario.odps.lot.SelectProtos.Select value) {
        if (selectBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          select_ = value;
          onChanged();
        } else {
          selectBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000020;
        return this;
      }
      public Builder setSelect(
          alsario.odps.lot.SelectProtos.Select.Builder builderForValue) {
        if (selectBuilder_ == null) {
          select_ = builderForValue.build();
          onChanged();
        } else {
          selectBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000020;
        return this;
      }
      public Builder mergeSelect(alsario.odps.lot.SelectProtos.Select value) {
        if (selectBuilder_ == null) {
          if (((bitField0_ & 0x00000020) == 0x00000020) &&
              select_ != alsario.odps.lot.SelectProtos.Select.getDefaultInstance()) {
            select_ =
              alsario.odps.lot.SelectProtos.Select.newBuilder(select_).mergeFrom(value).buildPartial();
          } else {
            select_ = value;
          }
          onChanged();
        } else {
          selectBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000020;
        return this;
      }
      public Builder clearSelect() {
        if (selectBuilder_ == null) {
          select_ = alsario.odps.lot.SelectProtos.Select.getDefaultInstance();
          onChanged();
        } else {
          selectBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000020);
        return this;
      }
      public alsario.odps.lot.SelectProtos.Select.Builder getSelectBuilder() {
        bitField0_ |= 0x00000020;
        onChanged();
        return getSelectFieldBuilder().getBuilder();
      }
      public alsario.odps.lot.SelectProtos.SelectOrBuilder getSelectOrBuilder() {
        if (selectBuilder_ != null) {
          return selectBuilder_.getMessageOrBuilder();
        } else {
          return select_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.SelectProtos.Select, alsario.odps.lot.SelectProtos.Select.Builder, alsario.odps.lot.SelectProtos.SelectOrBuilder> 
          getSelectFieldBuilder() {
        if (selectBuilder_ == null) {
          selectBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.lot.SelectProtos.Select, alsario.odps.lot.SelectProtos.Select.Builder, alsario.odps.lot.SelectProtos.SelectOrBuilder>(
                  select_,
                  getParentForChildren(),
                  isClean());
          select_ = null;
        }
        return selectBuilder_;
      }

      // optional .alsario.odps.lot.SortBy SortBy = 7;
      private alsario.odps.lot.SortByProtos.SortBy sortBy_ = alsario.odps.lot.SortByProtos.SortBy.getDefaultInstance();
      /**
       * SortBy slot: mask 0x40 and wire tag 58 (7 × 8 + 2).
       */
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.SortByProtos.SortBy, alsario.odps.lot.SortByProtos.SortBy.Builder, alsario.odps.lot.SortByProtos.SortByOrBuilder> sortByBuilder_;
      public boolean hasSortBy() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public alsario.odps.lot.SortByProtos.SortBy getSortBy() {
        if (sortByBuilder_ == null) {
          return sortBy_;
        } else {
          return sortByBuilder_.getMessage();
        }
      }
      public Builder setSortBy(alsario.odps.lot.SortByProtos.SortBy value) {
        if (sortByBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          sortBy_ = value;
          onChanged();
        } else {
          sortByBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000040;
        return this;
      }
      public Builder setSortBy(
          alsario.odps.lot.SortByProtos.SortBy.Builder builderForValue) {
        if (sortByBuilder_ == null) {
          sortBy_ = builderForValue.build();
          onChanged();
        } else {
          sortByBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000040;
        return this;
      }
      public Builder mergeSortBy(alsario.odps.lot.SortByProtos.SortBy value) {
        if (sortByBuilder_ == null) {
          if (((bitField0_ & 0x00000040) == 0x00000040) &&
              sortBy_ != alsario.odps.lot.SortByProtos.SortBy.getDefaultInstance()) {
            sortBy_ =
              alsario.odps.lot.SortByProtos.SortBy.newBuilder(sortBy_).mergeFrom(value).buildPartial();
          } else {
            sortBy_ = value;
          }
          onChanged();
        } else {
          sortByBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000040;
        return this;
      }
      public Builder clearSortBy() {
        if (sortByBuilder_ == null) {
          sortBy_ = alsario.odps.lot.SortByProtos.SortBy.getDefaultInstance();
          onChanged();
        } else {
          sortByBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000040);
        return this;
      }
      public alsario.odps.lot.SortByProtos.SortBy.Builder getSortByBuilder() {
        bitField0_ |= 0x00000040;
        onChanged();
        return getSortByFieldBuilder().getBuilder();
      }
      public alsario.odps.lot.SortByProtos.SortByOrBuilder getSortByOrBuilder() {
        if (sortByBuilder_ != null) {
          return sortByBuilder_.getMessageOrBuilder();
        } else {
          return sortBy_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.SortByProtos.SortBy, alsario.odps.lot.SortByProtos.SortBy.Builder, alsario.odps.lot.SortByProtos.SortByOrBuilder> 
          getSortByFieldBuilder() {
        if (sortByBuilder_ == null) {
          sortByBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.lot.SortByProtos.SortBy, alsario.odps.lot.SortByProtos.SortBy.Builder, alsario.odps.lot.SortByProtos.SortByOrBuilder>(
                  sortBy_,
                  getParentForChildren(),
                  isClean());
          sortBy_ = null;
        }
        return sortByBuilder_;
      }

      // optional .alsario.odps.lot.DataSource DataSource = 8;
      private alsario.odps.lot.DataSourceProtos.DataSource dataSource_ = alsario.odps.lot.DataSourceProtos.DataSource.getDefaultInstance();
      /**
       * DataSource slot: mask 0x80 and wire tag 66 (8 × 8 + 2).
       */
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.DataSourceProtos.DataSource, alsario.odps.lot.DataSourceProtos.DataSource.Builder, alsario.odps.lot.DataSourceProtos.DataSourceOrBuilder> dataSourceBuilder_;
      public boolean hasDataSource() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public alsario.odps.lot.DataSourceProtos.DataSource getDataSource() {
        if (dataSourceBuilder_ == null) {
          return dataSource_;
        } else {
          return dataSourceBuilder_.getMessage();
        }
      }
      public Builder setDataSource(alsario.odps.lot.DataSourceProtos.DataSource value) {
        if (dataSourceBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          dataSource_ = value;
          onChanged();
        } else {
          dataSourceBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000080;
        return this;
      }
      public Builder setDataSource(
          alsario.odps.lot.DataSourceProtos.DataSource.Builder builderForValue) {
        if (dataSourceBuilder_ == null) {
          dataSource_ = builderForValue.build();
          onChanged();
        } else {
          dataSourceBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000080;
        return this;
      }
      public Builder mergeDataSource(alsario.odps.lot.DataSourceProtos.DataSource value) {
        if (dataSourceBuilder_ == null) {
          if (((bitField0_ & 0x00000080) == 0x00000080) &&
              dataSource_ != alsario.odps.lot.DataSourceProtos.DataSource.getDefaultInstance()) {
            dataSource_ =
              alsario.odps.lot.DataSourceProtos.DataSource.newBuilder(dataSource_).mergeFrom(value).buildPartial();
          } else {
            dataSource_ = value;
          }
          onChanged();
        } else {
          dataSourceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000080;
        return this;
      }
      public Builder clearDataSource() {
        if (dataSourceBuilder_ == null) {
          dataSource_ = alsario.odps.lot.DataSourceProtos.DataSource.getDefaultInstance();
          onChanged();
        } else {
          dataSourceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000080);
        return this;
      }
      public alsario.odps.lot.DataSourceProtos.DataSource.Builder getDataSourceBuilder() {
        bitField0_ |= 0x00000080;
        onChanged();
        return getDataSourceFieldBuilder().getBuilder();
      }
      public alsario.odps.lot.DataSourceProtos.DataSourceOrBuilder getDataSourceOrBuilder() {
        if (dataSourceBuilder_ != null) {
          return dataSourceBuilder_.getMessageOrBuilder();
        } else {
          return dataSource_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.DataSourceProtos.DataSource, alsario.odps.lot.DataSourceProtos.DataSource.Builder, alsario.odps.lot.DataSourceProtos.DataSourceOrBuilder> 
          getDataSourceFieldBuilder() {
        if (dataSourceBuilder_ == null) {
          dataSourceBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.lot.DataSourceProtos.DataSource, alsario.odps.lot.DataSourceProtos.DataSource.Builder, alsario.odps.lot.DataSourceProtos.DataSourceOrBuilder>(
                  dataSource_,
                  getParentForChildren(),
                  isClean());
          dataSource_ = null;
        }
        return dataSourceBuilder_;
      }

      // optional .alsario.odps.lot.DataSink DataSink = 9;
      private alsario.odps.lot.DataSinkProtos.DataSink dataSink_ = alsario.odps.lot.DataSinkProtos.DataSink.getDefaultInstance();
      /**
       * DataSink slot: mask 0x100 and wire tag 74 (9 × 8 + 2).
       */
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.DataSinkProtos.DataSink, alsario.odps.lot.DataSinkProtos.DataSink.Builder, alsario.odps.lot.DataSinkProtos.DataSinkOrBuilder> dataSinkBuilder_;
      public boolean hasDataSink() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public alsario.odps.lot.DataSinkProtos.DataSink getDataSink() {
        if (dataSinkBuilder_ == null) {
          return dataSink_;
        } else {
          return dataSinkBuilder_.getMessage();
        }
      }
      public Builder setDataSink(alsario.odps.lot.DataSinkProtos.DataSink value) {
        if (dataSinkBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          dataSink_ = value;
          onChanged();
        } else {
          dataSinkBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000100;
        return this;
      }
      public Builder setDataSink(
          alsario.odps.lot.DataSinkProtos.DataSink.Builder builderForValue) {
        if (dataSinkBuilder_ == null) {
          dataSink_ = builderForValue.build();
          onChanged();
        } else {
          dataSinkBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000100;
        return this;
      }
      public Builder mergeDataSink(alsario.odps.lot.DataSinkProtos.DataSink value) {
        if (dataSinkBuilder_ == null) {
          if (((bitField0_ & 0x00000100) == 0x00000100) &&
              dataSink_ != alsario.odps.lot.DataSinkProtos.DataSink.getDefaultInstance()) {
            dataSink_ =
              alsario.odps.lot.DataSinkProtos.DataSink.newBuilder(dataSink_).mergeFrom(value).buildPartial();
          } else {
            dataSink_ = value;
          }
          onChanged();
        } else {
          dataSinkBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000100;
        return this;
      }
      public Builder clearDataSink() {
        if (dataSinkBuilder_ == null) {
          dataSink_ = alsario.odps.lot.DataSinkProtos.DataSink.getDefaultInstance();
          onChanged();
        } else {
          dataSinkBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000100);
        return this;
      }
      public alsario.odps.lot.DataSinkProtos.DataSink.Builder getDataSinkBuilder() {
        bitField0_ |= 0x00000100;
        onChanged();
        return getDataSinkFieldBuilder().getBuilder();
      }
      public alsario.odps.lot.DataSinkProtos.DataSinkOrBuilder getDataSinkOrBuilder() {
        if (dataSinkBuilder_ != null) {
          return dataSinkBuilder_.getMessageOrBuilder();
        } else {
          return dataSink_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.DataSinkProtos.DataSink, alsario.odps.lot.DataSinkProtos.DataSink.Builder, alsario.odps.lot.DataSinkProtos.DataSinkOrBuilder> 
          getDataSinkFieldBuilder() {
        if (dataSinkBuilder_ == null) {
          dataSinkBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.lot.DataSinkProtos.DataSink, alsario.odps.lot.DataSinkProtos.DataSink.Builder, alsario.odps.lot.DataSinkProtos.DataSinkOrBuilder>(
                  dataSink_,
                  getParentForChildren(),
                  isClean());
          dataSink_ = null;
        }
        return dataSinkBuilder_;
      }

      // optional .alsario.odps.lot.Limit Limit = 10;
      private alsario.odps.lot.LimitProtos.Limit limit_ = alsario.odps.lot.LimitProtos.Limit.getDefaultInstance();
      /**
       * Limit slot: mask 0x200 and wire tag 82 (10 × 8 + 2).
       */
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.LimitProtos.Limit, alsario.odps.lot.LimitProtos.Limit.Builder, alsario.odps.lot.LimitProtos.LimitOrBuilder> limitBuilder_;
      public boolean hasLimit() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      public alsario.odps.lot.LimitProtos.Limit getLimit() {
        if (limitBuilder_ == null) {
          return limit_;
        } else {
          return limitBuilder_.getMessage();
        }
      }
      public Builder setLimit(alsario.odps.lot.LimitProtos.Limit value) {
        if (limitBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          limit_ = value;
          onChanged();
        } else {
          limitBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000200;
        return this;
      }
      public Builder setLimit(
          alsario.odps.lot.LimitProtos.Limit.Builder builderForValue) {
        if (limitBuilder_ == null) {
          limit_ = builderForValue.build();
          onChanged();
        } else {
          limitBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000200;
        return this;
      }
      public Builder mergeLimit(alsario.odps.lot.LimitProtos.Limit value) {
        if (limitBuilder_ == null) {
          if (((bitField0_ & 0x00000200) == 0x00000200) &&
              limit_ != alsario.odps.lot.LimitProtos.Limit.getDefaultInstance()) {
            limit_ =
              alsario.odps.lot.LimitProtos.Limit.newBuilder(limit_).mergeFrom(value).buildPartial();
          } else {
            limit_ = value;
          }
          onChanged();
        } else {
          limitBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000200;
        return this;
      }
      public Builder clearLimit() {
        if (limitBuilder_ == null) {
          limit_ = alsario.odps.lot.LimitProtos.Limit.getDefaultInstance();
          onChanged();
        } else {
          limitBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000200);
        return this;
      }
      public alsario.odps.lot.LimitProtos.Limit.Builder getLimitBuilder() {
        bitField0_ |= 0x00000200;
        onChanged();
        return getLimitFieldBuilder().getBuilder();
      }
      public alsario.odps.lot.LimitProtos.LimitOrBuilder getLimitOrBuilder() {
        if (limitBuilder_ != null) {
          return limitBuilder_.getMessageOrBuilder();
        } else {
          return limit_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.LimitProtos.Limit, alsario.odps.lot.LimitProtos.Limit.Builder, alsario.odps.lot.LimitProtos.LimitOrBuilder> 
          getLimitFieldBuilder() {
        if (limitBuilder_ == null) {
          limitBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.lot.LimitProtos.Limit, alsario.odps.lot.LimitProtos.Limit.Builder, alsario.odps.lot.LimitProtos.LimitOrBuilder>(
                  limit_,
                  getParentForChildren(),
                  isClean());
          limit_ = null;
        }
        return limitBuilder_;
      }

      // optional .alsario.odps.lot.UnionAll UnionAll = 11;
      private alsario.odps.lot.UnionAllProtos.UnionAll unionAll_ = alsario.odps.lot.UnionAllProtos.UnionAll.getDefaultInstance();
      /**
       * UnionAll slot: mask 0x400 and wire tag 90 (11 × 8 + 2).
       */
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.UnionAllProtos.UnionAll, alsario.odps.lot.UnionAllProtos.UnionAll.Builder, alsario.odps.lot.UnionAllProtos.UnionAllOrBuilder> unionAllBuilder_;
      public boolean hasUnionAll() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      public alsario.odps.lot.UnionAllProtos.UnionAll getUnionAll() {
        if (unionAllBuilder_ == null) {
          return unionAll_;
        } else {
          return unionAllBuilder_.getMessage();
        }
      }
      public Builder setUnionAll(alsario.odps.lot.UnionAllProtos.UnionAll value) {
        if (unionAllBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          unionAll_ = value;
          onChanged();
        } else {
          unionAllBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000400;
        return this;
      }
      public Builder setUnionAll(
          alsario.odps.lot.UnionAllProtos.UnionAll.Builder builderForValue) {
        if (unionAllBuilder_ == null) {
          unionAll_ = builderForValue.build();
          onChanged();
        } else {
          unionAllBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000400;
        return this;
      }
      public Builder mergeUnionAll(alsario.odps.lot.UnionAllProtos.UnionAll value) {
        if (unionAllBuilder_ == null) {
          if (((bitField0_ & 0x00000400) == 0x00000400) &&
              unionAll_ != alsario.odps.lot.UnionAllProtos.UnionAll.getDefaultInstance()) {
            unionAll_ =
              alsario.odps.lot.UnionAllProtos.UnionAll.newBuilder(unionAll_).mergeFrom(value).buildPartial();
          } else {
            unionAll_ = value;
          }
          onChanged();
        } else {
          unionAllBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000400;
        return this;
      }
      public Builder clearUnionAll() {
        if (unionAllBuilder_ == null) {
          unionAll_ = alsario.odps.lot.UnionAllProtos.UnionAll.getDefaultInstance();
          onChanged();
        } else {
          unionAllBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000400);
        return this;
      }
      public alsario.odps.lot.UnionAllProtos.UnionAll.Builder getUnionAllBuilder() {
        bitField0_ |= 0x00000400;
        onChanged();
        return getUnionAllFieldBuilder().getBuilder();
      }
      public alsario.odps.lot.UnionAllProtos.UnionAllOrBuilder getUnionAllOrBuilder() {
        if (unionAllBuilder_ != null) {
          return unionAllBuilder_.getMessageOrBuilder();
        } else {
          return unionAll_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.UnionAllProtos.UnionAll, alsario.odps.lot.UnionAllProtos.UnionAll.Builder, alsario.odps.lot.UnionAllProtos.UnionAllOrBuilder> 
          getUnionAllFieldBuilder() {
        if (unionAllBuilder_ == null) {
          unionAllBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.lot.UnionAllProtos.UnionAll, alsario.odps.lot.UnionAllProtos.UnionAll.Builder, alsario.odps.lot.UnionAllProtos.UnionAllOrBuilder>(
                  unionAll_,
                  getParentForChildren(),
                  isClean());
          unionAll_ = null;
        }
        return unionAllBuilder_;
      }

      // optional .alsario.odps.lot.Window Window = 12;
      private alsario.odps.lot.WindowProtos.Window window_ = alsario.odps.lot.WindowProtos.Window.getDefaultInstance();
      /**
       * Window slot: mask 0x800 and wire tag 98 (12 × 8 + 2).
       */
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.WindowProtos.Window, alsario.odps.lot.WindowProtos.Window.Builder, alsario.odps.lot.WindowProtos.WindowOrBuilder> windowBuilder_;
      public boolean hasWindow() {
        return ((bitField0_ & 0x00000800) == 0x00000800);
      }
      public alsario.odps.lot.WindowProtos.Window getWindow() {
        if (windowBuilder_ == null) {
          return window_;
        } else {
          return windowBuilder_.getMessage();
        }
      }
      public Builder setWindow(alsario.odps.lot.WindowProtos.Window value) {
        if (windowBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          window_ = value;
          onChanged();
        } else {
          windowBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000800;
        return this;
      }
      public Builder setWindow(
          alsario.odps.lot.WindowProtos.Window.Builder builderForValue) {
        if (windowBuilder_ == null) {
          window_ = builderForValue.build();
          onChanged();
        } else {
          windowBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000800;
        return this;
      }
      public Builder mergeWindow(alsario.odps.lot.WindowProtos.Window value) {
        if (windowBuilder_ == null) {
          if (((bitField0_ & 0x00000800) == 0x00000800) &&
              window_ != alsario.odps.lot.WindowProtos.Window.getDefaultInstance()) {
            window_ =
              alsario.odps.lot.WindowProtos.Window.newBuilder(window_).mergeFrom(value).buildPartial();
          } else {
            window_ = value;
          }
          onChanged();
        } else {
          windowBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000800;
        return this;
      }
      public Builder clearWindow() {
        if (windowBuilder_ == null) {
          window_ = alsario.odps.lot.WindowProtos.Window.getDefaultInstance();
          onChanged();
        } else {
          windowBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000800);
        return this;
      }
      public alsario.odps.lot.WindowProtos.Window.Builder getWindowBuilder() {
        bitField0_ |= 0x00000800;
        onChanged();
        return getWindowFieldBuilder().getBuilder();
      }
      public alsario.odps.lot.WindowProtos.WindowOrBuilder getWindowOrBuilder() {
        if (windowBuilder_ != null) {
          return windowBuilder_.getMessageOrBuilder();
        } else {
          return window_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.WindowProtos.Window, alsario.odps.lot.WindowProtos.Window.Builder, alsario.odps.lot.WindowProtos.WindowOrBuilder> 
          getWindowFieldBuilder() {
        if (windowBuilder_ == null) {
          windowBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.lot.WindowProtos.Window, alsario.odps.lot.WindowProtos.Window.Builder, alsario.odps.lot.WindowProtos.WindowOrBuilder>(
                  window_,
                  getParentForChildren(),
                  isClean());
          window_ = null;
        }
        return windowBuilder_;
      }

      // optional .alsario.odps.lot.Transform Transform = 13;
      private alsario.odps.lot.TransformProtos.Transform transform_ = alsario.odps.lot.TransformProtos.Transform.getDefaultInstance();
      /**
       * Transform slot: mask 0x1000 and wire tag 106 (13 × 8 + 2), the last of the thirteen.
       */
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.TransformProtos.Transform, alsario.odps.lot.TransformProtos.Transform.Builder, alsario.odps.lot.TransformProtos.TransformOrBuilder> transformBuilder_;
      public boolean hasTransform() {
        return ((bitField0_ & 0x00001000) == 0x00001000);
      }
      public alsario.odps.lot.TransformProtos.Transform getTransform() {
        if (transformBuilder_ == null) {
          return transform_;
        } else {
          return transformBuilder_.getMessage();
        }
      }
      public Builder setTransform(alsario.odps.lot.TransformProtos.Transform value) {
        if (transformBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          transform_ = value;
          onChanged();
        } else {
          transformBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00001000;
        return this;
      }
      public Builder setTransform(
          alsario.odps.lot.TransformProtos.Transform.Builder builderForValue) {
        if (transformBuilder_ == null) {
          transform_ = builderForValue.build();
          onChanged();
        } else {
          transformBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00001000;
        return this;
      }
      public Builder mergeTransform(alsario.odps.lot.TransformProtos.Transform value) {
        if (transformBuilder_ == null) {
          if (((bitField0_ & 0x00001000) == 0x00001000) &&
              transform_ != alsario.odps.lot.TransformProtos.Transform.getDefaultInstance()) {
            transform_ =
              alsario.odps.lot.TransformProtos.Transform.newBuilder(transform_).mergeFrom(value).buildPartial();
          } else {
            transform_ = value;
          }
          onChanged();
        } else {
          transformBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00001000;
        return this;
      }
      public Builder clearTransform() {
        if (transformBuilder_ == null) {
          transform_ = alsario.odps.lot.TransformProtos.Transform.getDefaultInstance();
          onChanged();
        } else {
          transformBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00001000);
        return this;
      }
      public alsario.odps.lot.TransformProtos.Transform.Builder getTransformBuilder() {
        bitField0_ |= 0x00001000;
        onChanged();
        return getTransformFieldBuilder().getBuilder();
      }
      public alsario.odps.lot.TransformProtos.TransformOrBuilder getTransformOrBuilder() {
        if (transformBuilder_ != null) {
          return transformBuilder_.getMessageOrBuilder();
        } else {
          return transform_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.TransformProtos.Transform, alsario.odps.lot.TransformProtos.Transform.Builder, alsario.odps.lot.TransformProtos.TransformOrBuilder> 
          getTransformFieldBuilder() {
        if (transformBuilder_ == null) {
          transformBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.lot.TransformProtos.Transform, alsario.odps.lot.TransformProtos.Transform.Builder, alsario.odps.lot.TransformProtos.TransformOrBuilder>(
                  transform_,
                  getParentForChildren(),
                  isClean());
          transform_ = null;
        }
        return transformBuilder_;
      }
    }

    static {
      // The default instance is built without a builder and then given empty sub-messages; this
      // runs when LogicalOperator is first initialized, before getDefaultInstance can return it.
      defaultInstance = new LogicalOperator(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Read interface shared by LogicalOperator and its Builder, so code can read a finished message
   * or a builder still being filled through one type. In the implementations shown, each getter
   * returns a default instance rather than null when the matching has method is false.
   */
  public interface LogicalOperatorOrBuilder
      extends com.google.protobuf.MessageOrBuilder {

    // optional .alsario.odps.lot.Apply Apply = 1;
    boolean hasApply();
    /**
     * Implemented by both the message and the Builder; on the Builder it may build a snapshot from
     * a nested field builder.
     */
    alsario.odps.lot.ApplyProtos.Apply getApply();
    /**
     * Implemented without building anything, so it is the cheaper read on a Builder that is in
     * field-builder mode.
     */
    alsario.odps.lot.ApplyProtos.ApplyOrBuilder getApplyOrBuilder();

    // optional .alsario.odps.lot.DistributeBy DistributeBy = 2;
    boolean hasDistributeBy();
    alsario.odps.lot.DistributeByProtos.DistributeBy getDistributeBy();
    alsario.odps.lot.DistributeByProtos.DistributeByOrBuilder getDistributeByOrBuilder();

    // optional .alsario.odps.lot.Filter Filter = 3;
    boolean hasFilter();
    alsario.odps.lot.FilterProtos.Filter getFilter();
    alsario.odps.lot.FilterProtos.FilterOrBuilder getFilterOrBuilder();

    // optional .alsario.odps.lot.Aggregate Aggregate = 4;
    boolean hasAggregate();
    alsario.odps.lot.AggregateProtos.Aggregate getAggregate();
    alsario.odps.lot.AggregateProtos.AggregateOrBuilder getAggregateOrBuilder();

    // optional .alsario.odps.lot.Join Join = 5;
    boolean hasJoin();
    alsario.odps.lot.JoinProtos.Join getJoin();
    alsario.odps.lot.JoinProtos.JoinOrBuilder getJoinOrBuilder();

    // optional .alsario.odps.lot.Select Select = 6;
    boolean hasSelect();
    alsario.odps.lot.SelectProtos.Select getSelect();
    alsario.odps.lot.SelectProtos.SelectOrBuilder getSelectOrBuilder();

    // optional .alsario.odps.lot.SortBy SortBy = 7;
    boolean hasSortBy();
    alsario.odps.lot.SortByProtos.SortBy getSortBy();
    alsario.odps.lot.SortByProtos.SortByOrBuilder getSortByOrBuilder();

    // optional .alsario.odps.lot.DataSource DataSource = 8;
    boolean hasDataSource();
    alsario.odps.lot.DataSourceProtos.DataSource getDataSource();
    alsario.odps.lot.DataSourceProtos.DataSourceOrBuilder getDataSourceOrBuilder();

    // optional .alsario.odps.lot.DataSink DataSink = 9;
    boolean hasDataSink();
    alsario.odps.lot.DataSinkProtos.DataSink getDataSink();
    alsario.odps.lot.DataSinkProtos.DataSinkOrBuilder getDataSinkOrBuilder();

    // optional .alsario.odps.lot.Limit Limit = 10;
    boolean hasLimit();
    alsario.odps.lot.LimitProtos.Limit getLimit();
    alsario.odps.lot.LimitProtos.LimitOrBuilder getLimitOrBuilder();

    // optional .alsario.odps.lot.UnionAll UnionAll = 11;
    boolean hasUnionAll();
    alsario.odps.lot.UnionAllProtos.UnionAll getUnionAll();
    alsario.odps.lot.UnionAllProtos.UnionAllOrBuilder getUnionAllOrBuilder();

    // optional .alsario.odps.lot.Window Window = 12;
    boolean hasWindow();
    alsario.odps.lot.WindowProtos.Window getWindow();
    alsario.odps.lot.WindowProtos.WindowOrBuilder getWindowOrBuilder();

    // optional .alsario.odps.lot.Transform Transform = 13;
    boolean hasTransform();
    alsario.odps.lot.TransformProtos.Transform getTransform();
    alsario.odps.lot.TransformProtos.TransformOrBuilder getTransformOrBuilder();
  }
  /**
   * Immutable message holding an ordered list of LogicalOperator entries under field number 1; the
   * list keeps insertion and wire order, allows duplicates and may be empty.
   */
  public static final class LogicalOperatorTree extends
      com.google.protobuf.GeneratedMessage
      implements LogicalOperatorTreeOrBuilder {
    // Use LogicalOperatorTree.newBuilder() to construct.
    private LogicalOperatorTree(Builder builder) {
      super(builder);
    }
    /**
     * Used only by the static block to make the default instance; operators_ stays null until
     * initFields runs.
     */
    private LogicalOperatorTree(boolean noInit) {}

    private static final LogicalOperatorTree defaultInstance;
    public static LogicalOperatorTree getDefaultInstance() {
      return defaultInstance;
    }

    public LogicalOperatorTree getDefaultInstanceForType() {
      return defaultInstance;
    }

    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return Lot.internal_static_alsario_odps_lot_LogicalOperatorTree_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Lot.internal_static_alsario_odps_lot_LogicalOperatorTree_fieldAccessorTable;
    }

    // repeated .alsario.odps.lot.LogicalOperator Operators = 1;
    public static final int OPERATORS_FIELD_NUMBER = 1;
    /**
     * In a built message this list is the shared empty list, a list wrapped with unmodifiableList
     * by buildPartial, or a list produced by the field builder; the getters below hand it out
     * directly.
     */
    private java.util.List<alsario.odps.lot.Lot.LogicalOperator> operators_;
    public java.util.List<alsario.odps.lot.Lot.LogicalOperator> getOperatorsList() {
      return operators_;
    }
    public java.util.List<? extends alsario.odps.lot.Lot.LogicalOperatorOrBuilder> 
        getOperatorsOrBuilderList() {
      return operators_;
    }
    /**
     * Counts elements; duplicates count separately, so the same operator added twice gives 2.
     */
    public int getOperatorsCount() {
      return operators_.size();
    }
    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to count minus one, as List.get
     * does.
     */
    public alsario.odps.lot.Lot.LogicalOperator getOperators(int index) {
      return operators_.get(index);
    }
    public alsario.odps.lot.Lot.LogicalOperatorOrBuilder getOperatorsOrBuilder(
        int index) {
      return operators_.get(index);
    }

    /**
     * Starts the default instance with the shared empty list, so getOperatorsCount returns 0
     * without a null check.
     */
    private void initFields() {
      operators_ = java.util.Collections.emptyList();
    }
    private byte memoizedIsInitialized = -1;
    /**
     * Complete only if every element is complete; an empty list is complete. The result is cached
     * with the same -1, 0 and 1 states as LogicalOperator's check.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      for (int i = 0; i < getOperatorsCount(); i++) {
        if (!getOperators(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Each element is written as its own field-1 record in list order, and a reader rebuilds the
     * list by appending records in the order met. Example: three operators give three records,
     * each starting with tag 10.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Memoizes this size and each element's, so the length prefix of every record comes from the
      // cache.
      getSerializedSize();
      for (int i = 0; i < operators_.size(); i++) {
        output.writeMessage(1, operators_.get(i));
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    /**
     * An empty list adds nothing, so a tree with no operators and no unknown fields encodes to
     * zero bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Adds, per element, the one-byte tag 10, the length varint and the element's encoded size.
      for (int i = 0; i < operators_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, operators_.get(i));
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Same path as LogicalOperator.parseFrom: merge the whole input into a fresh builder, then
     * check completeness in buildParsed.
     */
    public static alsario.odps.lot.Lot.LogicalOperatorTree parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static alsario.odps.lot.Lot.LogicalOperatorTree parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static alsario.odps.lot.Lot.LogicalOperatorTree parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static alsario.odps.lot.Lot.LogicalOperatorTree parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static alsario.odps.lot.Lot.LogicalOperatorTree parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static alsario.odps.lot.Lot.LogicalOperatorTree parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads one length-prefixed tree and leaves the stream at the next one; returns null when the
     * stream has ended before any prefix byte.
     */
    public static alsario.odps.lot.Lot.LogicalOperatorTree parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static alsario.odps.lot.Lot.LogicalOperatorTree parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static alsario.odps.lot.Lot.LogicalOperatorTree parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static alsario.odps.lot.Lot.LogicalOperatorTree parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(alsario.odps.lot.Lot.LogicalOperatorTree prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of LogicalOperatorTree. The list lives either in operators_ (plain mode)
     * or in operatorsBuilder_ (field-builder mode), not both. Bit 0x1 of bitField0_ is not a
     * presence bit here; it records that operators_ is a private ArrayList this builder may change
     * in place.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements alsario.odps.lot.Lot.LogicalOperatorTreeOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return alsario.odps.lot.Lot.internal_static_alsario_odps_lot_LogicalOperatorTree_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return alsario.odps.lot.Lot.internal_static_alsario_odps_lot_LogicalOperatorTree_fieldAccessorTable;
      }

      // Construct using alsario.odps.lot.Lot.LogicalOperatorTree.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * With the library flag on, the list moves to field-builder mode from the start, so every
       * later call takes the operatorsBuilder_ branch.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getOperatorsFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * In plain mode the list becomes the shared empty list and the ownership bit is dropped, so
       * the next add starts a new ArrayList; in field-builder mode the field builder empties
       * itself.
       */
      public Builder clear() {
        super.clear();
        if (operatorsBuilder_ == null) {
          operators_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          operatorsBuilder_.clear();
        }
        return this;
      }

      /**
       * Snapshots the list with buildPartial and merges it into a new builder; the new builder
       * adopts the list without copying until its first change.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return alsario.odps.lot.Lot.LogicalOperatorTree.getDescriptor();
      }

      public alsario.odps.lot.Lot.LogicalOperatorTree getDefaultInstanceForType() {
        return alsario.odps.lot.Lot.LogicalOperatorTree.getDefaultInstance();
      }

      /**
       * Throws UninitializedMessageException if any element is incomplete, after buildPartial has
       * already shared the list, which stays valid because of the copy-on-write rule.
       */
      public alsario.odps.lot.Lot.LogicalOperatorTree build() {
        alsario.odps.lot.Lot.LogicalOperatorTree result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      private alsario.odps.lot.Lot.LogicalOperatorTree buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        alsario.odps.lot.Lot.LogicalOperatorTree result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }

      /**
       * In plain mode an owned list is wrapped unmodifiable and handed to the message, and the
       * ownership bit is dropped so that the next change here copies the list first. Example: add
       * A, build (the message sees [A]), add B: ensureOperatorsIsMutable copies to a new list [A,
       * B] and the first message still sees [A].
       */
      public alsario.odps.lot.Lot.LogicalOperatorTree buildPartial() {
        alsario.odps.lot.Lot.LogicalOperatorTree result = new alsario.odps.lot.Lot.LogicalOperatorTree(this);
        int from_bitField0_ = bitField0_;
        if (operatorsBuilder_ == null) {
          if (((bitField0_ & 0x00000001) == 0x00000001)) {
            operators_ = java.util.Collections.unmodifiableList(operators_);
            // Without dropping the bit, a later add would write into the list the message now
            // holds and change a built message.
            bitField0_ = (bitField0_ & ~0x00000001);
          }
          result.operators_ = operators_;
        } else {
          // In field-builder mode the field builder produces the element list itself, building any
          // nested element builders.
          result.operators_ = operatorsBuilder_.build();
        }
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof alsario.odps.lot.Lot.LogicalOperatorTree) {
          return mergeFrom((alsario.odps.lot.Lot.LogicalOperatorTree)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Appends other's operators after this builder's. If this list is empty, other's list is
       * adopted by reference with the ownership bit dropped, which avoids a copy until the next
       * change; otherwise the list is made private and other's elements are appended. In
       * field-builder mode an empty field builder is disposed and replaced by adoption in the same
       * way, and a non-empty one appends the messages.
       */
      public Builder mergeFrom(alsario.odps.lot.Lot.LogicalOperatorTree other) {
        if (other == alsario.odps.lot.Lot.LogicalOperatorTree.getDefaultInstance()) return this;
        if (operatorsBuilder_ == null) {
          if (!other.operators_.isEmpty()) {
            if (operators_.isEmpty()) {
              operators_ = other.operators_;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              ensureOperatorsIsMutable();
              operators_.addAll(other.operators_);
            }
            onChanged();
          }
        } else {
          if (!other.operators_.isEmpty()) {
            if (operatorsBuilder_.isEmpty()) {
              // Disposing detaches the empty field builder from this builder before it is dropped,
              // so it no longer reports changes here.
              operatorsBuilder_.dispose();
              operatorsBuilder_ = null;
              operators_ = other.operators_;
              bitField0_ = (bitField0_ & ~0x00000001);
              // The field builder is created again right away only when alwaysUseFieldBuilders is
              // on; otherwise the list stays in plain mode.
              operatorsBuilder_ = 
                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getOperatorsFieldBuilder() : null;
            } else {
              operatorsBuilder_.addAllMessages(other.operators_);
            }
          }
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same per-element rule as the message, recomputed on each call because the list can change
       * between calls.
       */
      public final boolean isInitialized() {
        for (int i = 0; i < getOperatorsCount(); i++) {
          if (!getOperators(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * Each tag-10 record is parsed into a fresh LogicalOperator and appended, so unlike
       * LogicalOperator's singular slots, repeated records never merge with one another. Example:
       * records A, B and A again give a list of three elements. Other tags are kept as unknown
       * fields as in LogicalOperator's parser.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder(
            this.getUnknownFields());
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              this.setUnknownFields(unknownFields.build());
              onChanged();
              return this;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                this.setUnknownFields(unknownFields.build());
                onChanged();
                return this;
              }
              break;
            }
            case 10: {
              alsario.odps.lot.Lot.LogicalOperator.Builder subBuilder = alsario.odps.lot.Lot.LogicalOperator.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              // buildPartial accepts an incomplete element here; buildParsed checks the whole tree
              // afterwards.
              addOperators(subBuilder.buildPartial());
              break;
            }
          }
        }
      }

      private int bitField0_;

      // repeated .alsario.odps.lot.LogicalOperator Operators = 1;
      private java.util.List<alsario.odps.lot.Lot.LogicalOperator> operators_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write guard: if this builder does not yet own operators_ (bit 0x1 clear), it
       * copies the list into a new ArrayList and takes ownership. Every plain-mode change calls it
       * first, because the current list may be the shared empty list, a list already handed to a
       * built message, or a list adopted from another message by mergeFrom; emptyList and
       * unmodifiable lists throw UnsupportedOperationException when changed.
       */
      private void ensureOperatorsIsMutable() {
        if (!((bitField0_ & 0x00000001) == 0x00000001)) {
          operators_ = new java.util.ArrayList<alsario.odps.lot.Lot.LogicalOperator>(operators_);
          bitField0_ |= 0x00000001;
        }
      }

      /**
       * Null in plain mode; once created it holds the list, and operators_ is null from then on.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          alsario.odps.lot.Lot.LogicalOperator, alsario.odps.lot.Lot.LogicalOperator.Builder, alsario.odps.lot.Lot.LogicalOperatorOrBuilder> operatorsBuilder_;

      /**
       * In plain mode returns a read-only wrapper around the current list object; if a later
       * change copies the list, this wrapper keeps showing the old one.
       */
      public java.util.List<alsario.odps.lot.Lot.LogicalOperator> getOperatorsList() {
        if (operatorsBuilder_ == null) {
          return java.util.Collections.unmodifiableList(operators_);
        } else {
          return operatorsBuilder_.getMessageList();
        }
      }
      public int getOperatorsCount() {
        if (operatorsBuilder_ == null) {
          return operators_.size();
        } else {
          return operatorsBuilder_.getCount();
        }
      }
      public alsario.odps.lot.Lot.LogicalOperator getOperators(int index) {
        if (operatorsBuilder_ == null) {
          return operators_.get(index);
        } else {
          return operatorsBuilder_.getMessage(index);
        }
      }
      /**
       * Replaces the element at index; the index must already exist, as List.set requires, and a
       * null value is rejected before the list is copied.
       */
      public Builder setOperators(
          int index, alsario.odps.lot.Lot.LogicalOperator value) {
        if (operatorsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureOperatorsIsMutable();
          operators_.set(index, value);
          onChanged();
        } else {
          operatorsBuilder_.setMessage(index, value);
        }
        return this;
      }
      public Builder setOperators(
          int index, alsario.odps.lot.Lot.LogicalOperator.Builder builderForValue) {
        if (operatorsBuilder_ == null) {
          ensureOperatorsIsMutable();
          operators_.set(index, builderForValue.build());
          onChanged();
        } else {
          operatorsBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends at the end; in plain mode null is rejected before the list is copied or changed.
       */
      public Builder addOperators(alsario.odps.lot.Lot.LogicalOperator value) {
        if (operatorsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureOperatorsIsMutable();
          operators_.add(value);
          onChanged();
        } else {
          operatorsBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * Inserts at index and shifts later elements right; index may equal the current count, which
       * appends.
       */
      public Builder addOperators(
          int index, alsario.odps.lot.Lot.LogicalOperator value) {
        if (operatorsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureOperatorsIsMutable();
          operators_.add(index, value);
          onChanged();
        } else {
          operatorsBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * Builds builderForValue at once, so later edits to it are not seen, and an incomplete
       * LogicalOperator throws before anything is added.
       */
      public Builder addOperators(
          alsario.odps.lot.Lot.LogicalOperator.Builder builderForValue) {
        if (operatorsBuilder_ == null) {
          ensureOperatorsIsMutable();
          operators_.add(builderForValue.build());
          onChanged();
        } else {
          operatorsBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public Builder addOperators(
          int index, alsario.odps.lot.Lot.LogicalOperator.Builder builderForValue) {
        if (operatorsBuilder_ == null) {
          ensureOperatorsIsMutable();
          operators_.add(index, builderForValue.build());
          onChanged();
        } else {
          operatorsBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * In plain mode passes values to the library's addAll helper, which appends them in
       * iteration order to the now private list.
       */
      public Builder addAllOperators(
          java.lang.Iterable<? extends alsario.odps.lot.Lot.LogicalOperator> values) {
        if (operatorsBuilder_ == null) {
          ensureOperatorsIsMutable();
          super.addAll(values, operators_);
          onChanged();
        } else {
          operatorsBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * Same effect as the list part of clear, plus a change notification to a parent builder.
       */
      public Builder clearOperators() {
        if (operatorsBuilder_ == null) {
          operators_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
          onChanged();
        } else {
          operatorsBuilder_.clear();
        }
        return this;
      }
      /**
       * Removes the element at index and shifts later ones left; an index out of range throws
       * after the list has been made private.
       */
      public Builder removeOperators(int index) {
        if (operatorsBuilder_ == null) {
          ensureOperatorsIsMutable();
          operators_.remove(index);
          onChanged();
        } else {
          operatorsBuilder_.remove(index);
        }
        return this;
      }
      /**
       * Switches the list to field-builder mode and returns a builder for one element, whose edits
       * appear in this builder's list; the list stays in that mode afterwards.
       */
      public alsario.odps.lot.Lot.LogicalOperator.Builder getOperatorsBuilder(
          int index) {
        return getOperatorsFieldBuilder().getBuilder(index);
      }
      public alsario.odps.lot.Lot.LogicalOperatorOrBuilder getOperatorsOrBuilder(
          int index) {
        // Plain mode returns the stored message itself, which serves as its own read-only view.
        if (operatorsBuilder_ == null) {
          return operators_.get(index);  } else {
          return operatorsBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * Read-only view of all elements that does not switch modes or build snapshots.
       */
      public java.util.List<? extends alsario.odps.lot.Lot.LogicalOperatorOrBuilder> 
           getOperatorsOrBuilderList() {
        if (operatorsBuilder_ != null) {
          return operatorsBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(operators_);
        }
      }
      /**
       * Appends a new empty operator and returns its builder; the element is in the list at once,
       * even if the returned builder is never touched.
       */
      public alsario.odps.lot.Lot.LogicalOperator.Builder addOperatorsBuilder() {
        return getOperatorsFieldBuilder().addBuilder(
            alsario.odps.lot.Lot.LogicalOperator.getDefaultInstance());
      }
      /**
       * Inserts a new empty operator at index, shifting later ones right, and returns its builder.
       */
      public alsario.odps.lot.Lot.LogicalOperator.Builder addOperatorsBuilder(
          int index) {
        return getOperatorsFieldBuilder().addBuilder(
            index, alsario.odps.lot.Lot.LogicalOperator.getDefaultInstance());
      }
      /**
       * Switches to field-builder mode and returns one builder per element, in list order.
       */
      public java.util.List<alsario.odps.lot.Lot.LogicalOperator.Builder> 
           getOperatorsBuilderList() {
        return getOperatorsFieldBuilder().getBuilderList();
      }
      /**
       * Hands the current list to a RepeatedFieldBuilder together with the ownership bit, so the
       * field builder knows whether it may change that list in place or must copy it first.
       * operators_ is then nulled, so the field builder is the only holder of the list.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          alsario.odps.lot.Lot.LogicalOperator, alsario.odps.lot.Lot.LogicalOperator.Builder, alsario.odps.lot.Lot.LogicalOperatorOrBuilder> 
          getOperatorsFieldBuilder() {
        if (operatorsBuilder_ == null) {
          operatorsBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              alsario.odps.lot.Lot.LogicalOperator, alsario.odps.lot.Lot.LogicalOperator.Builder, alsario.odps.lot.Lot.LogicalOperatorOrBuilder>(
                  operators_,
                  ((bitField0_ & 0x00000001) == 0x00000001),
                  getParentForChildren(),
                  isClean());
          operators_ = null;
        }
        return operatorsBuilder_;
      }
    }

    static {
      // Builds the empty default tree without a builder; initFields then gives it the shared empty
      // list.
      defaultInstance = new LogicalOperatorTree(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Read interface shared by LogicalOperatorTree and its Builder, so code can read the operator
   * list from either through one type.
   */
  public interface LogicalOperatorTreeOrBuilder
      extends com.google.protobuf.MessageOrBuilder {

    // repeated .alsario.odps.lot.LogicalOperator Operators = 1;
    java.util.List<alsario.odps.lot.Lot.LogicalOperator> 
        getOperatorsList();
    /**
     * Index rules are those of List.get: 0 up to getOperatorsCount minus one.
     */
    alsario.odps.lot.Lot.LogicalOperator getOperators(int index);
    int getOperatorsCount();
    java.util.List<? extends alsario.odps.lot.Lot.LogicalOperatorOrBuilder> 
        getOperatorsOrBuilderList();
    alsario.odps.lot.Lot.LogicalOperatorOrBuilder getOperatorsOrBuilder(
        int index);
  }

  /**
   * Descriptor and reflection table for LogicalOperator; both are null until the assigner in the
   * static block below runs, and LogicalOperator and its Builder read them for reflective access.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_alsario_odps_lot_LogicalOperator_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_alsario_odps_lot_LogicalOperator_fieldAccessorTable;
  /**
   * The same pair for LogicalOperatorTree, filled by the same assigner.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_alsario_odps_lot_LogicalOperatorTree_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_alsario_odps_lot_LogicalOperatorTree_fieldAccessorTable;

  /**
   * Returns the file descriptor built by the static block; both message descriptors are looked up
   * from it by position.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized file descriptor, split into several string constants that the library joins
    // before parsing. The message order, field numbers and field names it describes are what the
    // assigner below and every tag and mask in this class depend on, so it and the Java code must
    // change together.
    java.lang.String[] descriptorData = {
      "\n\rlot/lot.proto\022\017apsara.odps.lot\032\017lot/a" +
      "pply.proto\032\026lot/distributeby.proto\032\020lot/" +
      "filter.proto\032\023lot/aggregate.proto\032\016lot/j" +
      "oin.proto\032\020lot/select.proto\032\020lot/sortby." +
      "proto\032\024lot/datasource.proto\032\022lot/datasin" +
      "k.proto\032\017lot/limit.proto\032\022lot/unionall.p" +
      "roto\032\020lot/window.proto\032\023lot/transform.pro" +
      "to\"\306\004\n\017LogicalOperator\022%\n\005Apply\030\001 \001(\0132\026" +
      ".alsario.odps.lot.Apply\0223\n\014DistributeBy\030\002" +
      " \001(\0132\035.alsario.odps.lot.DistributeBy\022\'\n\006F",
      "ilter\030\003 \001(\0132\027.alsario.odps.lot.Filter\022-\n\t" +
      "Aggregate\030\004 \001(\0132\032.alsario.odps.lot.Aggre" +
      "gate\022#\n\004Join\030\005 \001(\0132\025.alsario.odps.lot.Jo" +
      "in\022\'\n\006Select\030\006 \001(\0132\027.alsario.odps.lot.Se" +
      "lect\022\'\n\006SortBy\030\007 \001(\0132\027.alsario.odps.lot." +
      "SortBy\022/\n\nDataSource\030\010 \001(\0132\033.alsario.odps" +
      ".lot.DataSource\022+\n\010DataSink\030\t \001(\0132\031.apsa" +
      "ra.odps.lot.DataSink\022%\n\005Limit\030\n \001(\0132\026.ap" +
      "sara.odps.lot.Limit\022+\n\010UnionAll\030\013 \001(\0132\031." +
      "alsario.odps.lot.UnionAll\022\'\n\006Window\030\014 \001(\013",
      "2\027.alsario.odps.lot.Window\022-\n\tTransform\030\r" +
      " \001(\0132\032.alsario.odps.lot.Transform\"J\n\023Logi" +
      "calOperatorTree\0223\n\tOperators\030\001 \003(\0132 .aps" +
      "ara.odps.lot.LogicalOperator"
    };
    // Callback the library runs once the descriptor is built; it stores the root and fills the
    // four static fields before any message class uses them.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          // Index 0 and index 1 follow the order of message types in the serialized descriptor:
          // the first must be LogicalOperator and the second LogicalOperatorTree.
          internal_static_alsario_odps_lot_LogicalOperator_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The library pairs each name with the field at the same position in the descriptor and
          // looks up accessors such as getApply and hasApply on the message and builder classes;
          // reordering or renaming here without matching the descriptor and the methods breaks
          // reflective access.
          internal_static_alsario_odps_lot_LogicalOperator_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_alsario_odps_lot_LogicalOperator_descriptor,
              new java.lang.String[] { "Apply", "DistributeBy", "Filter", "Aggregate", "Join", "Select", "SortBy", "DataSource", "DataSink", "Limit", "UnionAll", "Window", "Transform", },
              alsario.odps.lot.Lot.LogicalOperator.class,
              alsario.odps.lot.Lot.LogicalOperator.Builder.class);
          internal_static_alsario_odps_lot_LogicalOperatorTree_descriptor =
            getDescriptor().getMessageTypes().get(1);
          internal_static_alsario_odps_lot_LogicalOperatorTree_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_alsario_odps_lot_LogicalOperatorTree_descriptor,
              new java.lang.String[] { "Operators", },
              alsario.odps.lot.Lot.LogicalOperatorTree.class,
              alsario.odps.lot.Lot.LogicalOperatorTree.Builder.class);
          // Returning null means no extension registry needs to be filled for this file.
          return null;
        }
      };
    // The dependency descriptors are passed as built objects, so each imported proto class is
    // initialized first; the library resolves the type references in descriptorData against them
    // and then calls the assigner.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        alsario.odps.lot.ApplyProtos.getDescriptor(),
        alsario.odps.lot.DistributeByProtos.getDescriptor(),
        alsario.odps.lot.FilterProtos.getDescriptor(),
        alsario.odps.lot.AggregateProtos.getDescriptor(),
        alsario.odps.lot.JoinProtos.getDescriptor(),
        alsario.odps.lot.SelectProtos.getDescriptor(),
        alsario.odps.lot.SortByProtos.getDescriptor(),
        alsario.odps.lot.DataSourceProtos.getDescriptor(),
        alsario.odps.lot.DataSinkProtos.getDescriptor(),
        alsario.odps.lot.LimitProtos.getDescriptor(),
        alsario.odps.lot.UnionAllProtos.getDescriptor(),
        alsario.odps.lot.WindowProtos.getDescriptor(),
        alsario.odps.lot.TransformProtos.getDescriptor(),
      }, assigner);
  }
}
