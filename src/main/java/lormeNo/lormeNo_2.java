package lormeNo;

import android.os.AsyncTask;
import android.util.Log;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import evdedex.Automatismo;
import evdedex.Categoria;
import evdedex.Fonte;
import evdedex.IndirizzoMail;
import evdedex.Notizia;
import evdedex.OrazioController;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.KeepAliveHttpsTransportSE;

public class lormeNo_2 {
public String NAMESPACE =  "http://tempuri.org/";
public String url2 =   "http://203.0.113.10/bbnewsws/bbws.asmx" ;
public String url;
/**
 * Read timeout in milliseconds for the plain HTTP transport; the default of 30000 is thirty
 * seconds. The HTTPS branch of every call passes a literal 20000 instead, so changing this value
 * only affects calls made while OrazioController.security is false.
 */
public int    timeOut =  30000;
/**
 * Receiver of progress, result and error callbacks. The synchronous calls test it for null before
 * reporting errors, but the Async forms that take a header list call it without a check, so it
 * must be set before any of them is started.
 */
public IWsdl2CodeEvents eventHandler;
public WS_Enums.SoapProtocolVersion soapVersion;




public static boolean security;




public lormeNo_2(){
	 
}
/**
 * Leaves url null. Every call reads url when it builds its transport, so setUrl must be called
 * before the first request.
 */
public lormeNo_2(IWsdl2CodeEvents eventHandler) {

		this.eventHandler = eventHandler;


}

/**
 * Keeps the default timeOut of 30000 milliseconds; use the three-argument constructor or
 * setTimeOut to change it.
 */
public lormeNo_2(IWsdl2CodeEvents eventHandler, String url) {

		this.eventHandler = eventHandler;
		this.url=url; 


}

/**
 * The timeout argument is in seconds and goes through setTimeOut, so passing 15 stores 15000
 * milliseconds in timeOut.
 */
public lormeNo_2(IWsdl2CodeEvents eventHandler, String url, int timeout) {

		this.eventHandler = eventHandler;
		this.url=url;
		this.setTimeOut(timeout);

}
/**
 * Takes seconds and stores milliseconds: setTimeOut(45) leaves timeOut at 45000. No range check is
 * made, so zero or a negative value is stored as is. Any value above 2147483 seconds overflows int
 * on the multiplication, because 2147484 * 1000 exceeds 2147483647.
 */
public void setTimeOut(int value){
	timeOut = value * 1000;
}
/**
 * Replaces the endpoint for every later call. A call already running keeps the string it read when
 * it built its transport.
 */
public void setUrl(String s){
	url=s;
}



/**
 * Entry point for callers without extra headers. It refuses to start when no handler is set,
 * because the result of an Async call reaches the caller only through eventHandler; otherwise it
 * delegates with a null header list.
 */
public void AutomatismiAsync( final int IdUser) throws Exception{
    if ( eventHandler != null){
        AutomatismiAsync( IdUser, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }

}

/**
 * Runs Automatismi on an AsyncTask worker thread. onPreExecute and onPostExecute run on the main
 * thread, so Started and Ended arrive there, while Wsdl2CodeFinishedWithException is called from
 * inside Automatismi on the worker thread.
 */
public void AutomatismiAsync( final int IdUser, final List<HeaderProperty> headers) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }
            @Override
            protected Object doInBackground(Void... voids){
                // The List returned by Automatismi travels as a plain Object, so the handler has
                // to cast it back to List of Automatismo.
                return(  Automatismi ( IdUser, headers ));
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Object result)
            {
                // Ended is signalled after every run. Finished needs a non-null result, and
                // Automatismi returns null only when it caught an exception; a SOAP fault still
                // produces Finished with an empty list.
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "Automatismi", result);

            }

        }.execute();
}

/**
 * Header-less synchronous form; the list it gets back is discarded, so this overload is useful
 * only for its handler callbacks.
 */
public void Automatismi (final int IdUser) {
	Automatismi(IdUser,null);
}
/**
 * Fetches the automatism rows for IdUser and maps each to an Automatismo holding its ID_Filtro and
 * Descrizione. Returns an empty list when the service answers with a SOAP fault or with no rows.
 * Returns null when the transport or the parsing throws, after reporting the exception.
 */
public Object Automatismi (final int IdUser ,List<HeaderProperty> headers) {

    // SOAP 1.1 envelope. implicitTypes leaves xsi:type attributes off the parameters, and dotNet
    // qualifies them in the request namespace, which is the form a .NET service expects. Every
    // operation in this class repeats this setup.
    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;


    // The operation name given here must match the suffix of the SOAPAction string passed to call
    // below; both are the literal Automatismi.
    SoapObject request = new SoapObject( "http://tempuri.org/","Automatismi" );
    request.addProperty( "IdUser", IdUser );

    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";
    
    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.toLowerCase();
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            // If no slash follows the host, indexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException. The catch below reports it and returns null.
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            // Installs a new process-wide default SSL socket factory before every secure request.
            allowAllSSL();
            // The port is fixed at 443 whatever the URL says, and the timeout is a literal 20000
            // milliseconds, independent of timeOut.
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/Automatismi" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/Automatismi" , envelope );
            }
        }else{
            // Plain path: url is passed unchanged, so its scheme, port and letter case are kept,
            // and timeOut applies as the read timeout.
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/Automatismi" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/Automatismi" , envelope );
            }
        }


        List<Automatismo> lista = new ArrayList<>();

        // After call returns, bodyIn holds either a SoapFault or the response SoapObject; the
        // fault case is tested first because the cast below would fail on it.
        Object bodyIn = envelope.bodyIn;
        if (bodyIn instanceof org.ksoap2.SoapFault) {
            org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
            Exception ex = new Exception(fault.faultstring);
            // The fault is reported but not thrown, so the method falls through and returns the
            // still empty list rather than null.
            if ( eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(ex);
        }
        else
        {
            // Any body that is neither a fault nor a SoapObject makes this cast throw
            // ClassCastException, which the catch reports and turns into null.
            SoapObject soapResponse =(SoapObject) bodyIn;
            OrazioController controller = OrazioController.getIstance();
            
            /*
['SOAP-ENV:Envelope']['SOAP-ENV:Body']['AutomatismiResponse']['AutomatismiResult']['diffgr:diffgram']
                  ['NewDataSet']['OUTPUT']['Table']
             */
            if(soapResponse.getPropertyCount()>0){
                // Expected layout: the first child of the response is the result, its child at
                // index 1 is taken as the diffgram, and the first child of that holds one child
                // per row. A response of another shape throws on a cast or an index and ends in
                // the catch.
                SoapObject soapResult = (SoapObject) soapResponse.getProperty(0);
                SoapObject diffgram = (SoapObject) soapResult.getProperty(1);
                // An empty diffgram means the user has no automatisms, and the list is returned
                // empty instead of reading a child that is not there.
                if(diffgram.getPropertyCount()>0){
	                SoapObject newDataSet= (SoapObject) diffgram.getProperty(0);
	                for(int i = 0; i < newDataSet.getPropertyCount();i++)
	                {
	                	Automatismo automatismo = new Automatismo();
	                	SoapObject objAutomatismo =  (SoapObject) newDataSet.getProperty(i);
	                	// Each row must carry ID_Filtro and Descrizione. Only these two fields are
	                	// filled here; the search strings and the email flag are written later by
	                	// AutomatismiDesc onto the entries of the controller's filter list.
	                	automatismo.setId_filtro(objAutomatismo.getProperty("ID_Filtro").toString());
	                	automatismo.setDescrizione(objAutomatismo.getProperty("Descrizione").toString());
	                	lista.add(automatismo);
	                }
                }
                
            }
        }
        return lista;
    }
    catch (Exception exception){
        if ( eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(exception);
        exception.printStackTrace();
        return null;
    }
}


/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void AutomatismiDescAsync(final String idAutomatosmo) throws Exception{
    if ( eventHandler != null){
        AutomatismiDescAsync( idAutomatosmo, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }

}

/**
 * Background form of AutomatismiDesc. The value handed to Wsdl2CodeFinished is the matched
 * id_filtro string, so a missing match or a transport failure, both of which return null, produces
 * no Finished callback.
 */
public void AutomatismiDescAsync(final String idAutomatosmo, final List<HeaderProperty> headers) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }
            @Override
            protected Object doInBackground(Void... voids){
                return(  AutomatismiDesc ( idAutomatosmo, headers ));
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Object result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "AutomatismiDesc", result);

            }

        }.execute();
}


/**
 * Header-less synchronous form; the returned id is discarded.
 */
public void AutomatismiDesc (final String idAutomatosmo) {
	AutomatismiDesc  (idAutomatosmo,null);
}




/**
 * Loads the details of one automatism and writes them into the matching Automatismo objects of
 * OrazioController's filter list, changing the cached objects in place rather than returning a new
 * one. Returns the id_filtro of the first response row when it matches a cached filter, otherwise
 * null.
 */
public Object AutomatismiDesc (final String idAutomatosmo ,List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    SoapObject request = new SoapObject( "http://tempuri.org/","AutomatismiDesc" );
    request.addProperty( "idAutomatosmo", idAutomatosmo );

    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";
    // Stays null unless some cached filter has the id_filtro the service returned.
    String response1 = null;
    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.toLowerCase();
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/AutomatismiDesc" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/AutomatismiDesc" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/AutomatismiDesc" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/AutomatismiDesc" , envelope );
            }
        }
    } catch (Exception e) {
        // Only the network exchange is inside the try. A transport failure returns null here,
        // while an exception thrown while reading the response below is not reported to the
        // handler and propagates to the caller.
        if (eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(e);
        e.printStackTrace();
        return null;
    }
    Object bodyIn = envelope.bodyIn;
    // A SOAP fault is reported, nothing is updated, and the method returns null.
    if (bodyIn instanceof org.ksoap2.SoapFault)
    {
        org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
        Exception ex = new Exception(fault.faultstring);
        if ( eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(ex);
    }
    else
    {
        SoapObject soapResponse =(SoapObject) bodyIn;

        OrazioController controller = OrazioController.getIstance();
        /*
['SOAP-ENV:Envelope']['SOAP-ENV:Body']['AutomatismiDescResponse']['AutomatismiDescResult']['diffgr:diffgram']
                  ['NewDataSet']['OUTPUT']['Table']
             */
        if(soapResponse.getPropertyCount()>0){	
            SoapObject soapResult = (SoapObject) soapResponse.getProperty(0);
            SoapObject diffgram =  (SoapObject) soapResult.getProperty(1);
            // Only the first row is used. An empty data set makes getProperty(0) throw, which is
            // not caught inside this method.
            SoapObject newDataSet =  (SoapObject) diffgram.getProperty(0);
            SoapObject automatsmoSelezionato =  (SoapObject) newDataSet.getProperty(0);	            
            // When the controller holds no list, a fresh empty one is used locally and is not
            // stored back, so the loop does nothing and null is returned.
            List<Automatismo> filtri = controller.getListaFiltri();
            if (filtri== null) filtri = new ArrayList<Automatismo>() ;
            // copies the details into the matching filter of the cached list
            for(int i = 0; i < filtri.size();i++ )
            {
	            // Ids are compared as strings. Every cached entry with an equal id is updated, so
	            // duplicate entries all receive the same values.
	            if(filtri.get(i).getId_filtro().equals(automatsmoSelezionato.getPropertyAsString("id_filtro").toString()))
	            {  
	            	try {
		            	// Each column is read in its own try with a fallback, so a missing or
		            	// unreadable column leaves that one field as an empty string without
		            	// skipping the others.
		            	filtri.get(i).setStringaor1(automatsmoSelezionato.getPrimitiveProperty("Stringa_Or_1").toString());
	                } catch (Exception e) {
	                	filtri.get(i).setStringaor1("");
	                }
	                try {
		                filtri.get(i).setStringaor2(automatsmoSelezionato.getPrimitiveProperty("Stringa_Or_2").toString());
	                } catch (Exception e) {
	                	filtri.get(i).setStringaor2("");
	                }
	                try {
		                filtri.get(i).setStringaricerca(automatsmoSelezionato.getPrimitiveProperty("Stringa_Ricerca").toString());
	                } catch (Exception e) {
	                	filtri.get(i).setStringaricerca("");
	                }	                
	                try {
		            	filtri.get(i).setStringanot(automatsmoSelezionato.getPrimitiveProperty("Stringa_Not").toString());

	                } catch (Exception e) {
	                	filtri.get(i).setStringanot("");
	                }
	                try {
		                filtri.get(i).setEmail(automatsmoSelezionato.getPrimitiveProperty("Email").toString());
	                } catch (Exception e) {
	                	// Email falls back to the text false rather than an empty string, so
	                	// readers of this field always find a boolean-like value even when the
	                	// column is absent.
	                	filtri.get(i).setEmail("false");
	                }

	                // Recording the id marks that a match was found; with duplicates every
	                // matching entry writes the same id.
	                response1= automatsmoSelezionato.getProperty("id_filtro").toString();
	                
	            }
            }
        }	    
    }
    return response1;
}


/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void AutomatismiDelAsync(final int IdUser
			,final String IdFiltro) throws Exception{

    if ( eventHandler != null){
        AutomatismiDelAsync( IdUser, IdFiltro, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }
}

public void AutomatismiDelAsync(final int IdUser
			,final String IdFiltro
			,final List<HeaderProperty> headers) throws Exception{

        // Typed as Boolean: AutomatismiDel returns a primitive that gets boxed, so result is never
        // null and Finished is delivered even after a failure, carrying false.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }
            @Override
            protected Boolean doInBackground(Void... voids){
               return(  AutomatismiDel( IdUser,  IdFiltro,headers ));
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Boolean result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "AutomatismiDel", result);

            }

        }.execute();
}

