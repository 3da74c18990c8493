package com.obtalin.senastampa;

import java.util.ArrayList;
import java.util.List;

/**
 * getServizi returns the live list, so callers add to it directly.
 */
public class ServiziContainer {
    List<Servizio> servizi = new ArrayList<Servizio>();

    public List<Servizio> getServizi() {
        return servizi;
    }
}
