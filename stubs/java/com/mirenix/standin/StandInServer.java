// Stands in for the SDK's passport and billing servers: a small HTTP server on the loopback address holding apps, accounts, guests, tokens, codes and orders in memory.
package com.mirenix.standin;

import com.mirenix.zyousdk.common.config.HttpContants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers every request from its GET parameters; signatures are not checked. Passwords are kept as
 * the SDK sends them (the MD5 hex of the typed password, or the plain password this server
 * generated for guests and auto-created accounts) and compared verbatim.
 */
public class StandInServer {

    /** The fixed IV of MtCore's login reply decoding. */
    private static final byte[] IV = {(byte) 200, (byte) 221, (byte) 162, 7, 34, (byte) 135, 22, (byte) 190,
            99, (byte) 179, (byte) 186, (byte) 167, 40, (byte) 220, 82, (byte) 255};

    interface Endpoint {
        String answer(Map<String, String> q) throws Exception;
    }

    public static class Account {
        public String uid, acc, pwd, nickname, phone = "", mail = "", realName = "", idCard = "";
        /** The password this server generated (guests, auto-created accounts), else "". */
        public String ykpwd = "";
        public boolean guest;
        /** Bound third-party accounts: {platform, uid, accountName}. */
        public final List<String[]> third = new ArrayList<>();
    }

    public static class Order {
        public String tradeNo, uid, productId, productName, googleTradeId, outTradeNo;
        public double amount;
        public boolean paid;
        public long time;
    }

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, JSONObject> apps = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();   // by acc
    private final Map<String, Account> guests = new HashMap<>();     // by guid
    private final Map<String, Account> tokens = new HashMap<>();     // by lk
    private final Map<String, String> smsCodes = new HashMap<>();    // by phone
    private final Map<String, String> mailCodes = new HashMap<>();   // by mail
    private final List<Order> orders = new ArrayList<>();
    private final JSONArray chargeItems = new JSONArray();           // {id, pid, pname, price}
    private final Map<String, String> guluNicknames = new HashMap<>(); // by uid
    private final Random random = new Random();
    private int nextUid = 10001;
    private HttpServer server;

    public StandInServer() {
        endpoints.put(HttpContants.INIT, this::init);
        endpoints.put(HttpContants.USER_LOGIN, this::login);
        endpoints.put(HttpContants.CHECK_TOKEN, this::checkToken);
        endpoints.put(HttpContants.USER_LOGIN_GOOGLE_GRANT, q -> grantLogin(q, "google"));
        endpoints.put(HttpContants.USER_LOGIN_FACEBOOK_GRANT, q -> grantLogin(q, "facebook"));
        endpoints.put(HttpContants.CHECK_USER_NAME, this::checkUserName);
        endpoints.put(HttpContants.CHECK_MAIL, this::checkMail);
        endpoints.put(HttpContants.CHECK_PHONE, this::checkPhone);
        endpoints.put(HttpContants.PHONE_REG_SEND_SMS, this::phoneRegSendSms);
        endpoints.put(HttpContants.PHONE_REG_CHECK_SMS, this::phoneRegCheckSms);
        endpoints.put(HttpContants.PHONE_REG, this::phoneReg);
        endpoints.put(HttpContants.USERNAME_REG, this::usernameReg);
        endpoints.put(HttpContants.BIND_GUEST, this::bindGuest);
        endpoints.put(HttpContants.USER_BIND_THIRD_ACCOUNT, this::bindThird);
        endpoints.put(HttpContants.AUER_AUTH_REALNAME, this::realName);
        endpoints.put(HttpContants.BIND_PHONE_SMS, this::bindPhoneSms);
        endpoints.put(HttpContants.BIND_PHONE, this::bindPhone);
        endpoints.put(HttpContants.UNBIND_PHONE_SMS, this::unbindPhoneSms);
        endpoints.put(HttpContants.UNBIND_PHONE, this::unbindPhone);
        endpoints.put(HttpContants.BIND_MAIL_SEND_CODE, this::bindMailCode);
        endpoints.put(HttpContants.BIND_MAIL, this::bindMail);
        endpoints.put(HttpContants.UNBIND_MAIL_SEND_CODE, this::unbindMailCode);
        endpoints.put(HttpContants.UNBIND_MAIL, this::unbindMail);
        endpoints.put(HttpContants.FIND_PWD_PHONE_SMS, this::findPwdPhoneSms);
        endpoints.put(HttpContants.FIND_PWD_PHONE, this::findPwdPhone);
        endpoints.put(HttpContants.FIND_PWD_MAIL_SEND_CODE, this::findPwdMailCode);
        endpoints.put(HttpContants.FIND_PWD_MAIL, this::findPwdMail);
        endpoints.put(HttpContants.CHARGE_RECHARGE, this::recharge);
        endpoints.put(HttpContants.CHARGE_RECHARGE_GOOGLE_NOTIFY, this::rechargeNotify);
        endpoints.put(HttpContants.MODIFY_PWD, this::modifyPwd);
        endpoints.put(HttpContants.SET_NICKNAME, this::setNickname);
        endpoints.put(HttpContants.CHARGE_ITEMS, this::chargeItems);
        endpoints.put(HttpContants.CONSUME_RECORD, this::consumeRecords);
    }

