/*
 * Checks the encrypted SUM aggregator end to end. A Paillier key pair encrypts the inputs and
 * decrypts the result. The aggregator is configured only through the properties it reads in setup,
 * and those hold just the public key. The ciphertext it returns is decrypted with the private key
 * and compared to the plain sum.
 */
package com.alibaba.dt.wuliang.core.engine.odps.udaf;

import static org.junit.Assert.assertEquals;

import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.core.spec.phe.PheSpec;
import com.alibaba.dt.wuliang.core.spec.pjc.PrivateJoinSpec;
import com.alibaba.dt.wuliang.core.util.EncryptFactory;
import com.alibaba.dt.adex.common.udf.UdfHost;
import com.alibaba.dt.wuliang.core.util.EncryptUtil;
import com.aliyun.odps.io.Text;
import com.aliyun.odps.io.Writable;
import com.google.gson.Gson;

import edu.alibaba.mpc4j.crypto.phe.impl.pai99.Pai99PhePrivateKey;
import edu.alibaba.mpc4j.crypto.phe.impl.pai99.Pai99PhePublicKey;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Properties;

import org.junit.Test;

/**
 * The encrypted SUM aggregator as the compute service hosts it: setup with the job's
 * configuration, one buffer per worker fed with Paillier ciphertexts, buffers merged, the sum
 * returned encrypted; decrypting it gives the plain sum.
 */
public class OdpsAggregateUdafTest {

    @Test
    public void theAggregateDecryptsToTheSumOfTheValues() throws Exception {
        SecureRandom random = new SecureRandom();
        // Two 512-bit primes give a 1024-bit modulus n = p*q; the private key below needs p and q
        // as well as n.
        BigInteger p = BigInteger.probablePrime(512, random);
        BigInteger q = BigInteger.probablePrime(512, random);
        Pai99PhePublicKey publicKey = new Pai99PhePublicKey(p.multiply(q));
        PheSpec pheSpec = new PheSpec();
        pheSpec.setPhePubKey(publicKey);
        pheSpec.setPhePriKey(new Pai99PhePrivateKey(publicKey, p, q));
        PrivateJoinSpec spec = new PrivateJoinSpec();
        spec.setPheSpec(pheSpec);
        // One spec holding both keys builds the encryptor and the decryptor; the method name
        // passed here, and again at each call, picks the operation.
        EncryptUtil encrypt = EncryptFactory.buildEncrypt(ProtocolType.PRIVATE_JOIN, spec, "phe_pub_enc");
        EncryptUtil decrypt = EncryptFactory.buildEncrypt(ProtocolType.PRIVATE_JOIN, spec, "phe_dec");

        // The aggregator's spec carries the public key alone, so it holds no private key while it
        // adds ciphertexts.
        PrivateJoinSpec publicOnly = new PrivateJoinSpec();
        PheSpec publicPhe = new PheSpec();
        publicPhe.setPhePubKey(publicKey);
        publicOnly.setPheSpec(publicPhe);
        // setup reads the protocol and the spec JSON from these two keys.
        Properties conf = new Properties();
        conf.setProperty("protocol.config", "PRIVATE_JOIN");
        conf.setProperty("spec.config", new Gson().toJson(publicOnly));

        OdpsAggregateUdaf udaf = new OdpsAggregateUdaf();
        udaf.setup(UdfHost.context(conf));
        Writable worker1 = udaf.newBuffer();
        Writable worker2 = udaf.newBuffer();
        // Worked numbers: worker1 adds 1.5 and 2.25, giving 3.75; the "\N" row must add nothing,
        // since the expected total -0.25 is exactly 3.75 plus worker2's -4.
        for (String v : new String[] {"1.5", "2.25", "\\N"}) {
            udaf.iterate(worker1, new Writable[] {new Text(encrypt.encrypt(v, "phe_pub_enc"))});
        }
        udaf.iterate(worker2, new Writable[] {new Text(encrypt.encrypt("-4", "phe_pub_enc"))});
        // merge folds worker2 into worker1, so terminate reads worker1 only.
        udaf.merge(worker1, worker2);
        Text sum = (Text) udaf.terminate(worker1);
        udaf.close();

        // The decrypted sum is parsed as a double, hence the small tolerance.
        assertEquals(-0.25, Double.parseDouble(decrypt.encrypt(sum.toString(), "phe_dec")), 1e-9);
    }
}
