/*
 * Part of the API-server stand-in: the P2P library's traffic report (the report host the signalling
 * config names), adding each post to the totals per device uuid.
 */
package apiserver;

import com.google.gson.JsonObject;

final class P2pStatsRoutes {
    private P2pStatsRoutes() {
    }

    static void register(ApiServer server) {
        server.route("POST", "api/channel/report/flows", call -> {
            String auth = call.header("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
                throw new ApiServer.ApiError(401, 401, "unauthorized");
            }
            JsonObject post = call.json();
            synchronized (server.data()) {
                if (!server.data().has("channelFlows")) server.data().add("channelFlows", new JsonObject());
                JsonObject all = server.data().getAsJsonObject("channelFlows");
                String uuid = post.get("uuid").getAsString();
                JsonObject totals = all.has(uuid) ? all.getAsJsonObject(uuid) : new JsonObject();
                for (String name : new String[]{"p2p_d", "p2p_u", "http_d"}) {
                    long sum = (totals.has(name) ? totals.get(name).getAsLong() : 0) + post.get(name).getAsLong();
                    totals.addProperty(name, sum);
                }
                all.add(uuid, totals);
                return totals;
            }
        });
    }
}
