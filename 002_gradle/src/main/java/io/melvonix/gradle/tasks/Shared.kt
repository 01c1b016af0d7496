/*
 * ANSI escape codes colouring lifecycle log messages; RESET restores default.
 */
package io.melvonix.gradle.tasks

const val GREEN = "\u001B[32m"
const val YELLOW = "\u001B[33m"
const val CYAN = "\u001B[36m"
const val RESET = "\u001B[0m"
