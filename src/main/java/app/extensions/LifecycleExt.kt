/*
 * Runs a block depending on the value of an ExperimentFlag.
 */
package app.extensions

import app.config2.ExperimentFlag

fun ExperimentFlag.runIfStarted(block: () -> Unit) {
    // Runs only when isDefaultValue() returns true.
    if (isDefaultValue()) {
        block.invoke()
    }
}

fun ExperimentFlag.runIfResumed(block: () -> Unit) {
    // Runs only when isValueOne() returns true.
    if (isValueOne()) {
        block.invoke()
    }
}
