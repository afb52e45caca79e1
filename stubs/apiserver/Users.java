/*
 * Part of the API-server stand-in: the users of the seed data, found by their bearer token.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Users {
    private Users() {
    }

    static JsonObject byToken(ApiServer server, String token) {
        synchronized (server.data()) {
            for (JsonElement element : server.data().getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                if (token.equals(user.get("token").getAsString())) {
                    return user;
                }
            }
        }
        return null;
    }
}
