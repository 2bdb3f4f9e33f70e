/*
 * Defines two protocol buffer messages for starting a row transaction: a request carrying a
 * required table name plus a repeated list of ColumnValue primary-key values, and a response
 * carrying a required transaction id. Each message is immutable once built and comes from its
 * nested Builder, either through setters or through the static parseFrom overloads, which merge
 * input into a fresh builder and then check required fields. Both message classes read their
 * descriptors and reflection tables from static fields of the outer class. The outer static
 * initializer fills those fields by parsing an embedded serialized file descriptor that depends on
 * the OtsProtocol descriptor. Serialization writes present fields in field-number order, followed
 * by any unknown fields kept from parsing.
 */
package com.aliyun.openservices.ots.protocol;

/**
 * Holder for the message classes, their OrBuilder interfaces and the shared descriptor state; the
 * private constructor below keeps it from being instantiated.
 */
public final class OtsInternalApiProtocol {
  private OtsInternalApiProtocol() {}
  /**
   * Leaves the registry unchanged; neither message in this class declares extensions.
   */
  public static void registerAllExtensions(
      com.aliyun.ots.thirdparty.com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Immutable request message holding a required table name (field 1) and repeated ColumnValue
   * primary-key values (field 2). Instances come from Builder.buildPartial or from the static
   * parse methods. isInitialized reports false until the table name is present and every nested
   * ColumnValue is itself initialized.
   */
  public static final class StartRowTransactionRequest extends
      com.aliyun.ots.thirdparty.com.google.protobuf.GeneratedMessage
      implements com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequestOrBuilder {
    // Use StartRowTransactionRequest.newBuilder() to construct.
    private StartRowTransactionRequest(Builder builder) {
      super(builder);
    }
    /**
     * Called only by the static initializer to create the default instance; it skips the builder
     * path, so fields stay unset until initFields runs right after.
     */
    private StartRowTransactionRequest(boolean noInit) {}
    
    /**
     * Shared empty message returned by getDefaultInstance; mergeFrom compares against it by
     * identity and, on a match, skips merging.
     */
    private static final StartRowTransactionRequest defaultInstance;
    public static StartRowTransactionRequest getDefaultInstance() {
      return defaultInstance;
    }
    
    public StartRowTransactionRequest getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    public static final com.aliyun.ots.thirdparty.com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Reads the outer class's static descriptor, which stays null until the outer static
      // initializer has run; accessing that outer field triggers the initialization.
      return com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.internal_static_com_aliyun_openservices_ots_protocol_StartRowTransactionRequest_descriptor;
    }
    
    protected com.aliyun.ots.thirdparty.com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.internal_static_com_aliyun_openservices_ots_protocol_StartRowTransactionRequest_fieldAccessorTable;
    }
    
