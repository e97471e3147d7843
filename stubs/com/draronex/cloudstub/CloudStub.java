/*
 * Stand-in for the maker's cloud (the PadCloud account and upgrade services, the UI cloud, the
 * resource cloud, the mail service, the VCI firmware list, the OSS file store, the stand-alone
 * expert/online services) and for the FCA AutoAuth service: one small HTTP server on a loopback
 * port, in the wire format each client of com.draronex.dcloud reads. It keeps its data in the
 * folder it is given. Nothing it answers is canned:
 * - sign-in (pad/Login) accepts the device's account and hands out a session id (a live one is
 *   handed back again); every answer is "unpaid": a service set with no services and no trial left;
 * - every licence, activation, trial, subscription and third-party activation call refuses
 *   (pad/ActivateAccount, pad/RegisterAccount, pad/ActivateSubscriptionService, ui/ActivateAccount,
 *   pad/ThirdActivateAccount, pad/AdasActivate, pad/GetLingPaoCertificate,
 *   pad/PermissionLogin, pad/GetSGWMDataByVIN, pad/GetRefreshData, pad/CallService,
 *   pad/OnlineSCallService, autoauth/ADinitiate/, autoauth/ADrequest/), always;
 * - check codes are made and written to outbox/ (the "sent" message), contacts are validated and
 *   bound to the account, feedback is stored in feedback/, mails (checked against their sign) in
 *   mail/, VIN reports in vin/, package upgrade records in upgrade-records/;
 * - version lists offer what lies in their folders: packages/NAME/VERSION/FILE (upgrade/GetUpdateListEx),
 *   ui/VERSION/FILE (ui/CheckUI, newest version), vci/FILE (vci/dev/vci), resources/APPID/FILE
 *   (res/CheckLatestResource, newest file), dtc/BRAND.json (pad/GetDtcOnline, "ECUID:DTC" keys),
 *   functions/CULTURE (GetProductFunction: the product's function keys, one a line),
 *   apps/VERSION/FILE (ui/CheckAppVersion, newest version), manuals/CULTURE/FILE (GetHelpManual,
 *   last file); maintain-docs/FILE (pad/GetMaintainDoc) and areas/CULTURE.json (pad/GetAreaAllowInfo,
 *   the area's allowance; no limit without one) answer a live session;
 *   their files are served under files/;
 * - OSS: pad/GetOSSAuthorize grants an upload URL under oss/ for a live session; a multipart POST
 *   there stores the file, a GET fetches it (counted), a GET or POST of a folder (ending in "/")
 *   lists it. The ECU data services work on it: pad/ListEcuDataFile (a folder's sub-folders and
 *   files, paged), pad/ScoreEcuDataFile (scores kept, counts answered), pad/GetEcuDataUrl,
 *   pad/GetECUDataList (files under oss/ECUData/, paged);
 * - the repair-data account: pad/RepairLogin checks repair/accounts.json ({account: password}),
 *   pad/GetUIControlInfo answers repair/controls.json, pad/GetPlanModel repair/LANG/BRAND/MODEL.json;
 *   operating records (pad/UploadOperatingRecord) are stored in operating-records/.
 * The upgrade service's methods answer under upgrade/ and under pad/ alike.
 * Wire formats: pad/ and upgrade/ take a form field "parameters" holding the DES cipher text of the
 * parameter JSON ("+" written as "[ADD]") and answer the DES cipher text of OperatingResult JSON
 * (ErrorCode/Result/Message) in an XML <string> element; ui/, res/ and vci/ take plain forms and
 * answer plain JSON (code/msg/data); mail/ takes a multipart form; the pad/ JSON services and
 * autoauth/ take JSON bodies (autoauth with the raw token as Authorization header).
 * API: start(dataDir) gives the base URL, stop(), pointSettingsAt(settings) sets the model
 * profile's URIs to it.
 */
