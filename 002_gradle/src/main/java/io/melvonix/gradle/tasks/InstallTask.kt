package io.melvonix.gradle.tasks

import io.melvonix.gradle.ClasspathExecutor
import java.io.File
import java.io.FileOutputStream
import java.util.jar.JarFile
import org.gradle.api.DefaultTask
import org.gradle.api.file.ConfigurableFileCollection
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.PathSensitive
import org.gradle.api.tasks.PathSensitivity

/**
 * Base task for installing distributed files from the plugin's classpath.
 * Extracts files from plugin resources or from dependencies.
 */
abstract class InstallTask : DefaultTask() {

    @get:InputFiles
    @get:PathSensitive(PathSensitivity.RELATIVE)
    abstract val classpath: ConfigurableFileCollection

    @Internal
    protected abstract fun getTargetDirectory(): DirectoryProperty

    protected fun executeInstall() {
        val outputDir = getTargetDirectory().get().asFile
        outputDir.mkdirs()

        ClasspathExecutor.withClasspath(classpath) { classLoader ->
            var found = false

            // Check plugin's own classpath (files from llm/ folder)
            found = extractFromPluginClasspath(outputDir) || found

            // Check if files collection contains JAR dependencies
            classpath.files.filter { it.extension == "jar" }.forEach { jar ->
                found = extractFromJar(jar, outputDir) || found
            }

            if (found) {
                processExtractedFiles(outputDir)
                logSuccess(outputDir)
            } else {
                logger.lifecycle("${YELLOW}⚠️ No LLM instructions found${RESET}")
            }
        }
    }

    protected open fun extractFromPluginClasspath(outputDir: File): Boolean {
        // When plugin is a JAR dependency, we need to find it via the classloader
        val pluginClassLoader = this::class.java.classLoader

        // Try to find resources in the plugin JAR directly
        val llmResource = pluginClassLoader.getResource("llm")
        if (llmResource != null && llmResource.protocol == "jar") {
            val path = llmResource.path
            // A path such as "file:/x/plugin.jar!/llm/a.md" gives "file:/x/plugin.jar" before the
            // separator.
            val jarPath = path.substringBefore("!/llm")
            if (jarPath.startsWith("file:")) {
                val jarFile = File(jarPath.removePrefix("file:"))
                return extractFromJar(jarFile, outputDir)
            }
        }

        return false
    }

    protected open fun extractFromJar(jarFile: File, outputDir: File): Boolean {
        // The jar is closed on every exit, including the early return.
        JarFile(jarFile).use { jar ->
            val entries = jar.entries().asSequence()
                .filter { it.name.startsWith("llm/") && !it.isDirectory }
                .toList()

            println(entries.joinToString(", ") { it.name })
            if (entries.isEmpty()) return false

            entries.forEach { entry ->
                val relativePath = entry.name.removePrefix("llm/")
                val targetFile = File(outputDir, relativePath)
                // Entries whose names climb out with ".." resolve outside outputDir and are
                // skipped without notice.
                if (!isWithin(outputDir, targetFile)) return@forEach
                targetFile.parentFile?.mkdirs()

                // Existing files at the target path are overwritten.
                jar.getInputStream(entry).use { input ->
                    FileOutputStream(targetFile).use { output ->
                        input.copyTo(output)
                    }
                }
            }
        }

        // True once any llm/ file entry exists, even if every one was skipped by the containment
        // check.
        return true
    }

    /**
     * Canonical paths resolve ".." and symlinks first, and Path.startsWith compares whole name
     * elements, so "/out2" is not within "/out".
     */
    private fun isWithin(baseDir: File, file: File): Boolean =
        file.canonicalFile.toPath().startsWith(baseDir.canonicalFile.toPath())

    /**
     * Override to perform additional processing after files are extracted.
     */
    protected abstract fun processExtractedFiles(outputDir: File)

    /**
     * Override to log success message.
     */
    protected abstract fun logSuccess(outputDir: File)
}
