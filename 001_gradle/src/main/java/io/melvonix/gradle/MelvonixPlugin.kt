package io.melvonix.gradle

import io.melvonix.gradle.task.InstallClaudeTask
import io.melvonix.gradle.task.InstallCopilotTask
import io.melvonix.gradle.task.InstallCursorTask
import io.melvonix.gradle.task.InstallJunieTask
import io.melvonix.gradle.task.MelvonixExportTask
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.api.tasks.TaskContainer
import org.gradle.api.tasks.testing.Test
import org.gradle.kotlin.dsl.create
import org.gradle.kotlin.dsl.register
import org.gradle.kotlin.dsl.the

class MelvonixPlugin : Plugin<Project> {

    override fun apply(project: Project) {
        val extension = project.extensions.create<MelvonixExtension>("melvonix")

        // The default target is the project root, so output lands in the repository unless this is
        // overridden.
        extension.targetDirectory.convention(project.layout.projectDirectory.dir("."))
        extension.melvonixClass.convention("Melvonix")

        val tasks = project.tasks

        // Source sets and tasks are only set up once the Java plugin is applied
        project.plugins.withId("java") {
            // This runs only when the "java" plugin is applied. The source sets and the "test"
            // task it relies on exist only from then on.
            val javaExt = project.the<JavaPluginExtension>()

            // 1. Create 'melvonix' source set
            val melvonixSourceSet = javaExt.sourceSets.create("melvonix")

            // 2. Create 'melvonixTest' source set that extends both melvonix and test configurations
            val melvonixTestSourceSet = javaExt.sourceSets.create("melvonixTest") {
                // Extend melvonix source set (like testImplementation extends implementation)
                compileClasspath = compileClasspath + (melvonixSourceSet.output + melvonixSourceSet.compileClasspath)
                // Tests get the melvonix compiled classes and their dependencies both when
                // compiling and when running.
                runtimeClasspath = runtimeClasspath + (melvonixSourceSet.output + melvonixSourceSet.runtimeClasspath)
            }

            // 3. Set up test configurations to extend from the main test configurations
            project.configurations.getByName("melvonixTestImplementation")
                .extendsFrom(project.configurations.getByName("testImplementation"))
            // These configurations exist only because the "melvonixTest" source set was created
            // above. Creating the source set any later would make getByName throw here.
            project.configurations.getByName("melvonixTestRuntimeOnly")
                .extendsFrom(project.configurations.getByName("testRuntimeOnly"))

            // 4. Create melvonixTest task
            project.tasks.register<Test>("melvonixTest") {
                description = "Runs the Melvonix tests"
                group = "verification"
                // The task runs the classes compiled from "melvonixTest", not the main test
                // classes.
                testClassesDirs = melvonixTestSourceSet.output.classesDirs
                classpath = melvonixTestSourceSet.runtimeClasspath
                // This only orders the two tasks when both are scheduled. It never makes
                // "melvonixTest" pull in "test".
                shouldRunAfter("test")
                useJUnitPlatform()
            }

            // 5. Task Registration
            addExport(tasks, extension, project)
            addInstallClaude(tasks, extension, project)
            addInstallCopilot(tasks, extension, project)
            addInstallCursor(tasks, extension, project)
            addInstallJunie(tasks, extension, project)

            // "melvonixClasses" is the task Gradle creates for the "melvonix" source set.
            tasks.named("check") {
                dependsOn("melvonixClasses", "melvonixTest")
            }

            // Every assemble exports into the target directory.
            tasks.named("assemble") {
                dependsOn("melvonixExport")
            }
        }
    }
}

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
