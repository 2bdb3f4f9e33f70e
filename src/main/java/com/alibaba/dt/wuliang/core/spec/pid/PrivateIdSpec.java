/*
 * Holds, on top of the shared BaseSpec settings, three BigIntegers p, q and g, two BigIntegers
 * beta and alpha, a string local key, an elliptic curve name and a raw implementation priority
 * string. Instances come either from the no-arg constructor plus setters, or from the nested
 * Builder. The Builder fills only the first six values, so the curve name and priority string must
 * be set afterwards through their setters. The priority string is stored as text and parsed into a
 * map only when getEccImplPriorityMap is called. toString hides beta, alpha and the local key,
 * while equals and hashCode cover all eight fields of this class and none inherited from BaseSpec.
 */
package com.alibaba.dt.wuliang.core.spec.pid;

import com.alibaba.dt.wuliang.core.spec.BaseSpec;
import com.alibaba.dt.wuliang.core.tool.crypto.EllipticCurveUtils;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

public class PrivateIdSpec extends BaseSpec implements Serializable {

    public PrivateIdSpec(){}

    /**
     * Copies only the six builder fields. ellipticCurveName and eccImplPriority stay null and no
     * BaseSpec field is touched, so those have to be set afterwards through the setters.
     */
    private PrivateIdSpec(Builder builder) {
        setP(builder.p);
        setQ(builder.q);
        setG(builder.g);
        setBeta(builder.beta);
        setAlpha(builder.alpha);
        setLocalKey(builder.localKey);
    }

    private BigInteger p;
    private BigInteger q;
    private BigInteger g;
    private BigInteger beta;
    private BigInteger alpha;
    private String localKey;
    private String ellipticCurveName;
    private String eccImplPriority;

    public BigInteger getP() {
        return p;
    }

    public void setP(BigInteger p) {
        this.p = p;
    }

    public BigInteger getQ() {
        return q;
    }

    public void setQ(BigInteger q) {
        this.q = q;
    }

    public BigInteger getG() {
        return g;
    }

    public void setG(BigInteger g) {
        this.g = g;
    }

    public BigInteger getBeta() {
        return beta;
    }

    public void setBeta(BigInteger beta) {
        this.beta = beta;
    }

    public BigInteger getAlpha() {
        return alpha;
    }

    public void setAlpha(BigInteger alpha) {
        this.alpha = alpha;
    }

    public String getLocalKey() {
        return localKey;
    }

    public void setLocalKey(String localKey) {
        this.localKey = localKey;
    }
    /**
     * Calls EllipticCurveUtils.parseEccPriorityStr on the raw string each time. This class keeps
     * no parsed copy, so a value set with setEccImplPriority shows up on the next call, and edits
     * to the returned map cannot change the stored string.
     */
    public Map<String, List<String>> getEccImplPriorityMap() {
        return EllipticCurveUtils.parseEccPriorityStr(eccImplPriority);
    }


    /**
     * Masks the local key and alpha and beta; the label eccImplPriorityMap shows the raw string,
     * not the parsed map.
     */
    @Override
    public String toString() {
        // p, q, g and the curve name are printed in full. A masked field that is null still prints
        // as null, so an unset value can be told apart from a set one.
        return "PrivateIdSpec{" +
                "p=" + p +
                ", q=" + q +
                ", g=" + g +
                ", beta=" + (beta == null ? null : "***") +
                ", alpha=" + (alpha == null ? null : "***") +
                ", localKey=" + (localKey == null ? null : "***") +
                ", ellipticCurveName=" + ellipticCurveName +
                ", eccImplPriorityMap=" + eccImplPriority +
                ", super=" + super.toString() +
                '}';
    }

    /**
     * Unlike PheSpec.Builder it has no copy constructor and no methods for the curve name, the
     * priority string or any BaseSpec field. Each method returns the same builder so calls can be
     * chained, and a later call for a field overwrites the earlier value.
     */
    public static final class Builder {

        private BigInteger p;
        private BigInteger q;
        private BigInteger g;
        private BigInteger beta;
        private BigInteger alpha;
        private String localKey;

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

