/*
 * A concrete class here, unlike Paper's ItemMeta interface; clone is shallow, so copies share the
 * unmodifiable lore list.
 */
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

/** Stand-in for the Paper API's item meta (stubs/): Adventure display name and lore. */
public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;

    public boolean hasDisplayName() { return displayName != null; }

    public Component displayName() { return displayName; }

    public void displayName(Component name) { displayName = name; }

    public List<Component> lore() { return lore; }

    public void lore(List<Component> lines) { lore = lines == null ? null : List.copyOf(lines); }

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
