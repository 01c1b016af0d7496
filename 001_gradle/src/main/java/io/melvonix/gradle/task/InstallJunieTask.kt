/*
 * Installs the Junie guidelines by running the InstallJunie entry point through MelvonixRunner
 * with the task's classpath and target directory. Gradle tracks the classpath as an input and the
 * directory as an output. The result goes only to the lifecycle log.
 */
package io.melvonix.gradle.task

import io.melvonix.plugin.MelvonixRunner
import io.melvonix.plugin.tasks.InstallJunie
import org.gradle.api.DefaultTask
import org.gradle.api.file.ConfigurableFileCollection
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.PathSensitive
import org.gradle.api.tasks.PathSensitivity
import org.gradle.api.tasks.TaskAction

/**
 * Gradle task that installs the Melvonix Junie guidelines into the target project.
 */
abstract class InstallJunieTask : DefaultTask() {

    @get:InputFiles
    @get:PathSensitive(PathSensitivity.RELATIVE)
    abstract val classpath: ConfigurableFileCollection

    /**
     * Root of the target project. Gradle creates it, if missing, before the task action runs.
     */
    @get:OutputDirectory
    abstract val targetDirectory: DirectoryProperty

    @TaskAction
    fun melvonixInstallJunie() {
        val classpathUrls = classpath.files.map { it.absolutePath }
        val targetClass = InstallJunie::class.qualifiedName!!
        val outputDir = targetDirectory.get().asFile

        // The error callback logs the exception's class name and message without rethrowing.
        MelvonixRunner.execute(classpathUrls, targetClass, outputDir,
            onSuccess = {
                logger.lifecycle("✅ Junie guidelines installed")
            },
            onError = { e ->
                logger.lifecycle("❌ Failed to install Junie guidelines (${e.javaClass.simpleName}): ${e.message}")
            }
        )
    }
}
