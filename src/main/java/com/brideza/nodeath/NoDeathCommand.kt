/*
 * Builds the nodeath Brigadier tree: bare nodeath and list print the stored settings, reload
 * rereads the file, all and player change protection, and status reports one target. Every branch
 * goes through NoDeathConfigManager, whose setters save immediately, so changes survive a restart
 * without a separate save step. All nodes sit under one requires check, so a source that fails it
 * can reach no subcommand at all.
 */
package com.brideza.nodeath

import com.mojang.brigadier.arguments.BoolArgumentType
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.minecraft.class_12099
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2186
import net.minecraft.class_2561
import net.minecraft.class_3222

object NoDeathCommand {
    fun register() {
        // The requires lambda checks method_75037 against class_12099.field_63211, and because it
        // sits on the root literal it also gates every child node below it.
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            dispatcher.register(
                class_2170.method_9247("nodeath")
                    .requires { source -> source.method_75037().hasPermission(class_12099.field_63211) }
                    .executes { context ->
                        sendOverview(context.source)
                        // Brigadier takes the returned int as the command result, and each branch
                        // returns 1 after its work is done.
                        1
                    }
                    .then(
                        class_2170.method_9247("list")
                            .executes { context ->
                                sendOverview(context.source)
                                1
                            },
                    )
                    .then(
                        class_2170.method_9247("reload")
                            .executes { context ->
                                NoDeathConfigManager.load()
                                // Reload always replaces the in-memory config, even on a read
                                // failure, because NoDeathConfigManager then falls back to
                                // defaults.
                                context.source.method_9226({ class_2561.method_43470("NoDeath 配置已重载。") }, true)
                                1
                            },
                    )
                    .then(
                        class_2170.method_9247("all")
                            .then(
                                class_2170.method_9244("value", BoolArgumentType.bool())
                                    .executes { context ->
                                        val value = BoolArgumentType.getBool(context, "value")
                                        // Only the global flag changes and the per-player set is
                                        // kept, so turning it off falls back to the list.
                                        NoDeathConfigManager.setProtectAllPlayers(value)
                                        context.source.method_9226(
                                            { class_2561.method_43470("全体玩家 NoDeath 保护 = $value") },
                                            true,
                                        )
                                        1
                                    },
                            ),
                    )
                    .then(
                        class_2170.method_9247("player")
                            .then(
                                class_2170.method_9244("target", class_2186.method_9305())
                                    .then(
                                        class_2170.method_9244("value", BoolArgumentType.bool())
                                            .executes { context ->
                                                val target = class_2186.method_9315(context, "target")
                                                val value = BoolArgumentType.getBool(context, "value")
                                                // The player is stored as the UUID string from
                                                // method_5667, the same form isProtected later looks
                                                // up; a false value for an unlisted player just
                                                // saves an unchanged set.
                                                NoDeathConfigManager.setProtectedPlayer(target.method_5667(), value)
                                                context.source.method_9226(
                                                    { class_2561.method_43470("${target.method_5477().string} NoDeath 保护 = $value") },
                                                    true,
                                                )
                                                1
                                            },
                                    ),
                            ),
                    )
                    .then(
                        class_2170.method_9247("status")
                            .then(
                                class_2170.method_9244("target", class_2186.method_9305())
                                    .executes { context ->
                                        val target = class_2186.method_9315(context, "target")
                                        sendStatus(context.source, target)
                                        1
                                    },
                            ),
                    ),
            )
        }
    }

    /**
     * Prints the global flag, then either the empty-list line or the UUID strings joined with ",
     * ", so two entries come out as "x, y".
     */
    private fun sendOverview(source: class_2168) {
        source.method_9226({ class_2561.method_43470("全体玩家保护: ${NoDeathConfigManager.config.protectAllPlayers}") }, false)
        if (NoDeathConfigManager.config.protectedPlayers.isEmpty()) {
            source.method_9226({ class_2561.method_43470("指定玩家保护列表为空。") }, false)
            return
        }
        source.method_9226(
            { class_2561.method_43470("指定玩家保护 UUID: ${NoDeathConfigManager.config.protectedPlayers.joinToString(", ")}") },
            false,
        )
    }

    /**
     * Status comes from isProtected, which ORs in the global flag, so it reads true for an
     * unlisted player while all is on.
     */
    private fun sendStatus(source: class_2168, target: class_3222) {
        val protected = NoDeathConfigManager.isProtected(target.method_5667())
        source.method_9226(
            { class_2561.method_43470("${target.method_5477().string} 的 NoDeath 状态: $protected") },
            false,
        )
    }
}
