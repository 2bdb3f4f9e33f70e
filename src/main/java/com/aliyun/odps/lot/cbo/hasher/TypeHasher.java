package com.aliyun.odps.lot.cbo.hasher;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;

/**
 * The hash functions that place rows of hash-clustered tables into buckets, per column type and
 * hasher version. Version "legacy" is the Java-style hash older jobs (and MapReduce) used; the
 * default version hashes the value's bytes with murmur3. Both the writer and the bucket pruning
 * use these functions, so a table is read with the version it was written with.
 */
public final class TypeHasher implements HasherFactory {

  /**
   * Changing how any type hashes under a version moves the rows of existing tables into other
   * buckets.
   */
  private static final String LEGACY_VERSION = "legacy";
  private static final String DEFAULT_VERSION = "murmur3";
  private static final HashFunction MURMUR3 = Hashing.murmur3_32();

  private final String version;

  private TypeHasher(String version) {
    this.version = version;
  }

  public static String getDefaultVersion() {
    return DEFAULT_VERSION;
  }

  public static String getLegacyVersion() {
    return LEGACY_VERSION;
  }

  /**
   * The version a hasher name stands for: an empty or unknown name, or "default", means the
   * default version.
   */
  public static String getVersion(String hasher) {
    // Only "legacy", trimmed and in any case, is recognised; null, blank or any other name falls
    // back to murmur3.
    if (hasher != null && hasher.trim().equalsIgnoreCase(LEGACY_VERSION)) {
      return LEGACY_VERSION;
    }
    return DEFAULT_VERSION;
  }

  /**
   * The hasher of the given type name (lower case, as in "bigint" or "string") for the version.
   */
  public static OdpsHasher getHasher(String typeName, String hasher) {
    return new TypeHasher(getVersion(hasher)).getHasher(typeName);
  }

  @Override
  public OdpsHasher getHasher(String name) {
    final boolean legacy = LEGACY_VERSION.equals(version);
    // Locale.ROOT keeps "INT" lowering to "int" under locales such as Turkish, where a dotless i
    // would come out.
    switch (name.toLowerCase(Locale.ROOT)) {
      case "tinyint":
      case "smallint":
      case "int":
        // Null hashes to 0 for every type and version; the legacy int hash is the value itself.
        return (OdpsHasher<Integer>) v -> v == null ? 0
            : legacy ? v : MURMUR3.hashInt(v).asInt();
      case "bigint":
      case "date":
      case "datetime":
        return (OdpsHasher<Long>) v -> v == null ? 0
            : legacy ? (int) (v ^ (v >>> 32)) : MURMUR3.hashLong(v).asInt();
      case "double":
        return (OdpsHasher<Double>) v -> {
          if (v == null) {
            return 0;
          }
          // -0.0 becomes 0.0 so both zeros share a bucket; doubleToLongBits also maps every NaN to
          // one bit pattern.
          long bits = Double.doubleToLongBits(v == 0.0d ? 0.0d : v);
          return legacy ? (int) (bits ^ (bits >>> 32)) : MURMUR3.hashLong(bits).asInt();
        };
      case "float":
        return (OdpsHasher<Float>) v -> {
          if (v == null) {
            return 0;
          }
          // Same zero and NaN handling as for double.
          int bits = Float.floatToIntBits(v == 0.0f ? 0.0f : v);
          return legacy ? bits : MURMUR3.hashInt(bits).asInt();
        };
      case "boolean":
        // Same in both versions: true hashes to 1, false to 0.
        return (OdpsHasher<Boolean>) v -> v == null ? 0 : v ? 1 : 0;
      case "char":
      case "varchar":
      case "string":
        return (OdpsHasher<String>) v -> {
          if (v == null) {
            return 0;
          }
          // Legacy hashes the UTF-16 chars via String.hashCode; murmur3 hashes the UTF-8 bytes.
          return legacy ? v.hashCode() : MURMUR3.hashBytes(v.getBytes(StandardCharsets.UTF_8)).asInt();
        };
      case "timestamp":
        return (OdpsHasher<Timestamp>) v -> {
          if (v == null) {
            return 0;
          }
          // floorDiv keeps times before the epoch right: -0.5 s is second -1 plus 500000000 nanos;
          // 1.5 s gives 1500000000.
          long seconds = Math.floorDiv(v.getTime(), 1000L);
          long mixed = seconds * 1000000000L + v.getNanos();
          return legacy ? (int) (mixed ^ (mixed >>> 32)) : MURMUR3.hashLong(mixed).asInt();
        };
      case "intervaldaytime":
      case "decimal":
        return (OdpsHasher<BigDecimal>) v -> {
          if (v == null) {
            return 0;
          }
          // Numerically equal decimals hash alike: 1.50 and 1.5 both give "1.5", and toPlainString
          // writes 100 as "100", not "1E+2".
          String s = v.stripTrailingZeros().toPlainString();
          return legacy ? s.hashCode() : MURMUR3.hashBytes(s.getBytes(StandardCharsets.UTF_8)).asInt();
        };
      default:
        // Any other type name fails.
        throw new UnsupportedOperationException("No hasher for type " + name);
    }
  }

  /**
   * Combines the hashes of the key columns of a row into the row's hash; the result is never
   * negative, so it can be reduced modulo a bucket count.
   */
  public static int CombineHashVal(List<Integer> hashValues) {
    int h = 0;
    for (Integer v : hashValues) {
      // Column order matters: hashes [1, 2] give 31 * 1 + 2 = 33, and [2, 1] give 63.
      h = 31 * h + (v == null ? 0 : v);
    }
    // Only the sign bit is cleared, so Integer.MIN_VALUE becomes 0 rather than staying negative.
    return h & Integer.MAX_VALUE;
  }
}
