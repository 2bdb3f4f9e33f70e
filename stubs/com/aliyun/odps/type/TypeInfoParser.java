// Stand-in for the compute-service SDK's type-string parser (outside code). Reads strings such as
// "bigint", "decimal(10,2)", "varchar(10)", "array<string>", "map<string,array<bigint>>" and
// "struct<a:int,b:string>" (case-insensitive; struct field names may be back-quoted) and refuses
// anything else with IllegalArgumentException.
package com.aliyun.odps.type;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.aliyun.odps.OdpsType;

public class TypeInfoParser {

  private final String text;
  private int pos;

  private TypeInfoParser(String text) {
    this.text = text;
  }

  public static TypeInfo getTypeInfoFromTypeString(String typeString) {
    if (typeString == null) {
      throw new IllegalArgumentException("Type string is null");
    }
    TypeInfoParser p = new TypeInfoParser(typeString);
    TypeInfo ti = p.parseType();
    p.skipSpaces();
    if (p.pos != p.text.length()) {
      throw p.error("unexpected '" + p.text.substring(p.pos) + "'");
    }
    return ti;
  }

  private IllegalArgumentException error(String what) {
    return new IllegalArgumentException("Invalid type string '" + text + "' at " + pos + ": " + what);
  }

  private void skipSpaces() {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
      pos++;
    }
  }

  private boolean peek(char c) {
    skipSpaces();
    return pos < text.length() && text.charAt(pos) == c;
  }

  private void expect(char c) {
    if (!peek(c)) {
      throw error("expected '" + c + "'");
    }
    pos++;
  }

  private String word() {
    skipSpaces();
    int start = pos;
    while (pos < text.length()
        && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
      pos++;
    }
    if (start == pos) {
      throw error("expected a name");
    }
    return text.substring(start, pos);
  }

  private int number() {
    String w = word();
    try {
      return Integer.parseInt(w);
    } catch (NumberFormatException e) {
      throw error("expected a number, got '" + w + "'");
    }
  }

  private String fieldName() {
    if (peek('`')) {
      pos++;
      int end = text.indexOf('`', pos);
      if (end < 0) {
        throw error("unterminated quoted name");
      }
      String name = text.substring(pos, end);
      pos = end + 1;
      return name;
    }
    return word();
  }

  private TypeInfo parseType() {
    String name = word().toUpperCase(Locale.ROOT);
    OdpsType type;
    try {
      type = OdpsType.valueOf(name);
    } catch (IllegalArgumentException e) {
      throw error("unknown type '" + name + "'");
    }
    switch (type) {
      case DECIMAL:
        if (peek('(')) {
          pos++;
          int precision = number();
          expect(',');
          int scale = number();
          expect(')');
          return TypeInfoFactory.getDecimalTypeInfo(precision, scale);
        }
        return TypeInfoFactory.getPrimitiveTypeInfo(OdpsType.DECIMAL);
      case CHAR:
      case VARCHAR: {
        expect('(');
        int len = number();
        expect(')');
        return type == OdpsType.CHAR ? TypeInfoFactory.getCharTypeInfo(len)
            : TypeInfoFactory.getVarcharTypeInfo(len);
      }
      case ARRAY: {
        expect('<');
        TypeInfo element = parseType();
        expect('>');
        return TypeInfoFactory.getArrayTypeInfo(element);
      }
      case MAP: {
        expect('<');
        TypeInfo key = parseType();
        expect(',');
        TypeInfo value = parseType();
        expect('>');
        return TypeInfoFactory.getMapTypeInfo(key, value);
      }
      case STRUCT: {
        expect('<');
        List<String> names = new ArrayList<String>();
        List<TypeInfo> types = new ArrayList<TypeInfo>();
        do {
          names.add(fieldName());
          expect(':');
          types.add(parseType());
        } while (peek(',') && ++pos > 0);
        expect('>');
        return TypeInfoFactory.getStructTypeInfo(names, types);
      }
      default:
        return TypeInfoFactory.getPrimitiveTypeInfo(type);
    }
  }
}
