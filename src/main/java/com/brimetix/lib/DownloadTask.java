/*
 * Loads a bitmap on a background thread, first from ImageCache and otherwise over HTTP, and caches
 * what it fetches. Back on the UI thread it scales the bitmap and shows it in an ImageView. Fields
 * set before execute choose the scaling: dip first, then wUpWidth, then a fit to the view's width
 * when zoomType is set. After display it may store lastTime under the sdSave key in Preference,
 * then calls the onGet callback and the ConnectionListener's end hook.
 */
package com.brimetix.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.brimetix.travelcomic.lib.Connection;

import java.io.ByteArrayOutputStream;
import java.util.EventObject;

public class DownloadTask extends AsyncTask< String, Void, Bitmap > {
	/**
	 * Passed back through onGet; stays -1 unless the caller sets it.
	 */
	public int id = -1;
	/**
	 * Filled only by the single-argument constructor from the view's tag; compared again at
	 * display time.
	 */
	private String tag = "";
	private ImageView imageView;
	public Context context;
	public String sdSave = "";
	public String guid = "";
	public String url = "";
	public String lastTime = "";
	/**
	 * -1 means unset; any other value makes onPostExecute scale the bitmap by this factor.
	 */
	public float dip = -1;
	/**
	 * 0 means unset; otherwise the scale factor is wUpWidth / 480.
	 */
	public int wUpWidth = 0;
	public boolean zoomType = false;
	public boolean imageType = false;
	
	
	public interface onGetListener {
		void onGet(int id);
	}
	
	public ConnectionListener listener;
	private onGetListener _listener = null;
	
	public DownloadTask(ImageView _imageview, int width) {
		imageView = _imageview;
		wUpWidth = width;
	}

	public DownloadTask(ImageView _imageview, Context context, String guid, String sdsave) {
		imageView = _imageview;
		this.context = context;
		this.guid = guid;
		sdSave = sdsave;
	}
	
	public DownloadTask(Context context, ImageView _imageview, String _url, String _saveurl, String _lasttime) {
		this.context = context;
		imageView = _imageview;
		url = _url;
		sdSave = _saveurl;
		lastTime = _lasttime;
	}
	
	/**
	 * Leaves the context field null; Preference is reached only when sdSave and lastTime are both
	 * non-empty.
	 */
	public DownloadTask(Context context, ImageView _imageview) {
		imageView = _imageview;
	}
	
	public DownloadTask(Context context, ImageView _imageview, boolean zoomType) {
		imageView = _imageview;
		this.zoomType = zoomType;
	}
	
	public DownloadTask(ImageView _imageview) {
		if (_imageview.getTag() != null) {
			tag = _imageview.getTag().toString();
		}
		imageView = _imageview;
	}
	
	public void setOnGetListener(onGetListener listener) {
		_listener = listener;
	}
	
	@Override
	protected Bitmap doInBackground(String... urls) {

		// urls[0] serves as both the cache key and the download address; any further arguments are
		// ignored.
		Bitmap image = ImageCache.getImage(urls[0]);
		if (image == null) {
				try {
					// Any Throwable, out-of-memory included, is swallowed and leaves image null,
					// so onPostExecute then does nothing.
					image = Connection.httpgetimage(urls[0]);
					ImageCache.setImage(urls[0], image);
				} catch (Throwable e) {
				}
		}
		return image;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			if (dip != -1) {
				Matrix matrix = new Matrix();
				float resizeScaleWidth;
				float resizeScaleHeight;
				// The width factor reduces to dip itself, e.g. 100 * 1.5 / 100 = 1.5, so both axes
				// scale by dip.
				resizeScaleWidth = (result.getWidth() * dip) / result.getWidth();
				resizeScaleHeight = (result.getHeight() * dip) / result.getHeight();
				matrix.postScale(resizeScaleWidth, resizeScaleHeight);
				Bitmap resizeBitmap = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
				imageView.setImageBitmap(resizeBitmap);
				result = resizeBitmap;
			} else if (wUpWidth != 0) {
				Matrix matrix = new Matrix();
				// scale relative to a 480px base width
				int ws = 480;
				// For example, wUpWidth 720 gives 1.5, while exactly 480 gives 1 and the bitmap is
				// shown unscaled.
				float w = ((float)wUpWidth / (float)ws);
				if (w == 1f) {
					imageView.setImageBitmap(result);
				} else {
					float resizeScaleWidth;
					float resizeScaleHeight;
					resizeScaleWidth = (result.getWidth() * w) / result.getWidth();
					resizeScaleHeight = (result.getHeight() * w) / result.getHeight();
					matrix.postScale(resizeScaleWidth, resizeScaleHeight);
					Bitmap resizeBitmap = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
					imageView.setImageBitmap(resizeBitmap);
					result = resizeBitmap;
				}
			}
			else {
				// Images wider than the view, or a view not laid out yet, keep factor 1; narrower
				// ones scale up to it, e.g. view 600 and image 300 give 2.
				int ws = imageView.getWidth() > 0 ? imageView.getWidth() : result.getWidth();
				int img = result.getWidth();
				if (img > ws) {
					img = ws;
				}
				float w = ((float)ws / (float)img);
				// The factor w is applied only when zoomType is set.
				if (zoomType) {
					Matrix matrix = new Matrix();
					float resizeScaleWidth;
					float resizeScaleHeight;
					resizeScaleWidth = (result.getWidth() * w) / result.getWidth();
					resizeScaleHeight = (result.getHeight() * w) / result.getHeight();
					matrix.postScale(resizeScaleWidth, resizeScaleHeight);
					Bitmap resizeBitmap = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
					imageView.setImageBitmap(resizeBitmap);
					result = resizeBitmap;
				} else {
					// The bitmap is shown only if the view's tag still equals the one captured at
					// construction. With the other constructors tag stays "", so a tagged view
					// matches only an empty-string tag. A view without a tag always gets the
					// bitmap.
					if (imageView.getTag() != null) {
						if (tag.equals(imageView.getTag().toString())) imageView.setImageBitmap(result);
					} else {
						imageView.setImageBitmap(result);
					}
				}
			}
			// Both guid branches act alike: lastTime is written under the sdSave key when both are
			// non-empty.
			if (!sdSave.equals("")) {
				if (guid.equals("")) {
					if (!lastTime.equals("")) {
						Preference.setString(context, sdSave, lastTime);
					}
				} else {
					if (!lastTime.equals("")) {
						Preference.setString(context, sdSave, lastTime);
					}

				}
			}
			
			// Listeners fire only after a non-null bitmap; a failed download notifies no one.
			if(_listener != null) _listener.onGet(id);
			
			if(imageType ) {
				// result is the scaled bitmap here whenever a scaling branch ran.
				imageView.setMaxWidth(result.getWidth());
			}
			
			if(listener != null){
				listener.end(new EventObject( this ));
			}
		}
	}

	/**
	 * Compresses to JPEG at quality 80 when url is empty or contains "jpg", and to PNG, which
	 * ignores quality, when it contains "png". Any other url returns an empty array.
	 */
	public static byte[] byteToBitmap(Bitmap bmp, String url) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (url.equals("") || url.indexOf("jpg") != -1) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		} else {
			if (url.indexOf("png") != -1) {
				bmp.compress(Bitmap.CompressFormat.PNG, 80, bos);
			}
		}
		return bos.toByteArray();
	}
	
	public static void clearCache() {
		ImageCache.clearCache();
	}
}
