package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server (not the real one): a small in-memory replacement answering every
 * endpoint of util/Endpoints that the app calls, from state built only by the calls it receives.
 * Each new person gets the catalogue in catalogue.json (message states, lists, actions, profile).
 * The app reaches it with Endpoints.environment = 0 and the JVM's http.proxyHost/http.proxyPort
 * set to this server (startAsProxy), so every development host lands here. What a real server
 * would mail or send to a phone (activation tokens, two-factor codes) is kept for the caller of
 * this class to read; what an administrator would do on the web site (turning on two-factor
 * log-in, revoking sessions) are methods too.
 */
public class StandInServer {

    /** People: executives (B), assistants (A), receptionists (R), shared call logs (Q, I). */
    public static class Person {
        public long id, orgId;
        public String name, initials, email, password, type, createdOn, activationToken, twoFactorCode;
        boolean twoFactor;
        public final List<Long> members = new ArrayList<>();

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("id", id).put("orgID", orgId).put("name", name).put("initials", initials)
                    .putOpt("email", email).put("personType", type).put("activeStatus", 1)
                    .put("isOrgAdmin", false).put("cloudMode", false).put("paymentStatus", false)
                    .put("createdOn", createdOn);
        }
    }

    /** A call log message as the server follows it. */
    public static class Message {
        public long id, bossId;
        public boolean urgent;
        public String state = "N", lastActionDate, scheduledTime;
        public Integer alarmActive;
    }

    private static final String DATE_PATTERN = "y-MM-dd'T'HH:mm:ssZ";

    private final JSONObject catalogue;
    private final Random random = new Random();
    private HttpServer server;
    private long nextId = 1000;

    private final Map<Long, Person> people = new LinkedHashMap<>();
    /** Session token to {sourceId, peopleId}; revoked tokens stay with a negative people id. */
    private final Map<String, long[]> sessions = new HashMap<>();
    private final Map<Long, JSONObject> profiles = new HashMap<>();
    private final Map<Long, JSONObject> messageActions = new LinkedHashMap<>();
    private final Map<Long, JSONObject> messageLists = new LinkedHashMap<>();
    private final Map<Long, JSONObject> tags = new LinkedHashMap<>();
    private final Map<Long, Message> messages = new HashMap<>();
    /** "sourceId/temporary id" to the permanent message id. */
    private final Map<String, Long> temporaryIds = new HashMap<>();
    /** "sourceId/action id" to the action as received, with its permanent message id. */
    private final Map<String, JSONObject> actions = new LinkedHashMap<>();
    private final Map<String, Long> receivedAt = new HashMap<>();
    private final Map<Long, JSONArray> contacts = new HashMap<>();
    private final List<JSONObject> supportRequests = new ArrayList<>();
    private final List<String> passwordResets = new ArrayList<>();

    public StandInServer() {
        try (InputStream in = StandInServer.class.getResourceAsStream("catalogue.json")) {
            catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("catalogue.json", e);
        }
    }

    /** Starts on a free port of 127.0.0.1 and points the JVM's http proxy at it. */
    public StandInServer startAsProxy() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    // What a test or the start command reads or does in place of a mailbox, a phone or an admin.

    public synchronized String activationToken(String email) {
        return find(email).activationToken;
    }

    public synchronized String twoFactorCode(String email) {
        return find(email).twoFactorCode;
    }

    public synchronized void requireTwoFactor(String email) {
        find(email).twoFactor = true;
    }

    public synchronized void revokeSessions(String email) {
        long id = find(email).id;
        for (long[] session : sessions.values()) {
            if (session[1] == id) session[1] = -id;
        }
    }

    public synchronized Person find(String email) {
        for (Person person : people.values()) {
            if (email != null && email.equalsIgnoreCase(person.email)) return person;
        }
        return null;
    }

    /** The shared call log of an organisation. */
    public synchronized Person teamLog(long orgId) {
        for (Person person : people.values()) {
            if (person.orgId == orgId && (person.type.equals("Q") || person.type.equals("I"))) return person;
        }
        return null;
    }

    public synchronized List<JSONObject> actions() {
        return new ArrayList<>(actions.values());
    }

    public synchronized Message message(long id) {
        return messages.get(id);
    }

    public synchronized List<JSONObject> supportRequests() {
        return new ArrayList<>(supportRequests);
    }

    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    public synchronized JSONArray contacts(String email) {
        return contacts.get(find(email).id);
    }

    public synchronized JSONObject profile(String email) {
        return profiles.get(find(email).id);
    }

    public synchronized JSONObject messageAction(String email, long actionNumber) {
        long id = find(email).id;
        for (JSONObject row : messageActions.values()) {
            if (row.optLong("peopleID") == id && row.optLong("actionID") == actionNumber) return row;
        }
        return null;
    }

    public synchronized List<JSONObject> tags() {
        return new ArrayList<>(tags.values());
    }

    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String reply;
        try {
            synchronized (this) {
                reply = route(path.substring(path.lastIndexOf('/') + 1), body).toString();
            }
        } catch (JSONException | RuntimeException e) {
            reply = "{\"status\":1,\"result\":0,\"message\":\"Bad request\",\"error\":\"Bad request\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String name, String body) throws JSONException {
        if (name.endsWith(".pl")) {
            // The account scripts take the raw text json={...}, not URL-encoded.
            return script(name, new JSONObject(body.substring(body.indexOf('=') + 1)));
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        if (name.equals("login")) return login(form);
        long[] session = sessions.get(form.get("sessionToken"));
        if (session == null || session[1] < 0) return status(99, "Your session has ended. Log in again.");
        Person me = people.get(session[1]);
        switch (name) {
            case "logout": sessions.remove(form.get("sessionToken")); return ok();
            case "fetch-lookup-tables": return lookupTables(me);
            case "fetch-call-log-actions": return fetchActions(me, session[0], form.get("since"));
            case "send-call-log-actions": return receiveActions(me, new JSONArray(form.get("callLogActions")));
            case "send-message-actions": return replaceRows(messageActions, "id", new JSONArray(form.get("messageActions")));
            case "send-people-profile": return replaceRows(profiles, "peopleID", new JSONArray(form.get("peopleProfiles")));
            case "create-tag": return createTag(Long.parseLong(form.get("bossID")), form.get("tag"));
            case "fetch-message-action": return found("messageAction", messageActions.get(Long.parseLong(form.get("id"))));
            case "fetch-available-tag": return found("availableTag", tags.get(Long.parseLong(form.get("id"))));
            case "fetch-message-alarm": return alarm(session[0], form.get("callLogMessageID"), null);
            case "update-message-alarm": return alarm(session[0], form.get("callLogMessageID"), form.get("alarmActive"));
            case "fetch-team-members": return teamMembers(session[0], form.get("callLogMessageID"));
            case "send-address-book": return addressBook(me, new JSONArray(form.get("contacts")));
            default: return status(1, "Unknown call " + name);
        }
    }

    private JSONObject script(String name, JSONObject in) throws JSONException {
        switch (name) {
            case "contact-support.pl":
                if (in.optString("email").isEmpty() || in.optString("message").isEmpty()) return refused("Enter your e-mail address and a message.");
                supportRequests.add(in);
                return new JSONObject().put("result", 1);
            case "reset-password-request.pl":
                if (find(in.optString("email")) == null) return refused("No account uses that e-mail address.");
                passwordResets.add(in.getString("email"));
                return new JSONObject().put("result", 1).put("message", "A link to reset your password was sent to " + in.getString("email") + ".");
            case "activate.pl": return activate(in);
            case "create-executive-account-self.pl": return signUp(in, "B");
            case "create-assistant-account-self.pl": return signUp(in, "A");
            case "create-receptionist-account.pl": return signUp(in, "R");
            case "create-team-call-log-account.pl": return signUp(in, "A");
            case "create-executive-assistant-account.pl": return addPerson(in, "A", in.optLong("bossId"));
            case "create-assistant-executive-account.pl": return addPerson(in, "B", in.optLong("assistantId"));
            case "create-receptionist-person.pl": return addPerson(in, "B", in.optLong("assistantId"));
            case "create-team-member.pl": return addPerson(in, "A", in.optLong("teamCallLogId"));
            default: return refused("Unknown script " + name);
        }
    }

    // Accounts

    private JSONObject signUp(JSONObject in, String type) throws JSONException {
        String problem = checkNewPerson(in);
        if (problem == null && in.optString("pw1").isEmpty()) problem = "Enter a password.";
        if (problem == null && !in.optString("pw1").equals(in.optString("pw2"))) problem = "The passwords do not match.";
        if (problem != null) return refused(problem);
        long orgId = nextId++;
        Person person = newPerson(in, type, orgId);
        person.password = in.getString("pw1");
        person.activationToken = newCode();
        long peopleId = person.id;
        if (in.has("teamCallLogName")) {
            // The shared call log is a person of its own, type Q (queue) or I; its creator is its
            // first member, and later members join it by its id.
            Person log = newPerson(new JSONObject().put("name", in.getString("teamCallLogName")),
                    in.optString("teamCallLogType", "Q"), orgId);
            log.members.add(person.id);
            peopleId = log.id;
        }
        return new JSONObject().put("result", 1).put("peopleId", peopleId).put("orgId", orgId);
    }

    /** A person added by someone else chooses a password when activating with the mailed token. */
    private JSONObject addPerson(JSONObject in, String type, long relatedId) throws JSONException {
        Person related = people.get(relatedId);
        String problem = checkNewPerson(in);
        if (related == null) problem = "Unknown account.";
        if (problem != null) return refused(problem);
        Person person = newPerson(in, type, related.orgId);
        person.activationToken = newCode();
        related.members.add(person.id);
        return new JSONObject().put("result", 1);
    }

    private String newCode() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    private String checkNewPerson(JSONObject in) {
        if (in.optString("name").isEmpty() || in.optString("email").isEmpty()) return "Enter a name and an e-mail address.";
        if (find(in.optString("email")) != null) return "An account already uses that e-mail address.";
        return null;
    }

    private Person newPerson(JSONObject in, String type, long orgId) throws JSONException {
        Person person = new Person();
        person.id = nextId++;
        person.orgId = orgId;
        person.name = in.optString("name");
        person.initials = in.optString("initials", null);
        person.email = in.optString("email", null);
        person.type = type;
        person.createdOn = now();
        people.put(person.id, person);
        JSONObject profile = new JSONObject(catalogue.getJSONObject("peopleProfile").toString());
        profiles.put(person.id, profile.put("id", nextId++).put("peopleID", person.id).put("updatedOn", now()));
        for (String table : new String[]{"messageLists", "messageActions"}) {
            JSONArray rows = catalogue.getJSONArray(table);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = new JSONObject(rows.getJSONObject(i).toString())
                        .put("id", nextId++).put("peopleID", person.id).put("isActive", true).put("updatedOn", now());
                (table.equals("messageLists") ? messageLists : messageActions).put(row.getLong("id"), row);
            }
        }
        return person;
    }

    private JSONObject activate(JSONObject in) throws JSONException {
        Person person = find(in.optString("email"));
        if (person == null || person.activationToken == null || !person.activationToken.equals(in.optString("token"))) {
            return refused("The activation code is wrong.");
        }
        if (in.optString("pw1").isEmpty() || !in.optString("pw1").equals(in.optString("pw2"))) return refused("The passwords do not match.");
        person.password = in.getString("pw1");
        person.activationToken = null;
        return new JSONObject().put("result", 1).put("secretCode", person.twoFactor ? 1 : 0);
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        Person person = find(form.get("email"));
        if (person == null || person.password == null || !person.password.equals(form.get("password"))) {
            return status(1, "The e-mail address or the password is wrong.");
        }
        if (person.activationToken != null) {
            return status(1, "Activate your account first with the code sent to " + person.email + ".");
        }
        if (person.twoFactor) {
            String otp = form.get("otp");
            if (otp == null) {
                person.twoFactorCode = newCode();
                return status(2, "Enter the code sent to your phone.");
            }
            if (!otp.equals(person.twoFactorCode)) return status(1, "The code is wrong.");
            person.twoFactorCode = null;
        }
        long sourceId = nextId++;
        String token = UUID.randomUUID().toString();
        sessions.put(token, new long[]{sourceId, person.id});
        return ok().put("sessionToken", token).put("sourceID", sourceId).put("peopleID", person.id)
                .put("apiPod", "devapi.service.example").put("syncPod", "devsync.service.example");
    }

    // Call log

    private List<Person> orgPeople(Person me) {
        List<Person> list = new ArrayList<>();
        for (Person person : people.values()) {
            if (person.orgId == me.orgId) list.add(person);
        }
        return list;
    }

    private JSONObject lookupTables(Person me) throws JSONException {
        JSONArray persons = new JSONArray(), lists = new JSONArray(), rows = new JSONArray(),
                orgTags = new JSONArray(), bosses = new JSONArray();
        for (Person person : orgPeople(me)) {
            persons.put(person.toJson());
            if (person.type.equals("B")) {
                bosses.put(new JSONObject().put("id", person.id).put("name", person.name)
                        .put("initials", person.initials).putOpt("email", person.email));
            }
            for (JSONObject row : messageActions.values()) if (row.getLong("peopleID") == person.id) rows.put(row);
            for (JSONObject row : messageLists.values()) if (row.getLong("peopleID") == person.id) lists.put(row);
            for (JSONObject tag : tags.values()) if (tag.getLong("bossID") == person.id) orgTags.put(tag);
        }
        return ok().put("people", persons).put("peopleProfiles", new JSONArray().put(profiles.get(me.id)))
                .put("messageStates", catalogue.getJSONArray("messageStates")).put("messageLists", lists)
                .put("messageActions", rows).put("availableTags", orgTags).put("availableBosses", bosses);
    }

    private JSONObject receiveActions(Person me, JSONArray sent) throws JSONException {
        for (int i = 0; i < sent.length(); i++) {
            JSONObject action = sent.getJSONObject(i);
            long sourceId = action.getLong("sourceID");
            String key = sourceId + "/" + action.getLong("id");
            if (actions.containsKey(key)) continue;
            long messageId = action.getLong("callLogMessageID");
            if (messageId < 0) {
                Long permanent = temporaryIds.get(sourceId + "/" + messageId);
                if (permanent == null) {
                    permanent = nextId++;
                    temporaryIds.put(sourceId + "/" + messageId, permanent);
                }
                messageId = permanent;
                action.put("callLogMessageID", messageId);
            }
            Message message = messages.get(messageId);
            if (message == null) {
                message = new Message();
                message.id = messageId;
                messages.put(messageId, message);
            }
            if (action.optLong("bossID") > 0) message.bossId = action.getLong("bossID");
            message.urgent = action.optBoolean("isUrgent");
            message.lastActionDate = action.optString("actionDate", message.lastActionDate);
            JSONObject row = messageActions.get(action.optLong("messageActionID"));
            if (row != null && row.optBoolean("isStatusAffected")) message.state = row.optString("messageStateCode", message.state);
            if (row != null && row.optLong("actionID") == 103) message.scheduledTime = action.optString("actionDate", null);
            actions.put(key, action);
            receivedAt.put(key, System.currentTimeMillis());
        }
        return ok();
    }

    private JSONObject fetchActions(Person me, long sourceId, String since) throws JSONException {
        long sinceMillis = since == null || since.isEmpty() ? 0 : parse(since).getTime();
        List<Long> visible = new ArrayList<>();
        for (Person person : orgPeople(me)) visible.add(person.id);
        JSONArray list = new JSONArray();
        long max = 0;
        for (Map.Entry<String, JSONObject> entry : actions.entrySet()) {
            JSONObject action = entry.getValue();
            Message message = messages.get(action.getLong("callLogMessageID"));
            if (receivedAt.get(entry.getKey()) >= sinceMillis && visible.contains(message.bossId)) list.put(action);
            if (action.getLong("sourceID") == sourceId) max = Math.max(max, action.getLong("id"));
        }
        return ok().put("callLogActions", list).put("maxCallLogActionID", max);
    }

    private Message messageFor(long sourceId, String id) {
        long messageId = Long.parseLong(id);
        Long permanent = temporaryIds.get(sourceId + "/" + messageId);
        return messages.get(permanent != null ? permanent : messageId);
    }

    /**
     * A scheduled call's alarm rings before its time (type 3); an urgent call's (type 1) and any
     * other open call's (type 2, past due) after its last action, by the owner's profile.
     */
    private JSONObject alarm(long sourceId, String id, String alarmActive) throws JSONException {
        Message message = messageFor(sourceId, id);
        if (message == null) return status(1, "Unknown call.");
        JSONObject profile = profiles.get(message.bossId);
        if (profile == null) profile = catalogue.getJSONObject("peopleProfile");
        int type = message.scheduledTime != null ? 3 : message.urgent ? 1 : 2;
        String callTime = type == 3 ? message.scheduledTime : message.lastActionDate;
        long minutes = type == 3 ? -profile.optLong("futureFirstNotify")
                : type == 1 ? profile.optLong("urgentNotify") : 60 * profile.optLong("pastDueNotify");
        if (alarmActive != null) message.alarmActive = Integer.parseInt(alarmActive);
        boolean active = message.alarmActive != null ? message.alarmActive == 1
                : profile.optBoolean(type == 3 ? "futureAlarm" : type == 1 ? "urgentAlarm" : "pastDueAlarm");
        JSONObject alarm = new JSONObject().put("alarmType", type).put("alarmActive", active ? 1 : 0);
        if (callTime != null) {
            alarm.put("callTime", callTime).put("nextAlarmTime", format(new Date(parse(callTime).getTime() + minutes * 60000)));
        }
        return ok().put("messageAlarm", alarm);
    }

    private JSONObject teamMembers(long sourceId, String id) throws JSONException {
        Message message = messageFor(sourceId, id);
        Person log = message == null ? null : people.get(message.bossId);
        JSONArray members = new JSONArray();
        if (log != null && (log.type.equals("Q") || log.type.equals("I"))) {
            for (long memberId : log.members) {
                Person member = people.get(memberId);
                members.put(new JSONObject().put("id", member.id).put("name", member.name)
                        .put("initials", member.initials).putOpt("email", member.email));
            }
        }
        return ok().put("teamMembers", members);
    }

    private JSONObject createTag(long bossId, String value) throws JSONException {
        for (JSONObject tag : tags.values()) {
            if (tag.getLong("bossID") == bossId && tag.getString("tagValue").equalsIgnoreCase(value)) {
                return status(1, "That tag already exists.");
            }
        }
        JSONObject tag = new JSONObject().put("id", nextId++).put("bossID", bossId).put("tagState", "A").put("tagValue", value);
        tags.put(tag.getLong("id"), tag);
        return ok().put("availableTag", tag);
    }

    private JSONObject addressBook(Person me, JSONArray batch) throws JSONException {
        JSONArray all = contacts.computeIfAbsent(me.id, id -> new JSONArray());
        for (int i = 0; i < batch.length(); i++) all.put(batch.get(i));
        profiles.get(me.id).put("addressBookSyncOn", now()).put("addressBookSyncCount", all.length());
        return ok();
    }

    private JSONObject replaceRows(Map<Long, JSONObject> table, String key, JSONArray rows) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            table.put(rows.getJSONObject(i).getLong(key), rows.getJSONObject(i));
        }
        return ok();
    }

    // Replies and dates

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 0);
    }

    private static JSONObject status(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static JSONObject found(String name, JSONObject value) throws JSONException {
        return value == null ? status(1, "Not found.") : ok().put(name, value);
    }

    private static JSONObject refused(String error) throws JSONException {
        return new JSONObject().put("result", 0).put("error", error);
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String now() {
        return format(new Date());
    }

    static String format(Date date) {
        return dateFormat().format(date);
    }

    static Date parse(String date) {
        try {
            return dateFormat().parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }
}
