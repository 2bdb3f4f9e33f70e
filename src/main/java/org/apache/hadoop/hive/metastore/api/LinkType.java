/*
 * Lists link types with fixed integer wire values 1 and 2; findByValue maps a wire value back to
 * its constant and returns null for any other number.
 */
package org.apache.hadoop.hive.metastore.api;

import org.apache.thrift.TEnum;

public enum LinkType implements TEnum {

	PASS_THROUGH(1), REVERSER_ACCESS(2);

	private final int value;

	private LinkType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static LinkType findByValue(int value) {
		switch (value) {
		case 1:
			return PASS_THROUGH;
		case 2:
			return REVERSER_ACCESS;
		default:
			return null;
		}
	}
}
