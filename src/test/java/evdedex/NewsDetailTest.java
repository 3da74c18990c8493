/*
 * Exercises the news detail pager and its options menu under Robolectric against the service's
 * fixed news. Each test opens the news list through NewsClient and builds DetailNewsViewPager from
 * an intent that carries the selected id. It then drives menu items with RoboMenuItem: sharing by
 * mail chooser or by a messaging app's intent, mailing through the user's address lists, and the
 * dispatches of a news item with their texts in LanciDetailActivity. One test calls the app's
 * ExpandableListAdapter directly to check a recycled row. The static helpers find a page by the
 * pager's fragment tag and wait on its WebView for the body HTML, which arrives asynchronously.
 */
package evdedex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtalin.senastampa.R;
import com.obtalin.senastampa.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import me.gujun.android.taggroup.TagGroup;
import standin.StandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail pager of a news item and its menu. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

	@Test
	public void tapOpensTheNewsAndSwipingMovesToTheNext() {
		NotiziaListActivity list = NewsClient.open(15);
		ListView rows = list.findViewById(R.id.notizia_list);
		// Row 1 is the second newest news, so the intent must carry id 1024 as its selected extra.
		rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(DetailNewsViewPager.class.getName(), intent.getComponent().getClassName());
		assertEquals("1024", intent.getStringExtra("selected"));

		DetailNewsViewPager detail = Robolectric.buildActivity(DetailNewsViewPager.class, intent).setup().get();
		// The title counts from 1 over the list size: position 1 of 15 news gives 2/15.
		assertEquals("2/15 Dettaglio Notizia", detail.getTitle().toString());
		String html = body(detail, 1);
		assertTrue(html, html.contains("Tutte le reti della domenica di Serie A"));
		// The video source URL is built from the server preference's host and the news id.
		assertTrue(html, html.contains("<source src=\"http://wsbbnews.example/multimedia/1024.mp4\">"));
		assertTrue(html, html.contains("Se non visualizzi il video, clicca qui: 1024.mp4"));
		// The video-only label is put in front of the headline in the page's title view.
		assertEquals("Solo Video - Video: i gol della giornata di calcio", title(detail, 1));

		((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(2, false);
		// Switching without animation updates the activity title at once, here to 3/15 for
		// position 2.
		assertEquals("3/15 Dettaglio Notizia", detail.getTitle().toString());
		assertTrue(body(detail, 2).contains("Il listino milanese chiude la settimana"));
	}

	@Test
	public void sharingOneNewsFromTheDetail() {
		DetailNewsViewPager detail = detail(NewsClient.open(15), "1024");
		// The body is awaited before sharing, because the shared text is checked against the news
		// text.
		body(detail, 1);
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.share));
		// The share menu opens a dialog of target buttons; the mail button wraps an ACTION_SEND
		// intent in a chooser, checked below.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonmail).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Condividi via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("dalla rimonta della Lazio al pareggio del Milan."));

		detail.onOptionsItemSelected(new RoboMenuItem(R.id.share));
		// This target builds a plain-text intent aimed straight at one app's package, with no
		// chooser around it.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonwapp).performClick();
		Intent whatsApp = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.whatsapp", whatsApp.getPackage());
		assertEquals("text/plain", whatsApp.getType());
		assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).contains("dalla rimonta della Lazio al pareggio del Milan."));
	}

	@Test
	public void mailingOneNewsFromTheDetailThroughAMailingList() {
		NotiziaListActivity list = NewsClient.open(15);
		// The stored sender preference must prefill the mail dialog's sender field.
		list.getSharedPreferences("EvdeDex", Context.MODE_PRIVATE).edit().putString("Mittente", "mario@example.com").commit();
		DetailNewsViewPager detail = detail(list, "1024");
		body(detail, 1);
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.maillist));
		// A progress dialog shows first while the address lists are requested.
		assertEquals("Richiedo lista indirizzi", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		// The mail dialog appears only once the lists have arrived, so the test waits for its
		// title.
		TestSupport.waitFor(() -> "Invio Mail".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("mario@example.com", NewsClient.text(mail, R.id.mittente));
		assertEquals("Video: i gol della giornata di calcio", NewsClient.text(mail, R.id.oggettoText));
		assertTrue(NewsClient.text(mail, R.id.testoMail).contains("dalla rimonta della Lazio al pareggio del Milan."));
		mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Sending with no recipient is refused with an alert, and the mail dialog stays open.
		assertEquals("Inserire almeno un destinatario", NewsSelectionTest.latestAlertMessage());

		mail.findViewById(R.id.btnadd4).performClick();   // "Ufficio stampa", the only list of one address
		mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The send goes through the service; the wait ends on the success alert, after which the
		// mail dialog must be dismissed.
		TestSupport.waitFor(() -> "Mail inviata!".equals(NewsSelectionTest.latestAlertMessage()));
		assertFalse(mail.isShowing());
		// The service records each request it receives as one line; the last one must hold user 1,
		// the addresses, the quoted subject and news 1024, and end with result 0.
		String received = NewsSelectionTest.last(StandIn.newsReceived());
		assertTrue(received, received.startsWith("InvioMultiplo user=1 from=mario@example.com to=ufficiostampa@example.com cc= ccn="
				+ " subject=\"Video: i gol della giornata di calcio\" news=1024 "));
		assertTrue(received, received.endsWith("-> 0"));
	}

	@Test
	public void theDispatchesOfANewsAndTheirTexts() {
		DetailNewsViewPager detail = detail(NewsClient.open(15), "1013");
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.lanci));
		// The dispatches are fetched from the service before their dialog shows, so the test waits
		// for its title.
		TestSupport.waitFor(() -> "Lanci della notizia".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog lanci = ShadowAlertDialog.getLatestAlertDialog();
		ExpandableListAdapter groups = ((ExpandableListView) lanci.findViewById(R.id.lvExp)).getExpandableListAdapter();
		// News 1013 has two dispatches, 1003 and 1006, listed in that order as groups.
		assertEquals(2, groups.getGroupCount());
		assertEquals("1003", ((Notizia) groups.getGroup(0)).getIdNews());
		assertEquals("1006", ((Notizia) groups.getGroup(1)).getIdNews());
		ImageView logo = ((ExpandableListView) lanci.findViewById(R.id.lvExp)).getChildAt(0).findViewById(R.id.agenzia);
		// The first group row's logo must come from the drawable resource of its source.
		assertEquals(R.drawable.fonteagi, shadowOf(logo.getDrawable()).getCreatedFromResId());   // the source's logo

		lanci.findViewById(R.id.componilancibutton).performClick();
		// The texts are fetched before LanciDetailActivity starts; peek waits without consuming
		// the intent, which the next line takes.
		TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(LanciDetailActivity.class.getName(), intent.getComponent().getClassName());
		LanciDetailActivity texts = Robolectric.buildActivity(LanciDetailActivity.class, intent).setup().get();
		ViewGroup rows = texts.findViewById(R.id.lanci_contenitore);
		// One row per dispatch, in the same order as the groups.
		assertEquals(2, rows.getChildCount());
		assertEquals("AGI - Calcio, Roma: Spalletti prepara la sfida di Champions", text(rows.getChildAt(0), R.id.lancio_titolo));
		assertTrue(text(rows.getChildAt(0), R.id.lancio_testo).startsWith("Seduta a porte chiuse a Trigoria"));
		assertEquals("AGI - Calcio, Lazio: Klose torna ad allenarsi in gruppo", text(rows.getChildAt(1), R.id.lancio_titolo));
		assertTrue(text(rows.getChildAt(1), R.id.lancio_testo).startsWith("Buone notizie da Formello"));
	}

	// A user whose mailing lists each have one address: the add buttons of the other kind add nothing
	@Test
	public void mailDialogWithoutListsOfSeveralAddresses() {
		// This second user's lists each hold a single address.
		DetailNewsViewPager detail = detail(NewsClient.open("anna", "bianchi", 15), "1024");
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.maillist));
		TestSupport.waitFor(() -> "Invio Mail".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
		mail.findViewById(R.id.btnadd1).performClick();
		mail.findViewById(R.id.btnadd5).performClick();
		// The first add button adds no tag to group 1, while group 2 receives exactly one name.
		assertArrayEquals(new String[0], ((TagGroup) mail.findViewById(R.id.tag_group1)).getTags());
		assertArrayEquals(new String[] {"Anna Bianchi"}, ((TagGroup) mail.findViewById(R.id.tag_group2)).getTags());
	}

	// A dispatch row reused for another dispatch fetches that one's text; highlight words are taken as written
	@Test
	public void dispatchRowsReusedAndHighlighted() {
		NotiziaListActivity list = NewsClient.open(15);
		// subList is a view of the controller's list, so setting highlight words changes the
		// shared news items.
		List<Notizia> lanci = OrazioController.getIstance().getListaCorrente().subList(4, 6);   // 1021, 1020
		// The word contains a character that is special in regular expressions.
		lanci.get(1).setEvidenzia(List.of("+3"));
		evdedex.ExpandableListAdapter adapter = new evdedex.ExpandableListAdapter(list, lanci);
		// Group 0's view is passed as the recycled view for group 1, so the row must switch to the
		// second dispatch and start fetching its text.
		adapter.getGroupView(1, false, adapter.getGroupView(0, false, null, null), null);
		// The text fetch is asynchronous; the child view is read only after group 1's news has
		// text.
		TestSupport.waitFor(() -> !lanci.get(1).getTestoNotizia().isEmpty());
		View child = adapter.getChildView(1, 0, true, null, null);
		assertEquals("ANSA - Calcio, Serie A: la Juventus allunga in testa", text(child, R.id.detailtitolo));
	}

	/** The host starts the detail of a news item of the list, as a tap on its row does. */
	static DetailNewsViewPager detail(NotiziaListActivity list, String idNews) {
		// Same intent a row tap sends: the pager class plus the news id under the selected extra.
		Intent intent = new Intent(list, DetailNewsViewPager.class).putExtra("selected", idNews);
		return Robolectric.buildActivity(DetailNewsViewPager.class, intent).setup().get();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The page's view, kept by the pager's adapter under its switcher tag. */
	static View page(DetailNewsViewPager detail, int position) {
		// The tag has the form android:switcher:<pager id>:<position>; a page not yet created has
		// no fragment, and getView would then throw a NullPointerException.
		return detail.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	static String title(DetailNewsViewPager detail, int position) {
		return ((TextView) page(detail, position).findViewById(R.id.detailtitolo)).getText().toString();
	}

	/** Waits for the page's WebView to get its HTML (RetriveBodyNews) and returns it. */
	static String body(DetailNewsViewPager detail, int position) {
		ShadowWebView web = shadowOf((WebView) page(detail, position).findViewById(R.id.notizia_detail));
		// The HTML is set asynchronously, so the wait ends once the shadow has recorded a
		// loadDataWithBaseURL call.
		TestSupport.waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
		// Only the data string is returned, not the base URL or MIME type.
		return web.getLastLoadDataWithBaseURL().data;
	}
}
