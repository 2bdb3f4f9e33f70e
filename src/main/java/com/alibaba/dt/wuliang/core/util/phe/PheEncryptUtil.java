/*
 * Wraps a partially homomorphic encryption engine of type PAI99 and exposes it through named
 * steps. The constructor converts the generic spec into a PheSpec to get the public and private
 * keys. encrypt routes each step. The two encryption steps parse the message as a double, encode
 * it with the public key's encoder, encrypt it and serialize the ciphertext byte list to text. The
 * decryption step parses that text back, decrypts it and returns the number as text. Engine
 * failures are logged and yield null.
 */
package com.alibaba.dt.wuliang.core.util.phe;

import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.core.spec.phe.PheSpec;
import com.alibaba.dt.wuliang.core.tool.CommonConversion;
import com.alibaba.dt.wuliang.core.util.BaseEncryptUtil;
import com.google.gson.Gson;

import edu.alibaba.mpc4j.crypto.phe.PheEngine;
import edu.alibaba.mpc4j.crypto.phe.PheFactory;
import edu.alibaba.mpc4j.crypto.phe.params.PheCiphertext;
import edu.alibaba.mpc4j.crypto.phe.params.PhePlaintext;
import edu.alibaba.mpc4j.crypto.phe.params.PhePrivateKey;
import edu.alibaba.mpc4j.crypto.phe.params.PhePublicKey;

import java.security.SecureRandom;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PheEncryptUtil extends BaseEncryptUtil {
    private static final Logger LOG = LoggerFactory.getLogger(PheEncryptUtil.class);

    private final PheEngine pheEngine;

    private final PhePublicKey phePublicKey;

    private final PhePrivateKey phePriKey;

    private static final String PHE_PUB_ENC = "phe_pub_enc"; //pallier 加密

    private static final String PHE_PRI_ENC = "phe_pri_enc"; //pallier 加密 (私钥)

    private static final String PHE_DEC = "phe_dec"; // pallier 解密

    public PheEncryptUtil(Spec spec) {
        // spec 中含私钥，不输出其内容
        LOG.info("spec info {}", spec == null ? null : spec.getClass().getName());

        SecureRandom secureRandom = new SecureRandom();
        pheEngine = PheFactory.createInstance(PheFactory.PheType.PAI99, secureRandom);
        // The Gson round trip maps the generic Spec onto PheSpec by matching JSON field names; key
        // fields absent from the spec stay null.
        PheSpec pheSpec = new Gson().fromJson(new Gson().toJson(spec), PheSpec.class);

        this.phePriKey = pheSpec.getPhePriKey();
        this.phePublicKey = pheSpec.getPhePubKey();
    }

    @Override
    public String encrypt(Object message, String step) {
        // Delegates with needDigest set to false.
        return encrypt(message, step, false);
    }


    @Override
    public String encrypt(Object message, String step, Boolean needDigest) {
        // A null step throws NullPointerException from the string switch. An unknown step is
        // logged and returns null.
        switch (step) {
            case PHE_PUB_ENC:
                return phePubEnc(decodePlainMsg(message));
            case PHE_PRI_ENC:
                return phePriEnc(decodePlainMsg(message));
            case PHE_DEC:
                return pheDec(decodeEncryptedMsg(message));
            default:
                LOG.error("error step type: {}", step);
                return null;
        }
    }

    private PhePlaintext decodePlainMsg(Object msg) {
        // A null message becomes the text "null", which the next check maps to 0.
        String strMsg = String.valueOf(msg);

        //\N在odps中表示null
        if (strMsg == null || strMsg.equals("\\N") || strMsg.equals("\n") || strMsg.equals("null") || strMsg.equals("")) {
            // Example: the ODPS null marker "\N" becomes "0" and is encoded as 0.0. Non-numeric
            // text makes parseDouble throw NumberFormatException, which is not caught here or in
            // the encryption methods, so encrypt propagates it.
            strMsg = "0";
        }

        return this.phePublicKey.getPlaintextEncoder().encode(Double.parseDouble(strMsg));
    }

    private List<byte[]> decodeEncryptedMsg(Object msg) {
        //string type
        if (msg instanceof String) {
            // For any other type the null result reaches pheDec, where any exception it causes is
            // caught and null is returned.
            return CommonConversion.stringToByteArrList((String) msg);
        } else {
            LOG.error("error handle type of msg {} when decodeMsg", msg);
        }

        return null;
    }

    private String phePubEnc(PhePlaintext msg) {
        try {
            //加密
            List<byte[]> ct =  pheEngine.encrypt(this.phePublicKey, msg).toByteArrayList();

            //转为字符串
            return CommonConversion.byteArrListToString(ct);

        } catch (Exception e) {
            LOG.error("Error handler msg {} why {}", msg, e);
        }
        return null;
    }

    private String phePriEnc(PhePlaintext msg) {
        // A missing private key is only logged. The call still proceeds, and any exception the
        // engine raises is caught below and turns into null.
        if (this.phePriKey == null) {
            LOG.error("Error phePriKey null");
        }

        try {
            //加密
            List<byte[]> ct =  pheEngine.encrypt(this.phePriKey, msg).toByteArrayList();

            //转为字符串
            return CommonConversion.byteArrListToString(ct);

        } catch (Exception e) {
            LOG.error("Error handler msg {} why {}", msg, e);
        }
        return null;
    }

    private String pheDec(List<byte[]> msg) {
        if (this.phePriKey == null) {
            LOG.error("Error phePriKey null");
        }

        try {
            //解密
            double pt = pheEngine.decrypt(this.phePriKey, PheCiphertext.fromByteArrayList(this.phePublicKey, msg)).decodeDouble();

            //还原
            return String.valueOf(pt);

        } catch (Exception e) {
            LOG.error("Error handler msg {} why {}", msg, e);
        }
        return null;
    }

    /**
     * True only for the three step names. A null methodName throws NullPointerException.
     */
    public static boolean isPheEnc(String methodName) {
        return methodName.equals(PHE_PUB_ENC)
                || methodName.equals(PHE_PRI_ENC)
                || methodName.equals(PHE_DEC);
    }
}
