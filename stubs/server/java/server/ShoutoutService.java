package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the shoutout REST services (app.shoutout.ShoutoutClient: GET, or POST of JSON) and their
 * media host, one store for all. api.donations.example: ShoutOutConfig/{account} from the account's shoutout
 * flags and SMS numbers (data/accounts.json), GetShoutOutFileList/{account} its library.
 * api.cloud.donations.example: Filter finds the account's transactions (data/shoutout.json) by name, amount,
 * age and sent state, sorts and pages them. api.shoutoutservice.example: GetShoutOutFileName gives a new
 * RecordingId to an account allowed to record, GetShoutOutSettingsDetails/{account} its message settings.
 * api.shoutout.example: SendSMS sends a recording whose media is in S3 by SMS (from one of the account's
 * numbers) or e-mail into the outbox and counts it on the transaction; UpdateShoutOutFileDetails puts an
 * uploaded recording into the library. media.donations.example serves the public objects of the shoutout
 * buckets (S3Service).
 */
class ShoutoutService implements StandInServer.Service {

    static final String[] BUCKETS = {"uploads.shoutout.example", "uploads.bucket.example"};
    static final Map<String, String> HOSTS = Map.of("ShoutOutConfig", "api.donations.example",
            "GetShoutOutFileList", "api.donations.example", "Filter", "api.cloud.donations.example",
            "GetShoutOutFileName", "api.shoutoutservice.example", "GetShoutOutSettingsDetails", "api.shoutoutservice.example",
            "SendSMS", "api.shoutout.example", "UpdateShoutOutFileDetails", "api.shoutout.example");

    final JSONObject settings;
    final List<JSONObject> transactions = new ArrayList<>();
    final List<JSONObject> library = new ArrayList<>();
    final Map<String, JSONObject> recordings = new HashMap<>();
    int lastRecording = 100, lastMessage = 5000;

    static void register(Map<String, StandInServer.Service> services) throws Exception {
        ShoutoutService shoutout = new ShoutoutService();
        for (String host : HOSTS.values())
            services.put(host, shoutout);
        services.put("media.donations.example", new Media());
    }

