/*
 * Finds concrete WorkflowBuilder or ActionBuilder implementations among compiled classes. Each
 * public finder walks every existing class directory and turns each .class file path into a class
 * name. It then loads that name through the given loader and keeps the class only if it is
 * assignable to the target type and is neither an interface nor abstract. The loader must see both
 * the scanned classes and the library holding the target types, or loadClass throws.
 */
package io.melvonix.gradle

import io.melvonix.github.ActionBuilder
import io.melvonix.github.WorkflowBuilder
import java.io.File
import java.lang.reflect.Modifier

class ClasspathScanner(private val classLoader: ClassLoader, private val classDirectories: Set<File>) {

    /**
     * Scans the directories for classes extending [WorkflowBuilder].
     *
     * @return List of classes that extend [WorkflowBuilder],
     * @throws ClassNotFoundException if a class cannot be found in the classloader.
     */
    fun findWorkflowBuilders(): List<Class<*>> {
        // A linked set keeps the walk order and drops a name found in two directories, so each
        // class is loaded once.
        val classNames = linkedSetOf<String>()
        classDirectories.forEach {
            if (it.isDirectory) {
                scanDirectory(it, classNames)
            }
        }
        return classNames.mapNotNull {
            classLoader.loadClass(it).takeIf { cls ->
                val isImplementation = try {
                    // The target type is loaded through the candidate's own loader, because the
                    // plugin's WorkflowBuilder can be a different Class object from the one the
                    // scanned code sees. A missing type or a null loader ends in the catch and
                    // counts as no match.
                    cls.classLoader.loadClass(WorkflowBuilder::class.qualifiedName).isAssignableFrom(cls)
                } catch (_: Exception) { false }
                isImplementation && !cls.isInterface && !Modifier.isAbstract(cls.modifiers)
            }
        }
    }

    /**
     * Scans the directories for classes extending [ActionBuilder].
     *
     * @return List of classes that extend [ActionBuilder],
     * @throws ClassNotFoundException if a class cannot be found in the classloader.
     */
    fun findActionBuilders(): List<Class<*>> {
        val classNames = linkedSetOf<String>()
        classDirectories.forEach {
            if (it.isDirectory) {
                scanDirectory(it, classNames)
            }
        }
        return classNames.mapNotNull {
            classLoader.loadClass(it).takeIf { cls ->
                val isImplementation = try {
                    cls.classLoader.loadClass(ActionBuilder::class.qualifiedName).isAssignableFrom(cls)
                } catch (_: Exception) { false }
                isImplementation && !cls.isInterface && !Modifier.isAbstract(cls.modifiers)
            }
        }
    }

    /**
     * Runs the same scan with the target type given as a reified type argument.
     */
    private inline fun <reified T> findAll(): List<Class<*>> {
        val classNames = linkedSetOf<String>()
        classDirectories.forEach {
            if (it.isDirectory) {
                scanDirectory(it, classNames)
            }
        }
        return classNames.mapNotNull {
            classLoader.loadClass(it).takeIf { cls ->
                val isImplementation = try {
                    cls.classLoader.loadClass(T::class.qualifiedName).isAssignableFrom(cls)
                } catch (_: Exception) { false }
                isImplementation && !cls.isInterface && !Modifier.isAbstract(cls.modifiers)
            }
        }
    }

    private fun scanDirectory(directory: File, classNames: MutableSet<String>) {
        directory.walkTopDown()
            .filter { it.extension == "class" }
            .filter { !it.name.equals("module-info.class", ignoreCase = true) }
            .forEach { fullPathFile ->
                val relativePath = fullPathFile.relativeTo(directory).path
                // Example: under build/classes/kotlin/melvonix, com/acme/CiWorkflow.class becomes
                // com.acme.CiWorkflow, and Outer$Inner.class becomes Outer$Inner, the binary name
                // that loadClass accepts.
                val className = relativePath
                    .removeSuffix(".class")
                    .replace(File.separatorChar, '.')
                classNames.add(className)
            }
    }

    private inline fun <reified T> Class<*>.isA(): Boolean {
        return try {
            classLoader.loadClass(T::class.qualifiedName).isAssignableFrom(this)
        } catch (_: Exception) {
            false
        }
    }
}
