/*
 * Derives fixed company identifiers and checks user licenses. A company identifier is the
 * name-based (MD5, version 3) UUID of the name plus UUID_SEED with its dashes removed, so it is
 * always 32 hex characters, and verifying it means regenerating it and comparing. A license is
 * Base64 bytes: its first 16 bytes, XORed with the first 16 hex characters of the MD5 of the user
 * id, must give the same 8-byte big-endian expiry in epoch seconds twice. getLicenseLastDays and
 * validatorLicense decode a license the same way; one turns the expiry into remaining days and the
 * other into a boolean.
 */
package com.alibaba.dt.wuliang.core.tool;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;

import java.util.Base64;
import java.util.UUID;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UuidTool {
    private static final Logger log = LoggerFactory.getLogger(UuidTool.class);

    public static final String UUID_SEED = "DataTrust!@#$%^&*()Uu1d";
    /**
     * Input outside the basic Base64 alphabet makes decode throw, and the license methods catch
     * that and treat the license as invalid.
     */
    private static Base64.Decoder decoder;

    /**
     * Parsed from the decimal string "0", so it holds the byte value 0 that every check byte must
     * equal.
     */
    private static final Byte zero = new Byte("0");

    static {
        decoder = Base64.getDecoder();
    }

    public static String generateUuidByCompanyFullName(String companyFullName) {
        String str4Uuid = companyFullName + UUID_SEED;
        // getBytes uses the platform default charset, so for non-ASCII names the identifier
        // depends on that charset.
        String uuid = UUID.nameUUIDFromBytes(str4Uuid.getBytes()).toString().replace("-", "");
        log.info("Company full name: {}. Uuid: {}. Length: {}", companyFullName, uuid, uuid.length());
        return uuid;
    }

    public static Boolean verifyUuidByCompanyFullName(String inputUuid, String companyFullName) {
        String expectedUuid = generateUuidByCompanyFullName(companyFullName);
        log.info("Company full name: {}. Input Uuid: {}, expected uuid: {}", companyFullName, inputUuid, expectedUuid);
        return expectedUuid.equals(inputUuid);
    }

    public static String getMD5(String input){
        byte[] inputBytes = input.getBytes();
        MD5Digest md5Digest = new MD5Digest();
        md5Digest.update(inputBytes, 0, inputBytes.length);
        byte[] outputBytes = new byte[md5Digest.getDigestSize()];
        md5Digest.doFinal(outputBytes, 0);
        return Hex.toHexString(outputBytes);
    }

    public static int getLicenseLastDays(String userId, String licenseId){
        if (userId == null || licenseId == null) return 0;
        try {
            String userIdMd5 = getMD5(userId);
            byte[] licenseByte = decoder.decode(licenseId);
            // The hex digest is always 32 ASCII characters, so its indexes 0 to 15 exist; a
            // decoded license shorter than 16 bytes throws instead and lands in the catch.
            byte[] userIds = userIdMd5.getBytes();
            byte[] xorStr1 = new byte[8];
            for (int i = 0; i < 8; i++) {
                xorStr1[i] = (byte) (userIds[i] ^ licenseByte[i]);
            }
            // check
            for (int i = 8; i < 16; i++) {
                byte bt = (byte) (userIds[i] ^ licenseByte[i]);
                // This is zero only when license[i] XOR hash[i] equals the expiry byte decoded at
                // i - 8, so the expiry must be stored a second time under different hash bytes.
                byte check = (byte) (xorStr1[i % 8] ^ bt);
                if(zero.byteValue() != check){
                    return 0;
                }
            }
            Long end = byteArrayToLong(xorStr1);
            Long current = System.currentTimeMillis() / 1000;
            // Division truncates toward zero. An expiry 2 days and 100 seconds ahead gives 2, so
            // the method returns 3; one 100 seconds past gives 0 and returns 1.
            Long remainDays = (end - current) / 86400;
            return remainDays.intValue() + 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean validatorLicense(String userId, String licenseId){
        if (userId == null || licenseId == null) return false;
        try {
            String userIdMd5 = getMD5(userId);
            byte[] licenseByte = decoder.decode(licenseId);
            byte[] userIds = userIdMd5.getBytes();
            byte[] xorStr1 = new byte[8];
            for (int i = 0; i < 8; i++) {
                xorStr1[i] = (byte) (userIds[i] ^ licenseByte[i]);
            }
            // check
            for (int i = 8; i < 16; i++) {
                byte bt = (byte) (userIds[i] ^ licenseByte[i]);
                byte check = (byte) (xorStr1[i % 8] ^ bt);
                if(zero.byteValue() != check){
                    return false;
                }
            }
            Long end = byteArrayToLong(xorStr1);
            Long current = System.currentTimeMillis() / 1000;
            return current <= end;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the first 8 bytes big-endian, and the 0xff mask stops negative bytes from
     * sign-extending: {0,0,0,0,0,0,1,(byte)0xFF} gives 511. Fewer than 8 bytes throws.
     */
    public static long byteArrayToLong(byte[] b) {
        long values = 0;
        for (int i = 0; i < 8; i++) {
            values <<= 8;
            values|= (b[i] & 0xff);
        }
        return values;
    }

    /**
     * XORs the overlapping prefix of the two strings' bytes and copies the tail of the longer one
     * unchanged, e.g. "ab" and "a" give bytes {0, 'b'}.
     */
    private String xor(final String str1, final String str2) throws WuliangException{
        if(str1 == null || str2 == null){
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "非法的信息");
        }
        byte[] b1 = str1.getBytes();
        byte[] b2 = str2.getBytes();
        byte[] longBytes = b1.length > b2.length ? b1 : b2;
        byte[] shortBytes = b1.length > b2.length ? b2 : b1;
        byte[] xorStr = new byte[longBytes.length];
        int i;
        for (i=0;i<shortBytes.length;i++){
            xorStr[i] = (byte) (b1[i] ^ b2[i]);
        }
        for(;i<longBytes.length;i++){
            xorStr[i] = longBytes[i];
        }
        return new String(xorStr);
    }
}
