/*
 * Loads the list of available services for the signed-in user and decides what the agencies button
 * opens. On view creation the fragment reads the stored credentials and starts a background
 * NTLM-authenticated request for the service list. When that finishes it parses the XML into
 * `servizi` and sets `newagenzie`; both are shared with the click handler. A click then takes one
 * of two paths. If a "newagenzie" service exists, its server goes into the "EvdeDex" preferences,
 * the user is validated once and the news list opens. Otherwise the "agenzie" service URL is
 * opened in the in-app browser.
 */
package com.obtalin.senastampa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import lormeNo.IWsdl2CodeEvents;
import lormeNo.lormeNo_2;

import com.loopj.android.http.AsyncHttpClient;

import java.io.IOException;
import java.util.List;

import ntlm.NTLMSchemeFactory;

import evdedex.NotiziaListActivity;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParserException;

public class OrazioNewsFragment extends Fragment {

	/**
	 * Preference file that holds the server, credentials, security flag and user id used on the
	 * news list path.
	 */
	final String MY_PREFERENCES = "EvdeDex";
	private AsyncHttpClient client;
	private Activity activity;
	/**
	 * Stays null until the background parse succeeds, so a click before then does nothing.
	 */
	private List<Servizio> servizi;
	private ServiziContainer serviziContainer;
	/**
	 * True only when the parsed list holds a service named "newagenzie", compared in lower case;
	 * it chooses which branch the button takes.
	 */
	public boolean newagenzie;

	@Override
	public void onAttach(Activity activity)
	{
		// Kept so the asynchronous callbacks and toasts have a context even after they return on a
		// later message.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		

		
		// Reset on every view creation so that only a fresh list can set it again.
		newagenzie = false;
		final View view = inflater.inflate(R.layout.orazio_news_fragment, container, false);
        Button buttonApriAgenzie = (Button) view.findViewById(R.id.btn_agenzie);
        final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar2);
	
        // If no credentials were stored, both values are the literal string "null", and those are
        // what get sent.
        SharedPreferences pref = getActivity().getSharedPreferences("DS_USER", Context.MODE_PRIVATE);
		final String username = pref.getString("username", "null");
		final String password = pref.getString("password", "null");            
        	
        	// Loads the list of available services in the background
        	RichiediAgenzieAsincrono richiediAgenzie = new RichiediAgenzieAsincrono();
			richiediAgenzie.username = username;
			richiediAgenzie.password = password;
			richiediAgenzie.pb = progressBar;
			// A new task is created per view because an AsyncTask can execute only once.
			richiediAgenzie.execute();
        	
			
			
