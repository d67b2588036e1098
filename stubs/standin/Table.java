// Stand-in for the app's REST back end (tests and the start command): one versioned table of a
// business (customers, products, rates, ...). Each row keeps the version of its last change, so a
// pull answers only the rows changed since the version the app sends.
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class Table {

    /** One stored row: its JSON as the app sees it (with "id"), its version and a delete mark. */
    public static final class Row {
        public int id;
        public int version;
        public boolean deleted;
        public JsonObject data;

        public int num(String key) {
            return data.has(key) && data.get(key).isJsonPrimitive() ? (int) data.get(key).getAsDouble() : 0;
        }

        public double dbl(String key) {
            return data.has(key) && data.get(key).isJsonPrimitive() ? data.get(key).getAsDouble() : 0;
        }

        public String str(String key) {
            return data.has(key) && data.get(key).isJsonPrimitive() ? data.get(key).getAsString() : "";
        }
    }

    private final List<Row> rows = new ArrayList<>();

    Row add(int id, int version, JsonObject data) {
        Row row = new Row();
        row.id = id;
        row.version = version;
        row.data = data;
        data.addProperty("id", id);
        rows.add(row);
        return row;
    }

    /** The row with this id if it is not deleted, else null. */
    public Row find(int id) {
        for (Row row : rows) {
            if (row.id == id && !row.deleted) {
                return row;
            }
        }
        return null;
    }

    /** Rows that are not deleted, in insertion order. */
    public List<Row> live() {
        List<Row> out = new ArrayList<>();
        for (Row row : rows) {
            if (!row.deleted) {
                out.add(row);
            }
        }
        return out;
    }

    /** Rows (deleted ones included) changed after the given version, oldest change first. */
    List<Row> since(int version) {
        List<Row> out = new ArrayList<>();
        for (Row row : rows) {
            if (row.version > version) {
                out.add(row);
            }
        }
        out.sort((a, b) -> a.version != b.version ? Integer.compare(a.version, b.version) : Integer.compare(a.id, b.id));
        return out;
    }
}