/**
 * Header-less synchronous form; unlike most of the wrappers here it returns the answer.
 */
public boolean AutomatismiDel (final int IdUser
										,final String IdFiltro ) {
	return (AutomatismiDel( IdUser,IdFiltro ,null));
}




/**
 * Asks the service to delete filter IdFiltro of user IdUser and returns its boolean answer. False
 * is returned for a fault, an empty response, an unreadable value or any exception.
 */
public boolean AutomatismiDel (final int IdUser
										,final String IdFiltro ,List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    SoapObject request = new SoapObject( "http://tempuri.org/","AutomatismiDel" );
    request.addProperty( "IdUser", IdUser );
    request.addProperty( "IdFiltro", IdFiltro );

    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";
    // Default answer kept on every failure path. It is held as Object so that either a parsed
    // Boolean or a Boolean already decoded by the envelope can be stored.
    Object response = false;

    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.toLowerCase();
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/AutomatismiDel" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/AutomatismiDel" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/AutomatismiDel" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/AutomatismiDel" , envelope );
            }
        }

        Object bodyIn = envelope.bodyIn;
        if (bodyIn instanceof org.ksoap2.SoapFault)
        {
            org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
            Exception ex = new Exception(fault.faultstring);
            if ( eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(ex);
        }
        else
        {
            SoapObject soapResponse =(SoapObject) bodyIn;
            if(soapResponse.getPropertyCount()> 0){
                Object soapResult = soapResponse.getProperty( 0 );
                // A SoapPrimitive is converted through its text with Boolean.parseBoolean, which
                // yields true only for true in any letter case, so a 1 or a yes reads as false. A
                // value the envelope already decoded as Boolean is taken directly.
                if (soapResult != null && soapResult.getClass().equals(SoapPrimitive.class)){
                    String result = soapResult.toString();
                    if(result!=null){
                        response = Boolean.parseBoolean(result);
                    }
                }else if (soapResult !=null && soapResult instanceof Boolean){
                    response = soapResult;
                }
            }
        }
    }
    catch (Exception exception){
        if ( eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(exception);
        exception.printStackTrace();
    }
    // Unboxes to the primitive; response only ever holds Boolean values, starting from false.
    return (boolean)response;
}



/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void AutomatismiInsAsync( final int IdUser
		,final String Descrizione
		,final String Ricerca
        ,final String Or_1
        ,final String Or_2
        ,final String Not
        ,final boolean Email) throws Exception{
    if ( eventHandler != null){
        AutomatismiInsAsync( IdUser, Descrizione, Ricerca, Or_1, Or_2, Not, Email, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }

}

/**
 * Background form of AutomatismiIns; the boxed boolean is never null, so Finished follows Ended on
 * every run.
 */
public void AutomatismiInsAsync( final int IdUser
		,final String Descrizione
		,final String Ricerca
        ,final String Or_1
        ,final String Or_2
        ,final String Not
        ,final boolean Email
        ,final List<HeaderProperty> headers) throws Exception{
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }
            @Override
            protected Boolean doInBackground(Void... voids){
               return(  AutomatismiIns ( IdUser, Descrizione, Ricerca, Or_1, 
            		   Or_2, Not, Email, headers )  );
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Boolean result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "AutomatismiIns", result);

            }

        }.execute();
}

/**
 * Header-less synchronous form that returns the service's answer.
 */
public boolean AutomatismiIns (final int IdUser 
										,final String Descrizione
										,final String Ricerca
										,final String Or_1
										,final String Or_2
										,final String Not
										,final boolean Email ) {
	return AutomatismiIns	(IdUser,Descrizione,Ricerca,Or_1,
			Or_2,Not,Email ,null);
}


/**
 * Sends the new filter definition for IdUser: description, main search string, two OR strings, one
 * NOT string and the email flag. The answer is read as a boolean exactly as in AutomatismiDel,
 * with false on any failure.
 */
public boolean AutomatismiIns (final int IdUser
										 ,final String Descrizione 
										 ,final String Ricerca 
	                                     ,final String Or_1 
	                                     ,final String Or_2 
	                                     ,final String Not 
	                                     ,final boolean Email
										 ,List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    SoapObject request = new SoapObject( "http://tempuri.org/","AutomatismiIns" );
    request.addProperty( "IdUser", IdUser );
    request.addProperty( "Descrizione", Descrizione );
    request.addProperty( "Ricerca", Ricerca );
    request.addProperty( "Or_1", Or_1 );
    request.addProperty( "Or_2", Or_2 );
    request.addProperty( "Not", Not );
    // Email goes as a boxed Boolean property, while AutomatismiDesc stores the email flag on the
    // cached Automatismo as text.
    request.addProperty( "Email", Email );
    

    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";
    // Stays false until a readable true arrives from the service.
    Object response = false;

    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.toLowerCase();
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/AutomatismiIns" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/AutomatismiIns" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/AutomatismiIns" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/AutomatismiIns" , envelope );
            }
        }

        Object bodyIn = envelope.bodyIn;
        if (bodyIn instanceof org.ksoap2.SoapFault)
        {
            org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
            Exception ex = new Exception(fault.faultstring);
            if ( eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(ex);
        }
        else
        {
            SoapObject soapResponse =(SoapObject) bodyIn;
            if(soapResponse.getPropertyCount()>0){
                Object soapResult = soapResponse.getProperty( 0 );
                if (soapResult != null && soapResult.getClass().equals(SoapPrimitive.class)){
                    String result = soapResult.toString();
                    if(result!=null){
                        response = Boolean.parseBoolean(result);
                    }
                }else if (soapResult !=null && soapResult instanceof Boolean){
                    response = soapResult;
                }
            }
        }
    }
    catch (Exception exception){
        if ( eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(exception);
        exception.printStackTrace();
    }
    // Unboxes to the primitive; only Boolean values are ever assigned to response.
    return (boolean)response;
}

/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void AutomatismiUpdAsync( final int IdUser
		,final String idfiltro 
		,final String Descrizione 
		,final String Ricerca 
		,final String Or_1 
	    ,final String Or_2
	    ,final String Not
	    ,final boolean Email
	    ) throws Exception{
    if ( eventHandler != null){
        AutomatismiUpdAsync( IdUser, idfiltro, Descrizione, Ricerca, Or_1, Or_2, Not, Email, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }
}

/**
 * Background form of AutomatismiUpd; the result is a boxed boolean and is never null, so Finished
 * is delivered on every run.
 */
public void AutomatismiUpdAsync( final int IdUser
		,final String idfiltro 
		,final String Descrizione 
		,final String Ricerca 
		,final String Or_1 
	    ,final String Or_2
	    ,final String Not
	    ,final boolean Email
	    ,final List<HeaderProperty> headers
	    ) throws Exception{
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }
            @Override
            protected Boolean doInBackground(Void... voids){
               return(  AutomatismiUpd ( IdUser, idfiltro, Descrizione, Ricerca,
            		   Or_1, Or_2, Not, Email, headers )  );
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Boolean result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "AutomatismiUpd", result);
            }

        }.execute();
}

/**
 * Header-less synchronous form that returns the answer.
 */
public boolean AutomatismiUpd (final int IdUser 
										,final String idfiltro 
										,final String Descrizione
										,final String Ricerca 
										,final String Or_1
										,final String Or_2
										,final String Not
										,final boolean Email) {
	
	return AutomatismiUpd(IdUser,idfiltro,Descrizione,Ricerca,Or_1,Or_2,Not,Email,null);
}



/**
 * Sends the same fields as AutomatismiIns plus the filter id to the AutomatismiUpd operation.
 * Returns true only when the service answers true; a fault, an unreadable answer or any exception
 * gives false.
 */
public boolean AutomatismiUpd (final int IdUser 
										,final String idfiltro 
										,final String Descrizione
										,final String Ricerca 
										,final String Or_1
										,final String Or_2
										,final String Not
										,final boolean Email 
										,List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    SoapObject request = new SoapObject( "http://tempuri.org/","AutomatismiUpd" );
    request.addProperty( "IdUser", IdUser );
    // The id goes under the lowercase name idfiltro here, while AutomatismiDel sends IdFiltro;
    // each name must match what its own operation declares.
    request.addProperty( "idfiltro", idfiltro );
    request.addProperty( "Descrizione", Descrizione );
    request.addProperty( "Ricerca", Ricerca );
    request.addProperty( "Or_1", Or_1 );
    request.addProperty( "Or_2", Or_2 );
    request.addProperty( "Not", Not );
    request.addProperty( "Email", Email );
    

    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";
    Object response = false;

    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.toLowerCase();
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/AutomatismiUpd" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/AutomatismiUpd" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/AutomatismiUpd" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/AutomatismiUpd" , envelope );
            }
        }

        Object bodyIn = envelope.bodyIn;
        if (bodyIn instanceof org.ksoap2.SoapFault)
        {
            org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
            Exception ex = new Exception(fault.faultstring);
            if ( eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(ex);
        }
        else
        {
            SoapObject soapResponse =(SoapObject) bodyIn;
            if(soapResponse.getPropertyCount()>0){
                Object soapResult = soapResponse.getProperty( 0 );
                if (soapResult != null && soapResult.getClass().equals(SoapPrimitive.class)){
                    String result = soapResult.toString();
                    if(result!=null){
                        response = Boolean.parseBoolean(result);
                    }
                }else if (soapResult !=null && soapResult instanceof Boolean){
                    response = soapResult;
                }
            }
        }
    }
    catch (Exception exception){
        if ( eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(exception);
        exception.printStackTrace();
    }
    return (boolean)response;
}


/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void ValidateUserAsync( final String User
										,final String Password ) throws Exception{
    if ( eventHandler != null){
        ValidateUserAsync( User, Password, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }

}

public void ValidateUserAsync( final String User
										,final String Password
										,final List<HeaderProperty> headers ) throws Exception{
        // Typed as Number: the int from ValidateUser is boxed, so Finished is delivered on every
        // run, with -1 when the validation could not be completed.
        new AsyncTask<Void, Void, Number>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }
            @Override
            protected Number doInBackground(Void... voids){
               return(  ValidateUser ( User, Password, headers )  );
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Number result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished(  "ValidateUser", result);
            }

        }.execute();
}

/**
 * Header-less synchronous form returning the integer answer.
 */
public int ValidateUser (final String User
										,final String Password ) {
		
	return	  ValidateUser (User,Password, null );

}


/**
 * Sends User and Password to the ValidateUser operation and returns the integer the service sends
 * back. Returns -1 when the call faults or throws, or when the answer cannot be read as an
 * integer. It is the only operation here that adds a header of its own.
 */
public  int ValidateUser( final String User
										 ,final String Password 
										 ,List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    SoapObject request = new SoapObject( "http://tempuri.org/","ValidateUser" );
    request.addProperty( "user", User );
    request.addProperty( "password", Password );

    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";
    // User-Agent header describing the app and the device
    String UserAgent="";
    
    // The agent text joins the os.version system property, the build's incremental version, the
    // SDK level, the device name, the model and the product, in that order.
    UserAgent += "OrazioNews Android - OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
    UserAgent += " OS API Level: " + android.os.Build.VERSION.SDK_INT;
    UserAgent += " Device: " + android.os.Build.DEVICE;
    UserAgent += " Model (and Product): " + android.os.Build.MODEL + " ("+ android.os.Build.PRODUCT + ")";
    
    // Name and value travel as an HTTP request header alongside the SOAP body.
    HeaderProperty hpu = new HeaderProperty("User-Agent", UserAgent);

     // A missing list is replaced by a new one. A list passed in is changed in place, so each call
     // that reuses the same list appends another User-Agent entry to it.
     if(headers == null){
    	 headers = new ArrayList<HeaderProperty>(); 
     }
     
    headers.add(hpu);

    // -1 is what the method returns whenever no integer could be read.
    Object response = -1;

    try
    {
        // Unlike the filter operations above, this secure branch does not lowercase the URL, so
        // host and path keep their original case.
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/ValidateUser" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/ValidateUser" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/ValidateUser" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/ValidateUser" , envelope );
            }
        }

        Object bodyIn = envelope.bodyIn;

        if (bodyIn instanceof org.ksoap2.SoapFault)
        {
            org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
            Exception ex = new Exception(fault.faultstring);
            if ( eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(ex);
        }
        else
        {
            SoapObject soapResponse =(SoapObject) bodyIn;
            if(soapResponse.getPropertyCount()>0){
                Object soapResult = soapResponse.getProperty( 0 );
                // A primitive answer is parsed with Integer.parseInt, and a non-numeric text
                // throws NumberFormatException, which the catch turns into -1. An answer already
                // decoded as a Number is cast to Integer, so any other Number type also ends in
                // the catch with -1.
                if (soapResult != null && soapResult.getClass().equals(SoapPrimitive.class)){
                    String result = soapResult.toString();
                    if(result!=null){
                        response = Integer.parseInt(result);
                    }
                }else if (soapResult !=null && soapResult instanceof Number){
                    response = (Integer) soapResult;
                }
            }
        }
    }
    catch (Exception exception){
        if ( eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(exception);
        exception.printStackTrace();
    }

    // Unboxes the Integer held in response; every assignment above stores an Integer, starting
    // from -1.
    return (int)response;
}


  
/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void RetriveNewsAsync( final int IdUser
										,final int PageNumber
										,final int NewsForPage ) throws Exception{
    if ( eventHandler != null){
        RetriveNewsAsync( IdUser, PageNumber, NewsForPage, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }

}

/**
 * Background form of RetriveNews. Finished receives the raw response SoapObject and is skipped
 * when RetriveNews returns null after a failure.
 */
public void RetriveNewsAsync( final int IdUser
										,final int PageNumber
										,final int NewsForPage
										,final List<HeaderProperty> headers ) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            @Override
            protected Object doInBackground(Void... voids){
            	return(  RetriveNews ( IdUser, PageNumber, NewsForPage, headers ) );
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Object result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "RetriveNews", result);

            }

        }.execute();
}


