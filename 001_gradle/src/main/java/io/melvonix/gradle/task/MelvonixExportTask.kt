package io.melvonix.gradle.task

import io.melvonix.plugin.MelvonixRunner
import org.gradle.api.DefaultTask
import org.gradle.api.file.ConfigurableFileCollection
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.PathSensitive
import org.gradle.api.tasks.PathSensitivity
import org.gradle.api.tasks.TaskAction
import org.gradle.api.tasks.TaskExecutionException

/**
 * Gradle task that generates Melvonix output from a Melvonix definition class.
 */
abstract class MelvonixExportTask : DefaultTask() {

    /**
     * The target directory for the generated output.
     */
    @get:Internal
    abstract val targetDirectory: DirectoryProperty

    /**
     * Classpath passed to the Melvonix runner.
     */
    @get:InputFiles
    @get:PathSensitive(PathSensitivity.RELATIVE)
    abstract val classpath: ConfigurableFileCollection

    /**
     * Additional directories tracked as task inputs.
     */
    @get:InputFiles
    @get:PathSensitive(PathSensitivity.RELATIVE)
    abstract val scanDirectories: ConfigurableFileCollection

    /**
     * The fully qualified class name of the {@code Builder<MelvonixRepo>} implementation.
     */
    @get:Input
    abstract val melvonixClass: Property<String>

    @TaskAction
    fun melvonixExport() {
        val outputDir = targetDirectory.get().asFile
        val classpathUrls = classpath.files.map { it.absolutePath }
        // The class name is an @Input, so changing it alone changes the input fingerprint.
        // scanDirectories is only fingerprinted and is never passed to the runner.
        val targetClass = melvonixClass.get()

        // Unlike the install tasks, the error callback rethrows as TaskExecutionException, so a
        // failed export fails the build.
        MelvonixRunner.execute(classpathUrls, targetClass, outputDir,
            onSuccess = {
                logger.lifecycle("✅ Generated Melvonix from ${melvonixClass.get()} into ${outputDir.absolutePath}")
            },
            onError = { e ->
                logger.lifecycle("❌ Failed to generate Melvonix from ${melvonixClass.get()} (${e.javaClass.simpleName}): ${e.message}")
                logger.lifecycle("Check that the class exists, compiles correctly, and implements Builder<MelvonixRepo>")
                throw TaskExecutionException(this, e)
            }
        )
    }

}
