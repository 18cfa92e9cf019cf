// Stand-in for Minecraft 1.21.1 (host): the inputs of a loot roll (level and named parameters).
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;

    LootParams(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public static class Builder {
        private final ServerLevel level;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            return this;
        }

        /** Luck does not change the stand-in's rolls. */
        public Builder withLuck(float luck) {
            return this;
        }

        public LootParams create(LootContextParamSet set) {
            return new LootParams(level);
        }
    }
}
