package com.midadex.itl.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class LocaleUtils {
    
    public static final String STRING_NOT_FOUND = "<?>";
    public static final String ES_DATA_SOURCE_PROPERTIES = "ESDataSource";
    
    public static final Logger mLogger = Logger.getLogger(LocaleUtils.class.getName());
    
    /**
     * getBundle throws MissingResourceException when no bundle is found at all, which fails
     * initialization of this class. The bundle is loaded with this class's loader, not the context
     * loader.
     */
    private static final ResourceBundle mESResourceBundle;
    
    static {
        
        // falls back to the default locale if no English bundle exists
        mESResourceBundle = PropertyResourceBundle.
                                getBundle(ES_DATA_SOURCE_PROPERTIES, Locale.ENGLISH, LocaleUtils.class.getClassLoader());
     
    }        
        
    /**
     * Retrieve the localized string
     *
     * @param key String value of the key for localization lookup
     * @return String value of the corresponding key, "<?>"
     *  is returned if the passed key is null or no localization
     *  was found for that key
     */
    public static String getString(String key) {
        
        try {
            
            // getString throws NullPointerException for a null key. Both that case and a missing
            // key are logged as warnings and return "<?>".
            return mESResourceBundle.getString(key);
            
        } catch (MissingResourceException me) {
            
            mLogger.warn("Missing Resource", me);
            return STRING_NOT_FOUND;
            
        } catch (NullPointerException npe) {
            
            mLogger.warn("Null resource string key", npe);
            return STRING_NOT_FOUND;
            
        }
        
    }
    
}
