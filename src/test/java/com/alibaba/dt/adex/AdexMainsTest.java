/*
 * Runs the static main of each sample class with no arguments and checks the lines it prints
 * against known sample output. The lines helper swaps System.out for a UTF-8 buffer around one
 * call and then restores it, so each main's output is captured on its own before the next main
 * runs. Most mains are checked line by line; a few are checked only by one line, a substring or
 * the number of lines.
 */
package com.alibaba.dt.adex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.dt.adex.common.core.simple.FixedPhoneEncrypt;
import com.alibaba.dt.adex.common.core.simple.MobilePhoneEncrypt;
import com.alibaba.dt.adex.common.core.simple.TaobaoNickEncrypt;
import com.alibaba.dt.adex.common.hashing.Sha256Prng;
import com.alibaba.dt.adex.common.udf.ContentPattern;
import com.alibaba.dt.adex.common.udf.ContentRecognitionBatchUdf;
import com.alibaba.dt.adex.common.udf.Get6DigitWorkNo;
import com.alibaba.dt.adex.secbi.tda.CreateViewStatement;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The sample mains of the masking helpers, the PRF, content recognition, the work number and the
 * create-view parser, each run as from the command line.
 */
public class AdexMainsTest {

    /**
     * Lets a method reference to a static main, which may throw a checked exception, be passed to
     * lines.
     */
    private interface Main {
        void run(String[] args) throws Exception;
    }

    @Test
    public void eachMainRunsAndPrintsItsSamples() throws Exception {
        // The two empty strings are the first two printed lines; split keeps leading empty strings
        // and drops only trailing ones.
        assertEquals(Arrays.asList("", "", "028-*******6", "0728-*******7", "024*******7", "+86**********9"),
                lines(FixedPhoneEncrypt::main));
        assertEquals("+86135****1111", lines(MobilePhoneEncrypt::main).get(3));
        assertEquals(Arrays.asList("", "", "*", "a*c", "1*******l"), lines(TaobaoNickEncrypt::main));
        assertEquals(999, lines(Sha256Prng::main).size());
        assertEquals(Arrays.asList("true"), lines(ContentPattern::main));
        assertTrue(lines(ContentRecognitionBatchUdf::main).get(1).contains("\"imsi\":7"));
        assertEquals(Arrays.asList("204639", "004639", "WB924195", "I0001"), lines(Get6DigitWorkNo::main).subList(0, 4));
        assertEquals(Arrays.asList("1"), lines(CreateViewStatement::main));
    }

    private static List<String> lines(Main main) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // UTF-8 is used both when printing and when decoding the buffer, so non-ASCII output
        // round-trips whatever the platform default charset is.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            main.run(new String[0]);
        } finally {
            // Restored in finally, so a main that throws does not leave System.out captured for
            // the mains that follow.
            System.setOut(out);
        }
        // A final newline adds no empty element, because String.split drops trailing empty
        // strings.
        return Arrays.asList(buffer.toString(StandardCharsets.UTF_8).split("\n"));
    }
}
