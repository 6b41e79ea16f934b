// Stand-in for the platform server's account API (/platform/phone/new/*): accounts, passwords (md5 as sent),
// tokens, bindings and the codes sent by "SMS" and "mail", kept in memory. Part of SdkServer.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

final class AccountApi {

    static final int UNKNOWN_ACCOUNT = 2001;
    static final int WRONG_PASSWORD = 2002;
    static final int NAME_TAKEN = 2003;
    static final int WRONG_CODE = 2004;
    static final int BAD_TOKEN = 2005;
    static final int ALREADY_BOUND = 2006;
    static final int NOT_VERIFIED = 2007;
    static final int NOT_ACCOUNT_CONTACT = 2008;
    static final int THIRD_ID_TAKEN = 2009;

    // uid -> account: uid, name, bindName, password, token, email, areaCode, phone, google, facebook, thirdType, device.
    // name is the first login name ("<device>@yk", "<id>@google", "<id>@facebook" or a registered name),
    // bindName the name a guest or third-party account got when bound to a phone or an e-mail.
    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    // "sms:+<area><phone>" or "mail:<uid>" -> the code sent last
    private final Map<String, String> codes = new HashMap<>();
    // phones whose code was checked for a join or a bind: "+<area><phone>"
    private final Set<String> verifiedPhones = new HashSet<>();
    // uids whose reset code was checked
    private final Set<String> resetAllowed = new HashSet<>();
    private final Random random = new Random();
    private int nextUid = 100001;

    Map<String, String> byUid(String uid) {
        return accounts.get(uid);
    }

    // An account by any name it answers to.
    private Map<String, String> find(String name) {
        if (name.isEmpty()) return null;
        for (Map<String, String> a : accounts.values()) {
            if (name.equals(a.get("name")) || name.equals(a.get("bindName"))
                    || name.equals(a.get("google") + "@google") || name.equals(a.get("facebook") + "@facebook")) return a;
        }
        return null;
    }

    static boolean unboundGuest(Map<String, String> a) {
        return a.get("name").endsWith("@yk") && a.get("bindName").isEmpty() && a.get("google").isEmpty() && a.get("facebook").isEmpty();
    }

    private Map<String, String> create(String name, String password) {
        Map<String, String> a = new HashMap<>();
        for (String key : new String[]{"bindName", "email", "areaCode", "phone", "google", "facebook", "thirdType", "device"}) {
            a.put(key, "");
        }
        a.put("uid", String.valueOf(nextUid++));
        a.put("name", name);
        a.put("password", password);
        a.put("token", UUID.randomUUID().toString().replace("-", ""));
        accounts.put(a.get("uid"), a);
        return a;
    }

    // The answer of every login: data{uid, account, token} plus, at the top, the bound name and third-party type.
    private static JSONObject login(Map<String, String> a, String account) {
        JSONObject data = new JSONObject();
        data.put("uid", a.get("uid"));
        data.put("account", account);
        data.put("token", a.get("token"));
        JSONObject o = SdkServer.ok();
        o.put("account", a.get("bindName"));
        o.put("thirdType", a.get("thirdType"));
        o.put("data", data);
        return o;
    }

    private static JSONObject bound(Map<String, String> a) {
        JSONObject data = new JSONObject();
        data.put("uid", a.get("uid"));
        data.put("name", a.get("bindName"));
        data.put("token", a.get("token"));
        data.put("facebook", a.get("facebook"));
        data.put("google", a.get("google"));
        JSONObject o = SdkServer.ok();
        o.put("data", data);
        return o;
    }

    private static JSONObject done() {
        JSONObject o = SdkServer.ok();
        o.put("data", new JSONObject());
        return o;
    }

