/*
 * Holds one label privilege record and moves it to and from a Thrift protocol. The record has an
 * object reference, a principal, a string-keyed map of grant infos, an integer table label and a
 * long expiry time. Object fields count as set when non-null, while the two primitives track
 * presence in a two-bit BitSet, so a zero label is different from an absent one. read() fills
 * fields from an id-tagged stream until the stop marker, and write() emits only the fields that
 * are set; Java serialization reuses both with the compact protocol. The _Fields enum and the
 * static metaDataMap let generic Thrift code address fields by id or name.
 */
package org.apache.hadoop.hive.metastore.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TIOStreamTransport;

public class LabelPrivilege implements TBase<LabelPrivilege, LabelPrivilege._Fields>, Serializable, Cloneable {
	private static final TStruct STRUCT_DESC = new TStruct("LabelPrivilege");

	/**
	 * Each descriptor pairs a field name with a type code and a wire id; write() emits these ids
	 * and read() switches on the same ids 1 to 5, so ids must stay in step with _Fields and
	 * read().
	 */
	private static final TField ODPS_OBJECT_FIELD_DESC = new TField("odpsObject", (byte) 12, (short) 1);
	private static final TField ODPS_PRINCIPAL_FIELD_DESC = new TField("odpsPrincipal", (byte) 12, (short) 2);
	private static final TField GRANT_INFOS_FIELD_DESC = new TField("grantInfos", (byte) 13, (short) 3);
	private static final TField TABLE_LABEL_FIELD_DESC = new TField("tableLabel", (byte) 8, (short) 4);
	private static final TField EXPIRED_TIME_FIELD_DESC = new TField("expiredTime", (byte) 10, (short) 5);
	public OdpsObjectRef odpsObject;
	public OdpsPrincipal odpsPrincipal;
	public Map<String, LabelGrantInfo> grantInfos;
	public int tableLabel;
	public long expiredTime;

	public enum _Fields implements TFieldIdEnum {
		ODPS_OBJECT((short) 1, "odpsObject"), ODPS_PRINCIPAL((short) 2, "odpsPrincipal"), GRANT_INFOS((short) 3, "grantInfos"), TABLE_LABEL(
				(short) 4, "tableLabel"), EXPIRED_TIME((short) 5, "expiredTime");

		/**
		 * Filled once by the static block below from each constant's field name; findByName
		 * returns null for a name not in it.
		 */
		private static final Map<String, _Fields> byName = new HashMap();
		private final short _thriftId;
		private final String _fieldName;

		/**
		 * Maps a wire id to its constant and returns null for any unknown id, so callers can
		 * decide whether to skip or fail.
		 */
		public static _Fields findByThriftId(int fieldId) {
			switch (fieldId) {
			case 1:
				return ODPS_OBJECT;
			case 2:
				return ODPS_PRINCIPAL;
			case 3:
				return GRANT_INFOS;
			case 4:
				return TABLE_LABEL;
			case 5:
				return EXPIRED_TIME;
			}
			return null;
		}

		/**
		 * Strict variant of the lookup: for example, id 6 has no constant and raises
		 * IllegalArgumentException "Field 6 doesn't exist!".
		 */
		public static _Fields findByThriftIdOrThrow(int fieldId) {
			_Fields fields = findByThriftId(fieldId);
			if (fields == null)
				throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
			return fields;
		}

		public static _Fields findByName(String name) {
			return (_Fields) byName.get(name);
		}

		private _Fields(short thriftId, String fieldName) {
			_thriftId = thriftId;
			_fieldName = fieldName;
		}

		public short getThriftFieldId() {
			return _thriftId;
		}

		public String getFieldName() {
			return _fieldName;
		}

		static {
			for (_Fields field : EnumSet.allOf(_Fields.class)) {
				byName.put(field.getFieldName(), field);
			}
		}
	}

