/*
 * Creates the melvonix extension with defaults. Once the java plugin is present, it adds a
 * melvonix source set, an export task that assemble depends on, and up to three install tasks.
 * Every task takes its classpath from that source set's runtime classpath and depends on
 * melvonixClasses, so compiled code exists before any class is loaded. The enable switches decide
 * which install tasks exist, and they are read after evaluation.
 */
package io.melvonix.gradle

import io.melvonix.gradle.tasks.InstallClaudeTask
import io.melvonix.gradle.tasks.InstallCopilotTask
import io.melvonix.gradle.tasks.InstallCursorTask
import io.melvonix.gradle.tasks.MelvonixExportTask
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.api.tasks.TaskContainer
import org.gradle.kotlin.dsl.register
import org.gradle.kotlin.dsl.the

class MelvonixPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        val extension = project.extensions.create("melvonix", MelvonixExtension::class.java)
        // Conventions apply only while the build script sets no value; Copilot and GitHub output
        // share .github by default.
        extension.githubDirectory.convention(project.layout.projectDirectory.dir(".github"))
        extension.claudeDirectory.convention(project.layout.projectDirectory.dir(".claude/commands"))
        extension.copilotDirectory.convention(project.layout.projectDirectory.dir(".github"))
        extension.cursorDirectory.convention(project.layout.projectDirectory.dir(".cursor"))
        extension.enableCopilot.convention(true)
        extension.enableCursor.convention(true)
        extension.enableClaude.convention(true)

        with(project.tasks) {
            // withId runs now if java is already applied, or later when it is; without the java
            // plugin no source set or task is created.
            project.plugins.withId("java") {
                // maybeCreate keeps a "melvonix" source set the build script already declared
                // instead of failing on a duplicate.
                project.the<JavaPluginExtension>()
                    .sourceSets
                    .maybeCreate("melvonix")

                // Create export task
                addExport(extension, project)

                // The switches are read here, after the build script has run, so a value set in
                // the melvonix block is seen rather than the convention true.
                project.afterEvaluate {
                    // Create installation tasks
                    if (extension.enableCopilot.get()) {
                        project.tasks.addInstallCopilot(extension, project)
                    }

                    if (extension.enableCursor.get()) {
                        project.tasks.addInstallCursor(extension, project)
                    }

                    if (extension.enableClaude.get()) {
                        project.tasks.addInstallClaude(extension, project)
                    }
                }

                // Building assemble therefore also runs melvonixExport.
                named("assemble") {
                    it.dependsOn("melvonixExport")
                }
            }
        }
    }
}

/**
 * Scans the compiled classes of the "melvonix" source set and loads them with its runtime
 * classpath. "melvonixClasses" is the classes task Gradle derives from that source set's name, so
 * compilation always runs first.
 */
private fun TaskContainer.addExport(extension: MelvonixExtension, project: Project) {
    // register is lazy, so this block, including the source-set lookup, runs only when the task is
    // needed.
    register<MelvonixExportTask>("melvonixExport") {
        group = "melvonix"
        description = "Export WorkflowBuilder implementations to YAML files"
        // Setting from the extension property links it lazily, so a directory assigned later in
        // the build script still reaches the task.
        githubDirectory.set(extension.githubDirectory)
        val javaExt = project.the<JavaPluginExtension>()
        val melvonixSourceSet = javaExt.sourceSets.getByName("melvonix")
        scanDirectories.from(melvonixSourceSet.output.classesDirs)
        // The runtime classpath holds the compiled output plus dependencies, letting the loader
        // resolve WorkflowBuilder and anything the scanned classes use.
        classpath.from(melvonixSourceSet.runtimeClasspath)
        dependsOn("melvonixClasses")
    }
}

/**
 * Unlike export, install tasks get no scan directories, only the classpath; each is registered
 * only when its switch was true after evaluation.
 */
private fun TaskContainer.addInstallCopilot(extension: MelvonixExtension, project: Project) {
    register<InstallCopilotTask>("melvonixInstallCopilot") {
        group = "melvonix"
        description = "Install GitHub Copilot instructions from classpath to .github directory"
        copilotDirectory.set(extension.copilotDirectory)
        val javaExt = project.the<JavaPluginExtension>()
        val melvonixSourceSet = javaExt.sourceSets.getByName("melvonix")
        classpath.from(melvonixSourceSet.runtimeClasspath)
        dependsOn("melvonixClasses")
    }
}

private fun TaskContainer.addInstallCursor(extension: MelvonixExtension, project: Project) {
    register<InstallCursorTask>("melvonixInstallCursor") {
        group = "melvonix"
        description = "Install Cursor rules from classpath to .cursor directory"
        cursorDirectory.set(extension.cursorDirectory)
        val javaExt = project.the<JavaPluginExtension>()
        val melvonixSourceSet = javaExt.sourceSets.getByName("melvonix")
        classpath.from(melvonixSourceSet.runtimeClasspath)
        dependsOn("melvonixClasses")
    }
}

private fun TaskContainer.addInstallClaude(extension: MelvonixExtension, project: Project) {
    register<InstallClaudeTask>("melvonixInstallClaude") {
        group = "melvonix"
        description = "Install Claude commands from classpath to .claude directory"
        claudeDirectory.set(extension.claudeDirectory)
        val javaExt = project.the<JavaPluginExtension>()
        val melvonixSourceSet = javaExt.sourceSets.getByName("melvonix")
        classpath.from(melvonixSourceSet.runtimeClasspath)
        dependsOn("melvonixClasses")
    }
}
