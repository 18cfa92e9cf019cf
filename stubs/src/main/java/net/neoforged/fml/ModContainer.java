// Stand-in for NeoForge 21.1 (host): a loaded mod, with its info and extension points.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ModContainer {
    private final ModInfo info;
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(String modId, String version) {
        this.info = new ModInfo(modId, version);
    }

    public String getModId() { return info.getModId(); }

    public ModInfo getModInfo() { return info; }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, T extension) {
        extensions.put(point, extension);
    }

    /** The extension the mod registered for the point (the mod list asks for IConfigScreenFactory). */
    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensions.get(point)));
    }

    /** The mod's id and version (from its metadata). */
    public record ModInfo(String getModId, String getVersion) {}
}