    // ---------------------------------------------------------------- Java API (tests, example)

    public synchronized StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    /** "http://<loopback>:PORT", for MtSetting.setPassportApiURL and setBillingApiURL. */
    public String baseUrl() {
        String host = server.getAddress().getAddress().getHostAddress();
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort();
    }

    /** Registers an app id; the flags come back from INIT as app_an, app_jp, auth_real_name, app_gg (null: none). */
    public synchronized void addApp(String appId, boolean floatWindow, boolean camera, boolean forceRealName, String announcement) {
        JSONObject data = new JSONObject();
        try {
            data.put("ik", randomHex(16));
            data.put("app_an", floatWindow ? 1 : 0);
            data.put("app_jp", camera ? 1 : 0);
            data.put("auth_real_name", forceRealName ? 1 : 0);
            if (announcement != null)
                data.put("app_gg", announcement);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        apps.put(appId, data);
    }

    /** Adds an account with a password as typed by the player (kept as its MD5, as the SDK sends it). Returns its uid. */
    public synchronized String addAccount(String acc, String pwd) {
        return newAccount(acc, md5(pwd)).uid;
    }

    /** Adds an account with a bound phone and mail ("" for none). Returns its uid. */
    public synchronized String addAccount(String acc, String pwd, String phone, String mail) {
        Account a = newAccount(acc, md5(pwd));
        a.phone = phone;
        a.mail = mail;
        return a.uid;
    }

    /** The last SMS code sent to this phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The last code mailed to this address, or null. */
    public synchronized String mailCode(String mail) {
        return mailCodes.get(mail);
    }

    /** The orders of an account, oldest first. */
    public synchronized List<Order> orders(String acc) {
        List<Order> list = new ArrayList<>();
        Account a = accounts.get(acc);
        for (Order o : orders)
            if (a != null && o.uid.equals(a.uid))
                list.add(o);
        return list;
    }

    /** Offers an item on the user centre's charge screen (price as the game counts it, e.g. 60). */
    public synchronized void addChargeItem(String productId, String name, int price) {
        try {
            chargeItems.put(new JSONObject().put("id", chargeItems.length() + 1).put("pid", productId).put("pname", name).put("price", price));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Gulu nickname the account set in the user centre, or null. */
    public synchronized String guluNickname(String acc) {
        Account a = accounts.get(acc);
        return a == null ? null : guluNicknames.get(a.uid);
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            Endpoint e = endpoints.get(ex.getRequestURI().getPath());
            if (e == null) {
                status = 404;
                body = err(404, "Not found");
            } else {
                body = e.answer(query(ex.getRequestURI().getRawQuery()));
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"code\":500,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Splits the query at '&' and the first '='; decodes each value as SignMaker encodes it (URL encoding, UTF-8). */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String p(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v;
    }

    private static String ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data == null ? new JSONObject() : data).toString();
    }

    private static String err(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- init and login

    private String init(Map<String, String> q) throws JSONException {
        JSONObject app = apps.get(p(q, "pid"));
        if (app == null)
            return err(-9989, "Unknown app id");
        return ok(new JSONObject(app.toString()));
    }

    private String login(Map<String, String> q) throws Exception {
        String lt = p(q, "lt"), acc = p(q, "acc"), pwd = p(q, "pwd"), info = p(q, "info");
        if (lt.equals("10") && (pwd.equals("google") || pwd.equals("facebook"))) {
            // info = Base64 (URL_SAFE) of "deviceId|token"
            String decoded = new String(Base64.getUrlDecoder().decode(info.trim()), StandardCharsets.UTF_8);
            String device = decoded.contains("|") ? decoded.substring(0, decoded.indexOf('|')) : decoded;
            return loginReply(thirdAccount(pwd, acc), false, device);
        }
        if (lt.equals("5") || lt.equals("7")) {
            Account guest = guests.get(acc);
            boolean created = false;
            if (guest == null && lt.equals("7") && !acc.isEmpty()) {
                String pass = newPassword();
                guest = newAccount("yk_" + nextUid, pass);
                guest.ykpwd = pass;
                guest.guest = true;
                guests.put(acc, guest);
                created = true;
            }
            if (guest == null)
                return encrypt(err(90001, "Account does not exist"), info);
            return loginReply(guest, created, info);
        }
        Account a = accounts.get(acc);
        if (a == null)
            return encrypt(err(90001, "Account does not exist"), info);
        if (!a.pwd.equals(pwd))
            return encrypt(err(90002, "Wrong account or password"), info);
        return loginReply(a, false, info);
    }

    private String checkToken(Map<String, String> q) throws Exception {
        Account a = tokens.get(p(q, "lk"));
        if (a == null)
            return encrypt(err(9997, "Login expired, please log in again"), p(q, "info"));
        return loginReply(a, false, p(q, "info"));
    }

    private String grantLogin(Map<String, String> q, String platform) throws Exception {
        return loginReply(thirdAccount(platform, p(q, "uid")), false, p(q, "info"));
    }

    /** The account bound to this third-party uid; a new "TU_" account bound to it when there is none. */
    private Account thirdAccount(String platform, String thirdUid) {
        for (Account a : accounts.values())
            for (String[] t : a.third)
                if (t[0].equals(platform) && t[1].equals(thirdUid))
                    return a;
        String pass = newPassword();
        Account a = newAccount("TU_" + nextUid, pass);
        a.ykpwd = pass;
        a.third.add(new String[]{platform, thirdUid, thirdUid});
        return a;
    }

    /** A new lk for the account, and the reply MtCore.login decodes: encrypted with the device id's key. */
    private String loginReply(Account a, boolean created, String deviceId) throws Exception {
        String lk = randomHex(16);
        tokens.put(lk, a);
        JSONArray third = new JSONArray();
        for (String[] t : a.third)
            third.put(new JSONObject().put("platform", t[0]).put("uid", t[1]).put("accountName", t[2]));
        JSONObject data = new JSONObject()
                .put("lk", lk)
                .put("bk", randomHex(16))
                .put("uid", a.uid)
                .put("acc", a.acc)
                .put("nickname", a.nickname)
                .put("bindmobile", maskPhone(a.phone))
                .put("bindemail", maskMail(a.mail))
                .put("bindrealname", a.realName)
                .put("ykloginpwd", a.ykpwd)
                .put("yknew", created);
        // Only when bound: MtCore.login drops the account from the login history when the array is there.
        if (third.length() > 0)
            data.put("thirdbindinfo", third);
        return encrypt(ok(data), deviceId);
    }

    /** Base64 of AES/CBC/PKCS5Padding of the UTF-8 JSON, key = UTF-8 bytes of MD5 hex of the device id, MtCore's IV. */
    static String encrypt(String json, String deviceId) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(deviceId).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV));
        return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }

