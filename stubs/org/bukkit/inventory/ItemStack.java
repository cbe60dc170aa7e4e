package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** Stand-in for the Bukkit API's item stack (stubs/); getItemMeta gives a copy, as Bukkit does. */
public class ItemStack {
    private final Material type;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }

    public ItemMeta getItemMeta() { return meta.clone(); }

    public void setItemMeta(ItemMeta meta) { this.meta = meta.clone(); }
}
