/*
 * Holds the reply to a privilege or package command as a Thrift struct with 25 optional fields,
 * each a nested reply struct with a field id from 1 to 25. A field counts as present exactly when
 * its reference is non-null, and the accessors, equals, compareTo, toString and write all decide
 * presence that way. read fills fields from a TProtocol stream, and write emits the non-null ones
 * in ascending id order. Java serialization goes through the same read and write pair using the
 * compact protocol. Nothing here limits how many fields are set at once, since validate checks
 * nothing, and _Fields with metaDataMap let generic Thrift code address fields by id or name.
 */
package com.aliyun.alsario.odps.metadata.catalog.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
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

/**
 * Implementing TBase with its own _Fields enum lets generic Thrift code call read, write,
 * compareTo, fieldForId, isSet, getFieldValue and setFieldValue without knowing the concrete type.
 * Instances are mutable and no method takes a lock, so one instance shared across threads needs
 * outside synchronization while it is being read into or changed. deepCopy and the copy
 * constructor are the copying routes shown here.
 */
public class PrivilegeDDLRsp implements TBase<PrivilegeDDLRsp, PrivilegeDDLRsp._Fields>, Serializable, Cloneable {
    /**
     * Struct descriptor passed to writeStructBegin in write; read never compares an incoming
     * struct name with it, so incoming data is matched purely on field ids and types.
     */
    private static final TStruct STRUCT_DESC = new TStruct("PrivilegeDDLRsp");

    /**
     * Each descriptor pairs a field name with Thrift type 12, the struct type, and a field id.
     * write emits these ids, and read picks a branch by id and then checks that the type is 12, so
     * the ids here, the cases in read and the _Fields constants must stay in step. Changing an id
     * breaks exchange with any peer still using the old one, while read never consults the name.
     */
    private static final TField WHO_AM_IRSP_FIELD_DESC = new TField("whoAmIRsp", (byte)12, (short)1);
    private static final TField DESCRIBE_ROLE_RSP_FIELD_DESC = new TField("describeRoleRsp", (byte)12, (short)2);
    private static final TField LIST_ROLES_RSP_FIELD_DESC = new TField("listRolesRsp", (byte)12, (short)3);
    private static final TField LIST_USERS_RSP_FIELD_DESC = new TField("listUsersRsp", (byte)12, (short)4);
    private static final TField LIST_ACCOUNT_PROVIDER_RSP_FIELD_DESC = new TField("listAccountProviderRsp", (byte)12, (short)5);
    private static final TField LIST_TRUSTED_PROJECTS_RSP_FIELD_DESC = new TField("listTrustedProjectsRsp", (byte)12, (short)6);
    private static final TField SHOW_LABEL_GRANTS_FOR_USER_RSP_FIELD_DESC = new TField("showLabelGrantsForUserRsp", (byte)12, (short)7);
    private static final TField SHOW_LABEL_GRANTS_ON_TABLE_FOR_USER_RSP_FIELD_DESC = new TField("showLabelGrantsOnTableForUserRsp", (byte)12, (short)8);
    private static final TField SHOW_LABEL_GRANT_ON_TABLE_RSP_FIELD_DESC = new TField("showLabelGrantOnTableRsp", (byte)12, (short)9);
    private static final TField DESC_PACKAGE_RSP_FIELD_DESC = new TField("descPackageRsp", (byte)12, (short)10);
    private static final TField SHOW_GRANTS_RSP_FIELD_DESC = new TField("showGrantsRsp", (byte)12, (short)11);
    private static final TField SHOW_OBJECT_GRANTS_RSP_FIELD_DESC = new TField("showObjectGrantsRsp", (byte)12, (short)12);
    private static final TField ADD_USER_RSP_FIELD_DESC = new TField("addUserRsp", (byte)12, (short)13);
    private static final TField SHOW_SHARED_OBJECT_LABEL_GRANTS_RSP_FIELD_DESC = new TField("showSharedObjectLabelGrantsRsp", (byte)12, (short)14);
    private static final TField SHOW_GRANTS_V2_RSP_FIELD_DESC = new TField("showGrantsV2Rsp", (byte)12, (short)15);
    private static final TField SHOW_OBJECT_GRANTS_V2_RSP_FIELD_DESC = new TField("showObjectGrantsV2Rsp", (byte)12, (short)16);
    private static final TField SHOW_PACKAGE_ALLOW_INFO_RSP_FIELD_DESC = new TField("showPackageAllowInfoRsp", (byte)12, (short)17);
    private static final TField SHOW_PACKAGES_RSP_FIELD_DESC = new TField("showPackagesRsp", (byte)12, (short)18);
    private static final TField SHOW_PACKAGE_CONTENT_RSP_FIELD_DESC = new TField("showPackageContentRsp", (byte)12, (short)19);
    private static final TField SHOW_PACKAGES_OBJECT_INCLUDED_RSP_FIELD_DESC = new TField("showPackagesObjectIncludedRsp", (byte)12, (short)20);
    private static final TField LIST_SHARED_OBJECT_RSP_FIELD_DESC = new TField("listSharedObjectRsp", (byte)12, (short)21);
    private static final TField DESCRIBE_SHARED_OBJECT_RSP_FIELD_DESC = new TField("describeSharedObjectRsp", (byte)12, (short)22);
    private static final TField SHOW_ROLE_GRANTS_RSP_FIELD_DESC = new TField("showRoleGrantsRsp", (byte)12, (short)23);
    private static final TField LIST_PRINCIPALS_RSP_FIELD_DESC = new TField("listPrincipalsRsp", (byte)12, (short)24);
    private static final TField ADD_PRINCIPAL_RSP_FIELD_DESC = new TField("addPrincipalRsp", (byte)12, (short)25);
    /**
     * Each public field holds one kind of nested reply and is present exactly when non-null.
     * Assigning a field directly has the same effect as calling its setter, because the setters
     * store the reference with no checks or copying, and assigning null is the same as unsetting
     * it.
     */
    public WhoAmIRsp whoAmIRsp;
    public DescribeRoleRsp describeRoleRsp;
    public ListRolesRsp listRolesRsp;
    public ListUsersRsp listUsersRsp;
    public ListAccountProviderRsp listAccountProviderRsp;
    public ListTrustedProjectsRsp listTrustedProjectsRsp;
    public ShowLabelGrantsForUserRsp showLabelGrantsForUserRsp;
    public ShowLabelGrantsOnTableForUserRsp showLabelGrantsOnTableForUserRsp;
    public ShowLabelGrantOnTableRsp showLabelGrantOnTableRsp;
    public DescPackageRsp descPackageRsp;
    public ShowGrantsRsp showGrantsRsp;
    public ShowObjectGrantsRsp showObjectGrantsRsp;
    public AddUserRsp addUserRsp;
    public ShowSharedObjectLabelGrantsRsp showSharedObjectLabelGrantsRsp;
    public ShowGrantsV2Rsp showGrantsV2Rsp;
    public ShowObjectGrantsV2Rsp showObjectGrantsV2Rsp;
    public ShowPackageAllowInfoRsp showPackageAllowInfoRsp;
    public ShowPackagesRsp showPackagesRsp;
    public ShowPackageContentRsp showPackageContentRsp;
    public ShowPackagesObjectIncludedRsp showPackagesObjectIncludedRsp;
    public ListSharedObjectRsp listSharedObjectRsp;
    public DescribeSharedObjectRsp describeSharedObjectRsp;
    public ShowRoleGrantsRsp showRoleGrantsRsp;
    public ListPrincipalsRsp listPrincipalsRsp;
    public AddPrincipalRsp addPrincipalRsp;
    /**
     * Maps each _Fields constant to its name, requirement level and type description; it is built
     * once in the static initializer at the end of the class, wrapped read-only and registered
     * globally under this class.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    /**
     * Leaves all 25 fields null, so a new instance is an empty reply: write on it emits only the
     * struct begin, the stop marker and the struct end, and toString gives PrivilegeDDLRsp().
     */
    public PrivilegeDDLRsp() {}

    /**
     * Copies field by field: each field that is set in other gets a new nested object made by that
     * type's copy constructor, and each unset field stays null here. How far the nested copy goes
     * depends on those constructors. Passing null for other throws NullPointerException at the
     * first isSet call.
     */
    public PrivilegeDDLRsp(PrivilegeDDLRsp other) {
        if (other.isSetWhoAmIRsp()) {
            this.whoAmIRsp = new WhoAmIRsp(other.whoAmIRsp);
        }
        if (other.isSetDescribeRoleRsp()) {
            this.describeRoleRsp = new DescribeRoleRsp(other.describeRoleRsp);
        }
        if (other.isSetListRolesRsp()) {
            this.listRolesRsp = new ListRolesRsp(other.listRolesRsp);
        }
        if (other.isSetListUsersRsp()) {
            this.listUsersRsp = new ListUsersRsp(other.listUsersRsp);
        }
        if (other.isSetListAccountProviderRsp()) {
            this.listAccountProviderRsp = new ListAccountProviderRsp(other.listAccountProviderRsp);
        }
        if (other.isSetListTrustedProjectsRsp()) {
            this.listTrustedProjectsRsp = new ListTrustedProjectsRsp(other.listTrustedProjectsRsp);
        }
        if (other.isSetShowLabelGrantsForUserRsp()) {
            this.showLabelGrantsForUserRsp = new ShowLabelGrantsForUserRsp(other.showLabelGrantsForUserRsp);
        }
        if (other.isSetShowLabelGrantsOnTableForUserRsp()) {
            this.showLabelGrantsOnTableForUserRsp = new ShowLabelGrantsOnTableForUserRsp(other.showLabelGrantsOnTableForUserRsp);
        }
        if (other.isSetShowLabelGrantOnTableRsp()) {
            this.showLabelGrantOnTableRsp = new ShowLabelGrantOnTableRsp(other.showLabelGrantOnTableRsp);
        }
        if (other.isSetDescPackageRsp()) {
            this.descPackageRsp = new DescPackageRsp(other.descPackageRsp);
        }
        if (other.isSetShowGrantsRsp()) {
            this.showGrantsRsp = new ShowGrantsRsp(other.showGrantsRsp);
        }
        if (other.isSetShowObjectGrantsRsp()) {
            this.showObjectGrantsRsp = new ShowObjectGrantsRsp(other.showObjectGrantsRsp);
        }
        if (other.isSetAddUserRsp()) {
            this.addUserRsp = new AddUserRsp(other.addUserRsp);
        }
        if (other.isSetShowSharedObjectLabelGrantsRsp()) {
            this.showSharedObjectLabelGrantsRsp = new ShowSharedObjectLabelGrantsRsp(other.showSharedObjectLabelGrantsRsp);
        }
        if (other.isSetShowGrantsV2Rsp()) {
            this.showGrantsV2Rsp = new ShowGrantsV2Rsp(other.showGrantsV2Rsp);
        }
        if (other.isSetShowObjectGrantsV2Rsp()) {
            this.showObjectGrantsV2Rsp = new ShowObjectGrantsV2Rsp(other.showObjectGrantsV2Rsp);
        }
        if (other.isSetShowPackageAllowInfoRsp()) {
            this.showPackageAllowInfoRsp = new ShowPackageAllowInfoRsp(other.showPackageAllowInfoRsp);
        }
        if (other.isSetShowPackagesRsp()) {
            this.showPackagesRsp = new ShowPackagesRsp(other.showPackagesRsp);
        }
        if (other.isSetShowPackageContentRsp()) {
            this.showPackageContentRsp = new ShowPackageContentRsp(other.showPackageContentRsp);
        }
        if (other.isSetShowPackagesObjectIncludedRsp()) {
            this.showPackagesObjectIncludedRsp = new ShowPackagesObjectIncludedRsp(other.showPackagesObjectIncludedRsp);
        }
        if (other.isSetListSharedObjectRsp()) {
            this.listSharedObjectRsp = new ListSharedObjectRsp(other.listSharedObjectRsp);
        }
        if (other.isSetDescribeSharedObjectRsp()) {
            this.describeSharedObjectRsp = new DescribeSharedObjectRsp(other.describeSharedObjectRsp);
        }
        if (other.isSetShowRoleGrantsRsp()) {
            this.showRoleGrantsRsp = new ShowRoleGrantsRsp(other.showRoleGrantsRsp);
        }
        if (other.isSetListPrincipalsRsp()) {
            this.listPrincipalsRsp = new ListPrincipalsRsp(other.listPrincipalsRsp);
        }
        if (other.isSetAddPrincipalRsp()) {
            this.addPrincipalRsp = new AddPrincipalRsp(other.addPrincipalRsp);
        }
    }

