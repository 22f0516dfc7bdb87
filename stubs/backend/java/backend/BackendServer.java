// Stand-in for the app's backend and its stickers and frames webservice (neither can be reached from here):
// a small HTTP server on 127.0.0.1 that keeps users, pictures, likes, comments, contests, stickers and frames
// in memory, seeded from stubs/backend/data.json, answers each "action" the app sends with the keys and
// messages the app reads, and serves the images whose URLs it hands out.
// Start it on its own: see README.md.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

public class BackendServer {

    public static final int DEFAULT_PORT = 8765;

    private final HttpServer server;
    private final String baseUrl;
    private final JSONObject data;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId = 1000;

    private BackendServer(int port, File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + port + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server with fresh state from the data file. */
    public static BackendServer start(int port, File dataFile) throws IOException, JSONException {
        return new BackendServer(port, dataFile);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/backend/data.json");
        start(port, dataFile);
        System.out.println("backend stand-in on http://127.0.0.1:" + port + "/ (Ctrl-C stops it)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        int status = 200;
        try {
            if (exchange.getRequestMethod().equals("GET") && path.startsWith("/images/")) {
                body = placeholder(path.substring("/images/".length()).replace(".png", ""));
                type = "image/png";
            } else if (exchange.getRequestMethod().equals("GET") && uploads.containsKey(path)) {
                body = uploads.get(path);
                type = "image/jpeg";
            } else if (exchange.getRequestMethod().equals("GET")) {
                status = 404;
                body = new byte[0];
            } else {
                String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject reply;
                synchronized (this) {
                    reply = answer(new JSONObject(request));
                }
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 400;
            body = ("{\"error\":\"" + e.getMessage().replace("\"", "'") + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(JSONObject request) throws JSONException {
        String action = request.optString("action");
        switch (action) {
            case "registerUser":
                return registerUser(request);
            case "getUserPictures":
                return getUserPictures(request.getString("user_id"));
            case "getUserPictureComments":
                return message(commentsOf(request.getString("picture_id")).length() > 0
                        ? "User comments found!" : "No comments found.");
            case "getPictureComments":
                return getPictureComments(request.getString("picture_id"));
            case "addUserPictureComments":
                return addComment(request);
            case "deleteUserComment":
                return deleteComment(request.getString("user_id"), request.getString("comment_id"));
            case "deleteUserPicture":
                return deletePicture(request.getString("user_id"), request.getString("picture_id"));
            case "addUserPictureLike":
                return addLike(request.getString("user_id"), request.getString("picture_id"));
            case "updateUserPictureLike":
                return updateLike(request.getString("user_id"), request.getString("picture_id"), request.getString("like_status"));
            case "updateUserPictureLikesCounters":
                return updateLikesCounter(request.getString("user_id"), request.getString("picture_id"), request.getInt("liked_counter"));
            case "updatePictureReportCount":
                return updateReportCount(request.getString("picture_id"), request.getInt("inappropriate_count"));
            case "getAllPreviousContestsWinners":
                return getWinners();
            case "getContestPictures":
                return getContestPictures(request.getString("user_id"));
            case "uploadUserPicture":
                return upload(request);
            case "getAllCategories":
                return getCategories();
            case "getPhotoFramesUrls":
                return getFrames();
            default:
                return message("Unknown action.");
        }
    }

    // ---- state helpers ----

    private static JSONObject message(String message) throws JSONException {
        return new JSONObject().put("Response", new JSONObject().put("message", message));
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static void remove(JSONArray array, JSONObject item) {
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) == item) {
                array.remove(i);
                return;
            }
        }
    }

    private JSONArray table(String name) throws JSONException {
        return data.getJSONArray(name);
    }

    private String image(String name) {
        return baseUrl + "images/" + name + ".png";
    }

    private String pictureUrl(JSONObject picture) {
        String upload = "/uploads/" + picture.optString("picture_id") + ".jpg";
        return uploads.containsKey(upload) ? baseUrl + upload.substring(1) : image("picture_" + picture.optString("picture_id"));
    }

    private JSONArray commentsOf(String pictureId) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray comments = table("comments");
        for (int i = 0; i < comments.length(); i++) {
            if (comments.getJSONObject(i).getString("picture_id").equals(pictureId)) {
                result.put(comments.getJSONObject(i));
            }
        }
        return result;
    }

    private JSONObject pictureJson(JSONObject picture) throws JSONException {
        return new JSONObject()
                .put("picture_id", picture.getString("picture_id"))
                .put("picture_url", pictureUrl(picture))
                .put("picture_thumb_url", pictureUrl(picture))
                .put("liked_counter", String.valueOf(picture.getInt("liked_counter")))
                .put("no_of_comments", String.valueOf(commentsOf(picture.getString("picture_id")).length()))
                .put("inappropriate_count", String.valueOf(picture.getInt("inappropriate_count")))
                .put("date_time_posted", picture.getString("date_time_posted"));
    }

    // ---- actions ----

    private JSONObject registerUser(JSONObject request) throws JSONException {
        String email = request.getString("email").trim();
        JSONObject user = find(table("users"), "email", email);
        if (user == null) {
            String id = String.valueOf(nextId++);
            user = new JSONObject().put("user_id", id).put("user_login_id", "2" + id).put("email", email)
                    .put("city", "").put("country", "");
            table("users").put(user);
        }
        user.put("name", request.getString("name")).put("mode", request.getString("mode"));
        JSONObject reply = message("User signed in successfully.");
        reply.put("User", new JSONObject(user.toString()).put("profile_picture_url", image("avatar_" + user.getString("user_id"))));
        return reply;
    }

    private JSONObject getUserPictures(String userId) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray pictures = table("pictures");
        for (int i = 0; i < pictures.length(); i++) {
            if (pictures.getJSONObject(i).getString("user_id").equals(userId)) {
                result.put(pictureJson(pictures.getJSONObject(i)));
            }
        }
        if (result.length() == 0) {
            return message("No pictures found.");
        }
        return message("User pictures found!").put("Pictures", result);
    }

    private JSONObject getPictureComments(String pictureId) throws JSONException {
        JSONArray comments = commentsOf(pictureId);
        if (comments.length() == 0) {
            return message("No comments found.");
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < comments.length(); i++) {
            JSONObject comment = comments.getJSONObject(i);
            JSONObject author = find(table("users"), "user_id", comment.getString("user_id"));
            result.put(new JSONObject()
                    .put("user_id", comment.getString("user_id"))
                    .put("user_login_id", author == null ? "" : author.getString("user_login_id"))
                    .put("name", author == null ? "" : author.getString("name"))
                    .put("mode", author == null ? "" : author.getString("mode"))
                    .put("comment_id", comment.getString("comment_id"))
                    .put("comment", comment.getString("comment"))
                    .put("comment_date_time", comment.getString("comment_date_time")));
        }
        return message("Picture comments found!").put("Comments", result);
    }

    private JSONObject addComment(JSONObject request) throws JSONException {
        if (find(table("pictures"), "picture_id", request.getString("picture_id")) == null) {
            return message("Picture not found.");
        }
        table("comments").put(new JSONObject()
                .put("comment_id", String.valueOf(nextId++))
                .put("picture_id", request.getString("picture_id"))
                .put("user_id", request.getString("user_id"))
                .put("comment", request.getString("comment"))
                .put("comment_date_time", request.getString("comment_date_time")));
        return message("User commment on picture added successfully.");
    }

    private JSONObject deleteComment(String userId, String commentId) throws JSONException {
        JSONObject comment = find(table("comments"), "comment_id", commentId);
        if (comment == null || !comment.getString("user_id").equals(userId)) {
            return message("Comment not found.");
        }
        remove(table("comments"), comment);
        return message("User comment deleted successfully.");
    }

    private JSONObject deletePicture(String userId, String pictureId) throws JSONException {
        JSONObject picture = find(table("pictures"), "picture_id", pictureId);
        if (picture == null || !picture.getString("user_id").equals(userId)) {
            return message("Picture not found.");
        }
        remove(table("pictures"), picture);
        return message("User picture deleted successfully.");
    }

    private JSONObject likeOf(String userId, String pictureId) throws JSONException {
        JSONArray likes = table("likes");
        for (int i = 0; i < likes.length(); i++) {
            JSONObject like = likes.getJSONObject(i);
            if (like.getString("user_id").equals(userId) && like.getString("picture_id").equals(pictureId)) {
                return like;
            }
        }
        return null;
    }

    /** Records the like; the picture's counter is set by the app's following counters call. */
    private JSONObject addLike(String userId, String pictureId) throws JSONException {
        JSONObject picture = find(table("pictures"), "picture_id", pictureId);
        if (picture == null) {
            return message("Picture not found.");
        }
        JSONObject like = likeOf(userId, pictureId);
        if (like == null) {
            table("likes").put(new JSONObject().put("user_id", userId).put("picture_id", pictureId).put("like_status", "1"));
        } else {
            like.put("like_status", "1");
        }
        JSONObject reply = message("User picture like information added successfully.");
        reply.getJSONObject("Response").put("liked_counter", String.valueOf(picture.getInt("liked_counter")));
        return reply;
    }

    private JSONObject updateLike(String userId, String pictureId, String status) throws JSONException {
        JSONObject picture = find(table("pictures"), "picture_id", pictureId);
        JSONObject like = likeOf(userId, pictureId);
        if (picture == null || like == null) {
            return message("Like information not found.");
        }
        like.put("like_status", status);
        JSONObject reply = message("User picture like information updated successfully.");
        reply.getJSONObject("Response").put("like_counter", String.valueOf(picture.getInt("liked_counter")));
        return reply;
    }

    private JSONObject updateLikesCounter(String ownerId, String pictureId, int counter) throws JSONException {
        JSONObject picture = find(table("pictures"), "picture_id", pictureId);
        if (picture == null || !picture.getString("user_id").equals(ownerId)) {
            return message("Picture not found.");
        }
        picture.put("liked_counter", Math.max(0, counter));
        return message("User picture found and updated successfully.");
    }

    private JSONObject updateReportCount(String pictureId, int count) throws JSONException {
        JSONObject picture = find(table("pictures"), "picture_id", pictureId);
        if (picture == null) {
            return message("Picture not found.");
        }
        picture.put("inappropriate_count", count);
        return message("Picture inappropriate count updated successfully.");
    }

    private JSONObject getWinners() throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray contests = table("contests");
        for (int i = 0; i < contests.length(); i++) {
            JSONObject contest = contests.getJSONObject(i);
            JSONObject picture = find(table("pictures"), "picture_id", contest.optString("winner_picture_id"));
            JSONObject user = picture == null ? null : find(table("users"), "user_id", picture.getString("user_id"));
            if (user != null) {
                result.put(new JSONObject()
                        .put("contest_id", contest.getString("contest_id"))
                        .put("contest_name", contest.getString("contest_name"))
                        .put("contest_date", contest.getString("contest_date"))
                        .put("user_name", user.getString("name"))
                        .put("user_login_id", user.getString("user_login_id"))
                        .put("mode", user.getString("mode"))
                        .put("picture_url", pictureUrl(picture)));
            }
        }
        if (result.length() == 0) {
            return message("No previous contest winners found.");
        }
        return message("Previous picture contest winners information found.").put("Winners", result);
    }

    private JSONObject getContestPictures(String userId) throws JSONException {
        JSONObject current = find(table("contests"), "current", "true");
        if (current == null) {
            return message("No contest is running.");
        }
        JSONArray result = new JSONArray();
        JSONArray pictures = table("pictures");
        for (int i = 0; i < pictures.length(); i++) {
            JSONObject picture = pictures.getJSONObject(i);
            JSONObject owner = find(table("users"), "user_id", picture.getString("user_id"));
            if (picture.getString("contest_id").equals(current.getString("contest_id")) && owner != null) {
                JSONObject like = likeOf(userId, picture.getString("picture_id"));
                result.put(pictureJson(picture)
                        .put("user_id", owner.getString("user_id"))
                        .put("name", owner.getString("name"))
                        .put("mode", owner.getString("mode"))
                        .put("user_login_id", owner.getString("user_login_id"))
                        .put("like_status", like == null ? "0" : like.getString("like_status")));
            }
        }
        return message("Contest pictures found!").put("contest_id", current.getString("contest_id")).put("Pictures", result);
    }

    private JSONObject upload(JSONObject request) throws JSONException {
        if (find(table("users"), "user_id", request.getString("user_id")) == null) {
            return message("User not found.");
        }
        byte[] jpeg;
        try {
            jpeg = Base64.getDecoder().decode(request.getString("picture"));
        } catch (IllegalArgumentException e) {
            return message("The picture could not be read.");
        }
        String id = String.valueOf(nextId++);
        uploads.put("/uploads/" + id + ".jpg", jpeg);
        table("pictures").put(new JSONObject()
                .put("picture_id", id)
                .put("user_id", request.getString("user_id"))
                .put("contest_id", request.optString("contest_id"))
                .put("liked_counter", 0)
                .put("inappropriate_count", 0)
                .put("date_time_posted", request.getString("date_time_posted")));
        return message("User picture uploaded successfully.");
    }

    private JSONObject getCategories() throws JSONException {
        JSONObject categories = new JSONObject();
        JSONObject stickers = data.getJSONObject("stickers");
        for (Iterator<String> keys = stickers.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray urls = new JSONArray();
            for (int i = 0; i < stickers.getJSONArray(key).length(); i++) {
                urls.put(image(stickers.getJSONArray(key).getString(i)));
            }
            categories.put(key, urls);
        }
        return new JSONObject().put("Categories", categories);
    }

    private JSONObject getFrames() throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray frames = data.getJSONArray("frames");
        for (int i = 0; i < frames.length(); i++) {
            result.put(new JSONObject().put("URL", image(frames.getString(i))));
        }
        return new JSONObject().put("Return", result);
    }

    /** A plain placeholder: a solid shape whose colour follows the name, transparent around it. */
    private static byte[] placeholder(String name) throws IOException {
        boolean frame = name.startsWith("frame"), picture = name.startsWith("picture");
        int size = picture ? 240 : 96;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(Math.floorMod(name.hashCode() * 0x9E3779B1, 360) / 360f, 0.7f, 0.9f));
        if (picture) {
            g.fillRect(0, 0, size, size);
        } else if (frame) {
            g.fillRect(0, 0, size, size);
            g.setComposite(java.awt.AlphaComposite.Clear);
            g.fillRect(size / 8, size / 8, size * 3 / 4, size * 3 / 4);
        } else {
            g.fillOval(4, 4, size - 8, size - 8);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
