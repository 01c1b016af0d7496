package io.melvonix.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.kotlin.dsl.the

class MelvonixPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        val extension = project.extensions.create("melvonix", MelvonixExtension::class.java)
        // Defaults are relative to the project directory; Copilot shares ".github" with GitHub
        // output.
        extension.githubDirectory.convention(project.layout.projectDirectory.dir(".github"))
        extension.claudeDirectory.convention(project.layout.projectDirectory.dir(".claude/commands"))
        extension.copilotDirectory.convention(project.layout.projectDirectory.dir(".github"))
        extension.cursorDirectory.convention(project.layout.projectDirectory.dir(".cursor"))

        with(project.tasks) {
            // Runs only once the java plugin is applied, even if applied later, since source sets
            // come from JavaPluginExtension.
            project.plugins.withId("java") {
                project.the<JavaPluginExtension>()
                    .sourceSets
                    .create("melvonix")

                addExport(extension, project)
                addInstallClaude(extension, project)
                addInstallCopilot(extension, project)
                addInstallCursor(extension, project)

                // Building assemble therefore also runs melvonixExport.
                named("assemble") {
                    it.dependsOn("melvonixExport")
                }
            }
        }
    }
}
