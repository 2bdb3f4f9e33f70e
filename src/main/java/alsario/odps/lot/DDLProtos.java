/*
 * Defines immutable protocol-buffer message classes for three DDL payloads. CreateTableAs holds a
 * LogicalOperatorTree, key/value Properties entries, an IfNotExists flag and a LifeCycle number;
 * CreateViewAs holds a LogicalOperatorTree with Project and Name; DDL holds up to nine optional
 * statement messages, two from this file and seven from alsario.odps.DDLProtos. Each message
 * tracks field presence in bitField0_ and is made through its nested Builder, and the parseFrom
 * methods run that Builder's tag loop and then buildParsed, which rejects input missing required
 * fields. writeTo and getSerializedSize walk present fields in field-number order and memoize the
 * size. A static initializer builds the file descriptor from serialized data and two dependency
 * descriptors, then fills the descriptor and accessor-table statics that every getDescriptor and
 * internalGetFieldAccessorTable method reads.
 */
package alsario.odps.lot;

/**
 * Namespace holder: the class is final with a private constructor and nothing here creates an
 * instance, so it only carries the nested message types, their read-only interfaces and the static
 * descriptor state set up at the bottom.
 */
public final class DDLProtos {
  private DDLProtos() {}
  /**
   * The body is empty, so any registry passed in comes back unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {  }
  /**
   * Immutable CreateTableAs message: a required LogicalOperatorTree in field 1, repeated
   * Properties groups in field 2, and optional IfNotExists (field 3) and LifeCycle (field 4).
   * Instances come from Builder.buildPartial or the static default instance and nothing changes
   * their fields afterwards, which is what lets the size and initialization results below be
   * cached.
   */
  public static final class CreateTableAs extends
      com.google.protobuf.GeneratedMessage
      implements alsario.odps.lot.DDLProtos.CreateTableAsOrBuilder {
    // Use CreateTableAs.newBuilder() to construct.
    private CreateTableAs(Builder builder) {
      // Called only from Builder.buildPartial, which then copies every field and the remapped
      // presence bits into the new instance directly.
      super(builder);
    }
    /**
     * Used only by the static initializer to make the default instance; fields stay null or zero
     * until initFields runs there.
     */
    private CreateTableAs(boolean noInit) {}
    /**
     * Shared empty instance with no presence bits set; builders compare against it by identity to
     * skip merges that would change nothing.
     */
    private static final CreateTableAs defaultInstance;
    public static CreateTableAs getDefaultInstance() {
      return defaultInstance;
    }
    public CreateTableAs getDefaultInstanceForType() {
      return defaultInstance;
    }
    /**
     * Reads a static that the outer class initializer assigns; it is non-null once DDLProtos has
     * finished static initialization.
     */
    public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
      return alsario.odps.lot.DDLProtos.internal_static_alsario_odps_lot_CreateTableAs_descriptor;
    }
    /**
     * The accessor table lets reflective Message APIs reach fields by name; it is built in the
     * outer static block from the names "Lot", "Properties", "IfNotExists" and "LifeCycle".
     */
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
      return alsario.odps.lot.DDLProtos.internal_static_alsario_odps_lot_CreateTableAs_fieldAccessorTable;
    }
    /**
     * Nested message Properties: one Key/Value string pair, both required, so isInitialized fails
     * unless both were set. CreateTableAs stores these as group-encoded entries of its field 2.
     */
    public static final class Properties extends
        com.google.protobuf.GeneratedMessage
        implements alsario.odps.lot.DDLProtos.CreateTableAs.PropertiesOrBuilder {
      // Use Properties.newBuilder() to construct.
      private Properties(Builder builder) {
        super(builder);
      }
      /**
       * Used only to create the default instance in the static block at the end of Properties.
       */
      private Properties(boolean noInit) {}
      private static final Properties defaultInstance;
      public static Properties getDefaultInstance() {
        return defaultInstance;
      }
      public Properties getDefaultInstanceForType() {
        return defaultInstance;
      }
      public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
        return alsario.odps.lot.DDLProtos.internal_static_alsario_odps_lot_CreateTableAs_Properties_descriptor;
      }
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return alsario.odps.lot.DDLProtos.internal_static_alsario_odps_lot_CreateTableAs_Properties_fieldAccessorTable;
      }
      /**
       * Presence bits: 0x1 means Key was set, 0x2 means Value was set. An empty string that was
       * set still counts as present and is written out.
       */
      private int bitField0_;
      public static final int KEY_FIELD_NUMBER = 1;
      /**
       * Holds either a String or the raw ByteString read from the wire; getKey and getKeyBytes
       * convert lazily and cache the converted form here.
       */
      private java.lang.Object key_;
      public boolean hasKey() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Returns the String form. When the field still holds bytes they are decoded as UTF-8, but
       * the String is cached only if the bytes are valid UTF-8, so invalid input keeps its
       * original bytes for re-serialization while each call returns a newly decoded String.
       */
      public String getKey() {
        java.lang.Object ref = key_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          com.google.protobuf.ByteString bs =
              (com.google.protobuf.ByteString) ref;
          String s = bs.toStringUtf8();
          if (com.google.protobuf.Internal.isValidUtf8(bs)) {
            key_ = s;
          }
          return s;
        }
      }
      /**
       * Returns the UTF-8 bytes and caches them in key_, so getSerializedSize and writeTo encode
       * the String once. For example "ab" becomes a 2-byte ByteString, and later calls return that
       * same object.
       */
      private com.google.protobuf.ByteString getKeyBytes() {
        java.lang.Object ref = key_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8((String) ref);
          key_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      public static final int VALUE_FIELD_NUMBER = 2;
      /**
       * Same String-or-ByteString storage as key_, converted lazily by getValue and getValueBytes.
       */
      private java.lang.Object value_;
      public boolean hasValue() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * Same lazy decode as getKey: bytes that are not valid UTF-8 are decoded for the caller but
       * left uncached.
       */
      public String getValue() {
        java.lang.Object ref = value_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          com.google.protobuf.ByteString bs =
              (com.google.protobuf.ByteString) ref;
          String s = bs.toStringUtf8();
          if (com.google.protobuf.Internal.isValidUtf8(bs)) {
            value_ = s;
          }
          return s;
        }
      }
      /**
       * Same encode-and-cache step as getKeyBytes, used when sizing and writing field 2.
       */
      private com.google.protobuf.ByteString getValueBytes() {
        java.lang.Object ref = value_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8((String) ref);
          value_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * Sets defaults for the shared default instance only; no presence bit is set, so hasKey and
       * hasValue stay false there.
       */
      private void initFields() {
        key_ = "";
        value_ = "";
      }
      /**
       * Tri-state cache: -1 not yet computed, 0 known false, 1 known true. Caching holds because a
       * built message does not change.
       */
      private byte memoizedIsInitialized = -1;
      /**
       * A Properties message is initialized exactly when both presence bits are set; for example a
       * message with only Key set returns false and caches 0.
       */
      public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;
        
        if (!hasKey()) {
          memoizedIsInitialized = 0;
          return false;
        }
        if (!hasValue()) {
          memoizedIsInitialized = 0;
          return false;
        }
        memoizedIsInitialized = 1;
        return true;
      }
      
      public void writeTo(com.google.protobuf.CodedOutputStream output)
                          throws java.io.IOException {
        // Called for its side effect of filling memoizedSerializedSize before any bytes are
        // written; the result is discarded.
        getSerializedSize();
        // Only fields whose presence bit is set are written, in field-number order; a message with
        // just Key "a" writes tag 10, length 1 and one byte.
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          output.writeBytes(1, getKeyBytes());
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          output.writeBytes(2, getValueBytes());
        }
        // Fields unknown to this schema, kept from parsing, are written last so they survive a
        // parse-and-write round trip.
        getUnknownFields().writeTo(output);
      }
      
      /**
       * -1 means not yet computed; a computed size is zero or more, so -1 cannot be mistaken for a
       * cached value.
       */
      private int memoizedSerializedSize = -1;
      /**
       * Sums tag, length and payload bytes for each present field plus unknown fields, then caches
       * the total. Example: Key "ab" and Value "xyz" give (1+1+2) + (1+1+3) = 9 bytes.
       */
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
      
        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(1, getKeyBytes());
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(2, getValueBytes());
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
      }
      
      /**
       * Fixed Java serialization version for this class.
       */
      private static final long serialVersionUID = 0L;
      /**
       * Java serialization hook left to the superclass, which decides the replacement object
       * written to the stream.
       */
      @java.lang.Override
      protected java.lang.Object writeReplace()
          throws java.io.ObjectStreamException {
        return super.writeReplace();
      }
      
      /**
       * Parses a complete message: a fresh builder merges the bytes, then buildParsed throws
       * InvalidProtocolBufferException if Key or Value is missing.
       */
      public static alsario.odps.lot.DDLProtos.CreateTableAs.Properties parseFrom(
          com.google.protobuf.ByteString data)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data).buildParsed();
      }
      /**
       * Same as the overload above, with a registry passed through for extension lookup during
       * parsing.
       */
      public static alsario.odps.lot.DDLProtos.CreateTableAs.Properties parseFrom(
          com.google.protobuf.ByteString data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data, extensionRegistry)
                 .buildParsed();
      }
      /**
       * Byte-array form of parseFrom; the whole array is read as one message.
       */
      public static alsario.odps.lot.DDLProtos.CreateTableAs.Properties parseFrom(byte[] data)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data).buildParsed();
      }
      public static alsario.odps.lot.DDLProtos.CreateTableAs.Properties parseFrom(
          byte[] data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data, extensionRegistry)
                 .buildParsed();
      }
      /**
       * Reads the stream to its end as one message; use parseDelimitedFrom when several messages
       * share a stream.
       */
      public static alsario.odps.lot.DDLProtos.CreateTableAs.Properties parseFrom(java.io.InputStream input)
          throws java.io.IOException {
        return newBuilder().mergeFrom(input).buildParsed();
      }
      public static alsario.odps.lot.DDLProtos.CreateTableAs.Properties parseFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return newBuilder().mergeFrom(input, extensionRegistry)
                 .buildParsed();
      }
      /**
       * Reads one length-prefixed message. mergeDelimitedFrom returns false when the stream is
       * already at its end, and then null is returned rather than an empty message, so callers can
       * loop until null.
       */
      public static alsario.odps.lot.DDLProtos.CreateTableAs.Properties parseDelimitedFrom(java.io.InputStream input)
          throws java.io.IOException {
        Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input)) {
          return builder.buildParsed();
        } else {
          return null;
        }
      }
      /**
       * Registry-aware form of parseDelimitedFrom with the same null result at end of stream.
       */
      public static alsario.odps.lot.DDLProtos.CreateTableAs.Properties parseDelimitedFrom(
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
       * Parses from an already positioned CodedInputStream; reading stops at tag 0 or an end-group
       * tag, as handled in Builder.mergeFrom.
       */
      public static alsario.odps.lot.DDLProtos.CreateTableAs.Properties parseFrom(
          com.google.protobuf.CodedInputStream input)
          throws java.io.IOException {
        return newBuilder().mergeFrom(input).buildParsed();
      }
      public static alsario.odps.lot.DDLProtos.CreateTableAs.Properties parseFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return newBuilder().mergeFrom(input, extensionRegistry)
                 .buildParsed();
      }
      
      /**
       * Each call returns a new, empty builder; builders are not shared.
       */
      public static Builder newBuilder() { return Builder.create(); }
      public Builder newBuilderForType() { return newBuilder(); }
      /**
       * Starts from a copy of the prototype's present fields; the prototype itself is not changed.
       */
      public static Builder newBuilder(alsario.odps.lot.DDLProtos.CreateTableAs.Properties prototype) {
        return newBuilder().mergeFrom(prototype);
      }
      /**
       * Builder pre-filled from this message; editing it does not affect this instance.
       */
      public Builder toBuilder() { return newBuilder(this); }
      /**
       * Library hook that creates a builder attached to a parent builder, so edits here notify the
       * parent through onChanged.
       */
      @java.lang.Override
      protected Builder newBuilderForType(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
      }
      /**
       * Mutable builder for Properties. It uses the same presence-bit layout as the message (0x1
       * Key, 0x2 Value), so buildPartial copies the bits one to one.
       */
      public static final class Builder extends
          com.google.protobuf.GeneratedMessage.Builder<Builder>
         implements alsario.odps.lot.DDLProtos.CreateTableAs.PropertiesOrBuilder {
        public static final com.google.protobuf.Descriptors.Descriptor
            getDescriptor() {
          return alsario.odps.lot.DDLProtos.internal_static_alsario_odps_lot_CreateTableAs_Properties_descriptor;
        }
        
        protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
            internalGetFieldAccessorTable() {
          return alsario.odps.lot.DDLProtos.internal_static_alsario_odps_lot_CreateTableAs_Properties_fieldAccessorTable;
        }
        
        // Construct using alsario.odps.lot.DDLProtos.CreateTableAs.Properties.newBuilder()
        private Builder() {
          maybeForceBuilderInitialization();
        }
        
        /**
         * Parent-aware constructor used by newBuilderForType(parent); changes are reported to the
         * parent via onChanged.
         */
        private Builder(BuilderParent parent) {
          super(parent);
          maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
          if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          }
        }
        private static Builder create() {
          return new Builder();
        }
        
        /**
         * Resets both fields to "" and clears their bits; super.clear also drops unknown fields.
         * Returns this for chaining.
         */
        public Builder clear() {
          super.clear();
          key_ = "";
          bitField0_ = (bitField0_ & ~0x00000001);
          value_ = "";
          bitField0_ = (bitField0_ & ~0x00000002);
          return this;
        }
        
        /**
         * Copies via buildPartial, so a builder missing Key or Value can still be cloned.
         */
        public Builder clone() {
          return create().mergeFrom(buildPartial());
        }
        
        public com.google.protobuf.Descriptors.Descriptor
            getDescriptorForType() {
          return alsario.odps.lot.DDLProtos.CreateTableAs.Properties.getDescriptor();
        }
        
        public alsario.odps.lot.DDLProtos.CreateTableAs.Properties getDefaultInstanceForType() {
          return alsario.odps.lot.DDLProtos.CreateTableAs.Properties.getDefaultInstance();
        }
        
        /**
         * Throws the unchecked UninitializedMessageException if Key or Value was never set; use
         * buildPartial to get an incomplete message.
         */
        public alsario.odps.lot.DDLProtos.CreateTableAs.Properties build() {
          alsario.odps.lot.DDLProtos.CreateTableAs.Properties result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return result;
        }
        /**
         * Variant for the parse paths: the same check, but reported as the checked
         * InvalidProtocolBufferException that parseFrom declares.
         */
        private alsario.odps.lot.DDLProtos.CreateTableAs.Properties buildParsed()
            throws com.google.protobuf.InvalidProtocolBufferException {
          alsario.odps.lot.DDLProtos.CreateTableAs.Properties result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(
              result).asInvalidProtocolBufferException();
          }
          return result;
        }
        
        /**
         * Copies the field objects even when their bit is clear; the bits alone decide presence.
         * No copy of the values is needed because String and ByteString are immutable.
         */
        public alsario.odps.lot.DDLProtos.CreateTableAs.Properties buildPartial() {
          alsario.odps.lot.DDLProtos.CreateTableAs.Properties result = new alsario.odps.lot.DDLProtos.CreateTableAs.Properties(this);
          // Bit layouts match, so the result bits equal the builder bits; for example 0x3 stays
          // 0x3.
          int from_bitField0_ = bitField0_;
          int to_bitField0_ = 0;
          if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
            to_bitField0_ |= 0x00000001;
          }
          result.key_ = key_;
          if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
            to_bitField0_ |= 0x00000002;
          }
          result.value_ = value_;
          result.bitField0_ = to_bitField0_;
          // Lets the superclass record that a message was built from the current state.
          onBuilt();
          return result;
        }
        
        /**
         * Dispatches a Properties argument to the typed merge; any other Message type goes to the
         * superclass's descriptor-based merge.
         */
        public Builder mergeFrom(com.google.protobuf.Message other) {
          if (other instanceof alsario.odps.lot.DDLProtos.CreateTableAs.Properties) {
            return mergeFrom((alsario.odps.lot.DDLProtos.CreateTableAs.Properties)other);
          } else {
            super.mergeFrom(other);
            return this;
          }
        }
        
        /**
         * Returns at once when other is the default instance, which has nothing set. Present
         * fields overwrite this builder's values, so merging Key "b" into Key "a" leaves "b".
         */
        public Builder mergeFrom(alsario.odps.lot.DDLProtos.CreateTableAs.Properties other) {
          if (other == alsario.odps.lot.DDLProtos.CreateTableAs.Properties.getDefaultInstance()) return this;
          if (other.hasKey()) {
            setKey(other.getKey());
          }
          if (other.hasValue()) {
            setValue(other.getValue());
          }
          // Unknown fields from other are added to this builder's unknown fields.
          this.mergeUnknownFields(other.getUnknownFields());
          return this;
        }
        
        /**
         * Recomputed on each call with no cache, since the builder can still change.
         */
        public final boolean isInitialized() {
          if (!hasKey()) {
            
            return false;
          }
          if (!hasValue()) {
            
            return false;
          }
          return true;
        }
        
        /**
         * Reads tags until tag 0 (end of input) or an end-group tag. Field 1 and 2 bytes are
         * stored raw and any other tag goes to the unknown-field set. Presence bits are set as
         * fields arrive, and a field number seen again overwrites the earlier value.
         */
        public Builder mergeFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
          // Starts from the unknown fields already held, so a merge adds to them instead of
          // replacing them.
          com.google.protobuf.UnknownFieldSet.Builder unknownFields =
            com.google.protobuf.UnknownFieldSet.newBuilder(
              this.getUnknownFields());
          while (true) {
            // A tag is (fieldNumber << 3) | wireType; readTag returns 0 at the end of input.
            int tag = input.readTag();
            switch (tag) {
              // Stores the collected unknown fields and notifies any parent before returning.
              case 0:
                
                this.setUnknownFields(unknownFields.build());
                onChanged();
                return this;
              // parseUnknownField returns false on an end-group tag. That is how reading stops
              // when CreateTableAs reads a Properties group: tag 20, field 2 with wire type 4,
              // ends the group.
              default: {
                if (!parseUnknownField(input, unknownFields,
                                       extensionRegistry, tag)) {
                  
                  this.setUnknownFields(unknownFields.build());
                  onChanged();
                  return this;
                }
                break;
              }
              // Tag 10 is field 1 with wire type 2 (1 << 3 | 2). Bytes are kept raw; UTF-8
              // decoding waits until getKey.
              case 10: {
                bitField0_ |= 0x00000001;
                key_ = input.readBytes();
                break;
              }
              // Tag 18 is field 2 with wire type 2 (2 << 3 | 2).
              case 18: {
                bitField0_ |= 0x00000002;
                value_ = input.readBytes();
                break;
              }
            }
          }
        }
        
        /**
         * The builder's own presence bits, same layout as the message's.
         */
        private int bitField0_;
        /**
         * Starts as ""; holds a String after setKey or a ByteString after parsing.
         */
        private java.lang.Object key_ = "";
        public boolean hasKey() {
          return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        /**
         * Unlike the message's getKey, this decodes and caches the String unconditionally, so
         * bytes that are not valid UTF-8 are replaced in key_ by their decoded form.
         */
        public String getKey() {
          java.lang.Object ref = key_;
          if (!(ref instanceof String)) {
            String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
            key_ = s;
            return s;
          } else {
            return (String) ref;
          }
        }
        /**
         * Rejects null with NullPointerException before touching state; an empty string is
         * accepted and marks Key present.
         */
        public Builder setKey(String value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
          key_ = value;
          onChanged();
          return this;
        }
        /**
         * Restores the default-instance value "" and clears the bit, so hasKey becomes false and
         * Key is not written.
         */
        public Builder clearKey() {
          bitField0_ = (bitField0_ & ~0x00000001);
          key_ = getDefaultInstance().getKey();
          onChanged();
          return this;
        }
        /**
         * Package-private setter for raw bytes; it stores them as given and leaves decoding to
         * getKey.
         */
        void setKey(com.google.protobuf.ByteString value) {
          bitField0_ |= 0x00000001;
          key_ = value;
          onChanged();
        }
        
        /**
         * Value counterpart of key_, with the same String-or-ByteString storage.
         */
        private java.lang.Object value_ = "";
        public boolean hasValue() {
          return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        /**
         * Same unconditional decode-and-cache as getKey on this builder.
         */
        public String getValue() {
          java.lang.Object ref = value_;
          if (!(ref instanceof String)) {
            String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
            value_ = s;
            return s;
          } else {
            return (String) ref;
          }
        }
        /**
         * Rejects null; sets bit 0x2 and stores the String.
         */
        public Builder setValue(String value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
          value_ = value;
          onChanged();
          return this;
        }
        /**
         * Resets Value to "" and clears bit 0x2.
         */
        public Builder clearValue() {
          bitField0_ = (bitField0_ & ~0x00000002);
          value_ = getDefaultInstance().getValue();
          onChanged();
          return this;
        }
        /**
         * Raw-bytes Value setter, package-private like setKey(ByteString).
         */
        void setValue(com.google.protobuf.ByteString value) {
          bitField0_ |= 0x00000002;
          value_ = value;
          onChanged();
        }
        
      }
      static {
        // Builds the shared default instance with the no-init constructor and then fills the ""
        // defaults; runs once when Properties is initialized.
        defaultInstance = new Properties(true);
        defaultInstance.initFields();
      }
    }
    
    /**
     * Read-only view implemented by both Properties and its Builder, so code that only reads Key
     * and Value can accept either.
     */
    public static interface PropertiesOrBuilder
        extends com.google.protobuf.MessageOrBuilder {
      
      boolean hasKey();
      String getKey();
      
      boolean hasValue();
      String getValue();
    }
    
    /**
     * Message presence bits: 0x1 Lot, 0x2 IfNotExists, 0x4 LifeCycle. Properties has no bit; an
     * empty list means none. The builder numbers these differently, see Builder.buildPartial.
     */
    private int bitField0_;
    public static final int LOT_FIELD_NUMBER = 1;
    /**
     * Holds the default LogicalOperatorTree when Lot is absent, so getLot returns a value in that
     * case; check hasLot for presence.
     */
    private alsario.odps.lot.Lot.LogicalOperatorTree lot_;
    public boolean hasLot() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public alsario.odps.lot.Lot.LogicalOperatorTree getLot() {
      return lot_;
    }
    public alsario.odps.lot.Lot.LogicalOperatorTreeOrBuilder getLotOrBuilder() {
      return lot_;
    }
    public static final int PROPERTIES_FIELD_NUMBER = 2;
    /**
     * Immutable list: emptyList from initFields or an unmodifiable list handed over by the
     * builder, so callers cannot change a built message through getPropertiesList.
     */
    private java.util.List<alsario.odps.lot.DDLProtos.CreateTableAs.Properties> properties_;
    public java.util.List<alsario.odps.lot.DDLProtos.CreateTableAs.Properties> getPropertiesList() {
      return properties_;
    }
    /**
     * The same list returned through a wider element type; no copy is made.
     */
    public java.util.List<? extends alsario.odps.lot.DDLProtos.CreateTableAs.PropertiesOrBuilder> 
        getPropertiesOrBuilderList() {
      return properties_;
    }
    /**
     * Number of Properties entries; zero for a message that had none.
     */
    public int getPropertiesCount() {
      return properties_.size();
    }
    /**
     * Delegates to List.get, so an index outside 0..count-1 throws IndexOutOfBoundsException.
     */
    public alsario.odps.lot.DDLProtos.CreateTableAs.Properties getProperties(int index) {
      return properties_.get(index);
    }
    public alsario.odps.lot.DDLProtos.CreateTableAs.PropertiesOrBuilder getPropertiesOrBuilder(
        int index) {
      return properties_.get(index);
    }
    public static final int IFNOTEXISTS_FIELD_NUMBER = 3;
    /**
     * Defaults to false; hasIfNotExists tells an explicit false from an absent field.
     */
    private boolean ifNotExists_;
    public boolean hasIfNotExists() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public boolean getIfNotExists() {
      return ifNotExists_;
    }
    public static final int LIFECYCLE_FIELD_NUMBER = 4;
    /**
     * Defaults to 0; use hasLifeCycle to tell whether 0 was set.
     */
    private int lifeCycle_;
    public boolean hasLifeCycle() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public int getLifeCycle() {
      return lifeCycle_;
    }
    /**
     * Defaults for the default instance only; presence bits stay clear.
     */
    private void initFields() {
      lot_ = alsario.odps.lot.Lot.LogicalOperatorTree.getDefaultInstance();
      properties_ = java.util.Collections.emptyList();
      ifNotExists_ = false;
      lifeCycle_ = 0;
    }
    private byte memoizedIsInitialized = -1;
    /**
     * True when Lot is present and initialized and every Properties entry has Key and Value;
     * IfNotExists and LifeCycle are optional. The result is cached in memoizedIsInitialized.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      // A missing Lot fails even though lot_ holds a default tree, since presence is judged by the
      // bit.
      if (!hasLot()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!getLot().isInitialized()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // Stops at the first incomplete entry; with two entries where the second lacks Value, the
      // loop returns false at i = 1.
      for (int i = 0; i < getPropertiesCount(); i++) {
        if (!getProperties(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and caches sizes before writing; the return value is not needed here.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Written as a length-delimited field: tag 10, the nested size, then the nested bytes.
        output.writeMessage(1, lot_);
      }
      // Each entry is written as a group: start tag 19, its fields, end tag 20, with no length
      // prefix. List order is kept.
      for (int i = 0; i < properties_.size(); i++) {
        output.writeGroup(2, properties_.get(i));
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        // Written whenever the bit is set, even for false: tag 24 and one byte holding 0 or 1.
        output.writeBool(3, ifNotExists_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // Int32 varint: 7 takes one byte after tag 32, while a negative value is sign-extended to
        // ten bytes.
        output.writeInt32(4, lifeCycle_);
      }
      getUnknownFields().writeTo(output);
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      // Fields are counted in the same order and under the same bit checks as writeTo, so the two
      // stay in agreement.
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, lot_);
      }
      for (int i = 0; i < properties_.size(); i++) {
        // A group costs two tag bytes plus its body. Example: Key "a" and Value "b" give a body of
        // 3 + 3 = 6, so the entry takes 8 bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeGroupSize(2, properties_.get(i));
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        // Two bytes when present: one tag byte and one value byte.
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(3, ifNotExists_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // Example: LifeCycle 30 gives 1 tag byte + 1 value byte = 2; -1 gives 1 + 10 = 11.
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(4, lifeCycle_);
      }
      // Unknown fields kept from parsing are included so the size matches what writeTo emits.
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
     * Parses bytes and requires Lot, an initialized Lot and complete Properties entries; otherwise
     * InvalidProtocolBufferException is thrown.
     */
    public static alsario.odps.lot.DDLProtos.CreateTableAs parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    /**
     * Same, with an extension registry passed on to nested parsing.
     */
    public static alsario.odps.lot.DDLProtos.CreateTableAs parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static alsario.odps.lot.DDLProtos.CreateTableAs parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static alsario.odps.lot.DDLProtos.CreateTableAs parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    /**
     * Consumes the stream as one message; not for streams that hold several messages.
     */
    public static alsario.odps.lot.DDLProtos.CreateTableAs parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static alsario.odps.lot.DDLProtos.CreateTableAs parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Length-prefixed read; returns null when the stream ends before another message starts.
     */
    public static alsario.odps.lot.DDLProtos.CreateTableAs parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static alsario.odps.lot.DDLProtos.CreateTableAs parseDelimitedFrom(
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
     * Parses from a CodedInputStream positioned at the message start.
     */
    public static alsario.odps.lot.DDLProtos.CreateTableAs parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static alsario.odps.lot.DDLProtos.CreateTableAs parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * New empty builder on each call.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies the prototype's present fields into a fresh builder.
     */
    public static Builder newBuilder(alsario.odps.lot.DDLProtos.CreateTableAs prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    /**
     * Library hook for a builder nested in a parent builder, so edits notify that parent.
     */
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Builder bits differ from the message: 0x1 Lot, 0x2 means properties_ is a private mutable
     * ArrayList (not presence), 0x4 IfNotExists, 0x8 LifeCycle. Each message field lives either in
     * a plain field or in a field builder (lotBuilder_, propertiesBuilder_), and a non-null field
     * builder takes over from the plain field.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements alsario.odps.lot.DDLProtos.CreateTableAsOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return alsario.odps.lot.DDLProtos.internal_static_alsario_odps_lot_CreateTableAs_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return alsario.odps.lot.DDLProtos.internal_static_alsario_odps_lot_CreateTableAs_fieldAccessorTable;
      }
      
      // Construct using alsario.odps.lot.DDLProtos.CreateTableAs.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      /**
       * Parent-aware constructor; changes here are reported upward via onChanged.
       */
      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the library flag alwaysUseFieldBuilders is set, both message fields are moved into
       * field builders right away.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getLotFieldBuilder();
          getPropertiesFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Each message field is reset in whichever storage is active. For Properties the ownership
       * bit is cleared only on the list path, since the RepeatedFieldBuilder keeps its own
       * ownership state.
       */
      public Builder clear() {
        super.clear();
        if (lotBuilder_ == null) {
          lot_ = alsario.odps.lot.Lot.LogicalOperatorTree.getDefaultInstance();
        } else {
          lotBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        if (propertiesBuilder_ == null) {
          // emptyList is shared and immutable, so the ownership bit is cleared; the next add
          // copies into a new ArrayList.
          properties_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
        } else {
          propertiesBuilder_.clear();
        }
        ifNotExists_ = false;
        bitField0_ = (bitField0_ & ~0x00000004);
        lifeCycle_ = 0;
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }
      
      /**
       * Copies through buildPartial, so an incomplete builder can be cloned; buildPartial freezes
       * the list first, so both builders copy it before their next edit.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return alsario.odps.lot.DDLProtos.CreateTableAs.getDescriptor();
      }
      
      public alsario.odps.lot.DDLProtos.CreateTableAs getDefaultInstanceForType() {
        return alsario.odps.lot.DDLProtos.CreateTableAs.getDefaultInstance();
      }
      
      /**
       * Throws the unchecked UninitializedMessageException when Lot is missing or incomplete or a
       * Properties entry lacks Key or Value.
       */
      public alsario.odps.lot.DDLProtos.CreateTableAs build() {
        alsario.odps.lot.DDLProtos.CreateTableAs result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      /**
       * Parse-path form of build: the same check, reported as InvalidProtocolBufferException.
       */
      private alsario.odps.lot.DDLProtos.CreateTableAs buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        alsario.odps.lot.DDLProtos.CreateTableAs result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      /**
       * Assembles the message from whichever storage each field uses and remaps the builder bits
       * to the message layout.
       */
      public alsario.odps.lot.DDLProtos.CreateTableAs buildPartial() {
        alsario.odps.lot.DDLProtos.CreateTableAs result = new alsario.odps.lot.DDLProtos.CreateTableAs(this);
        // Builder bits 0x1, 0x4, 0x8 become message bits 0x1, 0x2, 0x4. Example: Lot, IfNotExists
        // and LifeCycle set gives builder 0xD and message 0x7. Builder bit 0x2 is not carried
        // over.
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        if (lotBuilder_ == null) {
          result.lot_ = lot_;
        } else {
          // Takes the message from the field builder instead of lot_, which is null while
          // lotBuilder_ is in use.
          result.lot_ = lotBuilder_.build();
        }
        if (propertiesBuilder_ == null) {
          // If the builder owns a mutable list, it is wrapped read-only and the ownership bit
          // cleared; message and builder then share it, and the builder copies before its next
          // change, so later builder edits cannot reach the built message.
          if (((bitField0_ & 0x00000002) == 0x00000002)) {
            properties_ = java.util.Collections.unmodifiableList(properties_);
            bitField0_ = (bitField0_ & ~0x00000002);
          }
          result.properties_ = properties_;
        } else {
          result.properties_ = propertiesBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000002;
        }
        result.ifNotExists_ = ifNotExists_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000004;
        }
        // lifeCycle_ and ifNotExists_ are copied even when absent; the remapped bits decide
        // whether they count.
        result.lifeCycle_ = lifeCycle_;
        result.bitField0_ = to_bitField0_;
        // Records on the superclass that a message was built from this state.
        onBuilt();
        return result;
      }
      
      /**
       * Typed merge for CreateTableAs; other Message types use the superclass's descriptor-based
       * merge.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof alsario.odps.lot.DDLProtos.CreateTableAs) {
          return mergeFrom((alsario.odps.lot.DDLProtos.CreateTableAs)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Skips the default instance by identity. Lot is merged field by field, Properties are
       * appended after existing entries, and a present IfNotExists or LifeCycle overwrites this
       * builder's value.
       */
      public Builder mergeFrom(alsario.odps.lot.DDLProtos.CreateTableAs other) {
        if (other == alsario.odps.lot.DDLProtos.CreateTableAs.getDefaultInstance()) return this;
        if (other.hasLot()) {
          mergeLot(other.getLot());
        }
        // List-storage path: other's entries go after this builder's.
        if (propertiesBuilder_ == null) {
          if (!other.properties_.isEmpty()) {
            // With no entries of its own, the builder shares other's immutable list and clears the
            // ownership bit, so no copy is made until a later edit.
            if (properties_.isEmpty()) {
              properties_ = other.properties_;
              bitField0_ = (bitField0_ & ~0x00000002);
            } else {
              // Copies into a private ArrayList first if the current list is shared, then appends;
              // 2 existing plus 3 merged entries give 5, in that order.
              ensurePropertiesIsMutable();
              properties_.addAll(other.properties_);
            }
            onChanged();
          }
        } else {
          if (!other.properties_.isEmpty()) {
            // An empty field builder is dropped and replaced by other's shared list; it is rebuilt
            // at once only when alwaysUseFieldBuilders is set, and otherwise created lazily on the
            // next builder access.
            if (propertiesBuilder_.isEmpty()) {
              propertiesBuilder_.dispose();
              propertiesBuilder_ = null;
              properties_ = other.properties_;
              bitField0_ = (bitField0_ & ~0x00000002);
              propertiesBuilder_ = 
                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getPropertiesFieldBuilder() : null;
            } else {
              // Non-empty field builder: other's messages are appended to it.
              propertiesBuilder_.addAllMessages(other.properties_);
            }
          }
        }
        // Presence-gated, so an absent IfNotExists in other leaves this builder's value unchanged.
        if (other.hasIfNotExists()) {
          setIfNotExists(other.getIfNotExists());
        }
        if (other.hasLifeCycle()) {
          setLifeCycle(other.getLifeCycle());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Builder-side check, recomputed per call: Lot present and initialized, and every Properties
       * entry complete.
       */
      public final boolean isInitialized() {
        if (!hasLot()) {
          
          return false;
        }
        if (!getLot().isInitialized()) {
          
          return false;
        }
        for (int i = 0; i < getPropertiesCount(); i++) {
          if (!getProperties(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }
      
      /**
       * Reads tags until 0 or an end-group tag. Field 1 merges into any Lot already present, field
       * 2 arrives as groups appended one by one, and fields 3 and 4 overwrite. Anything else goes
       * to unknown fields.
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
            // Tag 10 (field 1, wire type 2). The sub-builder starts from the current Lot, so a Lot
            // seen twice in the input is merged rather than replaced.
            case 10: {
              alsario.odps.lot.Lot.LogicalOperatorTree.Builder subBuilder = alsario.odps.lot.Lot.LogicalOperatorTree.newBuilder();
              if (hasLot()) {
                subBuilder.mergeFrom(getLot());
              }
              input.readMessage(subBuilder, extensionRegistry);
              // buildPartial keeps a nested Lot that lacks required fields from throwing here;
              // buildParsed checks the whole message at the end.
              setLot(subBuilder.buildPartial());
              break;
            }
            // Tag 19 is field 2 with start-group wire type 3 (2 << 3 | 3). readGroup reads until
            // the matching end-group tag 20.
            case 19: {
              alsario.odps.lot.DDLProtos.CreateTableAs.Properties.Builder subBuilder = alsario.odps.lot.DDLProtos.CreateTableAs.Properties.newBuilder();
              input.readGroup(2, subBuilder, extensionRegistry);
              // Each group becomes a new entry, even if an equal one is already in the list.
              addProperties(subBuilder.buildPartial());
              break;
            }
            // Tag 24 is field 3 as a varint (3 << 3 | 0).
            case 24: {
              bitField0_ |= 0x00000004;
              ifNotExists_ = input.readBool();
              break;
            }
            // Tag 32 is field 4 as a varint (4 << 3 | 0).
            case 32: {
              bitField0_ |= 0x00000008;
              lifeCycle_ = input.readInt32();
              break;
            }
          }
        }
      }
      
      /**
       * Bit layout 0x1 Lot, 0x2 list ownership, 0x4 IfNotExists, 0x8 LifeCycle, as described on
       * the class.
       */
      private int bitField0_;
      /**
       * Plain storage for Lot; set to null once getLotFieldBuilder hands the value to lotBuilder_.
       */
      private alsario.odps.lot.Lot.LogicalOperatorTree lot_ = alsario.odps.lot.Lot.LogicalOperatorTree.getDefaultInstance();
      /**
       * Lazily created field builder for Lot; once it is non-null, the Lot accessors below go
       * through it.
       */
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.Lot.LogicalOperatorTree, alsario.odps.lot.Lot.LogicalOperatorTree.Builder, alsario.odps.lot.Lot.LogicalOperatorTreeOrBuilder> lotBuilder_;
      public boolean hasLot() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Returns from whichever storage is active; when Lot is absent this is the default tree.
       */
      public alsario.odps.lot.Lot.LogicalOperatorTree getLot() {
        if (lotBuilder_ == null) {
          return lot_;
        } else {
          return lotBuilder_.getMessage();
        }
      }
      /**
       * Replaces Lot and sets bit 0x1. On the plain path null is rejected with
       * NullPointerException; on the builder path the field builder takes the value.
       */
      public Builder setLot(alsario.odps.lot.Lot.LogicalOperatorTree value) {
        if (lotBuilder_ == null) {
          if (value == null) {
    throw new NullPointerException();
  }
  lot_ = value;
          onChanged();
        } else {
          lotBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * Stores builderForValue.build(), a snapshot; later changes to that builder are not seen
       * here.
       */
      public Builder setLot(
          alsario.odps.lot.Lot.LogicalOperatorTree.Builder builderForValue) {
        if (lotBuilder_ == null) {
          lot_ = builderForValue.build();
          onChanged();
        } else {
          lotBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * If a non-default Lot is already set, value is merged into a copy of it; otherwise value is
       * taken as is. Bit 0x1 ends up set either way, so merging the default tree still marks Lot
       * present.
       */
      public Builder mergeLot(alsario.odps.lot.Lot.LogicalOperatorTree value) {
        if (lotBuilder_ == null) {
          if (((bitField0_ & 0x00000001) == 0x00000001) &&
              lot_ != alsario.odps.lot.Lot.LogicalOperatorTree.getDefaultInstance()) {
            lot_ =
              alsario.odps.lot.Lot.LogicalOperatorTree.newBuilder(lot_).mergeFrom(value).buildPartial();
          } else {
            lot_ = value;
          }
          onChanged();
        } else {
          lotBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * Resets to the default tree in the active storage and clears bit 0x1.
       */
      public Builder clearLot() {
        if (lotBuilder_ == null) {
          lot_ = alsario.odps.lot.Lot.LogicalOperatorTree.getDefaultInstance();
          onChanged();
        } else {
          lotBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }
      /**
       * Marks Lot present before returning a mutable nested builder, and switches Lot to
       * field-builder storage for the rest of this builder's life.
       */
      public alsario.odps.lot.Lot.LogicalOperatorTree.Builder getLotBuilder() {
        bitField0_ |= 0x00000001;
        onChanged();
        return getLotFieldBuilder().getBuilder();
      }
      /**
       * Gives read access without forcing the switch to a field builder.
       */
      public alsario.odps.lot.Lot.LogicalOperatorTreeOrBuilder getLotOrBuilder() {
        if (lotBuilder_ != null) {
          return lotBuilder_.getMessageOrBuilder();
        } else {
          return lot_;
        }
      }
      /**
       * One-way handover: the current lot_ seeds the field builder, then lot_ is nulled so the two
       * stores cannot diverge. isClean passes this builder's clean state along for change
       * notification.
       */
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.Lot.LogicalOperatorTree, alsario.odps.lot.Lot.LogicalOperatorTree.Builder, alsario.odps.lot.Lot.LogicalOperatorTreeOrBuilder> 
          getLotFieldBuilder() {
        if (lotBuilder_ == null) {
          lotBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.lot.Lot.LogicalOperatorTree, alsario.odps.lot.Lot.LogicalOperatorTree.Builder, alsario.odps.lot.Lot.LogicalOperatorTreeOrBuilder>(
                  lot_,
                  getParentForChildren(),
                  isClean());
          lot_ = null;
        }
        return lotBuilder_;
      }
      
      /**
       * Starts as the shared immutable empty list with the ownership bit clear.
       */
      private java.util.List<alsario.odps.lot.DDLProtos.CreateTableAs.Properties> properties_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write guard: when bit 0x2 is clear the list may be shared with a built message or
       * another builder, so it is copied into a new ArrayList and the bit set. Each in-place list
       * change below calls this first.
       */
      private void ensurePropertiesIsMutable() {
        if (!((bitField0_ & 0x00000002) == 0x00000002)) {
          properties_ = new java.util.ArrayList<alsario.odps.lot.DDLProtos.CreateTableAs.Properties>(properties_);
          bitField0_ |= 0x00000002;
         }
      }
      
      /**
       * Lazily created repeated-field builder; once non-null it replaces properties_, which is
       * then null.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          alsario.odps.lot.DDLProtos.CreateTableAs.Properties, alsario.odps.lot.DDLProtos.CreateTableAs.Properties.Builder, alsario.odps.lot.DDLProtos.CreateTableAs.PropertiesOrBuilder> propertiesBuilder_;
      /**
       * Read-only view of the current list rather than a copy; on the field-builder path the field
       * builder supplies the list.
       */
      public java.util.List<alsario.odps.lot.DDLProtos.CreateTableAs.Properties> getPropertiesList() {
        if (propertiesBuilder_ == null) {
          return java.util.Collections.unmodifiableList(properties_);
        } else {
          return propertiesBuilder_.getMessageList();
        }
      }
      public int getPropertiesCount() {
        if (propertiesBuilder_ == null) {
          return properties_.size();
        } else {
          return propertiesBuilder_.getCount();
        }
      }
      /**
       * An index outside 0..count-1 throws IndexOutOfBoundsException from the list.
       */
      public alsario.odps.lot.DDLProtos.CreateTableAs.Properties getProperties(int index) {
        if (propertiesBuilder_ == null) {
          return properties_.get(index);
        } else {
          return propertiesBuilder_.getMessage(index);
        }
      }
      /**
       * Replaces the entry at index; null is rejected on the list path, and an index outside the
       * list throws from List.set.
       */
      public Builder setProperties(
          int index, alsario.odps.lot.DDLProtos.CreateTableAs.Properties value) {
        if (propertiesBuilder_ == null) {
          if (value == null) {
    throw new NullPointerException();
  }
  ensurePropertiesIsMutable();
          properties_.set(index, value);
          onChanged();
        } else {
          propertiesBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * Stores builderForValue.build() at index, a snapshot of that builder at call time.
       */
      public Builder setProperties(
          int index, alsario.odps.lot.DDLProtos.CreateTableAs.Properties.Builder builderForValue) {
        if (propertiesBuilder_ == null) {
          ensurePropertiesIsMutable();
          properties_.set(index, builderForValue.build());
          onChanged();
        } else {
          propertiesBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends at the end; null is rejected with NullPointerException on the list path.
       */
      public Builder addProperties(alsario.odps.lot.DDLProtos.CreateTableAs.Properties value) {
        if (propertiesBuilder_ == null) {
          if (value == null) {
    throw new NullPointerException();
  }
  ensurePropertiesIsMutable();
          properties_.add(value);
          onChanged();
        } else {
          propertiesBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * Inserts at index and shifts later entries right; index may equal the count to append.
       */
      public Builder addProperties(
          int index, alsario.odps.lot.DDLProtos.CreateTableAs.Properties value) {
        if (propertiesBuilder_ == null) {
          if (value == null) {
    throw new NullPointerException();
  }
  ensurePropertiesIsMutable();
          properties_.add(index, value);
          onChanged();
        } else {
          propertiesBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * Appends a snapshot built from builderForValue.
       */
      public Builder addProperties(
          alsario.odps.lot.DDLProtos.CreateTableAs.Properties.Builder builderForValue) {
        if (propertiesBuilder_ == null) {
          ensurePropertiesIsMutable();
          properties_.add(builderForValue.build());
          onChanged();
        } else {
          propertiesBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public Builder addProperties(
          int index, alsario.odps.lot.DDLProtos.CreateTableAs.Properties.Builder builderForValue) {
        if (propertiesBuilder_ == null) {
          ensurePropertiesIsMutable();
          properties_.add(index, builderForValue.build());
          onChanged();
        } else {
          propertiesBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends the values in iteration order after making the list private; on the field-builder
       * path they go to propertiesBuilder_.
       */
      public Builder addAllProperties(
          java.lang.Iterable<? extends alsario.odps.lot.DDLProtos.CreateTableAs.Properties> values) {
        if (propertiesBuilder_ == null) {
          ensurePropertiesIsMutable();
          super.addAll(values, properties_);
          onChanged();
        } else {
          propertiesBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * On the list path the list becomes the shared empty list and the ownership bit is cleared.
       */
      public Builder clearProperties() {
        if (propertiesBuilder_ == null) {
          properties_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
          onChanged();
        } else {
          propertiesBuilder_.clear();
        }
        return this;
      }
      /**
       * Removes the entry at index and shifts later entries left.
       */
      public Builder removeProperties(int index) {
        if (propertiesBuilder_ == null) {
          ensurePropertiesIsMutable();
          properties_.remove(index);
          onChanged();
        } else {
          propertiesBuilder_.remove(index);
        }
        return this;
      }
      /**
       * Returns a live nested builder for the entry at index, switching Properties to
       * field-builder storage.
       */
      public alsario.odps.lot.DDLProtos.CreateTableAs.Properties.Builder getPropertiesBuilder(
          int index) {
        return getPropertiesFieldBuilder().getBuilder(index);
      }
      /**
       * Read access by index without forcing the switch to a field builder.
       */
      public alsario.odps.lot.DDLProtos.CreateTableAs.PropertiesOrBuilder getPropertiesOrBuilder(
          int index) {
        if (propertiesBuilder_ == null) {
          return properties_.get(index);  } else {
          return propertiesBuilder_.getMessageOrBuilder(index);
        }
      }
      public java.util.List<? extends alsario.odps.lot.DDLProtos.CreateTableAs.PropertiesOrBuilder> 
           getPropertiesOrBuilderList() {
        if (propertiesBuilder_ != null) {
          return propertiesBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(properties_);
        }
      }
      /**
       * Appends a builder seeded from the default Properties. Its Key and Value start unset, so
       * build() on this CreateTableAs fails until both are filled in.
       */
      public alsario.odps.lot.DDLProtos.CreateTableAs.Properties.Builder addPropertiesBuilder() {
        return getPropertiesFieldBuilder().addBuilder(
            alsario.odps.lot.DDLProtos.CreateTableAs.Properties.getDefaultInstance());
      }
      public alsario.odps.lot.DDLProtos.CreateTableAs.Properties.Builder addPropertiesBuilder(
          int index) {
        return getPropertiesFieldBuilder().addBuilder(
            index, alsario.odps.lot.DDLProtos.CreateTableAs.Properties.getDefaultInstance());
      }
      public java.util.List<alsario.odps.lot.DDLProtos.CreateTableAs.Properties.Builder> 
           getPropertiesBuilderList() {
        return getPropertiesFieldBuilder().getBuilderList();
      }
      /**
       * One-way handover like getLotFieldBuilder. The ownership bit tells the field builder
       * whether it may change properties_ in place or must copy it first; properties_ is nulled
       * afterwards.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          alsario.odps.lot.DDLProtos.CreateTableAs.Properties, alsario.odps.lot.DDLProtos.CreateTableAs.Properties.Builder, alsario.odps.lot.DDLProtos.CreateTableAs.PropertiesOrBuilder> 
          getPropertiesFieldBuilder() {
        if (propertiesBuilder_ == null) {
          propertiesBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              alsario.odps.lot.DDLProtos.CreateTableAs.Properties, alsario.odps.lot.DDLProtos.CreateTableAs.Properties.Builder, alsario.odps.lot.DDLProtos.CreateTableAs.PropertiesOrBuilder>(
                  properties_,
                  ((bitField0_ & 0x00000002) == 0x00000002),
                  getParentForChildren(),
                  isClean());
          properties_ = null;
        }
        return propertiesBuilder_;
      }
      
      /**
       * Defaults to false.
       */
      private boolean ifNotExists_ ;
      public boolean hasIfNotExists() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public boolean getIfNotExists() {
        return ifNotExists_;
      }
      /**
       * Sets bit 0x4 even for false, so the field is written as an explicit false.
       */
      public Builder setIfNotExists(boolean value) {
        bitField0_ |= 0x00000004;
        ifNotExists_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears bit 0x4 and restores false; the field is then left out on write.
       */
      public Builder clearIfNotExists() {
        bitField0_ = (bitField0_ & ~0x00000004);
        ifNotExists_ = false;
        onChanged();
        return this;
      }
      
      /**
       * Defaults to 0.
       */
      private int lifeCycle_ ;
      public boolean hasLifeCycle() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public int getLifeCycle() {
        return lifeCycle_;
      }
      /**
       * Any int is accepted as given; sets bit 0x8.
       */
      public Builder setLifeCycle(int value) {
        bitField0_ |= 0x00000008;
        lifeCycle_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears bit 0x8 and restores 0.
       */
      public Builder clearLifeCycle() {
        bitField0_ = (bitField0_ & ~0x00000008);
        lifeCycle_ = 0;
        onChanged();
        return this;
      }
      
    }
    
    static {
      // Shared default CreateTableAs; initFields points lot_ at the LogicalOperatorTree default
      // and properties_ at the empty list.
      defaultInstance = new CreateTableAs(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * Read-only view implemented by both CreateTableAs and its Builder.
   */
  public interface CreateTableAsOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
    boolean hasLot();
    alsario.odps.lot.Lot.LogicalOperatorTree getLot();
    alsario.odps.lot.Lot.LogicalOperatorTreeOrBuilder getLotOrBuilder();
    
    java.util.List<alsario.odps.lot.DDLProtos.CreateTableAs.Properties> 
        getPropertiesList();
    alsario.odps.lot.DDLProtos.CreateTableAs.Properties getProperties(int index);
    int getPropertiesCount();
    java.util.List<? extends alsario.odps.lot.DDLProtos.CreateTableAs.PropertiesOrBuilder> 
        getPropertiesOrBuilderList();
    alsario.odps.lot.DDLProtos.CreateTableAs.PropertiesOrBuilder getPropertiesOrBuilder(
        int index);
    
    boolean hasIfNotExists();
    boolean getIfNotExists();
    
    boolean hasLifeCycle();
    int getLifeCycle();
  }
  /**
   * Immutable CreateViewAs message: a required LogicalOperatorTree (field 1) and required strings
   * Project (field 2) and Name (field 3). All three must be set for isInitialized to hold.
   */
  public static final class CreateViewAs extends
      com.google.protobuf.GeneratedMessage
      implements alsario.odps.lot.DDLProtos.CreateViewAsOrBuilder {
    // Use CreateViewAs.newBuilder() to construct.
    private CreateViewAs(Builder builder) {
      super(builder);
    }
    private CreateViewAs(boolean noInit) {}
    private static final CreateViewAs defaultInstance;
    public static CreateViewAs getDefaultInstance() {
      return defaultInstance;
    }
    public CreateViewAs getDefaultInstanceForType() {
      return defaultInstance;
    }
    public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
      return alsario.odps.lot.DDLProtos.internal_static_alsario_odps_lot_CreateViewAs_descriptor;
    }
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
      return alsario.odps.lot.DDLProtos.internal_static_alsario_odps_lot_CreateViewAs_fieldAccessorTable;
    }
    /**
     * Presence bits 0x1 Lot, 0x2 Project, 0x4 Name; the builder uses the same layout.
     */
    private int bitField0_;
    public static final int LOT_FIELD_NUMBER = 1;
    /**
     * Holds the default tree when Lot is absent.
     */
    private alsario.odps.lot.Lot.LogicalOperatorTree lot_;
    public boolean hasLot() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public alsario.odps.lot.Lot.LogicalOperatorTree getLot() {
      return lot_;
    }
    public alsario.odps.lot.Lot.LogicalOperatorTreeOrBuilder getLotOrBuilder() {
      return lot_;
    }
    public static final int PROJECT_FIELD_NUMBER = 2;
    /**
     * String or raw ByteString, converted lazily by getProject and getProjectBytes.
     */
    private java.lang.Object project_;
    public boolean hasProject() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * Decodes bytes as UTF-8 and caches the String only when the bytes are valid UTF-8.
     */
    public String getProject() {
      java.lang.Object ref = project_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          project_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes and caches the UTF-8 bytes for sizing and writing.
     */
    private com.google.protobuf.ByteString getProjectBytes() {
      java.lang.Object ref = project_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        project_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    public static final int NAME_FIELD_NUMBER = 3;
    /**
     * Same storage scheme as project_.
     */
    private java.lang.Object name_;
    public boolean hasName() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * Same lazy decode as getProject.
     */
    public String getName() {
      java.lang.Object ref = name_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          name_ = s;
        }
        return s;
      }
    }
    /**
     * Same encode-and-cache as getProjectBytes.
     */
    private com.google.protobuf.ByteString getNameBytes() {
      java.lang.Object ref = name_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        name_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * Defaults for the default instance; no presence bit is set.
     */
    private void initFields() {
      lot_ = alsario.odps.lot.Lot.LogicalOperatorTree.getDefaultInstance();
      project_ = "";
      name_ = "";
    }
    private byte memoizedIsInitialized = -1;
    /**
     * Presence of Lot, Project and Name is checked before Lot's own initialization; an empty
     * Project that was set passes.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      if (!hasLot()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasProject()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasName()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!getLot().isInitialized()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size cache first; the result is unused here.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeMessage(1, lot_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        // Example: Project "p1" writes tag 18, length 2 and two bytes, 4 in all.
        output.writeBytes(2, getProjectBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeBytes(3, getNameBytes());
      }
      getUnknownFields().writeTo(output);
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      // Same field order and bit checks as writeTo. Example: Project "p1" and Name "v" add 4 + 3 =
      // 7 bytes to the Lot entry.
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, lot_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(2, getProjectBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(3, getNameBytes());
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
     * Parses and rejects input that lacks Lot, Project or Name.
     */
    public static alsario.odps.lot.DDLProtos.CreateViewAs parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static alsario.odps.lot.DDLProtos.CreateViewAs parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static alsario.odps.lot.DDLProtos.CreateViewAs parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static alsario.odps.lot.DDLProtos.CreateViewAs parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static alsario.odps.lot.DDLProtos.CreateViewAs parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static alsario.odps.lot.DDLProtos.CreateViewAs parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Returns null when the stream is at its end before a length prefix.
     */
    public static alsario.odps.lot.DDLProtos.CreateViewAs parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static alsario.odps.lot.DDLProtos.CreateViewAs parseDelimitedFrom(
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
    public static alsario.odps.lot.DDLProtos.CreateViewAs parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static alsario.odps.lot.DDLProtos.CreateViewAs parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(alsario.odps.lot.DDLProtos.CreateViewAs prototype) {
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
     * Mutable builder for CreateViewAs; presence bits match the message (0x1, 0x2, 0x4), and Lot
     * lives in lot_ or, once created, lotBuilder_.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements alsario.odps.lot.DDLProtos.CreateViewAsOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return alsario.odps.lot.DDLProtos.internal_static_alsario_odps_lot_CreateViewAs_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return alsario.odps.lot.DDLProtos.internal_static_alsario_odps_lot_CreateViewAs_fieldAccessorTable;
      }
      
      // Construct using alsario.odps.lot.DDLProtos.CreateViewAs.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * With the library flag alwaysUseFieldBuilders set, Lot moves to a field builder at
       * construction.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getLotFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets Lot in its active storage and both strings to "", clearing bits 0x1, 0x2 and 0x4.
       */
      public Builder clear() {
        super.clear();
        if (lotBuilder_ == null) {
          lot_ = alsario.odps.lot.Lot.LogicalOperatorTree.getDefaultInstance();
        } else {
          lotBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        project_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        name_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }
      
      /**
       * Works on an incomplete builder, since it goes through buildPartial.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return alsario.odps.lot.DDLProtos.CreateViewAs.getDescriptor();
      }
      
      public alsario.odps.lot.DDLProtos.CreateViewAs getDefaultInstanceForType() {
        return alsario.odps.lot.DDLProtos.CreateViewAs.getDefaultInstance();
      }
      
      /**
       * Throws the unchecked UninitializedMessageException if any of the three required fields is
       * missing or Lot is incomplete.
       */
      public alsario.odps.lot.DDLProtos.CreateViewAs build() {
        alsario.odps.lot.DDLProtos.CreateViewAs result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      /**
       * Parse-path check that reports the same failure as InvalidProtocolBufferException.
       */
      private alsario.odps.lot.DDLProtos.CreateViewAs buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        alsario.odps.lot.DDLProtos.CreateViewAs result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      /**
       * Bits are copied unchanged; builder 0x5 (Lot and Name) gives message 0x5.
       */
      public alsario.odps.lot.DDLProtos.CreateViewAs buildPartial() {
        alsario.odps.lot.DDLProtos.CreateViewAs result = new alsario.odps.lot.DDLProtos.CreateViewAs(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        if (lotBuilder_ == null) {
          result.lot_ = lot_;
        } else {
          result.lot_ = lotBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.project_ = project_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.name_ = name_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof alsario.odps.lot.DDLProtos.CreateViewAs) {
          return mergeFrom((alsario.odps.lot.DDLProtos.CreateViewAs)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Skips the default instance; merges Lot, and a present Project or Name replaces this
       * builder's value.
       */
      public Builder mergeFrom(alsario.odps.lot.DDLProtos.CreateViewAs other) {
        if (other == alsario.odps.lot.DDLProtos.CreateViewAs.getDefaultInstance()) return this;
        if (other.hasLot()) {
          mergeLot(other.getLot());
        }
        if (other.hasProject()) {
          setProject(other.getProject());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Recomputed per call; same rules as the message's isInitialized.
       */
      public final boolean isInitialized() {
        if (!hasLot()) {
          
          return false;
        }
        if (!hasProject()) {
          
          return false;
        }
        if (!hasName()) {
          
          return false;
        }
        if (!getLot().isInitialized()) {
          
          return false;
        }
        return true;
      }
      
      /**
       * Tag loop: 10 merges into any Lot already present, 18 and 26 store raw bytes for Project
       * and Name, and other tags go to unknown fields.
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
            // The sub-builder is seeded with the current Lot so repeated occurrences merge.
            case 10: {
              alsario.odps.lot.Lot.LogicalOperatorTree.Builder subBuilder = alsario.odps.lot.Lot.LogicalOperatorTree.newBuilder();
              if (hasLot()) {
                subBuilder.mergeFrom(getLot());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setLot(subBuilder.buildPartial());
              break;
            }
            // Tag 18 (field 2, wire type 2); bytes stay raw until getProject decodes them.
            case 18: {
              bitField0_ |= 0x00000002;
              project_ = input.readBytes();
              break;
            }
            // Tag 26 (field 3, wire type 2).
            case 26: {
              bitField0_ |= 0x00000004;
              name_ = input.readBytes();
              break;
            }
          }
        }
      }
      
      private int bitField0_;
      /**
       * Plain storage for Lot, nulled when getLotFieldBuilder takes over.
       */
      private alsario.odps.lot.Lot.LogicalOperatorTree lot_ = alsario.odps.lot.Lot.LogicalOperatorTree.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.Lot.LogicalOperatorTree, alsario.odps.lot.Lot.LogicalOperatorTree.Builder, alsario.odps.lot.Lot.LogicalOperatorTreeOrBuilder> lotBuilder_;
      public boolean hasLot() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public alsario.odps.lot.Lot.LogicalOperatorTree getLot() {
        if (lotBuilder_ == null) {
          return lot_;
        } else {
          return lotBuilder_.getMessage();
        }
      }
      /**
       * Replaces Lot; bit 0x1 is set after either storage path.
       */
      public Builder setLot(alsario.odps.lot.Lot.LogicalOperatorTree value) {
        if (lotBuilder_ == null) {
          if (value == null) {
    throw new NullPointerException();
  }
  lot_ = value;
          onChanged();
        } else {
          lotBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      public Builder setLot(
          alsario.odps.lot.Lot.LogicalOperatorTree.Builder builderForValue) {
        if (lotBuilder_ == null) {
          lot_ = builderForValue.build();
          onChanged();
        } else {
          lotBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * Merges into an existing non-default Lot, otherwise takes value directly; bit 0x1 is set in
       * both cases.
       */
      public Builder mergeLot(alsario.odps.lot.Lot.LogicalOperatorTree value) {
        if (lotBuilder_ == null) {
          if (((bitField0_ & 0x00000001) == 0x00000001) &&
              lot_ != alsario.odps.lot.Lot.LogicalOperatorTree.getDefaultInstance()) {
            lot_ =
              alsario.odps.lot.Lot.LogicalOperatorTree.newBuilder(lot_).mergeFrom(value).buildPartial();
          } else {
            lot_ = value;
          }
          onChanged();
        } else {
          lotBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * Resets Lot to the default tree and clears bit 0x1.
       */
      public Builder clearLot() {
        if (lotBuilder_ == null) {
          lot_ = alsario.odps.lot.Lot.LogicalOperatorTree.getDefaultInstance();
          onChanged();
        } else {
          lotBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }
      /**
       * Marks Lot present and returns a mutable nested builder; storage switches to lotBuilder_
       * from then on.
       */
      public alsario.odps.lot.Lot.LogicalOperatorTree.Builder getLotBuilder() {
        bitField0_ |= 0x00000001;
        onChanged();
        return getLotFieldBuilder().getBuilder();
      }
      public alsario.odps.lot.Lot.LogicalOperatorTreeOrBuilder getLotOrBuilder() {
        if (lotBuilder_ != null) {
          return lotBuilder_.getMessageOrBuilder();
        } else {
          return lot_;
        }
      }
      /**
       * Hands lot_ to a new field builder and nulls lot_; a later call returns the same field
       * builder.
       */
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.Lot.LogicalOperatorTree, alsario.odps.lot.Lot.LogicalOperatorTree.Builder, alsario.odps.lot.Lot.LogicalOperatorTreeOrBuilder> 
          getLotFieldBuilder() {
        if (lotBuilder_ == null) {
          lotBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.lot.Lot.LogicalOperatorTree, alsario.odps.lot.Lot.LogicalOperatorTree.Builder, alsario.odps.lot.Lot.LogicalOperatorTreeOrBuilder>(
                  lot_,
                  getParentForChildren(),
                  isClean());
          lot_ = null;
        }
        return lotBuilder_;
      }
      
      /**
       * Starts as ""; a String after setProject, or a ByteString after parsing.
       */
      private java.lang.Object project_ = "";
      public boolean hasProject() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * Decodes and caches unconditionally, unlike CreateViewAs.getProject.
       */
      public String getProject() {
        java.lang.Object ref = project_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          project_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * Rejects null; an empty string is accepted and marks Project present.
       */
      public Builder setProject(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        project_ = value;
        onChanged();
        return this;
      }
      /**
       * Resets to the default instance's "" and clears bit 0x2.
       */
      public Builder clearProject() {
        bitField0_ = (bitField0_ & ~0x00000002);
        project_ = getDefaultInstance().getProject();
        onChanged();
        return this;
      }
      /**
       * Package-private raw-bytes setter; decoding is left to getProject.
       */
      void setProject(com.google.protobuf.ByteString value) {
        bitField0_ |= 0x00000002;
        project_ = value;
        onChanged();
      }
      
      private java.lang.Object name_ = "";
      public boolean hasName() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * Same unconditional decode-and-cache as getProject on this builder.
       */
      public String getName() {
        java.lang.Object ref = name_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          name_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * Rejects null; sets bit 0x4.
       */
      public Builder setName(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        name_ = value;
        onChanged();
        return this;
      }
      /**
       * Restores "" and clears bit 0x4.
       */
      public Builder clearName() {
        bitField0_ = (bitField0_ & ~0x00000004);
        name_ = getDefaultInstance().getName();
        onChanged();
        return this;
      }
      /**
       * Raw-bytes Name setter, package-private.
       */
      void setName(com.google.protobuf.ByteString value) {
        bitField0_ |= 0x00000004;
        name_ = value;
        onChanged();
      }
      
    }
    
    static {
      // Shared default CreateViewAs with the default tree and empty strings, no bits set.
      defaultInstance = new CreateViewAs(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * Read-only view shared by CreateViewAs and its Builder.
   */
  public interface CreateViewAsOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
    boolean hasLot();
    alsario.odps.lot.Lot.LogicalOperatorTree getLot();
    alsario.odps.lot.Lot.LogicalOperatorTreeOrBuilder getLotOrBuilder();
    
    boolean hasProject();
    String getProject();
    
    boolean hasName();
    String getName();
  }
  /**
   * Immutable DDL message with nine optional message fields numbered 1 to 9. Nothing is required
   * at this level, and the code places no limit on how many are set together; isInitialized checks
   * only the ones present.
   */
  public static final class DDL extends
      com.google.protobuf.GeneratedMessage
      implements alsario.odps.lot.DDLProtos.DDLOrBuilder {
    // Use DDL.newBuilder() to construct.
    private DDL(Builder builder) {
      super(builder);
    }
    private DDL(boolean noInit) {}
    private static final DDL defaultInstance;
    public static DDL getDefaultInstance() {
      return defaultInstance;
    }
    public DDL getDefaultInstanceForType() {
      return defaultInstance;
    }
    public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
      return alsario.odps.lot.DDLProtos.internal_static_alsario_odps_lot_DDL_descriptor;
    }
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
      return alsario.odps.lot.DDLProtos.internal_static_alsario_odps_lot_DDL_fieldAccessorTable;
    }
    /**
     * One bit per field, bit = 1 << (fieldNumber - 1): CreateTable 0x1 through CreateTempTable
     * 0x100; DropTable, field 4, is 0x8. The builder uses the same layout.
     */
    private int bitField0_;
    public static final int CREATETABLE_FIELD_NUMBER = 1;
    /**
     * Type from the package alsario.odps, whose holder class is also named DDLProtos; full
     * qualification keeps it apart from this class.
     */
    private alsario.odps.DDLProtos.CreateTable createTable_;
    public boolean hasCreateTable() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Holds the default CreateTable when the field is absent; check hasCreateTable for presence.
     */
    public alsario.odps.DDLProtos.CreateTable getCreateTable() {
      return createTable_;
    }
    public alsario.odps.DDLProtos.CreateTableOrBuilder getCreateTableOrBuilder() {
      return createTable_;
    }
    public static final int CREATETABLEAS_FIELD_NUMBER = 2;
    /**
     * The CreateTableAs type defined in this file.
     */
    private alsario.odps.lot.DDLProtos.CreateTableAs createTableAs_;
    public boolean hasCreateTableAs() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public alsario.odps.lot.DDLProtos.CreateTableAs getCreateTableAs() {
      return createTableAs_;
    }
    public alsario.odps.lot.DDLProtos.CreateTableAsOrBuilder getCreateTableAsOrBuilder() {
      return createTableAs_;
    }
    public static final int CREATETABLELIKE_FIELD_NUMBER = 3;
    private alsario.odps.DDLProtos.CreateTableLike createTableLike_;
    public boolean hasCreateTableLike() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public alsario.odps.DDLProtos.CreateTableLike getCreateTableLike() {
      return createTableLike_;
    }
    public alsario.odps.DDLProtos.CreateTableLikeOrBuilder getCreateTableLikeOrBuilder() {
      return createTableLike_;
    }
    public static final int DROPTABLE_FIELD_NUMBER = 4;
    private alsario.odps.DDLProtos.DropTable dropTable_;
    public boolean hasDropTable() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public alsario.odps.DDLProtos.DropTable getDropTable() {
      return dropTable_;
    }
    public alsario.odps.DDLProtos.DropTableOrBuilder getDropTableOrBuilder() {
      return dropTable_;
    }
    public static final int CREATEVIEWAS_FIELD_NUMBER = 5;
    private alsario.odps.lot.DDLProtos.CreateViewAs createViewAs_;
    public boolean hasCreateViewAs() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public alsario.odps.lot.DDLProtos.CreateViewAs getCreateViewAs() {
      return createViewAs_;
    }
    public alsario.odps.lot.DDLProtos.CreateViewAsOrBuilder getCreateViewAsOrBuilder() {
      return createViewAs_;
    }
    public static final int CREATESTREAMTABLE_FIELD_NUMBER = 6;
    private alsario.odps.DDLProtos.CreateStreamTable createStreamTable_;
    public boolean hasCreateStreamTable() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public alsario.odps.DDLProtos.CreateStreamTable getCreateStreamTable() {
      return createStreamTable_;
    }
    public alsario.odps.DDLProtos.CreateStreamTableOrBuilder getCreateStreamTableOrBuilder() {
      return createStreamTable_;
    }
    public static final int CREATEDIMENSIONTABLE_FIELD_NUMBER = 7;
    private alsario.odps.DDLProtos.CreateDimensionTable createDimensionTable_;
    public boolean hasCreateDimensionTable() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public alsario.odps.DDLProtos.CreateDimensionTable getCreateDimensionTable() {
      return createDimensionTable_;
    }
    public alsario.odps.DDLProtos.CreateDimensionTableOrBuilder getCreateDimensionTableOrBuilder() {
      return createDimensionTable_;
    }
    public static final int CREATERESULTTABLE_FIELD_NUMBER = 8;
    private alsario.odps.DDLProtos.CreateResultTable createResultTable_;
    public boolean hasCreateResultTable() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public alsario.odps.DDLProtos.CreateResultTable getCreateResultTable() {
      return createResultTable_;
    }
    public alsario.odps.DDLProtos.CreateResultTableOrBuilder getCreateResultTableOrBuilder() {
      return createResultTable_;
    }
    public static final int CREATETEMPTABLE_FIELD_NUMBER = 9;
    private alsario.odps.DDLProtos.CreateTempTable createTempTable_;
    public boolean hasCreateTempTable() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    public alsario.odps.DDLProtos.CreateTempTable getCreateTempTable() {
      return createTempTable_;
    }
    public alsario.odps.DDLProtos.CreateTempTableOrBuilder getCreateTempTableOrBuilder() {
      return createTempTable_;
    }
    /**
     * Points each field at its type's default instance so getters of absent fields return non-null
     * defaults.
     */
    private void initFields() {
      createTable_ = alsario.odps.DDLProtos.CreateTable.getDefaultInstance();
      createTableAs_ = alsario.odps.lot.DDLProtos.CreateTableAs.getDefaultInstance();
      createTableLike_ = alsario.odps.DDLProtos.CreateTableLike.getDefaultInstance();
      dropTable_ = alsario.odps.DDLProtos.DropTable.getDefaultInstance();
      createViewAs_ = alsario.odps.lot.DDLProtos.CreateViewAs.getDefaultInstance();
      createStreamTable_ = alsario.odps.DDLProtos.CreateStreamTable.getDefaultInstance();
      createDimensionTable_ = alsario.odps.DDLProtos.CreateDimensionTable.getDefaultInstance();
      createResultTable_ = alsario.odps.DDLProtos.CreateResultTable.getDefaultInstance();
      createTempTable_ = alsario.odps.DDLProtos.CreateTempTable.getDefaultInstance();
    }
    private byte memoizedIsInitialized = -1;
    /**
     * An absent field is not checked, so an empty DDL is initialized; a present one must itself be
     * initialized. The result is cached.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      if (hasCreateTable()) {
        if (!getCreateTable().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasCreateTableAs()) {
        if (!getCreateTableAs().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasCreateTableLike()) {
        if (!getCreateTableLike().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasDropTable()) {
        if (!getDropTable().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasCreateViewAs()) {
        if (!getCreateViewAs().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasCreateStreamTable()) {
        if (!getCreateStreamTable().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasCreateDimensionTable()) {
        if (!getCreateDimensionTable().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasCreateResultTable()) {
        if (!getCreateResultTable().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasCreateTempTable()) {
        if (!getCreateTempTable().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size cache before writing; the result is discarded.
      getSerializedSize();
      // Present fields are written in field-number order 1 to 9, each length-delimited, followed
      // by unknown fields.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeMessage(1, createTable_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeMessage(2, createTableAs_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeMessage(3, createTableLike_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeMessage(4, dropTable_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeMessage(5, createViewAs_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeMessage(6, createStreamTable_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeMessage(7, createDimensionTable_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeMessage(8, createResultTable_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeMessage(9, createTempTable_);
      }
      getUnknownFields().writeTo(output);
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      // Sums computeMessageSize for each present field, which includes tag and length prefix.
      // Example: a nested message of 20 bytes in field 4 costs 1 + 1 + 20 = 22.
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, createTable_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(2, createTableAs_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(3, createTableLike_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(4, dropTable_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(5, createViewAs_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(6, createStreamTable_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(7, createDimensionTable_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(8, createResultTable_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(9, createTempTable_);
      }
      // Unknown fields are counted so the total matches what writeTo emits.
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
     * Parses and checks each present nested message; missing required fields inside any of them
     * cause InvalidProtocolBufferException.
     */
    public static alsario.odps.lot.DDLProtos.DDL parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static alsario.odps.lot.DDLProtos.DDL parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static alsario.odps.lot.DDLProtos.DDL parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static alsario.odps.lot.DDLProtos.DDL parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static alsario.odps.lot.DDLProtos.DDL parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static alsario.odps.lot.DDLProtos.DDL parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Returns null when the stream ends before the next length prefix.
     */
    public static alsario.odps.lot.DDLProtos.DDL parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static alsario.odps.lot.DDLProtos.DDL parseDelimitedFrom(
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
    public static alsario.odps.lot.DDLProtos.DDL parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static alsario.odps.lot.DDLProtos.DDL parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(alsario.odps.lot.DDLProtos.DDL prototype) {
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
     * Mutable DDL builder. Each of the nine fields has plain storage and a lazily created
     * SingleFieldBuilder; once the latter exists it takes over and the plain field is null. The
     * bit layout matches the message.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements alsario.odps.lot.DDLProtos.DDLOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return alsario.odps.lot.DDLProtos.internal_static_alsario_odps_lot_DDL_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return alsario.odps.lot.DDLProtos.internal_static_alsario_odps_lot_DDL_fieldAccessorTable;
      }
      
      // Construct using alsario.odps.lot.DDLProtos.DDL.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * With alwaysUseFieldBuilders set, all nine fields switch to field builders at construction.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getCreateTableFieldBuilder();
          getCreateTableAsFieldBuilder();
          getCreateTableLikeFieldBuilder();
          getDropTableFieldBuilder();
          getCreateViewAsFieldBuilder();
          getCreateStreamTableFieldBuilder();
          getCreateDimensionTableFieldBuilder();
          getCreateResultTableFieldBuilder();
          getCreateTempTableFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets each field in its active storage and clears bits 0x1 through 0x100; super.clear
       * drops unknown fields.
       */
      public Builder clear() {
        super.clear();
        if (createTableBuilder_ == null) {
          createTable_ = alsario.odps.DDLProtos.CreateTable.getDefaultInstance();
        } else {
          createTableBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        if (createTableAsBuilder_ == null) {
          createTableAs_ = alsario.odps.lot.DDLProtos.CreateTableAs.getDefaultInstance();
        } else {
          createTableAsBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000002);
        if (createTableLikeBuilder_ == null) {
          createTableLike_ = alsario.odps.DDLProtos.CreateTableLike.getDefaultInstance();
        } else {
          createTableLikeBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000004);
        if (dropTableBuilder_ == null) {
          dropTable_ = alsario.odps.DDLProtos.DropTable.getDefaultInstance();
        } else {
          dropTableBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        if (createViewAsBuilder_ == null) {
          createViewAs_ = alsario.odps.lot.DDLProtos.CreateViewAs.getDefaultInstance();
        } else {
          createViewAsBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000010);
        if (createStreamTableBuilder_ == null) {
          createStreamTable_ = alsario.odps.DDLProtos.CreateStreamTable.getDefaultInstance();
        } else {
          createStreamTableBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000020);
        if (createDimensionTableBuilder_ == null) {
          createDimensionTable_ = alsario.odps.DDLProtos.CreateDimensionTable.getDefaultInstance();
        } else {
          createDimensionTableBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000040);
        if (createResultTableBuilder_ == null) {
          createResultTable_ = alsario.odps.DDLProtos.CreateResultTable.getDefaultInstance();
        } else {
          createResultTableBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000080);
        if (createTempTableBuilder_ == null) {
          createTempTable_ = alsario.odps.DDLProtos.CreateTempTable.getDefaultInstance();
        } else {
          createTempTableBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000100);
        return this;
      }
      
      /**
       * Copies via buildPartial, so an incomplete builder can be cloned.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return alsario.odps.lot.DDLProtos.DDL.getDescriptor();
      }
      
      public alsario.odps.lot.DDLProtos.DDL getDefaultInstanceForType() {
        return alsario.odps.lot.DDLProtos.DDL.getDefaultInstance();
      }
      
      /**
       * Throws the unchecked UninitializedMessageException if any present nested message is
       * incomplete.
       */
      public alsario.odps.lot.DDLProtos.DDL build() {
        alsario.odps.lot.DDLProtos.DDL result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      /**
       * Same check, reported as InvalidProtocolBufferException for the parse methods.
       */
      private alsario.odps.lot.DDLProtos.DDL buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        alsario.odps.lot.DDLProtos.DDL result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      /**
       * For each field, copies the bit unchanged and takes the value from the plain field or from
       * its field builder's build().
       */
      public alsario.odps.lot.DDLProtos.DDL buildPartial() {
        alsario.odps.lot.DDLProtos.DDL result = new alsario.odps.lot.DDLProtos.DDL(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        if (createTableBuilder_ == null) {
          result.createTable_ = createTable_;
        } else {
          result.createTable_ = createTableBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        if (createTableAsBuilder_ == null) {
          result.createTableAs_ = createTableAs_;
        } else {
          result.createTableAs_ = createTableAsBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        if (createTableLikeBuilder_ == null) {
          result.createTableLike_ = createTableLike_;
        } else {
          result.createTableLike_ = createTableLikeBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        if (dropTableBuilder_ == null) {
          result.dropTable_ = dropTable_;
        } else {
          result.dropTable_ = dropTableBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        if (createViewAsBuilder_ == null) {
          result.createViewAs_ = createViewAs_;
        } else {
          result.createViewAs_ = createViewAsBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        if (createStreamTableBuilder_ == null) {
          result.createStreamTable_ = createStreamTable_;
        } else {
          result.createStreamTable_ = createStreamTableBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        if (createDimensionTableBuilder_ == null) {
          result.createDimensionTable_ = createDimensionTable_;
        } else {
          result.createDimensionTable_ = createDimensionTableBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        if (createResultTableBuilder_ == null) {
          result.createResultTable_ = createResultTable_;
        } else {
          result.createResultTable_ = createResultTableBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        if (createTempTableBuilder_ == null) {
          result.createTempTable_ = createTempTable_;
        } else {
          result.createTempTable_ = createTempTableBuilder_.build();
        }
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof alsario.odps.lot.DDLProtos.DDL) {
          return mergeFrom((alsario.odps.lot.DDLProtos.DDL)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Skips the default instance. Each present field in other is merged into this builder's
       * value with the matching merge method rather than replacing it.
       */
      public Builder mergeFrom(alsario.odps.lot.DDLProtos.DDL other) {
        if (other == alsario.odps.lot.DDLProtos.DDL.getDefaultInstance()) return this;
        if (other.hasCreateTable()) {
          mergeCreateTable(other.getCreateTable());
        }
        if (other.hasCreateTableAs()) {
          mergeCreateTableAs(other.getCreateTableAs());
        }
        if (other.hasCreateTableLike()) {
          mergeCreateTableLike(other.getCreateTableLike());
        }
        if (other.hasDropTable()) {
          mergeDropTable(other.getDropTable());
        }
        if (other.hasCreateViewAs()) {
          mergeCreateViewAs(other.getCreateViewAs());
        }
        if (other.hasCreateStreamTable()) {
          mergeCreateStreamTable(other.getCreateStreamTable());
        }
        if (other.hasCreateDimensionTable()) {
          mergeCreateDimensionTable(other.getCreateDimensionTable());
        }
        if (other.hasCreateResultTable()) {
          mergeCreateResultTable(other.getCreateResultTable());
        }
        if (other.hasCreateTempTable()) {
          mergeCreateTempTable(other.getCreateTempTable());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Recomputed on each call; checks only present nested messages.
       */
      public final boolean isInitialized() {
        if (hasCreateTable()) {
          if (!getCreateTable().isInitialized()) {
            
            return false;
          }
        }
        if (hasCreateTableAs()) {
          if (!getCreateTableAs().isInitialized()) {
            
            return false;
          }
        }
        if (hasCreateTableLike()) {
          if (!getCreateTableLike().isInitialized()) {
            
            return false;
          }
        }
        if (hasDropTable()) {
          if (!getDropTable().isInitialized()) {
            
            return false;
          }
        }
        if (hasCreateViewAs()) {
          if (!getCreateViewAs().isInitialized()) {
            
            return false;
          }
        }
        if (hasCreateStreamTable()) {
          if (!getCreateStreamTable().isInitialized()) {
            
            return false;
          }
        }
        if (hasCreateDimensionTable()) {
          if (!getCreateDimensionTable().isInitialized()) {
            
            return false;
          }
        }
        if (hasCreateResultTable()) {
          if (!getCreateResultTable().isInitialized()) {
            
            return false;
          }
        }
        if (hasCreateTempTable()) {
          if (!getCreateTempTable().isInitialized()) {
            
            return false;
          }
        }
        return true;
      }
      
      /**
       * Tag loop: tag n*8 + 2 means field n, length-delimited, from 10 for field 1 to 74 for field
       * 9. Each case merges into any existing value; other tags go to unknown fields, and tag 0 or
       * an end-group tag ends the loop.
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
            // Seeded with the current CreateTable so repeats of field 1 merge; buildPartial leaves
            // the required-field check to buildParsed.
            case 10: {
              alsario.odps.DDLProtos.CreateTable.Builder subBuilder = alsario.odps.DDLProtos.CreateTable.newBuilder();
              if (hasCreateTable()) {
                subBuilder.mergeFrom(getCreateTable());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setCreateTable(subBuilder.buildPartial());
              break;
            }
            // Tag 18, field 2: CreateTableAs, read by its Builder's own tag loop.
            case 18: {
              alsario.odps.lot.DDLProtos.CreateTableAs.Builder subBuilder = alsario.odps.lot.DDLProtos.CreateTableAs.newBuilder();
              if (hasCreateTableAs()) {
                subBuilder.mergeFrom(getCreateTableAs());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setCreateTableAs(subBuilder.buildPartial());
              break;
            }
            case 26: {
              alsario.odps.DDLProtos.CreateTableLike.Builder subBuilder = alsario.odps.DDLProtos.CreateTableLike.newBuilder();
              if (hasCreateTableLike()) {
                subBuilder.mergeFrom(getCreateTableLike());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setCreateTableLike(subBuilder.buildPartial());
              break;
            }
            // Tag 34, field 4 (4*8 + 2).
            case 34: {
              alsario.odps.DDLProtos.DropTable.Builder subBuilder = alsario.odps.DDLProtos.DropTable.newBuilder();
              if (hasDropTable()) {
                subBuilder.mergeFrom(getDropTable());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setDropTable(subBuilder.buildPartial());
              break;
            }
            // Tag 42, field 5: CreateViewAs.
            case 42: {
              alsario.odps.lot.DDLProtos.CreateViewAs.Builder subBuilder = alsario.odps.lot.DDLProtos.CreateViewAs.newBuilder();
              if (hasCreateViewAs()) {
                subBuilder.mergeFrom(getCreateViewAs());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setCreateViewAs(subBuilder.buildPartial());
              break;
            }
            case 50: {
              alsario.odps.DDLProtos.CreateStreamTable.Builder subBuilder = alsario.odps.DDLProtos.CreateStreamTable.newBuilder();
              if (hasCreateStreamTable()) {
                subBuilder.mergeFrom(getCreateStreamTable());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setCreateStreamTable(subBuilder.buildPartial());
              break;
            }
            case 58: {
              alsario.odps.DDLProtos.CreateDimensionTable.Builder subBuilder = alsario.odps.DDLProtos.CreateDimensionTable.newBuilder();
              if (hasCreateDimensionTable()) {
                subBuilder.mergeFrom(getCreateDimensionTable());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setCreateDimensionTable(subBuilder.buildPartial());
              break;
            }
            case 66: {
              alsario.odps.DDLProtos.CreateResultTable.Builder subBuilder = alsario.odps.DDLProtos.CreateResultTable.newBuilder();
              if (hasCreateResultTable()) {
                subBuilder.mergeFrom(getCreateResultTable());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setCreateResultTable(subBuilder.buildPartial());
              break;
            }
            // Tag 74, field 9 (9*8 + 2).
            case 74: {
              alsario.odps.DDLProtos.CreateTempTable.Builder subBuilder = alsario.odps.DDLProtos.CreateTempTable.newBuilder();
              if (hasCreateTempTable()) {
                subBuilder.mergeFrom(getCreateTempTable());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setCreateTempTable(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      /**
       * Same bit layout as the message, 0x1 to 0x100.
       */
      private int bitField0_;
      /**
       * Plain storage for CreateTable; nulled once createTableBuilder_ exists.
       */
      private alsario.odps.DDLProtos.CreateTable createTable_ = alsario.odps.DDLProtos.CreateTable.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.DDLProtos.CreateTable, alsario.odps.DDLProtos.CreateTable.Builder, alsario.odps.DDLProtos.CreateTableOrBuilder> createTableBuilder_;
      public boolean hasCreateTable() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public alsario.odps.DDLProtos.CreateTable getCreateTable() {
        if (createTableBuilder_ == null) {
          return createTable_;
        } else {
          return createTableBuilder_.getMessage();
        }
      }
      /**
       * Replaces the value and sets bit 0x1; null is rejected on the plain path.
       */
      public Builder setCreateTable(alsario.odps.DDLProtos.CreateTable value) {
        if (createTableBuilder_ == null) {
          if (value == null) {
    throw new NullPointerException();
  }
  createTable_ = value;
          onChanged();
        } else {
          createTableBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * Stores a build() snapshot of builderForValue.
       */
      public Builder setCreateTable(
          alsario.odps.DDLProtos.CreateTable.Builder builderForValue) {
        if (createTableBuilder_ == null) {
          createTable_ = builderForValue.build();
          onChanged();
        } else {
          createTableBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * Merges into an existing non-default value, else takes value as is; sets bit 0x1 in both
       * cases.
       */
      public Builder mergeCreateTable(alsario.odps.DDLProtos.CreateTable value) {
        if (createTableBuilder_ == null) {
          if (((bitField0_ & 0x00000001) == 0x00000001) &&
              createTable_ != alsario.odps.DDLProtos.CreateTable.getDefaultInstance()) {
            createTable_ =
              alsario.odps.DDLProtos.CreateTable.newBuilder(createTable_).mergeFrom(value).buildPartial();
          } else {
            createTable_ = value;
          }
          onChanged();
        } else {
          createTableBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * Resets to the default CreateTable and clears bit 0x1.
       */
      public Builder clearCreateTable() {
        if (createTableBuilder_ == null) {
          createTable_ = alsario.odps.DDLProtos.CreateTable.getDefaultInstance();
          onChanged();
        } else {
          createTableBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }
      /**
       * Sets bit 0x1 first, then returns a live nested builder; storage switches to the field
       * builder.
       */
      public alsario.odps.DDLProtos.CreateTable.Builder getCreateTableBuilder() {
        bitField0_ |= 0x00000001;
        onChanged();
        return getCreateTableFieldBuilder().getBuilder();
      }
      /**
       * Read access without forcing the switch to a field builder.
       */
      public alsario.odps.DDLProtos.CreateTableOrBuilder getCreateTableOrBuilder() {
        if (createTableBuilder_ != null) {
          return createTableBuilder_.getMessageOrBuilder();
        } else {
          return createTable_;
        }
      }
      /**
       * Moves createTable_ into a new SingleFieldBuilder and nulls it; repeated calls return the
       * same one.
       */
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.DDLProtos.CreateTable, alsario.odps.DDLProtos.CreateTable.Builder, alsario.odps.DDLProtos.CreateTableOrBuilder> 
          getCreateTableFieldBuilder() {
        if (createTableBuilder_ == null) {
          createTableBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.DDLProtos.CreateTable, alsario.odps.DDLProtos.CreateTable.Builder, alsario.odps.DDLProtos.CreateTableOrBuilder>(
                  createTable_,
                  getParentForChildren(),
                  isClean());
          createTable_ = null;
        }
        return createTableBuilder_;
      }
      
      /**
       * Field 2 storage, bit 0x2; same plain-or-field-builder scheme as createTable_.
       */
      private alsario.odps.lot.DDLProtos.CreateTableAs createTableAs_ = alsario.odps.lot.DDLProtos.CreateTableAs.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.DDLProtos.CreateTableAs, alsario.odps.lot.DDLProtos.CreateTableAs.Builder, alsario.odps.lot.DDLProtos.CreateTableAsOrBuilder> createTableAsBuilder_;
      public boolean hasCreateTableAs() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public alsario.odps.lot.DDLProtos.CreateTableAs getCreateTableAs() {
        if (createTableAsBuilder_ == null) {
          return createTableAs_;
        } else {
          return createTableAsBuilder_.getMessage();
        }
      }
      public Builder setCreateTableAs(alsario.odps.lot.DDLProtos.CreateTableAs value) {
        if (createTableAsBuilder_ == null) {
          if (value == null) {
    throw new NullPointerException();
  }
  createTableAs_ = value;
          onChanged();
        } else {
          createTableAsBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000002;
        return this;
      }
      public Builder setCreateTableAs(
          alsario.odps.lot.DDLProtos.CreateTableAs.Builder builderForValue) {
        if (createTableAsBuilder_ == null) {
          createTableAs_ = builderForValue.build();
          onChanged();
        } else {
          createTableAsBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000002;
        return this;
      }
      /**
       * Same merge rule as mergeCreateTable; an existing CreateTableAs is merged, so its
       * Properties lists are concatenated.
       */
      public Builder mergeCreateTableAs(alsario.odps.lot.DDLProtos.CreateTableAs value) {
        if (createTableAsBuilder_ == null) {
          if (((bitField0_ & 0x00000002) == 0x00000002) &&
              createTableAs_ != alsario.odps.lot.DDLProtos.CreateTableAs.getDefaultInstance()) {
            createTableAs_ =
              alsario.odps.lot.DDLProtos.CreateTableAs.newBuilder(createTableAs_).mergeFrom(value).buildPartial();
          } else {
            createTableAs_ = value;
          }
          onChanged();
        } else {
          createTableAsBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000002;
        return this;
      }
      public Builder clearCreateTableAs() {
        if (createTableAsBuilder_ == null) {
          createTableAs_ = alsario.odps.lot.DDLProtos.CreateTableAs.getDefaultInstance();
          onChanged();
        } else {
          createTableAsBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000002);
        return this;
      }
      /**
       * Sets bit 0x2 before handing out the nested builder.
       */
      public alsario.odps.lot.DDLProtos.CreateTableAs.Builder getCreateTableAsBuilder() {
        bitField0_ |= 0x00000002;
        onChanged();
        return getCreateTableAsFieldBuilder().getBuilder();
      }
      public alsario.odps.lot.DDLProtos.CreateTableAsOrBuilder getCreateTableAsOrBuilder() {
        if (createTableAsBuilder_ != null) {
          return createTableAsBuilder_.getMessageOrBuilder();
        } else {
          return createTableAs_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.DDLProtos.CreateTableAs, alsario.odps.lot.DDLProtos.CreateTableAs.Builder, alsario.odps.lot.DDLProtos.CreateTableAsOrBuilder> 
          getCreateTableAsFieldBuilder() {
        if (createTableAsBuilder_ == null) {
          createTableAsBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.lot.DDLProtos.CreateTableAs, alsario.odps.lot.DDLProtos.CreateTableAs.Builder, alsario.odps.lot.DDLProtos.CreateTableAsOrBuilder>(
                  createTableAs_,
                  getParentForChildren(),
                  isClean());
          createTableAs_ = null;
        }
        return createTableAsBuilder_;
      }
      
      /**
       * Field 3 storage, bit 0x4.
       */
      private alsario.odps.DDLProtos.CreateTableLike createTableLike_ = alsario.odps.DDLProtos.CreateTableLike.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.DDLProtos.CreateTableLike, alsario.odps.DDLProtos.CreateTableLike.Builder, alsario.odps.DDLProtos.CreateTableLikeOrBuilder> createTableLikeBuilder_;
      public boolean hasCreateTableLike() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public alsario.odps.DDLProtos.CreateTableLike getCreateTableLike() {
        if (createTableLikeBuilder_ == null) {
          return createTableLike_;
        } else {
          return createTableLikeBuilder_.getMessage();
        }
      }
      public Builder setCreateTableLike(alsario.odps.DDLProtos.CreateTableLike value) {
        if (createTableLikeBuilder_ == null) {
          if (value == null) {
    throw new NullPointerException();
  }
  createTableLike_ = value;
          onChanged();
        } else {
          createTableLikeBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000004;
        return this;
      }
      public Builder setCreateTableLike(
          alsario.odps.DDLProtos.CreateTableLike.Builder builderForValue) {
        if (createTableLikeBuilder_ == null) {
          createTableLike_ = builderForValue.build();
          onChanged();
        } else {
          createTableLikeBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000004;
        return this;
      }
      /**
       * Merges into an existing non-default CreateTableLike or takes value; sets bit 0x4.
       */
      public Builder mergeCreateTableLike(alsario.odps.DDLProtos.CreateTableLike value) {
        if (createTableLikeBuilder_ == null) {
          if (((bitField0_ & 0x00000004) == 0x00000004) &&
              createTableLike_ != alsario.odps.DDLProtos.CreateTableLike.getDefaultInstance()) {
            createTableLike_ =
              alsario.odps.DDLProtos.CreateTableLike.newBuilder(createTableLike_).mergeFrom(value).buildPartial();
          } else {
            createTableLike_ = value;
          }
          onChanged();
        } else {
          createTableLikeBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000004;
        return this;
      }
      public Builder clearCreateTableLike() {
        if (createTableLikeBuilder_ == null) {
          createTableLike_ = alsario.odps.DDLProtos.CreateTableLike.getDefaultInstance();
          onChanged();
        } else {
          createTableLikeBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }
      public alsario.odps.DDLProtos.CreateTableLike.Builder getCreateTableLikeBuilder() {
        bitField0_ |= 0x00000004;
        onChanged();
        return getCreateTableLikeFieldBuilder().getBuilder();
      }
      public alsario.odps.DDLProtos.CreateTableLikeOrBuilder getCreateTableLikeOrBuilder() {
        if (createTableLikeBuilder_ != null) {
          return createTableLikeBuilder_.getMessageOrBuilder();
        } else {
          return createTableLike_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.DDLProtos.CreateTableLike, alsario.odps.DDLProtos.CreateTableLike.Builder, alsario.odps.DDLProtos.CreateTableLikeOrBuilder> 
          getCreateTableLikeFieldBuilder() {
        if (createTableLikeBuilder_ == null) {
          createTableLikeBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.DDLProtos.CreateTableLike, alsario.odps.DDLProtos.CreateTableLike.Builder, alsario.odps.DDLProtos.CreateTableLikeOrBuilder>(
                  createTableLike_,
                  getParentForChildren(),
                  isClean());
          createTableLike_ = null;
        }
        return createTableLikeBuilder_;
      }
      
      /**
       * Field 4 storage, bit 0x8.
       */
      private alsario.odps.DDLProtos.DropTable dropTable_ = alsario.odps.DDLProtos.DropTable.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.DDLProtos.DropTable, alsario.odps.DDLProtos.DropTable.Builder, alsario.odps.DDLProtos.DropTableOrBuilder> dropTableBuilder_;
      public boolean hasDropTable() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public alsario.odps.DDLProtos.DropTable getDropTable() {
        if (dropTableBuilder_ == null) {
          return dropTable_;
        } else {
          return dropTableBuilder_.getMessage();
        }
      }
      public Builder setDropTable(alsario.odps.DDLProtos.DropTable value) {
        if (dropTableBuilder_ == null) {
          if (value == null) {
    throw new NullPointerException();
  }
  dropTable_ = value;
          onChanged();
        } else {
          dropTableBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      public Builder setDropTable(
          alsario.odps.DDLProtos.DropTable.Builder builderForValue) {
        if (dropTableBuilder_ == null) {
          dropTable_ = builderForValue.build();
          onChanged();
        } else {
          dropTableBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      /**
       * Merges into an existing non-default DropTable or takes value; sets bit 0x8.
       */
      public Builder mergeDropTable(alsario.odps.DDLProtos.DropTable value) {
        if (dropTableBuilder_ == null) {
          if (((bitField0_ & 0x00000008) == 0x00000008) &&
              dropTable_ != alsario.odps.DDLProtos.DropTable.getDefaultInstance()) {
            dropTable_ =
              alsario.odps.DDLProtos.DropTable.newBuilder(dropTable_).mergeFrom(value).buildPartial();
          } else {
            dropTable_ = value;
          }
          onChanged();
        } else {
          dropTableBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      public Builder clearDropTable() {
        if (dropTableBuilder_ == null) {
          dropTable_ = alsario.odps.DDLProtos.DropTable.getDefaultInstance();
          onChanged();
        } else {
          dropTableBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }
      public alsario.odps.DDLProtos.DropTable.Builder getDropTableBuilder() {
        bitField0_ |= 0x00000008;
        onChanged();
        return getDropTableFieldBuilder().getBuilder();
      }
      public alsario.odps.DDLProtos.DropTableOrBuilder getDropTableOrBuilder() {
        if (dropTableBuilder_ != null) {
          return dropTableBuilder_.getMessageOrBuilder();
        } else {
          return dropTable_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.DDLProtos.DropTable, alsario.odps.DDLProtos.DropTable.Builder, alsario.odps.DDLProtos.DropTableOrBuilder> 
          getDropTableFieldBuilder() {
        if (dropTableBuilder_ == null) {
          dropTableBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.DDLProtos.DropTable, alsario.odps.DDLProtos.DropTable.Builder, alsario.odps.DDLProtos.DropTableOrBuilder>(
                  dropTable_,
                  getParentForChildren(),
                  isClean());
          dropTable_ = null;
        }
        return dropTableBuilder_;
      }
      
      /**
       * Field 5 storage, bit 0x10.
       */
      private alsario.odps.lot.DDLProtos.CreateViewAs createViewAs_ = alsario.odps.lot.DDLProtos.CreateViewAs.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.DDLProtos.CreateViewAs, alsario.odps.lot.DDLProtos.CreateViewAs.Builder, alsario.odps.lot.DDLProtos.CreateViewAsOrBuilder> createViewAsBuilder_;
      public boolean hasCreateViewAs() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public alsario.odps.lot.DDLProtos.CreateViewAs getCreateViewAs() {
        if (createViewAsBuilder_ == null) {
          return createViewAs_;
        } else {
          return createViewAsBuilder_.getMessage();
        }
      }
      public Builder setCreateViewAs(alsario.odps.lot.DDLProtos.CreateViewAs value) {
        if (createViewAsBuilder_ == null) {
          if (value == null) {
    throw new NullPointerException();
  }
  createViewAs_ = value;
          onChanged();
        } else {
          createViewAsBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000010;
        return this;
      }
      public Builder setCreateViewAs(
          alsario.odps.lot.DDLProtos.CreateViewAs.Builder builderForValue) {
        if (createViewAsBuilder_ == null) {
          createViewAs_ = builderForValue.build();
          onChanged();
        } else {
          createViewAsBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000010;
        return this;
      }
      /**
       * An existing CreateViewAs is merged, so Project and Name present in value overwrite while
       * Lot is merged.
       */
      public Builder mergeCreateViewAs(alsario.odps.lot.DDLProtos.CreateViewAs value) {
        if (createViewAsBuilder_ == null) {
          if (((bitField0_ & 0x00000010) == 0x00000010) &&
              createViewAs_ != alsario.odps.lot.DDLProtos.CreateViewAs.getDefaultInstance()) {
            createViewAs_ =
              alsario.odps.lot.DDLProtos.CreateViewAs.newBuilder(createViewAs_).mergeFrom(value).buildPartial();
          } else {
            createViewAs_ = value;
          }
          onChanged();
        } else {
          createViewAsBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000010;
        return this;
      }
      public Builder clearCreateViewAs() {
        if (createViewAsBuilder_ == null) {
          createViewAs_ = alsario.odps.lot.DDLProtos.CreateViewAs.getDefaultInstance();
          onChanged();
        } else {
          createViewAsBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000010);
        return this;
      }
      public alsario.odps.lot.DDLProtos.CreateViewAs.Builder getCreateViewAsBuilder() {
        bitField0_ |= 0x00000010;
        onChanged();
        return getCreateViewAsFieldBuilder().getBuilder();
      }
      public alsario.odps.lot.DDLProtos.CreateViewAsOrBuilder getCreateViewAsOrBuilder() {
        if (createViewAsBuilder_ != null) {
          return createViewAsBuilder_.getMessageOrBuilder();
        } else {
          return createViewAs_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.lot.DDLProtos.CreateViewAs, alsario.odps.lot.DDLProtos.CreateViewAs.Builder, alsario.odps.lot.DDLProtos.CreateViewAsOrBuilder> 
          getCreateViewAsFieldBuilder() {
        if (createViewAsBuilder_ == null) {
          createViewAsBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.lot.DDLProtos.CreateViewAs, alsario.odps.lot.DDLProtos.CreateViewAs.Builder, alsario.odps.lot.DDLProtos.CreateViewAsOrBuilder>(
                  createViewAs_,
                  getParentForChildren(),
                  isClean());
          createViewAs_ = null;
        }
        return createViewAsBuilder_;
      }
      
      /**
       * Field 6 storage, bit 0x20.
       */
      private alsario.odps.DDLProtos.CreateStreamTable createStreamTable_ = alsario.odps.DDLProtos.CreateStreamTable.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.DDLProtos.CreateStreamTable, alsario.odps.DDLProtos.CreateStreamTable.Builder, alsario.odps.DDLProtos.CreateStreamTableOrBuilder> createStreamTableBuilder_;
      public boolean hasCreateStreamTable() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public alsario.odps.DDLProtos.CreateStreamTable getCreateStreamTable() {
        if (createStreamTableBuilder_ == null) {
          return createStreamTable_;
        } else {
          return createStreamTableBuilder_.getMessage();
        }
      }
      public Builder setCreateStreamTable(alsario.odps.DDLProtos.CreateStreamTable value) {
        if (createStreamTableBuilder_ == null) {
          if (value == null) {
    throw new NullPointerException();
  }
  createStreamTable_ = value;
          onChanged();
        } else {
          createStreamTableBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000020;
        return this;
      }
      public Builder setCreateStreamTable(
          alsario.odps.DDLProtos.CreateStreamTable.Builder builderForValue) {
        if (createStreamTableBuilder_ == null) {
          createStreamTable_ = builderForValue.build();
          onChanged();
        } else {
          createStreamTableBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000020;
        return this;
      }
      /**
       * Merge-or-take, setting bit 0x20.
       */
      public Builder mergeCreateStreamTable(alsario.odps.DDLProtos.CreateStreamTable value) {
        if (createStreamTableBuilder_ == null) {
          if (((bitField0_ & 0x00000020) == 0x00000020) &&
              createStreamTable_ != alsario.odps.DDLProtos.CreateStreamTable.getDefaultInstance()) {
            createStreamTable_ =
              alsario.odps.DDLProtos.CreateStreamTable.newBuilder(createStreamTable_).mergeFrom(value).buildPartial();
          } else {
            createStreamTable_ = value;
          }
          onChanged();
        } else {
          createStreamTableBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000020;
        return this;
      }
      public Builder clearCreateStreamTable() {
        if (createStreamTableBuilder_ == null) {
          createStreamTable_ = alsario.odps.DDLProtos.CreateStreamTable.getDefaultInstance();
          onChanged();
        } else {
          createStreamTableBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000020);
        return this;
      }
      public alsario.odps.DDLProtos.CreateStreamTable.Builder getCreateStreamTableBuilder() {
        bitField0_ |= 0x00000020;
        onChanged();
        return getCreateStreamTableFieldBuilder().getBuilder();
      }
      public alsario.odps.DDLProtos.CreateStreamTableOrBuilder getCreateStreamTableOrBuilder() {
        if (createStreamTableBuilder_ != null) {
          return createStreamTableBuilder_.getMessageOrBuilder();
        } else {
          return createStreamTable_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.DDLProtos.CreateStreamTable, alsario.odps.DDLProtos.CreateStreamTable.Builder, alsario.odps.DDLProtos.CreateStreamTableOrBuilder> 
          getCreateStreamTableFieldBuilder() {
        if (createStreamTableBuilder_ == null) {
          createStreamTableBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.DDLProtos.CreateStreamTable, alsario.odps.DDLProtos.CreateStreamTable.Builder, alsario.odps.DDLProtos.CreateStreamTableOrBuilder>(
                  createStreamTable_,
                  getParentForChildren(),
                  isClean());
          createStreamTable_ = null;
        }
        return createStreamTableBuilder_;
      }
      
      /**
       * Field 7 storage, bit 0x40.
       */
      private alsario.odps.DDLProtos.CreateDimensionTable createDimensionTable_ = alsario.odps.DDLProtos.CreateDimensionTable.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.DDLProtos.CreateDimensionTable, alsario.odps.DDLProtos.CreateDimensionTable.Builder, alsario.odps.DDLProtos.CreateDimensionTableOrBuilder> createDimensionTableBuilder_;
      public boolean hasCreateDimensionTable() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public alsario.odps.DDLProtos.CreateDimensionTable getCreateDimensionTable() {
        if (createDimensionTableBuilder_ == null) {
          return createDimensionTable_;
        } else {
          return createDimensionTableBuilder_.getMessage();
        }
      }
      public Builder setCreateDimensionTable(alsario.odps.DDLProtos.CreateDimensionTable value) {
        if (createDimensionTableBuilder_ == null) {
          if (value == null) {
    throw new NullPointerException();
  }
  createDimensionTable_ = value;
          onChanged();
        } else {
          createDimensionTableBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000040;
        return this;
      }
      public Builder setCreateDimensionTable(
          alsario.odps.DDLProtos.CreateDimensionTable.Builder builderForValue) {
        if (createDimensionTableBuilder_ == null) {
          createDimensionTable_ = builderForValue.build();
          onChanged();
        } else {
          createDimensionTableBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000040;
        return this;
      }
      /**
       * Merge-or-take, setting bit 0x40.
       */
      public Builder mergeCreateDimensionTable(alsario.odps.DDLProtos.CreateDimensionTable value) {
        if (createDimensionTableBuilder_ == null) {
          if (((bitField0_ & 0x00000040) == 0x00000040) &&
              createDimensionTable_ != alsario.odps.DDLProtos.CreateDimensionTable.getDefaultInstance()) {
            createDimensionTable_ =
              alsario.odps.DDLProtos.CreateDimensionTable.newBuilder(createDimensionTable_).mergeFrom(value).buildPartial();
          } else {
            createDimensionTable_ = value;
          }
          onChanged();
        } else {
          createDimensionTableBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000040;
        return this;
      }
      public Builder clearCreateDimensionTable() {
        if (createDimensionTableBuilder_ == null) {
          createDimensionTable_ = alsario.odps.DDLProtos.CreateDimensionTable.getDefaultInstance();
          onChanged();
        } else {
          createDimensionTableBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000040);
        return this;
      }
      public alsario.odps.DDLProtos.CreateDimensionTable.Builder getCreateDimensionTableBuilder() {
        bitField0_ |= 0x00000040;
        onChanged();
        return getCreateDimensionTableFieldBuilder().getBuilder();
      }
      public alsario.odps.DDLProtos.CreateDimensionTableOrBuilder getCreateDimensionTableOrBuilder() {
        if (createDimensionTableBuilder_ != null) {
          return createDimensionTableBuilder_.getMessageOrBuilder();
        } else {
          return createDimensionTable_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.DDLProtos.CreateDimensionTable, alsario.odps.DDLProtos.CreateDimensionTable.Builder, alsario.odps.DDLProtos.CreateDimensionTableOrBuilder> 
          getCreateDimensionTableFieldBuilder() {
        if (createDimensionTableBuilder_ == null) {
          createDimensionTableBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.DDLProtos.CreateDimensionTable, alsario.odps.DDLProtos.CreateDimensionTable.Builder, alsario.odps.DDLProtos.CreateDimensionTableOrBuilder>(
                  createDimensionTable_,
                  getParentForChildren(),
                  isClean());
          createDimensionTable_ = null;
        }
        return createDimensionTableBuilder_;
      }
      
      /**
       * Field 8 storage, bit 0x80.
       */
      private alsario.odps.DDLProtos.CreateResultTable createResultTable_ = alsario.odps.DDLProtos.CreateResultTable.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.DDLProtos.CreateResultTable, alsario.odps.DDLProtos.CreateResultTable.Builder, alsario.odps.DDLProtos.CreateResultTableOrBuilder> createResultTableBuilder_;
      public boolean hasCreateResultTable() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public alsario.odps.DDLProtos.CreateResultTable getCreateResultTable() {
        if (createResultTableBuilder_ == null) {
          return createResultTable_;
        } else {
          return createResultTableBuilder_.getMessage();
        }
      }
      public Builder setCreateResultTable(alsario.odps.DDLProtos.CreateResultTable value) {
        if (createResultTableBuilder_ == null) {
          if (value == null) {
    throw new NullPointerException();
  }
  createResultTable_ = value;
          onChanged();
        } else {
          createResultTableBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000080;
        return this;
      }
      public Builder setCreateResultTable(
          alsario.odps.DDLProtos.CreateResultTable.Builder builderForValue) {
        if (createResultTableBuilder_ == null) {
          createResultTable_ = builderForValue.build();
          onChanged();
        } else {
          createResultTableBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000080;
        return this;
      }
      /**
       * Merge-or-take, setting bit 0x80.
       */
      public Builder mergeCreateResultTable(alsario.odps.DDLProtos.CreateResultTable value) {
        if (createResultTableBuilder_ == null) {
          if (((bitField0_ & 0x00000080) == 0x00000080) &&
              createResultTable_ != alsario.odps.DDLProtos.CreateResultTable.getDefaultInstance()) {
            createResultTable_ =
              alsario.odps.DDLProtos.CreateResultTable.newBuilder(createResultTable_).mergeFrom(value).buildPartial();
          } else {
            createResultTable_ = value;
          }
          onChanged();
        } else {
          createResultTableBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000080;
        return this;
      }
      public Builder clearCreateResultTable() {
        if (createResultTableBuilder_ == null) {
          createResultTable_ = alsario.odps.DDLProtos.CreateResultTable.getDefaultInstance();
          onChanged();
        } else {
          createResultTableBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000080);
        return this;
      }
      public alsario.odps.DDLProtos.CreateResultTable.Builder getCreateResultTableBuilder() {
        bitField0_ |= 0x00000080;
        onChanged();
        return getCreateResultTableFieldBuilder().getBuilder();
      }
      public alsario.odps.DDLProtos.CreateResultTableOrBuilder getCreateResultTableOrBuilder() {
        if (createResultTableBuilder_ != null) {
          return createResultTableBuilder_.getMessageOrBuilder();
        } else {
          return createResultTable_;
        }
      }
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.DDLProtos.CreateResultTable, alsario.odps.DDLProtos.CreateResultTable.Builder, alsario.odps.DDLProtos.CreateResultTableOrBuilder> 
          getCreateResultTableFieldBuilder() {
        if (createResultTableBuilder_ == null) {
          createResultTableBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.DDLProtos.CreateResultTable, alsario.odps.DDLProtos.CreateResultTable.Builder, alsario.odps.DDLProtos.CreateResultTableOrBuilder>(
                  createResultTable_,
                  getParentForChildren(),
                  isClean());
          createResultTable_ = null;
        }
        return createResultTableBuilder_;
      }
      
      /**
       * Field 9 storage, bit 0x100, the highest bit this builder uses.
       */
      private alsario.odps.DDLProtos.CreateTempTable createTempTable_ = alsario.odps.DDLProtos.CreateTempTable.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.DDLProtos.CreateTempTable, alsario.odps.DDLProtos.CreateTempTable.Builder, alsario.odps.DDLProtos.CreateTempTableOrBuilder> createTempTableBuilder_;
      public boolean hasCreateTempTable() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public alsario.odps.DDLProtos.CreateTempTable getCreateTempTable() {
        if (createTempTableBuilder_ == null) {
          return createTempTable_;
        } else {
          return createTempTableBuilder_.getMessage();
        }
      }
      public Builder setCreateTempTable(alsario.odps.DDLProtos.CreateTempTable value) {
        if (createTempTableBuilder_ == null) {
          if (value == null) {
    throw new NullPointerException();
  }
  createTempTable_ = value;
          onChanged();
        } else {
          createTempTableBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000100;
        return this;
      }
      public Builder setCreateTempTable(
          alsario.odps.DDLProtos.CreateTempTable.Builder builderForValue) {
        if (createTempTableBuilder_ == null) {
          createTempTable_ = builderForValue.build();
          onChanged();
        } else {
          createTempTableBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000100;
        return this;
      }
      /**
       * Merge-or-take, setting bit 0x100.
       */
      public Builder mergeCreateTempTable(alsario.odps.DDLProtos.CreateTempTable value) {
        if (createTempTableBuilder_ == null) {
          if (((bitField0_ & 0x00000100) == 0x00000100) &&
              createTempTable_ != alsario.odps.DDLProtos.CreateTempTable.getDefaultInstance()) {
            createTempTable_ =
              alsario.odps.DDLProtos.CreateTempTable.newBuilder(createTempTable_).mergeFrom(value).buildPartial();
          } else {
            createTempTable_ = value;
          }
          onChanged();
        } else {
          createTempTableBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000100;
        return this;
      }
      public Builder clearCreateTempTable() {
        if (createTempTableBuilder_ == null) {
          createTempTable_ = alsario.odps.DDLProtos.CreateTempTable.getDefaultInstance();
          onChanged();
        } else {
          createTempTableBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000100);
        return this;
      }
      /**
       * Sets bit 0x100, notifies, and returns a live nested builder.
       */
      public alsario.odps.DDLProtos.CreateTempTable.Builder getCreateTempTableBuilder() {
        bitField0_ |= 0x00000100;
        onChanged();
        return getCreateTempTableFieldBuilder().getBuilder();
      }
      public alsario.odps.DDLProtos.CreateTempTableOrBuilder getCreateTempTableOrBuilder() {
        if (createTempTableBuilder_ != null) {
          return createTempTableBuilder_.getMessageOrBuilder();
        } else {
          return createTempTable_;
        }
      }
      /**
       * Last of the nine one-way handovers from plain storage to a field builder.
       */
      private com.google.protobuf.SingleFieldBuilder<
          alsario.odps.DDLProtos.CreateTempTable, alsario.odps.DDLProtos.CreateTempTable.Builder, alsario.odps.DDLProtos.CreateTempTableOrBuilder> 
          getCreateTempTableFieldBuilder() {
        if (createTempTableBuilder_ == null) {
          createTempTableBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              alsario.odps.DDLProtos.CreateTempTable, alsario.odps.DDLProtos.CreateTempTable.Builder, alsario.odps.DDLProtos.CreateTempTableOrBuilder>(
                  createTempTable_,
                  getParentForChildren(),
                  isClean());
          createTempTable_ = null;
        }
        return createTempTableBuilder_;
      }
      
    }
    
    static {
      // Shared default DDL with every field at its type's default and no bits set.
      defaultInstance = new DDL(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * Read-only view shared by DDL and its Builder.
   */
  public interface DDLOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
    boolean hasCreateTable();
    alsario.odps.DDLProtos.CreateTable getCreateTable();
    alsario.odps.DDLProtos.CreateTableOrBuilder getCreateTableOrBuilder();
    
    boolean hasCreateTableAs();
    alsario.odps.lot.DDLProtos.CreateTableAs getCreateTableAs();
    alsario.odps.lot.DDLProtos.CreateTableAsOrBuilder getCreateTableAsOrBuilder();
    
    boolean hasCreateTableLike();
    alsario.odps.DDLProtos.CreateTableLike getCreateTableLike();
    alsario.odps.DDLProtos.CreateTableLikeOrBuilder getCreateTableLikeOrBuilder();
    
    boolean hasDropTable();
    alsario.odps.DDLProtos.DropTable getDropTable();
    alsario.odps.DDLProtos.DropTableOrBuilder getDropTableOrBuilder();
    
    boolean hasCreateViewAs();
    alsario.odps.lot.DDLProtos.CreateViewAs getCreateViewAs();
    alsario.odps.lot.DDLProtos.CreateViewAsOrBuilder getCreateViewAsOrBuilder();
    
    boolean hasCreateStreamTable();
    alsario.odps.DDLProtos.CreateStreamTable getCreateStreamTable();
    alsario.odps.DDLProtos.CreateStreamTableOrBuilder getCreateStreamTableOrBuilder();
    
    boolean hasCreateDimensionTable();
    alsario.odps.DDLProtos.CreateDimensionTable getCreateDimensionTable();
    alsario.odps.DDLProtos.CreateDimensionTableOrBuilder getCreateDimensionTableOrBuilder();
    
    boolean hasCreateResultTable();
    alsario.odps.DDLProtos.CreateResultTable getCreateResultTable();
    alsario.odps.DDLProtos.CreateResultTableOrBuilder getCreateResultTableOrBuilder();
    
    boolean hasCreateTempTable();
    alsario.odps.DDLProtos.CreateTempTable getCreateTempTable();
    alsario.odps.DDLProtos.CreateTempTableOrBuilder getCreateTempTableOrBuilder();
  }
  
  /**
   * Descriptor statics for the three top-level messages and the nested Properties, assigned once
   * by the assigner in the static block below; they are null before that block has run.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_alsario_odps_lot_CreateTableAs_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_alsario_odps_lot_CreateTableAs_fieldAccessorTable;
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_alsario_odps_lot_CreateTableAs_Properties_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_alsario_odps_lot_CreateTableAs_Properties_fieldAccessorTable;
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_alsario_odps_lot_CreateViewAs_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_alsario_odps_lot_CreateViewAs_fieldAccessorTable;
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_alsario_odps_lot_DDL_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_alsario_odps_lot_DDL_fieldAccessorTable;
  
  /**
   * File-level descriptor, set by the assigner callback.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor for this file, split across string literals that the library joins and
    // parses; editing it by hand changes the schema every accessor table depends on.
    java.lang.String[] descriptorData = {
      "\n\rlot/ddl.proto\022\017apsara.odps.lot\032\rlot/l" +
      "ot.proto\032\020common/ddl.proto\"\332\001\n\rCreateTab" +
      "leAs\0221\n\003Lot\030\001 \002(\0132$.alsario.odps.lot.Log" +
      "icalOperatorTree\022=\n\nproperties\030\002 \003(\n2).a" +
      "psara.odps.lot.CreateTableAs.Properties\022" +
      "\032\n\013IfNotExists\030\003 \001(\010:\005false\022\021\n\tLifeCycle" +
      "\030\004 \001(\005\032(\n\nProperties\022\013\n\003Key\030\001 \002(\t\022\r\n\005Val" +
      "ue\030\002 \002(\t\"`\n\014CreateViewAs\0221\n\003Lot\030\001 \002(\0132$." +
      "alsario.odps.lot.LogicalOperatorTree\022\017\n\007P" +
      "roject\030\002 \002(\t\022\014\n\004Name\030\003 \002(\t\"\360\003\n\003DDL\022-\n\013C",
      "reateTable\030\001 \001(\0132\030.alsario.odps.CreateTab" +
      "le\0225\n\rCreateTableAs\030\002 \001(\0132\036.alsario.odps." +
      "lot.CreateTableAs\0225\n\017CreateTableLike\030\003 \001" +
      "(\0132\034.alsario.odps.CreateTableLike\022)\n\tDrop" +
      "Table\030\004 \001(\0132\026.alsario.odps.DropTable\0223\n\014C" +
      "reateViewAs\030\005 \001(\0132\035.alsario.odps.lot.Crea" +
      "teViewAs\0229\n\021CreateStreamTable\030\006 \001(\0132\036.ap" +
      "sara.odps.CreateStreamTable\022?\n\024CreateDim" +
      "ensionTable\030\007 \001(\0132!.alsario.odps.CreateDi" +
      "mensionTable\0229\n\021CreateResultTable\030\010 \001(\0132\036",
      ".alsario.odps.CreateResultTable\0225\n\017Create" +
      "TempTable\030\t \001(\0132\034.alsario.odps.CreateTemp" +
      "TableB\013B\tDDLProtos"
    };
    // Callback run once the FileDescriptor is built: it stores the root, then looks up each
    // message descriptor by position and builds its accessor table.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          // Position 0 of the top-level message types; positions must match the order in
          // descriptorData.
          internal_static_alsario_odps_lot_CreateTableAs_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // Names map to reflective accessors, e.g. "Lot" to getLot, hasLot and setLot; renaming
          // an accessor breaks reflective access through this table.
          internal_static_alsario_odps_lot_CreateTableAs_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_alsario_odps_lot_CreateTableAs_descriptor,
              new java.lang.String[] { "Lot", "Properties", "IfNotExists", "LifeCycle", },
              alsario.odps.lot.DDLProtos.CreateTableAs.class,
              alsario.odps.lot.DDLProtos.CreateTableAs.Builder.class);
          // Properties is the first nested type of CreateTableAs.
          internal_static_alsario_odps_lot_CreateTableAs_Properties_descriptor =
            internal_static_alsario_odps_lot_CreateTableAs_descriptor.getNestedTypes().get(0);
          internal_static_alsario_odps_lot_CreateTableAs_Properties_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_alsario_odps_lot_CreateTableAs_Properties_descriptor,
              new java.lang.String[] { "Key", "Value", },
              alsario.odps.lot.DDLProtos.CreateTableAs.Properties.class,
              alsario.odps.lot.DDLProtos.CreateTableAs.Properties.Builder.class);
          // Position 1: CreateViewAs.
          internal_static_alsario_odps_lot_CreateViewAs_descriptor =
            getDescriptor().getMessageTypes().get(1);
          internal_static_alsario_odps_lot_CreateViewAs_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_alsario_odps_lot_CreateViewAs_descriptor,
              new java.lang.String[] { "Lot", "Project", "Name", },
              alsario.odps.lot.DDLProtos.CreateViewAs.class,
              alsario.odps.lot.DDLProtos.CreateViewAs.Builder.class);
          // Position 2: DDL.
          internal_static_alsario_odps_lot_DDL_descriptor =
            getDescriptor().getMessageTypes().get(2);
          // Nine names in field order 1 to 9, matching the fields' accessor names.
          internal_static_alsario_odps_lot_DDL_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_alsario_odps_lot_DDL_descriptor,
              new java.lang.String[] { "CreateTable", "CreateTableAs", "CreateTableLike", "DropTable", "CreateViewAs", "CreateStreamTable", "CreateDimensionTable", "CreateResultTable", "CreateTempTable", },
              alsario.odps.lot.DDLProtos.DDL.class,
              alsario.odps.lot.DDLProtos.DDL.Builder.class);
          // Returning null means there are no extensions to register.
          return null;
        }
      };
    // The two dependency descriptors are fetched first, which initializes Lot and
    // alsario.odps.DDLProtos; the array must match the dependencies recorded in descriptorData, in
    // number and order.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          alsario.odps.lot.Lot.getDescriptor(),
          alsario.odps.DDLProtos.getDescriptor(),
        }, assigner);
  }
}
