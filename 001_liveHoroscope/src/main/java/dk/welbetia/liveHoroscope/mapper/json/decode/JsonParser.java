/*
 * Streaming recursive-descent JSON parser that reads characters from a Reader and reports the
 * structure to a JsonHandler as events instead of building a tree. nextToken reads one lexical
 * token and, for strings, keywords and numbers, pushes the first character back and hands over to
 * a dedicated scanner. parseValue, _parseObject and _parseArray recurse over these tokens. A
 * PushbackReader lets the parser peek at the next non-whitespace character. The fields line and
 * pos follow the read position for error messages. The reader, handler and position all live in
 * fields, so each parse call mutates shared instance state.
 */
package dk.welbetia.liveHoroscope.mapper.json.decode;

import dk.welbetia.liveHoroscope.mapper.json.JsonException;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

/*
 * Abstract syntax of a JSON object:
 * 
 * Json = <value>
 * Value =
 *   <object>
 *   | <array>
 *   | String
 *   | Number
 *   | <null>
 *   | <true>
 *   | <false>
 * 
 * Object = '{' Memberlst '}'
 * 
 * Memberlst = Member*(',')
 * 
 * Member = Name ':' Value
 * 
 * Name = String
 * 
 * Array = '[' Valuelst ']'
 * 
 * Valuelst = Value*(',')
 *
 */
public class JsonParser {

    /**
     * The default PushbackReader buffer holds exactly one character, which is all the
     * one-character lookahead needs.
     */
    private PushbackReader in;
    private JsonHandler handler;
    /**
     * line starts at 1 and pos at 0, and pos is advanced before a character is used, so the first
     * character of the input is at (1,1).
     */
    private int line = 1;
    private int pos = 0;
    
    public JsonParser() {}
    
    /**
     * Emits startDocument, parses exactly one value, then requires that only whitespace remains;
     * any other character raises JsonException with its code in hex, so input such as "1 2" is
     * rejected.
     */
    public void parse(Reader in, JsonHandler handler) throws IOException {
        this.in = new PushbackReader(in);
        this.handler = handler;
        handler.startDocument();
        parseValue();
        int ch = nextNonWhitespaceCharOrEof();
        if (ch >= 0) {
            throw new JsonException("Additional input characters (0x"+Integer.toHexString(ch)+") after JSON.");
        }
        handler.endDocument();
    }

    /**
     * Reads one token and dispatches on its kind: containers recurse and scalars go straight to
     * the handler. Stray tokens such as ':' or ']' are rejected. A RuntimeException raised inside,
     * whether by the handler or by nested parsing, is rethrown as a JsonException carrying the
     * line and position of this value's first token.
     */
    private void parseValue() throws IOException {
        JsonToken token = nextToken();
        try {
            switch (token.getKind()) {
            case OPEN_OBJECT: _parseObject(); break;
            case OPEN_ARRAY: _parseArray(); break;
            case STRING: handler.textValue(token.getValue()); break;
            case NUMBER: handler.numberValue(token.getValue()); break;
            case NULL: handler.nullValue(); break;
            case TRUE: handler.booleanValue(true); break;
            case FALSE: handler.booleanValue(false); break;
            default:
                throw new JsonException("Illegal token "+token);
            }
        }
        catch (RuntimeException e) {
            throw new JsonException("Handler log at ("+token.getLine()+","+token.getPos()+")", e);
        }
    }

    /**
     * Called after '{' has been consumed. A peeked '}' means an empty object; otherwise the loop
     * reads name ':' value members and reports the name through objectField before the value is
     * parsed. The loop continues only while the next character is ','. For {"a":1,} the token
     * after the comma is '}', which fails the name check.
     */
    private void _parseObject() throws IOException {
        handler.startObject();
        if (peekNonWhitespaceChar() != '}') {
            do {
                JsonToken name = nextToken();
                if (name.getKind() != JsonTokenKind.STRING) {
                    throw new JsonException("Missing object name at ("+name.getLine()+","+name.getPos()+")");
                }
                JsonToken colon = nextToken();
                if (colon.getKind() != JsonTokenKind.COLON) {
                    throw new JsonException("Missing ':' at ("+colon.getLine()+","+colon.getPos()+")");
                }
                handler.objectField(name.getValue());
                parseValue();
                // Peeking leaves any non-comma character unread, so the closing-token check below
                // can consume it.
                if (peekNonWhitespaceChar() != ',') break;
                JsonToken comma = nextToken();
                if (comma.getKind() != JsonTokenKind.COMMA) {
                    throw new JsonException("Missing ',' at ("+comma.getLine()+","+comma.getPos()+")");
                }
            }
            while (true);
        }
        JsonToken token = nextToken();
        if (token.getKind() != JsonTokenKind.CLOSE_OBJECT) {
            throw new JsonException("Missing '}' at ("+token.getLine()+","+token.getPos()+")");
        }
        handler.endObject();
    }

