/*
 * Sends signed HTTP requests and returns their response bodies as strings. Each request carries a
 * time header, a token header that the native tok method computes from the query string, client
 * id, app key, time, an extra value and, for POST, a SHA-256 hash of the body, plus a version
 * header and an optional dev flag. One process-wide instance is created through getInstance; its
 * constructor loads the native library and sets timeouts on the shared static parameters. get and
 * post rethrow any failure unchecked, fetchFromUrlFireNForget swallows failures, and hanldeURLS
 * resolves a redirect chain.
 */
package com.taldator.sdk;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.taldator.commons.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class APIManager {

	/**
	 * Timeouts are set in the constructor: GET uses 3 s to connect and 3 s to read, POST uses 3 s
	 * to connect and 10 s to read. fetchFromUrlFireNForget uses neither set.
	 */
	static final HttpParams httpParams = new BasicHttpParams();
	static final HttpParams httpParamsPost = new BasicHttpParams();
	static final String MX_V = "mx-v";
	static final String MX_T = "mx-t";
	static final String MX_TN = "mx-tn";
	static final String MX_D = "mx-d";

	/**
	 * Created on the first getInstance call. Later calls return the same object and ignore their
	 * context and dev arguments.
	 */
	static APIManager instance;

	private final Context context;
	private final boolean dev;

	/**
	 * Reads the stream in 4 KB chunks and closes it even when a read fails. The bytes are decoded
	 * with the platform default charset, and any throwable is rethrown unchanged.
	 */
	static String convertStreamToString(final InputStream is) {

		try {


			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] b = new byte[4096];
			try {
				for (int n; (n = is.read(b)) != -1;) {
					out.write(b, 0, n);
				}
			} finally {
				is.close();
			}
			return out.toString();

		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}


	public static APIManager getInstance(final Context c,final boolean dev) {

		if (instance == null) {
			synchronized (APIManager.class) {
				if (instance == null) {
					instance = new APIManager(c,dev);
				}
			}
		}
		return instance;
	}

	APIManager(Context context, final boolean dev){
		// The application context is kept so that the long-lived singleton does not hold on to an
		// Activity.
		this.context = context.getApplicationContext();
		this.dev=dev;
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 3000);

		HttpConnectionParams.setConnectionTimeout(httpParamsPost, 3000);
		HttpConnectionParams.setSoTimeout(httpParamsPost, 10000);


		// Must succeed before tok can be called. A missing library makes the constructor, and so
		// getInstance, throw UnsatisfiedLinkError.
		System.loadLibrary("mcx1");
	}


	/**
	 * Follows 301, 302 and 307 responses by hand and closes each connection. It returns the first
	 * URL that answers without redirecting; for a chain A to B to C where C answers 200, it
	 * returns C. After the sixth redirect it stops and returns that Location unchecked.
	 */
	private String hanldeURL(final String url) throws IOException {

		URL urlToCheck = null;
		int countRedirection = 0;
		String redirectUrl;
		redirectUrl = url;
		while (true) {
			urlToCheck = new URL(redirectUrl);
			final HttpURLConnection urlConnection = (HttpURLConnection) urlToCheck.openConnection();

			try {
				urlConnection.setInstanceFollowRedirects(false);
				urlConnection.connect();
				final int responseCode = urlConnection.getResponseCode();
				if (responseCode == 301 || responseCode == 302 ||
						responseCode == 307) {
					redirectUrl = urlConnection.getHeaderField("Location");
					if (redirectUrl == null) {
						redirectUrl = null;
					}
					if (++countRedirection > 5) {
						break;
					}
				} else {
					return redirectUrl;
				}
			} finally {
				urlConnection.disconnect();
			}
		}

		return redirectUrl;
	}


	/**
	 * Hashes the data's bytes (platform default charset) with SHA-256 and Base64-encodes the
	 * result. It returns null if the digest step throws.
	 */
	private static String sig(final String data) {

		String encoded =null;
		try {
			final MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
			sha256.reset();
			final byte[] hash = sha256.digest(data.getBytes());
			encoded = new String(Base64.encodeBytes(hash));
		} catch (final Exception e) {


		}
		return encoded;
	}






	/**
	 * Signs a request that has no body by passing null as the body to sec.
	 */
	String addSecuirtyModel(final String url, final String client_id,
							final String appKey, final String ap, final long time) {

		return sec(url, client_id, appKey, ap, null, time);
	}


	/**
	 * Fills the caller's map with the same headers the built-in requests send, for callers using
	 * their own HTTP stack. One timestamp is used for both the token and the mx-t header, so the
	 * two always match.
	 */
	public void buildHeaders(final String url, final String client_id,
							 final String appKey, final String ap, final Map<String,String> header) {

		final long securityT = System.currentTimeMillis();

		final String tn = addSecuirtyModel(url,client_id,appKey,ap,securityT);

		header.put(MX_T, String.valueOf(securityT));
		header.put(MX_TN, tn);
		header.put(MX_V, "1.0");
		if(this.dev){
			header.put(MX_D, "true");
		}
	}



	/**
	 * Uses a default client with no timeouts set, ignores the response, and always shuts down the
	 * connection manager. Every exception is swallowed, so the caller never learns whether the
	 * call succeeded.
	 */
	void fetchFromUrlFireNForget(final String url, final String client_id,
					 final String appKey, final String ap) {
		try{
			final long securityT = System.currentTimeMillis();

			final HttpClient httpclient = new DefaultHttpClient();

			final String tn = addSecuirtyModel(url,client_id,appKey,ap,securityT);

			final HttpGet httpGet = new HttpGet(url);
			final HttpParams params = httpclient.getParams();
			params.setParameter(CoreProtocolPNames.USER_AGENT,
					System.getProperty("http.agent"));
			httpGet.addHeader(MX_T, String.valueOf(securityT));
			httpGet.addHeader(MX_TN, tn);
			httpGet.addHeader(MX_V, "1.0");

			if(this.dev){
				httpGet.addHeader(MX_D, "true");
			}
			try {
				final HttpResponse response = httpclient.execute(httpGet);
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		}catch(final Exception e){

		}
	}


	/**
	 * Asks for gzip, and getUngzippedContent handles both compressed and plain replies. The body
	 * is returned whatever the status code, and any failure is rethrown unchecked.
	 */
	String get(final String url, final String client_id,
			   final String appKey, final String ap) {

		try {
			final long securityT = System.currentTimeMillis();

			final HttpClient httpclient = new DefaultHttpClient(httpParams);

			final String tn = addSecuirtyModel(url,client_id,appKey,ap,securityT);

			final HttpGet httpGet = new HttpGet(url);
			final HttpParams params = httpclient.getParams();
			params.setParameter(CoreProtocolPNames.USER_AGENT,
					System.getProperty("http.agent"));
			httpGet.addHeader("Accept-Encoding", "gzip");
			httpGet.addHeader(MX_T, String.valueOf(securityT));
			httpGet.addHeader(MX_V, "1.0");
			httpGet.addHeader(MX_TN, tn);
			if(this.dev){
				httpGet.addHeader(MX_D, "true");
			}

			final HttpResponse response = httpclient.execute(httpGet);

			return APIManager.convertStreamToString(
					AndroidHttpClient.getUngzippedContent(response.getEntity()));
		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}



	/**
	 * Sends only the first request signed and without following redirects. On a 301, 302 or 307
	 * with a Location, it passes that URL to hanldeURL, which follows the rest of the chain
	 * without security headers. Any other reply returns null.
	 */
	String hanldeURLS(final String url, final String client_id,
					  final String appKey, final String ap) throws IOException {


		final long securityT = System.currentTimeMillis();

		final String tn = addSecuirtyModel(url,client_id,appKey,ap,securityT);


		final URL urlToCheck = new URL(url);
		final HttpURLConnection urlConnection = (HttpURLConnection) urlToCheck.openConnection();


		urlConnection.addRequestProperty(MX_T, String.valueOf(securityT));
		urlConnection.addRequestProperty(MX_V, "1.0");
		urlConnection.addRequestProperty(MX_TN, tn);

		if(this.dev){
			urlConnection.addRequestProperty(MX_D, "true");
		}

		String redirectUrl = null;
		try {
			urlConnection.setInstanceFollowRedirects(false);
			urlConnection.connect();
			final int responseCode = urlConnection.getResponseCode();
			if (responseCode == 301 || responseCode == 302 ||
					responseCode == 307) {
				redirectUrl = urlConnection.getHeaderField("Location");
			}
		} finally {
			urlConnection.disconnect();
		}
		if (redirectUrl != null) {
			return hanldeURL(redirectUrl);
		}

		return null;
	}

	/**
	 * Unlike get, the token also covers the SHA-256 hash of the body, so any change to the body
	 * changes mx-tn.
	 */
	String post(final String url, final String client_id,
				final String appKey, final String ap, final String body) {

		try{
			final long securityT = System.currentTimeMillis();


			final HttpClient httpclient = new DefaultHttpClient(httpParamsPost);

			final String tn = sec(url,client_id,appKey,ap,body,securityT);

			final HttpPost httpPost = new HttpPost(url);
			final HttpParams params = httpclient.getParams();
			params.setParameter(CoreProtocolPNames.USER_AGENT,
					System.getProperty("http.agent"));
			httpPost.addHeader("Accept-Encoding", "gzip");
			final byte[] data = body.getBytes("UTF-8");

			// The header is added only for bodies above the minimum gzip size, which is the
			// threshold getCompressedEntity also uses to decide whether to compress.
			if (data.length > AndroidHttpClient.getMinGzipSize(context.getContentResolver())) {
				httpPost.setHeader("Content-Encoding", "gzip");
			}

			final HttpEntity entity = AndroidHttpClient.getCompressedEntity(data, context.getContentResolver());
			httpPost.setEntity(entity);

			httpPost.addHeader(MX_T, String.valueOf(securityT));
			httpPost.addHeader(MX_V, "1.0");
			httpPost.addHeader(MX_TN, tn);
			if(this.dev){
				httpPost.addHeader(MX_D, "true");
			}
			final HttpResponse response = httpclient.execute(httpPost);
			return APIManager
					.convertStreamToString(AndroidHttpClient.getUngzippedContent(response.getEntity()));
		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Implemented natively. sec passes it the concatenated parameter string and the application
	 * context.
	 */
	public native String tok(String d,Context context);

	/**
	 * Concatenates the parts with no separators and skips any null part. When the URL has no '?',
	 * indexOf returns -1, so the whole URL is used. For example, url "x?a=1", client "c", key "k",
	 * time 5, ap null and body null give "a=1ck5".
	 */
	String sec(final String url, final String client_id,
									 final String appKey, final String ap, final String body,final long time) {


		final StringBuffer parametters = new StringBuffer(
				url.substring(url.indexOf("?") + 1));

		if (client_id != null) {
			parametters.append(client_id);
		}
		if (appKey != null) {
			parametters.append(appKey);
		}

		parametters.append(time);

		if (ap != null) {
			parametters.append(ap);
		}

		if (body != null) {
			parametters.append(sig(body));
		}

		return tok(parametters.toString(),context);
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
		// The cast is erased, so nothing is checked at run time. Callers write "throw
		// sneakyThrow(t)" so the compiler sees a throw statement, even though this method itself
		// always throws.
		throw (T) t;
	}

}
