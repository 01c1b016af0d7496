package io.melvonix.gradle

import io.melvonix.github.ActionBuilder
import io.melvonix.github.Draft
import io.melvonix.github.WorkflowBuilder
import io.melvonix.github.util.Renderable
import org.gradle.api.Project
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream

// The export test's input: builder classes as the melvonix source set compiles them.
class CiWorkflow : WorkflowBuilder {
    /**
     * The file is named after the class's simple name: CiWorkflow.yml.
     */
    override fun toWorkflows() = listOf(Renderable { "name: CI\n" })
}

class NightlyWorkflow : WorkflowBuilder {
    override fun toWorkflows() = listOf(Renderable { "name: Nightly\n" })
}

/**
 * Items from toActions go to actions/<SimpleName>/action.yml.
 */
class SetupAction : ActionBuilder {
    override fun toActions() = listOf(Renderable { "name: Setup\n" })
}

@Draft
class DraftWorkflow : WorkflowBuilder {
    override fun toWorkflows() = listOf(Renderable { "name: Draft\n" })
}

/**
 * Neither the abstract class nor the interface can be instantiated; the export must skip them
 * rather than fail.
 */
abstract class AbstractWorkflow : WorkflowBuilder

interface SharedWorkflow : WorkflowBuilder

/**
 * Implements no builder interface, so the export must ignore it.
 */
class NotABuilder

class MelvonixPluginTest {

    @TempDir
    lateinit var projectDir: File

    private fun javaProject(): Project {
        val project = ProjectBuilder.builder().withProjectDir(projectDir).build()
        project.pluginManager.apply("java")
        project.pluginManager.apply("io.melvonix.gradle")
        return project
    }

    private fun Project.extension() = extensions.getByType(MelvonixExtension::class.java)

    /** What Gradle does once the build script has run. */
    private fun Project.afterEvaluate() =
        (this as ProjectInternal).projectEvaluationBroadcaster.afterEvaluate(this, state)

    /** Runs the task as Gradle's executer does once its dependencies ran: each action in order. */
    private fun Project.run(taskName: String) {
        val task = tasks.getByName(taskName)
        task.actions.forEach { it.execute(task) }
    }

    private fun file(path: String) = File(projectDir, path)

    @Test
    fun `apply with java adds the extension, the source set and the enabled tasks`() {
        val project = javaProject()
        val extension = project.extension()
        // Defaults: workflows and Copilot share .github, Claude gets .claude/commands, Cursor gets
        // .cursor, and all three flags start true.
        assertEquals(file(".github"), extension.githubDirectory.get().asFile)
        assertEquals(file(".claude/commands"), extension.claudeDirectory.get().asFile)
        assertEquals(file(".github"), extension.copilotDirectory.get().asFile)
        assertEquals(file(".cursor"), extension.cursorDirectory.get().asFile)
        assertTrue(extension.enableCopilot.get() && extension.enableCursor.get() && extension.enableClaude.get())

        // As a build script would, after the plugin is applied.
        extension.enableCursor.set(false)
        // Flags set before this call decide which install tasks exist: with enableCursor false,
        // only the Cursor task is missing.
        project.afterEvaluate()

        assertNotNull(project.extensions.getByType(JavaPluginExtension::class.java).sourceSets.findByName("melvonix"))
        assertNotNull(project.tasks.findByName("melvonixInstallClaude"))
        assertNotNull(project.tasks.findByName("melvonixInstallCopilot"))
        assertNull(project.tasks.findByName("melvonixInstallCursor"))
        val assembleDependencies = project.tasks.getByName("assemble").taskDependencies.getDependencies(null)
        assertTrue(assembleDependencies.any { it.name == "melvonixExport" })
    }

