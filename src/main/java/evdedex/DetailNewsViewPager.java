/*
 * Shows the news items of the controller's current list in a swipeable pager, one fragment per
 * item, and offers menu actions on the item on screen: mail it to address lists, share it, fetch
 * and compose its lanci, and toggle it in the multi-selection. Each page asks the server for its
 * body through a lormeNo_2 request the first time it is shown. It puts any image or video
 * attachments in an HTML table in front of the body, highlights the item's terms and renders the
 * result in a WebView. The OrazioController singleton holds the current list, sources, user id,
 * server address and preferences, and currentPage, updated while swiping, tells the menu which
 * item to act on. Highlighting walks each term's matches from the end of the text backwards,
 * wrapping qualifying matches in red bold markup.
 */
package evdedex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import lormeNo.IWsdl2CodeEvents;
import lormeNo.lormeNo_2;

import com.obtalin.senastampa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.gujun.android.taggroup.TagGroup;

/**
 * Activity hosting the pager; its fields are shared between onCreate, the menu handler, the
 * dialogs it opens and the lanci download task.
 */
public class DetailNewsViewPager extends AppCompatActivity {

	SectionsPagerAdapter mSectionsPagerAdapter;

	ViewPager mViewPager;
	/**
	 * Controller singleton fetched when the activity is constructed; onCreate and the adapter
	 * fetch it again if this is still null.
	 */
	OrazioController oc = OrazioController.getIstance();
	/**
	 * Holds the dialog most recently created by showProgress; each call replaces the reference,
	 * and hideProgress dismisses whatever it points to.
	 */
	ProgressDialog progressBar;
	Context context;
	/**
	 * Lanci of the current item in the order the lanci action stored them (reversed from the
	 * server's order); asyncScaricaLanci fills in their bodies and ComponiLanci joins their texts.
	 */
	List<Notizia> listaLanci;
	/**
	 * Static, so it holds the title from whichever page last built its view; the pager also builds
	 * the neighbouring pages, so this need not be the page on screen.
	 */
	public static String TitoloStatic;
	/**
	 * Also static: the body HTML from the page that last rendered its content, whether freshly
	 * fetched or from the cached item.
	 */
	public static String TestoStatic;
	/**
	 * Looked up from the lanci dialog's layout when its compose button is pressed;
	 * asyncScaricaLanci hides it once every lanci body has arrived.
	 */
	ProgressBar pb1;
	Button bvisualizza;
	/**
	 * Index in the controller's current list of the item the menu acts on; stays -1 until onCreate
	 * finds the selected id or the pager reports a scroll.
	 */
	int currentPage = -1;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_detail_news_view_pager);
		context = this;
		if (oc == null) oc = OrazioController.getIstance();
		// Uses the framework action bar when there is one, otherwise the support one; the
		// background colour below is always set on the support action bar.
		if (getActionBar() == null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		else getActionBar().setDisplayHomeAsUpEnabled(true);
		
		ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
		getSupportActionBar().setBackgroundDrawable(colorDrawable);

		// The launching intent must carry the selected item's id under the "selected" key; an
		// intent without extras makes this line throw.
		String currentIdNews = getIntent().getExtras().getString("selected");
		
		// Linear search by id: with ids A, B, C and "B" selected, position and currentPage both
		// become 1. An unknown id or a missing list leaves currentPage at -1 and opens the pager
		// on page 0.
		int position = -1;
		if (oc.getListaCorrente() != null) {
			for (int i = 0; i < oc.getListaCorrente().size(); i++) {
				if (oc.getListaCorrente().get(i).getIdNews().equals(currentIdNews)) { position = i; currentPage = i; break; }
			}
		}
		if (position == -1) position = 0;

		// The framework fragment manager is needed here because the v13 FragmentPagerAdapter works
		// with android.app.Fragment pages.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setCurrentItem(position);
		// Only onPageScrolled does work. It fires repeatedly while the user drags, and pos is the
		// page at the left edge of the scroll, so the title and currentPage follow the pages as
		// they move.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int pos) {
			}
			public void onPageScrolled(int pos, float arg1, int arg2) {
				System.out.println("PAGE SCROLLED");
				// The title counts from 1, so pos 0 in a list of 12 items shows "1/12 Dettaglio
				// Notizia".
				setTitle(String.valueOf(pos + 1) + "/"+ oc.getListaCorrente().size() + " Dettaglio Notizia");
				currentPage = pos;
			}
            public void onPageScrollStateChanged(int pos) {
            }
        });

		// One-time hint: "alert" reads -1 until the user taps the dialog's button, which stores 1.
		// Closing the dialog any other way leaves -1, so the hint appears again on the next visit.
		int alert = getSharedPreferences("EvdeDex", Context.MODE_PRIVATE).getInt("alert", -1);
		if (alert == -1) {
			AlertDialog ad = new AlertDialog.Builder(this).create();
			ad.setTitle("Nuova funzionalità");
			ad.setMessage("E' possibile passare da una notizia all'altra scorrendo a destra o a sinistra");
			ad.setButton("Ho capito!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences sp = getSharedPreferences("EvdeDex", Context.MODE_PRIVATE);
					SharedPreferences.Editor e = sp.edit();
					e.putInt("alert", 1);
					// commit writes the preference synchronously before the listener returns.
					e.commit();
				}
			});
			ad.setIcon(R.drawable.ic_action_ic_launcher);
			ad.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch except home reads the item at currentPage first, so currentPage must be a
		// valid index into the current list whenever the menu is used.
		OrazioController oc = OrazioController.getIstance();
		Notizia currentNews = oc.getListaCorrente().get(currentPage);
		switch (item.getItemId()) {
		case R.id.maillist:
			// The progress dialog opened here is closed by mailListDialog when the list of
			// addresses arrives.
			showProgress("Richiedo lista indirizzi");
			lormeNo_2 a_maillist = new lormeNo_2(new IWsdl2CodeEvents() {
				// On success the result is cast to a list of IndirizzoMail and handed to
				// mailListDialog. The failure and lifecycle callbacks do nothing, so a failed
				// request leaves the progress dialog up until it is touched outside.
				public void Wsdl2CodeFinished(String arg0, Object arg1) {
					@SuppressWarnings("unchecked")
					List<IndirizzoMail> lista_maillist = (List<IndirizzoMail>)arg1;
					mailListDialog(context,lista_maillist);
				}
				public void Wsdl2CodeFinishedWithException(Exception arg0) {}
				public void Wsdl2CodeEndedRequest() {}
				public void Wsdl2CodeStartedRequest() {}
			});
			// The mail-list request uses its own service path; the lanci, body and send requests
			// all use the bbws endpoint instead.
			a_maillist.url = "http://" + oc.getServerAddress() + "/WCFOAS/Service1.svc";
			try { a_maillist.GetMailListAsync(String.valueOf(oc.getIdUser())); } catch (Exception e) { e.printStackTrace(); }
			break;
		case R.id.share:
			String share_codiceFonte = currentNews.CodFonte;
			if (oc.getListaFonti() != null) {
				for (int i = 0; i < oc.getListaFonti().size(); i++) {
					Fonte f = oc.getListaFonti().get(i);
					if (f.getCodice().equals(share_codiceFonte)) f.getDescrizione();
				}
			}
			// Without a loaded body the action stops with the controller's alert; the body is
			// stored on the item when its page fetches it.
			if (currentNews.getTestoNotizia() == null) {
				oc.messageAlert("Si è verificato un errore nella lettura della notizia, tornare alla lista ed ricaricare la lista");
				return (super.onOptionsItemSelected(item));
			} 
			
			// Prepares the text to share. It drops everything up to and including "</TITLE>",
			// removes the trailing markers, then highlights the extended terms.
			String current_notizia = "";
			if (currentNews.getTestoNotizia() != null) {
				String strippedTitle = currentNews.getTitolo();
				Pattern pattern = Pattern.compile("\\<(.*?)\\>");
				Matcher matcher = pattern.matcher(strippedTitle);
				while (matcher.find()){
				    System.out.println(matcher.group(1));
				    strippedTitle = strippedTitle.replace("<" + matcher.group(1) + ">", "");
				}
				current_notizia = currentNews.getTestoNotizia();
				// For example "<TITLE>x</TITLE>Testo" becomes "Testo"; a body without the tag is
				// kept whole.
				int index_title = current_notizia.indexOf("</TITLE>");
				if (index_title != -1) current_notizia = current_notizia.substring(index_title + "</TITLE>".length());
				// Markers are tested longest first, so "NNNN ~" is removed whole rather than
				// leaving " ~" behind after an earlier "NNNN" removal. The endsWith test only
				// gates each step; replace then removes every occurrence in the text.
				if (current_notizia.endsWith("NNNN ~")) current_notizia = current_notizia.replace("NNNN ~", "");
				if (current_notizia.endsWith("NNNN~")) current_notizia = current_notizia.replace("NNNN~", "");
				if (current_notizia.endsWith("NNNN")) current_notizia = current_notizia.replace("NNNN", "");
				if (current_notizia.endsWith("NNN")) current_notizia = current_notizia.replace("NNN", "");
				oc.getVisualizzaTitoloMail();
				current_notizia.toLowerCase();

				// Same highlighting as filtraNotizia but without its link check. A term marked
				// with a trailing "*" is highlighted wherever it starts a word, and any other term
				// only where it is a whole word.
				if (currentNews.getEvidenzeEstese() != null) {
					String[] evidenze = currentNews.getEvidenzeEstese().toArray(new String[currentNews.getEvidenzeEstese().size()]);
					for (int e = 0; e < evidenze.length; e++) {
						String evidenza = evidenze[e].toString();
						
						String notiziaLcase = current_notizia.toLowerCase();
						boolean red = false;
						// A trailing "*" is cut off and sets red, which also highlights a match
						// followed by letters. A term that is only "*" becomes empty and is
						// skipped.
						if (evidenza.endsWith("*")) {
							if (evidenza.length() >= 2) {
								evidenza = evidenza.substring(0, evidenza.length() - 1);
								red = true;
							} else evidenza = "";
						}
						if (evidenza == "") { continue; }
						int index = -1;
						// Searching a lowercased copy makes the match ignore case while the output
						// keeps the original casing.
						index = notiziaLcase.lastIndexOf(evidenza.toLowerCase());
						// walk the matches backwards, wrapping each one in the highlight markup
						while (index >= 0) {
							if (index - 1 >= 0) {
								// match inside a word: left as it is
								if (Character.isLetter(notiziaLcase.charAt(index - 1))) {
									String skipped = current_notizia.substring(index, evidenza.length() + index)
											+ current_notizia.substring(evidenza.length() + index, current_notizia.length());
									// Only the lowercase copy is cut at the match, so the next
									// lastIndexOf looks further left while current_notizia stays
									// as it is.
									notiziaLcase = notiziaLcase.substring(0, index);
									current_notizia.substring(0, index);
									index = notiziaLcase.lastIndexOf(evidenza.toLowerCase());
									continue;
								}
							}

							// pre keeps the matched text in its original casing; post is
							// everything after it, including markup already added for matches
							// further right.
							String pre = current_notizia.substring(index, evidenza.length() + index);
							String post = current_notizia.substring(evidenza.length() + index, current_notizia.length());
							String replaced;
							if (red) {
								replaced = "<strong><b><font color=\"#DC143C\">" + pre + "</font></b></strong>" + post;
							} else {
								// A term without "*" that is followed by a letter is only a word
								// prefix, for example "roma" in "romano", so it stays plain.
								if (post.length() >= 1) {
									if (Character.isLetter(post.charAt(0))) {
										replaced = pre + post;
									} else {
										replaced = "<strong><b><font color=\"#DC143C\">" + pre + "</font></b></strong>" + post;
									}
								} else replaced = "<strong><b><font color=\"#DC143C\">" + pre + "</font></b></strong>" + post;

							}
							// Working right to left and cutting both strings at index keeps the
							// remaining indices valid even though markup was added after them. For
							// "governo" in "Il Governo e governo", the match at 13 is wrapped
							// first, then the one at 3 (followed by " e"), so both end up wrapped.
							notiziaLcase = notiziaLcase.substring(0, index);
							String temp_current_notizia = current_notizia.substring(0, index);
							index = notiziaLcase.lastIndexOf(evidenza.toLowerCase());
							current_notizia = temp_current_notizia + replaced;
						}

					}
				}
			}

			// The share dialog offers two targets; both buttons use the prepared HTML captured in
			// notiziaEsterna.
			try {
				final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				final Dialog dialog = new Dialog(context);
				dialog.setContentView(R.layout.share_dialog);
				dialog.setTitle("Title...");
				final String notiziaEsterna = current_notizia;

				Button buttonemail = (Button) dialog.findViewById(R.id.buttonmail);
				buttonemail.setOnClickListener(new View.OnClickListener() {
				     @Override
				     public void onClick(View v) {
				    	 // The message/rfc822 type steers the chooser towards mail apps, and the
				    	 // text goes as a Spanned built from the HTML.
				    	 sharingIntent.setType("message/rfc822");
						sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(notiziaEsterna));
						startActivity(Intent.createChooser(sharingIntent, "Condividi via"));
						dialog.dismiss();
				     }
				});
				Button buttonwapp = (Button) dialog.findViewById(R.id.buttonwapp);
				buttonwapp.setOnClickListener(new View.OnClickListener() {
				     @Override
				     public void onClick(View v) {
				    	 // Sends the plain-text form of the HTML to one fixed app package. If that
				    	 // app is not installed, the ActivityNotFoundException is swallowed and
				    	 // only the dialog closes.
				    	 Intent sendIntent = new Intent(Intent.ACTION_SEND);        
					        sendIntent.setType("text/plain");
					        sendIntent.setPackage("com.whatsapp");
					        sendIntent.putExtra(Intent.EXTRA_TEXT,  Html.fromHtml(notiziaEsterna).toString());
					            try {
					            startActivity(sendIntent);     
					            } catch (ActivityNotFoundException ex) {
					        } 
					        dialog.dismiss();
				     }
				});
				dialog.show();
			
			} catch (Exception e) { System.out.println(e.getStackTrace()); }
			break;
		case R.id.lanci:
			// Cleared before the request; it is set again only when the lanci answer arrives.
			listaLanci = null;
			lormeNo_2 a_lanci = new lormeNo_2(new IWsdl2CodeEvents() {
                public void Wsdl2CodeStartedRequest() {
                    showProgress("Richiesta inviata...");
                }
				// Acts only on the RetriveLanci answer. It reverses the list in place, stores it
				// and shows the lanci dialog, so the dialog, the composed text and the detail
				// screen all use the reversed order.
				public void Wsdl2CodeFinished(String arg0, Object arg1) {
                    hideProgress();
                    if (arg0.equals("RetriveLanci")) {
                        List<Notizia> tempList = (List<Notizia>) arg1;
                        Collections.reverse(tempList);

                        listaLanci = tempList;
                        LanciDialog(context,tempList).show();
                    }
				}
				public void Wsdl2CodeFinishedWithException(Exception arg0) {}
				// The progress dialog is hidden both on a finished answer and at the end of the
				// request.
				public void Wsdl2CodeEndedRequest() {
                    hideProgress();
                }
			});
			
			String id_lanci = String.valueOf(oc.getIdUser());
			String idnews_lanci = currentNews.IdNews;		
			a_lanci.url = "http://" + oc.getServerAddress() + "/bbnewsws/bbws.asmx?WSDL";
			try { a_lanci.RetriveLanciAsync(id_lanci,idnews_lanci); } catch (Exception e) { e.printStackTrace(); }		
			break;
		case R.id.multishare:
			// Toggles the selected flag of every list entry with the current item's id and mirrors
			// it in the controller's selected list. Selecting appends the entry, and deselecting
			// removes every selected entry with that id.
			for (int i = 0; i < oc.getListaCorrente().size(); i++) {
				if (currentNews.getIdNews().equals(oc.getListaCorrente().get(i).getIdNews())) {
					oc.getListaCorrente().get(i).setSelected( !oc.getListaCorrente().get(i).isSelected());
					if (oc.getListaCorrente().get(i).isSelected())  {
						Toast.makeText(this, "Notizia selezionata", Toast.LENGTH_SHORT).show();
						oc.getListaSelezionate().add(oc.getListaCorrente().get(i));
					} else {
						Toast.makeText(this, "Notizia DEselezionata", Toast.LENGTH_SHORT).show();
						for (int s = 0; s < oc.getListaSelezionate().size(); s++) {
							if (oc.getListaSelezionate().get(s).getIdNews()
									.equals(oc.getListaCorrente().get(i).getIdNews())) {
								// s-- puts the index back on the slot the removal shifted the next
								// element into, so adjacent entries with the same id are all
								// removed.
								oc.getListaSelezionate().remove(s--);
							}
						}
					}
					oc.refresh = true;
				}
			}
			break;
		// The up arrow behaves like the back key, and returning true marks the event as handled.
		case android.R.id.home:
			onBackPressed();
			return (true);
		}
		return (super.onOptionsItemSelected(item));
	}

	/**
	 * Pages map one to one onto the controller's current list, and the section number handed to
	 * each fragment is one-based.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * The adapter calls this only when the fragment manager holds no fragment for the position
		 * yet; position 0 becomes section number 1.
		 */
		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a PlaceholderFragment (defined as a static inner class below).
			return PlaceholderFragment.newInstance(position + 1);
		}

		@Override
		public int getCount() {
			// A missing list gives zero pages instead of an exception.
			if (oc == null) oc = OrazioController.getIstance();
			if (oc.getListaCorrente() != null)
				return oc.getListaCorrente().size();
			else return 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale.getDefault();
			// For example position 2 in a list of 10 gives "Dettaglio: 3/10".
			return "Dettaglio: " + String.valueOf(position + 1) + "/" + oc.getListaCorrente().size();
		}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";
		/**
		 * Both are found in this fragment's own view. pb is assigned when the body is rendered and
		 * also looked up when the body request fails.
		 */
		public ProgressBar pb;
		public Button ricarica;

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			// The section number travels in the arguments bundle, which the framework restores
			// when it recreates the fragment.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
			// Builds the page: the title with its source prefix and highlights at once, the body
			// later from the cached item or from the server.
			View rootView = inflater.inflate(R.layout.fragment_detail_news_view_pager, container, false);
			final OrazioController oc = OrazioController.getIstance();
			final Notizia currentNews;
			// Section numbers are one-based, hence the -1, and the result must fall inside the
			// controller's current list.
			currentNews = oc.getListaCorrente().get(getArguments().getInt(ARG_SECTION_NUMBER) - 1);
			String notizia = currentNews.getTitolo();
			String descrFontes = "";

			TextView titolodetail = (TextView) rootView.findViewById(R.id.detailtitolo);
			titolodetail.setText(notizia);

			// Looks up the description of the item's source, and the last matching source wins.
			// With description "Roma Press" and title "Sindaco eletto" the text becomes "Roma
			// Press - Sindaco eletto".
			String codice_fonte = null;
			if (oc.getListaFonti() != null) {
				Fonte fonte = null;
				for (int i = 0; i < oc.getListaFonti().size(); i++) {
					fonte = oc.getListaFonti().get(i);
					if (fonte.getCodice().equals(currentNews.getCodFonte())) codice_fonte = fonte.getDescrizione();
				}
			}
			if (codice_fonte != null) descrFontes = codice_fonte + " - " + notizia;
			else descrFontes = notizia;
			Spannable spannable = new SpannableString("");
			// With this preference on, each term (minus any "*") is rewritten in upper case
			// wherever it appears, ignoring case, and a "<TERM>" wrapper around it is removed.
			// Term "roma*" turns "<roma> a Roma" into "<ROMA> a ROMA", then "ROMA a ROMA". The
			// terms and highlight colour then go to changeTextinView.
			if (oc.getVisualizzaDescAutomatismo()) { 
				if (currentNews.getEvidenzia() != null) {
					String[] evidenze = currentNews.getEvidenzia().toArray(
							new String[currentNews.getEvidenzia().size()]);
					for (int i = 0; i < evidenze.length; i++) {
						// Pattern.quote and Matcher.quoteReplacement keep characters such as "."
						// or "$" in a term literal in both the pattern and the replacement.
						descrFontes = descrFontes
								.replaceAll(
										"(?i)" + Pattern.quote(evidenze[i].replace("*", "")),
										Matcher.quoteReplacement(evidenze[i].replace("*", "").toUpperCase()))
								.replaceAll(
										Pattern.quote("<"	+ evidenze[i].replace("*", "").toUpperCase() + ">"),
										Matcher.quoteReplacement(evidenze[i].replace("*", "").toUpperCase()));
					}
					spannable = OrazioController.getIstance().changeTextinView(descrFontes, evidenze, oc.getColoreEvidenza());
				} else spannable = OrazioController.getIstance().changeTextinView( descrFontes, null, oc.getColoreEvidenza());
			} else {
				// With the preference off, only "<term>" wrappers are removed, matching the term
				// as stored including any "*", and no terms are passed for highlighting.
				if (currentNews.getEvidenzia() != null) {
					String[] evidenze = currentNews.getEvidenzia().toArray(
							new String[currentNews.getEvidenzia().size()]);
					for (int i = 0; i < evidenze.length; i++) 
						descrFontes = descrFontes.replaceAll(Pattern.quote("<" + evidenze[i] + ">"), "");
				}
				spannable = OrazioController.getIstance().changeTextinView(descrFontes, null, oc.getColoreEvidenza());
			}
		
			titolodetail = (TextView) rootView.findViewById(R.id.detailtitolo);
			titolodetail.setText(spannable);
			// The stored font size is parsed as an integer and applied in scaled pixels.
			int fontsize = Integer.valueOf(oc.getFontSize());
			titolodetail.setTextSize(fontsize);

			// Stores the plain text of the spannable, so any spans are not kept.
			DetailNewsViewPager.TitoloStatic = spannable.toString();
			// The callback fills the cached item, renders it and marks it loaded. The request
			// object is built even for an item that is already loaded, because the reload button
			// reuses it.
			lormeNo_2 a = new lormeNo_2(new IWsdl2CodeEvents() {
				public void Wsdl2CodeFinished(String arg0, Object arg1) {

					if (arg1 != null) {
						Notizia notiziafull = (Notizia) arg1;
						// Extended terms come from the full item, but while the controller is in
						// search mode its search words replace them for highlighting.
						currentNews.EvidenzeEstese = notiziafull.EvidenzeEstese;
						if (oc.isSearch())  currentNews.setEvidenzeEstese(oc.getParolericerca());
						
						currentNews.setTestoNotizia(notiziafull.getTestoNotizia());
						currentNews.setFilenameMultimedia(notiziafull.getFilenameMultimedia());
						String filename = currentNews.getFilenameMultimedia();
						if (filename == null) filename = "";
						// Attachments are "|"-separated. For example "a/b.jpg|c/d.mp4" gives an
						// image row, then a video row with a fallback link. Other extensions add
						// no row.
						String[] files = filename.split("\\|");

						String tabella = "<table border=\"0\">";
						if (files.length != 0) {
							tabella = "<table border=\"0\">";
							for (int x = 0; x < files.length; x++) {
								if (files[x].toLowerCase().endsWith(".jpg") || files[x].toLowerCase().endsWith(".jpeg")) {
									String[] chunks = files[x].split("\\/");
									String justfilename = chunks[chunks.length - 1];
									// Paths are HTML-escaped before going into attributes. Each
									// image spans the page width and links to its own path, so a
									// tap on it goes through shouldOverrideUrlLoading.
									tabella += "<tr align=\"center\"><td>" + "<a style=\"text-decoration: none;\" href=\"" + TextUtils.htmlEncode(files[x]) + "\">" + "<img src=\"" + TextUtils.htmlEncode(files[x]) + "\"\" width=\"100%\"  />" + "</a>" + "</td></tr>";
								}
								if (files[x].toLowerCase().endsWith(".mp4") || files[x].toLowerCase().endsWith(".flv")) {
									String[] chunks = files[x].split("\\/");
									String justfilename = chunks[chunks.length - 1];
									// The video row embeds a player and adds a link showing only
									// the file's last path segment, for devices where the embedded
									// player does not play.
									tabella += "<tr align=\"center\"><td>" + "<video  width=\"320\" height=\"240\" controls>"
										+ "<source src=\"" + TextUtils.htmlEncode(files[x]) + "\">"  
										+ "</video>"
										+ "<a style=\"text-decoration: none;\" href=\"" + TextUtils.htmlEncode(files[x]) + "\">" + "<br><br>Se non visualizzi il video, clicca qui: " + TextUtils.htmlEncode(justfilename) + "</a></td></tr>";
									System.out.println(tabella);
								}
							}
						}
						tabella += "</table>";
						// When no attachment qualified, the bare table is dropped so the page
						// starts with the text.
						if (tabella.equals("<table border=\"0\"></table>")) tabella = "";
						String textNews = tabella + currentNews.getTestoNotizia();
						// Highlighting runs on the table plus the body, after the attachments have
						// been put in front.
						textNews = filtraNotizia(textNews, currentNews);
						DetailNewsViewPager.TestoStatic = textNews;
						WebView webView =(WebView) rootView.findViewById(R.id.notizia_detail);
						// The HTML is loaded without a base URL, so links and media sources in it
						// need absolute addresses to resolve.
						webView.loadDataWithBaseURL(null, textNews, "text/html", "utf-8", null);
						pb = (ProgressBar) rootView.findViewById(R.id.progressBar);
						pb.setVisibility(View.GONE);
						webView.setVisibility(View.VISIBLE);
						
						WebView NotiziaWebView = (WebView) rootView.findViewById(R.id.notizia_detail);
						// Zoom works by pinch only, since the on-screen controls are hidden. The
						// default font size is the controller's web font-size preference parsed as
						// an integer.
						WebSettings webSettings = NotiziaWebView.getSettings();
						webSettings.setBuiltInZoomControls(true);
						webSettings.setFixedFontFamily("Tahoma");
						webSettings.setSupportZoom(true);
						webSettings.setDefaultFontSize(Integer.valueOf(OrazioController.getIstance().getFontSizeWeb()));
						webSettings.setBuiltInZoomControls(true);
						webSettings.setDisplayZoomControls(false);

						// Returning true for every URL keeps the WebView on the item. An .mp4 link
						// opens a dialog that starts playback at once, with a button that hands
						// the URL to an external viewer. Any other link, such as an .flv one, and
						// any failure while building the dialog, goes straight to an ACTION_VIEW
						// intent.
						webView.setWebViewClient(new WebViewClient() {
							@Override
							 public boolean shouldOverrideUrlLoading(WebView view, String url) {
								if (url.toLowerCase().endsWith(".mp4")) {
									try {
										final Dialog dialog = new Dialog(getActivity());
										dialog.setContentView(R.layout.videodialog_layout);
										dialog.setTitle(currentNews.getTitolo());
										dialog.setCancelable(true);
										Button bvisualizza = (Button) dialog.findViewById(R.id.button1);
										final VideoView current_video = (VideoView) dialog.findViewById(R.id.videView1);
										current_video.setVideoURI(Uri.parse(url));
										// The VideoView draws on its own surface; setZOrderOnTop
										// places that surface above the dialog window so the
										// picture is not hidden behind it.
										current_video.setZOrderOnTop(true);
										
										bvisualizza.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												Intent webIntent = new Intent(Intent.ACTION_VIEW);
												webIntent.setData(Uri.parse(url));
												startActivity(webIntent);
											}
										});
								
										current_video.start();
										dialog.show();
										
							            } catch (Exception e) {
							            Intent webIntent = new Intent(Intent.ACTION_VIEW);
							            webIntent.setData(Uri.parse(url));
							            startActivity(webIntent);
							        	}
								    
								} else {
									Intent webIntent = new Intent(Intent.ACTION_VIEW);
									webIntent.setData(Uri.parse(url));
									startActivity(webIntent);
								}
								  
								  return true;
							 }
							
							@SuppressWarnings("deprecation")
							@Override
							public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
								super.onReceivedError(view, errorCode, description, failingUrl);
							}
					    });
						// Marks the item so a rebuilt page uses populateNews instead of asking the
						// server again.
						currentNews.loaded = true;
					}
				}
				public void Wsdl2CodeFinishedWithException(Exception arg0) {
					// worker thread: the views change on the main thread, once onCreateView has set ricarica
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
					// pb is still null if the success path never ran for this view, so it is
					// looked up here.
					if (pb == null) pb = (ProgressBar) rootView.findViewById(R.id.progressBar);
					pb.setVisibility(View.GONE); // progress bar
					// The reload button appears only after a failed request; its listener repeats
					// the same request.
					ricarica.setVisibility(View.VISIBLE); // bottone
						}
					});
				}
				public void Wsdl2CodeEndedRequest() {}
                public void Wsdl2CodeStartedRequest() {}

			});
			a.url = "http://" + oc.getServerAddress() + "/bbnewsws/bbws.asmx?WSDL";
			try { 
				// FragmentPagerAdapter keeps its fragments but destroys their views, so
				// onCreateView runs again when a page comes back. The loaded flag then avoids a
				// second request.
				if (!currentNews.loaded) a.RetriveBodyNewsAsync(oc.getIdUser(), currentNews.getIdNews());
				else populateNews(rootView, currentNews);
			} catch (Exception e) { e.printStackTrace(); }

			ricarica = (Button) rootView.findViewById(R.id.ricarica);
			ricarica.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					try {
						// Reload reuses the same request object and callbacks, so a later success
						// renders into this same view.
						a.RetriveBodyNewsAsync(oc.getIdUser(), currentNews.getIdNews());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return rootView;
		}
		/**
		 * Renders the item from the fields already stored on it, with the same attachment table,
		 * WebView settings and link handling as the request callback. Unlike there, TestoStatic
		 * receives the text before highlighting.
		 */
		private void populateNews(View rootView, final Notizia currentNews) {
			String filename = currentNews.getFilenameMultimedia();
			if (filename == null) filename = "";
			String[] files = filename.split("\\|");
			String tabella = "<table border=\"0\">";
			if (files.length != 0) {
				tabella = "<table border=\"0\">";
				for (int x = 0; x < files.length; x++) {
					if (files[x].toLowerCase().endsWith(".jpg") || files[x].toLowerCase().endsWith(".jpeg")) {
						String[] chunks = files[x].split("\\/");
						String justfilename = chunks[chunks.length - 1];
						tabella += "<tr align=\"center\"><td>" + "<a style=\"text-decoration: none;\" href=\"" + TextUtils.htmlEncode(files[x]) + "\">" + "<img src=\"" + TextUtils.htmlEncode(files[x]) + "\"\" width=\"100%\"  />" + "</a>" + "</td></tr>";
						
					}
					if (files[x].toLowerCase().endsWith(".mp4") || files[x].toLowerCase().endsWith(".flv")) {
						String[] chunks = files[x].split("\\/");
						String justfilename = chunks[chunks.length - 1];
						tabella += "<tr align=\"center\"><td>" + "<video  width=\"320\" height=\"240\" controls>"
								+ "<source src=\"" + TextUtils.htmlEncode(files[x]) + "\">"  
								+ "</video>"
								+ "<a style=\"text-decoration: none;\" href=\"" + TextUtils.htmlEncode(files[x]) + "\">" + "<br><br>Se non visualizzi il video, clicca qui: " + TextUtils.htmlEncode(justfilename) + "</a></td></tr>";
						System.out.println(tabella);
					}
				}
			}
			tabella += "</table>";
			// An empty table means no image or video attachment, so it is dropped.
			if (tabella.equals("<table border=\"0\"></table>"))	tabella = "";
			String textNews = tabella + currentNews.getTestoNotizia();
			DetailNewsViewPager.TestoStatic = textNews;
			textNews = filtraNotizia(textNews, currentNews);
			WebView webView =(WebView) rootView.findViewById(R.id.notizia_detail);
			webView.loadDataWithBaseURL(null, textNews, "text/html", "utf-8", null);
			pb = (ProgressBar) rootView.findViewById(R.id.progressBar);
			pb.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			WebView NotiziaWebView = (WebView) rootView.findViewById(R.id.notizia_detail);
			WebSettings webSettings = NotiziaWebView.getSettings();
			webSettings.setBuiltInZoomControls(true);
			webSettings.setFixedFontFamily("Tahoma");
			webSettings.setSupportZoom(true);
			webSettings.setDefaultFontSize(Integer.valueOf(OrazioController.getIstance().getFontSizeWeb()));
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);

			webView.setWebViewClient(new WebViewClient() {
				@Override
				 public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.toLowerCase().endsWith(".mp4")) {
						try {
							final Dialog dialog = new Dialog(getActivity());
							dialog.setContentView(R.layout.videodialog_layout);
							dialog.setTitle(currentNews.getTitolo());
							dialog.setCancelable(true);
							Button bvisualizza = (Button) dialog.findViewById(R.id.button1);
							final VideoView current_video = (VideoView) dialog.findViewById(R.id.videView1);
							current_video.setVideoURI(Uri.parse(url));
							current_video.setZOrderOnTop(true);
							
							bvisualizza.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent webIntent = new Intent(Intent.ACTION_VIEW);
									webIntent.setData(Uri.parse(url));
									startActivity(webIntent);
								}
							});
					
							current_video.start();
							dialog.show();
							
				            } catch (Exception e) {
				            Intent webIntent = new Intent(Intent.ACTION_VIEW);
				            webIntent.setData(Uri.parse(url));
				            startActivity(webIntent);
				        	}
					    
					} else {
						Intent webIntent = new Intent(Intent.ACTION_VIEW);
						webIntent.setData(Uri.parse(url));
						startActivity(webIntent);
					}
					  
					  return true;
				 }
				
				@SuppressWarnings("deprecation")
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
		    });
		}
		/**
		 * Returns the text with each extended term highlighted; with no extended terms the input
		 * comes back unchanged. Terms are applied in list order on the text as highlighted so far.
		 */
		private String filtraNotizia(String strippedTitle, Notizia notizia) {
			String notiziaLcase;
			notiziaLcase = strippedTitle.toLowerCase();
			if (notizia.getEvidenzeEstese() != null) {
				String[] evidenze = notizia.getEvidenzeEstese().toArray(new String[notizia.getEvidenzeEstese().size()]);

				String current_notizia = strippedTitle;
				for (int e = 0; e < evidenze.length; e++) {
					String evidenza = evidenze[e].toString();
					
					// The lowercase copy is rebuilt for each term from the current text, so its
					// indices line up with current_notizia.
					notiziaLcase = current_notizia.toLowerCase();
					boolean red = false;
					if (evidenza.endsWith("*")) {
						if (evidenza.length() >= 2) {
							evidenza = evidenza.substring(0,evidenza.length() - 1);
							red = true;
						} else evidenza = "";
					}
					if (evidenza == "") { continue; }
					int index = -1;
					index = notiziaLcase.lastIndexOf(evidenza.toLowerCase());
					// walk the matches backwards, wrapping each one in the highlight markup
					while (index >= 0) {
						if (index - 1 >= 0) {
							// match inside a word: left as it is
							if (Character.isLetter(notiziaLcase.charAt(index - 1))) {
								String skipped = current_notizia.substring(index, evidenza.length() + index)
										+ current_notizia.substring(evidenza.length() + index, current_notizia.length());
								notiziaLcase = notiziaLcase.substring(0, index);
								current_notizia.substring(0, index);
								index = notiziaLcase.lastIndexOf(evidenza.toLowerCase());
								continue;
							}
						}

						String pre = current_notizia.substring(index, evidenza.length() + index) ;
						String post = current_notizia.substring(evidenza.length() + index, current_notizia.length());
						// no highlight when a link follows the match
						int start_URL = post.toLowerCase().indexOf("<a ");
						boolean inhref = false;
						if (start_URL != -1 || 
							(current_notizia.toLowerCase().lastIndexOf("<a ") >= index && start_URL > post.toLowerCase().indexOf("</a>"))
							) inhref = true;
						String replaced;
						if (!inhref)
						{
							if (red) {
								replaced = "<strong><b><font color=\"#DC143C\">" + pre + "</font></b></strong>" + post;
							} else {
								if (post.length() >= 1) {
									if (Character.isLetter(post.charAt(0))) {
										 replaced = pre + post;
									} else {
										replaced = "<strong><b><font color=\"#DC143C\">" + pre + "</font></b></strong>" + post;
									} 
								} else replaced = "<strong><b><font color=\"#DC143C\">" + pre + "</font></b></strong>" + post;
							}
						}
						else {
							// When a link follows, every branch keeps the text plain; the red and
							// following-letter tests only matter when no link follows.
							if (red) {
								replaced = pre + post;
							} else {
								if (post.length() >= 1) {
									if (Character.isLetter(post.charAt(0))) {
										 replaced = pre + post;
									} else {
										replaced = pre + post;
									} 
								} else replaced = pre + post;
							}
						}
						// Cutting both strings at the match keeps earlier indices valid, as in the
						// menu's copy of this walk.
						notiziaLcase = notiziaLcase.substring(0, index);
						String temp_current_notizia = current_notizia.substring(0, index);
						index = notiziaLcase.lastIndexOf(evidenza.toLowerCase());
						current_notizia = temp_current_notizia + replaced;
					}

				}
				// The highlighted text replaces the input only when the item has extended terms.
				strippedTitle = current_notizia;
			}
			return strippedTitle;
		}
	}
	
	
	/**
	 * Creates a new spinner dialog on each call and keeps it in progressBar; touching outside
	 * cancels it.
	 */
	public void showProgress(String message) {
		progressBar = new ProgressDialog(DetailNewsViewPager.this);
		progressBar.setMessage(message);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setCanceledOnTouchOutside(true);
		progressBar.show();
	}
	/**
	 * Dismisses the dialog held in progressBar, so showProgress must have run before this.
	 */
	public void hideProgress() {
		progressBar.dismiss();
	}
	/**
	 * Builds the lanci dialog but does not show it; the lanci action calls show. The compose
	 * button shows pb1 and starts asyncScaricaLanci, which fetches every lanci body and then opens
	 * the detail screen.
	 */
	public AlertDialog LanciDialog(Context context, List<Notizia> lista_lanci) {
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.lanci_layout, null);
		AlertDialog.Builder builder_lanci = new AlertDialog.Builder(context);
		builder_lanci.setTitle("Lanci della notizia");
		builder_lanci.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});

		AlertDialog.Builder al = new AlertDialog.Builder(context);
		al.setTitle("Lanci della notizia");
		al.setIcon(getResources().getDrawable(R.drawable.ic_action_labels));
		al.setView(textEntryView);
		al.setCancelable(true);
		ExpandableListView expList = (ExpandableListView) textEntryView.findViewById(R.id.lvExp);
		// The expandable list is filled from lista_lanci as passed in, which is the list stored in
		// listaLanci.
		ExpandableListAdapter mAdapter = new ExpandableListAdapter(this, lista_lanci);
		expList.setAdapter(mAdapter);

		Button componilancibtn = (Button) textEntryView.findViewById(R.id.componilancibutton);
		componilancibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pb1 = (ProgressBar) textEntryView.findViewById(R.id.progressBar1);
				pb1.setVisibility(View.VISIBLE);
				
				bvisualizza = (Button) textEntryView.findViewById(R.id.button1);
				
				new asyncScaricaLanci().execute();
			}
			
		});

		return al.create();
	}
	/**
	 * Joins every lanci text, each followed by a separator line, into one text/html message whose
	 * subject carries the count, e.g. 3 items give "3 Notizia/e selezionata/e". An empty list only
	 * shows a toast, and listaLanci must not be null.
	 */
	public void ComponiLanci() {
		List<Notizia> listalanci = listaLanci;
		if (listalanci.size() > 0) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/html");
			String lanci = "";
			for (int i = 0; i < listalanci.size(); i++) {
				lanci += listalanci.get(i).getTestoNotizia() + "\n\r**************************************\n\r";
			}
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.valueOf(listalanci.size()) + " Notizia/e selezionata/e");
			sendIntent.putExtra(Intent.EXTRA_TEXT, lanci);
			startActivity(Intent.createChooser(sendIntent, "Condividi via"));
		} else Toast.makeText(this, "Nessuna notizia da comporre", Toast.LENGTH_LONG).show();
	}
	/**
	 * Modal alert: it cannot be cancelled and closes only through OK.
	 */
	public void messageAlert(String message) {
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
		dialogo1.setIcon(getResources().getDrawable(R.drawable.ic_launcher));

		dialogo1.setMessage(message).setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di, int id) {
							}
						});
		AlertDialog salva = dialogo1.create();
		salva.show();
	}
	/**
	 * Turns the list descriptions chosen for A, CC and CCN into comma-joined address strings and
	 * sends them with subject, HTML body and item id. al is dismissed when the answer arrives.
	 */
	private void InviaMultiMail(final AlertDialog al, String mittente, 
			final List<IndirizzoMail> liste_mail, List<String> A, List<String> CC, List<String> CCN,
			CharSequence oggetto, CharSequence testo, String id_news) {
		
		List<String> emailA = null;
		List<String> emailCC = null;
		List<String> emailCCN = null;
		
		emailA = new ArrayList<String>();
		emailCC = new ArrayList<String>();
		emailCCN = new ArrayList<String>();
		
		// Each chosen description is compared with every mail list's description; a match adds its
		// comma-separated addresses with empty pieces dropped, so "x@a,,y@b" adds two addresses.
		// The same steps repeat for CC and CCN.
		for (int a = 0; a < A.size(); a++) {
			for (int m = 0; m < liste_mail.size(); m++) {
				if (liste_mail.get(m).getDescrizione().equals(A.get(a))) {
					String mail = liste_mail.get(m).getIndirizzi_mail();
					String[] mails = mail.split(",");
					for (int index = 0; index < mails.length; index++) {
						if (!mails[index].equals("")) emailA.add(mails[index]);
					}
					
				}
			}
		}
		
		for (int a = 0; a < CC.size(); a++) {
			for (int m = 0; m < liste_mail.size(); m++) {
				if (liste_mail.get(m).getDescrizione().equals(CC.get(a))) {
					String mail = liste_mail.get(m).getIndirizzi_mail();
					String[] mails = mail.split(",");
					for (int index = 0; index < mails.length; index++) {
						if (!mails[index].equals("")) emailCC.add(mails[index]);
					}
				}
			}
		}
		
		for (int a = 0; a < CCN.size(); a++) {
			for (int m = 0; m < liste_mail.size(); m++) {
				if (liste_mail.get(m).getDescrizione().equals(CCN.get(a))) {
					String mail = liste_mail.get(m).getIndirizzi_mail();
					String[] mails = mail.split(",");
					for (int index = 0; index < mails.length; index++) {
						if (!mails[index].equals("")) emailCCN.add(mails[index]);
					}
				}
			}
		}
		// Joins with commas and strips the last one: [x@a, y@b] gives "x@a,y@b", and an empty list
		// gives "".
		String PA = "";
		for (String pa : emailA) PA += pa + ",";
		if (PA.endsWith(",")) PA = PA.substring(0, PA.length() - 1);
		
		String PCC = "";
		for (String pcc : emailCC) PCC += pcc + ",";
		if (PCC.endsWith(",")) PCC = PCC.substring(0, PCC.length() - 1);
		
		String PCCN = "";
		for (String pccn : emailCCN) PCCN += pccn + ",";
		if (PCCN.endsWith(",")) PCCN = PCCN.substring(0, PCCN.length() - 1);
		
		lormeNo_2 amail = new lormeNo_2(new IWsdl2CodeEvents() {
	        public void Wsdl2CodeStartedRequest() {}
	        public void Wsdl2CodeFinished(String methodName, Object data) {
	        	// The answer is read as an integer. 0 reports success and anything else an error,
	        	// and the send dialog closes in both cases. The exception callback does nothing,
	        	// so the dialog stays open after a failure.
	        	Integer returnint = Integer.valueOf((String.valueOf(data)));
	        	if (returnint == 0) { 
	        		messageAlert("Mail inviata!");
	        	} else 
	        		messageAlert("Attenzione! Si è verificato un errore nell'invio della mail");
	        	al.dismiss();
	        }
	        public void Wsdl2CodeEndedRequest() {}
	        public void Wsdl2CodeFinishedWithException(Exception ex) {
	        }
	    });
		amail.url = "http://" + OrazioController.getIstance().getServerAddress() + "/bbnewsws/bbws.asmx?WSDL";;
		try {
			// The first argument is sent empty and the user id goes last as a string.
			amail.InvioMultiploAsync("", mittente, PA, PCC,PCCN, oggetto.toString(), testo.toString(), id_news, String.valueOf(oc.getIdUser()));
		} catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Called from the mail-list callback, so it closes the progress dialog first. It then builds
	 * the send form with the sender, a subject from the stripped title, the highlighted body, two
	 * spinners of lists and three tag groups for A, CC and CCN.
	 */
	public AlertDialog mailListDialog(Context context, List<IndirizzoMail> lista) {
		hideProgress();
		final List<IndirizzoMail> liste_mail = lista;
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.maillist_layout, null);
		AlertDialog.Builder builder_maillist = new AlertDialog.Builder(context);
		builder_maillist.setTitle("Liste Mail");
		builder_maillist.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});

		AlertDialog.Builder al = new AlertDialog.Builder(context);
		al.setTitle("Invio Mail");
		al.setIcon(getResources().getDrawable(R.drawable.ic_action_ic_launcher));
		al.setView(textEntryView);
		
		final OrazioController oc = OrazioController.getIstance();
		String mittente_default = oc.getMittente();
		// A sender saved by an earlier send is filled in.
		if (!(mittente_default == null)) ((TextView) textEntryView.findViewById(R.id.mittente)).setText(mittente_default);
		
		final TextView testom = (TextView) textEntryView.findViewById(R.id.testoMail);
		// Reads currentPage when the list arrives, which can differ from the page shown when the
		// menu item was tapped if the user swiped in between.
		Notizia currentNews = oc.getListaCorrente().get(currentPage);
		final TextView tito = (TextView) textEntryView.findViewById(R.id.oggettoText);
		
		if (currentNews.getTestoNotizia() != null) filtraNotizia(currentNews.getTestoNotizia(), currentNews);
		String current_notizia = "";
		if (currentNews.getTestoNotizia() != null) {
			String strippedTitle = currentNews.getTitolo();
			// Removes every <...> tag from the title, so "<B>Roma</B>" gives "Roma"; the result
			// becomes the editable subject.
			Pattern pattern = Pattern.compile("\\<(.*?)\\>");
			Matcher matcher = pattern.matcher(strippedTitle);
			while (matcher.find()){
			    System.out.println(matcher.group(1));
			    strippedTitle = strippedTitle.replace("<" + matcher.group(1) + ">", "");
			}
			tito.setText(strippedTitle);
			// Same body preparation and highlighting as the share action: text after "</TITLE>",
			// trailing markers removed, terms wrapped from right to left.
			current_notizia = currentNews.getTestoNotizia();
			int index_title = current_notizia.indexOf("</TITLE>");
			if (index_title != -1) current_notizia = current_notizia.substring(index_title + "</TITLE>".length());
			if (current_notizia.endsWith("NNNN ~")) current_notizia = current_notizia.replace("NNNN ~", "");
			if (current_notizia.endsWith("NNNN~"))	current_notizia = current_notizia.replace("NNNN~", "");
			if (current_notizia.endsWith("NNNN"))	current_notizia = current_notizia.replace("NNNN", "");
			if (current_notizia.endsWith("NNN")) current_notizia = current_notizia.replace("NNN", "");
			oc.getVisualizzaTitoloMail();
			current_notizia.toLowerCase();
			
			if (currentNews.getEvidenzeEstese() != null) {
				String[] evidenze = currentNews.getEvidenzeEstese().toArray(
						new String[currentNews.getEvidenzeEstese().size()]);
				for (int e = 0; e < evidenze.length; e++) {
					String evidenza = evidenze[e].toString();
					
					String notiziaLcase = current_notizia.toLowerCase();
					boolean red = false;
					if (evidenza.endsWith("*")) {
						if (evidenza.length() >= 2) {
							evidenza = evidenza.substring(0, evidenza.length() - 1);
							red = true;
						} else evidenza = "";
					}
					if (evidenza == "") { continue; }
					int index = -1;
					index = notiziaLcase.lastIndexOf(evidenza.toLowerCase());
					// walk the matches backwards, wrapping each one in the highlight markup
					while (index >= 0) {
						if (index - 1 >= 0) {
							// match inside a word: left as it is
							if (Character.isLetter(notiziaLcase.charAt(index - 1))) {
								String skipped = current_notizia.substring(index, evidenza.length() + index)
										+ current_notizia.substring(evidenza.length() + index, current_notizia.length());
								notiziaLcase = notiziaLcase.substring(0, index);
								current_notizia.substring(0, index);
								index = notiziaLcase.lastIndexOf(evidenza.toLowerCase());
								continue;
							}
						}

						String pre = current_notizia.substring(index, evidenza.length() + index) ;
						String post = current_notizia.substring(evidenza.length() + index, current_notizia.length());
						String replaced;
						if (red) {
							replaced = "<strong><b><font color=\"#DC143C\">" + pre + "</font></b></strong>" + post;
						} else {
							if (post.length() >= 1) {
								if (Character.isLetter(post.charAt(0))) {
									 replaced = pre + post;
								} else {
									replaced = "<strong><b><font color=\"#DC143C\">" + pre + "</font></b></strong>" + post;
								} 
							} else replaced = "<strong><b><font color=\"#DC143C\">" + pre + "</font></b></strong>" + post;
						}
						notiziaLcase = notiziaLcase.substring(0, index);
						String temp_current_notizia = current_notizia.substring(0, index);
						index = notiziaLcase.lastIndexOf(evidenza.toLowerCase());
						current_notizia = temp_current_notizia + replaced;
					}

				}
			}
				
			// BufferType.SPANNABLE lets the field keep the HTML formatting as spans; on send they
			// are converted back to HTML.
			testom.setText(Html.fromHtml(current_notizia), TextView.BufferType.SPANNABLE);
		}					

		List<String> descr_listmail_multipla = new ArrayList<String>();
		List<String> descr_listmail_singola = new ArrayList<String>();
		// Lists with more than one comma-separated address go to the first spinner and
		// single-address lists to the second; both show each list's toString.
		for (int i = 0; i < liste_mail.size(); i++) {
				String mail = liste_mail.get(i).getIndirizzi_mail();
				String[] multimail = mail.split(",");
				if (multimail.length > 1) 	descr_listmail_multipla.add(liste_mail.get(i).toString());
				else descr_listmail_singola.add(liste_mail.get(i).toString());
		}
		final Spinner liste_spinner1 = (Spinner) textEntryView.findViewById(R.id.listespinner1);
		
		ArrayAdapter<String> adapterLastTB = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, descr_listmail_multipla.toArray(new String[descr_listmail_multipla.size()]));
		liste_spinner1.setAdapter(adapterLastTB);
		
		Button multia = (Button) textEntryView.findViewById(R.id.btnadd1);
		Button multicc = (Button) textEntryView.findViewById(R.id.btnadd2);
		Button multiccn = (Button) textEntryView.findViewById(R.id.btnadd3);
				
		
		// Each recipient group is a list of list names mirrored in a TagGroup; tapping a tag
		// removes that name and redraws the group.
		final List<String> listaA = new ArrayList<String>();
		final TagGroup mTagGroup = (TagGroup) textEntryView.findViewById(R.id.tag_group1);
		mTagGroup.setTags(listaA);
		mTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
		    @Override
		    public void onTagClick(String tag) {
		        listaA.remove(tag);
		        mTagGroup.setTags(listaA);
		    }
		});
		
		final List<String> listaCC = new ArrayList<String>();
		final TagGroup mTagGroup2 = (TagGroup) textEntryView.findViewById(R.id.tag_group2);
		mTagGroup2.setTags(listaCC);
		mTagGroup2.setOnTagClickListener(new TagGroup.OnTagClickListener() {
		    @Override
		    public void onTagClick(String tag) {
		        listaCC.remove(tag);
		        mTagGroup2.setTags(listaCC);
		    }
		});
		
		final List<String> listaCCN = new ArrayList<String>();
		final TagGroup mTagGroup3 = (TagGroup) textEntryView.findViewById(R.id.tag_group3);
		mTagGroup3.setTags(listaCCN);
		mTagGroup3.setOnTagClickListener(new TagGroup.OnTagClickListener() {
		    @Override
		    public void onTagClick(String tag) {
		    	listaCCN.remove(tag);
		        mTagGroup3.setTags(listaCCN);
		    }
		});
		
		// Each add button ignores an empty spinner and refuses a name already in A, CC or CCN, so
		// a list can sit in only one group and only once.
		multia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (liste_spinner1.getSelectedItem() == null) return;
				for (int i = 0; i < listaA.size(); i++) {
					if ((listaA.get(i)).toString().equals(liste_spinner1.getSelectedItem().toString())) { 
						Toast.makeText(context, "Lista già presente.", Toast.LENGTH_SHORT).show();
						return; 
					}
				}
				for (int i = 0; i < listaCC.size(); i++) {
					if ((listaCC.get(i)).toString().equals(liste_spinner1.getSelectedItem().toString())) { 
						Toast.makeText(context, "Lista già presente.", Toast.LENGTH_SHORT).show();
						return; 
					}
				}
				for (int i = 0; i < listaCCN.size(); i++) {
					if ((listaCCN.get(i)).toString().equals(liste_spinner1.getSelectedItem().toString())) { 
						Toast.makeText(context, "Lista già presente.", Toast.LENGTH_SHORT).show();
						return; 
					}
				}
				listaA.add(liste_spinner1.getSelectedItem().toString());
				mTagGroup.setTags(listaA);
		    }
		});
		
		// Adds the first spinner's selection to CC under the same duplicate rule.
		multicc.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				if (liste_spinner1.getSelectedItem() == null) return;
				for (int i = 0; i < listaA.size(); i++) 
					if ((listaA.get(i)).toString().equals(liste_spinner1.getSelectedItem().toString())) { 
						Toast.makeText(context, "Lista già presente.", Toast.LENGTH_SHORT).show(); 
						return; }
				for (int i = 0; i < listaCC.size(); i++) 
					if ((listaCC.get(i)).toString().equals(liste_spinner1.getSelectedItem().toString())) { 
						Toast.makeText(context, "Lista già presente.", Toast.LENGTH_SHORT).show(); 
						return; }
				for (int i = 0; i < listaCCN.size(); i++) 
					if ((listaCCN.get(i)).toString().equals(liste_spinner1.getSelectedItem().toString())) { 
						Toast.makeText(context, "Lista già presente.", Toast.LENGTH_SHORT).show(); 
						return; }
				listaCC.add(liste_spinner1.getSelectedItem().toString());
				mTagGroup2.setTags(listaCC);
		    }
		});
		
		// Adds the first spinner's selection to CCN under the same duplicate rule.
		multiccn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (liste_spinner1.getSelectedItem() == null) return;
				for (int i = 0; i < listaA.size(); i++) 
					if ((listaA.get(i)).toString().equals(liste_spinner1.getSelectedItem().toString())) { 
						Toast.makeText(context, "Lista già presente.", Toast.LENGTH_SHORT).show(); 
						return; }
				for (int i = 0; i < listaCC.size(); i++) 
					if ((listaCC.get(i)).toString().equals(liste_spinner1.getSelectedItem().toString())) { 
						Toast.makeText(context, "Lista già presente.", Toast.LENGTH_SHORT).show(); 
						return; }
				for (int i = 0; i < listaCCN.size(); i++) 
					if ((listaCCN.get(i)).toString().equals(liste_spinner1.getSelectedItem().toString())) { 
						Toast.makeText(context, "Lista già presente.", Toast.LENGTH_SHORT).show(); 
						return; }
				listaCCN.add(liste_spinner1.getSelectedItem().toString());
				mTagGroup3.setTags(listaCCN);
		    }
		});
		
		// The second spinner holds the single-address lists, and its three add buttons follow the
		// same rules for A, CC and CCN.
		final Spinner liste_spinner = (Spinner) textEntryView.findViewById(R.id.listespinner);
		ArrayAdapter<String> adapterLastTB2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, descr_listmail_singola.toArray(new String[descr_listmail_singola.size()]));
		liste_spinner.setAdapter(adapterLastTB2);
		
		Button singola_a = (Button) textEntryView.findViewById(R.id.btnadd4);
		Button singola_cc = (Button) textEntryView.findViewById(R.id.btnadd5);
		Button singola_ccn = (Button) textEntryView.findViewById(R.id.btnadd6);

		
		singola_a.setOnClickListener(new View.OnClickListener() {
			 
		    @Override
		    public void onClick(View v) {
		    	if (liste_spinner.getSelectedItem() == null) return;
		    	for (int i = 0; i < listaA.size(); i++) {
					if ((listaA.get(i)).toString().equals(liste_spinner.getSelectedItem().toString())) { 
						Toast.makeText(context, "Lista già presente.", Toast.LENGTH_SHORT).show(); 
						return; }
				}
				for (int i = 0; i < listaCC.size(); i++) {
					if ((listaCC.get(i)).toString().equals(liste_spinner.getSelectedItem().toString())) { 
						Toast.makeText(context, "Lista già presente.", Toast.LENGTH_SHORT).show(); 
						return; 
					}
				}
				for (int i = 0; i < listaCCN.size(); i++) {
					if ((listaCCN.get(i)).toString().equals(liste_spinner.getSelectedItem().toString())) { 
						Toast.makeText(context, "Lista già presente.", Toast.LENGTH_SHORT).show(); 
						return; 
					}
				}
				
				listaA.add(liste_spinner.getSelectedItem().toString());
		        mTagGroup.setTags(listaA);
		    }
		
		});
		
		singola_cc.setOnClickListener(new View.OnClickListener() {
	 
		    @Override
		    public void onClick(View v) {
		    	if (liste_spinner.getSelectedItem() == null) return;
		    	for (int i = 0; i < listaA.size(); i++) {
					if ((listaA.get(i)).toString().equals(liste_spinner.getSelectedItem().toString())) { 
						Toast.makeText(context, "Lista già presente.", Toast.LENGTH_SHORT).show(); 
						return; }
				}
				for (int i = 0; i < listaCC.size(); i++) {
					if ((listaCC.get(i)).toString().equals(liste_spinner.getSelectedItem().toString())) { 
						Toast.makeText(context, "Lista già presente.", Toast.LENGTH_SHORT).show(); 
						return; 
					}
				}
				for (int i = 0; i < listaCCN.size(); i++) {
					if ((listaCCN.get(i)).toString().equals(liste_spinner.getSelectedItem().toString())) { 
						Toast.makeText(context, "Lista già presente.", Toast.LENGTH_SHORT).show(); 
						return; 
					}
				}				
			listaCC.add(liste_spinner.getSelectedItem().toString());
		    mTagGroup2.setTags(listaCC);
	    }
	
	});
	
		singola_ccn.setOnClickListener(new View.OnClickListener() {
	 
		    @Override
		    public void onClick(View v) {
		    	if (liste_spinner.getSelectedItem() == null) return;
		    	for (int i = 0; i < listaA.size(); i++) {
					if ((listaA.get(i)).toString().equals(liste_spinner.getSelectedItem().toString())) { 
						Toast.makeText(context, "Lista già presente.", Toast.LENGTH_SHORT).show(); 
						return; }
				}
				for (int i = 0; i < listaCC.size(); i++) {
					if ((listaCC.get(i)).toString().equals(liste_spinner.getSelectedItem().toString())) { 
						Toast.makeText(context, "Lista già presente.", Toast.LENGTH_SHORT).show(); 
						return; 
					}
				}
				for (int i = 0; i < listaCCN.size(); i++) {
					if ((listaCCN.get(i)).toString().equals(liste_spinner.getSelectedItem().toString())) { 
						Toast.makeText(context, "Lista già presente.", Toast.LENGTH_SHORT).show(); 
						return; 
					}
				}						
				listaCCN.add(liste_spinner.getSelectedItem().toString());
		        mTagGroup3.setTags(listaCCN);
	    }
	
	});
	
		al.setPositiveButton("INVIA MAIL", null);
		al.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,	int which) {
				
			}
		});
		final AlertDialog b = al.create();
		// Keeps the soft keyboard hidden when the form opens.
		b.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		b.show();
		
		// the listener is set after show() so that the dialog stays open when validation fails
		b.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		     	// Checks run in order. An empty sender shows a field error plus an alert. The
		     	// sender is saved in the controller, then at least one recipient is required in
		     	// any group.
		     	final String mittente = ((TextView) textEntryView.findViewById(R.id.mittente)).getText().toString();
		     	if (mittente.isEmpty()) { ((TextView) textEntryView.findViewById(R.id.mittente)).setError("Compilare il campo mittente");
		     		messageAlert("Attenzione, il campo mittente va compilato almeno la prima volta che si invia una mail");
		     		return; }
				oc.setMittente(mittente);
				if ((listaA.size() == 0) && (listaCC.size() == 0) && (listaCCN.size() == 0)) {
					messageAlert("Inserire almeno un destinatario");
					return;
				}
		     	final String oggetto = tito.getText().toString(); 
		     	
		     	CharSequence testomail = testom.getText();
				// The body sent is the field's current content converted back to HTML, so edits
				// made in the dialog are included.
				InviaMultiMail(b, mittente,
				liste_mail, listaA, listaCC, listaCCN,oggetto, Html.toHtml((SpannableStringBuilder)testomail) , currentNews.getIdNews());
		    }
		});
		return b;
	}
	/**
	 * Activity-level copy of the fragment's highlighter with the same link check. Each extended
	 * term is wrapped in red bold markup where it is a whole word, or where it starts a word if
	 * marked with "*", unless a link opening follows the match.
	 */
	private String filtraNotizia(String strippedTitle, Notizia notizia) {
		String notiziaLcase;
		notiziaLcase = strippedTitle.toLowerCase();
		if (notizia.getEvidenzeEstese() != null) {
			String[] evidenze = notizia.getEvidenzeEstese().toArray(new String[notizia.getEvidenzeEstese().size()]);

			String current_notizia = strippedTitle;
			for (int e = 0; e < evidenze.length; e++) {
				String evidenza = evidenze[e].toString();
				
				notiziaLcase = current_notizia.toLowerCase();
				boolean red = false;
				if (evidenza.endsWith("*")) {
					if (evidenza.length() >= 2) {
						evidenza = evidenza.substring(0,evidenza.length() - 1);
						red = true;
					} else evidenza = "";
				}
				if (evidenza == "") { continue; }
				int index = -1;
				index = notiziaLcase.lastIndexOf(evidenza.toLowerCase());
				// walk the matches backwards, wrapping each one in the highlight markup
				while (index >= 0) {
					if (index - 1 >= 0) {
						// match inside a word: left as it is
						if (Character.isLetter(notiziaLcase.charAt(index - 1))) {
							String skipped = current_notizia.substring(index, evidenza.length() + index)
									+ current_notizia.substring(evidenza.length() + index, current_notizia.length());
							notiziaLcase = notiziaLcase.substring(0, index);
							current_notizia.substring(0, index);
							index = notiziaLcase.lastIndexOf(evidenza.toLowerCase());
							continue;
						}
					}

					String pre = current_notizia.substring(index, evidenza.length() + index) ;
					String post = current_notizia.substring(evidenza.length() + index, current_notizia.length());
					// no highlight when a link follows the match
					int start_URL = post.toLowerCase().indexOf("<a ");
					boolean inhref = false;
					if (start_URL != -1 || 
						(current_notizia.toLowerCase().lastIndexOf("<a ") >= index && start_URL > post.toLowerCase().indexOf("</a>"))
						) inhref = true;
					String replaced;
					if (!inhref)
					{
						if (red) {
							replaced = "<strong><b><font color=\"#DC143C\">" + pre + "</font></b></strong>" + post;
						} else {
							if (post.length() >= 1) {
								if (Character.isLetter(post.charAt(0))) {
									 replaced = pre + post;
								} else {
									replaced = "<strong><b><font color=\"#DC143C\">" + pre + "</font></b></strong>" + post;
								} 
							} else replaced = "<strong><b><font color=\"#DC143C\">" + pre + "</font></b></strong>" + post;
						}
					}
					else {
						if (red) {
							replaced = pre + post;
						} else {
							if (post.length() >= 1) {
								if (Character.isLetter(post.charAt(0))) {
									 replaced = pre + post;
								} else {
									replaced = pre + post;
								} 
							} else replaced = pre + post;
						}
					}
					notiziaLcase = notiziaLcase.substring(0, index);
					String temp_current_notizia = current_notizia.substring(0, index);
					index = notiziaLcase.lastIndexOf(evidenza.toLowerCase());
					current_notizia = temp_current_notizia + replaced;
				}

			}
			strippedTitle = current_notizia;
		}
		return strippedTitle;
	}
	/**
	 * Fetches the bodies of all lanci one after another, then opens LanciDetailActivity with the
	 * filled list. doInBackground only sends the first request, and the callbacks send the rest.
	 */
	private class asyncScaricaLanci extends AsyncTask<String, Integer, String> {
        /**
         * Id of the lanci whose body was requested last; the callback uses it to know which item
         * an answer belongs to, which relies on one request being in flight at a time.
         */
        private String currentIdNews;
        private int status = 0;
        
        @Override
		protected String doInBackground(String... params) {
			OrazioController oc = OrazioController.getIstance();
			List<Notizia> lista_lanci = listaLanci;
		    // The queue is made of clones, so removing from it leaves listaLanci intact;
		    // listaLanci is set before the lanci dialog that starts this task is shown.
		    List<Notizia> clone = new ArrayList<Notizia>(lista_lanci.size());
		    for (Notizia item: lista_lanci) clone.add((Notizia)item.clone());
		    if (clone == null) return null;

			lormeNo_2 a = new lormeNo_2();
			a.url = "http://" + OrazioController.getIstance().getServerAddress() + "/bbnewsws/bbws.asmx?WSDL";
			// bodies are fetched one at a time: each answer requests the next one
			a.eventHandler = new IWsdl2CodeEvents() {
				// Writes the body into every listaLanci item with currentIdNews, using "[Testo non
				// disponibile]" for an empty or missing body. It then drops the head of the queue
				// and requests the next id. With 3 lanci, three requests go out in turn and the
				// third answer opens the detail screen.
				public void Wsdl2CodeFinished(String arg0, Object arg1) {
                    hideProgress();
					if (clone.size() > 0) {
						if (arg1 != null) {
							Notizia notiziafull = (Notizia)arg1;
                            String testo_notizia = notiziafull.getTestoNotizia();
                            if (testo_notizia.equals("")) testo_notizia = "[Testo non disponibile]";
					        
					        for (Notizia n: listaLanci) {
									if (n.getIdNews().equals(currentIdNews)) 
												n.setTestoNotizia(testo_notizia);
							}	
						} else {
                            for (Notizia n: listaLanci) {
                                if (n.getIdNews().equals(currentIdNews)) n.setTestoNotizia("[Testo non disponibile]");
                            }
                        }
					}
					if (clone.size() > 0) clone.remove(0);	
					
					if (clone.size() > 0) {
						try {
							currentIdNews = clone.get(0).getIdNews();
							a.RetriveBodyNewsAsync(oc.getIdUser(), currentIdNews);
						} catch (Exception e) { e.printStackTrace(); }
					} else {
						// All bodies are in: the spinner is hidden, the list goes to the
						// controller and the detail activity starts.
						if (pb1 != null) pb1.setVisibility(View.GONE);
						oc.setListaLanci(listaLanci);
						Intent intent = new Intent(context, LanciDetailActivity.class);
						startActivity(intent);
						status = 0;
					}	
				}

				@Override
				public void Wsdl2CodeStartedRequest() {}
				@Override
				public void Wsdl2CodeFinishedWithException(Exception arg0) {
                    hideProgress();
                }
				@Override
				public void Wsdl2CodeEndedRequest() {
                    hideProgress();
                }
			};

			// An empty list sends nothing, so no callback runs and the detail screen does not
			// open.
			if (clone.size() > 0) {
				try {
					currentIdNews = clone.get(0).getIdNews();
					a.RetriveBodyNewsAsync(oc.getIdUser(), currentIdNews);
				} catch (Exception e) { e.printStackTrace(); }
			}

			// Returns at once; the chain continues in the request callbacks.
			return null;
		}
          
    }
}
