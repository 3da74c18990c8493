package evdedex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obtalin.senastampa.R;
import com.obtalin.senastampa.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Entering and leaving the news client (NotiziaListActivity): login, leave, about. */
@RunWith(RobolectricTestRunner.class)
public class NewsLoginTest {

	// A wrong password gives "Credenziali errate", then the login dialog again; good credentials
	// with the secure option log in over https (port 443) and load the list. The credentials go over
	// https with or without the option, and the option keeps the platform's host name check
	@Test
	public void loginDialogRetriesAfterWrongPasswordAndLogsInOverHttps() {
		TestSupport.standIn();
		NewsClient.resetController();
		SSLSocketFactory sslFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
		NotiziaListActivity a = Robolectric.buildActivity(NotiziaListActivity.class).setup().get();
		AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Accesso al servizio Orazio News", shadowOf(login).getTitle().toString());

		try (TestSupport.Connections connections = new TestSupport.Connections()) {
			submit(login, "mario", "sbagliata", false);
			TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != login);
			assertEquals("https", connections.urls.get(0).getScheme());
		}
		AlertDialog wrong = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Credenziali errate", shadowOf(wrong).getMessage().toString());
		wrong.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotSame(wrong, again);
		assertTrue(again.isShowing());
		assertEquals("Accesso al servizio Orazio News", shadowOf(again).getTitle().toString());

		try (TestSupport.Connections connections = new TestSupport.Connections()) {
			submit(again, "mario", "rossi", true);
			TestSupport.waitFor(() -> NewsClient.text(a, R.id.statustext).equals("News scaricate: 15"));
			assertTrue(connections.urls.stream().anyMatch(
					u -> u.toString().startsWith("https://wsbbnews.example:443/bbnewsws/bbws.asmx")));
			assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier());
		} finally {
			// the secure option sets a process-wide socket factory: give the other tests theirs back
			OrazioController.security = false;
			HttpsURLConnection.setDefaultSSLSocketFactory(sslFactory);
			HttpsURLConnection.setDefaultHostnameVerifier(verifier);
		}
	}

	// Stored credentials log in by themselves; leaving only finishes the activity, so the
	// next entry logs in again
	@Test
	public void storedCredentialsLogInAgainAfterLeaving() {
		NotiziaListActivity a = NewsClient.open(15);
		assertEquals("Diretta ", NewsClient.text(a, R.id.txtlista));
		a.findViewById(R.id.btnlogout).performClick();
		assertTrue(a.isFinishing());

		NotiziaListActivity next = Robolectric.buildActivity(NotiziaListActivity.class).setup().get();
		TestSupport.waitFor(() -> NewsClient.text(next, R.id.statustext).equals("News scaricate: 15"));
	}

	// The logo opens the about dialog
	@Test
	public void logoShowsAbout() {
		NotiziaListActivity a = NewsClient.open(15);
		a.findViewById(R.id.logo).performClick();
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("OrazioNews for Android Ver.1.0 Example Media s.r.l.\nVia Esempio, 1 00000 Esempio\n\n"
				+ "Telefono: +39.00.0000000\n\nFax: +39.00.0000.0000\n\n", shadowOf(about).getMessage().toString());
	}

	private static void submit(AlertDialog login, String user, String password, boolean secure) {
		((EditText) login.findViewById(R.id.serverEditText)).setText("wsbbnews.example");
		((EditText) login.findViewById(R.id.userNameEditText)).setText(user);
		((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
		((CheckBox) login.findViewById(R.id.secureconnection)).setChecked(secure);
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
