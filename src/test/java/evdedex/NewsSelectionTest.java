/*
 * Tests what is done with news selected in the list: each opens the list through NewsClient.open,
 * ticks rows or uses the detail menu, and acts on the selection. Ticking a row fetches that news's
 * text behind a progress dialog. Only once the text arrives does the news join OrazioController's
 * shared selection list, which the share dialog, the mailing-list dialog and the rassegna dialog
 * all read. Failure paths come from rewriting the "server" preference with server() to port 81.
 * The results are checked through alerts, toasts, started intents and the last line
 * StandIn.newsReceived() recorded.
 */
package evdedex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.obtalin.senastampa.R;
import com.obtalin.senastampa.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import me.gujun.android.taggroup.TagGroup;
import standin.StandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Selecting news in the list and what is done with the selection. */
@RunWith(RobolectricTestRunner.class)
public class NewsSelectionTest {

	@Test
	public void checkingARowOrTheDetailMenuSelectsTheNews() {
		NotiziaListActivity list = NewsClient.open(15);
		// The assertions below read this same list object as clicks change it, with no second
		// fetch from the controller.
		List<Notizia> selected = OrazioController.getIstance().getListaSelezionate();
		CheckBox check = row(list, 0).findViewById(R.id.ckSelected);
		check.performClick();
		// The progress dialog is already up when the click returns; the wait that follows ends
		// only when the fetched text has put the news into the selection.
		assertEquals("Richiedo testo notizia", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		TestSupport.waitFor(() -> selected.size() == 1);
		assertEquals("1025", selected.get(0).getIdNews());
		assertTrue(selected.get(0).getTestoNotizia().contains("Quasi cinquantamila votanti"));
		// By the time the news is selected, the progress dialog has been dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A second click on the same box takes the news out again at once, with no network wait.
		check.performClick();
		assertTrue(selected.isEmpty());

		// The detail pager is started straight on news 1024 through the "selected" extra. Each
		// multishare press toggles that news in the same selection list, and the toast says which
		// way it went.
		Intent intent = new Intent(list, DetailNewsViewPager.class).putExtra("selected", "1024");
		DetailNewsViewPager detail = Robolectric.buildActivity(DetailNewsViewPager.class, intent).setup().get();
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.multishare));
		assertEquals("Notizia selezionata", ShadowToast.getTextOfLatestToast());
		assertEquals("1024", selected.get(0).getIdNews());
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.multishare));
		assertEquals("Notizia DEselezionata", ShadowToast.getTextOfLatestToast());
		assertTrue(selected.isEmpty());
	}

	@Test
	public void sharingSendsTheSelectionToTheMailChooserOrWhatsApp() {
		NotiziaListActivity list = NewsClient.open(15);
		// With an empty selection, sharing stops at an alert and no dialog with channels opens.
		list.findViewById(R.id.btninviasel).performClick();
		assertEquals("Seleziona almeno una notizia da condividere", latestAlertMessage());

		select(list, 0, 1);   // 1025 (no filter words) and 1024 (words of the filter "Calcio capitale")
		list.findViewById(R.id.btninviasel).performClick();
		// The mail button of the share dialog starts a chooser, and the chooser carries the actual
		// send intent in EXTRA_INTENT.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonmail).performClick();
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Condividi via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/html", mail.getType());
		// The subject carries the count of selected news, 2 here.
		assertEquals("2 Notizia/e selezionata/e", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.contains("Amministrative, a Roma le primarie del centrosinistra"));
		assertTrue(text, text.contains("Quasi cinquantamila votanti ai gazebo."));
		assertTrue(text, text.contains("Video: i gol della giornata di calcio"));
		assertTrue(text, text.contains("dalla rimonta della Lazio al pareggio del Milan."));
		assertFalse(text, text.contains("NNNN"));

		// The share dialog is opened again for the second channel; the two selected news are still
		// held.
		list.findViewById(R.id.btninviasel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonwapp).performClick();
		Intent whatsApp = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
		// This send targets a single package and carries plain text, not the HTML of the mail.
		assertEquals("com.whatsapp", whatsApp.getPackage());
		assertEquals("text/plain", whatsApp.getType());
		assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).contains("Quasi cinquantamila votanti ai gazebo."));
	}

	@Test
	public void mailingTheSelectionGoesToTheChosenMailingLists() {
		NotiziaListActivity list = NewsClient.open(15);
		list.findViewById(R.id.btninviamaillist).performClick();
		// The alert is waited for, not read at once, because it may only appear after later
		// main-looper work.
		TestSupport.waitFor(() -> "Seleziona almeno una notizia da condividere".equals(latestAlertMessage()));

		select(list, 0, 1);
		list.findViewById(R.id.btninviamaillist).performClick();
		TestSupport.waitFor(() -> "Invio Mail".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
		// The subject is filled from the title of the first selected news, 1025.
		assertEquals("Amministrative, a Roma le primarie del centrosinistra", NewsClient.text(mail, R.id.oggettoText));
		String text = NewsClient.text(mail, R.id.testoMail);
		assertTrue(text, text.contains("Quasi cinquantamila votanti ai gazebo."));
		assertTrue(text, text.contains("dalla rimonta della Lazio al pareggio del Milan."));
		EditText sender = mail.findViewById(R.id.mittente);
		// With the sender empty, the press sets an error on the field and shows an alert. The
		// dialog stays open, so the same dialog is used for the next try.
		mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Compilare il campo mittente", sender.getError().toString());
		assertEquals("Attenzione, il campo mittente va compilato almeno la prima volta che si invia una mail", latestAlertMessage());
		sender.setText("mario@example.com");
		mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Once the sender is filled, the next check is that at least one recipient exists.
		assertEquals("Inserire almeno un destinatario", latestAlertMessage());

		// lists of several addresses: Redazione, Direzione; of one address: Ufficio stampa
		((Spinner) mail.findViewById(R.id.listespinner1)).setSelection(1);
		// Spinner position 1 is "Direzione". Pressing btnadd2 with the same list selected is
		// refused with a toast, so tag group 1 still holds one tag. btnadd6 puts "Ufficio stampa"
		// into tag group 3.
		mail.findViewById(R.id.btnadd1).performClick();
		mail.findViewById(R.id.btnadd2).performClick();
		assertEquals("Lista già presente.", ShadowToast.getTextOfLatestToast());
		mail.findViewById(R.id.btnadd6).performClick();
		assertArrayEquals(new String[] {"Direzione"}, ((TagGroup) mail.findViewById(R.id.tag_group1)).getTags());
		assertArrayEquals(new String[] {"Ufficio stampa"}, ((TagGroup) mail.findViewById(R.id.tag_group3)).getTags());
		mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "Mail inviata!".equals(latestAlertMessage()));
		assertFalse(mail.isShowing());
		// The sender is kept in the "Mittente" preference once a mail has been sent.
		assertEquals("mario@example.com", RuntimeEnvironment.getApplication()
				.getSharedPreferences("EvdeDex", Context.MODE_PRIVATE).getString("Mittente", null));
		// Tag group 1 expands to the to= addresses and tag group 3 to ccn=, while cc= stays empty.
		// The news ids follow the selection order, each followed by "|". last() gives "" on an
		// empty record, so startsWith fails as a plain assertion.
		String received = last(StandIn.newsReceived());
		assertTrue(received, received.startsWith("InvioMultiplo user=1 from=mario@example.com"
				+ " to=direttore@example.com,vicedirettore@example.com cc= ccn=ufficiostampa@example.com"
				+ " subject=\"Amministrative, a Roma le primarie del centrosinistra\" news=1025|1024| "));
		assertTrue(received, received.endsWith("-> 0"));
	}

	@Test
	public void insertingTheSelectionIntoTheRassegna() {
		NotiziaListActivity list = NewsClient.open(15);
		list.findViewById(R.id.btninviarassegna).performClick();
		// The toast appears even with nothing selected; the empty-selection alert only comes after
		// the wait.
		assertEquals("Recupero informazioni sulle sezioni", ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor(() -> "Selezionare almeno una notizia da inserire in rassegna".equals(latestAlertMessage()));

		select(list, 0, 1);
		list.findViewById(R.id.btninviarassegna).performClick();
		TestSupport.waitFor(() -> "Invia in rassegna".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog rassegna = ShadowAlertDialog.getLatestAlertDialog();
		Spinner sections = rassegna.findViewById(R.id.spinner1);
		// The spinner's position 1 holds the section that the recorded call names below.
		assertEquals("Economia e finanza", sections.getItemAtPosition(1));
		sections.setSelection(1);
		// the service cannot be reached
		server("wsbbnews.example:81");
		// With the server moved to port 81, inserting fails with an "Errore" alert. The rassegna
		// dialog can still be used: after the server is restored, the same button succeeds.
		rassegna.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "Errore".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals("Non è stato possibile inserire le news in rassegna, contattare l'assistenza.", latestAlertMessage());
		server("wsbbnews.example");
		rassegna.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "Successo".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals("Le notizie selezionate sono state inserite in rassegna", latestAlertMessage());
		// The ids are joined with commas, one after each id. The recorded call ends with its
		// result, true.
		assertEquals("InviaNewsInRassegna section=\"Economia e finanza\" news=1025,1024, token=$$$ -> true",
				last(StandIn.newsReceived()));

		server("wsbbnews.example:81");
		// With the server unreachable, even the list of sections can't be fetched, and the dialog
		// never opens.
		list.findViewById(R.id.btninviarassegna).performClick();
		TestSupport.waitFor(() -> "Non è stato possibile scaricare la lista delle sezioni".equals(latestAlertMessage()));
	}

	// A user without lists of several addresses adds nothing from that empty list
	@Test
	public void addingFromAnEmptyMailingListAddsNothing() {
		// These credentials log in as a different user, and a single row is selected.
		NotiziaListActivity list = NewsClient.open("anna", "bianchi", 15);
		select(list, 0);
		list.findViewById(R.id.btninviamaillist).performClick();
		TestSupport.waitFor(() -> "Invio Mail".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
		// Both buttons act on a list that has no entries, so tag group 1 ends holding only "Anna
		// Bianchi".
		mail.findViewById(R.id.btnadd1).performClick();
		mail.findViewById(R.id.btnadd4).performClick();
		assertArrayEquals(new String[] {"Anna Bianchi"}, ((TagGroup) mail.findViewById(R.id.tag_group1)).getTags());
	}

	// When the news text cannot be fetched, the news is not selected and the user is told
	@Test
	public void checkingARowWhoseTextFailsSelectsNothing() {
		NotiziaListActivity list = NewsClient.open(15);
		// The server is broken only after the list has loaded, so only the fetch of the news text
		// fails.
		server("wsbbnews.example:81");
		CheckBox check = row(list, 0).findViewById(R.id.ckSelected);
		check.performClick();
		// The wait ends when the progress dialog is gone. After it the box has been unticked again
		// and the selection is still empty.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(OrazioController.getIstance().getListaSelezionate().isEmpty());
		assertFalse(check.isChecked());
		assertEquals("Errore nello scaricamento della notizia", ShadowToast.getTextOfLatestToast());
	}

	static android.view.View row(NotiziaListActivity list, int position) {
		ListView rows = list.findViewById(R.id.notizia_list);
		// getChildAt counts only the child views currently laid out, so the adapter position is
		// shifted by the first visible one. A position outside the visible rows gives null.
		return rows.getChildAt(position - rows.getFirstVisiblePosition());
	}

	/** Checks the rows' boxes, each waiting for its news text to come. */
	static void select(NotiziaListActivity list, int... positions) {
		// The size is read before each click and exactly one more news is waited for, so the rows
		// are selected one at a time, in the order given.
		List<Notizia> selected = OrazioController.getIstance().getListaSelezionate();
		for (int position : positions) {
			int before = selected.size();
			((CheckBox) row(list, position).findViewById(R.id.ckSelected)).performClick();
			TestSupport.waitFor(() -> selected.size() == before + 1);
		}
	}

	static String latestAlertMessage() {
		// The main looper is idled first, so an alert posted there is already shown when it is
		// read. With no alert or no message the result is null, which callers compare with
		// "x".equals(...) without throwing.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence message = alert == null ? null : shadowOf(alert).getMessage();
		return message == null ? null : message.toString();
	}

	/** Points the app at another news server (the stand-in listens on port 80 only). */
	static void server(String address) {
		// commit() writes synchronously, so the next request made by the app already reads the new
		// address.
		RuntimeEnvironment.getApplication().getSharedPreferences("EvdeDex", Context.MODE_PRIVATE).edit()
				.putString("server", address).commit();
	}

	static String last(List<String> lines) {
		// Gives the last recorded line, or "" when nothing was recorded.
		return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
	}
}
