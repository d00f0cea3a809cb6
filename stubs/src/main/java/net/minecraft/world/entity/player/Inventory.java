// Stand-in for a player's inventory: 41 slots (36 main, 4 armour, 1 offhand).
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Inventory {
    private final ItemStack[] slots = new ItemStack[41];

    public Inventory() {
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    /** Puts the stack into the first empty slot; false when the inventory is full. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot].isEmpty()) {
                slots[slot] = stack;
                return true;
            }
        }
        return false;
    }

    /** Empties the first slot holding the item; false when there is none. */
    public boolean remove(Item item) {
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot].getItem() == item) {
                slots[slot] = ItemStack.EMPTY;
                return true;
            }
        }
        return false;
    }
}
