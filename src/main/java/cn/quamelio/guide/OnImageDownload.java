package cn.quamelio.guide;

import android.graphics.Bitmap;
import android.widget.ImageView;

public abstract interface OnImageDownload{
				/**
				 * Receives a downloaded bitmap with its url and the target view.
				 */
				public abstract void onDownloadSucc(Bitmap bitmap,String url,ImageView mImageView);
			}