	/**
	 * Bit 0 marks tableLabel as set and bit 1 marks expiredTime; the accessors below use the
	 * literals 0 and 1 directly, so they must match these constants.
	 */
	private static final int __TABLELABEL_ISSET_ID = 0;
	private static final int __EXPIREDTIME_ISSET_ID = 1;
	private BitSet __isset_bit_vector = new BitSet(2);
	public static final Map<_Fields, FieldMetaData> metaDataMap;

	public LabelPrivilege() {
	}

	/**
	 * Leaves both presence bits clear, so write() omits tableLabel and expiredTime until their
	 * setters are called.
	 */
	public LabelPrivilege(OdpsObjectRef odpsObject, OdpsPrincipal odpsPrincipal, Map<String, LabelGrantInfo> grantInfos) {
		this();
		this.odpsObject = odpsObject;
		this.odpsPrincipal = odpsPrincipal;
		this.grantInfos = grantInfos;
	}

	/**
	 * Copies the presence bits first so primitive set-state carries over; the nested struct and
	 * every map value are copied through their own copy constructors, while the string keys are
	 * shared.
	 */
	public LabelPrivilege(LabelPrivilege other) {
		this.__isset_bit_vector.clear();
		this.__isset_bit_vector.or(other.__isset_bit_vector);
		if (other.isSetOdpsObject()) {
			this.odpsObject = new OdpsObjectRef(other.odpsObject);
		}

		if (other.isSetOdpsPrincipal()) {
			this.odpsPrincipal = new OdpsPrincipal(other.odpsPrincipal);
		}

		if (other.isSetGrantInfos()) {
			Map __this__grantInfos = new HashMap();
			for (Map.Entry other_element : other.grantInfos.entrySet()) {
				String other_element_key = (String) other_element.getKey();
				LabelGrantInfo other_element_value = (LabelGrantInfo) other_element.getValue();

				String __this__grantInfos_copy_key = other_element_key;

				LabelGrantInfo __this__grantInfos_copy_value = new LabelGrantInfo(other_element_value);

				__this__grantInfos.put(__this__grantInfos_copy_key, __this__grantInfos_copy_value);
			}
			this.grantInfos = __this__grantInfos;
		}
		this.tableLabel = other.tableLabel;
		this.expiredTime = other.expiredTime;
	}

	public LabelPrivilege deepCopy() {
		return new LabelPrivilege(this);
	}

	/**
	 * Resets the presence bits as well as the values, so a later write() emits an empty struct
	 * with only the stop marker.
	 */
	public void clear() {
		this.odpsObject = null;
		this.odpsPrincipal = null;
		this.grantInfos = null;
		setTableLabelIsSet(false);
		this.tableLabel = 0;
		setExpiredTimeIsSet(false);
		this.expiredTime = 0L;
	}

	public OdpsObjectRef getOdpsObject() {
		return this.odpsObject;
	}

	public LabelPrivilege setOdpsObject(OdpsObjectRef odpsObject) {
		this.odpsObject = odpsObject;
		return this;
	}

	public void unsetOdpsObject() {
		this.odpsObject = null;
	}

	public boolean isSetOdpsObject() {
		return this.odpsObject != null;
	}

	/**
	 * Only false has an effect; passing true changes nothing, because for object fields being set
	 * simply means non-null.
	 */
	public void setOdpsObjectIsSet(boolean value) {
		if (!value)
			this.odpsObject = null;
	}

	public OdpsPrincipal getOdpsPrincipal() {
		return this.odpsPrincipal;
	}

	public LabelPrivilege setOdpsPrincipal(OdpsPrincipal odpsPrincipal) {
		this.odpsPrincipal = odpsPrincipal;
		return this;
	}

	public void unsetOdpsPrincipal() {
		this.odpsPrincipal = null;
	}

	public boolean isSetOdpsPrincipal() {
		return this.odpsPrincipal != null;
	}

	public void setOdpsPrincipalIsSet(boolean value) {
		if (!value)
			this.odpsPrincipal = null;
	}

	public int getGrantInfosSize() {
		return this.grantInfos == null ? 0 : this.grantInfos.size();
	}

