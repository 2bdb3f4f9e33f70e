package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.StringType;

public class StringLiteral extends Literal {
	enum Type {
		Standard,
		DoubleQuote
	}

	String value;
	Type stringType;

	StringLiteral(Token token) {
		this(token, (String)token.value);
	}

	public StringLiteral(String value) {
		this(Token.EOF, value);
	}

	StringLiteral(ParseTreeInfo pt, String value) {
		this(pt, value, Type.Standard);
	}

	StringLiteral(ParseTreeInfo pt, String value, Type stringType) {
		super(pt);
		this.value = value;
		this.stringType = stringType;
	}

	@Override
	public StringType type() {
		return StringType.STRING;
	}

	@Override
	public String value() {
		return value;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	public StringBuilder toString(StringBuilder buf) {
		return toLiteralString(buf, value, stringType == Type.Standard ? '\'' : '"');
	}

	@Override
	public StringLiteral clone() {
		return new StringLiteral(pt, value);
	}

	public static String toLiteralString(String s) {
		StringBuilder buf = new StringBuilder(s.length() + 2);
		return toLiteralString(buf, s).toString();
	}

	public static StringBuilder toLiteralString(StringBuilder buf, String s) {
		return toLiteralString(buf, s, '\'');
	}

	public static StringBuilder toLiteralString(StringBuilder buf, String s, char enclosingChar) {
		buf.append(enclosingChar);
		escapeString(buf, s, 0, s.length(), enclosingChar);
		return buf.append(enclosingChar);
	}

	static String escapeString(String s) {
		return escapeString(new StringBuilder(), s, 0, s.length(), '\'').toString();
	}

	static StringBuilder escapeString(StringBuilder buf, String s, int start, int end, char enclosingChar) {
		for (int i = start; i < end; ++i) {
			char c = s.charAt(i);
			switch (c) {
				case 0 :
					buf.append("\\000");
					break;
				case (int)'\r' :
					buf.append("\\r");
					break;
				case (int)'\n' :
					buf.append("\\n");
					break;
				case (int)'\b' :
					buf.append("\\b");
					break;
				case 26 :
					buf.append("\\Z");
					break;
				case (int)'\t' :
					buf.append("\\t");
					break;
				case (int)'\\' :
					buf.append("\\\\");
					break;
				default:
					if (c == enclosingChar) {
						buf.append('\\').append(c);
					} else if (Character.isISOControl(c)) {
						buf.append('\\');
						String octal = Integer.toOctalString((int)c);
						for (int j = 0; j < 3 - octal.length(); ++j) {
							buf.append('0');
						}
						buf.append(octal);
					} else {
						buf.append(c);
					}
			}
		}

		return buf;
	}

	public static String fromLiteralString(String s, boolean hiveMode) {
		StringBuilder buf = new StringBuilder(s.length() - 2);
		if (s.startsWith("@")) {
			return unescapeVerbatiumString(buf, s, 2, s.length() - 1, s.charAt(1)).toString();
		} else {
			return unescapeString(buf, s, 1, s.length() - 1, hiveMode).toString();
		}
	}

	public static StringBuilder appendStringFromLiteral(StringBuilder buf, String s, boolean hiveMode) {
		if (s.startsWith("@")) {
			return unescapeVerbatiumString(buf, s, 2, s.length() - 1, s.charAt(1));
		} else {
			return unescapeString(buf, s, 1, s.length() - 1, hiveMode);
		}
	}

	public static String unescapeString(String s, boolean hiveMode) {
		StringBuilder buf = new StringBuilder(s.length());
		return unescapeString(buf, s, 0, s.length(), hiveMode).toString();
	}

	static StringBuilder unescapeString(StringBuilder buf, String s, int start, int end) {
		return unescapeString(buf, s, start, end, false);
	}

	static StringBuilder unescapeString(StringBuilder buf, String s, int start, int end, boolean hiveMode) {
		boolean escaping = false;

		for (int i = start; i < end; ++i) {
			char c = s.charAt(i);
			if (escaping) {
				Character ascii;
				switch (c) {
					case '\\':
					case '"':
						buf.append(c);
						break;
					case '\'':
						buf.append(c);
						break;
					case '0':
						ascii = tryGetEscapedASCII(s, i, end);
						if (ascii != null) {
							i += 2;
							buf.append((char)ascii);
						} else {
							Character implicitAscii = handleImplicitAscii(s, i, end);
							if (implicitAscii != null) {
								++i;
								buf.append((char)implicitAscii);
							} else {
								buf.append('\u0000');
							}
						}
						break;
					case '1':
						ascii = tryGetEscapedASCII(s, i, end);
						if (ascii != null) {
							i += 2;
							buf.append((char)ascii);
						} else {
							buf.append(c);
						}
						break;
					case 'Z':
						buf.append('\u001a');
						break;
					case 'n':
						buf.append('\n');
						break;
					case 't':
						buf.append('\t');
						break;
					case 'r':
						buf.append('\r');
						break;
					case 'b':
						buf.append('\b');
						break;
					case ';':
						buf.append(';');
						break;
					default:
						if (hiveMode) {
							switch(c) {
								case '%':
									buf.append("\\%");
									break;
								case '_':
									buf.append("\\_");
									break;
								default:
									buf.append(c);
							}
						} else {
							buf.append(c);
						}

				}
				escaping = false;
			} else {
				if (c == 92) {
					escaping = true;
					continue;
				}

				buf.append(c);
			}
		}

		return buf;
	}

	private static StringBuilder unescapeVerbatiumString(StringBuilder buf, String s, int start, int end, char escape) {
		for (int i = start; i < end; ++i) {
			char c = s.charAt(i);
			buf.append(c);
			if (c == escape) {
				assert i + 1 < end;
				++i;
			}
		}
		return buf;
	}

	static Character tryGetEscapedASCII(String s, int off, int limit) {
		if (off + 2 >= limit) {
			return null;
		}

		char c0 = s.charAt(off + 0);
		char c1 = s.charAt(off + 1);
		char c2 = s.charAt(off + 2);

		if (!(c0 != '0' && c0 != '1' || c1 < '0' || c1 > '7' || c2 < '0' || c2 > '7')) {
			if (c0 == '0' && c1 == '0' && c2 == '0' && off + 3 < limit) {
				char c3 = s.charAt(off + 3);
				if (c3 >= '0' && c3 <= '9') {
					throw new UnexpectedEscapeSequenceException(off, 4);
				}
			}

			return (char)((c0 - 48) * 64 + (c1 - 48) * 8 + (c2 - 48));
		}
		return null;
	}

	private static Character handleImplicitAscii(String s, int off, int limit) {
		if (off + 1 >= limit) {
			return null;
		} else {
			char c = s.charAt(off + 1);
			if (c > '0' && c <= '7') {
				throw new UnexpectedEscapeSequenceException(off, 2);
			} else {
				return c == '0' ? '\u0000' : null;
			}
		}
	}

}