        buttonApriAgenzie.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	final View vTemp = v;
            	// Handles a tap before the list has loaded, or after a failed load.
            	if(servizi == null)
    				return;
            	if(servizi.size()>0)
            	{
            		String urlServizio = "";
    				String nomeServizio = "";
    				if(newagenzie)
    				{
    					for(int i = 0; i<servizi.size();i++)
    					{
    						if(servizi.get(i).getNomeServizio().toLowerCase().equals("newagenzie")){
    							urlServizio = servizi.get(i).getUrlServizio();
    							// The server address is the first part of a pipe-separated value
    							String[] mySplit = urlServizio.split("\\|");
    							// A value such as "host/path|extra" yields "host/path"; a value
    							// without a pipe is kept whole.
    							urlServizio = mySplit[0];
    							
    							SharedPreferences.Editor editor = activity.getSharedPreferences(MY_PREFERENCES, 
    									Context.MODE_PRIVATE).edit();
    							editor.putString("username", username);
    							editor.putString("password", password);
    							// The scheme is stripped so only the host part is stored; it is
    							// added back from `secure` when the WSDL address is built.
    							final boolean secure = urlServizio.contains("https://");
    							if(secure)
    							{
    								editor.putBoolean("security", true);
    								urlServizio = urlServizio.replace("https://", "");
    							}
    							
    							editor.putString("server", urlServizio);
    							// commit writes synchronously, so the stored values are in place
    							// before the preferences are read again.
    							editor.commit();
    							
    							SharedPreferences prefs = activity.getSharedPreferences(
    									  MY_PREFERENCES, Context.MODE_PRIVATE); 
    							String userId = prefs.getString("userid", "-1");
    							
    							// Validate the user first if no user id has been stored yet
    							if(userId.equals("-1"))
    							{
    								lormeNo_2 lormenoService = null;
    								// With `secure` false the address is rebuilt with plain http,
    								// whatever the stored value started with.
    								String url = (secure ? "https://" : "http://") + urlServizio + "/bbnewsws/bbws.asmx?WSDL";
    								
    								lormenoService = new lormeNo_2(new IWsdl2CodeEvents() {
    									
    									@Override
    									public void Wsdl2CodeStartedRequest() {
    										
    									}
    									
    									@Override
    									public void Wsdl2CodeFinishedWithException(Exception ex) {
    										
    									}
    									
    									@Override
    									public void Wsdl2CodeFinished(String methodName, Object Data) {
    										// The result is stored as the user id, so later clicks
    										// skip validation and go straight to the news list.
    										Integer res = (Integer)Data;
    										SharedPreferences.Editor editor = activity.getSharedPreferences(MY_PREFERENCES, 
    												Context.MODE_PRIVATE).edit();
    										editor.putString("userid",String.valueOf(res));
    										editor.commit();
    										Intent intent = new Intent(activity, NotiziaListActivity.class);
    										startActivity(intent);
    									}
    									
    									@Override
    									public void Wsdl2CodeEndedRequest() {
    										
    									}
    								});
    								lormenoService.url = url;
    								try {
    									// Only starts the call; the result arrives in
    									// Wsdl2CodeFinished, and an exception thrown while
    									// starting is only printed.
    									lormenoService.ValidateUserAsync(username, password);
    								} catch (Exception e) {
    									e.printStackTrace();
    								}
    							}
    							else
    							{
    								Intent intent = new Intent(activity, NotiziaListActivity.class);
    								startActivity(intent);
    							}
    						}
    					}
    					
    				}
    				else
    				{
    					// The loop does not break, so when several entries match, the last
    					// matching "agenzie" entry supplies the URL and title.
    					for(int i = 0; i<servizi.size();i++)
    					{
    						if(servizi.get(i).getNomeServizio().toLowerCase().equals("agenzie")){
    							urlServizio = servizi.get(i).getUrlServizio();
    							nomeServizio = servizi.get(i).getNomeServizio();
    						}
    					}
    					
    					// An empty URL means no entry matched.
    					if(urlServizio.equals(""))
    					{
    						// no service found: nothing to open
    					}
    					else
    					{
    						// The browser activity receives the address and title under the bundle
    						// keys "url" and "title".
    						Intent intent = new Intent(vTemp.getContext(), BrowserActivityNew.class);
    						Bundle b = new Bundle();
    						b.putString("url",urlServizio);
    						b.putString("title", nomeServizio);
    						
    						intent.putExtras(b);
    						startActivity(intent);
    					}
    					
    				}
            	}
            }
        });

		return view;
		
	}
	
	/**
	 * Non-static inner class, so it writes the fragment's `servizi`, `serviziContainer` and
	 * `newagenzie` directly.
	 */
	public class RichiediAgenzieAsincrono extends AsyncTask<Void, Void, Boolean>{

		String username = "";
		String password = "";
		
		String body = "";
		/**
		 * The caller sets `username`, `password` and `pb` before execute.
		 */
		ProgressBar pb = null;
		@Override
		protected Boolean doInBackground(Void... arg0) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
            
            // Registering the NTLM scheme lets the client answer the server's NTLM challenge with
            // the credentials below.
            httpclient.getAuthSchemes().register("ntlm", new NTLMSchemeFactory());

            // The credentials apply to that host on any port, with an empty workstation and
            // domain.
            httpclient.getCredentialsProvider().setCredentials(new AuthScope("media.customer.example", AuthScope.ANY_PORT), new NTCredentials(username, password, "", ""));

            HttpGet httpGet = new HttpGet("https://media.customer.example//servizioipadws/servizioipadws.asmx/GetButtons?user=user&password=YOUR_PASSWORD");
            HttpResponse response;
            
			try {
				response = httpclient.execute(httpGet);
				// Only status 200 counts as success. It returns true even if reading the body
				// throws, in which case `body` stays empty.
				if(response.getStatusLine().getStatusCode()==200){
                	 try {
						body = EntityUtils.toString(response.getEntity());
					} catch (IOException e) {
						e.printStackTrace();
					}
                	 
                	 return true;
                 }
			} catch (IOException e) {
				e.printStackTrace();
			}
            
			
			return false;
		}
		
		 @Override
	        protected void onCancelled() {
	    
	     }
		 
		 @Override
		 protected void onPreExecute() {

		 }
		 
		 
		 @Override
		    protected void onPostExecute(final Boolean success) {
			 
			 // The bar spins only while the list is awaited, whatever the answer.
			 if(pb != null)
				 pb.setVisibility(View.GONE);
			 // Runs on the UI thread, so the fragment fields can be set here without racing the
			 // click handler.
			 if(success)
			 {
				 
				 try {
						
						ServiziPullParser serviziPullParser = new ServiziPullParser();
						serviziPullParser.parseXML(body);
						
						serviziContainer = serviziPullParser.getServiziContainer();
						
						servizi = serviziContainer.getServizi(); 
						
						// Leaves `newagenzie` false when no entry matches, so the button falls
						// back to the "agenzie" branch.
						for(int i = 0; i<servizi.size();i++)
						{
							if(servizi.get(i).getNomeServizio().toLowerCase().equals("newagenzie")){
								newagenzie = true;
								if(pb != null)
									pb.setVisibility(View.GONE);
								
							}
						}
						
					} catch (IOException e) {
						// Each failure shows the same message. If parsing throws before `servizi`
						// is set, it stays null and the button keeps ignoring clicks.
						Toast.makeText(activity,
								"Errore di comunicazione con il server. Se il problema persiste contattare l'amministratore per risolvere il problema.",
								Toast.LENGTH_LONG).show();
						
						e.printStackTrace();
					}catch (XmlPullParserException e) {
						Toast.makeText(activity,
								"Errore di comunicazione con il server. Se il problema persiste contattare l'amministratore per risolvere il problema.",
								Toast.LENGTH_LONG).show();
						e.printStackTrace();
					} catch (Exception e) {
						Toast.makeText(activity,
								"Errore di comunicazione con il server. Se il problema persiste contattare l'amministratore per risolvere il problema.",
								Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				 
				 
			 }
			 else{
				 Toast.makeText(activity,
						"Errore di comunicazione con il server. Se il problema persiste contattare l'amministratore per risolvere il problema.",
						Toast.LENGTH_LONG).show();
			 }
			 
		 }
		 
		 @Override
		    protected void onProgressUpdate(final Void... values) {
			 
		 }
		
		
	}
}
