package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's YAML configuration: loads a file or reader; a missing file is empty. */
public class YamlConfiguration extends FileConfiguration {
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration conf = new YamlConfiguration();
        try (reader) {
            Object data = new Yaml().load(reader);
            if (data instanceof Map) {
                conf.root.putAll((Map<String, Object>) data);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return conf;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        try {
            return file.exists() ? loadConfiguration(Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) : new YamlConfiguration();
        } catch (IOException ex) {
            // A read failure throws here, where Bukkit logs it and returns an empty configuration.
            throw new UncheckedIOException(ex);
        }
    }
}
