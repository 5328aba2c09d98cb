/*
 * Interceptor that opens a new stream on the chain's stream allocation with the held client, then
 * passes the request on with that stream and the allocation's connection; the chain must be an
 * InterceptorChain or the cast throws.
 */
package app.net;

import java.io.IOException;

import app.http.InterceptorChain;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class ClientInterceptor implements Interceptor {
  public final OkHttpClient client;

  public ClientInterceptor(OkHttpClient client) {
    this.client = client;
  }

  @Override public Response intercept(Chain chain) throws IOException {
    InterceptorChain realChain = (InterceptorChain) chain;
    Request request = realChain.request();
    StreamAllocation streamAllocation = realChain.getStreamAllocation();
    // Every method other than GET asks newStream for extensive health checks.
    boolean doExtensiveHealthChecks = !request.method().equals("GET");

    // Java evaluates arguments left to right, so getConnection is read only after newStream has
    // run.
    return realChain.proceed(request, streamAllocation,
            streamAllocation.newStream(client, chain, doExtensiveHealthChecks),
            streamAllocation.getConnection());
  }
}
