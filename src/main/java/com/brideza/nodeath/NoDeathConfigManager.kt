/*
 * Owns the single in-memory NoDeathConfig and its JSON file in the Fabric config folder. Each
 * setter replaces the whole object through copy and then saves, and callers read it through
 * isProtected or the config property.
 */
package com.brideza.nodeath

import com.google.gson.GsonBuilder
import com.brideza.NoDeath
import net.fabricmc.loader.api.FabricLoader
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID

object NoDeathConfigManager {
    private val gson = GsonBuilder().setPrettyPrinting().create()
    private val configPath: Path = FabricLoader.getInstance().configDir.resolve("no-death.json")

    /**
     * Volatile so a replaced object is seen across threads; the setters swap in a new object
     * instead of changing the old one.
     */
    @Volatile
    var config: NoDeathConfig = NoDeathConfig()
        private set

    fun load() {
        // On the first run the defaults are written out, so an editable file exists afterwards.
        if (!Files.exists(configPath)) {
            save()
            return
        }

        // A broken or unreadable file resets the config to defaults but stays on disk as it is; a
        // JSON null also yields defaults.
        runCatching {
            Files.newBufferedReader(configPath).use { reader ->
                config = gson.fromJson(reader, NoDeathConfig::class.java) ?: NoDeathConfig()
            }
        }.onFailure {
            NoDeath.logger.error("Failed to read config: {}", configPath, it)
            config = NoDeathConfig()
        }
    }

    fun save() {
        runCatching {
            Files.createDirectories(configPath.parent)
            Files.newBufferedWriter(configPath).use { writer ->
                gson.toJson(config, writer)
            }
        }.onFailure {
            NoDeath.logger.error("Failed to save config: {}", configPath, it)
        }
    }

    fun isProtected(uuid: UUID): Boolean {
        return config.protectAllPlayers || config.protectedPlayers.contains(uuid.toString())
    }

    fun setProtectAllPlayers(value: Boolean) {
        config = config.copy(protectAllPlayers = value)
        save()
    }

    fun setProtectedPlayer(uuid: UUID, value: Boolean) {
        val updated = config.protectedPlayers.toMutableSet()
        if (value) {
            updated += uuid.toString()
        } else {
            updated -= uuid.toString()
        }
        // Sorting keeps the saved list in a stable order, whatever order players were added in.
        config = config.copy(protectedPlayers = updated.toSortedSet())
        save()
    }
}
