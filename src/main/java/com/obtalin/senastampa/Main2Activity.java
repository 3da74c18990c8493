/*
 * Tabbed main screen. When the "DS_USER" preferences hold a "logged_id", it shows four fragments
 * in a ViewPager with icon tabs; otherwise it puts a LoginFragment into main_content. A login
 * reported through passDataToActivity relaunches the activity, so onCreate reads the preferences
 * again. Changing pages refreshes the download and archive tabs. Confirming exit from the back
 * dialog stops a running download through the DownloadQueueManager held by setDqm.
 */
package com.obtalin.senastampa;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class Main2Activity extends AppCompatActivity implements LoginFragment.OnFragmentInteractionListener, ActivityComunicator, ServiziFragment.OnFragmentInteractionListener {

    /**
     * Tab icons by position; the array needs at least as many entries as there are tabs, because
     * the loop in onCreate indexes it by tab number.
     */
    private int[] imageResId = {
            R.drawable.home,
            R.drawable.notiziario,
            R.drawable.downloadpdf,
            R.drawable.archivio
    };
    private DownloadQueueManager dqm;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private List<Fragment> fList;
    private Menu appMenu;
    private ViewPager mViewPager;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    ServiziFragment fragmentServizi;
    public Main2Activity(){
        super();
    }

    /**
     * Asks for both storage permissions when write access is missing; the request is asynchronous
     * and onCreate carries on at once.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
        }
    }

    public DownloadQueueManager getDqm() {
        return dqm;
    }

    public void setDqm(DownloadQueueManager dqm) {
        this.dqm = dqm;
    }

    /**
     * Read from the preferences on every onCreate; null sends the user to the login fragment.
     */
    private String logged_id=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        verifyStoragePermissions(this);
        SharedPreferences prefs = this.getSharedPreferences("DS_USER", Context.MODE_PRIVATE);
        logged_id = prefs.getString("logged_id", null);
        if(logged_id!=null) {


            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setTitle( "Rassegna Stampa (by Data Stampa)");


            // Order matters: onPageSelected casts position 2 to DownloadFragment and position 3 to
            // ArchivioFragment.
            final List<Fragment> fragments = getFragments();
            // Create the adapter that will return a fragment for each of the
            // sections of the activity.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), fragments);

            // Set up the ViewPager with the sections adapter.
            mViewPager = (ViewPager) findViewById(R.id.container);
            mViewPager.setAdapter(mSectionsPagerAdapter);

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(mViewPager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setIcon(imageResId[i]);
            }
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Refreshes the list each time its tab is selected, so it shows the current
                    // state rather than the state when it was first built.
                    if (i == 2&&fragments.get(i)!=null )
                        ((DownloadFragment) (fragments.get(i))).refresh();

                    if (i == 3)
                        ((ArchivioFragment) (fragments.get(i))).refresh();

                }


                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

        }else {
            Logout();
        }
    }

    /**
     * Builds a new list on each call and stores it in fList as well as returning it.
     */
    private List<Fragment> getFragments(){
        fList = new ArrayList<Fragment>();
        fList.add(new ServiziFragment());
        fList.add(new OrazioNewsFragment());
        fList.add(new DownloadFragment());
        fList.add(new ArchivioFragment());
        return fList;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter{
        private List<Fragment> fragments;
        public SectionsPagerAdapter(FragmentManager fm, List<Fragment> fragments){
            super(fm);
            this.fragments = fragments;
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
        @Override
        public int getCount() {
            return this.fragments.size();
        }
        /**
         * After a rotation the pager shows the fragments restored by the FragmentManager, not the
         * new ones from getFragments: the list takes the one shown, so refresh reaches it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Rassegna Stampa";
                case 1:
                    return "Agenzie";
                case 2:
                    return "Pdf da Scaricare";
                case 3:
                    return "Pdf Scaricati";
            }
            // Positions past 3 get no title.
            return null;
        }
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

    /**
     * With a file being downloaded, empties the queue's references and stops the service that file
     * started, using its cell's context. Then it runs the default back handling to leave. When
     * nothing is downloading, only the back handling runs.
     */
    private void closeApp() {
        if(dqm!=null&&dqm.downloading_file!=null){
            dqm.downloadQueue.downloadRefs.clear();
            dqm.downloading_file.getCell().getContext().stopService(dqm.downloading_file.getIntent());
        }
        super.onBackPressed();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
         // Hides the app bar so the login fragment is shown without the tab toolbar.
         if (id == R.id.action_logout ) {
            AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.appbar);
             appBarLayout.setVisibility(View.GONE);
            Logout();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void passDataToActivity(String id, int type) {
        if(type==0) {
            if(id!=null) {
                logged_id=id;
                // NEW_TASK with CLEAR_TOP finishes this instance and starts a fresh one. The new
                // instance reads logged_id from the preferences, not from the field set just
                // above.
                int flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
                Intent i = new Intent(Main2Activity.this, Main2Activity.class);
                i.addFlags(flag);
                Main2Activity.this.startActivity(i);
            }
        }

    }
    /**
     * Hides the archive button and the settings item when they exist, then swaps a LoginFragment
     * with empty arguments into main_content.
     */
    private void Logout(){
        FloatingActionButton myFab = (FloatingActionButton) findViewById(R.id.gotoarchive);
        if(myFab!=null)
            myFab.setVisibility(View.GONE);
        setTitle( "Login");
        if(appMenu !=null)
            appMenu.findItem(R.id.action_settings).setVisible(false);
        Fragment fragment = new LoginFragment();
        fragment.setArguments(new Bundle());
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
    }
}
