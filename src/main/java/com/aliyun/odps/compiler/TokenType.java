/*
 * Integer codes for SQL tokens, each packing category bits into the high bits and an ordinal into
 * the low bits. Keywords carry KEYWORD_FLAG, built-in type names add TYPE_FLAG, and literals carry
 * LITERAL_FLAG. Punctuation and other plain tokens use bare ordinals with no flag. Operator codes
 * also hold an arity flag from OPERATOR_MASK and a priority level in bits 16 to 23. One int
 * therefore tells the token's kind, an operator's arity and its priority level.
 */
package com.aliyun.odps.compiler;

public interface TokenType {

  int NOTHING = 0x0;

  /**
   * Same value as NOTHING; no other code in this interface is 0.
   */
  int BAD_TOKEN = NOTHING;

  /**
   * Bit 31 is the int sign bit, so every keyword code is negative; test membership with (code &
   * KEYWORD_FLAG) != 0 rather than by comparing magnitudes.
   */
  int KEYWORD_FLAG = 0b1 << 31;

  int LITERAL_FLAG = 0b1 << 30;

  int TYPE_FLAG = 0b1 << 29;

  int BINARY_OPERATOR_FLAG = 0b1 << 27;

  int UNARY_OPERATOR_FLAG = 0b1 << 26;

  int TERNARY_OPERATOR_FLAG = 0b1 << 25;

  /**
   * Covers bits 25 to 27 (0x0E000000); a nonzero (code & OPERATOR_MASK) marks an operator, and
   * PLUS and SUBSTRACT set two of these bits at once.
   */
  int OPERATOR_MASK = BINARY_OPERATOR_FLAG | UNARY_OPERATOR_FLAG | TERNARY_OPERATOR_FLAG;

  /**
   * 0x00FF0000: (code & OPERATOR_PRIORITY_MASK) >>> 16 yields the level byte, e.g. 0x10 for OR and
   * AND, 0x50 for MULTIPLY.
   */
  int OPERATOR_PRIORITY_MASK = 0xFF << 16;

  /**
   * Plain keywords use ordinals 1 to 72 under KEYWORD_FLAG alone; ordinals 5, 15, 25 and 45 are
   * not assigned.
   */
  int SELECT = KEYWORD_FLAG + 1;
  int FROM = KEYWORD_FLAG + 2;
  int WHERE = KEYWORD_FLAG + 3;
  int HAVING = KEYWORD_FLAG + 4;
  int JOIN = KEYWORD_FLAG + 6;
  int ON = KEYWORD_FLAG + 7;
  int UNION = KEYWORD_FLAG + 8;
  int ALL = KEYWORD_FLAG + 9;
  int INSERT = KEYWORD_FLAG + 10;
  int INTO = KEYWORD_FLAG + 11;
  int DROP = KEYWORD_FLAG + 12;
  int TABLE = KEYWORD_FLAG + 13;
  int IF = KEYWORD_FLAG + 14;
  int CREATE = KEYWORD_FLAG + 16;
  int AS = KEYWORD_FLAG + 17;
  int PARTITION = KEYWORD_FLAG + 18;
  int ORDER = KEYWORD_FLAG + 19;
  int BY = KEYWORD_FLAG + 20;
  int DESC = KEYWORD_FLAG + 21;
  int ASC = KEYWORD_FLAG + 22;
  int OVER = KEYWORD_FLAG + 23;
  int ROWS = KEYWORD_FLAG + 24;
  int PRECEDING = KEYWORD_FLAG + 26;
  int FOLLOWING = KEYWORD_FLAG + 27;
  int GROUP = KEYWORD_FLAG + 28;
  int LEFT = KEYWORD_FLAG + 29;
  int RIGHT = KEYWORD_FLAG + 30;
  int INNER = KEYWORD_FLAG + 31;
  int OUTER = KEYWORD_FLAG + 32;
  int FULL = KEYWORD_FLAG + 33;
  int DISTINCT = KEYWORD_FLAG + 34;
  int LIMIT = KEYWORD_FLAG + 35;
  int SORT = KEYWORD_FLAG + 36;
  int DISTRIBUTE = KEYWORD_FLAG + 37;
  int OVERWRITE = KEYWORD_FLAG + 38;
  int ALTER = KEYWORD_FLAG + 39;
  int CHANGE = KEYWORD_FLAG + 40;
  int COLUMN = KEYWORD_FLAG + 41;
  int CASE = KEYWORD_FLAG + 42;
  int WHEN = KEYWORD_FLAG + 43;
  int THEN = KEYWORD_FLAG + 44;
  int ELSE = KEYWORD_FLAG + 46;
  int END = KEYWORD_FLAG + 47;
  int NULL = KEYWORD_FLAG + 48;
  int CAST = KEYWORD_FLAG + 49;
  int COMMENT = KEYWORD_FLAG + 50;
  int PARTITIONED = KEYWORD_FLAG + 51;
  int LIFECYCLE = KEYWORD_FLAG + 52;
  int LOOP = KEYWORD_FLAG + 53;
  int DO = KEYWORD_FLAG + 54;
  int FUNCTION = KEYWORD_FLAG + 55;
  int BEGIN = KEYWORD_FLAG + 56;
  int RETURN = KEYWORD_FLAG + 57;
  int TO = KEYWORD_FLAG + 58;
  int USING = KEYWORD_FLAG + 59;
  int ADD = KEYWORD_FLAG + 60;
  int SET = KEYWORD_FLAG + 61;
  int COLUMNS = KEYWORD_FLAG + 62;
  int CLUSTER = KEYWORD_FLAG + 63;
  int PURGE = KEYWORD_FLAG + 64;
  int ARRAY = KEYWORD_FLAG + 65;
  int MAP = KEYWORD_FLAG + 66;
  int LATERAL = KEYWORD_FLAG + 67;
  int VIEW = KEYWORD_FLAG + 68;
  int CROSS = KEYWORD_FLAG + 69;
  int APPLY = KEYWORD_FLAG + 70;
  int SHARDS = KEYWORD_FLAG + 71;
  int HUBLIFECYCLE = KEYWORD_FLAG + 72;