    /**
     * Called after '[' has been consumed. For [1,2] the loop parses 1, consumes ',', parses 2,
     * peeks ']' and breaks, and ']' then closes the array. In [1,] the ']' reaches parseValue and
     * is rejected as an illegal token.
     */
    private void _parseArray() throws IOException {
        handler.startArray();
        if (peekNonWhitespaceChar() != ']') {
            do {
                parseValue();
                if (peekNonWhitespaceChar() != ',') break;
                JsonToken comma = nextToken();
                if (comma.getKind() != JsonTokenKind.COMMA) {
                    throw new JsonException("Missing ',' at ("+comma.getLine()+","+comma.getPos()+")");
                }
            }
            while (true);
        }
        JsonToken token = nextToken();
        if (token.getKind() != JsonTokenKind.CLOSE_ARRAY) {
            throw new JsonException("Missing ']' at ("+token.getLine()+","+token.getPos()+")");
        }
        handler.endArray();
    }

    /**
     * Skips whitespace and records the line and pos of the token's first character. It then
     * classifies the token by that character. Punctuation is returned directly. For the other
     * tokens the character is pushed back; unreadChar rolls pos back and the re-read advances it
     * again, so the sub-scanner sees the same start position. Reaching end of input here throws
     * from nextChar.
     */
    private JsonToken nextToken() throws IOException {
        final char ch = nextNonWhitespaceChar();
        final int line = this.line;
        final int pos = this.pos;
        switch (ch) {
        case '[': return JsonToken.of(JsonTokenKind.OPEN_ARRAY, "[", line, pos);
        case ']': return JsonToken.of(JsonTokenKind.CLOSE_ARRAY, "]", line, pos);
        case '{': return JsonToken.of(JsonTokenKind.OPEN_OBJECT, "{", line, pos);
        case '}': return JsonToken.of(JsonTokenKind.CLOSE_OBJECT, "}", line, pos);
        case ':': return JsonToken.of(JsonTokenKind.COLON, ":", line, pos);
        case ',': return JsonToken.of(JsonTokenKind.COMMA, ",", line, pos);
        case '"':
            unreadChar(ch);
            return stringToken();
        case 't':
        case 'f':
        case 'n':
            unreadChar(ch);
            return keywordToken();
        case '-':
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            unreadChar(ch);
            return numberToken();
        default:
          throw new JsonException("Illegal character at start of JSON value: "+ch);
        }
    }
    
    /*
     * string = '"' {char_in_string|escape_char|unicode_escape} '"'
     */
    
    private JsonToken stringToken() throws IOException {
        // Scans a quoted string and decodes escapes into the builder. A raw CR or LF inside the
        // string aborts it as unterminated, and running out of input raises the premature-end
        // error. The token is positioned at the opening quote.
        char ch = nextNonWhitespaceChar();
        final int line = this.line;
        final int pos = this.pos;
        if (ch != '"') {
            throw new JsonException("Illegal character at start of string value: "+ch+" at ("+line+","+pos+")");
        }
        final StringBuilder sb = new StringBuilder();
        while ((ch = nextChar()) != '"') {
            if (ch == '\n' || ch == '\r') {
                throw new JsonException("Non terminated string value: \""+sb.toString()+"...\" at ("+line+","+pos+")");
            }
            if (ch == '\\') {
                ch = nextChar();
                switch (ch) {
                case '"':
                case '\\':
                case '/':
                    sb.append(ch);
                    break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    // Exactly four hex digits are read, most significant first; for the digits
                    // 0041, c goes 0, 0, 4, 0x41 and 'A' is appended.
                    int c = 0;
                    for (int i=0; i<4; i++) {
                        ch = nextChar();
                        c = c * 0x10 + Character.digit(ch, 0x10);
                    }
                    sb.append((char)c);
                    break;
                }
                continue;
            }
            sb.append(ch);
        }
        return JsonToken.of(JsonTokenKind.STRING, sb.toString(), line, pos);
    }
    
    /*
     * keyword = 'null' | 'true' | 'false'
     */
    
    private JsonToken keywordToken() throws IOException {
        // Collects a run of lowercase ASCII letters and accepts only null, true or false, so "nul"
        // or "nullx" fails as an illegal keyword. The first non-letter is pushed back for the
        // caller.
        char ch = nextNonWhitespaceChar();
        final int line = this.line;
        final int pos = this.pos;
        final StringBuilder sb = new StringBuilder();
        try {
            while ('a' <= ch && ch <= 'z') {
                sb.append(ch);
                ch = nextChar();
            }
            unreadChar(ch);
        }
        catch (JsonException e) {
            if (!e.getMessage().equals("Premature end of input characters.")) {
                throw e;
            }
        }
        final String keyword = sb.toString();
        if (keyword.equals("null")) return JsonToken.of(JsonTokenKind.NULL, sb.toString(), line, pos);
        else if (keyword.equals("true")) return JsonToken.of(JsonTokenKind.TRUE, sb.toString(), line, pos);
        else if (keyword.equals("false")) return JsonToken.of(JsonTokenKind.FALSE, sb.toString(), line, pos);
        else throw new JsonException("Illegal keyword: "+keyword);
    }
    
