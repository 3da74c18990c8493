/*
 * Holds the app-wide state of a news-list client in one lazily created instance: cached lists of
 * Notizia, the name of the list on screen, the last search's parameters, selection flags, and a
 * shared lormeNo_2 web-service client. Most accessors read or write the private SharedPreferences
 * file named by MY_PREFERENCES, so setContext must run before them or they fail on a null context.
 * Each remote request first rebuilds lormeno.url from the stored server address and then starts an
 * async call. Results arrive through the IWsdl2CodeEvents handler passed to setEventHandler, so
 * that call must come before any request made through lormeno. The value of NomeListaCorrente
 * decides which cached list the selection helpers read and change.
 */
package evdedex;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.Toast;

import lormeNo.IWsdl2CodeEvents;
import lormeNo.lormeNo_2;

import com.obtalin.senastampa.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The constructor is private, so the one instance is reached only through getIstance; every caller
 * shares the fields below.
 */
public class OrazioController {

	
	public static boolean security;
	
	public boolean newListRequested = false;
	public boolean fromNotification = false;
	
	private int activityCounter = 0;
	
	public static final String COLORESTATUS = "COLORESTATUS";
	public static final String COLOREAGENZIA = "COLOREAGENZIA";
	public static final String COLOREEVIDENZA = "CE";
	public static final String THEME = "TEMA";
	public static final String COLOREORA = "COLOREORA";
	public static final String COLORENOMELISTA = "COLORENOMELISTA";
	public static final String FONTSIZE = "FONTSIZE";
	private static final String FONTSIZEWEB = "FONTSIZEWEB";
	public static final String VISTITOLOMAIL = "visttitolomail";
	public static final String SERVER = "server";
	/**
	 * Name of the private preferences file used by nearly every getter and setter here; the Autom
	 * list is the exception and goes to the default preferences instead.
	 */
	public static final String MY_PREFERENCES = "EvdeDex";

	private static final String NEWSPERPAGINA = "newsperpagina";
	private static final String INTERVALLO = "intervallo";
	/**
	 * Preference keys for the stored credentials; they are not final, so reassigning one changes
	 * the key used by every reader and writer of that value.
	 */
	public static String USERNAME = "username";
	public static String PASSWORD = "password";
	public static final String USERID = "userid";
	/**
	 * Parameters of the most recent search, kept so that RefreshSearch can send the same request
	 * again.
	 */
	private String lastTextSearch;
	private String lastDateFromSearch;
	private String lastDateToSearch;
	private int lastNewsForPageSearch;
	private int lastPageNumberSearch;
	private int totalCountLastSearch = 0;
	private boolean notificationsent = false;
	private boolean TwoPanel;
	/**
	 * RefreshSearch sets this to 1, and requestAlreadyDone treats any non-zero value as a request
	 * still pending.
	 */
	public int requested;

	private String TitoloNotiziaCorrente;
	private String TestoNotiziaCorrente;

	private String CodiceFonteNotiziaSelezionata;

	/**
	 * Shared client built on the first setEventHandler call; each request method reassigns its url
	 * before calling it.
	 */
	public lormeNo_2 lormeno;

	private Context context = null;
	private boolean CanRenderAutomatismiList = false;
	/**
	 * Starts on DIRETTA; isDiretta, isAutomatismi and isSearch compare it with equals, so stored
	 * names must match those constants exactly.
	 */
	private String NomeListaCorrente = DIRETTA;
	private Notizia notiziaNonInLista = new Notizia();
	public boolean refresh = false;

	private List<Notizia> ListaCorrente;
	private int currentPage = 1;
	public String AutomatismoCorrente = "";
	public String CategoriaCorrente = "";
	/**
	 * Sent as the fonti argument when RefreshSearch repeats the last search.
	 */
	public String Selezione;
	public String SelezioneCategorie = "";
	public String REQUEST;
	public static String SegnalinoDiretta = "";
	public static String SegnalinoAutomatismi = "";
	public static Boolean SegnalinoAttivo=false;
	public static final String AUTOMATISMI = "Automatismi";
	public static String DIRETTA = "Diretta";
	public static final String SEARCH = "Ricerca";
	private List<Automatismo> listaFiltri;
	private List<Categoria> listaCategorie;
	/**
	 * Per-view caches that the selection helpers pick between using NomeListaCorrente; each stays
	 * null until its setter is called.
	 */
	private List<Notizia> ListaDiretta;
	private List<Notizia> ListaRicerca;
	private List<Notizia> ListaAutomatismi;

