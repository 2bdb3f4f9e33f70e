/*
 * Encrypts one column value per call as an ODPS scalar function, taking its method name from the
 * "methods_symmetric_enc.config" property while reading "spec.config" and "protocol.config" like
 * the general encrypt function. setup stores those settings, asks UdfFactory for an extension, and
 * seeds the row-id counter from the worker id. On the first non-null row that no extension
 * handles, evaluate(String) deserializes the spec with gson and builds an EncryptUtil, then reuses
 * both for every later row. The no-argument evaluate returns sequential ids.
 */
package com.alibaba.dt.wuliang.core.engine.odps.udf;

import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.common.tool.SpecFactory;
import com.alibaba.dt.wuliang.core.util.EncryptFactory;
import com.alibaba.dt.wuliang.core.util.EncryptUtil;
import com.aliyun.odps.udf.ExecutionContext;
import com.aliyun.odps.udf.UDF;
import com.aliyun.odps.udf.UDFException;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OdpsSymmetricEncryptUdf extends UDF {

    private static final Logger LOG = LoggerFactory.getLogger(OdpsSymmetricEncryptUdf.class);

    private String methodName;
    protected String specStr;
    private Spec spec;
    private ProtocolType protocolType;
    private EncryptUtil encryptUtil;
    private ExtendUdf extendUdf;
    private Long counter = 0L;
    /**
     * Worker 0 issues ids from 0 and worker 1 from 10,000,000,000, so the ranges stay apart while
     * a worker issues fewer than ten billion.
     */
    private final Long counterStep = 10000000000L;
    protected static Gson gson = new Gson();

    @Override
    public void setup(ExecutionContext ctx) throws UDFException {
        Properties properties = ctx.getConfigurations();
        spec = null;
        methodName = properties.getProperty("methods_symmetric_enc.config");
        specStr = properties.getProperty("spec.config");
        String pt = properties.getProperty("protocol.config");
        protocolType = ProtocolType.getByEnumName(pt);
        LOG.info("OdpsSymmetricEncryptUdf: MethodName: {}, Specstr: {}, protocolType: {}", methodName, specStr, protocolType);

        // When present, the extension gets its own init with the context and takes over every
        // non-null evaluate call.
        extendUdf = UdfFactory.createExtendUdf(protocolType, methodName);

        if (spec != null) {
            try {
                encryptUtil = EncryptFactory.buildEncrypt(protocolType, spec, methodName);
            } catch (Exception e) {
                throw new UDFException("OdpsSymmetricEncryptUdf: Create encrypt util with " + protocolType + " + " + spec +
                        " error");
            }
        }

        if (extendUdf != null) {
            // 如果是扩展Udf逻辑
            extendUdf.init(ctx);
        }

        counter = ctx.getWorkerID() * counterStep;
    }


    /**
     * Post-increment id: the first call returns the seed, the next returns seed + 1.
     */
    public Long evaluate() {
        Long result = counter;
        counter++;
        return result;
    }

    public String evaluate(String input) throws InvocationTargetException, IllegalAccessException {


        if (input == null) {
            return null;
        }
        if (extendUdf != null) {
            //针对非标逻辑，交给udf来处理
            return extendUdf.evaluate(input);
        }

        if (spec == null) {
            // 根据协议类型，创建出spec对象，实现自动化操作
            try {
                // SpecFactory picks the Spec subclass that gson fills from the stored JSON; this
                // parse happens once, on the first row that reaches it.
                Class specClass = SpecFactory.createSpec(protocolType);
                LOG.info("specStr {}", specStr);
                spec = (Spec) gson.fromJson(specStr, specClass);
                LOG.info("Create spec type {}, value {}", protocolType, spec);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (encryptUtil == null) {
            // 根据协议类型，创建出加密算法工具，实现自动化操作
            try {
                LOG.info("Create util {} spec {}", protocolType, specStr);
                encryptUtil = EncryptFactory.buildEncrypt(protocolType, spec, methodName);
            } catch (Exception e) {
                e.printStackTrace();
                LOG.error("create method error ", e);
            } finally {
                // Thrown from finally so that a build which threw and one which returned null both
                // stop the call, with the protocol and method in the message.
                if (encryptUtil == null) {
                    throw new UnsupportedOperationException(
                            "通过" + protocolType.name() + "和" + methodName + "创建方法失败");
                }
            }
        }
        Object handlerResult = encryptUtil.encrypt(input, methodName);
        // The encrypt result is returned as text through String.valueOf, so a null result becomes
        // "null".
        return String.valueOf(handlerResult);
    }


}
