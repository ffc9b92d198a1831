// Stand-in for Fabric API's living entity events: a false from any listener cancels the damage or
// the death.
package net.fabricmc.fabric.api.entity.event.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_1282
import net.minecraft.class_1309

object ServerLivingEntityEvents {
    @JvmField
    val ALLOW_DAMAGE = Event<AllowDamage> { listeners ->
        AllowDamage { entity, source, amount -> listeners.all { it.allowDamage(entity, source, amount) } }
    }

    @JvmField
    val ALLOW_DEATH = Event<AllowDeath> { listeners ->
        AllowDeath { entity, source, amount -> listeners.all { it.allowDeath(entity, source, amount) } }
    }

    fun interface AllowDamage {
        fun allowDamage(entity: class_1309, source: class_1282, amount: Float): Boolean
    }

    fun interface AllowDeath {
        fun allowDeath(entity: class_1309, source: class_1282, damageAmount: Float): Boolean
    }
}