    /**
     * Returns a fresh instance built by the copy constructor, so replacing a field on the copy
     * leaves this instance's fields as they were; TBase callers use this as the copy entry point.
     */
    public PrivilegeDDLRsp deepCopy() {
        return new PrivilegeDDLRsp(this);
    }

    /**
     * Nulls all 25 fields, returning the instance to the state the no-argument constructor gives.
     * read does not call this, so call clear first when reading a new message into an instance
     * that already holds data, or old fields that the new message lacks will survive.
     */
    public void clear() {
        this.whoAmIRsp = null;
        this.describeRoleRsp = null;
        this.listRolesRsp = null;
        this.listUsersRsp = null;
        this.listAccountProviderRsp = null;
        this.listTrustedProjectsRsp = null;
        this.showLabelGrantsForUserRsp = null;
        this.showLabelGrantsOnTableForUserRsp = null;
        this.showLabelGrantOnTableRsp = null;
        this.descPackageRsp = null;
        this.showGrantsRsp = null;
        this.showObjectGrantsRsp = null;
        this.addUserRsp = null;
        this.showSharedObjectLabelGrantsRsp = null;
        this.showGrantsV2Rsp = null;
        this.showObjectGrantsV2Rsp = null;
        this.showPackageAllowInfoRsp = null;
        this.showPackagesRsp = null;
        this.showPackageContentRsp = null;
        this.showPackagesObjectIncludedRsp = null;
        this.listSharedObjectRsp = null;
        this.describeSharedObjectRsp = null;
        this.showRoleGrantsRsp = null;
        this.listPrincipalsRsp = null;
        this.addPrincipalRsp = null;
    }

    /**
     * Returns the stored reference itself, possibly null; changes made through it alter this
     * reply, since nothing is copied on the way out.
     */
    public WhoAmIRsp getWhoAmIRsp() {
        return this.whoAmIRsp;
    }

    /**
     * Stores the reference as given and returns this so calls can chain; for example new
     * PrivilegeDDLRsp().setWhoAmIRsp(a).setListRolesRsp(b) yields a reply with fields 1 and 3 set.
     * Passing null makes the field unset, because presence is only a non-null test.
     */
    public PrivilegeDDLRsp setWhoAmIRsp(WhoAmIRsp whoAmIRsp) {
        this.whoAmIRsp = whoAmIRsp;
        return this;
    }

    /**
     * Same effect as setting the field to null; afterward isSetWhoAmIRsp is false, toString omits
     * the field and write skips field id 1.
     */
    public void unsetWhoAmIRsp() {
        this.whoAmIRsp = null;
    }

    /**
     * The presence test used by every other method in this class for field 1; there is no separate
     * flag, so a non-null value always counts as set.
     */
    public boolean isSetWhoAmIRsp() {
        return this.whoAmIRsp != null;
    }

    /**
     * Only false has an effect, clearing the field; true leaves the field as it is, because
     * presence cannot be marked without supplying a value through the setter.
     */
    public void setWhoAmIRspIsSet(boolean value) {
        if (!value) {
            this.whoAmIRsp = null;
        }
    }

    public DescribeRoleRsp getDescribeRoleRsp() {
        return this.describeRoleRsp;
    }

    /**
     * Like every setter here, it does not clear other fields; setting describeRoleRsp on an
     * instance that holds whoAmIRsp leaves both present, and write then sends both ids 1 and 2.
     */
    public PrivilegeDDLRsp setDescribeRoleRsp(DescribeRoleRsp describeRoleRsp) {
        this.describeRoleRsp = describeRoleRsp;
        return this;
    }

    public void unsetDescribeRoleRsp() {
        this.describeRoleRsp = null;
    }

    public boolean isSetDescribeRoleRsp() {
        return this.describeRoleRsp != null;
    }

    public void setDescribeRoleRspIsSet(boolean value) {
        if (!value) {
            this.describeRoleRsp = null;
        }
    }

    public ListRolesRsp getListRolesRsp() {
        return this.listRolesRsp;
    }

    public PrivilegeDDLRsp setListRolesRsp(ListRolesRsp listRolesRsp) {
        this.listRolesRsp = listRolesRsp;
        return this;
    }

    public void unsetListRolesRsp() {
        this.listRolesRsp = null;
    }

    public boolean isSetListRolesRsp() {
        return this.listRolesRsp != null;
    }

    public void setListRolesRspIsSet(boolean value) {
        if (!value) {
            this.listRolesRsp = null;
        }
    }

    public ListUsersRsp getListUsersRsp() {
        return this.listUsersRsp;
    }

    /**
     * Field id 4. After this call with a non-null argument, getFieldValue(_Fields.LIST_USERS_RSP)
     * returns this same reference and isSet(_Fields.LIST_USERS_RSP) is true.
     */
    public PrivilegeDDLRsp setListUsersRsp(ListUsersRsp listUsersRsp) {
        this.listUsersRsp = listUsersRsp;
        return this;
    }

    public void unsetListUsersRsp() {
        this.listUsersRsp = null;
    }

    public boolean isSetListUsersRsp() {
        return this.listUsersRsp != null;
    }

    public void setListUsersRspIsSet(boolean value) {
        if (!value) {
            this.listUsersRsp = null;
        }
    }

    public ListAccountProviderRsp getListAccountProviderRsp() {
        return this.listAccountProviderRsp;
    }

    /**
     * Field id 5; toString labels it listAccountProviderRsp, and findByName maps that same text
     * back to LIST_ACCOUNT_PROVIDER_RSP.
     */
    public PrivilegeDDLRsp setListAccountProviderRsp(ListAccountProviderRsp listAccountProviderRsp) {
        this.listAccountProviderRsp = listAccountProviderRsp;
        return this;
    }

    public void unsetListAccountProviderRsp() {
        this.listAccountProviderRsp = null;
    }

    public boolean isSetListAccountProviderRsp() {
        return this.listAccountProviderRsp != null;
    }

    public void setListAccountProviderRspIsSet(boolean value) {
        if (!value) {
            this.listAccountProviderRsp = null;
        }
    }

    public ListTrustedProjectsRsp getListTrustedProjectsRsp() {
        return this.listTrustedProjectsRsp;
    }

    /**
     * Field id 6. Passing null here has the same result as unsetListTrustedProjectsRsp, which is
     * also what setFieldValue does when given a null value for this field.
     */
    public PrivilegeDDLRsp setListTrustedProjectsRsp(ListTrustedProjectsRsp listTrustedProjectsRsp) {
        this.listTrustedProjectsRsp = listTrustedProjectsRsp;
        return this;
    }

    public void unsetListTrustedProjectsRsp() {
        this.listTrustedProjectsRsp = null;
    }

    public boolean isSetListTrustedProjectsRsp() {
        return this.listTrustedProjectsRsp != null;
    }

    public void setListTrustedProjectsRspIsSet(boolean value) {
        if (!value) {
            this.listTrustedProjectsRsp = null;
        }
    }

    public ShowLabelGrantsForUserRsp getShowLabelGrantsForUserRsp() {
        return this.showLabelGrantsForUserRsp;
    }

    /**
     * Field id 7. compareTo examines this field after ids 1 through 6, so two replies that tie on
     * those earlier fields are ordered by presence and then by the nested comparison of this
     * value.
     */
    public PrivilegeDDLRsp setShowLabelGrantsForUserRsp(ShowLabelGrantsForUserRsp showLabelGrantsForUserRsp) {
        this.showLabelGrantsForUserRsp = showLabelGrantsForUserRsp;
        return this;
    }

    public void unsetShowLabelGrantsForUserRsp() {
        this.showLabelGrantsForUserRsp = null;
    }

    public boolean isSetShowLabelGrantsForUserRsp() {
        return this.showLabelGrantsForUserRsp != null;
    }

    public void setShowLabelGrantsForUserRspIsSet(boolean value) {
        if (!value) {
            this.showLabelGrantsForUserRsp = null;
        }
    }

    public ShowLabelGrantsOnTableForUserRsp getShowLabelGrantsOnTableForUserRsp() {
        return this.showLabelGrantsOnTableForUserRsp;
    }

    /**
     * Field id 8 is a field of its own, separate from id 9, showLabelGrantOnTableRsp; read
     * dispatches on the id, so a value sent with id 8 can only land here.
     */
    public PrivilegeDDLRsp setShowLabelGrantsOnTableForUserRsp(ShowLabelGrantsOnTableForUserRsp showLabelGrantsOnTableForUserRsp) {
        this.showLabelGrantsOnTableForUserRsp = showLabelGrantsOnTableForUserRsp;
        return this;
    }

    public void unsetShowLabelGrantsOnTableForUserRsp() {
        this.showLabelGrantsOnTableForUserRsp = null;
    }

    public boolean isSetShowLabelGrantsOnTableForUserRsp() {
        return this.showLabelGrantsOnTableForUserRsp != null;
    }

    public void setShowLabelGrantsOnTableForUserRspIsSet(boolean value) {
        if (!value) {
            this.showLabelGrantsOnTableForUserRsp = null;
        }
    }

    public ShowLabelGrantOnTableRsp getShowLabelGrantOnTableRsp() {
        return this.showLabelGrantOnTableRsp;
    }

    public PrivilegeDDLRsp setShowLabelGrantOnTableRsp(ShowLabelGrantOnTableRsp showLabelGrantOnTableRsp) {
        this.showLabelGrantOnTableRsp = showLabelGrantOnTableRsp;
        return this;
    }

    public void unsetShowLabelGrantOnTableRsp() {
        this.showLabelGrantOnTableRsp = null;
    }

    public boolean isSetShowLabelGrantOnTableRsp() {
        return this.showLabelGrantOnTableRsp != null;
    }

    public void setShowLabelGrantOnTableRspIsSet(boolean value) {
        if (!value) {
            this.showLabelGrantOnTableRsp = null;
        }
    }

    public DescPackageRsp getDescPackageRsp() {
        return this.descPackageRsp;
    }

    /**
     * Field id 10; read fills it only when the incoming field 10 has type 12, and a field 10 of
     * any other type is skipped, leaving whatever value was here before.
     */
    public PrivilegeDDLRsp setDescPackageRsp(DescPackageRsp descPackageRsp) {
        this.descPackageRsp = descPackageRsp;
        return this;
    }

    public void unsetDescPackageRsp() {
        this.descPackageRsp = null;
    }

    public boolean isSetDescPackageRsp() {
        return this.descPackageRsp != null;
    }

    public void setDescPackageRspIsSet(boolean value) {
        if (!value) {
            this.descPackageRsp = null;
        }
    }

    public ShowGrantsRsp getShowGrantsRsp() {
        return this.showGrantsRsp;
    }

    /**
     * Field id 11; the copy constructor rebuilds it through ShowGrantsRsp's copy constructor, so a
     * copy made before this call keeps the old value.
     */
    public PrivilegeDDLRsp setShowGrantsRsp(ShowGrantsRsp showGrantsRsp) {
        this.showGrantsRsp = showGrantsRsp;
        return this;
    }

    public void unsetShowGrantsRsp() {
        this.showGrantsRsp = null;
    }

    public boolean isSetShowGrantsRsp() {
        return this.showGrantsRsp != null;
    }

    public void setShowGrantsRspIsSet(boolean value) {
        if (!value) {
            this.showGrantsRsp = null;
        }
    }

    public ShowObjectGrantsRsp getShowObjectGrantsRsp() {
        return this.showObjectGrantsRsp;
    }

    /**
     * Field id 12, while id 16 is the separate showObjectGrantsV2Rsp field; equals, compareTo and
     * write treat the two independently, so neither stands in for the other.
     */
    public PrivilegeDDLRsp setShowObjectGrantsRsp(ShowObjectGrantsRsp showObjectGrantsRsp) {
        this.showObjectGrantsRsp = showObjectGrantsRsp;
        return this;
    }

    public void unsetShowObjectGrantsRsp() {
        this.showObjectGrantsRsp = null;
    }

    public boolean isSetShowObjectGrantsRsp() {
        return this.showObjectGrantsRsp != null;
    }

    public void setShowObjectGrantsRspIsSet(boolean value) {
        if (!value) {
            this.showObjectGrantsRsp = null;
        }
    }

    public AddUserRsp getAddUserRsp() {
        return this.addUserRsp;
    }

    /**
     * Field id 13; the static metadata marks it, like every field here, with requirement byte 2,
     * which is Thrift's optional level, so its absence is never an error when reading or writing.
     */
    public PrivilegeDDLRsp setAddUserRsp(AddUserRsp addUserRsp) {
        this.addUserRsp = addUserRsp;
        return this;
    }

    public void unsetAddUserRsp() {
        this.addUserRsp = null;
    }

