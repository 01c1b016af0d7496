/*
 * Gradle task that runs the inherited install, then turns each extracted Markdown file in the
 * output directory into a Copilot file under the sibling .github/instructions or .github/prompts
 * directory. It wraps each file's text in fixed YAML front matter and then deletes the source.
 * File names pick the target: a name containing "doctor" but not "import" becomes a prompt, and
 * every other name becomes an instruction.
 */
package io.melvonix.gradle.tasks

import java.io.File
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction

abstract class InstallCopilotTask : InstallTask() {

    @get:OutputDirectory
    abstract val copilotDirectory: DirectoryProperty

    @TaskAction
    fun melvonixInstallCopilot() {
        executeInstall()
    }

    override fun getTargetDirectory(): DirectoryProperty = copilotDirectory

    override fun processExtractedFiles(outputDir: File) {
        // Create the .github target directories next to the output directory
        val githubInstructionsDir = File(outputDir.parent, ".github/instructions")
        // Both directories are created before any file is read, even when no Markdown files exist;
        // mkdirs simply returns false when they are already there.
        githubInstructionsDir.mkdirs()
        val githubPromptsDir = File(outputDir.parent, ".github/prompts")
        githubPromptsDir.mkdirs()

        // Transform extracted files to instruction/prompt files
        outputDir.listFiles { file -> file.extension == "md" }?.forEach { sourceFile ->
            if (sourceFile.name.contains("import")) {
                transformToInstructionFile(sourceFile, githubInstructionsDir)
            } else if (sourceFile.name.contains("doctor")) {
                transformToPromptFile(sourceFile, githubPromptsDir)
            } else {
                transformToInstructionFile(sourceFile, githubInstructionsDir)
            }
            // Deletion happens only after the write returns; if reading or writing throws, the
            // exception propagates and the source file is kept.
            sourceFile.delete()
        }
    }

    private fun transformToInstructionFile(sourceFile: File, instructionsDir: File) {
        val content = sourceFile.readText()
        val instructionsContent = transformContentForInstructions(content)
        // For example, "import.md" becomes "melvonix-import.instructions.md". An existing file of
        // that name is overwritten.
        val instructionsFile = File(instructionsDir, "melvonix-${sourceFile.nameWithoutExtension}.instructions.md")
        instructionsFile.writeText(instructionsContent)
    }

    private fun transformToPromptFile(sourceFile: File, promptsDir: File) {
        val content = sourceFile.readText()
        val promptContent = transformContentForPrompts(content)
        // For example, "doctor.md" becomes "melvonix-doctor.prompt.md", replacing any existing
        // file of that name.
        val promptFile = File(promptsDir, "melvonix-${sourceFile.nameWithoutExtension}.prompt.md")
        promptFile.writeText(promptContent)
    }

    /**
     * Every instruction file gets the same description and globs whatever its source name, with
     * the original text placed unchanged between a fixed heading and a trailing usage section.
     */
    private fun transformContentForInstructions(content: String): String {
        return buildString {
            append("---\n")
            append("description: Melvonix GitHub Actions conversion instructions for Kotlin/Java workflow builders\n")
            append("globs:\n")
            append("  - \"**/*.kt\"\n")
            append("  - \"**/*.java\"\n")
            append("  - \"src/main/kotlin/**/*\"\n")
            append("  - \"src/main/java/**/*\"\n")
            append("  - \".github/workflows/**/*.yml\"\n")
            append("  - \".github/workflows/**/*.yaml\"\n")
            append("author: Melvonix\n")
            append("version: 1.0\n")
            append("---\n\n")
            append("# Melvonix Instructions\n\n")
            append(content)
            append("\n\n## Usage in Copilot\n")
            append("These instructions help GitHub Copilot understand how to work with Melvonix for GitHub Actions workflow generation.\n")
        }
    }

    /**
     * Unlike instruction files, no heading is added, so the original text follows the front matter
     * directly.
     */
    private fun transformContentForPrompts(content: String): String {
        return buildString {
            append("---\n")
            append("mode: 'agent'\n")
            append("description: Melvonix analysis and optimization prompt for GitHub Actions workflows\n")
            append("tools:\n")
            append("  - 'codebase'\n")
            append("  - 'githubRepo'\n")
            append("author: Melvonix\n")
            append("version: 1.0\n")
            append("---\n\n")
            append(content)
            append("\n\n## Prompt Usage\n")
            append("Use this prompt template for analyzing and improving Melvonix-generated workflows.\n")
        }
    }

    /**
     * The message names fixed relative paths and does not use outputDir.
     */
    override fun logSuccess(outputDir: File) {
        logger.lifecycle("${GREEN}✅ Copilot instructions installed:${RESET} ${CYAN}.github/instructions/ and .github/prompts/${RESET}")
    }
}
