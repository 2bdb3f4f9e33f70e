/*
 * Holds the protocol buffer message type LanguageTransform and its Builder, which carry a required
 * class name, a repeated list of ReferencedURI messages and a required Language enum. The outer
 * class's static initializer builds the file descriptor first, and the message's descriptor and
 * field accessor table used for reflection come from it. Callers fill a Builder with setters, add
 * methods or a mergeFrom parse, then call build or buildPartial to get an immutable message. The
 * message then serializes itself with writeTo and getSerializedSize, which cache their results.
 * Parsing always goes through a fresh Builder and buildParsed, so missing required fields turn
 * into InvalidProtocolBufferException.
 */
package alsario.odps.lot;

import alsario.odps.LanguageProtos;
import alsario.odps.ReferencedURIProtos;

import com.google.protobuf.ExtensionRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder class that is never instantiated; its static state is the file descriptor, the message
 * descriptor and the accessor table shared by the message and its Builder.
 */
public final class LanguageTransformProtos {
  private LanguageTransformProtos() {}

  /**
   * Has nothing to register; the body is empty.
   */
  public static void registerAllExtensions(ExtensionRegistry registry) {}
  /**
   * Immutable message; every field is set once by Builder.buildPartial or, for the default
   * instance, by initFields in the static block below.
   */
  public static final class LanguageTransform extends
      com.google.protobuf.GeneratedMessage implements LanguageTransformOrBuilder {
    /**
     * Used by buildPartial, which assigns the fields directly after this returns.
     */
    private LanguageTransform(final Builder builder) { super(builder); }
    /**
     * Leaves all fields unset; only the default instance uses this, and its fields are filled by
     * initFields in the static block at the end of the class.
     */
    private LanguageTransform(final boolean noInit) {}

    private static final LanguageTransform defaultInstance = new LanguageTransform(true);

    public static LanguageTransform getDefaultInstance() { return defaultInstance; }
    public LanguageTransform getDefaultInstanceForType() { return defaultInstance; }

    public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
      return LanguageTransformProtos.internal_static_alsario_odps_lot_LanguageTransform_descriptor; }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
      return LanguageTransformProtos.internal_static_alsario_odps_lot_LanguageTransform_fieldAccessorTable; }

    /**
     * Presence bits for the message: 0x1 means ClassName was set, 0x2 means Language was set; the
     * builder uses a different layout that buildPartial converts.
     */
    private int bitField0_;
    public static final int CLASSNAME_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString; the accessors below swap it to whichever form was
     * last asked for.
     */
    private Object className_;

    public boolean hasClassName() { return ((bitField0_ & 0x00000001) == 0x00000001); }
    public String getClassName() {
      final Object ref = className_; 
      if (ref instanceof String) {
        return (String) ref; 
      } else {
        final com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref; 
        final String s = bs.toStringUtf8(); 
        // The decoded String is cached only when the bytes are valid UTF-8, so malformed input
        // keeps its original bytes for re-serialization while callers still get a best-effort
        // String.
        if (com.google.protobuf.Internal.isValidUtf8(bs)) { className_ = s; }
        return s; 
      }
    }
    /**
     * Encodes the String to UTF-8 once and caches the ByteString, so getSerializedSize followed by
     * writeTo encodes it only once.
     */
    private com.google.protobuf.ByteString getClassNameBytes() {
      final Object ref = className_; 
      if (ref instanceof String) {
        final com.google.protobuf.ByteString b =
          com.google.protobuf.ByteString.copyFromUtf8((String) ref); 
        className_ = b; 
        return b; 
      } else {
        return (com.google.protobuf.ByteString) ref; 
      }
    }

    public static final int URIS_FIELD_NUMBER = 2;
    /**
     * Shared with the builder that made it, without a copy; buildPartial wraps the builder's own
     * mutable list as unmodifiable before handing it over.
     */
    private List<ReferencedURIProtos.ReferencedURI> uRIs_;

    /**
     * Returns the stored list itself, so callers see the same list the message serializes.
     */
    public List<ReferencedURIProtos.ReferencedURI> getURIsList() {
      return uRIs_; 
    }
        
    public List<? extends ReferencedURIProtos.ReferencedURIOrBuilder> getURIsOrBuilderList() {
      return uRIs_; 
    }
        
    public int getURIsCount() { return uRIs_.size(); }
    public ReferencedURIProtos.ReferencedURI getURIs(final int index) {
      return uRIs_.get(index); 
    }
        
    public ReferencedURIProtos.ReferencedURIOrBuilder getURIsOrBuilder(
                  final int index) { return uRIs_.get(index); }

    public static final int LANGUAGE_FIELD_NUMBER = 3;
    private LanguageProtos.Language language_;

    /**
     * Uses message bit 0x2, not the builder's 0x4, because buildPartial shifts the bits when it
     * copies them.
     */
    public boolean hasLanguage() { return ((bitField0_ & 0x00000002) == 0x00000002); }
    public LanguageProtos.Language getLanguage() {
      return language_; 
    }

    /**
     * Only the default instance calls this; with the presence bits clear these values are defaults
     * only, so hasClassName and hasLanguage still report false.
     */
    private void initFields() {
      className_ = "";
      uRIs_ = Collections.emptyList();
      language_ = LanguageProtos.Language.Java;
    }

    /**
     * Cache for isInitialized: -1 means not yet computed, 0 false, 1 true; the message is
     * immutable, so the answer never changes.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * ClassName and Language are both required and every ReferencedURI in the list must itself be
     * initialized; the default instance fails because its bits are clear.
     */
    public final boolean isInitialized() {
      final byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) { return isInitialized == 1; }

      if (!hasClassName()) {
        memoizedIsInitialized = 0;
        return false;
      }

      if (!hasLanguage()) {
        memoizedIsInitialized = 0;
        return false;
      }

      // An empty list passes, so a message with no URIs is valid as long as both required fields
      // are set.
      for (int i = 0; i < getURIsCount(); i++) {
        if (!getURIs(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes the fields in field-number order; only fields whose presence bit is set are written,
     * and each list element is written as its own field 2 entry.
     */
    public void writeTo(final com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
      // Computing the size first fills the memoized sizes of this message and its nested messages,
      // which length-delimited writes use for their length prefixes.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getClassNameBytes());
      }

      for (int i = 0; i < uRIs_.size(); i++) {
        output.writeMessage(2, uRIs_.get(i));
      }

      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeEnum(3, language_.getNumber());
      }

      // Unknown fields kept from parsing, such as unrecognized enum numbers, are written back
      // after the known fields so they are not lost.
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 means not yet computed; caching is valid because the message cannot change after it is
     * built.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() { int size = memoizedSerializedSize;
      if (size != -1) { return size; }

      size = 0;
      // For example, ClassName "Foo" adds one tag byte, one length byte and three data bytes, 5 in
      // all.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(1, getClassNameBytes());
      }

      for (int i = 0; i < uRIs_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(2, uRIs_.get(i));
      }

      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(3, language_.getNumber());
      }

      // Must match writeTo, which also appends the unknown fields, or length prefixes written by
      // enclosing messages would be wrong.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    protected java.lang.Object writeReplace() throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Each parseFrom overload merges the input into a new Builder and finishes with buildParsed,
     * so input missing ClassName or Language throws InvalidProtocolBufferException instead of
     * returning a partial message.
     */
    public static LanguageTransform parseFrom(
        final com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static LanguageTransform parseFrom(
        final com.google.protobuf.ByteString data,
        final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static LanguageTransform parseFrom(final byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static LanguageTransform parseFrom(
        final byte[] data,
        final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static LanguageTransform parseFrom(final java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static LanguageTransform parseFrom(
        final java.io.InputStream input,
        final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads a length prefix followed by that many bytes, so several messages can be read one after
     * another from one stream.
     */
    public static LanguageTransform parseDelimitedFrom(final java.io.InputStream input)
        throws java.io.IOException {
      final Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        // mergeDelimitedFrom returns false when the stream ends before any message starts, which
        // callers can use as the end-of-stream signal.
        return null;
      }
    }
    public static LanguageTransform parseDelimitedFrom(
        final java.io.InputStream input,
        final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      final Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static LanguageTransform parseFrom(
        final com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static LanguageTransform parseFrom(
        final com.google.protobuf.CodedInputStream input,
        final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies every set field and the unknown fields of the prototype into a fresh builder through
     * mergeFrom.
     */
    public static Builder newBuilder(final LanguageTransform prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Called by the framework when this message is edited as a nested field; the parent is told of
     * changes so its cached state stays current.
     */
    @Override
    protected Builder newBuilderForType(
        final com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      final Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of LanguageTransform; its list field lives either in uRIs_ or, once
     * getURIsFieldBuilder has run, in uRIsBuilder_, and every list method checks which one is in
     * use.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements LanguageTransformOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
        return LanguageTransformProtos.internal_static_alsario_odps_lot_LanguageTransform_descriptor; }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return LanguageTransformProtos.internal_static_alsario_odps_lot_LanguageTransform_fieldAccessorTable;
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(final BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the library's alwaysUseFieldBuilders flag is set, the list switches to a
       * RepeatedFieldBuilder at once instead of on first use of a nested builder.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getURIsFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets each field to its default and clears its bit; the list is replaced by the shared
       * empty list, or emptied in place if a field builder already owns it.
       */
      public Builder clear() {
        super.clear();
        className_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        if (uRIsBuilder_ == null) {
          uRIs_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
        } else {
          uRIsBuilder_.clear();
        }
        language_ = LanguageProtos.Language.Java;
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }

      /**
       * Builds a partial message and merges it into a new builder, so the clone shares the list
       * until either side copies it on its next change.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor getDescriptorForType() {
        return LanguageTransform.getDescriptor();
      }

      public LanguageTransform getDefaultInstanceForType() {
        return LanguageTransform.getDefaultInstance();
      }

      /**
       * Throws the unchecked UninitializedMessageException when a required field is missing; use
       * buildPartial to get an incomplete message anyway.
       */
      public LanguageTransform build() {
        final LanguageTransform result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Same check as build, but turned into a checked InvalidProtocolBufferException so the parse
       * methods report incomplete input as a parse error.
       */
      private LanguageTransform buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        final LanguageTransform result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }

      /**
       * Copies fields into a new message without checking required fields and translates the
       * builder's bits: builder 0x1 stays 0x1, builder 0x4 (Language) becomes message 0x2, and
       * builder 0x2, which only marks list ownership, is dropped.
       */
      public LanguageTransform buildPartial() {
        final LanguageTransform result = new LanguageTransform(this);
        final int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.className_ = className_;
        if (uRIsBuilder_ == null) {
          if (((bitField0_ & 0x00000002) == 0x00000002)) {
            // The message now shares this list, so it is sealed and the builder's ownership bit is
            // cleared; the next builder change must copy it through ensureURIsIsMutable instead of
            // changing the built message.
            uRIs_ = Collections.unmodifiableList(uRIs_);
            bitField0_ = (bitField0_ & ~0x00000002);
          }
          result.uRIs_ = uRIs_;
        } else {
          result.uRIs_ = uRIsBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000002;
        }
        result.language_ = language_;
        result.bitField0_ = to_bitField0_;
        // Tells the parent builder, if any, that a message has been built so later changes are
        // reported again.
        onBuilt();
        return result;
      }

      /**
       * Merges a message of this exact type field by field; any other type goes to the
       * superclass's reflective merge.
       */
      public Builder mergeFrom(final com.google.protobuf.Message other) {
        if (other instanceof LanguageTransform) {
          return mergeFrom((LanguageTransform)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(final LanguageTransform other) {
        // Merging the default instance would change nothing, so it returns at once.
        if (other == LanguageTransform.getDefaultInstance()) return this;
        if (other.hasClassName()) {
          setClassName(other.getClassName());
        }
        // Lists are appended, not replaced: merging a message with URIs [a] into a builder holding
        // [b] gives [b, a].
        if (uRIsBuilder_ == null) {
          if (!other.uRIs_.isEmpty()) {
            // An empty builder list adopts the other message's list without copying and clears the
            // ownership bit, so a later edit copies before changing it.
            if (uRIs_.isEmpty()) {
              uRIs_ = other.uRIs_;
              bitField0_ = (bitField0_ & ~0x00000002);
            } else {
              ensureURIsIsMutable();
              uRIs_.addAll(other.uRIs_);
            }
            onChanged();
          }
        } else {
          if (!other.uRIs_.isEmpty()) {
            // An empty field builder is thrown away so the other list can be adopted directly; a
            // new field builder is made again only if the alwaysUseFieldBuilders flag demands it.
            if (uRIsBuilder_.isEmpty()) {
              uRIsBuilder_.dispose();
              uRIsBuilder_ = null;
              uRIs_ = other.uRIs_;
              bitField0_ = (bitField0_ & ~0x00000002);
              uRIsBuilder_ = 
                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getURIsFieldBuilder() : null;
            } else {
              uRIsBuilder_.addAllMessages(other.uRIs_);
            }
          }
        }
        // Singular fields that are set in the other message overwrite this builder's values.
        if (other.hasLanguage()) {
          setLanguage(other.getLanguage());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same rule as the message's isInitialized but not cached, since a builder can change
       * between calls.
       */
      public final boolean isInitialized() {
        if (!hasClassName()) {
          return false;
        }
        if (!hasLanguage()) {
          return false;
        }
        for (int i = 0; i < getURIsCount(); i++) {
          if (!getURIs(i).isInitialized()) {
            return false;
          }
        }
        return true;
      }

      /**
       * Reads tags until the end of input; each tag is the field number shifted left three bits
       * plus the wire type, so field 1 as bytes is 10, field 2 as a message is 18 and field 3 as a
       * varint is 24.
       */
      public Builder mergeFrom(
          final com.google.protobuf.CodedInputStream input,
          final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Starts from the unknown fields already held so earlier unknown data survives the merge.
        final com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder(
            this.getUnknownFields());
        while (true) {
          final int tag = input.readTag();
          switch (tag) {
            // A zero tag means the input has ended; the unknown fields are stored before
            // returning.
            case 0:
              this.setUnknownFields(unknownFields.build());
              onChanged();
              return this;
            // Any other tag is kept as an unknown field; parseUnknownField returns false on an
            // end-group tag, which also ends this message.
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
              bitField0_ |= 0x00000001;
              // Stored as raw bytes; getClassName decodes them on first read.
              className_ = input.readBytes();
              break;
            }
            case 18: {
              final ReferencedURIProtos.ReferencedURI.Builder subBuilder =
                ReferencedURIProtos.ReferencedURI.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              // buildPartial accepts a nested message with missing required fields; the recursive
              // isInitialized check in buildParsed rejects it afterwards.
              addURIs(subBuilder.buildPartial());
              break;
            }
            case 24: {
              final int rawValue = input.readEnum();
              final LanguageProtos.Language value = LanguageProtos.Language.valueOf(rawValue);
              // An enum number with no matching Language value is kept as an unknown varint on
              // field 3 and the field stays unset, so writing the message back preserves that
              // number.
              if (value == null) {
                unknownFields.mergeVarintField(3, rawValue);
              } else {
                bitField0_ |= 0x00000004;
                language_ = value;
              }
              break;
            }
          }
        }
      }

      /**
       * Builder presence bits: 0x1 ClassName set, 0x2 uRIs_ is a private mutable copy, 0x4
       * Language set.
       */
      private int bitField0_;

      /**
       * Either a String set by a caller or a ByteString read by mergeFrom.
       */
      private Object className_ = "";

      public boolean hasClassName() { return ((bitField0_ & 0x00000001) == 0x00000001); }
      public String getClassName() {
        final Object ref = className_; 
        // Unlike the message's version, this caches the decoded String even when the bytes are not
        // valid UTF-8.
        if (!(ref instanceof String)) {
          final com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref; 
          final String s = bs.toStringUtf8(); 
          className_ = s; 
          return s; 
        } else {
          return (String) ref; 
        }
      }

      /**
       * Null is rejected so serialization never meets a missing value; onChanged then notifies any
       * parent builder.
       */
      public Builder setClassName(final String value) { if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
  className_ = value;
  onChanged();
  return this;
}
      /**
       * The default instance's ClassName is the empty string from initFields.
       */
      public Builder clearClassName() { bitField0_ = (bitField0_ & ~0x00000001);
  className_ = getDefaultInstance().getClassName();
  onChanged();
  return this;
}
      /**
       * Package-private path for storing undecoded bytes; it does no null check.
       */
      void setClassName(final com.google.protobuf.ByteString value) { bitField0_ |= 0x00000001;
  className_ = value;
  onChanged();
}

      /**
       * Starts as the shared immutable empty list and is copied into an ArrayList by
       * ensureURIsIsMutable before the first change.
       */
      private List<ReferencedURIProtos.ReferencedURI> uRIs_ =
        Collections.emptyList();
      /**
       * Copy-on-write guard: if bit 0x2 is clear the list may be shared with a built message or
       * another builder, so it is copied before any change.
       */
      private void ensureURIsIsMutable() {
        if (!((bitField0_ & 0x00000002) == 0x00000002)) {
          uRIs_ = new ArrayList<ReferencedURIProtos.ReferencedURI>(uRIs_);
          bitField0_ |= 0x00000002;
        }
      }

      /**
       * Null until a nested builder is requested or the alwaysUseFieldBuilders flag is on; after
       * that it owns the list and uRIs_ is null.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          ReferencedURIProtos.ReferencedURI, ReferencedURIProtos.ReferencedURI.Builder, ReferencedURIProtos.ReferencedURIOrBuilder> uRIsBuilder_;

      /**
       * The list is wrapped read-only, so callers must change it through the builder methods that
       * keep the ownership bit right.
       */
      public List<ReferencedURIProtos.ReferencedURI> getURIsList() {
        if (uRIsBuilder_ == null) {
          return Collections.unmodifiableList(uRIs_);
        } else {
          return uRIsBuilder_.getMessageList();
        }
      }
            
      public int getURIsCount() {
        if (uRIsBuilder_ == null) {
          return uRIs_.size();
        } else {
          return uRIsBuilder_.getCount();
        }
      }
            
      public ReferencedURIProtos.ReferencedURI getURIs(final int index) {
        if (uRIsBuilder_ == null) {
          return uRIs_.get(index);
        } else {
          return uRIsBuilder_.getMessage(index);
        }
      }
            
      /**
       * Replaces the element at index after a null check; an index outside the list throws from
       * the list itself.
       */
      public Builder setURIs(
          final int index, final ReferencedURIProtos.ReferencedURI value) {
        if (uRIsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureURIsIsMutable();
          uRIs_.set(index, value);
          onChanged();
        } else {
          uRIsBuilder_.setMessage(index, value);
        }
        return this;
      }
          
      public Builder setURIs(
          final int index, final ReferencedURIProtos.ReferencedURI.Builder builderForValue) {
        if (uRIsBuilder_ == null) {
          ensureURIsIsMutable();
          uRIs_.set(index, builderForValue.build());
          onChanged();
        } else {
          uRIsBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
          
      /**
       * Appends after a null check, copying the list first if it is still shared.
       */
      public Builder addURIs(final ReferencedURIProtos.ReferencedURI value) {
        if (uRIsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureURIsIsMutable();
          uRIs_.add(value);
          onChanged();
        } else {
          uRIsBuilder_.addMessage(value);
        }
        return this;
      }
          
      public Builder addURIs(
          final int index, final ReferencedURIProtos.ReferencedURI value) {
        if (uRIsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureURIsIsMutable();
          uRIs_.add(index, value);
          onChanged();
        } else {
          uRIsBuilder_.addMessage(index, value);
        }
        return this;
      }
          
      public Builder addURIs(
          final ReferencedURIProtos.ReferencedURI.Builder builderForValue) {
        if (uRIsBuilder_ == null) {
          ensureURIsIsMutable();
          uRIs_.add(builderForValue.build());
          onChanged();
        } else {
          uRIsBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
          
      public Builder addURIs(
          final int index, final ReferencedURIProtos.ReferencedURI.Builder builderForValue) {
        if (uRIsBuilder_ == null) {
          ensureURIsIsMutable();
          uRIs_.add(index, builderForValue.build());
          onChanged();
        } else {
          uRIsBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
          
      /**
       * Copies the list if shared, then appends every value in iteration order through the
       * superclass helper.
       */
      public Builder addAllURIs(
          final Iterable<? extends ReferencedURIProtos.ReferencedURI> values) {
        if (uRIsBuilder_ == null) {
          ensureURIsIsMutable();
          super.addAll(values, uRIs_);
          onChanged();
        } else {
          uRIsBuilder_.addAllMessages(values);
        }
        return this;
      }
          
      /**
       * Drops back to the shared empty list and clears the ownership bit instead of emptying the
       * old list in place, since that list may belong to a built message.
       */
      public Builder clearURIs() {
        if (uRIsBuilder_ == null) {
          uRIs_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
          onChanged();
        } else {
          uRIsBuilder_.clear();
        }
        return this;
      }
          
      public Builder removeURIs(final int index) {
        if (uRIsBuilder_ == null) {
          ensureURIsIsMutable();
          uRIs_.remove(index);
          onChanged();
        } else {
          uRIsBuilder_.remove(index);
        }
        return this;
      }
          
      /**
       * Calling this switches the list to a field builder for good, so later edits made on the
       * returned sub-builder show up in this builder.
       */
      public ReferencedURIProtos.ReferencedURI.Builder getURIsBuilder(
            final int index) {
        return getURIsFieldBuilder().getBuilder(index);
      }
      public ReferencedURIProtos.ReferencedURIOrBuilder getURIsOrBuilder(
          final int index) {
        if (uRIsBuilder_ == null) {
          return uRIs_.get(index); 
        } else {
          return uRIsBuilder_.getMessageOrBuilder(index);
        }
      }
            
      public List<? extends ReferencedURIProtos.ReferencedURIOrBuilder> getURIsOrBuilderList() {
        if (uRIsBuilder_ != null) {
          return uRIsBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(uRIs_);
        }
      }
            
      /**
       * Appends a new element built from the ReferencedURI default instance and returns its
       * builder for the caller to fill in.
       */
      public ReferencedURIProtos.ReferencedURI.Builder addURIsBuilder() {
        return getURIsFieldBuilder().addBuilder(
            ReferencedURIProtos.ReferencedURI.getDefaultInstance());
      }
      public ReferencedURIProtos.ReferencedURI.Builder addURIsBuilder(
          final int index) {
        return getURIsFieldBuilder().addBuilder(
            index, ReferencedURIProtos.ReferencedURI.getDefaultInstance());
      }
      public List<ReferencedURIProtos.ReferencedURI.Builder>
           getURIsBuilderList() {
        return getURIsFieldBuilder().getBuilderList();
      }
      /**
       * On first call hands uRIs_ and its ownership bit to a new RepeatedFieldBuilder, which
       * copies the list if it is not owned.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          ReferencedURIProtos.ReferencedURI, ReferencedURIProtos.ReferencedURI.Builder, ReferencedURIProtos.ReferencedURIOrBuilder>
          getURIsFieldBuilder() {
        if (uRIsBuilder_ == null) {
          uRIsBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              ReferencedURIProtos.ReferencedURI, ReferencedURIProtos.ReferencedURI.Builder, ReferencedURIProtos.ReferencedURIOrBuilder>(
                  uRIs_,
                  ((bitField0_ & 0x00000002) == 0x00000002),
                  getParentForChildren(),
                  isClean());
          // Nulling the plain list makes every later accessor take the field-builder branch, so
          // the two stores never both hold data.
          uRIs_ = null;
        }
        return uRIsBuilder_;
      }

      /**
       * Java is the value reported while unset; hasLanguage tells whether it was set on purpose.
       */
      private LanguageProtos.Language language_ = LanguageProtos.Language.Java;

      public boolean hasLanguage() { return ((bitField0_ & 0x00000004) == 0x00000004); }

      public LanguageProtos.Language getLanguage() {
        return language_; 
      }

      /**
       * Sets builder bit 0x4; buildPartial turns it into message bit 0x2.
       */
      public Builder setLanguage(final LanguageProtos.Language value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000004;
        language_ = value;
        onChanged();
        return this;
      }
      /**
       * Restores the Java default and clears the bit, so build will fail until a Language is set
       * again.
       */
      public Builder clearLanguage() {
        bitField0_ = (bitField0_ & ~0x00000004);
        language_ = LanguageProtos.Language.Java;
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:alsario.odps.lot.LanguageTransform)
    }

    static {
      // Runs after defaultInstance was made with the no-init constructor, giving it its default
      // field values before any caller can get it.
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:alsario.odps.lot.LanguageTransform)
  }

  /**
   * Read-only view shared by the message and its Builder, so code can read either one without
   * building.
   */
  public interface LanguageTransformOrBuilder
      extends com.google.protobuf.MessageOrBuilder {

    boolean hasClassName();
    String getClassName();
    List<ReferencedURIProtos.ReferencedURI> 
        getURIsList();
    ReferencedURIProtos.ReferencedURI getURIs(int index);
    int getURIsCount();
    List<? extends ReferencedURIProtos.ReferencedURIOrBuilder> 
        getURIsOrBuilderList();
    ReferencedURIProtos.ReferencedURIOrBuilder getURIsOrBuilder(
        int index);

    boolean hasLanguage();
    LanguageProtos.Language getLanguage();
  }

  /**
   * Both are filled by the descriptor assigner in the static block below; until then the message's
   * getDescriptor and reflection methods have nothing to return.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_alsario_odps_lot_LanguageTransform_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_alsario_odps_lot_LanguageTransform_fieldAccessorTable;

  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized file descriptor for this message type, kept as a string literal.
    final String[] descriptorData = {
      "\n\033lot/languagetransform.proto\022\017apsara.od" +
      "ps.lot\032\025common/language.proto\032\032common/re" +
      "ferenceduri.proto\"y\n\021LanguageTransform\022\021" +
      "\n\tClassName\030\001 \002(\t\022(\n\004URIs\030\002 \003(\0132\032.apsar" +
      "a.odps.ReferencedURI\022\'\n\010Language\030\003 \002(\0162\025" +
      ".alsario.odps.Language" +
      "B\031B\027LanguageTransformProtos"
    };
    // Called once the file descriptor is built, to store it and derive the per-message objects.
    final com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            final com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          // The file defines one message type, so index 0 is LanguageTransform.
          internal_static_alsario_odps_lot_LanguageTransform_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // Maps the field names ClassName, URIs and Language to the accessor methods of the
          // message and Builder classes for reflective access.
          internal_static_alsario_odps_lot_LanguageTransform_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_alsario_odps_lot_LanguageTransform_descriptor,
              new String[] { "ClassName", "URIs", "Language", },
              LanguageTransform.class,
              LanguageTransform.Builder.class);
          // Returning null means there is no extension registry for this file.
          return null;
        }
      };
    // Builds the descriptor from the serialized data, resolving its references against the
    // Language and ReferencedURI file descriptors, which must load first.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          LanguageProtos.getDescriptor(),
          ReferencedURIProtos.getDescriptor(),
        }, assigner);
  }

  // @@protoc_insertion_point(outer_class_scope)
}
