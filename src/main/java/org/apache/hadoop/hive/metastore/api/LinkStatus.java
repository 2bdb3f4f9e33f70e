/*
 * Lists link states with fixed integer wire values 1 to 3; findByValue maps a wire value back to
 * its constant and returns null for any other number.
 */
package org.apache.hadoop.hive.metastore.api;

import org.apache.thrift.TEnum;

public enum LinkStatus implements TEnum {
	INITIALIZING(1), FAILED(2), SUCCESS(3);

	private final int value;

	private LinkStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static LinkStatus findByValue(int value) {
		switch (value) {
		case 1:
			return INITIALIZING;
		case 2:
			return FAILED;
		case 3:
			return SUCCESS;
		default:
			return null;
		}
	}
}
