/*
 * Combines inset types into one UnionType; JvmName exposes it to Java as TypeFactory.unionOf.
 */
@file:JvmName("TypeFactory")

package windowinsets

fun unionOf(vararg types: InsetsProvider.Type): InsetsProvider.Type {
    return UnionType(*types)
}
