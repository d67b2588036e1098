// Stand-in for the app's REST back end (tests and the start command): images and documents the
// app uploads as multipart "image" parts (profile and banner pictures, payment signatures,
// customer documents, expense receipts), kept as files under target/standin-files (or
// -Dstandin.files) and served back by GET /files?name=... at the URL the answers give.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;

final class Uploads {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Store store;

    private Uploads(Store store) {
        this.store = store;
    }

    static void addRoutes(BackEnd.Routes routes, Store store) {
        Uploads uploads = new Uploads(store);
        routes.get("/files", Uploads::serve);
        routes.auth("/api/image-upload", Uploads::profileImage);
        routes.auth("/api/signature-image-upload", r -> uploaded(r, save(r, true)));
        routes.auth("/api/customers/add-cus-docs", r -> uploaded(r, save(r, true)));
        routes.auth("/api/customers/update-cus-docs", r -> uploads.addDocument(Agents.forOwner(store, r)));
        routes.auth("/api/customers/show-cus-docs", r -> uploads.documents(Agents.forOwner(store, r)));
        routes.auth("/api/customers/remove-cus-docs", r -> uploads.removeDocument(Agents.forOwner(store, r)));
    }

    private static Path folder() {
        return Paths.get(System.getProperty("standin.files", "target/standin-files"));
    }

    /** The URL this server serves a stored file at. */
    static String url(BackEnd.Request r, String name) {
        return name == null || name.isEmpty() ? "" : r.base + "files?name=" + name;
    }

    /**
     * Stores the "image" part under a new random name (keeping a short extension) and returns
     * the name; "" when there is none and it is optional, else 422.
     */
    static String save(BackEnd.Request r, boolean required) throws IOException {
        BackEnd.Upload upload = r.files.get("image");
        if (upload == null || upload.bytes.length == 0) {
            if (required) {
                throw new BackEnd.Refusal(422, "Choose an image to upload");
            }
            return "";
        }
        String extension = upload.fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? upload.fileName.substring(upload.fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
        byte[] id = new byte[12];
        RANDOM.nextBytes(id);
        StringBuilder name = new StringBuilder();
        for (byte b : id) {
            name.append(String.format("%02x", b));
        }
        name.append(extension);
        Files.createDirectories(folder());
        Files.write(folder().resolve(name.toString()), upload.bytes);
        return name.toString();
    }

    /** UploadImageResponse: status_code 1, image (the stored name) and image_url. */
    private static JsonObject uploaded(BackEnd.Request r, String name) {
        JsonObject o = BackEnd.status(1, "Image uploaded");
        o.addProperty("image", name);
        o.addProperty("image_url", url(r, name));
        return o;
    }

    /** GET /files?name=...: the stored file with a content type by its extension. */
    private static JsonElement serve(BackEnd.Request r) throws IOException {
        String name = r.query.getOrDefault("name", "");
        Path file = folder().resolve(name);
        if (!name.matches("[0-9a-f]+\\.[a-z0-9]{1,5}") || !Files.isRegularFile(file)) {
            throw new BackEnd.Refusal(404, "No such file");
        }
        r.file = Files.readAllBytes(file);
        String type = Files.probeContentType(file);
        r.fileType = type != null ? type : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        return null;
    }

    /** The profile or banner picture (type "profile"/"banner"): its URL goes into the profile. */
    private static JsonElement profileImage(BackEnd.Request r) throws IOException {
        String type = r.str("type").isEmpty() ? r.str("model_type") : r.str("type");
        if (!type.equals("profile") && !type.equals("banner")) {
            throw new BackEnd.Refusal(422, "type must be profile or banner");
        }
        String name = save(r, true);
        r.business.profile.addProperty(type.equals("profile") ? "profile_img" : "banner_img", url(r, name));
        r.business.profileVersion = r.business.bump();
        return uploaded(r, name);
    }

    /** A document of a saved customer: customer_id, Name and the image. */
    private JsonElement addDocument(BackEnd.Request r) throws IOException {
        Table.Row customer = Customers.customer(r, "customer_id");
        String name = save(r, true);
        addDocument(r.business, customer.id, r.str("Name"), name);
        return uploaded(r, name);
    }

    private void addDocument(Business b, int customerId, String title, String image) {
        JsonObject data = new JsonObject();
        data.addProperty("customer_id", customerId);
        data.addProperty("name", title.isEmpty() ? "Document" : title);
        data.addProperty("image", image);
        b.documents.add(store.nextId(), b.bump(), data);
    }

    /** GetDocumentResponse {data: [{id, name, documents_url}]} of the customer. */
    private JsonElement documents(BackEnd.Request r) {
        Table.Row customer = Customers.customer(r, "customer_id");
        takeSentDocuments(r.business, customer);
        JsonArray data = new JsonArray();
        for (Table.Row row : r.business.documents.live()) {
            if (row.num("customer_id") == customer.id) {
                JsonObject o = new JsonObject();
                o.addProperty("id", row.id);
                o.addProperty("name", row.str("name"));
                o.addProperty("documents_url", url(r, row.str("image")));
                data.add(o);
            }
        }
        JsonObject o = BackEnd.status(1, "");
        o.add("data", data);
        return o;
    }

    private JsonElement removeDocument(BackEnd.Request r) {
        Table.Row customer = Customers.customer(r, "customer_id");
        takeSentDocuments(r.business, customer);
        Table.Row row = r.business.documents.find(r.num("id"));
        if (row == null || row.num("customer_id") != customer.id) {
            throw new BackEnd.Refusal(404, "Document not found");
        }
        row.deleted = true;
        row.version = r.business.bump();
        return documents(r);
    }

    /**
     * The documents a new customer was sent with (docs_img_url [{image, name}], uploaded before by
     * add-cus-docs) join the customer's list once.
     */
    private void takeSentDocuments(Business b, Table.Row customer) {
        JsonElement sent = customer.data.get("docs_img_url");
        if (sent == null || !sent.isJsonArray()) {
            return;
        }
        for (JsonElement element : sent.getAsJsonArray()) {
            String image = element.isJsonObject() ? BackEnd.str(element.getAsJsonObject(), "image") : "";
            boolean known = image.isEmpty();
            for (Table.Row row : b.documents.since(0)) {
                known |= row.num("customer_id") == customer.id && row.str("image").equals(image);
            }
            if (!known) {
                addDocument(b, customer.id, BackEnd.str(element.getAsJsonObject(), "name"), image);
            }
        }
    }
}
