// Stand-in for the Melvonix library (io.melvonix.github), which no registry serves.
package io.melvonix.github

import io.melvonix.github.util.Renderable
import java.io.File

/**
 * Marks a builder class that is not exported yet.
 */
annotation class Draft

/**
 * Builds items of type R and writes each one's YAML under a directory, by name.
 */
interface GitHubBuilder<R> {
    fun writeTo(item: Renderable, directory: File, name: String)
}

/**
 * Writes each workflow to "<directory>/<name>.yml".
 */
interface WorkflowBuilder : GitHubBuilder<Renderable> {
    fun toWorkflows(): List<Renderable>

    override fun writeTo(item: Renderable, directory: File, name: String) =
        File(directory, "$name.yml").writeText(item.render())
}

/**
 * Writes each action to "<directory>/<name>/action.yml".
 */
interface ActionBuilder : GitHubBuilder<Renderable> {
    fun toActions(): List<Renderable>

    override fun writeTo(item: Renderable, directory: File, name: String) {
        val actionDirectory = File(directory, name)
        actionDirectory.mkdirs()
        File(actionDirectory, "action.yml").writeText(item.render())
    }
}
