/*
 * Drives each masking UDF through UdfHost with single rows and checks the exact masked strings.
 * The cases cover well-formed values, null input, and values that are too short or of an unknown
 * shape. Because the expected strings fix how many characters each mask keeps at the start and the
 * end, a change to any mask's rule shows up here.
 */
package com.alibaba.dt.adex.common.udf.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.dt.adex.common.udf.UdfHost;
import com.aliyun.odps.udf.UDF;

import org.junit.Test;

/**
 * The masking UDFs as the compute service runs them: setup, one evaluate per row, close.
 */
public class MaskingUdfTest {

    @Test
    public void eachMaskingUdfMasksTheRowsItIsGiven() throws Exception {
        assertEquals("+86135****1111", UdfHost.one(new MobilePhoneEncryptUdf(), "+8613577771111"));
        // The spaces inside the number are removed before masking: 11 digits keep the first 3 and
        // the last 4.
        assertEquals("135****1111", UdfHost.one(new MobilePhoneEncryptUdf(), "135 7777 1111"));
        assertEquals("028-*******6", UdfHost.one(new FixedPhoneEncryptUdf(), "028-34569876"));
        assertEquals("0728-*******7", UdfHost.one(new FixedPhoneEncryptUdf(), "0728-28547687"));
        // The surrounding spaces are trimmed; the first character stays and each of the others
        // becomes a star.
        assertEquals("张**", UdfHost.one(new ChineseNameEncryptUdf(), " 张三丰 "));
        assertEquals("110101********1234", UdfHost.one(new IDNumberEncryptUdf(), "110101199003071234"));
        // Once the spaces are removed, 19 digits keep the first 6 and the last 4, with 9 stars
        // between them.
        assertEquals("622202*********0123", UdfHost.one(new BankCardEncryptUdf(), "6222 0212 3456 7890 123"));
        assertEquals("z*******@example.com", UdfHost.one(new EmailEncryptUdf(), "zhangsan@example.com"));
        // The part up to and including the district stays, and the street part is starred.
        assertEquals("浙江省杭州市西湖区******", UdfHost.one(new AddressEncryptUdf(), "浙江省杭州市西湖区文三路90号"));
        assertEquals("北京市朝阳区******", UdfHost.one(new AddressEncryptUdf(), "北京市朝阳区望京街10号"));
        // The dashed form keeps the year and stars the month and day, keeping the dashes; the
        // 8-digit form keeps the year and stars the other 4 digits.
        assertEquals("1990-**-**", UdfHost.one(new DateEncryptUdf(), "1990-05-17"));
        assertEquals("1990****", UdfHost.one(new DateEncryptUdf(), "19900517"));
        assertEquals("a*c", UdfHost.one(new TaobaoNickEncryptUdf(), "abc"));
        assertEquals("ab****gh", UdfHost.one(new AdexCommonStringEncryptUdf(), "abcdefgh"));
    }

    @Test
    public void nullRowsPassThroughExceptForThePhoneAndNickMasksWhichGiveEmpty() throws Exception {
        for (UDF udf : new UDF[] {new ChineseNameEncryptUdf(), new IDNumberEncryptUdf(), new BankCardEncryptUdf(),
                new EmailEncryptUdf(), new AddressEncryptUdf(), new DateEncryptUdf(), new AdexCommonStringEncryptUdf()}) {
            // The UDF's class name is the assertion message, so a failure names the mask that
            // broke.
            assertNull(udf.getClass().getSimpleName(), UdfHost.one(udf, (Object) null));
        }
        assertEquals("", UdfHost.one(new MobilePhoneEncryptUdf(), (Object) null));
        assertEquals("", UdfHost.one(new FixedPhoneEncryptUdf(), (Object) null));
        assertEquals("", UdfHost.one(new TaobaoNickEncryptUdf(), (Object) null));
        // An empty string stays empty under the general mask.
        assertEquals("", UdfHost.one(new AdexCommonStringEncryptUdf(), ""));
    }

    @Test
    public void shortOrUnrecognisedValuesAreMaskedFurther() throws Exception {
        // too short for a mobile number: dropped
        assertEquals("", UdfHost.one(new MobilePhoneEncryptUdf(), "12345"));
        // A 4-character card is fully starred.
        assertEquals("****", UdfHost.one(new BankCardEncryptUdf(), "1234"));
        // Nine digits keep only the last 4, with 5 stars in front.
        assertEquals("*****6789", UdfHost.one(new BankCardEncryptUdf(), "123456789"));
        // not a resident ID: only the first and last character stay
        assertEquals("G*******8", UdfHost.one(new IDNumberEncryptUdf(), "G12345678"));
        assertEquals("*", UdfHost.one(new ChineseNameEncryptUdf(), "李"));
        // A one-character local part is fully starred, and the domain stays.
        assertEquals("*@b.cn", UdfHost.one(new EmailEncryptUdf(), "a@b.cn"));
        // Without an @, the first character stays and the other 9 are starred.
        assertEquals("n*********", UdfHost.one(new EmailEncryptUdf(), "no-at-sign"));
        // no administrative part: nothing stays
        assertEquals("***************", UdfHost.one(new AddressEncryptUdf(), "123 Main Street"));
        // Two characters keep only the first one, while abcdefgh above keeps two at each end.
        assertEquals("a*", UdfHost.one(new AdexCommonStringEncryptUdf(), "ab"));
    }

    @Test
    public void fixedPhonesWithFewCharactersLeftAfterTheSpacesAreMasked() throws Exception {
        // The spaces are removed first, which leaves 000: every character except the last is
        // starred.
        assertEquals("**0", UdfHost.one(new FixedPhoneEncryptUdf(), "0 0 0"));
        // the country code is all there is: it stays, and so does the last character
        assertEquals("+866", UdfHost.one(new FixedPhoneEncryptUdf(), "+86   "));
    }
}
