/*
 * Hosts the automatisms management screen. The activity registers itself as the controller's
 * context, sets up a coloured action bar with an up button, and places a
 * GestioneAutomatismiFragment in its container. The controller's shared lock flag decides whether
 * a user-leave hint reaches the default handling.
 */
package evdedex;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.obtalin.senastampa.R;

public class GestioneAutomatismi extends AppCompatActivity {

	OrazioController oc = OrazioController.getIstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The controller singleton keeps this activity as its current context, so other code that
		// reads it acts on this screen.
		oc.setContext(this);
		ActionBar actionBar = getSupportActionBar();
		setContentView(R.layout.activity_gestione_automatismi);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.colorPrimary)));
		// The fragment is added only on first creation; after a recreation the fragment manager
		// restores it, and adding it again would stack a duplicate.
		if (savedInstanceState == null) {
			GestioneAutomatismiFragment dummy = new GestioneAutomatismiFragment();

			this.getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.gestione_automatismi_container, dummy)
					.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The action-bar up button behaves exactly like the back key.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onUserLeaveHint() {
		if (oc.lock == true) {
			// while locked, consume the hint once and reset the flag
			oc.lock = false;
		} else {
			super.onUserLeaveHint();
			
		}
	}
}
