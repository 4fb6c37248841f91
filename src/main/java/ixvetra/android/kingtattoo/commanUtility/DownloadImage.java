/*
 * Keeps one shared instance, created lazily, that opens a URL with HttpURLConnection and decodes
 * the response body into a Bitmap.
 */
package ixvetra.android.kingtattoo.commanUtility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImage {

	private static DownloadImage downloadImage = null;

	public static DownloadImage getDownloadImageInstance() {
		if (downloadImage == null) {
			downloadImage = new DownloadImage();
		}
		return downloadImage;
	}

	// Blocking: call it off the main thread. Returns null when the image cannot be had.
	public Bitmap getBitmap(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			// decodeStream returns null for data it cannot decode, so a body that is not an image
			// also yields null.
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			return bitmap;
		} catch (Exception e) {
			Log.e("DownloadImage", "Could not load " + url, e);
			return null;
		} finally {
			// The connection is released in finally, so it is freed whether decoding succeeds or
			// fails.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
