/*
 * Robolectric tests for replacing the head image or the cover on the profile screen, acting out
 * the device apps' part of the flow. pick signs in, opens the profile, taps a photo row and picks
 * gallery or camera in the popup, then returns the started request. The test writes a PNG at the
 * Uri that request named in EXTRA_OUTPUT and passes a result back through receiveResult.
 * returnResult waits for the success toast; after that, the guide record, the server's stored
 * files and the shown bitmap width are checked. The data field carries the activity from pick to
 * the other helpers, so pick must run first in every test.
 */
package cn.quamelio.guide.personal;

import static cn.quamelio.guide.personal.PersonalCentreTest.shownWidth;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.R;
import cn.quamelio.guide.ServerTestCase;
import cn.quamelio.guide.personal_activity.PersonDataActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** A head image or a cover from the gallery (with its crop) or the camera, uploaded and saved. */
public class PhotoCropTest extends ServerTestCase {

	/**
	 * Null until pick runs; pick assigns it, and returnResult and the tests then read it.
	 */
	private PersonDataActivity data;

	/**
	 * Encodes a blank RGB image as PNG bytes through ImageIO. Only the size sets one photo apart
	 * from another; for example, png(30, 30) later shows in the view with width 30.
	 */
	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Opens the profile of g1, taps a photo row and picks gallery or camera in the popup. */
	private IntentForResult pick(int row, int button) throws Exception {
		// Every test that goes through pick therefore acts as g1, the record the g1 helper reads.
		signIn("13800000001", "guide_123");
		data = Robolectric.buildActivity(PersonDataActivity.class).setup().get();
		// The row is tapped only once the nickname has loaded, so the profile data is already on
		// screen.
		await(() -> ((TextView) data.findViewById(R.id.activity_person_data_nick)).getText().length() > 0);
		data.findViewById(row).performClick();
		// The popup is not a child of the activity, so it is taken from the application shadow as
		// the latest one shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		// Choosing a button must close the popup before the picker starts.
		assertFalse(popup.isShowing());
		// The picker is started for a result, so its request code and intent are handed back for
		// receiveResult.
		return shadowOf(data).getNextStartedActivityForResult();
	}

