/*
 * Holds one news item: id, title, source and category codes, body text, logo filename, highlight
 * terms and checkbox state. setDataOra does not keep the raw timestamp but stores a label relative
 * to today. setEvidenzeEstese reduces a boolean search expression to its bare terms. isSegnalino
 * reads OrazioController's current list name and marker ids, so its answer depends on that shared
 * state as well as on the item.
 */
package evdedex;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Notizia implements Cloneable {
	String DataOra;
	String IdNews;
	String Titolo;
	String CodFonte;
	String CodCategoria;	
    String TestoNotizia="";
    String FilenameMultimedia;
    /**
     * Terms that can appear in the title wrapped in angle brackets; the adapter colors or strips
     * those markers.
     */
    List<String> Evidenzia; 
    /**
     * Filled by setEvidenzeEstese, or copied from the item returned when the body text is fetched.
     */
    List<String> EvidenzeEstese;
    boolean Selected;
    
    public boolean loaded=false;
    
	Boolean Segnalino=false;
    

	/**
	 * Returns true only when the current list is DIRETTA and the id equals SegnalinoDiretta, or
	 * the list is Automatismi and the id equals SegnalinoAutomatismi; a null id gives false.
	 */
	public Boolean isSegnalino() {
		OrazioController oc=OrazioController.getIstance();
		if (IdNews==null) 
			return false;
		if (oc.getNomeListaCorrente().equals(OrazioController.DIRETTA)) 
			{
		        if (IdNews.equals(OrazioController.SegnalinoDiretta))
		        	return true;
			}
		  else
			 if (oc.getNomeListaCorrente().equals("Automatismi")) 
			   {
				  if (IdNews.equals(OrazioController.SegnalinoAutomatismi))
				  {
					  return true;
				  }   
		 		   
			   }
		return false;
	}


	public void setSegnalino(Boolean segnalino) {
		Segnalino = segnalino;
	}


	public boolean isSelected() {
		return Selected;
	}


	public void setSelected(boolean selected) {
		Selected = selected;
	}


	public List<String> getEvidenzia() {
		return Evidenzia;
	}


	public void setEvidenzia(List<String> evidenzia) {
		Evidenzia = evidenzia;
	}


	public String getFilenameMultimedia() {
		return FilenameMultimedia;
	}

	public void setFilenameMultimedia(String filenameMultimedia) {
		FilenameMultimedia = filenameMultimedia;
	}


	public Notizia() {}
	
	public String getIdNews() {
		return IdNews;
	}


	public void setIdNews(String idNews) {
		IdNews = idNews;
	}


	public String getTitolo() {
		return Titolo;
	}


	public void setTitolo(String titolo) {
		Titolo = titolo;
	}


	public String getCodFonte() {
		return CodFonte;
	}


	public void setCodFonte(String codFonte) {
		CodFonte = codFonte;
	}

	public String getCodCategoria() {
		return CodCategoria;
	}


	public void setCodCategoria(String codCategoria) {
		CodCategoria = codCategoria;
	}

	

	public String getDataOra() {
		return DataOra;
	}
	
	/**
	 * Gives the shallow Object.clone copy, so both objects share the same highlight lists; null is
	 * returned only if cloning fails, which implementing Cloneable prevents.
	 */
	@Override
	protected Object clone() {
		 try {
			 return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setDataOra(String dataOra) {
		// The input needs milliseconds and a numeric zone offset such as +0100; unparsable text
		// stores n.p. instead.
		String pattern="yyyy-MM-dd'T'HH:mm:ss.SSSZ";
		SimpleDateFormat sdf=new SimpleDateFormat(pattern);
		try {
			Date d=sdf.parse(dataOra);
			SimpleDateFormat sdf1=new SimpleDateFormat("HH:mm:ss");
			SimpleDateFormat sdf2=new SimpleDateFormat("dd MMM");
			java.util.Date today = new java.util.Date();
	    
			Calendar cdatanotizia=Calendar.getInstance();
			cdatanotizia.setTime(d) ;   
			Calendar ctoday=Calendar.getInstance() ;
			// days between the local dates: epoch milliseconds moved to local time, in whole days
			int ngiorni=(int) ((ctoday.getTimeInMillis()+ctoday.get(Calendar.ZONE_OFFSET)+ctoday.get(Calendar.DST_OFFSET))/86400000L
					-(cdatanotizia.getTimeInMillis()+cdatanotizia.get(Calendar.ZONE_OFFSET)+cdatanotizia.get(Calendar.DST_OFFSET))/86400000L);
			// 0 gives only the time, e.g. 14:05:00; 1 gives ieri alle 14:05:00; 2 gives due giorni
			// fa alle 14:05:00. Larger gaps and negative ones (a later local day than today) both
			// give il, the day and month name, then the time. The month language follows the
			// default locale.
			if (ngiorni==0) 
				DataOra=sdf1.format(d);
			else
	    		if (ngiorni==1) 
	    			DataOra="ieri alle "+sdf1.format(d);
	    		else 
	    			if (ngiorni==2) 
	    				DataOra="due giorni fa alle "+sdf1.format(d);
	    			else
	    				if (ngiorni>2) 
	    					DataOra="il "+sdf2.format(d)+" alle "+sdf1.format(d);
	    				else
	    					DataOra="il "+sdf2.format(d)+" alle "+sdf1.format(d);
			
			 
		} catch (ParseException e) {
			e.printStackTrace();
			DataOra="n.p.";
		}
	
	}

	public String getTestoNotizia() {
		return TestoNotizia;
	}


	public void setTestoNotizia(String testoNotizia) {
		TestoNotizia = testoNotizia;
	}
	
	public List<String> getEvidenzeEstese(){
		return EvidenzeEstese;
	}
	
	/**
	 * Uppercases the expression, turns each space-padded AND, OR and NOT into a bar and splits on
	 * the bars, so roma and lazio not calcio becomes ROMA, LAZIO, CALCIO. A connective without a
	 * space on both sides stays inside a term. The list from Arrays.asList is fixed-size, so
	 * adding to it throws, and a null argument throws NullPointerException.
	 */
	public void setEvidenzeEstese(String _E){
		EvidenzeEstese=new ArrayList<String>();
		  String[] parts=_E.toUpperCase().replace(" AND ","|").toUpperCase().replace(" OR ","|").toUpperCase().replace(" NOT ","|").split("\\|");
	        if (parts!=null)
	            EvidenzeEstese=Arrays.asList(parts) ;
	        else
	            	EvidenzeEstese=null;
		
	}


}
