/*
 * Requests pass through puoiRichiedere, which checks the connection, allows only one request at a
 * time, clears errore and sets the service URL. Answers come back through the IWsdl2CodeEvents
 * callbacks and are routed in Wsdl2CodeFinished by method name. A successful save or delete closes
 * the dialog, drops the controller's cached filters and reloads the list. Failures and unread
 * details are reported from a runnable posted in Wsdl2CodeEndedRequest. The cached filter list and
 * the current automatism id are shared with OrazioController.
 */
package evdedex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lormeNo.IWsdl2CodeEvents;
import lormeNo.lormeNo_2;

import com.obtalin.senastampa.R;

import java.util.ArrayList;
import java.util.List;

// Editor of the user's automatisms (saved filters): list, add, edit, delete.
// It has its own lormeNo_2, so the handler of oc.lormeno (NotiziaListActivity) is left alone.
public class GestioneAutomatismiFragment extends Fragment implements IWsdl2CodeEvents {

	/**
	 * Shared singleton that supplies the server address, user id and online state, and holds the
	 * cached filter list and current automatism id that this fragment changes.
	 */
	OrazioController oc = OrazioController.getIstance();
	/**
	 * Created in onCreateView with this fragment as its listener; puoiRichiedere resets its url
	 * before each request.
	 */
	lormeNo_2 lormeno;

	/**
	 * Backing list of the ArrayAdapter, so adapter.clear and addAll change it too, and click
	 * positions index it directly.
	 */
	List<Automatismo> filtri = new ArrayList<Automatismo>();
	FiltriAdapter adapter;
	ListView lista;
	ProgressBar progress;
	TextView nessunFiltro;
	/**
	 * Last editor dialog shown; kept so that a confirmed change or onDestroyView can dismiss it.
	 */
	AlertDialog dialogFiltro;

	/**
	 * True from puoiRichiedere until Wsdl2CodeEndedRequest, or reset at once if starting a call
	 * throws; while it is true, new requests are refused with a toast.
	 */
	boolean richiestaInCorso = false;
	// id asked with AutomatismiDesc, until its answer comes
	String filtroRichiesto;
	// id sent with AutomatismiDel
	String filtroEliminato;
	// set on the worker thread by Wsdl2CodeFinishedWithException
	volatile boolean errore = false;