	private String parolericerca;

	/**
	 * Starts empty, and initListaSelezionate replaces it with a new empty list instead of clearing
	 * it, so references taken earlier keep the old contents.
	 */
	private List<Notizia> ListaSelezionate = new ArrayList<Notizia>();


	private List<String> EvidenzeNotiziaSelezionata;
	private List<Fonte> listaFonti = null;
	private List<Notizia> listaLanci = null;

	// lock for request
	public boolean lock;
	/**
	 * Declared volatile so the double-checked creation in getIstance hands other threads a fully
	 * built instance.
	 */
	private static volatile OrazioController istance;

	public String password;
	public String username;
	public String server;

	private OrazioController() {
	}

	public static OrazioController getIstance() {
		if (istance == null) {
			// uso un synchronized adesso perche' cosi' non eseguo
			// costantemente questo blocco ;)

			synchronized (OrazioController.class) {
				// The second check inside the lock stops two threads that both saw null outside it
				// from each creating an instance.
				if (istance == null) {
					istance = new OrazioController();
				}
			}
		}
		return istance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * The client is created only on the first call; later calls just attach the new handler and
	 * reset the url, so the handler from the most recent call is the one attached.
	 */
	public void setEventHandler(IWsdl2CodeEvents eventHandler) {
		if (this.lormeno == null) {
			this.lormeno = new lormeNo_2(eventHandler,
					"http://203.0.113.10/bbnewsws/bbws.asmx");
		}
		this.lormeno.eventHandler = eventHandler;
		this.lormeno.url = "http://203.0.113.10/bbnewsws/bbws.asmx";
	}

	public void initListaSelezionate() {
		this.ListaSelezionate = new ArrayList<Notizia>();
	}

	/**
	 * Writes the logged-out state: USERID "-1" and empty username and password, exactly the values
	 * checkCredentials reports as false.
	 */
	public void restoreDefaultPreferences() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();

		Ed.putString(USERID, "-1");
		Ed.putString(USERNAME, "");
		Ed.putString(PASSWORD, "");
		Ed.putString(SERVER, "203.0.113.10");

		Ed.commit();
	}

	/**
	 * Saves the username, password and server that ValidateUser cached on this instance, so it is
	 * meant to run after ValidateUser; before that call those fields are still null.
	 */
	public void loginSuccessful(String id) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();

		Ed.putString(USERID, id);
		Ed.putString(USERNAME, this.username);
		Ed.putString(PASSWORD, this.password);
		Ed.putString(SERVER, this.server);

