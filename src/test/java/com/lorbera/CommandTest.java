package com.lorbera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The /wd commands, PlaceholderAPI and message format: jobs J1-J9, J15 and J16. */
class CommandTest extends StandInTest {

    @Test
    void startWritesDefaultConfigAndLogsSummary() throws Exception {
        // The default config.yml is on disk before any command. The motd set before stop is
        // counted in the restarted server's summary and answered by get, so values come back from
        // the file at start.
        assertTrue(Files.exists(dir.resolve("plugins/LorbeRa/config.yml")));
        run("wd set motd Merhaba", "stop");
        String log = start(false);
        assertTrue(log.contains("LorbeRa v1.0.0 aktif!"), log);
        assertTrue(log.contains("Server degisken sayisi: 1"), log);
        assertTrue(log.contains("PlaceholderAPI: YOK"), log);
        assertTrue(run("wd get motd").contains("CONSOLE: motd = Merhaba"));
    }

    @Test
    void helpForNoUnknownAndHelpSubcommand() {
        for (String line : new String[] {"wd", "wd help", "/wd nosuch"}) {
            assertTrue(run(line).contains("CONSOLE: LorbeRa Komutlari"), line);
        }
    }

    @Test
    void setWritesEachScopeAndRefusesBadInput() throws Exception {
        // The key Motd is stored as motd, and the value keeps its double space, so the value is
        // the rest of the line as typed; player Ali is saved under ali.
        String said = run("wd set Motd Merhaba  dunya", "wd set world world_nether spawn Koy", "wd set player Ali rank VIP");
        assertTrue(said.contains("Kaydedildi: world[world_nether] spawn = Koy"), said);
        assertEquals("Merhaba  dunya", saved("vars.server.motd"));
        assertEquals("Koy", saved("vars.worlds.world_nether.spawn"));
        assertEquals("VIP", saved("vars.players.ali.rank"));
        // A key with ! or with a dot is refused; a dot is the level separator of a config path.
        assertTrue(run("wd set k!y v").contains("Gecersiz key."));
        assertTrue(run("wd set a.b v").contains("Gecersiz key."));
        // A server key named worlds can be set and removed without touching the world section
        // stored under vars.worlds.
        run("wd set worlds x", "wd remove worlds");
        assertEquals("Koy", saved("vars.worlds.world_nether.spawn"));
        assertTrue(run("wd set onlykey").contains("Kullanim: /wd set <key> <value...>"));
        assertNull(saved("vars.server.onlykey"));
    }

    @Test
    void getResolvesPlayerThenWorldThenServer() {
        // Ali stands in the world named world and has his own motd. Bob, in world_nether, has
        // neither a player nor a world motd, so he gets the server one, whose %rank% becomes Uye.
        run("wd set motd Sunucu %rank%", "wd set rank Uye", "wd set world world motd Dunya", "wd set player ali motd Oyuncu",
                "join Ali", "op Ali", "join Bob world_nether", "op Bob");
        assertTrue(run("Ali: /wd get motd").contains("Ali: motd = Oyuncu"));
        run("wd remove player ali motd");
        assertTrue(run("Ali: /wd get motd").contains("Ali: motd = Dunya"));
        assertTrue(run("Bob: /wd get motd").contains("Bob: motd = Sunucu Uye"));
        assertTrue(run("wd get world world motd").contains("world[world] motd = Dunya"));
        assertTrue(run("wd get server motd").contains("server motd = Sunucu Uye"));
        // An explicit scope does no fallback: the player scope has no motd left, although world
        // and server still do.
        assertTrue(run("wd get player ali motd").contains("Bulunamadi: motd"));
        assertTrue(run("wd get nokey").contains("Bulunamadi: nokey"));
        assertTrue(run("wd get world world").contains("Kullanim hatali."));
    }

    @Test
    void removePrunesEmptiedWorldAndReportsMissing() throws Exception {
        run("wd set world world_nether spawn Koy", "wd set world world_nether kapi Acik");
        assertTrue(run("wd del world world_nether spawn").contains("Silindi: spawn"));
        assertEquals("Acik", saved("vars.worlds.world_nether.kapi"));
        // Removing the world's last key drops the world's section as well, so saved() finds no
        // node.
        run("wd delete world world_nether kapi");
        assertNull(saved("vars.worlds.world_nether"));
        assertTrue(run("wd remove spawn").contains("Bulunamadi: spawn"));
        assertTrue(run("wd remove world world_nether").contains("Kullanim hatali."));
    }

