package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the Bukkit API's menu click event (stubs/): a left, right or shift-left click on a slot of the menu or of the inventory below it. */
public class InventoryClickEvent {
    private final HumanEntity who;
    private final InventoryView view;
    private final Inventory clicked;
    private final int slot;
    private final boolean right;
    private final boolean shift;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity who, InventoryView view, Inventory clicked, int slot, boolean right, boolean shift) {
        this.who = who;
        this.view = view;
        this.clicked = clicked;
        this.slot = slot;
        this.right = right;
        this.shift = shift;
    }

    public HumanEntity getWhoClicked() { return who; }

    public InventoryView getView() { return view; }

    public Inventory getClickedInventory() { return clicked; }

    public int getSlot() { return slot; }

    public ItemStack getCurrentItem() { return clicked.getItem(slot); }

    public boolean isLeftClick() { return !right; }

    public boolean isRightClick() { return right; }

    public boolean isShiftClick() { return shift; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
