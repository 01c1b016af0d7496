package io.melvonix.gradle

import org.gradle.api.file.ConfigurableFileCollection
import java.net.URLClassLoader

/**
 * Parent is this plugin's loader, so classes missing from the given files resolve through it.
 */
object ClasspathExecutor {

    fun <T> withClasspath(classpath: ConfigurableFileCollection, block: (URLClassLoader) -> T): T {
        val urls = classpath.files.map { it.toURI().toURL() }.toTypedArray()
        val classLoader = URLClassLoader(urls, this::class.java.classLoader)

        val originalClassLoader = Thread.currentThread().contextClassLoader
        Thread.currentThread().contextClassLoader = classLoader

        return try {
            block(classLoader)
        } finally {
            // Restored and closed even when block throws, so the thread keeps its previous loader
            // and no jar stays open.
            Thread.currentThread().contextClassLoader = originalClassLoader
            classLoader.close()
        }
    }
}
