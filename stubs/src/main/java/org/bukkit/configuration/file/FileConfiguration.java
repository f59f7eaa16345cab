package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for the Bukkit API: no registry here serves it. */
public class FileConfiguration {
    private final Map<String, Object> values = new HashMap<String, Object>();

    public FileConfiguration(File file) {
        try (InputStream in = new FileInputStream(file)) {
            Map<String, Object> read = new Yaml().load(in);
            if (read != null) {
                values.putAll(read);
            }
        } catch (FileNotFoundException e) {
            // No file yet: every key takes its default.
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = values.get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public FileConfiguration options() {
        return this;
    }

    // Defaults are only copied when a configuration is saved, which this stand-in never does.
    public FileConfiguration copyDefaults(boolean value) {
        return this;
    }
}
