// Stands in for the app's REST server (retrofit/Api, server/BetterGuideAPI): accounts, profiles,
// uploaded images, saved voice-analysis results and history, journey search and import, in memory.
package com.briririx.betterguide.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    private static final String API = "/dev/healthnavigation/activation/better_guide/API_V2/";
    private static final String UPLOADS = "/uploads/";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;

    // account by e-mail: email, password, name, gender, image, unique_id, status
    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    // profile by profile_id: profile_id, user_unique_id, name, gender, image, email
    private final Map<String, Map<String, String>> profiles = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    // one report per api_saveResult: profile_id, user_unique_id and its entries (type, name, value, date, time)
    private final List<Map<String, Object>> reports = new ArrayList<>();
    // journeys found by api_search_item and handed out by api_import_item, by item_id
    private final Map<String, Map<String, Object>> journeys = new LinkedHashMap<>();
    private int lastProfileId = 0;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        addJourney("1", "Calm Evening", "A slow wind-down for the end of the day.", "432", 300, "396", 300);
        addJourney("2", "Morning Focus", "Wakes up attention before work.", "528", 240, "741", 240);
        addJourney("3", "Deep Sleep", "A sweep into sleep.", "174,111", 600, "111", 600);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("BetterGuide backend stand-in at " + backend.getBaseUrl());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(UPLOADS)
                    && uploads.containsKey(path.substring(UPLOADS.length()))) {
                String type = URLConnection.guessContentTypeFromName(path);
                send(exchange, 200, type != null ? type : "application/octet-stream", uploads.get(path.substring(UPLOADS.length())));
                return;
            }
            Map<String, Object> reply = null;
            if ("POST".equals(exchange.getRequestMethod()) && path.startsWith(API)) {
                byte[] body = readAll(exchange.getRequestBody());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                String call = path.substring(API.length());
                if (call.equals("fileUpload/upload_file")) {
                    reply = uploadFile(type, body);
                } else {
                    reply = route(call, parseForm(new String(body, StandardCharsets.UTF_8)));
                }
            }
            if (reply == null) {
                send(exchange, 404, "application/json; charset=utf-8", json(reply("message", "Not found")));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", json(reply));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8", json(reply("message", String.valueOf(e))));
        }
    }

    private Map<String, Object> route(String call, Map<String, String> form) {
        switch (call) {
            case "users/api_login": return login(form);
            case "users/api_registration": return registration(form);
            case "users/api_forgotPassword": return forgotPassword(form);
            case "profile/api_createProfile": return createProfile(form);
            case "Profile/api_editProfile": return editProfile(form);
            case "profile/delete_profile": return deleteProfile(form);
            case "Profile_items/api_search_item": return searchItem(form);
            case "Profile_items/api_import_item": return importItem(form);
            case "patient_report/api_saveResult": return saveResult(form);
            case "patient_report/api_viewHistory": return history(form, null);
            case "patient_report/api_sortHistory": return history(form, value(form, "name"));
            case "Profile/get_report_count": return reply("message", "success", "report_count", String.valueOf(reportsOf(form).size()));
            default: return null;
        }
    }

    private Map<String, Object> login(Map<String, String> form) {
        String email = value(form, "email");
        String password = value(form, "password");
        String emailError = email.isEmpty() ? "The Email ID field is required." : email.contains("@") ? "" : "The Email ID field must contain a valid email address.";
        String passwordError = password.isEmpty() ? "The Password field is required." : "";
        if (!emailError.isEmpty() || !passwordError.isEmpty()) {
            return reply("message", "failed", "validation_errors", reply("email", emailError, "password", passwordError));
        }
        Map<String, String> account = accounts.get(email.toLowerCase());
        if (account == null || !account.get("password").equals(password)) {
            return reply("message", "Incorrect Email ID or Password");
        }
        return loginReply(account);
    }

    // Carries no "key": this stand-in activates no account.
    private Map<String, Object> loginReply(Map<String, String> account) {
        Map<String, Object> reply = reply("message", "success", "status", account.get("status"),
                "unique_id", account.get("unique_id"), "name", account.get("name"), "email", account.get("email"),
                "gender", account.get("gender"), "image", imageUrl(account.get("image")));
        reply.put("profile", profilesOf(account.get("unique_id")));
        return reply;
    }

    private Map<String, Object> registration(Map<String, String> form) {
        String email = value(form, "email");
        String password = value(form, "password");
        Map<String, Object> errors = new LinkedHashMap<>();
        if (email.isEmpty() || !email.contains("@")) {
            errors.put("email", "Please enter a valid Email ID.");
        } else if (accounts.containsKey(email.toLowerCase())) {
            errors.put("email", "This Email ID is already registered.");
        }
        if (password.isEmpty()) {
            errors.put("password", "The Password field is required.");
        } else if (!password.equals(value(form, "confirm_password"))) {
            errors.put("password", "The Password and Confirm Password fields do not match.");
        }
        if (!errors.isEmpty()) {
            return reply("message", "failed", "validation_errors", errors);
        }
        Map<String, String> account = new LinkedHashMap<>();
        account.put("email", email);
        account.put("password", password);
        account.put("name", value(form, "name"));
        account.put("gender", value(form, "gender"));
        account.put("image", value(form, "image"));
        account.put("unique_id", UUID.randomUUID().toString());
        account.put("status", "inactive");
        accounts.put(email.toLowerCase(), account);
        addProfile(account, account.get("name"), account.get("gender"), account.get("image"));
        return loginReply(account);
    }

    private Map<String, Object> forgotPassword(Map<String, String> form) {
        Map<String, String> account = accounts.get(value(form, "email").toLowerCase());
        if (account == null) {
            return reply("message", "No account is registered with this Email ID.");
        }
        if (value(form, "password").isEmpty()) {
            return reply("message", "The Password field is required.");
        }
        account.put("password", value(form, "password"));
        return reply("message", "success");
    }

    private Map<String, Object> createProfile(Map<String, String> form) {
        Map<String, String> account = accountOf(value(form, "unique_id"));
        if (account == null) {
            return reply("message", "failed", "validation_errors", "<p>No account has this unique id.</p>");
        }
        if (value(form, "name").isEmpty()) {
            return reply("message", "failed", "validation_errors", "<p>The Name field is required.</p>");
        }
        Map<String, String> profile = addProfile(account, value(form, "name"), value(form, "gender"), value(form, "image"));
        return reply("message", "success", "profile_id", profile.get("profile_id"), "name", profile.get("name"),
                "gender", profile.get("gender"), "image", imageUrl(profile.get("image")),
                "unique_id", profile.get("user_unique_id"), "email", profile.get("email"));
    }

    private Map<String, Object> editProfile(Map<String, String> form) {
        Map<String, String> profile = profiles.get(value(form, "profile_id"));
        if (profile == null || !profile.get("user_unique_id").equals(value(form, "unique_id"))) {
            return reply("message", "failed", "validation_errors", "<p>No such profile for this account.</p>");
        }
        if (!uploads.containsKey(value(form, "image"))) {
            return reply("message", "failed", "validation_errors", "<p>The image was not uploaded.</p>");
        }
        profile.put("image", value(form, "image"));
        return reply("message", "success", "profile_id", profile.get("profile_id"), "image", imageUrl(profile.get("image")));
    }

    private Map<String, Object> deleteProfile(Map<String, String> form) {
        String uniqueId = value(form, "unique_id");
        Map<String, String> profile = profiles.get(value(form, "profile_id"));
        if (profile == null || !profile.get("user_unique_id").equals(uniqueId)) {
            return reply("message", "failed", "validation_errors", reply(
                    "profile_id", profile == null ? "profile id: there is no such profile." : "profile id: it is not one of this account's profiles.",
                    "unique_id", accountOf(uniqueId) == null ? "unique id: there is no such account." : ""));
        }
        profiles.remove(profile.get("profile_id"));
        return reply("message", "success", "profile", profilesOf(uniqueId));
    }

    private Map<String, Object> uploadFile(String contentType, byte[] body) {
        String boundary = contentType == null || !contentType.contains("boundary=") ? null
                : contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        if (boundary != null) {
            byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            // a CRLF in front lets the first delimiter be found like the others
            byte[] data = concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), body);
            int start = indexOf(data, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length + 2;
                int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                int next = headersEnd < 0 ? -1 : indexOf(data, delimiter, headersEnd + 4);
                if (next < 0) {
                    break;
                }
                String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
                int nameAt = headers.indexOf("filename=\"");
                if (nameAt >= 0) {
                    String original = headers.substring(nameAt + 10, headers.indexOf('"', nameAt + 10));
                    String filename = UUID.randomUUID().toString().replace("-", "")
                            + (original.contains(".") ? original.substring(original.lastIndexOf('.')) : ".jpg");
                    byte[] file = new byte[next - headersEnd - 4];
                    System.arraycopy(data, headersEnd + 4, file, 0, file.length);
                    uploads.put(filename, file);
                    return reply("message", "success", "filename", filename);
                }
                start = next;
            }
        }
        return reply("message", "failed", "validation_errors", "<p>No file was uploaded.</p>");
    }

    private Map<String, Object> searchItem(Map<String, String> form) {
        String search = value(form, "search").toLowerCase();
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> journey : journeys.values()) {
            if (!search.isEmpty() && ((String) journey.get("title")).toLowerCase().contains(search)) {
                items.add(reply("item_id", journey.get("item_id"), "title", journey.get("title"), "description", journey.get("description")));
            }
        }
        return reply("message", "success", "items", items);
    }

    private Map<String, Object> importItem(Map<String, String> form) {
        Map<String, Object> journey = journeys.get(value(form, "item_id"));
        if (journey == null) {
            return reply("message", "failed", "validation_errors", "<p>There is no such item.</p>");
        }
        return reply("message", "success", "journey", reply("journeyId", journey.get("item_id"), "journeyName", journey.get("title"),
                "description", journey.get("description"), "isCustom", true, "phases", journey.get("phases")));
    }

    private Map<String, Object> saveResult(Map<String, String> form) {
        if (!profiles.containsKey(value(form, "profile_id"))) {
            return reply("message", "failed", "validation_errors", "<p>There is no such profile.</p>");
        }
        List<Map<String, String>> entries = new ArrayList<>();
        for (int i = 0; form.containsKey("voiceAnalysis[" + i + "][name]"); i++) {
            Map<String, String> entry = new LinkedHashMap<>();
            for (String key : new String[] {"type", "name", "value", "date", "time"}) {
                entry.put(key, value(form, "voiceAnalysis[" + i + "][" + key + "]"));
            }
            entries.add(entry);
        }
        if (entries.isEmpty()) {
            return reply("message", "failed", "validation_errors", "<p>The voiceAnalysis field is required.</p>");
        }
        reports.add(reply("profile_id", value(form, "profile_id"), "user_unique_id", value(form, "user_unique_id"), "entries", entries));
        return reply("message", "success");
    }

    // The profile's saved entries, newest report first; only those named `name` when it is given.
    @SuppressWarnings("unchecked")
    private Map<String, Object> history(Map<String, String> form, String name) {
        List<Map<String, String>> history = new ArrayList<>();
        List<Map<String, Object>> own = reportsOf(form);
        for (int i = own.size() - 1; i >= 0; i--) {
            for (Map<String, String> entry : (List<Map<String, String>>) own.get(i).get("entries")) {
                if (name == null || entry.get("name").equals(name)) {
                    history.add(entry);
                }
            }
        }
        return reply("message", "success", "total_records", String.valueOf(history.size()), "history", history);
    }

    private List<Map<String, Object>> reportsOf(Map<String, String> form) {
        List<Map<String, Object>> own = new ArrayList<>();
        for (Map<String, Object> report : reports) {
            if (report.get("profile_id").equals(value(form, "profile_id"))
                    && report.get("user_unique_id").equals(value(form, "user_unique_id"))) {
                own.add(report);
            }
        }
        return own;
    }

    private Map<String, String> addProfile(Map<String, String> account, String name, String gender, String image) {
        Map<String, String> profile = new LinkedHashMap<>();
        profile.put("profile_id", String.valueOf(++lastProfileId));
        profile.put("user_unique_id", account.get("unique_id"));
        profile.put("name", name);
        profile.put("gender", gender);
        profile.put("image", image);
        profile.put("email", account.get("email"));
        profiles.put(profile.get("profile_id"), profile);
        return profile;
    }

    private List<Map<String, Object>> profilesOf(String uniqueId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> profile : profiles.values()) {
            if (profile.get("user_unique_id").equals(uniqueId)) {
                Map<String, Object> copy = new LinkedHashMap<>(profile);
                copy.put("image", imageUrl(profile.get("image")));
                list.add(copy);
            }
        }
        return list;
    }

    private Map<String, String> accountOf(String uniqueId) {
        for (Map<String, String> account : accounts.values()) {
            if (account.get("unique_id").equals(uniqueId)) {
                return account;
            }
        }
        return null;
    }

    private String imageUrl(String filename) {
        return uploads.containsKey(filename) ? getBaseUrl() + UPLOADS.substring(1) + filename : "";
    }

    private void addJourney(String id, String title, String description, String hz1, int seconds1, String hz2, int seconds2) {
        List<Map<String, Object>> phases = new ArrayList<>();
        phases.add(reply("phaseName", "Phase 1", "hz", hz1, "lengthSecondsTotal", seconds1));
        phases.add(reply("phaseName", "Phase 2", "hz", hz2, "lengthSecondsTotal", seconds2));
        journeys.put(id, reply("item_id", id, "title", title, "description", description, "phases", phases));
    }

    private static Map<String, Object> reply(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String value(Map<String, String> form, String key) {
        return form.containsKey(key) ? form.get(key).trim() : "";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return form;
    }

    private byte[] json(Object value) {
        return gson.toJson(value).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
