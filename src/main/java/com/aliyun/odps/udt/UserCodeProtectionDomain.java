/*
 * Picks the ProtectionDomain for a class by name. Names registered through prepare in the current
 * UDTExecutionContextImpl share one lazily built domain. Every other name, and every call made
 * under any other context type, gets this class's own domain; in that case prepare does nothing.
 */
package com.aliyun.odps.udt;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.HashSet;
import java.util.Set;

public class UserCodeProtectionDomain {
    static void prepare(String name) {
        UDTExecutionContext ctx = UDTExecutionContext.get();
        if (ctx instanceof UDTExecutionContextImpl) {
            ((UDTExecutionContextImpl)ctx).getUserCodeProtectionDomain().add(name);
        }
    }

    public static ProtectionDomain get(String name) {
        UDTExecutionContext ctx = UDTExecutionContext.get();
        if (ctx instanceof UDTExecutionContextImpl) {
            return ((UDTExecutionContextImpl)ctx).getUserCodeProtectionDomain().wrap(name);
        }
        return UserCodeProtectionDomain.class.getProtectionDomain();
    }

    private Set<String> classNames = new HashSet<>();
    private ProtectionDomain userCodePd;

    private void add(String className) {
        classNames.add(className);
    }

    /**
     * The shared domain uses a fixed file code source with no certificates and null permissions,
     * so this four-argument constructor defers permission checks to the current policy; it reuses
     * this class's loader and principals. The second null check, made under the lock, ensures that
     * only one instance is built.
     */
    private ProtectionDomain wrap(String name) {
        if (!classNames.contains(name)) {
            return UserCodeProtectionDomain.class.getProtectionDomain();
        }

        if (userCodePd != null) {
            return userCodePd;
        }

        synchronized(this) {
            if (userCodePd != null) {
                return userCodePd;
            }

            ProtectionDomain pd = UserCodeProtectionDomain.class.getProtectionDomain();

            try {
                userCodePd = new ProtectionDomain(new CodeSource(new URL("file:/tmp/codegen"), (Certificate[])null),
                        null,
                        pd.getClassLoader(),
                        pd.getPrincipals());
            } catch (MalformedURLException ex) {
                throw new RuntimeException(ex);
            }

            return userCodePd;
        }
    }
}
