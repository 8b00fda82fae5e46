/*
 * Returns the string for a resource id in a fixed language, Spanish (es-ES) when
 * ePOSApplication.CARD_VENDOR equals "TPV" ignoring case and English otherwise, whatever the
 * device locale.
 */
package me.torvilix.epos.ui;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

import me.torvilix.epos.ePOSApplication;

public class LocaleManager {
	private static Locale LOCALE_SPAIN = new Locale("es", "ES");
	public static String getLocaleString(int resId){
		if(ePOSApplication.CARD_VENDOR.equalsIgnoreCase("TPV")){
			return getLocaleString(resId, LOCALE_SPAIN);
		}else{
			return getLocaleString(resId, Locale.ENGLISH);
		}
	}

    // Reads the string in the given locale, then puts the previous locale back.
    public static String getLocaleString(int resId, Locale desiredLocale){
        Resources standardResources = ePOSApplication.context.getResources();
        AssetManager assets = ePOSApplication.context.getAssets();
        DisplayMetrics metrics = new DisplayMetrics();
        Configuration config = standardResources.getConfiguration();
        Locale savedLocale = config.locale;
        config = standardResources.getConfiguration();
        config.locale = desiredLocale;
        // A separate Resources object, built from the app's assets with the altered configuration,
        // resolves resId in desiredLocale.
        Resources defaultResources = new Resources(assets, metrics, config);
        String string = defaultResources.getString(resId);
        // The saved locale is put back and pushed with updateConfiguration, so later lookups
        // through the app's normal resources keep the previous language.
        config.locale = savedLocale;
        standardResources.updateConfiguration(config, null);
        return string;
    }
    
}
