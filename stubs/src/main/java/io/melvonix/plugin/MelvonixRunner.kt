// Stand-in for the Melvonix library (io.melvonix.plugin), which no registry serves.
package io.melvonix.plugin

import java.io.File
import java.net.URLClassLoader

/**
 * Builds a value of type T.
 */
interface Builder<T> {
    fun build(): T
}

/**
 * The files of a repository: each path, relative to the repository root, with its text.
 */
class MelvonixRepo(val files: Map<String, String>)

object MelvonixRunner {

    /**
     * Loads [className] through the given classpath (its parent is this library's loader), builds
     * the repo of that Builder<MelvonixRepo> and writes its files under [outputDir].
     */
    fun execute(
        classpath: List<String>,
        className: String,
        outputDir: File,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        try {
            val urls = classpath.map { File(it).toURI().toURL() }.toTypedArray()
            URLClassLoader(urls, MelvonixRunner::class.java.classLoader).use { loader ->
                @Suppress("UNCHECKED_CAST")
                val builder = loader.loadClass(className).getDeclaredConstructor().newInstance() as Builder<MelvonixRepo>
                builder.build().files.forEach { (path, text) ->
                    val file = File(outputDir, path)
                    file.parentFile.mkdirs()
                    file.writeText(text)
                }
            }
        } catch (e: Throwable) {
            onError(e)
            return
        }
        onSuccess()
    }
}
