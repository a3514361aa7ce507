/*
 * Reference item variant that carries only a type name string.
 */
package app.ui.home

data class SnippetTypeName(val typeName: String) : ReferenceItem()
