/*
 * Shows the news-title list for a logged-in user and drives every request behind it through
 * lormeNo_2 web-service calls, in three views named by the controller: the live list
 * (OrazioController.DIRETTA), "Automatismi" and "Ricerca". Start-up opens a login dialog, which is
 * pressed automatically when credentials are stored; a successful ValidateUser stores the user id
 * and loads the first page of the current view. Requests made with this activity as eventHandler
 * come back to Wsdl2CodeFinished, which merges them into the controller's current list by IdNews,
 * rebuilds or extends the adapter and updates the header. State is shared through the
 * OrazioController: current list and name, page numbers, the requested flag that blocks
 * overlapping loads, selected news and the stored bookmarks (segnalino). Toolbar buttons switch
 * views, share or mail the selected news, send them to a rassegna section, reload from a bookmark
 * and open a settings dialog that restarts the activity after a save.
 */
package evdedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lormeNo.IWsdl2CodeEvents;
import lormeNo.lormeNo_2;

import com.obtalin.senastampa.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.gujun.android.taggroup.TagGroup;

/**
 * Besides the service callbacks, the activity is the list's end-of-scroll listener (loadData), its
 * click and long-click listener and the swipe-to-refresh listener, so all list interaction ends up
 * in the methods below.
 */
public class NotiziaListActivity extends Activity implements IWsdl2CodeEvents, DialogInterface.OnDismissListener,
		EndlessListView.EndlessListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Written as 0 before an unfiltered Automatismi request and when the filter picker opens, and
	 * as 1 when an exception is reported to this activity as handler; being public and static, its
	 * value is shared beyond this instance.
	 */
	public static int fineautomatismi;
	
	
	/**
	 * Controller taken when the activity is constructed; onCreate gives it this activity as
	 * context and event handler. Several listeners below call getIstance again instead of using
	 * this field.
	 */
	OrazioController oc = OrazioController.getIstance();
	/**
	 * Adapter over the rows on screen; a new one is made whenever an answer replaces the list, and
	 * the existing one gets addAll when a later page is appended, which is why the append branches
	 * check it for null.
	 */
	OrazioListAdapter adapter;
	/**
	 * This activity, kept in a field so anonymous listeners can build dialogs and intents from it.
	 */
	Context context;

	ProgressDialog mProgressDialog;
	ProgressDialog progressBar;
	/**
	 * Kept as a field so Wsdl2CodeFinished can stop the pull-to-refresh spinner after any answer,
	 * and onRefresh can stop it when it has nothing to ask.
	 */
	SwipeRefreshLayout mSwipeRefreshLayout ;

	
	/**
	 * Setup order: the controller gets its context and handler, the list its listeners, the
	 * bookmarks are loaded, then either the offline alert or the login flow runs, and the buttons
	 * are wired last in both cases.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notizia_list);

		// Set the context on the controller, on whose
		// we have singleton method getInstance()
		oc.setContext(this);
		context = this;

		// setting event handler from lormeno interface
		oc.setEventHandler(this);

		// Set swipe to refresh listener
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
				
		final SharedPreferences settings = getSharedPreferences("EvdeDex", Context.MODE_PRIVATE);
		
		// Bookmarks from the EvdeDex preferences go into the controller's static fields, "" when
		// never saved; RefreshDiretta and RefreshAutomatismi read them for page 1 when bookmark
		// mode is on.
		oc.SegnalinoDiretta=settings.getString("SegnalinoDiretta", "");
		oc.SegnalinoAutomatismi=settings.getString("SegnalinoAutomatismi", "");
		
		// setListener registers this activity for loadData, which EndlessListView calls for the
		// next page; row clicks and long clicks also come back here.
		final EndlessListView list = (EndlessListView) findViewById(R.id.notizia_list);
		list.setListener(this);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);

		// without connectivity only an alert is shown
		if (!oc.isOnline()) {
			messageAlert("Nessuna connessione rilevata, prego verificare");
			// No request is sent and no login dialog appears on this path; only the header logo is
			// restored.
			hideProgress();
		} else {
			// The spinner is shown before the dialog; the login handler hides it again when
			// ValidateUser answers.
			showProgress();
			Dialog dialog = loginDialog(this);
			// An AlertDialog creates its buttons only when first shown, so show must come before
			// getButton below, or the automatic press would have no button to click.
			dialog.show();

			// check for already registered username
			// password if exists programmatically press the button ok
			final SharedPreferences sharedpref = getSharedPreferences("EvdeDex", Context.MODE_PRIVATE);
			String storedUsername = sharedpref.getString(
					OrazioController.USERNAME, "");
			String storedPassword = sharedpref.getString(
					OrazioController.PASSWORD, "");
			// The stored security flag is copied to the controller's static field before any
			// automatic login.
			OrazioController.security = sharedpref.getBoolean("security", false);

			// Both saved values must be non-empty; performClick runs the same Login listener a tap
			// would, reading the fields that loginDialog prefilled from the same preferences.
			if (storedUsername.length() > 0 && storedPassword.length() > 0) {
				((AlertDialog) dialog)
						.getButton(DialogInterface.BUTTON_POSITIVE)
						.performClick();
			}

		}
		
		   // Buttons are wired on both the offline and the online path, so the toolbar works even
		   // when no login took place.
		   setupButtonListeners();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Another screen can raise oc.refresh; the list is told to redraw with notifyChanges, no
		// request is made, and the flag is lowered so this happens once per raise.
		if (oc != null && oc.refresh) {
			EndlessListView list = ((EndlessListView) findViewById(R.id.notizia_list));
			list.notifyChanges();
			oc.refresh = false;

		}

		// The source list is downloaded lazily, on the first resume that finds the controller
		// without one.
		if (oc.getListaFonti() == null) {
			oc.downloadListaFonti();
		}

	}

	/**
	 * Asks for one page of the live list. With bookmark mode on, page 1 starts from the stored
	 * SegnalinoDiretta id and later pages continue from the IdNews of the last row on screen;
	 * otherwise plain page numbers are used. The answer reaches Wsdl2CodeFinished because
	 * eventHandler is this activity.
	 */
	private void RefreshDiretta() {

		
		// stop if the device has no connectivity
		if (!oc.isOnline()) {
			messageAlert("Nessuna connessione rilevata, prego verificare");
			hideProgress();
			return;
		}

		// Nothing is sent while requestAlreadyDone reports true; requested is raised to 1 below
		// and lowered to 0 by Wsdl2CodeFinished or by the catch at the end.
		if (oc.requestAlreadyDone())
			return;

		try {

			lormeNo_2 lormeno = new lormeNo_2();

			// set the responder's address
			lormeno.eventHandler = this;
			// set the service address
			lormeno.url = "http://" + this.oc.getServerAddress()
					+ "/bbnewsws/bbws.asmx?WSDL";

			// The controller records which list was asked for and that a request is pending before
			// the asynchronous call starts.
			oc.REQUEST = OrazioController.DIRETTA;
			oc.requested = 1;

			// Example: bookmark "1234" on page 1 calls RetriveTitlesNewsFromIdAsync(user, 1234,
			// perPage); on page 2 with "1200" as the last IdNews shown, the same call starts from
			// 1200. A non-numeric id makes Integer.valueOf throw, which the catch below handles.
			if (OrazioController.isSegnalinoAttivo()) {
				
				if (oc.getCurrentPage() == 1) {
					int segnalino = Integer.valueOf(OrazioController.SegnalinoDiretta);
					lormeno.RetriveTitlesNewsFromIdAsync(oc.getIdUser(),
							segnalino, oc.getCurrentNewsperpage());
				} else {
					// get(size() - 1) needs a non-empty current list; an empty one throws and ends
					// in the catch below.
					int segnalino = Integer.valueOf(oc.getListaCorrente()
							.get(oc.getListaCorrente().size() - 1).getIdNews());
					
					lormeno.RetriveTitlesNewsFromIdAsync(oc.getIdUser(),
							segnalino, oc.getCurrentNewsperpage());
				}
			} else {
				// Plain paging passes the controller's page number and page size as they are.
				lormeno.RetriveTitlesNewsAsync(oc.getIdUser(),
						oc.getCurrentPage(), oc.getCurrentNewsperpage());
			}

			showProgress();

		} catch (Exception ex) {
			hideProgress();
			oc.requested = 0;
			ex.printStackTrace();
		}
	}

	
	/**
	 * Same flow as RefreshDiretta for the highlighted news, with three differences: the current
	 * category is cleared first, even when offline; REQUEST becomes "Automatismi"; and the call
	 * without a bookmark carries the chosen filter AutomatismoCorrente, "" for all filters.
	 */
	private void RefreshAutomatismi() {

		
		// stop if the device has no connectivity
		oc.CategoriaCorrente="";
		if (!oc.isOnline()) {
			messageAlert("Nessuna connessione rilevata, prego verificare");
			hideProgress();
			return;
		}
		
		if (oc.requestAlreadyDone())
			return;

		try {

			lormeNo_2 lormeno = new lormeNo_2();
			lormeno.eventHandler = this;
			lormeno.url = "http://" + this.oc.getServerAddress()
					+ "/bbnewsws/bbws.asmx?WSDL";
			oc.REQUEST = "Automatismi";

			oc.requested = 1;
			if (OrazioController.isSegnalinoAttivo()) {
				if (oc.getCurrentPage() == 1) {
					int segnalino = Integer.valueOf(OrazioController.SegnalinoAutomatismi);
					lormeno.RetriveTitleshighlightedNewsFromIdAsync(oc.getIdUser(),
							segnalino, oc.getCurrentNewsperpage());
				} else {
					int segnalino = Integer.valueOf(oc.getListaCorrente()
							.get(oc.getListaCorrente().size() - 1).getIdNews());
					lormeno.RetriveTitleshighlightedNewsFromIdAsync(oc.getIdUser(),
							segnalino, oc.getCurrentNewsperpage());
				}
			} else {
				// fineautomatismi goes back to 0 only for this call without a bookmark; bookmark
				// calls leave it as it was.
				fineautomatismi=0;
				lormeno.RetriveTitleshighlightedNewsAsync(oc.getIdUser(),
						oc.getCurrentPage(), oc.getCurrentNewsperpage(),oc.AutomatismoCorrente);
			}
			
			showProgress();
			
		} catch (Exception ex) {
			hideProgress();
			oc.requested = 0;
			ex.printStackTrace();
		}
	}

	public void setStatusText(String text) {
		TextView textview = (TextView) findViewById(R.id.statustext);
		textview.setText(text);
	}

	/**
	 * Shown when ValidateUser answers -1; it cannot be cancelled and its OK opens a fresh login
	 * dialog, so a rejected login always leads back to the credentials form.
	 */
	public void simpleAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Context context = this;
		builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
		builder.setMessage("Credenziali errate")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								loginDialog(context).show();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds a non-cancelable login form prefilled from preferences and returns it without showing
	 * it. Login copies the fields to the controller and sends ValidateUser; its own handler hides
	 * the spinner, shows simpleAlert on -1, reopens this form on a service error, and otherwise
	 * records the user id and loads the first page of the current view.
	 */
	public AlertDialog loginDialog(Context context) {
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.login_dialog, null);
		AlertDialog.Builder errorbuilder = new AlertDialog.Builder(context);

		errorbuilder.setTitle("Login/ Register Failed");
		errorbuilder.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("Accesso al servizio Orazio News");

		alert.setCancelable(false);
		alert.setView(textEntryView);
		EditText servereditText = (EditText) textEntryView
				.findViewById(R.id.serverEditText);
		servereditText.setText(oc.getServerAddress());
		final EditText useredittext = (EditText) (textEntryView
				.findViewById(R.id.userNameEditText));
		final EditText passwordedittext = (EditText) (textEntryView
				.findViewById(R.id.passwordEditText));

		final EditText serveredittext = (EditText) (textEntryView
				.findViewById(R.id.serverEditText));
		TextView serv = (TextView) (textEntryView
				.findViewById(R.id.serverTextView));
		final SharedPreferences sharedpref = this.context.getSharedPreferences(
				"EvdeDex", Context.MODE_PRIVATE);
		// Stored credentials and server come from the same EvdeDex preferences that onCreate
		// checks for the automatic login.
		final String storedUsername = sharedpref.getString(
				OrazioController.USERNAME, "");
		final String storedPassword = sharedpref.getString(
				OrazioController.PASSWORD, "");
		final String storedServer = sharedpref.getString("server", "");

		String storedId = sharedpref.getString("userid", "-1");
		
		final	boolean security= sharedpref.getBoolean("security", false);
		final	CheckBox secureconnection =((CheckBox) textEntryView
				.findViewById(R.id.secureconnection));
		
		// The secure-connection box starts from the stored security flag.
		secureconnection.setChecked(security);
		
		CheckBox visualizza = ((CheckBox) textEntryView
				.findViewById(R.id.checkBox));
		// Toggles password visibility: a null transformation shows the text, a new
		// PasswordTransformationMethod masks it again.
		visualizza
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (buttonView.isChecked()) {
							passwordedittext
									.setTransformationMethod(null);
						} else {
							passwordedittext
									.setTransformationMethod(new PasswordTransformationMethod());
						}
					}
				});
		useredittext.setText(storedUsername);
		passwordedittext.setText(storedPassword);
		// This replaces the controller address set above with the stored "server" preference, so
		// the form shows the stored value, or an empty field when none is stored.
		serveredittext.setText(storedServer);

		alert.setPositiveButton("Login", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				try {

					final EditText usernameInput = (EditText) textEntryView
							.findViewById(R.id.userNameEditText);

					EditText passwordInput = (EditText) textEntryView
							.findViewById(R.id.passwordEditText);

					EditText serverInput = (EditText) textEntryView
							.findViewById(R.id.serverEditText);

					// The secure-connection box is read as the security flag and copied to the
					// controller with the other fields.
					CheckBox salvaPasswordInput= (CheckBox) textEntryView
							.findViewById(R.id.secureconnection);
					
					// retrieve the user supplied info
					oc.username = usernameInput.getText().toString();
					oc.password = passwordInput.getText().toString();
					oc.server = serverInput.getText().toString();
					oc.security =salvaPasswordInput.isChecked();
					// invoke webservice
					lormeNo_2 lormeno = new lormeNo_2(new IWsdl2CodeEvents() {
						public int error=0;
						
						@Override
						public void Wsdl2CodeFinishedWithException(Exception ex) {
							error = 1;
						}
						@Override
						public void Wsdl2CodeFinished(String methodName,
								Object Data) {
							// The spinner shown at Login is hidden for every answer, errors
							// included.
							hideProgress();
							
							if (methodName.equals("ValidateUser")) {
								// On a service error the user id is reset with
								// loginSuccessful("-1") and a new login form opens, since the
								// pressed one closed when its button was tapped.
								if(error == 1){
									Toast.makeText(NotiziaListActivity.this.context,
										"Errore nella richiesta del servizio, riprovare.",
										Toast.LENGTH_LONG).show();
									
									oc.loginSuccessful("-1");
									loginDialog(NotiziaListActivity.this.context).show();
									return;
								}
								// A null answer without error returns here: no list is loaded and
								// no new form opens.
								if(Data == null){
									return;
								}
								// (int) Data unboxes, so the answer must be an Integer; -1 means
								// rejected credentials, any other value is the user id passed on
								// to loginSuccessful.
								int retValue = (int) Data;
								if (retValue == -1) {
									oc.loginSuccessful("-1");
									simpleAlert();
								} else {
									oc.username = usernameInput.getText()
											.toString();
									oc.password = passwordInput.getText()
											.toString();
									oc.server = serverInput.getText()
											.toString();

									final SharedPreferences settings = getSharedPreferences(
											"EvdeDex", Context.MODE_PRIVATE);
									// The bookmark hint is shown while alertSegnalino is still -1,
									// its default; only "Ho capito!" stores 1, so closing the hint
									// another way shows it again at the next login.
									int alertAbilitato = settings.getInt(
											"alertSegnalino", -1);
									if (alertAbilitato == -1) {
										AlertDialog ad1 = new AlertDialog.Builder(
												NotiziaListActivity.this.context)
												.create();
										ad1.setTitle("Nuova funzionalità");
										ad1.setMessage("Tenendo premuto su una notizia,"
												.concat(" verrà impostata come segnalino e sarà possibile tornare alla notizia in qualsiasi momento."));
										ad1.setButton(
												"Ho capito!",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														Editor edit = getSharedPreferences(
																"EvdeDex",
																Context.MODE_PRIVATE).edit();
														edit.putInt(
																"alertSegnalino",
																1);
														edit.commit();

													}
												});
										ad1.setIcon(R.drawable.ic_action_ic_launcher);
										ad1.show();
									}

									// The id is stored and paging reset before the first load; any
									// list name other than "Automatismi", including "Ricerca" or
									// "", loads the live list.
									oc.loginSuccessful(Integer.toString(retValue));
									oc.resetCurrentPage();
									
									if(oc.getNomeListaCorrente().equals("Automatismi")){
										RefreshAutomatismi();
									}else
										RefreshDiretta();
								}

							}

						}

						// When the exception flag is set, the end of the request shows the error
						// toast as well.
						@Override
						public void Wsdl2CodeEndedRequest() {					
							if(error ==1 ){
								Toast.makeText(NotiziaListActivity.this.context,
								"Errore nella richiesta del servizio, riprovare.",
								Toast.LENGTH_LONG).show();}
						}

						@Override
						public void Wsdl2CodeStartedRequest() {
							
						}
					});
					// Validation goes over https to the server typed in the form, while list
					// requests elsewhere build http addresses from oc.getServerAddress().
					lormeno.url = "https://"
							+ serverInput.getText().toString()
							+ "/bbnewsws/bbws.asmx?WSDL";

					lormeno.ValidateUserAsync(usernameInput.getText()
							.toString(), passwordInput.getText().toString());

					showProgress();

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});

		// Only built here; callers show it, and onCreate relies on that to reach the Login button.
		return alert.create();
	}

	/**
	 * Generic non-cancelable message with an OK that does nothing; used for offline, validation
	 * and send results.
	 */
	public void messageAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Loading state is shown by swapping the header logo and the progress bar: hideProgress shows
	 * the logo and removes the bar, showProgress does the reverse.
	 */
	public void hideProgress() {
		ProgressBar pbar = (ProgressBar) findViewById(R.id.loadingIndicator);
		ImageView logo=(ImageView) findViewById(R.id.logo);
		logo.setVisibility(View.VISIBLE);
		pbar.setVisibility(View.GONE);

	}

	public void showProgress() {
		ProgressBar pbar = (ProgressBar) findViewById(R.id.loadingIndicator);
		ImageView logo=(ImageView) findViewById(R.id.logo);
		logo.setVisibility(View.GONE);
		pbar.setVisibility(View.VISIBLE);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.notizia_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings menu item is consumed without action; the settings form opens from
		// btnimpostazioni instead.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * EndlessListView calls this when it needs more rows. In search view it pages the search
	 * through the controller; in the other views it advances the page and reloads the list whose
	 * name the controller holds.
	 */
	@Override
	public void loadData() {
		// load more data
		if(oc.getNomeListaCorrente().equals("Ricerca")){
			  // All search results are on screen, e.g. total 45 with 45 rows loaded: the list is
			  // set to loading, its footer removed, and no request is made.
			  if(oc.getListaCorrente().size() == oc.getTotalCountLastSearch()){
				  EndlessListView list = (EndlessListView) findViewById(R.id.notizia_list);
				  list.setLoading(true);
                  list.removeFooterView();
				  return;
			  }
		  // The search page is raised before RefreshSearch, so the controller asks for the block
		  // after the one shown.
		  oc.setLastPageNumberSearch(oc.getLastPageNumberSearch() + 1);
		  try {
			oc.RefreshSearch();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}else{
		// The page is raised before the reload, so RefreshDiretta or RefreshAutomatismi sees a
		// page above 1 and, in bookmark mode, continues from the last IdNews shown.
		oc.setCurrentPage(oc.getCurrentPage() + 1);
		if(oc.getNomeListaCorrente().equals("Automatismi"))
			RefreshAutomatismi();
		else{
			RefreshDiretta();
		}
		}
	}

	/**
	 * Any request started with this activity as handler shows the spinner.
	 */
	@Override
	public void Wsdl2CodeStartedRequest() {
		showProgress();

	}

	/**
	 * Handles every list answer sent with this activity as handler. It first hides the spinner,
	 * lowers requested and stops pull-to-refresh, whatever the answer, then names the list from
	 * methodName: the three RetriveTitlesNews names give DIRETTA, the three highlighted ones give
	 * "Automatismi", any other name leaves "".
	 */
	@Override
	public void Wsdl2CodeFinished(String methodName, Object Data) {

		hideProgress();
		
		oc.requested = 0;
		mSwipeRefreshLayout.setRefreshing(false);
		String nomelista = "";

		if (methodName.equals("RetriveTitlesNews") ||  methodName.equals("RetriveTitlesNewsFromIdOlder") ||  methodName.equals("RetriveTitlesNewsFromId")) {
			nomelista = OrazioController.DIRETTA;
		}
		if (methodName.equals("RetriveTitleshighlightedNews") ||  methodName.equals("RetriveTitleshighlightedNewsFromIdOlder") ||  methodName.equals("RetriveTitleshighlightedNewsFromId")) {
			nomelista = "Automatismi";
		}
		// Search answers are handled apart and return early: the search words are attached for
		// highlighting, the rows merged into the controller's search list, the header set to
		// "Ricerca" and the count shown capped by the search total.
		if (methodName.equals("RetriveAdvancedTitlesFilteredNews")) {
			List<Notizia> listaretrived = (List<Notizia>) Data;
			// split takes a regular expression, so the pipe is escaped: "roma|lazio" gives [roma,
			// lazio]; with no search words each news gets null instead of a list holding one empty
			// word.
			List<String> listaEvidenza = Arrays.asList(oc.getParolericerca()
					.split("\\|"));
			for (int i = 0; i < listaretrived.size(); i++) {
				if (oc.getParolericerca().equals(""))
					listaretrived.get(i).setEvidenzia(null);
				else
					listaretrived.get(i).setEvidenzia(listaEvidenza);
			}
			EndlessListView list = (EndlessListView) findViewById(R.id.notizia_list);
			// Three cases: a non-empty search list is extended or replaced depending on the page;
			// an empty or absent one is replaced with a new adapter over the answer.
			if (oc.getListaRicerca() != null) {
				if (oc.getListaRicerca().size() > 0) {

					List<Notizia> listalocale = oc.getListaRicerca();

					List<Notizia> listfiltered = new ArrayList<Notizia>();
					// Example: local ids {5, 4, 3} and retrieved {4, 3, 2, 1} leave {2, 1}; the
					// check compares IdNews with equals and scans the local list once per
					// retrieved row.
					for (int i = 0; i < listaretrived.size(); i++) {
						Notizia notretrived = listaretrived.get(i);
						boolean trovato = false;
						for (int j = 0; j < listalocale.size(); j++) {

							Notizia notizialocale = listalocale.get(j);
							if (notretrived.IdNews
									.equals(notizialocale.IdNews)) {
								trovato = true;
								break;
							}

						}
						// final list populated with all the news retrived not
						// matching local news
						if (!trovato) {
							listfiltered.add(notretrived);
						}
					}
					// A search page other than 1 with an adapter present appends only the new rows
					// and removes the footer; page 1 replaces the list with the whole answer and
					// stores it as the search list.
					if (oc.getLastPageNumberSearch()!=1 && adapter != null) {
						adapter.addAll(listfiltered);
						list.removeFooterView();

					} else {
						adapter = new OrazioListAdapter(this,
								R.layout.row_layout, listaretrived);
						list.setLoadingView(R.layout.loading_layout);
						list.setAdapter(adapter);
						oc.setListaRicerca(listaretrived);
					}
					adapter.notifyDataSetChanged();
					list.setLoading(false);
				} else {
					list.setLoadingView(R.layout.loading_layout);
					list.setOnItemClickListener(this);
					list.setOnItemLongClickListener(this);
					adapter = new OrazioListAdapter(this, R.layout.row_layout,
							listaretrived);
					list.setAdapter(adapter);
					oc.setListaRicerca(listaretrived);
				}

			} else {
				list.setLoadingView(R.layout.loading_layout);
				list.setOnItemClickListener(this);
				list.setOnItemLongClickListener(this);
				adapter = new OrazioListAdapter(this, R.layout.row_layout,
						listaretrived);
				list.setAdapter(adapter);
				oc.setListaRicerca(listaretrived);
			}
			oc.setNomeListaCorrente("Ricerca");
			// Rows claimed as shown are page times page size, capped at the total. Example: page
			// 2, 20 per page, total 47 gives "Risultato - 40 di 47"; page 3 gives 60, capped to
			// 47.
			int showall = (oc.getLastPageNumberSearch() * oc
					.getLastNewsForPageSearch());
			int totale = showall > oc.getTotalCountLastSearch() ? oc
					.getTotalCountLastSearch() : showall;
			setStatusText("Risultato - " + totale + " di "
					+ oc.getTotalCountLastSearch());
			TextView lista = ((TextView) findViewById(R.id.txtlista));
			lista.setText("Ricerca");

			// Rows whose IdNews matches a selected news are marked selected again, so a selection
			// carries over into the reloaded search rows.
			if (oc.getListaSelezionate().size() > 0) {
				for (int i = 0; i < oc.getListaSelezionate().size(); i++) {
					for (int j = 0; j < oc.getListaRicerca().size(); j++) {
						if (oc.getListaSelezionate().get(i).getIdNews()
								.equals(oc.getListaRicerca().get(j).getIdNews()))
							oc.getListaRicerca().get(j).setSelected(true);
					}

				}
			}

			list.setOnItemClickListener(this);
			list.setOnItemLongClickListener(this);
			list.notifyChanges();
			// The search list becomes the current list, so row clicks, long clicks and sharing
			// index into it.
			oc.setListaCorrente(oc.getListaRicerca());
			return;
		}

		// After the resets at the top, a null answer for a non-search call changes nothing on
		// screen.
		if (Data == null) {
			return;
		}

		List<Notizia> _list = (List<Notizia>) Data;
		EndlessListView list = (EndlessListView) findViewById(R.id.notizia_list);

		// Merging happens only when the answer belongs to the list already shown. The category and
		// filter pickers set the list name to "" before reloading, so their answers always take
		// the replace branch below.
		if (oc.getNomeListaCorrente().equals(nomelista)
				&& oc.getListaCorrente() != null) {
			if (oc.getListaCorrente() != null) {
				if (oc.getListaCorrente().size() > 0) {
					// Same de-duplication by IdNews as in search: rows already on screen are
					// dropped from the answer. When the current list is empty nothing is added in
					// this branch; only the header text below changes.
					List<Notizia> listalocale = oc.getListaCorrente();
					List<Notizia> listfiltered = new ArrayList<Notizia>();

					for (int i = 0; i < _list.size(); i++) {
						Notizia notretrived = _list.get(i);
						boolean trovato = false;
						for (int j = 0; j < listalocale.size(); j++) {

							Notizia notizialocale = listalocale.get(j);
							if (notretrived.IdNews
									.equals(notizialocale.IdNews)) {
								trovato = true;
								break;
							}

						}
						// final list populated with all the news retrived not
						// matching local news
						if (!trovato) {
							listfiltered.add(notretrived);
						}
					}

					// newer news are put on top of the current list
					if (methodName.equals("RetriveTitleshighlightedNewsFromIdOlder") ||
							methodName.equals("RetriveTitlesNewsFromIdOlder")) {
						// Each new row is inserted at index 0 in turn, so the answer's last row
						// ends on top. Example: list [x] and new rows [a, b] give [b, a, x].
						for(Notizia not : listfiltered)
							oc.getListaCorrente().add(0,not);
						adapter.notifyDataSetChanged();
					}
					else
					{
					// Later pages append only the new rows; a page-1 answer replaces the list and
					// the adapter with the whole answer, even when the names match.
					if (oc.getCurrentPage() != 1 && adapter != null) {
						adapter.addAll(listfiltered);
						list.removeFooterView();

					} else {
						adapter = new OrazioListAdapter(this,
								R.layout.row_layout, _list);
						list.setLoadingView(R.layout.loading_layout);
						list.setAdapter(adapter);
						oc.setListaCorrente(_list);
					}
					
					// setLoading(false) lets EndlessListView ask for the next page again.
					list.setLoading(false);
					adapter.notifyDataSetChanged();
					}
				}
				oc.setNomeListaCorrente(nomelista);
				TextView lista = ((TextView) findViewById(R.id.txtlista));
				String categoryName = "";
				
				// The header shows the list name, a space and the description of the category
				// whose code equals CategoriaCorrente; with no match or "" the name is followed by
				// the space alone.
				if(oc.CategoriaCorrente!=null && oc.getListaCategorie()!=null){
					for (int j=0; j<oc.getListaCategorie().size(); j++){
						if(oc.getListaCategorie().get(j).getCodCategoria().equals(oc.CategoriaCorrente)){
							categoryName = oc.getListaCategorie().get(j).getDescrizione_Categoria();
							break;
						}
					}
				}				
			
				lista.setText(nomelista + " " + categoryName);
				// The status line counts the rows now in the current list, not the rows of this
				// answer.
				setStatusText("News scaricate: " + oc.getListaCorrente().size());
			}
		} else {
			// An answer for another list replaces everything: new adapter, listeners set again,
			// and the controller's current list and name switched to it.
			list.setLoadingView(R.layout.loading_layout);
			list.setOnItemClickListener(this);
			list.setOnItemLongClickListener(this);
			adapter = new OrazioListAdapter(this, R.layout.row_layout, _list);
			list.setAdapter(adapter);
			oc.setListaCorrente(_list);
			oc.setNomeListaCorrente(nomelista);
			TextView lista = ((TextView) findViewById(R.id.txtlista));
			
			String categoryName = "";
			if(oc.CategoriaCorrente!=null && oc.getListaCategorie()!=null){
				for (int j=0; j<oc.getListaCategorie().size(); j++){
					if(oc.getListaCategorie().get(j).getCodCategoria().equals(oc.CategoriaCorrente)){
						categoryName = oc.getListaCategorie().get(j).getDescrizione_Categoria();
						break;
					}
				}
			}
		
			lista.setText(nomelista + " " + categoryName);
			setStatusText("News scaricate: " + oc.getListaCorrente().size());
		}
		// Reselect the previously selected items
		if (oc.getListaSelezionate().size() > 0) {
			// Matching goes by IdNews, not object identity; the selection list itself is left as
			// it is.
			for (int i = 0; i < oc.getListaSelezionate().size(); i++) {
				for (int j = 0; j < oc.getListaCorrente().size(); j++) {
					if (oc.getListaSelezionate().get(i).getIdNews()
							.equals(oc.getListaCorrente().get(j).getIdNews()))
						oc.getListaCorrente().get(j).setSelected(true);
				}

			}
		}
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {

	}

	/**
	 * Posted to the main looper so the view change runs on the UI thread, whatever thread reports
	 * the exception; it also sets fineautomatismi to 1.
	 */
	@Override
	public void Wsdl2CodeFinishedWithException(Exception ex) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		        hideProgress();
		        fineautomatismi=1;
		    }
		});
	}

	/**
	 * Also posted to the main looper; hides the spinner at the end of every request that uses this
	 * activity as handler.
	 */
	@Override
	public void Wsdl2CodeEndedRequest() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		        hideProgress();
		    }
		});
		
	}

	@Override
	public void onItemClick(AdapterView<?> a, // The AdapterView where the click
												// happened
			View v, // The view within the AdapterView that was clicked
			int position, // The position of the view in the adapter
			long id // The row id of the item that was clicked
	) {
		// Header rows are told apart by having no dataora view and ignore clicks. For news rows
		// the detail pager opens on the IdNews at position in the controller's current list,
		// unless requestAlreadyDone reports true.
		boolean isHeader = (v.findViewById(R.id.dataora) == null);
		if (isHeader) {

		} else {

			if (!oc.requestAlreadyDone()) {
				Intent detailintent = new Intent(NotiziaListActivity.this,
						DetailNewsViewPager.class);
				detailintent.putExtra("selected", oc.getListaCorrente()
						.get(position).getIdNews());
				startActivity(detailintent);
			}

		}

	}

	/**
	 * Wires the toolbar. Handlers that change view or reload ask for confirmation first when news
	 * are selected, because confirming clears the selection.
	 */
	private void setupButtonListeners() {
	    Button btnHome = (Button) findViewById(R.id.btnhome);
	    Button btnSearch = (Button) findViewById(R.id.btnsearch);
	    Button btnSegnalino = (Button) findViewById(R.id.btnsegnalino);
	    Button btnRefresh = (Button) findViewById(R.id.btnrefresh);
	    Button btnGestAuto = (Button) findViewById(R.id.btngestauto);
	    Button btnInviaSel = (Button) findViewById(R.id.btninviasel);
	    Button btnListaAuto = (Button) findViewById(R.id.btnlistaauto);
	    Button btnImpostazioni = (Button) findViewById(R.id.btnimpostazioni);
	    Button btnLogOut = (Button) findViewById(R.id.btnlogout);
	    Button btnInviaRassegna =(Button) findViewById(R.id.btninviarassegna);
		Button btnInviaMailList =(Button) findViewById(R.id.btninviamaillist);
	    // Sending to rassegna runs in two steps: GetSezioniBBAsync fetches the section names,
	    // then, if news are selected, a dialog offers them in a spinner and Ok sends the selected
	    // ids with InviaNewsInRassegnaAsync.
	    btnInviaRassegna.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	    	  Toast.makeText(context,
					"Recupero informazioni sulle sezioni",
					Toast.LENGTH_LONG).show();
	    	  showProgress();
	    	  final lormeNo_2 lormeno = new lormeNo_2(new IWsdl2CodeEvents(){

				@Override
				public void Wsdl2CodeFinishedWithException(Exception ex) {
				}

				@Override
				public void Wsdl2CodeFinished(String methodName, Object Data) {
					hideProgress();
					// A null or empty section list falls through to the alert at the end of this
					// handler; a non-empty one returns from inside after showing either the
					// selection warning or the section dialog.
					if(Data!= null){
						final List<String> sezioni = (List<String>) Data;
						if(sezioni.size()!=0){
							
							if(OrazioController.getIstance().getListaSelezionate().size()==0){
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setCancelable(true);
								builder.setTitle("Attenzione");
								builder.setMessage("Selezionare almeno una notizia da inserire in rassegna");
								builder.setInverseBackgroundForced(false);
								builder.setPositiveButton("OK", 
										new DialogInterface.OnClickListener() {			
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
							AlertDialog alert = builder.create();
							alert.show();	
								
							return;
							}
							LayoutInflater factory = LayoutInflater.from(context);
							final View textEntryView = factory.inflate(R.layout.dialog_rassegna, null);
							AlertDialog.Builder errorbuilder = new AlertDialog.Builder(context);

							errorbuilder.setTitle("Impostazioni");
							errorbuilder.setNegativeButton("OK",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
							AlertDialog.Builder alert = new AlertDialog.Builder(context);
							alert.setTitle("Invia in rassegna");
							alert.setIcon(getResources().getDrawable(R.drawable.ic_action_ic_launcher));
							alert.setView(textEntryView);
							
							final Spinner spinner1 = (Spinner) textEntryView.findViewById(R.id.spinner1);
							 // Application of the Array to the Spinner
					        String[] sezioniArray = new String[sezioni.size()];
					        // toArray fills the sized array in the order the service returned,
					        // which is the order shown in the spinner.
					        sezioniArray = sezioni.toArray(sezioniArray);
					    
					        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, sezioniArray);
					        spinner1.setAdapter(spinnerArrayAdapter);
	
							// Ok is replaced after show by a listener set on the button itself,
							// which bypasses the dialog's automatic close; the section dialog
							// stays open until the result alert's OK dismisses it.
							alert.setPositiveButton("Ok", null);
					        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
					         });
							final AlertDialog al = alert.create();
							
							al.show();
						
							al.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									
									OrazioController oc  = OrazioController.getIstance();
									String sezioneCorrente = spinner1.getSelectedItem().toString();
									
									// Ids are joined with commas, trailing one included: ids 101
									// and 102 give "101,102,".
									String ids ="";
									for(int i=0; i<oc.getListaSelezionate().size();i++){
										ids += oc.getListaSelezionate().get(i).getIdNews() + ",";
									}
									
									lormeNo_2 lormeno = new  lormeNo_2(new IWsdl2CodeEvents(){

										@Override
										public void Wsdl2CodeFinishedWithException(
												Exception ex) {
											
										}

										@Override
										public void Wsdl2CodeFinished(
												String methodName, Object Data) {
											AlertDialog.Builder builder = new AlertDialog.Builder(context);
											builder.setCancelable(true);
											
											// The answer is cast and unboxed as a Boolean: true
											// shows the success text, false the error text; a null
											// answer would throw here.
											if((Boolean) Data){
												builder.setTitle("Successo");
												builder.setMessage("Le notizie selezionate sono state inserite in rassegna");
											}
											else
											{
												builder.setTitle("Errore");
												builder.setMessage("Non è stato possibile inserire le news in rassegna, contattare l'assistenza.");
											}	
											builder.setInverseBackgroundForced(false);
											builder.setPositiveButton("OK", 
													new DialogInterface.OnClickListener() {			
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
															// OK on the result closes both the result alert and
															// the section dialog kept open above.
															al.dismiss();
														}
													});
										AlertDialog alert = builder.create();
										alert.show();
										
										}

										@Override
										public void Wsdl2CodeEndedRequest() {
											
										}

										@Override
										public void Wsdl2CodeStartedRequest() {
											
										}});
									
									lormeno.url = "http://"
											+ OrazioController.getIstance().getServerAddress()
											+ "/bbnewsws/bbws.asmx?WSDL";
									try {
										lormeno.InviaNewsInRassegnaAsync(ids,sezioneCorrente,"");
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
						});

							return;
						}
					}
					// Reached for a null or empty section list.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setCancelable(true);
					builder.setTitle("Attenzione");
					builder.setMessage("Non è stato possibile scaricare la lista delle sezioni");
					builder.setInverseBackgroundForced(false);
					builder.setPositiveButton("OK", 
							new DialogInterface.OnClickListener() {			
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();	
					}

					@Override
					public void Wsdl2CodeEndedRequest() {
						
					}

					@Override
					public void Wsdl2CodeStartedRequest() {
						
					}});
	    	  
    		// Sections come from the bbws service at the controller's server address; the answer
    		// goes to the handler above.
    		lormeno.url = "http://" + oc.getServerAddress() + "/bbnewsws/bbws.asmx?WSDL";
    		try {
				lormeno.GetSezioniBBAsync("$$$");
			} catch (Exception e) {
				e.printStackTrace();
			}
	      }
	    });
	    
	    btnInviaMailList.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	
		    	  // The spinner stays until mailListDialog hides it once the mail lists arrive.
		    	  showProgress();
		    	  final lormeNo_2 lormeno = new lormeNo_2(new IWsdl2CodeEvents(){

					@Override
					public void Wsdl2CodeFinishedWithException(Exception ex) {
					}

					@Override
					public void Wsdl2CodeFinished(String methodName, Object Data) {
						
						// The answer is cast to mail lists and handed to mailListDialog, which
						// shows the dialog itself.
						List<IndirizzoMail> lista = (List<IndirizzoMail>) Data;
						 
							mailListDialog(context,lista) ;
						
					}
					
					@Override
					public void Wsdl2CodeEndedRequest() {
						
					}

					@Override
					public void Wsdl2CodeStartedRequest() {
						
					}});
					
					OrazioController oc  = OrazioController.getIstance();
		    		// Mail lists come from a different service path on the same server, with the
		    		// user id sent as text.
		    		lormeno.url = "http://" + oc.getServerAddress() + "/WCFOAS/Service1.svc";
		    		try {
						lormeno.GetMailListAsync(String.valueOf((oc.getIdUser())));
					} catch (Exception e) {
						e.printStackTrace();
					}
		      }
		    });
	    
		// Tapping the logo shows an information dialog with constant text.
		ImageView logo = (ImageView) findViewById(R.id.logo);
		logo.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    	  builder.setCancelable(true);
		    	  builder.setIcon(R.drawable.ic_launcher);
		    	  builder.setTitle(" ");
		    	  builder.setMessage("OrazioNews for Android Ver.1.0 Example Media s.r.l.\nVia Esempio, 1 00000 Esempio\n\nTelefono: +39.00.0000000\n\nFax: +39.00.0000.0000\n\n");
		    	  builder.setInverseBackgroundForced(false);
		    	  builder.setPositiveButton("OK", 
		    			  new DialogInterface.OnClickListener() {			
		    		  	@Override
		    		  	public void onClick(DialogInterface dialog, int which) {
		    		  		dialog.dismiss();
		    		  	}
		    	  });
		    	  AlertDialog alert = builder.create();
		    	  alert.show();
		      }
		    });
		
		// lview is kept final so the confirmation handlers below can reset its loading state
		// before reloading.
		final EndlessListView lview = (EndlessListView) findViewById(R.id.notizia_list);

		lview.setListener(this);
		lview.setOnItemClickListener(this);
		lview.setOnItemLongClickListener(this);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  // Bookmark mode is switched off before anything else, so it stays off even if
		    	  // the confirmation below is cancelled.
		    	  OrazioController.setSegnalinoAttivo(false);
		    	  if(oc.getListaSelezionate().size()>0){

			    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		        		builder.setTitle("Attenzione");
		        		builder.setMessage("Ci sono notizie selezionate, cambiando vista o ricaricando, la selezione andra' persa, \n\rcontinuare?");
		        		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int whichButton) {

		        		// Confirming switches to the live list from page 1, clears the selection
		        		// and reloads; the category picker is not shown on this path.
		        		lview.setLoading(false);
		        		oc.setNomeListaCorrente(OrazioController.DIRETTA);
						TextView lista = ((TextView)findViewById(R.id.txtlista));
						oc.setCurrentPage(1);
						lista.setText(OrazioController.DIRETTA);
						// removeAll with the list itself empties it in place, so the controller's
						// selection is cleared.
						oc.getListaSelezionate().removeAll(oc.getListaSelezionate());
						oc.setLastPageNumberSearch(-1);
						RefreshDiretta();
						

		        		}});

		        		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int whichButton) {
		        		// Canceled.
		        		}});

		        		builder.show();

			    	  }else{
		
			    	
				    		// Without a selection the category picker opens, after downloading the
				    		// categories once if the controller has none; later presses reuse the
				    		// stored list.
				    		if(oc.getListaCategorie() == null){	    			
					    		lormeNo_2 lormeno= new lormeNo_2();
					    		lormeno.url = "http://" + oc.getServerAddress() + "/bbnewsws/bbws.asmx?WSDL";
					    		lormeno.eventHandler = (new IWsdl2CodeEvents() {
					    			@Override
									public void Wsdl2CodeStartedRequest() {
										showProgress();								
									}
					    			@Override
					    			public void Wsdl2CodeFinishedWithException(
					    					Exception ex) {
					    				
					    				System.out.println("ERROR");
					    				
					    			}

					    			@Override
									public void Wsdl2CodeFinished(String methodName, Object Data) {
					    				if (methodName.equals("Categorie")){	
					    					List<Categoria> categorie = (List<Categoria>)  Data;
					    					OrazioController oc  = OrazioController.getIstance();
											// The categories are stored before the size check, so
											// an empty answer is kept too; later presses skip the
											// download and the picker returns without showing
											// anything.
											oc.setListaCategorie(categorie);
					    						    					

					    					CategorieAdapter catAdp = new CategorieAdapter(context, R.layout.filtro_row, categorie);
					    					
					    					if(categorie.size()==0)
		    								 	return;	 
					    					
					    					popupDialogCategorieDiretta();
					    				}								
				    				}

				    				@Override
				    			    public void Wsdl2CodeEndedRequest() {
				    			        hideProgress();
				    			    }

				    			});
					    	try {		    		
								lormeno.CategorieAsync();
							} catch (Exception e) {
								e.printStackTrace();
							}


				    	}else{    	
				    		popupDialogCategorieDiretta();
				    	}

				    	}
		      }
		    });
		    
		    // Same pattern as Home for the Automatismi view: bookmark mode off, confirmation when
		    // news are selected, otherwise the filter picker, with the user's filters downloaded
		    // once through AutomatismiAsync.
		    btnListaAuto.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  OrazioController.setSegnalinoAttivo(false);
		    	  if(oc.getListaSelezionate().size()>0){

			    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		        		builder.setTitle("Attenzione");
		        		builder.setMessage("Ci sono notizie selezionate, cambiando vista o ricaricando, la selezione andra' persa, \n\rcontinuare?");
		        		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int whichButton) {

		        		lview.setLoading(false);
		        		oc.setNomeListaCorrente("Automatismi");
						TextView lista = ((TextView)findViewById(R.id.txtlista));
						oc.setCurrentPage(1);
						lista.setText("Automatismi");
						oc.getListaSelezionate().removeAll(oc.getListaSelezionate());
						oc.setLastPageNumberSearch(-1);
						RefreshAutomatismi();
						

		        		}});

		        		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int whichButton) {
		        		// Canceled.
		        		}});

		        		builder.show();

			    	  }else{
				    	if(oc.getListaFiltri() == null){	    			
				    		lormeNo_2 lormeno= new lormeNo_2();
				    		lormeno.url = "http://" + oc.getServerAddress() + "/bbnewsws/bbws.asmx?WSDL";
				    		lormeno.eventHandler = (new IWsdl2CodeEvents() {
				    			@Override
								public void Wsdl2CodeStartedRequest() {
									showProgress();								
								}
				    			@Override
				    			public void Wsdl2CodeFinishedWithException(
				    					Exception ex) {

				    			}

				    			@Override
								public void Wsdl2CodeFinished(String methodName, Object Data) {
				    				if (methodName.equals("Automatismi")){	
				    					
				    					List<Automatismo> automatismi = (List<Automatismo>)  Data;
				    					OrazioController oc  = OrazioController.getIstance();
										oc.setListaFiltri(automatismi);
				    						    					

				    					FiltriAdapter catAdp = new FiltriAdapter(context, R.layout.filtro_row, automatismi);
				    					
				    					// An empty filter list is stored too and this alert points
				    					// to the management screen; later presses go straight to
				    					// popupDialogAutomatismi, which returns at once on an
				    					// empty list.
				    					if(automatismi.size()==0){
				    						 
				    					 	AlertDialog.Builder builder = new AlertDialog.Builder(context);
				    	        			builder.setTitle("Attenzione");
				    	        			builder.setMessage("Non sono stati rilevati automatismi, andare in gestione automatismi e crearne uno");
				    	        			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    	        				public void onClick(DialogInterface dialog, int whichButton) {
				    	        				}});
				    	        			builder.show();
				    	        			return;
				    						 
				    					 }
				    					
				    					popupDialogAutomatismi();
				    				}								
			    				}

								@Override
								public void Wsdl2CodeEndedRequest() {
									hideProgress();
								}
			    			});
			    			try {
								lormeno.AutomatismiAsync(oc.getIdUser());
							} catch (Exception e) {
								e.printStackTrace();
							}


				    	}else{    	
				    		popupDialogAutomatismi();
				    	}

				    }
		      }
		    });
		    
		    btnImpostazioni.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
			     // settingsDialog shows the form itself; the keyboard is kept hidden when it
			     // opens.
			     AlertDialog dialog = settingsDialog(context);
			     dialog.getWindow().setSoftInputMode(
					    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			  }
			});
		    
		    btnLogOut.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  // Only this activity is finished; controller state and stored preferences are
		    	  // left as they are.
		    	  finish();
		      }
		    });
		    
		    // Opens the search screen with a slide animation; with news selected, the selection is
		    // cleared only after confirmation.
		    btnSearch.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  if(oc.getListaSelezionate().size()>0){

		    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        		builder.setTitle("Attenzione");
	        		builder.setMessage("Ci sono notizie selezionate, cambiando vista o ricaricando, la selezione andra' persa, \n\rcontinuare?");
	        		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int whichButton) {
	        		oc.getListaSelezionate().removeAll(oc.getListaSelezionate());

	        		Intent searchIntent = new Intent(context,SearchActivity.class);
		        	startActivity(searchIntent);
		        	overridePendingTransition(R.animator.pull_in_right,R.animator.pull_out_left);

	        		}});

	        		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int whichButton) {
	        		// Canceled.
	        		}});

	        		builder.show();


		    	  }else{
		    		
		    		  Intent searchIntent = new Intent(context,SearchActivity.class);
		        	  startActivity(searchIntent);
		        	  overridePendingTransition(R.animator.pull_in_right,R.animator.pull_out_left);

		    	   }
		      }
		    });

		    btnGestAuto.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  // oc.lock is raised before the management screen opens.
		    	  oc.lock=true;
	  			  Intent autoIntent = new Intent(context,GestioneAutomatismi.class);
	        	  startActivity(autoIntent);
			  
		      }
		    });
		    // Reloads the current view. Nothing happens while requestAlreadyDone reports true;
		    // search reloads from page 1 at once without confirmation, other views ask first when
		    // news are selected. Bookmark mode is left as it is, unlike Home and the Automatismi
		    // list button.
		    btnRefresh.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  if(oc.requestAlreadyDone())
						return;
		    	  
		    	  if(oc.isSearch())
		    	  {
		    		  try {		    			
						oc.setLastPageNumberSearch(1);
						oc.newListRequested = true;
						oc.RefreshSearch();
					} catch (Exception e) {
						e.printStackTrace();
					}
		    		  
		    		  return;
		    	  }
			
		    	  if(oc.getListaSelezionate().size()>0){

		    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        		builder.setTitle("Attenzione");
	        		builder.setMessage("Ci sono notizie selezionate, cambiando vista o ricaricando, la selezione andra' persa, \n\rcontinuare?");
	        		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int whichButton) {
	        		oc.getListaSelezionate().removeAll(oc.getListaSelezionate());
	        		oc.resetCurrentPage();
	        		oc.newListRequested = true;
	        		if(oc.getNomeListaCorrente().equals("Automatismi"))
	        			RefreshAutomatismi();
	        		else
	        			RefreshDiretta();

	        		}});

	        		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int whichButton) {
	        		// Canceled.
	        		}});

	        		builder.show();


		    	  }else{
		    		oc.resetCurrentPage();
		    		oc.newListRequested = true;
					if(oc.getNomeListaCorrente().equals("Automatismi"))
						RefreshAutomatismi();
					else
						RefreshDiretta();
		    	  }

		      }
		    });
		    // Shares the selected news. Each body gets its highlight words wrapped in red bold
		    // HTML, loses everything up to the first </TITLE> and its trailing marker strings; one
		    // news is shared as its bare body with its tag-free title as subject, several are
		    // joined under bold titles with a count subject. A small dialog then offers a mail
		    // chooser or one messaging app named by package.
		    btnInviaSel.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  
						
		    	  if(oc.isDiretta())
						oc.getListaDiretta();
				if(oc.isSearch())
						oc.getListaRicerca();
				if(oc.isAutomatismi())
					oc.getListaAutomatismi();

				if(oc.getListaSelezionate().size()>0){
					String notizied="";
					final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/html");					
					for(int i=0;i<oc.getListaSelezionate().size();i++){
						String titolo =oc.getListaSelezionate().get(i).getTitolo();
						String testo = oc.getListaSelezionate().get(i).getTestoNotizia();
						// getEvidenzeEstese gives the words to highlight; null skips highlighting
						// for this news.
						List<String> parole = oc.getListaSelezionate().get(i).getEvidenzeEstese();

						testo.toLowerCase();

						/* Controllo evidenzia */
	
						if(parole != null){
							String arr[] = parole.toArray(new String[parole.size()]) ;
							for(int k=0;k<arr.length;k++){
								String parola = arr[k];

								String sbuffer = testo.toLowerCase();

								String buffer ="";
								// A trailing * marks a prefix match: "rom*" matches wherever a
								// word begins with rom; a lone "*" becomes "" and is skipped.
								boolean asterisco = parola.endsWith("*");
								if(asterisco){
									if(parola.length()>=2)
										parola = parola.substring(0,parola.length()-1);
									else
										parola ="";
								}

								if(parola.equals(""))
									continue;
								else{

									// walk the occurrences from the last one backwards
									int indice = sbuffer.lastIndexOf(parola.toLowerCase());
									// Going from the last occurrence leftwards keeps earlier
									// indexes valid: markup is only inserted after indice, so the
									// lowercase prefix sbuffer still lines up with testo before
									// it.
									while(indice >= 0){
									// A letter before the match means it starts inside a word;
									// testo is left unchanged and the search moves further left.
									if((indice-1)>=0 && (Character.isLetter(sbuffer.charAt(indice-1)))){	

										buffer = testo.substring(indice, indice+parola.length());
										buffer += testo.substring(indice+parola.length(), testo.length());

										sbuffer = sbuffer.substring(0, indice);
										String passed = testo.substring(0, indice);
										indice = sbuffer.lastIndexOf(parola.toLowerCase());

									}else{

										// Example without *: "roma" in "Roma e romani" is found at
										// 7, followed by n, so left plain; then at 0, followed by
										// a space, so wrapped. With "rom*" both occurrences are
										// wrapped.
										String trovato = testo.substring(indice, indice+parola.length());
										String remaining =testo.substring(indice+parola.length(), testo.length());
										// matching <strong>{parola}</strong>$...
										if(asterisco){
											buffer = "<strong><b>";
											buffer += "<font color=\"#DC143C\">"+trovato+"</font>";
											buffer += "</b></strong>"+remaining;
										}else{
											
											// Without *, a match is wrapped only when it ends the
											// text or the next character is not a letter, so only
											// whole words are marked.
											if(remaining.length()>=1){
												if(!Character.isLetter(remaining.charAt(0))){
													buffer = "<strong><b>";
													buffer += "<font color=\"#DC143C\">"+trovato+"</font>";
													buffer += "</b></strong>"+remaining;
												}else{
													buffer = trovato+remaining;
												}
											}else{
												
												buffer = "<strong><b>";
												buffer += "<font color=\"#DC143C\">"+trovato+"</font>";
												buffer += "</b></strong>"+remaining;
											}
											
										}

										sbuffer = sbuffer.substring(0, indice);
										String passed = testo.substring(0, indice);
										indice = sbuffer.lastIndexOf(parola.toLowerCase());

										// testo is rebuilt from the untouched prefix and the
										// rewritten tail; sbuffer was cut to the same prefix just
										// before, ready for the next lastIndexOf.
										testo=passed+buffer;
									}
									}


								}
							}
						}
						
						/* rimuove i TAG dai titoli delle notizie*/
						
						
						Pattern pattern = Pattern.compile("\\<(.*?)\\>");
						// The non-greedy pattern matches each <...> tag on its own, and every
						// matched tag is removed from the title: "<b>Titolo</b>" becomes "Titolo".
						Matcher matcher = pattern.matcher(titolo);  
					
						while (matcher.find())
						{
									System.out.println(matcher.group(1));	   
									titolo = titolo.replace("<"+matcher.group(1)+">","");
						}
						
						// Everything up to and including the first </TITLE>, compared
						// case-sensitively, is dropped from the body; a body without it is kept
						// whole.
						int indice =testo.indexOf("</TITLE>");
						
						if(indice != -1){
							testo =  testo.substring(indice + "</TITLE>".length());
						}
						
						// The trailing markers are checked longest first, each only when the body
						// ends with it at that point.
						if(testo.endsWith("NNNN ~")){
							testo= testo.replace("NNNN ~","");
						}
						
						if(testo.endsWith("NNNN~")){
							testo= testo.replace("NNNN~","");
						}
						
						if(testo.endsWith("NNNN")){
							testo= testo.replace("NNNN","");
						}
						if(testo.endsWith("NNN")){
							testo= testo.replace("NNN","");
						}
						
					// A single news is shared as its body alone; with several, each is preceded by
					// two line breaks and its tag-free title in bold black.
					if(oc.getListaSelezionate().size()==1)
							notizied = testo;
						else
							notizied+=	"<br><br>"+
										"  <strong><font color=\"#000000\"> "+
										titolo+
										"</font></strong>"+
										" <BR>"+
										testo;

					}
					
					if(oc.getListaSelezionate().size()==1){
						String titolo =oc.getListaSelezionate().get(0).getTitolo().toString();
						
						/* rimuove i TAG dai titoli delle notizie*/
						
						Pattern pattern = Pattern.compile("\\<(.*?)\\>");
						Matcher matcher = pattern.matcher(titolo);  
					
						while (matcher.find())
						{
									System.out.println(matcher.group(1));	   
									titolo = titolo.replace("<"+matcher.group(1)+">","");
						}
						sharingIntent.putExtra(Intent.EXTRA_SUBJECT,titolo);
					}
					else{
					    // Several news get a count subject, e.g. "3 Notizia/e selezionata/e".
					    sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
					                           String.valueOf(oc.getListaSelezionate().size())+
					                           " Notizia/e selezionata/e");
					}
					final Dialog dialog = new Dialog(context);
					
					dialog.setContentView(R.layout.share_dialog);
					dialog.setTitle("Title...");

					// Final copy so the two button listeners can use the assembled HTML.
					final String testoCondiviso = notizied;

					Button dialogButton = (Button) dialog.findViewById(R.id.buttonmail);
					dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					
						  // The chooser intent carries the HTML as styled text from Html.fromHtml,
						  // with the subject set above.
						  sharingIntent.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(testoCondiviso));
						  startActivity(Intent.createChooser(sharingIntent, "Condividi via"));
						  dialog.dismiss();
						}
					});
					
					Button btnWapp = (Button) dialog.findViewById(R.id.buttonwapp);
					btnWapp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This share uses a new plain-text intent bound to one package, with the
						// styled text flattened by toString; when that app is absent,
						// ActivityNotFoundException is ignored, and the dialog closes in both
						// cases.
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.setPackage("com.whatsapp");
						sharingIntent.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(testoCondiviso).toString());
						 
						try {
						  startActivity(sharingIntent);
						} catch (ActivityNotFoundException ex) {
						
						}
						  dialog.dismiss();
					}
					});	
					dialog.show();	
				}else
					messageAlert("Seleziona almeno una notizia da condividere");

		      }
		    });
		    // Reloads the current view from its bookmark. The bookmarks are read again from
		    // preferences before one is chosen; the first branch below shows how to set one, the
		    // second switches bookmark mode on and reloads from page 1.
		    btnSegnalino.setOnClickListener(new View.OnClickListener() {
			      public void onClick(View v) {
	
	    			final OrazioController oc  = OrazioController.getIstance();
	    			final SharedPreferences settings = getSharedPreferences("EvdeDex", Context.MODE_PRIVATE);
	    	    	oc.SegnalinoDiretta=settings.getString("SegnalinoDiretta", "");
	    	    	oc.SegnalinoAutomatismi=settings.getString("SegnalinoAutomatismi", "");
	    	    	
	    			String segnalino = "";
	    			// The Automatismi bookmark is used only in that view; any other view, search
	    			// included, uses the live-list bookmark.
	    			if(oc.getNomeListaCorrente().equals("Automatismi")){
	    				segnalino = OrazioController.SegnalinoAutomatismi;
	    			}else{
	    				segnalino = OrazioController.SegnalinoDiretta;
	    			}

					if(segnalino ==""){
						AlertDialog ad = new AlertDialog.Builder(v.getContext()).create();
						ad.setTitle("Nessun segnalino presente per la lista "+oc.getNomeListaCorrente());
						ad.setMessage("Tenendo premuto su una notizia,"
												.concat(" verrà impostata come segnalino e sarà possibile tornare alla notizia in qualsiasi momento."));
						ad.setButton("Ho capito!", new DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface dialog, int which)
												{}});
								ad.setIcon(R.drawable.ic_action_ic_launcher);
								ad.show();
								
					}else{
						// Bookmark mode is switched on before the confirmation, so it stays on
						// even if the user cancels.
						OrazioController.setSegnalinoAttivo(true);
						
						if(oc.getListaSelezionate().size() > 0){

		    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        		builder.setTitle("Attenzione");
	        		builder.setMessage("Ci sono notizie selezionate, cambiando vista o ricaricando, la selezione andra' persa, \n\rcontinuare?");
	        		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int whichButton) {
	        			OrazioController oc  = OrazioController.getIstance();
	        			// the bookmark was taken from Automatismi or else from Diretta
	        			if(!oc.getNomeListaCorrente().equals("Automatismi"))
	        				oc.setNomeListaCorrente(OrazioController.DIRETTA);	        		
	        			lview.setLoading(false);
	        			TextView lista = ((TextView)findViewById(R.id.txtlista));
	        			lista.setText(oc.getNomeListaCorrente());
	            		oc.getListaSelezionate().removeAll(oc.getListaSelezionate());
	            		oc.setCurrentPage(1);
	            		oc.setLastPageNumberSearch(-1);
	            		oc.newListRequested = true;
	            		OrazioController.setSegnalinoAttivo(true);
	            		
	            		if(oc.getNomeListaCorrente().equals("Automatismi"))
	            			RefreshAutomatismi();
	            		else
	            			RefreshDiretta();

	        		}});
	        		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int whichButton) {
		        			// Canceled.
		        		}});
					 	builder.show();
					}else{

						// Without a selection the reload starts at once from page 1;
						// RefreshDiretta or RefreshAutomatismi then ask from the stored bookmark
						// id.
						oc.setCurrentPage(1);
						lview.setLoading(false);
			    		oc.setLastPageNumberSearch(-1);

					if(oc.getNomeListaCorrente().equals("Automatismi")){
						RefreshAutomatismi();
					}else{
						RefreshDiretta();
					}
					
				}
		}
			      }
		    });
	}
	
	// Categorie dialog
	private void popupDialogCategorieDiretta(){
		// Lists the categories in a spinner with "Tutte" first, so position p above 0 maps to
		// category p - 1. Example: categories [A, B], choosing B at position 2 sets
		// CategoriaCorrente to B's code, while "Tutte" sets "". Ok then reloads the live list from
		// page 1.
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.dialog_select_automatismo, null);
		AlertDialog.Builder errorbuilder = new AlertDialog.Builder(context);

		errorbuilder.setTitle("Seleziona Filtro");
		errorbuilder.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
				}
			});
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		
		alert.setTitle("Seleziona Categoria");
		alert.setIcon(getResources().getDrawable(R.drawable.preshome));
		alert.setView(textEntryView);
		
		final Spinner spinner1 = (Spinner) textEntryView.findViewById(R.id.spinner1);
		 // Application of the Array to the Spinner
        List<String> categorie= new ArrayList<String>();
        
        // An empty category list opens nothing; the controller list is already set by both
        // callers, one right after download and one after a null check.
        if(oc.getListaCategorie().size()==0)
        	return;
        
    	categorie.add("Tutte");
    	
        for(int i=0;i<oc.getListaCategorie().size();i++){
        	categorie.add(oc.getListaCategorie().get(i).getDescrizione_Categoria());
        }
        String[] array= new String[categorie.size()];
        array = categorie.toArray(array);
        
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(context, R.layout.spinner_item_list, array);
        spinner1.setAdapter(spinnerArrayAdapter);

		alert.setPositiveButton("Ok", null);
        alert.setNegativeButton("Cancel", 
				new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        
					}
		 });
		final AlertDialog al = alert.create();
		al.show();
	
		// Ok is handled by a listener set on the button after show, and the picker is closed
		// explicitly with al.dismiss once the reload starts.
		al.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					 int selech=spinner1.getSelectedItemPosition();
					 
					 if(selech==0)
                         oc.CategoriaCorrente="";
					 else
                        oc.CategoriaCorrente = oc.getListaCategorie().get(selech-1).getCodCategoria();
					 
				     oc.setCurrentPage(1);
	        		 EndlessListView list = (EndlessListView) findViewById(R.id.notizia_list);
		        		 list.setLoading(false);
	        		 // The list name is cleared so the answer does not match it in
	        		 // Wsdl2CodeFinished and replaces the list instead of merging.
	        		 oc.setNomeListaCorrente("");
	        		 oc.setLastPageNumberSearch(-1);
		 		 	 RefreshDiretta();
		 		 	 
                     al.dismiss();
				}
	    });
	}
	// Automatismi dialog
	private void popupDialogAutomatismi(){
		// Same layout and pattern as the category picker, for Automatismi filters: "Tutti" first
		// sets AutomatismoCorrente to "", position p above 0 takes the id of filter p - 1, then
		// RefreshAutomatismi runs from page 1.
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.dialog_select_automatismo, null);
		AlertDialog.Builder errorbuilder = new AlertDialog.Builder(context);

		errorbuilder.setTitle("Seleziona Filtro");
		errorbuilder.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
				}
			});
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		// fineautomatismi is lowered as soon as the picker is built, even when it returns below
		// without showing.
		fineautomatismi=0;
		
		alert.setTitle("Seleziona Filtro");
		alert.setIcon(getResources().getDrawable(R.drawable.presautomatismi));
		alert.setView(textEntryView);
		
		final Spinner spinner1 = (Spinner) textEntryView.findViewById(R.id.spinner1);
		 // Application of the Array to the Spinner
        List<String> automatismi= new ArrayList<String>();
        
        // A null or empty filter list returns without a dialog.
        if(oc.getListaFiltri()==null)
        	return;
        
        if(oc.getListaFiltri().size()==0)
        	return;
        
        automatismi.add("Tutti");
        for(int i=0;i<oc.getListaFiltri().size();i++){
        	automatismi.add(oc.getListaFiltri().get(i).getDescrizione());
        }
        String[] array= new String[automatismi.size()];
        array = automatismi.toArray(array);
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(context, R.layout.spinner_item_list, array);
        spinner1.setAdapter(spinnerArrayAdapter);

		alert.setPositiveButton("Ok", null);
        alert.setNegativeButton("Cancel", 
				new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
		 });
		final AlertDialog al = alert.create();
		al.show();
	
		al.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					 int selech=spinner1.getSelectedItemPosition();
					 
					 if(selech==0)
                         oc.AutomatismoCorrente="";
					 else
                        oc.AutomatismoCorrente = oc.getListaFiltri().get(selech-1).getId_filtro();
		 		 	 
                     oc.setCurrentPage(1);
	        		 EndlessListView list = (EndlessListView) findViewById(R.id.notizia_list);
		        		 list.setLoading(false);
	        		 oc.setNomeListaCorrente("");
	        		 oc.setLastPageNumberSearch(-1);
		 		 	 RefreshAutomatismi();
		 		 	 
                     al.dismiss();
				}
	    });
	}
	
	// Lista Email, Dialog
			public AlertDialog mailListDialog(Context context, final List<IndirizzoMail> lista) {
				// Builds and shows the mail form for the selected news and returns it, or shows an
				// alert and returns null when nothing is selected. The spinner is hidden first
				// because this runs when the mail lists arrive.
				hideProgress();
				LayoutInflater factory = LayoutInflater.from(context);
				final View textEntryView = factory.inflate(R.layout.maillist_layout,
						null);
				AlertDialog.Builder errorbuilder = new AlertDialog.Builder(context);

				errorbuilder.setTitle("Liste Mail");
				errorbuilder.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Invio Mail");
				builder.setIcon(getResources().getDrawable(
						R.drawable.ic_action_ic_launcher));
				builder.setView(textEntryView);
				
				// recupero-popolo i campi editabili 
				
				final OrazioController oc = OrazioController.getIstance();
				
				
				// The sender field is prefilled with the last sender the controller stored, if
				// any.
				final TextView mittente = (TextView) textEntryView.findViewById(R.id.mittente);
				String mitteditabile = oc.getMittente();
				if(mitteditabile!=null)
					mittente.setText(mitteditabile);
				
				
				// Spinner lista Multipla
				List<String> multiplelist = new ArrayList<String>();
				List<String> singlelist = new ArrayList<String>();
				
				 for (int i=0; i<lista.size();i++){
					 // Example: "a,b" splits into two entries and goes to the multiple spinner;
					 // "a," splits into one, since split drops trailing empty strings, and goes to
					 // the single spinner. Both spinners show the list's toString text.
					 if(lista.get(i).getIndirizzi_mail().split(",").length > 1){
						 // InviaMultiMail later matches the chosen names against getDescrizione,
						 // so a name yields addresses only when this toString text equals that
						 // description.
						 multiplelist.add(lista.get(i).toString());
					 }
					 else{
						singlelist.add(lista.get(i).toString());
					 }
				 }
				
				
				 
			 final Spinner spinnerMultipli = (Spinner) textEntryView.findViewById(R.id.listespinner1);
				 // Application of the Array to the Spinner
		        
		        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, multiplelist.toArray());
		        spinnerMultipli.setAdapter(spinnerArrayAdapter);		        

		        Button addA = (Button) textEntryView.findViewById(R.id.btnadd1);
				 Button addCC = (Button) textEntryView.findViewById(R.id.btnadd2);
				 Button addCCN= (Button) textEntryView.findViewById(R.id.btnadd3);
				 
				 // Three tag groups hold the list names chosen for To, CC and BCC; each group is
				 // redrawn from its backing list after every change, and tapping a tag removes
				 // that name.
				 final List<String> listaA =  new ArrayList<String>();
					final TagGroup mTagGroup = (TagGroup) textEntryView.findViewById(R.id.tag_group1);
					mTagGroup.setTags(listaA);
					
		             mTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
							@Override
							public void onTagClick(String tag) {
								listaA.remove(tag);
								mTagGroup.setTags(listaA);
							}
					});
					
				 final List<String> listaCC =  new ArrayList<String>();
					final TagGroup mTagGroup2 = (TagGroup) textEntryView.findViewById(R.id.tag_group2);
					mTagGroup2.setTags(listaCC);
					mTagGroup2.setOnTagClickListener(new TagGroup.OnTagClickListener() {
							@Override
							public void onTagClick(String tag) {
								listaCC.remove(tag);
								mTagGroup2.setTags(listaCC);
							}
					});
				
				final  List<String> listaCCN =  new ArrayList<String>();
					final TagGroup mTagGroup3 = (TagGroup) textEntryView.findViewById(R.id.tag_group3);
					mTagGroup3.setTags(listaCCN);
					mTagGroup3.setOnTagClickListener(new TagGroup.OnTagClickListener() {
							@Override
							public void onTagClick(String tag) {
								listaCCN.remove(tag);
								mTagGroup3.setTags(listaCCN);
							}
					});
				
				addA.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// An empty spinner has no selected item, so the button does nothing.
						if(spinnerMultipli.getSelectedItem() == null)
							return;
						
						// The same check runs for all six add buttons: a name already in To, CC or
						// BCC is refused with a toast, so a list is never placed in two fields.
						for (int i=0;i<listaA.size();i++){
							if( listaA.get(i).toString().equals(  spinnerMultipli.getSelectedItem().toString())){
									Toast.makeText(NotiziaListActivity.this.context, "Lista già presente.", Toast.LENGTH_SHORT).show();
									return;
								}
						}
						for (int i=0;i<listaCC.size();i++){
							if( listaCC.get(i).toString().equals(  spinnerMultipli.getSelectedItem().toString())){
								Toast.makeText(NotiziaListActivity.this.context, "Lista già presente.", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						for (int i=0;i<listaCCN.size();i++){
							if( listaCCN.get(i).toString().equals(  spinnerMultipli.getSelectedItem().toString())){
								Toast.makeText(NotiziaListActivity.this.context, "Lista già presente.", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						listaA.add(spinnerMultipli.getSelectedItem().toString());
						mTagGroup.setTags(listaA);
					}
				});
				 
				addCC.setOnClickListener(new View.OnClickListener() {
						
					@Override
					public void onClick(View v) {
						if(spinnerMultipli.getSelectedItem() == null)
							return;
						for (int i=0;i<listaA.size();i++){
							if( listaA.get(i).toString().equals(  spinnerMultipli.getSelectedItem().toString())){
									Toast.makeText(NotiziaListActivity.this.context, "Lista già presente.", Toast.LENGTH_SHORT).show();
									return;
								}
						}
						for (int i=0;i<listaCC.size();i++){
							if( listaCC.get(i).toString().equals(  spinnerMultipli.getSelectedItem().toString())){
								Toast.makeText(NotiziaListActivity.this.context, "Lista già presente.", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						for (int i=0;i<listaCCN.size();i++){
							if( listaCCN.get(i).toString().equals(  spinnerMultipli.getSelectedItem().toString())){
								Toast.makeText(NotiziaListActivity.this.context, "Lista già presente.", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						listaCC.add(spinnerMultipli.getSelectedItem().toString());
						mTagGroup2.setTags(listaCC);
						
						
						
					}
				});
				 
				addCCN.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(spinnerMultipli.getSelectedItem() == null)
							return;
						for (int i=0;i<listaA.size();i++){
							if( listaA.get(i).toString().equals(  spinnerMultipli.getSelectedItem().toString())){
									Toast.makeText(NotiziaListActivity.this.context, "Lista già presente.", Toast.LENGTH_SHORT).show();
									return;
								}
						}
						for (int i=0;i<listaCC.size();i++){
							if( listaCC.get(i).toString().equals(  spinnerMultipli.getSelectedItem().toString())){
								Toast.makeText(NotiziaListActivity.this.context, "Lista già presente.", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						for (int i=0;i<listaCCN.size();i++){
							if( listaCCN.get(i).toString().equals(  spinnerMultipli.getSelectedItem().toString())){
								Toast.makeText(NotiziaListActivity.this.context, "Lista già presente.", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						listaCCN.add(spinnerMultipli.getSelectedItem().toString());
						mTagGroup3.setTags(listaCCN);
					}
					});
				 
				//Spinner lista singola
			 	final Spinner spinnerSingoli = (Spinner) textEntryView.findViewById(R.id.listespinner);
				 // Application of the Array to the Spinner
		      
		        spinnerArrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, singlelist.toArray());
		        spinnerSingoli.setAdapter(spinnerArrayAdapter);
		        
		        Button addAS = (Button) textEntryView.findViewById(R.id.btnadd4);
				 Button addCCS = (Button) textEntryView.findViewById(R.id.btnadd5);
				 Button addCCNS = (Button) textEntryView.findViewById(R.id.btnadd6);
				 
				 addAS.setOnClickListener(new View.OnClickListener() {
						
					@Override
					public void onClick(View v) {
						if(spinnerSingoli.getSelectedItem() == null)
							return;
						
						for (int i=0;i<listaA.size();i++){
							if( listaA.get(i).toString().equals( spinnerSingoli.getSelectedItem().toString())){
									Toast.makeText(NotiziaListActivity.this.context, "Lista già presente.", Toast.LENGTH_SHORT).show();
									return;
								}
						}
						for (int i=0;i<listaCC.size();i++){
							if( listaCC.get(i).toString().equals( spinnerSingoli.getSelectedItem().toString())){
								Toast.makeText(NotiziaListActivity.this.context, "Lista già presente.", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						for (int i=0;i<listaCCN.size();i++){
							if( listaCCN.get(i).toString().equals( spinnerSingoli.getSelectedItem().toString())){
								Toast.makeText(NotiziaListActivity.this.context, "Lista già presente.", Toast.LENGTH_SHORT).show();
								return;
							}
						}			
						listaA.add(spinnerSingoli.getSelectedItem().toString());
						mTagGroup.setTags(listaA);
					}
				});
				 
				addCCS.setOnClickListener(new View.OnClickListener() {
						
					@Override
					public void onClick(View v) {
						if(spinnerSingoli.getSelectedItem() == null)
							return;
						for (int i=0;i<listaA.size();i++){
							if( listaA.get(i).toString().equals( spinnerSingoli.getSelectedItem().toString())){
									Toast.makeText(NotiziaListActivity.this.context, "Lista già presente.", Toast.LENGTH_SHORT).show();
									return;
								}
						}
						for (int i=0;i<listaCC.size();i++){
							if( listaCC.get(i).toString().equals( spinnerSingoli.getSelectedItem().toString())){
								Toast.makeText(NotiziaListActivity.this.context, "Lista già presente.", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						for (int i=0;i<listaCCN.size();i++){
							if( listaCCN.get(i).toString().equals( spinnerSingoli.getSelectedItem().toString())){
								Toast.makeText(NotiziaListActivity.this.context, "Lista già presente.", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						listaCC.add(spinnerSingoli.getSelectedItem().toString());
						mTagGroup2.setTags(listaCC);
						
					}
				});
				 
				addCCNS.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(spinnerSingoli.getSelectedItem() == null)
							return;
						
						for (int i=0;i<listaA.size();i++){
								if( listaA.get(i).toString().equals( spinnerSingoli.getSelectedItem().toString())){
									Toast.makeText(NotiziaListActivity.this.context, "Lista già presente.", Toast.LENGTH_SHORT).show();
									return;
									}
						}
						for (int i=0;i<listaCC.size();i++){
								if( listaCC.get(i).toString().equals( spinnerSingoli.getSelectedItem().toString())){
									Toast.makeText(NotiziaListActivity.this.context, "Lista già presente.", Toast.LENGTH_SHORT).show();
									return;
								}
						}
						for (int i=0;i<listaCCN.size();i++){
								if( listaCCN.get(i).toString().equals( spinnerSingoli.getSelectedItem().toString())){
									Toast.makeText(NotiziaListActivity.this.context, "Lista già presente.", Toast.LENGTH_SHORT).show();
									return;
								}
						}
						listaCCN.add(spinnerSingoli.getSelectedItem().toString());
						mTagGroup3.setTags(listaCCN);
					}
				});

				final TextView oggetto = (TextView) textEntryView.findViewById(R.id.oggettoText);							

				if(oc.getListaSelezionate().size() > 0){
					
					// The subject starts as the first selected title as stored, tags included.
					String titoloNotizia = oc.getListaSelezionate().get(0).getTitolo();
					oggetto.setText(titoloNotizia);
					
					final TextView testomail=((TextView)textEntryView.findViewById(R.id.testoMail));

					if(oc.isDiretta())
						oc.getListaDiretta();
					if(oc.isSearch())
						oc.getListaRicerca();
					if(oc.isAutomatismi())
						oc.getListaAutomatismi();
					
					String notizied="";
					// The body is built with the same highlighting, </TITLE> cut, marker trimming
					// and joining as the share button, so mail and share texts match.
					for(int i=0;i<oc.getListaSelezionate().size();i++){
						String titolo =oc.getListaSelezionate().get(i).getTitolo();
						String testo = oc.getListaSelezionate().get(i).getTestoNotizia();
						List<String> parole = oc.getListaSelezionate().get(i).getEvidenzeEstese();

						testo.toLowerCase();

						/* Controllo evidenzia */

						if(parole != null){
							String arr[] = parole.toArray(new String[parole.size()]) ;
							for(int k=0;k<arr.length;k++){
								String parola = arr[k];

								String sbuffer = testo.toLowerCase();

								String buffer ="";
								boolean asterisco = parola.endsWith("*");
								if(asterisco){
									if(parola.length()>=2)
										parola = parola.substring(0,parola.length()-1);
									else
										parola ="";
								}

								if(parola.equals(""))
									continue;
								else{

									// walk the occurrences from the last one backwards
									int indice = sbuffer.lastIndexOf(parola.toLowerCase());
									while(indice >= 0){
									// As in sharing, a match preceded by a letter is left plain
									// and the search continues to its left.
									if((indice-1)>=0 && (Character.isLetter(sbuffer.charAt(indice-1)))){	

										buffer = testo.substring(indice, indice+parola.length());
										buffer += testo.substring(indice+parola.length(), testo.length());

										sbuffer = sbuffer.substring(0, indice);
										String passed = testo.substring(0, indice);
										indice = sbuffer.lastIndexOf(parola.toLowerCase());

									}else{

										String trovato = testo.substring(indice, indice+parola.length());
										String remaining =testo.substring(indice+parola.length(), testo.length());
										// matching <strong>{parola}</strong>$...
										if(asterisco){
											buffer = "<strong><b>";
											buffer += "<font color=\"#DC143C\">"+trovato+"</font>";
											buffer += "</b></strong>"+remaining;
										}else{
											
											if(remaining.length()>=1){
												if(!Character.isLetter(remaining.charAt(0))){
													buffer = "<strong><b>";
													buffer += "<font color=\"#DC143C\">"+trovato+"</font>";
													buffer += "</b></strong>"+remaining;
												}else{
													buffer = trovato+remaining;
												}
											}else{
												
												buffer = "<strong><b>";
												buffer += "<font color=\"#DC143C\">"+trovato+"</font>";
												buffer += "</b></strong>"+remaining;
											}
											
										}

										sbuffer = sbuffer.substring(0, indice);
										String passed = testo.substring(0, indice);
										indice = sbuffer.lastIndexOf(parola.toLowerCase());

										// Rebuilt from the unchanged prefix and the rewritten
										// tail, exactly as in the share code.
										testo=passed+buffer;
									}
									}


								}
							}
						}
						
						/* rimuove i TAG dai titoli delle notizie*/
						
						
						Pattern pattern = Pattern.compile("\\<(.*?)\\>");
						Matcher matcher = pattern.matcher(titolo);  
					
						while (matcher.find())
						{
									System.out.println(matcher.group(1));	   
									titolo = titolo.replace("<"+matcher.group(1)+">","");
						}
						
						int indice =testo.indexOf("</TITLE>");
						
						if(indice != -1){
							testo =  testo.substring(indice + "</TITLE>".length());
						}
						
						if(testo.endsWith("NNNN ~")){
							testo= testo.replace("NNNN ~","");
						}
						
						if(testo.endsWith("NNNN~")){
							testo= testo.replace("NNNN~","");
						}
						
						if(testo.endsWith("NNNN")){
							testo= testo.replace("NNNN","");
						}
						if(testo.endsWith("NNN")){
							testo= testo.replace("NNN","");
						}
						
					if(oc.getListaSelezionate().size()==1)
							notizied = testo;
						else
							notizied+=	"<br><br>"+
										"  <strong><font color=\"#000000\"> "+
										titolo+
										"</font></strong>"+
										" <BR>"+
										testo;

					}
					
					if(oc.getListaSelezionate().size()==1){
						String titolo =oc.getListaSelezionate().get(0).getTitolo().toString();
						
						/* rimuove i TAG dai titoli delle notizie*/
						
						Pattern pattern = Pattern.compile("\\<(.*?)\\>");
						Matcher matcher = pattern.matcher(titolo);  
					
						while (matcher.find())
						{
									System.out.println(matcher.group(1));	   
									titolo = titolo.replace("<"+matcher.group(1)+">","");
						}
					}				
						
					// The HTML body is shown as styled text; at send time Html.toHtml turns the
					// field's content back into HTML.
					testomail.setText(Html.fromHtml(notizied), TextView.BufferType.SPANNABLE);

					
					// INVIA MAIL has no builder listener; a listener set on the button after show
					// validates the form and keeps the dialog open on errors.
					builder.setPositiveButton("INVIA MAIL", null);
					builder.setNegativeButton("Annulla",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
						}
					});

					final AlertDialog al = builder.create();
					
					// The keyboard stays hidden when the form opens.
					al.getWindow().setSoftInputMode(
							    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					al.show();
						
						al.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView mittente = (TextView)textEntryView.findViewById(R.id.mittente);

							// An empty sender stops the send with an error on the field; a filled
							// one is stored in the controller and prefills the next form.
							if(mittente.getText().toString().equals("")){
								mittente.setError("Compilare il campo mittente");
								messageAlert("Attenzione, il campo mittente va compilato almeno la prima volta che si invia una mail");
								return;							
							}else{
								
								OrazioController oc = OrazioController.getIstance();
								oc.setMittente(mittente.getText().toString());							
							}
							
							// Selected ids are joined with |, trailing one included: 101 and 102
							// give "101|102|".
							String notizie = "";
							for(int i=0; i< oc.getListaSelezionate().size();i++){
								String id = oc.getListaSelezionate().get(i).getIdNews();
								notizie += id + "|"; 
							}

							// At least one of To, CC or BCC must hold a list name.
							if(listaA.size() == 0 && listaCC.size() == 0 && listaCCN.size() == 0)
								messageAlert("Inserire almeno un destinatario");
							else{
								OrazioController oc = OrazioController.getIstance();
								oc.setMittente(mittente.getText().toString());							

								
								// The downloaded lists are passed along so names can be turned
								// into addresses, together with subject, HTML body and the joined
								// ids.
								InviaMultiMail(al,mittente.getText().toString(),lista,listaA,listaCC,listaCCN,oggetto.getText(),Html.toHtml((SpannableStringBuilder) testomail.getText()),notizie);
								
							}
						}
					});
					// Returned already shown; the caller in btnInviaMailList ignores the return
					// value.
					return al;
				}else{
					messageAlert("Seleziona almeno una notizia da condividere");
				}

	return null;
}
			
	// Invio mail multiple
			private void InviaMultiMail(final AlertDialog al,String mittente,List<IndirizzoMail> list,List<String> newa, List<String> newcc, List<String> newccn, CharSequence oggetto,CharSequence testoMail,String notizie ) {
				
					// Turns the chosen list names into one address string per field: each name is
					// looked up by getDescrizione among the downloaded lists, the entry's
					// addresses are split on commas with empty pieces dropped, and all are joined
					// with commas. Example: To holds one list whose addresses read "a,b," and
					// gives "a,b".
					List<String> indirizziA = new ArrayList<String>();
		
					for(int k =0; k<newa.size();k++){
						for(int i=0; i<list.size();i++){
							if(list.get(i).getDescrizione().equals(newa.get(k)) ){						
								final String[] arr = list.get(i).getIndirizzi_mail().split(",");
						
								for(int j=0; j<arr.length;j++){
									if(!arr[j].equals(""))
										indirizziA.add(arr[j]);
								}
	
							}
						}
					}
					
					List<String> indirizziCC = new ArrayList<String>();
					for(int k =0; k<newcc.size();k++){
			
						for(int i=0; i<list.size();i++){
							if(list.get(i).getDescrizione().equals(newcc.get(k))){							
								final String[] arr1 = list.get(i).getIndirizzi_mail().split(",");
						
								for(int j=0; j<arr1.length;j++){
									if(!arr1[j].equals(""))
										indirizziCC.add(arr1[j]);
								} 
							}
						}
					}
							

					List<String> indirizziBCC = new ArrayList<String>();
					for(int k =0; k<newccn.size();k++){
			
						for(int i=0; i<list.size();i++){
							if(list.get(i).getDescrizione().equals(newccn.get(k))){							
								final String[] arr2 = list.get(i).getIndirizzi_mail().split(",");
						
								for(int j=0; j<arr2.length;j++){
									if(!arr2[j].equals(""))
										indirizziBCC.add(arr2[j]);
						 		} 
					 		}
				 		}
			 		}
					
					String destinatariA="";
					for (String email : indirizziA) {
						destinatariA +=email+",";
					}
					// The trailing comma left by the join is cut; a field with no addresses stays
					// "".
					if(destinatariA.endsWith(","))
						destinatariA = destinatariA.substring(0,destinatariA.length()-1);
					
					String destinatariCC="";
					for (String email : indirizziCC) {
						destinatariCC +=email+",";
					}
					if(destinatariCC.endsWith(","))
						destinatariCC = destinatariCC.substring(0,destinatariCC.length()-1);
					
					String destinatariBCC="";
					for (String email : indirizziBCC) {
						destinatariBCC +=email+",";
					}
					if(destinatariBCC.endsWith(","))
						destinatariBCC = destinatariBCC.substring(0,destinatariBCC.length()-1);
					
					lormeNo_2 lormeno= new lormeNo_2(new IWsdl2CodeEvents(){

						@Override
						public void Wsdl2CodeFinishedWithException(Exception ex) {
							
						}

						@Override
						public void Wsdl2CodeFinished(String methodName, Object Data) {
							
							// The answer is read as text and parsed: 0 means sent, any other
							// number an error; the mail form is closed in both cases.
							int isOk = Integer.valueOf(String.valueOf(Data));
							
							if(isOk==0)
								messageAlert("Mail inviata!");
							else
								messageAlert("Attenzione! Si è verificato un errore nell'invio della mail");

							al.dismiss();
						}

						@Override
						public void Wsdl2CodeEndedRequest() {
							
						}

						@Override
						public void Wsdl2CodeStartedRequest() {
							
						}});
					
					OrazioController oc  = OrazioController.getIstance();
		    		lormeno.url = "http://" + oc.getServerAddress() + "/bbnewsws/bbws.asmx?WSDL";

					try {
						// Arguments in service order: an empty first value, sender, To, CC, BCC,
						// subject, HTML body, the |-joined ids and the user id as text.
						lormeno.InvioMultiploAsync("",mittente,destinatariA,destinatariCC,destinatariBCC,oggetto.toString(),testoMail.toString(),notizie,String.valueOf(oc.getIdUser()));
					} catch (Exception e) {
						e.printStackTrace();
					}	
					
			}




	/**
	 * Builds and shows the settings form from controller values and returns it. Save first checks
	 * the news-per-page count; unchanged credentials, security flag and server are saved at once,
	 * changed ones are first checked with ValidateUser and saved only if accepted. A successful
	 * save restarts the activity.
	 */
	public AlertDialog settingsDialog(Context context) {
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.settings_layout, null);
		AlertDialog.Builder errorbuilder = new AlertDialog.Builder(context);

		errorbuilder.setTitle("Impostazioni");
		errorbuilder.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("Impostazioni");
		alert.setIcon(getResources().getDrawable(R.drawable.ic_action_ic_launcher));
		alert.setView(textEntryView);
		final EditText userNameEdit = ((EditText)textEntryView.findViewById(R.id.userNameEditText)); 
		userNameEdit.setText(oc.getUsername());
		final EditText passwordedit = ((EditText)textEntryView.findViewById(R.id.passwordEditText)); 
		passwordedit.setText(oc.getPassword());
		final CheckBox showSecure=((CheckBox) textEntryView
				.findViewById(R.id.secureconnection));
		
		showSecure.setChecked(oc.getSecurity());
		
		CheckBox visualizza=((CheckBox)textEntryView.findViewById(R.id.checkBox3));
		
		visualizza.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){ 
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
            	if (buttonView.isChecked()) {
            		passwordedit.setTransformationMethod(null);
            	} else {
            		passwordedit.setTransformationMethod(new PasswordTransformationMethod());
            	} 
        	} 
		});
		
		
		// Username and password as they were when the form opened; Save compares against them to
		// decide whether validation is needed, and a failed validation restores them.
		final String username = userNameEdit.getText().toString();
		final String password = passwordedit.getText().toString();
		
		
		((CheckBox)textEntryView.findViewById(R.id.visualizzaAutomatismiCHK)).setChecked(oc.getVisualizzaDescAutomatismo());
		((EditText)textEntryView.findViewById(R.id.newsperpaginaEditText)).setText(String.valueOf(oc.getCurrentNewsperpage()));
		((EditText)textEntryView.findViewById(R.id.intervalloEditText)).setText(oc.getIntervallo());
		
		final EditText serverEdit=(EditText)(textEntryView
				.findViewById(R.id.serverEditText));
		serverEdit.setText(oc.getServerAddress());
		final CheckBox ripetinotifiche= ((CheckBox) textEntryView

				.findViewById(R.id.ripetinotifiche));
		final CheckBox visualizzatitolo= ((CheckBox) textEntryView

				.findViewById(R.id.ckVisualizzatitolo));
		final CheckBox ckVisualizzatitoloInMail = ((CheckBox) textEntryView

				.findViewById(R.id.ckVisualizzatitoloInMail));
		
		visualizzatitolo.setChecked(oc.getVisualizzaTitolo());
		ripetinotifiche.setChecked(oc.getRipetiNotifiche());
		ckVisualizzatitoloInMail.setChecked(oc.getVisualizzaTitoloMail());

		Spinner spinnerTema =(Spinner)textEntryView.findViewById(R.id.temaspinner);
	       
		 String[] tema= {"Obtalin", "Nero", "Bianco","BluChiaro","Viola"};

		ArrayAdapter<String> spinnerArrayAdapterTema = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_dropdown_item, tema);
		spinnerTema.setAdapter(spinnerArrayAdapterTema);
		// The theme spinner starts on the controller's current theme, matched by name.
		int spinnerPosition = spinnerArrayAdapterTema.getPosition(oc.getThemeString());
		spinnerTema.setSelection(spinnerPosition);
		spinnerTema.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int arg2, long arg3)
	        {
	           String item = (String)parent.getItemAtPosition(arg2);
	           // A picked theme goes to the controller at once, not on Save, so Cancel does not
	           // undo it.
	           oc.setTheme(item);
	        }
	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) 
	        {

	        }
	    }); 
	
		
	// The font-size field shows its value at that size in sp, and the buttons step it by one: "14"
	// becomes 13 or 15 and is drawn at that size. The field must hold a whole number when a button
	// is pressed.
	final EditText txtFont = ((EditText)textEntryView.findViewById(R.id.fontsize));
	int dimensione=Integer.valueOf(oc.getFontSize());
		txtFont.setTextSize(dimensione);
		txtFont.setText(oc.getFontSize());
		
	final Button btnDim = ((Button)textEntryView.findViewById(R.id.diminuisciFont));
	final Button btnAum = ((Button)textEntryView.findViewById(R.id.aumentaFont));
	
	
	btnDim.setOnClickListener(new View.OnClickListener() { 
	    public void onClick(View v) {
	    
	    	int value = Integer.valueOf(txtFont.getText().toString());
	        txtFont.setTextSize(TypedValue.COMPLEX_UNIT_SP,--value);
	        txtFont.setText(String.valueOf(value));
	        txtFont.requestFocus();
	    } 
	});
	
	btnAum.setOnClickListener(new View.OnClickListener() { 
	    public void onClick(View v) {
	    
	    	int value = Integer.valueOf(txtFont.getText().toString());
	    
	       txtFont.setTextSize(TypedValue.COMPLEX_UNIT_SP,++value);
	       txtFont.setText(String.valueOf(value));
	       txtFont.requestFocus();
	    } 
	});
		
	// The web font size works the same way and is stored apart through saveFontSizeWeb.
	final EditText txtFontWeb = ((EditText)textEntryView.findViewById(R.id.fontsizeWeb));
		int dimensioneWeb=Integer.valueOf(oc.getFontSizeWeb());
		txtFontWeb.setTextSize(dimensioneWeb);
		txtFontWeb.setText(oc.getFontSizeWeb());
		
	final Button btnDimWeb = ((Button)textEntryView.findViewById(R.id.diminuisciFontWeb));
	final Button btnAumWeb = ((Button)textEntryView.findViewById(R.id.aumentaFontWeb));
	
	
	btnDimWeb.setOnClickListener(new View.OnClickListener() { 
	    public void onClick(View v) {
	    
	    	int value = Integer.valueOf(txtFontWeb.getText().toString());

	        txtFontWeb.setTextSize(TypedValue.COMPLEX_UNIT_SP,value - 1);
	        txtFontWeb.setText(String.valueOf(value - 1));
	        txtFontWeb.requestFocus();
	        btnDimWeb.requestFocus();
	        System.out.println(value);
	    } 
	});
	
	btnAumWeb.setOnClickListener(new View.OnClickListener() { 
	    public void onClick(View v) {
	    
	    	int value = Integer.valueOf(txtFontWeb.getText().toString());
	    
	       txtFontWeb.setTextSize(TypedValue.COMPLEX_UNIT_SP,value + 1);
	       txtFontWeb.setText(String.valueOf(value + 1));
	       txtFontWeb.requestFocus();
	       btnAumWeb.requestFocus();
	       System.out.println(value);
	    } 
	});
	
	
		// Salva gets its real listener after show, so validation errors keep the form open.
		alert.setPositiveButton("Salva",null);
		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				});


		
		        AlertDialog dialog = alert.create();
				dialog.show();
				
				// The progress bar inside the form shows while new credentials are checked and is
				// hidden at the end of that request.
				final ProgressBar pbx = (ProgressBar) textEntryView.findViewById(R.id.progressBar1);

				// One-element array so the anonymous handler can record an exception through a
				// captured final variable; EndedRequest reads it.
				final String[] error = {"ok"};
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// a news-per-page count that is no number stops the save before anything is stored
							Integer.parseInt(((EditText) textEntryView.findViewById(R.id.newsperpaginaEditText))
									.getText().toString().trim());

							final EditText usernameInput = (EditText) textEntryView
									.findViewById(R.id.userNameEditText);

							// credentials, security and server unchanged: save without validating
							if (usernameInput.getText().toString()
									.equals(username)
									&& passwordedit.getText().toString()
											.equals(password)
									&& OrazioController.security == showSecure.isChecked()
									&& serverEdit.getText().toString().equals(
											oc.getServerAddress())) {
								
								oc.saveUsername(usernameInput.getText()
										.toString().trim());
		
								EditText passwordInput = (EditText) textEntryView
										.findViewById(R.id.passwordEditText);
		
								oc.savePassword(passwordInput.getText()
										.toString());
								
								EditText newsperpagina=(EditText)textEntryView
										.findViewById(R.id.newsperpaginaEditText);
								
								// The news-per-page text was already parsed at the top of this
								// handler, so this parse gets the same valid number.
								oc.setCurrentNewsperpage(Integer.parseInt(newsperpagina.getText()
										.toString().trim()));
								
								EditText intervallo=(EditText)textEntryView.findViewById(R.id.intervalloEditText);
								oc.setIntervallo(intervallo.getText()
										.toString().trim());
								
								EditText serverInput = (EditText) textEntryView
										.findViewById(R.id.serverEditText);

								oc.saveServer(serverInput.getText()
										.toString().trim());
								
								CheckBox ckVisualizza = (CheckBox) textEntryView
										.findViewById(R.id.ckVisualizzatitolo);
		
								CheckBox ripetinotifiche = (CheckBox) textEntryView
										.findViewById(R.id.ripetinotifiche);
								
								CheckBox visualizzamail = (CheckBox) textEntryView
										.findViewById(R.id.ckVisualizzatitoloInMail);
								
								oc.setVisualizzaTitoloMail(visualizzamail.isChecked());
								
								EditText fontSize=(EditText)textEntryView.findViewById(R.id.fontsize);
								String fontSizeString= fontSize.getText().toString();
								oc.saveFontSize(fontSizeString);
								
								EditText fontSizeWeb=(EditText)textEntryView.findViewById(R.id.fontsizeWeb);
								String fontSizeStringWeb = fontSizeWeb.getText().toString();
								oc.saveFontSizeWeb(fontSizeStringWeb);
								
								CheckBox visualizzaAutomatismi = (CheckBox) textEntryView
										.findViewById(R.id.visualizzaAutomatismiCHK);
								
								oc.setVisualizzaDescAutomatismo(visualizzaAutomatismi.isChecked());
								
								oc.setVisualizzaTitolo(ckVisualizza.isChecked());
								oc.setRipetiNotifiche(ripetinotifiche.isChecked());
									
								// The activity restarts itself: its own intent is reused with
								// flags that clear the existing activity stack and skip
								// animations, this instance finishes, and the new one runs
								// onCreate again, automatic login included, with the saved
								// settings.
								Intent intent = getIntent();
								overridePendingTransition(0, 0);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
										| Intent.FLAG_ACTIVITY_NO_ANIMATION);
								finish();
								overridePendingTransition(0, 0);
								
		
								startActivity(intent);
		
							} else {
								serverEdit.getText().toString();
		
								lormeNo_2 lormeno = new lormeNo_2(new IWsdl2CodeEvents() {
		
									public void Wsdl2CodeFinishedWithException(
											Exception ex) {
										// Marks the request as failed so EndedRequest restores the
										// form.
										error[0] = "nok";
									}
		
									@Override
									public void Wsdl2CodeFinished(
											String methodName, Object Data) {
		
										// (int) Data unboxes, so the answer must be an Integer; -1
										// restores the fields to their stored values, resets the
										// controller's client address and marks the username
										// field, leaving the form open.
										int retValue = (int) Data;
		
										if (retValue == -1) {
		
											usernameInput.setText(username);
											passwordedit.setText(password);
											serverEdit.setText(oc.getServerAddress());
											showSecure.setChecked(oc.getSecurity());
		
											oc.lormeno.url = "http://"
													+ oc.getServerAddress()
													+ "/bbnewsws/bbws.asmx?WSDL";
		
											usernameInput
													.setError("Credenziali errate");
											return;
		
										} else {
											// Accepted: the new id and all fields are saved, the
											// security flag is stored both through setSecurity and
											// on the static field, then the activity restarts as
											// in the unchanged case.
											oc.saveUsername(usernameInput.getText()
													.toString().trim());
		
											oc.savePassword(passwordedit.getText()
													.toString().trim());
		
											oc.setIdUser(String.valueOf(retValue));
		
											oc.saveUsername(usernameInput.getText()
													.toString().trim());
		
											EditText passwordInput = (EditText) textEntryView
													.findViewById(R.id.passwordEditText);
		
											oc.savePassword(passwordInput.getText()
													.toString());
											
											
											EditText newsperpagina=(EditText)textEntryView
													.findViewById(R.id.newsperpaginaEditText);
											
											oc.setCurrentNewsperpage(Integer.parseInt(newsperpagina.getText()
													.toString().trim()));
											
											EditText intervallo=(EditText)textEntryView.findViewById(R.id.intervalloEditText);
											oc.setIntervallo(intervallo.getText()
													.toString().trim());
											
											EditText serverInput = (EditText) textEntryView
													.findViewById(R.id.serverEditText);
			
											oc.saveServer(serverInput.getText()
													.toString().trim());
											
											CheckBox ckVisualizza = (CheckBox) textEntryView
													.findViewById(R.id.ckVisualizzatitolo);
			
											CheckBox ripetinotifiche = (CheckBox) textEntryView
													.findViewById(R.id.ripetinotifiche);
											
											CheckBox visualizzaautomatismi = (CheckBox) textEntryView
													.findViewById(R.id.visualizzaAutomatismiCHK);
											
											CheckBox visualizzamail = (CheckBox) textEntryView
													.findViewById(R.id.ckVisualizzatitoloInMail);
											
											oc.setVisualizzaDescAutomatismo(visualizzaautomatismi.isChecked());
											
											oc.setVisualizzaTitoloMail(visualizzamail.isChecked());
											
											oc.setVisualizzaTitolo(ckVisualizza.isChecked());
											oc.setRipetiNotifiche(ripetinotifiche.isChecked());
											oc.setSecurity(showSecure.isChecked());
											OrazioController.security = showSecure.isChecked();
	
											Intent intent = getIntent();
											overridePendingTransition(0, 0);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
													| Intent.FLAG_ACTIVITY_NO_ANIMATION);
											finish();
											overridePendingTransition(0, 0);
											startActivity(intent);
		
										}
		
									}
		
									@Override
									public void Wsdl2CodeEndedRequest() {
		
										// The progress bar is hidden at the end of every check; on
										// failure the form is restored as for rejected
										// credentials, with a service error on the username field.
										if (pbx != null) {
											pbx.setVisibility(View.GONE);
										}
										if (error[0].equals("nok")) {
											usernameInput.setText(username);
											passwordedit.setText(password);
											serverEdit.setText(oc.getServerAddress());
											oc.lormeno.url = "http://" + oc.getServerAddress()
													+ "/bbnewsws/bbws.asmx?WSDL";
											showSecure.setChecked(oc.getSecurity());
		
											usernameInput
													.setError("Errore nella richiesta del servizio");
										}
		
									}
		
									@Override
									public void Wsdl2CodeStartedRequest() {
		
									}
								});
		
								// Validation goes over https to the address typed in the form,
								// before anything is saved.
								lormeno.url = "https://"
										+ serverEdit.getText().toString()
										+ "/bbnewsws/bbws.asmx?WSDL";
								// The static security flag takes the checkbox value before the
								// request is sent.
								OrazioController.security = showSecure.isChecked();
								lormeno.ValidateUserAsync(usernameInput.getText()
										.toString().trim(), passwordedit.getText()
										.toString().trim());
		
								((ProgressBar) textEntryView
										.findViewById(R.id.progressBar1))
										.setVisibility(View.VISIBLE);
							}
		
						

						} catch (Exception ex) {
							// Every exception thrown in this handler ends here with the
							// news-per-page message; when the parse at the top fails, nothing has
							// been saved.
							ex.printStackTrace();
							messageAlert("Impostazioni non salvate: indicare un numero di notizie per pagina");
						}
					}	
				});
		return dialog;
	}
	
	/**
	 * A long press stores the row as the bookmark of the current view: its IdNews and the day as
	 * yyyy.MM.dd go to preferences and to the controller, the row turns orange and the visible
	 * rows are redrawn. Returning true consumes the press, so no click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> a, // The AdapterView where the click
											// happened
						View v, // The view within the AdapterView that was clicked
						int position, // The position of the view in the adapter
						long id // The row id of the item that was clicked
						) {
		
		
		
		OrazioController oc = OrazioController.getIstance();
		
		// Only the Automatismi view has its own bookmark; every other view, search included,
		// writes the live-list keys.
		if(oc.getNomeListaCorrente().equals("Automatismi")){
			SharedPreferences settings = getSharedPreferences("EvdeDex", Context.MODE_PRIVATE);
	     	Editor edit = settings.edit();
	     	edit.putString("SegnDataAutomatismi",DateFormat.format("yyyy.MM.dd", new Date()).toString());
	     	edit.putString("SegnalinoAutomatismi", oc.getListaCorrente().get(position).getIdNews());
			edit.commit();
			
			OrazioController.SegnalinoAutomatismi=oc.getListaCorrente().get(position).getIdNews();
			v.setBackgroundColor(getResources().getColor(R.color.Orange));
			
		}else{
			SharedPreferences settings = getSharedPreferences("EvdeDex", Context.MODE_PRIVATE);
	     	Editor edit = settings.edit();
	     	edit.putString("SegnDataDiretta",DateFormat.format("yyyy.MM.dd", new Date()).toString());
	       	edit.putString("SegnalinoDiretta", oc.getListaCorrente().get(position).getIdNews());
			edit.commit();
			
			OrazioController.SegnalinoDiretta=oc.getListaCorrente().get(position).getIdNews();
		}
		
		v.setBackgroundColor(getResources().getColor(R.color.Orange));
		
		EndlessListView listview=((EndlessListView)findViewById(R.id.notizia_list));
		
		// Visible positions map to children by offset: first 10 and last 14 redraw children 0 to
		// 4, each through the adapter's getView with its existing view.
		int first = listview.getFirstVisiblePosition();
		int last = listview.getLastVisiblePosition();
	
		for (int i = first; i <= last; i++) {
			    View view = listview.getChildAt(i-first);
			    listview.getAdapter().getView(i, view, listview);
		}

		return true;
	}

	@Override
	public void onScrollStateChanged(int scrollState) { 
		
	}
	
	/**
	 * Pull to refresh. In bookmark mode it asks only for news newer than the top row, which
	 * Wsdl2CodeFinished inserts on top; otherwise it reloads the current view, search through
	 * RefreshSearch.
	 */
	@Override
	public void onRefresh() {
	
		OrazioController oc = OrazioController.getIstance();
		
		if(OrazioController.isSegnalinoAttivo()){
			
			// Offline, or while requestAlreadyDone reports true, nothing is sent.
			if (!oc.isOnline()) {
	    		messageAlert("Nessuna connessione rilevata, prego verificare");
	    		hideProgress();
	    		return;
	    	}
	    	
	    	if (oc.requestAlreadyDone())
	    		return;
	    	
	    	if (oc.getNomeListaCorrente().equals("Automatismi")) {
	    		try {

	    			lormeNo_2 lormeno = new lormeNo_2();
	    			// set the responder's address
	    			lormeno.eventHandler = this;
	    			// set the service address
	    			lormeno.url = "http://" + oc.getServerAddress()
	    					+ "/bbnewsws/bbws.asmx?WSDL";

	    			oc.REQUEST = OrazioController.DIRETTA;

	    			// ask for the news newer than the first one in the list; an empty list asks nothing
	    			if(oc.getListaCorrente().size()>0){
						// Example: a top row with IdNews "500" asks for news from 500 onward with
						// the page size; requested is raised so overlapping loads are refused
						// until the answer arrives.
						oc.requested = 1;
		    			int segnalino = Integer.valueOf(oc.getListaCorrente().get(0).getIdNews());
		    			lormeno.RetriveTitleshighlightedNewsFromIdOlderAsync(oc.getIdUser(),segnalino, oc.getCurrentNewsperpage());
						showProgress();
	    			}else
	    				mSwipeRefreshLayout.setRefreshing(false);
	    		} catch (Exception ex) {
	    			hideProgress();
	    			ex.printStackTrace();
	    		}
	    	
	    	}else{
	    		 try {

	    				lormeNo_2 lormeno = new lormeNo_2();
	    				// set the responder's address
	    				lormeno.eventHandler = this;
	    				// set the service address
	    				lormeno.url = "http://" + oc.getServerAddress()
	    						+ "/bbnewsws/bbws.asmx?WSDL";

	    				oc.REQUEST = OrazioController.DIRETTA;

	    				// ask for the news newer than the first one in the list; an empty list asks nothing
	    				if(oc.getListaCorrente().size()>0){
							oc.requested = 1;
	    					int segnalino = Integer.valueOf(oc.getListaCorrente().get(0).getIdNews());
	    					lormeno.RetriveTitlesNewsFromIdOlderAsync(oc.getIdUser(),segnalino, oc.getCurrentNewsperpage());
							showProgress();
	    				}else
	    					mSwipeRefreshLayout.setRefreshing(false);
	    			} catch (Exception ex) {
	    				hideProgress();
	    				ex.printStackTrace();
	    			}
					
	    	}

		}else{
	    	
			// Without bookmark mode the page counter is reset and the whole view reloaded.
			if (oc.getNomeListaCorrente().equals("Automatismi")) {
				
				oc.resetCurrentPage();
				RefreshAutomatismi(); 
				
			}else if(oc.getNomeListaCorrente().equals("Ricerca")){
				// Search restarts from page 1, so its answer replaces the search list instead of
				// being appended.
				oc.setLastPageNumberSearch(1);
				try {
					oc.RefreshSearch();
				} catch (Exception e) {
					e.printStackTrace();
				} 
				
			}else{
				
				oc.resetCurrentPage();
				RefreshDiretta();
			}	
	    }
		
	}
}
