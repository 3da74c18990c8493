package evdedex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.obtalin.senastampa.R;
import com.obtalin.senastampa.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bookmark ("segnalino") of NotiziaListActivity's lists. */
@RunWith(RobolectricTestRunner.class)
public class NewsBookmarkTest {

	// A long press on a row stores it as the Diretta bookmark and paints the row orange
	@Test
	public void longPressSetsBookmark() {
		NotiziaListActivity a = NewsClient.open(15);
		EndlessListView list = NewsListTest.list(a);
		View row = list.getChildAt(2);
		longPress(list, row);
		assertEquals("1023", a.getSharedPreferences("EvdeDex", 0).getString("SegnalinoDiretta", ""));
		assertEquals(a.getResources().getColor(R.color.Orange), ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(a.getResources().getColor(R.color.White),
				((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
	}

	// Without a bookmark the button says so; with one stored it lists the news from the bookmark
	// down, and pulling the list then puts the newer news on top
	@Test
	public void bookmarkButtonListsFromBookmark() {
		NotiziaListActivity a = NewsClient.open(15);
		a.findViewById(R.id.btnsegnalino).performClick();
		AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Nessun segnalino presente per la lista Diretta", shadowOf(none).getTitle().toString());

		a.getSharedPreferences("EvdeDex", 0).edit().putString("SegnalinoDiretta", "1015").commit();
		a.findViewById(R.id.btnsegnalino).performClick();
		TestSupport.waitFor(() -> NewsListTest.ids(a).get(0).equals("1015"));
		assertEquals(NewsListTest.idsDown(1015, 1001), NewsListTest.ids(a));

		NewsListTest.pullDown(a.findViewById(R.id.swipe_container));
		TestSupport.waitFor(() -> NewsClient.text(a, R.id.statustext).equals("News scaricate: 25"));
		assertEquals(NewsListTest.idsDown(1025, 1001), NewsListTest.ids(a));
	}

	// On Automatismi with news selected, the bookmark button asks and then lists Automatismi from its bookmark
	@Test
	public void bookmarkWithSelectionKeepsAutomatismi() {
		NotiziaListActivity a = NewsClient.open(15);
		a.getSharedPreferences("EvdeDex", 0).edit().putString("SegnalinoAutomatismi", "1016").commit();
		a.findViewById(R.id.btnlistaauto).performClick();
		NewsListTest.dialog("Seleziona Filtro").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> NewsClient.text(a, R.id.txtlista).startsWith("Automatismi"));
		NewsSelectionTest.select(a, 0);
		a.findViewById(R.id.btnsegnalino).performClick();
		NewsListTest.dialog("Attenzione").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> NewsListTest.ids(a).get(0).equals("1016"));
		assertTrue(NewsClient.text(a, R.id.txtlista).startsWith("Automatismi"));
	}

	// A bookmark with no news, or none stored for the list, loads nothing; the list still opens its news
	@Test
	public void bookmarkWithoutNewsLeavesTheListUsable() {
		NotiziaListActivity a = NewsClient.open(15);
		a.getSharedPreferences("EvdeDex", 0).edit().putString("SegnalinoDiretta", "1000").commit();
		a.findViewById(R.id.btnsegnalino).performClick();
		TestSupport.waitFor(() -> NewsListTest.ids(a).isEmpty());
		SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_container);
		NewsListTest.pullDown(swipe);
		TestSupport.waitFor(() -> !swipe.isRefreshing());
		assertEquals(View.GONE, a.findViewById(R.id.loadingIndicator).getVisibility());
		a.findViewById(R.id.btnhome).performClick();
		NewsListTest.dialog("Seleziona Categoria").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> NewsListTest.ids(a).size() == 15);

		// bookmark mode left on while Diretta has no bookmark: the refresh fails, a row still opens
		OrazioController.setSegnalinoAttivo(true);
		OrazioController.SegnalinoDiretta = "";
		a.findViewById(R.id.btnrefresh).performClick();
		NewsListTest.list(a).performItemClick(NewsListTest.list(a).getChildAt(0), 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailNewsViewPager.class.getName(), detail == null ? null : detail.getComponent().getClassName());
	}

	/** A finger held on the row until the long-press time has passed. */
	private static void longPress(View list, View row) {
		long t = SystemClock.uptimeMillis();
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}
}
