// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// how the stand-in engine reads a sing-box JSON config. It checks the shape the engine needs
// and reads the tun inbound (type "tun", or an inbound whose type the app leaves blank) and the
// outbound that takes what no rule matched; it routes nothing.
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SingBoxConfig {
    private static final int DEFAULT_MTU = 9000;

    private SingBoxConfig() {
    }

    /** Parses and checks a config; throws with a message naming what is wrong. */
    static JSONObject parse(String content) throws Exception {
        if (content == null || content.isBlank()) {
            throw new Exception("decode config: empty content");
        }
        JSONObject config;
        try {
            config = new JSONObject(content);
        } catch (JSONException e) {
            throw new Exception("decode config: " + e.getMessage(), e);
        }
        List<JSONObject> inbounds = objects(config, "inbounds", true);
        List<JSONObject> outbounds = objects(config, "outbounds", true);
        List<JSONObject> endpoints = objects(config, "endpoints", false);
        Set<String> tags = new HashSet<>();
        for (List<JSONObject> group : List.of(outbounds, endpoints)) {
            for (JSONObject entry : group) {
                String tag = entry.optString("tag");
                if (!tag.isEmpty() && !tags.add(tag)) {
                    throw new Exception("duplicate outbound/endpoint tag: " + tag);
                }
            }
        }
        JSONObject route = config.optJSONObject("route");
        if (route != null) {
            requireTag(tags, route.optString("final"), "route.final");
            JSONArray rules = route.optJSONArray("rules");
            for (int i = 0; rules != null && i < rules.length(); i++) {
                JSONObject rule = rules.optJSONObject(i);
                if (rule == null) {
                    throw new Exception("route.rules[" + i + "]: not an object");
                }
                requireTag(tags, rule.optString("outbound"), "route.rules[" + i + "].outbound");
            }
        }
        for (JSONObject inbound : inbounds) {
            if (isTun(inbound)) {
                tunOptionsOf(inbound);
            }
        }
        return config;
    }

    /** The options of the config's first "tun" inbound, or null if it has none. */
    static TunOptions tunOptions(JSONObject config) throws Exception {
        for (JSONObject inbound : objects(config, "inbounds", true)) {
            if (isTun(inbound)) {
                return tunOptionsOf(inbound);
            }
        }
        return null;
    }

    /** The tag of the outbound that takes what no rule matched: route.final, else the first outbound. */
    static String finalOutbound(JSONObject config) throws Exception {
        JSONObject route = config.optJSONObject("route");
        String tag = route == null ? "" : route.optString("final");
        List<JSONObject> outbounds = objects(config, "outbounds", true);
        return !tag.isEmpty() || outbounds.isEmpty() ? tag : outbounds.get(0).optString("tag");
    }

    /** The app's builder leaves its tun inbound's type blank; the stand-in reads that one as the tun. */
    private static boolean isTun(JSONObject inbound) {
        String type = inbound.optString("type");
        return type.equals("tun") || type.isEmpty();
    }

    private static TunOptions tunOptionsOf(JSONObject tun) throws Exception {
        int mtu = tun.optInt("mtu", DEFAULT_MTU);
        if (mtu <= 0) {
            throw new Exception("tun: invalid mtu " + mtu);
        }
        List<RoutePrefix> address4 = new ArrayList<>();
        List<RoutePrefix> address6 = new ArrayList<>();
        List<RoutePrefix> route4 = new ArrayList<>();
        List<RoutePrefix> route6 = new ArrayList<>();
        List<RoutePrefix> exclude4 = new ArrayList<>();
        List<RoutePrefix> exclude6 = new ArrayList<>();
        split(strings(tun, "address"), address4, address6);
        split(strings(tun, "route_address"), route4, route6);
        split(strings(tun, "route_exclude_address"), exclude4, exclude6);
        String dns = address4.isEmpty() ? null : nextIPv4(address4.get(0).address());
        return new TunOptions(mtu, address4, address6, route4, route6, exclude4, exclude6,
                strings(tun, "include_package"), strings(tun, "exclude_package"), dns);
    }

    private static List<JSONObject> objects(JSONObject config, String key, boolean required) throws Exception {
        List<JSONObject> result = new ArrayList<>();
        Object value = config.opt(key);
        if (value == null) {
            if (required) {
                throw new Exception("missing " + key);
            }
            return result;
        }
        if (!(value instanceof JSONArray)) {
            throw new Exception(key + ": not a list");
        }
        JSONArray array = (JSONArray) value;
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry == null) {
                throw new Exception(key + "[" + i + "]: not an object");
            }
            if (entry.optString("type").isEmpty() && !key.equals("inbounds")) {
                throw new Exception(key + "[" + i + "]: missing type");
            }
            result.add(entry);
        }
        return result;
    }

    private static void requireTag(Set<String> tags, String tag, String where) throws Exception {
        if (!tag.isEmpty() && !tags.contains(tag)) {
            throw new Exception(where + ": outbound not found: " + tag);
        }
    }

    /** A string or a list of strings, as sing-box accepts for list fields. */
    private static List<String> strings(JSONObject object, String key) throws Exception {
        List<String> result = new ArrayList<>();
        Object value = object.opt(key);
        if (value instanceof String) {
            result.add((String) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                if (!(item instanceof String)) {
                    throw new Exception(key + "[" + i + "]: not a string");
                }
                result.add((String) item);
            }
        } else if (value != null) {
            throw new Exception(key + ": not a string or list");
        }
        return result;
    }

    private static void split(List<String> prefixes, List<RoutePrefix> inet4, List<RoutePrefix> inet6)
            throws Exception {
        for (String text : prefixes) {
            if (text.isEmpty()) {
                continue;
            }
            RoutePrefix prefix = prefix(text);
            (prefix.address().indexOf(':') >= 0 ? inet6 : inet4).add(prefix);
        }
    }

    private static RoutePrefix prefix(String text) throws Exception {
        int slash = text.indexOf('/');
        String address = slash < 0 ? text : text.substring(0, slash);
        boolean inet6 = address.indexOf(':') >= 0;
        int max = inet6 ? 128 : 32;
        int bits;
        try {
            bits = slash < 0 ? max : Integer.parseInt(text.substring(slash + 1));
        } catch (NumberFormatException e) {
            throw new Exception("invalid prefix: " + text, e);
        }
        boolean literal = inet6 ? isIPv6(address) : ipv4Value(address) >= 0;
        if (!literal || bits < 0 || bits > max) {
            throw new Exception("invalid prefix: " + text);
        }
        return new RoutePrefix(address, bits);
    }

    private static boolean isIPv6(String address) {
        try {
            // A literal with ':' is parsed, never looked up.
            return java.net.InetAddress.getByName(address) instanceof java.net.Inet6Address;
        } catch (java.net.UnknownHostException e) {
            return false;
        }
    }

    /** The dotted IPv4 address as an unsigned value, or -1 if it is not one. */
    private static long ipv4Value(String address) {
        String[] parts = address.split("\\.", -1);
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        for (String part : parts) {
            // Go's address parser, which sing-box uses, rejects an octet with a leading zero, such
            // as 010.0.0.1. This check accepts it and reads 010 as 10. Character.isDigit also lets
            // non-ASCII digits through, which Go rejects.
            if (part.isEmpty() || part.length() > 3 || !part.chars().allMatch(Character::isDigit)) {
                return -1;
            }
            int octet = Integer.parseInt(part);
            if (octet > 255) {
                return -1;
            }
            value = (value << 8) | octet;
        }
        return value;
    }

    private static String nextIPv4(String address) {
        long next = (ipv4Value(address) + 1) & 0xffffffffL;
        return ((next >> 24) & 0xff) + "." + ((next >> 16) & 0xff) + "." + ((next >> 8) & 0xff) + "." + (next & 0xff);
    }
}
