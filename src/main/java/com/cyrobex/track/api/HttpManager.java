/*
 * Sends the app's HTTP calls through OkHttp, adding signed identity headers and gzip-compressing
 * request bodies. One shared instance is built from the first Context it is given. The constructor
 * loads the app key and secret, stores a device id and hashes the app's signing certificate. Each
 * request method builds a Request, passes it to buildHeaders, which calls build to derive the
 * tlp-k key, and then runs it synchronously on a client whose timeouts come from the ApiURL.
 * getHeaders returns the same header set as a map for callers that send their own requests.
 */
package com.cyrobex.track.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;

import com.cyrobex.track.R;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.Base64;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.User;
import com.cyrobex.track.util.Utils;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.taldator.sdk.TaldatorSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import org.apache.http.client.methods.HttpPost;

public class HttpManager {
	private static final MediaType JSON = MediaType.parse("application/json");
	private static final String UUID = "uuid";
	/**
	 * Created by the first getInstance call; later calls return it unchanged, whatever Context
	 * they pass.
	 */
	private static HttpManager instance = null;
	private OkHttpClient client = null;
	/**
	 * Replaced in the constructor by the device headers from AndroidUtils; every header builder
	 * copies these entries except any named locale.
	 */
	private Map<String, String> commonHeaders = new HashMap<String, String>();
	private String appSec;
	private String appId;
	private Context context;
	/**
	 * Base64 of the SHA-1 digest of the first signing certificate, or null when sig cannot read
	 * it; it is the last piece of the key material in build.
	 */
	private String signature;
	/**
	 * Read from R.bool.mbx_dev, which is a different flag from R.bool.dev: this one swaps the
	 * computed tlp-k header for the fixed act-dev header, while R.bool.dev only adds the Stetho
	 * debug interceptor.
	 */
	private boolean dev;
	private String platform;
	private String uuid;
	private SharedPreferences usrPref;
	private String userAgent = System.getProperty("http.agent");

	/**
	 * The order matters: the device id is read from the "uuid" preferences and, when absent, taken
	 * from ANDROID_ID and written with commit, a blocking write, so later runs reuse the stored
	 * value. sig is given the parameter because the context field is not yet set.
	 */
	private HttpManager(Context context) {
		platform = AndroidUtils.getPlatform(context);
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.addInterceptor(new GzipRequestInterceptorV2());
		if (context.getResources().getBoolean(R.bool.dev)) {
			builder.addNetworkInterceptor(new StethoInterceptor());
		}
		client = builder.build();
		commonHeaders = AndroidUtils.buildDeviceHeader(context);
		appId = context.getResources().getString(R.string.app_key);
		dev = context.getResources().getBoolean(R.bool.mbx_dev);
		appSec = context.getResources().getString(R.string.app_secret);
		uuid = context.getSharedPreferences(UUID, Context.MODE_PRIVATE).getString(UUID, null);
		if (uuid == null) {
			uuid = getUUID(context);
			context.getSharedPreferences(UUID, Context.MODE_PRIVATE).edit().putString(UUID, uuid).commit();
		}
		signature = sig(context);
		this.context = context;
		usrPref=context.getSharedPreferences("TlpLocalPref", Context.MODE_PRIVATE);
	}

	/**
	 * Joins appId, timestamp, URL and secret, then the session id and body when present, then the
	 * signature, and hashes the result with Utils.sig. For example appId "A", time "1000", URL
	 * "/x", secret "S", session "s1", body "{}" and signature "G" give "A1000/xSs1{}G". A null
	 * session id or a null signature is appended as the text "null".
	 */
	private String build(String dateStr, User user, String urlStr, String requestBody) {
		StringBuffer keyBuf = new StringBuffer(appId + dateStr + urlStr + appSec);
		if (user != null) {
			keyBuf.append(user.getAppSessionId());
		}
		if (requestBody != null) {
			keyBuf.append(requestBody);
		}
		keyBuf.append(signature);
		return Utils.sig(keyBuf.toString());

	}