/**
 * Header-less synchronous form; the response object is discarded.
 */
public void RetriveNews (final int IdUser
										,final  int PageNumber
										,final  int NewsForPage ) {
	RetriveNews ( IdUser, PageNumber, NewsForPage, null );
}

/**
 * Requests page PageNumber of full news, NewsForPage items per page, for IdUser. Returns
 * envelope.bodyIn unparsed, leaving the reading of the SoapObject to the caller, and returns null
 * on any failure.
 */
public Object RetriveNews (final int IdUser
										,final int PageNumber
										,final int NewsForPage 
										,List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    SoapObject request = new SoapObject( "http://tempuri.org/","RetriveNews" );
    request.addProperty( "IdUser", IdUser );
    request.addProperty( "PageNumber", PageNumber );
    request.addProperty( "NewsForPage", NewsForPage );

    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";
    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();

            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/RetriveNews" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/RetriveNews" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/RetriveNews" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/RetriveNews" , envelope );
            }
        }
        // A fault is rethrown as an Exception here, so the single catch reports it and the method
        // returns null instead of handing the fault object to the caller.
        if (envelope.bodyIn instanceof org.ksoap2.SoapFault)
            throw new Exception(((org.ksoap2.SoapFault) envelope.bodyIn).faultstring);
        return envelope.bodyIn;
    } catch (Exception e) {
        if (eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(e);
        e.printStackTrace();
    }
    return null;
}


/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void RetriveTitlesNewsFromIdAsync( final int IdUser
										,final int FromId
										,final int NewsForPage ) throws Exception{
    if ( eventHandler != null){
        RetriveTitlesNewsFromIdAsync( IdUser, FromId, NewsForPage, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }

}

/**
 * Background form. Finished receives the list of Notizia; because that list is never null, it
 * arrives even when the request failed.
 */
public void RetriveTitlesNewsFromIdAsync( final int IdUser
										,final int FromId
										,final int NewsForPage
										,final List<HeaderProperty> headers ) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            @Override
            protected Object doInBackground(Void... voids){
               return(  RetriveTitlesNewsFromId ( IdUser, FromId, NewsForPage, headers ));
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Object result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "RetriveTitlesNewsFromId", result);

            }

        }.execute();
}


/**
 * Header-less synchronous form; the list is discarded.
 */
public void RetriveTitlesNewsFromId (final int IdUser
										,final int FromId
										,final int NewsForPage ) {
	RetriveTitlesNewsFromId ( IdUser, FromId, NewsForPage, null );
}


/**
 * Fetches up to NewsForPage titles for IdUser starting from news FromId and returns them as
 * Notizia objects holding id, title, category, date, source code and the highlight words found in
 * the title. The list is created before the try, so failures and faults return it empty, or
 * holding the rows parsed before the error.
 */
public Object RetriveTitlesNewsFromId (final int IdUser
											,final int FromId
											,final int NewsForPage 
											,List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;
    List<Notizia> listaNotizie = new ArrayList<Notizia>();
    SoapObject request = new SoapObject( "http://tempuri.org/","RetriveTitlesNewsFromId" );
    request.addProperty( "IdUser", IdUser );
    request.addProperty( "FromId", FromId );
    request.addProperty( "NewsForPage", NewsForPage );

    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";

    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/RetriveTitlesNewsFromId" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/RetriveTitlesNewsFromId" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/RetriveTitlesNewsFromId" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/RetriveTitlesNewsFromId" , envelope );
            }
        }

        Object bodyIn = envelope.bodyIn;
        if (bodyIn instanceof org.ksoap2.SoapFault)
        {
            org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
            Exception ex = new Exception(fault.faultstring);
            if ( eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(ex);
        }
        else
        {
        	SoapObject soapResponse =(SoapObject) bodyIn;	
        
            /*['SOAP-ENV:Envelope']['SOAP-ENV:Body']['RetriveTitlesNewsFromIdResponse']
            ['RetriveTitlesNewsFromIdResult']['diffgr:diffgram']['NewDataSet']['OUTPUT']['Table']*/
            if(soapResponse.getPropertyCount()>0){
                // Same layout as in Automatismi, but with no check on the child count of the
                // diffgram, so an empty diffgram throws and ends in the catch with an empty list.
                SoapObject soapResult = (SoapObject) soapResponse.getProperty(0);
                SoapObject diffgram =  (SoapObject) soapResult.getProperty(1);
                SoapObject newDataSet =  (SoapObject) diffgram.getProperty(0);	                	
                for(int i = 0; i < newDataSet.getPropertyCount();i++)
                {
                    Notizia noti = new Notizia();
                    // Each row must hold IdNews, Titolo, CodCategoria, DataOra and CodFonte; a row
                    // without one of them throws and stops parsing, keeping the rows already
                    // added.
                    SoapObject objNoti =  (SoapObject) newDataSet.getProperty(i);
                    noti.setIdNews(objNoti.getProperty("IdNews").toString());
                    noti.setTitolo(objNoti.getProperty("Titolo").toString());
                    noti.setCodCategoria(objNoti.getProperty("CodCategoria").toString());
                    noti.setDataOra(objNoti.getProperty("DataOra").toString());
                    noti.setCodFonte(objNoti.getProperty("CodFonte").toString());
                    // The title is scanned for leading <...> blocks, and setEvidenzia is called
                    // only when at least one block was found, so titles without blocks leave that
                    // field untouched.
                    List<String> evidenze = estraiParole(objNoti.getProperty("Titolo").toString());
                    if(evidenze.size()!=0)
                        noti.setEvidenzia(evidenze);
                    listaNotizie.add(noti);
                }
            }
        }

    } catch (Exception e) {
        if (eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(e);
        e.printStackTrace();
    }

    return listaNotizie;
}

/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void RetriveTitlesNewsAsync( final int IdUser
										,final int PageNumber
										,final int NewsForPage ) throws Exception{
    if ( eventHandler != null){
        RetriveTitlesNewsAsync( IdUser, PageNumber, NewsForPage, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }

}

/**
 * Background form; Finished receives the title list, which is never null, so it arrives on every
 * run.
 */
public void RetriveTitlesNewsAsync( final int IdUser
										,final int PageNumber
										,final int NewsForPage
										,final List<HeaderProperty> headers ) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            @Override
            protected Object doInBackground(Void... voids){
               return(  RetriveTitlesNews ( IdUser, PageNumber, NewsForPage, headers )  );
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Object result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "RetriveTitlesNews", result);

            }

        }.execute();
}


/**
 * Header-less synchronous form; the list is discarded.
 */
public void RetriveTitlesNews (final int IdUser
										,final int PageNumber
										,final int NewsForPage ) {
	RetriveTitlesNews (IdUser,PageNumber,NewsForPage,null) ;
}


/**
 * Calls the RetriveTitlesCategory operation with the page parameters plus the controller's current
 * category and returns the parsed title list, empty on a fault or failure.
 */
public Object RetriveTitlesNews (final int IdUser
										,final int PageNumber
										,final int NewsForPage 
										,List<HeaderProperty> headers ) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    // titles of the current category
    SoapObject request = new SoapObject( "http://tempuri.org/","RetriveTitlesCategory" );
    request.addProperty( "IdUser", IdUser );
    request.addProperty( "PageNumber", PageNumber );
    request.addProperty( "NewsForPage", NewsForPage );

    OrazioController controller = OrazioController.getIstance();
    // A null current category is replaced by an empty string in the shared controller itself, so
    // later readers of CategoriaCorrente also see the empty string.
    if(controller.CategoriaCorrente == null)
    	controller.CategoriaCorrente = "";

    request.addProperty( "categoria",controller.CategoriaCorrente );

    envelope.setOutputSoapObject( request );

    // This transport is built before the branch from url and timeOut and is used only on the plain
    // path; the secure path builds its own.
    HttpTransportSE androidHttpTransport = new HttpTransportSE( url, timeOut );
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";
    List<Notizia> listaNotizie = new ArrayList<Notizia>();

    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/RetriveTitlesCategory" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/RetriveTitlesCategory" , envelope );
            }
        }else{
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/RetriveTitlesCategory" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/RetriveTitlesCategory" , envelope );
            }

        }

        Object bodyIn = envelope.bodyIn;
        if (bodyIn instanceof org.ksoap2.SoapFault)
        {
            org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
            Exception ex = new Exception(fault.faultstring);
            if ( eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(ex);
        }
        else
        {
            SoapObject soapResponse =(SoapObject) bodyIn;
            if(soapResponse.getPropertyCount()>0){
                SoapObject soapResult = (SoapObject) soapResponse.getProperty(0);
                SoapObject diffgram =  (SoapObject) soapResult.getProperty(1);
                SoapObject newDataSet =  (SoapObject) diffgram.getProperty(0);
                for(int i = 0; i < newDataSet.getPropertyCount();i++)
                {
                    Notizia noti = new Notizia();
                    SoapObject objNoti =  (SoapObject) newDataSet.getProperty(i);
                    noti.setIdNews(objNoti.getProperty("IdNews").toString());
                    noti.setTitolo(objNoti.getProperty("Titolo").toString());
                    noti.setCodCategoria(objNoti.getProperty("CodCategoria").toString());
                    noti.setDataOra(objNoti.getProperty("DataOra").toString());
                    noti.setCodFonte(objNoti.getProperty("CodFonte").toString());
                    List<String> evidenze = estraiParole(objNoti.getProperty("Titolo").toString());
                    if(evidenze.size()!=0)
                    noti.setEvidenzia(evidenze);
                    listaNotizie.add(noti);
                }
            }
        }
    } catch (Exception e) {
        if (eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(e);
        e.printStackTrace();
    }
    // Returns the list in every case; after a failure it holds only the rows parsed before the
    // error.
    return listaNotizie;
}

/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void RetriveBodyNewsAsync( final int IdUser
										,final String idNews ) throws Exception{
    if ( eventHandler != null){
        RetriveBodyNewsAsync( IdUser, idNews, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }

}

/**
 * Background form; RetriveBodyNews never returns null, so Finished arrives on every run, with an
 * empty Notizia after a failure.
 */
public void RetriveBodyNewsAsync( final int IdUser
										,final String idNews
										,final List<HeaderProperty> headers ) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            @Override
            protected Object doInBackground(Void... voids){
               return(  RetriveBodyNews ( IdUser, idNews, headers )  );
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Object result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "RetriveBodyNews", result);

            }

        }.execute();
}


/**
 * This wrapper passes on the Notizia, unlike the list operations whose header-less forms discard
 * their result.
 */
public Object RetriveBodyNews (final int IdUser
										,final String idNews ) {
	return RetriveBodyNews (IdUser,idNews,null);
}


/**
 * Loads the text, the extended highlights and the multimedia file name of news idNews into a new
 * Notizia. Only the first row of the data set is read. On a fault, an empty response or an
 * exception, the Notizia comes back without these fields set.
 */
