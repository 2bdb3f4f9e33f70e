/*
 * Runs the debug encryption CLI with named arguments. Its printed line is checked against a direct
 * DhPsiEncryptUtil encryption built from the same spec. Its stderr log must not contain the secret
 * exponent. An unknown protocol name must raise WuliangException.
 */
package com.alibaba.dt.wuliang.core.tool.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.core.spec.psi.DhPsiSpec;
import com.alibaba.dt.wuliang.core.util.psi.DhPsiEncryptUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;

import org.junit.Test;

/**
 * The debug CLI prints one encryption of its input.
 */
public class EncryptHandlerUtilTest {
    /**
     * alpha is beyond the range of long, so the spec must be read as a BigInteger to match the
     * direct encryption.
     */
    private static final String SPEC = "{\"alpha\":12345678901234567890123,\"ellipticCurveName\":\"secp256k1\"}";

    /**
     * Captures stdout only for the call to main and restores it in finally; trim drops the
     * trailing line break of the printed line.
     */
    private static String run(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            EncryptHandlerUtil.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString("UTF-8").trim();
    }

    @Test
    public void printsTheEncryptionOfTheInput() throws Exception {
        String printed = run("--protocolType", "DH_PSI", "--specStr", SPEC, "--inputStr", "13800000000",
            "--function", "encryptLocalMessage");

        // The expected value is computed independently, so the equality holds only if encryption
        // gives the same output for the same spec, input and function.
        DhPsiSpec spec = new DhPsiSpec();
        spec.setAlpha(new BigInteger("12345678901234567890123"));
        spec.setEllipticCurveName("secp256k1");
        String expected = new DhPsiEncryptUtil(spec).encrypt("13800000000", "encryptLocalMessage");
        assertEquals("Encrypt msg 13800000000 out to " + expected, printed);
        // Rules out an empty output, or one as short as the 11-digit input.
        assertTrue(expected.length() > 40);
    }

    @Test
    public void theSecretExponentIsNotLogged() throws Exception {
        // stderr is captured around run, which itself captures stdout, so both streams are
        // redirected during main.
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true, "UTF-8"));
        try {
            run("--protocolType", "DH_PSI", "--specStr", SPEC, "--inputStr", "13800000000", "--function", "encryptLocalMessage");
        } finally {
            System.setErr(err);
        }
        String logged = buffer.toString("UTF-8");
        // Finding "buildEncrypt" shows the log really reached this buffer, so the absence check
        // that follows means something.
        assertTrue(logged.contains("buildEncrypt"));
        assertFalse(logged.contains("12345678901234567890123"));
    }

    @Test
    public void anUnknownProtocolIsRefused() throws Exception {
        try {
            run("--protocolType", "NO_SUCH", "--specStr", SPEC, "--inputStr", "1", "--function", "encryptLocalMessage");
            // Reached only if main returns normally; any exception other than WuliangException
            // escapes the catch and fails the test too.
            fail();
        } catch (WuliangException expected) {
            // refused before any encryption
        }
    }
}