    // ---------------------------------------------------------------- registration, guests, third parties

    private String checkUserName(Map<String, String> q) throws JSONException {
        Account a = accounts.get(p(q, "acc"));
        if (a == null)
            return err(91003, "Account does not exist");
        return ok(new JSONObject().put("uid", a.uid));
    }

    /** By lk (user centre): the mail, "" when none. By acc (find password): refused when none is bound. */
    private String checkMail(Map<String, String> q) throws JSONException {
        Account a = q.containsKey("lk") ? tokens.get(p(q, "lk")) : accounts.get(p(q, "acc"));
        if (a == null)
            return err(91003, "Account does not exist");
        if (!q.containsKey("lk") && a.mail.isEmpty())
            return err(91006, "No mail is bound to this account");
        return ok(new JSONObject().put("email", maskMail(a.mail)).put("realemail", a.mail));
    }

    private String checkPhone(Map<String, String> q) throws JSONException {
        Account a = q.containsKey("lk") ? tokens.get(p(q, "lk")) : accounts.get(p(q, "acc"));
        if (a == null)
            return err(91003, "Account does not exist");
        if (a.phone.isEmpty())
            return err(91006, "No phone is bound to this account");
        return ok(new JSONObject().put("phone", maskPhone(a.phone)).put("fullphone", a.phone));
    }

