/*
 * Holds the settings for one PSI run: the big integers p, q, g, alpha and beta, a local key, a
 * pre-cache config, a curve name and implementation priority string, symmetric cipher settings and
 * a JSON config string. Values arrive either through the Lombok setters on a no-arg instance or
 * through the nested Builder, whose build() copies its fields into a new instance. Two getters
 * parse stored strings again on each call. toString masks alpha, beta, the local key and the
 * symmetric key and IV.
 */
package com.alibaba.dt.wuliang.core.spec.psi;

import com.alibaba.dt.wuliang.common.conf.PsiPreCacheConfig;
import com.alibaba.dt.wuliang.common.util.GsonUtil;
import com.alibaba.dt.wuliang.core.spec.BaseSpec;
import com.alibaba.dt.wuliang.core.tool.crypto.EllipticCurveUtils;
import com.google.gson.Gson;
import lombok.Data;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

@Data
public class DhPsiSpec extends BaseSpec implements Serializable {
    private String localKey;

    private PsiPreCacheConfig psiPreCacheConfig;
    private BigInteger p;
    private BigInteger q;
    private BigInteger g;
    private BigInteger beta;
    private BigInteger alpha;
    /**
     * The Builder has no method for this field or for eccImplPriority, so both are set only
     * through setters.
     */
    private String ellipticCurveName;
    private String eccImplPriority;
    /**
     * Defaults to a NoPadding cipher, so plaintext handed to this cipher must already be a whole
     * number of blocks. build() keeps this default unless symmetricEncAlgName is set on the
     * Builder.
     */
    private String symmetricEncAlgName = "AES/CBC/NoPadding";
    private String symmetricEncIv;
    private String symmetricEncKey;
    private String config;

    /**
     * Used by the subclasses, which add no fields, and by callers that fill the spec through
     * setters.
     */
    public DhPsiSpec() {

    }

    /**
     * Copies each Builder field by plain assignment, so any field never set on the Builder stays
     * null.
     */
    private DhPsiSpec(Builder builder) {
        setP(builder.p);
        setQ(builder.q);
        setG(builder.g);
        setBeta(builder.beta);
        setAlpha(builder.alpha);
        setLocalKey(builder.localKey);
        setPsiPreCacheConfig(builder.psiPreCacheConfig);
        // Skipping a null keeps the field's default cipher name instead of overwriting it.
        if (builder.symmetricEncAlgName != null) {
            setSymmetricEncAlgName(builder.symmetricEncAlgName);
        }
        setSymmetricEncIv(builder.symmetricEncIv);
        setSymmetricEncKey(builder.symmetricEncKey);
        setConfig(builder.config);
    }

    /**
     * Parses config on every call into the raw Map type, so the String value type is not checked
     * at runtime.
     */
    public Map<String, String> getConfigMap() {
        return GsonUtil.getGson().fromJson(config, Map.class);
    }

    /**
     * Delegates to EllipticCurveUtils with no caching, so each call parses the priority string
     * again.
     */
    public Map<String, List<String>> getEccImplPriorityMap() {
        return EllipticCurveUtils.parseEccPriorityStr(eccImplPriority);
    }

    /**
     * psiPreCacheConfig is printed as JSON through a new Gson on each call, and the
     * eccImplPriorityMap label shows the raw priority string, not a parsed map.
     */
    @Override
    public String toString() {
        // Masks alpha, beta, localKey and the symmetric key and IV; the other fields are printed
        // as they are.
        return "DhPsiSpec{" +
                "config = " + config +
                ", p=" + p +
                ", q=" + q +
                ", g=" + g +
                ", beta=" + (beta == null ? null : "***") +
                ", alpha=" + (alpha == null ? null : "***") +
                ", localKey=" + (localKey == null ? null : "***") +
                ", psiPreCacheConfig=" + new Gson().toJson(psiPreCacheConfig) +
                ", symmetricEncAlgName = " + symmetricEncAlgName +
                ", symmetricEncIv = " + (symmetricEncIv == null ? null : "***") +
                ", symmetricEncKey = " + (symmetricEncKey == null ? null : "***") +
                ", ellipticCurveName=" + ellipticCurveName +
                ", eccImplPriorityMap=" + eccImplPriority +
                ", super=" + super.toString() +
                '}';
    }

    /**
     * Each setter returns the Builder itself so calls chain, and setting a value twice keeps the
     * last one.
     */
    public static final class Builder {
        private BigInteger p;
        private BigInteger q;
        private BigInteger g;
        private BigInteger beta;
        private BigInteger alpha;
        private String localKey;
        private PsiPreCacheConfig psiPreCacheConfig;
        private String config;
        private String symmetricEncAlgName;
        private String symmetricEncIv;
        private String symmetricEncKey;

        public Builder() {
        }

        public Builder p(BigInteger val) {
            p = val;
            return this;
        }

        public Builder q(BigInteger val) {
            q = val;
            return this;
        }

        public Builder g(BigInteger val) {
            g = val;
            return this;
        }

        public Builder beta(BigInteger val) {
            beta = val;
            return this;
        }

        public Builder alpha(BigInteger val) {
            alpha = val;
            return this;
        }

        public Builder localKey(String val) {
            localKey = val;
            return this;
        }

        public Builder psiPreCacheConfig(PsiPreCacheConfig val) {
            psiPreCacheConfig = val;
            return this;
        }

        public Builder symmetricEncAlgName(String val) {
            symmetricEncAlgName = val;
            return this;
        }

        public Builder symmetricEncIv(String val) {
            symmetricEncIv = val;
            return this;
        }

        public Builder symmetricEncKey(String val) {
            symmetricEncKey = val;
            return this;
        }

        public Builder config(String val) {
            config = val;
            return this;
        }


        /**
         * Performs no checks, and each call makes a new spec from the Builder's current values, so
         * one Builder can yield several specs.
         */
        public DhPsiSpec build() {
            return new DhPsiSpec(this);
        }
    }
}
