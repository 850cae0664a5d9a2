/*
 * Holds the crop aspect ratio and the single file uri that camera, gallery and crop results are
 * all written to.
 */
package cn.quamelio.guide.photoprocess;

import android.net.Uri;

import java.io.File;

import cn.quamelio.guide.AppContext;

/**
 * 裁剪参数：宽高比与裁剪（或拍照）结果保存的文件
 */
public class CropParams {
	public Uri uri;
	public int aspectX;
	public int aspectY;

	public CropParams(int aspectX, int aspectY) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		// 放在外部缓存目录，相册、相机应用才能写入；没有时用内部缓存目录
		File dir = AppContext.getInstance().getExternalCacheDir();
		if (dir == null) {
			dir = AppContext.getInstance().getCacheDir();
		}
		// Because the file name is fixed, every crop overwrites the previous result.
		uri = Uri.fromFile(new File(dir, "crop_cache_file.jpg"));
	}
}
