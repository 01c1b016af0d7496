/*
 * Tests what applying the plugin id adds to a project built with Gradle's ProjectBuilder, and what
 * its tasks write. Each test gets a fresh project rooted in its own temporary directory. The run
 * helper calls a task's actions directly, so no dependency such as compilation runs first.
 * TwoWorkflows is the builder that the export test names through melvonixClass.
 */
package io.melvonix.gradle

import io.melvonix.plugin.Builder
import io.melvonix.plugin.MelvonixRepo
import org.gradle.api.Project
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.api.tasks.TaskExecutionException
import org.gradle.api.tasks.testing.Test as TestTask
import org.gradle.api.tasks.testing.junitplatform.JUnitPlatformOptions
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/**
 * The export test's input: a Builder<MelvonixRepo> on the melvonix runtime classpath.
 */
class TwoWorkflows : Builder<MelvonixRepo> {
    /**
     * The export test compares the written files with these exact texts, so changing either text
     * means changing its assertion.
     */
    override fun build() = MelvonixRepo(
        mapOf(".github/workflows/ci.yml" to "name: CI\n", ".github/workflows/release.yml" to "name: Release\n")
    )
}

class MelvonixPluginTest {

    /**
     * JUnit makes a new directory for each test method, so files written by one test never reach
     * another; it is also the expected default target directory.
     */
    @TempDir
    lateinit var projectDir: File

    /**
     * Applies the ids in argument order; leaving out "java" gives a project without source sets,
     * which the second test relies on.
     */
    private fun project(vararg pluginIds: String): Project {
        val project = ProjectBuilder.builder().withProjectDir(projectDir).build()
        pluginIds.forEach { project.pluginManager.apply(it) }
        return project
    }

    /**
     * getByType throws when no MelvonixExtension is registered, so every call also checks that the
     * plugin added it.
     */
    private fun Project.extension() = extensions.getByType(MelvonixExtension::class.java)

    /** Runs the task as Gradle's executer does once its dependencies ran: each action in order. */
    private fun Project.run(taskName: String) {
        // Skips dependencies and up-to-date checks; an exception from an action reaches the
        // caller, which is how the export test sees TaskExecutionException.
        val task = tasks.getByName(taskName)
        task.actions.forEach { it.execute(task) }
    }

    /**
     * Passing null resolves the dependencies without a requesting task; only their names are
     * compared.
     */
    private fun Project.dependencyNames(taskName: String) =
        tasks.getByName(taskName).taskDependencies.getDependencies(null).map { it.name }

    @Test
    fun `apply with java adds the extension, the source sets and the wired tasks`() {
        val project = project("java", "io.melvonix.gradle")

        // The target directory defaults to the project directory, and melvonixClass defaults to
        // "Melvonix".
        assertEquals(projectDir, project.extension().targetDirectory.get().asFile)
        assertEquals("Melvonix", project.extension().melvonixClass.get())

        val sourceSets = project.extensions.getByType(JavaPluginExtension::class.java).sourceSets
        val melvonix = sourceSets.getByName("melvonix")
        val melvonixTest = sourceSets.getByName("melvonixTest")
        // containsAll leaves room for extra entries: the test only requires the melvonix output,
        // plus its runtime classpath at run time.
        assertTrue(melvonixTest.compileClasspath.files.containsAll(melvonix.output.files))
        assertTrue(melvonixTest.runtimeClasspath.files.containsAll(melvonix.output.files + melvonix.runtimeClasspath.files))
        val configurations = project.configurations
        // Dependencies declared for ordinary tests also reach the melvonix tests through these
        // inherited configurations.
        assertTrue(configurations.getByName("testImplementation") in configurations.getByName("melvonixTestImplementation").extendsFrom)
        assertTrue(configurations.getByName("testRuntimeOnly") in configurations.getByName("melvonixTestRuntimeOnly").extendsFrom)

        val melvonixTestTask = project.tasks.getByName("melvonixTest") as TestTask
        assertEquals(melvonixTest.output.classesDirs.files, melvonixTestTask.testClassesDirs.files)
        assertEquals(melvonixTest.runtimeClasspath.files, melvonixTestTask.classpath.files)
        assertTrue(melvonixTestTask.options is JUnitPlatformOptions)

        // check needs melvonixClasses and melvonixTest, and assemble needs melvonixExport.
        assertTrue(project.dependencyNames("check").containsAll(listOf("melvonixClasses", "melvonixTest")))
        assertTrue("melvonixExport" in project.dependencyNames("assemble"))
    }

    @Test
    fun `apply without java adds the extension alone`() {
        val project = project("io.melvonix.gradle")

        assertEquals("Melvonix", project.extension().melvonixClass.get())
        // With "java" absent, the extension is still added, but no sourceSets extension and no
        // export task.
        assertNull(project.extensions.findByName("sourceSets"))
        assertNull(project.tasks.findByName("melvonixExport"))
    }

    @Test
    fun `melvonixExport writes the files of the repo that melvonixClass builds, and fails on a missing class`() {
        val project = project("java", "io.melvonix.gradle")
        // The qualified name, io.melvonix.gradle.TwoWorkflows, is what gets loaded.
        project.extension().melvonixClass.set(TwoWorkflows::class.qualifiedName)

        project.run("melvonixExport")

        // Paths are relative to the target directory, and the nested workflow directories must be
        // created.
        assertEquals("name: CI\n", File(projectDir, ".github/workflows/ci.yml").readText())
        assertEquals("name: Release\n", File(projectDir, ".github/workflows/release.yml").readText())

        // An unknown class must fail the task; the files from the first run are left in place.
        project.extension().melvonixClass.set("NoSuchClass")
        assertThrows(TaskExecutionException::class.java) { project.run("melvonixExport") }
    }

    @Test
    fun `install tasks write the library's instructions where each assistant reads them`() {
        val project = project("java", "io.melvonix.gradle")

        // Task names join a fixed prefix and the assistant, for example "melvonixInstallClaude".
        listOf("Claude", "Copilot", "Cursor", "Junie").forEach { project.run("melvonixInstall$it") }

        // Only a leading Markdown heading "# " is checked here, not the exact text; the second
        // argument names the failing path.
        listOf(
            ".claude/commands/import.md", ".claude/commands/doctor.md",
            ".github/instructions/import.instructions.md", ".github/prompts/doctor.prompt.md",
            ".cursor/rules/import.mdc", ".cursor/rules/doctor.mdc",
        ).forEach { assertTrue(File(projectDir, it).readText().startsWith("# "), it) }
        // Junie gets one file: the import text, a newline, then the doctor text, both the same as
        // the Claude copies.
        val guidelines = File(projectDir, ".junie/guidelines.md").readText()
        assertEquals(File(projectDir, ".claude/commands/import.md").readText() + "\n" +
            File(projectDir, ".claude/commands/doctor.md").readText(), guidelines)
    }

    @Test
    fun `a failed install is logged and does not fail the task`() {
        val project = project("java", "io.melvonix.gradle")
        // An empty regular file used as the target, so no directory can be created under it.
        val notADirectory = File(projectDir, "file").apply { writeText("") }
        project.extension().targetDirectory.set(notADirectory)

        // The run must return without throwing even though writing fails.
        project.run("melvonixInstallClaude")

        assertFalse(File(notADirectory, ".claude").exists())
    }
}
