// Stand-in for the Melvonix library (io.melvonix.plugin.tasks), which no registry serves: the
// builders of the library's instruction files, placed where each AI assistant reads them.
package io.melvonix.plugin.tasks

import io.melvonix.plugin.Builder
import io.melvonix.plugin.MelvonixRepo

private val instructionNames = listOf("import", "doctor")

private fun instructionText(name: String): String =
    InstallClaude::class.java.getResource("$name.md")!!.readText()

private fun instructionRepo(path: (String) -> String): MelvonixRepo =
    MelvonixRepo(instructionNames.associate { path(it) to instructionText(it) })

class InstallClaude : Builder<MelvonixRepo> {
    override fun build() = instructionRepo { ".claude/commands/$it.md" }
}

class InstallCopilot : Builder<MelvonixRepo> {
    override fun build() = instructionRepo {
        if (it.contains("doctor")) ".github/prompts/$it.prompt.md" else ".github/instructions/$it.instructions.md"
    }
}

class InstallCursor : Builder<MelvonixRepo> {
    override fun build() = instructionRepo { ".cursor/rules/$it.mdc" }
}

class InstallJunie : Builder<MelvonixRepo> {
    override fun build() =
        MelvonixRepo(mapOf(".junie/guidelines.md" to instructionNames.joinToString("\n") { instructionText(it) }))
}