    JSONObject handle(String action, Map<String, String> p) {
        String account = SdkServer.arg(p, "account");
        String areaCode = SdkServer.arg(p, "areaCode").replace("+", "");
        String phone = "+" + areaCode + SdkServer.arg(p, "phoneNumber");
        Map<String, String> a;
        switch (action) {
            case "randomAccount": {
                if (SdkServer.app(p) == null) return SdkServer.fail(SdkServer.UNKNOWN_APP, "unknown app: " + SdkServer.arg(p, "app_id"));
                String name;
                do {
                    name = "u" + (10000000 + random.nextInt(90000000));
                } while (find(name) != null);
                JSONObject o = SdkServer.ok();
                o.put("account", name);
                return o;
            }
            case "register":
            case "newRegister": {
                if (SdkServer.app(p) == null) return SdkServer.fail(SdkServer.UNKNOWN_APP, "unknown app: " + SdkServer.arg(p, "appid"));
                if (account.isEmpty() || SdkServer.arg(p, "password").isEmpty()) return SdkServer.fail(SdkServer.BAD_ARGS, "account and password required");
                if (find(account) != null) return SdkServer.fail(NAME_TAKEN, "account name already taken");
                boolean byPhone = action.equals("newRegister");
                if (byPhone && !verifiedPhones.remove(phone)) return SdkServer.fail(NOT_VERIFIED, "phone number not verified");
                if (!byPhone && SdkServer.arg(p, "email").isEmpty()) return SdkServer.fail(SdkServer.BAD_ARGS, "e-mail required");
                a = create(account, SdkServer.arg(p, "password"));
                a.put("device", SdkServer.arg(p, "device"));
                if (byPhone) {
                    a.put("areaCode", areaCode);
                    a.put("phone", SdkServer.arg(p, "phoneNumber"));
                } else {
                    a.put("email", SdkServer.arg(p, "email"));
                }
                return login(a, account);
            }
            case "bind":
            case "newBind": {
                if (SdkServer.app(p) == null) return SdkServer.fail(SdkServer.UNKNOWN_APP, "unknown app: " + SdkServer.arg(p, "app_name"));
                a = accounts.get(SdkServer.arg(p, "uid"));
                if (a == null) return SdkServer.fail(UNKNOWN_ACCOUNT, "unknown account");
                String user = SdkServer.arg(p, "user");
                if (user.isEmpty() || SdkServer.arg(p, "password").isEmpty()) return SdkServer.fail(SdkServer.BAD_ARGS, "account and password required");
                if (!a.get("bindName").isEmpty() || !a.get("name").contains("@")) return SdkServer.fail(ALREADY_BOUND, "account already bound");
                if (find(user) != null) return SdkServer.fail(NAME_TAKEN, "account name already taken");
                boolean byPhone = action.equals("newBind");
                if (byPhone && !verifiedPhones.remove(phone)) return SdkServer.fail(NOT_VERIFIED, "phone number not verified");
                if (!byPhone && SdkServer.arg(p, "email").isEmpty()) return SdkServer.fail(SdkServer.BAD_ARGS, "e-mail required");
                a.put("bindName", user);
                a.put("password", SdkServer.arg(p, "password"));
                if (byPhone) {
                    a.put("areaCode", areaCode);
                    a.put("phone", SdkServer.arg(p, "phoneNumber"));
                } else {
                    a.put("email", SdkServer.arg(p, "email"));
                }
                return bound(a);
            }
            case "login": {
                // by password, or by token (a remembered user) when the client sends a token instead
                if (SdkServer.app(p) == null) return SdkServer.fail(SdkServer.UNKNOWN_APP, "unknown app: " + SdkServer.arg(p, "appid"));
                a = find(account);
                if (a == null) return SdkServer.fail(UNKNOWN_ACCOUNT, "account does not exist");
                if (p.containsKey("token")) {
                    if (!a.get("token").equals(SdkServer.arg(p, "token"))) return SdkServer.fail(BAD_TOKEN, "login expired, please log in again");
                } else if (a.get("password").isEmpty() || !a.get("password").equalsIgnoreCase(SdkServer.arg(p, "password"))) {
                    return SdkServer.fail(WRONG_PASSWORD, "wrong password");
                }
                return login(a, account);
            }
            case "visitor": {
                if (SdkServer.app(p) == null) return SdkServer.fail(SdkServer.UNKNOWN_APP, "unknown app: " + SdkServer.arg(p, "appid"));
                String device = SdkServer.arg(p, "devicesn");
                if (device.isEmpty()) return SdkServer.fail(SdkServer.BAD_ARGS, "device required");
                a = find(device + "@yk");
                if (a == null) {
                    a = create(device + "@yk", "");
                    a.put("device", device);
                }
                return login(a, device + "@yk");
            }
            case "thirdlogin": {
                if (SdkServer.app(p) == null) return SdkServer.fail(SdkServer.UNKNOWN_APP, "unknown app: " + SdkServer.arg(p, "appid"));
                String type = SdkServer.arg(p, "type");
                String id = SdkServer.arg(p, "thirdlibid");
                if (!(type.equals("google") || type.equals("facebook")) || id.isEmpty()) return SdkServer.fail(SdkServer.BAD_ARGS, "third-party type and id required");
                if (type.equals("facebook") && SdkServer.arg(p, "accesstoken").isEmpty()) return SdkServer.fail(SdkServer.BAD_ARGS, "access token required");
                a = find(id + "@" + type);
                if (a == null) {
                    a = create(id + "@" + type, "");
                    a.put(type, id);
                }
                return login(a, id + "@" + type);
            }
            case "bindVisitor": {
                if (SdkServer.app(p) == null) return SdkServer.fail(SdkServer.UNKNOWN_APP, "unknown app: " + SdkServer.arg(p, "appid"));
                a = accounts.get(SdkServer.arg(p, "user_id"));
                if (a == null) return SdkServer.fail(UNKNOWN_ACCOUNT, "unknown account");
                if (!a.get("token").equals(SdkServer.arg(p, "token"))) return SdkServer.fail(BAD_TOKEN, "login expired, please log in again");
                String type = SdkServer.arg(p, "third_type");
                String id = SdkServer.arg(p, "third_id");
                if (!(type.equals("google") || type.equals("facebook")) || id.isEmpty()) return SdkServer.fail(SdkServer.BAD_ARGS, "third-party type and id required");
                if (!a.get(type).isEmpty()) return SdkServer.fail(ALREADY_BOUND, "account already bound to " + type);
                Map<String, String> other = find(id + "@" + type);
                if (other != null && other != a) return SdkServer.fail(THIRD_ID_TAKEN, type + " account already bound to another account");
                a.put(type, id);
                a.put("thirdType", type);
                return login(a, a.get("name"));
            }
            case "sendMail": {
                a = find(account);
                if (a == null) return SdkServer.fail(UNKNOWN_ACCOUNT, "account does not exist");
                String email = SdkServer.arg(p, "email");
                if (a.get("email").isEmpty() || !a.get("email").equalsIgnoreCase(email)) return SdkServer.fail(NOT_ACCOUNT_CONTACT, "e-mail is not the account's");
                codes.put("mail:" + a.get("uid"), SdkServer.sendCode("MAIL", a.get("email")));
                return done();
            }
            case "checkVerificationCode": {
                a = find(account);
                if (a == null) return SdkServer.fail(UNKNOWN_ACCOUNT, "account does not exist");
                String code = codes.get("mail:" + a.get("uid"));
                if (code == null || !code.equals(SdkServer.arg(p, "verificationcode"))) return SdkServer.fail(WRONG_CODE, "wrong verification code");
                codes.remove("mail:" + a.get("uid"));
                resetAllowed.add(a.get("uid"));
                return done();
            }
            case "sendPhoneVerificationCode": {
                if (areaCode.isEmpty() || SdkServer.arg(p, "phoneNumber").isEmpty()) return SdkServer.fail(SdkServer.BAD_ARGS, "phone number required");
                codes.put("sms:" + phone, SdkServer.sendCode("SMS", phone));
                return done();
            }
            case "checkPhoneVerificationCode":
            case "checkverificationcode": {
                // the first for a join or a bind, the second for a reset of the account's password
                boolean reset = action.equals("checkverificationcode");
                if (!reset && SdkServer.app(p) == null) return SdkServer.fail(SdkServer.UNKNOWN_APP, "unknown app: " + SdkServer.arg(p, "appid"));
                a = find(account);
                if (reset && a == null) return SdkServer.fail(UNKNOWN_ACCOUNT, "account does not exist");
                if (reset && !phone.equals("+" + a.get("areaCode") + a.get("phone"))) return SdkServer.fail(NOT_ACCOUNT_CONTACT, "phone number is not the account's");
                String code = codes.get("sms:" + phone);
                if (code == null || !code.equals(SdkServer.arg(p, "verificationcode"))) return SdkServer.fail(WRONG_CODE, "wrong verification code");
                codes.remove("sms:" + phone);
                if (reset) resetAllowed.add(a.get("uid"));
                else verifiedPhones.add(phone);
                return done();
            }
            case "resetPassword": {
                a = find(account);
                if (a == null) return SdkServer.fail(UNKNOWN_ACCOUNT, "account does not exist");
                if (SdkServer.arg(p, "password").isEmpty()) return SdkServer.fail(SdkServer.BAD_ARGS, "password required");
                if (!resetAllowed.remove(a.get("uid"))) return SdkServer.fail(NOT_VERIFIED, "verification code not checked");
                a.put("password", SdkServer.arg(p, "password"));
                a.put("token", UUID.randomUUID().toString().replace("-", ""));
                return login(a, account);
            }
            default:
                return null;
        }
    }
}
