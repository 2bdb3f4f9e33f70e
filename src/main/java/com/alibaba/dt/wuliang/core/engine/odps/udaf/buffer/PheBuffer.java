/*
 * Holds one running homomorphic ciphertext total for the aggregate and carries it between workers.
 * The three-argument constructor stores the key and engine and starts from an encryption of zero;
 * sum and sumZero add into that ciphertext through the engine. write emits the public key and then
 * the ciphertext as two UTF strings, and readFields reads them back in the same order, restoring
 * the key and ciphertext but not the engine.
 */
package com.alibaba.dt.wuliang.core.engine.odps.udaf.buffer;

import com.alibaba.dt.wuliang.core.tool.CommonConversion;
import com.aliyun.odps.io.Writable;

import edu.alibaba.mpc4j.crypto.phe.PheEngine;
import edu.alibaba.mpc4j.crypto.phe.PheFactory;
import edu.alibaba.mpc4j.crypto.phe.params.PheCiphertext;
import edu.alibaba.mpc4j.crypto.phe.params.PhePublicKey;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.math.BigInteger;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PheBuffer implements Writable {
    private static final Logger LOG = LoggerFactory.getLogger(PheBuffer.class);
    /**
     * Encrypted running total, reassigned to the engine's result after each add.
     */
    private PheCiphertext ct;

    private boolean hasSetup = false;
    private PheEngine pheEngine;
    private PhePublicKey phePubKey;

    /**
     * Leaves key, engine and ciphertext null; such a buffer must go through readFields before
     * getCt returns anything.
     */
    public PheBuffer() {
        return;
    }


    public PheBuffer(boolean hasSetup, PhePublicKey phePubKey, PheEngine pheEngine) {
        this.hasSetup = hasSetup;
        this.phePubKey = phePubKey;
        this.pheEngine = pheEngine;
        // Encodes zero with the key's plaintext encoder and encrypts it, so adding row ciphertexts
        // to this start yields exactly their total.
        PheCiphertext ctZero = pheEngine.encrypt(phePubKey, phePubKey.getPlaintextEncoder().encode(BigInteger.ZERO));
        this.ct = ctZero;
    }


    @Override
    public void write(DataOutput dataOutput) throws IOException {
        LOG.info("执行write");
        if (hasSetup) {
            LOG.info("hasSetup in write");
        } else {
            LOG.warn("not setup in write");
        }
        StopWatch stopWatch1 = new StopWatch();
        stopWatch1.start();
        // writeUTF caps each string at 65535 encoded bytes, so a larger key or ciphertext string
        // makes write throw.
        String pk = CommonConversion.byteArrListToString(phePubKey.toByteArrayList());
        dataOutput.writeUTF(pk);

        String cipher = CommonConversion.byteArrListToString(ct.toByteArrayList());
        dataOutput.writeUTF(cipher);

        long time = stopWatch1.getTime(TimeUnit.MILLISECONDS);
        LOG.info("当前write耗时 time:{}ms", time);
    }

    @Override
    public void readFields(DataInput dataInput) throws IOException {
        LOG.info("执行readFields");
        if (hasSetup) {
            LOG.info("hasSetup in readFields");
        } else {
            LOG.warn("not setup in readFields");
        }
        StopWatch stopWatch1 = new StopWatch();
        stopWatch1.start();
        // The key is read first, mirroring write, because the ciphertext below is rebuilt against
        // it.
        String pkData = dataInput.readUTF();
        this.phePubKey = PheFactory.phasePhePublicKey(Objects.requireNonNull(CommonConversion.stringToByteArrList(pkData)));

        String data = dataInput.readUTF();
        List<byte[]> dataByte = CommonConversion.stringToByteArrList(data);
        this.ct = PheCiphertext.fromByteArrayList(phePubKey, dataByte);

        long time = stopWatch1.getTime(TimeUnit.MILLISECONDS);
        LOG.info("当前readFields耗时 time:{}ms", time);

    }

    //将密文同态累加到ct中
    public void sum(PheCiphertext otherData) {
        if (hasSetup) {
            LOG.info("hasSetup in sum");
        } else {
            LOG.warn("not setup in sum");
        }
        // readFields never sets the engine, so sum on a buffer filled only by deserialization
        // stops here.
        if (this.pheEngine == null) {
            throw new NullPointerException("pheEngine null");
        }
        StopWatch stopWatch1 = new StopWatch();
        stopWatch1.start();
        // The new ciphertext decrypts to the old total plus the plaintext of otherData.
        this.ct = pheEngine.add(this.phePubKey, this.ct, otherData);
        long time = stopWatch1.getTime(TimeUnit.MILLISECONDS);
        LOG.info("当前sum耗时 time:{}ms", time);
    }

    //累加一个零的密文
    public void sumZero() {
        // A freshly encrypted zero is added so the plaintext total stays the same while the stored
        // ciphertext gets new randomness.
        PheCiphertext zero = this.pheEngine.encrypt(this.phePubKey, this.phePubKey.getPlaintextEncoder().encode(BigInteger.ZERO));
        this.ct = this.pheEngine.add(this.phePubKey, this.ct, zero);
    }

    public PheCiphertext getCt() {
        return this.ct;
    }
}
