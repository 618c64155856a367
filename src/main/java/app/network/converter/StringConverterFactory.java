/*
 * Converts between String and HTTP bodies for Retrofit: responses are read as raw body text and
 * requests are sent as text/plain.
 */
package app.network.converter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class StringConverterFactory extends Converter.Factory {
  private final static MediaType plainTextType = MediaType.parse("text/plain");

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(
      Type type, Annotation[] annotations, Retrofit retrofit) {
    // Returning null for any other type lets Retrofit fall through to the next registered factory,
    // such as Gson.
    if (String.class == type) {
      return new Converter<ResponseBody, String>() {
        @Override
        public String convert(ResponseBody value) throws IOException {
          // string() reads the whole body into memory and closes it, so it works only once per
          // response.
          return value.string();
        }
      };
    }
    return null;
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(
      Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    if (String.class == type) {
      return new Converter<String, RequestBody>() {
        @Override
        public RequestBody convert(String value) {
          return RequestBody.create(plainTextType, value);
        }
      };
    }
    return null;
  }
}
