/*
 * Runs the content recognition, MD5 PRSG and work number UDFs through UdfHost and checks their
 * outputs. The recognition UDFs return JSON text, which json parses so single fields can be
 * checked: one boolean per detector for a single value, and one count per kind for a batch.
 */
package com.alibaba.dt.adex.common.udf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.dt.adex.common.udf.hashing.AdexMd5PrsgUdf;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

import org.junit.Test;

/**
 * Content recognition (one value, a batch of values), the MD5 PRSG and the work number UDF.
 */
public class RecognitionAndWorkNoUdfTest {

    @Test
    public void aValueIsRecognisedByEachDetector() throws Exception {
        // A mobile number written with dashes is still recognised as a phone and not as an email.
        JsonObject phone = json(UdfHost.one(new ContentRecognitionUdf(), "139-5588-5588"));
        assertTrue(phone.get("phone").getAsBoolean());
        assertFalse(phone.get("email").getAsBoolean());
        assertTrue(json(UdfHost.one(new ContentRecognitionUdf(), "a.b@example.com")).get("email").getAsBoolean());
        assertTrue(json(UdfHost.one(new ContentRecognitionUdf(), "11010519491231002X")).get("idCard").getAsBoolean());
        // wrong check character
        assertFalse(json(UdfHost.one(new ContentRecognitionUdf(), "110105194912310021")).get("idCard").getAsBoolean());
        assertTrue(json(UdfHost.one(new ContentRecognitionUdf(), "192.168.1.20")).get("ipAddress").getAsBoolean());
        assertFalse(json(UdfHost.one(new ContentRecognitionUdf(), "256.1.1.1")).get("ipAddress").getAsBoolean());
        assertTrue(json(UdfHost.one(new ContentRecognitionUdf(), "00:1A:2B:3C:4D:5E")).get("mac").getAsBoolean());
        // black-listed
        assertFalse(json(UdfHost.one(new ContentRecognitionUdf(), "FF:FF:FF:FF:FF:FF")).get("mac").getAsBoolean());
    }

    @Test
    public void aBatchCountsTheValuesOfEachKindAndSkipsJsonObjects() throws Exception {
        // The batch input is a JSON array of strings. Its escaped element is the text of a JSON
        // object, {"k":1}, which counts toward no kind.
        JsonObject counts = json(UdfHost.one(new ContentRecognitionBatchUdf(),
                "[\"460025684325908\",\"452040076135083\",\"13955885588\",\"{\\\"k\\\":1}\",\"x@y.cn\",\"a4-5e-60-c2-91-07\"]"));
        assertEquals(1, counts.get("imsi").getAsInt());
        assertEquals(1, counts.get("phone").getAsInt());
        assertEquals(1, counts.get("email").getAsInt());
        assertEquals(1, counts.get("mac").getAsInt());
        // Every kind appears in the result, and kinds with no match report 0.
        assertEquals(0, counts.get("uuid").getAsInt());
        // A blank input gives null, not an object of zero counts.
        assertNull(UdfHost.one(new ContentRecognitionBatchUdf(), " "));
    }

    @Test
    public void md5PrsgIsTheKeyedMd5OfTheValue() throws Exception {
        // HMAC-MD5 test case 2 of RFC 2202
        assertEquals("750c783e6ab0b503eaa86e310a5db738",
                UdfHost.one(new AdexMd5PrsgUdf(), "what do ya want for nothing?", "Jefe"));
        // A row with both arguments null gives null. The next row in the same instance still
        // equals a fresh single-row run, so the null row leaves no state behind.
        assertEquals(Arrays.asList(null, UdfHost.one(new AdexMd5PrsgUdf(), "u1", "k1")),
                UdfHost.run(new AdexMd5PrsgUdf(), new Object[] {null, null}, new Object[] {"u1", "k1"}));
        // An empty key is rejected. UdfHost rethrows the cause of the reflective call, which lets
        // the exception type be asserted.
        assertThrows(IllegalArgumentException.class, () -> UdfHost.one(new AdexMd5PrsgUdf(), "u1", ""));
    }

    @Test
    public void workNumbersOfDigitsArePaddedToSixAndOthersPassThrough() throws Exception {
        // Strings of digits shorter than six are left-padded with zeros, so 4639 becomes 004639. A
        // seven-digit string, a string with letters and null are returned unchanged.
        assertEquals(Arrays.asList("004639", "204639", "1234567", "WB924195", null),
                UdfHost.run(new Get6DigitWorkNo(), new Object[] {"4639"}, new Object[] {"204639"},
                        new Object[] {"1234567"}, new Object[] {"WB924195"}, new Object[] {null}));
    }

    /**
     * UdfHost returns Object, so the result is cast to String before it is parsed.
     */
    private static JsonObject json(Object text) {
        return JsonParser.parseString((String) text).getAsJsonObject();
    }
}
