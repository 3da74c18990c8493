/*
 * Fetches the list of press-review services with an NTLM-authenticated GET, parses the XML body
 * with ServiziPullParser and shows the entries through ServiziCellAdapter. The request runs in
 * RichiediServiziAsincrono with the credentials that LoginFragment saved in DS_USER. The body is
 * read only on a 200 status, and every failure, from network errors to parse errors, ends in the
 * same toast. richiediServizi is static, so it is usable without a fragment instance.
 */
package com.obtalin.senastampa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

import ntlm.NTLMSchemeFactory;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * First tab: the press-review services from GetButtons. A tap opens the service in
 * BrowserActivityNew.
 */
public class ServiziFragment extends ListFragment {

    /**
     * Host saved in onAttach; the task's onPostExecute uses it to build the adapter and show
     * toasts.
     */
    private Activity activity;
    /**
     * Null until the first successful load, which is what stops onActivityCreated from fetching
     * again; a failed load leaves it null, so the next view creation tries again.
     */
    private List<Servizio> servizi;
    /**
     * Set together with servizi; taps read their entry from it.
     */
    private ServiziCellAdapter adapter;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public ServiziFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView lv = getListView();
        lv.setBackgroundColor(getResources().getColor(R.color.Ultralight));
        lv.setDivider(null);
        // The adapter survives a recreated view, so the list is fetched once per instance.
        if (servizi == null) {
            SharedPreferences pref = getActivity().getSharedPreferences("DS_USER", Context.MODE_PRIVATE);
            RichiediServiziAsincrono richiediServizi = new RichiediServiziAsincrono();
            // Missing keys fall back to the four-letter text "null", not to a null reference.
            richiediServizi.username = pref.getString("username", "null");
            richiediServizi.password = pref.getString("password", "null");
            richiediServizi.execute();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The entry is read from the adapter, so the position indexes the rows as they are
        // displayed.
        Servizio servizio = adapter.getItem(position);

        Intent intent = new Intent(v.getContext(), BrowserActivityNew.class);
        Bundle b = new Bundle();
        // BrowserActivityNew loads the url extra in its WebView and uses the title extra as its
        // title.
        b.putString("url", servizio.getUrlServizio());
        b.putString("title", servizio.getNomeServizio());
        intent.putExtras(b);
        startActivity(intent);
    }

    /** GetButtons with NTLM, as OrazioNewsFragment asks it; LoginFragment checks the credentials with it. */
    static HttpResponse richiediServizi(String username, String password) throws IOException {
        // A new client is built on every call, so no connection or authentication state is shared
        // between requests.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        // The NTLM scheme is registered under the name "ntlm", so the client can answer an NTLM
        // challenge with the credentials set below.
        httpclient.getAuthSchemes().register("ntlm", new NTLMSchemeFactory());
        // The credentials apply only to the service host, on any port; the domain and workstation
        // are passed as empty strings.
        httpclient.getCredentialsProvider().setCredentials(new AuthScope("media.customer.example", AuthScope.ANY_PORT), new NTCredentials(username, password, "", ""));
        // The caller owns the response: LoginFragment reads only its status, while the task below
        // also consumes the entity.
        return httpclient.execute(new HttpGet("https://media.customer.example//servizioipadws/servizioipadws.asmx/GetButtons?user=user&password=YOUR_PASSWORD"));
    }

    public class RichiediServiziAsincrono extends AsyncTask<Void, Void, Boolean> {

        String username = "";
        String password = "";
        String body = "";

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                HttpResponse response = richiediServizi(username, password);
                // Any other status returns false without reading the entity.
                if (response.getStatusLine().getStatusCode() == 200) {
                    body = EntityUtils.toString(response.getEntity());
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // success is false for a non-200 status or an I/O error; parsing runs here, on the
            // main thread.
            if (success) {
                try {
                    ServiziPullParser serviziPullParser = new ServiziPullParser();
                    // Any exception from parsing, including a runtime one, is caught below and
                    // ends in the same toast as a network failure.
                    serviziPullParser.parseXML(body);

                    servizi = serviziPullParser.getServiziContainer().getServizi();
                    // The adapter drops the "newagenzie" entries from this list.
                    adapter = new ServiziCellAdapter(activity, R.layout.cell_archivio, servizi);
                    // return skips the error toast, which every other path reaches.
                    setListAdapter(adapter);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Toast.makeText(activity,
                    "Errore di comunicazione con il server. Se il problema persiste contattare l'amministratore per risolvere il problema.",
                    Toast.LENGTH_LONG).show();
        }
    }
}