  /**
   * + binds tighter than |, so this is KEYWORD_FLAG | (TYPE_FLAG + 128); the result is the same
   * either way because 128 sits far below bit 29. Type keywords start at ordinal 128, clear of the
   * plain keyword range.
   */
  int BIGINT = KEYWORD_FLAG | TYPE_FLAG + 128;
  int DOUBLE = KEYWORD_FLAG | TYPE_FLAG + 129;
  int STRING = KEYWORD_FLAG | TYPE_FLAG + 130;
  int BOOLEAN = KEYWORD_FLAG | TYPE_FLAG + 131;
  int DATETIME = KEYWORD_FLAG | TYPE_FLAG + 132;
  int DECIMAL = KEYWORD_FLAG | TYPE_FLAG + 133;
  int INT = KEYWORD_FLAG | TYPE_FLAG + 134;

  /**
   * EOF uses 0xFFFF, far above the bare ordinals 1 to 0x11 below, and carries no flag bits.
   */
  int EOF = NOTHING | 0x0000FFFF;
  int IDENTIFIER = NOTHING | 0x00000001;
  int COLON = NOTHING | 0x00000002;
  int SEMI = NOTHING | 0x00000003;
  int COMMA = NOTHING | 0x00000004;
  int DOT = NOTHING | 0x00000005;
  int LPAREN = NOTHING | 0x00000006;
  int RPAREN = NOTHING | 0x00000007;
  int LBRACKET = NOTHING | 0x00000008;
  int RBRACKET = NOTHING | 0x00000009;
  int LBRACE = NOTHING | 0x0000000A;
  int RBRACE = NOTHING | 0x0000000B;
  int VARIABLE = NOTHING | 0x0000000C;
  int LCOMMENT = NOTHING | 0x0000000D;
  int BCOMMENT = NOTHING | 0x0000000E;
  int WHITE = NOTHING | 0x0000000F;
  int NEWLINE = NOTHING | 0x00000010;
  int ASSIGN = NOTHING | 0x00000011;

  /**
   * Literal kinds reuse ordinals 1 to 4, kept apart from IDENTIFIER and the other bare codes by
   * LITERAL_FLAG.
   */
  int STRING_LITERAL = LITERAL_FLAG | 0x00000001;
  int LONG_LITERAL = LITERAL_FLAG | 0x00000002;
  int DOUBLE_LITERAL = LITERAL_FLAG | 0x00000003;
  int BOOLEAN_LITERAL = LITERAL_FLAG | 0x00000004;

  // 运算符：优先级 | 标志位 | 序号
  // level 10
  int OP_PRIORITY_10 = 0x100000;
  int OR = OP_PRIORITY_10 | KEYWORD_FLAG | BINARY_OPERATOR_FLAG;
  /**
   * For example AND = 0x00100000 | 0x80000000 | (0x08000000 + 1) = 0x88100001. Its priority byte
   * is 0x10, so the level numbers in these comments read as hex; the other two bits mark a keyword
   * and a binary operator.
   */
  int AND = OP_PRIORITY_10 | KEYWORD_FLAG | BINARY_OPERATOR_FLAG + 1;

