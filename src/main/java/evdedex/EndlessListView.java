package evdedex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks its listener for the next page when its last row comes
 * into sight, showing a loading row at the bottom while the page arrives.
 * The listener ends each load with removeFooterView()/setLoading(false).
 */
public class EndlessListView extends ListView {

	public interface EndlessListener {
		// called once when the end of the list is reached
		void loadData();

		void onScrollStateChanged(int scrollState);
	}

	private EndlessListener listener;
	private OrazioListAdapter adapter;
	private View footer;
	private boolean footerVisibile = false;
	private boolean loading = false;

	// adapter and number of rows when loadData was last called: if a load
	// brought no new rows, the end is not requested again by itself (that
	// would loop), only when the user drags the list again
	private OrazioListAdapter adapterUltimaRichiesta;
	private int righeUltimaRichiesta = -1;

	public EndlessListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					righeUltimaRichiesta = -1;
					controllaFine();
				}
				if (listener != null)
					listener.onScrollStateChanged(scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				controllaFine();
			}
		});
	}

	public void setListener(EndlessListener listener) {
		this.listener = listener;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		if (!loading)
			removeFooterView();
	}

	// the row shown at the bottom while a page is loading
	public void setLoadingView(int layoutResId) {
		removeFooterView();
		footer = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
	}

	public void removeFooterView() {
		if (footer != null && footerVisibile)
			removeFooterView(footer);
		footerVisibile = false;
	}

	public void setAdapter(OrazioListAdapter adapter) {
		this.adapter = adapter;
		// with a footer added before setAdapter the adapter is wrapped so that
		// the footer can be added and removed later on every API level
		mostraFooter();
		super.setAdapter(adapter);
		removeFooterView();
		righeUltimaRichiesta = -1;
	}

	// rows changed outside the adapter (selection, bookmark): redraw them
	public void notifyChanges() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
		else
			invalidateViews();
	}

	private void mostraFooter() {
		if (footer != null && !footerVisibile) {
			addFooterView(footer, null, false);
			footerVisibile = true;
		}
	}

	private void controllaFine() {
		if (listener == null || loading || adapter == null || getAdapter() == null)
			return;
		int righe = adapter.getCount();
		if (righe == 0 || getChildCount() == 0)
			return;
		if (getLastVisiblePosition() < getCount() - 1)
			return;
		if (adapter == adapterUltimaRichiesta && righe == righeUltimaRichiesta)
			return;

		adapterUltimaRichiesta = adapter;
		righeUltimaRichiesta = righe;
		loading = true;
		// not from inside the layout pass that reported the scroll
		post(new Runnable() {
			@Override
			public void run() {
				if (!loading || listener == null)
					return;
				mostraFooter();
				listener.loadData();
			}
		});
	}
}
