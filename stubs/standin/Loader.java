// Stand-in for Fabric Loader: a Java agent that reads each fabric.mod.json on the class path, bootstraps
// the real Mixin with a small service of its own, passes loading classes through Mixin's transformer,
// and later calls the mods' entrypoints once per JVM.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * premain fills ROOTS, MAIN, CLIENT and the list of Mixin configs from every fabric.mod.json, then
 * uses reflection to move Mixin through the INIT phase to DEFAULT. The static transformer stays
 * null until Mixin hands Service.offer a transformer factory, and until then the agent's hook
 * returns null, which leaves class bytes unchanged. initializeMods, dataFiles and translate only
 * read what premain collected, so they see mods only when the JVM was started with this agent.
 */
public final class Loader {
    private static final List<Path> ROOTS = new ArrayList<>();
    private static final List<String> MAIN = new ArrayList<>();
    private static final List<String> CLIENT = new ArrayList<>();
    private static final String[] NOT_TRANSFORMED = {"org/spongepowered/", "org/objectweb/", "com/google/", "org/slf4j/", "io/netty/", "org/joml/", "org/junit/", "org/apache/", "org/opentest4j/", "standin/Loader"};
    private static IMixinTransformer transformer;
    private static Map<String, String> translations;
    private static boolean initialized;

    private Loader() {}

    public static void premain(String arguments, Instrumentation instrumentation) throws Exception {
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
            Path file;
            if (url.getProtocol().equals("jar")) {
                String path = url.getPath();
                file = FileSystems.newFileSystem(Path.of(URI.create(path.substring(0, path.indexOf("!/"))))).getPath("/fabric.mod.json");
            } else {
                file = Path.of(url.toURI());
            }
            JsonObject mod = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            ROOTS.add(file.getParent());
            // Fabric Loader also accepts a mixins entry written as an object naming its config and
            // environment; here getAsString takes only plain strings and throws on such an object.
            if (mod.has("mixins")) for (JsonElement config : mod.getAsJsonArray("mixins")) configs.add(config.getAsString());
            JsonObject entrypoints = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
            // Fabric Loader also allows entrypoint entries written as objects with an adapter and
            // a value; this stub reads only plain strings and throws on an object entry.
            if (entrypoints.has("main")) for (JsonElement e : entrypoints.getAsJsonArray("main")) MAIN.add(e.getAsString());
            if (entrypoints.has("client")) for (JsonElement e : entrypoints.getAsJsonArray("client")) CLIENT.add(e.getAsString());
        }
        MixinBootstrap.init();
        for (String config : configs) Mixins.addConfiguration(config);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || transformer == null) return null;
                for (String prefix : NOT_TRANSFORMED) if (name.startsWith(prefix)) return null;
                try {
                    String dotted = name.replace('/', '.');
                    return transformer.transformClassBytes(dotted, dotted, bytes);
                } catch (Throwable t) {
                    t.printStackTrace();
                    throw t;
                }
            }
        });
    }

    /** Calls each "main" entrypoint's onInitialize, then each "client" one's onInitializeClient, once per JVM. */
    public static synchronized void initializeMods() throws ReflectiveOperationException {
        if (initialized) return;
        initialized = true;
        for (String vanilla : new String[]{"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items", "net.minecraft.world.entity.EntityType"}) {
            Class.forName(vanilla);
        }
        // Fabric Loader also resolves values of the form Class::member and runs client entrypoints
        // only on the client side; this stub builds the named class through its no-argument
        // constructor and runs both lists in every JVM.
        for (String name : MAIN) ((ModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitialize();
        for (String name : CLIENT) ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
    }

    /** The ids "namespace:path" of every data/<namespace>/<kind>/<path>.json in the mods, in number order. */
    public static List<String> dataFiles(String kind) throws IOException {
        List<String> ids = new ArrayList<>();
        for (Path root : ROOTS) {
            if (!Files.isDirectory(root.resolve("data"))) continue;
            try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(root.resolve("data"))) {
                for (Path namespace : namespaces) {
                    if (!Files.isDirectory(namespace.resolve(kind))) continue;
                    String ns = namespace.getFileName().toString().replace("/", "");
                    try (Stream<Path> files = Files.list(namespace.resolve(kind))) {
                        files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".json"))
                                .sorted(Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()))
                                .forEach(n -> ids.add(ns + ":" + n.substring(0, n.length() - ".json".length())));
                    }
                }
            }
        }
        return ids;
    }

    /** The English text of a translation key from the mods' assets/<namespace>/lang/en_us.json, else the key. */
    public static synchronized String translate(String key) {
        if (translations == null) {
            translations = new HashMap<>();
            for (Path root : ROOTS) {
                try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(root.resolve("assets"))) {
                    for (Path namespace : namespaces) {
                        Path lang = namespace.resolve("lang").resolve("en_us.json");
                        if (!Files.exists(lang)) continue;
                        JsonParser.parseString(Files.readString(lang)).getAsJsonObject().entrySet().forEach(e -> translations.put(e.getKey(), e.getValue().getAsString()));
                    }
                } catch (IOException ignored) {
                    // A mod without assets has no translations.
                }
            }
        }
        return translations.getOrDefault(key, key);
    }

    /** Mixin's service: classes come from the system class loader, their bytes are read with ASM. */
    public static final class Service extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
        @Override
        public String getName() { return "stand-in loader"; }

        @Override
        public boolean isValid() { return true; }

        @Override
        public IClassProvider getClassProvider() { return this; }

        @Override
        public IClassBytecodeProvider getBytecodeProvider() { return this; }

        @Override
        public ITransformerProvider getTransformerProvider() { return null; }

        @Override
        public IClassTracker getClassTracker() { return null; }

        @Override
        public IMixinAuditTrail getAuditTrail() { return null; }

        @Override
        public Collection<String> getPlatformAgents() { return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault"); }

        @Override
        public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }

        @Override
        public InputStream getResourceAsStream(String name) { return ClassLoader.getSystemResourceAsStream(name); }

        @Override
        public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_17; }

        @Override
        public void offer(IMixinInternal internal) {
            super.offer(internal);
            if (internal instanceof IMixinTransformerFactory factory) transformer = factory.createTransformer();
        }

        @Override
        public URL[] getClassPath() { return new URL[0]; }

        @Override
        public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }

        @Override
        public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, ClassLoader.getSystemClassLoader());
        }

        @Override
        public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException { return findClass(name, initialize); }

        @Override
        public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true); }

        @Override
        public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
            return getClassNode(name, runTransformers, 0);
        }

        @Override
        public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
            try (InputStream in = ClassLoader.getSystemResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null) throw new ClassNotFoundException(name);
                ClassNode node = new ClassNode();
                new ClassReader(in.readAllBytes()).accept(node, readerFlags);
                return node;
            }
        }
    }

    /** Mixin's global properties, kept in a map. */
    public static final class Properties implements IGlobalPropertyService {
        private final Map<String, Object> values = new HashMap<>();

        private record Key(String name) implements IPropertyKey {}

        @Override
        public IPropertyKey resolveKey(String name) { return new Key(name); }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) { return (T) values.get(((Key) key).name()); }

        @Override
        public void setProperty(IPropertyKey key, Object value) { values.put(((Key) key).name(), value); }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) { return (T) values.getOrDefault(((Key) key).name(), defaultValue); }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) { return String.valueOf(values.getOrDefault(((Key) key).name(), defaultValue)); }
    }
}
