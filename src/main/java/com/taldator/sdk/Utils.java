/*
 * Static helpers used across the SDK: AsyncTask dispatch, time formatting, hashing, view-id
 * generation, bitmap loading, a gzip plus Base64 string round trip, color parsing onto views, and
 * a cached signing-certificate hash. Most helpers turn failures into null or false instead of
 * throwing. setTextColor is the exception and lets a bad color string escape.
 */
package com.taldator.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.taldator.commons.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Utils {
	private static final String UTF_8 = "UTF-8";
	/**
	 * Caches the Base64 SHA-1 hash from sig once it succeeds. It is public and static, so the
	 * whole process shares it, and later calls return it even with a null context.
	 */
	public static String s;
	/**
	 * Counter behind generateViewId. It starts at 1, so the first id handed out is 1.
	 */
	private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	  /**
     * Anpassad asynctaskhanterare. Från API 11 körs tasken på
     * AsyncTask.THREAD_POOL_EXECUTOR, annars med execute.
     * 
     * @param <T> Tasken
     * @param <P> Param till tasken
     * @param asyncTask AsyncTasken som ska köras
     * @param params Parametrar som skickas in i asyncTasken
     * 
     */
    @SuppressLint("NewApi")
	@SuppressWarnings("unchecked")
	public static <P, T extends AsyncTask<P, ?, ?>> void execute(T asyncTask, P... params) {
    	if (Build.VERSION.SDK_INT >= 11) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    	} else  {
    		asyncTask.execute(params);
    	}
    }
    
	/**
	 * Splits seconds into days, hours, minutes and seconds. For example, 90061 gives "1d 01:01:01"
	 * and 75 gives "01:15". Hours are shown only when the remainder of hours is nonzero, so 86405
	 * gives "1d 00:05".
	 */
	public static String formatTime(long secondes) {
		long minutes = secondes / 60;
		long heures = minutes / 60;
		long jours = heures / 24;
		
		secondes = secondes % 60;
		minutes = minutes % 60;
		heures = heures % 24;
		
		String fSecondes = String.valueOf(secondes);
		String fMinutes = String.valueOf(minutes);
		String fHeures = String.valueOf(heures);
		
		if(secondes < 10) {
			fSecondes = "0" + secondes;
		}
		if(minutes < 10) {
			fMinutes = "0" + minutes;
		}
		if(heures < 10) {
			fHeures = "0" + heures;
		}
		
		String time = "";
		if(jours > 0) {
			time = jours + "d" + " ";
		}
		if(heures > 0) {
			time += fHeures + ":";
		}
		
		time += fMinutes + ":" + fSecondes;
		
		return time;
	}
	
	/**
	 * Hashes the string's default-charset bytes with SHA-256 and Base64-encodes the digest.
	 * URL-encoding then turns '+', '/' and '=' into percent escapes. Any exception, including the
	 * one thrown for a null input, yields null.
	 */
	public static String genS(String s){
		String base64String = null;
		try {

			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.reset();
			byte[] bytes = md.digest(s.getBytes());
			base64String = Base64.encodeBytes(bytes);
			base64String = URLEncoder.encode(base64String, UTF_8);
						
		} catch(Exception e) {
			return null;
		}
			
		return base64String;
	}
	
	/**
	 * Generate a value suitable for use in setId.
	 * This value will not collide with ID values generated at build time by aapt for R.id.
	 *
	 * @return a generated ID value
	 */
	public static int generateViewId() {
	    for (;;) {
	        final int result = sNextGeneratedId.get();
	        // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
	        int newValue = result + 1;
	        if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
	        // compareAndSet fails when another thread moved the counter after get, and the loop
	        // then retries, so concurrent callers each receive a distinct value.
	        if (sNextGeneratedId.compareAndSet(result, newValue)) {
	            return result;
	        }
	    }
	}

	
	/**
	 * Passing the context's resources lets the drawable scale the bitmap for the screen density.
	 */
	public static BitmapDrawable getBitmapDrawableFromClassPath(String path,Context ctx) {
		return new BitmapDrawable(ctx.getResources(),getBitmapFromClassPath(path,ctx));
	}
	
	
	
	/**
	 * Looks in the app's assets first, then falls back to a class-loader resource with the same
	 * path. Returns null when neither source exists or the decode fails.
	 */
	public static Bitmap getBitmapFromClassPath(String path,Context ctx) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) ctx
				.getSystemService(ctx.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		InputStream inputStream = loadFromAssets(path,ctx);

		Bitmap bitmap=null;
		if (inputStream == null) {
			inputStream = Utils.class.getClassLoader()
					.getResourceAsStream(path);
			if (inputStream != null) {
				bitmap = BitmapFactory.decodeStream(inputStream);
			}
		} else {
			bitmap = BitmapFactory.decodeStream(inputStream);
		}
		// Closes whichever stream was opened. A failure to close is ignored because the bitmap is
		// already decoded.
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
		return bitmap;

	}	
	
	/**
	 * Encodes as UTF-8, gzips, then Base64-encodes, which is the inverse of ungzip. Closing the
	 * writer finishes the gzip trailer, and without that toByteArray would return a truncated
	 * stream.
	 */
	public static String gzip(String data) {
		ByteArrayOutputStream obj = new ByteArrayOutputStream();
		String r = null;
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(obj);
			OutputStreamWriter writer = new OutputStreamWriter(gzip, UTF_8);
			writer.write(data);
			writer.close();
			r = Base64.encodeBytes(obj.toByteArray());
		} catch (IOException e) {
			r = null;
		}
		
		return r;
	}
	
	public static int dp(float cx,float df){
		// The cast truncates toward zero, so dp(10, 1.5f) is 15 and dp(3, 1.5f) is 4.
		int in=(int)(cx*df);
		return in;
	}
	
	public static boolean isNotEmpty(String s){
		// Whitespace-only strings count as empty.
		return s!=null && !s.trim().equals("");
	}
	
	/**
	 * Returns null when the asset cannot be opened, which sends getBitmapFromClassPath to its
	 * class-loader fallback.
	 */
	private static InputStream loadFromAssets(String src,Context ctx) {
		InputStream inputStream = null;
		try {
			
			inputStream = ctx.getAssets().open(src);
			
		} catch (Exception e) {
		}
		return inputStream;
	}
	
	/**
	 * Returns true only when the color parses and is applied. Color.parseColor throws for unknown
	 * strings, and that exception is caught here and turned into false.
	 */
	public static boolean setBackgroud(String color, WebView webView) {
		if (color != null && webView != null) {
			try {
				int colorT = Color.parseColor(color);
				webView.setBackgroundColor(colorT);
				return true;
			} catch (Exception e) {

			}
		}
		return false;
	}
	
	public static boolean setBackgroud(String color, View button) {
		if (color != null && button != null) {
			try {
				int colorT = Color.parseColor(color);
				ColorDrawable bkColorDrawable = new ColorDrawable(colorT);
				button.setBackgroundDrawable(bkColorDrawable);
				return true;
			} catch (Exception e) {

			}
		}
		return false;
	}
	
	/**
	 * Tints the existing background with SRC_ATOP instead of replacing it, so the button keeps its
	 * shape. A button with no background throws inside the try and yields false.
	 */
	public static boolean setBackgroudButton(String color, Button button) {
		if (color != null && button != null) {
			try {
				int colorT = Color.parseColor(color);
				button.getBackground().setColorFilter(colorT, PorterDuff.Mode.SRC_ATOP);
				return true;
			} catch (Exception e) {

			}
		}
		return false;
	}
	
	public static void setTextColor(String color, TextView text) {
		if (color != null && text != null) {
				int colorT = Color.parseColor(color);
				text.setTextColor(colorT);
		}
	}
	
	/**
	 * Hashes only the first signing certificate. Each early return leaves s null, so a later call
	 * tries again; after the first success the stored value is returned directly.
	 */
	public static String sig(Context context) {
		if(s == null) {
			
			if(context == null) {
				return null;
			}
			
			final PackageManager packageManager = context.getPackageManager();
			if(packageManager == null) {
				
				return null;
			}
			
			PackageInfo packageInfo;
			try {
				packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			} catch (PackageManager.NameNotFoundException e) {
				
				return null;
			}
			
			Signature[] signatures = packageInfo.signatures;
			if (signatures == null || signatures.length == 0){

				return null;
			}
			
			MessageDigest md;
			try {
				md = MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e) {
				
				return null;
			}
			
			md.update(packageInfo.signatures[0].toByteArray());			
			s = new String (Base64.encodeBytes(md.digest()));			
		}
		
		return s;
	}
	
	/**
	 * Reverses gzip by decoding Base64, gunzipping, and reading UTF-8 in chunks of 1024
	 * characters. Returns null for null input or an IOException.
	 */
	public static String ungzip(String data) {
		
		if(data == null) {
			return null;
		}
				
		try {
			
			byte[] bytes = Base64.decode(data);
			GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(bytes));
			InputStreamReader isr = new InputStreamReader(gzipInputStream, UTF_8);
			
			StringWriter sw = new StringWriter();
			char[] chars = new char[1024];
			for (int len; (len = isr.read(chars)) > 0; ) {
			   sw.write(chars, 0, len);
			}
			
			return sw.toString();
			
		} catch (IOException e) {
			
			return null;
		}
	}
	
}
