package gameserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The accounts part of the server stand-in: guest, e-mail and third-party accounts with their
 * sessions, mailed codes (kept in {@link #mails} instead of being sent), e-mail bindings of
 * accounts and players, third-party bindings, the real-name check and the privacy state.
 */
public class Accounts {

    /** One account. */
    static class Account {
        final String uid;
        final String createTime = String.valueOf(System.currentTimeMillis() / 1000);
        String loginEmail = "";
        String password = "";
        String bindEmail = "";
        String nickname;
        boolean anonymous;
        final Map<String, String> tpUsers = new ConcurrentHashMap<>();

        Account(String uid) {
            this.uid = uid;
            nickname = "Player" + uid;
        }
    }

    /** A mail the server "sent": to whom, and the code in it. */
    public static class Mail {
        public final String to;
        public final String code;

        Mail(String to, String code) {
            this.to = to;
            this.code = code;
        }
    }

    public final List<Mail> mails = new ArrayList<>();
    /** The game's login mode, sent in the package info. */
    public volatile String loginMode = "abroad_always_show";
    /** Where the device is for the privacy rules: "none", "eea" or "usa". */
    public volatile String privacyRegion = "none";
    /** Whether the player is in the game's Discord server. */
    public volatile boolean inDiscord = true;
    /** Player e-mail binds allowed per minute before the rate limit (801) answers. */
    public volatile int emailBindsPerMinute = 3;

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> deviceGuests = new ConcurrentHashMap<>();
    private final Map<String, String> tpOwners = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> playerEmails = new ConcurrentHashMap<>();
    private final Map<String, List<Long>> playerEmailBinds = new ConcurrentHashMap<>();
    private final Map<String, Integer> realNameFailures = new ConcurrentHashMap<>();
    private final Map<String, String> privacyStates = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private int nextUid = 10001;

    /** The answer of an accounts path, or null when the path is not one of them. */
    JSONObject answer(String path, Map<String, String> f, GameServer server) throws Exception {
        switch (path) {
            case "apis/sdk/auto_login": {
                Account account = accounts.get(String.valueOf(f.get("uid")));
                boolean isNew = account == null;
                if (account == null) {
                    account = guestOf(f.get("device_id"));
                    isNew = account.createTime.equals(String.valueOf(System.currentTimeMillis() / 1000));
                }
                return session(account, f, isNew);
            }
            case "apis/sdk/anony":
                return session(guestOf(f.get("device_id")), f, false);
            case "apis/sdk/login": {
                Account account = byLogin(f.get("login_email"));
                if (account == null || !account.password.equals(f.get("password"))) {
                    return GameServer.result(1101, "wrong account or password");
                }
                return session(account, f, false);
            }
            case "apis/sdk/reg":
            case "apis/sdk/anony_upgrade": {
                if (byLogin(f.get("login_email")) != null) {
                    return GameServer.result(1102, "the account exists");
                }
                if (!f.get("password").equals(f.get("repassword"))) {
                    return GameServer.result(1103, "the passwords differ");
                }
                Account account = path.endsWith("reg") ? newAccount() : accounts.get(f.get("uid"));
                if (account == null) {
                    return GameServer.result(1104, "no such account");
                }
                account.anonymous = false;
                account.loginEmail = f.get("login_email");
                account.password = f.get("password");
                account.nickname = f.get("login_email");
                return session(account, f, true);
            }
            case "apis/sdk/send_reset_pwd_email": {
                Account account = byLogin(emailOrLogin(f));
                if (account == null) {
                    return GameServer.result(1105, "no such account");
                }
                mail(account.bindEmail.isEmpty() ? account.loginEmail : account.bindEmail, "reset_pwd:" + account.uid);
                return data(new JSONObject().put("asterisk_bind_email", mask(account.bindEmail.isEmpty()
                        ? account.loginEmail : account.bindEmail)));
            }
            case "apis/sdk/validate_email_token": {
                Account account = "reset_pwd".equals(f.get("type")) ? byLogin(emailOrLogin(f)) : accounts.get(f.get("uid"));
                return account != null && codeMatches(f.get("type") + ":" + account.uid, f.get("token"))
                        ? GameServer.result(0, "") : GameServer.result(1201, "wrong verification code");
            }
            case "apis/sdk/reset_pwd_when_forget": {
                Account account = byLogin(emailOrLogin(f));
                if (account == null || !codeMatches("reset_pwd:" + account.uid, f.get("token"))) {
                    return GameServer.result(1201, "wrong verification code");
                }
                account.password = f.get("new_pwd");
                codes.remove("reset_pwd:" + account.uid);
                return data(new JSONObject().put("login_email", account.loginEmail));
            }
            case "apis/sdk/check_bind_email": {
                Account account = accounts.get(f.get("uid"));
                return data(new JSONObject().put("asterisk_bind_email", account == null ? "" : mask(account.bindEmail)));
            }
            case "apis/sdk/send_bind_email":
                mail(f.get("bind_email"), "bind_email:" + f.get("uid") + ":" + f.get("bind_email"));
                return data(new JSONObject().put("asterisk_bind_email", mask(f.get("bind_email"))));
            case "apis/sdk/bind_email": {
                Account account = accounts.get(f.get("uid"));
                if (account == null || !codeMatches("bind_email:" + account.uid + ":" + f.get("bind_email"), f.get("token"))) {
                    return GameServer.result(1201, "wrong verification code");
                }
                account.bindEmail = f.get("bind_email");
                return GameServer.result(0, "");
            }
            case "apis/sdk/send_unbind_email": {
                Account account = accounts.get(f.get("uid"));
                if (account == null || account.bindEmail.isEmpty()) {
                    return GameServer.result(1106, "no e-mail is bound");
                }
                mail(account.bindEmail, "unbind_email:" + account.uid);
                return data(new JSONObject().put("asterisk_bind_email", mask(account.bindEmail)));
            }
            case "apis/sdk/send_rebind_email": {
                Account account = accounts.get(f.get("uid"));
                if (account == null || !codeMatches("unbind_email:" + account.uid, f.get("token"))) {
                    return GameServer.result(1201, "wrong verification code");
                }
                mail(f.get("rebind_email"), "rebind_email:" + account.uid + ":" + f.get("rebind_email"));
                return data(new JSONObject().put("asterisk_bind_email", mask(f.get("rebind_email"))));
            }
            case "apis/sdk/rebind_email": {
                Account account = accounts.get(f.get("uid"));
                if (account == null || !codeMatches("rebind_email:" + account.uid + ":" + f.get("rebind_email"), f.get("token"))) {
                    return GameServer.result(1201, "wrong verification code");
                }
                account.bindEmail = f.get("rebind_email");
                return GameServer.result(0, "");
            }
            case "apis/sdk/tp_login":
            case "apis/sdk/tp_login_new": {
                if (isEmpty(f.get("tp_user_id"))) {
                    return GameServer.result(1301, "tp_user_id is required");
                }
                String key = f.get("tp_code") + ":" + f.get("tp_user_id");
                Account account = accounts.get(String.valueOf(tpOwners.get(key)));
                boolean isNew = account == null;
                if (account == null) {
                    account = newAccount();
                    account.tpUsers.put(f.get("tp_code"), f.get("tp_user_id"));
                    tpOwners.put(key, account.uid);
                    JSONObject tpData = new JSONObject(valueOr(f.get("tp_data"), "{}"));
                    account.nickname = tpData.optString("name", account.nickname);
                }
                return session(account, f, isNew);
            }
            case "apis/sdk/get_tp_user_id_by_token":
                return data(new JSONObject().put("tp_user_id", "g-" + GameServer.md5(f.get("token")).substring(0, 12)));
            case "apis/sdk/get_third_token_by_code":
                return data(new JSONObject().put("access_token", "at-" + f.get("auth_code"))
                        .put("token_for_business", ""));
            case "apis/sdk/check_tp_user_bound": {
                Account account = accounts.get(String.valueOf(f.get("uid")));
                if (account == null) {
                    return GameServer.result(1104, "no such account");
                }
                if ("all".equals(f.get("tp_code"))) {
                    JSONArray bound = new JSONArray();
                    for (Map.Entry<String, String> tp : account.tpUsers.entrySet()) {
                        bound.put(new JSONObject().put("tp_code", tp.getKey()).put("tp_user_id", tp.getValue()));
                    }
                    return GameServer.result(0, "").put("bind_data", bound);
                }
                String tpUser = account.tpUsers.get(f.get("tp_code"));
                return tpUser == null ? GameServer.result(0, "not bound")
                        : GameServer.result(2, "bound").put("tp_user_id", tpUser);
            }
            case "apis/sdk/tp_user_bind": {
                Account account = accounts.get(String.valueOf(f.get("uid")));
                String key = f.get("tp_code") + ":" + f.get("tp_user_id");
                String owner = tpOwners.get(key);
                if (account == null) {
                    return GameServer.result(1104, "no such account");
                }
                if (owner != null && !owner.equals(account.uid)) {
                    return GameServer.result(1302, "bound to another account").put("player_info", playerInfo(owner));
                }
                account.tpUsers.put(f.get("tp_code"), f.get("tp_user_id"));
                tpOwners.put(key, account.uid);
                return GameServer.result(0, "");
            }
            case "apis/sdk/tp_user_unbind": {
                Account account = accounts.get(String.valueOf(f.get("uid")));
                String tpUser = account == null ? null : account.tpUsers.remove(f.get("tp_code"));
                if (tpUser == null) {
                    return GameServer.result(1303, "not bound");
                }
                tpOwners.remove(f.get("tp_code") + ":" + tpUser);
                return GameServer.result(0, "");
            }
            case "apis/sdk/get_player_info_by_tp_user_id": {
                String owner = tpOwners.get(f.get("tp_code") + ":" + f.get("tp_user_id"));
                return GameServer.result(0, "").put("player_info", owner == null ? "" : playerInfo(owner));
            }
            case "apis/sdk/update_tp_data":
            case "apis/sdk/update_third_token":
            case "apis/sdk/record_share_data":
                return GameServer.result(0, "");
            case "apis/sdk/bind_user_email": {
                if (!valueOr(f.get("email"), "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return GameServer.result(1402, "invalid e-mail");
                }
                String player = f.get("player_id");
                long now = System.currentTimeMillis();
                List<Long> binds = playerEmailBinds.computeIfAbsent(player, k -> new ArrayList<Long>());
                synchronized (binds) {
                    binds.removeIf(time -> now - time > 60000);
                    if (binds.size() >= emailBindsPerMinute) {
                        return GameServer.result(801, "too many requests")
                                .put("data", new JSONObject().put("unban_timestamp", (binds.get(0) + 60000) / 1000));
                    }
                    binds.add(now);
                }
                playerEmails.put(player, new JSONObject().put("email", f.get("email")).put("is_check", 0));
                return GameServer.result(0, "bound");
            }
            case "apis/sdk/query_user_email": {
                JSONObject bound = playerEmails.get(f.get("player_id"));
                return bound == null ? GameServer.result(1401, "no e-mail is bound") : data(bound);
            }
            case "apis/sdk/unbind_user_email":
                return playerEmails.remove(f.get("player_id")) == null
                        ? GameServer.result(1401, "no e-mail is bound") : GameServer.result(0, "unbound");
            case "apis/sdk/real_name_bind": {
                String id = valueOr(f.get("id_number"), "");
                if (!id.matches("\\d{17}[\\dX]") || isEmpty(f.get("real_name"))) {
                    int failures = realNameFailures.merge(String.valueOf(f.get("uid")), 1, Integer::sum);
                    return GameServer.result(1501, "invalid name or id number").put("error_nums", failures);
                }
                int age = java.time.Period.between(java.time.LocalDate.parse(id.substring(6, 14),
                        java.time.format.DateTimeFormatter.BASIC_ISO_DATE), java.time.LocalDate.now()).getYears();
                return GameServer.result(0, "").put("age", age);
            }
            case "apis/sdk/get_login_token":
                return data(new JSONObject().put("login_token", "lt-" + f.get("uid") + "-" + token()));
            case "apis/sdk_new/account/check_discord_user_in_server":
                return data(new JSONObject().put("player_id", f.get("player_id")).put("in_server", inDiscord ? 1 : 0));
            case "apis/sdk_new/share/get_short_link":
                return data(new JSONObject().put("url", server.baseUrl() + "s/"
                        + GameServer.md5(f.get("share_type") + f.get("deep_link_value") + f.get("link_params")).substring(0, 8)));
            case "apis/sdk/get_third_token": {
                Account account = accounts.get(String.valueOf(f.get("uid")));
                String tpUser = account == null ? null : account.tpUsers.get(f.get("tp_code"));
                return tpUser == null ? GameServer.result(1303, "not bound")
                        : GameServer.result(0, "").put("access_token", "at-" + tpUser).put("tp_user_id", tpUser);
            }
            case "apis/sdk/get_uid_by_tp_user_id": {
                JSONObject uids = new JSONObject();
                JSONArray ids = new JSONArray(valueOr(f.get("tp_user_id_array"), "[]"));
                for (int i = 0; i < ids.length(); i++) {
                    String owner = tpOwners.get(f.get("tp_code") + ":" + ids.getString(i));
                    if (owner != null) {
                        uids.put(ids.getString(i), owner);
                    }
                }
                return data(uids);
            }
            case "apis/sdk_new/account/adult_verification":
                return data(ageWindow(f.get("windows_type"), new JSONObject(valueOr(f.get("input_data"), "{}"))));
            case "apis/sdk/check_gpg_popup":
                return data(new JSONObject().put("pop_type", "no_pop").put("last_user_by_device", new JSONObject()));
            case "apis/sdk/privacy_get_info":
                return data(privacyInfo(f).put("is_privacy_strict_location", !"none".equals(privacyRegion))
                        .put("is_usa_strict_location", "usa".equals(privacyRegion)));
            case "apis/sdk/get_privacy_window": {
                JSONObject window = new JSONObject();
                if ("eea".equals(privacyRegion)) {
                    window.put("new_privacy_tips", privacyInfo(f));
                } else if ("usa".equals(privacyRegion)) {
                    window.put("single_layer_privacy_info", singleLayerInfo());
                }
                return data(window);
            }
            case "apis/sdk/privacy_update_status":
                privacyStates.put(String.valueOf(f.get("device_id")), f.get("performance") + "/" + f.get("marketing"));
                return GameServer.result(0, "");
            default:
                return null;
        }
    }

    /**
     * The next page of the age check: the birthday first; an adult is done, a minor gives a
     * parent's e-mail, confirms it, and waits for the review.
     */
    private static JSONObject ageWindow(String from, JSONObject input) throws Exception {
        String type;
        if (isEmpty(from)) {
            type = "birthday";
        } else if ("birthday".equals(from)) {
            long birthday = input.optLong("age", System.currentTimeMillis() / 1000);
            boolean adult = System.currentTimeMillis() / 1000 - birthday >= 18L * 365 * 24 * 3600;
            type = adult ? "is_adult" : "email";
        } else if ("email".equals(from)) {
            type = "email_double_check";
        } else {
            type = "third_review";
        }
        JSONObject window = new JSONObject()
                .put("title", "Age check")
                .put("body", "birthday".equals(type) ? "Please enter your birthday." : "is_adult".equals(type)
                        ? "Thank you, you can play on." : "A parent needs to agree before you play on.")
                .put("red_body", "")
                .put("tip_text", "Contact us")
                .put("button", new JSONArray().put(new JSONObject().put("text", "OK").put("jump_link", ""))
                        .put(new JSONObject().put("text", "Review").put("jump_link", "https://review.invalid/age")))
                .put("input_button", new JSONObject().put("input", "email".equals(type) ? input.optString("email") : "")
                        .put("placeholder", "email".equals(type) ? "Parent's e-mail" : "YYYY-MM-DD"));
        return new JSONObject().put("windows_type", type).put("windows", window).put("ban_time", 0)
                .put("ban_text", "").put("age", 0).put("email", input.optString("email", ""));
    }

    /** The privacy fields of the package info: what to show before the first login. */
    void putPrivacy(JSONObject info) throws Exception {
        info.put("is_usa_strict_location", "usa".equals(privacyRegion));
        if ("eea".equals(privacyRegion)) {
            info.put("new_privacy_tips", privacyInfo(null).put("need_show", true));
        } else if ("usa".equals(privacyRegion)) {
            info.put("single_layer_privacy_info", singleLayerInfo().put("need_show", true));
        }
    }

    /** The consent a device gave, "performance/marketing", or null. */
    public String privacyState(String deviceId) {
        return privacyStates.get(deviceId);
    }

    private JSONObject privacyInfo(Map<String, String> f) throws Exception {
        // the consent this device gave, "performance/marketing"
        String[] given = valueOr(f == null ? null : privacyStates.get(String.valueOf(f.get("device_id"))), "0/0").split("/");
        return new JSONObject()
                .put("new_privacy_version", 2)
                .put("privacy_title", "Your privacy")
                .put("continue_text", "Accept and continue")
                .put("privacy_cookie_policy_content", "We use cookies as our Privacy Policy says. Manage them here.")
                .put("second_privacy_cookie_policy_content", "Choose the cookies we may use. See the Cookie Policy.")
                .put("accept_all", "Accept all")
                .put("accept_control", "Confirm my choices")
                .put("privacy_cookie_policy_content_bold_front", new JSONArray().put("cookies"))
                .put("privacy_policy", link("Privacy Policy", "privacy"))
                .put("cookie_policy", link("Cookie Policy", "cookies"))
                .put("terms_of_service", link("Terms of Service", "terms"))
                .put("here", new JSONObject().put("match_txt", "here"))
                .put("strictly_cookie_button", button("Necessary", true))
                .put("performance_cookie_button", button("Performance", false).put("button_status", "1".equals(given[0])))
                .put("marketing_cookie_button", button("Marketing", false).put("button_status", "1".equals(given[1])));
    }

    private JSONObject singleLayerInfo() throws Exception {
        return new JSONObject()
                .put("new_privacy_version", 2)
                .put("title", "Your privacy choices")
                .put("button", "OK")
                .put("privacy_cookie_policy_content", "See our Privacy Policy and Cookie Policy.")
                .put("privacy_policy", link("Privacy Policy", "privacy"))
                .put("cookie_policy", link("Cookie Policy", "cookies"))
                .put("terms_of_service", link("Terms of Service", "terms"));
    }

    private static JSONObject link(String text, String page) throws Exception {
        return new JSONObject().put("match_txt", text).put("replace_value", "https://platform.invalid/" + page)
                .put("underlined", true);
    }

    private static JSONObject button(String name, boolean on) throws Exception {
        return new JSONObject().put("button_name", name).put("button_value", name + " cookies")
                .put("button_status", on).put("button_status_txt", on ? "Always on" : "");
    }

    private synchronized Account newAccount() {
        Account account = new Account(String.valueOf(nextUid++));
        accounts.put(account.uid, account);
        return account;
    }

    private Account guestOf(String deviceId) {
        synchronized (deviceGuests) {
            Account account = accounts.get(String.valueOf(deviceGuests.get(deviceId)));
            if (account == null || !account.anonymous) {
                account = newAccount();
                account.anonymous = true;
                deviceGuests.put(String.valueOf(deviceId), account.uid);
            }
            return account;
        }
    }

    private Account byLogin(String login) {
        for (Account account : accounts.values()) {
            if (!isEmpty(login) && (login.equals(account.loginEmail) || login.equals(account.bindEmail))) {
                return account;
            }
        }
        return null;
    }

    private static String emailOrLogin(Map<String, String> f) {
        return f.containsKey("bind_email") ? f.get("bind_email") : f.get("login_email");
    }

    /** A session for the account: in the answer and as the session cookies. */
    private JSONObject session(Account account, Map<String, String> f, boolean isNew) throws Exception {
        String sid = "sid-" + token();
        String loginToken = "tok-" + token();
        f.put("_set_cookie", "QQWSID=" + sid + "|QQWTOKEN=" + loginToken + "|QQWUID=" + account.uid
                + "|QQWUNAME=" + account.nickname);
        return GameServer.result(0, "")
                .put("uid", account.uid)
                .put("user_create_time", account.createTime)
                .put("user_create_country_code", "US")
                .put("tp_code", account.anonymous ? "anonymous" : account.tpUsers.isEmpty() ? "email"
                        : account.tpUsers.keySet().iterator().next())
                .put("is_anonymous", account.anonymous ? 1 : 0)
                .put("nickname", account.nickname)
                .put("login_token", loginToken)
                .put("session_id", sid)
                .put("is_reg", isNew ? 1 : 0);
    }

    private String playerInfo(String uid) throws Exception {
        return new JSONObject().put("uid", uid).put("nickname", accounts.get(uid).nickname).toString();
    }

    private void mail(String to, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose, code);
        synchronized (mails) {
            mails.add(new Mail(to, code));
        }
    }

    private boolean codeMatches(String purpose, String code) {
        return code != null && code.equals(codes.get(purpose));
    }

    private static JSONObject data(JSONObject data) throws Exception {
        return GameServer.result(0, "").put("data", data);
    }

    private String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** "ab***@mail.com" for "abcdef@mail.com". */
    static String mask(String email) {
        if (email == null || email.isEmpty()) {
            return "";
        }
        int at = email.indexOf('@');
        return at <= 2 ? email : email.substring(0, 2) + "***" + email.substring(at);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String valueOr(String value, String fallback) {
        return isEmpty(value) ? fallback : value;
    }
}
