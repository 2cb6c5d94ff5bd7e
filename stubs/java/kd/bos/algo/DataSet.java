// Stand-in for the host platform's data set: query rows in memory, with copy, filter and inner join.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;

public class DataSet implements AutoCloseable {
    private final List<Map<String, Object>> rows;
    private int next;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    public DataSet copy() {
        return new DataSet(new ArrayList<>(rows));
    }

    /** The rows that pass a condition written by QFilter.toString(). */
    public DataSet filter(String condition) {
        QFilter filter = QFilter.parse(condition);
        return new DataSet(rows.stream().filter(row -> filter.test(row::get)).collect(Collectors.toList()));
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public boolean hasNext() {
        return next < rows.size();
    }

    public Row next() {
        return new Row(rows.get(next++));
    }

    @Override
    public void close() {
        next = rows.size();
    }

    public JoinDataSet join(DataSet right) {
        return new JoinDataSet(this, right);
    }

    /** An inner join on every pair given to on(), keeping the selected names (left side first). */
    public static class JoinDataSet {
        private final DataSet left;
        private final DataSet right;
        private final List<String[]> pairs = new ArrayList<>();
        private String[] names;

        JoinDataSet(DataSet left, DataSet right) {
            this.left = left;
            this.right = right;
        }

        public JoinDataSet on(String leftField, String rightField) {
            pairs.add(new String[]{leftField, rightField});
            return this;
        }

        public JoinDataSet select(String[] names) {
            this.names = names;
            return this;
        }

        public DataSet finish() {
            List<Map<String, Object>> joined = new ArrayList<>();
            for (Map<String, Object> l : left.rows) {
                for (Map<String, Object> r : right.rows) {
                    if (pairs.stream().allMatch(p -> String.valueOf(l.get(p[0])).equals(String.valueOf(r.get(p[1]))))) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        for (String name : names) {
                            row.put(name, l.containsKey(name) ? l.get(name) : r.get(name));
                        }
                        joined.add(row);
                    }
                }
            }
            return new DataSet(joined);
        }
    }
}