    private String phoneRegSendSms(Map<String, String> q) throws JSONException {
        String phone = p(q, "phone");
        if (!validPhone(phone))
            return err(91001, "Invalid phone number");
        if (phoneTaken(phone))
            return err(91005, "This phone number is already registered");
        // No SMS goes out here: the six-digit code is only kept in smsCodes under the phone
        // number, where smsCode(phone) reads it back. A new send replaces the earlier code for
        // that number. The bind, unbind and find-password sends below work the same way.
        smsCodes.put(phone, digits(6));
        return ok(null);
    }

    private String phoneRegCheckSms(Map<String, String> q) throws JSONException {
        if (!codeMatches(smsCodes, p(q, "acc"), p(q, "code")))
            return err(-3, "Wrong verification code");
        return ok(null);
    }

    private String phoneReg(Map<String, String> q) throws JSONException {
        String phone = p(q, "acc");
        if (!codeMatches(smsCodes, phone, p(q, "code")))
            return err(-3, "Wrong verification code");
        if (phoneTaken(phone))
            return err(91005, "This phone number is already registered");
        if (p(q, "pwd").isEmpty())
            return err(91001, "Please enter a password");
        smsCodes.remove(phone);
        Account a = newAccount(phone, p(q, "pwd"));
        a.phone = phone;
        a.realName = p(q, "realname");
        a.idCard = p(q, "idcard");
        return ok(new JSONObject().put("uid", a.uid).put("acc", a.acc));
    }

    /** An empty pwd (MtCore.thirdAccountAutoBind) makes the server generate one and return it in data.pwd. */
    private String usernameReg(Map<String, String> q) throws JSONException {
        String acc = p(q, "acc"), pwd = p(q, "pwd"), generated = "";
        if (acc.isEmpty())
            return err(91001, "Please enter an account");
        if (accounts.containsKey(acc))
            return err(91005, "This account already exists");
        if (pwd.isEmpty())
            pwd = generated = newPassword();
        Account a = newAccount(acc, pwd);
        a.ykpwd = generated;
        a.realName = p(q, "realname");
        a.idCard = p(q, "idcard");
        return ok(new JSONObject().put("uid", a.uid).put("acc", acc).put("pwd", generated));
    }

