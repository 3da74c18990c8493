/*
 * Drawer-based main screen: a NavigationView swaps one fragment at a time into main_content and
 * reuses each fragment object once it has been created and kept in its field. Without a
 * "logged_id" in the "DS_USER" preferences, the drawer indicator is turned off and a LoginFragment
 * is shown. A login reported through passDataToActivity relaunches the activity. The floating
 * button is visible only on the PDF download screen and jumps to another drawer entry. Back asks
 * for confirmation before leaving.
 */
package com.obtalin.senastampa;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,LoginFragment.OnFragmentInteractionListener,
        ActivityComunicator, ServiziFragment.OnFragmentInteractionListener{
    private Menu appMenu;



    /**
     * Created in onCreate before Logout can run, because Logout turns off its drawer indicator.
     */
    ActionBarDrawerToggle toggle ;
    /**
     * Section fragments are created on first use and kept, so going back to a section shows the
     * same instance.
     */
    private ListFragment fragmentServizi;
    private DownloadFragment downloadFragment;
    private ArchivioFragment archivioFragment;
    private SecondMainActivity mainFragment;
    private OrazioNewsFragment orazioNewsFragment;
    private DownloadQueueManager dqm;

    public DownloadQueueManager getDqm() {
        return dqm;
    }

    public void setDqm(DownloadQueueManager dqm) {
        this.dqm = dqm;
    }

    private String logged_id=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawerLayout =  (DrawerLayout) findViewById(R.id.drawer_layout);
         toggle = new ActionBarDrawerToggle(
                this,  drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);
        // Hidden at start; only the PDF download section makes it visible.
        final FloatingActionButton myFab = (FloatingActionButton) findViewById(R.id.gotoarchive);
        if(myFab!=null) {
            myFab.setVisibility(View.GONE);
            myFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myFab.setVisibility(View.GONE);
                    // Checks the fourth menu item and runs the same handler a tap would, so title,
                    // fragment and drawer change together.
                    navigationView.getMenu().getItem(3).setChecked(true);
                    onNavigationItemSelected(navigationView.getMenu().getItem(3));
                }
            });
        }
        SharedPreferences prefs = this.getSharedPreferences("DS_USER", Context.MODE_PRIVATE);
        logged_id = prefs.getString("logged_id", null);
        // When logged in, the activity opens on the ServiziFragment screen.
        if(logged_id!=null) {
            if(fragmentServizi ==null)
                fragmentServizi = new ServiziFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragmentServizi).commit();
            setTitle( "Rassegna Stampa");
        }else {
            Logout();
        }

    }

    private void Logout(){
        FloatingActionButton myFab = (FloatingActionButton) findViewById(R.id.gotoarchive);
        if(myFab!=null)
            myFab.setVisibility(View.GONE);
        setTitle( "Login");
        if(appMenu !=null)
         appMenu.findItem(R.id.action_settings).setVisible(false);
        // Hides the drawer indicator on the toolbar while the login screen is shown.
        toggle.setDrawerIndicatorEnabled(false);
        Fragment fragment = new LoginFragment();
        fragment.setArguments(new Bundle());
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
    }

    /**
     * Closing the drawer does not cancel the exit: the last super.onBackPressed runs whichever
     * branch was taken.
     */
    private void closeApp() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
        super.onBackPressed();
    }
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Vuoi uscire da Rassegna Stampa?").setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                closeApp();
            }

        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each section hides the floating button, except PDF da scaricare, which shows it. It then
        // reuses or creates its fragment and sets the title. The drawer closes afterwards in every
        // case.
        if (id == R.id.nav_menu_rassegne) {
            FloatingActionButton myFab = (FloatingActionButton) findViewById(R.id.gotoarchive);
            if(myFab!=null)
                myFab.setVisibility(View.GONE);
            if(fragmentServizi ==null)
                fragmentServizi = new ServiziFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragmentServizi).commit();
            setTitle( "Rassegna Stampa");
        } else if (id == R.id.nav_menu_archivio) {
            FloatingActionButton myFab = (FloatingActionButton) findViewById(R.id.gotoarchive);
            if(myFab!=null)
                myFab.setVisibility(View.GONE);
            if(archivioFragment ==null)
                archivioFragment = new ArchivioFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, archivioFragment).commit();
            setTitle( "Archivio");
        } else if (id == R.id.nav_menu_pdfdascaricare) {
            FloatingActionButton myFab = (FloatingActionButton) findViewById(R.id.gotoarchive);
            if(myFab!=null)
                myFab.setVisibility(View.VISIBLE);
            if(downloadFragment ==null)
                downloadFragment = new DownloadFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, downloadFragment).commit();
            setTitle( "PDF da scaricare");
        } else if (id == R.id.nav_menu_agenzie) {
            FloatingActionButton myFab = (FloatingActionButton) findViewById(R.id.gotoarchive);
            if(myFab!=null)
                myFab.setVisibility(View.GONE);
            if(orazioNewsFragment==null)
                orazioNewsFragment = new OrazioNewsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, orazioNewsFragment).commit();
            setTitle( "Agenzie Stampa");
        } else if (id == R.id.nav_menu_esci) {
            Logout();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void passDataToActivity(String id, int type) {
            if (type == 0) {
                if (id != null) {
                    logged_id = id;
                    // NEW_TASK with CLEAR_TOP finishes this instance and starts a fresh one, whose
                    // onCreate reads logged_id from the preferences again.
                    int flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
                    Intent i = new Intent(MainActivity.this, MainActivity.class);
                    i.addFlags(flag);
                    MainActivity.this.startActivity(i);
                }
            }

    }
}
