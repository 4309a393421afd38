package com.meldavo.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Loads images from their URL, keeping each in the cache directory so that
 * it is downloaded once.
 */
public class LoadImageService {
	public static final int SET_IMAGE = 0x66;
	public static final int ERROR_IMAGE = 0x65;

	/**
	 * @return the cached image, or null while it downloads: the handler then gets
	 *         SET_IMAGE with the bitmap, or ERROR_IMAGE, with arg1 as its arg1
	 */
	public static Bitmap loadImage(Context context, final String url, final Handler handler,
			final int arg1) {
		final File file = new File(context.getCacheDir(), "image" + url.hashCode());
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		new Thread(new Runnable() {
			public void run() {
				File download = null;
				try {
					download = File.createTempFile("image", ".part", file.getParentFile());
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(download);
					byte[] buffer = new byte[8192];
					for (int read; (read = in.read(buffer)) > 0;) {
						out.write(buffer, 0, read);
					}
					out.close();
					in.close();
					Bitmap bitmap = BitmapFactory.decodeFile(download.getPath());
					if (bitmap != null && download.renameTo(file)) {
						handler.obtainMessage(SET_IMAGE, arg1, 0, bitmap).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (download != null)
					download.delete();
				handler.obtainMessage(ERROR_IMAGE, arg1, 0).sendToTarget();
			}
		}).start();
		return null;
	}
}