    @Test
    fun `melvonixExport writes the workflows and actions of the concrete builders, skipping drafts`() {
        val project = javaProject()
        // Uses the first of the source set's class output directories.
        val classesDir = project.extensions.getByType(JavaPluginExtension::class.java)
            .sourceSets.getByName("melvonix").output.classesDirs.first()
        listOf(
            CiWorkflow::class, NightlyWorkflow::class, SetupAction::class, DraftWorkflow::class,
            AbstractWorkflow::class, SharedWorkflow::class, NotABuilder::class,
        ).forEach {
            // Turns the binary name into a resource path, for example
            // io.melvonix.gradle.CiWorkflow into io/melvonix/gradle/CiWorkflow.class; all these
            // classes are top-level, so no nested-class names occur.
            val path = it.java.name.replace('.', '/') + ".class"
            // Creates the package directories before writing; the !! fails the test if the
            // compiled class is not on the test classpath.
            File(classesDir, path).apply { parentFile.mkdirs() }.writeBytes(it.java.getResource("/$path")!!.readBytes())
        }

        // The export runs without afterEvaluate, so this task must exist from the moment the
        // plugin is applied.
        project.run("melvonixExport")

        assertEquals("name: CI\n", file(".github/workflows/CiWorkflow.yml").readText())
        assertEquals("name: Nightly\n", file(".github/workflows/NightlyWorkflow.yml").readText())
        assertEquals("name: Setup\n", file(".github/actions/SetupAction/action.yml").readText())
        // Comparing whole directory listings shows that drafts, abstract types, interfaces and
        // non-builders produce no file.
        assertEquals(setOf("CiWorkflow.yml", "NightlyWorkflow.yml"), file(".github/workflows").list()!!.toSet())
        assertEquals(listOf("SetupAction"), file(".github/actions").list()!!.toList())
    }

    @Test
    fun `install tasks place the llm instructions of the melvonix classpath for each assistant`() {
        val project = javaProject()
        // Builds a jar holding llm/import.md and llm/doctor.md, copied from the test's own
        // resources.
        val library = file("library.jar")
        JarOutputStream(library.outputStream()).use { jar ->
            listOf("import.md", "doctor.md").forEach {
                jar.putNextEntry(JarEntry("llm/$it"))
                jar.write(javaClass.getResource("/llm/$it")!!.readBytes())
            }
        }
        // Added as a file dependency of melvonixImplementation, so the install tasks find the
        // texts through the melvonix classpath.
        project.dependencies.add("melvonixImplementation", project.files(library))
        project.afterEvaluate()

        listOf("Claude", "Copilot", "Cursor").forEach { project.run("melvonixInstall$it") }

        val import = javaClass.getResource("/llm/import.md")!!.readText()
        val doctor = javaClass.getResource("/llm/doctor.md")!!.readText()
        // Claude receives each text unchanged.
        assertEquals(import, file(".claude/commands/import.md").readText())
        assertEquals(doctor, file(".claude/commands/doctor.md").readText())

        // For Copilot, names gain a "melvonix-" prefix. import becomes an instruction with
        // description front matter, and doctor becomes an agent-mode prompt; each still contains
        // the full text.
        val instructions = file(".github/instructions/melvonix-import.instructions.md").readText()
        assertTrue(instructions.startsWith("---\ndescription: ") && import in instructions)
        val prompt = file(".github/prompts/melvonix-doctor.prompt.md").readText()
        assertTrue(prompt.startsWith("---\nmode: 'agent'\n") && doctor in prompt)
        // No unchanged copies may land in the root of the Copilot or Cursor directory.
        assertFalse(file(".github/import.md").exists() || file(".github/doctor.md").exists())

        listOf("import" to import, "doctor" to doctor).forEach { (name, text) ->
            val rule = file(".cursor/rules/melvonix-$name.mdc").readText()
            assertTrue(rule.startsWith("---\ndescription: ") && text in rule)
        }
        assertFalse(file(".cursor/import.md").exists() || file(".cursor/doctor.md").exists())
    }

    @Test
    fun `an install without llm files anywhere writes nothing`() {
        val project = javaProject()
        project.afterEvaluate()

        project.run("melvonixInstallClaude")

        // list() returns null for a missing directory, so the !! requires the commands directory
        // to exist even though nothing is written into it.
        assertEquals(0, file(".claude/commands").list()!!.size)
    }
}
