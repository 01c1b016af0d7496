// The start of the examples: the part of Gradle's launcher that a plugin needs, done in Gradle's
// own ProjectBuilder, which the served Gradle API holds. No plugin logic lives here.
package io.melvonix.example

import org.gradle.api.Project
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.testfixtures.ProjectBuilder
import java.io.File
import javax.tools.ToolProvider
import kotlin.system.exitProcess

/**
 * Arguments: the project directory, then the names of the tasks to run in order.
 */
fun main(args: Array<String>) {
    val projectDir = File(args[0]).absoluteFile
    val exitCode = try {
        val project = ProjectBuilder.builder().withProjectDir(projectDir).build()
        project.apply(mapOf("from" to File(projectDir, "build.gradle")))
        // evaluate() needs a Gradle distribution; this runs the afterEvaluate actions alone.
        (project as ProjectInternal).projectEvaluationBroadcaster.afterEvaluate(project, project.state)
        compileMelvonixJava(project)
        args.drop(1).forEach { name ->
            val task = project.tasks.getByName(name)
            task.actions.forEach { it.execute(task) }
        }
        0
    } catch (e: Exception) {
        System.err.println(e.message)
        1
    }
    exitProcess(exitCode)
}

/**
 * The part of the "compileMelvonixJava" task: the JDK's compiler, against the source set's compile
 * classpath, into its classes directory.
 */
private fun compileMelvonixJava(project: Project) {
    val melvonix = project.extensions.getByType(JavaPluginExtension::class.java).sourceSets.getByName("melvonix")
    val sources = melvonix.java.files.map { it.path }
    if (sources.isEmpty()) return
    val classesDir = melvonix.java.destinationDirectory.get().asFile.path
    val options = listOf("-d", classesDir, "-cp", melvonix.compileClasspath.asPath)
    check(ToolProvider.getSystemJavaCompiler().run(null, null, null, *(options + sources).toTypedArray()) == 0) {
        "Compilation failed for source set 'melvonix'."
    }
}
