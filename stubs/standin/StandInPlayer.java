/*
 * Simulates an online player by printing whatever it is sent or shown to the server's output.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.entity.Player;

/** Stand-in for an online player (stubs/): prints what it is sent and shown; ops have every permission, others none. */
class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final World world;
    private final UUID uuid;
    boolean op;
    InventoryView view;

    StandInPlayer(StandInServer server, String name, World world) {
        this.server = server;
        this.name = name;
        this.world = world;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public World getWorld() { return world; }
    @Override public Location getLocation() { return new Location(world); }
    /**
     * Unlike Bukkit, where permissions declared with a default for everyone also pass for non-ops,
     * this answers only by op status.
     */
    @Override public boolean hasPermission(String permission) { return op; }
    @Override public void sendMessage(String message) { server.print(name, StandInServer.fromLegacy(message)); }
    @Override public void sendMessage(Component message) { server.print(name, message); }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        view = new InventoryView(inventory);
        server.print(name, Component.text("[menu] " + view.getTitle()));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            Component line = Component.text("  " + slot + " ").append(item.getItemMeta().displayName());
            for (Component lore : item.getItemMeta().lore()) line = line.append(Component.text(" | ")).append(lore);
            server.print(name, line);
        }
        return view;
    }

    @Override
    public void closeInventory() {
        // Unlike Bukkit, no InventoryCloseEvent is fired here.
        if (view == null) return;
        view = null;
        server.print(name, Component.text("[menu closed]"));
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print(name, Component.text("[sound] " + sound));
    }
}
