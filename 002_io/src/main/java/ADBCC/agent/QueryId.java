/*
 * Holds an identifier made of three int32 values (tmid, ssid, ccnt) and converts it to and from
 * the protobuf binary wire format. Instances are immutable once built. A QueryId.Builder collects
 * values through setters, mergeFrom overloads or stream parsing. It records which fields were
 * touched in bitField0_, and buildPartial copies only those fields into a new QueryId. The static
 * PARSER drives every parseFrom variant by filling a fresh builder. writeTo, getSerializedSize and
 * hashCode all skip or cache work, so a zero field is never written and counts the same as an
 * unset one.
 */
package ADBCC.agent;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code ADBCC.agent.QueryId}
 */
public final class QueryId extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:ADBCC.agent.QueryId)
        QueryIdOrBuilder {
private static final long serialVersionUID = 0L;
    // Use QueryId.newBuilder() to construct.
    private QueryId(GeneratedMessageV3.Builder<?> builder) {
        // Receives only the builder's parent wiring; the field values are copied afterwards by
        // Builder.buildPartial0, so a freshly constructed instance still holds zeros.
        super(builder);
    }
    /**
     * Used for DEFAULT_INSTANCE and newInstance; all three fields keep their initial value of 0.
     */
    private QueryId() {
    }

    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(
            UnusedPrivateParameter unused) {
        return new QueryId();
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        // The descriptor is read from a static field of Extension, so every QueryId and Builder
        // shares one schema object.
        return Extension.internal_static_ADBCC_agent_QueryId_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds the descriptor's fields to this class and its Builder on first use; reflective
        // calls such as setField on the builder go through this table.
        return Extension.internal_static_ADBCC_agent_QueryId_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        QueryId.class, QueryId.Builder.class);
    }

    /**
     * These numbers must match the tags used in writeTo, getSerializedSize, hashCode and the case
     * labels in Builder.mergeFrom.
     */
    public static final int TMID_FIELD_NUMBER = 1;
    private int tmid_ = 0;
    /**
     * <code>int32 tmid = 1;</code>
     * @return The tmid.
     */
    @Override
    public int getTmid() {
        return tmid_;
    }

    public static final int SSID_FIELD_NUMBER = 2;
    private int ssid_ = 0;
    /**
     * <code>int32 ssid = 2;</code>
     * @return The ssid.
     */
    @Override
    public int getSsid() {
        return ssid_;
    }

    public static final int CCNT_FIELD_NUMBER = 3;
    private int ccnt_ = 0;
    /**
     * <code>int32 ccnt = 3;</code>
     * @return The ccnt.
     */
    @Override
    public int getCcnt() {
        return ccnt_;
    }

    /**
     * -1 means not yet checked, 1 means initialized and 0 means not initialized; only 1 is ever
     * stored here.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        // With no required fields, the first call stores 1 and every later call returns true from
        // the cache.
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // A field equal to 0 is omitted from the output, so a reader cannot tell 0 from never set;
        // for example tmid=5, ssid=0, ccnt=0 writes just the tag byte 8 followed by 5.
        if (tmid_ != 0) {
            output.writeInt32(1, tmid_);
        }
        if (ssid_ != 0) {
            output.writeInt32(2, ssid_);
        }
        if (ccnt_ != 0) {
            output.writeInt32(3, ccnt_);
        }
        // Fields read from input that had unrecognized tags are written back after the known ones,
        // so they survive a parse and re-serialize round trip.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until the first call; since the message is immutable, the cached
        // total stays valid for later calls.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        // Each term is the tag size plus the varint size of the value, mirroring writeTo; for
        // tmid=5 that is 1+1=2 bytes, while a negative int32 is sign-extended and takes 10 value
        // bytes.
        if (tmid_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(1, tmid_);
        }
        if (ssid_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(2, ssid_);
        }
        if (ccnt_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(3, ccnt_);
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Any object that is not a QueryId is handed to the superclass comparison rather than
        // returning false directly.
        if (!(obj instanceof QueryId)) {
            return super.equals(obj);
        }
        QueryId other = (QueryId) obj;

        if (getTmid()
                != other.getTmid()) return false;
        if (getSsid()
                != other.getSsid()) return false;
        if (getCcnt()
                != other.getCcnt()) return false;
        // Two messages with equal fields but different retained unknown fields are not equal.
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A cached value of 0 counts as not computed, so the hash is rebuilt whenever
        // memoizedHashCode is still 0.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Folds in the descriptor's hash, then each field number followed by its value in field
        // order, then the unknown fields. Changing the order or adding a field changes every hash.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + TMID_FIELD_NUMBER;
        hash = (53 * hash) + getTmid();
        hash = (37 * hash) + SSID_FIELD_NUMBER;
        hash = (53 * hash) + getSsid();
        hash = (37 * hash) + CCNT_FIELD_NUMBER;
        hash = (53 * hash) + getCcnt();
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * All byte-based overloads delegate to PARSER; they throw InvalidProtocolBufferException on
     * malformed input.
     */
    public static QueryId parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static QueryId parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static QueryId parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static QueryId parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static QueryId parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static QueryId parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Stream variants use parseWithIOException so that I/O failures surface as IOException rather
     * than being wrapped.
     */
    public static QueryId parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static QueryId parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and then parses exactly that many bytes, allowing several
     * messages to be read one after another from one stream.
     */
    public static QueryId parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static QueryId parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static QueryId parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static QueryId parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
        // Starting from DEFAULT_INSTANCE makes toBuilder return a plain empty Builder with no
        // merge step.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(QueryId prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // Any other instance is copied in through mergeFrom(QueryId), which copies only nonzero
        // fields; for an instance with all fields 0 the result equals an empty builder.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // The parent is notified through onChanged when this nested builder is modified.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Protobuf type {@code ADBCC.agent.QueryId}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:ADBCC.agent.QueryId)
            QueryIdOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return Extension.internal_static_ADBCC_agent_QueryId_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Extension.internal_static_ADBCC_agent_QueryId_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            QueryId.class, QueryId.Builder.class);
        }

        // Construct using QueryId.newBuilder()
        private Builder() {

        }

        private Builder(
                BuilderParent parent) {
            super(parent);

        }
        /**
         * Resets the presence bits as well as the values, so a following buildPartial copies
         * nothing and yields all zeros.
         */
        @Override
        public Builder clear() {
            super.clear();
            bitField0_ = 0;
            tmid_ = 0;
            ssid_ = 0;
            ccnt_ = 0;
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return Extension.internal_static_ADBCC_agent_QueryId_descriptor;
        }

        @Override
        public QueryId getDefaultInstanceForType() {
            return QueryId.getDefaultInstance();
        }

        @Override
        public QueryId build() {
            // isInitialized on a QueryId always returns true, so this branch never throws for this
            // type and build behaves like buildPartial.
            QueryId result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public QueryId buildPartial() {
            QueryId result = new QueryId(this);
            // When no setter or parse step has touched a field, the copy is skipped and the result
            // keeps its constructor zeros.
            if (bitField0_ != 0) { buildPartial0(result); }
            onBuilt();
            return result;
        }

        private void buildPartial0(QueryId result) {
            // Each bit selects one field: 0x1 for tmid, 0x2 for ssid, 0x4 for ccnt. With
            // bitField0_=0x5, only tmid_ and ccnt_ are copied.
            int from_bitField0_ = bitField0_;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.tmid_ = tmid_;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                result.ssid_ = ssid_;
            }
            if (((from_bitField0_ & 0x00000004) != 0)) {
                result.ccnt_ = ccnt_;
            }
        }

        @Override
        public Builder clone() {
            return super.clone();
        }
        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }
        @Override
        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }
        @Override
        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }
        @Override
        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }
        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }
        @Override
        public Builder mergeFrom(Message other) {
            // A QueryId takes the typed path below; any other Message goes through the
            // descriptor-based merge in the superclass.
            if (other instanceof QueryId) {
                return mergeFrom((QueryId)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(QueryId other) {
            // Merging the shared default instance is a no-op. Otherwise only nonzero source fields
            // overwrite, so merging {tmid=0, ssid=7} into a builder holding tmid=3 leaves tmid=3
            // and sets ssid=7.
            if (other == QueryId.getDefaultInstance()) return this;
            if (other.getTmid() != 0) {
                setTmid(other.getTmid());
            }
            if (other.getSsid() != 0) {
                setSsid(other.getSsid());
            }
            if (other.getCcnt() != 0) {
                setCcnt(other.getCcnt());
            }
            // Unknown fields from the source are combined with those already held, not replaced.
            this.mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // The registry is required even though this type has no extensions; passing null fails
            // immediately.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at the end of the input, which ends the loop in case 0.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Each tag is the field number shifted left by three plus wire type 0
                        // (varint): field 1 gives 8, field 2 gives 16, field 3 gives 24. A
                        // repeated tag overwrites the earlier value, so the last occurrence wins.
                        case 8: {
                            tmid_ = input.readInt32();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 8
                        case 16: {
                            ssid_ = input.readInt32();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 16
                        case 24: {
                            ccnt_ = input.readInt32();
                            bitField0_ |= 0x00000004;
                            break;
                        } // case 24
                        default: {
                            // Unrecognized tags are stored as unknown fields; a false return means
                            // an end-group tag was hit, which also stops reading.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (InvalidProtocolBufferException e) {
                // Rethrows the underlying IOException when the protobuf exception merely wraps
                // one, so callers see the original I/O error.
                throw e.unwrapIOException();
            } finally {
                // Runs even when parsing fails, so the parent builder is notified of fields set
                // before the failure.
                onChanged();
            } // finally
            return this;
        }
        /**
         * Presence bits for the three fields; buildPartial0 copies a field only when its bit is
         * set.
         */
        private int bitField0_;

        private int tmid_ ;
        /**
         * <code>int32 tmid = 1;</code>
         * @return The tmid.
         */
        @Override
        public int getTmid() {
            return tmid_;
        }
        /**
         * <code>int32 tmid = 1;</code>
         * @param value The tmid to set.
         * @return This builder for chaining.
         */
        public Builder setTmid(int value) {

            // Setting 0 still marks the field present, so it is copied on build, but writeTo will
            // still omit it.
            tmid_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }
        /**
         * <code>int32 tmid = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearTmid() {
            // Clears both the presence bit and the value, so a build leaves this field at 0 in the
            // result.
            bitField0_ = (bitField0_ & ~0x00000001);
            tmid_ = 0;
            onChanged();
            return this;
        }

        private int ssid_ ;
        /**
         * <code>int32 ssid = 2;</code>
         * @return The ssid.
         */
        @Override
        public int getSsid() {
            return ssid_;
        }
        /**
         * <code>int32 ssid = 2;</code>
         * @param value The ssid to set.
         * @return This builder for chaining.
         */
        public Builder setSsid(int value) {

            // Same pattern as setTmid, using presence bit 0x2.
            ssid_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }
        /**
         * <code>int32 ssid = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearSsid() {
            bitField0_ = (bitField0_ & ~0x00000002);
            ssid_ = 0;
            onChanged();
            return this;
        }

        private int ccnt_ ;
        /**
         * <code>int32 ccnt = 3;</code>
         * @return The ccnt.
         */
        @Override
        public int getCcnt() {
            return ccnt_;
        }
        /**
         * <code>int32 ccnt = 3;</code>
         * @param value The ccnt to set.
         * @return This builder for chaining.
         */
        public Builder setCcnt(int value) {

            // Same pattern as setTmid, using presence bit 0x4.
            ccnt_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }
        /**
         * <code>int32 ccnt = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearCcnt() {
            // Mirrors clearTmid for bit 0x4.
            bitField0_ = (bitField0_ & ~0x00000004);
            ccnt_ = 0;
            onChanged();
            return this;
        }
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:ADBCC.agent.QueryId)
    }

    // @@protoc_insertion_point(class_scope:ADBCC.agent.QueryId)
    private static final QueryId DEFAULT_INSTANCE;
    static {
        // Created through the no-arg constructor, so all fields are 0; newBuilder and toBuilder
        // compare against this exact instance.
        DEFAULT_INSTANCE = new QueryId();
    }

    public static QueryId getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final Parser<QueryId>
            PARSER = new AbstractParser<QueryId>() {
        @Override
        public QueryId parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Each parse gets its own fresh builder, so concurrent parses through the shared
            // PARSER do not share state.
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // The exception carries the fields read before the failure as an unfinished
                // message, so callers can inspect partial data.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            // Uses buildPartial rather than build; callers such as parseFrom perform any
            // initialization check afterwards.
            return builder.buildPartial();
        }
    };

    /**
     * Returns the single shared parser also used by getParserForType and every static parse
     * method.
     */
    public static Parser<QueryId> parser() {
        return PARSER;
    }

    @Override
    public Parser<QueryId> getParserForType() {
        return PARSER;
    }

    @Override
    public QueryId getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
