/*
 * Downloads an image for the first ImageLoadParam and decodes the response body into a Bitmap. The
 * bitmap is stored on that same param, which is then returned; any other params passed in are
 * ignored.
 */
package app.trade.request;

import android.graphics.BitmapFactory;

import hk.com.vallania.fx.clicktrade.http.BaseHttpTask;
import hk.com.vallania.fx.clicktrade.http.ImageLoadParam;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoadTask extends BaseHttpTask<ImageLoadParam> {

	@Override
	protected ImageLoadParam executeRequest(ImageLoadParam... params) throws ClickTradeException {
		InputStream is = null;
		try {
		is = get(params[0].getUri(), params[0]).getEntity().getContent();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		// BitmapFactory.decodeStream returns null when the data cannot be decoded, and that null
		// is then stored as the bitmap.
		params[0].setBitmap(BitmapFactory.decodeStream(is, null, options));
		} catch (IllegalStateException e) {
			throw new ClickTradeException(e);
		} catch (IOException e) {
			throw new ClickTradeException(e);
		}  finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return params[0];
	}
}
