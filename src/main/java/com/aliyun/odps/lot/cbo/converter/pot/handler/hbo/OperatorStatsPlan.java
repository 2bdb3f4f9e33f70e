/*
 * Holds per-operator statistics keyed by a signature string and converts them to and from a
 * compact JSON form. Each signature maps to an OperatorStatsInfo with row and column counts,
 * per-column null counts, distinct counts over column sets, typed max, min and average values, and
 * a confidence. The deserializer hands each signature's JSON object to addOperatorStatsInfo, which
 * looks up short keys through dict and parses packed strings such as "1:long:100,4:double:2.5".
 * The serializer writes the same keys and strings back, so the two formats must stay in step.
 * computeConfidence scales a confidence by how many days of history exist and how many are
 * missing.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler.hbo;

import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.util.ImmutableBitSet;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OperatorStatsPlan {
  private static final Logger LOG = LoggerFactory.getLogger(OperatorStatsPlan.class);

  /**
   * Keyed by operator signature; adding under an existing signature replaces its entry.
   */
  Map<String, OperatorStatsInfo> sig2OperatorStatsInfo = new HashMap<>();

  /**
   * Statistics for one operator; maps are returned by getters and taken by setters by reference,
   * so changes made through either show up in this object.
   */
  public static class OperatorStatsInfo {
    String days;
    Long rowCount;
    Integer columnCount;
    Map<Integer, Long> nullCounts = new HashMap<>();
    /**
     * Keyed by the set of column indexes whose combined distinct count is stored; a single column
     * is a one-bit set.
     */
    Map<ImmutableBitSet, Long> distinctCounts = new HashMap<>();
    /**
     * Column index to a pair of the type name as written in the JSON (for example "long") and the
     * value from convertValue, which is null when conversion failed.
     */
    Map<Integer, Pair<String, Object>> maxValues = new HashMap<>();
    Map<Integer, Pair<String, Object>> minValues = new HashMap<>();
    Map<Integer, Pair<String, Object>> avgs = new HashMap<>();
    /**
     * Kept when the JSON has no "C" key.
     */
    double confidence = 0.9;
    public Long getRowCount() {
      return rowCount;
    }

    public void setDays(String days) {
      this.days = days;
    }

    public String getDays() {
      return this.days;
    }

    /**
     * Leaves rowCount null so the serializer omits the "R" key.
     */
    public void removeRowCount() {
      this.rowCount = null;
    }

    public Integer getColumnCount() {
      return columnCount;
    }

    public Map<Integer, Long> getNullCounts() {
      return nullCounts;
    }

    public Map<ImmutableBitSet, Long> getDistinctCounts() {
      return distinctCounts;
    }

    public Map<Integer, Pair<String, Object>> getMaxValues() {
      return maxValues;
    }

    public Map<Integer, Pair<String, Object>> getMinValues() {
      return minValues;
    }

    public Map<Integer, Pair<String, Object>> getAvgs() {
      return avgs;
    }

    public Long getColumnNullCount(Integer columnIndex) {
      return nullCounts.get(columnIndex);
    }

    public Long getColumnDistinctCount(ImmutableBitSet columnIndex) {
      return distinctCounts.get(columnIndex);
    }

    /**
     * Returns the stored (type name, value) Pair, not the bare value, or null when the column has
     * no entry.
     */
    public Object getColumnMinValue(Integer columnIndex) {
      return minValues.get(columnIndex);
    }

    public Object getColumnMaxValue(Integer columnIndex) {
      return maxValues.get(columnIndex);
    }

    public Object getColumnAvgValue(Integer columnIndex) {
      return avgs.get(columnIndex);
    }

    public void setRowCount(Long rowCount) {
      this.rowCount = rowCount;
    }

    public void setColumnCount(int columnCount) {
      this.columnCount = columnCount;
    }

    public void setNullCounts(Map<Integer, Long> nullCounts) {
      this.nullCounts = nullCounts;
    }

    public void setDistinctCounts(Map<ImmutableBitSet, Long> distinctCounts) {
      this.distinctCounts = distinctCounts;
    }

    public void putDistinctCounts(ImmutableBitSet key, Long value) {
      this.distinctCounts.put(key, value);
    }

    public void setMaxValues(Map<Integer, Pair<String, Object>> maxValues) {
      this.maxValues = maxValues;
    }

    public void setMinValues(Map<Integer, Pair<String, Object>> minValues) {
      this.minValues = minValues;
    }

    public void setAvgs(Map<Integer, Pair<String, Object>> avgs) {
      this.avgs = avgs;
    }

    public Double getConfidence() {
      return this.confidence;
    }

    public void setConfidence(double confidence) {
      this.confidence = confidence;
    }
  }

  /**
   * Short JSON key for each statistic; the keys must be distinct since dict is built from them.
   */
  public enum StatsType {
    DAYS("D"),
    CONFIDENCE("C"),
    ROWCOUNT("R"),
    COLUMNCOUNT("CC"),
    NULLCOUNTS("NC"),
    DISTINCTCOUNTS("NDV"),
    MAXVALUES("MX"),
    MINVALUES("MI"),
    AVERAGEVALUES("A");

    private final String statsName;

    StatsType(String statsName) {
      this.statsName = statsName;
    }

    public final String getStatsName() {
      return statsName;
    }
  }

  /**
   * Reverse lookup from short key to StatsType, built once at class load; ImmutableMap.Builder
   * rejects duplicate keys on build, so a repeated short name would fail class initialization.
   */
  public static final Map<String, StatsType> dict;

  static {
    ImmutableMap.Builder<String, StatsType> dictBuilder = ImmutableMap.builder();
    for (StatsType statsType : StatsType.values()) {
      dictBuilder.put(statsType.getStatsName(), statsType);
    }
    dict = dictBuilder.build();
  }

  /**
   * Builds a fresh OperatorStatsInfo from one JSON object and stores it under sig, replacing any
   * earlier entry. Each key is handled on its own: an unknown key makes dict.get return null so
   * the switch throws NullPointerException, a non-primitive value fails the cast, and a malformed
   * number fails parsing; each is logged and only that key is skipped. A packed string that fails
   * midway keeps the items parsed before the failure.
   */
  public void addOperatorStatsInfo(String sig, JsonObject statsJs) {
    OperatorStatsInfo operatorStatsInfo = new OperatorStatsInfo();
    for (Map.Entry itemEntry : statsJs.entrySet()) {
      try {
        String key = (String) itemEntry.getKey();
        StatsType statsType = dict.get(key);
        JsonPrimitive value = (JsonPrimitive) itemEntry.getValue();
        switch (statsType) {
          case DAYS:
            operatorStatsInfo.days = value.getAsString();
            break;
          case CONFIDENCE:
            operatorStatsInfo.confidence = value.getAsDouble();
            break;
          case ROWCOUNT:;
            operatorStatsInfo.rowCount = value.getAsLong();
            break;
          case COLUMNCOUNT:
            operatorStatsInfo.columnCount = value.getAsInt();
            break;
          case NULLCOUNTS:
            parseBinaryColumnStat(operatorStatsInfo.nullCounts, value.getAsString());
            break;
          case DISTINCTCOUNTS:
            parseDistinctColumnStats(operatorStatsInfo.distinctCounts, value.getAsString());
            break;
          case MAXVALUES:
            parseTripleColumnStat(operatorStatsInfo.maxValues, value.getAsString());
            break;
          case MINVALUES:
            parseTripleColumnStat(operatorStatsInfo.minValues, value.getAsString());
            break;
          case AVERAGEVALUES:
            parseTripleColumnStat(operatorStatsInfo.avgs, value.getAsString());
            break;
        }
      } catch (Exception e) {
        LOG.info("addOperatorStatsInfo encounter a exception: " + e.getMessage());
      }
    }
    this.sig2OperatorStatsInfo.put(sig, operatorStatsInfo);
  }

  public void addOperatorStatsInfo(String sig, OperatorStatsInfo operatorStatsInfo) {
    this.sig2OperatorStatsInfo.put(sig, operatorStatsInfo);
  }

  /**
   * Parses "index:count" items separated by commas, e.g. "1:319026,4:319026" gives {1=319026,
   * 4=319026}; a repeated index keeps the last count, and an item without a colon throws into the
   * caller's catch.
   */
  private void parseBinaryColumnStat(Map<Integer, Long> map, String statInfo) {
    String[] statInfoItem = statInfo.split(",");
    for (String item: statInfoItem) {
      String[] itemSplitArr = item.split(":");
      Integer columnIndex = Integer.valueOf(itemSplitArr[0]);
      long count = Long.valueOf(itemSplitArr[1]);
      map.put(columnIndex, count);
    }
  }

  /**
   * Parses "index:type:value" items, e.g. "1:long:100,4:double:2.5" gives 1 -> ("long", 100L) and
   * 4 -> ("double", 2.5). Values can't contain ',' or ':' since both are separators, and parts
   * after the third are ignored.
   */
  private void parseTripleColumnStat(Map<Integer, Pair<String, Object>> map, String statInfo) {
    String[] statInfoItem = statInfo.split(",");
    for (String item: statInfoItem) {
      String[] itemSplitArr = item.split(":");
      Integer columnIndex = Integer.valueOf(itemSplitArr[0]);
      String columnType = itemSplitArr[1];
      String value = itemSplitArr[2];
      map.put(columnIndex, Pair.of(columnType, convertValue(columnType, value)));
    }
  }

  /**
   * Parses "i|j|...:count" items, e.g. "1|3:319026,4:319026" gives {1,3} -> 319026 and {4} ->
   * 319026; index order within an item doesn't matter since each becomes a bit.
   */
  private void parseDistinctColumnStats(Map<ImmutableBitSet, Long> map, String statInfo) {
    String[] statInfoItem = statInfo.split(",");
    for (String item: statInfoItem) {
      ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
      String[] itemSplitArr = item.split(":");
      String columnIndexsStr = itemSplitArr[0];
      // The pipe is escaped because split takes a regular expression, where a bare "|" matches the
      // empty string and would split between every character.
      String[] columnIndexArr = columnIndexsStr.split("\\|");
      for (String columnIndexStr: columnIndexArr) {
        builder.set(Integer.valueOf(columnIndexStr));
      }
      Long value = Long.valueOf(itemSplitArr[1]);
      map.put(builder.build(), value);
    }
  }

  public enum DataType {
    INT, LONG, STRING, DOUBLE
  }

  /**
   * Maps the type name case-insensitively to INT, LONG, STRING or DOUBLE and parses value to
   * match, e.g. ("Double", "2.5") gives 2.5; an unknown type or unparsable value is logged and
   * yields null instead of throwing.
   */
  public Object convertValue(String type, String value) {
    Object result = null;
    try {
      DataType dataType = DataType.valueOf(type.toUpperCase());
      switch (dataType) {
        case INT:
          result = Integer.valueOf(value);
          break;
        case LONG:
          result = Long.valueOf(value);
          break;
        case STRING:
          result = value;
          break;
        case DOUBLE:
          result = Double.valueOf(value);
          break;
      }
    } catch (Exception e) {
      LOG.info("convertValue encounter a exception: " + e.getMessage());
    }
    return result;
  }


  public OperatorStatsInfo getOperatorStatsInfo(String sig) {
    return sig2OperatorStatsInfo.get(sig);
  }

  public OperatorStatsInfo removeOperatorStatsInfo(String sig) {
    return sig2OperatorStatsInfo.remove(sig);
  }

  /**
   * Live key-set view of the backing map, so removing through it removes entries.
   */
  public Set<String> getOperatorSignatures() {
    return sig2OperatorStatsInfo.keySet();
  }

  /**
   * Builds a Gson that writes pretty-printed JSON without HTML escaping and routes
   * OperatorStatsPlan through SERIALIZER and DESERIALIZER.
   */
  public static Gson createGson() {
    return new GsonBuilder()
        .disableHtmlEscaping()
        .setPrettyPrinting()
        .registerTypeAdapter(OperatorStatsPlan.class, OperatorStatsPlan.SERIALIZER)
        .registerTypeAdapter(OperatorStatsPlan.class, OperatorStatsPlan.DESERIALIZER)
        .create();
  }


  /**
   * Reads a top-level object whose keys are signatures and whose values are stats objects; a value
   * that isn't a JSON object throws from getAsJsonObject and isn't caught here, while bad keys
   * inside a stats object are only logged by addOperatorStatsInfo.
   */
  public static JsonDeserializer<OperatorStatsPlan> DESERIALIZER = new JsonDeserializer<OperatorStatsPlan>() {

    @Override
    public OperatorStatsPlan deserialize(JsonElement jsonElement, Type type,
                                  JsonDeserializationContext jsonDeserializationContext)
        throws JsonParseException {
      JsonObject asJsonObject = jsonElement.getAsJsonObject();
      Set<Map.Entry<String, JsonElement>> entries = asJsonObject.entrySet();
      OperatorStatsPlan operatorStatsPlan = new OperatorStatsPlan();
      for (Map.Entry<String, JsonElement> entry : entries) {
        String sig = entry.getKey();
        JsonElement value = entry.getValue();
        operatorStatsPlan.addOperatorStatsInfo(sig, value.getAsJsonObject());
      }

      return operatorStatsPlan;
    }
  };

  /**
   * Writes one object per signature using the short StatsType keys; null scalars and empty maps
   * are left out, which the reader turns back into null fields and empty maps. Items in packed
   * strings follow HashMap iteration order, so they can come out in a different order than they
   * were read.
   */
  public static JsonSerializer<OperatorStatsPlan> SERIALIZER = new JsonSerializer<OperatorStatsPlan>() {
    @Override
    public JsonElement serialize(OperatorStatsPlan operatorStatsPlan, Type type,
                                 JsonSerializationContext jsonSerializationContext) {
      Set<String> signatures = operatorStatsPlan.getOperatorSignatures();
      JsonObject infos = new JsonObject();
      for (String sig : signatures) {
        OperatorStatsInfo operatorStatsInfo = operatorStatsPlan.getOperatorStatsInfo(sig);
        JsonObject info = new JsonObject();

        String days = operatorStatsInfo.getDays();
        if (days != null) {
          info.add(StatsType.DAYS.statsName, new JsonPrimitive(days));
        }

        // getConfidence boxes a primitive double, so this check always passes and "C" is always
        // written.
        Double confidence = operatorStatsInfo.getConfidence();
        if (confidence != null) {
          info.add(StatsType.CONFIDENCE.statsName, new JsonPrimitive(confidence));
        }

        Long rowCount = operatorStatsInfo.getRowCount();
        if (rowCount != null) {
          info.add(StatsType.ROWCOUNT.statsName, new JsonPrimitive(rowCount));
        }

        Integer columnCount = operatorStatsInfo.getColumnCount();
        if (columnCount != null) {
          info.add(StatsType.COLUMNCOUNT.statsName, new JsonPrimitive(columnCount));
        }

        // 1:319026,4:319026
        Map<Integer, Long> nullCounts = operatorStatsInfo.getNullCounts();
        if (!nullCounts.isEmpty()) {
          StringBuilder sb = new StringBuilder();
          boolean isFirst = true;
          for (Map.Entry<Integer, Long> entry : nullCounts.entrySet()) {
            Integer columnIndex = entry.getKey();
            Long count = entry.getValue();
            if (!isFirst) {
              sb.append(",");
            }
            isFirst = false;
            sb.append(columnIndex).append(":").append(count);
          }
          info.add(StatsType.NULLCOUNTS.statsName, new JsonPrimitive(sb.toString()));
        }
        // 1|3:319026,4:319026
        Map<ImmutableBitSet, Long> distinctCounts = operatorStatsInfo.getDistinctCounts();
        if (!distinctCounts.isEmpty()) {
          StringBuilder outerSb = new StringBuilder();
          boolean outerFirst = true;
          for (Map.Entry<ImmutableBitSet, Long> entry : distinctCounts.entrySet()) {
            StringBuilder innerSb = new StringBuilder();
            boolean innerFirst = true;
            ImmutableBitSet set = entry.getKey();
            Long count = entry.getValue();
            // ImmutableBitSet iterates its set bits in ascending order, so the set {3,1} is
            // written as "1|3".
            for (Integer i: set) {
              if (!innerFirst) {
                innerSb.append("|");
              }
              innerFirst = false;
              innerSb.append(i);
            }
            if (!outerFirst) {
              outerSb.append(",");
            }
            outerFirst = false;
            outerSb.append(innerSb.toString()).append(":").append(count);
          }
          info.add(StatsType.DISTINCTCOUNTS.statsName, new JsonPrimitive(outerSb.toString()));
        }
        // 1:long:100,4:double:2.5
        Map<Integer, Pair<String, Object>> maxValues = operatorStatsInfo.getMaxValues();
        if (!maxValues.isEmpty()) {
          JsonPrimitive maxValueJson = serializeObject(maxValues);;
          info.add(StatsType.MAXVALUES.statsName, maxValueJson);
        }

        // 1:long:100,4:double:2.5
        Map<Integer, Pair<String, Object>> minValues = operatorStatsInfo.getMinValues();
        if (!minValues.isEmpty()) {
          JsonPrimitive minValueJson = serializeObject(minValues);;
          info.add(StatsType.MINVALUES.statsName, minValueJson);
        }

        // 1:long:100,4:double:2.5
        Map<Integer, Pair<String, Object>> avgs = operatorStatsInfo.getAvgs();
        if (!avgs.isEmpty()) {
          JsonPrimitive avgsJson = serializeObject(avgs);;
          info.add(StatsType.AVERAGEVALUES.statsName, avgsJson);
        }
        infos.add(sig, info);
      }
      return infos;
    }

    // Joins entries as "index:type:value" from each pair's string forms; a null value is written
    // as the text "null", which convertValue reads back as null for numeric types.
    private JsonPrimitive serializeObject(Map<Integer, Pair<String, Object>> map) {
      StringBuilder builder = new StringBuilder();
      boolean isFirst = true;
      for (Map.Entry<Integer, Pair<String, Object>> entry : map.entrySet()) {
        if (!isFirst) {
          builder.append(",");
        }
        isFirst = false;
        Integer columnIndex = entry.getKey();
        Pair<String, Object> pair = entry.getValue();
        builder.append(columnIndex);
        builder.append(":");
        builder.append(pair.getLeft());
        builder.append(":");
        builder.append(pair.getRight());
      }
      return new JsonPrimitive(builder.toString());
    }
  };

  /**
   * Takes days as a JSON array of integers and returns confidence times a history factor times a
   * gap penalty; an empty array returns 0.0.
   */
  public static Double computeConfidence(String days, double confidence) {
    // Factor by number of listed days; 7 or more is handled below as 1.0, so only sizes 1 to 6 are
    // looked up.
    Map<Integer, Double> times2Factor = new HashMap<>();
    times2Factor.put(7, 1.0);
    times2Factor.put(6, 0.98);
    times2Factor.put(5, 0.95);
    times2Factor.put(4, 0.9);
    times2Factor.put(3, 0.8);
    times2Factor.put(2, 0.6);
    times2Factor.put(1, 0.4);

    Gson gson = new Gson();
    Type type = new TypeToken<List<Integer>>() {
    }.getType();
    List<Integer> daysList = gson.fromJson(days, type);
    int size = daysList.size();
    if (size == 0) {
      return 0.0;
    }
    double factor = 0.0;
    if (size >= 7) {
      factor = 1.0;
    } else {
      factor = times2Factor.get(size);
    }

    // For ascending entries this counts the integers from 1 to the last entry that are absent:
    // gaps between neighbours plus those before the first. E.g. [1,2,4] gives 0 + 1 + 0 = 1.
    double sum = 0.0;
    for (int i = 1; i < size; i++) {
      sum += daysList.get(i) - daysList.get(i-1) - 1;
    }
    sum += daysList.get(0) - 1;
    double penalty = 1.0;
    // Each missing day costs 2%: a sum of 1 gives penalty 0.98, so [1,2,4] with confidence 0.9
    // yields 0.9 * 0.8 * 0.98 = 0.7056. Above 50 missing days the raw value exceeds 1 and is
    // replaced by 0.9, leaving penalty 0.1; a zero or negative sum keeps penalty 1.0.
    if (sum > 0) {
      double value = sum * 0.02;
      if (value > 1) {
        value = 0.9;
      }
      penalty *= (1 - value);
    }

    return confidence * factor * penalty;
  }

}
