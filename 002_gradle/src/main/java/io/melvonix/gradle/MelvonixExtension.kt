/*
 * Holds the user-settable output directories and on/off switches that MelvonixPlugin copies into
 * its export and install tasks.
 */
package io.melvonix.gradle

import org.gradle.api.file.DirectoryProperty
import org.gradle.api.provider.Property

/**
 * Gradle supplies the property implementations; MelvonixPlugin sets each default.
 */
abstract class MelvonixExtension {
    abstract val githubDirectory: DirectoryProperty
    abstract val claudeDirectory: DirectoryProperty
    abstract val copilotDirectory: DirectoryProperty
    abstract val cursorDirectory: DirectoryProperty
    /**
     * Read once after evaluation; false means the matching install task is never registered.
     */
    abstract val enableCopilot: Property<Boolean>
    abstract val enableCursor: Property<Boolean>
    abstract val enableClaude: Property<Boolean>
}
