/*
 * Drives an expandable list of Notizia items. Each group row shows time, source icon, id and a
 * highlighted title, and each group has exactly one child showing the full headline and the HTML
 * body. Group rows start an asynchronous web-service fetch for any news whose body is not yet
 * loaded. The callback writes the body back into the shared list, so later child views can display
 * it. Group and child views both index that same list by group position. Title highlighting
 * upper-cases each search term and colours it through OrazioController.changeTextinView.
 */
package evdedex;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import lormeNo.IWsdl2CodeEvents;
import lormeNo.lormeNo_2;

import com.obtalin.senastampa.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	/**
	 * Shared by group and child views, and mutated by the asynchronous body-fetch callback.
	 */
	private List<Notizia> _listDataHeader; 

	public ExpandableListAdapter(Context context, List<Notizia> listaNotizie) {
		this._context = context;
		this._listDataHeader = listaNotizie;
	}

	// each news has a single child: its detail view

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions; hasStableIds returns false to match.
		return groupPosition;
	}

	@Override
	public View getGroupView(final int position, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// get row layout
			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.row_layout, null);

			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.ora = (TextView) v.findViewById(R.id.dataora);

			viewHolder.titolo = (TextView) v.findViewById(R.id.titolo);
			// The font size is read from the controller as a string and applied only when a row is
			// inflated, so recycled rows keep the size they were created with.
			viewHolder.titolo.setTextSize(Integer.valueOf((OrazioController
					.getIstance().getFontSize())));
			viewHolder.agenzia = (ImageView) v.findViewById(R.id.agenzia);

			viewHolder.idnews = (TextView) v.findViewById(R.id.idnews);
			viewHolder.checkbox = (CheckBox) v
					.findViewById(R.id.ckSelected);
			viewHolder.checkbox.setVisibility(View.GONE);
			v.setTag(viewHolder);
		}

		final ViewHolder viewHolder = (ViewHolder) v.getTag();
		// If the callback gets null data or the request fails, loaded stays false, and the next
		// time this row is bound the fetch is started again.
		if (!_listDataHeader.get(position).loaded) {
			// load the news body of this position asynchronously and store it in the list
			lormeNo_2 ws = new lormeNo_2(
					new IWsdl2CodeEvents() {
						public void Wsdl2CodeStartedRequest() {

						}

						public void Wsdl2CodeFinished(String methodName,
								Object Data) {
							if (Data != null) {
								Notizia notizia = (Notizia) Data;
								viewHolder.Testo = notizia.getTestoNotizia();
								
								_listDataHeader.get(position).setTestoNotizia(notizia.getTestoNotizia());
								_listDataHeader.get(position).loaded = true;
							}
						}

						public void Wsdl2CodeFinishedWithException(Exception exc) {
						}

						public void Wsdl2CodeEndedRequest() {
						}
					});
			// The service URL is rebuilt on every fetch from the controller's current server
			// address.
			ws.url = "http://"+OrazioController.getIstance().getServerAddress()+"/bbnewsws/bbws.asmx?WSDL";
			try {
				// The request is keyed by the current user id and this row's news id. Exceptions
				// thrown while starting it are only printed, and the row still renders with its
				// title.
				ws.RetriveBodyNewsAsync(OrazioController.getIstance()
						.getIdUser(), _listDataHeader.get(position)
						.getIdNews());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		SpannableString sb = new SpannableString(_listDataHeader.get(position)
				.getTitolo());

		String testoNotiziaHTMLFormattato = _listDataHeader.get(position)
				.getTitolo();
		Spannable s = null;
		// Each term is first replaced case-insensitively by its upper-case form, then any "<TERM>"
		// tag is stripped to TERM. For example, the title "rome votes" with the term "Rome"
		// becomes "ROME votes", which changeTextinView then colours crimson.
		if (_listDataHeader.get(position).getEvidenzia() != null) {
			String[] strArray = _listDataHeader.get(position).getEvidenzia().toArray(new String[_listDataHeader.get(position).getEvidenzia().size()]);
	        for (int i = 0; i < strArray.length; i++) {
	        	testoNotiziaHTMLFormattato = testoNotiziaHTMLFormattato.replaceAll("(?i)"+Pattern.quote(strArray[i]), Matcher.quoteReplacement(strArray[i].toUpperCase())).replaceAll(Pattern.quote("<"+strArray[i].toUpperCase()+">"), Matcher.quoteReplacement(strArray[i].toUpperCase()));
	        }
			s = OrazioController.getIstance().changeTextinView(testoNotiziaHTMLFormattato,strArray, _context.getResources().getColor(R.color.Crimson));
			
		} else {
			s = OrazioController.getIstance().changeTextinView(
					testoNotiziaHTMLFormattato, null, _context
							.getResources().getColor(R.color.Crimson));
		}
		viewHolder.ora.setText(_listDataHeader.get(position).getDataOra() + " ");

		// The drawable name is "fonte" plus the lower-cased source code, so code "AB" looks up
		// "fonteab". getIdentifier yields 0 when no such drawable exists.
		int id = _context.getResources().getIdentifier(
				"fonte"
						+ _listDataHeader.get(position).getCodFonte()
								.toLowerCase(), "drawable",
				_context.getPackageName());

		viewHolder.agenzia.setImageResource(id);

		viewHolder.idnews.setText(_listDataHeader.get(position).getIdNews()
				+ "  ");
		viewHolder.titolo.setText(s);

		// The typeface is loaded from assets again on every bind.
		Typeface font10 = Typeface.createFromAsset(
				_context.getAssets(), "fonts/DINPro-Regular.ttf");

		viewHolder.titolo.setTypeface(font10);

		viewHolder.ora.setTextColor(_context.getResources().getColor(
				R.color.Green));

		return v;
	}

	// used to store the row views in a ViewHolder

	private class ViewHolder {
		public TextView idnews;
		public CheckBox checkbox;
		public ImageView agenzia;
		public TextView titolo;

		public TextView ora;
		public String Testo;

	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = infalInflater.inflate(
					R.layout.lanci_detail_news_view_pager, null);
		}

		OrazioController oc = OrazioController.getIstance();
		Notizia notiziaDettaglio = _listDataHeader.get(groupPosition);
		String headline = notiziaDettaglio.getTitolo();
		TextView d_titolo = (TextView) view.findViewById(R.id.detailtitolo);
		d_titolo.setText(headline);

		String descrizioneFonte = "";
		// This is a linear scan, so if several sources share the code, the last match wins. The
		// description stays empty when the source list is null or no code matches.
		if (oc.getListaFonti() != null) {
			for (int i = 0; i < oc.getListaFonti().size(); i++) {
				if (oc.getListaFonti().get(i).getCodice()
						.equals(notiziaDettaglio.getCodFonte()))
					descrizioneFonte = oc.getListaFonti().get(i)
							.getDescrizione();
			}
		}
		SpannableString sb = new SpannableString(descrizioneFonte + " - "
				+ headline);
		Spannable spannable = null;
		// The detail headline is "description - title", for example "Source - Rome votes".
		// Highlighting here uses the controller's highlight colour rather than the fixed crimson
		// of the group row.
		String testoNotiziaHTMLFormattato = descrizioneFonte + " - " + headline;
		if (notiziaDettaglio.getEvidenzia() != null) {

			String[] strArray = notiziaDettaglio.getEvidenzia().toArray(new String[notiziaDettaglio.getEvidenzia().size()]);
	        for (int i = 0; i < strArray.length; i++) {
	        	testoNotiziaHTMLFormattato = testoNotiziaHTMLFormattato.replaceAll("(?i)"+Pattern.quote(strArray[i]), Matcher.quoteReplacement(strArray[i].toUpperCase())).replaceAll(Pattern.quote("<"+strArray[i].toUpperCase()+">"), Matcher.quoteReplacement(strArray[i].toUpperCase()));
	        }
			
			spannable = oc.changeTextinView(testoNotiziaHTMLFormattato,
					strArray,
					oc.getColoreEvidenza());
		} else {
			spannable = new SpannableString(testoNotiziaHTMLFormattato);
		}
		d_titolo = (TextView) view.findViewById(R.id.detailtitolo);
		d_titolo.setText(spannable);

		
		// Unlike the group title, the font size is reapplied on every bind, so recycled detail
		// views follow the current setting.
		d_titolo.setTextSize(Integer.valueOf(oc.getFontSize()));

		// This body comes from the list entry. It is only filled after the group row's
		// asynchronous fetch has stored it.
		String nonHTMLNewsSupport = notiziaDettaglio.getTestoNotizia();
		TextView bodyTextView = (TextView) view
				.findViewById(R.id.notizia_detail);
		bodyTextView.setText(Html.fromHtml(nonHTMLNewsSupport));

		return view;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The single child maps back to its group's Notizia.
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child reuses the group's id, since each group has only one child.
		return getGroupId(groupPosition);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
