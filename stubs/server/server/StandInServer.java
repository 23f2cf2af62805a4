// Stand-in for the app's own backend (the four form calls of api.ApiService) and for the OpenAI API
// (POST v1/chat/completions and v1/completions), both on one local HTTP server; the path decides.
// Test code only: it is compiled with the tests and started by them and by the start command.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One local HTTP server on 127.0.0.1 that plays two parts:
 * <ul>
 *   <li>the app's backend: form POSTs to {@code /api}, told apart by their {@code action} field
 *       (registerDevice, sendRequest, updatePurchase, reportBug), with real state per device;</li>
 *   <li>the OpenAI-style API: {@code POST /v1/chat/completions} and {@code POST /v1/completions},
 *       answering with text computed from the request and usage counted from it (tokens = words).
 *       No key is checked; {@link #setOpenAiFailure} makes it answer with an OpenAI-style error.</li>
 * </ul>
 * Point the app at it with {@code ApiClient.baseUrl = server.baseUrl()} and
 * {@code ApiClient.openAiUrl = server.openAiUrl()}.
 */
public final class StandInServer {

    /** Backend form fields each action needs; a call without one of them answers status 0. */
    private static final Map<String, List<String>> REQUIRED = new LinkedHashMap<>();

    static {
        // Only the presence of each name is checked, so an empty value passes; deviceId is the
        // exception and is refused later in backend. Every list includes deviceId, which is why
        // backend can call deviceId.isEmpty() without a null check. The keys are also the set of
        // known actions: backend refuses any action not listed here, and its switch sends whatever
        // is left after the first three to reportBug.
        REQUIRED.put("registerDevice", Arrays.asList("signature", "packageName", "deviceId", "appVersion",
                "osVersion", "deviceManufacturer", "deviceModel", "country", "platform", "requestedAs",
                "currentPurchaseData"));
        REQUIRED.put("sendRequest", Arrays.asList("signature", "packageName", "deviceId", "tokenUsed",
                "requestedAs", "aiModel", "requestedFor", "isOpenAIFailed"));
        REQUIRED.put("updatePurchase", Arrays.asList("deviceId", "packageName", "signature", "appVersion",
                "osVersion", "deviceManufacturer", "deviceModel", "country", "platform", "productId",
                "startDate", "expireDate", "purchaseToken"));
        REQUIRED.put("reportBug", Arrays.asList("deviceId", "packageName", "signature", "appVersion",
                "osVersion", "deviceManufacturer", "deviceModel", "country", "message"));
    }

    /** The free plan, as the app sends it in requestedAs (MembershipType.FREE.ordinal). */
    private static final String FREE_PLAN = "0";

    /**
     * serializeNulls keeps JsonNull members such as "param":null, "code":null and "logprobs":null
     * in the output instead of dropping them. disableHtmlEscaping writes characters like ' and =
     * as they are rather than as unicode escapes.
     */
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final HttpServer http;
    private final ExecutorService executor;

    // Backend state, guarded by this.
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<BackendCall> backendCalls = new ArrayList<>();
    private final List<String> bugReports = new ArrayList<>();
    private final List<Map<String, String>> purchases = new ArrayList<>();
    /**
     * Copied into each device when deviceFor first creates it, so changing it later leaves
     * existing devices unchanged.
     */
    private int freeRequests = 10;
    /**
     * Sent as historyTime in every settings answer; no setter changes it.
     */
    private int historyMinutes = 30;
    private String aiModel = "gpt-3.5-turbo";
    private int serverState = 0;
    /**
     * serverState and canUserRequest both go out unchanged in settings; canUserRequest 1 also
     * replaces the answer's message text.
     */
    private int canUserRequest = 0;

    // OpenAI-style state, guarded by this.
    private final List<OpenAiCall> openAiCalls = new ArrayList<>();
    /**
     * Shared by both completion endpoints, so ids run across them: a chat call followed by a
     * completions call gives chatcmpl-1 and then cmpl-2.
     */
    private int completionCount = 0;
    /**
     * 0 means no injected failure; openAi checks this before anything else in the request.
     */
    private int failureStatus = 0;
    private String failureCode;
    private String failureMessage;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A cached pool runs each exchange on its own thread, so handlers can overlap; that is why
        // every access to the state fields is synchronized on this.
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        // One context at the root receives every path, and handle then compares exact paths: /api/
        // gets a 404, while a query string makes no difference because only getPath is compared.
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port (see {@link #port()}). */
    public static StandInServer start(int port) throws IOException {
        // Binding happens in the constructor through HttpServer.create, so port() is valid as soon
        // as start returns; with port 0 it reports the port the system chose.
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    /** The start command's server: port 8080, or the first argument. Runs until the process ends. */
    public static void main(String[] args) throws IOException {
        // A non-numeric argument throws NumberFormatException before anything binds.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in server on " + server.baseUrl() + " (backend: api, OpenAI-style: v1/)");
    }

    public void stop() {
        // Delay 0 closes the listener without waiting for exchanges in progress; shutdownNow then
        // interrupts any handler threads still running.
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for ApiClient.baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The value for ApiClient.openAiUrl. */
    public String openAiUrl() {
        return baseUrl() + "v1/";
    }

    // ---- settings a test may change ----

    /** Requests a new device may make on the free plan (totalRequest). */
    public synchronized void setFreeRequests(int count) {
        // Only devices created after this call get the new count, since deviceFor copies it once
        // into totalRequest and remainingRequest.
        freeRequests = count;
    }

    /** The model the backend tells the app to use ("gpt-3.5-turbo" = chat completions). */
    public synchronized void setAiModel(String model) {
        aiModel = model;
    }

    /** 1 = the service is down (the app shows its server-state message). */
    public synchronized void setServerState(int state) {
        serverState = state;
    }

    /** 1 = requests from this app are blocked (the app shows its can't-request message). */
    public synchronized void setCanUserRequest(int state) {
        canUserRequest = state;
    }

    /** Sets what a device has left on the free plan (the device is created if new). */
    public synchronized void setRemainingRequests(String deviceId, int remaining) {
        // A device created here starts with the current freeRequests as its totalRequest, so
        // remaining may be set above the total; sendRequest only decrements it while it is above
        // 0.
        deviceFor(deviceId).remainingRequest = remaining;
    }

    /**
     * Makes every OpenAI-style call answer {@code httpStatus} with
     * {"error":{"message":message,"type":...,"param":null,"code":code}}.
     */
    public synchronized void setOpenAiFailure(int httpStatus, String code, String message) {
        // This takes precedence over every check in openAi: even a body that is not JSON gets this
        // status, and the call is still recorded.
        failureStatus = httpStatus;
        failureCode = code;
        failureMessage = message;
    }

    /** The usual rejected-key answer: 401, code invalid_api_key. */
    public void rejectApiKey() {
        // This method is not synchronized itself, but the setter it calls is. Status 401 makes
        // openAi report the type invalid_request_error; any other status reports api_error.
        setOpenAiFailure(401, "invalid_api_key", "Incorrect API key provided.");
    }

    public synchronized void clearOpenAiFailure() {
        // failureStatus 0 is the value that openAi reads as no failure.
        failureStatus = 0;
        failureCode = null;
        failureMessage = null;
    }

    // ---- state a test may read ----

    /** Every backend call received, oldest first. */
    public synchronized List<BackendCall> calls() {
        // Returns a copy, so a test can iterate over it while handler threads keep appending; the
        // BackendCall entries themselves cannot be changed.
        return new ArrayList<>(backendCalls);
    }

    /** The backend calls of one action, oldest first. */
    public synchronized List<BackendCall> calls(String action) {
        List<BackendCall> result = new ArrayList<>();
        for (BackendCall call : backendCalls) {
            // Calls sent without an action are stored with a null action and never match; passing
            // a null argument here would throw.
            if (action.equals(call.action())) result.add(call);
        }
        return result;
    }

    /** A device's state, or null if it never registered or called. */
    public synchronized Device device(String deviceId) {
        Device device = devices.get(deviceId);
        // The snapshot does not follow later calls. It shares the registration and purchase maps,
        // which the server replaces on each call rather than edits.
        return device == null ? null : device.copy();
    }

    /** Remaining free requests of a device, or null if it is unknown. */
    public synchronized Integer remainingRequests(String deviceId) {
        Device device = devices.get(deviceId);
        // Boxed so that an unknown device can be told apart from one with 0 requests left.
        return device == null ? null : device.remainingRequest;
    }

    /** Messages of accepted bug reports, oldest first. */
    public synchronized List<String> bugReports() {
        return new ArrayList<>(bugReports);
    }

    /** Fields of accepted purchase updates, oldest first. */
    public synchronized List<Map<String, String>> purchases() {
        // The list is new, but its maps are the same objects each device holds as its purchase.
        return new ArrayList<>(purchases);
    }

    /** Every OpenAI-style call received, oldest first. */
    public synchronized List<OpenAiCall> openAiCalls() {
        return new ArrayList<>(openAiCalls);
    }

    // ---- dispatch ----

    private void handle(HttpExchange exchange) throws IOException {
        // The method is checked before the path, so GET /api answers 405, not 404. The backend
        // always answers HTTP 200 and reports refusals in the status field of its body; only the
        // OpenAI-style part uses HTTP error codes.
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (!"POST".equals(method)) {
                send(exchange, 405, error("Method " + method + " is not allowed", "invalid_request_error", null));
            } else if (path.equals("/api")) {
                send(exchange, 200, backend(exchange, readBody(exchange)));
            } else if (path.equals("/v1/chat/completions") || path.equals("/v1/completions")) {
                openAi(exchange, path, readBody(exchange));
            } else {
                send(exchange, 404, error("Unknown path " + path, "invalid_request_error", null));
            }
        } catch (RuntimeException e) {
            // Runtime failures anywhere below end up here as 500 with an OpenAI-style error body,
            // even for the backend path. Examples are a bad percent escape in a form or a chat
            // message that is not an object.
            send(exchange, 500, error("Stand-in server error: " + e, "server_error", null));
        } finally {
            // close runs even when send threw, so the exchange is always released.
            exchange.close();
        }
    }

    // ---- backend ----

    private synchronized JsonObject backend(HttpExchange exchange, String body) {
        // The whole method holds the lock, so recording the call and changing the device happen as
        // one step with respect to other handler threads.
        Map<String, String> fields = parseForm(body);
        String action = fields.get("action");
        // The call is recorded before any check, so refused calls also show in calls(). For
        // example, a body action=foo is stored with action foo and answered status 0, Unknown
        // action: foo.
        backendCalls.add(new BackendCall(action, fields));
        if (action == null || action.isEmpty()) {
            return message(0, "Missing field: action");
        }
        List<String> required = REQUIRED.get(action);
        if (required == null) {
            return message(0, "Unknown action: " + action);
        }
        for (String name : required) {
            if (!fields.containsKey(name)) {
                return message(0, "Missing field: " + name);
            }
        }
        // Never null here: deviceId is in every REQUIRED list, so the loop above has already
        // refused any call without it.
        String deviceId = fields.get("deviceId");
        if (deviceId.isEmpty()) {
            return message(0, "Missing field: deviceId");
        }
        switch (action) {
            case "registerDevice":
                return registerDevice(deviceId, fields);
            case "sendRequest":
                return sendRequest(deviceId, fields);
            case "updatePurchase":
                return updatePurchase(deviceId, fields);
            // Only reportBug is left here, since REQUIRED has exactly four actions and unknown
            // ones returned earlier.
            default:
                return reportBug(fields);
        }
    }

    /**
     * Registering again does not reset remainingRequest; the device keeps what it had left. The
     * plan is taken from requestedAs as sent, without checking that it is 0, 1 or 2.
     */
    private JsonObject registerDevice(String deviceId, Map<String, String> fields) {
        Device device = deviceFor(deviceId);
        device.plan = fields.get("requestedAs");
        device.registrations++;
        // Stores a copy of the fields, so the device keeps exactly what this call sent.
        device.registration = new LinkedHashMap<>(fields);
        return settings(device, "Device registered");
    }

    /**
     * Each request overwrites the plan with its requestedAs. Example: a new device with
     * freeRequests 10 that sends requestedAs 0 and isOpenAIFailed 0 gets remainingRequest 9 in the
     * answer; with requestedAs 1 the count stays at 10.
     */
    private JsonObject sendRequest(String deviceId, Map<String, String> fields) {
        Device device = deviceFor(deviceId);
        device.plan = fields.get("requestedAs");
        device.requests++;
        // A tokenUsed that is not a whole number adds 0 (see parseInt).
        device.tokensUsed += parseInt(fields.get("tokenUsed"));
        // A request the OpenAI API refused (isOpenAIFailed 1) is not counted, as the app does not count it.
        if (FREE_PLAN.equals(device.plan) && !"1".equals(fields.get("isOpenAIFailed"))
                && device.remainingRequest > 0) {
            // At 0 nothing is subtracted, but the request is still answered status 1; the server
            // itself never refuses a request for having none left.
            device.remainingRequest--;
        }
        return settings(device, "Request recorded");
    }

    /**
     * The dates and productId are stored as sent, without parsing; the device's plan and remaining
     * requests are left unchanged.
     */
    private JsonObject updatePurchase(String deviceId, Map<String, String> fields) {
        Device device = deviceFor(deviceId);
        Map<String, String> purchase = new LinkedHashMap<>(fields);
        // The same map goes into purchases and into the device, so both show the same fields.
        purchases.add(purchase);
        device.purchase = purchase;
        return message(1, "Purchase of " + fields.get("productId") + " recorded until " + fields.get("expireDate"));
    }

    /**
     * Does not touch devices, so a bug report from an unknown deviceId creates no device.
     */
    private JsonObject reportBug(Map<String, String> fields) {
        String text = fields.get("message").trim();
        // Text that is only whitespace counts as empty; it is answered status 0 and not stored.
        if (text.isEmpty()) {
            return message(0, "Please write what went wrong");
        }
        bugReports.add(text);
        // The number is the total of accepted reports from all devices, so the second accepted
        // report answers Report received (2).
        return message(1, "Report received (" + bugReports.size() + ")");
    }

    /**
     * Callers must hold the lock; all of them run inside synchronized methods.
     */
    private Device deviceFor(String deviceId) {
        Device device = devices.get(deviceId);
        if (device == null) {
            // totalRequest and remainingRequest both start at the value freeRequests has at this
            // moment.
            device = new Device(deviceId, freeRequests);
            devices.put(deviceId, device);
        }
        return device;
    }

    /** The registration object (app.data.RegisterDeviceResponse) for a device. */
    private JsonObject settings(Device device, String text) {
        // Every settings answer has status 1; refusals for server state or blocked requests are
        // carried only by serverState and canUserRequest.
        JsonObject result = new JsonObject();
        result.addProperty("status", 1);
        // When requests are blocked, this message replaces the caller's text, whichever action it
        // answers.
        result.addProperty("message", canUserRequest == 1 ? "Requests are paused for this app" : text);
        result.addProperty("serverState", serverState);
        result.addProperty("canUserRequest", canUserRequest);
        result.addProperty("appUpdateState", 0);
        result.addProperty("aiModel", aiModel);
        // aiModel and chatAImodel always carry the same value.
        result.addProperty("chatAImodel", aiModel);
        result.addProperty("historyTime", historyMinutes);
        result.addProperty("totalRequest", device.totalRequest);
        result.addProperty("remainingRequest", device.remainingRequest);

        // The three lists are always empty and the plan settings below are fixed; only the fields
        // above reflect server or device state.
        JsonObject lists = new JsonObject();
        lists.add("loveYou", new JsonArray());
        lists.add("hateYou", new JsonArray());
        lists.add("whyHim", new JsonArray());
        JsonObject plans = new JsonObject();
        plans.add("free", plan(256, 128));
        plans.add("basic", plan(512, 256));
        plans.add("advance", plan(1024, 512));
        JsonObject data = new JsonObject();
        data.add("bajuvadaBabbhai", lists);
        data.add("requestPlans", plans);
        result.add("data", data);
        return result;
    }

    /** One plan's request settings (app.data.Plan: all strings). */
    private static JsonObject plan(int maxTokens, int promptTokens) {
        // Numbers are sent as JSON strings; for example, plan(512, 256) gives maxTokens "512" and
        // promtTokens "256".
        JsonObject plan = new JsonObject();
        plan.addProperty("maxTokens", String.valueOf(maxTokens));
        plan.addProperty("temperature", "0.7");
        plan.addProperty("promtTokens", String.valueOf(promptTokens));
        plan.addProperty("frequencyPenalty", "0");
        plan.addProperty("presencePenalty", "0");
        plan.addProperty("topP", "1");
        return plan;
    }

    /**
     * The short answer shape used outside settings: status 1 for accepted, 0 for refused, plus a
     * message.
     */
    private static JsonObject message(int status, String text) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        result.addProperty("message", text);
        return result;
    }

    // ---- OpenAI-style API ----

    private void openAi(HttpExchange exchange, String path, String body) throws IOException {
        // The request is parsed, recorded and answered inside the lock but sent after it, so a
        // slow client does not hold up other handler threads.
        int status;
        JsonObject answer;
        synchronized (this) {
            JsonObject request = null;
            // Malformed JSON, or a body that is JSON but not an object (an array or a string),
            // leaves request null, which the 400 branch below reports.
            try {
                JsonElement parsed = JsonParser.parseString(body);
                if (parsed.isJsonObject()) request = parsed.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // answered below as an invalid request
            }
            // Recorded whatever the outcome, with the first Authorization header, or null when
            // none was sent.
            openAiCalls.add(new OpenAiCall(path, exchange.getRequestHeaders().getFirst("Authorization"), body));
            if (failureStatus != 0) {
                status = failureStatus;
                answer = error(failureMessage, failureStatus == 401 ? "invalid_request_error" : "api_error",
                        failureCode);
            } else if (request == null) {
                status = 400;
                answer = error("The body is not a JSON object", "invalid_request_error", null);
            } else if (!request.has("model") || request.get("model").isJsonNull()) {
                status = 400;
                answer = error("you must provide a model parameter", "invalid_request_error", null);
            } else if (path.endsWith("/chat/completions")) {
                JsonElement messages = request.get("messages");
                if (messages == null || !messages.isJsonArray() || messages.getAsJsonArray().size() == 0) {
                    status = 400;
                    answer = error("'messages' must be a non-empty array", "invalid_request_error", null);
                } else {
                    status = 200;
                    answer = chatCompletion(request, messages.getAsJsonArray());
                }
            } else {
                // The completions endpoint has no check of its own, so a missing prompt gives an
                // empty prompt with 0 words.
                status = 200;
                answer = completion(request);
            }
        }
        send(exchange, status, answer);
    }

    /**
     * Every message must be a JSON object, or getAsJsonObject throws and handle answers 500. The
     * words of all messages count as prompt tokens, whatever their role. The reply quotes the last
     * message whose role is user, or an empty string when there is none.
     */
    private JsonObject chatCompletion(JsonObject request, JsonArray messages) {
        String lastUser = "";
        int promptTokens = 0;
        for (JsonElement element : messages) {
            JsonObject message = element.getAsJsonObject();
            String content = contentText(message.get("content"));
            promptTokens += words(content);
            if ("user".equals(string(message.get("role")))) lastUser = content;
        }
        // Example: messages system "Be brief" and user "Hello there" give promptTokens 4 and the
        // reply Reply to "Hello there" (2 messages received, 2 words in the last one). which is 13
        // words long.
        String reply = "Reply to \"" + lastUser.trim() + "\" (" + messages.size() + " message"
                + (messages.size() == 1 ? "" : "s") + " received, " + words(lastUser)
                + " word" + (words(lastUser) == 1 ? "" : "s") + " in the last one).";

        JsonArray choices = new JsonArray();
        int completionTokens = 0;
        // An n below 1, or one that is not a number, gives one choice. All choices carry the same
        // text, so completion tokens are n times its word count.
        int n = Math.max(1, intOr(request.get("n"), 1));
        for (int i = 0; i < n; i++) {
            // With max_tokens 5, the example reply becomes Reply to "Hello there" (2 and its
            // finish_reason is length; a max_tokens of 0, or none at all, keeps the whole reply.
            String text = limit(reply, intOr(request.get("max_tokens"), 0));
            completionTokens += words(text);
            JsonObject message = new JsonObject();
            message.addProperty("role", "assistant");
            message.addProperty("content", text);
            JsonObject choice = new JsonObject();
            choice.addProperty("index", i);
            choice.add("message", message);
            // limit returns the reply object unchanged when it is not cut, so equals is true only
            // when no words were dropped.
            choice.addProperty("finish_reason", text.equals(reply) ? "stop" : "length");
            choices.add(choice);
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", "chatcmpl-" + (++completionCount));
        result.addProperty("object", "chat.completion");
        result.addProperty("created", System.currentTimeMillis() / 1000);
        result.addProperty("model", string(request.get("model")));
        result.add("choices", choices);
        result.add("usage", usage(promptTokens, completionTokens));
        return result;
    }

    /**
     * Follows the same flow as chatCompletion, except that the whole prompt is the input and each
     * choice has text and a null logprobs in place of a message.
     */
    private JsonObject completion(JsonObject request) {
        String prompt = promptText(request.get("prompt"));
        // Example: the prompt ["a b", "c"] is joined into two lines holding 3 words, giving
        // Completion of "a b" and "c" on separate lines inside the quotes, followed by (3 words in
        // the prompt).
        int promptTokens = words(prompt);
        String reply = "Completion of \"" + prompt.trim() + "\" (" + promptTokens + " word"
                + (promptTokens == 1 ? "" : "s") + " in the prompt).";

        JsonArray choices = new JsonArray();
        int completionTokens = 0;
        int n = Math.max(1, intOr(request.get("n"), 1));
        for (int i = 0; i < n; i++) {
            String text = limit(reply, intOr(request.get("max_tokens"), 0));
            completionTokens += words(text);
            JsonObject choice = new JsonObject();
            choice.addProperty("text", text);
            choice.addProperty("index", i);
            choice.add("logprobs", JsonNull.INSTANCE);
            choice.addProperty("finish_reason", text.equals(reply) ? "stop" : "length");
            choices.add(choice);
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", "cmpl-" + (++completionCount));
        result.addProperty("object", "text_completion");
        result.addProperty("created", System.currentTimeMillis() / 1000);
        result.addProperty("model", string(request.get("model")));
        result.add("choices", choices);
        result.add("usage", usage(promptTokens, completionTokens));
        return result;
    }

    /**
     * total_tokens is the plain sum; for the chat example with no limit it is 4 + 13 = 17.
     */
    private static JsonObject usage(int prompt, int completion) {
        JsonObject usage = new JsonObject();
        usage.addProperty("prompt_tokens", prompt);
        usage.addProperty("completion_tokens", completion);
        usage.addProperty("total_tokens", prompt + completion);
        return usage;
    }

    /**
     * A null code is stored as JSON null and, because of serializeNulls, written as "code":null.
     * The backend path's 404, 405 and 500 answers use this shape too.
     */
    private static JsonObject error(String message, String type, String code) {
        JsonObject detail = new JsonObject();
        detail.addProperty("message", message);
        detail.addProperty("type", type);
        detail.add("param", JsonNull.INSTANCE);
        detail.addProperty("code", code);
        JsonObject result = new JsonObject();
        result.add("error", detail);
        return result;
    }

    /** A message's content: a string, or a list of parts whose "text" parts are joined. */
    private static String contentText(JsonElement content) {
        // Content that is an object rather than an array or a primitive yields empty text.
        if (content == null || content.isJsonNull()) return "";
        if (content.isJsonPrimitive()) return content.getAsString();
        StringBuilder text = new StringBuilder();
        if (content.isJsonArray()) {
            for (JsonElement part : content.getAsJsonArray()) {
                // Parts without a text field, such as image parts, are skipped; for example, the
                // parts "Hi", an image and "there" give Hi there.
                if (part.isJsonObject() && part.getAsJsonObject().has("text")) {
                    if (text.length() > 0) text.append(' ');
                    text.append(string(part.getAsJsonObject().get("text")));
                }
            }
        }
        return text.toString();
    }

    /** A prompt: a string, or a list of strings joined by new lines. */
    private static String promptText(JsonElement prompt) {
        if (prompt == null || prompt.isJsonNull()) return "";
        if (prompt.isJsonPrimitive()) return prompt.getAsString();
        StringBuilder text = new StringBuilder();
        if (prompt.isJsonArray()) {
            for (JsonElement part : prompt.getAsJsonArray()) {
                // The separator is added only once some text exists, so a leading null or empty
                // element adds no new line: [null, "a"] gives a. An element that is an object or
                // an array makes string() throw, which handle answers with 500.
                if (text.length() > 0) text.append('\n');
                text.append(string(part));
            }
        }
        return text.toString();
    }

    /** The first maxWords words of text (all of it when maxWords is 0 or more than it has). */
    private static String limit(String text, int maxWords) {
        // Cut text is rejoined with single spaces, so runs of spaces and new lines are lost:
        // limit("a  b c", 2) gives a b. Blank text splits into one empty part and is returned as
        // it is.
        String[] parts = text.trim().split("\\s+");
        if (maxWords <= 0 || parts.length <= maxWords) return text;
        return String.join(" ", Arrays.asList(parts).subList(0, maxWords));
    }

    private static int words(String text) {
        String trimmed = text.trim();
        // The empty check matters because splitting an empty string gives one empty element:
        // words("") is 0, not 1, and words(" a  b ") is 2.
        return trimmed.isEmpty() ? 0 : trimmed.split("\\s+").length;
    }

    private static String string(JsonElement element) {
        // Numbers and booleans come back as their text; an array or an object makes getAsString
        // throw, which handle answers with 500.
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static int intOr(JsonElement element, int fallback) {
        try {
            // A JSON string holding a whole number such as "5" is accepted, and a number like 2.7
            // is cut to 2. Anything else that cannot be read as an int, such as text or an object,
            // gives the fallback.
            return element == null || element.isJsonNull() ? fallback : element.getAsInt();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static int parseInt(String value) {
        try {
            // A missing field (null) or text like 12.5 gives 0 instead of failing the call.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- HTTP plumbing ----

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            // The whole body is read into memory and decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        // Without this check, splitting an empty body would yield one field with an empty name.
        if (body.isEmpty()) return fields;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // A later duplicate name overwrites the earlier value, so a=1&a=2 gives a=2. A pair
            // without = gets an empty value, + decodes to a space, and a broken percent escape
            // throws, which handle answers with 500.
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        // Headers must be set before sendResponseHeaders, which sends them along with the exact
        // body length.
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- records ----

    /** One backend call: its action and all its form fields. */
    public static final class BackendCall {
        private final String action;
        private final Map<String, String> fields;

        BackendCall(String action, Map<String, String> fields) {
            this.action = action;
            // Copied into an unmodifiable map, so the record keeps the fields as received and a
            // test cannot change them.
            this.fields = Collections.unmodifiableMap(new LinkedHashMap<>(fields));
        }

        public String action() {
            return action;
        }

        public String field(String name) {
            // Returns null for a name the call did not send.
            return fields.get(name);
        }

        public Map<String, String> fields() {
            return fields;
        }

        @Override
        public String toString() {
            return "BackendCall" + fields;
        }
    }

    /** One OpenAI-style call: path, Authorization header (may be null) and raw JSON body. */
    public static final class OpenAiCall {
        private final String path;
        private final String authorization;
        private final String body;

        OpenAiCall(String path, String authorization, String body) {
            this.path = path;
            this.authorization = authorization;
            this.body = body;
        }

        public String path() {
            return path;
        }

        public String authorization() {
            return authorization;
        }

        public String body() {
            return body;
        }

        /** The body as JSON, or null if it was not a JSON object. */
        public JsonObject json() {
            // Parsed again on each call, so every caller gets its own object to inspect or change.
            try {
                JsonElement parsed = JsonParser.parseString(body);
                return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        @Override
        public String toString() {
            return "OpenAiCall " + path + " " + body;
        }
    }

    /** A device as the backend knows it (a copy: reading it does not change the server). */
    public static final class Device {
        private final String deviceId;
        /**
         * Fixed from freeRequests when the device is created; only remainingRequest changes after
         * that.
         */
        private final int totalRequest;
        private int remainingRequest;
        private String plan;
        private int registrations;
        private int requests;
        private int tokensUsed;
        private Map<String, String> registration;
        private Map<String, String> purchase;

        Device(String deviceId, int totalRequest) {
            this.deviceId = deviceId;
            this.totalRequest = totalRequest;
            this.remainingRequest = totalRequest;
        }

        Device copy() {
            // Every field is copied by hand, so any field added to Device must be added here too,
            // or device() snapshots will lack it.
            Device copy = new Device(deviceId, totalRequest);
            copy.remainingRequest = remainingRequest;
            copy.plan = plan;
            copy.registrations = registrations;
            copy.requests = requests;
            copy.tokensUsed = tokensUsed;
            copy.registration = registration;
            copy.purchase = purchase;
            return copy;
        }

        public String deviceId() {
            return deviceId;
        }

        public int totalRequest() {
            return totalRequest;
        }

        public int remainingRequest() {
            return remainingRequest;
        }

        /** The plan last sent as requestedAs ("0" free, "1" basic, "2" advance), or null. */
        public String plan() {
            return plan;
        }

        public int registrations() {
            return registrations;
        }

        /** sendRequest calls received for this device. */
        public int requests() {
            return requests;
        }

        /** Sum of tokenUsed over this device's sendRequest calls. */
        public int tokensUsed() {
            return tokensUsed;
        }

        /** Fields of the last registerDevice call, or null. */
        public Map<String, String> registration() {
            return registration;
        }

        /** Fields of the last updatePurchase call, or null. */
        public Map<String, String> purchase() {
            return purchase;
        }

        @Override
        public String toString() {
            return "Device{" + deviceId + ", plan=" + plan + ", remaining=" + remainingRequest + "/" + totalRequest
                    + ", registrations=" + registrations + ", requests=" + requests + "}";
        }
    }
}
