// The stand-in game's console: reads one action a line from standard input and prints what it did or why not.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Drives a Game from standard input: main opens a world folder and sends each non-blank line that
 * does not start with # to run. run splits the line on whitespace, picks the action by its first
 * word, calls Game and prints the outcome, while a RuntimeException is printed and the loop goes
 * on.
 */
public final class Console {
    private Console() {}

    public static void main(String[] args) throws Exception {
        Path world = Path.of(args.length > 0 ? args[0] : "world");
        Game game = new Game(world);
        game.server.messages = text -> System.out.println("  message: " + text);
        System.out.println("World " + world.toAbsolutePath() + " is running. One action a line; stop ends it.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                // The stop action has already saved the world, so main returns here instead of
                // stopping it a second time.
                if (!run(game, line.split("\\s+"), line)) return;
            } catch (RuntimeException e) {
                System.out.println("  cannot: " + e.getMessage());
            }
        }
        // Reached when input ends without stop; the world is still saved.
        game.stop();
    }

    private static void print(Object text) {
        System.out.println("  " + text);
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static String rest(String line, int words) {
        String text = line;
        // Drops one leading word per pass, so "cmd alex /time set 0" with words 2 gives "/time set
        // 0".
        for (int i = 0; i < words; i++) text = text.substring(text.indexOf(' ') + 1).trim();
        return text;
    }

    private static String where(Entity e) {
        return String.format("%s at %.2f %.2f %.2f", e.level().dimension().identifier(), e.getX(), e.getY(), e.getZ());
    }

    /** Runs one action; false when the server stopped. */
    private static boolean run(Game game, String[] a, String line) throws Exception {
        switch (a[0]) {
            case "join" -> print(a[1] + " joined, " + where(game.join(a[1])) + (game.client.isClientPlayer(game.player(a[1])) ? " (the client's player)" : ""));
            case "client" -> {
                game.client.setPlayer(game.player(a[1]));
                print("the client plays as " + a[1]);
            }
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(a[2]));
                if (item == null) throw new IllegalArgumentException("no item " + a[2]);
                game.player(a[1]).setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, a.length > 3 ? Integer.parseInt(a[3]) : 1));
                print(a[1] + " holds " + game.player(a[1]).getItemInHand(InteractionHand.MAIN_HAND));
            }
            case "hand" -> print(game.player(a[1]).getItemInHand(InteractionHand.MAIN_HAND));
            case "tp" -> {
                game.teleport(a[1], a[2], Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5]));
                print(a[1] + " is in " + where(game.player(a[1])));
            }
            case "where" -> print(a[1] + " is in " + where(game.player(a[1])) + (game.player(a[1]).isCrouching() ? ", crouching" : ""));
            case "crouch" -> {
                game.player(a[1]).setShiftKeyDown(a[2].equals("on"));
                print(a[1] + (a[2].equals("on") ? " crouches" : " stands"));
            }
            case "cmd" -> print(game.command(game.player(a[1]), rest(line, 2)));
            case "console" -> print(game.command(null, rest(line, 1)));
            case "use" -> print(game.use(a[1]));
            case "useon" -> print(game.useOn(a[1], pos(a, 2)));
            case "interact" -> print(game.interact(a[1], Integer.parseInt(a[2])));
            case "attack" -> print(game.attack(a[1], a[2]));
            case "break" -> print(game.breakBlock(a[1], pos(a, 2)));
            case "setblock" -> {
                game.level(a[1]).setBlockAndUpdate(pos(a, 2), BlockState.parse(a[5]));
                print("set " + game.level(a[1]).getBlockState(pos(a, 2)));
            }
            case "block" -> print(game.level(a[1]).getBlockState(pos(a, 2)));
            case "spawn" -> {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(a[1]));
                Entity entity = type == null ? null : type.create(game.level(a[2]));
                if (entity == null) throw new IllegalArgumentException("cannot spawn " + a[1]);
                entity.moveTo(game.level(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5]), 0, 0);
                game.level(a[2]).addFreshEntity(entity);
                if (entity instanceof Villager villager) villager.setBaby(a.length > 6 && a[6].equals("baby"));
                print("spawned " + entity.getName().getString() + " with id " + entity.getId());
            }
            case "entities" -> {
                for (Entity e : game.level(a[1]).getAllEntities()) print(e.getId() + " " + e.getName().getString() + " " + where(e));
            }
            case "trade" -> {
                if (!(game.entity(Integer.parseInt(a[2])) instanceof Villager villager)) throw new IllegalArgumentException("not a villager");
                villager.getOffers().get(0).increaseUses();
                print(a[1] + " traded; the first offer has " + villager.getOffers().get(0).getUses() + " uses");
            }
            case "tick" -> {
                game.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                print("tick " + game.server.getTickCount());
            }
            case "hud" -> game.hud().forEach(Console::print);
            case "tooltip" -> game.tooltip(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(a[1])))).forEach(Console::print);
            case "tab" -> BuiltInRegistries.CREATIVE_MODE_TAB.entries().forEach((id, tab) -> print(id + ": \"" + tab.getDisplayName().getString()
                    + "\", icon " + tab.getIconItem() + ", items " + tab.getDisplayItems()));
            case "events" -> game.events().forEach(Console::print);
            case "level" -> {
                ServerLevel level = game.level(a[1]);
                print("raining " + level.isRaining() + ", thundering " + level.isThundering() + " (weather countdown " + game.server.weatherCountdown
                        + "); forced chunks " + level.getChunkSource().getForcedChunks().size() + ": " + level.getChunkSource().getForcedChunks());
            }
            case "clock" -> {
                MinecraftServer.WorldClock clock = game.server.getClock(Identifier.parse(a[1]));
                if (clock == null) throw new IllegalArgumentException("no clock " + a[1]);
                print("time " + clock.time + (clock.paused ? ", paused" : ", running"));
            }
            case "stop" -> {
                game.stop();
                print("stopped; the world is saved");
                return false;
            }
            default -> print("unknown action " + a[0] + "; actions: join client give hand tp where crouch cmd console use useon interact attack "
                    + "break setblock block spawn entities trade tick hud tooltip tab events level clock stop ");
        }
        return true;
    }
}
