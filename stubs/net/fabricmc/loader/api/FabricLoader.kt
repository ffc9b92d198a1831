// Stand-in for Fabric Loader: only the config folder, config/ under the working directory.
package net.fabricmc.loader.api

import java.nio.file.Path

object FabricLoader {
    fun getInstance() = this

    val configDir: Path get() = Path.of("config").toAbsolutePath()
}
