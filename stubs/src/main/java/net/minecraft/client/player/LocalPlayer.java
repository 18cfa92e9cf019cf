// Stand-in for Minecraft 1.21.1 (host): the client's player, a copy that mirrors the server player.
package net.minecraft.client.player;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LocalPlayer extends Player {
    private final Player source;

    /** source: the server player this client plays. */
    public LocalPlayer(ClientLevel level, Player source) {
        super(level, source.blockPosition(), source.getYRot(), source.getGameProfile());
        this.source = source;
        setId(source.getId());
        sync();
    }

    /** The server player mirrored. */
    public Player source() { return source; }

    @Override public boolean isCreative() { return source.isCreative(); }
    @Override public boolean isSpectator() { return source.isSpectator(); }
    @Override public boolean isPassenger() { return source.isPassenger(); }
    @Override public boolean isFallFlying() { return source.isFallFlying(); }

    /** On a ladder or vine. */
    public boolean onClimbable() {
        BlockState state = level().getBlockState(blockPosition());
        return state.is(Blocks.LADDER) || state.is(Blocks.VINE);
    }

    /** Copies the server player's state: place, motion, abilities, health, inventory and tags. */
    public void sync() {
        setPos(source.getX(), source.getY(), source.getZ());
        setDeltaMovement(source.getDeltaMovement());
        setYRot(source.getYRot());
        setXRot(source.getXRot());
        setOnGround(source.onGround());
        fallDistance = source.fallDistance;
        Abilities to = getAbilities(), from = source.getAbilities();
        to.invulnerable = from.invulnerable;
        to.flying = from.flying;
        to.mayfly = from.mayfly;
        to.instabuild = from.instabuild;
        to.mayBuild = from.mayBuild;
        setHealth(source.getHealth());
        Inventory mine = getInventory(), theirs = source.getInventory();
        for (List<NonNullList<ItemStack>> pair : List.of(List.of(mine.items, theirs.items), List.of(mine.armor, theirs.armor),
                List.of(mine.offhand, theirs.offhand))) {
            for (int i = 0; i < pair.get(0).size(); i++) pair.get(0).set(i, pair.get(1).get(i).copy());
        }
        mine.selected = theirs.selected;
        getTags().clear();
        getTags().addAll(source.getTags());
    }

    /** Sends what the client moves itself (motion, view, fall distance) back to the server player. */
    public void sendPosition() {
        source.setDeltaMovement(getDeltaMovement());
        source.setYRot(getYRot());
        source.setXRot(getXRot());
        source.fallDistance = fallDistance;
    }
}
