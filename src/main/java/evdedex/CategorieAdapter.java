/*
 * Adapts a list of Categoria items for a list view, putting each category's code in the idfiltro
 * text view and its description in the descrizione view of a filtro_row layout. getView passes
 * straight to getViewOptimize. That method inflates a row and caches its two text views in a
 * ViewHolder only when no recycled view is supplied, and otherwise reads the holder back from the
 * view's tag.
 */
package evdedex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obtalin.senastampa.R;

import java.util.List;

public class CategorieAdapter extends ArrayAdapter<Categoria> {
	Context ctx;

	public CategorieAdapter(Context context, int textViewResourceId,
							List<Categoria> objects) {
		super(context, textViewResourceId, objects);
		this.ctx=context;
	}

	private class ViewHolder { 
		public TextView idfiltro;
		public TextView descrizione;
	
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getViewOptimize(position,convertView,parent);

	}
	
public View getViewOptimize(int position,  View convertView,
			ViewGroup parent){
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = ((LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.filtro_row, null);
			 holder = new ViewHolder();	
			 holder.idfiltro = (TextView) convertView.findViewById(R.id.idfiltro);
			 holder.descrizione = (TextView) convertView.findViewById(R.id.descrizione);
			 // The tag lets the else branch below skip findViewById on recycled rows, so every row
			 // this adapter returns must carry a ViewHolder as its tag.
			 convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both setText calls look up the same position, so code and description always come from
		// one Categoria.
		holder.idfiltro.setText(this.getItem(position).getCodCategoria()); 
		holder.descrizione.setText(this.getItem(position).getDescrizione_Categoria());
		
	return convertView;
	}
	
}
