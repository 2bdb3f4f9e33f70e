/*
 * Wraps a protocol buffer message as an execution plan: serializing returns the message bytes, and
 * explain prints the message as text, masking sensitive values first when asked. The nested helper
 * keeps the masking rules as three static key sets, filled once when the class loads.
 * hideSecurityInfo passes the message to ProtocolBufferObject, which applies a predicate to the
 * builders it meets, and then returns the frozen result. The predicate edits storage locations,
 * property values and environment values in place, and returns true only when it changed
 * something.
 */
package com.aliyun.odps.compiler;

import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.PartitionSpecProtos;
import alsario.odps.StorageDescriptorProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.compiler.lot.ProtocolBufferObject;
import com.aliyun.odps.meta2.util.MetaUtil;
import com.google.protobuf.Message;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Execution plan backed by a protocol buffer message.
 */
public abstract class PbExecutionPlan<T extends Message> implements ExecutionPlan {

    T pb;

    PbExecutionPlan(T pb) {
        this.pb = pb;
    }

    @Override
    public String explain(boolean extended, boolean hideSensitive) {
        // Explain always uses the non-external masking level, so the extra blacklist for external
        // users is not applied here.
        Message message = hideSensitive ? PbExplainHelper.hideSecurityInfo(pb) : pb;
        return message.toString();
    }

    @Override
    public byte[] toByteArray() {
        return pb.toByteArray();
    }

    public T getData() {
        return pb;
    }

    public static class PbExplainHelper {

        /**
         * Property keys whose values stay visible; the value of every other partition property or
         * key-value property is replaced by ***.
         */
        static HashSet<String> parameterWhiteListForUsers = new HashSet<>();
        /**
         * Environment keys whose values are masked for every caller.
         */
        static HashSet<String> environmentBlackListForUsers = new HashSet<>();
        /**
         * Environment keys masked only when external is true, in addition to the list above.
         */
        static HashSet<String> environmentBlackListForExtUsers = new HashSet<>();

        static {
            parameterWhiteListForUsers.addAll(
                Arrays.asList("tableId", "file_num", "last_modified_time", "TABLE_TOTAL_PARTITIONS", "record_num",
                              "size", "is_exstore", "serialization.format",
                              "field.delim", "EXTERNAL", "partition.column.count", "storage_handler", "is_memory",
                              "IS_LASTEST_VERSION", "lifecycle", "de_stat_def", "UPPER_LAYER_DOP_MIN", "SR", "SW",
                              "odps.cluster.type", "transactional", "originalStatement",
                              MetaUtil.CLUSTER_VERSION, MetaUtil.PARTITION_ID));

            environmentBlackListForExtUsers.addAll(Arrays.asList("odps.compiler.scratch.dir", "metaservice.host",
                                                                 "odps.sql.runtime.cluster", "alsario.odps.jre.home",
                                                                 "metaservice.port", "metaservice.scratchdir",
                                                                 "odps.compiler.metaservice.host"));

            environmentBlackListForUsers.addAll(Arrays.asList("odps.sts.key", "odps.ram.key", "odps.sts.host",
                                                              "odps.ram.host", "odps.sts.id",
                                                              "odps.ram.id"));
        }

        public static Message hideSecurityInfo(Message m) {
            return hideSecurityInfo(m, false);
        }

        /**
         * external adds the second environment blacklist; the property rules do not depend on it.
         */
        public static Message hideSecurityInfo(Message m, final boolean external) {
            ProtocolBufferObject<Message> partiallyRebuild =
                new ProtocolBufferObject<Message>(m);

            partiallyRebuild.scanAndRebuild(
                new ProtocolBufferObject.Predicate<Message.Builder>() {
                    @Override
                    public boolean test(Message.Builder o) {
                        // The location is parsed as a URI and given to SecurityInfoHider. If it
                        // returns the same URI instance, checked by identity, nothing changed and
                        // the location is left as it was.
                        if (o instanceof StorageDescriptorProtos.StorageDescriptor.Builder) {
                            StorageDescriptorProtos.StorageDescriptor.Builder sd =
                                (StorageDescriptorProtos.StorageDescriptor.Builder) o;
                            if (sd.hasLocation()) {
                                try {
                                    URI uri = new URI(sd.getLocation());
                                    URI newUri = new SecurityInfoHider(external).handelLocation(uri);
                                    if (newUri == uri) {
                                        return false;
                                    } else {
                                        sd.setLocation(newUri.toString());
                                        return true;
                                    }
                                } catch (URISyntaxException ignore) {
                                    return false;
                                }
                            }
                        } else if ((Object) o instanceof PartitionSpecProtos.PartitionSpec.Properties.Builder) {
                            PartitionSpecProtos.PartitionSpec.Properties.Builder property =
                                (PartitionSpecProtos.PartitionSpec.Properties.Builder) (Object) o;
                            // Whitelist check: a property keeps its value only if its key is
                            // listed, so the key lifecycle keeps its value and any unlisted key's
                            // value becomes ***.
                            if (!parameterWhiteListForUsers.contains(property.getKey())) {
                                property.setValue("***");
                                return true;
                            }
                        } else if ((Object) o instanceof KeyValuePropertyProtos.KeyValueProperty.Builder) {
                            KeyValuePropertyProtos.KeyValueProperty.Builder parameter =
                                (KeyValuePropertyProtos.KeyValueProperty.Builder) (Object) o;
                            if (!parameterWhiteListForUsers.contains(parameter.getKey())) {
                                parameter.setValue("***");
                                return true;
                            }
                        } else if ((Object) o instanceof Pot.ExecutionPlan.Environment.Builder) {
                            Pot.ExecutionPlan.Environment.Builder env =
                                (Pot.ExecutionPlan.Environment.Builder) (Object) o;
                            // Environment masking works from a blacklist, the opposite of the
                            // property rule. A key that is only in the external list is masked
                            // when external is true and left visible when it is false.
                            if (environmentBlackListForUsers.contains(env.getKey()) ||
                                (external && environmentBlackListForExtUsers.contains(env.getKey()))) {
                                env.setValue("***");
                                return true;
                            }
                        }
                        // Builders of any other type, and entries that needed no masking, report
                        // no change.
                        return false;
                    }
                });
            return partiallyRebuild.freeze();
        }

    }
}
