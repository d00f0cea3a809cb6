// Stand-in for Minecraft's Player: its UUID and inventory.
package net.minecraft.world.entity.player;

import java.util.UUID;

public class Player {
    private final UUID uuid;
    private final Inventory inventory = new Inventory();

    public Player(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
