// Stand-in for the app's REST back end (tests and the start command): the report files the app
// downloads (DownloadService saves "xls" as .xlsx, "pdf" and "txt"), written from rows of a
// report: a minimal xlsx (one sheet, inline strings), a PDF table (OpenPDF) or tab-separated text.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Sheets {

    private Sheets() {
    }

    /** Answers the request with the rows as a file of the type the app asks for ("xls", "pdf" or "txt"). */
    static void reply(BackEnd.Request r, String type, String title, List<Map<String, Object>> rows) throws IOException {
        if ("pdf".equals(type)) {
            r.file = pdf(title, rows);
            r.fileType = "application/pdf";
        } else if ("txt".equals(type)) {
            r.file = txt(rows);
            r.fileType = "text/plain; charset=utf-8";
        } else {
            r.file = xlsx(title, rows);
            r.fileType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        }
    }

    /**
     * One row per leaf of the JSON tree: an object's plain values are copied into each row made
     * from its first array of objects (a key already taken gets the array's name in front).
     */
    static List<Map<String, Object>> flatten(JsonArray items) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement item : items) {
            if (!item.isJsonObject()) {
                continue;
            }
            Map<String, Object> own = new LinkedHashMap<>();
            String nestedKey = null;
            for (Map.Entry<String, JsonElement> e : item.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    JsonPrimitive p = e.getValue().getAsJsonPrimitive();
                    own.put(e.getKey(), p.isNumber() ? (Object) p.getAsDouble() : p.getAsString());
                } else if (e.getValue().isJsonArray() && nestedKey == null && e.getValue().getAsJsonArray().size() > 0
                        && e.getValue().getAsJsonArray().get(0).isJsonObject()) {
                    nestedKey = e.getKey();
                }
            }
            if (nestedKey == null) {
                rows.add(own);
                continue;
            }
            for (Map<String, Object> child : flatten(item.getAsJsonObject().getAsJsonArray(nestedKey))) {
                Map<String, Object> row = new LinkedHashMap<>(own);
                for (Map.Entry<String, Object> e : child.entrySet()) {
                    row.put(own.containsKey(e.getKey()) ? nestedKey + " " + e.getKey() : e.getKey(), e.getValue());
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<String> columns(List<Map<String, Object>> rows) {
        Set<String> columns = new LinkedHashSet<>();
        for (Map<String, Object> row : rows) {
            columns.addAll(row.keySet());
        }
        return new ArrayList<>(columns);
    }

    private static String text(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value) && !((Double) value).isInfinite()) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? "" : String.valueOf(value);
    }

    static byte[] xlsx(String title, List<Map<String, Object>> rows) throws IOException {
        List<String> columns = columns(rows);
        StringBuilder sheet = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                + "<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><sheetData>");
        List<Object> header = new ArrayList<>(columns);
        sheetRow(sheet, 1, header);
        for (int i = 0; i < rows.size(); i++) {
            List<Object> cells = new ArrayList<>();
            for (String column : columns) {
                cells.add(rows.get(i).getOrDefault(column, ""));
            }
            sheetRow(sheet, i + 2, cells);
        }
        sheet.append("</sheetData></worksheet>");
        String name = escape(title.length() > 31 ? title.substring(0, 31) : title).replaceAll("[\\[\\]:*?/\\\\]", " ");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            entry(zip, "[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                    + "<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>"
                    + "<Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/>"
                    + "</Types>");
            entry(zip, "_rels/.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"xl/workbook.xml\"/>"
                    + "</Relationships>");
            entry(zip, "xl/workbook.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" "
                    + "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">"
                    + "<sheets><sheet name=\"" + (name.trim().isEmpty() ? "Report" : name) + "\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>");
            entry(zip, "xl/_rels/workbook.xml.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet\" Target=\"worksheets/sheet1.xml\"/>"
                    + "</Relationships>");
            entry(zip, "xl/worksheets/sheet1.xml", sheet.toString());
        }
        return bytes.toByteArray();
    }

    private static void sheetRow(StringBuilder sheet, int number, List<Object> cells) {
        sheet.append("<row r=\"").append(number).append("\">");
        for (int i = 0; i < cells.size(); i++) {
            String ref = column(i) + number;
            Object value = cells.get(i);
            if (value instanceof Number) {
                sheet.append("<c r=\"").append(ref).append("\"><v>").append(text(value)).append("</v></c>");
            } else {
                sheet.append("<c r=\"").append(ref).append("\" t=\"inlineStr\"><is><t xml:space=\"preserve\">")
                        .append(escape(text(value))).append("</t></is></c>");
            }
        }
        sheet.append("</row>");
    }

    /** Column letters: 0 -> A, 25 -> Z, 26 -> AA. */
    private static String column(int index) {
        String letters = "";
        for (int i = index + 1; i > 0; i = (i - 1) / 26) {
            letters = (char) ('A' + (i - 1) % 26) + letters;
        }
        return letters;
    }

    private static void entry(ZipOutputStream zip, String name, String content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String escape(String s) {
        return s.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "").replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }

    static byte[] pdf(String title, List<Map<String, Object>> rows) {
        List<String> columns = columns(rows);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Document document = new Document(columns.size() > 5 ? PageSize.A4.rotate() : PageSize.A4);
        PdfWriter.getInstance(document, bytes);
        document.open();
        document.add(new Paragraph(title + " (" + BackEnd.now() + ")"));
        if (columns.isEmpty()) {
            document.add(new Paragraph("No data"));
        } else {
            PdfPTable table = new PdfPTable(columns.size());
            table.setWidthPercentage(100);
            table.setHeaderRows(1);
            for (String column : columns) {
                table.addCell(column);
            }
            for (Map<String, Object> row : rows) {
                for (String column : columns) {
                    table.addCell(text(row.getOrDefault(column, "")));
                }
            }
            document.add(new Paragraph(" "));
            document.add(table);
        }
        document.close();
        return bytes.toByteArray();
    }

    static byte[] txt(List<Map<String, Object>> rows) {
        List<String> columns = columns(rows);
        StringBuilder text = new StringBuilder(String.join("\t", columns)).append('\n');
        for (Map<String, Object> row : rows) {
            List<String> cells = new ArrayList<>();
            for (String column : columns) {
                cells.add(text(row.getOrDefault(column, "")).replaceAll("[\\t\\r\\n]", " "));
            }
            text.append(String.join("\t", cells)).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
