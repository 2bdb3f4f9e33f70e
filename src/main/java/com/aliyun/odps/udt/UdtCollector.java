/*
 * Runs a user-defined aggregate whose input rows carry integer handles into the thread-local
 * UdtObjectCache, gathering the referenced objects into a collection held by a UdtCollectorBuffer.
 * In partial mode, terminatePartial serializes that collection to a binary value. In the other
 * modes, merge reads such binary values back and adds their contents to the running buffer, and
 * terminate stores the result in the cache as a List and emits its handle. init must run before
 * any row call, because it builds the argument and output buffers over the given native pointers,
 * and setup must run before write or readFields, which use the KyroWrapper it creates.
 */
package com.aliyun.odps.udt;

import com.aliyun.odps.data.Binary;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.impl.AggregatorDesc;
import com.aliyun.odps.udf.impl.BaseEvaluator;
import com.aliyun.odps.udf.impl.argpass.ArgumentsBuffer;
import com.aliyun.odps.udf.impl.batch.NullIndicatorPolicy;
import com.aliyun.odps.udf.impl.batch.ObjectBinarySerde;
import com.aliyun.odps.udf.impl.batch.UdfObjectBinarySerdeFactory;
import com.aliyun.odps.udf.impl.batch.UserCodeDescriptorForEE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class UdtCollector extends BaseEvaluator {
    private UdtObjectCache cache = UdtObjectCache.getThreadLocalInstance();

    private UserCodeDescriptorForEE desc;
    private ArgumentsBuffer argBuf;
    private ArgumentsBuffer outBuf;

    abstract Writable newBuffer() throws UDFException;

    UdtCollector(UserCodeDescriptorForEE desc) {
        this.desc = desc;
    }

    public int getNullIndicatorPolicy() {
        return NullIndicatorPolicy.USE_NULL_FLAG_IN_BUFFER.ordinal();
    }

    /**
     * A partial aggregation emits one binary column (the serialized buffer), and any other mode
     * reads one binary column, so the declared argument or return types are replaced on that side
     * only.
     */
    public void init(long argPtr, long outPtr) throws UDFException {
        List<String> argTypes = desc.argtypes;
        List<String> retType = desc.rtypes;

        if (desc.mode == AggregatorDesc.Mode.PARTIAL.ordinal()) {
            retType = Collections.singletonList("binary");
        } else {
            argTypes = Collections.singletonList("binary");
        }

        ObjectBinarySerde []inputSerdes = UdfObjectBinarySerdeFactory.create(argTypes, false, true,
                desc.nullParams, desc.constantParams);

        ObjectBinarySerde []outputSerdes = UdfObjectBinarySerdeFactory.create(retType, false, true);
        argBuf = new ArgumentsBuffer(inputSerdes, 2048, argPtr, 0);
        outBuf = new ArgumentsBuffer(outputSerdes, 2048, outPtr, 0);
    }

    @Override
    public void setup() throws UDFException {
        kyroWrapper = new KyroWrapper();
    }

    @Override
    public void tearDown() throws UDFException {

    }

    /**
     * Arguments are read before reset clears the buffer for the next row; a null handle makes
     * cache.get return null, and that null is still added to the collection.
     */
    public void iterate(Writable buffer) throws UDFException {
        Object []args = argBuf.getArgs();
        argBuf.reset();
        Integer arg = (Integer)args[0];
        Object obj = cache.get(arg);

        ((UdtCollectorBuffer)buffer).collect(obj);
    }

    /**
     * Scratch buffer reused across merge calls and created on first use; readFields replaces its
     * collection each time, so earlier partial results do not carry over.
     */
    private UdtCollectorBuffer midBuf = null;

    public void merge(Writable buffer) throws UDFException {
        byte []arg = ((Binary)argBuf.getArg()).data();
        argBuf.reset();

        if (midBuf == null) {
            midBuf = (UdtCollectorBuffer)newBuffer();
        }

        try {
            midBuf.readFields(new DataInputStream(new ByteArrayInputStream(arg)));
        } catch (IOException e) {
            throw new UDFException(e);
        }

        ((UdtCollectorBuffer)buffer).collect(midBuf);
    }

    /**
     * The output is reset before the single binary value is pushed, so each call emits exactly one
     * value in slot 0.
     */
    public void terminatePartial(Writable buffer) throws UDFException {
        ByteArrayOutputStream os =  new ByteArrayOutputStream();
        try {
            buffer.write(new DataOutputStream(os));
        } catch (IOException e) {
            throw new UDFException(e);
        }
        outBuf.reset();
        outBuf.pushArg(new Binary(os.toByteArray()), 0);
    }

    /**
     * A List collection is cached as is; any other collection is first copied into an ArrayList,
     * so the emitted handle always refers to a List.
     */
    public void terminate(Writable buffer) throws UDFException {
        outBuf.reset();
        Collection<Object> col = ((UdtCollectorBuffer)buffer).collection;

        if (col instanceof List) {
            outBuf.pushArg(cache.put(col), 0);
        } else {
            outBuf.pushArg(cache.put(new ArrayList<>(col)), 0);
        }
    }

    @Override
    public ByteBuffer getArgBuffer() {
        return argBuf.getBuffer();
    }

    @Override
    public ByteBuffer getOutBuffer() {
        return outBuf.getBuffer();
    }

    @Override
    public int growArgBuffer(int reqSize) {
        return argBuf.growArgBuffer(reqSize);
    }

    private KyroWrapper kyroWrapper = null;

    /**
     * Subclasses choose the collection type through createCollection, which the field initializer
     * calls during construction.
     */
    abstract class UdtCollectorBuffer implements Writable {
        private Collection<Object> collection = createCollection();

        protected abstract Collection<Object> createCollection();

        @Override
        public void write(DataOutput dataOutput) throws IOException {
            dataOutput.write(kyroWrapper.serialize(collection));
        }

        @Override
        public void readFields(DataInput dataInput) throws IOException {
            // Every remaining byte is read in 1024-byte chunks, looping while a read fills the
            // whole chunk; with the ByteArrayInputStream that merge supplies, 2500 bytes read as
            // 1024, 1024, then 452, which ends the loop and writes the tail.
            DataInputStream in = (DataInputStream)dataInput;
            ByteArrayOutputStream os =  new ByteArrayOutputStream();

            byte []bytes = new byte[1024];
            int avail = in.read(bytes);

            while (avail == bytes.length) {
                os.write(bytes);
                avail = in.read(bytes);
            }
            // read() returns -1 at end of stream
            if (avail > 0) {
                os.write(bytes, 0, avail);
            }

            collection = (Collection<Object>)kyroWrapper.deserialize(os.toByteArray());
        }

        /**
         * Adds the object from one input row.
         */
        void collect(Object obj) {
            collection.add(obj);
        }

        /**
         * Adds every element of another buffer, as merge does with partial results.
         */
        void collect(UdtCollectorBuffer buf) {
            collection.addAll(buf.collection);
        }
    }
}
