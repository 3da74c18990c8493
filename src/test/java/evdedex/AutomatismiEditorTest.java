/*
 * Drives the saved-filter editor end to end under Robolectric. The news list's button starts the
 * editor, whose list fills from the service. A filter is then added, edited and deleted through
 * its dialogs, and each change is checked by waiting on the list's descriptions and the latest
 * toast. After each test, a cleanup step lists user 1's filters straight through the lormeNo_2
 * client and deletes any not among the two expected ones, so a failed run does not leave an extra
 * filter for the next run.
 */
package evdedex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obtalin.senastampa.R;
import com.obtalin.senastampa.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import lormeNo.lormeNo_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor of the user's saved filters (automatismi). */
@RunWith(RobolectricTestRunner.class)
public class AutomatismiEditorTest {

	/**
	 * The filters the default test user starts with, in list order; the list checks and the
	 * cleanup both compare against this.
	 */
	private static final List<String> MARIOS_FILTERS = List.of("Calcio capitale", "Mercati e banche");

	@Test
	public void filtersAreListedAddedEditedAndDeleted() {
		NotiziaListActivity list = NewsClient.open(15);
		list.findViewById(R.id.btngestauto).performClick();
		// The editor button must leave the controller's lock flag set.
		assertTrue(OrazioController.getIstance().lock);
		// Robolectric records the started activity instead of launching it, so the editor is built
		// next from this same intent.
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(GestioneAutomatismi.class.getName(), intent.getComponent().getClassName());
		GestioneAutomatismi editor = Robolectric.buildActivity(GestioneAutomatismi.class, intent).setup().get();
		ListView filters = editor.findViewById(R.id.listaFiltri);
		// The filters arrive asynchronously; waitFor polls until the adapter shows exactly these
		// two.
		TestSupport.waitFor(() -> descriptions(filters).equals(MARIOS_FILTERS));

		editor.findViewById(R.id.btnAggiungiFiltro).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Nuovo automatismo", shadowOf(dialog).getTitle().toString());
		((EditText) dialog.findViewById(R.id.autoDescrizione)).setText("Tennis");
		((EditText) dialog.findViewById(R.id.autoRicerca)).setText("tennis");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A new filter is expected at the end of the list, after the two existing ones.
		TestSupport.waitFor(() -> descriptions(filters).equals(List.of("Calcio capitale", "Mercati e banche", "Tennis")));
		assertEquals("Automatismo salvato", ShadowToast.getTextOfLatestToast());

		// Position 2 is the filter just added; tapping it fetches its details before the edit
		// dialog opens.
		dialog = open(filters, 2);
		assertEquals("Modifica automatismo", shadowOf(dialog).getTitle().toString());
		assertEquals("tennis", NewsClient.text(dialog, R.id.autoRicerca));
		((EditText) dialog.findViewById(R.id.autoDescrizione)).setText("Tennis a Roma");
		((EditText) dialog.findViewById(R.id.autoOr1)).setText("roma");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> descriptions(filters).equals(List.of("Calcio capitale", "Mercati e banche", "Tennis a Roma")));
		// Reopening the row reads the saved value back from the service, so the edit is known to
		// have been stored; this reopened dialog stays the latest, and the next step uses it.
		assertEquals("roma", NewsClient.text(open(filters, 2), R.id.autoOr1));

		// The neutral button of the edit dialog is the delete action and asks for confirmation
		// first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Eliminare l'automatismo 'Tennis a Roma'?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> descriptions(filters).equals(MARIOS_FILTERS));
		assertEquals("Automatismo eliminato", ShadowToast.getTextOfLatestToast());

		// details that can't be read (no server there) give the error message
		list.getSharedPreferences("EvdeDex", 0).edit().putString("server", "127.0.0.1:1").commit();
		// With the server setting changed, the details request for row 0 fails, and the dialog
		// that opens carries the error text as its message instead of the form.
		assertEquals("Errore nella richiesta del servizio, riprovare.", shadowOf(open(filters, 0)).getMessage().toString());
	}

	/** The stand-in keeps filters while it runs: one left by a failed run is removed. */
	@After
	@SuppressWarnings("unchecked")
	public void removeLeftFilter() {
		lormeNo_2 service = new lormeNo_2();
		// The client is given the service URL directly rather than reading the server preference.
		service.url = "http://wsbbnews.example/bbnewsws/bbws.asmx";
		// A null result counts as no filters; otherwise it is cast to a list of Automatismo.
		Object filters = service.Automatismi(1, null);
		for (Automatismo filter : filters == null ? List.<Automatismo>of() : (List<Automatismo>) filters) {
			// Deletes by id, for user 1, each filter whose description is outside the expected
			// two.
			if (!MARIOS_FILTERS.contains(filter.getDescrizione())) service.AutomatismiDel(1, filter.getId_filtro());
		}
	}

	/** Taps a filter: its details come from the service, then its dialog opens. */
	private static AlertDialog open(ListView filters, int position) {
		// The current latest dialog is kept so the wait below can tell when a new one has been
		// shown.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		filters.performItemClick(filters.getChildAt(position), position, filters.getItemIdAtPosition(position));
		// The tap fetches details asynchronously, so the dialog appears only later.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<String> descriptions(ListView filters) {
		ListAdapter adapter = filters.getAdapter();
		List<String> names = new ArrayList<>();
		// A null adapter gives an empty list, so a wait made before the adapter is set just keeps
		// polling.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) names.add(((Automatismo) adapter.getItem(i)).getDescrizione());
		return names;
	}
}
