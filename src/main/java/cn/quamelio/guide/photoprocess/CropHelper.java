/*
 * Builds the three intents used to choose an image: a gallery pick with crop, a crop of an
 * existing file, and a camera capture, all aimed at a CropParams file uri. The gallery and crop
 * intents share putCrop, so both carry the same aspect extras and output target.
 */
package cn.quamelio.guide.photoprocess;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 选图裁剪与拍照的 Intent
 */
public class CropHelper {

	/**
	 * 从相册选图并按 params 的宽高比裁剪，结果写入 params.uri
	 */
	public static Intent buildCropFromGalleryIntent(CropParams params) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return putCrop(intent, params);
	}

	/**
	 * 用设备的裁剪应用按 params 的宽高比裁剪 params.uri 的照片，结果写回 params.uri
	 */
	public static Intent buildCropIntent(CropParams params) {
		// This action is handled only if an installed app responds to it. The data and type point
		// it at the photo already in params.uri.
		return putCrop(new Intent("com.android.camera.action.CROP").setDataAndType(params.uri, "image/*"), params);
	}

	private static Intent putCrop(Intent intent, CropParams params) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", params.aspectX);
		intent.putExtra("aspectY", params.aspectY);
		// With return-data false, the cropped image is not sent back inside the result intent; it
		// is written to the EXTRA_OUTPUT uri instead.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
		return intent;
	}

	/**
	 * 拍照，照片写入 uri
	 */
	public static Intent buildCaptureIntent(Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		return intent;
	}
}