public Object RetriveBodyNews (final int IdUser
										,final String idNews 
										,List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    SoapObject request = new SoapObject( "http://tempuri.org/","RetriveBodyNews" );
    request.addProperty( "IdUser", IdUser );
    request.addProperty( "idNews", idNews );

    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";
    // Created before the try so that every path, failures included, returns a non-null object.
    Notizia n =new Notizia();
    
    try
    {
    	
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/RetriveBodyNews" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/RetriveBodyNews" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/RetriveBodyNews" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/RetriveBodyNews" , envelope );
            }
        }
        
        Object bodyIn = envelope.bodyIn;
        if (bodyIn instanceof org.ksoap2.SoapFault)
        {
            org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
            Exception ex = new Exception(fault.faultstring);
            if ( eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(ex);
            
        }
        else
        {
            SoapObject soapResponse =(SoapObject) bodyIn;
            /*['SOAP-ENV:Envelope']['SOAP-ENV:Body']['RetriveBodyNewsResponse']
            ['RetriveBodyNewsResult']['diffgr:diffgram']['NewDataSet']['OUTPUT']['Table']*/
            if(soapResponse.getPropertyCount()>0){            	
                SoapObject soapResult = (SoapObject) soapResponse.getProperty(0);
                SoapObject diffgram =  (SoapObject) soapResult.getProperty(1);
                SoapObject newDataSet =  (SoapObject) diffgram.getProperty(0);
                // Only the first row counts; any further rows in the data set are ignored.
                SoapObject objNoti = (SoapObject) newDataSet.getProperty(0);
                Object NotiziaInt = objNoti.getProperty("Notizia");
                Object evidenziaInt = objNoti.getProperty("Evidenzia");
                Object filenameMultimedia = objNoti.getProperty("FilenameMultimedia");
                
                // A column is kept only when it arrives as a SoapPrimitive; a value of any other
                // type leaves the field unset.
                if (NotiziaInt != null && NotiziaInt.getClass().equals(SoapPrimitive.class)){
                    n.setTestoNotizia(NotiziaInt.toString());                                        
                }
                // The Evidenzia text is stored whole through setEvidenzeEstese, without being
                // split into words.
                if (evidenziaInt != null && evidenziaInt.getClass().equals(SoapPrimitive.class)){
                    List<String> parole = Arrays.asList(evidenziaInt.toString().split("\\|"));
                    n.setEvidenzeEstese(evidenziaInt.toString());                                 
                }
                // FilenameMultimedia is the one field given an explicit empty default, so callers
                // can compare it with an empty string rather than test for null.
                if (filenameMultimedia != null && filenameMultimedia.getClass().equals(SoapPrimitive.class)){
                    n.setFilenameMultimedia(filenameMultimedia.toString());                   
                }else{
                	n.setFilenameMultimedia("");
                }
                                
                // Returns as soon as the row is read; the return at the end serves the fault,
                // empty and failure paths.
                return n;
            }
        }
    } catch (Exception e) {
        if (eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(e);
        e.printStackTrace();
    } 
    return n;
}


/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void RetrivehighlightedNewsAsync( final int IdUser
										,final int PageNumber
										,final int NewsForPage ) throws Exception{
    if ( eventHandler != null){
        RetrivehighlightedNewsAsync( IdUser, PageNumber, NewsForPage, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }

}

/**
 * Background form; Finished receives the raw SoapObject and is skipped when a failure made the
 * call return null.
 */
public void RetrivehighlightedNewsAsync( final int IdUser
										,final int PageNumber
										,final int NewsForPage
										,final List<HeaderProperty> headers ) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            @Override
            protected Object doInBackground(Void... voids){
            	return(  RetrivehighlightedNews ( IdUser, PageNumber, NewsForPage, headers ) );
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Object result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "RetrivehighlightedNews", result);

            }

        }.execute();
}


/**
 * Header-less synchronous form; the response is discarded.
 */
public void RetrivehighlightedNews (final int IdUser
										,final int PageNumber
										,final int NewsForPage ) {
	RetrivehighlightedNews ( IdUser, PageNumber, NewsForPage, null );
}


/**
 * Requests a page of highlighted news and returns the raw SoapObject, as RetriveNews does; a fault
 * becomes an exception reported to the handler, and null is returned.
 */
public Object RetrivehighlightedNews (final int IdUser
										,final int PageNumber
										,final int NewsForPage 
										,List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    SoapObject request = new SoapObject( "http://tempuri.org/","RetrivehighlightedNews" );
    request.addProperty( "IdUser", IdUser );
    request.addProperty( "PageNumber", PageNumber );
    request.addProperty( "NewsForPage", NewsForPage );

    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";
    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/RetrivehighlightedNews" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/RetrivehighlightedNews" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/RetrivehighlightedNews" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/RetrivehighlightedNews" , envelope );
            }
        }
        // Faults are thrown into the catch so that one code path reports them and yields null.
        if (envelope.bodyIn instanceof org.ksoap2.SoapFault)
            throw new Exception(((org.ksoap2.SoapFault) envelope.bodyIn).faultstring);
        return envelope.bodyIn;
    } catch (Exception e) {
        if (eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(e);
        e.printStackTrace();
    }
    return null;
}



/**
 * Refuses to start without eventHandler, then delegates with a null header list; Automatismo is
 * passed through untouched.
 */
public void RetriveTitleshighlightedNewsAsync( final int IdUser
										,final int PageNumber
										,final int NewsForPage
										,final String Automatismo) throws Exception{
    if ( eventHandler != null){
        RetriveTitleshighlightedNewsAsync( IdUser, PageNumber, NewsForPage, Automatismo, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }

}

/**
 * Background form; Finished receives the title list, which is never null.
 */
public void RetriveTitleshighlightedNewsAsync( final int IdUser
										,final int PageNumber
										,final int NewsForPage
										,final String Automatismo
										,final List<HeaderProperty> headers) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }
            @Override
            protected Object doInBackground(Void... voids){
               return(  RetriveTitleshighlightedNews ( IdUser, PageNumber, NewsForPage, Automatismo, headers)  );
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Object result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "RetriveTitleshighlightedNews", result);

            }

        }.execute();
}


/**
 * Header-less synchronous form; the list is discarded.
 */
public void RetriveTitleshighlightedNews (final int IdUser 
										,final int PageNumber
										,final int NewsForPage
										,final String Automatismo) {
	RetriveTitleshighlightedNews(IdUser,PageNumber,NewsForPage,Automatismo,null);
}


/**
 * Calls the RetriveTitleshighlightedNewsAutomatismo operation with the page parameters and the
 * Automatismo string and returns the parsed titles with highlight words. On a SOAP fault it also
 * replaces the controller's automatismi list with an empty one.
 */
public Object RetriveTitleshighlightedNews (final int IdUser 
										,final int PageNumber
										,final int NewsForPage
										,final String Automatismo 
										,List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    // The operation name carries an Automatismo suffix that the method name lacks; the SOAPAction
    // strings below use the same suffixed name.
    SoapObject request = new SoapObject( "http://tempuri.org/","RetriveTitleshighlightedNewsAutomatismo" );
    request.addProperty( "IdUser", IdUser );
    request.addProperty( "PageNumber", PageNumber );
    request.addProperty( "NewsForPage", NewsForPage );
    request.addProperty( "Automatismo", Automatismo );

    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";
    List<Notizia> listaNotizie = new ArrayList<Notizia>();
    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/RetriveTitleshighlightedNewsAutomatismo" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/RetriveTitleshighlightedNewsAutomatismo" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/RetriveTitleshighlightedNewsAutomatismo" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/RetriveTitleshighlightedNewsAutomatismo" , envelope );
            }
        }

        Object bodyIn = envelope.bodyIn;
        if (bodyIn instanceof org.ksoap2.SoapFault)
        {
            org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
            Exception ex = new Exception(fault.faultstring);
            // The controller's list is reset only when a handler is present; with no handler a
            // fault leaves that list as it was.
            if ( eventHandler != null) {
                eventHandler.Wsdl2CodeFinishedWithException(ex);
                OrazioController.getIstance().setListaAutomatismi(new ArrayList<Notizia>());
            }
        }
        else
        {
            SoapObject soapResponse =(SoapObject) bodyIn;
            /*['SOAP-ENV:Envelope']['SOAP-ENV:Body']['RetriveTitleshighlightedNewsAutomatismoResponse']['RetriveTitleshighlightedNewsAutomatismoResult']
            ['diffgr:diffgram']['NewDataSet']['OUTPUT']['Table']*/
            if(soapResponse.getPropertyCount()>0){
                SoapObject soapResult = (SoapObject) soapResponse.getProperty(0);
                SoapObject diffgram =  (SoapObject) soapResult.getProperty(1);
                SoapObject newDataSet =  (SoapObject) diffgram.getProperty(0);
                
                for(int i = 0; i < newDataSet.getPropertyCount();i++)
                {
                	 Notizia noti = new Notizia();
                     SoapObject objNoti =  (SoapObject) newDataSet.getProperty(i);
                     noti.setIdNews(objNoti.getProperty("IdNews").toString());
                     noti.setTitolo(objNoti.getProperty("Titolo").toString());
                     noti.setCodCategoria(objNoti.getProperty("CodCategoria").toString());
                     noti.setDataOra(objNoti.getProperty("DataOra").toString());
                     noti.setCodFonte(objNoti.getProperty("CodFonte").toString());
                     List<String> evidenze = estraiParole(objNoti.getProperty("Titolo").toString());
                     if(evidenze.size()!=0)
                         noti.setEvidenzia(evidenze);
                     listaNotizie.add(noti);
                }
            }
        }

    } catch (Exception e) {
       if(listaNotizie == null)
       {
    	   listaNotizie = new ArrayList<Notizia>();
    	   
       }
    	if (eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(e);
        e.printStackTrace();
    }

    // Returns the list in every case, empty after a fault or an early failure.
    return listaNotizie;
}

      
/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void RetriveTitleshighlightedNewsFromIdAsync( final int IdUser
										,final int FromId
										,final int NewsForPage ) throws Exception{
    if ( eventHandler != null){
        RetriveTitleshighlightedNewsFromIdAsync( IdUser, FromId, NewsForPage, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }

}

/**
 * Background form; Finished receives the title list, which is never null.
 */
public void RetriveTitleshighlightedNewsFromIdAsync( final int IdUser
										,final int FromId
										,final int NewsForPage
										,final List<HeaderProperty> headers ) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            @Override
            protected Object doInBackground(Void... voids){
               return(  RetriveTitleshighlightedNewsFromId ( IdUser, FromId, NewsForPage, headers )  );
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Object result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "RetriveTitleshighlightedNewsFromId", result);
            }

        }.execute();
}


/**
 * Header-less synchronous form; the list is discarded.
 */
public void RetriveTitleshighlightedNewsFromId (final int IdUser
										,final int FromId
										,final int NewsForPage ) {
	RetriveTitleshighlightedNewsFromId( IdUser, FromId, NewsForPage, null );
}


/**
 * Works like RetriveTitlesNewsFromId but against the RetriveTitleshighlightedNewsFromId operation:
 * titles from FromId for IdUser, parsed into Notizia with highlight words, and an empty or partial
 * list on failure.
 */
public Object  RetriveTitleshighlightedNewsFromId (final int IdUser
												,final int FromId
												,final int NewsForPage 
												,List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    SoapObject request = new SoapObject( "http://tempuri.org/","RetriveTitleshighlightedNewsFromId" );
    request.addProperty( "IdUser", IdUser );
    request.addProperty( "FromId", FromId );
    request.addProperty( "NewsForPage", NewsForPage );
    List<Notizia> listaNotizie = new ArrayList<Notizia>();
    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";

    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/RetriveTitleshighlightedNewsFromId" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/RetriveTitleshighlightedNewsFromId" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/RetriveTitleshighlightedNewsFromId" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/RetriveTitleshighlightedNewsFromId" , envelope );
            }
        }

        Object bodyIn = envelope.bodyIn;
        if (bodyIn instanceof org.ksoap2.SoapFault)
        {
            org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
            Exception ex = new Exception(fault.faultstring);
            if ( eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(ex);
        }
        else
        {
        	SoapObject soapResponse =(SoapObject) bodyIn;	
        
            /*['SOAP-ENV:Envelope']['SOAP-ENV:Body']['RetriveTitleshighlightedNewsFromIdResponse']
            ['RetriveTitleshighlightedNewsFromIdResult']['diffgr:diffgram']['NewDataSet']['OUTPUT']['Table']*/
            if(soapResponse.getPropertyCount()>0){
                SoapObject soapResult = (SoapObject) soapResponse.getProperty(0);
                SoapObject diffgram =  (SoapObject) soapResult.getProperty(1);
                SoapObject newDataSet =  (SoapObject) diffgram.getProperty(0);	                	
                for(int i = 0; i < newDataSet.getPropertyCount();i++)
                {
                    Notizia noti = new Notizia();
                    SoapObject objNoti =  (SoapObject) newDataSet.getProperty(i);
                    noti.setIdNews(objNoti.getProperty("IdNews").toString());
                    noti.setTitolo(objNoti.getProperty("Titolo").toString());
                    noti.setCodCategoria(objNoti.getProperty("CodCategoria").toString());
                    noti.setDataOra(objNoti.getProperty("DataOra").toString());
                    noti.setCodFonte(objNoti.getProperty("CodFonte").toString());
                    List<String> evidenze = estraiParole(objNoti.getProperty("Titolo").toString());
                    if(evidenze.size()!=0)
                        noti.setEvidenzia(evidenze);
                    listaNotizie.add(noti);
                }
            }
        }
    } catch (Exception e) {
        if (eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(e);
        e.printStackTrace();
    }
    return listaNotizie;
}


