package com.lorbera;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Message helper for sending styled messages to Bukkit CommandSender.
 * Converts MiniMessage into Adventure Components for players (or serializes to legacy for non-player senders).
 */
public final class Msg {
  private static final MiniMessage MM = MiniMessage.miniMessage();
  private static final Pattern HEX = Pattern.compile("&#([A-Fa-f0-9]{6})");
  private static final char SECTION = '§';

  private Msg() {}

  public static void send(CommandSender to, String text) {
    if (to == null || text == null) return;
    if (to instanceof Player player) {
      player.sendMessage(parseToComponent(text));
    } else {
      // Fallback for non-player senders: produce legacy colored text
      to.sendMessage(LegacyComponentSerializer.legacySection().serialize(parseToComponent(text)));
    }
  }

  public static Component parseToComponent(String text) {
    if (text == null) return Component.empty();
    // If the string looks like MiniMessage (contains < and >), parse with MiniMessage
    if (text.indexOf('<') != -1 && text.indexOf('>') != -1) {
      return MM.deserialize(text);
    }
    // Otherwise, convert &-style and &#RRGGBB to section codes then deserialize legacy
    String legacy = applyHexToSection(text);
    // Hex codes must be expanded before this blanket swap, or "&#" would turn into "§#" and the
    // hex pattern would no longer match. Every '&' is replaced, even one not followed by a code
    // character.
    legacy = legacy.replace('&', SECTION);
    return LegacyComponentSerializer.legacySection().deserialize(legacy);
  }

  public static String escapeToLiteral(String raw) {
    if (raw == null) return "";
    // Escaping tags makes player-supplied text render as written inside a white span instead of
    // being parsed as MiniMessage.
    return "<white>" + MM.escapeTags(raw) + "</white>";
  }

  private static String applyHexToSection(String input) {
    Matcher m = HEX.matcher(input);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String hex = m.group(1);
      StringBuilder rep = new StringBuilder();
      // Expands "&#FF8800" to "§x§F§F§8§8§0§0", the legacy section form of a hex colour.
      rep.append(SECTION).append('x');
      for (char ch : hex.toCharArray()) rep.append(SECTION).append(ch);
      // Quoting keeps '$' and '\' in the replacement literal for appendReplacement.
      m.appendReplacement(sb, Matcher.quoteReplacement(rep.toString()));
    }
    m.appendTail(sb);
    return sb.toString();
  }
}
