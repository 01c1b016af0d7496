@file:JvmName("MelvonixPluginKt")

package io.melvonix.gradle

import io.melvonix.gradle.task.InstallClaudeTask
import io.melvonix.gradle.task.InstallCopilotTask
import io.melvonix.gradle.task.InstallCursorTask
import io.melvonix.gradle.task.InstallJunieTask
import io.melvonix.gradle.task.MelvonixExportTask
import org.gradle.api.Project
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.api.tasks.TaskContainer
import org.gradle.kotlin.dsl.register
import org.gradle.kotlin.dsl.the

/**
 * The configuration block runs lazily, when the task is first needed. The "melvonix" source set
 * must already exist by then, because the plugin registers these tasks only after creating it.
 */
internal fun addExport(
    tasks: TaskContainer, extension: MelvonixExtension, project: Project
) {
    tasks.register<MelvonixExportTask>("melvonixExport") {
        group = "melvonix"
        description = "Export Melvonix implementation to your repository directory"
        // Both properties are linked rather than copied. Values set in the extension after this
        // point still reach the task.
        targetDirectory.set(extension.targetDirectory)
        melvonixClass.set(extension.melvonixClass)

        val javaExt = project.the<JavaPluginExtension>()
        val melvonixSourceSet = javaExt.sourceSets.getByName("melvonix")
        // Only the compiled melvonix classes are scanned. The classpath also holds their
        // dependencies, so the scanned classes can be loaded.
        scanDirectories.from(melvonixSourceSet.output.classesDirs)
        classpath.from(melvonixSourceSet.runtimeClasspath)
        // The scan needs compiled classes, so compilation must finish before export.
        dependsOn("melvonixClasses")
    }
}

internal fun addInstallCopilot(
    tasks: TaskContainer, extension: MelvonixExtension, project: Project
) {
    // The classpath comes from the melvonix runtime classpath, so resources shipped in its
    // dependencies can be found.
    tasks.register<InstallCopilotTask>("melvonixInstallCopilot") {
        group = "melvonix"
        description = "Install GitHub Copilot instructions from classpath to .github directory"
        targetDirectory.set(extension.targetDirectory)

        val javaExt = project.the<JavaPluginExtension>()
        val melvonixSourceSet = javaExt.sourceSets.getByName("melvonix")
        classpath.from(melvonixSourceSet.runtimeClasspath)
        dependsOn("melvonixClasses")
    }
}

internal fun addInstallCursor(
    tasks: TaskContainer, extension: MelvonixExtension, project: Project
) {
    tasks.register<InstallCursorTask>("melvonixInstallCursor") {
        group = "melvonix"
        description = "Install Cursor rules from classpath to .cursor directory"
        targetDirectory.set(extension.targetDirectory)

        val javaExt = project.the<JavaPluginExtension>()
        val melvonixSourceSet = javaExt.sourceSets.getByName("melvonix")
        classpath.from(melvonixSourceSet.runtimeClasspath)
        dependsOn("melvonixClasses")
    }
}

internal fun addInstallJunie(
    tasks: TaskContainer, extension: MelvonixExtension, project: Project
) {
    tasks.register<InstallJunieTask>("melvonixInstallJunie") {
        group = "melvonix"
        description = "Install Junie rules from classpath to .junie directory"
        targetDirectory.set(extension.targetDirectory)

        val javaExt = project.the<JavaPluginExtension>()
        val melvonixSourceSet = javaExt.sourceSets.getByName("melvonix")
        classpath.from(melvonixSourceSet.runtimeClasspath)
        dependsOn("melvonixClasses")
    }
}

internal fun addInstallClaude(
    tasks: TaskContainer, extension: MelvonixExtension, project: Project
) {
    tasks.register<InstallClaudeTask>("melvonixInstallClaude") {
        group = "melvonix"
        description = "Install Claude commands from classpath to .claude directory"
        targetDirectory.set(extension.targetDirectory)

        val javaExt = project.the<JavaPluginExtension>()
        val melvonixSourceSet = javaExt.sourceSets.getByName("melvonix")
        classpath.from(melvonixSourceSet.runtimeClasspath)
        dependsOn("melvonixClasses")
    }
}