	/**
	 * Creates the map on first use; putting an existing key replaces its earlier value.
	 */
	public void putToGrantInfos(String key, LabelGrantInfo val) {
		if (this.grantInfos == null) {
			this.grantInfos = new HashMap();
		}
		this.grantInfos.put(key, val);
	}

	public Map<String, LabelGrantInfo> getGrantInfos() {
		return this.grantInfos;
	}

	public LabelPrivilege setGrantInfos(Map<String, LabelGrantInfo> grantInfos) {
		this.grantInfos = grantInfos;
		return this;
	}

	public void unsetGrantInfos() {
		this.grantInfos = null;
	}

	public boolean isSetGrantInfos() {
		return this.grantInfos != null;
	}

	public void setGrantInfosIsSet(boolean value) {
		if (!value)
			this.grantInfos = null;
	}

	public int getTableLabel() {
		return this.tableLabel;
	}

	/**
	 * Marks the presence bit as well; assigning the public field directly does not, and write()
	 * would then skip the value.
	 */
	public LabelPrivilege setTableLabel(int tableLabel) {
		this.tableLabel = tableLabel;
		setTableLabelIsSet(true);
		return this;
	}

	/**
	 * Clears only the presence bit; the stored number stays and getTableLabel still returns it.
	 */
	public void unsetTableLabel() {
		this.__isset_bit_vector.clear(0);
	}

	public boolean isSetTableLabel() {
		return this.__isset_bit_vector.get(0);
	}

	public void setTableLabelIsSet(boolean value) {
		this.__isset_bit_vector.set(0, value);
	}

	public long getExpiredTime() {
		return this.expiredTime;
	}

