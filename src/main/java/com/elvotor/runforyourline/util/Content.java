/*
 * Loads the app's texts, level lines and language icons into three in-memory maps and serves
 * lookups from them. loadText picks a properties file by the language saved in preferences,
 * loadLevels reads every world file listed in the worlds_path array, and loadImgLang decodes one
 * square icon per language, sized from the screen height. Each getter returns null until its load
 * method has run, and no load method clears its map, so reloading overwrites matching keys and
 * keeps the rest.
 */
package com.elvotor.runforyourline.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elvotor.runforyourline.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class Content {
    
    private Context context;
    private HashMap<String, String> textsArray;
    private HashMap<String, String> levelsArray;
    private HashMap<String, Bitmap> imgLangArray;
    /**
     * Screen height in pixels, read once in the constructor, so a later change of screen size or
     * orientation does not reach getScaleSettFactor.
     */
    private int height;
    
    public Content (Context context) {
        this.context = context;
        height = context.getResources().getDisplayMetrics().heightPixels;
        
        textsArray = new HashMap<String, String>();
        imgLangArray = new HashMap<String, Bitmap>();
        levelsArray = new HashMap<String, String>();
    }
    
    /**
     * Nacita vzvoleny jazyk pouzivatela z preferencii a z tohto jazyka
     * nacita texty zo suboru strings_ ... .properties. Hodnoty sa nahraju
     * do HashMap<String, String> textsArray.
     */
    public void loadText() {
        
        SharedPreferences spreferences = context.getSharedPreferences(MyPrefs.PREFS, Context.MODE_PRIVATE);
        // The saved language id picks the asset file; with nothing saved, "en" gives
        // texts/strings_en.properties.
        String lang = spreferences.getString(MyPrefs.LANG_ID, "en");
        
        BufferedReader bReader = null;
        try {
            bReader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("texts/strings_" + lang + ".properties"), "UTF-8"));
            String mLine;
            
            mLine = bReader.readLine();
            while (mLine != null) {
                // Splits at the first '=', so "title=Run=Go" stores key "title" with value
                // "Run=Go"; every line must contain '=', and a repeated key keeps its last value.
                String key = mLine.substring(0, mLine.indexOf('='));
                String value = mLine.substring(mLine.indexOf('=') +1);
                
                textsArray.put(key, value);
                
                mLine = bReader.readLine();
            }
            
        } catch (IOException e) {
            // A missing file or read error leaves the lines read so far in textsArray and returns
            // normally.
            e.printStackTrace();
        } finally {
            if (bReader != null)
                try {
                    bReader.close();
                } catch (IOException e) {
                }
        }
    }
    
    /**
     * Navratova hodnota je text pre zadany kluc
     */
    public String getText(String key) {
        return textsArray.get(key);
    }
    
    /**
     * Returns the live map itself, so a caller's changes show up in getText.
     */
    public HashMap<String, String> getTextsArray() {
        return textsArray;
    }
    
    /**
     * Nacita subory levelov podla ciest z R.array.worlds_path.
     * Prvy riadok kazdeho suboru sa preskoci.
     * Nacitane riadky nahra priamo do HashMap<String, String> levelsArray
     */
    public void loadLevels() {
        String[] worldsPath = context.getResources().getStringArray(R.array.worlds_path);
        
        for (String world : worldsPath) {
            
            // Reset for each file, so the first line of every world file is dropped, not only that
            // of the first file.
            boolean isFirst = true;
            
            try (BufferedReader bReader = new BufferedReader(new InputStreamReader(
                        context.getAssets().open(world), "UTF-8"))) {
                
                String mLine = bReader.readLine();
                String key = null;
                
                while (mLine != null) {
                    if (isFirst) {
                        isFirst = false;
                        mLine = bReader.readLine();
                    } else {
                        // The key is the text before the first ';' while the stored value is the
                        // whole line, key included: "a;b;c" is stored under "a".
                        key = mLine.substring(0, mLine.indexOf(";"));
                        
                        levelsArray.put(key, mLine);
                        
                        mLine = bReader.readLine();
                    }
                }
                
            } catch (Exception e) {
                // A bad line ends only the current file; the loop goes on to the next world path.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Navratova hodnota je riadok s informaciami o leveli pre zadany kluc
     */
    public String getLevel(String key) {
        return levelsArray.get(key);
    }
    
    public HashMap<String, String> getLevelsArray() {
        return levelsArray;
    }
    
    /**
     * Nacita ikony vsetkych jazykov do imgLangArray.
     */
    public void loadImgLang() {
        
        String[] longLangId = context.getResources().getStringArray(R.array.lang_id);
        String[] longLangName = context.getResources().getStringArray(R.array.lang_name);
        
        int imgId = 0;
        // Any exception ends the loop silently, keeping icons already put and leaving later
        // languages without one.
        try {
            // lang_name and lang_id pair by index: the i-th name is the drawable's resource name
            // and the i-th id its map key, so lang_id needs at least as many entries.
            for (int i = 0; i < longLangName.length; i++) {
                imgId = context.getResources().getIdentifier(longLangName[i], "drawable", context.getPackageName());
                
                Bitmap bitmap = null;
                bitmap = returnScaledBitmap(imgId, getScaleSettFactor());
                
                imgLangArray.put(longLangId[i], bitmap);
            }
            
        } catch (Exception e) {
        }
    }
    
    public Bitmap returnScaledBitmap(int res, int size) {
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        
        BitmapFactory.decodeResource(context.getResources(), res, options);
        // Decodes the full resource and stretches it to a size-by-size square without filtering,
        // so the aspect ratio is not kept.
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                context.getResources(), res),
                size, size, false);
    }
    
    public int getScaleSettFactor() {
        // Integer division: a 1920-pixel-high screen gives 320-pixel icons, 1000 gives 166.
        return height / 6;
    }
    
    public Bitmap getImgLang(String key) {
        return imgLangArray.get(key);
    }
    
    public HashMap<String, Bitmap> getImgLangArray() {
        return imgLangArray;
    }
    
}
