/*
 * Holds a Pai99 public key and private key alongside the shared BaseSpec settings. Callers either
 * use the no-arg constructor and setters, or fill the nested Builder, whose build() passes itself
 * to the private constructor. That constructor pushes each builder value through the normal
 * setters, the five base fields first and the two keys last. Builder(PheSpec) starts from an
 * existing spec so a few fields can be changed before building a new one. equals and hashCode look
 * only at the two keys.
 */
package com.alibaba.dt.wuliang.core.spec.phe;

import com.alibaba.dt.wuliang.common.enums.CryptoSuitEnum;
import com.alibaba.dt.wuliang.core.spec.BaseSpec;

import edu.alibaba.mpc4j.crypto.phe.impl.pai99.Pai99PhePrivateKey;
import edu.alibaba.mpc4j.crypto.phe.impl.pai99.Pai99PhePublicKey;

import java.io.Serializable;

public class PheSpec extends BaseSpec implements Serializable {

    public PheSpec(){}

    /**
     * Only reachable through Builder.build(). A builder with nothing set yields online false and
     * null for every other field.
     */
    private PheSpec(Builder builder) {
        setOnline(builder.online);
        setCryptoSuitEnum(builder.cryptoSuitEnum);
        setMsgCount(builder.msgCount);
        setImageId(builder.imageId);
        setImageVersion(builder.imageVersion);
        setPhePubKey(builder.phePubKey);
        setPhePriKey(builder.phePriKey);
    }

    private Pai99PhePublicKey phePubKey;

    private Pai99PhePrivateKey phePriKey;


    public Pai99PhePublicKey getPhePubKey() {
        return phePubKey;
    }

    public void setPhePubKey(Pai99PhePublicKey phePubKey) {
        this.phePubKey = phePubKey;
    }

    public Pai99PhePrivateKey getPhePriKey() {
        return phePriKey;
    }

    public void setPhePriKey(Pai99PhePrivateKey phePriKey) {
        this.phePriKey = phePriKey;
    }

    @Override
    public String toString() {
        return "PheSpec{" +
                "phePubKey=" + phePubKey +
                ", phePriKey=" + phePriKey +
                ", super=" + super.toString() +
                '}';
    }

    public static final class Builder {

        private boolean online;
        private CryptoSuitEnum cryptoSuitEnum;
        private Long msgCount;
        private String imageId;
        private String imageVersion;
        private Pai99PhePublicKey phePubKey;
        private Pai99PhePrivateKey phePriKey;

        public Builder() {
        }

        /**
         * Reads the base fields through BaseSpec's getters and online(), and takes the key objects
         * by reference, so the new builder shares the same key instances as the copied spec.
         */
        public Builder(PheSpec copy) {
            this.online = copy.online();
            this.cryptoSuitEnum = copy.getCryptoSuitEnum();
            this.msgCount = copy.getMsgCount();
            this.imageId = copy.getImageId();
            this.imageVersion = copy.getImageVersion();
            this.phePubKey = copy.getPhePubKey();
            this.phePriKey = copy.getPhePriKey();
        }

        public Builder online(boolean val) {
            online = val;
            return this;
        }

        public Builder cryptoSuitEnum(CryptoSuitEnum val) {
            cryptoSuitEnum = val;
            return this;
        }

        public Builder msgCount(Long val) {
            msgCount = val;
            return this;
        }

        public Builder imageId(String val) {
            imageId = val;
            return this;
        }

        public Builder imageVersion(String val) {
            imageVersion = val;
            return this;
        }

        public Builder phePubKey(Pai99PhePublicKey val) {
            phePubKey = val;
            return this;
        }

        public Builder phePriKey(Pai99PhePrivateKey val) {
            phePriKey = val;
            return this;
        }

        public PheSpec build() {
            return new PheSpec(this);
        }
    }

    /**
     * Two specs with the same keys are equal even if their online flag, suite, message count or
     * image fields differ. The canEqual call lets a subclass refuse equality, which keeps the
     * check symmetric.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof PheSpec)) return false;
        PheSpec other = (PheSpec) o;
        if (!other.canEqual((Object) this)) return false;
        Object this$phePubKey = this.getPhePubKey();
        Object other$phePubKey = other.getPhePubKey();
        if (this$phePubKey == null ? other$phePubKey != null : !this$phePubKey.equals(other$phePubKey))
            return false;
        Object this$phePriKey = this.getPhePriKey();
        Object other$phePriKey = other.getPhePriKey();
        if (this$phePriKey == null ? other$phePriKey != null : !this$phePriKey.equals(other$phePriKey)) return false;
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof PheSpec;
    }

    @Override
    public int hashCode() {
        // Each key is folded in the same order as in equals, as result*59 plus its hash, with 43
        // for null. With both keys null this gives (1*59+43)*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $phePubKey = this.getPhePubKey();
        result = result * PRIME + ($phePubKey == null ? 43 : $phePubKey.hashCode());
        final Object $phePriKey = this.getPhePriKey();
        result = result * PRIME + ($phePriKey == null ? 43 : $phePriKey.hashCode());
        return result;
    }

}