	public LabelPrivilege setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
		setExpiredTimeIsSet(true);
		return this;
	}

	public void unsetExpiredTime() {
		this.__isset_bit_vector.clear(1);
	}

	public boolean isSetExpiredTime() {
		return this.__isset_bit_vector.get(1);
	}

	public void setExpiredTimeIsSet(boolean value) {
		this.__isset_bit_vector.set(1, value);
	}

	/**
	 * A null value unsets the field; non-null values must be of the field's own type, so the
	 * primitives need a boxed Integer or Long or the cast throws ClassCastException.
	 */
	public void setFieldValue(_Fields field, Object value) {
		switch (field) {
		case ODPS_OBJECT:
			if (value == null) {
				unsetOdpsObject();
			} else {
				setOdpsObject((OdpsObjectRef) value);
			}
			break;

		case ODPS_PRINCIPAL:
			if (value == null) {
				unsetOdpsPrincipal();
			} else {
				setOdpsPrincipal((OdpsPrincipal) value);
			}
			break;

		case GRANT_INFOS:
			if (value == null) {
				unsetGrantInfos();
			} else {
				setGrantInfos((Map) value);
			}
			break;

		case TABLE_LABEL:
			if (value == null) {
				unsetTableLabel();
			} else {
				setTableLabel(((Integer) value).intValue());
			}
			break;

		case EXPIRED_TIME:
			if (value == null) {
				unsetExpiredTime();
			} else {
				setExpiredTime(((Long) value).longValue());
			}
			break;
		}
	}

	/**
	 * Primitives come back boxed whether or not their presence bit is set, so an unset tableLabel
	 * reads as 0.
	 */
	public Object getFieldValue(_Fields field) {
		switch (field) {
		case ODPS_OBJECT:
			return getOdpsObject();

		case ODPS_PRINCIPAL:
			return getOdpsPrincipal();

		case GRANT_INFOS:
			return getGrantInfos();

		case TABLE_LABEL:
			return Integer.valueOf(getTableLabel());

		case EXPIRED_TIME:
			return Long.valueOf(getExpiredTime());
		}

		throw new IllegalStateException();
	}

	/**
	 * Rejects a null field with IllegalArgumentException before dispatching to the per-field
	 * presence check.
	 */
	public boolean isSet(_Fields field) {
		if (field == null) {
			throw new IllegalArgumentException();
		}
		switch (field) {
		case ODPS_OBJECT:
			return isSetOdpsObject();
		case ODPS_PRINCIPAL:
			return isSetOdpsPrincipal();
		case GRANT_INFOS:
			return isSetGrantInfos();
		case TABLE_LABEL:
			return isSetTableLabel();
		case EXPIRED_TIME:
			return isSetExpiredTime();
		}
		throw new IllegalStateException();
	}

	public boolean equals(Object that) {
		if (that == null)
			return false;
		if ((that instanceof LabelPrivilege))
			return equals((LabelPrivilege) that);
		return false;
	}

	/**
	 * Compares presence first, then values; a field absent on both sides counts as equal, even if
	 * stale primitive values differ, and the map is compared with Map.equals.
	 */
	public boolean equals(LabelPrivilege that) {
		if (that == null) {
			return false;
		}
		boolean this_present_odpsObject = isSetOdpsObject();
		boolean that_present_odpsObject = that.isSetOdpsObject();
		if ((this_present_odpsObject) || (that_present_odpsObject)) {
			if (!this_present_odpsObject)
				return false;
			if (!that_present_odpsObject)
				return false;
			if (!this.odpsObject.equals(that.odpsObject))
				return false;
		}
		boolean this_present_odpsPrincipal = isSetOdpsPrincipal();
		boolean that_present_odpsPrincipal = that.isSetOdpsPrincipal();
		if ((this_present_odpsPrincipal) || (that_present_odpsPrincipal)) {
			if (!this_present_odpsPrincipal)
				return false;
			if (!that_present_odpsPrincipal)
				return false;
			if (!this.odpsPrincipal.equals(that.odpsPrincipal))
				return false;
		}
		boolean this_present_grantInfos = isSetGrantInfos();
		boolean that_present_grantInfos = that.isSetGrantInfos();
		if ((this_present_grantInfos) || (that_present_grantInfos)) {
			if (!this_present_grantInfos)
				return false;
			if (!that_present_grantInfos)
				return false;
			if (!this.grantInfos.equals(that.grantInfos))
				return false;
		}
		boolean this_present_tableLabel = isSetTableLabel();
		boolean that_present_tableLabel = that.isSetTableLabel();
		if ((this_present_tableLabel) || (that_present_tableLabel)) {
			if (!this_present_tableLabel)
				return false;
			if (!that_present_tableLabel)
				return false;
			if (this.tableLabel != that.tableLabel)
				return false;
		}
		boolean this_present_expiredTime = isSetExpiredTime();
		boolean that_present_expiredTime = that.isSetExpiredTime();
		if ((this_present_expiredTime) || (that_present_expiredTime)) {
			if (!this_present_expiredTime)
				return false;
			if (!that_present_expiredTime)
				return false;
			if (this.expiredTime != that.expiredTime)
				return false;
		}
		return true;
	}

	/**
	 * Every instance returns the same constant, which stays consistent with equals.
	 */
	public int hashCode() {
		return 0;
	}

	/**
	 * Orders field by field in id order: for each field an unset side sorts before a set side
	 * (Boolean false before true), and only when both are set are the values compared. For
	 * example, if this has no odpsObject and the other does, the result is negative at once.
	 */
	public int compareTo(LabelPrivilege other) {
		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}
		int lastComparison = 0;
		LabelPrivilege typedOther = other;

		lastComparison = Boolean.valueOf(isSetOdpsObject()).compareTo(Boolean.valueOf(typedOther.isSetOdpsObject()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetOdpsObject()) {
			lastComparison = TBaseHelper.compareTo(this.odpsObject, typedOther.odpsObject);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetOdpsPrincipal()).compareTo(Boolean.valueOf(typedOther.isSetOdpsPrincipal()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetOdpsPrincipal()) {
			lastComparison = TBaseHelper.compareTo(this.odpsPrincipal, typedOther.odpsPrincipal);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetGrantInfos()).compareTo(Boolean.valueOf(typedOther.isSetGrantInfos()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetGrantInfos()) {
			lastComparison = TBaseHelper.compareTo(this.grantInfos, typedOther.grantInfos);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetTableLabel()).compareTo(Boolean.valueOf(typedOther.isSetTableLabel()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetTableLabel()) {
			lastComparison = TBaseHelper.compareTo(this.tableLabel, typedOther.tableLabel);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetExpiredTime()).compareTo(Boolean.valueOf(typedOther.isSetExpiredTime()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetExpiredTime()) {
			lastComparison = TBaseHelper.compareTo(this.expiredTime, typedOther.expiredTime);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	public _Fields fieldForId(int fieldId) {
		return _Fields.findByThriftId(fieldId);
	}

	public void read(TProtocol iprot) throws TException {
		iprot.readStructBegin();
		// Each pass reads one field header; a header of type 0 is the protocol's stop marker and
		// ends the struct.
		while (true) {
			TField field = iprot.readFieldBegin();
			if (field.type == 0) {
				break;
			}
			// A known id with an unexpected type, or an unknown id, is skipped rather than
			// failing, so the reader tolerates fields it cannot use.
			switch (field.id) {
			case 1:
				if (field.type == 12) {
					this.odpsObject = new OdpsObjectRef();
					this.odpsObject.read(iprot);
				} else {
					TProtocolUtil.skip(iprot, field.type);
				}
				break;

			case 2:
				if (field.type == 12) {
					this.odpsPrincipal = new OdpsPrincipal();
					this.odpsPrincipal.read(iprot);
				} else {
					TProtocolUtil.skip(iprot, field.type);
				}
				break;

			case 3:
				if (field.type == 13) {
					TMap _map532 = iprot.readMapBegin();
					// Presizes the map at twice the entry count; each entry reads a string key
					// then a nested struct, and a key repeated in the stream keeps the later
					// value.
					this.grantInfos = new HashMap(2 * _map532.size);
					for (int _i533 = 0; _i533 < _map532.size; _i533++) {
						String _key534 = iprot.readString();

						LabelGrantInfo _val535 = new LabelGrantInfo();
						_val535.read(iprot);

						this.grantInfos.put(_key534, _val535);
					}

					iprot.readMapEnd();
				} else {
					TProtocolUtil.skip(iprot, field.type);
				}
				break;

			case 4:
				if (field.type == 8) {
					this.tableLabel = iprot.readI32();
					// Setting the presence bit here makes a read value survive a later write() and
					// count in equals and compareTo.
					setTableLabelIsSet(true);
				} else {
					TProtocolUtil.skip(iprot, field.type);
				}
				break;

			case 5:
				if (field.type == 10) {
					this.expiredTime = iprot.readI64();
					setExpiredTimeIsSet(true);
				} else {
					TProtocolUtil.skip(iprot, field.type);
				}
				break;

			default:
				TProtocolUtil.skip(iprot, field.type);
			}

			iprot.readFieldEnd();
		}

		iprot.readStructEnd();

		// validate() checks nothing in this class, so a struct with any fields missing is
		// accepted.
		validate();
	}

	public void write(TProtocol oprot) throws TException {
		validate();

		oprot.writeStructBegin(STRUCT_DESC);
		// Object fields are written when non-null and primitives only when their presence bit is
		// set, mirroring what read() accepts.
		if (this.odpsObject != null) {
			oprot.writeFieldBegin(ODPS_OBJECT_FIELD_DESC);
			this.odpsObject.write(oprot);
			oprot.writeFieldEnd();
		}
		if (this.odpsPrincipal != null) {
			oprot.writeFieldBegin(ODPS_PRINCIPAL_FIELD_DESC);
			this.odpsPrincipal.write(oprot);
			oprot.writeFieldEnd();
		}
		if (this.grantInfos != null) {
			oprot.writeFieldBegin(GRANT_INFOS_FIELD_DESC);

			// The map header gives key type, value type and entry count before the entries, so the
			// reader knows how many pairs to consume.
			oprot.writeMapBegin(new TMap((byte) 11, (byte) 12, this.grantInfos.size()));
			for (Iterator _iter536 = this.grantInfos.entrySet().iterator(); _iter536.hasNext();) {
				Map.Entry _iter537 = (Map.Entry) _iter536.next();

				oprot.writeString((String) _iter537.getKey());
				((LabelGrantInfo) _iter537.getValue()).write(oprot);
			}

			oprot.writeMapEnd();

			oprot.writeFieldEnd();
		}
		if (isSetTableLabel()) {
			oprot.writeFieldBegin(TABLE_LABEL_FIELD_DESC);
			oprot.writeI32(this.tableLabel);
			oprot.writeFieldEnd();
		}
		if (isSetExpiredTime()) {
			oprot.writeFieldBegin(EXPIRED_TIME_FIELD_DESC);
			oprot.writeI64(this.expiredTime);
			oprot.writeFieldEnd();
		}
		// The stop marker is what ends the reader's field loop.
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	/**
	 * Always lists the three object fields, printing "null" when absent, and adds the primitives
	 * only when their presence bits are set.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder("LabelPrivilege(");
		boolean first = true;

		sb.append("odpsObject:");
		if (this.odpsObject == null)
			sb.append("null");
		else {
			sb.append(this.odpsObject);
		}
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("odpsPrincipal:");
		if (this.odpsPrincipal == null)
			sb.append("null");
		else {
			sb.append(this.odpsPrincipal);
		}
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("grantInfos:");
		if (this.grantInfos == null)
			sb.append("null");
		else {
			sb.append(this.grantInfos);
		}
		first = false;
		if (isSetTableLabel()) {
			if (!first)
				sb.append(", ");
			sb.append("tableLabel:");
			sb.append(this.tableLabel);
			first = false;
		}
		if (isSetExpiredTime()) {
			if (!first)
				sb.append(", ");
			sb.append("expiredTime:");
			sb.append(this.expiredTime);
			first = false;
		}
		sb.append(")");
		return sb.toString();
	}

	public void validate() throws TException {
	}

	/**
	 * Java serialization is delegated to Thrift's compact encoding written over the object stream.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			write(new TCompactProtocol(new TIOStreamTransport(out)));
		} catch (TException te) {
			throw new IOException(te);
		}
	}

	/**
	 * Deserialization does not run field initializers for this class, so the presence BitSet is
	 * recreated here before read() sets bits in it.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		try {
			this.__isset_bit_vector = new BitSet(1);
			read(new TCompactProtocol(new TIOStreamTransport(in)));
		} catch (TException te) {
			throw new IOException(te);
		}
	}

	static {
		// Metadata is built in an EnumMap, published as an unmodifiable view, and registered with
		// FieldMetaData under this class for generic lookup.
		Map tmpMap = new EnumMap(_Fields.class);
		tmpMap.put(_Fields.ODPS_OBJECT, new FieldMetaData("odpsObject", (byte) 3, new StructMetaData((byte) 12, OdpsObjectRef.class)));

		tmpMap.put(_Fields.ODPS_PRINCIPAL, new FieldMetaData("odpsPrincipal", (byte) 3, new StructMetaData((byte) 12, OdpsPrincipal.class)));

		tmpMap.put(_Fields.GRANT_INFOS, new FieldMetaData("grantInfos", (byte) 3, new MapMetaData((byte) 13, new FieldValueMetaData(
				(byte) 11), new StructMetaData((byte) 12, LabelGrantInfo.class))));

		// The two primitive fields use a different requirement level from the three object fields.
		tmpMap.put(_Fields.TABLE_LABEL, new FieldMetaData("tableLabel", (byte) 2, new FieldValueMetaData((byte) 8)));

		tmpMap.put(_Fields.EXPIRED_TIME, new FieldMetaData("expiredTime", (byte) 2, new FieldValueMetaData((byte) 10)));

		metaDataMap = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(LabelPrivilege.class, metaDataMap);
	}
}
