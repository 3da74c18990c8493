/*
 * Binds each Notizia of a list to a row. getView inflates row_layout only when no view is recycled
 * and keeps its child views in a ViewHolder stored as the view tag. It then fills in the time, id,
 * source logo and a title whose highlight terms are rewritten and passed to
 * OrazioController.changeTextinView. When isFromLanci is false, checking a row's checkbox fetches
 * the body text asynchronously from the lormeNo_2 web service and, on success, stores it in the
 * item and adds the item to the controller's selected list. Unchecking removes every entry with
 * that id.
 */
package evdedex;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lormeNo.IWsdl2CodeEvents;
import lormeNo.lormeNo_2;

import com.obtalin.senastampa.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrazioListAdapter extends ArrayAdapter<Notizia> {
	
	Context ctx;
	int coloreevidenza;
	int coloreora;
	int coloreagenzia;
	/**
	 * When true, rows hide the checkbox and attach no selection listener; it must be set before
	 * rows are built, since the flag is read on every bind.
	 */
	boolean isFromLanci=false;
	/**
	 * The same list given to the superclass, so a position indexes both.
	 */
	List<Notizia> list;
	OrazioController oc=OrazioController.getIstance();
	
	
	public OrazioListAdapter(Context context, int resource, List<Notizia> objects) {
	  super(context, resource, objects);
	  ctx=context;
	  list=objects;
	  coloreevidenza=ctx.getResources().getColor(R.color.Crimson);
	  coloreora=getContext().getResources().getColor(R.color.Green);
	  }

	
	
@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	if(convertView == null){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.row_layout, null);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.ora = (TextView) convertView.findViewById(R.id.dataora);
		viewHolder.titolo = (TextView) convertView.findViewById(R.id.titolo);
		// Applied only when a row is inflated, so a recycled row keeps the size it was created
		// with.
		viewHolder.titolo.setTextSize((Integer.valueOf(oc.getFontSize())).intValue());
		viewHolder.agenzia = (ImageView) convertView.findViewById(R.id.agenzia);
		viewHolder.idnews = (TextView) convertView.findViewById(R.id.idnews);
		viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.ckSelected);
		if (isFromLanci)
				viewHolder.checkbox.setVisibility(View.GONE);
		
		if (!isFromLanci)
			viewHolder.checkbox.setOnCheckedChangeListener(
                 new CheckBox.OnCheckedChangeListener() {
			
                     ProgressDialog progressBar;
                     public void showProgress(String waiting_text) {
         				progressBar = new ProgressDialog(ctx);
         				progressBar.setMessage(waiting_text);
         				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         				progressBar.setCanceledOnTouchOutside(false);
         				progressBar.show();
         			}

						@Override
					public void onCheckedChanged(final CompoundButton buttonView,
						boolean isChecked) {
							 ((Notizia) viewHolder.checkbox.getTag()).setSelected(buttonView.isChecked());
							
								if (buttonView.isChecked()) 
			    				{
									lormeNo_2 service = new lormeNo_2(new IWsdl2CodeEvents(){

										@Override
										public void Wsdl2CodeStartedRequest() {}

										@Override
										public void Wsdl2CodeFinished(
												String methodName, Object Data) {
											progressBar.dismiss();
											Notizia notizia=(Notizia) Data;
											list.get(position).setTestoNotizia(notizia.getTestoNotizia());
											list.get(position).EvidenzeEstese=notizia.EvidenzeEstese;
											list.get(position).setSelected(true);
											oc.getListaSelezionate().add(list.get(position));
											}

										@Override
										public void Wsdl2CodeEndedRequest() {}

										@Override
										public void Wsdl2CodeFinishedWithException(
												Exception ex) {}
							});
								service.url="http://"+oc.getServerAddress()+"/bbnewsws/bbws.asmx?WSDL";
								
								try
								 {
                                    showProgress("Richiedo testo notizia");
                                    service.RetriveBodyNewsAsync(oc.getIdUser(),list.get(position).getIdNews());
								  } catch (Exception e)
									{ 
                                        	Toast toast=Toast.makeText(getContext(), "Errore nello scaricamento della notizia", Toast.LENGTH_SHORT);
                                        	toast.show();
                                        	e.printStackTrace(); 
									 } 
             		
								} 
							else
							{
								for( int i=0; i<oc.getListaSelezionate().size() ; i++)
								{
									if (oc.getListaSelezionate().get(i).getIdNews().equals(list.get(position).getIdNews()))
										oc.getListaSelezionate().remove(i);
								}
								
							}
							
                           } 
                    
		});
		
		// The checkbox tag carries the item now shown, so a listener reads the current row's
		// Notizia even after the view is recycled for another position.
		convertView.setTag(viewHolder);
		if (!isFromLanci)
			viewHolder.checkbox.setTag(list.get(position));
		} 
  else
      {
      if (!isFromLanci)
    	  ((ViewHolder) convertView.getTag()).checkbox.setTag(list.get(position));
      } 
		
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		SpannableString testocolorato=new SpannableString(list.get(position).getTitolo());
		Spannable wordtoSpan;
		String titolo=list.get(position).getTitolo();
		// Each term, with asterisks removed, replaces its occurrences case-insensitively with its
		// uppercase form, and then the bracketed uppercase marker is unwrapped. With term roma*,
		// the title a <roma> oggi becomes a <ROMA> oggi and then a ROMA oggi. Pattern.quote and
		// Matcher.quoteReplacement keep regex symbols in terms literal.
		if (oc.getVisualizzaDescAutomatismo())
		  {
			if (list.get(position).getEvidenzia()!=null)
			{
                String[] stringArray = list.get(position).getEvidenzia().toArray(new String[list.get(position).getEvidenzia().size()]);
                for (int i = 0; i < stringArray.length; ++i)
                {
                    titolo=titolo.replaceAll("(?i)"+Pattern.quote(stringArray[i].replace("*", "")), Matcher.quoteReplacement(stringArray[i].replace("*", "").toUpperCase()))
                    .replaceAll(Pattern.quote("<"+stringArray[i].replace("*", "").toUpperCase()+">"), Matcher.quoteReplacement(stringArray[i].replace("*", "").toUpperCase())) ;
                }
				  // The array passed still holds the terms as stored, asterisks and original case
				  // included.
				  wordtoSpan = oc.changeTextinView(titolo,stringArray,coloreevidenza);
			}
			else
				 wordtoSpan = oc.changeTextinView(titolo,null,coloreevidenza);
		  }
		else
		{
			//mostra normalmente ma cancella le espressioni
			if (list.get(position).getEvidenzia()!=null)
			{
				// Only exact bracketed markers are removed, case-sensitive and with any asterisks
				// kept. Term roma turns a <roma> oggi into a  oggi, and no terms are colored.
				String[] stringArray = list.get(position).getEvidenzia().toArray(new String[list.get(position).getEvidenzia().size()]);
				for (int i = 0; i < stringArray.length; ++i)
				{
					titolo=titolo.replaceAll(Pattern.quote("<"+stringArray[i]+">"),""); 
				}
			}
			wordtoSpan = oc.changeTextinView(titolo,null,coloreevidenza);
		}
		
		holder.ora.setText(list.get(position).getDataOra()+" "); 
        // The logo name is built from the source code, e.g. FONTE12.gif for code 12; Picasso shows
        // fonteunknown while loading and on failure.
        String url = "http://"+oc.getServerAddress()+"/bbnewsws/loghi/FONTE"+ list.get(position).getCodFonte()+".gif";
		com.squareup.picasso.Picasso.with(ctx).load(url).placeholder(R.drawable.fonteunknown).error(R.drawable.fonteunknown).into(holder.agenzia);
		holder.idnews.setText(list.get(position).getIdNews()+"  ");
		holder.titolo.setText(wordtoSpan);
		Typeface tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/DINPro-Regular.ttf");
		holder.titolo.setTypeface(tf);
		holder.ora.setTextColor(parent.getResources().getColor(R.color.ForestGreen));
		if (!isFromLanci)
		 {
		    // The listener is detached first, so restoring a recycled row's checked state does not
		    // fire the previous row's listener and start a download or a removal.
		    holder.checkbox.setOnCheckedChangeListener(null);
		    holder.checkbox.setChecked(list.get(position).isSelected());
		    holder.checkbox.setOnCheckedChangeListener(
			new CheckBox.OnCheckedChangeListener() {
		    	
		    	ProgressDialog progressBar;
		    	public void showProgress(String waiting_text) {

					progressBar = new ProgressDialog(ctx);
					progressBar.setMessage(waiting_text);
					progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// Unlike the dialog built at inflation, this one can be dismissed by touching
					// outside it.
					progressBar.setCanceledOnTouchOutside(true);
					progressBar.show();
				}
		
			@Override
			public void onCheckedChanged(final CompoundButton buttonView,
						final boolean isChecked) {
				 
				 
				 ((Notizia) holder.checkbox.getTag()).setSelected(buttonView.isChecked());
				 
				 if (buttonView.isChecked()) 
    				{
					 lormeNo_2 service = new lormeNo_2(new IWsdl2CodeEvents(){

							// set on the worker thread by Wsdl2CodeFinishedWithException, before Wsdl2CodeFinished
							volatile boolean errore = false;

							@Override
							public void Wsdl2CodeStartedRequest() {}

							@Override
							public void Wsdl2CodeFinished(
									String methodName, Object Data) {
								// Runs only after the request ends. On failure it clears the
								// selection and calls notifyDataSetChanged; the next bind restores
								// the checkbox from isSelected and so shows it unchecked.
								progressBar.dismiss();
								if (!list.get(position).isSelected())
									return; // unchecked while the text was coming
								if (errore) {
									list.get(position).setSelected(false);
									notifyDataSetChanged();
									Toast.makeText(getContext(), "Errore nello scaricamento della notizia", Toast.LENGTH_SHORT).show();
									return;
								}
								Notizia notizia=(Notizia) Data;
								 list.get(position).setTestoNotizia(notizia.getTestoNotizia());
								 list.get(position).setSelected(true);
				                 // An item checked twice can be added twice; the removal loop
				                 // below handles this by dropping every entry with the same id.
				                 oc.getListaSelezionate().add(list.get(position));
				                 list.get(position).EvidenzeEstese=notizia.getEvidenzeEstese() ;
								
							}

							@Override
							public void Wsdl2CodeEndedRequest() {	}

							@Override
							public void Wsdl2CodeFinishedWithException(Exception ex) 
							{
								errore = true;
								Notizia notizia=new Notizia();
								notizia.setIdNews(list.get(position).getIdNews());
								notizia.setTitolo("Errore nel caricamento della notizia, provare a cliccare nuovamente");
							}
					});
					
					service.url="http://"+oc.getServerAddress()+"/bbnewsws/bbws.asmx?WSDL";
					try {
						showProgress("Richiedo testo notizia");
						service.RetriveBodyNewsAsync(oc.getIdUser(),list.get(position).getIdNews());
						
					} catch (Exception e) { 
						// Unchecking the box fires this listener again with isChecked false. That
						// clears the item's selection and runs the removal loop, so a failed
						// request leaves no trace in the selected list.
						progressBar.dismiss();
						buttonView.setChecked(false);
                      	Toast toast=Toast.makeText(getContext(), "Errore nello scaricamento della notizia", Toast.LENGTH_SHORT);
                      	toast.show();
                      	e.printStackTrace(); 
					}
				 }
				 else
				 {
					 // Decrementing i after a removal rechecks the slot the next element shifted
					 // into. For [A, A, B], removing A drops index 0 twice and leaves [B].
					 for(int i=0; i<oc.getListaSelezionate().size() ; i++)
					 {
						 if (oc.getListaSelezionate().get(i).getIdNews().equals(list.get(position).getIdNews()))
								 oc.getListaSelezionate().remove(i--);
					 }
					 
				 }
				}
			});
			}
		
		// Both branches set a color, so a recycled row never keeps the orange marker of the item
		// it showed before.
		if (list.get(position).isSegnalino().booleanValue()==true)
	    	convertView.setBackgroundColor(ctx.getResources().getColor(R.color.Orange)); 
		else
			convertView.setBackgroundColor(ctx.getResources().getColor(R.color.White));
		   
		OrazioController.isSegnalinoAttivo().booleanValue();
			
		return convertView;
	    }
 
    /**
     * Colors every occurrence of each string with the given color, matching case-sensitively. The
     * search resumes at the end of each match, so overlapping occurrences are not colored. roba
     * must not be null, since its length is read.
     */
    private Spannable changeTextinView(String testotitolo, String[] roba, int coloreevidenza)
    {	 
    	Spannable wordtoSpan=new SpannableString(testotitolo);
    	for (int i = 0; i < roba.length; i++) 
    	 {
    		int start=0;
    		int lastindex = 0;
    		
    		while (true){
    			lastindex=testotitolo.indexOf(roba[i],start);
    			// A new span is needed for each match, because setting the same span object again
    			// moves it instead of adding a second.
    			ForegroundColorSpan fc=new ForegroundColorSpan(coloreevidenza);//foreground color setting
    			if (lastindex<0) 
    			{
    				break;
    			}
    			else
    	    	{
    	    		start=roba[i].length()+lastindex;
    	    		wordtoSpan.setSpan(fc,lastindex,start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
    	    	}
    		 }
    		  
    	 }
    	return wordtoSpan;
  	}
	
    /**
     * Skips leading spaces, then reads consecutive <...> groups separated by spaces and returns
     * the text inside each pair of brackets. It stops at the first character that is neither a
     * space nor an opening bracket. For example, <ROMA> <LAZIO> calcio gives [ROMA, LAZIO].
     */
    public List<String> estraiParole(String testoo)
    {
    	  char[] testo=testoo.toCharArray();
    	  List<String> listaParole=new ArrayList<String>();
    	  List<Character> listatestonewsriga=new ArrayList<Character>();
    	  List<Character> lista=new ArrayList<Character>();
    	  int i=0;
    	  int crem=0;
           while (crem<testo.length && testo[crem] == ' ') 
	   	  {
        	 listatestonewsriga.add(testo[crem]);
	   		 if (!testoo.equals(""))
	   		   	crem++;
	   		else
	   			break;
	   	  }
           while (crem<testo.length && testo[crem] == '<') 
           {
        	 listatestonewsriga.add(testo[crem]);
        	 lista=new ArrayList<Character>();
        	 crem++;
             while (crem<testo.length && testo[crem] !='>') 
        	 {
        		   lista.add(testo[crem]);
        		   listatestonewsriga.add(testo[crem]);
        		   crem++;
        	 } 
             // A group with no closing bracket ends the scan, and its text is not added.
             if (crem>=testo.length)
            	 break;
             listatestonewsriga.add(testo[crem]);
             listaParole.add(getStringRepresentation(lista));
             crem++;
              while (crem<testo.length && testo[crem] == ' ') 
         	   {
         		 listatestonewsriga.add(testo[crem]);
         		 if (!testoo.equals(""))
        		   	crem++;
        		else
        			break;
         	   }
           }
           while (crem<testo.length) 
         	{
         		listatestonewsriga.add(testo[crem]);
         		 crem++;
         	}
           while (i<listaParole.size()) 
          	{
           		String str=listaParole.get(i);
           		i++;
          	}
		return listaParole;	 
    }   
	
  /**
   * Joins the characters in list order; an empty list gives an empty string.
   */
  String getStringRepresentation(List<Character> list)
  {    
            StringBuilder builder = new StringBuilder(list.size());
            for(Character ch: list)
            {
                builder.append(ch);
            }
            return builder.toString();
  } 
    
  CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() 
   {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
		}
	};
	
	/**
	 * Holds the child views found once at inflation, so binding a recycled row needs no
	 * findViewById calls.
	 */
	private class ViewHolder {
		public TextView titolo,idnews,ora;
		public ImageView agenzia;
		public CheckBox checkbox;
		
	}
	
}
