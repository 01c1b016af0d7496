/*
 * Installs the Copilot instructions and prompts by running the InstallCopilot entry point through
 * MelvonixRunner against the task's classpath and target directory. The outcome is only logged,
 * and a failure reported through the error callback is not rethrown.
 */
package io.melvonix.gradle.task

import io.melvonix.plugin.MelvonixRunner
import io.melvonix.plugin.tasks.InstallCopilot
import org.gradle.api.DefaultTask
import org.gradle.api.file.ConfigurableFileCollection
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.PathSensitive
import org.gradle.api.tasks.PathSensitivity
import org.gradle.api.tasks.TaskAction

/**
 * Gradle task that installs the Melvonix GitHub Copilot instructions and prompts
 * into {@code .github/instructions/} and {@code .github/prompts/} of the target project.
 */
abstract class InstallCopilotTask : DefaultTask() {

    /**
     * Classpath handed to the runner. Gradle hashes these files by relative path and content for
     * its up-to-date checks.
     */
    @get:InputFiles
    @get:PathSensitive(PathSensitivity.RELATIVE)
    abstract val classpath: ConfigurableFileCollection

    /**
     * Root of the target project. As an output directory, Gradle creates it before the action
     * runs.
     */
    @get:OutputDirectory
    abstract val targetDirectory: DirectoryProperty

    @TaskAction
    fun melvonixInstallCopilot() {
        val classpathUrls = classpath.files.map { it.absolutePath }
        // This fully qualified name is non-null for a named class, and it tells the runner which
        // entry point to run.
        val targetClass = InstallCopilot::class.qualifiedName!!
        val outputDir = targetDirectory.get().asFile

        MelvonixRunner.execute(classpathUrls, targetClass, outputDir,
            onSuccess = {
                logger.lifecycle("✅ Copilot instructions installed: .github/instructions/ and .github/prompts/")
            },
            onError = { e ->
                logger.lifecycle("❌ Failed to install Copilot instructions (${e.javaClass.simpleName}): ${e.message}")
            }
        )
    }
}
