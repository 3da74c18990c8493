package evdedex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.obtalin.senastampa.R;
import com.obtalin.senastampa.TestSupport;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news lists of NotiziaListActivity: Diretta and its categories, Automatismi, refresh, endless paging. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

	// The Diretta list shows time, source logo (from the server setting's host), id and title of the
	// newest news; a chosen category shows only that category's news
	@Test
	public void direttaListAndCategoryFilter() {
		TestSupport.standIn();
		String logo = "http://wsbbnews.example/bbnewsws/loghi/FONTEANS.gif";
		Picasso.with(RuntimeEnvironment.getApplication()).invalidate(logo);   // fetched anew in this test
		try (TestSupport.Connections connections = new TestSupport.Connections()) {
			NotiziaListActivity a = NewsClient.open(15);
			assertEquals("Diretta ", NewsClient.text(a, R.id.txtlista));
			assertEquals("News scaricate: 15", NewsClient.text(a, R.id.statustext));
			View row = list(a).getChildAt(0);
			String time = new SimpleDateFormat("HH:mm:ss").format(Date.from(
					ZonedDateTime.of(2016, 3, 7, 8, 30, 0, 0, ZoneId.of("Europe/Rome")).toInstant()));
			assertTrue(text(row, R.id.dataora).trim().endsWith(time));
			assertEquals("1025", text(row, R.id.idnews).trim());
			assertEquals("Amministrative, a Roma le primarie del centrosinistra", text(row, R.id.titolo));
			TestSupport.waitFor(() -> connections.urls.stream().anyMatch(u -> u.toString().equals(logo)));
			assertTrue(connections.urls.stream().filter(u -> u.getPath().contains("/loghi/"))
					.allMatch(u -> u.getHost().equals("wsbbnews.example")));

			a.findViewById(R.id.btnhome).performClick();
			AlertDialog categorie = dialog("Seleziona Categoria");
			Spinner spinner = categorie.findViewById(R.id.spinner1);
			assertEquals("Sport", spinner.getItemAtPosition(3));
			spinner.setSelection(3);
			categorie.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestSupport.waitFor(() -> NewsClient.text(a, R.id.txtlista).equals("Diretta Sport"));
			assertEquals(Arrays.asList("1024", "1022", "1020", "1016", "1013", "1010", "1006", "1003"), ids(a));
			assertEquals("News scaricate: 8", NewsClient.text(a, R.id.statustext));
		}
	}

	// Automatismi with one chosen filter lists its news, with the filter's words highlighted
	@Test
	public void automatismiListOfChosenFilter() {
		NotiziaListActivity a = NewsClient.open(15);
		a.findViewById(R.id.btnlistaauto).performClick();
		AlertDialog filtri = dialog("Seleziona Filtro");
		Spinner spinner = filtri.findViewById(R.id.spinner1);
		assertEquals("Calcio capitale", spinner.getItemAtPosition(1));
		spinner.setSelection(1);
		filtri.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> NewsClient.text(a, R.id.txtlista).startsWith("Automatismi"));
		assertEquals(Arrays.asList("1024", "1020", "1016", "1013", "1006", "1003"), ids(a));

		Spanned title = (Spanned) ((TextView) list(a).getChildAt(0).findViewById(R.id.titolo)).getText();
		assertEquals("CALCIO LAZIO Video: i gol della giornata di CALCIO", title.toString());
		List<String> highlighted = new ArrayList<>();
		for (ForegroundColorSpan span : title.getSpans(0, title.length(), ForegroundColorSpan.class)) {
			assertEquals(a.getResources().getColor(R.color.Crimson), span.getForegroundColor());
			highlighted.add(title.subSequence(title.getSpanStart(span), title.getSpanEnd(span)).toString());
		}
		Collections.sort(highlighted);
		assertEquals(Arrays.asList("CALCIO", "CALCIO", "LAZIO"), highlighted);
	}

	// A user without filters is told to create one
	@Test
	public void automatismiWithoutFilters() {
		NotiziaListActivity a = NewsClient.open("anna", "bianchi", 15);
		a.findViewById(R.id.btnlistaauto).performClick();
		AlertDialog message = dialog("Attenzione");
		assertEquals("Non sono stati rilevati automatismi, andare in gestione automatismi e crearne uno",
				shadowOf(message).getMessage().toString());
	}

	// The refresh button reloads the first page, after asking when news are selected; pulling the list
	// down reloads it too, from whatever page the list has reached
	@Test
	public void refreshButtonAndPullReload() {
		NotiziaListActivity a = NewsClient.open(15);
		scrollToEnd(a);
		TestSupport.waitFor(() -> NewsClient.text(a, R.id.statustext).equals("News scaricate: 25"));
		a.findViewById(R.id.btnrefresh).performClick();
		TestSupport.waitFor(() -> NewsClient.text(a, R.id.statustext).equals("News scaricate: 15"));

		NewsSelectionTest.select(a, 0);
		scrollToEnd(a);
		TestSupport.waitFor(() -> NewsClient.text(a, R.id.statustext).equals("News scaricate: 25"));
		a.findViewById(R.id.btnrefresh).performClick();
		dialog("Attenzione").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> NewsClient.text(a, R.id.statustext).equals("News scaricate: 15"));
		assertFalse(((CheckBox) list(a).getChildAt(0).findViewById(R.id.ckSelected)).isChecked());

		scrollToEnd(a);
		TestSupport.waitFor(() -> NewsClient.text(a, R.id.statustext).equals("News scaricate: 25"));
		SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_container);
		pullDown(swipe);
		TestSupport.waitFor(() -> !swipe.isRefreshing());
		assertEquals("News scaricate: 15", NewsClient.text(a, R.id.statustext));
		assertEquals(idsDown(1025, 1011), ids(a));
	}

	// Scrolling to the end of the list loads the next page and appends it
	@Test
	public void scrollingToTheEndAppendsNextPage() {
		NotiziaListActivity a = NewsClient.open(15);
		scrollToEnd(a);
		TestSupport.waitFor(() -> NewsClient.text(a, R.id.statustext).equals("News scaricate: 25"));
		assertEquals(idsDown(1025, 1001), ids(a));
	}

	// The home button, after asking when news are selected, goes back to the Diretta list
	@Test
	public void homeWithSelectionGoesToDiretta() {
		NotiziaListActivity a = NewsClient.open(15);
		a.findViewById(R.id.btnlistaauto).performClick();
		dialog("Seleziona Filtro").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> NewsClient.text(a, R.id.txtlista).startsWith("Automatismi"));
		NewsSelectionTest.select(a, 0);
		a.findViewById(R.id.btnhome).performClick();
		dialog("Attenzione").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> ids(a).equals(idsDown(1025, 1011)));
		assertEquals("Diretta ", NewsClient.text(a, R.id.txtlista));
	}

	// A news of a past month or year is shown with its date, not as of today
	@Test
	public void newsOfAnEarlierYearShowsItsDate() {
		Calendar aYearAgo = Calendar.getInstance();
		aYearAgo.add(Calendar.YEAR, -1);
		Notizia n = new Notizia();
		n.setDataOra(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(aYearAgo.getTime()));
		assertTrue(n.getDataOra(), n.getDataOra().startsWith("il "));
	}

	// the highlight words of a title's leading <...> marks, up to the end of the title
	@Test
	public void marksOfATitle() {
		OrazioListAdapter adapter = new OrazioListAdapter(RuntimeEnvironment.getApplication(), R.layout.row_layout, new ArrayList<>());
		assertEquals(List.of(), adapter.estraiParole(""));
		assertEquals(List.of("CALCIO", "LAZIO"), adapter.estraiParole("<CALCIO> <LAZIO>"));
	}

	static EndlessListView list(NotiziaListActivity a) {
		return a.findViewById(R.id.notizia_list);
	}

	static void scrollToEnd(NotiziaListActivity a) {
		list(a).setSelection(list(a).getCount() - 1);
	}

	/** The ids of the news the list shows, in order. */
	static List<String> ids(NotiziaListActivity a) {
		Adapter adapter = list(a).getAdapter();
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof Notizia)
				ids.add(((Notizia) adapter.getItem(i)).getIdNews());
		return ids;
	}

	/** The ids from newest to oldest. */
	static List<String> idsDown(int from, int to) {
		List<String> ids = new ArrayList<>();
		for (int id = from; id >= to; id--)
			ids.add(String.valueOf(id));
		return ids;
	}

	static AlertDialog dialog(String title) {
		TestSupport.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && d.isShowing()
					&& title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * What SwipeRefreshLayout does when the list is pulled down: it shows its spinner and, at the end
	 * of its animation (which does not run here), calls the listener it was given.
	 */
	static void pullDown(SwipeRefreshLayout swipe) {
		swipe.setRefreshing(true);
		try {
			Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