    ShoutoutService() throws Exception {
        JSONObject data = new JSONObject(StandInServer.read(new FileInputStream(new File(StandInServer.DIR, "data/shoutout.json"))));
        settings = data.getJSONObject("settings");
        JSONArray list = data.getJSONArray("transactions");
        for (int i = 0; i < list.length(); i++) {
            JSONObject row = list.getJSONObject(i);
            String date = daysAgo((Integer) row.remove("DaysAgo"));
            row.put("TransactionDate", date).put("AudioSent", row.optInt("AudioSent")).put("VedioSent", row.optInt("VedioSent"))
                    .put("ShoutOutCount", row.getInt("AudioSent") + row.getInt("VedioSent"))
                    .put("AudioSentDate", row.getInt("AudioSent") > 0 ? date : "").put("VedioSentDate", row.getInt("VedioSent") > 0 ? date : "");
            transactions.add(row);
        }
        list = data.getJSONArray("library");
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            entry.put("CreatedDateTime", daysAgo((Integer) entry.remove("DaysAgo")));
            library.add(entry);
        }
    }

    public synchronized String answer(HttpExchange exchange, String body) throws Exception {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "").toLowerCase();
        if (path.length < 3 || !path[1].equals("shoutout") || !host.equals(HOSTS.get(path[2]))
                || exchange.getRequestMethod().equals("GET") != (path.length == 4))
            return null;
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        String argument = path.length == 4 ? path[3] : null;
        JSONObject request = argument == null ? new JSONObject(body) : null;
        switch (path[2]) {
            case "ShoutOutConfig": return config(argument);
            case "GetShoutOutFileList": return fileList(argument);
            case "Filter": return filter(request);
            case "GetShoutOutFileName": return newRecording(request);
            case "GetShoutOutSettingsDetails": return settings(argument);
            case "SendSMS": return send(request);
            default: return updateFile(request);
        }
    }

    static JSONObject account(String accountId) throws JSONException {
        for (int i = 0; i < StandInServer.accounts.length(); i++)
            if (StandInServer.accounts.getJSONObject(i).getString("AccountID").equals(accountId))
                return StandInServer.accounts.getJSONObject(i);
        return null;
    }

    static String error(String message) throws JSONException {
        return new JSONObject().put("status", "error").put("Message", message).toString();
    }

    static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    String config(String accountId) throws JSONException {
        JSONObject account = account(accountId);
        if (account == null)
            return error("Unknown account.");
        JSONArray numbers = new JSONArray();
        JSONArray sms = account.getJSONArray("SMSAccounts");
        for (int i = 0; i < sms.length(); i++)
            numbers.put(new JSONObject().put("Name", sms.getJSONObject(i).get("Name")).put("Phone", sms.getJSONObject(i).get("Phone")));
        JSONObject permission = new JSONObject().put("Record", "" + account.get("Record")).put("Send", "" + account.get("Send"));
        return new JSONObject().put("ShoutOutMessageTemplate", new JSONObject().put("ShoutOutEnabled", "" + account.get("ShoutOutEnabled"))
                .put("ShoutOUTPermission", permission).put("SMSAccountList", new JSONObject().put("SMSAccount", numbers))).toString();
    }

    String settings(String accountId) throws JSONException {
        JSONObject details = settings.optJSONObject(accountId);
        if (details == null)
            return error("Shoutout is not set up for this account.");
        return new JSONObject().put("status", "success").put("ShoutOutSettingDetails", details).toString();
    }

    String fileList(String accountId) throws JSONException {
        JSONArray files = new JSONArray();
        for (int i = library.size() - 1; i >= 0; i--)
            if (library.get(i).getString("OrganizationID").equals(accountId))
                files.put(library.get(i));
        return new JSONObject().put("status", "success").put("ShoutOutFileNameList", files).toString();
    }

    String filter(JSONObject request) throws JSONException {
        String accountId = request.getString("OrganizationID");
        String name = request.optString("Name").trim().toLowerCase();
        double min = request.optDouble("MinAmount", 0);
        double max = request.optString("MaxAmount").isEmpty() ? Double.MAX_VALUE : request.getDouble("MaxAmount");
        String since = daysAgo(request.getInt("LastNoOfDays"));
        int sent = request.optInt("ShortOutSent");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : transactions) {
            double amount = row.getDouble("Amount");
            int count = row.getInt("ShoutOutCount");
            if (row.getString("OrganizationID").equals(accountId) && fullName(row).toLowerCase().contains(name)
                    && amount >= min && amount <= max && row.getString("TransactionDate").compareTo(since) >= 0
                    && (sent == 0 || sent == 1 && count == 0 || sent == 2 && count > 0))
                found.add(row);
        }
        Comparator<JSONObject> order = Comparator.comparing(row -> row.optString("TransactionDate"));
        String direction = "DESC";
        if (!request.optString("OrderByDonation").isEmpty()) {
            order = Comparator.comparingDouble(row -> row.optDouble("Amount"));
            direction = request.getString("OrderByDonation");
        } else if (!request.optString("OrderByAlphabetically").isEmpty()) {
            order = Comparator.comparing(row -> fullName(row).toLowerCase());
            direction = request.getString("OrderByAlphabetically");
        } else if (!request.optString("OrderByDate").isEmpty()) {
            direction = request.getString("OrderByDate");
        }
        found.sort((direction.equalsIgnoreCase("DESC") ? order.reversed() : order).thenComparing(row -> row.optLong("TransactionID")));
        int size = request.optInt("PageSize", 25), from = (request.optInt("PageNo", 1) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, found.size()); i++) {
            JSONObject row = new JSONObject(found.get(i).toString());
            page.put(row.put("Amount", String.format(Locale.US, "%.2f", row.getDouble("Amount"))));
        }
        return new JSONObject().put("lists", new JSONObject().put("Count", found.size()).put("ShoutOutTransaction", page)).toString();
    }

    static String fullName(JSONObject row) {
        return row.optString("FirstName") + " " + row.optString("LastName");
    }

    String newRecording(JSONObject request) throws JSONException {
        JSONObject account = account(request.optString("OrganizationID"));
        if (account == null || !account.getBoolean("ShoutOutEnabled") || !account.getBoolean("Record"))
            return error("Recording is not enabled for this account.");
        String type = request.optString("FileType"), media = request.optString("MediaType");
        if (!(type + media).equals("mp3Audio") && !(type + media).equals("mp4Video"))
            return error("Unsupported file type.");
        String id = account.getString("AccountID") + "-" + String.format("%06d", ++lastRecording);
        recordings.put(id, new JSONObject().put("OrganizationID", account.getString("AccountID"))
                .put("CreatedBy", request.optString("CreatedBy")).put("FileType", type).put("MediaType", media));
        return new JSONObject().put("status", "success").put("RecordingId", id).toString();
    }

    // A recording given by GetShoutOutFileName or kept in the library, of this account.
    JSONObject recording(String accountId, String id) throws JSONException {
        JSONObject recording = recordings.get(id);
        for (JSONObject entry : library)
            if (entry.getString("RecordingId").equals(id))
                recording = entry;
        return recording != null && recording.getString("OrganizationID").equals(accountId) ? recording : null;
    }

    // The object key the app uploads the recording's media to, if it is in a shoutout bucket.
    static String uploaded(String accountId, String id, String type) {
        String key = "accounts/" + accountId + "/shoutout/" + type + "/" + id + "." + type;
        for (String bucket : BUCKETS)
            if (S3Service.object(bucket + "/" + key) != null)
                return key;
        return null;
    }

    String send(JSONObject request) throws JSONException {
        String accountId = request.optString("OrganizationID"), id = request.optString("RecordingId");
        JSONObject account = account(accountId);
        if (account == null || !account.getBoolean("ShoutOutEnabled") || !account.getBoolean("Send"))
            return error("Sending is not enabled for this account.");
        JSONObject recording = recording(accountId, id);
        if (recording == null || !recording.getString("MediaType").equalsIgnoreCase(request.optString("Category")))
            return error("Unknown recording.");
        String key = uploaded(accountId, id, recording.getString("FileType"));
        if (key == null)
            return error("The recording has not been uploaded.");
        String to = request.optString("SentToAddress"), text = request.optString("MessageBody") + "\nhttps://media.donations.example/" + key;
        // Neither branch delivers anything, unlike a live SMS or mail service: the message only
        // becomes an outbox entry under the number or address, and lastMail returns it from there.
        if (request.optInt("MessageTypeId") == 0) {
            boolean known = false;
            JSONArray sms = account.getJSONArray("SMSAccounts");
            for (int i = 0; i < sms.length(); i++)
                known |= sms.getJSONObject(i).getString("Phone").equals(request.optString("TwilioNumber"));
            if (!known)
                return error("Unknown sender number.");
            if (!to.matches("\\+?[0-9()-]{7,}"))
                return error("Invalid phone number.");
            StandInServer.mail(to, "SMS from " + request.optString("TwilioNumber") + ": " + text);
        } else {
            if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                return error("Invalid e-mail address.");
            StandInServer.mail(to, "From: " + request.optString("SentFrom") + "\nSubject: " + request.optString("MessageSubject") + "\n\n" + text);
        }
        for (JSONObject row : transactions)
            if (row.getString("OrganizationID").equals(accountId) && row.getLong("TransactionID") == request.optLong("TransactionID")) {
                String sent = recording.getString("MediaType").equals("Audio") ? "Audio" : "Vedio";
                row.put("ShoutOutCount", row.getInt("ShoutOutCount") + 1).put(sent + "Sent", row.getInt(sent + "Sent") + 1)
                        .put(sent + "SentDate", daysAgo(0));
            }
        return new JSONObject().put("status", "success").put("MessageId", "" + ++lastMessage).toString();
    }

    String updateFile(JSONObject request) throws JSONException {
        String accountId = request.optString("OrganizationID"), id = request.optString("RecordingId");
        JSONObject recording = recording(accountId, id);
        if (recording == null)
            return error("Unknown recording.");
        if (uploaded(accountId, id, recording.getString("FileType")) == null)
            return error("The recording has not been uploaded.");
        if (request.optString("FileNameInternalUse").trim().isEmpty() || request.optString("Category").trim().isEmpty())
            return error("A name and a category are required.");
        library.remove(recording);
        library.add(new JSONObject().put("OrganizationID", accountId).put("CreatedBy", recording.getString("CreatedBy"))
                .put("CreatedDateTime", daysAgo(0)).put("RecordingId", id).put("FileType", recording.getString("FileType"))
                .put("MediaType", recording.getString("MediaType")).put("Filesize", request.optLong("Filesize"))
                .put("FileNameInternalUse", request.getString("FileNameInternalUse")).put("Category", request.getString("Category")));
        return new JSONObject().put("status", "success").toString();
    }

    /** media.donations.example: the public objects of the shoutout buckets, by key. */
    static class Media implements StandInServer.Service, HttpHandler {

        public String answer(HttpExchange exchange, String body) {
            return null;
        }

        public void handle(HttpExchange exchange) throws IOException {
            S3Service.S3Object object = null;
            for (String bucket : BUCKETS)
                if (object == null)
                    object = S3Service.object(bucket + exchange.getRequestURI().getPath());
            byte[] bytes = new byte[0];
            if (object != null && object.publicRead && exchange.getRequestMethod().equals("GET")) {
                bytes = object.bytes;
                exchange.getResponseHeaders().set("Content-Type", object.contentType == null ? "binary/octet-stream" : object.contentType);
            }
            exchange.sendResponseHeaders(bytes.length > 0 ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
