/*
 * Runs the NoDeath mod end to end against the stubbed game. The companion's @BeforeAll starts the
 * mod once with no config file, keeps what it wrote and logged, and registers its command into one
 * shared dispatcher. Each test first rewrites config/no-death.json and reloads it through
 * config(), so tests share the file and the registered hooks but not earlier settings. The helpers
 * fire the damage and death events or run a command line, and the tests check the returned allow
 * flags, health, feedback lines and the saved file.
 */
package com.brideza

import com.brideza.nodeath.NoDeathConfigManager
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.CommandSyntaxException
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.minecraft.class_1282
import net.minecraft.class_1309
import net.minecraft.class_2168
import net.minecraft.class_2561
import net.minecraft.class_3222
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID

class NoDeathTest {
    companion object {
        /**
         * This relative path resolves against the working directory, the same folder that the
         * FabricLoader stub gives as the config directory.
         */
        val file: Path = Path.of("config", "no-death.json")
        val dispatcher = CommandDispatcher<class_2168>()
        lateinit var written: String
        lateinit var log: String

        @BeforeAll
        @JvmStatic
        fun load() {
            // With no file present, onInitialize has to write the default config, which the first
            // test then checks through written.
            Files.deleteIfExists(file)
            val err = System.err
            val captured = ByteArrayOutputStream()
            // Stderr is swapped only around onInitialize and restored at once, so log holds just
            // what the mod printed while loading.
            System.setErr(PrintStream(captured, true))
            NoDeath.onInitialize()
            System.setErr(err)
            log = captured.toString()
            // This is read before any test's config() overwrites the file, so it keeps the
            // defaults.
            written = Files.readString(file)
            // This has to come after onInitialize, because only listeners registered by then are
            // called.
            CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null)
        }
    }

    // UUIDs whose sorted order is the reverse of Steve-then-Alex.
    private val steve = class_3222("Steve", UUID(0, 2))
    /**
     * With UUID(0,1) below UUID(0,2), the saved list can show whether the mod sorts the UUIDs or
     * keeps the order they were added in.
     */
    private val alex = class_3222("Alex", UUID(0, 1))

    private fun config(all: Boolean, vararg players: class_3222) {
        // For example, config(false, steve) writes {"protectAllPlayers": false,
        // "protectedPlayers": ["00000000-0000-0000-0000-000000000002"]}.
        Files.writeString(file, """{"protectAllPlayers": $all, "protectedPlayers": [${players.joinToString { "\"${it.method_5667()}\"" }}]}""")
        NoDeathConfigManager.load()
    }

    private fun run(command: String, level: Int = 4): List<String> {
        val lines = mutableListOf<String>()
        // A CommandSyntaxException from parsing or execution is not caught here, so tests can
        // expect it with assertThrows.
        dispatcher.execute(command, class_2168(level, listOf(steve, alex)) { lines += it.string })
        return lines
    }

    /**
     * True means every listener let the hit land, and false means it was cancelled.
     */
    private fun hurt(entity: class_1309, amount: Float, type: String = "generic") =
        ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(entity, class_1282(type), amount)

    private fun die(entity: class_1309, type: String = "generic") =
        ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(entity, class_1282(type), 20f)

    private fun mob(name: String?, absorption: Float = 0f) =
        class_1309("z1", UUID.randomUUID(), name?.let(class_2561::method_43470), absorption)

    @Test
    fun `load writes the missing config, registers the hooks and the command, and logs`() {
        assertTrue(written.contains("\"protectAllPlayers\": false"))
        assertTrue(log.contains("NoDeath loaded in server-first mode"))
        assertFalse(die(mob("NoDeath")))
        assertEquals(2, run("nodeath").size)
    }

    @Test
    fun `an existing config is read and setters save sorted UUIDs at once`() {
        config(false, steve)
        run("nodeath player Alex true")
        // Stripping whitespace makes the check independent of the JSON layout. Alex (…01) ahead of
        // Steve (…02) after adding Alex shows the list is saved sorted.
        assertTrue(Files.readString(file).replace(Regex("\\s"), "").contains("[\"${alex.method_5667()}\",\"${steve.method_5667()}\"]"))
    }

    @Test
    fun `a fatal hit on a protected player is cancelled, health raised to 1 only below 1`() {
        config(false, steve)
        // A 20 hit at 20 health is fatal, so it is cancelled, and health stays 20 because it is
        // not below 1.
        assertFalse(hurt(steve, 20f))
        assertEquals(20f, steve.method_6032())
        assertTrue(hurt(steve, 19f))
        steve.method_6033(0.5f)
        // At 0.5 health a 1 hit is fatal, so it is cancelled and health is raised to 1.
        assertFalse(hurt(steve, 1f))
        assertEquals(1f, steve.method_6032())
        assertTrue(hurt(alex, 30f))
    }

    @Test
    fun `a protected player's death is cancelled and health held at 1`() {
        config(true)
        steve.method_6033(-5f)
        assertFalse(die(steve))
        assertEquals(1f, steve.method_6032())
    }

    @Test
    fun `a mob named NoDeath never dies whatever the config`() {
        config(false)
        assertFalse(hurt(mob(" NoDeath "), 50f))
        assertFalse(die(mob("NoDeath"), "out_of_world"))
        assertTrue(die(mob("nodeath")))
        assertTrue(die(mob(null)))
        // A player with that custom name is not protected by the name alone.
        assertTrue(die(class_3222("NoDeath", UUID(0, 3), class_2561.method_43470("NoDeath"))))
    }

    @Test
    fun `the fatal threshold counts absorption`() {
        val mob = mob("NoDeath", absorption = 2f)
        mob.method_6033(4f)
        // 4 health plus 2 absorption makes 6 fatal, so it is cancelled, while 5.9 is allowed.
        assertFalse(hurt(mob, 6f))
        assertTrue(hurt(mob, 5.9f))
    }

    @Test
    fun `the void and kill are never blocked for a protected player`() {
        config(true)
        assertTrue(hurt(steve, 30f, "out_of_world"))
        assertTrue(hurt(steve, 30f, "generic_kill"))
        assertTrue(die(steve, "generic_kill"))
    }

    @Test
    fun `nodeath and list show the flag, then the UUIDs or the empty line`() {
        config(false)
        assertEquals(listOf("全体玩家保护: false", "指定玩家保护列表为空。"), run("nodeath"))
        config(true, alex)
        assertEquals(listOf("全体玩家保护: true", "指定玩家保护 UUID: ${alex.method_5667()}"), run("nodeath list"))
    }

    @Test
    fun `reload reads the file again`() {
        config(false)
        // This file has no protectedPlayers field, and the flag alone protects Steve after the
        // reload.
        Files.writeString(file, """{"protectAllPlayers": true}""")
        assertEquals(listOf("NoDeath 配置已重载。"), run("nodeath reload"))
        assertFalse(hurt(steve, 30f))
    }

    @Test
    fun `all sets the global flag and saves`() {
        config(false)
        run("nodeath all true")
        assertTrue(Files.readString(file).contains("\"protectAllPlayers\": true"))
    }

    @Test
    fun `player adds and removes a UUID and saves`() {
        config(false)
        assertEquals(listOf("Alex NoDeath 保护 = true"), run("nodeath player Alex true"))
        assertTrue(Files.readString(file).contains(alex.method_5667().toString()))
        run("nodeath player Alex false")
        assertFalse(Files.readString(file).contains(alex.method_5667().toString()))
    }

    @Test
    fun `status shows the effective state`() {
        config(true)
        assertEquals(listOf("Steve 的 NoDeath 状态: true"), run("nodeath status Steve"))
        config(false)
        assertEquals(listOf("Steve 的 NoDeath 状态: false"), run("nodeath status Steve"))
    }

    @Test
    fun `a source below admin, a wrong boolean and an unknown player are refused and change nothing`() {
        config(false)
        val before = Files.readString(file)
        // Below level 3 the nodeath node is not visible, so even the bare command is refused.
        assertThrows<CommandSyntaxException> { run("nodeath", level = 2) }
        assertThrows<CommandSyntaxException> { run("nodeath all true", level = 2) }
        assertEquals(2, run("nodeath", level = 3).size)
        assertThrows<CommandSyntaxException> { run("nodeath all maybe") }
        // Bob is not among the source's online players, so the lookup fails when the command runs.
        assertThrows<CommandSyntaxException> { run("nodeath player Bob true") }
        assertEquals(before, Files.readString(file))
    }

    @Test
    fun `a malformed config turns protection off and stays as it was`() {
        config(true)
        Files.writeString(file, """{"protectAllPlayers": tru""")
        NoDeathConfigManager.load()
        // Steve takes the hit even though the previous config protected everyone, so a failed load
        // resets the settings.
        assertTrue(hurt(steve, 30f))
        assertEquals("""{"protectAllPlayers": tru""", Files.readString(file))
    }
}
