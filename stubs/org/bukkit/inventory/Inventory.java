package org.bukkit.inventory;

/** Stand-in for the Bukkit API's inventory (stubs/): a chest menu with its holder and title. */
public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }

    public int getSize() { return items.length; }

    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : null; }

    public void setItem(int slot, ItemStack item) { items[slot] = item; }
}