    public boolean isSetAddUserRsp() {
        return this.addUserRsp != null;
    }

    public void setAddUserRspIsSet(boolean value) {
        if (!value) {
            this.addUserRsp = null;
        }
    }

    public ShowSharedObjectLabelGrantsRsp getShowSharedObjectLabelGrantsRsp() {
        return this.showSharedObjectLabelGrantsRsp;
    }

    /**
     * Field id 14; in write it comes after addUserRsp at 13 and before showGrantsV2Rsp at 15,
     * following ascending id order.
     */
    public PrivilegeDDLRsp setShowSharedObjectLabelGrantsRsp(ShowSharedObjectLabelGrantsRsp showSharedObjectLabelGrantsRsp) {
        this.showSharedObjectLabelGrantsRsp = showSharedObjectLabelGrantsRsp;
        return this;
    }

    public void unsetShowSharedObjectLabelGrantsRsp() {
        this.showSharedObjectLabelGrantsRsp = null;
    }

    public boolean isSetShowSharedObjectLabelGrantsRsp() {
        return this.showSharedObjectLabelGrantsRsp != null;
    }

    public void setShowSharedObjectLabelGrantsRspIsSet(boolean value) {
        if (!value) {
            this.showSharedObjectLabelGrantsRsp = null;
        }
    }

    public ShowGrantsV2Rsp getShowGrantsV2Rsp() {
        return this.showGrantsV2Rsp;
    }

    /**
     * Field id 15 is separate from showGrantsRsp at id 11; both can be set at once, and equals,
     * compareTo and write handle each on its own.
     */
    public PrivilegeDDLRsp setShowGrantsV2Rsp(ShowGrantsV2Rsp showGrantsV2Rsp) {
        this.showGrantsV2Rsp = showGrantsV2Rsp;
        return this;
    }

    public void unsetShowGrantsV2Rsp() {
        this.showGrantsV2Rsp = null;
    }

    public boolean isSetShowGrantsV2Rsp() {
        return this.showGrantsV2Rsp != null;
    }

    public void setShowGrantsV2RspIsSet(boolean value) {
        if (!value) {
            this.showGrantsV2Rsp = null;
        }
    }

    public ShowObjectGrantsV2Rsp getShowObjectGrantsV2Rsp() {
        return this.showObjectGrantsV2Rsp;
    }

    public PrivilegeDDLRsp setShowObjectGrantsV2Rsp(ShowObjectGrantsV2Rsp showObjectGrantsV2Rsp) {
        this.showObjectGrantsV2Rsp = showObjectGrantsV2Rsp;
        return this;
    }

    public void unsetShowObjectGrantsV2Rsp() {
        this.showObjectGrantsV2Rsp = null;
    }

    public boolean isSetShowObjectGrantsV2Rsp() {
        return this.showObjectGrantsV2Rsp != null;
    }

    public void setShowObjectGrantsV2RspIsSet(boolean value) {
        if (!value) {
            this.showObjectGrantsV2Rsp = null;
        }
    }

    public ShowPackageAllowInfoRsp getShowPackageAllowInfoRsp() {
        return this.showPackageAllowInfoRsp;
    }

    /**
     * Field id 17. Package replies use ids 10 and 17 through 20, and each of them is still an
     * independent optional field with no link to the others.
     */
    public PrivilegeDDLRsp setShowPackageAllowInfoRsp(ShowPackageAllowInfoRsp showPackageAllowInfoRsp) {
        this.showPackageAllowInfoRsp = showPackageAllowInfoRsp;
        return this;
    }

    public void unsetShowPackageAllowInfoRsp() {
        this.showPackageAllowInfoRsp = null;
    }

    public boolean isSetShowPackageAllowInfoRsp() {
        return this.showPackageAllowInfoRsp != null;
    }

    public void setShowPackageAllowInfoRspIsSet(boolean value) {
        if (!value) {
            this.showPackageAllowInfoRsp = null;
        }
    }

    public ShowPackagesRsp getShowPackagesRsp() {
        return this.showPackagesRsp;
    }

    public PrivilegeDDLRsp setShowPackagesRsp(ShowPackagesRsp showPackagesRsp) {
        this.showPackagesRsp = showPackagesRsp;
        return this;
    }

    public void unsetShowPackagesRsp() {
        this.showPackagesRsp = null;
    }

    public boolean isSetShowPackagesRsp() {
        return this.showPackagesRsp != null;
    }

    public void setShowPackagesRspIsSet(boolean value) {
        if (!value) {
            this.showPackagesRsp = null;
        }
    }

    public ShowPackageContentRsp getShowPackageContentRsp() {
        return this.showPackageContentRsp;
    }

    /**
     * Field id 19; a value stored here is written with SHOW_PACKAGE_CONTENT_RSP_FIELD_DESC and, on
     * the receiving side, read back into a fresh ShowPackageContentRsp.
     */
    public PrivilegeDDLRsp setShowPackageContentRsp(ShowPackageContentRsp showPackageContentRsp) {
        this.showPackageContentRsp = showPackageContentRsp;
        return this;
    }

    public void unsetShowPackageContentRsp() {
        this.showPackageContentRsp = null;
    }

    public boolean isSetShowPackageContentRsp() {
        return this.showPackageContentRsp != null;
    }

    public void setShowPackageContentRspIsSet(boolean value) {
        if (!value) {
            this.showPackageContentRsp = null;
        }
    }

    public ShowPackagesObjectIncludedRsp getShowPackagesObjectIncludedRsp() {
        return this.showPackagesObjectIncludedRsp;
    }

    public PrivilegeDDLRsp setShowPackagesObjectIncludedRsp(ShowPackagesObjectIncludedRsp showPackagesObjectIncludedRsp) {
        this.showPackagesObjectIncludedRsp = showPackagesObjectIncludedRsp;
        return this;
    }

    public void unsetShowPackagesObjectIncludedRsp() {
        this.showPackagesObjectIncludedRsp = null;
    }

    public boolean isSetShowPackagesObjectIncludedRsp() {
        return this.showPackagesObjectIncludedRsp != null;
    }

    public void setShowPackagesObjectIncludedRspIsSet(boolean value) {
        if (!value) {
            this.showPackagesObjectIncludedRsp = null;
        }
    }

    public ListSharedObjectRsp getListSharedObjectRsp() {
        return this.listSharedObjectRsp;
    }

    /**
     * Field id 21. A reference passed here is shared, not copied, so later changes to the passed
     * object show up when this reply is written, compared or printed.
     */
    public PrivilegeDDLRsp setListSharedObjectRsp(ListSharedObjectRsp listSharedObjectRsp) {
        this.listSharedObjectRsp = listSharedObjectRsp;
        return this;
    }

    public void unsetListSharedObjectRsp() {
        this.listSharedObjectRsp = null;
    }

    public boolean isSetListSharedObjectRsp() {
        return this.listSharedObjectRsp != null;
    }

    public void setListSharedObjectRspIsSet(boolean value) {
        if (!value) {
            this.listSharedObjectRsp = null;
        }
    }

    public DescribeSharedObjectRsp getDescribeSharedObjectRsp() {
        return this.describeSharedObjectRsp;
    }

    /**
     * Field id 22; shared-object replies use ids 14, 21 and 22, each handled as its own optional
     * field.
     */
    public PrivilegeDDLRsp setDescribeSharedObjectRsp(DescribeSharedObjectRsp describeSharedObjectRsp) {
        this.describeSharedObjectRsp = describeSharedObjectRsp;
        return this;
    }

    public void unsetDescribeSharedObjectRsp() {
        this.describeSharedObjectRsp = null;
    }

    public boolean isSetDescribeSharedObjectRsp() {
        return this.describeSharedObjectRsp != null;
    }

    public void setDescribeSharedObjectRspIsSet(boolean value) {
        if (!value) {
            this.describeSharedObjectRsp = null;
        }
    }

    public ShowRoleGrantsRsp getShowRoleGrantsRsp() {
        return this.showRoleGrantsRsp;
    }

    /**
     * Field id 23. No check ties it to the other fields, so a reply can carry a role-grants
     * listing together with any other reply.
     */
    public PrivilegeDDLRsp setShowRoleGrantsRsp(ShowRoleGrantsRsp showRoleGrantsRsp) {
        this.showRoleGrantsRsp = showRoleGrantsRsp;
        return this;
    }

    public void unsetShowRoleGrantsRsp() {
        this.showRoleGrantsRsp = null;
    }

    public boolean isSetShowRoleGrantsRsp() {
        return this.showRoleGrantsRsp != null;
    }

    public void setShowRoleGrantsRspIsSet(boolean value) {
        if (!value) {
            this.showRoleGrantsRsp = null;
        }
    }

    public ListPrincipalsRsp getListPrincipalsRsp() {
        return this.listPrincipalsRsp;
    }

    /**
     * Field id 24; the static metadata links this id to ListPrincipalsRsp.class, which is what
     * generic Thrift tooling reads when it inspects the field's type.
     */
    public PrivilegeDDLRsp setListPrincipalsRsp(ListPrincipalsRsp listPrincipalsRsp) {
        this.listPrincipalsRsp = listPrincipalsRsp;
        return this;
    }

    public void unsetListPrincipalsRsp() {
        this.listPrincipalsRsp = null;
    }

    public boolean isSetListPrincipalsRsp() {
        return this.listPrincipalsRsp != null;
    }

    public void setListPrincipalsRspIsSet(boolean value) {
        if (!value) {
            this.listPrincipalsRsp = null;
        }
    }

    public AddPrincipalRsp getAddPrincipalRsp() {
        return this.addPrincipalRsp;
    }

    /**
     * Field id 25, the highest id; write emits it last and compareTo examines it last, so it
     * decides ordering only when all earlier fields tie.
     */
    public PrivilegeDDLRsp setAddPrincipalRsp(AddPrincipalRsp addPrincipalRsp) {
        this.addPrincipalRsp = addPrincipalRsp;
        return this;
    }

    public void unsetAddPrincipalRsp() {
        this.addPrincipalRsp = null;
    }

    public boolean isSetAddPrincipalRsp() {
        return this.addPrincipalRsp != null;
    }

    public void setAddPrincipalRspIsSet(boolean value) {
        if (!value) {
            this.addPrincipalRsp = null;
        }
    }

