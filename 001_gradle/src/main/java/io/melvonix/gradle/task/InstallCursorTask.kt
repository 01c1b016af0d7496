/*
 * Installs the Cursor rules by passing InstallCursor's class name, the classpath paths and the
 * target directory to MelvonixRunner. The runner reports back through a success or error callback.
 * Both callbacks only write lifecycle log lines.
 */
package io.melvonix.gradle.task

import io.melvonix.plugin.MelvonixRunner
import io.melvonix.plugin.tasks.InstallCursor
import org.gradle.api.DefaultTask
import org.gradle.api.file.ConfigurableFileCollection
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.PathSensitive
import org.gradle.api.tasks.PathSensitivity
import org.gradle.api.tasks.TaskAction

/**
 * Gradle task that installs the Melvonix Cursor rules into the target project.
 */
abstract class InstallCursorTask : DefaultTask() {

    /**
     * A change to these files' relative paths or contents makes Gradle rerun the task.
     */
    @get:InputFiles
    @get:PathSensitive(PathSensitivity.RELATIVE)
    abstract val classpath: ConfigurableFileCollection

    @get:OutputDirectory
    abstract val targetDirectory: DirectoryProperty

    @TaskAction
    fun melvonixInstallCursor() {
        val classpathUrls = classpath.files.map { it.absolutePath }
        val targetClass = InstallCursor::class.qualifiedName!!
        // Resolving the property here fails if no target directory was configured.
        val outputDir = targetDirectory.get().asFile

        MelvonixRunner.execute(classpathUrls, targetClass, outputDir,
            onSuccess = {
                logger.lifecycle("✅ Cursor rules installed")
            },
            onError = { e ->
                logger.lifecycle("❌ Failed to install Cursor rules (${e.javaClass.simpleName}): ${e.message}")
            }
        )
    }
}
