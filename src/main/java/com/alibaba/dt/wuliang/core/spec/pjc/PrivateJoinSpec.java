/*
 * Carries the settings of one private join run on top of the fields inherited from BaseSpec: a PHE
 * spec, a DH PSI spec, a JSON config string, an operator name, a SQL info string and elliptic
 * curve choices. Instances come either from the no-arg constructor plus setters, or from the
 * nested Builder, whose build() hands itself to the private constructor, which copies each value
 * in through the setters. Config and ECC priority are kept as strings and parsed again on every
 * call to their map getters, so a setter takes effect on the next read. Lombok @Data supplies
 * accessors only for fields that have no hand-written ones.
 */
package com.alibaba.dt.wuliang.core.spec.pjc;

import com.alibaba.dt.wuliang.common.enums.CryptoSuitEnum;
import com.alibaba.dt.wuliang.common.util.GsonUtil;
import com.alibaba.dt.wuliang.core.spec.BaseSpec;
import com.alibaba.dt.wuliang.core.spec.phe.PheSpec;
import com.alibaba.dt.wuliang.core.spec.psi.DhPsiSpec;
import com.alibaba.dt.wuliang.core.tool.crypto.EllipticCurveUtils;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class PrivateJoinSpec extends BaseSpec implements Serializable {
    private PheSpec pheSpec;

    private DhPsiSpec dhPsiSpec;

    private String config;

    private String operatorName;

    private String pjcSqlInfoStr;

    /**
     * Neither this field nor eccImplPriority is carried by the Builder, so a built spec leaves
     * both null until they are set directly.
     */
    private String ellipticCurveName;

    private String eccImplPriority;

    public PrivateJoinSpec() {
    }

    /**
     * Assigns references as given, so the new spec shares the builder's PheSpec and DhPsiSpec
     * objects rather than copies of them.
     */
    private PrivateJoinSpec(Builder builder) {
        this.setOnline(builder.online);
        this.setCryptoSuitEnum(builder.cryptoSuitEnum);
        this.setMsgCount(builder.msgCount);
        this.setImageId(builder.imageId);
        this.setImageVersion(builder.imageVersion);
        this.setPheSpec(builder.pheSpec);
        this.setDhPsiSpec(builder.dhPsiSpec);
        this.setConfig(builder.config);
        this.setOperatorName(builder.operatorName);
        this.setPjcSqlInfoStr(builder.pjcSqlInfoStr);
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getConfig() {
        return config;
    }

    /**
     * Parses the stored JSON on each call and returns a new map every time, so edits to the
     * returned map never write back into config.
     */
    public Map<String, String> getConfigMap() {
        return GsonUtil.getGson().fromJson(this.config, Map.class);
    }


    public PheSpec getPheSpec() {
        return pheSpec;
    }

    public void setPheSpec(PheSpec pheSpec) {
        this.pheSpec = pheSpec;
    }

    public DhPsiSpec getDhPsiSpec() {
        return dhPsiSpec;
    }

    public void setDhPsiSpec(DhPsiSpec dhPsiSpec) {
        this.dhPsiSpec = dhPsiSpec;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    /**
     * Hands the raw eccImplPriority string to EllipticCurveUtils on every call; the parsed result
     * is not cached in this object.
     */
    public Map<String, List<String>> getEccImplPriorityMap() {
        return EllipticCurveUtils.parseEccPriorityStr(eccImplPriority);
    }

    @Override
    public String toString() {
        // Prints eccImplPriority as its raw string under the eccImplPriorityMap label, leaves out
        // pjcSqlInfoStr, and appends the BaseSpec string.
        return "PrivateJoinSpec{" +
                "pheSpec=" + pheSpec +
                ", dhPsiSpec=" + dhPsiSpec +
                ", config='" + config + '\'' +
                ", operatorName='" + operatorName + '\'' +
                ", ellipticCurveName=" + ellipticCurveName +
                ", eccImplPriorityMap=" + eccImplPriority +
                ", super=" + super.toString() +
                '}';
    }


    /**
     * Each builder method stores one value and returns this, so calls chain in any order; values
     * never set stay null, or false for online.
     */
    public static final class Builder {
        private boolean online;
        private CryptoSuitEnum cryptoSuitEnum;
        private Long msgCount;
        private String imageId;
        private String imageVersion;
        private PheSpec pheSpec;
        private DhPsiSpec dhPsiSpec;
        private String config;
        private String operatorName;
        private String pjcSqlInfoStr;

        public Builder() {
        }

        /**
         * Seeds the builder from an existing spec to make a modified copy; the nested spec objects
         * are shared by reference, not cloned.
         */
        public Builder(PrivateJoinSpec copy) {
            this.online = copy.online();
            this.cryptoSuitEnum = copy.getCryptoSuitEnum();
            this.msgCount = copy.getMsgCount();
            this.imageId = copy.getImageId();
            this.imageVersion = copy.getImageVersion();
            this.pheSpec = copy.getPheSpec();
            this.dhPsiSpec = copy.getDhPsiSpec();
            this.config = copy.getConfig();
            this.operatorName = copy.getOperatorName();
            this.pjcSqlInfoStr = copy.getPjcSqlInfoStr();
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

        public Builder pheSpec(PheSpec val) {
            pheSpec = val;
            return this;
        }

        public Builder dhPsiSpec(DhPsiSpec val) {
            dhPsiSpec = val;
            return this;
        }

        public Builder config(String val) {
            config = val;
            return this;
        }

        public Builder operatorName(String val) {
            operatorName = val;
            return this;
        }

        public Builder pjcSqlInfoStr(String val) {
            pjcSqlInfoStr = val;
            return this;
        }

        /**
         * Each call makes a fresh spec from the builder's current values, so one builder can
         * produce several specs.
         */
        public PrivateJoinSpec build() {
            return new PrivateJoinSpec(this);
        }
    }
}
