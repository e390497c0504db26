package org.bukkit;

/** Stand-in for Bukkit's ChatColor: only the colour-code translation the plug-in calls. */
public final class ChatColor {
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return textToTranslate.replaceAll("\\Q" + altColorChar + "\\E(?=[0-9A-Fa-fK-Ok-oRrXx])", "\u00a7");
    }
}
