/*
 * Tests the settings dialog of the news list, backed by the "EvdeDex" preferences. Saving with
 * unchanged credentials stores page size, font sizes and the DESCAUTO flag at once, then finishes
 * the list and starts a new one with NEW_TASK and CLEAR_TASK. Changed credentials are first
 * checked with the service while a progress bar shows. A refusal leaves the dialog open with an
 * error on the user field. An acceptance stores the user, the password and the user id from the
 * service, then restarts the list.
 */
package evdedex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obtalin.senastampa.R;
import com.obtalin.senastampa.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings dialog of the news list. */
@RunWith(RobolectricTestRunner.class)
public class NewsSettingsTest {

	@Test
	public void settingsAreSavedAndNewCredentialsValidatedFirst() {
		NotiziaListActivity list = NewsClient.open(15);
		SharedPreferences prefs = list.getSharedPreferences("EvdeDex", Context.MODE_PRIVATE);

		// the same credentials: the values are saved and the list starts again with them
		AlertDialog settings = openSettings(list);
		assertEquals("mario", NewsClient.text(settings, R.id.userNameEditText));
		assertEquals("15", NewsClient.text(settings, R.id.newsperpaginaEditText));
		((EditText) settings.findViewById(R.id.newsperpaginaEditText)).setText("5");
		// Each press moves its font size by one step; the result is stored as a string, 19 and 17
		// here.
		settings.findViewById(R.id.aumentaFont).performClick();
		settings.findViewById(R.id.diminuisciFontWeb).performClick();
		((CheckBox) settings.findViewById(R.id.visualizzaAutomatismiCHK)).setChecked(false);
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(5, prefs.getInt("newsperpagina", 0));
		assertEquals("19", prefs.getString("FONTSIZE", null));
		assertEquals("17", prefs.getString("FONTSIZEWEB", null));
		assertFalse(prefs.getBoolean("DESCAUTO", true));
		assertTrue(list.isFinishing());
		Intent restart = shadowOf(list).getNextStartedActivity();
		assertEquals(NotiziaListActivity.class.getName(), restart.getComponent().getClassName());
		// Masking with the two flags lets the intent carry other flags too; only these two must
		// both be set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

		// other credentials are checked with the service first: wrong ones are refused
		NotiziaListActivity restarted = Robolectric.buildActivity(NotiziaListActivity.class, restart).setup().get();
		settings = openSettings(restarted);
		// The restarted list reads the saved page size back, 5.
		assertEquals("5", NewsClient.text(settings, R.id.newsperpaginaEditText));
		EditText user = settings.findViewById(R.id.userNameEditText);
		EditText password = settings.findViewById(R.id.passwordEditText);
		user.setText("anna");
		password.setText("rossi");
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The progress bar shows as soon as the button is pressed, before the service answers; the
		// error set on the user field ends the wait.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.progressBar1).getVisibility());
		TestSupport.waitFor(() -> user.getError() != null);
		assertEquals("Credenziali errate", user.getError().toString());
		// After the refusal, the user field is back to the saved "mario" while the password keeps
		// what was typed. The list is not restarted.
		assertEquals("mario", user.getText().toString());
		assertEquals("rossi", password.getText().toString());
		assertFalse(restarted.isFinishing());

		// right ones are saved with their user id, and the list starts again
		user.setText("anna");
		password.setText("bianchi");
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(restarted::isFinishing);
		assertEquals("anna", prefs.getString("username", null));
		assertEquals("bianchi", prefs.getString("password", null));
		// The user id "2" comes from the service's answer for these credentials; no field of the
		// dialog holds it.
		assertEquals("2", prefs.getString("userid", null));
		assertEquals(NotiziaListActivity.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
	}

	private static AlertDialog openSettings(NotiziaListActivity list) {
		list.findViewById(R.id.btnimpostazioni).performClick();
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		// Finds the dialog as the latest alert and checks its title, so a different dialog is
		// caught here.
		assertEquals("Impostazioni", shadowOf(settings).getTitle().toString());
		return settings;
	}
}
