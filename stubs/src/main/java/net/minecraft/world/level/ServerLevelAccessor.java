// Stand-in for Minecraft 1.21.1 (host): a server-side level, as spawn rules and spawn setup see it.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
