// Stand-in for the host platform's query filter: a condition plus and/or groups, evaluated left to right.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** Appends the filter as one bracketed group and returns this filter. */
    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        for (Object[] nest : nests) {
            copy.nests.add(new Object[]{nest[0], ((QFilter) nest[1]).copy()});
        }
        return copy;
    }

    public String getProperty() {
        return property;
    }

    /** Whether the values that the lookup gives by property pass this filter. */
    public boolean test(Function<String, Object> values) {
        Object left = property.matches("\\d+") ? property : values.apply(property);
        boolean result = compare(left, cp, value);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(values);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private static boolean compare(Object left, String cp, Object right) {
        switch (cp) {
            case "=":
                return equal(left, right);
            case "!=":
            case "<>":
                return !equal(left, right);
            case "in":
                return values(right).stream().anyMatch(v -> equal(left, v));
            case "not in":
                return values(right).stream().noneMatch(v -> equal(left, v));
            case "like":
                return left != null && like(String.valueOf(right)).matcher(String.valueOf(left)).matches();
            case ">":
                return left != null && right != null && order(left, right) > 0;
            case ">=":
                return left != null && right != null && order(left, right) >= 0;
            case "<":
                return left != null && right != null && order(left, right) < 0;
            case "<=":
                return left != null && right != null && order(left, right) <= 0;
            default:
                throw new IllegalArgumentException("Unknown compare type " + cp);
        }
    }

    private static Collection<?> values(Object right) {
        if (right instanceof Collection) {
            return (Collection<?>) right;
        }
        return right instanceof Object[] ? Arrays.asList((Object[]) right) : Arrays.asList(right);
    }

    private static Pattern like(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    private static boolean equal(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return bool(a) == bool(b);
        }
        if (a instanceof Number || b instanceof Number || a instanceof Date || b instanceof Date) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            return x != null && y != null ? x.compareTo(y) == 0 : String.valueOf(a).equals(String.valueOf(b));
        }
        return String.valueOf(a).equals(String.valueOf(b));
    }

    private static int order(Object a, Object b) {
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        return x != null && y != null ? x.compareTo(y) : String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static boolean bool(Object o) {
        return o instanceof Boolean ? (Boolean) o : "1".equals(String.valueOf(o)) || "true".equalsIgnoreCase(String.valueOf(o));
    }

    private static BigDecimal number(Object o) {
        if (o instanceof Date) {
            return BigDecimal.valueOf(((Date) o).getTime());
        }
        try {
            return new BigDecimal(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The filter as text that {@link #parse(String)} reads back. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + literal(value));
        if (nests.isEmpty()) {
            return text.toString();
        }
        text.insert(0, "(").append(")");
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return text.toString();
    }

    private static String literal(Object value) {
        if (value instanceof Collection || value instanceof Object[]) {
            List<String> items = new ArrayList<>();
            values(value).forEach(v -> items.add(literal(v)));
            return "(" + String.join(", ", items) + ")";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    /** Reads back the text that {@link #toString()} writes. */
    public static QFilter parse(String text) {
        return new Parser(text).expression();
    }

    private static final class Parser {
        private final String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        QFilter expression() {
            QFilter filter = group();
            while (true) {
                String word = peekWord();
                if (!"and".equals(word) && !"or".equals(word)) {
                    return filter;
                }
                pos += word.length();
                filter = "and".equals(word) ? filter.and(group()) : filter.or(group());
            }
        }

        private QFilter group() {
            skip();
            if (text.charAt(pos) == '(') {
                pos++;
                QFilter filter = expression();
                skip();
                pos++;
                return filter;
            }
            String property = word();
            String cp = word();
            if ("not".equals(cp)) {
                cp = "not " + word();
            }
            return new QFilter(property, cp, literal());
        }

        private Object literal() {
            skip();
            char c = text.charAt(pos);
            if (c == '(') {
                pos++;
                List<Object> items = new ArrayList<>();
                skip();
                while (text.charAt(pos) != ')') {
                    items.add(literal());
                    skip();
                    if (text.charAt(pos) == ',') {
                        pos++;
                        skip();
                    }
                }
                pos++;
                return items;
            }
            if (c == '\'') {
                StringBuilder s = new StringBuilder();
                pos++;
                while (!(text.charAt(pos) == '\'' && !text.startsWith("''", pos))) {
                    s.append(text.charAt(pos));
                    pos += text.startsWith("''", pos) ? 2 : 1;
                }
                pos++;
                return s.toString();
            }
            String word = word();
            if ("null".equals(word)) {
                return null;
            }
            return "true".equals(word) || "false".equals(word) ? (Object) Boolean.valueOf(word) : new BigDecimal(word);
        }

        private String peekWord() {
            skip();
            int end = pos;
            while (end < text.length() && Character.isLetter(text.charAt(end))) {
                end++;
            }
            return text.substring(pos, end);
        }

        private String word() {
            skip();
            int start = pos;
            while (pos < text.length() && !Character.isWhitespace(text.charAt(pos)) && text.charAt(pos) != ')' && text.charAt(pos) != ',') {
                pos++;
            }
            return text.substring(start, pos);
        }

        private void skip() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }
    }
}
