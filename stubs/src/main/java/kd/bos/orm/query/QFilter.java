/*
 * Stand-in for the host platform's class of this name: a condition "property operator value"
 * evaluated on each row of the in-memory store. Conditions chained with and/or are evaluated left
 * to right, and a chained filter may itself be a chain. A dotted property walks referenced
 * objects; a referenced object compares by its id; numbers, booleans, chars and strings compare by
 * value, so '1', "1" and 1 are equal. An unset basedata field, or its id, compares as the empty
 * key " ", as the platform keeps it.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;

public class QFilter {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property.trim();
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean match(DynamicObject row) {
        boolean result = matchSelf(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).match(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean matchSelf(DynamicObject row) {
        Object actual = actual(row);
        switch (cp) {
            case "=":
                return compare(actual, value) == 0;
            case "!=":
            case "<>":
                return compare(actual, value) != 0;
            case "in":
                return values().stream().anyMatch(it -> compare(actual, it) == 0);
            case "not in":
                return values().stream().noneMatch(it -> compare(actual, it) == 0);
            case "like":
                String regex = Arrays.stream(String.valueOf(value).split("%", -1))
                        .map(Pattern::quote).reduce((a, b) -> a + ".*" + b).orElse("");
                return actual != null && Pattern.matches(regex, String.valueOf(normalize(actual)));
            case ">=":
                return actual != null && compare(actual, value) >= 0;
            case "<=":
                return actual != null && compare(actual, value) <= 0;
            case ">":
                return actual != null && compare(actual, value) > 0;
            case "<":
                return actual != null && compare(actual, value) < 0;
            default:
                throw new IllegalArgumentException("unknown operator " + cp);
        }
    }

    /**
     * The row's value; an unset basedata field, or its id, reads as the empty key " ".
     */
    private Object actual(DynamicObject row) {
        Object actual = row.get(property);
        String field = property.toLowerCase(Locale.ROOT).endsWith(".id") ? property.substring(0, property.length() - 3) : property;
        boolean basedata = row.getDataEntityType() != null && row.getDataEntityType().getProperty(field) instanceof BasedataProp;
        return actual == null && basedata ? " " : actual;
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return value == null ? new ArrayList<>() : Arrays.asList(value);
    }

    /**
     * Orders two values the way the store compares them; used for filters and for sorting.
     */
    public static int compare(Object left, Object right) {
        Object a = normalize(left);
        Object b = normalize(right);
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            BigDecimal x = toNumber(a);
            BigDecimal y = toNumber(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return normalize(((DynamicObject) value).get("id"));
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof java.util.Date) {
            return new BigDecimal(((java.util.Date) value).getTime());
        }
        return value instanceof Character ? value.toString() : value;
    }

    private static BigDecimal toNumber(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String toSerializedString() {
        try {
            return MAPPER.writeValueAsString(toMap());
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("property", property);
        map.put("cp", cp);
        map.put("value", value instanceof Collection || value instanceof Object[] ? values() : normalize(value));
        List<Object> chained = new ArrayList<>();
        nests.forEach(nest -> chained.add(Arrays.asList(nest[0], ((QFilter) nest[1]).toMap())));
        map.put("nests", chained);
        return map;
    }

    public static QFilter fromSerializedString(String text) {
        try {
            return fromMap(MAPPER.readValue(text, Map.class));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static QFilter fromMap(Map<String, Object> map) {
        QFilter filter = new QFilter((String) map.get("property"), (String) map.get("cp"), map.get("value"));
        for (Object nest : (List<Object>) map.get("nests")) {
            List<Object> pair = (List<Object>) nest;
            filter.nests.add(new Object[]{pair.get(0), fromMap((Map<String, Object>) pair.get(1))});
        }
        return filter;
    }
}
