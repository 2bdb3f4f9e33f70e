/*
 * Encrypts and decrypts strings and streamed files with AES or SM4 block ciphers chosen by a JCE
 * transformation string. The string methods use the raw bytes of the key and IV strings. They fill
 * plaintext with zeros to a whole block before encrypting, trim the zeros after decrypting, and
 * encode ciphertext as Base64 or lowercase hex. The file method instead derives a 128-bit key from
 * a password through getSecretKey and streams the data through the cipher. Every path maps the
 * transformation to a key algorithm name with getSymmetricEncryptionAlgByMode.
 */
package com.alibaba.dt.wuliang.core.util;

import com.alibaba.dt.wuliang.common.Constants;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

@Slf4j
public abstract class BaseBlockEncryptUtil {
    static {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static String cbc128Encrypt(String algorithm, String data, String key, String iv, Boolean isBase64Ct) {
        // Null or empty input is returned unchanged instead of being encrypted.
        if (Strings.isNullOrEmpty(data)) {
            return data;
        }

        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            int blockSize = cipher.getBlockSize();
            byte[] dataBytes = data.getBytes(Constants.DEFAULT_CHARSET);
            int plaintextLength = dataBytes.length;
            // Rounds the length up to a whole number of blocks, e.g. 20 bytes with a 16-byte block
            // becomes 32; the added bytes stay zero, so NoPadding transformations accept input of
            // any length.
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
            String alg = BaseBlockEncryptUtil.getSymmetricEncryptionAlgByMode(algorithm);
            // Key and IV are taken as raw string bytes, so their byte lengths must suit the
            // cipher, such as 16, 24 or 32 key bytes for AES and 16 IV bytes; otherwise init
            // throws and the method returns null.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), alg);
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] ct = cipher.doFinal(plaintext);
            if (isBase64Ct) {
                return CommonUtils.encodeToBase64Str(ct).trim();
            } else {
                return DatatypeConverter.printHexBinary(ct).toLowerCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String cbc128Decrypt(String algorithm, String ct, String key, String iv, Boolean isBase64Ct) {
        try {
            if (Strings.isNullOrEmpty(ct)) {
                return ct;
            }

            byte[] decodedCt;
            if (isBase64Ct) {
                decodedCt = CommonUtils.decodeFromBase64Str(ct);
            } else {
                decodedCt = DatatypeConverter.parseHexBinary(ct);
            }
            Cipher cipher = Cipher.getInstance(algorithm);
            String alg = BaseBlockEncryptUtil.getSymmetricEncryptionAlgByMode(algorithm);
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), alg);
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // String.trim removes characters at or below U+0020, so it strips the zero bytes added
            // by cbc128Encrypt, along with any leading or trailing spaces of the original text.
            return new String(cipher.doFinal(decodedCt)).trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void fileEncDec(FsTool fsTool, String algorithm, String key, String iv, Integer mode, final String inputFile, final String outputFile) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            String alg = BaseBlockEncryptUtil.getSymmetricEncryptionAlgByMode(algorithm);
            SecretKey keySpec = getSecretKey(key, alg);
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
            // mode is a Cipher constant such as Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE. The
            // key comes from getSecretKey, so a file must be decrypted with the same password
            // string it was encrypted with, and its key differs from the raw key bytes used by the
            // string methods.
            cipher.init(mode, keySpec, ivSpec);

            //创建文件流
            InputStream inputStream = fsTool.createInputStream(inputFile);
            OutputStream outputStream = fsTool.createOutputStream(outputFile, false);

            byte[] buffer = new byte[1024 * 1024];  //1M
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                // update may return null while it holds back less than a block, so only the bytes
                // it returns are written.
                byte[] output = cipher.update(buffer, 0, bytesRead);
                if (output != null) {
                    outputStream.write(output);
                    outputStream.flush();
                }
            }
            // doFinal emits the last buffered bytes and, for padded transformations, adds or
            // removes the padding.
            byte[] outputBytes = cipher.doFinal();
            if (outputBytes != null) {
                outputStream.write(outputBytes);
                outputStream.flush();
            }
            inputStream.close();
            outputStream.close();
        } catch (InvalidAlgorithmParameterException | NoSuchPaddingException | IllegalBlockSizeException | NoSuchAlgorithmException | IOException | BadPaddingException | InvalidKeyException | WuliangException e) {
            // Checked failures are rethrown unchecked, unlike the string methods, which return
            // null.
            throw new RuntimeException(e);
        }
    }

    public static SecretKey getSecretKey(String encryptPass, String alg) {
        try {
            KeyGenerator kg = KeyGenerator.getInstance(alg);
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            // With the default provider, seeding SHA1PRNG before it produces any output makes its
            // stream depend on the seed alone, so the same password gives the same 128-bit key on
            // each call.
            secureRandom.setSeed(Base64.encodeBase64(encryptPass.getBytes()));
            kg.init(128, secureRandom);
            return kg.generateKey();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getSymmetricEncryptionAlgByMode(String mode) {
        // Maps a transformation to its key algorithm by substring, e.g. "SM4/CBC/NoPadding" gives
        // "SM4"; any other transformation yields null, and then key construction fails in the
        // callers.
        String alg = null;
        if (mode.contains("AES")) {
            alg = "AES";
        } else if (mode.contains("SM4")) {
            alg = "SM4";
        } else {
            log.info("Unsupported symmetric encryption alg: {}", mode);
        }
        return alg;
    }
}
