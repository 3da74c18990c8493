/*
 * Lists the dispatches held by OrazioController, inflating one row per item into
 * lanci_contenitore, or a single placeholder text when there are none. Each row gets a title built
 * by titoloLancio from the source's description, the title and the highlight words, sized by the
 * controller's font size, and a body rendered as HTML.
 */
package evdedex;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtalin.senastampa.R;

import java.util.ArrayList;
import java.util.List;

// The dispatches ("lanci") of a news item with their texts, one after the other.
// DetailNewsViewPager hands them over through OrazioController.setListaLanci.
public class LanciDetailActivity extends AppCompatActivity {

	/**
	 * Shared singleton: the dispatches, sources, font size and highlight colour are all read from
	 * it, so they must be set before this activity starts.
	 */
	OrazioController oc = OrazioController.getIstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lanci_detail);
		setTitle("Lanci della notizia");
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources()
					.getColor(R.color.colorPrimaryDark)));
		}

		LinearLayout contenitore = (LinearLayout) findViewById(R.id.lanci_contenitore);
		LayoutInflater inflater = LayoutInflater.from(this);
		List<Notizia> lanci = oc.getListaLanci();

		// Returns before the font size is parsed, so an empty list needs no font setting.
		if (lanci == null || lanci.size() == 0) {
			TextView vuoto = new TextView(this);
			vuoto.setText("Nessun lancio da visualizzare");
			contenitore.addView(vuoto);
			return;
		}

		// The font size is held as text, and Integer.valueOf throws if it is not a whole number;
		// only the titles use it.
		int fontSize = Integer.valueOf(oc.getFontSize());
		for (Notizia lancio : lanci) {
			View riga = inflater.inflate(R.layout.lanci_detail_row, contenitore, false);
			TextView titolo = (TextView) riga.findViewById(R.id.lancio_titolo);
			TextView testo = (TextView) riga.findViewById(R.id.lancio_testo);

			titolo.setText(titoloLancio(lancio));
			titolo.setTextSize(fontSize);

			String testoLancio = lancio.getTestoNotizia();
			if (testoLancio == null || testoLancio.equals(""))
				testoLancio = "[Testo non disponibile]";
			testo.setText(Html.fromHtml(testoLancio));

			contenitore.addView(riga);
		}
	}

	// "<source> - <title>", with the <WORD> markers shown as highlighted words
	private CharSequence titoloLancio(Notizia lancio) {
		String titolo = lancio.getTitolo() == null ? "" : lancio.getTitolo();
		String fonte = "";
		// Every source is scanned, and the last one whose code matches wins; with no match the
		// title stays unprefixed, so a source described as Agenzia turns Titolo into Agenzia -
		// Titolo.
		if (oc.getListaFonti() != null) {
			for (Fonte f : oc.getListaFonti()) {
				if (f.getCodice() != null && f.getCodice().equals(lancio.getCodFonte()))
					fonte = f.getDescrizione();
			}
		}
		if (!fonte.equals(""))
			titolo = fonte + " - " + titolo;

		if (lancio.getEvidenzia() == null)
			return titolo;
		// an empty word ("<>") would never end the highlighting loop
		List<String> parole = new ArrayList<String>();
		for (String parola : lancio.getEvidenzia()) {
			if (parola == null || parola.trim().equals(""))
				continue;
			// Only the upper-case marker is replaced: with the word roma, <ROMA> oggi becomes ROMA
			// oggi.
			titolo = titolo.replace("<" + parola.toUpperCase() + ">", parola.toUpperCase());
			parole.add(parola);
		}
		return oc.changeTextinView(titolo, parole.toArray(new String[parole.size()]),
				oc.getColoreEvidenza());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
