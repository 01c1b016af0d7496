/*
 * Gradle task that runs the inherited install, then turns each extracted Markdown file in the
 * output directory into a Cursor rule file under the sibling .cursor/rules directory and deletes
 * the source. Each rule gets YAML front matter with fixed globs, and its description and heading
 * are built from the capitalized source file name.
 */
package io.melvonix.gradle.tasks

import java.io.File
import java.util.Locale
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction

abstract class InstallCursorTask : InstallTask() {

    @get:OutputDirectory
    abstract val cursorDirectory: DirectoryProperty

    @TaskAction
    fun melvonixInstallCursor() {
        executeInstall()
    }

    override fun getTargetDirectory(): DirectoryProperty = cursorDirectory

    override fun processExtractedFiles(outputDir: File) {
        // Transform extracted files to .cursor/rules format
        val cursorRulesDir = File(outputDir.parent, ".cursor/rules")
        cursorRulesDir.mkdirs()

        // The extension match is case-sensitive, and non-Markdown files are left in place; a null
        // listing, such as a missing directory, does nothing.
        outputDir.listFiles { file -> file.extension == "md" }?.forEach { sourceFile ->
            transformToMdcFile(sourceFile, cursorRulesDir)
            // Runs only after the .mdc write succeeds, so a failed write keeps the source.
            sourceFile.delete()
        }
    }

    private fun transformToMdcFile(sourceFile: File, rulesDir: File) {
        val content = sourceFile.readText()
        val ruleName = sourceFile.nameWithoutExtension
        val mdcContent = transformContentToMdc(content, ruleName)
        // For example, "doctor.md" becomes "melvonix-doctor.mdc", replacing any existing file.
        val mdcFile = File(rulesDir, "melvonix-${ruleName}.mdc")
        mdcFile.writeText(mdcContent)
    }

    private fun transformContentToMdc(content: String, ruleName: String): String {
        // Only a lowercase first character changes, using the default locale: "doctor" gives
        // "Doctor" and "import-rules" gives "Import-rules". Under a Turkish locale, "import" gives
        // a dotted capital I.
        val capitalizedName = ruleName.replaceFirstChar { 
            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() 
        }
        return buildString {
            append("---\n")
            append("description: Melvonix rules for $capitalizedName workflows and GitHub Actions\n")
            append("globs:\n")
            append("  - \"**/*.kt\"\n")
            append("  - \"**/*.java\"\n")
            append("  - \"src/main/kotlin/**/*\"\n")
            append("  - \"src/main/java/**/*\"\n")
            append("  - \".github/workflows/**/*.yml\"\n")
            append("  - \".github/workflows/**/*.yaml\"\n")
            append("alwaysApply: false\n")
            append("---\n\n")
            append("# Melvonix $capitalizedName Rules\n\n")
            append(content)
            append("\n\n## Cursor Integration Notes\n")
            append("These rules help Cursor AI understand Melvonix workflow patterns and generate appropriate code for GitHub Actions automation.\n")
        }
    }

    /**
     * The message names a fixed relative path and does not use outputDir.
     */
    override fun logSuccess(outputDir: File) {
        logger.lifecycle("${GREEN}✅ Cursor rules installed:${RESET} ${CYAN}.cursor/rules/${RESET}")
    }
}
