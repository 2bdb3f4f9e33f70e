/*
 * Catalogues each supported elliptic curve implementation as a pairing of curve and backing
 * library, and lets callers find entries by factory type name, by curve or by library. Each
 * constant stores a group from EccTypeEnum and the name() of the matching mpc4j factory type:
 * EccFactory.EccType for ECC_TYPE rows and ByteEccFactory.ByteEccType for the byte-based rows. It
 * also stores a curve name and a library name. Every lookup scans values() in declaration order
 * and compares with case-sensitive String.equals.
 */
package com.alibaba.dt.wuliang.common.enums;

import edu.alibaba.mpc4j.common.tool.crypto.ecc.ByteEccFactory;
import edu.alibaba.mpc4j.common.tool.crypto.ecc.EccFactory;

import java.util.ArrayList;
import java.util.List;

public enum EllipticCurveEnum{
    SEC_P256_K1_BC(EccTypeEnum.ECC_TYPE, EccFactory.EccType.SEC_P256_K1_BC.name(), "secp256k1", "BOUNCYCASTLE"),
    SEC_P256_K1_MCL(EccTypeEnum.ECC_TYPE, EccFactory.EccType.SEC_P256_K1_MCL.name(),"secp256k1", "MCL"),
    SEC_P256_K1_OPENSSL(EccTypeEnum.ECC_TYPE, EccFactory.EccType.SEC_P256_K1_OPENSSL.name(), "secp256k1", "OPENSSL"),
    SEC_P256_R1_BC(EccTypeEnum.ECC_TYPE, EccFactory.EccType.SEC_P256_R1_BC.name(), "secp256r1", "BOUNCYCASTLE"),
    SEC_P256_R1_MCL(EccTypeEnum.ECC_TYPE, EccFactory.EccType.SEC_P256_R1_MCL.name(), "secp256r1", "MCL"),
    SEC_P256_R1_OPENSSL(EccTypeEnum.ECC_TYPE, EccFactory.EccType.SEC_P256_R1_OPENSSL.name(), "secp256r1", "OPENSSL"),
    SM2_P256_V1_BC(EccTypeEnum.ECC_TYPE, EccFactory.EccType.SM2_P256_V1_BC.name(), "sm2p256v1", "BOUNCYCASTLE"),
    SM2_P256_V1_OPENSSL(EccTypeEnum.ECC_TYPE, EccFactory.EccType.SM2_P256_V1_OPENSSL.name() ,"sm2p256v1", "OPENSSL"),
    CURVE_25519_BC(EccTypeEnum.ECC_TYPE, EccFactory.EccType.CURVE25519_BC.name(), "curve25519", "BOUNCYCASTLE"),
    X25519_BC(EccTypeEnum.BYTE_MUL_ECC_TYPE, ByteEccFactory.ByteEccType.X25519_BC.name(), "x25519", "BOUNCYCASTLE"),
    X25519_SODIUM(EccTypeEnum.BYTE_MUL_ECC_TYPE, ByteEccFactory.ByteEccType.X25519_SODIUM.name(), "x25519", "SODIUM"),
    ED25519_FULL_BC(EccTypeEnum.BYTE_FULL_ECC_TYPE, ByteEccFactory.ByteEccType.ED25519_BC.name(), "edwards25519", "BOUNCYCASTLE"),
    ED25519_FULL_SODIUM(EccTypeEnum.BYTE_FULL_ECC_TYPE, ByteEccFactory.ByteEccType.ED25519_SODIUM.name(), "edwards25519", "SODIUM"),
    ;

    private EccTypeEnum eccTypeEnum;

    /**
     * Holds the mpc4j factory type name, which can differ from this constant's own name:
     * CURVE_25519_BC stores CURVE25519_BC and ED25519_FULL_BC stores ED25519_BC.
     */
    private String canonicalName;

    private String curveName;

    private String libraryName;

    EllipticCurveEnum(EccTypeEnum eccTypeEnum, String canonicalName, String curveName, String libraryName) {
        this.eccTypeEnum = eccTypeEnum;
        this.canonicalName = canonicalName;
        this.curveName = curveName;
        this.libraryName = libraryName;
    }

    public EccTypeEnum getEccTypeEnum() {
        return eccTypeEnum;
    }

    /**
     * Setters change the single shared constant, so the new value is seen everywhere, including by
     * the static lookups below.
     */
    public void setEccTypeEnum(EccTypeEnum eccTypeEnum) {
        this.eccTypeEnum = eccTypeEnum;
    }

    public String getCanonicalName() {
        return canonicalName;
    }

    public void setCanonicalName(String canonicalName) {
        this.canonicalName = canonicalName;
    }

    public String getCurveName() {
        return curveName;
    }

    public void setCurveName(String curveName) {
        this.curveName = curveName;
    }

    public String getLibraryName() {
        return libraryName;
    }

    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }

    /**
     * Returns the first constant whose factory type name equals the argument, or null when none
     * does, including for a null argument; e.g. "ED25519_BC" yields ED25519_FULL_BC, which valueOf
     * would not find.
     */
    public static EllipticCurveEnum getByCanonicalName(String canonicalName){
        for (EllipticCurveEnum currEnum : EllipticCurveEnum.values()) {
            if (currEnum.getCanonicalName().equals(canonicalName)) {
                return currEnum;
            }
        }
        return null;
    }

    /**
     * Several libraries implement the same curve, so this returns a list in declaration order:
     * "secp256k1" gives the BC, MCL and OPENSSL entries, and an unknown name gives an empty list
     * rather than null.
     */
    public static List<EllipticCurveEnum> getByCurveName(String curveName){
        List<EllipticCurveEnum> ret = new ArrayList<>();
        for (EllipticCurveEnum currEnum : EllipticCurveEnum.values()) {
            if (currEnum.getCurveName().equals(curveName)) {
                ret.add(currEnum);
            }
        }
        return ret;
    }

    /**
     * Collects every constant backed by the given library, e.g. "SODIUM" yields X25519_SODIUM and
     * ED25519_FULL_SODIUM; matching is exact, so "sodium" finds nothing.
     */
    public static List<EllipticCurveEnum> getByLibraryName(String libraryName){
        List<EllipticCurveEnum> ret = new ArrayList<>();
        for (EllipticCurveEnum currEnum : EllipticCurveEnum.values()) {
            if (currEnum.getLibraryName().equals(libraryName)) {
                ret.add(currEnum);
            }
        }
        return ret;
    }
}
