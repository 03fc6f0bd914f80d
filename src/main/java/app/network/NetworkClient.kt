/*
 * Builds the shared OkHttp client with timeouts, cookie storage and a disk cache, and stores it on
 * EncryptedRequestManager. It then resolves an API base URL and builds a Retrofit instance on that
 * client. The client is stored even when no URL resolves; in that case only the Retrofit step is
 * skipped. setup must run before cookieManager is read, because the field is lateinit and is
 * assigned here.
 */
package app.network

import android.content.Context
import android.text.TextUtils
import app.ble3.Logger2
import com.google.gson.Gson
import java.io.File
import java.net.CookieManager
import java.util.concurrent.TimeUnit
import network.urls.IdmUrlResolver
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NetworkClient {
    lateinit var cookieManager: CookieManager
    fun setup(context: Context) {
        /** в этом методе происходит следущее:
        * 1. создается [EncryptedRequestManager.okHttpClient]
        * 2. получаем и задаем базовый url (для Retrofit), который нужно использовать
        * 3. создается Retrofit клиент на основе [EncryptedRequestManager.okHttpClient]
        */
        val cacheDir = File(context.cacheDir, "api_cache")
        cookieManager = CookieManager()
        // собираем клиент
        val builder = OkHttpClient.Builder()
        val unit = TimeUnit.SECONDS
        builder.writeTimeout(30L, unit)
        builder.readTimeout(30L, unit)
        builder.connectTimeout(20L, unit)
        builder.cookieJar(CookieHandlerJar(cookieManager))//Используем наш cookieManager для хранения cookie
        // 10L * 1024 * 1024 is 10,485,760 bytes, kept in the api_cache folder inside the app cache
        // directory.
        builder.cache(Cache(cacheDir, 10L * 1024 * 1024))
        val client = builder.build()
        EncryptedRequestManager.Holder.INSTANCE.okHttpClient = client

        Logger2.info("GetIDMUrl","selectMiJiaApiBase")
        val idmUrl: String? = IdmUrlResolver.getIdmUrl(context,IdmUrlResolver.apiDomains)
        // A resolved value gets a trailing slash, for example "x" becomes "x/", because Retrofit
        // rejects base URLs that do not end in '/'. A null or empty result stays empty.
        val miJiaBaseUrl: String = if (TextUtils.isEmpty(idmUrl)) "" else idmUrl + "/"

        if (TextUtils.isEmpty(miJiaBaseUrl)) {
            Logger2.error("NetworkApi","setup: mijia base url is empty")
            return
        }
        Logger2.info("NetworkApi","mijia api base is : %s", miJiaBaseUrl)

        if (!TextUtils.isEmpty(miJiaBaseUrl)) {
            // Retrofit.Builder.baseUrl throws IllegalArgumentException for a URL it cannot parse.
            // That error is logged and setup returns normally.
            try {
                val retrofitBuilder = Retrofit.Builder()
                retrofitBuilder.baseUrl(miJiaBaseUrl)
                retrofitBuilder.client(client)
                retrofitBuilder.addConverterFactory(GsonConverterFactory.create(Gson()))
                retrofitBuilder.build()
            } catch (e: IllegalArgumentException) {
                Logger2.error("NetworkApi","start retrofit client error : " + e.message)
            }
        } else {
            Logger2.error("NetworkApi","setup miJiaBaseUrl is null")
        }
    }

    /**
     * The single NetworkClient is created when the holder is first accessed, and setup still has
     * to be called on it.
     */
    object NetworkClientHolder {
        val INSTANCE = NetworkClient()
    }
}