/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void RetriveFilteredNewsAsync( final int IdUser
										,final int PageNumber
										,final int NewsForPage
										,final String SearchWord
										,final String DateFrom
										,final String DateTo ) throws Exception{
    if ( eventHandler != null){
        RetriveFilteredNewsAsync( IdUser, PageNumber, NewsForPage, SearchWord, DateFrom, DateTo, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }

}

/**
 * Background form; Finished receives the raw SoapObject and is skipped when the call returned
 * null.
 */
public void RetriveFilteredNewsAsync( final int IdUser
										,final int PageNumber
										,final int NewsForPage
										,final String SearchWord
										,final String DateFrom
										,final String DateTo
										,final List<HeaderProperty> headers ) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            @Override
            protected Object doInBackground(Void... voids){
            	return(  RetriveFilteredNews ( IdUser, PageNumber, NewsForPage, SearchWord, DateFrom, DateTo, headers ) );
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Object result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "RetriveFilteredNews", result);

            }

        }.execute();
}


/**
 * Header-less synchronous form; the response is discarded.
 */
public void RetriveFilteredNews (final int IdUser
										,final int PageNumber
										,final int NewsForPage
										,final String SearchWord
										,final String DateFrom
										,final String DateTo ) {
	RetriveFilteredNews ( IdUser, PageNumber, NewsForPage, SearchWord, DateFrom, DateTo, null );
}


/**
 * Search by word and date range that returns the raw response, as RetriveNews does. DateFrom and
 * DateTo are sent as the strings given, with no format check in this class, and null is returned
 * on a fault or failure.
 */
public Object RetriveFilteredNews (final int IdUser
										,final int PageNumber
										,final int NewsForPage
										,final String SearchWord
										,final String DateFrom
										,final String DateTo 
										,List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    SoapObject request = new SoapObject( "http://tempuri.org/","RetriveFilteredNews" );
    request.addProperty( "IdUser", IdUser );
    request.addProperty( "PageNumber", PageNumber );
    request.addProperty( "NewsForPage", NewsForPage );
    request.addProperty( "SearchWord", SearchWord );
    request.addProperty( "DateFrom", DateFrom );
    request.addProperty( "DateTo", DateTo );

    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";
    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/RetriveFilteredNews" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/RetriveFilteredNews" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/RetriveFilteredNews" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/RetriveFilteredNews" , envelope );
            }
        }
        // A fault is rethrown so that the catch reports it and null is returned.
        if (envelope.bodyIn instanceof org.ksoap2.SoapFault)
            throw new Exception(((org.ksoap2.SoapFault) envelope.bodyIn).faultstring);
        return envelope.bodyIn;
    } catch (Exception e) {
        if (eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(e);
        e.printStackTrace();
    }
    return null;
}


/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void RetriveTitlesFilteredNewsAsync( final int IdUser
										,final int PageNumber
										,final int NewsForPage
										,final String SearchWord
										,final String DateFrom
										,final String DateTo ) throws Exception{
    if ( eventHandler != null){
        RetriveTitlesFilteredNewsAsync( IdUser, PageNumber, NewsForPage, SearchWord, DateFrom, DateTo, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }


}

/**
 * Background form; Finished receives the title list, which is never null.
 */
public void RetriveTitlesFilteredNewsAsync( final int IdUser
										,final int PageNumber
										,final int NewsForPage
										,final String SearchWord
										,final String DateFrom
										,final String DateTo
										,final List<HeaderProperty> headers ) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }


            @Override
            protected Object doInBackground(Void... voids){
               return(RetriveTitlesFilteredNews ( IdUser, PageNumber, NewsForPage, SearchWord, DateFrom, DateTo, headers )  );
            }

            @SuppressWarnings("unchecked")	
            @Override
            protected void onPostExecute( Object result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "RetriveTitlesFilteredNews", result);
            }

        }.execute();
}

/**
 * Header-less synchronous form; the list is discarded.
 */
public void RetriveTitlesFilteredNews (final int IdUser
										,final int PageNumber
										,final int NewsForPage
										,final String SearchWord
										,final String DateFrom
										,final String DateTo ) {
	
	RetriveTitlesFilteredNews ( IdUser, PageNumber, NewsForPage, SearchWord, DateFrom, DateTo, null );
}


/**
 * Search by word and date range parsed into Notizia titles. Besides returning the list, it stores
 * the total number of matches in the controller through setTotalCountLastSearch, which is updated
 * only when the first row can be read.
 */
public Object RetriveTitlesFilteredNews (final int IdUser
										,final int PageNumber
										,final int NewsForPage
										,final String SearchWord
										,final String DateFrom
										,final String DateTo 
										,List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    SoapObject request = new SoapObject( "http://tempuri.org/","RetriveTitlesFilteredNews" );
    request.addProperty( "IdUser", IdUser );
    request.addProperty( "PageNumber", PageNumber );
    request.addProperty( "NewsForPage", NewsForPage );
    request.addProperty( "SearchWord", SearchWord );
    request.addProperty( "DateFrom", DateFrom );
    request.addProperty( "DateTo", DateTo );

    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";
    // Created before the try, so a fault or a failure still returns a list, empty or partly
    // filled.
    List<Notizia> listaNotizie = new ArrayList<Notizia>();
    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/RetriveTitlesFilteredNews" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/RetriveTitlesFilteredNews" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/RetriveTitlesFilteredNews" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/RetriveTitlesFilteredNews" , envelope );
            }
        }
        Object bodyIn = envelope.bodyIn;
        if (bodyIn instanceof org.ksoap2.SoapFault)
        {
            org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
            Exception ex = new Exception(fault.faultstring);
            if ( eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(ex);
        }
        else
        {
            SoapObject soapResponse =(SoapObject) bodyIn;	
            /*['SOAP-ENV:Envelope']['SOAP-ENV:Body']['RetriveTitlesFilteredNewsResponse']
            ['RetriveTitlesFilteredNewsResult']['diffgr:diffgram']['NewDataSet']['OUTPUT']['Table']*/
            if(soapResponse.getPropertyCount()>0){
                SoapObject soapResult = (SoapObject) soapResponse.getProperty(0);
                SoapObject diffgram =  (SoapObject) soapResult.getProperty(1);
                SoapObject newDataSet =  (SoapObject) diffgram.getProperty(0);
                // the first row holds the total count of the search
                SoapObject objType = (SoapObject) newDataSet.getProperty(0);
                // TotalNews must be integer text; otherwise parseInt throws, the stored count
                // stays as it was, and the list is returned empty.
                String id = objType.getProperty("TotalNews").toString();
                OrazioController.getIstance().setTotalCountLastSearch(Integer.parseInt(id));
                // Starting at 1 skips the count row, so a data set with N children yields N-1
                // titles; eleven children give one count row and ten news.
                for(int i = 1; i < newDataSet.getPropertyCount();i++)
                {            	
	                Notizia noti = new Notizia();
	                SoapObject objNoti =  (SoapObject) newDataSet.getProperty(i);
	                noti.setIdNews(objNoti.getProperty("IdNews").toString());
	                noti.setTitolo(objNoti.getProperty("Titolo").toString());
	                noti.setCodCategoria(objNoti.getProperty("CodCategoria").toString());
	                noti.setDataOra(objNoti.getProperty("DataOra").toString());
	                noti.setCodFonte(objNoti.getProperty("CodFonte").toString());
                    // These titles are not scanned by estraiParole, so their highlight list is
                    // never set here.
                    listaNotizie.add(noti);
                }
            }
        }
    } catch (Exception e) {
        if (eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(e);
        e.printStackTrace();
    }
    return listaNotizie;
}

// collects the words enclosed in leading <...> markers of a title
public List<String> estraiParole(String s){


        // The title is scanned by index. Leading spaces are skipped, and then each block of the
        // form <word>, with any spaces after it, contributes word; scanning stops at the first
        // character after those spaces that is not '<'. For "  <ab> <cd> rest" the result is [ab,
        // cd], and for "rest <ab>" it is empty because the first non-space character is not '<'.
        char[] listaTestoChar = s.toCharArray();
        List<String> paroleEvidenziate = new ArrayList<String>();
        List<Character> listaTesto = new ArrayList<Character>();
        int i;
        for(i =0; i < listaTestoChar.length && listaTestoChar[i]==' ';i++){
            listaTesto.add(listaTestoChar[i]);
        }
        // Each round starts on a '<', and the inner loop moves i forward collecting characters up
        // to the next '>'.
        while(i < listaTestoChar.length && listaTestoChar[i]=='<' ){
            listaTesto.add(listaTestoChar[i]);
            List<Character> lista = new ArrayList<Character>();
            for(i++; i < listaTestoChar.length && listaTestoChar[i]!='>';i++){
                lista.add(listaTestoChar[i]);
                listaTesto.add(listaTestoChar[i]);
            }
            // A block left open, as in "<ab rest", runs to the end of the string and is dropped;
            // complete blocks found before it are kept.
            if(i >= listaTestoChar.length)
                break;
            listaTesto.add(listaTestoChar[i]);
            paroleEvidenziate.add(getStringRepresentation(lista));
            // Spaces after a closing '>' are skipped, so the next block may start right after
            // them.
            for(i++; i < listaTestoChar.length && listaTestoChar[i]==' ';i++){
                listaTesto.add(listaTestoChar[i]);
            }
        }
        // The rest of the title is walked, but nothing in it reaches the returned list.
        for(;i < listaTestoChar.length;i++){
            listaTesto.add(listaTestoChar[i]);
        }

        // An empty or blank title yields an empty list, never null, and an empty block <> adds an
        // empty string entry.
        return paroleEvidenziate;
    }

    /**
     * Joins the characters in list order into one String; the builder starts sized to the list
     * length.
     */
    String getStringRepresentation(List<Character> list)
    {
        StringBuilder builder = new StringBuilder(list.size());
        for(Character ch: list)
        {
            builder.append(ch);
        }
        return builder.toString();
    }




/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void RetriveAdvancedTitlesFilteredNewsAsync( final int IdUser
		,final int PageNumber
		,final int NewsForPage
		,final String SearchWord
		,final String DateFrom
		,final String DateTo
		,final String CodFontiSelection ) throws Exception{
if ( eventHandler != null){
    RetriveAdvancedTitlesFilteredNewsAsync( IdUser, PageNumber, NewsForPage, SearchWord, DateFrom, DateTo, CodFontiSelection, null );
}else{
    throw new Exception("Async Methods Requires IWsdl2CodeEvents");
}


}

/**
 * Background form; Finished receives the title list, which is never null.
 */
public void RetriveAdvancedTitlesFilteredNewsAsync( final int IdUser
		,final int PageNumber
		,final int NewsForPage
		,final String SearchWord
		,final String DateFrom
		,final String DateTo
		,final String CodFontiSelection
		,final List<HeaderProperty> headers ) throws Exception{
    new AsyncTask<Void, Void, Object>() {
        @Override
        protected void onPreExecute() {
        	eventHandler.Wsdl2CodeStartedRequest();
        }


        @Override
        protected Object doInBackground(Void... voids){
           return(RetriveAdvancedTitlesFilteredNews ( IdUser, PageNumber, NewsForPage, SearchWord, DateFrom, DateTo, CodFontiSelection, headers )  );
        }

        @SuppressWarnings("unchecked")	
        @Override
        protected void onPostExecute( Object result)
        {
            eventHandler.Wsdl2CodeEndedRequest();
            if ( result != null)
                eventHandler.Wsdl2CodeFinished( "RetriveAdvancedTitlesFilteredNews", result);
        }

    }.execute();
}

/**
 * Header-less synchronous form; the list is discarded.
 */
public void RetriveAdvancedTitlesFilteredNews (final int IdUser
		,final int PageNumber
		,final int NewsForPage
		,final String SearchWord
		,final String DateFrom
		,final String DateTo 
		,final String CodFontiSelection ) {

RetriveAdvancedTitlesFilteredNews ( IdUser, PageNumber, NewsForPage, SearchWord, DateFrom, DateTo, CodFontiSelection, null );
}


/**
 * Advanced search: like RetriveTitlesFilteredNews, but sent to the
 * RetriveAdvancedTitlesFilteredNewsCategory operation with the source codes and the controller's
 * category selection as extra filters. It stores the total count in the controller and returns
 * titles without highlight words.
 */
public Object RetriveAdvancedTitlesFilteredNews (final int IdUser
		,final int PageNumber
		,final int NewsForPage
		,final String SearchWord
		,final String DateFrom
		,final String DateTo
		,final String CodFontiSelection
		,List<HeaderProperty> headers) {

SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
    SoapEnvelope.VER11);
envelope.implicitTypes = true;
envelope.dotNet = true;

SoapObject request = new SoapObject( "http://tempuri.org/","RetriveAdvancedTitlesFilteredNewsCategory" );
request.addProperty( "IdUser", IdUser );
request.addProperty( "PageNumber", PageNumber );
request.addProperty( "NewsForPage", NewsForPage );
request.addProperty( "SearchWord", SearchWord );
request.addProperty( "DateFrom", DateFrom );
request.addProperty( "DateTo", DateTo ); 
// A null source selection is sent as an empty string, so the parameter is always present in the
// request.
request.addProperty( "CodFontiSelection", CodFontiSelection == null?"":CodFontiSelection ); 

