/*
 * Checks the Gson request and response body converters under Robolectric. The request test encodes
 * a map holding non-ASCII text and checks both the content type and the exact UTF-8 bytes written.
 * The response test decodes with a lenient Gson and checks that trailing whitespace is accepted,
 * while a second JSON value after the first makes conversion throw JsonIOException.
 */
package app.network.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GsonConvertersTest {
    private final Gson gson = new Gson();

    @Test
    public void requestBodyIsUtf8Json() throws Exception {
        GsonRequestBodyConverter<Map<String, String>> converter = new GsonRequestBodyConverter<>(
                gson, gson.getAdapter(new TypeToken<Map<String, String>>() {}));
        RequestBody body = converter.convert(Collections.singletonMap("content", "好看"));

        assertEquals(MediaType.get("application/json; charset=UTF-8"), body.contentType());
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        // Reading the bytes back as UTF-8 only gives the original characters if the body was
        // encoded as UTF-8, matching the charset it declares.
        assertEquals("{\"content\":\"好看\"}", buffer.readUtf8());
    }

    @Test
    public void responseWithTrailingContentIsRejected() throws Exception {
        MediaType json = MediaType.get("application/json");
        // Leniency would let the reader accept more than strict JSON, so the rejection in the
        // second assert cannot come from strict parsing.
        Gson lenient = new GsonBuilder().setLenient().create();
        GsonResponseBodyConverter<Map<String, Object>> converter = new GsonResponseBodyConverter<>(
                lenient, lenient.getAdapter(new TypeToken<Map<String, Object>>() {}));

        // Gson reads a JSON number into a Map<String, Object> as a Double, hence 1.0; the trailing
        // newline is whitespace and passes.
        assertEquals(1.0, converter.convert(ResponseBody.create(json, "{\"code\":1}\n")).get("code"));
        assertThrows(JsonIOException.class,
                () -> converter.convert(ResponseBody.create(json, "{\"code\":1}{}")));
    }
}
