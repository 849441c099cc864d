// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the integrated server with its one level and player
// list. tick() runs one server tick; execute() runs a task on the game thread.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import dev.architectury.event.events.common.TickEvent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SharedWorld;

public class MinecraftServer {
    private final Thread gameThread = Thread.currentThread();
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();

    /** A server over the shared world; the thread that makes it is the game thread. */
    public MinecraftServer(SharedWorld world) {
        this.overworld = new ServerLevel(this, world);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return overworld.dimension().equals(dimension) ? overworld : null;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == gameThread;
    }

    /** Runs the task now on the game thread; from another thread it waits for the next tick. */
    public void execute(Runnable task) {
        if (isSameThread()) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    /** One server tick: the tasks sent from other threads, the level (entities, players, block entities), then SERVER_POST. */
    public void tick() {
        // No SERVER_PRE is fired; Architectury fires it before the tick on a real server.
        Runnable task;
        while ((task = pendingTasks.poll()) != null) {
            task.run();
        }
        overworld.tick();
        TickEvent.SERVER_POST.invoker().tick(this);
    }
}