OrazioController controller = OrazioController.getIstance();
// As with CategoriaCorrente, a null selection is replaced by an empty string inside the shared
// controller before it is sent.
if(controller.getSelezioneCategorie() == null)
	controller.setSelezioneCategorie("");

request.addProperty( "CategorySelection",controller.getSelezioneCategorie() ); 

envelope.setOutputSoapObject( request );

HttpTransportSE androidHttpTransport ;
KeepAliveHttpsTransportSE andoridHttpsTransports;
String serviceURL="";
List<Notizia> listaNotizie = new ArrayList<Notizia>();
try
{
    if(OrazioController.security) {
        serviceURL = url;
        serviceURL = serviceURL.replace("http://", "https://");
        serviceURL = serviceURL.replace("https://", "");
        String host = serviceURL.substring(0, serviceURL.indexOf('/'));
        serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
        allowAllSSL();
        andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
        if ( headers != null)
        {
            andoridHttpsTransports.call( "http://tempuri.org/RetriveAdvancedTitlesFilteredNewsCategory" , envelope ,headers);
        }else{
            andoridHttpsTransports.call( "http://tempuri.org/RetriveAdvancedTitlesFilteredNewsCategory" , envelope );
        }
    }else{
        androidHttpTransport = new HttpTransportSE( url, timeOut );
        if ( headers != null)
        {
            androidHttpTransport.call( "http://tempuri.org/RetriveAdvancedTitlesFilteredNewsCategory" , envelope ,headers);
        }else{
            androidHttpTransport.call( "http://tempuri.org/RetriveAdvancedTitlesFilteredNewsCategory" , envelope );
        }
    }
    Object bodyIn = envelope.bodyIn;
    if (bodyIn instanceof org.ksoap2.SoapFault)
    {
        org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
        Exception ex = new Exception(fault.faultstring);
        if ( eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(ex);
    }
    else
    {
        SoapObject soapResponse =(SoapObject) bodyIn;	
        /*['SOAP-ENV:Envelope']['SOAP-ENV:Body']['RetriveAdvancedTitlesFilteredNewsCategoryResponse']
        ['RetriveAdvancedTitlesFilteredNewsCategoryResult']['diffgr:diffgram']['NewDataSet']['OUTPUT']['Table']*/
        if(soapResponse.getPropertyCount()>0){
            SoapObject soapResult = (SoapObject) soapResponse.getProperty(0);
            SoapObject diffgram =  (SoapObject) soapResult.getProperty(1);
            SoapObject newDataSet =  (SoapObject) diffgram.getProperty(0);
            // the first row holds the total count of the search
            SoapObject objType = (SoapObject) newDataSet.getProperty(0);
            String id = objType.getProperty("TotalNews").toString();
            // The first row must hold TotalNews and the news rows follow from index 1; a
            // non-numeric total throws before any title is added.
            OrazioController.getIstance().setTotalCountLastSearch(Integer.parseInt(id));
            for(int i = 1; i < newDataSet.getPropertyCount();i++)
            {            	
                Notizia noti = new Notizia();
                SoapObject objNoti =  (SoapObject) newDataSet.getProperty(i);
                noti.setIdNews(objNoti.getProperty("IdNews").toString());
                noti.setTitolo(objNoti.getProperty("Titolo").toString());
                noti.setCodCategoria(objNoti.getProperty("CodCategoria").toString());
                noti.setDataOra(objNoti.getProperty("DataOra").toString());
                noti.setCodFonte(objNoti.getProperty("CodFonte").toString());
                listaNotizie.add(noti);
            }
        }
    }
} catch (Exception e) {
    if (eventHandler != null)
        eventHandler.Wsdl2CodeFinishedWithException(e);
    e.printStackTrace();
}
return listaNotizie;
}


/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void RetriveFontiUtenteAsync( final int IdUser) throws Exception{
    if ( eventHandler != null){
        RetriveFontiUtenteAsync( IdUser, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }

}

/**
 * Background form; Finished is skipped only after a transport failure, which makes
 * RetriveFontiUtente return null.
 */
public void RetriveFontiUtenteAsync( final int IdUser, final List<HeaderProperty> headers) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }
            @Override
            protected Object doInBackground(Void... voids){
            	return(RetriveFontiUtente (IdUser,headers));
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Object result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "RetriveFontiUtente", result);
            }

        }.execute();
}

/**
 * Header-less synchronous form; the list is discarded.
 */
public void RetriveFontiUtente (final int IdUser) {

    RetriveFontiUtente(IdUser, null);
}


/**
 * Fetches the sources set up for IdUser and maps each row to a Fonte with a generated id, code,
 * description and type. Returns null when the request itself fails, and an empty list on a SOAP
 * fault or when no rows come back; parsing happens outside the try, so its exceptions reach the
 * caller.
 */
public List<Fonte> RetriveFontiUtente (final int IdUser, List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    SoapObject request = new SoapObject( "http://tempuri.org/","RetriveFontiUtente" );
    request.addProperty( "IdUser", IdUser );
    
    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";
    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/RetriveFontiUtente" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/RetriveFontiUtente" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/RetriveFontiUtente" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/RetriveFontiUtente" , envelope );
            }
        }
    } catch (Exception e) {
        if (eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(e);
        e.printStackTrace();
        // Only transport errors end here; everything below runs after the try.
        return null;
    }

    List<Fonte> response1 = new ArrayList<Fonte>();
    Object bodyIn = envelope.bodyIn;
    if (bodyIn instanceof org.ksoap2.SoapFault)
    {
        org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
        Exception ex = new Exception(fault.faultstring);
        if ( eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(ex);
    }
    else
    {
        SoapObject soapResponse =(SoapObject) bodyIn;
       
        
        
        OrazioController controller = OrazioController.getIstance();
        /*
['SOAP-ENV:Envelope']['SOAP-ENV:Body']['RetriveFontiUtenteResponse']['RetriveFontiUtenteResult']['diffgr:diffgram']
               ['NewDataSet']['OUTPUT']['Table']
         */
        if(soapResponse.getPropertyCount()>0){
        SoapObject soapResult = (SoapObject) soapResponse.getProperty(0);
        SoapObject diffgram =  (SoapObject) soapResult.getProperty(1);
        SoapObject newDataSet =  (SoapObject) diffgram.getProperty(0);
        // Ids are local sequence numbers starting at 1 in row order, not values from the service:
        // three rows get ids 1, 2 and 3.
        long id=1;
        for(int i = 0; i < newDataSet.getPropertyCount();i++ )
        {
            Fonte fonte = new Fonte();
             SoapObject Dett =  (SoapObject) newDataSet.getProperty(i);
            fonte.setId(id);
            id++;
            fonte.setCodice(Dett.getProperty("Codice").toString());
            String descrizione= Dett.getProperty("Descrizione").toString();
            // Three descriptions are replaced with display texts: Audio becomes Solo Audio, Video
            // becomes Solo Video and Rassegna Stampa becomes Solo Rassegna Stampa. The match is
            // exact and case-sensitive, and any other text is kept as received.
            if(descrizione.equals("Audio")){
            	fonte.setDescrizione("Solo Audio");
            }else if(descrizione.equals("Video")){
            	fonte.setDescrizione("Solo Video");
            }else if(descrizione.equals("Rassegna Stampa")){
            	fonte.setDescrizione("Solo Rassegna Stampa");
            }else{
            	fonte.setDescrizione(Dett.getProperty("Descrizione").toString());
            }            
            // setSection(false) is applied to every Fonte built here.
            fonte.setSection(false);
            fonte.setTipologia(Dett.getProperty("Tipologia").toString());
            response1.add(fonte);
        }
        }
        
   }
    return response1;
}

/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void RetriveLanciAsync( final String UserID,final String IDNews) throws Exception{
    if ( eventHandler != null){
        RetriveLanciAsync( UserID, IDNews, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }
}

/**
 * Background form; Finished receives the title list, which is never null.
 */
public void RetriveLanciAsync( final String UserID,final String IDNews, final List<HeaderProperty> headers) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }
            @Override
            protected Object doInBackground(Void... voids){
               return(  RetriveLanci ( UserID, IDNews, headers)  );
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Object result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "RetriveLanci", result);
            }

        }.execute();
}


/**
 * Header-less synchronous form; the list is discarded.
 */
public void RetriveLanci (final String UserID
			,final String IDNews) {
	RetriveLanci(UserID,IDNews,null);
}


/**
 * Calls the RetriveLanci operation for news IDNews and user UserID, both sent as strings, and
 * parses the rows into Notizia titles with highlight words; the list comes back empty or partial
 * on a fault or failure.
 */
public Object RetriveLanci (final String UserID
									    ,final String IDNews
										 ,List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    SoapObject request = new SoapObject( "http://tempuri.org/","RetriveLanci" );
    request.addProperty( "UserID", UserID );
    request.addProperty( "IDNews", IDNews );

    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";
    List<Notizia> listaNotizie = new ArrayList<Notizia>();
    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/RetriveLanci" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/RetriveLanci" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/RetriveLanci" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/RetriveLanci" , envelope );
            }
        }

        Object bodyIn = envelope.bodyIn;
        if (bodyIn instanceof org.ksoap2.SoapFault)
        {
            org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
            Exception ex = new Exception(fault.faultstring);
            if ( eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(ex);
        }
        else
        {
            SoapObject soapResponse =(SoapObject) bodyIn;	
            /*['SOAP-ENV:Envelope']['SOAP-ENV:Body']['RetriveLanciResponse']
            ['RetriveLanciResult']['diffgr:diffgram']['NewDataSet']['OUTPUT']['Table']*/
            if(soapResponse.getPropertyCount()>0){
                SoapObject soapResult = (SoapObject) soapResponse.getProperty(0);
                SoapObject diffgram =  (SoapObject) soapResult.getProperty(1);
                SoapObject newDataSet =  (SoapObject) diffgram.getProperty(0);	                	
                for(int i = 0; i < newDataSet.getPropertyCount();i++)
                {
                    Notizia noti = new Notizia();
                    SoapObject objNoti =  (SoapObject) newDataSet.getProperty(i);
                    noti.setIdNews(objNoti.getProperty("IdNews").toString());
                    noti.setTitolo(objNoti.getProperty("Titolo").toString());
                    noti.setCodCategoria(objNoti.getProperty("CodCategoria").toString());
                    noti.setDataOra(objNoti.getProperty("DataOra").toString());
                    noti.setCodFonte(objNoti.getProperty("CodFonte").toString());
                    List<String> evidenze = estraiParole(objNoti.getProperty("Titolo").toString());
                    if(evidenze.size()!=0)
                        noti.setEvidenzia(evidenze);
                    listaNotizie.add(noti);
                }
            }
        }
    } catch (Exception e) {
        if (eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(e);
        e.printStackTrace();
    }
    return listaNotizie;
}

/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void GetMailListAsync( final String userID) throws Exception{
    if ( eventHandler != null){
        GetMailListAsync( userID, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }
}

/**
 * Background form; Finished receives the list of IndirizzoMail, which is never null.
 */
public void GetMailListAsync( final String userID, final List<HeaderProperty> headers) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }
            @Override
            protected Object doInBackground(Void... voids){
               return(  GetMailList ( userID, headers)  );
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Object result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "GetMailList", result);
            }

        }.execute();
}


/**
 * Header-less synchronous form; cliente is the user id sent as idutente, and the list is
 * discarded.
 */
public void GetMailList (final String cliente) {
	GetMailList(cliente,null);
}


/**
 * Calls the GetListeEmail operation for user cliente and maps each returned entry to an
 * IndirizzoMail with description, id, client id and addresses. It returns an empty or partial list
 * when the call faults or fails.
 */
public Object GetMailList (final String cliente
									   ,List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    SoapObject request = new SoapObject( "http://tempuri.org/","GetListeEmail" );
    request.addProperty( "idutente", cliente );
    

    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";
    List<IndirizzoMail> listaMail = new ArrayList<IndirizzoMail>();
    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/GetListeEmail" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/GetListeEmail" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/GetListeEmail" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/GetListeEmail" , envelope );
            }
        }

        Object bodyIn = envelope.bodyIn;
        if (bodyIn instanceof org.ksoap2.SoapFault)
        {
            org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
            Exception ex = new Exception(fault.faultstring);
            if ( eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(ex);
        }
        else
        {
        	SoapObject soapResponse =(SoapObject) bodyIn;	
                        
            if(soapResponse.getPropertyCount()>0){
                // Entries are read straight from the children of the first response property.
                // There is no diffgram level here, unlike the data set replies of the other
                // operations.
                SoapObject soapResult = (SoapObject) soapResponse.getProperty(0);
                for(int i = 0; i < soapResult.getPropertyCount();i++)
                {
                	IndirizzoMail mail = new IndirizzoMail();
	                SoapObject objMail =  (SoapObject) soapResult.getProperty(i);
                	// Each entry must carry descrizione, id, id_cliente and indirizzi_mail, all in
                	// lowercase, and every value is kept as text.
                	mail.setDescrizione(objMail.getProperty("descrizione").toString());
                	mail.setId(objMail.getProperty("id").toString());
                	mail.setId_cliente(objMail.getProperty("id_cliente").toString());
                	mail.setIndirizzi_mail(objMail.getProperty("indirizzi_mail").toString());
                	listaMail.add(mail);
                }
            }
        }
    } catch (Exception e) {
        if (eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(e);
        e.printStackTrace();
    }
    return listaMail;
}


