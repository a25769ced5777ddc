/*
 * Loads and caches assets. These are the string table for the locale in the localeString
 * preference, world lines keyed by their first field, and square flag bitmaps per language id.
 * Each load fills an in-memory map that the getters read. Reloading strings overwrites matching
 * keys but keeps any key missing from the new file.
 */
package com.elvotor.runforyourline.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elvotor.runforyourline.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class ResourceLoader {

    private Context context;
    private HashMap<String, String> strings;
    private HashMap bitmaps;
    private HashMap worldLines;
    private int screenHeight;

    public ResourceLoader(Context context) {

        this.context = context;
        // Read once at construction, so flag size follows the screen height at that moment.
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        strings = new HashMap<>();
        bitmaps = new HashMap();
        worldLines = new HashMap();
    }

    public void loadStrings() {

        // The locale defaults to en, which selects texts/strings_en.properties in assets.
        String locale = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("localeString", "en");
        BufferedReader reader = null;
        String line;

        try {

            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("texts/strings_" + locale + ".properties"), "UTF-8"));
            line = reader.readLine();
            while (line != null) {

                // Splits at the first equals sign, so a=b=c gives key a and value b=c. A later
                // duplicate key replaces the earlier value.
                strings.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
                line = reader.readLine();
            }

        } catch (IOException e) {

            e.printStackTrace();
        } finally {

            if (reader != null) {

                try {

                    reader.close();
                } catch (IOException ex) {
                    //ignore
                }
            }
        }
    }

    public String getString(String key) {

        return strings.get(key);
    }

    public HashMap<String, String> getStrings() {

        return strings;
    }

    public void loadWorlds() {

        // Each entry of worlds_path names an asset file. A file that fails is printed, and the
        // remaining files still load.
        String[] paths = context.getResources().getStringArray(R.array.worlds_path);

        for (String path : paths) {

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path), "UTF-8"))) {

                // the first line of each file is a header and is skipped
                boolean isHeadline = true;
                String line = reader.readLine();
                while (line != null) {

                    if (isHeadline) {
                        line = reader.readLine();
                        isHeadline = false;
                        continue;
                    }

                    // The key is the text before the first semicolon, and the whole line, key
                    // included, is stored. The line k;x;y is stored under k.
                    String key = line.substring(0, line.indexOf(";"));
                    worldLines.put(key, line);

                    line = reader.readLine();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getWorld(String key) {

        return (String) worldLines.get(key);
    }

    public void loadLanguageFlags() {

        // Entries of lang_id and lang_name are paired by index, and each flag is found as a
        // drawable by its name.
        String[] langId = context.getResources().getStringArray(R.array.lang_id);
        String[] langFlagName = context.getResources().getStringArray(R.array.lang_name);

        // One try wraps the whole loop, so an exception on one flag silently skips that flag and
        // all later ones.
        try {

            for (int i = 0; i < langFlagName.length; i++) {

                int drawable = context.getResources().getIdentifier(langFlagName[i], "drawable", context.getPackageName());
                Bitmap img = loadBitmap(drawable, getFlagSize());
                bitmaps.put(langId[i], img);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    public Bitmap loadBitmap(int resource, int size) {

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resource, bounds);
        // Scales to size by size without filtering, so the original aspect ratio is not kept.
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), resource),  size, size, false);
    }

    public int getFlagSize() {
        // A 1920 px screen height gives 320 px flags.
        return screenHeight / 6;
    }


}
