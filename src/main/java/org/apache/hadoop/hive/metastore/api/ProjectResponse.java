/*
 * Holds the result of a project operation as a Thrift struct with three optional nested replies:
 * get, create and drop. Each member counts as present exactly when its reference is non-null, and
 * nothing limits how many are set at once. read consumes protocol fields until the stop marker and
 * dispatches on field id, while write emits only the present members followed by a stop marker.
 * Java serialization goes through the same read and write with the compact protocol. The _Fields
 * enum and the static metaDataMap tie ids and names to members for the generic accessors
 * setFieldValue, getFieldValue and isSet.
 */
package org.apache.hadoop.hive.metastore.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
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
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TIOStreamTransport;

public class ProjectResponse implements TBase<ProjectResponse, ProjectResponse._Fields>, Serializable, Cloneable {
    /**
     * Struct name that write passes to writeStructBegin.
     */
    private static final TStruct STRUCT_DESC = new TStruct("ProjectResponse");

    /**
     * Each descriptor pairs a wire name with type code 12 (Thrift struct) and ids 1, 2 and 3; the
     * case labels in read and the _Fields constants use the same ids, so all three must change
     * together.
     */
    private static final TField GET_PROJECT_FIELD_DESC = new TField("getProject", (byte)12, (short)1);
    private static final TField CREATE_PROJECT_FIELD_DESC = new TField("createProject", (byte)12, (short)2);
    private static final TField DROP_PROJECT_FIELD_DESC = new TField("dropProject", (byte)12, (short)3);

    /**
     * Assigning null to any of these public fields is the same as unsetting it, because there are
     * no separate isset flags.
     */
    public GetProjectResponse getProject;
    public CreateProjectResponse createProject;
    public DropProjectResponse dropProject;

    /**
     * Filled once in the static block and wrapped unmodifiable, so callers cannot alter the
     * descriptors.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    public ProjectResponse() {
    }

    /**
     * Copies each present member through its own copy constructor so the new object shares no
     * nested instances with other; absent members stay null.
     */
    public ProjectResponse(ProjectResponse other) {
        if (other.isSetGetProject()) {
            this.getProject = new GetProjectResponse(other.getProject);
        }
        if (other.isSetCreateProject()) {
            this.createProject = new CreateProjectResponse(other.createProject);
        }
        if (other.isSetDropProject()) {
            this.dropProject = new DropProjectResponse(other.dropProject);
        }
    }

    public ProjectResponse deepCopy() {
        return new ProjectResponse(this);
    }

    /**
     * Leaves the object in the same state as the no-argument constructor.
     */
    public void clear() {
        this.getProject = null;
        this.createProject = null;
        this.dropProject = null;
    }

    public GetProjectResponse getGetProject() {
        return this.getProject;
    }

    /**
     * Returns this so calls can be chained; passing null leaves the member unset.
     */
    public ProjectResponse setGetProject(GetProjectResponse getProject) {
        this.getProject = getProject;
        return this;
    }

    public void unsetGetProject() {
        this.getProject = null;
    }

    public boolean isSetGetProject() {
        return this.getProject != null;
    }

    /**
     * Presence follows the reference, so true has no effect and only false clears the member.
     */
    public void setGetProjectIsSet(boolean value) {
        if(!value) {
            this.getProject = null;
        }

    }

    public CreateProjectResponse getCreateProject() {
        return this.createProject;
    }

    public ProjectResponse setCreateProject(CreateProjectResponse createProject) {
        this.createProject = createProject;
        return this;
    }

    public void unsetCreateProject() {
        this.createProject = null;
    }

    public boolean isSetCreateProject() {
        return this.createProject != null;
    }

    /**
     * Same rule as setGetProjectIsSet: only false changes anything.
     */
    public void setCreateProjectIsSet(boolean value) {
        if(!value) {
            this.createProject = null;
        }

    }

    public DropProjectResponse getDropProject() {
        return this.dropProject;
    }

    public ProjectResponse setDropProject(DropProjectResponse dropProject) {
        this.dropProject = dropProject;
        return this;
    }

    public void unsetDropProject() {
        this.dropProject = null;
    }

    public boolean isSetDropProject() {
        return this.dropProject != null;
    }

    public void setDropProjectIsSet(boolean value) {
        if(!value) {
            this.dropProject = null;
        }

    }

