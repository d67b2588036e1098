/*
 * Builds an HTML table from string arrays and styling fields, then loads it into this WebView.
 * Callers can stage rows with the static insert methods, drain them with the read methods, and
 * pass the arrays to setTitle and setContent. The setters only store values. Nothing appears until
 * build() is called, and each build() regenerates the whole page from the current fields.
 */
package com.cyrovia.cyrovia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Table drawn as HTML in a WebView. Rows are collected first through the static insert methods
 * and read back (which empties them) into setTitle/setContent; build() then shows the table.
 * The content is one flat array, filled row by row, with as many cells per row as there are titles.
 */
public class LegacyTableView extends WebView {

    /** Theme: header with the gradient and title colour set on the view. */
    public static final int CUSTOM = 1;
    /** Text alignment of titles or cells; left by default. */
    public static final int CENTER = 1;
    /** Title font; normal by default. */
    public static final int BOLD = 1;

    /**
     * These lists are static, so every LegacyTableView in the process shares them. The read
     * methods copy and then clear them, so each staged batch can be read only once.
     */
    private static final List<String> legacyTitle = new ArrayList<>();
    private static final List<String> legacyContent = new ArrayList<>();

    /**
     * These start as empty arrays rather than null. A build() before any setter draws an empty
     * header row and no body rows.
     */
    private String[] title = new String[0];
    private String[] content = new String[0];
    /**
     * theme, titleTextAlignment, contentTextAlignment and titleFont are only compared with 1
     * (CUSTOM, CENTER, BOLD). Zero or any other value gives the plain header, left alignment and
     * normal weight.
     */
    private int theme;
    private int titleTextAlignment;
    private int contentTextAlignment;
    private int titleFont;
    /**
     * Sizes and padding are written into the CSS as px values.
     */
    private int titleTextSize = 16;
    private int contentTextSize = 14;
    private int tablePadding = 4;
    /**
     * Colour strings go into the CSS exactly as given, for example "#ff8800". With both gradient
     * ends white, the custom header stays plain white.
     */
    private String headerGradientTop = "#ffffff";
    private String headerGradientBottom = "#ffffff";
    private String titleTextColor = "#000000";

    public LegacyTableView(Context context) {
        super(context);
    }

    public LegacyTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LegacyTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Titles are appended in argument order. A second call adds after the earlier titles rather
     * than replacing them.
     */
    public static void insertLegacyTitle(String... titles) {
        for (String t : titles) {
            legacyTitle.add(t);
        }
    }

    public static void insertLegacyContent(String... cells) {
        for (String cell : cells) {
            legacyContent.add(cell);
        }
    }

    /**
     * Returns a snapshot and then empties the list, so a second call with no new inserts returns
     * an empty array.
     */
    public static String[] readLegacyTitle() {
        String[] titles = legacyTitle.toArray(new String[0]);
        legacyTitle.clear();
        return titles;
    }

    public static String[] readLegacyContent() {
        String[] cells = legacyContent.toArray(new String[0]);
        legacyContent.clear();
        return cells;
    }

    /**
     * Stores the array reference itself. build() uses its length as the column count.
     */
    public void setTitle(String[] title) {
        this.title = title;
    }

    public void setContent(String[] content) {
        this.content = content;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public void setTitleTextAlignment(int alignment) {
        titleTextAlignment = alignment;
    }

    public void setContentTextAlignment(int alignment) {
        contentTextAlignment = alignment;
    }

    public void setTitleFont(int font) {
        titleFont = font;
    }

    public void setTitleTextSize(int size) {
        titleTextSize = size;
    }

    public void setContentTextSize(int size) {
        contentTextSize = size;
    }

    public void setTablePadding(int padding) {
        tablePadding = padding;
    }

    public void setHeaderBackgroundLinearGradientTOP(String color) {
        headerGradientTop = color;
    }

    public void setHeaderBackgroundLinearGradientBOTTOM(String color) {
        headerGradientBottom = color;
    }

    public void setTitleTextColor(String color) {
        titleTextColor = color;
    }

    public void build() {
        StringBuilder html = new StringBuilder();
        html.append("<html><head><meta charset=\"utf-8\"><style>")
                .append("table{border-collapse:collapse;}")
                .append("th,td{border:1px solid #cccccc;padding:").append(tablePadding).append("px 8px;white-space:nowrap;}")
                .append("th{font-size:").append(titleTextSize).append("px;")
                .append("text-align:").append(titleTextAlignment == CENTER ? "center" : "left").append(";")
                .append("font-weight:").append(titleFont == BOLD ? "bold" : "normal").append(";");
        // Only the custom theme adds the title colour and the top-to-bottom gradient to the th
        // rule.
        if (theme == CUSTOM) {
            html.append("color:").append(titleTextColor).append(";")
                    .append("background:linear-gradient(").append(headerGradientTop).append(",")
                    .append(headerGradientBottom).append(");");
        }
        // The leading brace closes the th rule that was left open above.
        html.append("}td{font-size:").append(contentTextSize).append("px;")
                .append("text-align:").append(contentTextAlignment == CENTER ? "center" : "left").append(";}")
                .append("</style></head><body><table><tr>");
        for (String t : title) {
            html.append("<th>").append(escape(t)).append("</th>");
        }
        html.append("</tr>");
        // The column count equals the number of titles, with a floor of 1 so the row step below
        // can never be 0. For example, 3 titles and 7 cells give rows of 3, 3 and 1 cells. With no
        // titles, each cell gets its own row.
        int columns = Math.max(1, title.length);
        for (int i = 0; i < content.length; i += columns) {
            html.append("<tr>");
            // The j < content.length test ends the last row early when the cells don't fill it, so
            // that row can be shorter than the header.
            for (int j = i; j < i + columns && j < content.length; j++) {
                html.append("<td>").append(escape(content[j])).append("</td>");
            }
            html.append("</tr>");
        }
        html.append("</table></body></html>");
        // Loads inline data with a null base URL. The text/html type and utf-8 encoding match the
        // meta tag in the head.
        loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
    }

    /**
     * A null cell becomes an empty string. Other text is HTML-encoded, so characters such as < and
     * & show as text, not markup.
     */
    private static String escape(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }
}
