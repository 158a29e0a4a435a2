package dev.braleto.duelclub.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

/**
 * Chat lines from MiniMessage templates. Placeholders come as name/value
 * pairs; values are inserted as plain text, a {@link Component} as itself.
 */
public final class Msg {

    private static final MiniMessage MM = MiniMessage.miniMessage();
    private static final String PREFIX = "<dark_gray>[<gold>Duel</gold>]</dark_gray> ";

    private Msg() {
    }

    /** A chat line with the plug-in prefix. */
    public static Component of(String template, Object... placeholders) {
        return raw(PREFIX + template, placeholders);
    }

    /** The same without the prefix, for titles, action bars and appended lines. */
    public static Component raw(String template, Object... placeholders) {
        TagResolver.Builder tags = TagResolver.builder();
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            Object value = placeholders[i + 1];
            tags.resolver(Placeholder.component(String.valueOf(placeholders[i]),
                    value instanceof Component component ? component : Component.text(String.valueOf(value))));
        }
        return MM.deserialize(template, tags.build());
    }
}
