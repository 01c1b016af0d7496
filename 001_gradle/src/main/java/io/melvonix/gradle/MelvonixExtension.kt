package io.melvonix.gradle

import org.gradle.api.file.DirectoryProperty
import org.gradle.api.provider.Property

/**
 * Gradle implements the abstract properties. The plugin gives them their defaults, which build
 * scripts may override through the "melvonix" block.
 */
abstract class MelvonixExtension {
    abstract val targetDirectory: DirectoryProperty
    abstract val melvonixClass: Property<String>
}
