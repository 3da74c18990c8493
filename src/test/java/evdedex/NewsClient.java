package evdedex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.obtalin.senastampa.R;
import com.obtalin.senastampa.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Shared by the news-client job tests (evdedex): a fresh controller and a news list logged in on the stand-in as mario. */
final class NewsClient {

	private NewsClient() {
	}

	/** Starts NotiziaListActivity as a returning user, whose login is stored (auto-login), and waits for the "Diretta" list. */
	static NotiziaListActivity open(int newsPerPage) {
		return open("mario", "rossi", newsPerPage);
	}

	/** The same for another user of the stand-in. */
	static NotiziaListActivity open(String user, String password, int newsPerPage) {
		TestSupport.standIn();
		resetController();
		RuntimeEnvironment.getApplication().getSharedPreferences("EvdeDex", Context.MODE_PRIVATE).edit()
				.putString("username", user).putString("password", password).putString("server", "wsbbnews.example")
				.putString("userid", "1")
				.putInt("newsperpagina", newsPerPage).putInt("alert", 1).putInt("alertSegnalino", 1).commit();
		NotiziaListActivity list = Robolectric.buildActivity(NotiziaListActivity.class).setup().get();
		TextView status = list.findViewById(R.id.statustext);
		// onResume also fetches the sources, whose names the detail shows
		TestSupport.waitFor(() -> status.getText().toString().startsWith("News scaricate")
				&& OrazioController.getIstance().getListaFonti() != null);
		return list;
	}

	/** OrazioController is a process singleton: each test starts from a new one. */
	static void resetController() {
		try {
			Field istance = OrazioController.class.getDeclaredField("istance");
			istance.setAccessible(true);
			istance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		OrazioController.security = false;
		OrazioController.setSegnalinoAttivo(false);
		OrazioController.SegnalinoDiretta = "";
		OrazioController.SegnalinoAutomatismi = "";
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
