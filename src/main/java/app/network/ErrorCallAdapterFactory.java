/*
 * Turns every non-2xx HTTP answer of a Retrofit Call into a NetworkException. get() accepts only
 * parameterized Call return types and returns an adapter whose adapt() wraps the real call in
 * ErrorCall. ErrorCall passes state, cloning, request and timeout through to that call, and checks
 * isSuccessful() on both the blocking execute() path and the enqueue() callback, where a failed
 * status is sent to onFailure instead of onResponse.
 */
package app.network;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import app.network.exception.NetworkException;
import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Adapts the Call return types that the coroutine adapter declines: an unsuccessful HTTP answer
 * becomes a NetworkException instead of a Response with an error body.
 */
public final class ErrorCallAdapterFactory extends CallAdapter.Factory {

  public static ErrorCallAdapterFactory create() {
    return new ErrorCallAdapterFactory();
  }

  @Override
  public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
    // Returning null lets Retrofit ask its next factory; a raw Call with no type argument is
    // declined too, because the cast and getParameterUpperBound below need one.
    if (getRawType(returnType) != Call.class || !(returnType instanceof ParameterizedType)) {
      return null;
    }
    // Index 0 is T in Call<T>; for a wildcard such as Call<? extends Item> the upper bound Item is
    // what the converter must produce.
    final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
    return new CallAdapter<Object, Call<Object>>() {
      @Override
      public Type responseType() {
        return responseType;
      }

      @Override
      public Call<Object> adapt(Call<Object> call) {
        return new ErrorCall<>(call);
      }
    };
  }

  /**
   * For code 404 with message Not Found the text is HTTP 404 Not Found.
   */
  private static NetworkException toException(Response<?> response) {
    return new NetworkException("HTTP " + response.code() + " " + response.message());
  }

  private static final class ErrorCall<T> implements Call<T> {
    private final Call<T> delegate;

    ErrorCall(Call<T> delegate) {
      this.delegate = delegate;
    }

    @Override
    public Response<T> execute() throws IOException {
      Response<T> response = delegate.execute();
      if (!response.isSuccessful()) {
        throw toException(response);
      }
      return response;
    }

    @Override
    public void enqueue(final Callback<T> callback) {
      delegate.enqueue(new Callback<T>() {
        @Override
        public void onResponse(Call<T> call, Response<T> response) {
          if (response.isSuccessful()) {
            // The wrapper, not the delegate, is handed back, so the caller sees the same Call it
            // enqueued.
            callback.onResponse(ErrorCall.this, response);
          } else {
            callback.onFailure(ErrorCall.this, toException(response));
          }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
          callback.onFailure(ErrorCall.this, t);
        }
      });
    }

    @Override
    public boolean isExecuted() {
      return delegate.isExecuted();
    }

    @Override
    public void cancel() {
      delegate.cancel();
    }

    @Override
    public boolean isCanceled() {
      return delegate.isCanceled();
    }

    @Override
    public Call<T> clone() {
      // Cloning the delegate and wrapping it again keeps the error mapping on the copy.
      return new ErrorCall<>(delegate.clone());
    }

    @Override
    public Request request() {
      return delegate.request();
    }

    @Override
    public Timeout timeout() {
      return delegate.timeout();
    }
  }
}