/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void InvioMultiploAsync(String Token
					, String mittente
					, String listaTo
					, String listaCC
					, String listaCCN
					, String Oggetto
					, String TestoMail
					, String listaIdnews
					, String idutente	
					) throws Exception{
			    if ( eventHandler != null){
			        InvioMultiploAsync( Token, mittente, listaTo, listaCC, listaCCN, Oggetto,
			        		TestoMail, listaIdnews, idutente, null );
			    }else{
			        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
			    }
			}

/**
 * Background form; InvioMultiplo returns a non-null Integer on every path, so Finished is
 * delivered on every run.
 */
public void InvioMultiploAsync(final String Token
					, final String mittente
					, final String listaTo
					, final String listaCC
					, final String listaCCN
					, final String Oggetto
					, final String TestoMail
					, final String listaIdnews
					, final String idutente
					, final List<HeaderProperty> headers
					) throws Exception{
			        new AsyncTask<Void, Void, Object>() {
			            @Override
			            protected void onPreExecute() {
			                eventHandler.Wsdl2CodeStartedRequest();
			            }
			            @Override
			            protected Object doInBackground(Void... voids){
			               return(  InvioMultiplo (			                		  			                		  
			                		  Token,			                		  
			            			  mittente ,
			            			  listaTo 	,
			            			  listaCC 	 ,
			            			  listaCCN ,
			            			  Oggetto	 ,
			            			  TestoMail			 ,
			            			  listaIdnews ,
			            			  idutente	,
			            			 headers )  );
			            }
			            @SuppressWarnings("unchecked")
			            @Override
			            protected void onPostExecute( Object result)
			            {
			                eventHandler.Wsdl2CodeEndedRequest();
			                if ( result != null)
			                    eventHandler.Wsdl2CodeFinished( "InvioMultiplo", result);
			            }

			        }.execute();
			}


/**
 * Header-less synchronous form; the answer is discarded.
 */
public void InvioMultiplo (String Token
							,String mittente 
							,String listaTo 
							,String listaCC 
							,String listaCCN 
							,String Oggetto
							,String TestoMail
							,String listaIdnews
							,String idutente
							) {
	InvioMultiplo ( Token, mittente, listaTo , listaCC , listaCCN , Oggetto
          ,TestoMail,listaIdnews ,idutente, null );
}


/**
 * Sends one mail from mittente to the To, CC and CCN lists with subject, body, the list of news
 * ids and the user id. Returns the service's integer answer boxed as Object, and 1 whenever the
 * answer could not be obtained or read.
 */
public Object InvioMultiplo (String Token
									      ,String mittente 
									      ,String listaTo 
										  ,String listaCC 
									      ,String listaCCN 
									      ,String Oggetto
									      ,String TestoMail
									      ,String listaIdnews
									      ,String idutente
										  ,List<HeaderProperty> headers) {

SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
envelope.implicitTypes = true;
envelope.dotNet = true;

SoapObject request = new SoapObject( "http://tempuri.org/","InvioMultiplo" );
// a fixed token is sent; the Token argument is not used
request.addProperty( "Token", "U2UgdnVvaSBxdWFsY29zYSBjaGUgbm9uIGhhaSBtYWkgYXZ1dG8sIGRldmkgZmFyZSBxdWFsY29zYSBjaGUgbm9uIGhhaSBtYWkgZmF0dG8u" );
// The recipients, news ids and user id are sent as the single strings received, without splitting
// or checking.
request.addProperty( "mittente", mittente);
request.addProperty( "listaTo", listaTo);
request.addProperty( "listaCC", listaCC);
request.addProperty( "listaCCN", listaCCN);
request.addProperty( "Oggetto", Oggetto);
request.addProperty( "TestoMail", TestoMail);
request.addProperty( "listaIdnews", listaIdnews);
request.addProperty( "idutente", idutente);

envelope.setOutputSoapObject( request );

HttpTransportSE androidHttpTransport ;
KeepAliveHttpsTransportSE andoridHttpsTransports;
String serviceURL="";
// The default here is 1, unlike the -1 of ValidateUser, and it stays 1 after a fault, an
// unreadable answer or an exception.
Object response = 1;

try
{
    if(OrazioController.security) {
        serviceURL = url;
        serviceURL = serviceURL.replace("http://", "https://");
        serviceURL = serviceURL.replace("https://", "");
        String host = serviceURL.substring(0, serviceURL.indexOf('/'));
        serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
        allowAllSSL();
        andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
        if ( headers != null)
        {
            andoridHttpsTransports.call( "http://tempuri.org/InvioMultiplo" , envelope ,headers);
        }else{
            andoridHttpsTransports.call( "http://tempuri.org/InvioMultiplo" , envelope );
        }
    }else{
        androidHttpTransport = new HttpTransportSE( url, timeOut );
        if ( headers != null)
        {
            androidHttpTransport.call( "http://tempuri.org/InvioMultiplo" , envelope ,headers);
        }else{
            androidHttpTransport.call( "http://tempuri.org/InvioMultiplo" , envelope );
        }
    }

    Object bodyIn = envelope.bodyIn;
    if (bodyIn instanceof org.ksoap2.SoapFault)
    {
        org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
        Exception ex = new Exception(fault.faultstring);
        if ( eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(ex);
    }
    else
    {
        SoapObject soapResponse =(SoapObject) bodyIn;
        if(soapResponse.getPropertyCount()>0){
            Object soapResult = soapResponse.getProperty( 0 );
            if (soapResult != null && soapResult.getClass().equals(SoapPrimitive.class)){
                String result = soapResult.toString();
                if(result!=null){
                    // A non-numeric answer makes parseInt throw, and the catch leaves response at
                    // 1; a Number that is not an Integer fails the cast in the next branch the
                    // same way.
                    response = Integer.parseInt(result);
                }
            }else if (soapResult !=null && soapResult instanceof Number){
                response = (Integer) soapResult;
            }
        }
    }
}
catch (Exception exception){
    if ( eventHandler != null)
        eventHandler.Wsdl2CodeFinishedWithException(exception);
    exception.printStackTrace();
}
// Returned as Object, so callers get an Integer, not a primitive.
return response;
}



/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void RetriveTitlesNewsFromIdOlderAsync(final int IdUser, final int FromId,final int NewsForPage ) throws Exception{
    if ( eventHandler != null){
        RetriveTitlesNewsFromIdOlderAsync( IdUser, FromId, NewsForPage, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }

}

/**
 * Background form; Finished receives the title list, which is never null.
 */
public void RetriveTitlesNewsFromIdOlderAsync(final int IdUser, final int FromId,final int NewsForPage, final List<HeaderProperty> headers ) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }
            @Override
            protected Object doInBackground(Void... voids){
               return(  RetriveTitlesNewsFromIdOlder ( IdUser, FromId, NewsForPage, headers)  );
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Object result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "RetriveTitlesNewsFromIdOlder", result);
            }

        }.execute();
}


/**
 * Header-less synchronous form; the list is discarded.
 */
public void RetriveTitlesNewsFromIdOlder (final int IdUser
			,final int FromId	,final int NewsForPage ) {
	RetriveTitlesNewsFromIdOlder( IdUser, FromId, NewsForPage, null );
}


/**
 * Same request fields and parsing as RetriveTitlesNewsFromId, sent to the
 * RetriveTitlesNewsFromIdOlder operation; titles get highlight words, and the list comes back
 * empty or partial on failure.
 */
public Object  RetriveTitlesNewsFromIdOlder (final int IdUser
												,final int FromId
												,final int NewsForPage 
												,List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    SoapObject request = new SoapObject( "http://tempuri.org/","RetriveTitlesNewsFromIdOlder" );
    request.addProperty( "IdUser", IdUser );
    request.addProperty( "FromId", FromId );
    request.addProperty( "NewsForPage", NewsForPage );
    List<Notizia> listaNotizie = new ArrayList<Notizia>();
    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";

    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/RetriveTitlesNewsFromIdOlder" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/RetriveTitlesNewsFromIdOlder" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/RetriveTitlesNewsFromIdOlder" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/RetriveTitlesNewsFromIdOlder" , envelope );
            }
        }

        Object bodyIn = envelope.bodyIn;
        if (bodyIn instanceof org.ksoap2.SoapFault)
        {
            org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
            Exception ex = new Exception(fault.faultstring);
            if ( eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(ex);
        }
        else
        {
        	SoapObject soapResponse =(SoapObject) bodyIn;	
        
            if(soapResponse.getPropertyCount()>0){
                SoapObject soapResult = (SoapObject) soapResponse.getProperty(0);
                SoapObject diffgram =  (SoapObject) soapResult.getProperty(1);
                SoapObject newDataSet =  (SoapObject) diffgram.getProperty(0);	                	
                for(int i = 0; i < newDataSet.getPropertyCount();i++)
                {
                    Notizia noti = new Notizia();
                    SoapObject objNoti =  (SoapObject) newDataSet.getProperty(i);
                    noti.setIdNews(objNoti.getProperty("IdNews").toString());
                    noti.setTitolo(objNoti.getProperty("Titolo").toString());
                    noti.setCodCategoria(objNoti.getProperty("CodCategoria").toString());
                    noti.setDataOra(objNoti.getProperty("DataOra").toString());
                    noti.setCodFonte(objNoti.getProperty("CodFonte").toString());
                    List<String> evidenze = estraiParole(objNoti.getProperty("Titolo").toString());
                    if(evidenze.size()!=0)
                        noti.setEvidenzia(evidenze);
                    listaNotizie.add(noti);
                }
            }
        }
    } catch (Exception e) {
        if (eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(e);
        e.printStackTrace();
    }
    return listaNotizie;
}

/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void RetriveTitleshighlightedNewsFromIdOlderAsync( final int IdUser,final int FromId,final int NewsForPage ) throws Exception{
    if ( eventHandler != null){
        RetriveTitleshighlightedNewsFromIdOlderAsync( IdUser, FromId, NewsForPage, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }

}

/**
 * Background form; Finished receives the title list, which is never null.
 */
public void RetriveTitleshighlightedNewsFromIdOlderAsync( final int IdUser,final int FromId,final int NewsForPage, final List<HeaderProperty> headers ) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }
            @Override
            protected Object doInBackground(Void... voids){
               return(  RetriveTitleshighlightedNewsFromIdOlder ( IdUser, FromId, NewsForPage, headers)  );
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Object result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "RetriveTitleshighlightedNewsFromIdOlder", result);
            }

        }.execute();
}


/**
 * Header-less synchronous form; the list is discarded.
 */
public void RetriveTitleshighlightedNewsFromIdOlder (final int IdUser ,final int FromId,final int NewsForPage ) {
	RetriveTitleshighlightedNewsFromIdOlder( IdUser, FromId, NewsForPage, null );
}


/**
 * Same request fields and parsing as RetriveTitleshighlightedNewsFromId, sent to the
 * RetriveTitleshighlightedNewsFromIdOlder operation; an empty or partial list is returned on
 * failure.
 */
public Object  RetriveTitleshighlightedNewsFromIdOlder (final int IdUser
												,final int FromId
												,final int NewsForPage 
												,List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    SoapObject request = new SoapObject( "http://tempuri.org/","RetriveTitleshighlightedNewsFromIdOlder" );
    request.addProperty( "IdUser", IdUser );
    request.addProperty( "FromId", FromId );
    request.addProperty( "NewsForPage", NewsForPage );
    List<Notizia> listaNotizie = new ArrayList<Notizia>();
    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";

    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/RetriveTitleshighlightedNewsFromIdOlder" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/RetriveTitleshighlightedNewsFromIdOlder" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/RetriveTitleshighlightedNewsFromIdOlder" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/RetriveTitleshighlightedNewsFromIdOlder" , envelope );
            }
        }

        Object bodyIn = envelope.bodyIn;
        if (bodyIn instanceof org.ksoap2.SoapFault)
        {
            org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
            Exception ex = new Exception(fault.faultstring);
            if ( eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(ex);
        }
        else
        {
        	SoapObject soapResponse =(SoapObject) bodyIn;	
        
            if(soapResponse.getPropertyCount()>0){
                SoapObject soapResult = (SoapObject) soapResponse.getProperty(0);
                SoapObject diffgram =  (SoapObject) soapResult.getProperty(1);
                SoapObject newDataSet =  (SoapObject) diffgram.getProperty(0);	                	
                for(int i = 0; i < newDataSet.getPropertyCount();i++)
                {
                    Notizia noti = new Notizia();
                    SoapObject objNoti =  (SoapObject) newDataSet.getProperty(i);
                    noti.setIdNews(objNoti.getProperty("IdNews").toString());
                    noti.setTitolo(objNoti.getProperty("Titolo").toString());
                    noti.setCodCategoria(objNoti.getProperty("CodCategoria").toString());
                    noti.setDataOra(objNoti.getProperty("DataOra").toString());
                    noti.setCodFonte(objNoti.getProperty("CodFonte").toString());
                    List<String> evidenze = estraiParole(objNoti.getProperty("Titolo").toString());
                    if(evidenze.size()!=0)
                        noti.setEvidenzia(evidenze);
                    listaNotizie.add(noti);
                }
            }
        }
    } catch (Exception e) {
        if (eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(e);
        e.printStackTrace();
    }
    return listaNotizie;
}