    /*
     * number = ['-']('0'|digit1..9{digit})['.'digit{digit}] [('e'|'E')['-'|'+']digit{digit}]
     */
    
    private JsonToken numberToken() throws IOException {
        // Builds the number's text according to the grammar above without converting it, and the
        // handler receives that text. A leading zero is consumed alone, so "012" yields the token
        // "0" and the '1' then fails the next check made by the caller. As with keywords, end of
        // input after the digits is swallowed so a top-level "42" parses.
        final StringBuilder sb = new StringBuilder();
        try {
            char ch = nextNonWhitespaceChar();
            final int line = this.line;
            final int pos = this.pos;
            if (ch == '-') {
                sb.append(ch);
                ch = nextChar();
            }
            if (ch == '0') {
                sb.append(ch);
                ch = nextChar();
            }
            else if ('1' <= ch && ch <= '9') {
                sb.append(ch);
                ch = nextChar();
                while ('0' <= ch && ch <= '9') {
                    sb.append(ch);
                    ch = nextChar();
                }
            }
            else {
                throw new JsonException("Missing digits in number at ("+line+","+pos+")");
            }
            if (ch == '.') {
                sb.append(ch);
                ch = nextChar();
                int nDigits = 0;
                while ('0' <= ch && ch <= '9') {
                    nDigits++;
                    sb.append(ch);
                    ch = nextChar();
                }
                if (nDigits == 0) {
                    throw new JsonException("Missing fraction digits in number at ("+line+","+pos+")");
                }
            }
            if (ch == 'e' || ch == 'E') {
                sb.append(ch);
                ch = nextChar();
                if (ch == '-' || ch == '+') {
                    sb.append(ch);
                    ch = nextChar();
                }
                int nDigits = 0;
                while ('0' <= ch && ch <= '9') {
                    nDigits++;
                    sb.append(ch);
                    ch = nextChar();
                }
                if (nDigits == 0) {
                    throw new JsonException("Missing exponent digits in number at ("+line+","+pos+")");
                }
            }
            unreadChar(ch);
        }
        catch (JsonException e) {
            if (!e.getMessage().equals("Premature end of input characters.")) {
                throw e;
            }
        }
        // Unlike the other scanners, this token records the position reached at the end of the
        // scan, not at the number's first character.
        return JsonToken.of(JsonTokenKind.NUMBER, sb.toString(), this.line, this.pos);
    }

    /**
     * Pushes one character back and undoes the line or pos change that updateLinePos made for it.
     * Only one character fits in the buffer, so a second unread without a read in between throws
     * IOException.
     */
    private void unreadChar(char ch) throws IOException {
        in.unread(ch);
        if (ch == '\n') {
            line--;
        }
        else if (ch != '\r') {
            pos--;
        }
    }

    /**
     * End of input is always an error here; the fixed message is the one that keywordToken and
     * numberToken compare against.
     */
    private char nextChar() throws IOException {
        int c = in.read();
        if (c < 0) {
            throw new JsonException("Premature end of input characters.");
        }
        updateLinePos((char)c);
        return (char)c;
    }

    /**
     * If only whitespace remains, the end-of-input error from nextChar is raised.
     */
    private char nextNonWhitespaceChar() throws IOException {
        char ch;
        while (isWhiteSpace(ch = nextChar())) {}
        return ch;
    }
    
    /**
     * Returns -1 at end of input instead of throwing; it is reached only through the
     * trailing-input check in parse.
     */
    private int nextCharOrEof() throws IOException {
        int c = in.read();
        if (c >= 0) {
            updateLinePos((char)c);
        }
        return c;
    }

    /**
     * The skipped whitespace is consumed for good; only the character that is found is pushed
     * back.
     */
    private char peekNonWhitespaceChar() throws IOException {
        char ch;
        while (isWhiteSpace(ch = nextChar())) {}
        unreadChar(ch);
        return ch;
    }
    
    /**
     * Returns the first non-whitespace character code, or -1 once the input is exhausted.
     */
    private int nextNonWhitespaceCharOrEof() throws IOException {
        int c;
        while ((c = nextCharOrEof()) >= 0) {
            if (!isWhiteSpace((char)c)) {
                return c;
            }
        }
        return c;
    }

    /**
     * LF starts a new line at pos 0 and CR changes nothing, so CRLF counts as a single line break;
     * every other character advances pos by one.
     */
    private void updateLinePos(char ch) {
        switch (ch) {
        case '\n':
            line++;
            pos = 0;
            break;
        case '\r': break;
        default: pos++;
        }
    }

    /**
     * Only space, LF, CR and tab are skipped, so a form feed or other Unicode space between tokens
     * is an illegal character.
     */
    private boolean isWhiteSpace(char ch) {
        return ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t';
    }
}
