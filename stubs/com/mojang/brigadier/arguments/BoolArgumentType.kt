// Stand-in for Brigadier's boolean argument: takes the words true and false and refuses any other.
package com.mojang.brigadier.arguments

import com.mojang.brigadier.ArgumentType
import com.mojang.brigadier.CommandContext
import com.mojang.brigadier.CommandSyntaxException

object BoolArgumentType : ArgumentType<Boolean> {
    fun bool() = this

    override fun parse(word: String) =
        word.toBooleanStrictOrNull() ?: throw CommandSyntaxException("Expected true or false, got '$word'")

    fun getBool(context: CommandContext<*>, name: String) = context.arguments[name] as Boolean
}
