/*
 * Decides whether a living entity may take damage or die: allowDamage blocks a hit that meets or
 * exceeds method_6032 plus method_6067, and allowDeath cancels whatever still gets through. Both
 * rely on shouldCancelDeath and, when they cancel, lift health to at least 1.
 */
package com.brideza.nodeath

import net.minecraft.class_1282
import net.minecraft.class_1309
import net.minecraft.class_3222
import net.minecraft.class_8111

object NoDeathRules {
    @JvmStatic
    fun allowDamage(entity: class_1309, source: class_1282, amount: Float): Boolean {
        if (!shouldBlockFatalDamage(entity, source, amount)) {
            return true
        }

        restoreProtectedState(entity)
        return false
    }

    @JvmStatic
    fun allowDeath(entity: class_1309, source: class_1282, _amount: Float): Boolean {
        if (!shouldCancelDeath(entity, source)) {
            return true
        }

        restoreProtectedState(entity)
        return false
    }

    @JvmStatic
    fun shouldCancelDeath(entity: class_1309, source: class_1282): Boolean {
        // Order matters: a named non-player entity is protected before the player and damage-type
        // checks run, so those exclusions apply only to players.
        return when {
            isNamedNoDeath(entity) -> true
            entity !is class_3222 -> false
            !NoDeathConfigManager.isProtected(entity.method_5667()) -> false
            // These damage types are never cancelled for protected players
            source.method_49708(class_8111.field_44869) || source.method_49708(class_8111.field_42347) ->
                false

            else -> true
        }
    }

    private fun shouldBlockFatalDamage(entity: class_1309, source: class_1282, amount: Float): Boolean {
        if (!shouldCancelDeath(entity, source)) {
            return false
        }

        // Absorption counts toward the health the hit has to exceed
        val effectiveHealth = entity.method_6032() + entity.method_6067()
        // For example, 4 from method_6032 and 2 from method_6067 make 6, so a hit of 6 is blocked
        // while 5.9 passes through and ALLOW_DEATH is left to handle it.
        return amount >= effectiveHealth
    }

    private fun restoreProtectedState(entity: class_1309) {
        val minimumHealth = 1.0f
        // Health is only raised, never lowered, so 0.5 becomes 1 while 3 stays 3.
        if (entity.method_6032() < minimumHealth) {
            entity.method_6033(minimumHealth)
        }
    }

    private fun isNamedNoDeath(entity: class_1309): Boolean {
        if (entity is class_3222 || !entity.method_16914()) {
            return false
        }

        // The name is trimmed and compared case-sensitively, so " NoDeath " matches but "nodeath"
        // does not.
        return entity.method_5797()?.string?.trim() == "NoDeath"
    }
}
