// Stand-in for the host platform's query filter: a condition plus and/or groups, evaluated left to right.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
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

    /**
     * Only =, !=, in, like, >= and <= are known here, so other compare types the platform's filter
     * takes, such as > or < or not in, throw IllegalArgumentException in this stub.
     */
    private static boolean compare(Object left, String cp, Object right) {
        switch (cp) {
            case "=":
                return equal(left, right);
            case "!=":
                return !equal(left, right);
            case "in":
                return values(right).stream().anyMatch(v -> equal(left, v));
            case "like":
                return left != null && like(String.valueOf(right)).matcher(String.valueOf(left)).matches();
            case ">=":
                return left != null && right != null && order(left, right) >= 0;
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

    /** The condition as text that {@link #parse(String)} reads back; the data set filters take one "in" or "like" condition on text. */
    @Override
    public String toString() {
        return property + " " + cp + " " + literal(value);
    }

    private static String literal(Object value) {
        if (value instanceof Collection) {
            List<String> items = new ArrayList<>();
            ((Collection<?>) value).forEach(v -> items.add(literal(v)));
            return "(" + String.join(", ", items) + ")";
        }
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /** Reads back the text that {@link #toString()} writes. */
    public static QFilter parse(String text) {
        String[] parts = text.split(" ", 3);
        List<String> items = new ArrayList<>();
        Matcher matcher = Pattern.compile("'((?:[^']|'')*)'").matcher(parts[2]);
        while (matcher.find()) {
            items.add(matcher.group(1).replace("''", "'"));
        }
        return new QFilter(parts[0], parts[1], parts[2].startsWith("(") ? items : items.get(0));
    }
}
