package com.obtalin.senastampa;

/**
 * One entry of the GetButtons answer: the name shown in the list and the address it opens.
 */
public class Servizio {

    private String nomeServizio = "";
    private String urlServizio = "";

    public String getNomeServizio() {
        return nomeServizio;
    }

    public void setNomeServizio(String nomeServizio) {
        this.nomeServizio = nomeServizio;
    }

    public String getUrlServizio() {
        return urlServizio;
    }

    public void setUrlServizio(String urlServizio) {
        this.urlServizio = urlServizio;
    }
}
