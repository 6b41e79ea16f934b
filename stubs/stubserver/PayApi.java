// Stand-in for the platform server's payment API: products and discount prices from the config, Google Play
// orders kept in memory, the pay-record qualification and status checks, and the in-SDK web pay page.
// Part of SdkServer.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PayApi {

    static final int UNKNOWN_PRODUCT = 3001;
    static final int UNKNOWN_ORDER = 3002;

    // orderId -> orderId, appId, userId, device, channel, productName, locale, serverId, roleName, extra1, extra2,
    // isTest, state (created | paid), gpOrder, gpJson, gpSign
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private int nextOrder = 1;

    List<Map<String, String>> orders() {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> o : orders.values()) result.add(new HashMap<>(o));
        return result;
    }

    private static JSONObject product(JSONObject app, String name) {
        JSONArray products = app.getJSONArray("products");
        for (int i = 0; i < products.size(); i++) {
            if (products.getJSONObject(i).getString("productName").equals(name)) return products.getJSONObject(i);
        }
        return null;
    }

    Object handle(String path, Map<String, String> p) {
        switch (path) {
            case "/platform/config/getproduct":
            case "/platform/config/getPaypalPrice":
                return products(path.endsWith("getPaypalPrice"), p);
            case "/platform/config/checkUserQualification": {
                // qualified for the third-party styles once the user has paid an order of this app
                JSONObject app = SdkServer.app(p);
                if (app == null) return SdkServer.fail(SdkServer.UNKNOWN_APP, "unknown app: " + SdkServer.arg(p, "appid"));
                String user = SdkServer.arg(p, "userid");
                JSONObject o = SdkServer.ok();
                o.put("isHaveQualification", 0);
                for (Map<String, String> order : orders.values()) {
                    if (order.get("appId").equals(SdkServer.appId(app)) && order.get("userId").equals(user) && order.get("state").equals("paid")) {
                        o.put("isHaveQualification", 1);
                    }
                }
                return o;
            }
            case "/platform/config/checkUserQualificationUpdate": {
                // "babba" (under control) for the versions the app config lists in controlledVersions
                JSONObject app = SdkServer.app(p);
                if (app == null) return SdkServer.fail(SdkServer.UNKNOWN_APP, "unknown app: " + SdkServer.arg(p, "appId"));
                JSONObject o = SdkServer.ok();
                o.put("aString", app.getJSONArray("controlledVersions").contains(SdkServer.arg(p, "verName")) ? "babba" : "abbab");
                return o;
            }
            case "/platform/pay/googlePlayCreateOrder": {
                JSONObject app = SdkServer.app(p);
                JSONObject o;
                if (app == null) {
                    o = SdkServer.fail(SdkServer.UNKNOWN_APP, "unknown app: " + SdkServer.arg(p, "appId"));
                } else if (SdkServer.accounts().byUid(SdkServer.arg(p, "userId")) == null) {
                    o = SdkServer.fail(AccountApi.UNKNOWN_ACCOUNT, "unknown user: " + SdkServer.arg(p, "userId"));
                } else if (product(app, SdkServer.arg(p, "productName")) == null) {
                    o = SdkServer.fail(UNKNOWN_PRODUCT, "unknown product: " + SdkServer.arg(p, "productName"));
                } else {
                    Map<String, String> order = new HashMap<>();
                    for (String key : new String[]{"userId", "device", "channel", "productName", "locale", "serverId", "roleName", "extra1", "extra2"}) {
                        order.put(key, SdkServer.arg(p, key));
                    }
                    order.put("orderId", String.format("GP%s%08d", SdkServer.appId(app), nextOrder++));
                    order.put("appId", SdkServer.appId(app));
                    order.put("isTest", String.valueOf(app.getIntValue("isTest")));
                    order.put("state", "created");
                    orders.put(order.get("orderId"), order);
                    o = SdkServer.ok();
                    o.put("orderId", order.get("orderId"));
                    o.put("isTest", app.getIntValue("isTest"));
                    return o;
                }
                o.put("orderId", "");
                o.put("isTest", 0);
                return o;
            }
            case "/platform/pay/googlePlayCallback": {
                // the purchase confirmed for an order: paid (again when the client confirms it once more)
                JSONObject app = SdkServer.app(p);
                Map<String, String> order = orders.get(SdkServer.arg(p, "orderId"));
                JSONObject o;
                if (app == null) {
                    o = SdkServer.fail(SdkServer.UNKNOWN_APP, "unknown app: " + SdkServer.arg(p, "appId"));
                } else if (order == null || !order.get("appId").equals(SdkServer.appId(app))) {
                    o = SdkServer.fail(UNKNOWN_ORDER, "unknown order: " + SdkServer.arg(p, "orderId"));
                } else {
                    order.put("state", "paid");
                    order.put("gpOrder", SdkServer.arg(p, p.containsKey("gp_order") ? "gp_order" : "gpOrder"));
                    order.put("gpJson", SdkServer.arg(p, p.containsKey("gp_json") ? "gp_json" : "gpJson"));
                    order.put("gpSign", SdkServer.arg(p, p.containsKey("gp_sign") ? "gp_sign" : "gpSign"));
                    o = SdkServer.ok();
                }
                o.put("orderId", SdkServer.arg(p, "orderId"));
                return o;
            }
            case "/platform/pay/toInSdkWebPay": {
                JSONObject app = SdkServer.app(p);
                JSONObject product = app == null ? null : product(app, SdkServer.arg(p, "productId"));
                if (product == null) return new SdkServer.Page(404, "Unknown product", "<p>Product " + SdkServer.escape(SdkServer.arg(p, "productId")) + " is not sold here.</p>");
                return new SdkServer.Page(200, product.getString("title"),
                        "<p>Product: " + SdkServer.escape(product.getString("productName")) + " (" + SdkServer.escape(product.getString("currencySymbol"))
                                + SdkServer.escape(product.getString("price")) + ")</p>"
                                + "<p>Server: " + SdkServer.escape(SdkServer.arg(p, "serverId")) + "</p>"
                                + "<p>Role: " + SdkServer.escape(SdkServer.arg(p, "roleName")) + "</p>"
                                + "<p>Channel: " + SdkServer.escape(SdkServer.arg(p, "channel")) + "</p>"
                                + "<p>Number: " + SdkServer.escape(SdkServer.arg(p, "productnumber")) + "</p>");
            }
            default:
                return null;
        }
    }

    // The app's products of the channels asked for, all or those named; with the discount, those that have one.
    // products is always there, also when ret != 0, as the client reads it first.
    private static JSONObject products(boolean discounts, Map<String, String> p) {
        JSONObject app = SdkServer.app(p);
        JSONObject data = new JSONObject();
        JSONArray list = new JSONArray();
        data.put("products", list);
        JSONObject o;
        List<String> channels = Arrays.asList(SdkServer.arg(p, "channel").split(","));
        List<String> names = SdkServer.arg(p, "names").isEmpty() ? List.of() : Arrays.asList(SdkServer.arg(p, "names").split(","));
        if (app == null) {
            o = SdkServer.fail(SdkServer.UNKNOWN_APP, "unknown app: " + SdkServer.arg(p, "appId"));
        } else {
            o = SdkServer.ok();
            for (String name : names) {
                if (product(app, name) == null) o = SdkServer.fail(UNKNOWN_PRODUCT, "unknown product: " + name);
            }
            JSONArray products = app.getJSONArray("products");
            for (int i = 0; i < products.size() && o.getIntValue("ret") == 0; i++) {
                JSONObject c = products.getJSONObject(i);
                if (!channels.contains(c.getString("channel")) || !(names.isEmpty() || names.contains(c.getString("productName")))) continue;
                JSONObject item = new JSONObject();
                if (discounts) {
                    if (!c.containsKey("discountPrice")) continue;
                    item.put("priceOld", c.getString("currencySymbol") + c.getString("price"));
                    item.put("priceNew", c.getString("currencySymbol") + c.getString("discountPrice"));
                    item.put("productName", c.getString("productName"));
                } else {
                    item.put("productId", c.getString("productId"));
                    item.put("productName", c.getString("productName"));
                    item.put("productChannelName", c.getString("channel"));
                    item.put("localeCode", SdkServer.arg(p, "locale"));
                    item.put("title", c.getString("title"));
                    item.put("description", c.getString("description"));
                    item.put("currencyCode", c.getString("currencyCode"));
                    item.put("price", c.getString("price"));
                    item.put("currencySymbol", c.getString("currencySymbol"));
                    item.put("priceMillion", Math.round(Double.parseDouble(c.getString("price")) * 1000000));
                }
                list.add(item);
            }
        }
        o.put("modified", app == null ? "" : Integer.toHexString(app.getJSONArray("products").toString().hashCode()));
        o.put("data", data);
        return o;
    }
}