		Ed.commit();
	}

	public int getTheme() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		String tema = sp.getString(THEME, "Obtalin");
		return R.style.AppTheme;
	}

	public void setTheme(String tema) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();
		Ed.putString(THEME, tema);
		Ed.commit();
	}

	public String getThemeString() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		return sp.getString(THEME, "Obtalin");
	}

	/**
	 * The endpoint is switched to the given server before the call. The credentials are cached
	 * only after ValidateUserAsync returns without throwing, so a call that throws leaves the
	 * earlier values in place.
	 */
	public void ValidateUser(String username, String password, String server)
			throws Exception {
		this.lormeno.url = "https://" + server + "/bbnewsws/bbws.asmx?WSDL";
		this.lormeno.ValidateUserAsync(username, password);

		this.username = username;
		this.password = password;
		this.server = server;
	}

	/**
	 * The endpoint is rebuilt from the stored server address on every call, so a server saved with
	 * saveServer applies from the next request on.
	 */
	public void RetriveTitlesFilteredNewsAsync(int idUser, int pageNumber,
			int newsForPage, String text, String dateFrom, String dateTo)
			throws Exception {
		this.lormeno.url = "http://" + getServerAddress()
				+ "/bbnewsws/bbws.asmx?WSDL";
		this.lormeno.RetriveTitlesFilteredNewsAsync(idUser, pageNumber,
				newsForPage, text, dateFrom, dateTo);
	}

	public void RetriveAdvancedTitlesTextFilteredNewsAsync(int idUser,
			int pageNumber, int newsForPage, String text, String dateFrom,
			String dateTo, String fonti)
			throws Exception {
		this.lormeno.url = "http://" + getServerAddress()
				+ "/bbnewsws/bbws.asmx?WSDL";
		this.lormeno.RetriveAdvancedTitlesFilteredNewsAsync(
				idUser, pageNumber, newsForPage, text, dateFrom, dateTo, fonti);
	}

	/**
	 * Shows a short toast and returns true while requested is non-zero; the caller is expected to
	 * skip its own request in that case.
	 */
	public boolean requestAlreadyDone() {
		if (this.requested != 0) {
			Toast.makeText(context, "Una richiesta gia' effettuata, attendere.",
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	public void RetriveTitlesNews(int idUser, int pages, int newsForPage)
			throws Exception {
		this.lormeno.url = "http://" + getServerAddress()
				+ "/bbnewsws/bbws.asmx?WSDL";
		this.lormeno.RetriveTitlesNewsAsync(idUser, pages, newsForPage);
	}

	public String getServerAddress() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		return sp.getString(SERVER, "wsbbnews.example");
	}

	/**
	 * When no size is stored the default "18" is returned, and any value equal to "18" is also
	 * written back, so the key exists after the first read.
	 */
	public String getFontSize() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		String str = sp.getString(FONTSIZE, "18");
		if (str.equals("18"))
			saveFontSize(str);
		return str;
	}

	public void saveFontSizeWeb(String fontsize) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();
		Ed.putString(FONTSIZEWEB, fontsize);
		Ed.commit();
	}

	public String getFontSizeWeb() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		String str = sp.getString(FONTSIZEWEB, "18");
		if (str.equals("18"))
			saveFontSizeWeb(str);
		return str;
	}

	public void saveFontSize(String fontsize) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();
		Ed.putString(FONTSIZE, fontsize);
		Ed.commit();
	}

	public boolean getVisualizzaTitoloMail() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		return sp.getBoolean("VISTITOLOMAIL", false);
	}

	public void setVisualizzaTitoloMail(boolean temp) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();
		Ed.putBoolean("VISTITOLOMAIL", temp);
		Ed.commit();
	}

	public String getUsername() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		return sp.getString(USERNAME, "");
	}

	public String getIntervallo() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		return sp.getString(INTERVALLO, "5");
	}

	public String getPassword() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		return sp.getString(PASSWORD, "");
	}

	public String getMittente() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		return sp.getString("Mittente", null);
	}

	public void setMittente(String sender) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();

		Ed.putString("Mittente", sender);

		Ed.commit();
	}

	/**
	 * The id is stored as a string. Integer.parseInt throws NumberFormatException if a non-numeric
	 * id was saved through setIdUser or loginSuccessful; the default "-1" means no user, the value
	 * downloadListaFonti checks for.
	 */
	public int getIdUser() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		String id = sp.getString(USERID, "-1");

		return Integer.parseInt(id);
	}

	public void saveUsername(String username) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();

		Ed.putString(USERNAME, username);

		Ed.commit();
	}

	public void setIdUser(String id) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();

		Ed.putString(USERID, id);

		Ed.commit();
	}

	public void savePassword(String password) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();

		Ed.putString(PASSWORD, password);

		Ed.commit();
	}

	public void setIntervallo(String interv) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();

		Ed.putString(INTERVALLO, interv);

		Ed.commit();
	}

	public void saveServer(String server) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();

		Ed.putString(SERVER, server);

		Ed.commit();
	}

	/**
	 * All three values must be set. For example, username "a" and password "b" with USERID still
	 * "-1" after restoreDefaultPreferences gives false.
	 */
	public boolean checkCredentials() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		String username = sp.getString(USERNAME, "");
		String password = sp.getString(PASSWORD, "");
		String userid = sp.getString(USERID, "-1");

		if (username.equals("") || password.equals("") || userid.equals("-1")) {
			return false;
		} else
			return true;
	}

	/**
	 * When no list is set, a new empty list is returned each time, so items added to it are not
	 * kept; the selection helpers then find nothing in it.
	 */
	public List<Notizia> getListaAutomatismi() {
		if (this.ListaAutomatismi != null) {
			return this.ListaAutomatismi;
		} else {
			return new ArrayList<Notizia>();
		}
	}

	public void setListaAutomatismi(List<Notizia> listaautomatismi) {
		this.ListaAutomatismi = listaautomatismi;
	}

	public void RetriveBody(String idNews) throws Exception {

		this.lormeno.url = "http://" + getServerAddress()
				+ "/bbnewsws/bbws.asmx?WSDL";
		this.lormeno.RetriveBodyNewsAsync(getIdUser(), idNews);
	}

	/**
	 * Highlights every upper-case occurrence of each word with a colour span and a bold span. Only
	 * the word is upper-cased, not testo, so lower-case text in testo is not matched. Example:
	 * testo "ROMA E ROMA", parole {"roma"}: indexOf from 0 gives 0, end 4, next search from 4;
	 * indexOf gives 7, end 11; then -1 ends the loop.
	 */
	public Spannable changeTextinView(String testo, String[] parole,
			int colorStatus) {
		Spannable result = new SpannableString(testo);

		if (parole != null) {
			for (int w = 0; w < parole.length; w++) {
				boolean found = false;
				int index = 0;
				do {
					int start = testo.indexOf(parole[w].toUpperCase(), index);
					int end = start + parole[w].length();

					// New span objects are made for each match because setting a span object that
					// is already attached moves it instead of adding a second one.
					ForegroundColorSpan fcs = new ForegroundColorSpan(
							colorStatus);
					StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);

					if (start >= 0) {
						result.setSpan(fcs, start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						result.setSpan(bss, start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Searching again from end rather than start stops the same match from
						// being found over and over.
						index = end;
						found = true;
					} else {
						found = false;
					}

				} while (found);

			}
		}
		return result;
	}

	public String getNomeListaCorrente() {
		return NomeListaCorrente;
	}

	public void setNomeListaCorrente(String nomeListaCorrente) {
		NomeListaCorrente = nomeListaCorrente;
	}

	/**
	 * Throws NullPointerException if setNomeListaCorrente was given null, as do isAutomatismi and
	 * isSearch.
	 */
	public boolean isDiretta() {
		if (this.getNomeListaCorrente().equals(DIRETTA)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isAutomatismi() {
		if (this.getNomeListaCorrente().equals(AUTOMATISMI)) {
			return true;
		} else {
			return false;
		}

	}

	public boolean isSearch() {
		if (this.getNomeListaCorrente().equals(SEARCH)) {
			return true;
		} else {
			return false;
		}

	}

	public List<Notizia> getListaDiretta() {
		return ListaDiretta;
	}

	public void setListaDiretta(List<Notizia> listaDiretta) {
		ListaDiretta = listaDiretta;
	}

	public String getTitoloNotiziaCorrente() {
		return TitoloNotiziaCorrente;
	}

	public void setTitoloNotiziaCorrente(String titoloNotiziaCorrente) {
		TitoloNotiziaCorrente = titoloNotiziaCorrente;
	}

	public String getTestoNotiziaCorrente() {
		return TestoNotiziaCorrente;
	}

	public void setTestoNotiziaCorrente(String testoNotiziaCorrente) {
		TestoNotiziaCorrente = testoNotiziaCorrente;
	}

	/**
	 * The dialog can't be cancelled with back, and the OK listener is empty, so pressing OK only
	 * closes it.
	 */
	public void messageAlert(String alertMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(alertMessage)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public List<Notizia> getListaSelezionate() {
		return this.ListaSelezionate;
	}

	public void setListaSelezionate(List<Notizia> listaSelezionate) {
		ListaSelezionate = listaSelezionate;
	}

	public void setCurrentPage(int i) {
		currentPage = i;
	}

	/**
	 * Stored with putInt, not as a string like most other settings here, so it must be read with
	 * getInt; the default is 15.
	 */
	public int getCurrentNewsperpage() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		return sp.getInt(NEWSPERPAGINA, 15);
	}

	public void setCurrentNewsperpage(int newsperpage) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();
		Ed.putInt(NEWSPERPAGINA, newsperpage);
		Ed.commit();
	}

	public void setColoreEvidenza(int color) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();
		Ed.putString(COLOREEVIDENZA, String.valueOf(color));
		Ed.commit();
	}

	public void setAttivaNotifiche(boolean temp) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();
		Ed.putBoolean("NOTIFICHE", temp);
		Ed.commit();
	}

	public boolean getAttivaNotifiche() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		return sp.getBoolean("NOTIFICHE", false);
	}

	public boolean getVisualizzaDescAutomatismo() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		return sp.getBoolean("DESCAUTO", true);
	}

	public void setVisualizzaDescAutomatismo(boolean temp) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();
		Ed.putBoolean("DESCAUTO", temp);
		Ed.commit();
	}

	public void setVisualizzaTitolo(boolean temp) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();
		Ed.putBoolean("VISUALIZZATITOLO", temp);
		Ed.commit();
	}

	public boolean getVisualizzaTitolo() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		return sp.getBoolean("VISUALIZZATITOLO", true);
	}

	public void setAttivaNotificheAudio(boolean temp) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();
		Ed.putBoolean("NOTIFICHEAUDIO", temp);
		Ed.commit();
	}

	public boolean getAttivaNotificheAudio() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		return sp.getBoolean("NOTIFICHEAUDIO", false);
	}

	/**
	 * The colour is stored as the decimal string of its ARGB int. The default
	 * parseColor("#FFDC143C") is 0xFFDC143C, the signed int -2354116, so the string "-2354116"
	 * parses back to the same colour.
	 */
	public int getColoreEvidenza() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		int red = Color.parseColor("#FFDC143C");
		return Integer.parseInt(sp.getString(COLOREEVIDENZA,
				String.valueOf(red)));
	}

	/**
	 * Clears the flag together with the notifications, so the next getNotificationSent returns
	 * false until notificationSent is called again.
	 */
	public void cancelNotifications() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		this.notificationsent = false;
	}

	public void decActivityCounter() {
		activityCounter--;
	}

	public void notificationSent() {
		notificationsent = true;
	}

	public boolean getNotificationSent() {
		return this.notificationsent;
	}

	public int getTotalCountLastSearch() {
		return totalCountLastSearch;
	}

	public void setTotalCountLastSearch(int totalCountLastSearch) {
		this.totalCountLastSearch = totalCountLastSearch;
	}

	public List<Notizia> getListaRicerca() {
		return ListaRicerca;
	}

	public void setListaRicerca(List<Notizia> listaRicerca) {
		ListaRicerca = listaRicerca;
	}

	public int getLastNewsForPageSearch() {
		return lastNewsForPageSearch;
	}

	public void setLastNewsForPageSearch(int lastNewsForPageSearch) {
		this.lastNewsForPageSearch = lastNewsForPageSearch;
	}

	public int getLastPageNumberSearch() {
		return lastPageNumberSearch;
	}

	public void setLastPageNumberSearch(int lastPageNumberSearch) {
		this.lastPageNumberSearch = lastPageNumberSearch;
	}

	public String getLastTextSearch() {
		return lastTextSearch;
	}

	public void setLastTextSearch(String lastTextSearch) {
		this.lastTextSearch = lastTextSearch;
	}

	public String getLastDateFromSearch() {
		return lastDateFromSearch;
	}

	public void setLastDateFromSearch(String lastDateFromSearch) {
		this.lastDateFromSearch = lastDateFromSearch;
	}

	public String getLastDateToSearch() {
		return lastDateToSearch;
	}

	public void setLastDateToSearch(String lastDateToSearch) {
		this.lastDateToSearch = lastDateToSearch;
	}

	/**
	 * When offline, only the alert is shown and requested stays as it was. Otherwise requested is
	 * set before the call, so requestAlreadyDone already reports busy while the repeated search
	 * runs.
	 */
	public void RefreshSearch() throws Exception {
		if (!this.isOnline()) {
			messageAlert("Nessuna connessione rilevata, prego verificare");
			return;
		}
		requested = 1;
		RetriveAdvancedTitlesTextFilteredNewsAsync(getIdUser(),
				lastPageNumberSearch, lastNewsForPageSearch,
				lastTextSearch, lastDateFromSearch, lastDateToSearch,
				this.Selezione);
	}

	public void resetCurrentPage() {
		currentPage = 1;
	}

	public boolean isCanRenderAutomatismiList() {
		return CanRenderAutomatismiList;
	}

	public void setCanRenderAutomatismiList(boolean canRenderAutomatismiList) {
		CanRenderAutomatismiList = canRenderAutomatismiList;
	}

	/**
	 * An empty list is reported as null, so callers only have to test for null.
	 */
	public List<Automatismo> getListaFiltri() {
		if (listaFiltri == null)
			return null;
		else if (listaFiltri.size() == 0)
			return null;
		return listaFiltri;
	}

	public void setListaFiltri(List<Automatismo> listaFiltri) {
		this.listaFiltri = listaFiltri;
	}

	/**
	 * getActiveNetworkInfo returns null when there is no active network, which is treated as
	 * offline.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public String getParolericerca() {
		return parolericerca;
	}

	public void setParolericerca(String parolericerca) {
		this.parolericerca = parolericerca;
	}

	public void setRipetiNotifiche(boolean temp) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();
		Ed.putBoolean("RIPETINOTIFICHE", temp);
		Ed.commit();
	}

	public boolean getRipetiNotifiche() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		return sp.getBoolean("RIPETINOTIFICHE", false);
	}

	/**
	 * DIRETTA picks ListaDiretta and SEARCH picks ListaRicerca; any other name, AUTOMATISMI
	 * included, uses the automatismi list. An unknown id or a null list gives false.
	 */
	public boolean isSelectedNews(String IdNotizia) {
		List<Notizia> listaCorrente;
		if (isDiretta()) {
			listaCorrente = getListaDiretta();
		} else if (isSearch()) {
			listaCorrente = getListaRicerca();
		} else {
			listaCorrente = getListaAutomatismi();
		}
		if (listaCorrente != null)
			for (int i = 0; i < listaCorrente.size(); i++) {
				if (IdNotizia.equals(listaCorrente.get(i).getIdNews())) {
					return listaCorrente.get(i).isSelected();
				}
			}
		return false;
	}

	/**
	 * Unlike isSelectedNews, this assumes the chosen list is non-null. It stops at the first
	 * matching id, so if an id appears more than once, only its first item changes.
	 */
	public void deSelectNews(String IdNotizia) {
		List<Notizia> listaCorrente;
		if (isDiretta()) {
			listaCorrente = getListaDiretta();
		} else if (isSearch()) {
			listaCorrente = getListaRicerca();
		} else {
			listaCorrente = getListaAutomatismi();
		}
		for (int i = 0; i < listaCorrente.size(); i++) {
			if (IdNotizia.equals(listaCorrente.get(i).getIdNews())) {
				listaCorrente.get(i).setSelected(false);
				break;
			}
		}

	}

	/**
	 * Same list choice and first-match rule as deSelectNews, but sets the flag to true.
	 */
	public void selectNews(String IdNotizia) {
		List<Notizia> listaCorrente;
		if (isDiretta()) {
			listaCorrente = getListaDiretta();
		} else if (isSearch()) {
			listaCorrente = getListaRicerca();
		} else {
			listaCorrente = getListaAutomatismi();
		}
		for (int i = 0; i < listaCorrente.size(); i++) {
			if (IdNotizia.equals(listaCorrente.get(i).getIdNews())) {
				listaCorrente.get(i).setSelected(true);
				break;
			}
		}
	}

	public static final String AUTOMATISMI_LIST = "my.AutomatismiList";

	/**
	 * Joins each Autom's "id|Descrizione" form with the separator "-Automatismo-". Example: items
	 * "1|A" and "2|B" are saved as "1|A-Automatismo-2|B". A description containing the separator
	 * would be split into separate items when loaded.
	 */
	public void saveAutomatismiList(ArrayList<Autom> automatismiList) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		StringBuilder stringBuilder = new StringBuilder();
		for (Autom autom : automatismiList) {
			if (stringBuilder.length() > 0)
				stringBuilder.append("-Automatismo-");
			stringBuilder.append(autom.toString());
		}

		editor.putString(AUTOMATISMI_LIST, stringBuilder.toString());
		editor.commit();
	}

	/**
	 * With nothing stored, splitting "" gives one empty piece, which the length check skips, so an
	 * empty list comes back.
	 */
	public ArrayList<Autom> loadAutomatismiList() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		ArrayList<Autom> automatismiList = new ArrayList<Autom>();

		String rawAutomatismiList = prefs.getString(AUTOMATISMI_LIST, "");
		for (String rawAutom : rawAutomatismiList.split("-Automatismo-")) {
			if (rawAutom.length() > 0)
				automatismiList.add(Autom.loadAutomFromString(rawAutom));
		}
		return automatismiList;
	}

	/**
	 * Reads the whole file one byte at a time, turning each byte into one char, then parses the
	 * text as a JSON array of Automatismo objects. If the file is missing the text is empty, the
	 * JSONArray constructor throws, the exception is caught, and listaFiltri ends up empty, which
	 * getListaFiltri reports as null.
	 */
	public void loadListaFiltri() {
		StringBuffer strContent = new StringBuffer("");
		FileInputStream fis;
		try {
			fis = context.openFileInput("listafiltri.dat");
			int content;
			try {
				while ((content = fis.read()) != -1) {
					strContent.append((char) content);
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		String result = new String(strContent);

		// An existing list is cleared in place rather than replaced, so code that holds a
		// reference to it sees the reloaded entries.
		if (this.listaFiltri == null)
			this.listaFiltri = new ArrayList<Automatismo>();
		else
			this.listaFiltri.clear();

		try {
			JSONArray newListAutomatismi = new JSONArray(result);
			for (int i = 0; i < newListAutomatismi.length(); i++) {
				this.listaFiltri.add(Automatismo
						.fromJson(newListAutomatismi.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public List<Fonte> getListaFonti() {
		return listaFonti;
	}

	public void setListaFonti(List<Fonte> listaFonti) {
		this.listaFonti = listaFonti;
	}

	public boolean isTwoPanel() {
		return TwoPanel;
	}

	public void setTwoPanel(boolean twoPanel) {
		TwoPanel = twoPanel;
	}

	public List<Notizia> getListaLanci() {
		return listaLanci;
	}

	public void setListaLanci(List<Notizia> listaLanci) {
		this.listaLanci = listaLanci;
	}

	/**
	 * Decodes the logotrans drawable and re-encodes it as PNG; PNG compression is lossless, so the
	 * quality value 100 has no effect on the output.
	 */
	public byte[] getImageStream() throws IOException {
		Resources resources = context.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(resources,
				R.drawable.logotrans);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	public Notizia getNotiziaNonInLista() {
		return notiziaNonInLista;
	}

	public void setNotiziaNonInLista(Notizia notiziaNonInLista) {
		this.notiziaNonInLista = notiziaNonInLista;
	}

	public String getCodiceFonteNotiziaSelezionata() {
		return CodiceFonteNotiziaSelezionata;
	}

	public void setCodiceFonteNotiziaSelezionata(
			String codiceFonteNotiziaSelezionata) {
		CodiceFonteNotiziaSelezionata = codiceFonteNotiziaSelezionata;
	}

	public List<String> getEvidenzeNotiziaCorrente() {
		return EvidenzeNotiziaSelezionata;
	}

	public void setEvidenzeNotiziaCorrente(
			List<String> evidenze) {
		EvidenzeNotiziaSelezionata = evidenze;
	}

	/**
	 * Returns at once when no user is logged in (id -1). It uses its own client and handler, so
	 * the shared lormeno keeps its handler and url, and only a RetriveFontiUtente result with data
	 * replaces listaFonti. A failure leaves the previous list in place.
	 */
	public void downloadListaFonti() {
		if (getIdUser() == -1)
			return;
		IWsdl2CodeEvents eventHandler = new IWsdl2CodeEvents() {
			@Override
			public void Wsdl2CodeStartedRequest() {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void Wsdl2CodeFinished(String methodName, Object Data) {
				if (methodName.equals("RetriveFontiUtente")) {
					if (Data != null) {
						List<Fonte> lista = (List<Fonte>) Data;
						if (lista == null)
							return;
						setListaFonti(lista);
					}
				}
			}

			@Override
			public void Wsdl2CodeFinishedWithException(Exception ex) {
			}

			@Override
			public void Wsdl2CodeEndedRequest() {
			}

		};
		lormeNo_2 lormeno = new lormeNo_2(eventHandler);
		try {
			lormeno.url = "http://" + getServerAddress()
					+ "/bbnewsws/bbws.asmx?WSDL";
			lormeno.RetriveFontiUtenteAsync(getIdUser());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static Boolean isSegnalinoAttivo() {
		return SegnalinoAttivo;
	}

	public  static void setSegnalinoAttivo(Boolean segnalinoAttivo) {
		SegnalinoAttivo = segnalinoAttivo;
	}

	/**
	 * Kept apart from the three per-view lists; the selection helpers never read it.
	 */
	public List<Notizia> getListaCorrente() {
		return ListaCorrente;
	}

	/**
	 * @param listaCorrente the listaCorrente to set
	 */
	public void setListaCorrente(List<Notizia> listaCorrente) {
		ListaCorrente = listaCorrente;
	}
	
	public List<Categoria> getListaCategorie() {
		return listaCategorie;
	}

	public void setListaCategorie(List<Categoria> listaCategorie) {
		this.listaCategorie = listaCategorie;
	}

	public String getSelezioneCategorie() {
		return SelezioneCategorie;
	}

	public void setSelezioneCategorie(String selezioneCategorie) {
		SelezioneCategorie = selezioneCategorie;
	}

	
	/**
	 * Saved under the key "security"; the static field security is not changed by this method.
	 */
	public void setSecurity(boolean temp) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		Editor Ed = sp.edit();
		Ed.putBoolean("security", temp);
		Ed.commit();
	}
	
	public boolean getSecurity() {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCES,
				Context.MODE_PRIVATE);
		return sp.getBoolean("security", false);
	}
	
	/**
	 * A saved filter entry whose string form "id_filtro|Descrizione" is what saveAutomatismiList
	 * writes and loadAutomatismiList reads back.
	 */
	public static final class Autom {

		@Override
		public String toString() {
			return id_filtro + "|" + Descrizione;
		}

		/**
		 * The limit of 2 splits only at the first "|", so "7|a|b" gives id "7" and description
		 * "a|b". Input with no "|" yields one field, and reading fields[1] then throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static Autom loadAutomFromString(String rawAutom) {
			Autom autom = new Autom();
			// "|" is a regex metacharacter and must be escaped
			String[] fields = rawAutom.split("\\|", 2);
			autom.id_filtro = fields[0];
			autom.Descrizione = fields[1];

			return autom;
		}

		private String id_filtro;
		private String Descrizione;

	}

	
	public void vuota(){
		
		
	}
}