	public GestioneAutomatismiFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_gestione_automatismi, container, false);
		getActivity().setTitle("Gestione automatismi");

		progress = (ProgressBar) rootView.findViewById(R.id.progressFiltri);
		nessunFiltro = (TextView) rootView.findViewById(R.id.txtNessunFiltro);
		lista = (ListView) rootView.findViewById(R.id.listaFiltri);
		adapter = new FiltriAdapter(getActivity(), R.layout.filtro_row, filtri);
		lista.setAdapter(adapter);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				apriFiltro(filtri.get(position));
			}
		});

		Button aggiungi = (Button) rootView.findViewById(R.id.btnAggiungiFiltro);
		aggiungi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mostraDialogFiltro(null);
			}
		});

		// Built before caricaFiltri, whose gate sets its url; each view creation gets a new
		// instance and reloads the list.
		lormeno = new lormeNo_2(this);
		caricaFiltri();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		if (dialogFiltro != null)
			dialogFiltro.dismiss();
		super.onDestroyView();
	}

	// ---- requests ----

	private boolean puoiRichiedere() {
		// The online check comes first, so being offline shows the alert even while a request is
		// still running.
		if (!oc.isOnline()) {
			avviso("Nessuna connessione rilevata, prego verificare");
			return false;
		}
		if (richiestaInCorso) {
			Toast.makeText(getActivity(), "Una richiesta gia' effettuata, attendere.",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		richiestaInCorso = true;
		errore = false;
		// Rebuilt from the controller each time, so a changed server address applies to the next
		// request.
		lormeno.url = "http://" + oc.getServerAddress() + "/bbnewsws/bbws.asmx?WSDL";
		return true;
	}

	private void caricaFiltri() {
		if (!puoiRichiedere())
			return;
		try {
			// The answer comes back as "Automatismi" with the list; if starting the call throws,
			// the flag is reset so the user can try again.
			lormeno.AutomatismiAsync(oc.getIdUser());
		} catch (Exception e) {
			richiestaInCorso = false;
			e.printStackTrace();
		}
	}

	// the details (search strings, email) are read with AutomatismiDesc, which
	// writes them into the matching filter of the controller's list
	private void apriFiltro(Automatismo automatismo) {
		if (!puoiRichiedere())
			return;
		// When the controller has no list, it is seeded with a copy of the shown filters, which
		// Wsdl2CodeFinished searches first for the opened id.
		if (oc.getListaFiltri() == null)
			oc.setListaFiltri(new ArrayList<Automatismo>(filtri));
		try {
			// Set before the call. Wsdl2CodeFinished clears it when the id is found; otherwise the
			// posted check in Wsdl2CodeEndedRequest reports that the details could not be read.
			filtroRichiesto = automatismo.getId_filtro();
			lormeno.AutomatismiDescAsync(automatismo.getId_filtro());
		} catch (Exception e) {
			richiestaInCorso = false;
			filtroRichiesto = null;
			e.printStackTrace();
		}
	}

	private void salvaFiltro(Automatismo automatismo, String descrizione, String ricerca,
			String or1, String or2, String not, boolean email) {
		if (!puoiRichiedere())
			return;
		try {
			// Null means the dialog was opened with the add button, so a new filter is inserted;
			// otherwise the existing id is updated. Both answers are a Boolean.
			if (automatismo == null)
				lormeno.AutomatismiInsAsync(oc.getIdUser(), descrizione, ricerca, or1, or2, not, email);
			else
				lormeno.AutomatismiUpdAsync(oc.getIdUser(), automatismo.getId_filtro(),
						descrizione, ricerca, or1, or2, not, email);
		} catch (Exception e) {
			richiestaInCorso = false;
			e.printStackTrace();
		}
	}

	private void eliminaFiltro(final Automatismo automatismo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Attenzione");
		builder.setMessage("Eliminare l'automatismo '" + automatismo.getDescrizione() + "'?");
		builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The gate runs only on confirmation, so answering "No" sends nothing and leaves
				// the editor open.
				if (!puoiRichiedere())
					return;
				try {
					// Kept so that a successful answer can clear AutomatismoCorrente when it still
					// points to this filter.
					filtroEliminato = automatismo.getId_filtro();
					lormeno.AutomatismiDelAsync(oc.getIdUser(), automatismo.getId_filtro());
				} catch (Exception e) {
					richiestaInCorso = false;
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("No", null);
		builder.show();
	}

	// ---- editor dialog: automatismo null = new filter ----

	private void mostraDialogFiltro(final Automatismo automatismo) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_automatismo, null);
		final EditText descrizione = (EditText) view.findViewById(R.id.autoDescrizione);
		final EditText ricerca = (EditText) view.findViewById(R.id.autoRicerca);
		final EditText or1 = (EditText) view.findViewById(R.id.autoOr1);
		final EditText or2 = (EditText) view.findViewById(R.id.autoOr2);
		final EditText not = (EditText) view.findViewById(R.id.autoNot);
		final CheckBox email = (CheckBox) view.findViewById(R.id.autoEmail);

		if (automatismo != null) {
			descrizione.setText(automatismo.getDescrizione());
			ricerca.setText(automatismo.getStringaricerca());
			or1.setText(automatismo.getStringaor1());
			or2.setText(automatismo.getStringaor2());
			not.setText(automatismo.getStringanot());
			email.setChecked(Boolean.parseBoolean(automatismo.getEmail()));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(automatismo == null ? "Nuovo automatismo" : "Modifica automatismo");
		builder.setView(view);
		// Null listeners here, with the real ones attached after show(): the stock handlers would
		// close the dialog on any tap, and getButton returns the buttons only once the dialog is
		// shown.
		builder.setPositiveButton("Salva", null);
		if (automatismo != null)
			builder.setNeutralButton("Elimina", null);
		builder.setNegativeButton("Annulla", null);
		dialogFiltro = builder.create();
		dialogFiltro.show();

		// the dialog stays open until the service confirms
		dialogFiltro.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the description is required; the other fields may be empty and are sent
				// trimmed.
				if (descrizione.getText().toString().trim().length() == 0) {
					descrizione.setError("Inserire una descrizione");
					return;
				}
				salvaFiltro(automatismo, descrizione.getText().toString().trim(),
						ricerca.getText().toString().trim(), or1.getText().toString().trim(),
						or2.getText().toString().trim(), not.getText().toString().trim(),
						email.isChecked());
			}
		});
		if (automatismo != null) {
			dialogFiltro.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					eliminaFiltro(automatismo);
				}
			});
		}
	}

	private void avviso(String messaggio) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(messaggio);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	// after a change: the controller's cached filters are dropped (the Automatismi
	// list of NotiziaListActivity asks for them again) and the list is reloaded
	private void modificaRiuscita(String messaggio) {
		if (dialogFiltro != null)
			dialogFiltro.dismiss();
		Toast.makeText(getActivity(), messaggio, Toast.LENGTH_SHORT).show();
		// The reload's Automatismi answer stores the fresh list in the controller again.
		oc.setListaFiltri(null);
		// This reload gets past the busy check because Wsdl2CodeEndedRequest has already cleared
		// richiestaInCorso before this answer is delivered.
		caricaFiltri();
	}

	// ---- IWsdl2CodeEvents ----

	@Override
	public void Wsdl2CodeStartedRequest() {
		// Callbacks can arrive after the fragment has been detached, when the views may no longer
		// be usable.
		if (isAdded())
			progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void Wsdl2CodeEndedRequest() {
		// Cleared before the isAdded check, so the gate reopens even when the view is gone.
		richiestaInCorso = false;
		if (!isAdded())
			return;
		progress.setVisibility(View.GONE);
		// Wsdl2CodeFinished, if any, runs right after this: report afterwards
		lista.post(new Runnable() {
			@Override
			public void run() {
				if (!isAdded())
					return;
				// Example: a details call that throws sets errore, so the generic error is shown
				// and filtroRichiesto is cleared; a details answer whose id matches no filter
				// leaves filtroRichiesto set and shows the details alert instead.
				if (errore) {
					errore = false;
					filtroRichiesto = null;
					avviso("Errore nella richiesta del servizio, riprovare.");
				} else if (filtroRichiesto != null) {
					filtroRichiesto = null;
					avviso("Impossibile leggere i dettagli dell'automatismo");
				}
			}
		});
	}

	@Override
	public void Wsdl2CodeFinishedWithException(Exception ex) {
		// worker thread: no UI here
		errore = true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void Wsdl2CodeFinished(String methodName, Object Data) {
		// Answers for a detached fragment are dropped, including a list that would have refreshed
		// the controller's cache.
		if (!isAdded())
			return;

		if (methodName.equals("Automatismi")) {
			List<Automatismo> automatismi = (List<Automatismo>) Data;
			// The fresh list becomes the controller's cache, which other screens read.
			oc.setListaFiltri(automatismi);
			adapter.clear();
			adapter.addAll(automatismi);
			adapter.notifyDataSetChanged();
			nessunFiltro.setVisibility(automatismi.size() == 0 ? View.VISIBLE : View.GONE);

		} else if (methodName.equals("AutomatismiDesc")) {
			String id = (String) Data;
			// AutomatismiDesc filled in the filter of the controller's list
			List<Automatismo> letti = oc.getListaFiltri() != null ? oc.getListaFiltri() : filtri;
			for (Automatismo automatismo : letti) {
				if (automatismo.getId_filtro().equals(id)) {
					filtroRichiesto = null;
					mostraDialogFiltro(automatismo);
					return;
				}
			}

		} else if (methodName.equals("AutomatismiIns") || methodName.equals("AutomatismiUpd")) {
			// A false result is reported only when no exception was flagged, because errore
			// already leads to the generic alert.
			if ((Boolean) Data)
				modificaRiuscita("Automatismo salvato");
			else if (!errore)
				avviso("Non e' stato possibile salvare l'automatismo");

		} else if (methodName.equals("AutomatismiDel")) {
			// Only a confirmed deletion clears the current automatism and reloads; a false answer
			// leaves both unchanged.
			if ((Boolean) Data) {
				// the deleted filter can no longer be the one shown in the Automatismi list
				if (filtroEliminato != null && filtroEliminato.equals(oc.AutomatismoCorrente))
					oc.AutomatismoCorrente = "";
				modificaRiuscita("Automatismo eliminato");
			} else if (!errore)
				avviso("Non e' stato possibile eliminare l'automatismo");
		}
	}
}
