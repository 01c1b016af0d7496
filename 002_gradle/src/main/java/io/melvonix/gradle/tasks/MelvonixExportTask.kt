/*
 * Exports GitHub workflow and action files: inside ClasspathExecutor.withClasspath, a
 * ClasspathScanner built from the supplied classloader and the scan directories finds builder
 * classes, and each one is passed to renderTo. renderTo skips classes marked Draft. Otherwise it
 * creates the builder through its no-arg constructor, calls toWorkflows or toActions by
 * reflection, and hands every returned item to the builder's writeTo. Workflows go to a workflows
 * folder and actions to an actions folder, both under githubDirectory.
 */
package io.melvonix.gradle.tasks

import io.melvonix.github.ActionBuilder
import io.melvonix.github.Draft
import io.melvonix.github.GitHubBuilder
import io.melvonix.github.WorkflowBuilder
import io.melvonix.github.util.Renderable
import io.melvonix.gradle.ClasspathExecutor
import io.melvonix.gradle.ClasspathScanner
import java.io.File
import org.gradle.api.DefaultTask
import org.gradle.api.file.ConfigurableFileCollection
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.PathSensitive
import org.gradle.api.tasks.PathSensitivity
import org.gradle.api.tasks.TaskAction

/**
 * Task that triggers export of workflows and actions from buildSrc using the classpath
 */
abstract class MelvonixExportTask : DefaultTask() {

    @get:OutputDirectory
    abstract val githubDirectory: DirectoryProperty

    @get:InputFiles
    @get:PathSensitive(PathSensitivity.RELATIVE)
    abstract val classpath: ConfigurableFileCollection

    @get:InputFiles
    @get:PathSensitive(PathSensitivity.RELATIVE)
    abstract val scanDirectories: ConfigurableFileCollection

    /**
     * Generate workflows and actions using the classpath
     */
    @TaskAction
    fun melvonixExport() {
        val outputDirectory = githubDirectory.get().asFile
        outputDirectory.mkdirs()

        // Create a classloader with the given classpath
        ClasspathExecutor.withClasspath(classpath) { classLoader ->
            // Scan for workflows and actions in the scan directories
            val classpathScanner = ClasspathScanner(classLoader, scanDirectories.files)

            classpathScanner.findWorkflowBuilders().forEach { renderTarget ->
                val outFolder = File(outputDirectory, "workflows")
                renderTarget.renderTo<_, WorkflowBuilder>(outFolder, "toWorkflows", "Workflow")
            }

            classpathScanner.findActionBuilders().forEach { renderTarget ->
                val outFolder = File(outputDirectory, "actions")
                renderTarget.renderTo<_, ActionBuilder>(outFolder, "toActions", "Action")
            }
        }
    }

    /**
     * BUILDER is reified, so the cast of the new instance is checked at run time, and a class that
     * is not that builder type fails with ClassCastException.
     */
    private inline fun <R, reified BUILDER : GitHubBuilder<R>> Class<*>.renderTo(
        outputDirectory: File,
        methodName: String,
        type: String,
    ) {
        if (getAnnotation(Draft::class.java) == null) {
            val builder = getDeclaredConstructor().newInstance() as BUILDER

            @Suppress("UNCHECKED_CAST")
            val items = getMethod(methodName).invoke(builder) as List<R>
            items.forEach { item ->
                val renderable = item as Renderable
                outputDirectory.mkdirs()
                // The builder's simple class name serves as the file name for every item it
                // returns; the path below is rebuilt from it only for the log line.
                val actualName = builder::class.simpleName!!
                builder.writeTo(renderable, outputDirectory, actualName)

                val finalPath = File(outputDirectory, actualName)

                logger.lifecycle(
                    "${GREEN}✅ Generated $type:${RESET} " +
                            "$GREEN${builder::class.simpleName}${RESET} " +
                            "${CYAN}to${RESET} " +
                            "$CYAN${finalPath.relativeTo(project.rootDir)}${RESET}"
                )
            }
        } else {
            logger.lifecycle("${YELLOW}⚠️ Skipping draft $type:${RESET} ${YELLOW}${simpleName}${RESET}")
        }
    }
}