	/**
	 * Passes a null body, so GET requests are signed without any body text.
	 */
	private void buildHeaders(Request.Builder requestBuilder, User user, String urlStr) {
		buildHeaders(requestBuilder, user, urlStr, null);
	}

	/**
	 * Reads the stream as UTF-8 in 1024-char chunks and closes it in the finally block even if a
	 * read fails; a null stream gives null.
	 */
	private String convertStreamToString(InputStream is) throws IOException {
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			return writer.toString();
		} else {
			return null;
		}
	}

	public static HttpManager getInstance(Context context) {
		if (instance == null) {
			instance = new HttpManager(context);
		}
		return instance;
	}

	private String getUUID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The JSON string is signed exactly as it is sent, so the server-side key matches only if the
	 * body is not changed afterwards. The client is built from scratch rather than from the shared
	 * client, so it gets its own gzip interceptor, connection retries are off, and all three
	 * timeouts are the ApiURL value in milliseconds. The body text is returned whatever the HTTP
	 * status.
	 */
	String postJson(String getUrl, String json, User user, Context context, ApiURL apiUrl) throws IOException {
		String apiLabel = apiUrl.getName();
		long startTime = System.currentTimeMillis();
		RequestBody body = RequestBody.create(JSON, json);
		Request.Builder builder = new Request.Builder()
				.url(getUrl)
				.addHeader("Content-Type", "application/json")
				.addHeader("User-Agent", userAgent)
				.post(body);
		buildHeaders(builder, user, getUrl, json);
		OkHttpClient.Builder kBuilder = new OkHttpClient.Builder().addInterceptor(new GzipRequestInterceptorV2())
				.retryOnConnectionFailure(false)
				.readTimeout(apiUrl.getTimeOut(), TimeUnit.MILLISECONDS)
				.writeTimeout(apiUrl.getTimeOut(), TimeUnit.MILLISECONDS)
				.connectTimeout(apiUrl.getTimeOut(), TimeUnit.MILLISECONDS);
		if (context.getResources().getBoolean(R.bool.dev)) {
			kBuilder.addNetworkInterceptor(new StethoInterceptor());
		}
		OkHttpClient kClient = kBuilder.build();
		Response response = kClient.newCall(builder.build()).execute();
		String result = response.body().string();

		return result;
	}


	/**
	 * Makes an unsigned GET with 2-second timeouts and returns true only for a 204 reply; any
	 * exception, including a timeout, leaves the result false.
	 */
	public boolean connectivityCheck(String url) {
		boolean connectivity = false;
		try {
			Request.Builder builder = new Request.Builder()
					.url(url)
					.addHeader("Content-Type", "application/json")
					.addHeader("User-Agent", userAgent);
			// Derived from the shared client, so the gzip interceptor also runs here; with no body
			// it only adds the Content-Encoding header.
			OkHttpClient.Builder tempBuilder = client.newBuilder()
					.readTimeout(2000, TimeUnit.MILLISECONDS)
					.writeTimeout(2000, TimeUnit.MILLISECONDS)
					.connectTimeout(2000, TimeUnit.MILLISECONDS);
			if (context.getResources().getBoolean(R.bool.dev)) {
				tempBuilder.addNetworkInterceptor(new StethoInterceptor());
			}
			OkHttpClient tempHttpClient = tempBuilder.build();
			Response response = tempHttpClient.newCall(builder.build()).execute();
			connectivity = response.code() == 204;
			response.close();

		} catch (Exception e) {
		}
		return connectivity;
	}

	/**
	 * Same rules as buildHeaders, with some differences: because this is a map, a repeated name
	 * keeps its last value. Location goes under lat and lng rather than lat-h and lng-h, no
	 * tlp-tok is added, and the key is always signed without a body.
	 */
	public Map<String, String> getHeaders(User user, String urlStr) {
		Map<String, String> headers = new HashMap<String, String>();
		String dateStr = String.valueOf(System.currentTimeMillis());
		headers.put("tlp-aid", appId);
		headers.put("tlp-t", dateStr);
		if (dev) {
			headers.put("act-dev", "DEV_KEY_PLACEHOLDER");
		} else {
			String key = build(dateStr, user, urlStr, null);
			headers.put("tlp-k", key);
		}
		if (user != null) {
			headers.put("tlp-sid", user.getAppSessionId());
			headers.put("tlp-uid", user.getId());
			headers.put("tlp-vid", user.getAccountId());
			if (user.getCustomerId() != null) {
				headers.put("tlp-cid", user.getCustomerId());
			}
		}
		Location location = AndroidUtils.getLastKnownLocation(context);
		if (location != null) {
			headers.put("lat", String.valueOf(location.getLatitude()));
			headers.put("lng", String.valueOf(location.getLongitude()));
			headers.put("acc", String.valueOf(location.getAccuracy()));
			headers.put("pvd", String.valueOf(location.getProvider()));
		}
		for (Map.Entry<String, String> entry : commonHeaders.entrySet()) {
			// A locale entry from the device headers is skipped so that the app locale put after
			// the loop is the only one.
			if (entry.getValue() != null && !entry.getKey().equalsIgnoreCase("locale")) {
				headers.put(entry.getKey(), entry.getValue());
			}
		}
		headers.put("locale", TrackApplication.getLocale());
		return headers;
	}

	/**
	 * Dereferences user without a check, so the caller must pass a non-null user.
	 */
	public Map<String, String> getHeadersCookie(User user) {
		Map<String, String> headers = new HashMap<>();
		String dateStr = String.valueOf(System.currentTimeMillis());
		headers.put("web-aid", appId);
		headers.put("web-sid", user.getAppSessionId());
		headers.put("web-uid", user.getId());
		headers.put("platformM", platform);
		return headers;
	}

	/**
	 * Built from the shared client, so it inherits its interceptors and OkHttp's default retry on
	 * connection failure; only the timeouts change per API.
	 */
	public String getURL(String url, User user, Context context, ApiURL apiUrl) throws IOException {
		String apiLabel = apiUrl.getName();
		long startTime = System.currentTimeMillis();
		Request.Builder builder = new Request.Builder()
				.url(url)
				.addHeader("Content-Type", "application/json")
				.addHeader("User-Agent", userAgent);

		buildHeaders(builder, user, url);
		OkHttpClient.Builder kBuilder = client.newBuilder().readTimeout(apiUrl.getTimeOut(), TimeUnit.MILLISECONDS)
				.writeTimeout(apiUrl.getTimeOut(), TimeUnit.MILLISECONDS)
				.connectTimeout(apiUrl.getTimeOut(), TimeUnit.MILLISECONDS);
		if (context.getResources().getBoolean(R.bool.dev)) {
			kBuilder.addNetworkInterceptor(new StethoInterceptor());
		}
		OkHttpClient kClient = kBuilder.build();
		Response response = kClient.newCall(builder.build()).execute();
		String result = response.body().string();
		apiUrl.getName();
		return result;


	}

	/**
	 * Same as getURL except that connection retries are off, and the elapsed time in milliseconds
	 * is reported as an event named after the API. Time spent reading the body is included because
	 * string() runs first.
	 */
	public String getURLNoRetry(String url, User user, Context context, ApiURL apiUrl) throws IOException {
		String apiLabel = apiUrl.getName();
		long startTime = System.currentTimeMillis();
		Request.Builder builder = new Request.Builder()
				.url(url)
				.addHeader("Content-Type", "application/json")
				.addHeader("User-Agent", userAgent);

		buildHeaders(builder, user, url);
		OkHttpClient.Builder kBuilder = client.newBuilder()
				.readTimeout(apiUrl.getTimeOut(), TimeUnit.MILLISECONDS)
				.writeTimeout(apiUrl.getTimeOut(), TimeUnit.MILLISECONDS)
				.connectTimeout(apiUrl.getTimeOut(), TimeUnit.MILLISECONDS).retryOnConnectionFailure(false);
		if (context.getResources().getBoolean(R.bool.dev)) {
			kBuilder.addNetworkInterceptor(new StethoInterceptor());
		}
		OkHttpClient kClient = kBuilder.build();
		Response response = kClient.newCall(builder.build()).execute();
		String result = response.body().string();
		apiUrl.getName();
		double l = System.currentTimeMillis() - startTime;
		TaldatorSDK.getInstance(context).event("Api Response time",
				apiUrl.getName(), null, l);
		return result;


	}

	/**
	 * Returns the Response without reading it, so the caller must consume or close its body.
	 */
	public Response getURLReport(String url, User user, ApiURL apiUrl) throws IOException {
		String apiLabel = apiUrl.getName();
		Request.Builder builder = new Request.Builder()
				.url(url)
				.addHeader("Content-Type", "application/octet-stream")
				.addHeader("User-Agent", userAgent);
		buildHeaders(builder, user, url);
		OkHttpClient.Builder kBuilder = client.newBuilder().readTimeout(apiUrl.getTimeOut(), TimeUnit.MILLISECONDS)
				.writeTimeout(apiUrl.getTimeOut(), TimeUnit.MILLISECONDS).connectTimeout(apiUrl.getTimeOut(), TimeUnit.MILLISECONDS);
		if (context.getResources().getBoolean(R.bool.dev)) {
			kBuilder.addNetworkInterceptor(new StethoInterceptor());
		}
		OkHttpClient kClient = kBuilder.build();
		if (context.getResources().getBoolean(R.bool.dev)) {
			kBuilder.addNetworkInterceptor(new StethoInterceptor());
		}
		Response response = kClient.newCall(builder.build()).execute();
		return response;
	}

	/**
	 * Each missing piece, such as no Context, no PackageManager, an unknown package, no signatures
	 * or no SHA-1 provider, gives null instead of an exception. Only the first signature is
	 * hashed.
	 */
	public String sig(Context context) {
		if (context == null) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			return null;
		}

		String packageName = context.getPackageName();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
			return null;
		}
		MessageDigest messagedigest;
		try {
			messagedigest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		messagedigest.update(packageInfo.signatures[0].toByteArray());
		return new String(Base64.encodeBytes(messagedigest.digest()));
	}

	/**
	 * Gzips each outgoing body and then buffers the compressed bytes so the request carries a
	 * known length.
	 */
	public class GzipRequestInterceptorV2 implements Interceptor {
		/**
		 * Writes the whole body into memory once. writeTo sends a snapshot, which leaves the
		 * buffer intact, so the body can be written again if OkHttp retries.
		 */
		private RequestBody forceContentLength(final RequestBody requestBody) throws IOException {
			final Buffer buffer = new Buffer();
			requestBody.writeTo(buffer);
			return new RequestBody() {
				@Override
				public MediaType contentType() {
					return requestBody.contentType();
				}

				@Override
				public long contentLength() {
					return buffer.size();
				}

				@Override
				public void writeTo(BufferedSink sink) throws IOException {
					sink.write(buffer.snapshot());
				}
			};
		}

		private RequestBody gzip(final RequestBody body) {
			return new RequestBody() {
				@Override
				public MediaType contentType() {
					return body.contentType();
				}

				@Override
				public void writeTo(BufferedSink sink) throws IOException {
					// Closing the gzip sink writes the gzip trailer; without it the server would
					// receive a truncated stream.
					BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
					body.writeTo(gzipSink);
					gzipSink.close();
				}

				@Override
				public long contentLength() {
					return -1L; // We don't know the compressed length in advance!
				}
			};
		}


		@Override
		public Response intercept(Chain chain) throws IOException {
			Request originalRequest = chain.request();

			// A request without a body still gets the Content-Encoding header but has nothing to
			// compress.
			if (originalRequest.body() == null) {

				Request newRequest = originalRequest.newBuilder()
						.header("Content-Encoding", "gzip")
						.build();
				return chain.proceed(newRequest);
			}
			// A request that already declares an encoding passes through unchanged, so its body is
			// not compressed twice.
			if (originalRequest.header("Content-Encoding") != null) {

				return chain.proceed(originalRequest);
			}
			// The gzip body is wrapped by forceContentLength, so the request goes out with a
			// Content-Length instead of chunked encoding.
			Request compressedRequest = originalRequest.newBuilder()
					.header("Content-Encoding", "gzip")
					.method(originalRequest.method(), forceContentLength(gzip(originalRequest.body())))
					.build();

			return chain.proceed(compressedRequest);


		}
	}

	/**
	 * addHeader appends rather than replaces, so a name that appears both in the device headers
	 * and among the tlp headers is sent twice. The push token, when stored under "push" in the
	 * TlpLocalPref preferences, is sent as tlp-tok.
	 */
	private void buildHeaders(Request.Builder requestBuilder, User user, String urlStr, String requestBody) {
		String dateStr = String.valueOf(System.currentTimeMillis());
		requestBuilder.addHeader("tlp-aid", appId);
		requestBuilder.addHeader("tlp-t", dateStr);
		if (dev) {
			requestBuilder.addHeader("act-dev", "DEV_KEY_PLACEHOLDER");
		} else {
			String key = build(dateStr, user, urlStr, requestBody);
			requestBuilder.addHeader("tlp-k", key);
		}
		if (user != null) {
			requestBuilder.addHeader("tlp-sid", user.getAppSessionId());
			requestBuilder.addHeader("tlp-uid", user.getId());
			requestBuilder.addHeader("tlp-vid", user.getAccountId());
			if (user.getCustomerId() != null) {
				requestBuilder.addHeader("tlp-cid", user.getCustomerId());
			}
		}
		Location location = AndroidUtils.getLastKnownLocation(context);
		if (location != null) {
			requestBuilder.addHeader("lat-h", String.valueOf(location.getLatitude()));
			requestBuilder.addHeader("lng-h", String.valueOf(location.getLongitude()));
			requestBuilder.addHeader("acc", String.valueOf(location.getAccuracy()));
			requestBuilder.addHeader("pvd", String.valueOf(location.getProvider()));
		}

		for (Map.Entry<String, String> entry : commonHeaders.entrySet()) {
			if (entry.getValue() != null && !entry.getKey().equalsIgnoreCase("locale")) {
				requestBuilder.addHeader(entry.getKey(), entry.getValue());
			}
		}
		String token = usrPref.getString("push", null);
		if(token != null){
			requestBuilder.addHeader("tlp-tok",token);

		}


		requestBuilder.addHeader("locale", TrackApplication.getLocale());
	}




	/**
	 * Unlike the OkHttp variant, this one ignores the dev flag and always signs, and it adds no
	 * location or token. It first sets tlp-sid to the stored device id, and with a user present it
	 * appends a second tlp-sid holding the session id.
	 */
	private void buildHeaders(HttpPost postRequest, User user, String urlStr) {
		String dateStr = String.valueOf(System.currentTimeMillis());
		postRequest.addHeader("tlp-aid", appId);
		postRequest.addHeader("tlp-sid", uuid);
		postRequest.addHeader("tlp-t", dateStr);
		String key = build(dateStr, user, urlStr, null);
		postRequest.addHeader("tlp-k", key);

		if (user != null) {
			postRequest.addHeader("tlp-sid", user.getAppSessionId());
			postRequest.addHeader("tlp-uid", user.getId());
			postRequest.addHeader("tlp-vid", user.getAccountId());
			if (user.getCustomerId() != null) {
				postRequest.addHeader("tlp-cid", user.getCustomerId());
			}
		}

		for (Map.Entry<String, String> entry : commonHeaders.entrySet()) {
			if (entry.getValue() != null && !entry.getKey().equalsIgnoreCase("locale")) {
				postRequest.addHeader(entry.getKey(), entry.getValue());
			}
		}
		postRequest.addHeader("locale", TrackApplication.getLocale());
	}
}
