/*
 * Single-method callback carrying a file name and an integer position.
 */
package com.obtalin.senastampa;

public interface ActivityComunicator {
    void passDataToActivity(String filename, int position);
}
