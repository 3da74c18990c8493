package com.obtalin.senastampa;

/**
 * Only the type of an unused field in MainActivity; nothing creates it.
 */
public class SecondMainActivity {
}