	/** Hands the device app's result back and waits until the photo is saved. */
	private void returnResult(IntentForResult started, Intent result) throws Exception {
		// Earlier toasts are cleared so that the await below can only match a toast caused by this
		// result.
		ShadowToast.reset();
		shadowOf(data).receiveResult(started.intent, Activity.RESULT_OK, result);
		await(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
	}

	private Uri output(IntentForResult started) {
		// EXTRA_OUTPUT is the Uri where the screen asks the other app to write the image; the
		// tests write their files at this Uri's path.
		return (Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	private String g1(String field) {
		return server.find("guides", "id", "g1").getString(field);
	}

	@Test
	public void headImageFromTheGalleryIsCroppedUploadedAndSaved() throws Exception {
		IntentForResult gallery = pick(R.id.activity_person_data_icon_ll2, R.id.button_photos_photo);
		// The gallery pick uses request code 127. The camera path uses 128, and its follow-up crop
		// uses 127 as well.
		assertEquals(127, gallery.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// Crop is "true" with aspect 1:1, joined into one string, so head images are requested
		// square.
		assertEquals("true|1|1", gallery.intent.getStringExtra("crop") + "|" + gallery.intent.getIntExtra("aspectX", 0)
				+ "|" + gallery.intent.getIntExtra("aspectY", 0));
		// the gallery's crop writes the cropped photo where it was asked to and returns that Uri
		byte[] photo = png(30, 30);
		// Writes the file the gallery's crop would have written at the requested path; the result
		// below then carries that same Uri as its data.
		Files.write(new File(output(gallery).getPath()).toPath(), photo);
		returnResult(gallery, new Intent().setData(output(gallery)));

		String path = g1("headImagePath");
		assertTrue(path, path.startsWith("upload/userIcon/"));
		// The stored bytes must equal the written PNG byte for byte, so the upload sends the file
		// unchanged.
		assertArrayEquals(photo, server.files.get(path));
		// A head upload must leave the cover at its seeded path.
		assertEquals("upload/seed/cover1.jpg", g1("coverImgPath"));
		assertEquals(path, AppContext.getInstance().getProperty("headPath"));
		// Width 30 shows the view now holds the new photo, not the 16 px seeded head.
		await(() -> shownWidth((ImageView) data.findViewById(R.id.activity_person_data_icon2)) == 30);
	}

	@Test
	public void coverFromTheCameraIsCroppedThenUploadedAndSavedAsCover() throws Exception {
		IntentForResult camera = pick(R.id.activity_person_data_icon_ll, R.id.button_camara);
		assertEquals(128, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Files.write(new File(output(camera).getPath()).toPath(), png(60, 30));
		// The stored files are counted before the camera result, so the later comparison can prove
		// nothing was uploaded before the crop.
		int stored = server.files.size();
		// The camera result carries no data intent; the screen has to rely on the output file it
		// named itself.
		shadowOf(data).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// the photo goes to the device's crop app with the cover's 18:10 first; nothing is uploaded yet
		IntentForResult crop = shadowOf(data).getNextStartedActivityForResult();
		assertEquals(127, crop.requestCode);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop is pointed at the camera's own output Uri.
		assertEquals(output(camera), crop.intent.getData());
		assertEquals("true|18|10", crop.intent.getStringExtra("crop") + "|" + crop.intent.getIntExtra("aspectX", 0)
				+ "|" + crop.intent.getIntExtra("aspectY", 0));
		// When the expected outcome is that nothing happens, there is no event to wait for. A
		// fixed pause gives any stray upload time to appear before the count is compared.
		Thread.sleep(300);
		assertEquals(stored, server.files.size());
		// The crop writes 54x30, a different size from the 60x30 camera file, so the final width
		// check shows the cropped file is the one used.
		byte[] photo = png(54, 30);
		Files.write(new File(output(crop).getPath()).toPath(), photo);
		// A null data intent: the crop's result is found only through its output Uri.
		returnResult(crop, null);

		String path = g1("coverImgPath");
		// Covers are stored under upload/guiderFM/, while head images go under upload/userIcon/.
		assertTrue(path, path.startsWith("upload/guiderFM/"));
		assertArrayEquals(photo, server.files.get(path));
		assertEquals("upload/seed/head1.jpg", g1("headImagePath"));
		await(() -> shownWidth((ImageView) data.findViewById(R.id.activity_person_data_icon)) == 54);
	}

	@Test
	public void aCancelledPickUploadsNothingAndAPickedPhotoIsCopiedBeforeUpload() throws Exception {
		IntentForResult gallery = pick(R.id.activity_person_data_icon_ll2, R.id.button_photos_photo);
		int stored = server.files.size();
		// A cancelled result must start no upload. As in the camera test, a fixed pause comes
		// before the file count is compared.
		shadowOf(data).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
		Thread.sleep(300);
		assertEquals(stored, server.files.size());

		// a gallery that hands back its own content instead of writing the output file
		data.findViewById(R.id.activity_person_data_icon_ll2).performClick();
		// The second pick reuses the screen opened by pick, with no new sign-in.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.button_photos_photo).performClick();
		gallery = shadowOf(data).getNextStartedActivityForResult();
		// With the output file deleted, the only source of the photo is the content Uri registered
		// below.
		new File(output(gallery).getPath()).delete();
		byte[] photo = png(20, 20);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The shadow content resolver serves these bytes for the Uri. The assert below then
		// requires the stored upload to equal them, so the screen must copy the picked content
		// before uploading it.
		shadowOf(data.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
		returnResult(gallery, new Intent().setData(picked));
		assertArrayEquals(photo, server.files.get(g1("headImagePath")));
	}
}
