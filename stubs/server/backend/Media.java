/*
 * Answers file requests by path prefix. Under /files/, a non-empty PUT or POST body is kept in the
 * backend's in-memory maps under a fresh key, and its URL is returned; any other request returns
 * the stored bytes, or null when the key is absent. Under /img/, a round PNG icon is drawn,
 * coloured from the name's hash. Any other path gives a fixed HTML page chosen by the text after
 * its first six characters. Each captcha picture uses a random generator seeded by its text, so
 * the same text always gives the same picture.
 */
package backend;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * Files of the backend stand-in: uploads kept in memory and served back under /files/NAME,
 * generated icons under /img/NAME.png, small HTML pages under /page/NAME (terms, help, block page),
 * and the captcha picture.
 */
final class Media {
	private Media() {
	}

	/** Answers {content type, bytes}; bytes null = not found. */
	static Object[] serve(Backend b, String method, String path, byte[] body, Map<String, String> headers) {
		if (path.startsWith("/files/")) {
			String name = path.substring(7);
			if ((method.equals("PUT") || method.equals("POST")) && body.length > 0) {
				String type = headers.getOrDefault("content-type", "application/octet-stream");
				String url = keep(b, name, body, type);
				return new Object[]{"application/json", J.json(J.map("s", true, "rc", 200, "url", url)).getBytes(StandardCharsets.UTF_8)};
			}
			return new Object[]{b.fileTypes.getOrDefault(name, "application/octet-stream"), b.files.get(name)};
		}
		if (path.startsWith("/img/")) return new Object[]{"image/png", icon(path.substring(5))};
		String name = path.substring(6);
		String title, text;
		switch (name) {
			case "terms":
				title = "Terms and conditions";
				text = "Tracking data is kept for 90 days. Do not share your login with others.";
				break;
			case "block":
				title = "Update required";
				text = "This version of the app can no longer be used. Please update the app from the store.";
				break;
			case "help":
			case "faq":
				title = "Help";
				text = "Open Vehicles to see each vehicle live; open one for its history, trips, alerts and settings.";
				break;
			default:
				title = "Northwind tracking";
				text = "Fleet and asset tracking.";
		}
		String html = "<!doctype html><html><head><meta name=viewport content='width=device-width'><title>" + title + "</title></head><body><h2>" + title + "</h2><p>" + text + "</p></body></html>";
		return new Object[]{"text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)};
	}

	/** Keeps an upload and answers the URL that serves it. */
	static String keep(Backend b, String name, byte[] bytes, String type) {
		String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
		if (safe.isEmpty()) safe = "file";
		String key = b.store.newId("f") + "-" + safe;
		b.files.put(key, bytes);
		b.fileTypes.put(key, type);
		synchronized (b.store.root) {
			b.store.list("uploads").add(J.map("name", key, "type", type, "size", bytes.length, "time", b.store.now()));
		}
		return b.baseUrl() + "/files/" + key;
	}

	/** Decodes base64 (plain or a data: URL). */
	static byte[] decode(String s) {
		if (s == null) return null;
		int comma = s.startsWith("data:") ? s.indexOf(',') : -1;
		try {
			return Base64.getMimeDecoder().decode(s.substring(comma + 1));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	// ---- pictures

	static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A round icon in a colour of its own name. */
	static byte[] icon(String name) {
		int size = name.startsWith("logo") || name.startsWith("header") ? 96 : 48;
		int rgb = 0x1565C0 ^ (name.hashCode() & 0x7F7F7F);
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		double r = size / 2.0;
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++) {
				double d = Math.hypot(x + 0.5 - r, y + 0.5 - r);
				if (d <= r - 1) img.setRGB(x, y, 0xFF000000 | (d < r / 3 ? 0xFFFFFF : rgb));
			}
		return png(img);
	}

	// 5x7 glyphs, one int per column, bit 0 = top row
	private static final String GLYPHS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
	private static final int[][] FONT = {
			{0x7E, 0x11, 0x11, 0x11, 0x7E}, {0x7F, 0x49, 0x49, 0x49, 0x36}, {0x3E, 0x41, 0x41, 0x41, 0x22}, {0x7F, 0x41, 0x41, 0x22, 0x1C},
			{0x7F, 0x49, 0x49, 0x49, 0x41}, {0x7F, 0x09, 0x09, 0x09, 0x01}, {0x3E, 0x41, 0x49, 0x49, 0x7A}, {0x7F, 0x08, 0x08, 0x08, 0x7F},
			{0x20, 0x40, 0x41, 0x3F, 0x01}, {0x7F, 0x08, 0x14, 0x22, 0x41}, {0x7F, 0x02, 0x0C, 0x02, 0x7F}, {0x7F, 0x04, 0x08, 0x10, 0x7F},
			{0x7F, 0x09, 0x09, 0x09, 0x06}, {0x3E, 0x41, 0x51, 0x21, 0x5E}, {0x7F, 0x09, 0x19, 0x29, 0x46}, {0x46, 0x49, 0x49, 0x49, 0x31},
			{0x01, 0x01, 0x7F, 0x01, 0x01}, {0x3F, 0x40, 0x40, 0x40, 0x3F}, {0x1F, 0x20, 0x40, 0x20, 0x1F}, {0x3F, 0x40, 0x38, 0x40, 0x3F},
			{0x63, 0x14, 0x08, 0x14, 0x63}, {0x07, 0x08, 0x70, 0x08, 0x07}, {0x61, 0x51, 0x49, 0x45, 0x43},
			{0x42, 0x61, 0x51, 0x49, 0x46}, {0x21, 0x41, 0x45, 0x4B, 0x31}, {0x18, 0x14, 0x12, 0x7F, 0x10}, {0x27, 0x45, 0x45, 0x45, 0x39},
			{0x3C, 0x4A, 0x49, 0x49, 0x30}, {0x01, 0x71, 0x09, 0x05, 0x03}, {0x36, 0x49, 0x49, 0x49, 0x36}, {0x06, 0x49, 0x49, 0x29, 0x1E}};

	/** The captcha picture of a text, as base64 PNG: the glyphs scaled up, shifted a little, with noise dots. */
	static String captchaPng(String text) {
		int scale = 4, w = 24 + text.length() * 6 * scale, h = 7 * scale + 24;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.util.Random rnd = new java.util.Random(text.hashCode());
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, 0xF4F4F4);
		for (int i = 0; i < text.length(); i++) {
			int[] g = FONT[Math.max(0, GLYPHS.indexOf(text.charAt(i)))];
			int ox = 12 + i * 6 * scale, oy = 8 + rnd.nextInt(9);
			int color = new int[]{0x1A237E, 0xB71C1C, 0x1B5E20, 0x4A148C, 0x263238}[i % 5];
			for (int col = 0; col < 5; col++)
				for (int row = 0; row < 7; row++)
					if ((g[col] >> row & 1) != 0)
						for (int dy = 0; dy < scale; dy++) for (int dx = 0; dx < scale; dx++) img.setRGB(ox + col * scale + dx, oy + row * scale + dy, color);
		}
		for (int i = 0; i < w * h / 25; i++) img.setRGB(rnd.nextInt(w), rnd.nextInt(h), 0x9E9E9E);
		return Base64.getEncoder().encodeToString(png(img));
	}
}
