/*
 * Callback receiving a downloaded bitmap with its source URL and target view.
 */
package cn.quamelio.guide;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload{
				void onDownloadSucc(Bitmap bitmap,String url,ImageView mImageView);
			}
