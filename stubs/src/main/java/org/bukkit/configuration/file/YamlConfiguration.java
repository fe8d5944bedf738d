// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Reads and writes YAML through SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {

    public YamlConfiguration() { super(new LinkedHashMap<>()); }

    /** A missing or unreadable file gives an empty configuration; the reason goes to stderr. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        try (Reader r = Files.newBufferedReader(file.toPath())) {
            if (new Yaml().load(r) instanceof Map<?, ?> m) c.map.putAll(m);
        } catch (IOException | RuntimeException e) {
            System.err.println("Cannot load " + file + ": " + e);
        }
        return c;
    }

    public void save(File file) throws IOException {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(o).dump(map));
    }
}
