// Stand-in for a Minecraft dedicated server with Fabric Loader: it loads the mods' main entry points
// from fabric.mod.json, then takes console lines until standard input ends. Program arguments are
// the names of the online players.
@file:JvmName("DedicatedServer")

package net.minecraft.server

import com.google.gson.JsonParser
import com.mojang.brigadier.CommandDispatcher
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.minecraft.class_1282
import net.minecraft.class_1309
import net.minecraft.class_2168
import net.minecraft.class_3222
import net.minecraft.class_2561
import java.util.UUID

fun main(args: Array<String>) {
    val loader = Thread.currentThread().contextClassLoader
    val manifest = loader.getResourceAsStream("fabric.mod.json")!!.reader().use { JsonParser.parseReader(it).asJsonObject }
    for (entry in manifest.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
        // Kotlin objects are entry points through their INSTANCE, as the kotlin adapter takes them.
        val type = Class.forName(entry.asJsonObject["value"].asString, true, loader)
        (type.getField("INSTANCE").get(null) as ModInitializer).onInitialize()
    }
    val dispatcher = CommandDispatcher<class_2168>()
    CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null)

    val players = args.map { class_3222(it, UUID.nameUUIDFromBytes("OfflinePlayer:$it".toByteArray())) }
    val entities = players.associateByTo(mutableMapOf<String, class_1309>()) { it.method_5477().string }
    fun source(level: Int) = class_2168(level, players) { println(it.string) }

    generateSequence(::readlnOrNull).filter { it.isNotBlank() }.forEach { line ->
        val words = line.trim().split(Regex("\\s+"))
        try {
            when (words[0]) {
                "as" -> {
                    require(entities[words[1]] is class_3222) { "No player was found" }
                    dispatcher.execute(words.drop(2).joinToString(" "), source(0))
                }
                "summon" -> entities[words[1]] = class_1309(words[1], UUID.randomUUID(),
                    line.trim().split(" ", limit = 3).getOrNull(2)?.let(class_2561::method_43470))
                "damage" -> {
                    val target = entities[words[1]] ?: error("No entity was found")
                    println(damage(target, words[2].toFloat(), words.getOrElse(3) { "generic" }))
                }
                else -> dispatcher.execute(line, source(4))
            }
        } catch (e: Exception) {
            println("Error: ${e.message}")
        }
    }
}

/** Hurts [target] as the game does: the hit lands only if ALLOW_DAMAGE allows it, and a death only if ALLOW_DEATH does. */
private fun damage(target: class_1309, amount: Float, type: String): String {
    val source = class_1282(type)
    if (ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(target, source, amount)) {
        target.method_6033(target.method_6032() - amount)
        if (target.method_6032() <= 0 && ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(target, source, amount)) {
            return "${target.method_5477().string} died"
        }
    }
    return "${target.method_5477().string} health ${target.method_6032()}"
}