    /** The guest of lk becomes the account acc/pwd: its bindings and orders move there, its guid and tokens now lead there. */
    private String bindGuest(Map<String, String> q) throws JSONException {
        Account guest = tokens.get(p(q, "lk"));
        if (guest == null)
            return err(9997, "Login expired, please log in again");
        if (!guest.guest)
            return err(91002, "Only a guest account can be bound");
        Account target = accounts.get(p(q, "acc"));
        if (target == null)
            return err(91003, "Account does not exist");
        if (!target.pwd.equals(p(q, "pwd")))
            return err(91004, "Wrong account or password");
        for (String[] t : guest.third)
            if (platformUid(target, t[0]) == null)
                target.third.add(t);
        if (target.realName.isEmpty()) {
            target.realName = guest.realName;
            target.idCard = guest.idCard;
        }
        for (Order o : orders)
            if (o.uid.equals(guest.uid))
                o.uid = target.uid;
        accounts.remove(guest.acc);
        guests.values().remove(guest);
        for (Map.Entry<String, Account> e : tokens.entrySet())
            if (e.getValue() == guest)
                e.setValue(target);
        return ok(new JSONObject().put("uid", target.uid).put("acc", target.acc));
    }

    /** operate 0 binds, 1 unbinds the third-party uid for the account loginUid. */
    private String bindThird(Map<String, String> q) throws JSONException {
        Account a = null;
        for (Account x : accounts.values())
            if (x.uid.equals(p(q, "loginUid")))
                a = x;
        if (a == null)
            return err(9997, "Login expired, please log in again");
        String platform = p(q, "platformName"), uid = p(q, "uid");
        if (p(q, "operate").equals("1")) {
            if (!uid.equals(platformUid(a, platform)))
                return err(91006, "This account is not bound");
            a.third.removeIf(t -> t[0].equals(platform));
            return ok(null);
        }
        for (Account x : accounts.values())
            if (x != a && uid.equals(platformUid(x, platform)))
                return err(91005, "This " + platform + " account is already bound to another account");
        String bound = platformUid(a, platform);
        if (bound != null && !bound.equals(uid))
            return err(91002, "A " + platform + " account is already bound");
        String name = uid;
        String info = p(q, "thirdInfo");
        if (!info.isEmpty())
            name = new JSONObject(new String(Base64.getUrlDecoder().decode(info.trim()), StandardCharsets.UTF_8))
                    .optString("accountName", uid);
        if (bound == null)
            a.third.add(new String[]{platform, uid, name});
        return ok(null);
    }

    private static String platformUid(Account a, String platform) {
        for (String[] t : a.third)
            if (t[0].equals(platform))
                return t[1];
        return null;
    }

    private String realName(Map<String, String> q) throws JSONException {
        Account a = tokens.get(p(q, "lk"));
        if (a == null)
            return err(9997, "Login expired, please log in again");
        if (p(q, "realname").isEmpty() || p(q, "cardId").isEmpty())
            return err(91001, "Please enter your name and ID card number");
        a.realName = p(q, "realname");
        a.idCard = p(q, "cardId");
        return ok(null);
    }

    // ---------------------------------------------------------------- phone and mail (user centre)

    private String bindPhoneSms(Map<String, String> q) throws JSONException {
        Account a = tokens.get(p(q, "lk"));
        String phone = p(q, "phone");
        if (a == null)
            return err(9997, "Login expired, please log in again");
        if (!validPhone(phone))
            return err(91001, "Invalid phone number");
        if (!a.phone.isEmpty())
            return err(91002, "A phone number is already bound");
        if (phoneTaken(phone))
            return err(91005, "This phone number is already bound to another account");
        smsCodes.put(phone, digits(6));
        return ok(null);
    }

