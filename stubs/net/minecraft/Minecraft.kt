// Stand-in for Minecraft 1.21.11, which cannot be had here, under its intermediary names: only the
// members that the mod and the start call. Damage types are plain string ids.
package net.minecraft

import com.mojang.brigadier.ArgumentBuilder
import com.mojang.brigadier.ArgumentType
import com.mojang.brigadier.CommandContext
import com.mojang.brigadier.CommandSyntaxException
import java.util.UUID

/** Text: a literal string. */
class class_2561 private constructor(val string: String) {
    companion object {
        fun method_43470(string: String) = class_2561(string)
    }
}

/** LivingEntity, with 20 health. */
open class class_1309(
    private val name: String,
    private val uuid: UUID,
    private val customName: class_2561? = null,
    private val absorption: Float = 0f,
) {
    private var health = 20f

    fun method_6032() = health
    /**
     * Stores the value unclamped; the game's setHealth clamps it between 0 and the maximum health.
     */
    fun method_6033(health: Float) {
        this.health = health
    }
    fun method_6067() = absorption
    fun method_16914() = customName != null
    fun method_5797() = customName
    fun method_5667() = uuid
    fun method_5477() = class_2561.method_43470(name)
}

/** ServerPlayerEntity. */
class class_3222(name: String, uuid: UUID, customName: class_2561? = null) : class_1309(name, uuid, customName)

/** DamageSource of the damage type with the given id. */
class class_1282(private val type: String) {
    fun method_49708(type: String) = this.type == type
}

/** DamageTypes: out_of_world (the void) and generic_kill (/kill). */
object class_8111 {
    const val field_42347 = "out_of_world"
    const val field_44869 = "generic_kill"
}

/** Permissions: a permission is a level, and the admin level is 3. */
object class_12099 {
    const val field_63211 = 3
}

/** ServerCommandSource: its permission level, the online players and where feedback goes. */
class class_2168(private val level: Int, val players: List<class_3222>, private val output: (class_2561) -> Unit) {
    class Permissions(private val level: Int) {
        fun hasPermission(permission: Int) = level >= permission
    }

    fun method_75037() = Permissions(level)
    /** No other operators are modelled, so broadcasting only tells this source. */
    fun method_9226(feedback: () -> class_2561, broadcast: Boolean) = output(feedback())
}

/** CommandManager: literal and argument nodes. */
object class_2170 {
    fun method_9247(name: String) = ArgumentBuilder<class_2168>(name)
    fun method_9244(name: String, type: ArgumentType<*>) = ArgumentBuilder<class_2168>(name, type)
}

/** EntityArgumentType for one player: the word is a player name, found among the online players when the command runs. */
object class_2186 : ArgumentType<String> {
    override fun parse(word: String) = word
    fun method_9305() = this
    fun method_9315(context: CommandContext<class_2168>, name: String) =
        context.source.players.find { it.method_5477().string == context.arguments[name] }
            ?: throw CommandSyntaxException("No player was found")
}
