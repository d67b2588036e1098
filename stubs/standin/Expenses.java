// Stand-in for the app's REST back end (tests and the start command): the business's expenses,
// added with an optional receipt image (multipart), listed page by page with text, category and
// date filters and their sums (or as an xlsx file with excel 1), deleted, and the categories
// offered when adding one.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Expenses {

    /** Expenses per page of the index (?page=N). */
    static final int PAGE_SIZE = 20;

    /** Offered before the categories used so far; "Other" (last) lets the user type a new one. */
    private static final List<String> CATEGORIES = Arrays.asList("Salary", "Rent", "Electricity", "Fuel", "Travel",
            "Stationery");

    private final Store store;

    private Expenses(Store store) {
        this.store = store;
    }

    static void addRoutes(BackEnd.Routes routes, Store store) {
        Expenses expenses = new Expenses(store);
        routes.auth("/api/users/expense/categories", Expenses::categories);
        routes.auth("/api/users/expense/with-image-add", expenses::add);
        routes.auth("/api/users/expense/index", Expenses::index);
        routes.auth("/api/users/expense/delete", Expenses::delete);
    }

    private static JsonElement categories(BackEnd.Request r) {
        Set<String> names = new LinkedHashSet<>(CATEGORIES);
        for (Table.Row row : r.business.expenses.live()) {
            names.add(row.str("category"));
        }
        names.remove("Other");
        JsonArray data = new JsonArray();
        names.forEach(data::add);
        data.add("Other");
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** Multipart amount, date (yyyy-MM-dd HH:mm:ss), category, comment, record_timestamp and an optional "image". */
    private JsonElement add(BackEnd.Request r) throws IOException {
        double amount = BackEnd.dbl(r.obj(), "amount");
        if (amount <= 0) {
            throw new BackEnd.Refusal(422, "Enter the amount");
        }
        if (r.str("category").isEmpty()) {
            throw new BackEnd.Refusal(422, "Choose the expense type");
        }
        Business b = r.business;
        JsonObject data = new JsonObject();
        data.addProperty("category", r.str("category"));
        data.addProperty("amount", amount);
        data.addProperty("date", r.str("date").matches("\\d{4}-\\d{2}-\\d{2}.*") ? r.str("date") : BackEnd.now());
        data.addProperty("comment", r.str("comment"));
        data.addProperty("image", Uploads.save(r, false));
        data.addProperty("record_timestamp", r.str("record_timestamp").isEmpty() ? BackEnd.now() : r.str("record_timestamp"));
        Table.Row row = b.expenses.add(store.nextId(), b.bump(), data);
        JsonObject expense = shown(r, row);
        expense.addProperty("amount", amount);
        JsonArray list = new JsonArray();
        list.add(expense);
        JsonObject o = BackEnd.status(1, "Expense added");
        o.add("data", list);
        o.add("meta", BackEnd.meta(b.version));
        return o;
    }

    /** ExpenseServer: id, date, amount (as text), category, comment, image_url. */
    private static JsonObject shown(BackEnd.Request r, Table.Row row) {
        JsonObject o = new JsonObject();
        o.addProperty("id", row.id);
        o.addProperty("date", row.str("date"));
        o.addProperty("amount", row.str("amount"));
        o.addProperty("category", row.str("category"));
        o.addProperty("comment", row.str("comment"));
        o.addProperty("image_url", Uploads.url(r, row.str("image")));
        return o;
    }

    /**
     * Newest first, filtered by search (category or comment), category_search and from_date..to_date;
     * categories = sums per category of the date range, total_amount = all expenses, range_amount =
     * the filtered ones. With excel 1 the filtered expenses come as an xlsx file.
     */
    private static JsonElement index(BackEnd.Request r) throws IOException {
        String search = r.str("search").toLowerCase();
        String category = r.str("category_search");
        String from = Statuses.day(r.str("from_date"));
        String to = Statuses.day(r.str("to_date"));
        List<Table.Row> rows = new ArrayList<>();
        Map<String, Double> perCategory = new LinkedHashMap<>();
        double total = 0;
        double range = 0;
        for (Table.Row row : r.business.expenses.live()) {
            total += row.dbl("amount");
            String date = Statuses.day(row.str("date"));
            if ((!from.isEmpty() && date.compareTo(from) < 0) || (!to.isEmpty() && date.compareTo(to) > 0)) {
                continue;
            }
            perCategory.merge(row.str("category"), row.dbl("amount"), Double::sum);
            if ((category.isEmpty() || row.str("category").equalsIgnoreCase(category))
                    && (search.isEmpty() || (row.str("category") + " " + row.str("comment")).toLowerCase().contains(search))) {
                rows.add(row);
                range += row.dbl("amount");
            }
        }
        rows.sort((a, b) -> b.str("date").compareTo(a.str("date")));
        JsonArray data = new JsonArray();
        int page = Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1")));
        boolean excel = r.num("excel") == 1;
        for (int i = excel ? 0 : (page - 1) * PAGE_SIZE; i < (excel ? rows.size() : Math.min(rows.size(), page * PAGE_SIZE)); i++) {
            data.add(shown(r, rows.get(i)));
        }
        if (excel) {
            Sheets.reply(r, "xls", "Expenses", Sheets.flatten(data));
            return null;
        }
        JsonArray categories = new JsonArray();
        for (Map.Entry<String, Double> e : perCategory.entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("category", e.getKey());
            c.addProperty("amount", Math.round(e.getValue() * 100) / 100.0);
            categories.add(c);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.add("categories", categories);
        o.addProperty("current_page", page);
        o.addProperty("last_page", Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        o.addProperty("total_amount", Math.round(total * 100) / 100.0);
        o.addProperty("range_amount", Math.round(range * 100) / 100.0);
        return o;
    }

    private static JsonElement delete(BackEnd.Request r) {
        Table.Row row = r.business.expenses.find(r.num("id"));
        if (row == null) {
            throw new BackEnd.Refusal(404, "Expense not found");
        }
        row.deleted = true;
        row.version = r.business.bump();
        return BackEnd.status(1, "Expense deleted");
    }
}