    /**
     * A null value unsets the member, and any other value is cast to the member's class, so a
     * wrong type fails with ClassCastException; a null field fails when the enum switch runs.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch(field) {
            case GET_PROJECT:
                if(value == null) {
                    this.unsetGetProject();
                } else {
                    this.setGetProject((GetProjectResponse)value);
                }
                break;
            case CREATE_PROJECT:
                if(value == null) {
                    this.unsetCreateProject();
                } else {
                    this.setCreateProject((CreateProjectResponse)value);
                }
                break;
            case DROP_PROJECT:
                if(value == null) {
                    this.unsetDropProject();
                } else {
                    this.setDropProject((DropProjectResponse)value);
                }
                break;
        }

    }

    /**
     * Returns null for an unset member; the default branch cannot be reached with the three
     * current constants.
     */
    public Object getFieldValue(_Fields field) {
        switch(field) {
            case GET_PROJECT:
                return this.getGetProject();
            case CREATE_PROJECT:
                return this.getCreateProject();
            case DROP_PROJECT:
                return this.getDropProject();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Unlike getFieldValue, a null field is rejected explicitly with IllegalArgumentException
     * before the switch.
     */
    public boolean isSet(_Fields field) {
        if(field == null) {
            throw new IllegalArgumentException();
        } else {
            switch(field) {
                case GET_PROJECT:
                    return this.isSetGetProject();
                case CREATE_PROJECT:
                    return this.isSetCreateProject();
                case DROP_PROJECT:
                    return this.isSetDropProject();
                default:
                    throw new IllegalStateException();
            }
        }
    }

    /**
     * Anything that is not a ProjectResponse, including null, is unequal; otherwise the typed
     * overload decides.
     */
    public boolean equals(Object that) {
        if(that == null) {
            return false;
        } else if(that instanceof ProjectResponse) {
            return this.equals((ProjectResponse)that);
        } else {
            return false;
        }
    }

    /**
     * For each member, both absent counts as a match, exactly one present ends with false, and
     * both present defers to the nested equals; for example, this with only getProject against
     * that with nothing returns false in the first block.
     */
    public boolean equals(ProjectResponse that) {
        if(that == null) {
            return false;
        } else {
            boolean this_present_getProject = this.isSetGetProject();
            boolean that_present_getProject = that.isSetGetProject();
            if(this_present_getProject || that_present_getProject) {
                if(!this_present_getProject || !that_present_getProject) {
                    return false;
                }

                if(!this.getProject.equals(that.getProject)) {
                    return false;
                }
            }

            boolean this_present_createProject = this.isSetCreateProject();
            boolean that_present_createProject = that.isSetCreateProject();
            if(this_present_createProject || that_present_createProject) {
                if(!this_present_createProject || !that_present_createProject) {
                    return false;
                }

                if(!this.createProject.equals(that.createProject)) {
                    return false;
                }
            }

            boolean this_present_dropProject = this.isSetDropProject();
            boolean that_present_dropProject = that.isSetDropProject();
            if(this_present_dropProject || that_present_dropProject) {
                if(!this_present_dropProject || !that_present_dropProject) {
                    return false;
                }

                if(!this.dropProject.equals(that.dropProject)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Every instance gets the same value, so two objects that equals reports as equal always share
     * a hash.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Differing classes are ordered by class name; otherwise members are compared in id order,
     * with absent before present because false sorts before true, and TBaseHelper.compareTo breaks
     * ties when both are present; for example, a response holding only createProject sorts before
     * one holding only getProject, since the first check gives -1.
     */
    public int compareTo(ProjectResponse other) {
        if(!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        } else {
            int lastComparison = 0;
            ProjectResponse typedOther = other;
            lastComparison = Boolean.valueOf(this.isSetGetProject()).compareTo(Boolean.valueOf(typedOther.isSetGetProject()));
            if(lastComparison != 0) {
                return lastComparison;
            } else {
                if(this.isSetGetProject()) {
                    lastComparison = TBaseHelper.compareTo(this.getProject, typedOther.getProject);
                    if(lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetCreateProject()).compareTo(Boolean.valueOf(typedOther.isSetCreateProject()));
                if(lastComparison != 0) {
                    return lastComparison;
                } else {
                    if(this.isSetCreateProject()) {
                        lastComparison = TBaseHelper.compareTo(this.createProject, typedOther.createProject);
                        if(lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = Boolean.valueOf(this.isSetDropProject()).compareTo(Boolean.valueOf(typedOther.isSetDropProject()));
                    if(lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if(this.isSetDropProject()) {
                            lastComparison = TBaseHelper.compareTo(this.dropProject, typedOther.dropProject);
                            if(lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        return 0;
                    }
                }
            }
        }
    }

    /**
     * Gives null for an id outside 1 to 3.
     */
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Members are assigned as they arrive and nothing is cleared first, so a member missing from
     * the input keeps whatever value this object already held.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();

        while(true) {
            field = iprot.readFieldBegin();
            // Type 0 is Thrift's stop marker, which write emits last; validate runs only after the
            // whole struct has been consumed.
            if(field.type == 0) {
                iprot.readStructEnd();
                this.validate();
                return;
            }

            switch(field.id) {
                case 1:
                    // A field with the right id but a type other than struct is skipped rather
                    // than rejected, leaving the member as it was.
                    if(field.type == 12) {
                        // A fresh instance is created before reading, so nested data never merges
                        // into a previous value.
                        this.getProject = new GetProjectResponse();
                        this.getProject.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if(field.type == 12) {
                        this.createProject = new CreateProjectResponse();
                        this.createProject.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if(field.type == 12) {
                        this.dropProject = new DropProjectResponse();
                        this.dropProject.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Ids this class does not know are skipped, so input written with extra fields
                // still parses.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }

            // Ends every field, skipped ones included, so the protocol stays aligned for the next
            // readFieldBegin.
            iprot.readFieldEnd();
        }
    }

    /**
     * Only non-null members are written, each framed by its descriptor, so absent members cost
     * nothing on the wire.
     */
    public void write(TProtocol oprot) throws TException {
        this.validate();
        oprot.writeStructBegin(STRUCT_DESC);
        if(this.getProject != null && this.isSetGetProject()) {
            oprot.writeFieldBegin(GET_PROJECT_FIELD_DESC);
            this.getProject.write(oprot);
            oprot.writeFieldEnd();
        }

        if(this.createProject != null && this.isSetCreateProject()) {
            oprot.writeFieldBegin(CREATE_PROJECT_FIELD_DESC);
            this.createProject.write(oprot);
            oprot.writeFieldEnd();
        }

        if(this.dropProject != null && this.isSetDropProject()) {
            oprot.writeFieldBegin(DROP_PROJECT_FIELD_DESC);
            this.dropProject.write(oprot);
            oprot.writeFieldEnd();
        }

        // The stop marker is what ends the loop in read; leaving it out would make a reader run on
        // into the following data.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Only present members are listed, and the first flag keeps a separator from appearing before
     * the first one; with only createProject and dropProject set the output is
     * "ProjectResponse(createProject:…, dropProject:…)", and with none set it is
     * "ProjectResponse()".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("ProjectResponse(");
        boolean first = true;
        if(this.isSetGetProject()) {
            sb.append("getProject:");
            if(this.getProject == null) {
                sb.append("null");
            } else {
                sb.append(this.getProject);
            }

            first = false;
        }

        if(this.isSetCreateProject()) {
            if(!first) {
                sb.append(", ");
            }

            sb.append("createProject:");
            if(this.createProject == null) {
                sb.append("null");
            } else {
                sb.append(this.createProject);
            }

            first = false;
        }

        if(this.isSetDropProject()) {
            if(!first) {
                sb.append(", ");
            }

            sb.append("dropProject:");
            if(this.dropProject == null) {
                sb.append("null");
            } else {
                sb.append(this.dropProject);
            }

            first = false;
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks, so every combination of set and unset members passes both read and
     * write.
     */
    public void validate() throws TException {
    }

    /**
     * Java serialization stores the Thrift compact encoding, and a TException is rethrown wrapped
     * in IOException.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            this.write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    /**
     * Must use the same protocol as writeObject; the fields start null here, and read then fills
     * in whatever members the stream holds.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            this.read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    static {
        // Requirement code 2 marks each member as optional in Thrift's requirement types, and the
        // struct metadata records type 12 and the nested class for each.
        Map tmpMap = new EnumMap(_Fields.class);
        tmpMap.put(_Fields.GET_PROJECT, new FieldMetaData("getProject", (byte)2, new StructMetaData((byte)12, GetProjectResponse.class)));
        tmpMap.put(_Fields.CREATE_PROJECT, new FieldMetaData("createProject", (byte)2, new StructMetaData((byte)12, CreateProjectResponse.class)));
        tmpMap.put(_Fields.DROP_PROJECT, new FieldMetaData("dropProject", (byte)2, new StructMetaData((byte)12, DropProjectResponse.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map under this class so generic Thrift code can look up the descriptors
        // without an instance.
        FieldMetaData.addStructMetaDataMap(ProjectResponse.class, metaDataMap);
    }

    /**
     * Each constant's id and name must match the corresponding TField descriptor and the case
     * labels in read.
     */
    public static enum _Fields implements TFieldIdEnum {
        GET_PROJECT((short)1, "getProject"),
        CREATE_PROJECT((short)2, "createProject"),
        DROP_PROJECT((short)3, "dropProject");

        /**
         * Filled by the static block at the end of the enum, after every constant has been
         * constructed.
         */
        private static final Map<String, _Fields> byName = new HashMap();
        private final short _thriftId;
        private final String _fieldName;

        /**
         * Maps a wire id to its constant, or to null for an unknown id.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch(fieldId) {
                case 1:
                    return GET_PROJECT;
                case 2:
                    return CREATE_PROJECT;
                case 3:
                    return DROP_PROJECT;
                default:
                    return null;
            }
        }

        /**
         * Same lookup as findByThriftId, but an unknown id, such as 4, becomes an
         * IllegalArgumentException that names the id.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if(fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn\'t exist!");
            } else {
                return fields;
            }
        }

        /**
         * Exact, case-sensitive match on the wire name, for example "dropProject"; any other name
         * gives null.
         */
        public static _Fields findByName(String name) {
            return (_Fields)byName.get(name);
        }

        private _Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        static {
            // Runs after the constants exist, so getFieldName is already set for each entry put
            // into byName.
            Iterator fieldIterator = EnumSet.allOf(_Fields.class).iterator();

            while(fieldIterator.hasNext()) {
                _Fields field = (_Fields)fieldIterator.next();
                byName.put(field.getFieldName(), field);
            }

        }
    }
}
