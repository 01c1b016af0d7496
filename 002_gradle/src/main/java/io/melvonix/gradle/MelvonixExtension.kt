package io.melvonix.gradle

import org.gradle.api.file.DirectoryProperty

/**
 * Gradle supplies the property implementations; MelvonixPlugin sets each default.
 */
abstract class MelvonixExtension {
    abstract val githubDirectory: DirectoryProperty
    abstract val claudeDirectory: DirectoryProperty
    abstract val copilotDirectory: DirectoryProperty
    abstract val cursorDirectory: DirectoryProperty
}