package com.draronex.cloudstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.draronex.settings.ApplicationSettings;
import com.draronex.settings.ModelProfile;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class CloudStub {
    /** The key the app shares with its cloud (RemoteServiceProxy). */
    private static final byte[] DES_KEY = "Dr@r0neX".getBytes(StandardCharsets.US_ASCII);
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9]{6,15}");
    /** The pad/ methods that take and answer plain JSON (MiscService). */
    private static final List<String> JSON_METHODS = Arrays.asList("PermissionLogin", "GetSGWMDataByVIN",
            "GetRefreshData", "GetDtcOnline", "UploadOperatingRecord", "ListEcuDataFile", "ScoreEcuDataFile",
            "GetEcuDataUrl", "RepairLogin", "GetUIControlInfo", "GetPlanModel");

    /** Answer codes of the PadCloud services. */
    static final int OK = 0, INVALID = 1, ACTIVATION_REFUSED = 2, SUBSCRIPTION_REFUSED = 3,
            SESSION_INVALID = 4, UNKNOWN_SERVICE = 404;

    private static HttpServer server;
    private static ExecutorService executor;
    private static String baseUrl;
    private static File dataDir;

    /** session id -> account; account -> its data (first seen, contacts). */
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    /** contact (phone or e-mail) -> last check code sent to it. */
    private static final Map<String, String> checkCodes = new ConcurrentHashMap<>();
    /** ECU data: downloads of each OSS object, scores given to each. */
    private static final Map<String, Integer> downloads = new ConcurrentHashMap<>();
    private static final Map<String, List<Integer>> scores = new ConcurrentHashMap<>();
    /** AutoAuth tokens handed out and not yet logged out. */
    private static final Map<String, String> autoAuthTokens = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private CloudStub() {
    }

    /** Starts the server on a free loopback port (once) and returns its base URL, ending in "/". */
    public static synchronized String start(File folder) throws IOException {
        if (server != null) {
            return baseUrl;
        }
        dataDir = folder;
        if (!dataDir.isDirectory() && !dataDir.mkdirs()) {
            throw new IOException("cannot create " + dataDir);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "CloudStub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", CloudStub::handle);
        server.start();
        baseUrl = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            sessions.clear();
            accounts.clear();
            checkCodes.clear();
            autoAuthTokens.clear();
            downloads.clear();
            scores.clear();
        }
    }

    public static String baseUrl() {
        return baseUrl;
    }

    /** Points the model profile's cloud URIs at the running server and persists the profile. */
    public static void pointSettingsAt(ApplicationSettings settings) {
        ModelProfile profile = settings.getModelProfile();
        profile.setCloudPadServiceUri(baseUrl + "pad/");
        profile.setCloudCheckUIUri(baseUrl + "ui/");
        profile.setCloudResRequestUri(baseUrl + "res/");
        profile.setEmailSendUri(baseUrl + "mail/");
        profile.setIdmUrlHead(baseUrl + "idm/");
        profile.setVciCheckingVerUri(baseUrl + "vci/");
        profile.setFcaAutoAuthUri(baseUrl + "autoauth");
        settings.persist();
    }

    // ---------------------------------------------------------------- dispatch

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            int slash = path.indexOf('/');
            String area = slash < 0 ? path : path.substring(0, slash);
            String rest = slash < 0 ? "" : path.substring(slash + 1);
            byte[] body = readAll(exchange.getRequestBody());
            switch (area) {
                case "pad":
                case "upgrade":
                    if (area.equals("pad") && JSON_METHODS.contains(rest)) {
                        send(exchange, 200, "application/json", padJson(rest, JSON.parseObject(text(body))).toJSONString());
                    } else {
                        padCall(exchange, area, rest, form(body));
                    }
                    return;
                case "ui":
                    send(exchange, 200, "application/json", ui(rest, form(body)).toJSONString());
                    return;
                case "res":
                    send(exchange, 200, "application/json", resource(rest, form(body)).toJSONString());
                    return;
                case "vci":
                    if (rest.equals("dev/vci")) {
                        send(exchange, 200, "application/json", vciList().toJSONString());
                        return;
                    }
                    break;
                case "mail":
                    if (rest.equals("SendMail")) {
                        send(exchange, 200, "application/json", mail(exchange, body).toJSONString());
                        return;
                    }
                    break;
                case "autoauth":
                    autoAuth(exchange, rest, body);
                    return;
                case "oss":
                    oss(exchange, rest, body);
                    return;
                case "files":
                    File file = inside(dataDir, rest);
                    if (file != null && file.isFile()) {
                        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                        return;
                    }
                    break;
                default:
                    break;
            }
            send(exchange, 404, "text/plain", "no such service: " + path);
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---------------------------------------------------------------- PadCloud (DES in XML)

    private static void padCall(HttpExchange exchange, String area, String method, Map<String, String> form)
            throws Exception {
        String parameters = form.get("parameters");
        String json = parameters == null ? null : desDecrypt(parameters.replace("[ADD]", "+"));
        if (json == null) {
            send(exchange, 400, "text/plain", "parameters missing or not encrypted with the shared key");
            return;
        }
        JSONObject p = JSON.parseObject(json);
        JSONObject answer = area.equals("pad") ? pad(method, p) : null;
        answer = answer != null ? answer : upgrade(method, p);
        if (answer == null) {
            send(exchange, 404, "text/plain", "no such method: " + area + "/" + method);
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">"
                + desEncrypt(answer.toJSONString()) + "</string>";
        send(exchange, 200, "text/xml; charset=utf-8", xml);
    }

    private static JSONObject pad(String method, JSONObject p) throws IOException {
        switch (method) {
            case "Login":
                return login(p);
            case "SendPhoneCheckCode":
                return requireSession(p) == null ? result(SESSION_INVALID, null, "session invalid")
                        : sendCheckCode(p.getString("Phone"), PHONE);
            case "SendEmailCheckCode":
                return requireSession(p) == null ? result(SESSION_INVALID, null, "session invalid")
                        : sendCheckCode(p.getString("Email"), EMAIL);
            case "SendCheckCode":
                JSONObject sent = sendCheckCode(p.getString("Phone"), PHONE);
                sent.put("Result", isOk(sent.getIntValue("ErrorCode") == OK));
                return sent;
            case "ValidateContactWay":
                return validateContact(p);
            case "FeedbackCommit":
                return feedback(p);
            case "ReportVIN":
                if (requireSession(p) == null) {
                    return result(SESSION_INVALID, null, "session invalid");
                }
                store("vin", p.toJSONString());
                return result(OK, isOk(true), "");
            case "CheckUsedChannel":
                // the device stays on the channel it uses
                JSONObject channel = new JSONObject();
                channel.put("NeedChange", false);
                channel.put("ToCountryCode", p.getString("CountryCode"));
                return result(OK, channel, "");
            case "ChangeUsedChannel":
            case "AckChangeUsedChannel":
                account(p.getString("SerialNo")).put("Channel", p.getString("CountryCode"));
                return result(OK, isOk(true), "");
            case "ActivateAccount":
            case "RegisterAccount":
            case "ThirdActivateAccount":
            case "AdasActivate":
            case "GetLingPaoCertificate":
                return result(ACTIVATION_REFUSED, null, "activation refused");
            case "ActivateSubscriptionService":
                return result(SUBSCRIPTION_REFUSED, null, "subscription refused");
            case "CallService":
            case "OnlineSCallService":
                return result(UNKNOWN_SERVICE, null, "service not available for this account");
            case "GetOSSAuthorize":
                return ossAuthorize(p);
            case "GetAreaAllowInfo":
                if (requireSession(p) == null) {
                    return result(SESSION_INVALID, null, "session invalid");
                }
                File area = inside(new File(dataDir, "areas"), p.getString("CultureInfo") + ".json");
                JSONObject allowed = new JSONObject();
                allowed.put("Info", area != null && area.isFile() ? JSON.parseObject(text(Files.readAllBytes(area.toPath())))
                        : JSON.parseObject("{\"IsLimit\":false,\"AllowTimes\":0}"));
                return result(OK, allowed, "");
            case "GetMaintainDoc":
                if (requireSession(p) == null) {
                    return result(SESSION_INVALID, null, "session invalid");
                }
                JSONArray docs = new JSONArray();
                for (File file : listSorted(new File(dataDir, "maintain-docs"))) {
                    JSONObject doc = new JSONObject();
                    doc.put("Title", file.getName().replaceFirst("\\.[^.]*$", ""));
                    doc.put("Url", fileUrl(file));
                    docs.add(doc);
                }
                return result(OK, docs, "");
            case "GetECUDataList":
                return requireSession(p) == null ? result(SESSION_INVALID, null, "session invalid") : ecuDataList(p);
            default:
                return null;
        }
    }

    private static JSONObject login(JSONObject p) {
        String serial = p.getString("SerialNo");
        String account = !isEmpty(serial) ? serial : !isEmpty(p.getString("ClientID")) ? p.getString("ClientID") : "anonymous";
        String sessionId = p.getString("SessionID");
        if (isEmpty(sessionId) || !account.equals(sessions.get(sessionId))) {
            sessionId = UUID.randomUUID().toString();
            sessions.put(sessionId, account);
        }
        JSONObject data = account(account);
        long now = System.currentTimeMillis();
        JSONObject serviceSet = new JSONObject();
        serviceSet.put("DevID", p.getString("ClientID"));
        serviceSet.put("RegTime", data.getLongValue("FirstSeen"));
        serviceSet.put("TrialDays", 0);
        serviceSet.put("SvcSets", new JSONArray());
        serviceSet.put("ExpireDate", data.getLongValue("FirstSeen"));
        JSONObject r = new JSONObject();
        r.put("SessionID", sessionId);
        r.put("AccountName", account);
        r.put("SerialNo", serial);
        r.put("Status", 0);
        r.put("Timestamp", now);
        r.put("LastLogin", now);
        r.put("CreateTime", data.getLongValue("FirstSeen"));
        r.put("ProductCultureInfo", p.getString("CultureInfo"));
        r.put("UpgradeServer", baseUrl + "upgrade/");
        r.put("ServiceSet", serviceSet);
        r.put("Email", data.getString("Email"));
        r.put("EmailValid", data.getString("Email") != null);
        r.put("Phone", data.getString("Phone"));
        r.put("PhoneValid", data.getString("Phone") != null);
        r.put("HasNotice", false);
        return result(OK, r, "");
    }

    private static JSONObject sendCheckCode(String contact, Pattern format) throws IOException {
        if (contact == null || !format.matcher(contact).matches()) {
            return result(INVALID, false, "invalid contact");
        }
        String code = String.format(Locale.ENGLISH, "%06d", random.nextInt(1000000));
        checkCodes.put(contact, code);
        File outbox = new File(dataDir, "outbox");
        outbox.mkdirs();
        Files.write(new File(outbox, contact.replaceAll("[^A-Za-z0-9@.+_-]", "_") + ".txt").toPath(),
                code.getBytes(StandardCharsets.UTF_8));
        return result(OK, true, "");
    }

    private static JSONObject validateContact(JSONObject p) {
        String account = requireSession(p);
        if (account == null) {
            return result(SESSION_INVALID, false, "session invalid");
        }
        String email = p.getString("Email");
        String phone = p.getString("Phone");
        boolean hasEmail = !isEmpty(email), hasPhone = !isEmpty(phone);
        if (!hasEmail && !hasPhone || hasEmail && !EMAIL.matcher(email).matches()
                || hasPhone && !PHONE.matcher(phone).matches()) {
            return result(INVALID, false, "invalid contact");
        }
        for (Map.Entry<String, JSONObject> other : accounts.entrySet()) {
            if (!other.getKey().equals(account) && (hasEmail && email.equals(other.getValue().getString("Email"))
                    || hasPhone && phone.equals(other.getValue().getString("Phone")))) {
                return result(INVALID, false, "contact bound to another account");
            }
        }
        if (hasEmail) {
            account(account).put("Email", email);
        }
        if (hasPhone) {
            account(account).put("Phone", phone);
        }
        return result(OK, true, "");
    }

    private static JSONObject feedback(JSONObject p) throws IOException {
        if (requireSession(p) == null) {
            return result(SESSION_INVALID, isOk(false), "session invalid");
        }
        if (isEmpty(p.getString("Content"))) {
            return result(INVALID, isOk(false), "feedback has no content");
        }
        store("feedback", p.toJSONString());
        return result(OK, isOk(true), "");
    }

    private static JSONObject ossAuthorize(JSONObject p) {
        String account = requireSession(p);
        String path = p.getString("OSSFilePath");
        if (account == null) {
            return result(SESSION_INVALID, null, "session invalid");
        }
        if (isEmpty(path) || inside(new File(dataDir, "oss"), path) == null) {
            return result(INVALID, null, "invalid OSS path");
        }
        path = path.replaceAll("^/+", "");
        JSONObject header = new JSONObject();
        header.put("Name", "Authorization");
        header.put("Value", "OSS " + p.getString("SessionID"));
        JSONObject r = new JSONObject();
        r.put("Url", baseUrl + "oss/" + path);
        r.put("FullPath", path);
        r.put("Headers", new JSONArray(Arrays.<Object>asList(header)));
        return result(OK, r, "");
    }

    private static JSONObject upgrade(String method, JSONObject p) throws IOException {
        switch (method) {
            case "GetUpdateListEx":
                JSONArray list = new JSONArray();
                File packages = new File(dataDir, "packages");
                for (File name : listSorted(packages)) {
                    for (File version : listSorted(name)) {
                        for (File file : listSorted(version)) {
                            if (file.isFile()) {
                                JSONObject soft = fileEntry(file);
                                soft.put("SoftName", name.getName());
                                soft.put("Version", version.getName());
                                list.add(soft);
                            }
                        }
                    }
                }
                return result(OK, list, "");
            case "GetPartialPackage":
                return result(OK, new JSONArray(), "");
            case "GetProductFunction":
                JSONArray cultures = new JSONArray();
                for (File file : listSorted(new File(dataDir, "functions"))) {
                    if (file.isFile()) {
                        JSONObject functions = new JSONObject();
                        functions.put("CultureInfo", file.getName());
                        JSONArray keys = new JSONArray();
                        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                            if (!line.trim().isEmpty()) {
                                keys.add(line.trim());
                            }
                        }
                        functions.put("Functions", keys);
                        cultures.add(functions);
                    }
                }
                return result(OK, cultures, "");
            case "GetHelpManual":
                File manuals = inside(new File(dataDir, "manuals"), p.getString("CultureInfo"));
                List<File> found = manuals == null ? new ArrayList<File>() : listSorted(manuals);
                if (found.isEmpty()) {
                    return result(UNKNOWN_SERVICE, null, "no manual");
                }
                JSONObject manual = new JSONObject();
                manual.put("Url", fileUrl(found.get(found.size() - 1)));
                return result(OK, manual, "");
            case "SavePackageUpgradeRecord":
                store("upgrade-records", p.toJSONString());
                return result(OK, true, "");
            default:
                return null;
        }
    }

    /** The plain-JSON services under pad/. */
    private static JSONObject padJson(String method, JSONObject p) throws IOException {
        JSONObject r = new JSONObject();
        switch (method) {
            case "PermissionLogin":
                // no account holds an expert permission here
                r.put("data", "false");
                r.put("msg", "0");
                return r;
            case "GetDtcOnline":
                File table = p == null ? null : inside(new File(dataDir, "dtc"), p.getString("brand") + ".json");
                String key = p == null ? "" : p.getString("ecuId") + ":" + p.getString("dtc");
                JSONObject dtcs = table != null && table.isFile() ? JSON.parseObject(text(Files.readAllBytes(table.toPath()))) : null;
                if (dtcs != null && dtcs.containsKey(key)) {
                    return state(OK, "", dtcs.getString(key));
                }
                return state(UNKNOWN_SERVICE, "unknown DTC " + key, null);
            case "UploadOperatingRecord":
                if (p == null || isEmpty(p.getString("sno"))) {
                    return state(INVALID, "record without a device", null);
                }
                store("operating-records", p.toJSONString());
                return state(OK, "", null);
            case "ListEcuDataFile":
            case "ScoreEcuDataFile":
            case "GetEcuDataUrl":
            case "RepairLogin":
            case "GetUIControlInfo":
            case "GetPlanModel":
                return ecuData(method, p == null ? new JSONObject() : p);
            default:
                // GetSGWMDataByVIN, GetRefreshData: gateway data is a paid third-party service
                return state(ACTIVATION_REFUSED, "not authorized", null);
        }
    }

    /** The ECU data services: OSS listing, scores and addresses; the repair-data account and tables. */
    private static JSONObject ecuData(String method, JSONObject p) throws IOException {
        File oss = new File(dataDir, "oss");
        switch (method) {
            case "ListEcuDataFile": {
                String prefix = p.getString("prefix") == null ? "" : p.getString("prefix");
                File folder = inside(oss, prefix);
                if (folder == null || !folder.isDirectory()) {
                    return state(INVALID, "no such folder", null);
                }
                int max = p.getIntValue("maxKeys") > 0 ? p.getIntValue("maxKeys") : 100;
                String marker = p.getString("marker");
                JSONArray folders = new JSONArray();
                JSONArray objects = new JSONArray();
                String next = null;
                for (File file : listSorted(folder)) {
                    String key = oss.toURI().relativize(file.toURI()).getPath();
                    if (file.isDirectory()) {
                        folders.add(key);
                    } else if (isEmpty(marker) || key.compareTo(marker) > 0) {
                        if (objects.size() == max) {
                            next = objects.getJSONObject(max - 1).getString("url");
                            break;
                        }
                        JSONObject object = new JSONObject();
                        object.put("url", key);
                        objects.add(object);
                    }
                }
                JSONObject listing = new JSONObject();
                listing.put("parent_abs_path", prefix);
                listing.put("commonPrefixes", folders);
                listing.put("marker", marker);
                listing.put("maxKeys", max);
                listing.put("nextMarker", next);
                listing.put("objectSummaries", objects);
                return state(OK, "", listing);
            }
            case "ScoreEcuDataFile": {
                String key = p.getString("url");
                File file = key == null ? null : inside(oss, key);
                if (file == null || !file.isFile()) {
                    return state(UNKNOWN_SERVICE, "no such file", null);
                }
                List<Integer> given = scores.computeIfAbsent(key, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
                if (p.getIntValue("score") > 0) {
                    given.add(Math.min(p.getIntValue("score"), 5));
                }
                JSONObject counts = new JSONObject();
                counts.put("url", key);
                counts.put("md5", md5(Files.readAllBytes(file.toPath())));
                counts.put("size", file.length());
                counts.put("lastModified", file.lastModified());
                counts.put("download_count", downloads.getOrDefault(key, 0));
                counts.put("use_count", given.size());
                counts.put("score", given.stream().mapToInt(Integer::intValue).average().orElse(0));
                return state(OK, "", counts);
            }
            case "GetEcuDataUrl": {
                String key = p.getString("key");
                File file = key == null ? null : inside(oss, key);
                return file != null && file.isFile() ? state(OK, "", baseUrl + "oss/" + key)
                        : state(UNKNOWN_SERVICE, "no such file", null);
            }
            case "RepairLogin": {
                File accounts = new File(dataDir, "repair/accounts.json");
                JSONObject known = accounts.isFile() ? JSON.parseObject(text(Files.readAllBytes(accounts.toPath()))) : new JSONObject();
                String account = p.getString("accountNumber");
                if (isEmpty(account) || !known.containsKey(account) || !known.getString(account).equals(p.getString("accountPassword"))) {
                    return state(INVALID, "wrong account or password", null);
                }
                JSONObject signedIn = new JSONObject();
                signedIn.put("account", account);
                signedIn.put("token", UUID.randomUUID().toString());
                return state(OK, "", signedIn);
            }
            default: {
                // GetUIControlInfo: repair/controls.json; GetPlanModel: repair/LANG/BRAND/MODEL.json
                File table = method.equals("GetUIControlInfo") ? new File(dataDir, "repair/controls.json")
                        : inside(new File(dataDir, "repair"), p.getString("lang") + "/" + p.getString("brandid") + "/" + p.getString("modelid") + ".json");
                return table != null && table.isFile() ? state(OK, "", JSON.parse(text(Files.readAllBytes(table.toPath()))))
                        : state(UNKNOWN_SERVICE, "no such table", null);
            }
        }
    }

    /** The ECU data files under oss/ECUData/ whose name holds FileName, one page of PageSize. */
    private static JSONObject ecuDataList(JSONObject p) {
        File oss = new File(dataDir, "oss");
        JSONArray all = new JSONArray();
        collect(oss, new File(oss, "ECUData"), all);
        String filter = p.getString("FileName");
        int size = p.getIntValue("PageSize") > 0 ? p.getIntValue("PageSize") : 100;
        int first = (Math.max(p.getIntValue("PageIndex"), 1) - 1) * size;
        JSONArray files = new JSONArray();
        for (Object key : all) {
            if (isEmpty(filter) || key.toString().contains(filter)) {
                if (files.size() < first + size) {
                    JSONObject file = new JSONObject();
                    file.put("fileName", baseUrl + "oss/" + key);
                    files.add(file);
                }
            }
        }
        JSONObject list = new JSONObject();
        list.put("ecuFiles", new JSONArray(files.subList(Math.min(first, files.size()), files.size())));
        return result(OK, list, "");
    }

    // ---------------------------------------------------------------- plain form services

    private static JSONObject ui(String method, Map<String, String> form) {
        if (method.equals("ActivateAccount")) {
            return state(ACTIVATION_REFUSED, "activation refused", null);
        }
        if (method.equals("CheckAppVersion")) {
            File newest = newestVersionDir(new File(dataDir, "apps"));
            File[] files = newest == null ? null : newest.listFiles(File::isFile);
            if (files == null || files.length == 0) {
                return state(UNKNOWN_SERVICE, "no app version", null);
            }
            JSONObject version = new JSONObject();
            version.put("NewVersion", newest.getName());
            version.put("URL", fileUrl(files[0]));
            version.put("Description", "");
            return state(OK, "", version);
        }
        if (method.equals("CheckUI")) {
            File newest = newestVersionDir(new File(dataDir, "ui"));
            File[] files = newest == null ? null : newest.listFiles(File::isFile);
            if (files == null || files.length == 0) {
                return state(UNKNOWN_SERVICE, "no UI package", null);
            }
            JSONObject model = new JSONObject();
            model.put("url", fileUrl(files[0]));
            model.put("ver", newest.getName());
            return state(OK, "", model);
        }
        return state(UNKNOWN_SERVICE, "no such method: " + method, null);
    }

    private static JSONObject resource(String method, Map<String, String> form) {
        String applicationId = form.get("applicationId");
        File folder = applicationId == null ? null : inside(new File(dataDir, "resources"), applicationId);
        File newest = null;
        for (File file : folder == null ? new ArrayList<File>() : listSorted(folder)) {
            if (file.isFile() && (newest == null || file.lastModified() >= newest.lastModified())) {
                newest = file;
            }
        }
        if (!method.equals("CheckLatestResource") || newest == null) {
            return state(UNKNOWN_SERVICE, "no resource for " + applicationId, null);
        }
        return state(OK, "", fileUrl(newest));
    }

    private static JSONObject vciList() throws IOException {
        JSONArray bins = new JSONArray();
        for (File file : listSorted(new File(dataDir, "vci"))) {
            if (file.isFile()) {
                JSONObject bin = new JSONObject();
                bin.put("url", fileUrl(file));
                bin.put("md5", md5(Files.readAllBytes(file.toPath())));
                bins.add(bin);
            }
        }
        return state(OK, "", bins);
    }

    private static JSONObject mail(HttpExchange exchange, byte[] body) throws Exception {
        List<Part> parts = multipart(exchange, body);
        Map<String, String> fields = new HashMap<>();
        for (Part part : parts) {
            if (part.fileName == null) {
                fields.put(part.name, text(part.data));
            }
        }
        String sign = md5(("send@" + fields.get("productId") + fields.get("model") + fields.get("sno")
                + fields.get("timestamp")).getBytes(StandardCharsets.UTF_8)).toUpperCase(Locale.ENGLISH);
        if (!sign.equals(fields.get("sign"))) {
            return state(INVALID, "bad sign", null);
        }
        String emails = fields.get("emails");
        if (isEmpty(emails)) {
            return state(INVALID, "no recipient", null);
        }
        for (String to : emails.split("[,;]")) {
            if (!EMAIL.matcher(to.trim()).matches()) {
                return state(INVALID, "invalid recipient " + to, null);
            }
        }
        File folder = new File(new File(dataDir, "mail"), System.currentTimeMillis() + "-" + UUID.randomUUID());
        folder.mkdirs();
        Files.write(new File(folder, "mail.json").toPath(), JSON.toJSONString(fields).getBytes(StandardCharsets.UTF_8));
        for (Part part : parts) {
            if (part.fileName != null) {
                Files.write(new File(folder, new File(part.fileName).getName()).toPath(), part.data);
            }
        }
        return state(OK, "sent", null);
    }

    // ---------------------------------------------------------------- FCA AutoAuth (JSON)

    private static void autoAuth(HttpExchange exchange, String method, byte[] body) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        JSONObject r = new JSONObject();
        if (method.equals("login/")) {
            JSONObject p = JSON.parseObject(text(body));
            if (p == null || isEmpty(p.getString("username")) || isEmpty(p.getString("password"))) {
                r.put("message", "username and password required");
                send(exchange, 401, "application/json", r.toJSONString());
                return;
            }
            String idToken = UUID.randomUUID().toString();
            autoAuthTokens.put(idToken, p.getString("username"));
            r.put("IdToken", idToken);
            send(exchange, 200, "application/json", r.toJSONString());
            return;
        }
        if (token == null || !autoAuthTokens.containsKey(token)) {
            r.put("message", "not logged in");
            send(exchange, 401, "application/json", r.toJSONString());
            return;
        }
        if (method.equals("logout/")) {
            autoAuthTokens.remove(token);
            r.put("message", "logged out");
            send(exchange, 200, "application/json", r.toJSONString());
        } else if (method.equals("ADinitiate/") || method.equals("ADrequest/") || method.equals("refresh/")) {
            // the tool holds no AutoAuth subscription
            r.put("message", "not authorized for this OEM");
            send(exchange, 403, "application/json", r.toJSONString());
        } else {
            send(exchange, 404, "text/plain", "no such method: " + method);
        }
    }

    // ---------------------------------------------------------------- OSS store

    private static void oss(HttpExchange exchange, String path, byte[] body) throws Exception {
        File root = new File(dataDir, "oss");
        File target = inside(root, path);
        if (target == null) {
            send(exchange, 400, "text/plain", "invalid path");
            return;
        }
        if (path.isEmpty() || path.endsWith("/")) {
            JSONArray list = new JSONArray();
            collect(root, target, list);
            send(exchange, 200, "application/json", list.toJSONString());
            return;
        }
        if (exchange.getRequestMethod().equals("GET")) {
            if (target.isFile()) {
                downloads.merge(path, 1, Integer::sum);
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(target.toPath()));
            } else {
                send(exchange, 404, "text/plain", "no such object: " + path);
            }
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String session = authorization != null && authorization.startsWith("OSS ") ? authorization.substring(4) : null;
        if (session == null || !sessions.containsKey(session)) {
            send(exchange, 403, "text/plain", "upload not authorized");
            return;
        }
        for (Part part : multipart(exchange, body)) {
            if (part.fileName != null) {
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), part.data);
                send(exchange, 200, "application/json", "{\"FullPath\":\"" + path + "\"}");
                return;
            }
        }
        send(exchange, 400, "text/plain", "no file part");
    }

    private static void collect(File root, File folder, JSONArray list) {
        for (File file : listSorted(folder)) {
            if (file.isDirectory()) {
                collect(root, file, list);
            } else {
                list.add(root.toURI().relativize(file.toURI()).getPath());
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String requireSession(JSONObject p) {
        String session = p == null ? null : p.getString("SessionID");
        return session == null ? null : sessions.get(session);
    }

    private static JSONObject account(String account) {
        return accounts.computeIfAbsent(account == null ? "" : account, k -> {
            JSONObject data = new JSONObject();
            data.put("FirstSeen", System.currentTimeMillis());
            return data;
        });
    }

    private static JSONObject result(int code, Object data, String message) {
        JSONObject r = new JSONObject();
        r.put("ErrorCode", code);
        r.put("Result", data);
        r.put("Message", message);
        return r;
    }

    private static JSONObject state(int code, String msg, Object data) {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", data);
        return r;
    }

    private static JSONObject isOk(boolean ok) {
        JSONObject r = new JSONObject();
        r.put("IsOK", ok);
        return r;
    }

    private static void store(String folder, String json) throws IOException {
        File dir = new File(dataDir, folder);
        dir.mkdirs();
        Files.write(new File(dir, System.currentTimeMillis() + "-" + UUID.randomUUID() + ".json").toPath(),
                json.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject fileEntry(File file) throws IOException {
        JSONObject entry = new JSONObject();
        entry.put("FileName", file.getName());
        entry.put("Url", fileUrl(file));
        entry.put("Size", file.length());
        entry.put("MD5", md5(Files.readAllBytes(file.toPath())));
        return entry;
    }

    private static String fileUrl(File file) {
        return baseUrl + "files/" + dataDir.toURI().relativize(file.toURI()).getPath();
    }

    /** The version folder with the highest dotted version number, or null. */
    private static File newestVersionDir(File folder) {
        File newest = null;
        for (File dir : listSorted(folder)) {
            if (dir.isDirectory() && (newest == null || compareVersions(dir.getName(), newest.getName()) > 0)) {
                newest = dir;
            }
        }
        return newest;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long v = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }

    private static List<File> listSorted(File folder) {
        File[] files = folder == null ? null : folder.listFiles();
        List<File> list = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        list.sort((f, g) -> f.getName().compareTo(g.getName()));
        return list;
    }

    /** The file at path under root, or null when the path leaves root. */
    private static File inside(File root, String path) {
        try {
            File file = new File(root, path == null ? "" : path).getCanonicalFile();
            String rootPath = root.getCanonicalPath();
            return file.getPath().equals(rootPath) || file.getPath().startsWith(rootPath + File.separator) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String text(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : text(body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static final class Part {
        String name;
        String fileName;
        byte[] data;
    }

    private static List<Part> multipart(HttpExchange exchange, byte[] body) {
        List<Part> parts = new ArrayList<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headerStart);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = attribute(headers, "name");
            part.fileName = attribute(headers, "filename");
            part.data = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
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

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format(Locale.ENGLISH, "%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY)),
                new IvParameterSpec(DES_KEY));
        return cipher;
    }

    static String desEncrypt(String plain) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** Null when the text is not a cipher text of the shared key. */
    static String desDecrypt(String cipherText) {
        try {
            return text(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(cipherText)));
        } catch (Exception e) {
            return null;
        }
    }
}