    /**
     * Generic setter for TBase callers: a null value unsets the chosen field, and any other value
     * is cast to that field's type and stored. A value of the wrong type throws ClassCastException
     * before anything is stored, and a null field argument throws NullPointerException from the
     * switch on the enum.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
        case WHO_AM_IRSP:
            if (value == null) {
                unsetWhoAmIRsp();
            } else {
                setWhoAmIRsp((WhoAmIRsp)value);
            }
            break;
        case DESCRIBE_ROLE_RSP:
            if (value == null) {
                unsetDescribeRoleRsp();
            } else {
                setDescribeRoleRsp((DescribeRoleRsp)value);
            }
            break;
        case LIST_ROLES_RSP:
            if (value == null) {
                unsetListRolesRsp();
            } else {
                setListRolesRsp((ListRolesRsp)value);
            }
            break;
        case LIST_USERS_RSP:
            if (value == null) {
                unsetListUsersRsp();
            } else {
                setListUsersRsp((ListUsersRsp)value);
            }
            break;
        case LIST_ACCOUNT_PROVIDER_RSP:
            if (value == null) {
                unsetListAccountProviderRsp();
            } else {
                setListAccountProviderRsp((ListAccountProviderRsp)value);
            }
            break;
        case LIST_TRUSTED_PROJECTS_RSP:
            if (value == null) {
                unsetListTrustedProjectsRsp();
            } else {
                setListTrustedProjectsRsp((ListTrustedProjectsRsp)value);
            }
            break;
        case SHOW_LABEL_GRANTS_FOR_USER_RSP:
            if (value == null) {
                unsetShowLabelGrantsForUserRsp();
            } else {
                setShowLabelGrantsForUserRsp((ShowLabelGrantsForUserRsp)value);
            }
            break;
        case SHOW_LABEL_GRANTS_ON_TABLE_FOR_USER_RSP:
            if (value == null) {
                unsetShowLabelGrantsOnTableForUserRsp();
            } else {
                setShowLabelGrantsOnTableForUserRsp((ShowLabelGrantsOnTableForUserRsp)value);
            }
            break;
        case SHOW_LABEL_GRANT_ON_TABLE_RSP:
            if (value == null) {
                unsetShowLabelGrantOnTableRsp();
            } else {
                setShowLabelGrantOnTableRsp((ShowLabelGrantOnTableRsp)value);
            }
            break;
        case DESC_PACKAGE_RSP:
            if (value == null) {
                unsetDescPackageRsp();
            } else {
                setDescPackageRsp((DescPackageRsp)value);
            }
            break;
        case SHOW_GRANTS_RSP:
            if (value == null) {
                unsetShowGrantsRsp();
            } else {
                setShowGrantsRsp((ShowGrantsRsp)value);
            }
            break;
        case SHOW_OBJECT_GRANTS_RSP:
            if (value == null) {
                unsetShowObjectGrantsRsp();
            } else {
                setShowObjectGrantsRsp((ShowObjectGrantsRsp)value);
            }
            break;
        case ADD_USER_RSP:
            if (value == null) {
                unsetAddUserRsp();
            } else {
                setAddUserRsp((AddUserRsp)value);
            }
            break;
        case SHOW_SHARED_OBJECT_LABEL_GRANTS_RSP:
            if (value == null) {
                unsetShowSharedObjectLabelGrantsRsp();
            } else {
                setShowSharedObjectLabelGrantsRsp((ShowSharedObjectLabelGrantsRsp)value);
            }
            break;
        case SHOW_GRANTS_V2_RSP:
            if (value == null) {
                unsetShowGrantsV2Rsp();
            } else {
                setShowGrantsV2Rsp((ShowGrantsV2Rsp)value);
            }
            break;
        case SHOW_OBJECT_GRANTS_V2_RSP:
            if (value == null) {
                unsetShowObjectGrantsV2Rsp();
            } else {
                setShowObjectGrantsV2Rsp((ShowObjectGrantsV2Rsp)value);
            }
            break;
        case SHOW_PACKAGE_ALLOW_INFO_RSP:
            if (value == null) {
                unsetShowPackageAllowInfoRsp();
            } else {
                setShowPackageAllowInfoRsp((ShowPackageAllowInfoRsp)value);
            }
            break;
        case SHOW_PACKAGES_RSP:
            if (value == null) {
                unsetShowPackagesRsp();
            } else {
                setShowPackagesRsp((ShowPackagesRsp)value);
            }
            break;
        case SHOW_PACKAGE_CONTENT_RSP:
            if (value == null) {
                unsetShowPackageContentRsp();
            } else {
                setShowPackageContentRsp((ShowPackageContentRsp)value);
            }
            break;
        case SHOW_PACKAGES_OBJECT_INCLUDED_RSP:
            if (value == null) {
                unsetShowPackagesObjectIncludedRsp();
            } else {
                setShowPackagesObjectIncludedRsp((ShowPackagesObjectIncludedRsp)value);
            }
            break;
        case LIST_SHARED_OBJECT_RSP:
            if (value == null) {
                unsetListSharedObjectRsp();
            } else {
                setListSharedObjectRsp((ListSharedObjectRsp)value);
            }
            break;
        case DESCRIBE_SHARED_OBJECT_RSP:
            if (value == null) {
                unsetDescribeSharedObjectRsp();
            } else {
                setDescribeSharedObjectRsp((DescribeSharedObjectRsp)value);
            }
            break;
        case SHOW_ROLE_GRANTS_RSP:
            if (value == null) {
                unsetShowRoleGrantsRsp();
            } else {
                setShowRoleGrantsRsp((ShowRoleGrantsRsp)value);
            }
            break;
        case LIST_PRINCIPALS_RSP:
            if (value == null) {
                unsetListPrincipalsRsp();
            } else {
                setListPrincipalsRsp((ListPrincipalsRsp)value);
            }
            break;
        case ADD_PRINCIPAL_RSP:
            if (value == null) {
                unsetAddPrincipalRsp();
            } else {
                setAddPrincipalRsp((AddPrincipalRsp)value);
            }
            break;
        }
    }

    /**
     * Returns the chosen field's value, or null when it is unset; as with setFieldValue, a null
     * field argument throws NullPointerException from the switch.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
        case WHO_AM_IRSP:
            return getWhoAmIRsp();
        case DESCRIBE_ROLE_RSP:
            return getDescribeRoleRsp();
        case LIST_ROLES_RSP:
            return getListRolesRsp();
        case LIST_USERS_RSP:
            return getListUsersRsp();
        case LIST_ACCOUNT_PROVIDER_RSP:
            return getListAccountProviderRsp();
        case LIST_TRUSTED_PROJECTS_RSP:
            return getListTrustedProjectsRsp();
        case SHOW_LABEL_GRANTS_FOR_USER_RSP:
            return getShowLabelGrantsForUserRsp();
        case SHOW_LABEL_GRANTS_ON_TABLE_FOR_USER_RSP:
            return getShowLabelGrantsOnTableForUserRsp();
        case SHOW_LABEL_GRANT_ON_TABLE_RSP:
            return getShowLabelGrantOnTableRsp();
        case DESC_PACKAGE_RSP:
            return getDescPackageRsp();
        case SHOW_GRANTS_RSP:
            return getShowGrantsRsp();
        case SHOW_OBJECT_GRANTS_RSP:
            return getShowObjectGrantsRsp();
        case ADD_USER_RSP:
            return getAddUserRsp();
        case SHOW_SHARED_OBJECT_LABEL_GRANTS_RSP:
            return getShowSharedObjectLabelGrantsRsp();
        case SHOW_GRANTS_V2_RSP:
            return getShowGrantsV2Rsp();
        case SHOW_OBJECT_GRANTS_V2_RSP:
            return getShowObjectGrantsV2Rsp();
        case SHOW_PACKAGE_ALLOW_INFO_RSP:
            return getShowPackageAllowInfoRsp();
        case SHOW_PACKAGES_RSP:
            return getShowPackagesRsp();
        case SHOW_PACKAGE_CONTENT_RSP:
            return getShowPackageContentRsp();
        case SHOW_PACKAGES_OBJECT_INCLUDED_RSP:
            return getShowPackagesObjectIncludedRsp();
        case LIST_SHARED_OBJECT_RSP:
            return getListSharedObjectRsp();
        case DESCRIBE_SHARED_OBJECT_RSP:
            return getDescribeSharedObjectRsp();
        case SHOW_ROLE_GRANTS_RSP:
            return getShowRoleGrantsRsp();
        case LIST_PRINCIPALS_RSP:
            return getListPrincipalsRsp();
        case ADD_PRINCIPAL_RSP:
            return getAddPrincipalRsp();
        }
        // The switch has a returning case for each of the 25 _Fields constants, so this throw runs
        // only if a constant is added without a matching case.
        throw new IllegalStateException();
    }

    /**
     * Unlike getFieldValue and setFieldValue, this rejects a null field up front with
     * IllegalArgumentException instead of failing inside the switch.
     */
    public boolean isSet(_Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
        case WHO_AM_IRSP:
            return isSetWhoAmIRsp();
        case DESCRIBE_ROLE_RSP:
            return isSetDescribeRoleRsp();
        case LIST_ROLES_RSP:
            return isSetListRolesRsp();
        case LIST_USERS_RSP:
            return isSetListUsersRsp();
        case LIST_ACCOUNT_PROVIDER_RSP:
            return isSetListAccountProviderRsp();
        case LIST_TRUSTED_PROJECTS_RSP:
            return isSetListTrustedProjectsRsp();
        case SHOW_LABEL_GRANTS_FOR_USER_RSP:
            return isSetShowLabelGrantsForUserRsp();
        case SHOW_LABEL_GRANTS_ON_TABLE_FOR_USER_RSP:
            return isSetShowLabelGrantsOnTableForUserRsp();
        case SHOW_LABEL_GRANT_ON_TABLE_RSP:
            return isSetShowLabelGrantOnTableRsp();
        case DESC_PACKAGE_RSP:
            return isSetDescPackageRsp();
        case SHOW_GRANTS_RSP:
            return isSetShowGrantsRsp();
        case SHOW_OBJECT_GRANTS_RSP:
            return isSetShowObjectGrantsRsp();
        case ADD_USER_RSP:
            return isSetAddUserRsp();
        case SHOW_SHARED_OBJECT_LABEL_GRANTS_RSP:
            return isSetShowSharedObjectLabelGrantsRsp();
        case SHOW_GRANTS_V2_RSP:
            return isSetShowGrantsV2Rsp();
        case SHOW_OBJECT_GRANTS_V2_RSP:
            return isSetShowObjectGrantsV2Rsp();
        case SHOW_PACKAGE_ALLOW_INFO_RSP:
            return isSetShowPackageAllowInfoRsp();
        case SHOW_PACKAGES_RSP:
            return isSetShowPackagesRsp();
        case SHOW_PACKAGE_CONTENT_RSP:
            return isSetShowPackageContentRsp();
        case SHOW_PACKAGES_OBJECT_INCLUDED_RSP:
            return isSetShowPackagesObjectIncludedRsp();
        case LIST_SHARED_OBJECT_RSP:
            return isSetListSharedObjectRsp();
        case DESCRIBE_SHARED_OBJECT_RSP:
            return isSetDescribeSharedObjectRsp();
        case SHOW_ROLE_GRANTS_RSP:
            return isSetShowRoleGrantsRsp();
        case LIST_PRINCIPALS_RSP:
            return isSetListPrincipalsRsp();
        case ADD_PRINCIPAL_RSP:
            return isSetAddPrincipalRsp();
        }
        throw new IllegalStateException();
    }

    /**
     * Returns false for null or for any object that is not a PrivilegeDDLRsp, and otherwise defers
     * to the typed overload.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof PrivilegeDDLRsp) {
            return equals((PrivilegeDDLRsp)that);
        }
        return false;
    }

    /**
     * Walks the fields in id order: a field unset on both sides is ignored, a field set on only
     * one side makes the result false, and a field set on both sides must match through the nested
     * type's equals. For example, a reply with only listRolesRsp and one with listRolesRsp and
     * addUserRsp differ at id 13 and are not equal. Two empty replies are equal.
     */
    public boolean equals(PrivilegeDDLRsp that) {
        if (that == null) {
            return false;
        }
        boolean this_present_whoAmIRsp = isSetWhoAmIRsp();
        boolean that_present_whoAmIRsp = that.isSetWhoAmIRsp();
        // Entered only when at least one side has the field; the inner test then returns false if
        // exactly one side has it, so the equals call below never receives a null receiver.
        if (this_present_whoAmIRsp || that_present_whoAmIRsp) {
            if (!this_present_whoAmIRsp || !that_present_whoAmIRsp) {
                return false;
            }
            if (!this.whoAmIRsp.equals(that.whoAmIRsp))
                return false;
        }
        boolean this_present_describeRoleRsp = isSetDescribeRoleRsp();
        boolean that_present_describeRoleRsp = that.isSetDescribeRoleRsp();
        if (this_present_describeRoleRsp || that_present_describeRoleRsp) {
            if (!this_present_describeRoleRsp || !that_present_describeRoleRsp) {
                return false;
            }
            if (!this.describeRoleRsp.equals(that.describeRoleRsp))
                return false;
        }
        boolean this_present_listRolesRsp = isSetListRolesRsp();
        boolean that_present_listRolesRsp = that.isSetListRolesRsp();
        if (this_present_listRolesRsp || that_present_listRolesRsp) {
            if (!this_present_listRolesRsp || !that_present_listRolesRsp) {
                return false;
            }
            if (!this.listRolesRsp.equals(that.listRolesRsp))
                return false;
        }
        boolean this_present_listUsersRsp = isSetListUsersRsp();
        boolean that_present_listUsersRsp = that.isSetListUsersRsp();
        if (this_present_listUsersRsp || that_present_listUsersRsp) {
            if (!this_present_listUsersRsp || !that_present_listUsersRsp) {
                return false;
            }
            if (!this.listUsersRsp.equals(that.listUsersRsp))
                return false;
        }
        boolean this_present_listAccountProviderRsp = isSetListAccountProviderRsp();
        boolean that_present_listAccountProviderRsp = that.isSetListAccountProviderRsp();
        if (this_present_listAccountProviderRsp || that_present_listAccountProviderRsp) {
            if (!this_present_listAccountProviderRsp || !that_present_listAccountProviderRsp) {
                return false;
            }
            if (!this.listAccountProviderRsp.equals(that.listAccountProviderRsp))
                return false;
        }
        boolean this_present_listTrustedProjectsRsp = isSetListTrustedProjectsRsp();
        boolean that_present_listTrustedProjectsRsp = that.isSetListTrustedProjectsRsp();
        if (this_present_listTrustedProjectsRsp || that_present_listTrustedProjectsRsp) {
            if (!this_present_listTrustedProjectsRsp || !that_present_listTrustedProjectsRsp) {
                return false;
            }
            if (!this.listTrustedProjectsRsp.equals(that.listTrustedProjectsRsp))
                return false;
        }
        boolean this_present_showLabelGrantsForUserRsp = isSetShowLabelGrantsForUserRsp();
        boolean that_present_showLabelGrantsForUserRsp = that.isSetShowLabelGrantsForUserRsp();
        if (this_present_showLabelGrantsForUserRsp || that_present_showLabelGrantsForUserRsp) {
            if (!this_present_showLabelGrantsForUserRsp || !that_present_showLabelGrantsForUserRsp) {
                return false;
            }
            if (!this.showLabelGrantsForUserRsp.equals(that.showLabelGrantsForUserRsp))
                return false;
        }
        boolean this_present_showLabelGrantsOnTableForUserRsp = isSetShowLabelGrantsOnTableForUserRsp();
        boolean that_present_showLabelGrantsOnTableForUserRsp = that.isSetShowLabelGrantsOnTableForUserRsp();
        if (this_present_showLabelGrantsOnTableForUserRsp || that_present_showLabelGrantsOnTableForUserRsp) {
            if (!this_present_showLabelGrantsOnTableForUserRsp || !that_present_showLabelGrantsOnTableForUserRsp) {
                return false;
            }
            if (!this.showLabelGrantsOnTableForUserRsp.equals(that.showLabelGrantsOnTableForUserRsp))
                return false;
        }
        boolean this_present_showLabelGrantOnTableRsp = isSetShowLabelGrantOnTableRsp();
        boolean that_present_showLabelGrantOnTableRsp = that.isSetShowLabelGrantOnTableRsp();
        if (this_present_showLabelGrantOnTableRsp || that_present_showLabelGrantOnTableRsp) {
            if (!this_present_showLabelGrantOnTableRsp || !that_present_showLabelGrantOnTableRsp) {
                return false;
            }
            if (!this.showLabelGrantOnTableRsp.equals(that.showLabelGrantOnTableRsp))
                return false;
        }
        boolean this_present_descPackageRsp = isSetDescPackageRsp();
        boolean that_present_descPackageRsp = that.isSetDescPackageRsp();
        if (this_present_descPackageRsp || that_present_descPackageRsp) {
            if (!this_present_descPackageRsp || !that_present_descPackageRsp) {
                return false;
            }
            if (!this.descPackageRsp.equals(that.descPackageRsp))
                return false;
        }
        boolean this_present_showGrantsRsp = isSetShowGrantsRsp();
        boolean that_present_showGrantsRsp = that.isSetShowGrantsRsp();
        if (this_present_showGrantsRsp || that_present_showGrantsRsp) {
            if (!this_present_showGrantsRsp || !that_present_showGrantsRsp) {
                return false;
            }
            if (!this.showGrantsRsp.equals(that.showGrantsRsp))
                return false;
        }
        boolean this_present_showObjectGrantsRsp = isSetShowObjectGrantsRsp();
        boolean that_present_showObjectGrantsRsp = that.isSetShowObjectGrantsRsp();
        if (this_present_showObjectGrantsRsp || that_present_showObjectGrantsRsp) {
            if (!this_present_showObjectGrantsRsp || !that_present_showObjectGrantsRsp) {
                return false;
            }
            if (!this.showObjectGrantsRsp.equals(that.showObjectGrantsRsp))
                return false;
        }
        boolean this_present_addUserRsp = isSetAddUserRsp();
        boolean that_present_addUserRsp = that.isSetAddUserRsp();
        if (this_present_addUserRsp || that_present_addUserRsp) {
            if (!this_present_addUserRsp || !that_present_addUserRsp) {
                return false;
            }
            if (!this.addUserRsp.equals(that.addUserRsp))
                return false;
        }
        boolean this_present_showSharedObjectLabelGrantsRsp = isSetShowSharedObjectLabelGrantsRsp();
        boolean that_present_showSharedObjectLabelGrantsRsp = that.isSetShowSharedObjectLabelGrantsRsp();
        if (this_present_showSharedObjectLabelGrantsRsp || that_present_showSharedObjectLabelGrantsRsp) {
            if (!this_present_showSharedObjectLabelGrantsRsp || !that_present_showSharedObjectLabelGrantsRsp) {
                return false;
            }
            if (!this.showSharedObjectLabelGrantsRsp.equals(that.showSharedObjectLabelGrantsRsp))
                return false;
        }
        boolean this_present_showGrantsV2Rsp = isSetShowGrantsV2Rsp();
        boolean that_present_showGrantsV2Rsp = that.isSetShowGrantsV2Rsp();
        if (this_present_showGrantsV2Rsp || that_present_showGrantsV2Rsp) {
            if (!this_present_showGrantsV2Rsp || !that_present_showGrantsV2Rsp) {
                return false;
            }
            if (!this.showGrantsV2Rsp.equals(that.showGrantsV2Rsp))
                return false;
        }
        boolean this_present_showObjectGrantsV2Rsp = isSetShowObjectGrantsV2Rsp();
        boolean that_present_showObjectGrantsV2Rsp = that.isSetShowObjectGrantsV2Rsp();
        if (this_present_showObjectGrantsV2Rsp || that_present_showObjectGrantsV2Rsp) {
            if (!this_present_showObjectGrantsV2Rsp || !that_present_showObjectGrantsV2Rsp) {
                return false;
            }
            if (!this.showObjectGrantsV2Rsp.equals(that.showObjectGrantsV2Rsp))
                return false;
        }
        boolean this_present_showPackageAllowInfoRsp = isSetShowPackageAllowInfoRsp();
        boolean that_present_showPackageAllowInfoRsp = that.isSetShowPackageAllowInfoRsp();
        if (this_present_showPackageAllowInfoRsp || that_present_showPackageAllowInfoRsp) {
            if (!this_present_showPackageAllowInfoRsp || !that_present_showPackageAllowInfoRsp) {
                return false;
            }
            if (!this.showPackageAllowInfoRsp.equals(that.showPackageAllowInfoRsp))
                return false;
        }
        boolean this_present_showPackagesRsp = isSetShowPackagesRsp();
        boolean that_present_showPackagesRsp = that.isSetShowPackagesRsp();
        if (this_present_showPackagesRsp || that_present_showPackagesRsp) {
            if (!this_present_showPackagesRsp || !that_present_showPackagesRsp) {
                return false;
            }
            if (!this.showPackagesRsp.equals(that.showPackagesRsp))
                return false;
        }
        boolean this_present_showPackageContentRsp = isSetShowPackageContentRsp();
        boolean that_present_showPackageContentRsp = that.isSetShowPackageContentRsp();
        if (this_present_showPackageContentRsp || that_present_showPackageContentRsp) {
            if (!this_present_showPackageContentRsp || !that_present_showPackageContentRsp) {
                return false;
            }
            if (!this.showPackageContentRsp.equals(that.showPackageContentRsp))
                return false;
        }
        boolean this_present_showPackagesObjectIncludedRsp = isSetShowPackagesObjectIncludedRsp();
        boolean that_present_showPackagesObjectIncludedRsp = that.isSetShowPackagesObjectIncludedRsp();
        if (this_present_showPackagesObjectIncludedRsp || that_present_showPackagesObjectIncludedRsp) {
            if (!this_present_showPackagesObjectIncludedRsp || !that_present_showPackagesObjectIncludedRsp) {
                return false;
            }
            if (!this.showPackagesObjectIncludedRsp.equals(that.showPackagesObjectIncludedRsp))
                return false;
        }
        boolean this_present_listSharedObjectRsp = isSetListSharedObjectRsp();
        boolean that_present_listSharedObjectRsp = that.isSetListSharedObjectRsp();
        if (this_present_listSharedObjectRsp || that_present_listSharedObjectRsp) {
            if (!this_present_listSharedObjectRsp || !that_present_listSharedObjectRsp) {
                return false;
            }
            if (!this.listSharedObjectRsp.equals(that.listSharedObjectRsp))
                return false;
        }
        boolean this_present_describeSharedObjectRsp = isSetDescribeSharedObjectRsp();
        boolean that_present_describeSharedObjectRsp = that.isSetDescribeSharedObjectRsp();
        if (this_present_describeSharedObjectRsp || that_present_describeSharedObjectRsp) {
            if (!this_present_describeSharedObjectRsp || !that_present_describeSharedObjectRsp) {
                return false;
            }
            if (!this.describeSharedObjectRsp.equals(that.describeSharedObjectRsp))
                return false;
        }
        boolean this_present_showRoleGrantsRsp = isSetShowRoleGrantsRsp();
        boolean that_present_showRoleGrantsRsp = that.isSetShowRoleGrantsRsp();
        if (this_present_showRoleGrantsRsp || that_present_showRoleGrantsRsp) {
            if (!this_present_showRoleGrantsRsp || !that_present_showRoleGrantsRsp) {
                return false;
            }
            if (!this.showRoleGrantsRsp.equals(that.showRoleGrantsRsp))
                return false;
        }
        boolean this_present_listPrincipalsRsp = isSetListPrincipalsRsp();
        boolean that_present_listPrincipalsRsp = that.isSetListPrincipalsRsp();
        if (this_present_listPrincipalsRsp || that_present_listPrincipalsRsp) {
            if (!this_present_listPrincipalsRsp || !that_present_listPrincipalsRsp) {
                return false;
            }
            if (!this.listPrincipalsRsp.equals(that.listPrincipalsRsp))
                return false;
        }
        boolean this_present_addPrincipalRsp = isSetAddPrincipalRsp();
        boolean that_present_addPrincipalRsp = that.isSetAddPrincipalRsp();
        if (this_present_addPrincipalRsp || that_present_addPrincipalRsp) {
            if (!this_present_addPrincipalRsp || !that_present_addPrincipalRsp) {
                return false;
            }
            if (!this.addPrincipalRsp.equals(that.addPrincipalRsp))
                return false;
        }
        // Reached only when all 25 fields matched under the presence and value rules above.
        return true;
    }

    /**
     * Returns 0 for every instance, so any two equal replies share a hash code as equals requires;
     * the result does not depend on which fields are set.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Orders replies field by field in id order. For each field, the side where it is unset sorts
     * first, because Boolean false compares below true; when both sides have it,
     * TBaseHelper.compareTo on the nested values decides. The first nonzero result is returned.
     * For example, if this has only showGrantsRsp (id 11) and other has only whoAmIRsp (id 1), the
     * check at id 1 compares false to true, giving -1, so this sorts first. A null other throws
     * NullPointerException at getClass.
     */
    public int compareTo(PrivilegeDDLRsp other) {
        // Instances of different classes are ordered by class name, so a subclass instance never
        // reaches the field checks below.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = 0;
        PrivilegeDDLRsp typedOther = other;
        // Presence is compared before value, so with whoAmIRsp unset here and set in other the
        // result is -1 whatever other holds.
        lastComparison = Boolean.valueOf(isSetWhoAmIRsp()).compareTo(Boolean.valueOf(typedOther.isSetWhoAmIRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Both sides have the field at this point, since the presence comparison returned 0 and
        // this side is set.
        if (isSetWhoAmIRsp()) {
            // TBaseHelper.compareTo on two Comparable values calls the nested type's compareTo, so
            // the result follows that type's own ordering.
            lastComparison = TBaseHelper.compareTo(this.whoAmIRsp, typedOther.whoAmIRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDescribeRoleRsp()).compareTo(Boolean.valueOf(typedOther.isSetDescribeRoleRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDescribeRoleRsp()) {
            lastComparison = TBaseHelper.compareTo(this.describeRoleRsp, typedOther.describeRoleRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetListRolesRsp()).compareTo(Boolean.valueOf(typedOther.isSetListRolesRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetListRolesRsp()) {
            lastComparison = TBaseHelper.compareTo(this.listRolesRsp, typedOther.listRolesRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetListUsersRsp()).compareTo(Boolean.valueOf(typedOther.isSetListUsersRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetListUsersRsp()) {
            lastComparison = TBaseHelper.compareTo(this.listUsersRsp, typedOther.listUsersRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetListAccountProviderRsp()).compareTo(Boolean.valueOf(typedOther.isSetListAccountProviderRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetListAccountProviderRsp()) {
            lastComparison = TBaseHelper.compareTo(this.listAccountProviderRsp, typedOther.listAccountProviderRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetListTrustedProjectsRsp()).compareTo(Boolean.valueOf(typedOther.isSetListTrustedProjectsRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetListTrustedProjectsRsp()) {
            lastComparison = TBaseHelper.compareTo(this.listTrustedProjectsRsp, typedOther.listTrustedProjectsRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetShowLabelGrantsForUserRsp()).compareTo(Boolean.valueOf(typedOther.isSetShowLabelGrantsForUserRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetShowLabelGrantsForUserRsp()) {
            lastComparison = TBaseHelper.compareTo(this.showLabelGrantsForUserRsp, typedOther.showLabelGrantsForUserRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetShowLabelGrantsOnTableForUserRsp()).compareTo(Boolean.valueOf(typedOther.isSetShowLabelGrantsOnTableForUserRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetShowLabelGrantsOnTableForUserRsp()) {
            lastComparison = TBaseHelper.compareTo(this.showLabelGrantsOnTableForUserRsp, typedOther.showLabelGrantsOnTableForUserRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetShowLabelGrantOnTableRsp()).compareTo(Boolean.valueOf(typedOther.isSetShowLabelGrantOnTableRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetShowLabelGrantOnTableRsp()) {
            lastComparison = TBaseHelper.compareTo(this.showLabelGrantOnTableRsp, typedOther.showLabelGrantOnTableRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDescPackageRsp()).compareTo(Boolean.valueOf(typedOther.isSetDescPackageRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDescPackageRsp()) {
            lastComparison = TBaseHelper.compareTo(this.descPackageRsp, typedOther.descPackageRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetShowGrantsRsp()).compareTo(Boolean.valueOf(typedOther.isSetShowGrantsRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetShowGrantsRsp()) {
            lastComparison = TBaseHelper.compareTo(this.showGrantsRsp, typedOther.showGrantsRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetShowObjectGrantsRsp()).compareTo(Boolean.valueOf(typedOther.isSetShowObjectGrantsRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetShowObjectGrantsRsp()) {
            lastComparison = TBaseHelper.compareTo(this.showObjectGrantsRsp, typedOther.showObjectGrantsRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetAddUserRsp()).compareTo(Boolean.valueOf(typedOther.isSetAddUserRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAddUserRsp()) {
            lastComparison = TBaseHelper.compareTo(this.addUserRsp, typedOther.addUserRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetShowSharedObjectLabelGrantsRsp()).compareTo(Boolean.valueOf(typedOther.isSetShowSharedObjectLabelGrantsRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetShowSharedObjectLabelGrantsRsp()) {
            lastComparison = TBaseHelper.compareTo(this.showSharedObjectLabelGrantsRsp, typedOther.showSharedObjectLabelGrantsRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetShowGrantsV2Rsp()).compareTo(Boolean.valueOf(typedOther.isSetShowGrantsV2Rsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetShowGrantsV2Rsp()) {
            lastComparison = TBaseHelper.compareTo(this.showGrantsV2Rsp, typedOther.showGrantsV2Rsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetShowObjectGrantsV2Rsp()).compareTo(Boolean.valueOf(typedOther.isSetShowObjectGrantsV2Rsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetShowObjectGrantsV2Rsp()) {
            lastComparison = TBaseHelper.compareTo(this.showObjectGrantsV2Rsp, typedOther.showObjectGrantsV2Rsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetShowPackageAllowInfoRsp()).compareTo(Boolean.valueOf(typedOther.isSetShowPackageAllowInfoRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetShowPackageAllowInfoRsp()) {
            lastComparison = TBaseHelper.compareTo(this.showPackageAllowInfoRsp, typedOther.showPackageAllowInfoRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetShowPackagesRsp()).compareTo(Boolean.valueOf(typedOther.isSetShowPackagesRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetShowPackagesRsp()) {
            lastComparison = TBaseHelper.compareTo(this.showPackagesRsp, typedOther.showPackagesRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetShowPackageContentRsp()).compareTo(Boolean.valueOf(typedOther.isSetShowPackageContentRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetShowPackageContentRsp()) {
            lastComparison = TBaseHelper.compareTo(this.showPackageContentRsp, typedOther.showPackageContentRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetShowPackagesObjectIncludedRsp()).compareTo(Boolean.valueOf(typedOther.isSetShowPackagesObjectIncludedRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetShowPackagesObjectIncludedRsp()) {
            lastComparison = TBaseHelper.compareTo(this.showPackagesObjectIncludedRsp, typedOther.showPackagesObjectIncludedRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetListSharedObjectRsp()).compareTo(Boolean.valueOf(typedOther.isSetListSharedObjectRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetListSharedObjectRsp()) {
            lastComparison = TBaseHelper.compareTo(this.listSharedObjectRsp, typedOther.listSharedObjectRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDescribeSharedObjectRsp()).compareTo(Boolean.valueOf(typedOther.isSetDescribeSharedObjectRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDescribeSharedObjectRsp()) {
            lastComparison = TBaseHelper.compareTo(this.describeSharedObjectRsp, typedOther.describeSharedObjectRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetShowRoleGrantsRsp()).compareTo(Boolean.valueOf(typedOther.isSetShowRoleGrantsRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetShowRoleGrantsRsp()) {
            lastComparison = TBaseHelper.compareTo(this.showRoleGrantsRsp, typedOther.showRoleGrantsRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetListPrincipalsRsp()).compareTo(Boolean.valueOf(typedOther.isSetListPrincipalsRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetListPrincipalsRsp()) {
            lastComparison = TBaseHelper.compareTo(this.listPrincipalsRsp, typedOther.listPrincipalsRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetAddPrincipalRsp()).compareTo(Boolean.valueOf(typedOther.isSetAddPrincipalRsp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAddPrincipalRsp()) {
            lastComparison = TBaseHelper.compareTo(this.addPrincipalRsp, typedOther.addPrincipalRsp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // All 25 fields matched in presence and value, so the replies are ordered as equal.
        return 0;
    }

    /**
     * Maps a wire id to its _Fields constant; ids outside 1 to 25 give null rather than an
     * exception.
     */
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Reads one struct: after readStructBegin it loops over field headers until the stop marker,
     * stores each known id whose type is 12 as a new nested object filled from the same stream,
     * skips anything else, then runs validate. It does not clear first, so fields missing from the
     * stream keep their previous values, and a repeated id keeps the last value read. A TException
     * from the protocol or a nested read propagates with the instance partly filled.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // The loop has no bound on field count; it ends only at the stop marker or when the
        // protocol throws.
        do {
            TField field = iprot.readFieldBegin();
            // Type 0 is Thrift's stop marker, which ends the field list; breaking here skips
            // readFieldEnd for the marker and goes straight to readStructEnd.
            if (field.type == 0) {
                break;
            }
            // Dispatch uses the numeric id only; the field name in the header is never consulted.
            switch (field.id) {
            case 1:
                // WHO_AM_IRSP
                if (field.type == 12) {
                    // A fresh object is created before reading, so a nested reply that was already
                    // here is replaced, not merged into.
                    this.whoAmIRsp = new WhoAmIRsp();
                    this.whoAmIRsp.read(iprot);
                    break;
                }
                // Field 1 arrived with a type other than struct; the value is consumed and
                // discarded so the stream stays aligned for the next header, and whoAmIRsp keeps
                // its earlier value.
                TProtocolUtil.skip(iprot, field.type);
                break;
            // Each later case has the same shape as field 1: accept only type 12, build a new
            // object that reads its own fields from the stream, and otherwise skip the value.
            case 2:
                // DESCRIBE_ROLE_RSP
                if (field.type == 12) {
                    this.describeRoleRsp = new DescribeRoleRsp();
                    this.describeRoleRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 3:
                // LIST_ROLES_RSP
                if (field.type == 12) {
                    this.listRolesRsp = new ListRolesRsp();
                    this.listRolesRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 4:
                // LIST_USERS_RSP
                if (field.type == 12) {
                    this.listUsersRsp = new ListUsersRsp();
                    this.listUsersRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 5:
                // LIST_ACCOUNT_PROVIDER_RSP
                if (field.type == 12) {
                    this.listAccountProviderRsp = new ListAccountProviderRsp();
                    this.listAccountProviderRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 6:
                // LIST_TRUSTED_PROJECTS_RSP
                if (field.type == 12) {
                    this.listTrustedProjectsRsp = new ListTrustedProjectsRsp();
                    this.listTrustedProjectsRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 7:
                // SHOW_LABEL_GRANTS_FOR_USER_RSP
                if (field.type == 12) {
                    this.showLabelGrantsForUserRsp = new ShowLabelGrantsForUserRsp();
                    this.showLabelGrantsForUserRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 8:
                // SHOW_LABEL_GRANTS_ON_TABLE_FOR_USER_RSP
                if (field.type == 12) {
                    this.showLabelGrantsOnTableForUserRsp = new ShowLabelGrantsOnTableForUserRsp();
                    this.showLabelGrantsOnTableForUserRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 9:
                // SHOW_LABEL_GRANT_ON_TABLE_RSP
                if (field.type == 12) {
                    this.showLabelGrantOnTableRsp = new ShowLabelGrantOnTableRsp();
                    this.showLabelGrantOnTableRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 10:
                // DESC_PACKAGE_RSP
                if (field.type == 12) {
                    this.descPackageRsp = new DescPackageRsp();
                    this.descPackageRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 11:
                // SHOW_GRANTS_RSP
                if (field.type == 12) {
                    this.showGrantsRsp = new ShowGrantsRsp();
                    this.showGrantsRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 12:
                // SHOW_OBJECT_GRANTS_RSP
                if (field.type == 12) {
                    this.showObjectGrantsRsp = new ShowObjectGrantsRsp();
                    this.showObjectGrantsRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 13:
                // ADD_USER_RSP
                if (field.type == 12) {
                    this.addUserRsp = new AddUserRsp();
                    this.addUserRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 14:
                // SHOW_SHARED_OBJECT_LABEL_GRANTS_RSP
                if (field.type == 12) {
                    this.showSharedObjectLabelGrantsRsp = new ShowSharedObjectLabelGrantsRsp();
                    this.showSharedObjectLabelGrantsRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 15:
                // SHOW_GRANTS_V2_RSP
                if (field.type == 12) {
                    this.showGrantsV2Rsp = new ShowGrantsV2Rsp();
                    this.showGrantsV2Rsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 16:
                // SHOW_OBJECT_GRANTS_V2_RSP
                if (field.type == 12) {
                    this.showObjectGrantsV2Rsp = new ShowObjectGrantsV2Rsp();
                    this.showObjectGrantsV2Rsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 17:
                // SHOW_PACKAGE_ALLOW_INFO_RSP
                if (field.type == 12) {
                    this.showPackageAllowInfoRsp = new ShowPackageAllowInfoRsp();
                    this.showPackageAllowInfoRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 18:
                // SHOW_PACKAGES_RSP
                if (field.type == 12) {
                    this.showPackagesRsp = new ShowPackagesRsp();
                    this.showPackagesRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 19:
                // SHOW_PACKAGE_CONTENT_RSP
                if (field.type == 12) {
                    this.showPackageContentRsp = new ShowPackageContentRsp();
                    this.showPackageContentRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 20:
                // SHOW_PACKAGES_OBJECT_INCLUDED_RSP
                if (field.type == 12) {
                    this.showPackagesObjectIncludedRsp = new ShowPackagesObjectIncludedRsp();
                    this.showPackagesObjectIncludedRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 21:
                // LIST_SHARED_OBJECT_RSP
                if (field.type == 12) {
                    this.listSharedObjectRsp = new ListSharedObjectRsp();
                    this.listSharedObjectRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 22:
                // DESCRIBE_SHARED_OBJECT_RSP
                if (field.type == 12) {
                    this.describeSharedObjectRsp = new DescribeSharedObjectRsp();
                    this.describeSharedObjectRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 23:
                // SHOW_ROLE_GRANTS_RSP
                if (field.type == 12) {
                    this.showRoleGrantsRsp = new ShowRoleGrantsRsp();
                    this.showRoleGrantsRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 24:
                // LIST_PRINCIPALS_RSP
                if (field.type == 12) {
                    this.listPrincipalsRsp = new ListPrincipalsRsp();
                    this.listPrincipalsRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            case 25:
                // ADD_PRINCIPAL_RSP
                if (field.type == 12) {
                    this.addPrincipalRsp = new AddPrincipalRsp();
                    this.addPrincipalRsp.read(iprot);
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                break;
            // Ids outside 1 to 25, for example 26, are consumed and dropped, so a stream carrying
            // extra fields still reads.
            default:
                TProtocolUtil.skip(iprot, field.type);
            }
            // Closes each field handled above, whether it was parsed or skipped, before the next
            // header is read.
            iprot.readFieldEnd();
        } while (true);
        iprot.readStructEnd();
        // validate performs no checks, so any combination of fields read, including none, is
        // accepted.
        validate();
    }

    /**
     * Writes the struct: validate first, then each non-null field in id order from 1 to 25 with
     * its descriptor and the nested struct's own write, then the stop marker and struct end. Unset
     * fields produce nothing on the wire, so an empty reply is just the stop marker framed by
     * struct begin and end. Fields are written as they stand at the time of the call; nothing is
     * copied first.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        // Field 1 is written only when present, so a reader sees it absent rather than empty when
        // it is null here.
        if (this.whoAmIRsp != null &&
            isSetWhoAmIRsp()) {
            oprot.writeFieldBegin(WHO_AM_IRSP_FIELD_DESC);
            this.whoAmIRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.describeRoleRsp != null &&
            isSetDescribeRoleRsp()) {
            oprot.writeFieldBegin(DESCRIBE_ROLE_RSP_FIELD_DESC);
            this.describeRoleRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.listRolesRsp != null &&
            isSetListRolesRsp()) {
            oprot.writeFieldBegin(LIST_ROLES_RSP_FIELD_DESC);
            this.listRolesRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.listUsersRsp != null &&
            isSetListUsersRsp()) {
            oprot.writeFieldBegin(LIST_USERS_RSP_FIELD_DESC);
            this.listUsersRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.listAccountProviderRsp != null &&
            isSetListAccountProviderRsp()) {
            oprot.writeFieldBegin(LIST_ACCOUNT_PROVIDER_RSP_FIELD_DESC);
            this.listAccountProviderRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.listTrustedProjectsRsp != null &&
            isSetListTrustedProjectsRsp()) {
            oprot.writeFieldBegin(LIST_TRUSTED_PROJECTS_RSP_FIELD_DESC);
            this.listTrustedProjectsRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.showLabelGrantsForUserRsp != null &&
            isSetShowLabelGrantsForUserRsp()) {
            oprot.writeFieldBegin(SHOW_LABEL_GRANTS_FOR_USER_RSP_FIELD_DESC);
            this.showLabelGrantsForUserRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.showLabelGrantsOnTableForUserRsp != null &&
            isSetShowLabelGrantsOnTableForUserRsp()) {
            oprot.writeFieldBegin(SHOW_LABEL_GRANTS_ON_TABLE_FOR_USER_RSP_FIELD_DESC);
            this.showLabelGrantsOnTableForUserRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.showLabelGrantOnTableRsp != null &&
            isSetShowLabelGrantOnTableRsp()) {
            oprot.writeFieldBegin(SHOW_LABEL_GRANT_ON_TABLE_RSP_FIELD_DESC);
            this.showLabelGrantOnTableRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.descPackageRsp != null &&
            isSetDescPackageRsp()) {
            oprot.writeFieldBegin(DESC_PACKAGE_RSP_FIELD_DESC);
            this.descPackageRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.showGrantsRsp != null &&
            isSetShowGrantsRsp()) {
            oprot.writeFieldBegin(SHOW_GRANTS_RSP_FIELD_DESC);
            this.showGrantsRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.showObjectGrantsRsp != null &&
            isSetShowObjectGrantsRsp()) {
            oprot.writeFieldBegin(SHOW_OBJECT_GRANTS_RSP_FIELD_DESC);
            this.showObjectGrantsRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.addUserRsp != null &&
            isSetAddUserRsp()) {
            oprot.writeFieldBegin(ADD_USER_RSP_FIELD_DESC);
            this.addUserRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.showSharedObjectLabelGrantsRsp != null &&
            isSetShowSharedObjectLabelGrantsRsp()) {
            oprot.writeFieldBegin(SHOW_SHARED_OBJECT_LABEL_GRANTS_RSP_FIELD_DESC);
            this.showSharedObjectLabelGrantsRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.showGrantsV2Rsp != null &&
            isSetShowGrantsV2Rsp()) {
            oprot.writeFieldBegin(SHOW_GRANTS_V2_RSP_FIELD_DESC);
            this.showGrantsV2Rsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.showObjectGrantsV2Rsp != null &&
            isSetShowObjectGrantsV2Rsp()) {
            oprot.writeFieldBegin(SHOW_OBJECT_GRANTS_V2_RSP_FIELD_DESC);
            this.showObjectGrantsV2Rsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.showPackageAllowInfoRsp != null &&
            isSetShowPackageAllowInfoRsp()) {
            oprot.writeFieldBegin(SHOW_PACKAGE_ALLOW_INFO_RSP_FIELD_DESC);
            this.showPackageAllowInfoRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.showPackagesRsp != null &&
            isSetShowPackagesRsp()) {
            oprot.writeFieldBegin(SHOW_PACKAGES_RSP_FIELD_DESC);
            this.showPackagesRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.showPackageContentRsp != null &&
            isSetShowPackageContentRsp()) {
            oprot.writeFieldBegin(SHOW_PACKAGE_CONTENT_RSP_FIELD_DESC);
            this.showPackageContentRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.showPackagesObjectIncludedRsp != null &&
            isSetShowPackagesObjectIncludedRsp()) {
            oprot.writeFieldBegin(SHOW_PACKAGES_OBJECT_INCLUDED_RSP_FIELD_DESC);
            this.showPackagesObjectIncludedRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.listSharedObjectRsp != null &&
            isSetListSharedObjectRsp()) {
            oprot.writeFieldBegin(LIST_SHARED_OBJECT_RSP_FIELD_DESC);
            this.listSharedObjectRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.describeSharedObjectRsp != null &&
            isSetDescribeSharedObjectRsp()) {
            oprot.writeFieldBegin(DESCRIBE_SHARED_OBJECT_RSP_FIELD_DESC);
            this.describeSharedObjectRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.showRoleGrantsRsp != null &&
            isSetShowRoleGrantsRsp()) {
            oprot.writeFieldBegin(SHOW_ROLE_GRANTS_RSP_FIELD_DESC);
            this.showRoleGrantsRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.listPrincipalsRsp != null &&
            isSetListPrincipalsRsp()) {
            oprot.writeFieldBegin(LIST_PRINCIPALS_RSP_FIELD_DESC);
            this.listPrincipalsRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.addPrincipalRsp != null &&
            isSetAddPrincipalRsp()) {
            oprot.writeFieldBegin(ADD_PRINCIPAL_RSP_FIELD_DESC);
            this.addPrincipalRsp.write(oprot);
            oprot.writeFieldEnd();
        }
        // The stop marker is what ends read's loop; without it a reader would keep reading field
        // headers past this struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Lists only the set fields, in id order, separated by commas; for example with listRolesRsp
     * and addUserRsp set the text is PrivilegeDDLRsp(listRolesRsp:..., addUserRsp:...), each value
     * rendered by its own toString. An empty reply gives PrivilegeDDLRsp().
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("PrivilegeDDLRsp(");
        // Tracks whether any field has been appended yet, so the separator goes only between
        // entries and never before the first.
        boolean first = true;
        // The first block never needs a separator, so it sets first without checking it; each
        // later block adds a comma only when first is already false.
        if (isSetWhoAmIRsp()) {
            sb.append("whoAmIRsp:");
            if (this.whoAmIRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.whoAmIRsp);
            }
            first = false;
        }
        if (isSetDescribeRoleRsp()) {
            if (!first) sb.append(", ");
            sb.append("describeRoleRsp:");
            if (this.describeRoleRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.describeRoleRsp);
            }
            first = false;
        }
        if (isSetListRolesRsp()) {
            if (!first) sb.append(", ");
            sb.append("listRolesRsp:");
            if (this.listRolesRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.listRolesRsp);
            }
            first = false;
        }
        if (isSetListUsersRsp()) {
            if (!first) sb.append(", ");
            sb.append("listUsersRsp:");
            if (this.listUsersRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.listUsersRsp);
            }
            first = false;
        }
        if (isSetListAccountProviderRsp()) {
            if (!first) sb.append(", ");
            sb.append("listAccountProviderRsp:");
            if (this.listAccountProviderRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.listAccountProviderRsp);
            }
            first = false;
        }
        if (isSetListTrustedProjectsRsp()) {
            if (!first) sb.append(", ");
            sb.append("listTrustedProjectsRsp:");
            if (this.listTrustedProjectsRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.listTrustedProjectsRsp);
            }
            first = false;
        }
        if (isSetShowLabelGrantsForUserRsp()) {
            if (!first) sb.append(", ");
            sb.append("showLabelGrantsForUserRsp:");
            if (this.showLabelGrantsForUserRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.showLabelGrantsForUserRsp);
            }
            first = false;
        }
        if (isSetShowLabelGrantsOnTableForUserRsp()) {
            if (!first) sb.append(", ");
            sb.append("showLabelGrantsOnTableForUserRsp:");
            if (this.showLabelGrantsOnTableForUserRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.showLabelGrantsOnTableForUserRsp);
            }
            first = false;
        }
        if (isSetShowLabelGrantOnTableRsp()) {
            if (!first) sb.append(", ");
            sb.append("showLabelGrantOnTableRsp:");
            if (this.showLabelGrantOnTableRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.showLabelGrantOnTableRsp);
            }
            first = false;
        }
        if (isSetDescPackageRsp()) {
            if (!first) sb.append(", ");
            sb.append("descPackageRsp:");
            if (this.descPackageRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.descPackageRsp);
            }
            first = false;
        }
        if (isSetShowGrantsRsp()) {
            if (!first) sb.append(", ");
            sb.append("showGrantsRsp:");
            if (this.showGrantsRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.showGrantsRsp);
            }
            first = false;
        }
        if (isSetShowObjectGrantsRsp()) {
            if (!first) sb.append(", ");
            sb.append("showObjectGrantsRsp:");
            if (this.showObjectGrantsRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.showObjectGrantsRsp);
            }
            first = false;
        }
        if (isSetAddUserRsp()) {
            if (!first) sb.append(", ");
            sb.append("addUserRsp:");
            if (this.addUserRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.addUserRsp);
            }
            first = false;
        }
        if (isSetShowSharedObjectLabelGrantsRsp()) {
            if (!first) sb.append(", ");
            sb.append("showSharedObjectLabelGrantsRsp:");
            if (this.showSharedObjectLabelGrantsRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.showSharedObjectLabelGrantsRsp);
            }
            first = false;
        }
        if (isSetShowGrantsV2Rsp()) {
            if (!first) sb.append(", ");
            sb.append("showGrantsV2Rsp:");
            if (this.showGrantsV2Rsp == null) {
                sb.append("null");
            } else {
                sb.append(this.showGrantsV2Rsp);
            }
            first = false;
        }
        if (isSetShowObjectGrantsV2Rsp()) {
            if (!first) sb.append(", ");
            sb.append("showObjectGrantsV2Rsp:");
            if (this.showObjectGrantsV2Rsp == null) {
                sb.append("null");
            } else {
                sb.append(this.showObjectGrantsV2Rsp);
            }
            first = false;
        }
        if (isSetShowPackageAllowInfoRsp()) {
            if (!first) sb.append(", ");
            sb.append("showPackageAllowInfoRsp:");
            if (this.showPackageAllowInfoRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.showPackageAllowInfoRsp);
            }
            first = false;
        }
        if (isSetShowPackagesRsp()) {
            if (!first) sb.append(", ");
            sb.append("showPackagesRsp:");
            if (this.showPackagesRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.showPackagesRsp);
            }
            first = false;
        }
        if (isSetShowPackageContentRsp()) {
            if (!first) sb.append(", ");
            sb.append("showPackageContentRsp:");
            if (this.showPackageContentRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.showPackageContentRsp);
            }
            first = false;
        }
        if (isSetShowPackagesObjectIncludedRsp()) {
            if (!first) sb.append(", ");
            sb.append("showPackagesObjectIncludedRsp:");
            if (this.showPackagesObjectIncludedRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.showPackagesObjectIncludedRsp);
            }
            first = false;
        }
        if (isSetListSharedObjectRsp()) {
            if (!first) sb.append(", ");
            sb.append("listSharedObjectRsp:");
            if (this.listSharedObjectRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.listSharedObjectRsp);
            }
            first = false;
        }
        if (isSetDescribeSharedObjectRsp()) {
            if (!first) sb.append(", ");
            sb.append("describeSharedObjectRsp:");
            if (this.describeSharedObjectRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.describeSharedObjectRsp);
            }
            first = false;
        }
        if (isSetShowRoleGrantsRsp()) {
            if (!first) sb.append(", ");
            sb.append("showRoleGrantsRsp:");
            if (this.showRoleGrantsRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.showRoleGrantsRsp);
            }
            first = false;
        }
        if (isSetListPrincipalsRsp()) {
            if (!first) sb.append(", ");
            sb.append("listPrincipalsRsp:");
            if (this.listPrincipalsRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.listPrincipalsRsp);
            }
            first = false;
        }
        if (isSetAddPrincipalRsp()) {
            if (!first) sb.append(", ");
            sb.append("addPrincipalRsp:");
            if (this.addPrincipalRsp == null) {
                sb.append("null");
            } else {
                sb.append(this.addPrincipalRsp);
            }
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks and throws nothing, so read and write accept any mix of the 25 fields,
     * including none or several at once.
     */
    public void validate() throws TException {}

    /**
     * Java serialization hook: the instance is written as a compact-protocol Thrift struct onto
     * the object stream in place of default field serialization, and a TException is wrapped in
     * IOException to fit the stream contract.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    /**
     * Counterpart of writeObject: reads the compact-protocol struct back from the object stream
     * into this instance and wraps any TException in IOException. Both hooks must use the same
     * protocol or the bytes will not parse.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    /**
     * One constant per field, carrying the wire id and the field name; read, write and the
     * descriptors above use the same ids, and the constants are declared in id order.
     */
    public enum _Fields implements TFieldIdEnum {

        WHO_AM_IRSP((short)1, "whoAmIRsp"),
        DESCRIBE_ROLE_RSP((short)2, "describeRoleRsp"),
        LIST_ROLES_RSP((short)3, "listRolesRsp"),
        LIST_USERS_RSP((short)4, "listUsersRsp"),
        LIST_ACCOUNT_PROVIDER_RSP((short)5, "listAccountProviderRsp"),
        LIST_TRUSTED_PROJECTS_RSP((short)6, "listTrustedProjectsRsp"),
        SHOW_LABEL_GRANTS_FOR_USER_RSP((short)7, "showLabelGrantsForUserRsp"),
        SHOW_LABEL_GRANTS_ON_TABLE_FOR_USER_RSP((short)8, "showLabelGrantsOnTableForUserRsp"),
        SHOW_LABEL_GRANT_ON_TABLE_RSP((short)9, "showLabelGrantOnTableRsp"),
        DESC_PACKAGE_RSP((short)10, "descPackageRsp"),
        SHOW_GRANTS_RSP((short)11, "showGrantsRsp"),
        SHOW_OBJECT_GRANTS_RSP((short)12, "showObjectGrantsRsp"),
        ADD_USER_RSP((short)13, "addUserRsp"),
        SHOW_SHARED_OBJECT_LABEL_GRANTS_RSP((short)14, "showSharedObjectLabelGrantsRsp"),
        SHOW_GRANTS_V2_RSP((short)15, "showGrantsV2Rsp"),
        SHOW_OBJECT_GRANTS_V2_RSP((short)16, "showObjectGrantsV2Rsp"),
        SHOW_PACKAGE_ALLOW_INFO_RSP((short)17, "showPackageAllowInfoRsp"),
        SHOW_PACKAGES_RSP((short)18, "showPackagesRsp"),
        SHOW_PACKAGE_CONTENT_RSP((short)19, "showPackageContentRsp"),
        SHOW_PACKAGES_OBJECT_INCLUDED_RSP((short)20, "showPackagesObjectIncludedRsp"),
        LIST_SHARED_OBJECT_RSP((short)21, "listSharedObjectRsp"),
        DESCRIBE_SHARED_OBJECT_RSP((short)22, "describeSharedObjectRsp"),
        SHOW_ROLE_GRANTS_RSP((short)23, "showRoleGrantsRsp"),
        LIST_PRINCIPALS_RSP((short)24, "listPrincipalsRsp"),
        ADD_PRINCIPAL_RSP((short)25, "addPrincipalRsp");

        /**
         * Name lookup table filled by the static block below; it is declared before that block, so
         * it already exists when the loop runs.
         */
        private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

        private final short _thriftId;

        private final String _fieldName;

        /**
         * Switch from wire id to constant, returning null for any id outside 1 to 25, for example
         * 0 or 26.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
            case 1:
                return WHO_AM_IRSP;
            case 2:
                return DESCRIBE_ROLE_RSP;
            case 3:
                return LIST_ROLES_RSP;
            case 4:
                return LIST_USERS_RSP;
            case 5:
                return LIST_ACCOUNT_PROVIDER_RSP;
            case 6:
                return LIST_TRUSTED_PROJECTS_RSP;
            case 7:
                return SHOW_LABEL_GRANTS_FOR_USER_RSP;
            case 8:
                return SHOW_LABEL_GRANTS_ON_TABLE_FOR_USER_RSP;
            case 9:
                return SHOW_LABEL_GRANT_ON_TABLE_RSP;
            case 10:
                return DESC_PACKAGE_RSP;
            case 11:
                return SHOW_GRANTS_RSP;
            case 12:
                return SHOW_OBJECT_GRANTS_RSP;
            case 13:
                return ADD_USER_RSP;
            case 14:
                return SHOW_SHARED_OBJECT_LABEL_GRANTS_RSP;
            case 15:
                return SHOW_GRANTS_V2_RSP;
            case 16:
                return SHOW_OBJECT_GRANTS_V2_RSP;
            case 17:
                return SHOW_PACKAGE_ALLOW_INFO_RSP;
            case 18:
                return SHOW_PACKAGES_RSP;
            case 19:
                return SHOW_PACKAGE_CONTENT_RSP;
            case 20:
                return SHOW_PACKAGES_OBJECT_INCLUDED_RSP;
            case 21:
                return LIST_SHARED_OBJECT_RSP;
            case 22:
                return DESCRIBE_SHARED_OBJECT_RSP;
            case 23:
                return SHOW_ROLE_GRANTS_RSP;
            case 24:
                return LIST_PRINCIPALS_RSP;
            case 25:
                return ADD_PRINCIPAL_RSP;
            }
            return null;
        }

        /**
         * Same lookup as findByThriftId, but an unknown id becomes IllegalArgumentException with a
         * message naming it, such as Field 26 doesn't exist!.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields == null)
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            return fields;
        }

        /**
         * Looks up by the exact, case-sensitive field name, such as showGrantsV2Rsp; an unknown
         * name gives null.
         */
        public static _Fields findByName(String name) {
            return byName.get(name);
        }

        _Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        /**
         * Returns the wire id as a short, the same value stored in the matching TField descriptor.
         */
        public short getThriftFieldId() {
            return this._thriftId;
        }

        /**
         * Returns the text used as the key in byName and as the label in toString and in the field
         * metadata.
         */
        public String getFieldName() {
            return this._fieldName;
        }

        static {
            // Registers every constant under its field name; enum constants are created before
            // this block runs, so all 25 are present.
            for (_Fields field : EnumSet.<_Fields>allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }
    }

    static {
        // Builds the field metadata in an EnumMap, which iterates in constant order. Each entry
        // records the field name, requirement byte 2, which is Thrift's optional level, and a
        // StructMetaData naming type 12 and the nested class.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
        tmpMap.put(_Fields.WHO_AM_IRSP, new FieldMetaData("whoAmIRsp", (byte)2, new StructMetaData((byte)12, WhoAmIRsp.class)));

        tmpMap.put(_Fields.DESCRIBE_ROLE_RSP, new FieldMetaData("describeRoleRsp", (byte)2, new StructMetaData((byte)12, DescribeRoleRsp.class)));

        tmpMap.put(_Fields.LIST_ROLES_RSP, new FieldMetaData("listRolesRsp", (byte)2, new StructMetaData((byte)12, ListRolesRsp.class)));

        tmpMap.put(_Fields.LIST_USERS_RSP, new FieldMetaData("listUsersRsp", (byte)2, new StructMetaData((byte)12, ListUsersRsp.class)));

        tmpMap.put(_Fields.LIST_ACCOUNT_PROVIDER_RSP, new FieldMetaData("listAccountProviderRsp", (byte)2, new StructMetaData((byte)12, ListAccountProviderRsp.class)));

        tmpMap.put(_Fields.LIST_TRUSTED_PROJECTS_RSP, new FieldMetaData("listTrustedProjectsRsp", (byte)2, new StructMetaData((byte)12, ListTrustedProjectsRsp.class)));

        tmpMap.put(_Fields.SHOW_LABEL_GRANTS_FOR_USER_RSP, new FieldMetaData("showLabelGrantsForUserRsp", (byte)2, new StructMetaData((byte)12, ShowLabelGrantsForUserRsp.class)));

        tmpMap.put(_Fields.SHOW_LABEL_GRANTS_ON_TABLE_FOR_USER_RSP, new FieldMetaData("showLabelGrantsOnTableForUserRsp", (byte)2, new StructMetaData((byte)12, ShowLabelGrantsOnTableForUserRsp.class)));

        tmpMap.put(_Fields.SHOW_LABEL_GRANT_ON_TABLE_RSP, new FieldMetaData("showLabelGrantOnTableRsp", (byte)2, new StructMetaData((byte)12, ShowLabelGrantOnTableRsp.class)));

        tmpMap.put(_Fields.DESC_PACKAGE_RSP, new FieldMetaData("descPackageRsp", (byte)2, new StructMetaData((byte)12, DescPackageRsp.class)));

        tmpMap.put(_Fields.SHOW_GRANTS_RSP, new FieldMetaData("showGrantsRsp", (byte)2, new StructMetaData((byte)12, ShowGrantsRsp.class)));

        tmpMap.put(_Fields.SHOW_OBJECT_GRANTS_RSP, new FieldMetaData("showObjectGrantsRsp", (byte)2, new StructMetaData((byte)12, ShowObjectGrantsRsp.class)));

        tmpMap.put(_Fields.ADD_USER_RSP, new FieldMetaData("addUserRsp", (byte)2, new StructMetaData((byte)12, AddUserRsp.class)));

        tmpMap.put(_Fields.SHOW_SHARED_OBJECT_LABEL_GRANTS_RSP, new FieldMetaData("showSharedObjectLabelGrantsRsp", (byte)2, new StructMetaData((byte)12, ShowSharedObjectLabelGrantsRsp.class)));

        tmpMap.put(_Fields.SHOW_GRANTS_V2_RSP, new FieldMetaData("showGrantsV2Rsp", (byte)2, new StructMetaData((byte)12, ShowGrantsV2Rsp.class)));

        tmpMap.put(_Fields.SHOW_OBJECT_GRANTS_V2_RSP, new FieldMetaData("showObjectGrantsV2Rsp", (byte)2, new StructMetaData((byte)12, ShowObjectGrantsV2Rsp.class)));

        tmpMap.put(_Fields.SHOW_PACKAGE_ALLOW_INFO_RSP, new FieldMetaData("showPackageAllowInfoRsp", (byte)2, new StructMetaData((byte)12, ShowPackageAllowInfoRsp.class)));

        tmpMap.put(_Fields.SHOW_PACKAGES_RSP, new FieldMetaData("showPackagesRsp", (byte)2, new StructMetaData((byte)12, ShowPackagesRsp.class)));

        tmpMap.put(_Fields.SHOW_PACKAGE_CONTENT_RSP, new FieldMetaData("showPackageContentRsp", (byte)2, new StructMetaData((byte)12, ShowPackageContentRsp.class)));

        tmpMap.put(_Fields.SHOW_PACKAGES_OBJECT_INCLUDED_RSP, new FieldMetaData("showPackagesObjectIncludedRsp", (byte)2, new StructMetaData((byte)12, ShowPackagesObjectIncludedRsp.class)));

        tmpMap.put(_Fields.LIST_SHARED_OBJECT_RSP, new FieldMetaData("listSharedObjectRsp", (byte)2, new StructMetaData((byte)12, ListSharedObjectRsp.class)));

        tmpMap.put(_Fields.DESCRIBE_SHARED_OBJECT_RSP, new FieldMetaData("describeSharedObjectRsp", (byte)2, new StructMetaData((byte)12, DescribeSharedObjectRsp.class)));

        tmpMap.put(_Fields.SHOW_ROLE_GRANTS_RSP, new FieldMetaData("showRoleGrantsRsp", (byte)2, new StructMetaData((byte)12, ShowRoleGrantsRsp.class)));

        tmpMap.put(_Fields.LIST_PRINCIPALS_RSP, new FieldMetaData("listPrincipalsRsp", (byte)2, new StructMetaData((byte)12, ListPrincipalsRsp.class)));

        tmpMap.put(_Fields.ADD_PRINCIPAL_RSP, new FieldMetaData("addPrincipalRsp", (byte)2, new StructMetaData((byte)12, AddPrincipalRsp.class)));

        // Wrapped read-only before it is published, so users of metaDataMap cannot add or remove
        // entries.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map in Thrift's global metadata registry keyed by this class, where
        // generic tooling can look up the field descriptions by class.
        FieldMetaData.addStructMetaDataMap(PrivilegeDDLRsp.class, metaDataMap);
    }
}