    @Test
    void listEachScope() {
        assertTrue(run("wd list").contains("Server degiskenler (0): (bos)"));
        run("wd set b 1", "wd set a 2", "wd set world world spawn Koy", "wd set player Ali rank VIP");
        assertTrue(run("wd list server").contains("Server degiskenler (2): a, b"));
        assertTrue(run("wd list world").contains("World listesi: world"));
        assertTrue(run("wd list world world").contains("World [world] (1): spawn"));
        assertTrue(run("wd list player").contains("Player listesi (ilk 30): ali"));
        // The player lookup ignores case, so Ali finds the keys stored under ali, and an unknown
        // player lists zero keys rather than an error.
        assertTrue(run("wd list player Ali").contains("Player [Ali] (1): rank"));
        assertTrue(run("wd list player Bob").contains("Player [Bob] (0): (bos)"));
    }

    @Test
    void reloadReadsFileIncludingLegacyServerKeys() throws Exception {
        // In this older layout motd sits directly under vars with no server section, yet it is
        // counted and read as a server key.
        Files.writeString(dir.resolve("plugins/LorbeRa/config.yml"),
                "vars:\n  motd: Eski\n  worlds:\n    world:\n      spawn: Koy\n");
        assertTrue(run("wd reload").contains("Config yenilendi. Server: 1 Worlds: 1 Players: 0"));
        assertTrue(run("wd get motd").contains("motd = Eski"));
        run("wd set yeni 1", "wd reload");
        assertTrue(run("wd get motd").contains("motd = Eski"));
    }

    @Test
    void parseReplacesOwnKeysThenPlaceholderApiForPlayers() throws Exception {
        run("wd set motd Merhaba", "join Ali", "op Ali");
        // For a player both forms resolve, %motd% from the plug-in's own keys and %wd_motd%
        // through PlaceholderAPI; the <red> tag is echoed as text.
        String said = run("Ali: /wd parse <red>%motd% %wd_motd%");
        assertTrue(said.contains("Ali: Girdi: <red>%motd% %wd_motd%"), said);
        assertTrue(said.contains("Ali: Cikti: <red>Merhaba Merhaba"), said);
        // For the console only the plug-in's own keys are replaced, so %wd_motd% stays.
        assertTrue(run("wd parse %motd% %wd_motd%").contains("CONSOLE: Cikti: Merhaba %wd_motd%"));
        start(false);
        run("join Ali", "op Ali");
        assertTrue(run("Ali: /wd parse %motd% %wd_motd%").contains("Ali: Cikti: Merhaba %wd_motd%"));
    }

    @Test
    void playerWithoutPermissionIsRefused() throws Exception {
        run("join Ali");
        assertTrue(run("Ali: /wd set motd x").contains("Ali: Yetkin yok. (wd.set)"));
        assertTrue(run("Ali: /wd list").contains("Ali: Yetkin yok. (wd.list)"));
        assertNull(saved("vars.server.motd"));
    }

    @Test
    void placeholderApiResolvesWdPlaceholdersForPlayer() {
        run("wd set rank Uye", "wd set player ali rank VIP", "join Ali", "join Bob");
        Player ali = Bukkit.getOnlinePlayers().stream().filter(p -> p.getName().equals("Ali")).findFirst().orElseThrow();
        Player bob = Bukkit.getOnlinePlayers().stream().filter(p -> p.getName().equals("Bob")).findFirst().orElseThrow();
        // Ali's player value wins over the server value, and the unknown identifier other is left
        // as written.
        assertEquals("VIP / %other_x%", PlaceholderAPI.setPlaceholders(ali, "%wd_rank% / %other_x%"));
        // The key matches regardless of case, and Bob has no player value, so he gets the server
        // one.
        assertEquals("Uye", PlaceholderAPI.setPlaceholders(bob, "%wd_RANK%"));
    }

    @Test
    void messagesRenderMiniMessageAmpersandAndHexButValuesLiterally() {
        MiniMessage mm = MiniMessage.miniMessage();
        assertEquals("<red>a", mm.serialize(Msg.parseToComponent("<red>a</red>")));
        assertEquals("<green>b", mm.serialize(Msg.parseToComponent("&ab")));
        assertEquals("<#ff8800>c", mm.serialize(Msg.parseToComponent("&#FF8800c")));
        // escapeToLiteral makes tags and & codes show as plain text, as the set reply below does
        // with a stored value.
        String literal = PlainTextComponentSerializer.plainText().serialize(Msg.parseToComponent(Msg.escapeToLiteral("<red>&ax")));
        assertEquals("<red>&ax", literal);
        assertTrue(run("wd set motd <bold>x").contains("Kaydedildi: server motd = <bold>x"));
    }
}
