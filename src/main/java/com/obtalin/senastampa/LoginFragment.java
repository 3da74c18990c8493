/*
 * Collects a username and password, rejects empty fields at once, and checks the pair off the main
 * thread by passing it to ServiziFragment.richiediServizi inside RichiediLoginAsincrono. The task
 * turns the answer into an HTTP status code, or -1 on an I/O error, and onPostExecute re-enables
 * the button before choosing success, wrong credentials or a generic communication error from that
 * code. onAttach has to run before onCreate, because the saved activity is used there to clear the
 * stored login.
 */
package com.obtalin.senastampa;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

/**
 * Login to the press review. The credentials are checked with an NTLM request to GetButtons:
 * 200 means valid, 401 wrong. On success they are stored in DS_USER and the host restarts.
 */
public class LoginFragment extends Fragment {

    /**
     * Host saved in onAttach and used for preferences, toasts and the ActivityComunicator cast, so
     * the host has to implement that interface.
     */
    private Activity activity;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public LoginFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Showing the login is a logout: without logged_id the next start asks again.
        activity.getSharedPreferences("DS_USER", Context.MODE_PRIVATE).edit().remove("logged_id").commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_login, container, false);
        final EditText usernameText = (EditText) view.findViewById(R.id.login_username);
        final EditText passwordText = (EditText) view.findViewById(R.id.login_password);
        final Button buttonLogin = (Button) view.findViewById(R.id.btn_login);

        buttonLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the username is trimmed; the password is sent exactly as typed, so
                // surrounding spaces count as part of it.
                String username = usernameText.getText().toString().trim();
                String password = passwordText.getText().toString();
                if (username.equals("") || password.equals("")) {
                    Toast.makeText(activity, "Inserire nome utente e password.", Toast.LENGTH_LONG).show();
                    return;
                }

                RichiediLoginAsincrono richiediLogin = new RichiediLoginAsincrono();
                richiediLogin.username = username;
                richiediLogin.password = password;
                richiediLogin.button = buttonLogin;
                // Stays disabled until onPostExecute, so a second tap cannot start a parallel
                // check.
                buttonLogin.setEnabled(false);
                richiediLogin.execute();
            }
        });

        return view;
    }

    /**
     * Its fields are filled by the click handler before execute(); the defaults only matter if
     * that step is skipped.
     */
    public class RichiediLoginAsincrono extends AsyncTask<Void, Void, Integer> {

        String username = "";
        String password = "";
        Button button = null;

        @Override
        protected Integer doInBackground(Void... arg0) {
            try {
                // Whatever status the server returns is passed on unchanged; only an IOException
                // becomes -1, which then falls into the generic error branch with every other code
                // that is neither 200 nor 401.
                return ServiziFragment.richiediServizi(username, password).getStatusLine().getStatusCode();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return -1;
        }

        @Override
        protected void onPostExecute(final Integer status) {
            button.setEnabled(true);
            // Unboxing the Integer cannot fail here, because doInBackground always returns a
            // value.
            if (status == 200) {
                SharedPreferences.Editor editor = activity.getSharedPreferences("DS_USER", Context.MODE_PRIVATE).edit();
                // logged_id marks the session that onCreate removes, while username and password
                // are the keys ServiziFragment reads for its own request.
                editor.putString("logged_id", username);
                editor.putString("username", username);
                editor.putString("password", password);
                editor.commit();
                ((ActivityComunicator) activity).passDataToActivity(username, 0);
            } else if (status == 401) {
                Toast.makeText(activity, "Nome utente o password errati.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity,
                        "Errore di comunicazione con il server. Se il problema persiste contattare l'amministratore per risolvere il problema.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
