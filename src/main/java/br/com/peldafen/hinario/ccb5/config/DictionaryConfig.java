package br.com.peldafen.hinario.ccb5.config;

/**
 * Settings of the dictionary screens.
 */
public class DictionaryConfig {
    /** Table that holds the entries. */
    public static final String TABLE_NAME = "dictionary";
    /** Whether the detail screen reads the position of the entry on screen. */
    public static final boolean SHOW_POSITION = true;
}
