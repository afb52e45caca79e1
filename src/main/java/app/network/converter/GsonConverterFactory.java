/*
 * Builds the Retrofit converters that turn request objects into JSON bodies, turn response bodies
 * into objects or plain text, and turn parameters marked with JsonParam into strings, all with one
 * shared Gson instance. Response types that are CharSequence classes skip Gson and get the raw
 * body text, while every other type goes through a Gson adapter. Image files passed as such
 * parameters become PNG data URIs, and file lists become a JSON array of those URIs.
 */
package app.network.converter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.lanlatra.basic.annotation.JsonParam;
import com.lanlatra.basic.reflect.AnnotationUtil;
import com.lanlatra.httplib.retrofit.bean.FileList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GsonConverterFactory extends Converter.Factory {
  /**
   * Create an instance using the given {@link Gson} instance for conversion.
   */
  public static GsonConverterFactory create(Gson gson) {
    if (gson == null) throw new NullPointerException("gson == null");
    return new GsonConverterFactory(gson);
  }

  private final Gson gson;

  private GsonConverterFactory(Gson gson) {
    this.gson = gson;
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type,
                                               Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                Annotation[] annotations, Retrofit retrofit) {
    // Only a plain Class is checked, so String or StringBuilder take the raw-text path, while a
    // parameterized type always goes to Gson.
    if (type instanceof Class && CharSequence.class.isAssignableFrom((Class<?>) type)){
      return new StringResponseBodyConverter();
    }
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonResponseBodyConverter<>(gson, adapter);
  }

  @Override
  public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
    // Returning null tells Retrofit that this factory does not handle the parameter, so only
    // JsonParam-marked parameters get the custom conversion.
    JsonParam annotation = AnnotationUtil.find(annotations, JsonParam.class);
    if (annotation != null){
      return new ObjectToStringConverter(gson, annotation);
    }
    return null;
  }

  private static class ObjectToStringConverter implements Converter<Object, String> {
    private final Gson gson;

    public ObjectToStringConverter(Gson gson, JsonParam annotation) {
      this.gson = gson;
    }

    @Override
    public String convert(Object value) throws IOException {
      if (value instanceof File) {
        try {
          // The file is decoded to a bitmap and re-encoded as PNG at quality 100, so any readable
          // image format ends up as a PNG data URI. Any failure, such as an undecodable file, is
          // swallowed, and the method falls through to return null.
          Bitmap bitmap = BitmapFactory.decodeFile(((File) value).getAbsolutePath());
          ByteArrayOutputStream output = new ByteArrayOutputStream();
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
          bitmap.recycle();
          byte[] result = output.toByteArray();
          return "data:image/png;base64," + Base64.encodeToString(result, 0, result.length, Base64.DEFAULT);
        } catch (Throwable ignored) {
        }
      } else if (value instanceof FileList) {
        FileList files = (FileList) value;
        int size = files.size();
        String[] base64 = new String[size];
        for (int i = 0; i < size; i++) {
          // Each element goes back through convert, so a File becomes its data URI and any other
          // element yields null in the array.
          base64[i] = convert(files.get(i));
        }
        return gson.toJson(base64);
      }
      return null;
    }
  }
}
