// Stand-in for Minecraft 1.21.1 (host): the server's tick rate (the launcher reads it for its tick loop).
package net.minecraft.server;

import host.Host;

public class ServerTickRateManager {
    private float tickrate = 20.0F;

    public float tickrate() { return tickrate; }

    /** Prints "[tickrate] n". */
    public void setTickRate(float rate) {
        tickrate = Math.max(rate, 1.0F);
        Host.log("tickrate", String.valueOf(tickrate));
    }
}
