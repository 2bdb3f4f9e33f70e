/*
 * Comparison helpers for primary-key values, partition range bounds and ordered key lists, used to
 * check range membership and row order. Each compare returns a negative, zero or positive int in
 * the style of Comparable. It throws ParameterInvalidException when the two sides have different
 * or unsupported types. The list compare walks keys pairwise and treats a shorter list that is a
 * prefix of the other as smaller.
 */
package com.aliyun.openservices.ots.datachannel.wrapper.internal;

import com.aliyun.openservices.ots.datachannel.wrapper.model.ParameterInvalidException;
import com.aliyun.openservices.ots.internal.OTSUtil;
import com.aliyun.openservices.ots.model.PrimaryKeyType;
import com.aliyun.openservices.ots.model.PrimaryKeyValue;
import com.aliyun.openservices.ots.model.datachannel.DenseRow;
import com.aliyun.openservices.ots.model.datachannel.PartitionDescriptorRangeValue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class OTSDataChannelUtil {

	/**
	 * Dispatches on the bound's type to an overload below, each of which also checks the key's
	 * type; a BINARY bound needs a STRING key.
	 */
	public static int compare(PartitionDescriptorRangeValue range, PrimaryKeyValue value) {
		switch (range.getType()) {
			case STRING:
				return compare(range.asString(), value);
			case INTEGER:
				return compare(range.asLong(), value);
			case BINARY:
				return compare(range.asBinary(), value);
			default:
				throw new ParameterInvalidException("Invalid partition key type: " + range.getType());
		}
	}
	
	public static int compare(PrimaryKeyValue v1, PrimaryKeyValue v2) {
        // Only same-typed values are ordered; mixing, say, INTEGER and STRING throws instead of
        // returning a result.
        if (v1.getType() != v2.getType()) {
            throw new ParameterInvalidException("The type of primary key can not be compared: " + v1.getType() + " - " + v2.getType());
        }
        
        switch (v1.getType()) {
        case STRING:
            // Strings are ordered by UTF-16 code units through String.compareTo.
            return v1.toString().compareTo(v2.toString());
        case INTEGER:
            return Long.valueOf(v1.toLong()).compareTo(v2.toLong());
        case BOOLEAN:
            // Boolean ordering puts false before true.
            return Boolean.valueOf(v1.toBoolean()).compareTo(v2.toBoolean());
        default:
            throw new ParameterInvalidException("Invalid primary key type: " + v1.getType());
        }
    }

	public static int compare(byte[] data, PrimaryKeyValue value) {
		if (value.getType() != PrimaryKeyType.STRING) {
			throw new ParameterInvalidException("Primary key type is not STRING.");
		} else {
			// The STRING key is encoded to bytes with OTSUtil.dataEncode and then compared
			// byte-wise against the bound.
			return compareByteArrayInLexOrder(data, OTSUtil.dataEncode(value.toString()));
		}
	}

	public static int compare(String data, PrimaryKeyValue value) {
		if (value.getType() != PrimaryKeyType.STRING) {
			throw new ParameterInvalidException("Primary key type is not STRING.");
		} else {
			return data.compareTo(value.toString());
		}
	}

	public static int compare(long data, PrimaryKeyValue value) {
		if (value.getType() != PrimaryKeyType.INTEGER) {
			throw new ParameterInvalidException("Primary key type is not INTEGER.");
		} else {
			return Long.valueOf(data).compareTo(value.toLong());
		}
	}
	
	public static int compare(boolean data, PrimaryKeyValue value) {
        if (value.getType() != PrimaryKeyType.BOOLEAN) {
            throw new ParameterInvalidException("Primary key type is not BOOLEAN.");
        } else {
            return Boolean.valueOf(data).compareTo(value.toBoolean());
        }
    }

	public static int compareByteArrayInLexOrder(byte[] bytes1, byte[] bytes2) {
		for (int i = 0; i < bytes1.length && i < bytes2.length; ++i) {
			// Masking with 0xFF treats bytes as unsigned, so 0x80 (128) sorts after 0x7F (127),
			// not before it as signed -128 would.
			int diff = (bytes1[i] & 0xFF) - (bytes2[i] & 0xFF);
			if (diff != 0) {
				return diff;
			}
		}
		// On a common prefix the shorter array is smaller; {1,2} against {1,2,3} gives 2 - 3 = -1.
		return bytes1.length - bytes2.length;
	}

	public static boolean equals(Iterator<String> iter1, Iterator<String> iter2) {
		while (iter1.hasNext() && iter2.hasNext()) {
			if (!iter1.next().equals(iter2.next())) {
				return false;
			}
		}
		// The sequences are equal only if both ran out together; a longer sequence with the same
		// prefix gives false.
		return iter1.hasNext() == iter2.hasNext();
	}

	/**
	 * Joins elements with commas and no spaces; an empty collection gives an empty string.
	 */
	public static String toString(Collection<? extends Object> c) {
		StringBuilder sb = new StringBuilder();
		Iterator<? extends Object> iter = c.iterator();
		if (iter.hasNext()) {
			sb.append(iter.next().toString());
		}
		while (iter.hasNext()) {
			sb.append(",").append(iter.next());
		}
		return sb.toString();
	}

	public static int compare(List<DenseRow.PrimaryKeyEntry> src,
			List<DenseRow.PrimaryKeyEntry> target) throws ParameterInvalidException {
		int res;
		int srcIndex = 0, targetIndex = 0;

		while ((srcIndex < src.size()) && (targetIndex < target.size())) {
			// Both indices advance together, so the first differing key decides the result.
			res = compare(src.get(srcIndex++).value, target.get(targetIndex++).value);
			if (res != 0) {
				return res;
			}
		}
		// All shared keys were equal, so the longer list sorts after; (1,2) against (1) gives 1,
		// and (1) against (1,2) gives -1.
		if (srcIndex < src.size()) {
			return 1;
		}
		if (targetIndex < target.size()) {
			return -1;
		}
		return 0;
	}

}
