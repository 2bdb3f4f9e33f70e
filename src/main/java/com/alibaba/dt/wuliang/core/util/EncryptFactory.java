/*
 * Chooses and builds the EncryptUtil for a protocol type. Five DH-style types share
 * DhPsiEncryptUtil. PRIVATE_ID strips one half of its spec according to the method name.
 * PRIVATE_JOIN asks PheEncryptUtil and DhPsiEncryptUtil in turn whether the method name belongs to
 * them and builds from the matching sub-spec. Any Exception raised inside, such as a failed spec
 * cast or a null protocol type, is logged and rethrown as a WuliangException with
 * SS_RUN_JOB_ERROR_FOR.
 */
package com.alibaba.dt.wuliang.core.util;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.core.spec.phe.PheSpec;
import com.alibaba.dt.wuliang.core.spec.pid.PrivateIdSpec;
import com.alibaba.dt.wuliang.core.spec.pjc.PrivateJoinSpec;
import com.alibaba.dt.wuliang.core.spec.psi.DhPsiSpec;
import com.alibaba.dt.wuliang.core.util.phe.PheEncryptUtil;
import com.alibaba.dt.wuliang.core.util.pid.PrivateIdEncryptUtil;
import com.alibaba.dt.wuliang.core.util.psi.DhPsiEncryptUtil;
import com.google.gson.Gson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 策略工厂
 */
public class EncryptFactory {
    private static final Logger LOG = LoggerFactory.getLogger(EncryptFactory.class);

    public static EncryptUtil buildEncrypt(ProtocolType protocolType, Spec spec,String methodName) throws WuliangException {
        try {
            LOG.info("buildEncrypt: protocolType: {}, spec: {}, method: {}",protocolType, spec == null ? null : spec.getClass().getSimpleName(), methodName);
            switch (protocolType) {
                case DH_PSI:
                case DH_ENC_DATA:
                case PSI_PRE_CACHE:
                case MOBILE_PSI:
                case ID2PARTNER_ENCID:
                    return new DhPsiEncryptUtil(spec);
                case PRIVATE_ID:
                    LOG.info("now create pidUtil");
                    //根据方法名确定是alpha 还是beta
                    PrivateIdSpec privateIdSpec = (PrivateIdSpec) spec;
                    // The caller's spec is changed in place. A name ending in alpha, in any case,
                    // clears beta; every other name, null included, clears alpha.
                    if (methodName != null && methodName.toLowerCase().endsWith("alpha")) {
                        privateIdSpec.setBeta(null);
                    }
                    else {
                        privateIdSpec.setAlpha(null);
                    }
                    return new PrivateIdEncryptUtil(privateIdSpec);
                case PRIVATE_JOIN:
                    PrivateJoinSpec privateJoinSpec = (PrivateJoinSpec)spec;
                    // The PHE check runs first, so a name accepted by both predicates yields
                    // PheEncryptUtil.
                    if (PheEncryptUtil.isPheEnc(methodName)){
                        PheSpec pheSpec = privateJoinSpec.getPheSpec();
                        LOG.info("now create PheEncryptUtil");
                        return new PheEncryptUtil(pheSpec);
                    }else if(DhPsiEncryptUtil.isDhEnc(methodName)){
                        DhPsiSpec dhPsiSpec = privateJoinSpec.getDhPsiSpec();
                        LOG.info("now create DhPsiEncryptUtil");
                        return new DhPsiEncryptUtil(dhPsiSpec);
                    }else{
                        throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "error method name:{}", methodName);
                    }
                default:
                    throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Unsupported protocol type");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("error ", e);
            // The caught exception is only logged and printed; the thrown WuliangException is
            // built without it.
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Create encrypt util error {}");
        }
    }

    public static EncryptUtil buildEncrypt(ProtocolType protocolType, Spec spec) throws WuliangException {
        // A null method name means a PRIVATE_ID spec loses its alpha part.
        return buildEncrypt(protocolType, spec, null);
    }

}