  // level 20
  int OP_PRIORITY_20 = 0x200000;
  int NOT = OP_PRIORITY_20 | KEYWORD_FLAG | UNARY_OPERATOR_FLAG + 2;

  // level 30
  int OP_PRIORITY_30 = 0x300000;
  int EQUAL = OP_PRIORITY_30 | BINARY_OPERATOR_FLAG + 3;
  int EQUAL_NS = OP_PRIORITY_30 | BINARY_OPERATOR_FLAG + 4;
  int GT = OP_PRIORITY_30 | BINARY_OPERATOR_FLAG + 5;
  int GE = OP_PRIORITY_30 | BINARY_OPERATOR_FLAG + 6;
  int LT = OP_PRIORITY_30 | BINARY_OPERATOR_FLAG + 7;
  int LE = OP_PRIORITY_30 | BINARY_OPERATOR_FLAG + 8;
  int NE = OP_PRIORITY_30 | BINARY_OPERATOR_FLAG + 9;
  /**
   * Comparison operators spelled as words (LIKE, RLIKE, IN, IS, BETWEEN, EXISTS, REGEXP) also
   * carry KEYWORD_FLAG; symbolic ones such as EQUAL do not.
   */
  int LIKE = KEYWORD_FLAG | OP_PRIORITY_30 | BINARY_OPERATOR_FLAG + 10;
  int RLIKE = KEYWORD_FLAG | OP_PRIORITY_30 | BINARY_OPERATOR_FLAG + 11;
  int IN = KEYWORD_FLAG | OP_PRIORITY_30 | BINARY_OPERATOR_FLAG + 12;
  int IS = KEYWORD_FLAG | OP_PRIORITY_30 | BINARY_OPERATOR_FLAG + 13;
  /**
   * BETWEEN is the only code with TERNARY_OPERATOR_FLAG.
   */
  int BETWEEN = KEYWORD_FLAG | OP_PRIORITY_30 | TERNARY_OPERATOR_FLAG + 14;
  int EXISTS = KEYWORD_FLAG | OP_PRIORITY_30 | UNARY_OPERATOR_FLAG + 15;

  int REGEXP = KEYWORD_FLAG | OP_PRIORITY_30 | BINARY_OPERATOR_FLAG + 16;

  // level 40
  int OP_PRIORITY_40 = 0x400000;
  /**
   * PLUS and SUBSTRACT set both the binary and unary flags. Ordinals repeat across levels (PLUS
   * and RLIKE both use 11), so only the whole code identifies an operator.
   */
  int PLUS = OP_PRIORITY_40 | BINARY_OPERATOR_FLAG | UNARY_OPERATOR_FLAG + 11;
  int SUBSTRACT = OP_PRIORITY_40 | BINARY_OPERATOR_FLAG | UNARY_OPERATOR_FLAG + 12;

  // level 50
  int OP_PRIORITY_50 = 0x500000;
  int MULTIPLY = OP_PRIORITY_50 | BINARY_OPERATOR_FLAG + 13;
  /**
   * STAR has exactly MULTIPLY's code, so the two compare equal.
   */
  int STAR = OP_PRIORITY_50 | BINARY_OPERATOR_FLAG + 13;
  int DIVIDE = OP_PRIORITY_50 | BINARY_OPERATOR_FLAG + 14;
  int MOD = OP_PRIORITY_50 | BINARY_OPERATOR_FLAG + 15;
  /**
   * DIV differs from DIVIDE by KEYWORD_FLAG and ordinal 16, at the same level.
   */
  int DIV = KEYWORD_FLAG | OP_PRIORITY_50 | BINARY_OPERATOR_FLAG + 16;

  // level 60
  int OP_PRIORITY_60 = 0x600000;
  /**
   * Bitwise operators take the highest level, 0x60; TILDE is the unary one among them.
   */
  int BITAND = OP_PRIORITY_60 | BINARY_OPERATOR_FLAG + 17;
  int BITOR = OP_PRIORITY_60 | BINARY_OPERATOR_FLAG + 18;
  int BITXOR = OP_PRIORITY_60 | BINARY_OPERATOR_FLAG + 19;
  int TILDE = OP_PRIORITY_60 | UNARY_OPERATOR_FLAG + 20;

}
