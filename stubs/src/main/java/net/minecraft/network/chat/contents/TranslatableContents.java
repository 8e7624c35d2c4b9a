// Stand-in for Minecraft's net.minecraft.network.chat.contents.TranslatableContents.
package net.minecraft.network.chat.contents;

import java.util.Arrays;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/** A translation key and its arguments, rendered through the host Language. */
public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args.clone();
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    /** The translation with {@code %s}, {@code %1$s} and {@code %%} filled in. */
    @Override
    public String text() {
        String pattern = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j)))
                j++;
            if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i++;
            } else if (j == i + 1 && pattern.charAt(j) == 's') {
                out.append(arg(next++));
                i = j;
            } else if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                out.append(arg(Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                i = j + 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private String arg(int index) {
        // A missing argument becomes an empty string in this stub, while Minecraft abandons
        // formatting and shows the whole translation unfilled.
        if (index < 0 || index >= args.length)
            return "";
        return args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TranslatableContents t && t.key.equals(key) && Arrays.equals(t.args, args);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
