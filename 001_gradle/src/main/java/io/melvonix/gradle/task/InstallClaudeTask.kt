/*
 * Runs the InstallClaude entry point through MelvonixRunner with the task's classpath and target
 * directory, then reports the result in the lifecycle log. Gradle resolves both properties before
 * the action runs. The error callback only logs and does not rethrow.
 */
package io.melvonix.gradle.task

import io.melvonix.plugin.MelvonixRunner
import io.melvonix.plugin.tasks.InstallClaude
import org.gradle.api.DefaultTask
import org.gradle.api.file.ConfigurableFileCollection
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.PathSensitive
import org.gradle.api.tasks.PathSensitivity
import org.gradle.api.tasks.TaskAction

/**
 * Gradle task that installs the Melvonix Claude commands into the target project.
 */
abstract class InstallClaudeTask : DefaultTask() {

    /**
     * Classpath passed to the Melvonix runner.
     */
    @get:InputFiles
    @get:PathSensitive(PathSensitivity.RELATIVE)
    abstract val classpath: ConfigurableFileCollection

    /**
     * The root directory of the target project.
     */
    @get:OutputDirectory
    abstract val targetDirectory: DirectoryProperty

    @TaskAction
    fun melvonixInstallClaude() {
        // The runner receives plain absolute path strings, in the collection's iteration order.
        val classpathUrls = classpath.files.map { it.absolutePath }
        val targetClass = InstallClaude::class.qualifiedName!!
        // get() fails if targetDirectory was never set, so it must be configured before the task
        // executes.
        val outputDir = targetDirectory.get().asFile

        MelvonixRunner.execute(classpathUrls, targetClass, outputDir,
            onSuccess = {
                logger.lifecycle("✅ Claude commands installed")
            },
            onError = { e ->
                logger.lifecycle("❌ Failed to install Claude commands (${e.javaClass.simpleName}): ${e.message}")
            }
        )
    }
}
