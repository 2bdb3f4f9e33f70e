/*
 * Builds Graphviz DOT text for nodes whose labels are HTML-like tables, rendering expression
 * constants, type descriptors and storage descriptors from protobuf messages into one shared
 * builder. A caller opens a node with appendHeader, which also writes an edge from each parent,
 * then adds rows, then closes the node with appendFooter. Every append method writes into the same
 * builder and returns it for chaining. Text placed inside a label passes through appendHtmlChar,
 * which turns markup and punctuation into entities. The check methods only assert that legacy
 * fields agree with their newer counterparts, so they have no effect unless assertions are
 * enabled.
 */
package com.aliyun.odps.compiler.lot;

import alsario.odps.ExpressionProtos;
import alsario.odps.StorageDescriptorProtos;
import alsario.odps.TypeInfoProtos;
import alsario.odps.TypesProtos;

import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.data.IntervalYearMonth;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class Lot2GvBase {
    /**
     * Accumulates all output and is never cleared here, so one instance collects one document and
     * every call adds to its end.
     */
    StringBuilder sb = new StringBuilder();

    /**
     * Package-private, so instances come from this package or from subclasses.
     */
    Lot2GvBase() {
    }

    StringBuilder appendConstant(ExpressionProtos.Constant c) {
        // Runs the legacy-field assertions before rendering.
        return appendConstant(c, true);
    }
    /**
     * Writes the first populated typed field in a fixed order, in literal form: tinyInt 5 gives
     * "5Y", bigInt 5 gives "5L" and float 1.5 gives "1.5F". The generic integer field is tested
     * last, so when a constant carries both a typed value and its legacy integer, the typed value
     * is shown. Nested struct, array and map elements recurse with checking switched on, whatever
     * checkOld was.
     */
    StringBuilder appendConstant(ExpressionProtos.Constant c, boolean checkOld) {
        if (checkOld)
            checkOldConstant(c);

        if (c.hasTinyInt()) {
            sb.append(c.getTinyInt()).append('Y');
        } else if (c.hasSmallInt()) {
            sb.append(c.getSmallInt()).append('S');
        } else if (c.hasInt()) {
            sb.append(c.getInt());
        } else if (c.hasBigInt()) {
            sb.append(c.getBigInt()).append('L');
        } else if (c.hasDouble()) {
            // Doubles carry no suffix, so 2.0 prints as "2.0"; the suffix is what sets floats
            // apart.
            sb.append(c.getDouble());
        } else if (c.hasFloat()) {
            sb.append(c.getFloat()).append('F');
        } else if (c.hasString()) {
            // The quotes go through the escaper as well, so each ' is written as "&#039;".
            appendHtml("'");
            appendHtml(c.getString());
            appendHtml("'");
        } else if (c.hasVarChar()) {
            appendHtml("'");
            appendHtml(c.getVarChar());
            appendHtml("'");
        } else if (c.hasChar()) {
            appendHtml("'");
            appendHtml(c.getChar());
            appendHtml("'");
        } else if (c.hasDecimal()) {
            sb.append(c.getDecimal());
        } else if (c.hasBool()) {
            sb.append(c.getBool());
        } else if (c.hasDate()) {
            // The whole text is escaped, so a date value of 10 comes out as "DATE&#040;10&#041;".
            appendHtml("DATE(" + c.getDate() + ')');
        } else if (c.hasTimestamp()) {
            // Written without escaping, as seconds with an L suffix followed by nanos: 100 seconds
            // and 5 nanos give "TIMESTAMP 100L 5".
            sb.append("TIMESTAMP " + c.getTimestamp().getSeconds() + "L " + c.getTimestamp().getNanos());
        } else if (c.hasDatetime()) {
            sb.append(c.getDatetime());
        } else if (c.hasIntervalYearMonth()) {
            appendHtml("INTERVAL '" + new IntervalYearMonth(c.getIntervalYearMonth()).toString() + "' YEAR TO MONTH");
        } else if (c.hasIntervalDayTime()) {
            ExpressionProtos.IntervalDayTime idt = c.getIntervalDayTime();
            appendHtml("INTERVAL '" + new IntervalDayTime(idt.getSeconds(), idt.getNanos()).toString() + "' DAY TO SECOND");
        } else if (c.hasBinary()) {
            // Bytes are decoded as UTF-8 and written raw, bypassing entity escaping.
            sb.append(c.getBinary().toStringUtf8());
        } else if (c.hasStruct()) {
            // Struct constants list only field values, in order, with NULL for any field flagged
            // null.
            appendHtml('[');
            for (int i = 0; i < c.getStruct().getFieldsCount(); i++) {
                if (i > 0)
                    appendHtml(',');
                ExpressionProtos.ConstantStruct.Field field = c.getStruct().getFields(i);
                if (field.hasNull()) {
                    sb.append("NULL");
                } else {
                    appendConstant(field.getValue());
                }

            }
            appendHtml(']');
        } else if (c.hasArray()) {
            appendHtml("[");
            for (int i = 0; i < c.getArray().getItemCount(); i++) {
                if (i > 0)
                    appendHtml(',');
                ExpressionProtos.ArrayAny.ArrayItem item = c.getArray().getItem(i);
                if (item.hasArrayNull()) {
                    sb.append("NULL");
                } else {
                    appendConstant(item.getValue());
                }
            }
            appendHtml("]");
        } else if (c.hasMap()) {
            appendHtml("{");
            // Keys and values are paired by index, so the values list needs an entry for every key
            // index. Each pair prints as key=value, with NULL for a value flagged null.
            for (int i = 0; i < c.getMap().getKeysCount(); i++) {
                if (i > 0) appendHtml(',');
                appendConstant(c.getMap().getKeys(i));
                sb.append("=");
                ExpressionProtos.ConstantMap.Value value = c.getMap().getValues(i);
                if (value.hasNull()) {
                    sb.append("NULL");
                } else {
                    appendConstant(value.getValue());
                }
            }
            appendHtml("}");
        } else if (c.hasInteger()) {
            // Reached only when no typed field is set; the legacy integer is shown with an L
            // suffix.
            sb.append(c.getInteger()).append('L');
        } else {
            // With assertions disabled, a constant with none of the handled fields set writes
            // nothing, and the builder is returned unchanged.
            assert false;
        }

        return sb;
    }

    /**
     * Writes a DOT edge from each parent to id, then opens the node with a borderless table whose
     * first row is the bold id; appendHeader("b", "a") emits "a"->"b"; before the node. Neither id
     * nor parents are escaped. The table stays open until appendFooter, so rows must be appended
     * in between.
     */
    StringBuilder appendHeader(String id, String... parents) {
        for (String p : parents) {
            sb.append('"').append(p).append("\"->\"").append(id).append("\";\n");
        }
        return sb.append('"').append(id).append('"').
                append("[label=<<TABLE BORDER=\"0\" CELLBORDER=\"0\" CELLSPACING=\"0\">").
                append("<TR><TD ALIGN=\"LEFT\"><B>").append(id).append("</B></TD></TR>");
    }

    StringBuilder appendFooter() {
        // Closes the table, the label's HTML delimiter and the node statement opened by
        // appendHeader.
        return sb.append("</TABLE>>];\n");
    }

    /**
     * Writes the category name and then any parameters, recursing into element types. An array of
     * maps from INT to STRING gives ARRAY<MAP<INT,STRING>>, with the angle brackets and the comma
     * written as entities.
     */
    StringBuilder appendTypeInfo(TypeInfoProtos.TypeInfo ti) {
        TypeInfoProtos.TypeInfo.Category category = ti.getCategory();
        sb.append(category.toString());

        switch (category) {
            case DECIMAL: {
                // Decimal details are optional. Without them only DECIMAL is written; otherwise
                // precision 10 and scale 2 give DECIMAL(10,2).
                if (ti.hasDecimalTypeInfo()) {
                    sb.append('(');
                    TypeInfoProtos.TypeInfo.DecimalTypeInfo dti = ti.getDecimalTypeInfo();
                    sb.append(dti.getPrecision()).append(',').append(dti.getScale());
                    sb.append(')');
                }
            }
            break;
            case CHAR: {
                assert ti.hasCharTypeInfo();
                sb.append('(').append(ti.getCharTypeInfo().getLength()).append(')');
            }
            break;
            case VARCHAR: {
                assert ti.hasVarCharTypeInfo();
                sb.append('(').append(ti.getVarCharTypeInfo().getLength()).append(')');
            }
            break;
            case ARRAY: {
                assert ti.hasArrayTypeInfo();
                appendHtml('<');
                appendTypeInfo(ti.getArrayTypeInfo().getElementType());
                appendHtml('>');
            }
            break;
            case MAP: {
                assert ti.hasMapTypeInfo();
                appendHtml('<');
                appendTypeInfo(ti.getMapTypeInfo().getKeyType());
                appendHtml(',');
                appendTypeInfo(ti.getMapTypeInfo().getValueType());
                appendHtml('>');
            }
            break;
            case STRUCT: {
                assert ti.hasStructTypeInfo();
                appendHtml('<');
                for (int i = 0; i < ti.getStructTypeInfo().getFieldsCount(); i++) {
                    if (i > 0) {
                        appendHtml(',');
                    }
                    TypeInfoProtos.TypeInfo.StructTypeInfo.Field field = ti.getStructTypeInfo().getFields(i);
                    // Field names go in raw, while the colon before each field type is escaped.
                    sb.append(field.getName());
                    appendHtml(':');
                    appendTypeInfo(field.getType());
                }
                appendHtml('>');
            }
            break;
            default:
                break;
        }

        // An absent nullable flag counts as nullable, so only an explicit false adds the suffix.
        if (ti.hasNullable() && !ti.getNullable()) {
            sb.append(" not null");
        }

        return sb;
    }

    /**
     * Asserts that the legacy type agrees with the category. Integer categories map to Integer,
     * float and double to Double, and string-like and struct categories to String. Arrays and maps
     * may also use any legacy type whose name starts with Array or Map. Categories not listed are
     * not checked.
     */
    void checkOldTypeMapping(TypesProtos.Type t, TypeInfoProtos.TypeInfo ti) {
        switch (ti.getCategory()) {
            case DECIMAL: {
                assert t == TypesProtos.Type.Decimal;
            }
            break;
            case CHAR:
            case VARCHAR:
            case STRING:
            case BINARY:

                assert t == TypesProtos.Type.String;
                break;

            case ARRAY:
                assert t == TypesProtos.Type.String || t.toString().startsWith("Array");
                break;

            case MAP:
                assert t == TypesProtos.Type.String || t.toString().startsWith("Map");
                break;

            case STRUCT:
                assert t == TypesProtos.Type.String;
                break;

            case TINYINT:
            case SMALLINT:
            case INT:
            case BIGINT:
                assert t == TypesProtos.Type.Integer;
                break;

            case FLOAT:
            case DOUBLE:
                assert t == TypesProtos.Type.Double;
                break;

            case BOOLEAN:
                assert t == TypesProtos.Type.Bool;
                break;

            default:
                break;
        }
    }

    void checkOldConstant(ExpressionProtos.Constant c) {
        // Each typed field must be accompanied by its legacy counterpart: sized integers and
        // intervals by integer, float by double, binary by string, and date or timestamp by
        // datetime. Only the first matching branch is checked.
        if (c.hasTinyInt() || c.hasSmallInt() || c.hasInt() || c.hasBigInt()) {
            assert c.hasInteger();
        } else if (c.hasFloat()) {
            assert c.hasDouble();
        } else if (c.hasBinary()) {
            assert c.hasString();
        } else if (c.hasDate() || c.hasTimestamp()) {
            assert c.hasDatetime();
        } else if (c.hasBinary()) {
            assert c.hasString();
        } else if (c.hasIntervalDayTime()) {
            assert c.hasInteger();
        } else if (c.hasIntervalYearMonth()) {
            assert c.hasInteger();
        }
    }

    public StringBuilder appendStorageDescriptor(StorageDescriptorProtos.StorageDescriptor sd) {
        // Splits the protobuf text form of the descriptor into lines, each becoming one escaped,
        // left-aligned table row, so the call belongs between appendHeader and appendFooter.
        BufferedReader reader = new BufferedReader(new StringReader(sd.toString()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append("<TR><TD ALIGN=\"LEFT\">");
                appendHtml(line);
                sb.append("</TD></TR>");
            }
        } catch (IOException e) {
        }
        // An IOException is ignored, so the rows already written stay in the builder.
        return sb;
    }


    public StringBuilder appendHtml(String text) {
        return appendHtmlText(sb, text);
    }

    public StringBuilder appendHtml(int c) {
        return appendHtmlChar(sb, c);
    }

    /**
     * Escapes one UTF-16 unit at a time, so a character outside the Basic Multilingual Plane
     * becomes two entities, one for each surrogate.
     */
    public static StringBuilder appendHtmlText(StringBuilder sb, String text) {
        for (int i = 0; i < text.length(); i++) {
            int c = text.charAt(i);
            appendHtmlChar(sb, c);
        }
        return sb;
    }

    /**
     * Output goes inside a Graphviz HTML-like label. The listed punctuation and tab become decimal
     * entities; for example '!' (33) becomes "&#033;" and tab becomes "&#009;". Any CR or LF
     * becomes "<p>", so "\r\n" yields two of them.
     */
    public static StringBuilder appendHtmlChar(StringBuilder sb, int c) {

        switch (c) {
            case '!':
            case '#':
            case '$':
            case '%':
            case '\'':
            case '(':
            case ')':
            case '*':
            case '+':
            case ',':
            case '-':
            case '.':
            case '/':
            case ':':
            case ';':
            case '=':
            case '?':
            case '@':
            case '[':
            case '\\':
            case ']':
            case '^':
            case '_':
            case '`':
            case '{':
            case '|':
            case '}':
            case '~':
            case '\t':
                addCharEntity(c, sb);
                break;

            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '&':
                sb.append("&amp;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\n':
            case '\r':
                sb.append("<p>");
                break;
            default: {
                // ASCII letters, digits, space and control characters other than tab, CR and LF
                // pass through unchanged, while anything above 0x7F becomes a numeric entity.
                if (c > 0x7f) {
                    addCharEntity(c, sb);
                } else {
                    sb.append((char) c);
                }
            }
        }
        return sb;
    }

    /**
     * Pads to at least three digits: 9 becomes "&#009;", 65 becomes "&#065;" and 233 becomes
     * "&#233;". Larger values are written unpadded, so 8364 becomes "&#8364;".
     */
    private static void addCharEntity(int aIdx, StringBuilder aBuilder) {
        String padding = "";
        if (aIdx <= 9) {
            padding = "00";
        } else if (aIdx <= 99) {
            padding = "0";
        }
        String number = padding + aIdx;
        aBuilder.append("&#" + number + ";");
    }
}
