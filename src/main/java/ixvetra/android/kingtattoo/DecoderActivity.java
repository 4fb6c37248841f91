package ixvetra.android.kingtattoo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Reads a QR code: takes a picture through the system camera, decodes it
 * with ZXing and returns its text in the extra "param_result".
 */
public class DecoderActivity extends Activity {

	private static final int CAPTURE_REQUEST = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
					CAPTURE_REQUEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String text = null;
		if (requestCode == CAPTURE_REQUEST && resultCode == RESULT_OK
				&& data != null && data.getExtras() != null) {
			text = decode((Bitmap) data.getExtras().get("data"));
		}

		if (text != null) {
			Intent result = new Intent();
			result.putExtra("param_result", text);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** Decodes the QR code in the picture; null when there is none. */
	private String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		try {
			return new QRCodeReader().decode(binaryBitmap).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
