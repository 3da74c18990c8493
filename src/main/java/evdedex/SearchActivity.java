/*
 * Lets the user build an advanced news search and hands it to a shared controller. onCreate styles
 * the action bar and calls searchPerform. searchPerform wires the date pickers, operator buttons
 * that append AND/OR/NOT to the query field, and two buttons that load sources and categories from
 * a SOAP web service into multiple-choice lists. The search button maps the checked rows to
 * pipe-joined quoted codes, using the lists the controller cached while loading. cerca then stores
 * every parameter on the controller, starts the news request and closes the activity. The
 * OrazioController singleton carries this state between the steps.
 */
package evdedex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lormeNo.IWsdl2CodeEvents;
import lormeNo.lormeNo_2;

import com.obtalin.senastampa.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchActivity extends AppCompatActivity {

	/**
	 * Holds the activity itself, set in onCreate, so the anonymous web-service callbacks can build
	 * list adapters with it.
	 */
	Context context;
	/**
	 * Shared singleton; the category and source lists saved on it while loading are what the
	 * search button later matches checked descriptions against.
	 */
	OrazioController oc=OrazioController.getIstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle("Ricerca news");		
		// Gives the controller this activity before any request is started from this screen.
		oc.setContext(this);
		ColorDrawable colorDrawable
	       = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		setContentView(R.layout.search_layout);
		context=this;
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Must run after setContentView, because every findViewById in searchPerform needs the
		// inflated layout.
		searchPerform();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The Up arrow closes the screen with the same slide animation that onBackPressed uses.
		case android.R.id.home:
			this.finish();
			this.overridePendingTransition(R.animator.pull_in_left, R.animator.pull_out_right);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		// Returning true marks the home item as handled.
		return true;
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		// Called right after the exit starts so the slide animation replaces the default
		// transition.
		this.overridePendingTransition(R.animator.pull_in_left, R.animator.pull_out_right);
	}

	private void searchPerform() {
		final Button datefrom=(Button) findViewById(R.id.datefrom);
		final Date date=new Date();
		final Button dateto=(Button) findViewById(R.id.dateto);
		// This one Calendar snapshot supplies the initial button labels and each picker's starting
		// date, so the pickers always open on today rather than on the date last chosen.
		final Calendar cal=Calendar.getInstance();
        // Text is year-month-day with no zero padding; Calendar.MONTH is 0-based, so month index 2
        // with day 5 shows as year-3-5. cerca sends this string to the service unchanged.
        datefrom.setText(cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH));
        dateto.setText(cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH));
        datefrom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DatePickerDialog(SearchActivity.this, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// Same format as the initial label; the picker's monthOfYear is 0-based
						// too, hence the +1.
						datefrom.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
				
			}
		});
        
        
        dateto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DatePickerDialog(SearchActivity.this, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						dateto.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
				
			}
		});
        
        final EditText search=(EditText) findViewById(R.id.searchEditText);
        Button button1=(Button) findViewById(R.id.button1);
        Button button2=(Button) findViewById(R.id.button2);
        Button button3=(Button) findViewById(R.id.button3);
        
        button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The operator is appended with a space on each side; cerca depends on exactly "
				// AND ", " OR " and " NOT " when it turns them into pipes.
				search.setText(search.getText().toString()+" AND ");
				// Puts the cursor at the end of the new text so typing continues after the
				// operator.
				search.setSelection(search.length());
			}
		});

        button2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search.setText(search.getText().toString()+" OR ");
				search.setSelection(search.length());
			}
		});
        
        button3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search.setText(search.getText().toString()+" NOT ");
				search.setSelection(search.length());
			}
		});
        
        
        
        
        final Button cat=(Button) findViewById(R.id.categorie);
        cat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both list loaders share this progress bar.
				final ProgressBar pr=(ProgressBar) findViewById(R.id.progressBar1);
				pr.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
				// Hides the sources list so only one list is visible; label1 titles whichever list
				// is loading.
				findViewById(R.id.listView1).setVisibility(View.GONE);
				TextView tv=(TextView) findViewById(R.id.label1);
				tv.setVisibility(View.VISIBLE);
				tv.setText("Categorie: ");
				
				IWsdl2CodeEvents ie = new IWsdl2CodeEvents() {
					
					@Override
					public void Wsdl2CodeStartedRequest() {
						
					}
					
					@SuppressWarnings("unchecked")
					@Override
					public void Wsdl2CodeFinished(String methodName, Object Data) {
						// The handler reacts only to the "Categorie" reply. The progress bar is
						// hidden when the request ends, whether it succeeded or not.
						if(methodName.equals("Categorie"))
						{
							pr.setVisibility(View.GONE);
							List<Categoria> lc=(List<Categoria>)Data;
							// A null reply leaves the categories list hidden and the controller's
							// cached list unchanged.
							if(lc==null)
								return;
							ListView lv=(ListView) findViewById(R.id.listView2);
							List<String> list=new ArrayList<String>();
							// Cached so the search button can map checked descriptions back to
							// category codes; rows follow lc's order.
							oc.setListaCategorie(lc);
							for(int i=0;i<lc.size();i++)
							{
								list.add(lc.get(i).getDescrizione_Categoria());								
							}
							ArrayAdapter<String> adapter = 
								    new ArrayAdapter<String>(context, 
									  android.R.layout.simple_list_item_multiple_choice, list);
							lv.setAdapter(adapter);
							lv.setVisibility(View.VISIBLE);
						}
						
						
					}
					
					@Override
					public void Wsdl2CodeFinishedWithException(Exception ex) {
						
					}
					
					@Override
					public void Wsdl2CodeEndedRequest() {
						pr.setVisibility(View.GONE);
					}
				};
				// A new client bound to this handler is made on each click; its url is set before
				// the async call.
				final lormeNo_2 bb=new lormeNo_2(ie);
			        		    
				try {
					bb.url="http://"+oc.getServerAddress()+"/bbnewsws/bbws.asmx?WSDL";
					bb.CategorieAsync();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				
			}
		});
        
        
        
        final Button ricerca=(Button) findViewById(R.id.ricercavanzata);
        ricerca.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ProgressBar pr=(ProgressBar) findViewById(R.id.progressBar1);
				pr.setVisibility(View.VISIBLE);
				findViewById(R.id.listView2).setVisibility(View.GONE);
				TextView tv=(TextView) findViewById(R.id.label1);
				tv.setVisibility(View.VISIBLE);
				tv.setText("Fonti: ");
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
				IWsdl2CodeEvents ie = new IWsdl2CodeEvents() {
					
					@Override
					public void Wsdl2CodeStartedRequest() {
						
					}
					
					@SuppressWarnings("unchecked")
					@Override
					public void Wsdl2CodeFinished(String methodName, Object Data) {
						// Only the reply named "RetriveFontiUtente" fills the sources list.
						if(methodName.equals("RetriveFontiUtente"))
						{
							pr.setVisibility(View.GONE);
							List<Fonte> lf=(List<Fonte>)Data;
							if(lf==null)
								return;
							ListView lv=(ListView) findViewById(R.id.listView1);
							List<String> list=new ArrayList<String>();
							oc.setListaFonti(lf);
							
							// Builds the display order from lf in passes. The "Solo Audio", "Solo
							// Video" and "Solo Rassegna Stampa" entries come first, then every
							// tipologia N entry, then the T, A and V entries. An entry that
							// matches several passes is added once per match.
							List<Fonte> set=new ArrayList<Fonte>();
							for(int i=0;i<lf.size();i++)
							{
								if(lf.get(i).getDescrizione().equals("Solo Audio"))
									set.add(lf.get(i));
							}
							for(int i=0;i<lf.size();i++)
							{
								if(lf.get(i).getDescrizione().equals("Solo Video"))
									set.add(lf.get(i));
							}
							for(int i=0;i<lf.size();i++)
							{
								if(lf.get(i).getDescrizione().equals("Solo Rassegna Stampa"))
									set.add(lf.get(i));
							}
							for(int i=0;i<lf.size();i++)
							{
								if(lf.get(i).getTipologia().equals("N"))
									set.add(lf.get(i));
							}
							// The T pass stops entirely at the first T entry described as "Solo
							// Rassegna Stampa". For example, T entries x, "Solo Rassegna Stampa",
							// y add only x. The A and V passes stop the same way at "Solo Audio"
							// and "Solo Video".
							for(int i=0;i<lf.size();i++)
							{
								if(lf.get(i).getTipologia().equals("T"))
								{
									if(lf.get(i).getDescrizione().equals("Solo Rassegna Stampa"))
										break;
									set.add(lf.get(i));
								}
							}
							for(int i=0;i<lf.size();i++)
							{
								if(lf.get(i).getTipologia().equals("A"))
								{
									if(lf.get(i).getDescrizione().equals("Solo Audio"))
										break;
									set.add(lf.get(i));
								}
							}
							for(int i=0;i<lf.size();i++)
							{
								if(lf.get(i).getTipologia().equals("V"))
								{
									if(lf.get(i).getDescrizione().equals("Solo Video"))
										break;
									set.add(lf.get(i));
								}
							}							
							// Renumbers ids 0, 1, 2… in display order, so each id equals its row
							// index in the list view.
							for(int i=0;i<set.size();i++)
							{
								set.get(i).setId(i);								
							}
							// Replaces the raw list cached above so the cached list lines up with
							// the rows shown.
							oc.setListaFonti(set);
							for(int i=0;i<set.size();i++)
							{
								list.add(set.get(i).getDescrizione());								
							}							
							
							ArrayAdapter<String> adapter = 
								    new ArrayAdapter<String>(context, 
									  android.R.layout.simple_list_item_multiple_choice, list);
							lv.setAdapter(adapter);
							lv.setVisibility(View.VISIBLE);
						
							
						}						
						
					}
					
					@Override
					public void Wsdl2CodeFinishedWithException(Exception ex) {
						
					}
					
					@Override
					public void Wsdl2CodeEndedRequest() {
						pr.setVisibility(View.GONE);
					}
				};
				final lormeNo_2 bb=new lormeNo_2(ie);
				try {
					bb.url="http://"+oc.getServerAddress()+"/bbnewsws/bbws.asmx?WSDL";						
					bb.RetriveFontiUtenteAsync(oc.getIdUser());
				} catch (Exception e) {
					e.printStackTrace();
				}			
				
				
			}
		});
        
        
        Button cerca=(Button) findViewById(R.id.cercaBtn);
        cerca.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ListView listView = (ListView) findViewById(R.id.listView1);
				StringBuffer Selezione=new StringBuffer("Selection: ");		

				// Holds position-to-checked pairs; a row checked and then unchecked stays in the
				// map with false, hence the valueAt test.
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				ArrayList<String> selectedItems = new ArrayList<String>();
				for (int i = 0; i < checked.size(); i++) {
				  // Item position in adapter
				  int position = checked.keyAt(i);
				  if (checked.valueAt(i))
				    selectedItems.add((String) listView.getAdapter().getItem(position));
				}

				// Replace each selected description with the quoted source code
				String items[]=new String[selectedItems.size()];
				// Each checked description is replaced by its quoted source code, so code X
				// becomes 'X'. After the first match the item holds the quoted code, so the first
				// matching source in the cached list wins. A description with no match stays as
				// plain text.
				for(int i=0;i<selectedItems.size();i++)
				{
					for(int h=0;h<oc.getListaFonti().size();h++)
					{
						if(selectedItems.get(i).equals(oc.getListaFonti().get(h).getDescrizione()))
							selectedItems.set(i,"'"+oc.getListaFonti().get(h).getCodice()+"'");						
					}					
					items[i]=selectedItems.get(i);													
				}
				
				// Joined with "|": two picks give 'A'|'B', and none gives an empty string, which
				// becomes null so no source filter is set.
				Selezione=new StringBuffer(TextUtils.join("|", items));
				
				String fonti=Selezione.toString();
				if(fonti.equals(""))
					fonti=null;
				
				// The same mapping runs on the categories list against the cached categories.
				ListView listView2 = (ListView) findViewById(R.id.listView2);
				

				SparseBooleanArray checked2 = listView2.getCheckedItemPositions();
				ArrayList<String> selectedItems2 = new ArrayList<String>();
				for (int i = 0; i < checked2.size(); i++) {
				  // Item position in adapter
				  int position = checked2.keyAt(i);
				  if (checked2.valueAt(i))
				    selectedItems2.add((String) listView2.getAdapter().getItem(position));
				}

				// Replace each selected description with the quoted category code
				String items2[]=new String[selectedItems2.size()];
				for(int i=0;i<selectedItems2.size();i++)
				{
					for(int h=0;h<oc.getListaCategorie().size();h++)
					{
						if(selectedItems2.get(i).equals(oc.getListaCategorie().get(h).getDescrizione_Categoria()))
							selectedItems2.set(i,"'"+oc.getListaCategorie().get(h).getCodCategoria()+"'");						
					}					
					items2[i]=selectedItems2.get(i);													
				}
				
				Selezione=new StringBuffer(TextUtils.join("|", items2));
				
				String categorie=Selezione.toString();
				if(categorie.equals(""))
					categorie=null;

				// Both strings may be null when nothing is checked in the matching list.
				cerca(fonti,  categorie);
				
			}
		});
        
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//	Sostituisce azione predefinita "Vai" con "Cerca"

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// performClick reuses the button's listener, so the keyboard's search action
					// builds the filters the same way as a tap.
					Button b=(Button) findViewById(R.id.cercaBtn);
					b.performClick();
					return true;
				}
				return false;
			}
	    });


		
	}
	
	
	/**
	 * Stores the search parameters on the controller and starts the async request. Results arrive
	 * through oc.lormeno after this activity has finished.
	 */
	public void cerca(String selezioneFonte,String categorie)
	{
		EditText search=(EditText) findViewById(R.id.searchEditText);
		Button df=(Button) findViewById(R.id.datefrom);
		Button dt=(Button) findViewById(R.id.dateto);
		// Stops while either date button still shows its label "Da" or "A" instead of a date; the
		// alert explains this and the activity stays open.
		if(df.getText().toString().equals("Da") || dt.getText().toString().equals("A"))
		{
			messageAlert("Dati incompleti, premere sui pulsanti Da e A per indicare la data");
			return;
		}
		int id=oc.getIdUser();
		// A new search always starts on page 1, both on the controller and in the request.
		oc.setCurrentPage(1);
		int currentpage=1;
		int numNews=oc.getCurrentNewsperpage();
		String dateFrom=df.getText().toString();
		String dateTo=dt.getText().toString();		
		try {
			String text=search.getText().toString();
			// These values are stored before the request starts, so the controller holds them even
			// if the call below throws.
			oc.setLastDateFromSearch(dateFrom);
			oc.setLastDateToSearch(dateTo);
			oc.setLastPageNumberSearch(1);
			oc.setLastNewsForPageSearch(numNews);
			oc.setLastTextSearch(text);
			oc.setSelezioneCategorie(categorie);
			text=search.getText().toString();
			// Turns the operators into pipes for the stored word list, so "a AND b OR c" becomes
			// "a|b|c" and the operator meaning is dropped. Empty text is stored as is.
			if(!text.equals(""))
			{
				text=search.getText().toString().replace(" AND ", "|");
				text=text.replace(" OR ", "|");
				text=text.replace(" NOT ", "|");
			}
			else
				text=search.getText().toString();
			oc.setParolericerca(text);
			oc.Selezione=selezioneFonte;
			oc.CategoriaCorrente="";
			oc.lormeno.url="http://"+oc.getServerAddress()+"/bbnewsws/bbws.asmx?WSDL";
			
	
			
			// The request gets the field text as typed, operators included, and oc.Selezione as
			// the source filter. Categories reach only the controller, through
			// setSelezioneCategorie above.
			oc.lormeno.RetriveAdvancedTitlesFilteredNewsAsync(id, currentpage, numNews, search.getText().toString(), dateFrom, dateTo,oc.Selezione);
			// These flags are set, and the activity closed, only if starting the call did not
			// throw; otherwise the catch prints the error and the screen stays open.
			oc.requested=1;
			oc.REQUEST="Ricerca";				
			oc.newListRequested=true;
			oc.setLastPageNumberSearch(1);
			this.finish();
			this.overridePendingTransition(R.animator.pull_in_left, R.animator.pull_out_right);

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void messageAlert(String message)
	{
		// A modal alert with one OK button that only dismisses it; setCancelable(false) ignores
		// back presses and outside taps, so the user must press OK.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
		.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {                   
				
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	

}
