/*
 * Part of the API-server stand-in: the personal page's danmaku like and report, which the interaction
 * tab sends to api/v2/. They are the same calls the player sends to api/, so the v2 paths answer with
 * the handlers DanmakuRoutes registered there.
 */
package apiserver;

import java.lang.reflect.Field;
import java.util.Map;

final class PersonalActionRoutes {
    private PersonalActionRoutes() {
    }

    /** Runs after DanmakuRoutes.register. */
    static void register(ApiServer server) {
        for (String path : new String[]{"bulletchat/like", "bulletchat/report"}) {
            server.routeWithLogin("POST", "api/v2/" + path, handler(server, "POST api/" + path));
        }
    }

    @SuppressWarnings("unchecked")
    private static ApiServer.Handler handler(ApiServer server, String key) {
        try {
            Field routes = ApiServer.class.getDeclaredField("routes");
            routes.setAccessible(true);
            return ((Map<String, ApiServer.Handler>) routes.get(server)).get(key);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
