package evdedex;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obtalin.senastampa.R;
import com.obtalin.senastampa.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The advanced search, its results in the news list and the next page on scrolling. */
@RunWith(RobolectricTestRunner.class)
public class NewsSearchTest {

	@Test
	public void searchFindsTheMatchesAndLoadsMoreOnScrolling() {
		NotiziaListActivity list = NewsClient.open(2);

		// text with the AND / NOT buttons, 1-7 March 2016 through the date pickers
		SearchActivity search = openSearch(list);
		EditText text = search.findViewById(R.id.searchEditText);
		text.setText("roma");
		search.findViewById(R.id.button1).performClick();
		text.append("calcio");
		search.findViewById(R.id.button3).performClick();
		text.append("lazio");
		assertEquals("roma AND calcio NOT lazio", text.getText().toString());
		pickDate(search, R.id.datefrom, 2016, 3, 1);
		pickDate(search, R.id.dateto, 2016, 3, 7);
		search.findViewById(R.id.cercaBtn).performClick();
		assertTrue(search.isFinishing());

		// two news a page: the end of the list is in view, so the second page follows by itself
		TestSupport.waitFor(() -> NewsClient.text(list, R.id.statustext).equals("Risultato - 3 di 3"));
		assertEquals(List.of("1020", "1016", "1003"), ids(list));
		assertEquals("Ricerca", NewsClient.text(list, R.id.txtlista));

		// sources and categories: "roma" in ANSA news about politics
		search = openSearch(list);
		((EditText) search.findViewById(R.id.searchEditText)).setText("roma");
		pickDate(search, R.id.datefrom, 2016, 3, 1);
		pickDate(search, R.id.dateto, 2016, 3, 7);
		search.findViewById(R.id.ricercavanzata).performClick();
		check(search.findViewById(R.id.listView1), "ANSA");
		search.findViewById(R.id.categorie).performClick();
		check(search.findViewById(R.id.listView2), "Politica");
		search.findViewById(R.id.cercaBtn).performClick();

		TestSupport.waitFor(() -> ids(list).equals(List.of("1025", "1018", "1001")));
		assertEquals("Risultato - 3 di 3", NewsClient.text(list, R.id.statustext));

		// sources that can't be read (no server there): the progress bar stops
		list.getSharedPreferences("EvdeDex", 0).edit().putString("server", "127.0.0.1:1").commit();
		SearchActivity failing = openSearch(list);
		failing.findViewById(R.id.ricercavanzata).performClick();
		TestSupport.waitFor(() -> failing.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
	}

	// A search word with symbols, as typed, in the results and in the detail
	@Test
	public void searchWordWithSymbols() {
		NotiziaListActivity list = NewsClient.open(15);
		SearchActivity search = openSearch(list);
		((EditText) search.findViewById(R.id.searchEditText)).setText("+3");
		pickDate(search, R.id.datefrom, 2016, 3, 1);
		pickDate(search, R.id.dateto, 2016, 3, 7);
		search.findViewById(R.id.cercaBtn).performClick();
		TestSupport.waitFor(() -> ids(list).equals(List.of("1020")));
		assertEquals("ANSA - Calcio, Serie A: la Juventus allunga in testa", NewsDetailTest.title(NewsDetailTest.detail(list, "1020"), 0));
	}

	private static SearchActivity openSearch(NotiziaListActivity list) {
		list.findViewById(R.id.btnsearch).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	/** The date button opens a picker at today's date; the user moves it to the given day and confirms. */
	private static void pickDate(SearchActivity search, int button, int year, int month, int day) {
		search.findViewById(button).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(year + "-" + month + "-" + day, NewsClient.text(search, button));
	}

	/** Waits for the service's choices, then ticks the one shown as label. */
	private static void check(ListView choices, String label) {
		TestSupport.waitFor(() -> choices.getAdapter() != null);
		ListAdapter adapter = choices.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (label.equals(adapter.getItem(i))) {
				choices.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(label + " not offered");
	}

	static List<String> ids(NotiziaListActivity list) {
		ListAdapter adapter = ((ListView) list.findViewById(R.id.notizia_list)).getAdapter();
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Notizia) ids.add(((Notizia) adapter.getItem(i)).getIdNews());
		}
		return ids;
	}
}