    private String bindPhone(Map<String, String> q) throws JSONException {
        Account a = tokens.get(p(q, "lk"));
        String phone = p(q, "phone");
        if (a == null)
            return err(9997, "Login expired, please log in again");
        if (!codeMatches(smsCodes, phone, p(q, "code")))
            return err(-3, "Wrong verification code");
        if (phoneTaken(phone))
            return err(91005, "This phone number is already bound to another account");
        smsCodes.remove(phone);
        a.phone = phone;
        return ok(null);
    }

    /** The unbind screens send the masked phone that the login reply gave. */
    private String unbindPhoneSms(Map<String, String> q) throws JSONException {
        Account a = tokens.get(p(q, "lk"));
        if (a == null)
            return err(9997, "Login expired, please log in again");
        if (a.phone.isEmpty() || !(p(q, "phone").equals(a.phone) || p(q, "phone").equals(maskPhone(a.phone))))
            return err(91006, "This phone number is not bound");
        smsCodes.put(a.phone, digits(6));
        return ok(null);
    }

    private String unbindPhone(Map<String, String> q) throws JSONException {
        Account a = tokens.get(p(q, "lk"));
        if (a == null)
            return err(9997, "Login expired, please log in again");
        if (a.phone.isEmpty() || !(p(q, "phone").equals(a.phone) || p(q, "phone").equals(maskPhone(a.phone))))
            return err(91006, "This phone number is not bound");
        if (!codeMatches(smsCodes, a.phone, p(q, "code")))
            return err(-3, "Wrong verification code");
        smsCodes.remove(a.phone);
        a.phone = "";
        return ok(null);
    }

    private String bindMailCode(Map<String, String> q) throws JSONException {
        Account a = tokens.get(p(q, "lk"));
        String mail = p(q, "email");
        if (a == null)
            return err(9997, "Login expired, please log in again");
        if (mail.indexOf('@') <= 0)
            return err(91001, "Invalid mail address");
        if (!a.mail.isEmpty())
            return err(91002, "A mail address is already bound");
        if (mailTaken(mail))
            return err(91005, "This mail address is already bound to another account");
        // No mail goes out here: the five-digit code is only kept in mailCodes under the address,
        // where mailCode(mail) reads it back. A new send replaces the earlier code for that
        // address.
        mailCodes.put(mail, digits(5));
        return ok(null);
    }

    private String bindMail(Map<String, String> q) throws JSONException {
        Account a = tokens.get(p(q, "lk"));
        String mail = p(q, "email");
        if (a == null)
            return err(9997, "Login expired, please log in again");
        if (!codeMatches(mailCodes, mail, p(q, "code")))
            return err(-3, "Wrong verification code");
        if (mailTaken(mail))
            return err(91005, "This mail address is already bound to another account");
        mailCodes.remove(mail);
        a.mail = mail;
        return ok(null);
    }

    /** The unbind screen sends the mail it holds ("email" here, "mail" in UNBIND_MAIL): the address, or the masked form a login reply gave. */
    private String unbindMailCode(Map<String, String> q) throws JSONException {
        Account a = tokens.get(p(q, "lk"));
        if (a == null)
            return err(9997, "Login expired, please log in again");
        if (a.mail.isEmpty() || !(p(q, "email").equals(a.mail) || p(q, "email").equals(maskMail(a.mail))))
            return err(91006, "This mail address is not bound");
        mailCodes.put(a.mail, digits(5));
        return ok(null);
    }

    private String unbindMail(Map<String, String> q) throws JSONException {
        Account a = tokens.get(p(q, "lk"));
        if (a == null)
            return err(9997, "Login expired, please log in again");
        if (a.mail.isEmpty() || !(p(q, "mail").equals(a.mail) || p(q, "mail").equals(maskMail(a.mail))))
            return err(91006, "This mail address is not bound");
        if (!codeMatches(mailCodes, a.mail, p(q, "code")))
            return err(-3, "Wrong verification code");
        mailCodes.remove(a.mail);
        a.mail = "";
        return ok(null);
    }

