/*
 * Helpers that act on the account screens the way a person does: typing into EditTexts, reading
 * TextViews, tapping and collecting the toast, finding a confirmation dialog by its question,
 * dismissing the update offer and checking which screen starts next. tap depends on the tapped
 * view opening a loading dialog, and it waits for that dialog to close through
 * ServerTestCase.await.
 */
package cn.quamelio.guide.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.R;
import cn.quamelio.guide.ServerTestCase;
import cn.quamelio.guide.personal_activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a person does on the account screens: type, tap and wait for the server's reply. */
abstract class AccountTestCase extends ServerTestCase {

	protected final AppContext app() {
		return AppContext.getInstance();
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps a view that sends a call and idles until the reply is handled (its loading dialog closes). */
	protected String tap(View view) throws Exception {
		ShadowToast.reset();
		view.performClick();
		// Read right after the click, when the loading dialog that the click opened is the latest
		// one shown; the wait ends once that dialog closes.
		final Dialog loading = ShadowDialog.getLatestDialog();
		await(() -> !loading.isShowing());
		// Toasts were reset before the click, so this is null when handling the reply showed no
		// toast.
		return ShadowToast.getTextOfLatestToast();
	}

	protected String tap(Activity screen, int id) throws Exception {
		return tap(screen.findViewById(id));
	}

	/** Taps a view whose checks stop the call: returns the toast. */
	protected static String tapRejected(Activity screen, int id) {
		ShadowToast.reset();
		// No wait follows: the screen's own checks show their toast during the click itself,
		// before any call is sent.
		screen.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The shown confirmation dialog (LoginOut_Dialog) that asks this. */
	protected static Dialog dialog(String question) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView content = (TextView) d.findViewById(R.id.querentuikuan_dialog_content);
			// Closed dialogs and dialogs without the content view are skipped, so an earlier
			// dialog with the same question that was already dismissed does not match.
			if (d.isShowing() && content != null && question.equals(content.getText().toString())) {
				return d;
			}
		}
		throw new AssertionError("no dialog: " + question);
	}

	/** The update dialog that UpdateManager shows, once the version check has answered. */
	protected Dialog updateDialog() throws Exception {
		// Waits both for a dialog to exist and for it to hold the update content view, so a
		// different dialog shown first does not satisfy the wait.
		await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_content) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Opens the login screen as its callers do; a person closes the update offer first. */
	protected LoginActivity openLogin(Intent intent) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		// Cancelling the offer leaves the login screen in front for the test's typing and taps.
		updateDialog().findViewById(R.id.update_dialog_left_cancel).performClick();
		return login;
	}

	protected static Intent next(Activity screen, Class<?> expected) {
		// getNextStartedActivity removes the intent it returns, so successive calls check each
		// started screen in order.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
