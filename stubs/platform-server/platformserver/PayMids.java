/*
 * Part of the platform-server stand-in (see PlatformServer): orders and payment.
 * The game's giftbags and their Google products, and an order store: orders are created for a
 * logged-in user, paid by a Google purchase that names the order (or on the web pay page), and
 * an order paid on the web waits as a special order until the game claims it.
 */
package platformserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Registers three fixed giftbags and the order and payment routes on the PlatformServer, keeping
 * orders in memory. newOrder() needs a known giftbag and a uid already in the login users. It
 * numbers orders from a counter seeded with the current seconds times 1000. create() answers with
 * a trimmed view of the order, and webOrder() answers with a pay/web URL instead. pay() marks an
 * order paid, stores the giftbag price as pay_amount and queues a platform_purchase event under
 * the uid. get_backend_event removes that uid's list, so each event is handed out once. complete()
 * matches a Google purchase to the order it names, without contacting Google.
 */
public class PayMids {
    /** Giftbag id -> {third_product_id, price (USD), product_type: giftbag|subscription}. */
    public final Map<String, JSONObject> giftbags = new ConcurrentHashMap<>();
    /** Orders by order sn: {order_sn, kind, uid, player_id, server_id, giftbag_id, third_product_id,
     *  product_type, channel_id, extra, create_time, paid, delivered, tradeseq, pay_amount}. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** Play Points rewards completed: tradeseq -> {uid, player_id, product}. */
    public final Map<String, JSONObject> pointRewards = new ConcurrentHashMap<>();
    /** Events the SDK fetches after a payment (get_backend_event), by uid. */
    public final Map<String, List<JSONObject>> backendEvents = new ConcurrentHashMap<>();
    private final AtomicLong nextOrder = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);

    static PayMids register(final PlatformServer server) {
        final PayMids mids = new PayMids();
        mids.giftbag("g1", "com.eldero.everlegion.g1", 0.99, "giftbag");
        mids.giftbag("g2", "com.eldero.everlegion.g2", 9.99, "giftbag");
        mids.giftbag("m1", "com.eldero.everlegion.monthly", 4.99, "subscription");
        server.mid("create_order", request -> mids.create(server, request, "google", request.param("uid")));
        server.mid("create_refill_order", request -> mids.create(server, request, "refill", request.param("pay_user_id")));
        server.api("pay/get_direct_pay_url", request -> mids.webOrder(server, request, "direct"));
        server.api("pay/get_external_pay_url", request -> mids.webOrder(server, request, "external"));
        server.path("pay/web", request -> {
            // the web pay page: the player pays the order there
            JSONObject order = mids.orders.get(request.param("order_sn"));
            if (order == null) {
                return PlatformServer.error(3102, "unknown order");
            }
            mids.pay(order, "WEB." + order.getString("order_sn"));
            return PlatformServer.ok().put("message", "paid " + order.getString("giftbag_id"));
        });
        server.mid("complete_google_order_new", request -> mids.complete(request, false));
        server.mid("complete_google_subscription", request -> mids.complete(request, true));
        server.mid("check_order_status", request -> {
            JSONArray sns = new JSONArray(request.param("order_list"));
            JSONArray result = new JSONArray();
            for (int i = 0; i < sns.length(); i++) {
                JSONObject order = mids.orders.get(sns.getString(i));
                result.put(new JSONObject().put("order_sn", sns.getString(i))
                        .put("get_payment", order != null && order.getBoolean("paid") ? 1 : 0)
                        .put("pay_amount", order == null ? "0" : order.optString("pay_amount", "0"))
                        .put("create_time", order == null ? 0 : order.getLong("create_time")));
            }
            return PlatformServer.ok().put("order_check_res", result);
        });
        server.mid("check_special_order", request -> {
            JSONObject special = null;
            int bought = 0;
            for (JSONObject order : mids.orders.values()) {
                if (order.getString("uid").equals(request.param("uid")) && order.getString("giftbag_id").equals(request.param("giftbag_id"))
                        && order.getBoolean("paid")) {
                    bought++;
                    if (!order.getString("kind").equals("google") && !order.getBoolean("delivered")) {
                        special = order;
                    }
                }
            }
            JSONObject reply = PlatformServer.ok().put("order_nums", bought);
            return special == null ? reply : reply.put("order_sn", special.getString("order_sn"));
        });
        server.mid("offer_special_order", request -> {
            JSONObject order = mids.orders.get(request.param("order_sn"));
            if (order == null || !order.getString("uid").equals(request.param("uid")) || !order.getBoolean("paid")
                    || order.getBoolean("delivered") || !order.getString("giftbag_id").equals(request.param("giftbag_id"))) {
                return PlatformServer.error(3103, "no such special order");
            }
            order.put("delivered", true);
            return PlatformServer.ok();
        });
        server.mid("query_refill_giftbags", request -> {
            JSONArray refills = new JSONArray();
            for (JSONObject order : mids.orders.values()) {
                if (order.getString("kind").equals("refill") && order.getString("player_id").equals(request.param("player_id"))) {
                    refills.put(new JSONObject().put("giftbag_id", order.getString("giftbag_id"))
                            .put("order_sn", order.getString("order_sn")).put("paid", order.getBoolean("paid")));
                }
            }
            return PlatformServer.ok(refills);
        });
        server.mid("get_package_google_product", request -> {
            JSONArray products = new JSONArray();
            for (JSONObject giftbag : mids.giftbags.values()) {
                if (giftbag.getString("product_type").equals(request.param("product_type"))) {
                    products.put(new JSONObject().put("third_product_id", giftbag.getString("third_product_id"))
                            .put("price_level", giftbag.getString("giftbag_id")));
                }
            }
            return PlatformServer.ok(products);
        });
        server.mid("get_backend_event", request -> {
            List<JSONObject> events = mids.backendEvents.remove(request.param("uid"));
            return PlatformServer.ok().put("event_list", new JSONArray(events == null ? new ArrayList<JSONObject>() : events));
        });
        return mids;
    }

    private void giftbag(String id, String product, double price, String type) {
        try {
            giftbags.put(id, new JSONObject().put("giftbag_id", id).put("third_product_id", product).put("price", price).put("product_type", type));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject newOrder(PlatformServer server, PlatformServer.Request request, String kind, String uid) throws Exception {
        JSONObject giftbag = giftbags.get(request.param("giftbag_id"));
        if (giftbag == null) {
            return PlatformServer.error(3101, "unknown giftbag " + request.param("giftbag_id"));
        }
        if (!server.login.users.containsKey(uid)) {
            return PlatformServer.error(2002, "unknown user");
        }
        String sn = String.valueOf(nextOrder.incrementAndGet());
        JSONObject order = new JSONObject().put("order_sn", sn).put("kind", kind).put("uid", uid)
                .put("player_id", request.param("player_id")).put("server_id", request.param("server_id"))
                .put("giftbag_id", giftbag.getString("giftbag_id")).put("third_product_id", giftbag.getString("third_product_id"))
                .put("product_type", giftbag.getString("product_type")).put("channel_id", request.param("channel_id"))
                .put("extra", request.param("extra")).put("create_time", System.currentTimeMillis() / 1000)
                .put("paid", false).put("delivered", false);
        orders.put(sn, order);
        return PlatformServer.ok(order);
    }

    private JSONObject create(PlatformServer server, PlatformServer.Request request, String kind, String uid) throws Exception {
        JSONObject reply = newOrder(server, request, kind, uid);
        if (reply.optJSONObject("data") != null) {
            JSONObject order = reply.getJSONObject("data");
            reply.put("data", new JSONObject().put("order_sn", order.getString("order_sn"))
                    .put("third_product_id", order.getString("third_product_id")).put("product_type", order.getString("product_type")));
        }
        return reply;
    }

    private JSONObject webOrder(PlatformServer server, PlatformServer.Request request, String kind) throws Exception {
        JSONObject reply = newOrder(server, request, kind, request.param("uid"));
        if (reply.optJSONObject("data") != null) {
            reply.put("data", new JSONObject().put("url", server.url() + "pay/web?order_sn=" + reply.getJSONObject("data").getString("order_sn")));
        }
        return reply;
    }

    private void pay(JSONObject order, String tradeseq) throws Exception {
        double price = giftbags.get(order.getString("giftbag_id")).getDouble("price");
        order.put("paid", true).put("tradeseq", tradeseq).put("pay_amount", String.valueOf(price));
        backendEvents.computeIfAbsent(order.getString("uid"), u -> Collections.synchronizedList(new ArrayList<JSONObject>()))
                .add(new JSONObject().put("event_name", "platform_purchase")
                        .put("event_value", new JSONObject().put("value", price).put("order_sn", order.getString("order_sn")).toString()));
    }

    /**
     * A Google purchase completes the order it names (obfuscatedProfileId) when it is for that
     * order's product and was not used for another order; -100 refuses the purchase for good.
     * Play Points rewards name no order (order_sn PLAY_POINTS) and are kept per trade.
     */
    private JSONObject complete(PlatformServer.Request request, boolean subs) throws Exception {
        JSONObject purchase = new JSONObject(request.param("purchase"));
        String tradeseq = request.param("tradeseq");
        String product = purchase.has("productIds") ? purchase.getJSONArray("productIds").optString(0) : purchase.optString("productId");
        if (request.param("order_sn").equals("PLAY_POINTS")) {
            if (!product.endsWith("rew")) {
                return PlatformServer.error(-100, "not a Play Points reward");
            }
            pointRewards.putIfAbsent(tradeseq, new JSONObject().put("uid", request.param("uid"))
                    .put("player_id", request.param("player_id")).put("product", product));
            return PlatformServer.ok();
        }
        JSONObject order = orders.get(request.param("order_sn"));
        if (order == null) {
            return PlatformServer.error(3102, "unknown order");
        }
        for (JSONObject other : orders.values()) {
            if (other != order && tradeseq.equals(other.optString("tradeseq"))) {
                return PlatformServer.error(-100, "purchase used for order " + other.getString("order_sn"));
            }
        }
        if (!order.getString("third_product_id").equals(product)
                || subs != order.getString("product_type").equals("subscription")) {
            return PlatformServer.error(-100, "purchase is not for this order's product");
        }
        if (!order.getBoolean("paid")) {
            pay(order, tradeseq);
        }
        return PlatformServer.ok();
    }
}
