/*
 * Encrypts text and bytes with AES in GCM mode, using the first 12 bytes of a Base64-decoded IV as
 * the nonce, and also offers Base64 helpers and random-byte generation. newInstance creates a GCM
 * cipher and looks up secp256k1 curve parameters through the Bouncy Castle provider, which the
 * static block registers, then passes both to the constructor along with the IV and key string.
 * The encrypt paths use different keys. aesGcm128Encrypt(byte[]) derives a 128-bit key from the
 * passphrase through a seeded SHA1PRNG and a KeyGenerator. The gzip-to-file variant and the
 * constructor use the raw key string's bytes directly. Each encrypt call builds its own Cipher.
 */
package com.alibaba.dt.wuliang.core.util;

import com.alibaba.dt.wuliang.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.extern.slf4j.Slf4j;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

@Slf4j
public class AesUtil extends BaseBlockEncryptUtil {
    static {
        // Registers Bouncy Castle at most once per JVM; newInstance requests the "BC" provider by
        // name and would get NoSuchProviderException without it.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static final int GCM_TAG_LENGTH = 16;
    private static final int AES_GCM_128_KEY_SIZE = 16;
    private Cipher gcmCipher;
    private ECParameterSpec ecParameterSpec;
    private String password;
    private byte[] iv;

    protected AesUtil(ECParameterSpec ecParameterSpec, Cipher gcmCipher, String iv, String password) {
        this.ecParameterSpec = ecParameterSpec;
        this.gcmCipher = gcmCipher;
        // Only bytes 0 to 11 of the decoded IV are used as the GCM nonce; if it is shorter,
        // copyOfRange pads the nonce with zeros.
        this.iv = Base64.getDecoder().decode(iv);
        this.password = password;
        try {
            // The key string's default-charset bytes become the AES key, so they must be 16, 24 or
            // 32 bytes long; an InvalidKeyException is printed and construction still returns.
            gcmCipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(password.getBytes(), "AES"),
                    new GCMParameterSpec(128, Arrays.copyOfRange(this.iv, 0, 12)));
        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure in looking up the algorithm, provider or curve is rethrown wrapped in a
     * RuntimeException.
     */
    public static AesUtil newInstance(String iv, String rawKey) {
        try {
            Cipher gcmCipher = Cipher.getInstance("AES/GCM/NoPadding");
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC", "BC");
            parameters.init(new ECGenParameterSpec("secp256k1"));
            ECParameterSpec ecParameterSpec = parameters.getParameterSpec(ECParameterSpec.class);
            return new AesUtil(ecParameterSpec, gcmCipher, iv, rawKey);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] generateRandomBytes(int size) {
        byte[] bytes = new byte[size];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    public static String generateRandomString(int size) {
        return CommonUtils.encodeToBase64Str(generateRandomBytes(size));
    }

    public static SecretKeySpec getSecretKeySpec(String encryptPass) throws NoSuchAlgorithmException {
        return new SecretKeySpec(getSecretKeyEncoded(encryptPass), "AES");
    }

    /**
     * The SHA1PRNG is seeded with the Base64 form of the passphrase before the 128-bit
     * KeyGenerator draws from it, so the key is 16 bytes whatever the passphrase length.
     */
    public static SecretKey getSecretKey(String encryptPass) {
        try {
            KeyGenerator kg = KeyGenerator.getInstance("AES");
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            secureRandom.setSeed(org.apache.commons.codec.binary.Base64.encodeBase64(encryptPass.getBytes()));
            kg.init(128, secureRandom);
            return kg.generateKey();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] getSecretKeyEncoded(String encryptPass) throws NoSuchAlgorithmException {
        SecretKey secretKey = getSecretKey(encryptPass);
        byte[] enCodeFormat = secretKey.getEncoded();
        return enCodeFormat;
    }


    /**
     * Encodes with Constants.DEFAULT_CHARSET and then goes through the byte[] overload, so this
     * path uses the derived key.
     */
    public String aesGcm128Encrypt(String content) throws Exception {
        return aesGcm128Encrypt(content.getBytes(Constants.DEFAULT_CHARSET));
    }

    public static String transformEncodeString(byte[] b) {
        return org.apache.commons.codec.binary.Base64.encodeBase64String(b);
    }

    public static byte[] transformEncode(byte[] b) {
        return org.apache.commons.codec.binary.Base64.encodeBase64(b);
    }

    public static byte[] transformDecode(String s) {
        return org.apache.commons.codec.binary.Base64.decodeBase64(s);
    }

    public static byte[] transformDecode(byte[] b) {
        return org.apache.commons.codec.binary.Base64.decodeBase64(b);
    }


    /**
     * Compresses before encrypting; closing the gzip stream closes the CipherOutputStream, which
     * finalises GCM and appends the 16-byte tag. For a 100-byte buffer, bytes 0 to 83 go to the
     * file and the last 16 are returned as a 24-character Base64 string. content.getBytes() here
     * uses the platform charset.
     */
    public String aesGcm128Encrypt(String content, String gzFile) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(password.getBytes(), "AES"),
                new GCMParameterSpec(128, Arrays.copyOfRange(this.iv, 0, 12)));
        GZIPOutputStream gzip = new GZIPOutputStream(new CipherOutputStream(out, cipher));
        gzip.write(content.getBytes());
        gzip.close();
        FileOutputStream fos = new FileOutputStream(gzFile);
        byte[] preBase64 = out.toByteArray();
        byte[] data = Arrays.copyOfRange(preBase64, 0, preBase64.length - GCM_TAG_LENGTH);
        fos.write(data, 0, data.length);
        byte[] tag = org.apache.commons.codec.binary.Base64.encodeBase64(Arrays.copyOfRange(preBase64, preBase64.length - GCM_TAG_LENGTH, preBase64.length));
        fos.flush();
        fos.close();
        return new String(tag);
    }

    /**
     * A null input returns null; otherwise the result is the Base64 of the ciphertext followed by
     * the 16-byte tag, so a 5-byte input gives 21 bytes and 28 characters.
     */
    public String aesGcm128Encrypt(byte[] plainText) throws Exception {
        if(plainText==null){
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE,
                getSecretKeySpec(this.password),
                new GCMParameterSpec(128, Arrays.copyOfRange(this.iv, 0, 12)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plainText));
    }


    /**
     * Builds an instance from sample values and discards it, which exercises only construction and
     * the provider lookup.
     */
    public static void main(String[] args) throws Exception {
        String iv = "EBESExQVFhcYGRob";
        String key = new String(Base64.getDecoder().decode("ICEiIyQlJicoKSorLC0uLw=="));
        AesUtil aesUtil = AesUtil.newInstance(iv, key);
    }
}
