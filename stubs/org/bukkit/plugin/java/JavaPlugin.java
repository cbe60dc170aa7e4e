/*
 * Simulates the Bukkit plug-in base class: the server calls init, then config.yml in the data
 * folder is loaded lazily and saved on request.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** Stand-in for the Bukkit API's plug-in base class (stubs/): description, logger and the data folder's config.yml. */
public abstract class JavaPlugin implements Plugin {
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server before onEnable, in place of Bukkit's plug-in class loader. */
    public final void init(PluginDescriptionFile description, File dataFolder, Logger logger) {
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    public void onEnable() {}

    public void onDisable() {}

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    @Override
    public PluginDescriptionFile getDescription() { return description; }

    public Logger getLogger() { return logger; }

    private File configFile() { return new File(dataFolder, "config.yml"); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Unlike Bukkit, no defaults from the jar's config.yml are attached, and load or save
        // failures throw instead of being logged.
        config = new FileConfiguration();
        if (!configFile().exists()) return;
        try {
            config.load(configFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Copies the jar's config.yml into the data folder unless one is there already. */
    public void saveDefaultConfig() {
        if (configFile().exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (in == null) throw new IllegalStateException("config.yml is not in the jar");
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, configFile().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