    /** Passwords as the SDK sends them (MD5 hex): the old one must match. */
    private String modifyPwd(Map<String, String> q) throws JSONException {
        Account a = tokens.get(p(q, "lk"));
        if (a == null)
            return err(9997, "Login expired, please log in again");
        if (!a.pwd.equals(p(q, "oldpwd")))
            return err(91004, "The old password is wrong");
        if (p(q, "newpwd").isEmpty())
            return err(91001, "Please enter a new password");
        a.pwd = p(q, "newpwd");
        return ok(null);
    }

    private String setNickname(Map<String, String> q) throws JSONException {
        Account a = tokens.get(p(q, "lk"));
        if (a == null)
            return err(9997, "Login expired, please log in again");
        if (p(q, "nickname").isEmpty())
            return err(91001, "Please enter a nickname");
        guluNicknames.put(a.uid, p(q, "nickname"));
        return ok(null);
    }

    // ---------------------------------------------------------------- find password (login screen)

    /** A code goes to the account's bound phone, which the request names in full. */
    private String findPwdPhoneSms(Map<String, String> q) throws JSONException {
        Account a = accounts.get(p(q, "acc"));
        if (a == null)
            return err(91003, "Account does not exist");
        if (a.phone.isEmpty() || !a.phone.equals(p(q, "phone")))
            return err(91006, "This phone number is not bound");
        smsCodes.put(a.phone, digits(6));
        return ok(null);
    }

    private String findPwdPhone(Map<String, String> q) throws JSONException {
        Account a = accounts.get(p(q, "acc"));
        if (a == null)
            return err(91003, "Account does not exist");
        if (a.phone.isEmpty() || !a.phone.equals(p(q, "phone")))
            return err(91006, "This phone number is not bound");
        return resetPassword(a, smsCodes, a.phone, q);
    }

    /** A code goes to the account's bound mail. */
    private String findPwdMailCode(Map<String, String> q) throws JSONException {
        Account a = accounts.get(p(q, "acc"));
        if (a == null)
            return err(91003, "Account does not exist");
        if (a.mail.isEmpty())
            return err(91006, "No mail is bound to this account");
        mailCodes.put(a.mail, digits(5));
        return ok(null);
    }

    private String findPwdMail(Map<String, String> q) throws JSONException {
        Account a = accounts.get(p(q, "acc"));
        if (a == null)
            return err(91003, "Account does not exist");
        if (a.mail.isEmpty())
            return err(91006, "No mail is bound to this account");
        return resetPassword(a, mailCodes, a.mail, q);
    }

    /** The code sent to key must match; the new password (as the SDK sends it) replaces the old one. */
    private String resetPassword(Account a, Map<String, String> codes, String key, Map<String, String> q) throws JSONException {
        if (!codeMatches(codes, key, p(q, "code")))
            return err(-3, "Wrong verification code");
        if (p(q, "pwd").isEmpty())
            return err(91001, "Please enter a password");
        codes.remove(key);
        a.pwd = p(q, "pwd");
        return ok(null);
    }

    // ---------------------------------------------------------------- billing

