/*
 * Drives the chest-menu editor opened by /wd gui. "click N" lines press a slot, with right or
 * shift added for those clicks. Other player lines are chat, which an open add, edit or delete
 * prompt takes first. Each test starts with motd set and Ali online as op.
 */
package com.lorbera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The /wd gui chest-menu editor through the listener the plug-in registers: jobs J10-J14. */
class GuiTest extends StandInTest {

    @BeforeEach
    void opOnline() {
        run("wd set motd Merhaba", "join Ali", "op Ali");
    }

    @Test
    void panelOpensForPlayersOnly() {
        assertTrue(run("wd gui").contains("CONSOLE: Bu komut sadece oyuncular icin."));
        run("join Bob");
        assertTrue(run("Bob: /wd gui").contains("Bob: Yetkin yok. (wd.gui)"));
        String panel = run("Ali: /wd gui");
        for (String slot : new String[] {"[menu] LorbeRa • Panel", "11 Server", "13 World", "15 Player", "26 Kapat"}) {
            assertTrue(panel.contains(slot), panel);
        }
        assertTrue(run("Ali: click 26").contains("Ali: [menu closed]"));
    }

    @Test
    void browseServerWorldAndPlayerListsWithBack() {
        run("wd set world world_nether spawn Koy %motd%", "wd set player ali rank VIP", "Ali: /wd gui");
        // In each list menu slot 45 goes back one level. Entries start at slot 0 and show their
        // value with placeholders resolved, as world_nether's spawn does below.
        assertTrue(run("Ali: click 11").contains("Ali:   0 motd | Deger: Merhaba"));
        assertTrue(run("Ali: click 45").contains("[menu] LorbeRa • Panel"));
        assertTrue(run("Ali: click 13").contains("Ali:   1 world_nether"));
        String world = run("Ali: click 1");
        assertTrue(world.contains("[menu] LorbeRa • World: world_nether") && world.contains("0 spawn | Deger: Koy Merhaba"), world);
        assertTrue(run("Ali: click 45").contains("[menu] LorbeRa • World Sec"));
        run("Ali: click 45");
        assertTrue(run("Ali: click 15").contains("Ali:   0 Ali"));
        assertTrue(run("Ali: click 0").contains("Ali:   0 rank | Deger: VIP"));
        assertTrue(run("Ali: click 45").contains("[menu] LorbeRa • Player Sec"));
    }

    @Test
    void listPagesBy36Keys() {
        // Keys k10 to k46 plus motd make 38, sorted as text. The two-digit numbers keep that order
        // numeric, so page one holds k10 to k45 in slots 0 to 35, and page two holds k46 and motd.
        for (int i = 10; i < 47; i++) run("wd set k" + i + " v");
        String first = run("Ali: /wd gui", "Ali: click 11");
        // The first page offers only a next button in slot 53, and the second offers only previous
        // in slot 52.
        assertTrue(first.contains("35 k45") && first.contains("53 Sonraki Sayfa | 1/2") && !first.contains("52 Onceki"), first);
        String second = run("Ali: click 53");
        assertTrue(second.contains("0 k46") && second.contains("1 motd") && second.contains("52 Onceki Sayfa | 2/2"), second);
        assertTrue(run("Ali: click 52").contains("0 k10"));
    }

    @Test
    void menuClicksAreCancelledAndOwnInventoryIsNoMenu() {
        run("Ali: /wd gui", "Ali: click 11");
        Player ali = Bukkit.getOnlinePlayers().iterator().next();
        // A list menu and the player's own inventory are built directly, and the click lands on a
        // named item in the lower one.
        Inventory list = Bukkit.createInventory(ali, 54, "LorbeRa • Server");
        Inventory own = Bukkit.createInventory(ali, 36, "Ali");
        ItemStack named = new ItemStack(Material.PAPER);
        ItemMeta meta = named.getItemMeta();
        meta.displayName(Component.text("motd"));
        named.setItemMeta(meta);
        own.setItem(0, named);
        InventoryClickEvent click = new InventoryClickEvent(ali, new InventoryView(list), own, 0, true, false);
        Bukkit.getPluginManager().callEvent(click);
        // The click is cancelled all the same, yet it starts no prompt, so a later y is ordinary
        // chat.
        assertTrue(click.isCancelled());
        assertTrue(run("Ali: y").contains("Ali: <Ali> y"));
    }

    @Test
    void addAndEditThroughChat() throws Exception {
        run("Ali: /wd gui", "Ali: click 11");
        assertTrue(run("Ali: click 49").contains("Ali: Chat'e yaz: key=value (iptal: cancel)"));
        // The edit takes the line, so no <Ali> chat line appears. The file holds %motd%
        // unresolved, while the reopened list shows it resolved.
        String saved = run("Ali: hosgeldin=Selam %motd%");
        assertTrue(saved.contains("Ali: Kaydedildi. hosgeldin = Selam %motd%"), saved);
        assertTrue(saved.contains("0 hosgeldin | Deger: Selam Merhaba"), saved);
        assertFalse(saved.contains("<Ali>"), saved);
        assertEquals("Selam %motd%", saved("vars.server.hosgeldin"));
        // hosgeldin now sorts first, so motd has moved to slot 1.
        assertTrue(run("Ali: click 1").contains("Ali: Degistirmek icin chat: motd=..."));
        run("Ali: motd=Yeni");
        assertEquals("Yeni", saved("vars.server.motd"));
    }

    @Test
    void badEditLinesKeepEditOpenUntilCancel() throws Exception {
        run("Ali: /wd gui", "Ali: click 11", "Ali: click 49");
        // A line without = or with a space in its key keeps the edit open; only cancel ends it and
        // reopens the Server list.
        assertTrue(run("Ali: no equals sign").contains("Ali: Format: key=value"));
        assertTrue(run("Ali: bad key=1").contains("Ali: Gecersiz key. (a-z0-9_-)"));
        String cancelled = run("Ali: cancel");
        assertTrue(cancelled.contains("Ali: Iptal.") && cancelled.contains("[menu] LorbeRa • Server"), cancelled);
        assertTrue(run("Ali: selam").contains("Ali: <Ali> selam"));
        assertNull(saved("vars.server.bad key"));
    }

    @Test
    void deleteAsksForYes() throws Exception {
        run("Ali: /wd gui", "Ali: click 11");
        // A right click asks for confirmation. no keeps the key and reopens the list, and y counts
        // as yes.
        assertTrue(run("Ali: click 0 right").contains("Ali: Silme onayi: motd (yes/no)"));
        String kept = run("Ali: no");
        assertTrue(kept.contains("Ali: Silme iptal.") && kept.contains("0 motd"), kept);
        run("Ali: click 0 right");
        assertTrue(run("Ali: y").contains("Ali: Silindi."));
        assertNull(saved("vars.server.motd"));
    }

    @Test
    void shiftClickSendsPlaceholderAndSound() {
        run("Ali: /wd gui", "Ali: click 11");
        String hint = run("Ali: click 0 shift");
        // A shift click sends the %wd_ placeholder for the key and plays the click sound.
        assertTrue(hint.contains("Ali: Placeholder: %wd_motd%") && hint.contains("Ali: [sound] UI_BUTTON_CLICK"), hint);
    }

    @Test
    void stopDropsPendingEdits() throws Exception {
        // Stopping the server drops the open add prompt, so the later key=value line goes out as
        // chat and nothing is saved.
        run("Ali: /wd gui", "Ali: click 11", "Ali: click 49", "stop");
        assertTrue(run("Ali: a=b").contains("Ali: <Ali> a=b"));
        assertNull(saved("vars.server.a"));
    }
}
