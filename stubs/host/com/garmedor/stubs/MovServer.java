/*
 * STAND-IN for the account server (MOVApi: login, tos, cst, aac) and the voice server (AVSApi and
 * DownloadActivity: GetVoiceList, download), which can't be had here. One small HTTP server on
 * 127.0.0.1 that keeps accounts, terms, custom sentences, pre-sets and recorded voices in memory
 * and answers from that state in the shapes the app reads. Whoever starts it (a test or the start
 * command) gives it its accounts, terms, pre-sets, voices and the sentences recorded on the
 * recorder page, and points the app at it with the
 * "garmedor.server" system property (Config.server).
 */
package com.garmedor.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MovServer {

    static class Sentence {
        String sentid, type, sentence, saved = "0";
    }

    static class Voice {
        String type, speaker, lang, isoCode;
    }

    static class Account {
        String userid, user, password, languageList, token, acceptedTerms = "";
        final Map<String, List<Sentence>> sentences = new HashMap<>();
        final List<Voice> voices = new ArrayList<>();
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Map<String, List<String>>> presets = new HashMap<>(); // lgid -> corpus -> sentences
    private String termsVersion = "";
    private String terms = "";
    private int nextId = 1;

    public MovServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give the app as the "garmedor.server" setting. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** languageList as the app reads it: entries "id|code|name" separated by ';'. */
    public synchronized void addAccount(String user, String password, String languageList) {
        Account account = new Account();
        account.userid = String.valueOf(nextId++);
        account.user = user;
        account.password = password;
        account.languageList = languageList;
        accounts.put(user, account);
    }

    /** The terms every account must accept, in this version, before login succeeds. */
    public synchronized void setTerms(String version, String html) {
        termsVersion = version;
        terms = html;
    }

    public synchronized void addPreset(String lgid, String corpus, String sentence) {
        presets.computeIfAbsent(lgid, k -> new LinkedHashMap<>()).computeIfAbsent(corpus, k -> new ArrayList<>()).add(sentence);
    }

    /** A voice the user recorded, of type MOV2 or MOVEVAL; lang as the voice's .inf names it (e.g. USEnglish). */
    public synchronized void addVoice(String user, String type, String speaker, String lang, String isoCode) {
        Voice voice = new Voice();
        voice.type = type;
        voice.speaker = speaker;
        voice.lang = lang;
        voice.isoCode = isoCode;
        accounts.get(user).voices.add(voice);
    }

    /** The user recorded this sentence on the recorder page (not rebuilt here): it is listed with saved "1". */
    public synchronized void setRecorded(String user, String sentence) {
        for (List<Sentence> sentences : accounts.get(user).sentences.values()) {
            for (Sentence candidate : sentences) {
                if (candidate.sentence.equals(sentence)) {
                    candidate.saved = "1";
                }
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/api/")) {
                JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                send(exchange, "application/json", api(path, body).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/GetVoiceList")) {
                send(exchange, "application/json", voiceList(exchange).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.contains("/download/")) {
                byte[] zip = voiceZip(path.substring(path.lastIndexOf('/') + 1));
                if (zip == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    send(exchange, "application/zip", zip);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static JsonObject status(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("STATUS", status);
        if (message != null) {
            answer.addProperty("MESSAGE", message);
        }
        return answer;
    }

    private JsonObject api(String path, JsonObject body) {
        if (path.equals("/api/login/")) {
            Account account = accounts.get(text(body, "MOV_user_login"));
            if (account == null || !account.password.equals(text(body, "MOV_user_pass"))) {
                return status("ERROR", "Wrong login or password");
            }
            account.token = UUID.randomUUID().toString();
            JsonObject answer = status(account.acceptedTerms.equals(termsVersion) ? "SUCCESS" : "TOS", null);
            answer.addProperty("USERID", account.userid);
            answer.addProperty("TOKEN", account.token);
            answer.addProperty("LANGUAGELIST", account.languageList);
            return answer;
        }
        Account account = null;
        for (Account candidate : accounts.values()) {
            if (candidate.userid.equals(text(body, "userid")) && candidate.token != null && candidate.token.equals(text(body, "usertoken"))) {
                account = candidate;
            }
        }
        if (account == null) {
            return status("ERROR", "Invalid user or token");
        }
        if (path.equals("/api/tos/GET/")) {
            if (account.acceptedTerms.equals(termsVersion)) {
                return status("SUCCESS", "Terms already accepted");
            }
            JsonObject answer = status("TOSVALIDATION", escapeHtml(terms));
            answer.addProperty("VERSION", termsVersion);
            return answer;
        }
        if (path.equals("/api/tos/POST/")) {
            if (!termsVersion.equals(text(body, "userversion"))) {
                return status("ERROR", "Not the current terms version");
            }
            account.acceptedTerms = termsVersion;
            return status("SUCCESS", null);
        }
        String lgid = text(body, "lgid");
        if (!(";" + account.languageList).contains(";" + lgid + "|")) {
            return status("ERROR", "Unknown language");
        }
        List<Sentence> sentences = account.sentences.computeIfAbsent(lgid, k -> new ArrayList<>());
        Map<String, List<String>> languagePresets = presets.getOrDefault(lgid, new HashMap<>());
        switch (path) {
            case "/api/cst/GET/": {
                JsonArray list = new JsonArray();
                for (Sentence sentence : sentences) {
                    JsonObject item = new JsonObject();
                    item.addProperty("sentid", sentence.sentid);
                    item.addProperty("type", sentence.type);
                    item.addProperty("sentence", URLEncoder.encode(sentence.sentence, StandardCharsets.UTF_8));
                    item.addProperty("saved", sentence.saved);
                    list.add(item);
                }
                JsonObject answer = status("SUCCESS", null);
                answer.add("TABSENTENCE", list);
                return answer;
            }
            case "/api/cst/POST/":
                if (text(body, "sentence").isEmpty()) {
                    return status("ERROR", "Empty sentence");
                }
                add(sentences, "CST", text(body, "sentence"));
                return status("SUCCESS", null);
            case "/api/cst/PUT/":
            case "/api/cst/DELETE/": {
                Sentence found = null;
                for (Sentence sentence : sentences) {
                    if (sentence.sentid.equals(text(body, "sentid"))) {
                        found = sentence;
                    }
                }
                if (found == null) {
                    return status("ERROR", "Unknown sentence");
                }
                if (path.equals("/api/cst/DELETE/")) {
                    sentences.remove(found);
                } else if (text(body, "sentence").isEmpty()) {
                    return status("ERROR", "Empty sentence");
                } else {
                    found.sentence = text(body, "sentence");
                }
                return status("SUCCESS", null);
            }
            case "/api/aac/GET/": {
                if (languagePresets.isEmpty()) {
                    return status("NOPRESETFORTHISLANGUAGE", "No pre-set sentences for this language");
                }
                for (Sentence sentence : sentences) {
                    if (sentence.type.equals("AAC")) {
                        return status("ALREADYAACFORTHISUSER", "Pre-set sentences already added");
                    }
                }
                JsonArray list = new JsonArray();
                for (Map.Entry<String, List<String>> corpus : languagePresets.entrySet()) {
                    for (String text : corpus.getValue()) {
                        JsonObject item = new JsonObject();
                        item.addProperty("sentence", URLEncoder.encode(text, StandardCharsets.UTF_8));
                        item.addProperty("corpus", corpus.getKey());
                        list.add(item);
                    }
                }
                JsonObject answer = status("SUCCESS", null);
                answer.add("TABSENTENCE", list);
                return answer;
            }
            case "/api/aac/POST/": {
                List<String> corpus = languagePresets.get(text(body, "corpustype"));
                if (corpus == null) {
                    return status("ERROR", "No such pre-set");
                }
                for (String text : corpus) {
                    add(sentences, "AAC", text);
                }
                return status("SUCCESS", null);
            }
            case "/api/aac/DELETEALL/":
                sentences.removeIf(sentence -> sentence.type.equals(text(body, "cattype")));
                return status("SUCCESS", null);
            default:
                return status("ERROR", "Unknown request");
        }
    }

    private void add(List<Sentence> sentences, String type, String text) {
        Sentence sentence = new Sentence();
        sentence.sentid = String.valueOf(nextId++);
        sentence.type = type;
        sentence.sentence = text;
        sentences.add(sentence);
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) ? body.get(key).getAsString() : "";
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** The voices of the asked type that the user recorded; [] for wrong credentials. */
    private JsonArray voiceList(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        JsonArray list = new JsonArray();
        Account account = accounts.get(query.get("User"));
        if (account == null || !account.password.equals(query.get("Password"))) {
            return list;
        }
        String prefix = exchange.getRequestURI().getPath().replace("/GetVoiceList", "/download/");
        for (Voice voice : account.voices) {
            if (voice.type.equals(query.get("type"))) {
                JsonObject item = new JsonObject();
                item.addProperty("name", voice.speaker);
                JsonArray urls = new JsonArray();
                urls.add(address() + prefix + voice.speaker + ".zip");
                item.add("url", urls);
                list.add(item);
            }
        }
        return list;
    }

    /** A voice folder as the engine reads it: <speaker>/<speaker>_22k_ns.bvcu and <speaker>/<speaker>.inf. */
    private byte[] voiceZip(String file) throws IOException {
        for (Account account : accounts.values()) {
            for (Voice voice : account.voices) {
                if (file.equals(voice.speaker + ".zip")) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                        zip.putNextEntry(new ZipEntry(voice.speaker + "/" + voice.speaker + "_22k_ns.bvcu"));
                        zip.write(voice.speaker.getBytes(StandardCharsets.UTF_8));
                        zip.putNextEntry(new ZipEntry(voice.speaker + "/" + voice.speaker + ".inf"));
                        zip.write(("lang = \"" + voice.lang + "\"\nspeaker = \"" + voice.speaker + "\"\nISOCode = \""
                                + voice.isoCode + "\"\ncodepage = \"1252\"\n").getBytes(StandardCharsets.UTF_8));
                    }
                    return bytes.toByteArray();
                }
            }
        }
        return null;
    }
}