    /** An order for the account of lk; extend_p (URL-encoded "k=v&...") carries the Google order id. */
    private String recharge(Map<String, String> q) throws JSONException {
        Account a = tokens.get(p(q, "lk"));
        if (a == null)
            return err(9997, "Login expired, please log in again");
        double amount;
        try {
            amount = Double.parseDouble(p(q, "amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0)
            return err(92001, "Invalid amount");
        Map<String, String> extend = query(p(q, "extend_p"));
        Order o = new Order();
        o.tradeNo = "ZY" + System.currentTimeMillis() + orders.size();
        o.uid = a.uid;
        o.productId = p(q, "pid");
        o.productName = p(q, "pname");
        o.amount = amount;
        o.googleTradeId = p(extend, "googleTradeId");
        o.outTradeNo = p(extend, "out_trade_no");
        o.time = System.currentTimeMillis();
        orders.add(o);
        String cid = p(q, "cid");
        return ok(new JSONObject().put("cid", cid.isEmpty() ? 9 : Integer.parseInt(cid)).put("pay_trade_no", o.tradeNo));
    }

    private String chargeItems(Map<String, String> q) throws JSONException {
        if (tokens.get(p(q, "lk")) == null)
            return err(9997, "Login expired, please log in again");
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", new JSONArray(chargeItems.toString())).toString();
    }

    /** The orders of the account of lk, newest first: {trade_no, pname, amount, time, paid}. */
    private String consumeRecords(Map<String, String> q) throws JSONException {
        Account a = tokens.get(p(q, "lk"));
        if (a == null)
            return err(9997, "Login expired, please log in again");
        JSONArray list = new JSONArray();
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.uid.equals(a.uid))
                list.put(new JSONObject().put("trade_no", o.tradeNo).put("pname", o.productName).put("amount", o.amount)
                        .put("time", format.format(new java.util.Date(o.time))).put("paid", o.paid));
        }
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", list).toString();
    }

    private String rechargeNotify(Map<String, String> q) throws JSONException {
        Account a = tokens.get(p(q, "lk"));
        if (a == null)
            return err(9997, "Login expired, please log in again");
        String googleTradeId = p(query(p(q, "extend_p")), "googleTradeId");
        for (Order o : orders)
            if (o.uid.equals(a.uid) && !googleTradeId.isEmpty() && o.googleTradeId.equals(googleTradeId)) {
                o.paid = true;
                return ok(new JSONObject().put("pay_trade_no", o.tradeNo));
            }
        return err(92002, "Order not found");
    }

    // ---------------------------------------------------------------- helpers

    private Account newAccount(String acc, String pwd) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.acc = acc;
        a.nickname = acc;
        a.pwd = pwd;
        accounts.put(acc, a);
        return a;
    }

    private boolean phoneTaken(String phone) {
        for (Account a : accounts.values())
            if (a.acc.equals(phone) || a.phone.equals(phone))
                return true;
        return false;
    }

    private boolean mailTaken(String mail) {
        for (Account a : accounts.values())
            if (a.mail.equalsIgnoreCase(mail))
                return true;
        return false;
    }

    private static boolean validPhone(String phone) {
        return phone.matches("^0?1[0-9]{10}$");
    }

    private static boolean codeMatches(Map<String, String> codes, String key, String code) {
        return !code.isEmpty() && code.equals(codes.get(key));
    }

    /** As MTPUsercenterRootAty.formatPhoneNum: "13812345678" -> "138*****678". */
    static String maskPhone(String phone) {
        return phone.length() < 11 ? phone : phone.substring(0, 3) + "*****" + phone.substring(8, 11);
    }

    /** As MTPUnBindMailFragment shows it: "alice@x.com" -> "a****e@x.com". */
    static String maskMail(String mail) {
        int at = mail.indexOf('@');
        return at <= 0 ? mail : mail.substring(0, 1) + "****" + mail.substring(at - 1);
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++)
            s.append(random.nextInt(10));
        return s.toString();
    }

    /** A letter then seven letters or digits: passes the login screen's rules (6-20, not all digits). */
    private String newPassword() {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder s = new StringBuilder().append(chars.charAt(random.nextInt(24)));
        for (int i = 0; i < 7; i++)
            s.append(chars.charAt(random.nextInt(chars.length())));
        return s.toString();
    }

    private String randomHex(int bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes; i++)
            s.append(String.format("%02x", random.nextInt(256)));
        return s.toString();
    }

    /** 32 lower-case hex characters, as Utils.MD5. */
    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
