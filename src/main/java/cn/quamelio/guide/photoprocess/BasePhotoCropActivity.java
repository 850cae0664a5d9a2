/*
 * Handles the result side of picking and cropping a photo for subclasses that implement
 * CropHandler. A camera result (REQUEST_CAMERA) is sent on to the crop app through
 * CropHelper.buildCropIntent, and that result comes back as REQUEST_CROP. A REQUEST_CROP result
 * ends in onPhotoCropped with the file uri from getCropParams, after a returned image is copied
 * into that file when needed. A cancelled result goes to onCropCancel and any other non-OK result
 * to onCropFailed.
 */
package cn.quamelio.guide.photoprocess;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.quamelio.guide.AppContext;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 选图裁剪的基类：拍照（128）后先裁剪，相册或裁剪应用（127）的结果交给 CropHandler 的回调
 */
public abstract class BasePhotoCropActivity extends Activity implements CropHandler {
	protected static final int REQUEST_CROP = 127;
	protected static final int REQUEST_CAMERA = 128;

	@Override
	public Activity getContext() {
		return this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes belong to the subclass and are left alone after the call to super.
		if (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA) {
			return;
		}
		if (resultCode == RESULT_CANCELED) {
			onCropCancel();
			return;
		}
		if (resultCode != RESULT_OK) {
			onCropFailed("获取图片失败");
			return;
		}
		// Both steps must see the same params.uri: the camera writes there, and the crop intent
		// reads that file and rewrites it.
		CropParams params = getCropParams();
		if (requestCode == REQUEST_CAMERA) {
			startActivityForResult(CropHelper.buildCropIntent(params), REQUEST_CROP);
			return;
		}
		// 相册或裁剪应用没有写入 params.uri 而是返回了所选图片时，先把它复制到 params.uri
		if (data != null && data.getData() != null
				&& !data.getData().equals(params.uri)) {
			// No copy is made when data is null or its uri equals params.uri, because in that case
			// the picker already wrote the file.
			try {
				copy(data.getData(), params.uri);
			} catch (IOException e) {
				onCropFailed("保存图片失败：" + e.getMessage());
				return;
			}
		}
		onPhotoCropped(params.uri);
	}

	private void copy(Uri from, Uri to) throws IOException {
		// to.getPath works because params.uri is built with Uri.fromFile. The finally block closes
		// the output even if the copy throws.
		OutputStream out = new FileOutputStream(to.getPath());
		try {
			AppContext.copy(getContentResolver().openInputStream(from), out);
		} finally {
			out.close();
		}
	}
}
