/*
 * Carries one or more keys naming the tables or volumes involved in a data version error, and
 * parses such keys back out of error message text. Keys are kept in insertion order, add skips
 * keys equal to one already present, and getJsonResult serializes them for reporting. One parser
 * pulls a single key from table=[...] style fields; the other reads a JSON array of keys that
 * follows a fixed prefix.
 */
package com.aliyun.odps.compiler.exception;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DataVersionException extends RuntimeException {
    /**
     * Never null; each constructor seeds it with the given key or keys, and getDataVersionKeys
     * returns this list itself.
     */
    private final List<DataVersionKey> taskResult = new ArrayList<DataVersionKey>();

    public List<DataVersionKey> getDataVersionKeys() {
        return taskResult;
    }

    public DataVersionException(DataVersionKey taskResult) {
        super();
        this.taskResult.add(taskResult);
    }


    public DataVersionException(DataVersionKey taskResult,Throwable causedBy) {
        super(causedBy);
        this.taskResult.add(taskResult);
    }

    public DataVersionException(DataVersionKey taskResult, String errorMsg) {
        super(errorMsg);
        this.taskResult.add(taskResult);
    }

    public DataVersionException(List<DataVersionKey> taskResult, String errorMsg) {
        super(errorMsg);
        this.taskResult.addAll(taskResult);
    }

    /**
     * Duplicates are found with DataVersionKey.equals, which compares all five fields, by scanning
     * the list.
     */
    public void add(DataVersionKey key) {
        if(taskResult.contains(key)) {
            return;
        }

        taskResult.add(key);
    }

    /**
     * A single key is written as a JSON object; any other count, including zero, is written as a
     * JSON array.
     */
    public String getJsonResult() {
        if(taskResult != null && taskResult.size()==1) {
            return new Gson().toJson(taskResult.get(0));
        }
        else  {
            return new Gson().toJson(taskResult);
        }
    }

    /**
     * Returns null for null text, for text without the data version marker, for a missing or
     * unterminated table=[ or volume=[ field, or for a name that is not exactly project.object.
     * For ODPS-0110141:Data version exception table=[p1.t1] partition=[ds=1] cluster=[c1] the key
     * is type table, project p1, objectName t1, partition ds=1 and cluster c1.
     */
    public static DataVersionKey parseDataVersionExceptionMessage(String message) {
        if (message==null) return null;

        if (message.contains("ODPS-0110141:Data version exception")) {
            DataVersionKey key = new DataVersionKey();
            key.type = "table";
            int start = message.indexOf("table=[");
            boolean isTable = true;
            // table=[ takes precedence; volume=[ is searched only when there is no table field.
            if(start==-1) {
                start = message.indexOf("volume=[");
                key.type = "volume";
                isTable = false;
            }
            // When neither field exists, start is -1 and the start check below rejects the
            // message.
            int end = message.indexOf("]", start);

            if (start != -1 && end != -1 && end > start) {
                if(isTable){
                    start += "table=[".length();
                }
                else {
                    start += "volume=[".length();
                }
                // The split is on literal dots, so p.s.t gives three parts and is rejected.
                String[] params = message.substring(start, end).split("\\.");
                if (params.length != 2 || params[0].isEmpty() || params[1].isEmpty()) {
                    return null;
                }

                key.project = params[0];
                key.objectName = params[1];

                // Partition and cluster are optional and default to empty strings. Both are
                // searched from the start of the whole message, and partition=[] also gives an
                // empty string.
                key.partition = "";
                start = message.indexOf("partition=[");
                end = message.indexOf("]", start);
                if (start != -1 && end != -1 && end > start) {
                    start += "partition=[".length();
                    key.partition = message.substring(start, end);
                }

                key.cluster = "";
                start = message.indexOf("cluster=[");
                end = message.indexOf("]", start);
                if (start != -1 && end != -1 && end > start) {
                    start += "cluster=[".length();
                    key.cluster = message.substring(start, end);
                }
                return key;
            }
        }

        return null;
    }

    // Parses the JSON array of keys that follows the data version exception prefix, e.g.
    // ODPS-0110141:Data version exception - [{"type":"table","project":"a","objectName":"b","partition":"pt=1/pc1=2","cluster":"clu"}]
    public static List<DataVersionKey> parseDataVersionExceptionMessageArray(String input) {
        // Returns null when the prefix is absent or reading raises an IOException; otherwise it
        // returns the parsed keys in order. Input must not be null.
        List<DataVersionKey> result = null;
        // Same text that SQLState.DATA_VERSION_EXCEPTION.getMessage() produces.
        String prefix = "ODPS-0110141:Data version exception - ";
        int index = input.indexOf(prefix);
        if( index>=0) {
            Gson gson = new Gson();
            result = new ArrayList<DataVersionKey>();
            String datakeysStr = input.substring(index+prefix.length());
            JsonReader jsonReader = new JsonReader(new StringReader(datakeysStr));
            try {
                jsonReader.beginArray();
                // Reading stops at the end of the array, so text after the closing bracket is
                // never read, and an empty array gives an empty list.
                while (jsonReader.hasNext()) {
                    DataVersionKey k = gson.fromJson(jsonReader, DataVersionKey.class);
                    result.add(k);
                }
                jsonReader.close();
            } catch (IOException e) {
                try {
                    jsonReader.close();
                } catch (IOException e1) {
                }
                return null;
            } finally {
                try {
                    jsonReader.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * Equality and hashing cover all five fields, so keys that differ only in partition or cluster
     * stay distinct in add.
     */
    public static class DataVersionKey implements Serializable {
        static final private long serialVersionUID = 1L;
        public String type;
        public String project;
        public String objectName;
        public String partition;
        public String cluster;
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DataVersionKey that = (DataVersionKey) o;
            return Objects.equals(type, that.type) &&
                    Objects.equals(project, that.project) &&
                    Objects.equals(objectName, that.objectName) &&
                    Objects.equals(partition, that.partition) &&
                    Objects.equals(cluster, that.cluster);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, project, objectName, partition, cluster);
        }
    }
}
