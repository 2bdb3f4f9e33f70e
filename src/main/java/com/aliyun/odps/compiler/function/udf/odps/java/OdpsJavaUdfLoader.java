/*
 * Picks the ODPS Java function wrapper for a loaded class by testing its supertypes in a fixed
 * order: scalar kinds (ODPS UDF, GenericUDF, Hive UDF), then Aggregator, old-style UDAF, UDTF and
 * UDJ. It returns null when none applies. For scalar UDFs it also records whether the class's code
 * source carries the certificate stored under "sandking" in the bundled keystore, a check skipped
 * in public mode. initialize must run before loading because it sets isPublicCloud.
 */
package com.aliyun.odps.compiler.function.udf.odps.java;

import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.udf.JavaUdfFunction;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.udf.Aggregator;
import com.aliyun.odps.udf.UDAF;
import com.aliyun.odps.udf.UDF;
import com.aliyun.odps.udf.UDJ;
import com.aliyun.odps.udf.UDTF;
import com.aliyun.odps.udf.generic.GenericUDF;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;

public class OdpsJavaUdfLoader extends AbstractJavaUdfLoader {
    private boolean isPublicCloud;

    @Override
    public List<? extends JavaUdfFunction> loadFunctionsInternal(Class<?> clazz,
                                                                 Function metaFunction) {
        if (UDF.class.isAssignableFrom(clazz)
                || GenericUDF.class.isAssignableFrom(clazz)
                || org.apache.hadoop.hive.ql.exec.UDF.class.isAssignableFrom(clazz)) {
            // Short-circuit evaluation means that in public mode isSigned is false and
            // SignedFunctionChecker is never touched, so its static keystore loading does not run.
            boolean isSigned = !isPublicCloud && SignedFunctionChecker.isSignedFunction(clazz);

            return OdpsJavaUdf.loadFunctions(metaFunction,
                    (Class<? extends UDF>) clazz, isSigned, context.getTypeConversion());
        } else if (Aggregator.class.isAssignableFrom(clazz)) { //UDAF
            return Collections.singletonList(new OdpsJavaUdaf(metaFunction, (Class) clazz));
        } else if (UDAF.class.isAssignableFrom(clazz)) { //UDAF
            return OdpsJavaEvaluatorUdaf.loadOldStyledUdaf(metaFunction, clazz);
        } else if (UDTF.class.isAssignableFrom(clazz)) {
            return Collections.singletonList(new OdpsJavaUdtf(metaFunction, (Class) clazz));
        } else if (UDJ.class.isAssignableFrom(clazz)) {
            return Collections.singletonList(new OdpsJavaUdj(metaFunction, (Class) clazz));
        } else {
            return null;
        }
    }

    /**
     * The static block runs once, on the first call to isSignedFunction. If the keystore resource
     * or certificate cannot be read, the RuntimeException surfaces as ExceptionInInitializerError
     * at that call.
     */
    static class SignedFunctionChecker {
        private static Certificate sandking;

        static {
            InputStream sandkingIn = null;
            try {
                sandkingIn = OdpsJavaUdfLoader.class
                        .getClassLoader()
                        .getResourceAsStream("util/java.keystore");

                KeyStore kis = KeyStore.getInstance(KeyStore.getDefaultType());
                kis.load(sandkingIn, null);
                sandking = kis.getCertificate("sandking");
            } catch (Exception e) {
                throw new RuntimeException(
                    "Failed to load sandking certificate from java.keystore resource!",
                    e
                );
            }
        }

        /**
         * True only if some certificate of the class's code source equals the stored one; unsigned
         * code yields null certificates and therefore false.
         */
        static boolean isSignedFunction(Class<?> clz) {
            assert sandking != null;

            Certificate[] certs = clz.getProtectionDomain()
                .getCodeSource().getCertificates();
            if (certs == null) {
                return false;
            }

            for (Certificate cert : certs) {
                if (sandking.equals(cert)) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public void initialize(FunctionExecutionContext context) {
        super.initialize(context);
        // Only the exact string "true" enables public mode; a missing property defaults to
        // "false".
        isPublicCloud = context.getProperties().getOrDefault("alsario.odps.mode.public", "false")
                .equals("true");
    }
}