        public PrivateIdSpec build() {
            return new PrivateIdSpec(this);
        }
    }
    public String getEllipticCurveName() {
        return ellipticCurveName;
    }

    public String getEccImplPriority() {
        return eccImplPriority;
    }

    public void setEllipticCurveName(final String ellipticCurveName) {
        this.ellipticCurveName = ellipticCurveName;
    }

    public void setEccImplPriority(final String eccImplPriority) {
        this.eccImplPriority = eccImplPriority;
    }

    /**
     * Compares all eight fields of this class, starting with localKey, but no BaseSpec state, so
     * two specs that differ only in BaseSpec fields compare equal. BigInteger.equals compares
     * values, so two separate objects both holding p = 7 match.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof PrivateIdSpec)) return false;
        PrivateIdSpec other = (PrivateIdSpec) o;
        if (!other.canEqual((Object) this)) return false;
        Object this$localKey = this.getLocalKey();
        Object other$localKey = other.getLocalKey();
        if (this$localKey == null ? other$localKey != null : !this$localKey.equals(other$localKey)) return false;
        Object this$p = this.getP();
        Object other$p = other.getP();
        if (this$p == null ? other$p != null : !this$p.equals(other$p)) return false;
        Object this$q = this.getQ();
        Object other$q = other.getQ();
        if (this$q == null ? other$q != null : !this$q.equals(other$q)) return false;
        Object this$g = this.getG();
        Object other$g = other.getG();
        if (this$g == null ? other$g != null : !this$g.equals(other$g)) return false;
        Object this$beta = this.getBeta();
        Object other$beta = other.getBeta();
        if (this$beta == null ? other$beta != null : !this$beta.equals(other$beta)) return false;
        Object this$alpha = this.getAlpha();
        Object other$alpha = other.getAlpha();
        if (this$alpha == null ? other$alpha != null : !this$alpha.equals(other$alpha)) return false;
        Object this$ellipticCurveName = this.getEllipticCurveName();
        Object other$ellipticCurveName = other.getEllipticCurveName();
        if (this$ellipticCurveName == null ? other$ellipticCurveName != null : !this$ellipticCurveName.equals(other$ellipticCurveName))
            return false;
        Object this$eccImplPriority = this.getEccImplPriority();
        Object other$eccImplPriority = other.getEccImplPriority();
        if (this$eccImplPriority == null ? other$eccImplPriority != null : !this$eccImplPriority.equals(other$eccImplPriority))
            return false;
        return true;
    }

    /**
     * Lets equals ask the other object whether it accepts a PrivateIdSpec. A subclass that narrows
     * this check makes equality fail in both directions instead of only one.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof PrivateIdSpec;
    }

    @Override
    public int hashCode() {
        // Folds the same eight fields in the same order as equals, each as result*59 plus its
        // hash, or 43 for null. With every field null, the first two steps give 1*59+43 = 102 and
        // 102*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $localKey = this.getLocalKey();
        result = result * PRIME + ($localKey == null ? 43 : $localKey.hashCode());
        final Object $p = this.getP();
        result = result * PRIME + ($p == null ? 43 : $p.hashCode());
        final Object $q = this.getQ();
        result = result * PRIME + ($q == null ? 43 : $q.hashCode());
        final Object $g = this.getG();
        result = result * PRIME + ($g == null ? 43 : $g.hashCode());
        final Object $beta = this.getBeta();
        result = result * PRIME + ($beta == null ? 43 : $beta.hashCode());
        final Object $alpha = this.getAlpha();
        result = result * PRIME + ($alpha == null ? 43 : $alpha.hashCode());
        final Object $ellipticCurveName = this.getEllipticCurveName();
        result = result * PRIME + ($ellipticCurveName == null ? 43 : $ellipticCurveName.hashCode());
        final Object $eccImplPriority = this.getEccImplPriority();
        result = result * PRIME + ($eccImplPriority == null ? 43 : $eccImplPriority.hashCode());
        return result;
    }
}
