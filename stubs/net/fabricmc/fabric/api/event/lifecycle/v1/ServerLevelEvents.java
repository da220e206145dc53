// Stand-in for Fabric API's ServerLevelEvents: LOAD fires once for each level as the server starts.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class ServerLevelEvents {
    public static final Event<Load> LOAD = new Event<>(listeners -> (server, level) -> listeners.forEach(l -> l.onLevelLoad(server, level)));

    public interface Load {
        void onLevelLoad(MinecraftServer server, ServerLevel level);
    }

    private ServerLevelEvents() {}
}
