// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.rpc.pto;

import edu.alibaba.mpc4j.common.rpc.desc.CollusionModel;
import edu.alibaba.mpc4j.common.rpc.desc.SecurityModel;
import edu.alibaba.mpc4j.common.tool.EnvType;

/**
 * The settings of a protocol.
 */
public interface SecurePtoConfig {
    void setEnvType(EnvType envType);

    EnvType getEnvType();

    SecurityModel getSecurityModel();

    default CollusionModel getCollusionModel() {
        return CollusionModel.NO_COLLUSION;
    }
}