    /**
     * Presence bits for the built message; only bit 0x1 is used, meaning table_name was set.
     * buildPartial copies it from the builder, and the repeated field needs no bit because an
     * empty list means no values.
     */
    private int bitField0_;
    // required string table_name = 1;
    public static final int TABLE_NAME_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString; each getter converts lazily and caches the converted
     * form, so the field can change type between calls without changing its value.
     */
    private java.lang.Object tableName_;
    public boolean hasTableName() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Returns the String form. For a ByteString read off the wire, the decoded String replaces the
     * bytes only when they are valid UTF-8; otherwise the raw bytes stay cached, so re-serializing
     * writes them back unchanged while callers still get the decoded String.
     */
    public String getTableName() {
      java.lang.Object ref = tableName_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.aliyun.ots.thirdparty.com.google.protobuf.ByteString bs = 
            (com.aliyun.ots.thirdparty.com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.aliyun.ots.thirdparty.com.google.protobuf.Internal.isValidUtf8(bs)) {
          tableName_ = s;
        }
        return s;
      }
    }
    /**
     * Called by writeTo and getSerializedSize; it caches the UTF-8 encoding, so the size pass and
     * the write pass encode the String once rather than twice.
     */
    private com.aliyun.ots.thirdparty.com.google.protobuf.ByteString getTableNameBytes() {
      java.lang.Object ref = tableName_;
      if (ref instanceof String) {
        com.aliyun.ots.thirdparty.com.google.protobuf.ByteString b = 
            com.aliyun.ots.thirdparty.com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        tableName_ = b;
        return b;
      } else {
        return (com.aliyun.ots.thirdparty.com.google.protobuf.ByteString) ref;
      }
    }
    
    // repeated .com.aliyun.openservices.ots.protocol.ColumnValue primary_keys_value = 2;
    public static final int PRIMARY_KEYS_VALUE_FIELD_NUMBER = 2;
    /**
     * Set by initFields or buildPartial; buildPartial wraps a builder-owned list as unmodifiable
     * before storing it here, and the getters below return the stored list as is, without copying.
     */
    private java.util.List<com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue> primaryKeysValue_;
    public java.util.List<com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue> getPrimaryKeysValueList() {
      return primaryKeysValue_;
    }
    public java.util.List<? extends com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValueOrBuilder> 
        getPrimaryKeysValueOrBuilderList() {
      return primaryKeysValue_;
    }
    public int getPrimaryKeysValueCount() {
      return primaryKeysValue_.size();
    }
    public com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue getPrimaryKeysValue(int index) {
      // An index outside 0 to count minus one throws IndexOutOfBoundsException from List.get.
      return primaryKeysValue_.get(index);
    }
    public com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValueOrBuilder getPrimaryKeysValueOrBuilder(
        int index) {
      return primaryKeysValue_.get(index);
    }
    
    /**
     * Gives the default instance its empty values, an empty table name and an empty list; the
     * presence bit stays 0, so hasTableName is false on the default.
     */
    private void initFields() {
      tableName_ = "";
      primaryKeysValue_ = java.util.Collections.emptyList();
    }
    /**
     * Caches the result of isInitialized: -1 means not yet computed, 0 means false, 1 means true.
     * Caching holds because a built message does not change.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      // table_name is required; a message missing it fails here, so build throws and the parse
      // methods report an invalid message.
      if (!hasTableName()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // An empty list passes. Otherwise each nested ColumnValue must pass its own required-field
      // check, so one incomplete key value makes the whole request uninitialized.
      for (int i = 0; i < getPrimaryKeysValueCount(); i++) {
        if (!getPrimaryKeysValue(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(com.aliyun.ots.thirdparty.com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and memoizes the sizes of this message and, through computeMessageSize, of each
      // nested ColumnValue before any bytes are written, so the length prefixes emitted by
      // writeMessage come from cached values.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Written only when present; field 1 with the length-delimited wire type gives tag byte
        // 10, which is the value the parser matches.
        output.writeBytes(1, getTableNameBytes());
      }
      // Each value is written as its own field-2 entry, with tag 18 and a length prefix, in list
      // order; an empty list writes nothing.
      for (int i = 0; i < primaryKeysValue_.size(); i++) {
        output.writeMessage(2, primaryKeysValue_.get(i));
      }
      // Fields kept from parsing that this message does not recognize are written last, so a
      // parse-then-write round trip keeps them.
      getUnknownFields().writeTo(output);
    }
    
    /**
     * Holds -1 until the first call computes the size, then the cached total, since the message
     * cannot change.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // For example, a table name "orders" encodes to 6 bytes and costs 1 tag byte plus 1 length
        // byte plus 6 data bytes, 8 in all.
        size += com.aliyun.ots.thirdparty.com.google.protobuf.CodedOutputStream
          .computeBytesSize(1, getTableNameBytes());
      }
      for (int i = 0; i < primaryKeysValue_.size(); i++) {
        // Adds each entry's tag byte, its length varint and its own serialized size; a ColumnValue
        // of 3 bytes costs 1 + 1 + 3 = 5.
        size += com.aliyun.ots.thirdparty.com.google.protobuf.CodedOutputStream
          .computeMessageSize(2, primaryKeysValue_.get(i));
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    protected Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * The parseFrom overloads share one path: merge the input into a new builder, then call
     * buildParsed. buildParsed throws InvalidProtocolBufferException when table_name or a nested
     * required field is missing, while malformed bytes fail inside mergeFrom.
     */
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest parseFrom(
        com.aliyun.ots.thirdparty.com.google.protobuf.ByteString data)
        throws com.aliyun.ots.thirdparty.com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest parseFrom(
        com.aliyun.ots.thirdparty.com.google.protobuf.ByteString data,
        com.aliyun.ots.thirdparty.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.aliyun.ots.thirdparty.com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest parseFrom(byte[] data)
        throws com.aliyun.ots.thirdparty.com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest parseFrom(
        byte[] data,
        com.aliyun.ots.thirdparty.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.aliyun.ots.thirdparty.com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest parseFrom(
        java.io.InputStream input,
        com.aliyun.ots.thirdparty.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads one message prefixed by its varint length and leaves the stream just after it, so
     * repeated calls can read a stream of such messages one by one.
     */
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        // mergeDelimitedFrom returns false when the stream ends before a length prefix, so null
        // signals a clean end of input rather than an error.
        return null;
      }
    }
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest parseDelimitedFrom(
        java.io.InputStream input,
        com.aliyun.ots.thirdparty.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    /**
     * Consumes the CodedInputStream until it reports end of input or an end-group tag, so any
     * length limit must already be set on the stream by the caller.
     */
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest parseFrom(
        com.aliyun.ots.thirdparty.com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest parseFrom(
        com.aliyun.ots.thirdparty.com.google.protobuf.CodedInputStream input,
        com.aliyun.ots.thirdparty.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Each call returns a fresh, empty builder; builders are not shared between calls.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts a builder pre-filled from prototype through mergeFrom; passing the default instance
     * skips the merge and leaves the builder empty.
     */
    public static Builder newBuilder(com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Creates a builder tied to a parent builder, used when this message is edited as a nested
     * field of another message, so its onChanged calls reach that parent.
     */
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of the request. It tracks table_name presence in bit 0x1 and list
     * ownership in bit 0x2, and keeps the repeated field either as a plain list or, once a nested
     * builder is requested, inside a RepeatedFieldBuilder. Most list methods branch on which of
     * the two is active.
     */
    public static final class Builder extends
        com.aliyun.ots.thirdparty.com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequestOrBuilder {
      public static final com.aliyun.ots.thirdparty.com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.internal_static_com_aliyun_openservices_ots_protocol_StartRowTransactionRequest_descriptor;
      }
      
      protected com.aliyun.ots.thirdparty.com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.internal_static_com_aliyun_openservices_ots_protocol_StartRowTransactionRequest_fieldAccessorTable;
      }
      
      // Construct using com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the library flag forces field builders, the list switches to RepeatedFieldBuilder
       * mode at construction; otherwise the switch waits until a nested builder is requested.
       */
      private void maybeForceBuilderInitialization() {
        if (com.aliyun.ots.thirdparty.com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getPrimaryKeysValueFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets to the empty state, with the list handled by mode. In plain-list mode the list goes
       * back to emptyList and ownership bit 0x2 is cleared. In field-builder mode the existing
       * RepeatedFieldBuilder is emptied and kept.
       */
      public Builder clear() {
        super.clear();
        tableName_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        if (primaryKeysValueBuilder_ == null) {
          primaryKeysValue_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
        } else {
          primaryKeysValueBuilder_.clear();
        }
        return this;
      }
      
      /**
       * Copies through buildPartial, so a builder still missing required fields can be cloned. The
       * clone adopts the built list with its ownership bit clear, so its first list change makes a
       * copy.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public com.aliyun.ots.thirdparty.com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest.getDescriptor();
      }
      
      public com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest getDefaultInstanceForType() {
        return com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest.getDefaultInstance();
      }
      
      /**
       * Throws UninitializedMessageException, an unchecked exception, when table_name or a nested
       * required field is missing; buildPartial skips this check.
       */
      public com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest build() {
        com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Same check as build, but rethrown as the checked InvalidProtocolBufferException that the
       * static parse methods declare.
       */
      private com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest buildParsed()
          throws com.aliyun.ots.thirdparty.com.google.protobuf.InvalidProtocolBufferException {
        com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      /**
       * Creates the message without checking required fields. The list is handed over, not copied.
       * A builder-owned list is first wrapped as unmodifiable and its ownership bit cleared, so a
       * later builder change copies it via ensurePrimaryKeysValueIsMutable and cannot alter the
       * built message.
       */
      public com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest buildPartial() {
        com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest result = new com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        // Only the table_name bit carries over; the builder's bit 0x2 records list ownership and
        // has no meaning in the message.
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // Copied even when absent; in that case it holds the empty default, and hasTableName on
        // the result is false.
        result.tableName_ = tableName_;
        if (primaryKeysValueBuilder_ == null) {
          if (((bitField0_ & 0x00000002) == 0x00000002)) {
            primaryKeysValue_ = java.util.Collections.unmodifiableList(primaryKeysValue_);
            bitField0_ = (bitField0_ & ~0x00000002);
          }
          result.primaryKeysValue_ = primaryKeysValue_;
        } else {
          // In field-builder mode the RepeatedFieldBuilder produces the list, and the builder
          // keeps its nested builders for further edits.
          result.primaryKeysValue_ = primaryKeysValueBuilder_.build();
        }
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      /**
       * Accepts any Message: a request of this type takes the typed path below, and anything else
       * falls back to the base class's reflective merge.
       */
      public Builder mergeFrom(com.aliyun.ots.thirdparty.com.google.protobuf.Message other) {
        if (other instanceof com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest) {
          return mergeFrom((com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Merge rules: a table name present in other overwrites this builder's value, primary-key
       * values from other are appended after the existing ones, and unknown fields are merged too.
       * For example, merging keys [b, c] into [a] gives [a, b, c].
       */
      public Builder mergeFrom(com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest other) {
        if (other == com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest.getDefaultInstance()) return this;
        if (other.hasTableName()) {
          setTableName(other.getTableName());
        }
        if (primaryKeysValueBuilder_ == null) {
          if (!other.primaryKeysValue_.isEmpty()) {
            // A builder with no values of its own adopts other's list without copying and clears
            // bit 0x2 to mark it as not owned, so any later add copies it first and the source
            // message is never changed.
            if (primaryKeysValue_.isEmpty()) {
              primaryKeysValue_ = other.primaryKeysValue_;
              bitField0_ = (bitField0_ & ~0x00000002);
            } else {
              // Otherwise the builder takes a private, owned copy before appending, because the
              // current list may be shared or unmodifiable.
              ensurePrimaryKeysValueIsMutable();
              primaryKeysValue_.addAll(other.primaryKeysValue_);
            }
            onChanged();
          }
        } else {
          if (!other.primaryKeysValue_.isEmpty()) {
            // An empty field builder is disposed and the shared list adopted as in plain-list
            // mode; a new field builder is then created over it only when the library flag forces
            // field builders.
            if (primaryKeysValueBuilder_.isEmpty()) {
              primaryKeysValueBuilder_.dispose();
              primaryKeysValueBuilder_ = null;
              primaryKeysValue_ = other.primaryKeysValue_;
              bitField0_ = (bitField0_ & ~0x00000002);
              primaryKeysValueBuilder_ = 
                com.aliyun.ots.thirdparty.com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getPrimaryKeysValueFieldBuilder() : null;
            } else {
              // A non-empty field builder appends each of other's values after its current
              // entries.
              primaryKeysValueBuilder_.addAllMessages(other.primaryKeysValue_);
            }
          }
        }
        // Unknown fields from both sides are combined rather than replaced.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Applies the same required-field rules as the message's isInitialized, but recomputes them
       * on each call because the builder can change.
       */
      public final boolean isInitialized() {
        if (!hasTableName()) {
          
          return false;
        }
        for (int i = 0; i < getPrimaryKeysValueCount(); i++) {
          if (!getPrimaryKeysValue(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }
      
      public Builder mergeFrom(
          com.aliyun.ots.thirdparty.com.google.protobuf.CodedInputStream input,
          com.aliyun.ots.thirdparty.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Starts from the unknown fields already held, so several merges in a row keep all of
        // them.
        com.aliyun.ots.thirdparty.com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.aliyun.ots.thirdparty.com.google.protobuf.UnknownFieldSet.newBuilder(
            this.getUnknownFields());
        // Reading continues until tag 0, which marks end of input, or until mergeFieldFrom
        // returns false, which marks an end-group tag. Unrecognized fields are kept in
        // unknownFields, not discarded.
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              this.setUnknownFields(unknownFields.build());
              onChanged();
              return this;
            default: {
              if (!unknownFields.mergeFieldFrom(tag, input)) {
                this.setUnknownFields(unknownFields.build());
                onChanged();
                return this;
              }
              break;
            }
            // Tag 10 is field 1 with the length-delimited wire type (1 shifted left by 3, plus 2).
            // The raw bytes are stored without decoding, and a later field 1 in the same input
            // overwrites the earlier value.
            case 10: {
              bitField0_ |= 0x00000001;
              tableName_ = input.readBytes();
              break;
            }
            // Tag 18 is field 2, length-delimited (2 times 8, plus 2). Each occurrence adds one
            // ColumnValue. buildPartial keeps a nested value even when it lacks required fields;
            // the check happens later in buildParsed through isInitialized.
            case 18: {
              com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue.Builder subBuilder = com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addPrimaryKeysValue(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      /**
       * Bit 0x1 means table_name is set. Bit 0x2 means primaryKeysValue_ is a mutable ArrayList
       * this builder owns; when it is clear, the list may be emptyList or shared with a built
       * message and must be copied before any change.
       */
      private int bitField0_;
      
      // required string table_name = 1;
      private java.lang.Object tableName_ = "";
      public boolean hasTableName() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Unlike the message getter, this always replaces the bytes with the decoded String, without
       * a UTF-8 validity check.
       */
      public String getTableName() {
        java.lang.Object ref = tableName_;
        if (!(ref instanceof String)) {
          String s = ((com.aliyun.ots.thirdparty.com.google.protobuf.ByteString) ref).toStringUtf8();
          tableName_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * Rejects null with NullPointerException before touching state, so a failed call leaves the
       * presence bit and the value unchanged.
       */
      public Builder setTableName(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        tableName_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears presence and restores the default's empty value, so a later build fails
       * isInitialized until a name is set again.
       */
      public Builder clearTableName() {
        bitField0_ = (bitField0_ & ~0x00000001);
        tableName_ = getDefaultInstance().getTableName();
        onChanged();
        return this;
      }
      /**
       * Package-level setter that stores raw bytes as the value and marks it present; getTableName
       * decodes them on first read.
       */
      void setTableName(com.aliyun.ots.thirdparty.com.google.protobuf.ByteString value) {
        bitField0_ |= 0x00000001;
        tableName_ = value;
        onChanged();
      }
      
      // repeated .com.aliyun.openservices.ots.protocol.ColumnValue primary_keys_value = 2;
      private java.util.List<com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue> primaryKeysValue_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write guard: when bit 0x2 is clear, the current list is copied into a new
       * ArrayList and the bit is set, so the mutators below change only this builder's private
       * copy.
       */
      private void ensurePrimaryKeysValueIsMutable() {
        if (!((bitField0_ & 0x00000002) == 0x00000002)) {
          primaryKeysValue_ = new java.util.ArrayList<com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue>(primaryKeysValue_);
          bitField0_ |= 0x00000002;
        }
      }
      
      /**
       * Null while in plain-list mode; once getPrimaryKeysValueFieldBuilder creates it, it holds
       * the entries and primaryKeysValue_ is set to null.
       */
      private com.aliyun.ots.thirdparty.com.google.protobuf.RepeatedFieldBuilder<
          com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue, com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue.Builder, com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValueOrBuilder> primaryKeysValueBuilder_;
      
      /**
       * In plain-list mode this returns a read-only view, and writes through it throw
       * UnsupportedOperationException.
       */
      public java.util.List<com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue> getPrimaryKeysValueList() {
        if (primaryKeysValueBuilder_ == null) {
          return java.util.Collections.unmodifiableList(primaryKeysValue_);
        } else {
          return primaryKeysValueBuilder_.getMessageList();
        }
      }
      public int getPrimaryKeysValueCount() {
        if (primaryKeysValueBuilder_ == null) {
          return primaryKeysValue_.size();
        } else {
          return primaryKeysValueBuilder_.getCount();
        }
      }
      public com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue getPrimaryKeysValue(int index) {
        if (primaryKeysValueBuilder_ == null) {
          return primaryKeysValue_.get(index);
        } else {
          return primaryKeysValueBuilder_.getMessage(index);
        }
      }
      /**
       * Replaces the entry at index; an index outside the current size throws
       * IndexOutOfBoundsException. The null check here covers plain-list mode only; in
       * field-builder mode the value goes straight to setMessage.
       */
      public Builder setPrimaryKeysValue(
          int index, com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue value) {
        if (primaryKeysValueBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensurePrimaryKeysValueIsMutable();
          primaryKeysValue_.set(index, value);
          onChanged();
        } else {
          primaryKeysValueBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * Calls build on builderForValue, so a nested value missing required fields throws here
       * rather than at the outer build.
       */
      public Builder setPrimaryKeysValue(
          int index, com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue.Builder builderForValue) {
        if (primaryKeysValueBuilder_ == null) {
          ensurePrimaryKeysValueIsMutable();
          primaryKeysValue_.set(index, builderForValue.build());
          onChanged();
        } else {
          primaryKeysValueBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends to the end. The other add overloads follow the same two-mode pattern, and the
       * index forms insert and shift later entries right.
       */
      public Builder addPrimaryKeysValue(com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue value) {
        if (primaryKeysValueBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensurePrimaryKeysValueIsMutable();
          primaryKeysValue_.add(value);
          onChanged();
        } else {
          primaryKeysValueBuilder_.addMessage(value);
        }
        return this;
      }
      public Builder addPrimaryKeysValue(
          int index, com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue value) {
        if (primaryKeysValueBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensurePrimaryKeysValueIsMutable();
          primaryKeysValue_.add(index, value);
          onChanged();
        } else {
          primaryKeysValueBuilder_.addMessage(index, value);
        }
        return this;
      }
      public Builder addPrimaryKeysValue(
          com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue.Builder builderForValue) {
        if (primaryKeysValueBuilder_ == null) {
          ensurePrimaryKeysValueIsMutable();
          primaryKeysValue_.add(builderForValue.build());
          onChanged();
        } else {
          primaryKeysValueBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public Builder addPrimaryKeysValue(
          int index, com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue.Builder builderForValue) {
        if (primaryKeysValueBuilder_ == null) {
          ensurePrimaryKeysValueIsMutable();
          primaryKeysValue_.add(index, builderForValue.build());
          onChanged();
        } else {
          primaryKeysValueBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends each element of values in iteration order; in plain-list mode the base class
       * helper adds them to the owned list.
       */
      public Builder addAllPrimaryKeysValue(
          java.lang.Iterable<? extends com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue> values) {
        if (primaryKeysValueBuilder_ == null) {
          ensurePrimaryKeysValueIsMutable();
          super.addAll(values, primaryKeysValue_);
          onChanged();
        } else {
          primaryKeysValueBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * Plain-list mode swaps in emptyList and clears ownership instead of emptying the list in
       * place, because the current list may be shared with a built message.
       */
      public Builder clearPrimaryKeysValue() {
        if (primaryKeysValueBuilder_ == null) {
          primaryKeysValue_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
          onChanged();
        } else {
          primaryKeysValueBuilder_.clear();
        }
        return this;
      }
      /**
       * Removes the entry and shifts later ones left; an index outside the list, including any
       * index on an empty list, throws IndexOutOfBoundsException.
       */
      public Builder removePrimaryKeysValue(int index) {
        if (primaryKeysValueBuilder_ == null) {
          ensurePrimaryKeysValueIsMutable();
          primaryKeysValue_.remove(index);
          onChanged();
        } else {
          primaryKeysValueBuilder_.remove(index);
        }
        return this;
      }
      /**
       * Switches the builder into field-builder mode if needed and returns the live nested builder
       * at index; edits to it appear in the next build.
       */
      public com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue.Builder getPrimaryKeysValueBuilder(
          int index) {
        return getPrimaryKeysValueFieldBuilder().getBuilder(index);
      }
      public com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValueOrBuilder getPrimaryKeysValueOrBuilder(
          int index) {
        if (primaryKeysValueBuilder_ == null) {
          return primaryKeysValue_.get(index);  } else {
          return primaryKeysValueBuilder_.getMessageOrBuilder(index);
        }
      }
      public java.util.List<? extends com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValueOrBuilder> 
           getPrimaryKeysValueOrBuilderList() {
        if (primaryKeysValueBuilder_ != null) {
          return primaryKeysValueBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(primaryKeysValue_);
        }
      }
      /**
       * Appends a nested builder that starts from the default ColumnValue and returns it for the
       * caller to fill in; this also forces field-builder mode.
       */
      public com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue.Builder addPrimaryKeysValueBuilder() {
        return getPrimaryKeysValueFieldBuilder().addBuilder(
            com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue.getDefaultInstance());
      }
      public com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue.Builder addPrimaryKeysValueBuilder(
          int index) {
        return getPrimaryKeysValueFieldBuilder().addBuilder(
            index, com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue.getDefaultInstance());
      }
      public java.util.List<com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue.Builder> 
           getPrimaryKeysValueBuilderList() {
        return getPrimaryKeysValueFieldBuilder().getBuilderList();
      }
      /**
       * Lazily switches to field-builder mode. The RepeatedFieldBuilder receives the current list,
       * the ownership bit telling it whether it may modify that list, and the parent used for
       * change notification.
       */
      private com.aliyun.ots.thirdparty.com.google.protobuf.RepeatedFieldBuilder<
          com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue, com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue.Builder, com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValueOrBuilder> 
          getPrimaryKeysValueFieldBuilder() {
        if (primaryKeysValueBuilder_ == null) {
          primaryKeysValueBuilder_ = new com.aliyun.ots.thirdparty.com.google.protobuf.RepeatedFieldBuilder<
              com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue, com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue.Builder, com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValueOrBuilder>(
                  primaryKeysValue_,
                  ((bitField0_ & 0x00000002) == 0x00000002),
                  getParentForChildren(),
                  isClean());
          // After the switch only the field builder holds the entries, so list methods that could
          // still read this field check primaryKeysValueBuilder_ first.
          primaryKeysValue_ = null;
        }
        return primaryKeysValueBuilder_;
      }
    }
    
    static {
      // Built once when the class loads; initFields supplies the empty values that the noInit
      // constructor left unset.
      defaultInstance = new StartRowTransactionRequest(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * Read-side interface implemented by both the request and its Builder, so code that only reads
   * fields can accept either one.
   */
  public interface StartRowTransactionRequestOrBuilder
      extends com.aliyun.ots.thirdparty.com.google.protobuf.MessageOrBuilder { 
    
    // required string table_name = 1;
    boolean hasTableName();
    String getTableName();
    
    // repeated .com.aliyun.openservices.ots.protocol.ColumnValue primary_keys_value = 2;
    java.util.List<com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue> 
        getPrimaryKeysValueList();
    com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue getPrimaryKeysValue(int index);
    int getPrimaryKeysValueCount();
    java.util.List<? extends com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValueOrBuilder> 
        getPrimaryKeysValueOrBuilderList();
    com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValueOrBuilder getPrimaryKeysValueOrBuilder(
        int index);
    
  }
  /**
   * Immutable response message carrying one required field, the transaction id string (field 1).
   * Its layout, caching and parsing follow the request class, without the repeated-field handling.
   */
  public static final class StartRowTransactionResponse extends
      com.aliyun.ots.thirdparty.com.google.protobuf.GeneratedMessage
      implements com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponseOrBuilder {
    // Use StartRowTransactionResponse.newBuilder() to construct.
    private StartRowTransactionResponse(Builder builder) {
      super(builder);
    }
    private StartRowTransactionResponse(boolean noInit) {}
    
    private static final StartRowTransactionResponse defaultInstance;
    public static StartRowTransactionResponse getDefaultInstance() {
      return defaultInstance;
    }
    
    public StartRowTransactionResponse getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    public static final com.aliyun.ots.thirdparty.com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.internal_static_com_aliyun_openservices_ots_protocol_StartRowTransactionResponse_descriptor;
    }
    
    protected com.aliyun.ots.thirdparty.com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.internal_static_com_aliyun_openservices_ots_protocol_StartRowTransactionResponse_fieldAccessorTable;
    }
    
    /**
     * Only bit 0x1 is used, meaning transaction_id is present.
     */
    private int bitField0_;
    // required string transaction_id = 1;
    public static final int TRANSACTION_ID_FIELD_NUMBER = 1;
    /**
     * String or ByteString, converted lazily in the same way as the request's tableName_.
     */
    private java.lang.Object transactionId_;
    public boolean hasTransactionId() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Raw bytes are replaced by the decoded String only when they are valid UTF-8, so invalid
     * bytes survive a re-serialization unchanged.
     */
    public String getTransactionId() {
      java.lang.Object ref = transactionId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.aliyun.ots.thirdparty.com.google.protobuf.ByteString bs = 
            (com.aliyun.ots.thirdparty.com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.aliyun.ots.thirdparty.com.google.protobuf.Internal.isValidUtf8(bs)) {
          transactionId_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes once and caches the ByteString, so the size pass and the write pass share the same
     * bytes.
     */
    private com.aliyun.ots.thirdparty.com.google.protobuf.ByteString getTransactionIdBytes() {
      java.lang.Object ref = transactionId_;
      if (ref instanceof String) {
        com.aliyun.ots.thirdparty.com.google.protobuf.ByteString b = 
            com.aliyun.ots.thirdparty.com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        transactionId_ = b;
        return b;
      } else {
        return (com.aliyun.ots.thirdparty.com.google.protobuf.ByteString) ref;
      }
    }
    
    /**
     * The default instance gets an empty id with its presence bit clear.
     */
    private void initFields() {
      transactionId_ = "";
    }
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      // A response without a transaction id is uninitialized, so parsing such bytes fails in
      // buildParsed.
      if (!hasTransactionId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(com.aliyun.ots.thirdparty.com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the memoized size before any bytes are written, matching the request's writeTo.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getTransactionIdBytes());
      }
      getUnknownFields().writeTo(output);
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // For example, a 16-byte transaction id costs 1 tag byte, 1 length byte and 16 data bytes,
        // 18 in all; an absent id adds 0.
        size += com.aliyun.ots.thirdparty.com.google.protobuf.CodedOutputStream
          .computeBytesSize(1, getTransactionIdBytes());
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    protected Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * Each overload merges into a fresh builder and checks the result with buildParsed, which
     * throws InvalidProtocolBufferException when transaction_id is missing.
     */
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse parseFrom(
        com.aliyun.ots.thirdparty.com.google.protobuf.ByteString data)
        throws com.aliyun.ots.thirdparty.com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse parseFrom(
        com.aliyun.ots.thirdparty.com.google.protobuf.ByteString data,
        com.aliyun.ots.thirdparty.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.aliyun.ots.thirdparty.com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse parseFrom(byte[] data)
        throws com.aliyun.ots.thirdparty.com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse parseFrom(
        byte[] data,
        com.aliyun.ots.thirdparty.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.aliyun.ots.thirdparty.com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse parseFrom(
        java.io.InputStream input,
        com.aliyun.ots.thirdparty.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Returns null when mergeDelimitedFrom reports end of stream before a length prefix; otherwise
     * reads exactly one length-prefixed response.
     */
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse parseDelimitedFrom(
        java.io.InputStream input,
        com.aliyun.ots.thirdparty.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse parseFrom(
        com.aliyun.ots.thirdparty.com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse parseFrom(
        com.aliyun.ots.thirdparty.com.google.protobuf.CodedInputStream input,
        com.aliyun.ots.thirdparty.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies prototype's id and unknown fields into a new builder; the default instance yields an
     * empty builder.
     */
    public static Builder newBuilder(com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of the response, using bit 0x1 for transaction_id presence; it has no
     * message-typed fields, so there are no field builders to manage.
     */
    public static final class Builder extends
        com.aliyun.ots.thirdparty.com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponseOrBuilder {
      public static final com.aliyun.ots.thirdparty.com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.internal_static_com_aliyun_openservices_ots_protocol_StartRowTransactionResponse_descriptor;
      }
      
      protected com.aliyun.ots.thirdparty.com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.internal_static_com_aliyun_openservices_ots_protocol_StartRowTransactionResponse_fieldAccessorTable;
      }
      
      // Construct using com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (com.aliyun.ots.thirdparty.com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Restores the empty id and clears presence after the base class reset.
       */
      public Builder clear() {
        super.clear();
        transactionId_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }
      
      /**
       * Clones through buildPartial, so a builder that has no id yet can still be cloned.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public com.aliyun.ots.thirdparty.com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse.getDescriptor();
      }
      
      public com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse getDefaultInstanceForType() {
        return com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse.getDefaultInstance();
      }
      
      /**
       * Throws UninitializedMessageException when no transaction id was set.
       */
      public com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse build() {
        com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      private com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse buildParsed()
          throws com.aliyun.ots.thirdparty.com.google.protobuf.InvalidProtocolBufferException {
        com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      /**
       * Copies the presence bit and the value without a required-field check. The String or
       * ByteString reference is shared; both types are immutable, so later builder changes replace
       * the reference rather than alter it.
       */
      public com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse buildPartial() {
        com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse result = new com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.transactionId_ = transactionId_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      public Builder mergeFrom(com.aliyun.ots.thirdparty.com.google.protobuf.Message other) {
        if (other instanceof com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse) {
          return mergeFrom((com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Other's id, when present, replaces this builder's id; when other has no id, the current
       * one stays in place.
       */
      public Builder mergeFrom(com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse other) {
        if (other == com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse.getDefaultInstance()) return this;
        if (other.hasTransactionId()) {
          setTransactionId(other.getTransactionId());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      public final boolean isInitialized() {
        if (!hasTransactionId()) {
          
          return false;
        }
        return true;
      }
      
      /**
       * Same read loop as the request's, with one known tag.
       */
      public Builder mergeFrom(
          com.aliyun.ots.thirdparty.com.google.protobuf.CodedInputStream input,
          com.aliyun.ots.thirdparty.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.aliyun.ots.thirdparty.com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.aliyun.ots.thirdparty.com.google.protobuf.UnknownFieldSet.newBuilder(
            this.getUnknownFields());
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              this.setUnknownFields(unknownFields.build());
              onChanged();
              return this;
            default: {
              if (!unknownFields.mergeFieldFrom(tag, input)) {
                this.setUnknownFields(unknownFields.build());
                onChanged();
                return this;
              }
              break;
            }
            // Tag 10 is field 1, length-delimited; the last occurrence in the input wins, and the
            // bytes are decoded only on first read.
            case 10: {
              bitField0_ |= 0x00000001;
              transactionId_ = input.readBytes();
              break;
            }
          }
        }
      }
      
      private int bitField0_;
      
      // required string transaction_id = 1;
      private java.lang.Object transactionId_ = "";
      public boolean hasTransactionId() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Decodes and caches the String without a UTF-8 check, unlike the message getter.
       */
      public String getTransactionId() {
        java.lang.Object ref = transactionId_;
        if (!(ref instanceof String)) {
          String s = ((com.aliyun.ots.thirdparty.com.google.protobuf.ByteString) ref).toStringUtf8();
          transactionId_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * Null is rejected with NullPointerException, and the builder's state stays unchanged.
       */
      public Builder setTransactionId(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        transactionId_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears presence and restores the empty default, so build fails until an id is set again.
       */
      public Builder clearTransactionId() {
        bitField0_ = (bitField0_ & ~0x00000001);
        transactionId_ = getDefaultInstance().getTransactionId();
        onChanged();
        return this;
      }
      /**
       * Stores raw bytes and marks the id present; decoding waits until getTransactionId.
       */
      void setTransactionId(com.aliyun.ots.thirdparty.com.google.protobuf.ByteString value) {
        bitField0_ |= 0x00000001;
        transactionId_ = value;
        onChanged();
      }
    }
    
    static {
      // Created once at class load; the noInit constructor leaves fields unset until initFields
      // fills them.
      defaultInstance = new StartRowTransactionResponse(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * Read-side interface implemented by both the response and its Builder.
   */
  public interface StartRowTransactionResponseOrBuilder
      extends com.aliyun.ots.thirdparty.com.google.protobuf.MessageOrBuilder { 
    
    // required string transaction_id = 1;
    boolean hasTransactionId();
    String getTransactionId();
    
  }
  
  /**
   * One descriptor and one reflection table per message, filled once by the static initializer
   * below and read by each class's getDescriptor and internalGetFieldAccessorTable.
   */
  private static com.aliyun.ots.thirdparty.com.google.protobuf.Descriptors.Descriptor
    internal_static_com_aliyun_openservices_ots_protocol_StartRowTransactionRequest_descriptor;
  private static
    com.aliyun.ots.thirdparty.com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_aliyun_openservices_ots_protocol_StartRowTransactionRequest_fieldAccessorTable;
  private static com.aliyun.ots.thirdparty.com.google.protobuf.Descriptors.Descriptor
    internal_static_com_aliyun_openservices_ots_protocol_StartRowTransactionResponse_descriptor;
  private static
    com.aliyun.ots.thirdparty.com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_aliyun_openservices_ots_protocol_StartRowTransactionResponse_fieldAccessorTable;
  
  /**
   * File-level descriptor, set only after the static initializer below has run.
   */
  public static com.aliyun.ots.thirdparty.com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.aliyun.ots.thirdparty.com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized form of the file's schema, split into string pieces that
    // internalBuildGeneratedFileFrom joins and parses; it must stay byte-exact, because any change
    // alters or breaks the parsed descriptor.
    String[] descriptorData = {
      "\n\037ots_internal_api_protocol.proto\022$com.a" +
      "liyun.openservices.ots.protocol\032\022ots_pro" +
      "tocol.proto\"\177\n\032StartRowTransactionReques" +
      "t\022\022\n\ntable_name\030\001 \002(\t\022M\n\022primary_keys_va" +
      "lue\030\002 \003(\01321.com.aliyun.openservices.ots.pr" +
      "otocol.ColumnValue\"5\n\033StartRowTransactio" +
      "nResponse\022\026\n\016transaction_id\030\001 \002(\t"
    };
    // Callback run once the file descriptor is built; it stores the root and derives each
    // message's descriptor and accessor table from it.
    com.aliyun.ots.thirdparty.com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.aliyun.ots.thirdparty.com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.aliyun.ots.thirdparty.com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.aliyun.ots.thirdparty.com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          // Message types are looked up by position: the code takes index 0 for the request and
          // index 1 for the response, so reordering types in the schema would pair each class with
          // the wrong descriptor.
          internal_static_com_aliyun_openservices_ots_protocol_StartRowTransactionRequest_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The names "TableName" and "PrimaryKeysValue" are the suffixes used to find reflective
          // accessors such as hasTableName and getPrimaryKeysValueList, so renaming those methods
          // breaks reflection-based access.
          internal_static_com_aliyun_openservices_ots_protocol_StartRowTransactionRequest_fieldAccessorTable = new
            com.aliyun.ots.thirdparty.com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_com_aliyun_openservices_ots_protocol_StartRowTransactionRequest_descriptor,
              new java.lang.String[] { "TableName", "PrimaryKeysValue", },
              com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest.class,
              com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionRequest.Builder.class);
          internal_static_com_aliyun_openservices_ots_protocol_StartRowTransactionResponse_descriptor =
            getDescriptor().getMessageTypes().get(1);
          internal_static_com_aliyun_openservices_ots_protocol_StartRowTransactionResponse_fieldAccessorTable = new
            com.aliyun.ots.thirdparty.com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_com_aliyun_openservices_ots_protocol_StartRowTransactionResponse_descriptor,
              new java.lang.String[] { "TransactionId", },
              com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse.class,
              com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol.StartRowTransactionResponse.Builder.class);
          // Returns null, so no extension registry is produced for this file.
          return null;
        }
      };
    // Builds the file descriptor from the serialized data, with the OtsProtocol descriptor as its
    // dependency supplying the ColumnValue type used by primary_keys_value, then hands it to the
    // assigner.
    assigner.assignDescriptors(com.aliyun.ots.thirdparty.com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.aliyun.ots.thirdparty.com.google.protobuf.Descriptors.FileDescriptor[] {
          com.aliyun.openservices.ots.protocol.OtsProtocol.getDescriptor(),
        }));
  }
}
