/*
 * Base for OkHttp interceptors that gives subclasses a retry() helper for resending a request
 * after server errors.
 */
package app.network.retry;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public abstract class RetryInterceptor implements Interceptor {
  protected int maxRetries = 3;

  // Repeats the request while the server answers with a 5xx code, up to maxRetries times.
  protected Response retry(Chain chain, Request request) throws IOException {
    try {
      Response response = chain.proceed(request);
      int index = 0;
      while (response.code() >= 500 && response.code() <= 599 && index < maxRetries) {
        // Each discarded 5xx response is closed to free its connection before the next attempt;
        // with maxRetries at 3, the request goes out at most four times.
        response.close();
        response = chain.proceed(request);
        index++;
      }
      return response;
    } catch (Error error) {
      // Any Error is rethrown as an UnknownHostException with the Error as its cause, so callers
      // see an IOException.
      throw (UnknownHostException) new UnknownHostException().initCause(error);
    }
  }
}
