/*
 * Keeps one app-wide theme color and turns it into accent and primary color ints for a given
 * context. getInstance creates the shared instance on its first call. The color stays null until
 * getAccentColor, getPrimaryColor or setColorByName runs, so getColor can return null before then.
 * Once set, the color is not reread from preferences, so a later preference change takes effect
 * only through setColorByName. The dark theme flag, by contrast, is read from preferences on every
 * call.
 */
package ch.rawi.todolist.overview;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import ch.rawi.todolist.R;

public class ThemeManager {
    private static ThemeManager instance = null;
    private ThemeColor color;
    private final static ThemeColor defaultColor = ThemeColor.GREEN;

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    private void loadColorFromPrefs(Context context) {
        // A missing pref_color entry yields null, which setColorByName maps to the default color.
        String colorName = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_color", null);
        setColorByName(colorName);
    }

    public int getAccentColor(Context context) {
        // Loads the color only the first time; after that the cached value is used.
        if (color == null) {
            loadColorFromPrefs(context);
        }
        return ContextCompat.getColor(context, color.getAccentRes());
    }

    public int getPrimaryColor(Context context) {
        if (color == null) {
            loadColorFromPrefs(context);
        }
        return ContextCompat.getColor(context, color.getPrimaryRes());
    }

    public ThemeColor getColor() {
        return color;
    }

    public boolean isDarkTheme(Context context) {
        // Defaults to the light theme when the preference has never been set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_dark_theme", false);
    }

    /**
     * Maps a stored preference string to a ThemeColor. Null or any unlisted name, such as
     * "yellow", falls back to GREEN, so color is never null after this call.
     */
    public void setColorByName(String color) {
        if (color != null) {
            switch (color) {
                case "grey":
                    this.color = ThemeColor.GREY;
                    break;
                case "pink":
                    this.color = ThemeColor.PINK;
                    break;
                case "red":
                    this.color = ThemeColor.RED;
                    break;
                case "brown":
                    this.color = ThemeColor.BROWN;
                    break;
                case "orange":
                    this.color = ThemeColor.ORANGE;
                    break;
                case "green":
                    this.color = ThemeColor.GREEN;
                    break;
                // turquoise maps to TURQUOISE, whose resources are the blue_green colors.
                case "turquoise":
                    this.color = ThemeColor.TURQUOISE;
                    break;
                case "dark_grey":
                    this.color = ThemeColor.DARK_GREY;
                    break;
                case "blue":
                    this.color = ThemeColor.BLUE;
                    break;
                case "purple":
                    this.color = ThemeColor.PURPLE;
                    break;
                default:
                    //Handle unknown color
                    this.color = defaultColor;
            }
        } else {
            this.color = defaultColor;
        }
    }

    /**
     * Each constant pairs an accent and a primary color resource id, which getAccentColor and
     * getPrimaryColor resolve with ContextCompat.getColor.
     */
    public enum ThemeColor {
        BROWN(R.color.accentColor_brown, R.color.primaryColor_brown),
        GREY(R.color.accentColor_grey, R.color.primaryColor_grey),
        DARK_GREY(R.color.accentColor_dark_grey, R.color.primaryColor_dark_grey),
        RED(R.color.accentColor_red, R.color.primaryColor_red),
        ORANGE(R.color.accentColor_orange, R.color.primaryColor_orange),
        GREEN(R.color.accentColor_green, R.color.primaryColor_green),
        TURQUOISE(R.color.accentColor_blue_green, R.color.primaryColor_blue_green),
        BLUE(R.color.accentColor_blue, R.color.primaryColor_blue),
        PURPLE(R.color.accentColor_purple, R.color.primaryColor_purple),
        PINK(R.color.accentColor_pink, R.color.primaryColor_pink);

        private final int accentRes;
        private final int primaryRes;

        ThemeColor(int accentRes, int primaryRes) {
            this.accentRes = accentRes;
            this.primaryRes = primaryRes;
        }

        public int getAccentRes() {
            return accentRes;
        }

        public int getPrimaryRes() {
            return primaryRes;
        }
    }
}
