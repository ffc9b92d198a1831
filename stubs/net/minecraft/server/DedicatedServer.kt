// Stand-in for a Minecraft dedicated server with Fabric Loader: it runs the main entry points named
// in fabric.mod.json, then takes console lines until input ends. The arguments are the online players.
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
import net.minecraft.class_2561
import net.minecraft.class_3222
import java.util.UUID

fun main(args: Array<String>) {
    val manifest = JsonParser.parseReader(Thread.currentThread().contextClassLoader.getResource("fabric.mod.json").readText().reader())
    for (entry in manifest.asJsonObject["entrypoints"].asJsonObject["main"].asJsonArray) {
        // The kotlin adapter takes an object through its INSTANCE.
        val type = Class.forName(entry.asJsonObject["value"].asString)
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
                    // As the game does: the hit lands if ALLOW_DAMAGE allows it, and the death if ALLOW_DEATH does.
                    val target = entities[words[1]] ?: error("No entity was found")
                    val amount = words[2].toFloat()
                    val source = class_1282(words.getOrElse(3) { "generic" })
                    val landed = ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(target, source, amount)
                    // Unlike the game, which takes damage from absorption before health, this stub
                    // lowers health by the whole amount.
                    if (landed) target.method_6033(target.method_6032() - amount)
                    val died = landed && target.method_6032() <= 0 &&
                        ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(target, source, amount)
                    println(if (died) "${target.method_5477().string} died" else "${target.method_5477().string} health ${target.method_6032()}")
                }
                else -> dispatcher.execute(line, source(4))
            }
        } catch (e: Exception) {
            println("Error: ${e.message}")
        }
    }
}
