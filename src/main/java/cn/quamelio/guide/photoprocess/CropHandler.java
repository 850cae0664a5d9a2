/*
 * Callbacks for a photo crop: they supply the activity and parameters, then receive the result.
 */
package cn.quamelio.guide.photoprocess;

import android.app.Activity;
import android.net.Uri;

public interface CropHandler {
	Activity getContext();
    void onPhotoCropped(Uri uri);
    void onCropCancel();
    void onCropFailed(String message);
    CropParams getCropParams();
}
