/*
 * Adds an Authorization bearer header carrying the user centre's API token to every request.
 */
package network

import com.calrolin.uc.UserCenter
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Fetched anew per request, so the newest token is sent.
        val t = UserCenter.getInstance().getApiAuthorization(null)
        return chain.proceed(
            chain.request().newBuilder().header("Authorization", "Bearer $t").build()
        )
    }
}
