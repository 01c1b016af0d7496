// Stand-in for Gradle's Kotlin DSL extensions, whose jar no registry serves: the calls that the
// plugins make, each handed on to the matching Gradle API call.
package org.gradle.kotlin.dsl

import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.plugins.ExtensionContainer
import org.gradle.api.tasks.TaskContainer
import org.gradle.api.tasks.TaskProvider

inline fun <reified T : Any> ExtensionContainer.create(name: String): T = create(name, T::class.java)

inline fun <reified T : Task> TaskContainer.register(name: String, noinline configuration: T.() -> Unit): TaskProvider<T> =
    register(name, T::class.java) { it.configuration() }

inline fun <reified T : Any> Project.the(): T = extensions.getByType(T::class.java)
