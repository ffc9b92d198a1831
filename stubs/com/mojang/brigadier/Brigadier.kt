// Stand-in for Mojang's Brigadier, which no reachable registry serves: a command tree that the
// dispatcher walks word by word, honouring each node's requirement, parsing arguments and running
// the command of the node reached.
package com.mojang.brigadier

class CommandSyntaxException(message: String) : Exception(message)

interface ArgumentType<T> {
    fun parse(word: String): T
}

class CommandContext<S>(val source: S, val arguments: Map<String, Any?>)

/** A literal node when [type] is null, else an argument node named [name]. */
class ArgumentBuilder<S>(val name: String, val type: ArgumentType<*>? = null) {
    var requirement: (S) -> Boolean = { true }
    var command: ((CommandContext<S>) -> Int)? = null
    val children = mutableListOf<ArgumentBuilder<S>>()

    fun requires(requirement: (S) -> Boolean) = apply { this.requirement = requirement }

    fun executes(command: (CommandContext<S>) -> Int) = apply { this.command = command }

    fun then(child: ArgumentBuilder<S>) = apply { children += child }
}

class CommandDispatcher<S> {
    private val root = ArgumentBuilder<S>("")

    fun register(command: ArgumentBuilder<S>) {
        root.then(command)
    }

    fun execute(input: String, source: S): Int {
        var node = root
        val arguments = mutableMapOf<String, Any?>()
        for (word in input.trim().split(Regex("\\s+"))) {
            val visible = node.children.filter { it.requirement(source) }
            // Only the first visible argument node is tried; Brigadier tries each branch and keeps
            // the best parse.
            node = visible.firstOrNull { it.type == null && it.name == word }
                ?: visible.firstOrNull { it.type != null }?.also { arguments[it.name] = it.type!!.parse(word) }
                ?: throw CommandSyntaxException("Unknown command: '$word' in '$input'")
        }
        val command = node.command ?: throw CommandSyntaxException("Incomplete command: '$input'")
        return command(CommandContext(source, arguments))
    }
}
