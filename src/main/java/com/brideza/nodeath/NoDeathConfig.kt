/*
 * Persisted settings: a global protection switch plus protected players' UUID strings.
 */
package com.brideza.nodeath

data class NoDeathConfig(
    val protectAllPlayers: Boolean = false,
    val protectedPlayers: Set<String> = emptySet(),
)
