/*
 * Gradle task that runs the inherited install with claudeDirectory as its declared output
 * directory, leaves the extracted files as they are, and logs the output path relative to the root
 * project directory.
 */
package io.melvonix.gradle.tasks

import java.io.File
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction

abstract class InstallClaudeTask : InstallTask() {

    @get:OutputDirectory
    abstract val claudeDirectory: DirectoryProperty

    @TaskAction
    fun melvonixInstallClaude() {
        executeInstall()
    }

    override fun getTargetDirectory(): DirectoryProperty = claudeDirectory

    override fun processExtractedFiles(outputDir: File) {
        // Claude code installation doesn't need additional processing beyond extraction
    }

    override fun logSuccess(outputDir: File) {
        val rootDir = project.rootDir
        // relativeTo throws if outputDir and rootDir share no common root, for example when they
        // sit on different drives.
        logger.lifecycle("${GREEN}✅ Claude commands installed:${RESET} ${CYAN}${outputDir.relativeTo(rootDir)}${RESET}")
    }
}
