// Stand-in for the Melvonix library (io.melvonix.github), which no registry serves.
package io.melvonix.github.util

/**
 * An item that a builder gives, such as a workflow or an action, as its YAML text.
 */
fun interface Renderable {
    fun render(): String
}
