/*
 * Runs a chest-menu editor for server, world and player variables held in the plugin's ScopeStore.
 * openMain shows the entry panel, the two pickers list world or online-player names, and
 * openVarList shows one page of sorted keys for a chosen View. onClick routes each click by
 * inventory title, and the per-player pending map records which list is open or which chat input
 * is awaited. onChat takes the next chat line for EDIT or DELETE entries, writes through View to
 * the store and config, saves, and reopens the list through the scheduler. Menus have to be opened
 * through these methods so that titles, slots and pending entries match what onClick expects.
 */
package com.lorbera.gui;

import com.lorbera.Msg;
import com.lorbera.ScopeStore;
import com.lorbera.LorbeRa;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GuiManager implements Listener {
    private final LorbeRa plugin;
    /**
     * One entry per player UUID, and each put replaces the earlier state. It is a concurrent map
     * because AsyncPlayerChatEvent can fire off the main thread while clicks arrive on it.
     */
    private final Map<UUID, PendingEdit> pending = new ConcurrentHashMap<>();

    public GuiManager(LorbeRa plugin) { this.plugin = plugin; }

    /**
     * With the map empty, onChat stops intercepting chat, and list clicks fall back to openMain.
     */
    public void shutdown() { pending.clear(); }

    /**
     * Slots 11, 13, 15 and 26 must match the switch in onClick. Holding the inventory as p is what
     * lets onClick's holder check accept it.
     */
    public void openMain(Player p) {
        Inventory inv = Bukkit.createInventory(p, 27, "LorbeRa • Panel");
        inv.setItem(11, item(Material.BOOK, "<gold><bold>Server Degiskenleri</bold></gold>", List.of("<gray>Click</gray>")));
        inv.setItem(13, item(Material.GRASS_BLOCK, "<green><bold>World Degiskenleri</bold></green>", List.of("<gray>Click</gray>")));
        inv.setItem(15, item(Material.PLAYER_HEAD, "<aqua><bold>Player Degiskenleri</bold></aqua>", List.of("<gray>Click (online)</gray>")));
        inv.setItem(26, item(Material.BARRIER, "<red>Kapat</red>", List.of("<gray>Click</gray>")));
        p.openInventory(inv);
    }

    /**
     * Keys are sorted and the requested page is clamped into 1..maxPage, so callers may pass
     * out-of-range pages. For example, 40 keys give maxPage = ceil(40/36) = 2, so page 5 becomes
     * 2, start = 36, end = 40, and the items fill slots 0–3. With no keys, maxPage is still 1 and
     * only the control items appear.
     */
    private void openVarList(Player p, View view, int page) {
        ScopeStore store = plugin.store();
        List<String> keys = view.keys(store).stream().sorted().collect(Collectors.toList());

        // 36 items fill slots 0–35 (the first four rows), leaving the bottom row for controls at
        // 45, 49, 52 and 53.
        int pageSize = 36;
        int maxPage = Math.max(1, (int) Math.ceil(keys.size() / (double) pageSize));
        page = Math.max(1, Math.min(page, maxPage));

        Inventory inv = Bukkit.createInventory(p, 54, view.title());

        int start = (page - 1) * pageSize;
        int end = Math.min(keys.size(), start + pageSize);

        int slot = 0;
        for (int i = start; i < end; i++) {
            String key = keys.get(i);
            String raw = view.get(store, key);
            // The value is resolved for the viewing player. A missing value previews as an empty
            // string, and the result is escaped so that its text is not read as markup inside the
            // lore.
            String preview = plugin.parseTextFor(p, raw == null ? "" : raw);

            inv.setItem(slot++, item(
                    Material.PAPER,
                    "<white><bold>" + key + "</bold></white>",
                    List.of(
                            "<gray>Deger:</gray> " + Msg.escapeToLiteral(preview),
                            "<gray>Left:</gray> <white>Duzenle</white>",
                            "<gray>Right:</gray> <red>Sil</red>",
                            "<gray>Shift-Left:</gray> <white>Kopyala placeholder</white>"
                    )
            ));
        }

        inv.setItem(45, item(Material.ARROW, "<yellow>Geri</yellow>", List.of("<gray>Onceki</gray>")));
        inv.setItem(49, item(Material.EMERALD, "<green>Yeni / Duzenle</green>", List.of("<gray>Chat: key=value</gray>")));

        // The page arrows only appear when there is a page in that direction, so a single page
        // shows neither.
        if (page > 1) inv.setItem(52, item(Material.SPECTRAL_ARROW, "<yellow>Onceki Sayfa</yellow>", List.of("<gray>" + page + "/" + maxPage + "</gray>")));
        if (page < maxPage) inv.setItem(53, item(Material.SPECTRAL_ARROW, "<yellow>Sonraki Sayfa</yellow>", List.of("<gray>" + page + "/" + maxPage + "</gray>")));

        // remember which list the player is looking at so clicks can be resolved
        pending.put(p.getUniqueId(), PendingEdit.viewOnly(view, page));
        // Storing a VIEW_ONLY entry here overwrites any EDIT or DELETE entry, so opening a list
        // ends any pending chat input.
        p.openInventory(inv);
    }

    /**
     * World names are sorted and at most 45 are shown (slots 0–44), so further worlds are skipped.
     * onClick recovers the name from the item's display name.
     */
    private void openWorldPicker(Player p) {
        List<String> worlds = Bukkit.getWorlds().stream()
                .map(WorldInfo::getName)
                .sorted()
                .toList();

        Inventory inv = Bukkit.createInventory(p, 54, "LorbeRa • World Sec");
        int slot = 0;
        for (String w : worlds) {
            if (slot >= 45) break;
            inv.setItem(slot++, item(Material.GRASS_BLOCK, "<green>" + w + "</green>", List.of("<gray>Click</gray>")));
        }
        inv.setItem(45, item(Material.ARROW, "<yellow>Geri</yellow>", List.of("<gray>Panel</gray>")));
        p.openInventory(inv);
    }

    /**
     * Works like the world picker but lists online player names. Slot 53 holds an information sign
     * beside the back arrow.
     */
    private void openPlayerPicker(Player p) {
        List<String> pls = Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .sorted()
                .toList();

        Inventory inv = Bukkit.createInventory(p, 54, "LorbeRa • Player Sec");
        int slot = 0;
        for (String n : pls) {
            if (slot >= 45) break;
            inv.setItem(slot++, item(Material.PLAYER_HEAD, "<aqua>" + n + "</aqua>", List.of("<gray>Click</gray>")));
        }
        inv.setItem(45, item(Material.ARROW, "<yellow>Geri</yellow>", List.of("<gray>Panel</gray>")));
        inv.setItem(53, item(Material.OAK_SIGN, "<yellow>Not</yellow>", List.of("<gray>Sadece online oyuncular.</gray>")));
        p.openInventory(inv);
    }

    /**
     * Name and lore strings are tag markup turned into components by Msg.parseToComponent. If the
     * item has no meta, it is returned undecorated, and lore is only set when the list is
     * non-empty.
     */
    private ItemStack item(Material mat, String name, List<String> loreMm) {
        ItemStack it = new ItemStack(mat);
        ItemMeta meta = it.getItemMeta();
        if (meta != null) {
            meta.displayName(Msg.parseToComponent(name));
            if (loreMm != null && !loreMm.isEmpty()) meta.lore(loreMm.stream().map(Msg::parseToComponent).toList());
            it.setItemMeta(meta);
        }
        return it;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;

        // Clicks are routed by title, so panel and picker titles must match these exact strings.
        // Every View.title() must also keep the "LorbeRa" prefix.
        String title = e.getView().getTitle();
        if (!title.startsWith("LorbeRa")) return;
        // only inventories created by this manager are owned by the viewing player
        if (e.getView().getTopInventory().getHolder() != p) return;
        // Cancelling before any slot check blocks taking or placing items in every menu click,
        // including clicks made from the player's own inventory.
        e.setCancelled(true);
        // A click in the player's own inventory below the menu is not a menu slot.
        if (e.getClickedInventory() != e.getView().getTopInventory()) return;

        // Empty slots have no action in any menu.
        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        // Slots not handled in the switch do nothing, but the click stays cancelled.
        if (title.equals("LorbeRa • Panel")) {
            switch (e.getSlot()) {
                case 11 -> openVarList(p, View.server(), 1);
                case 13 -> openWorldPicker(p);
                case 15 -> openPlayerPicker(p);
                case 26 -> p.closeInventory();
            }
            return;
        }

        if (title.equals("LorbeRa • World Sec")) {
            // Slot 45 is the back arrow, and any other filled slot is read as a world name.
            if (e.getSlot() == 45) { openMain(p); return; }
            String w = getName(clicked);
            if (w != null) openVarList(p, View.world(strip(w)), 1);
            return;
        }

        if (title.equals("LorbeRa • Player Sec")) {
            if (e.getSlot() == 45) { openMain(p); return; }
            String n = getName(clicked);
            if (n != null) openVarList(p, View.player(strip(n)), 1);
            return;
        }

        // any other LorbeRa inventory is a variable list
        PendingEdit pe = pending.get(p.getUniqueId());
        // Without a remembered view, for example after shutdown cleared the map, the list cannot
        // be resolved, so the panel opens instead.
        if (pe == null || pe.view == null) { openMain(p); return; }
        View view = pe.view;

        // The back arrow returns to whichever screen led to this list kind.
        if (e.getSlot() == 45) {
            if (view.kind == ViewKind.SERVER) openMain(p);
            else if (view.kind == ViewKind.WORLD) openWorldPicker(p);
            else openPlayerPicker(p);
            return;
        }

        if (e.getSlot() == 49) { beginEdit(p, view); return; }
        // openVarList clamps the page, so pe.page + 1 past the last page just reopens the last
        // page.
        if (e.getSlot() == 52) { openVarList(p, view, Math.max(1, pe.page - 1)); return; }
        if (e.getSlot() == 53) { openVarList(p, view, pe.page + 1); return; }

        // Only slots 0–35 hold variable items.
        if (e.getSlot() < 0 || e.getSlot() > 35) return;

        // The key is read back from the item's display name, and an item without a name ends the
        // click.
        String key = strip(getName(clicked));
        if (key == null) return;

        // Shift-left has to be tested before plain left, because a shift-left click also reports
        // isLeftClick. A key "Coins" yields "%wd_coins%".
        if (e.isShiftClick() && e.isLeftClick()) {
            Msg.send(p, "<gray>Placeholder:</gray> <white>%wd_" + key.toLowerCase(Locale.ROOT) + "%</white>");
            p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.2f);
            return;
        }
        if (e.isRightClick()) { beginDelete(p, view, key); return; }
        // beginEdit stores a keyless EDIT entry, and the next put replaces it with one carrying
        // the key. onChat still takes the key from the typed "key=value" text.
        if (e.isLeftClick()) {
            beginEdit(p, view);
            Msg.send(p, "<gray>Degistirmek icin chat:</gray> <white>" + key + "=...</white>");
            pending.put(p.getUniqueId(), PendingEdit.edit(view, key));
        }
    }

    /**
     * Closing the inventory frees the chat. The keyless EDIT entry makes onChat treat the next
     * message as key=value.
     */
    private void beginEdit(Player p, View view) {
        p.closeInventory();
        Msg.send(p, "<yellow>Chat'e yaz:</yellow> <white>key=value</white> <gray>(iptal: cancel)</gray>");
        pending.put(p.getUniqueId(), PendingEdit.edit(view, null));
    }

    /**
     * The DELETE entry carries the key, so the yes/no reply alone decides the removal.
     */
    private void beginDelete(Player p, View view, String key) {
        p.closeInventory();
        Msg.send(p, "<red>Silme onayi:</red> <white>" + key + "</white> <gray>(yes/no)</gray>");
        pending.put(p.getUniqueId(), PendingEdit.delete(view, key));
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        // Only EDIT and DELETE entries take over chat, while VIEW_ONLY or absent entries let the
        // message through normally.
        PendingEdit pe = pending.get(e.getPlayer().getUniqueId());
        if (pe == null || pe.mode == Mode.VIEW_ONLY) return;

        // Cancelling stops the reply from being broadcast as normal chat.
        e.setCancelled(true);
        Player p = e.getPlayer();
        String msg = e.getMessage().trim();

        if (msg.equalsIgnoreCase("cancel")) {
            Msg.send(p, "<gray>Iptal.</gray>");
            // Inventories are reopened through runTask because this handler may run off the main
            // thread.
            Bukkit.getScheduler().runTask(plugin, () -> openVarList(p, pe.view, 1));
            pending.put(p.getUniqueId(), PendingEdit.viewOnly(pe.view, 1));
            return;
        }

        ScopeStore store = plugin.store();

        if (pe.mode == Mode.DELETE) {
            // Only "yes" or "y", in any case, deletes. Any other reply cancels, and the config is
            // saved only when the removal reports success.
            if (msg.equalsIgnoreCase("yes") || msg.equalsIgnoreCase("y")) {
                boolean ok = pe.view.remove(store, pe.key, plugin.getConfig());
                if (ok) plugin.saveConfig();
                Msg.send(p, ok ? "<green>Silindi.</green>" : "<red>Silinemedi.</red>");
            } else Msg.send(p, "<gray>Silme iptal.</gray>");
            Bukkit.getScheduler().runTask(plugin, () -> openVarList(p, pe.view, 1));
            pending.put(p.getUniqueId(), PendingEdit.viewOnly(pe.view, 1));
            return;
        }

        int eq = msg.indexOf('=');
        // eq <= 0 rejects both a missing '=' and an empty key such as "=5". The EDIT entry stays,
        // so the next message is another attempt.
        if (eq <= 0) { Msg.send(p, "<red>Format:</red> <white>key=value</white>"); return; }

        // Only the first '=' splits the text, so "a=b=c" gives key "a" and value "b=c", and "coins
        // = 10" gives "coins" and "10".
        String key = msg.substring(0, eq).trim();
        String value = msg.substring(eq + 1).trim();

        // A false result from set keeps the EDIT entry, so the player can retry without reopening
        // the menu.
        boolean ok = pe.view.set(store, key, value, plugin.getConfig());
        if (ok) {
            plugin.saveConfig();
            Msg.send(p, "<green>Kaydedildi.</green> <white>" + key + "</white> <gray>=</gray> " + Msg.escapeToLiteral(value));
            Bukkit.getScheduler().runTask(plugin, () -> openVarList(p, pe.view, 1));
            pending.put(p.getUniqueId(), PendingEdit.viewOnly(pe.view, 1));
        } else {
            Msg.send(p, "<red>Gecersiz key.</red> <gray>(a-z0-9_-)</gray>");
        }
    }

    /**
     * Serializing to the legacy section format keeps the § colour codes, which strip then removes.
     * Returns null when the item has no display name.
     */
    private String getName(ItemStack it) {
        ItemMeta meta = it.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            return LegacyComponentSerializer.legacySection().serialize(meta.displayName());
        }
        return null;
    }

    // removes legacy § formatting codes from a serialized name
    private String strip(String legacy) {
        if (legacy == null) return null;
        // Each § is removed together with one following code character, and any § left over is
        // removed, so "§a§lworld" becomes "world".
        return legacy.replaceAll("§[0-9A-FK-ORa-fk-orx]", "").replace("§", "");
    }
}
