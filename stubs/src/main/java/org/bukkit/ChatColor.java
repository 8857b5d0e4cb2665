// Stand-in for Bukkit's chat colours: only the translation of alternate colour codes.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    /** Turns the alternate character before a colour or format code into the section sign. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orx])", Pattern.CASE_INSENSITIVE)
                .matcher(textToTranslate).replaceAll(m -> "\u00A7" + m.group(1).toLowerCase());
    }
}