/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void GetSezioniBBAsync(final String token) throws Exception{
    if ( eventHandler != null){
        GetSezioniBBAsync( token, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }

}

/**
 * Background form; Finished receives the list of section names, which is never null.
 */
public void GetSezioniBBAsync(final String token, final List<HeaderProperty> headers) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }
            @Override
            protected Object doInBackground(Void... voids){
               return(  GetSezioniBB ( token, headers)  );
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Object result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "GetSezioniBB", result);
            }

        }.execute();
}


/**
 * Header-less synchronous form; the list is discarded.
 */
public void GetSezioniBB (final String token) {
	GetSezioniBB( token, null );
}


/**
 * Fetches the section names with token sent unchanged and returns their Description values as
 * strings. The list is empty or partial on a fault or failure.
 */
public Object  GetSezioniBB (final String token
										,List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    SoapObject request = new SoapObject( "http://tempuri.org/","GetSezioniBB" );
    request.addProperty( "token", token );
    List<String> listaSezioni = new ArrayList<String>();
    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";

    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/GetSezioniBB" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/GetSezioniBB" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/GetSezioniBB" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/GetSezioniBB" , envelope );
            }
        }

        Object bodyIn = envelope.bodyIn;
        if (bodyIn instanceof org.ksoap2.SoapFault)
        {
            org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
            Exception ex = new Exception(fault.faultstring);
            if ( eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(ex);
        }
        else
        {
        	SoapObject soapResponse =(SoapObject) bodyIn;	
        
            /*['SOAP-ENV:Envelope']['SOAP-ENV:Body']['GetSezioniBBResponse']
            ['GetSezioniBBResult']['diffgr:diffgram']['NewDataSet']['OUTPUT']['Table']*/
            if(soapResponse.getPropertyCount()>0){
                SoapObject soapResult = (SoapObject) soapResponse.getProperty(0);
                SoapObject diffgram =  (SoapObject) soapResult.getProperty(1);
                SoapObject newDataSet =  (SoapObject) diffgram.getProperty(0);	                	
                for(int i = 0; i < newDataSet.getPropertyCount();i++)
                {   
                    SoapObject objSezioni =  (SoapObject) newDataSet.getProperty(i);
                    String descrizione = objSezioni.getProperty("Description").toString();
                    // Empty descriptions are dropped, so the list can be shorter than the number
                    // of rows.
                    if(descrizione!=null){
                    	if(!descrizione.equals(""))
                    		listaSezioni.add(descrizione);
                    }
                }
            }
        }
    } catch (Exception e) {
        if (eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(e);
        e.printStackTrace();
    }
    return listaSezioni;
}

/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void GetRassegnaAttivaAsync() throws Exception{
    if ( eventHandler != null){
        GetRassegnaAttivaAsync( null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }

}

/**
 * Background form; GetRassegnaAttiva returns a boxed Boolean on every path, so Finished is
 * delivered on every run.
 */
public void GetRassegnaAttivaAsync(final List<HeaderProperty> headers) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }
            @Override
            protected Object doInBackground(Void... voids){
               return(  GetRassegnaAttiva ( headers)  );
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Object result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "GetRassegnaAttiva", result);
            }

        }.execute();
}


/**
 * Header-less synchronous form; the answer is discarded.
 */
public void GetRassegnaAttiva () {
	GetRassegnaAttiva(null);
}


/**
 * Calls GetRassegnaAttiva with no parameters and reads the answer as a boolean, as AutomatismiDel
 * does. A fault, an empty response or any exception gives false. The return type is Object, but
 * the value is always a boxed Boolean.
 */
public Object  GetRassegnaAttiva (List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    // The request carries no properties; only the operation name identifies it.
    SoapObject request = new SoapObject( "http://tempuri.org/","GetRassegnaAttiva" );

    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";
    Object response = false;

    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/GetRassegnaAttiva" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/GetRassegnaAttiva" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/GetRassegnaAttiva" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/GetRassegnaAttiva" , envelope );
            }
        }

        Object bodyIn = envelope.bodyIn;
        if (bodyIn instanceof org.ksoap2.SoapFault)
        {
            org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
            Exception ex = new Exception(fault.faultstring);
            if ( eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(ex);
        }
        else
        {
            SoapObject soapResponse =(SoapObject) bodyIn;
            if(soapResponse.getPropertyCount()>0){
                Object soapResult = soapResponse.getProperty( 0 );
                if (soapResult != null && soapResult.getClass().equals(SoapPrimitive.class)){
                    String result = soapResult.toString();
                    if(result!=null){
                        response = Boolean.parseBoolean(result);
                    }
                }else if (soapResult !=null && soapResult instanceof Boolean){
                    response = soapResult;
                }
            }
        }
    }
    catch (Exception exception){
        if ( eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(exception);
        exception.printStackTrace();
    }
    // Unboxes and reboxes the Boolean held in response, starting from false.
    return (boolean)response;
}
/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void InviaNewsInRassegnaAsync(final String news,final String sezione,final String token) throws Exception{
    if ( eventHandler != null){
        InviaNewsInRassegnaAsync( news, sezione, token, null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }
}

/**
 * Background form; the answer is a boxed Boolean and is never null, so Finished is delivered on
 * every run.
 */
public void InviaNewsInRassegnaAsync(final String news,final String sezione,final String token, final List<HeaderProperty> headers) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }
            @Override
            protected Object doInBackground(Void... voids){
               return(  InviaNewsInRassegna ( news, sezione, token, headers)  );
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Object result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "InviaNewsInRassegna", result);
            }

        }.execute();
}


/**
 * Header-less synchronous form; the answer is discarded.
 */
public void InviaNewsInRassegna (final String news, final String sezione
										, final String token) {
	InviaNewsInRassegna(news,sezione,token,null);
}


/**
 * Submits news to section sezione through the InviaNewsInRassegna operation and returns true only
 * when the service answers true. A fault, an unreadable answer or an exception gives false.
 */
public Object InviaNewsInRassegna (final String news
									     ,final String sezione
									     ,final String token
										 ,List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    SoapObject request = new SoapObject( "http://tempuri.org/","InviaNewsInRassegna" );
    request.addProperty( "news", news );
    request.addProperty( "sezione", sezione );
    // a fixed value is sent instead of the token argument
    request.addProperty( "token", "$$$" );

    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";
    Object response = false;

    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/InviaNewsInRassegna" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/InviaNewsInRassegna" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/InviaNewsInRassegna" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/InviaNewsInRassegna" , envelope );
            }
        }

        Object bodyIn = envelope.bodyIn;
        if (bodyIn instanceof org.ksoap2.SoapFault)
        {
            org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
            Exception ex = new Exception(fault.faultstring);
            if ( eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(ex);
        }
        else
        {
            SoapObject soapResponse =(SoapObject) bodyIn;
            if(soapResponse.getPropertyCount()>0){
                Object soapResult = soapResponse.getProperty( 0 );
                if (soapResult != null && soapResult.getClass().equals(SoapPrimitive.class)){
                    String result = soapResult.toString();
                    if(result!=null){
                        response = Boolean.parseBoolean(result);
                    }
                }else if (soapResult !=null && soapResult instanceof Boolean){
                    response = soapResult;
                }
            }
        }
    }
    catch (Exception exception){
        if ( eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(exception);
        exception.printStackTrace();
    }
    // Returned as a boxed Boolean through the Object return type.
    return (boolean)response;
}

/**
 * Refuses to start without eventHandler, then delegates with a null header list.
 */
public void CategorieAsync() throws Exception{
    if ( eventHandler != null){
        CategorieAsync( null );
    }else{
        throw new Exception("Async Methods Requires IWsdl2CodeEvents");
    }
}

/**
 * Background form; Finished is skipped only when Categorie returns null after an exception.
 */
public void CategorieAsync(final List<HeaderProperty> headers) throws Exception{
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }
            @Override
            protected Object doInBackground(Void... voids){
               return(  Categorie ( headers)  );
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute( Object result)
            {
                eventHandler.Wsdl2CodeEndedRequest();
                if ( result != null)
                    eventHandler.Wsdl2CodeFinished( "Categorie", result);
            }

        }.execute();
}


/**
 * Header-less synchronous form; the list is discarded.
 */
public void Categorie () {
	Categorie(null);
}


/**
 * Calls the RetriveCategorie operation with no parameters and maps each row to a Categoria with
 * its code and description. Returns null when any exception is caught, and an empty list for a
 * fault, an empty response or an empty diffgram.
 */
public Object Categorie (List<HeaderProperty> headers) {

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = true;

    SoapObject request = new SoapObject( "http://tempuri.org/","RetriveCategorie" );
    

    envelope.setOutputSoapObject( request );

    HttpTransportSE androidHttpTransport ;
    KeepAliveHttpsTransportSE andoridHttpsTransports;
    String serviceURL="";
    List<Categoria> response1 = new ArrayList<Categoria>();
    try
    {
        if(OrazioController.security) {
            serviceURL = url;
            serviceURL = serviceURL.replace("http://", "https://");
            serviceURL = serviceURL.replace("https://", "");
            String host = serviceURL.substring(0, serviceURL.indexOf('/'));
            serviceURL = serviceURL.substring(serviceURL.indexOf('/'));
            allowAllSSL();
            andoridHttpsTransports = new KeepAliveHttpsTransportSE(host, 443, serviceURL,20000);
            if ( headers != null)
            {
                andoridHttpsTransports.call( "http://tempuri.org/RetriveCategorie" , envelope ,headers);
            }else{
                andoridHttpsTransports.call( "http://tempuri.org/RetriveCategorie" , envelope );
            }
        }else{
            androidHttpTransport = new HttpTransportSE( url, timeOut );
            if ( headers != null)
            {
                androidHttpTransport.call( "http://tempuri.org/RetriveCategorie" , envelope ,headers);
            }else{
                androidHttpTransport.call( "http://tempuri.org/RetriveCategorie" , envelope );
            }
        }

        Object bodyIn = envelope.bodyIn;
        if (bodyIn instanceof org.ksoap2.SoapFault)
        {
            org.ksoap2.SoapFault fault = ( org.ksoap2.SoapFault ) bodyIn;
            Exception ex = new Exception(fault.faultstring);
            if ( eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(ex);
        }
        else
        {
            SoapObject soapResponse =(SoapObject) bodyIn;
            OrazioController controller = OrazioController.getIstance();
            /*
        ['SOAP-ENV:Envelope']['SOAP-ENV:Body']['RetriveCategorieResponse']['RetriveCategorieResult']['diffgr:diffgram']
                          ['NewDataSet']['OUTPUT']['Table']
                     */
            if(soapResponse.getPropertyCount()>0){
                SoapObject soapResult = (SoapObject) soapResponse.getProperty(0);
                SoapObject diffgram =  (SoapObject) soapResult.getProperty(1);
                // An empty diffgram means no categories, and the list stays empty instead of
                // reading a child that is not there.
                if(diffgram.getPropertyCount()!= 0){
	                SoapObject newDataSet =  (SoapObject) diffgram.getProperty(0);
	                for(int i = 0; i < newDataSet.getPropertyCount();i++ )
	                {
	                	Categoria categoria = new Categoria();
	                	SoapObject Dett =  (SoapObject) newDataSet.getProperty(i);
	                	categoria.setCodCategoria(Dett.getProperty("CodCategoria").toString());
	                	categoria.setDescrizione_Categoria(Dett.getProperty("Descrizione_Categoria").toString());
	                	response1.add(categoria);            
	                }
                }
            }
        }
    }
    catch (Exception exception){
        if ( eventHandler != null)
            eventHandler.Wsdl2CodeFinishedWithException(exception);
        exception.printStackTrace();
        // Unlike most list operations here, a caught exception gives null rather than an empty
        // list, so callers must handle both.
        return null;
    }

    return response1;
}


/**
 * Builds a new TLS SSLContext seeded with a fresh SecureRandom and makes its socket factory the
 * process-wide default for HttpsURLConnection. Being static and called before every secure
 * request, each call replaces the default that the previous call installed.
 */
public static void allowAllSSL() {
    
    // HTTPS connections keep the platform's host name check and, with no trust managers
    // given, its certificate check

    SSLContext context = null;

    try {
        context = SSLContext.getInstance("TLS");
        context.init(null, null, new SecureRandom());
    } catch (NoSuchAlgorithmException e) {
        Log.e("allowAllSSL", e.toString());
    } catch (KeyManagementException e) {
        Log.e("allowAllSSL", e.toString());
    }

    // Setting the default affects every HttpsURLConnection created later in the process, not only
    // those opened by this class.
    HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
}

}
