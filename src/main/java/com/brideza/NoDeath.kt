/*
 * Wires the mod together at server start: the config is read first, then both Fabric living-entity
 * hooks hand off to NoDeathRules, and the command tree is registered last.
 */
package com.brideza

import com.brideza.nodeath.NoDeathCommand
import com.brideza.nodeath.NoDeathConfigManager
import com.brideza.nodeath.NoDeathRules
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object NoDeath : ModInitializer {
    const val MOD_ID = "no-death"

    val logger: Logger = LoggerFactory.getLogger(MOD_ID)

    override fun onInitialize() {
        NoDeathConfigManager.load()
        // Returning false from either hook cancels the damage or the death, so NoDeathRules alone
        // makes the decision.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register { entity, source, amount ->
            NoDeathRules.allowDamage(entity, source, amount)
        }
        ServerLivingEntityEvents.ALLOW_DEATH.register { entity, source, amount ->
            NoDeathRules.allowDeath(entity, source, amount)
        }
        NoDeathCommand.register()
        logger.info("NoDeath loaded in server-first mode")
    }
}
